/*
 * Implements the publication port type, covering add, delete, get, save and set operations on
 * registry entries and publisher assertions. No method reads its body argument or touches shared
 * state. The six void operations return immediately, and the eight operations with a result type
 * all return null. So no call order is required and no DispositionReport is thrown.
 */
package org.sellevan.apiv3.binding;

import java.rmi.RemoteException;

import org.sellevan.apiv3.porttype.UDDI_Publication_PortType;
import org.sellevan.apiv3.types.Add_publisherAssertions;
import org.sellevan.apiv3.types.AssertionStatusReport;
import org.sellevan.apiv3.types.BindingDetail;
import org.sellevan.apiv3.types.BusinessDetail;
import org.sellevan.apiv3.types.Delete_binding;
import org.sellevan.apiv3.types.Delete_business;
import org.sellevan.apiv3.types.Delete_publisherAssertions;
import org.sellevan.apiv3.types.Delete_service;
import org.sellevan.apiv3.types.Delete_tModel;
import org.sellevan.apiv3.types.DispositionReport;
import org.sellevan.apiv3.types.Get_assertionStatusReport;
import org.sellevan.apiv3.types.Get_publisherAssertions;
import org.sellevan.apiv3.types.Get_registeredInfo;
import org.sellevan.apiv3.types.PublisherAssertions;
import org.sellevan.apiv3.types.RegisteredInfo;
import org.sellevan.apiv3.types.Save_binding;
import org.sellevan.apiv3.types.Save_business;
import org.sellevan.apiv3.types.Save_service;
import org.sellevan.apiv3.types.Save_tModel;
import org.sellevan.apiv3.types.ServiceDetail;
import org.sellevan.apiv3.types.Set_publisherAssertions;
import org.sellevan.apiv3.types.TModelDetail;

public class UDDI_Publication_SoapBindingImpl implements UDDI_Publication_PortType {
    /**
     * Returns without adding anything; the assertions in the body are ignored.
     */
    public void add_publisherAssertions(Add_publisherAssertions body) throws RemoteException, DispositionReport {
    }

    public void delete_binding(Delete_binding body) throws RemoteException, DispositionReport {
    }

    public void delete_business(Delete_business body) throws RemoteException, DispositionReport {
    }

    public void delete_publisherAssertions(Delete_publisherAssertions body) throws RemoteException, DispositionReport {
    }

    public void delete_service(Delete_service body) throws RemoteException, DispositionReport {
    }

    public void delete_tModel(Delete_tModel body) throws RemoteException, DispositionReport {
    }

    /**
     * Each get_ method in this class returns null rather than a populated result, so a caller must
     * null-check before reading it.
     */
    public AssertionStatusReport get_assertionStatusReport(Get_assertionStatusReport body) throws RemoteException, DispositionReport {
        return null;
    }

    public PublisherAssertions get_publisherAssertions(Get_publisherAssertions body) throws RemoteException, DispositionReport {
        return null;
    }

    public RegisteredInfo get_registeredInfo(Get_registeredInfo body) throws RemoteException, DispositionReport {
        return null;
    }

    /**
     * All four save_ methods return null instead of the detail for the saved entity, so the caller
     * gets no assigned keys or echoed data back.
     */
    public BindingDetail save_binding(Save_binding body) throws RemoteException, DispositionReport {
        return null;
    }

    public BusinessDetail save_business(Save_business body) throws RemoteException, DispositionReport {
        return null;
    }

    public ServiceDetail save_service(Save_service body) throws RemoteException, DispositionReport {
        return null;
    }

    public TModelDetail save_tModel(Save_tModel body) throws RemoteException, DispositionReport {
        return null;
    }

    /**
     * Returns null, although its result type matches get_publisherAssertions.
     */
    public PublisherAssertions set_publisherAssertions(Set_publisherAssertions body) throws RemoteException, DispositionReport {
        return null;
    }

}
