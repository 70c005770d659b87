/*
 * Implements the Publish endpoint with a public no-argument constructor and no fields. Each of the
 * sixteen operations ignores its request argument and returns null without throwing, so a caller
 * of any method receives null in place of a report, token or detail object.
 */
package org.sellevan.apiv2.binding.publication;

import java.rmi.RemoteException;

import org.sellevan.apiv2.types.Add_publisherAssertions;
import org.sellevan.apiv2.types.AssertionStatusReport;
import org.sellevan.apiv2.types.AuthToken;
import org.sellevan.apiv2.types.BindingDetail;
import org.sellevan.apiv2.types.BusinessDetail;
import org.sellevan.apiv2.types.Delete_binding;
import org.sellevan.apiv2.types.Delete_business;
import org.sellevan.apiv2.types.Delete_publisherAssertions;
import org.sellevan.apiv2.types.Delete_service;
import org.sellevan.apiv2.types.Delete_tModel;
import org.sellevan.apiv2.types.Discard_authToken;
import org.sellevan.apiv2.types.DispositionReport;
import org.sellevan.apiv2.types.Get_assertionStatusReport;
import org.sellevan.apiv2.types.Get_authToken;
import org.sellevan.apiv2.types.Get_publisherAssertions;
import org.sellevan.apiv2.types.Get_registeredInfo;
import org.sellevan.apiv2.types.PublisherAssertions;
import org.sellevan.apiv2.types.RegisteredInfo;
import org.sellevan.apiv2.types.Save_binding;
import org.sellevan.apiv2.types.Save_business;
import org.sellevan.apiv2.types.Save_service;
import org.sellevan.apiv2.types.Save_tModel;
import org.sellevan.apiv2.types.ServiceDetail;
import org.sellevan.apiv2.types.Set_publisherAssertions;
import org.sellevan.apiv2.types.TModelDetail;

/**
 * DispositionReport here is the imported org.sellevan.apiv2.types class, the same type Publish
 * names in full, so each signature matches the interface.
 */
public class PublishSoapImpl implements Publish {
	/**
	 * Only runs Object's constructor; there is no state to set up, so every instance behaves the
	 * same.
	 */
	public PublishSoapImpl(){
		super();
	}

	/**
	 * Returns null rather than a DispositionReport, so code reading the result must handle null.
	 */
	public DispositionReport add_publisherAssertions(Add_publisherAssertions p0)
		throws RemoteException, DispositionReport {
		return null;
	}

	public DispositionReport delete_binding(Delete_binding p0)
		throws RemoteException, DispositionReport {
		return null;
	}

	public DispositionReport delete_business(Delete_business p0)
		throws RemoteException, DispositionReport {
		return null;
	}

	public DispositionReport delete_publisherAssertions(Delete_publisherAssertions p0)
		throws RemoteException, DispositionReport {
		return null;
	}

	public DispositionReport delete_service(Delete_service p0)
		throws RemoteException, DispositionReport {
		return null;
	}

	public DispositionReport delete_tModel(Delete_tModel p0)
		throws RemoteException, DispositionReport {
		return null;
	}

	/**
	 * Returns null whatever token p0 names; this class keeps no token state.
	 */
	public DispositionReport discard_authToken(Discard_authToken p0)
		throws RemoteException, DispositionReport {
		return null;
	}

	public AssertionStatusReport get_assertionStatusReport(Get_assertionStatusReport p0)
		throws RemoteException, DispositionReport {
		return null;
	}

	/**
	 * Returns null instead of an AuthToken, so a caller cannot obtain a token from this class.
	 */
	public AuthToken get_authToken(Get_authToken p0)
		throws RemoteException, DispositionReport {
		return null;
	}

	public PublisherAssertions get_publisherAssertions(Get_publisherAssertions p0)
		throws RemoteException, DispositionReport {
		return null;
	}

	public RegisteredInfo get_registeredInfo(Get_registeredInfo p0)
		throws RemoteException, DispositionReport {
		return null;
	}

	/**
	 * The save_* methods return null, not the saved detail, so a caller gets no BindingDetail,
	 * BusinessDetail, ServiceDetail or TModelDetail back.
	 */
	public BindingDetail save_binding(Save_binding p0)
		throws RemoteException, DispositionReport {
		return null;
	}

	public BusinessDetail save_business(Save_business p0)
		throws RemoteException, DispositionReport {
		return null;
	}

	public ServiceDetail save_service(Save_service p0)
		throws RemoteException, DispositionReport {
		return null;
	}

	public TModelDetail save_tModel(Save_tModel p0)
		throws RemoteException, DispositionReport {
		return null;
	}

	/**
	 * Returns null for the assertions result, like the other fifteen methods.
	 */
	public PublisherAssertions set_publisherAssertions(Set_publisherAssertions p0)
		throws RemoteException, DispositionReport {
		return null;
	}

}
