/*
 * Declares the publication side of a UDDI version 2 registry as an RMI Remote endpoint with
 * sixteen operations: obtaining and discarding auth tokens, saving and deleting businesses,
 * services, bindings and tModels, and managing publisher assertions and registration info. Each
 * takes one request object, and DispositionReport appears both as a normal return value and as the
 * checked exception every method may throw.
 */
package org.sellevan.apiv2.binding.publication;

import java.rmi.Remote;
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
 * Class Publish is a java.rmi.Remote interface, it is one of the SEI (service 
 * endpoint interface). The implementation should implement this interface. 
 *  
 * This interface includes the UDDI publication methods. 
 *
 */

public interface Publish extends Remote{
	/**
	 * Returns a DispositionReport, the same type declared as thrown, so a caller may receive a
	 * report either as the return value or as a caught exception.
	 */
	public DispositionReport add_publisherAssertions(Add_publisherAssertions p0) 
		throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
	
    /**
     * The five delete_* methods and discard_authToken return only a DispositionReport rather than
     * any entity data.
     */
    public DispositionReport delete_binding(Delete_binding p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    public DispositionReport delete_business(Delete_business p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    public DispositionReport delete_publisherAssertions(Delete_publisherAssertions p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    public DispositionReport delete_service(Delete_service p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    public DispositionReport delete_tModel(Delete_tModel p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    public DispositionReport discard_authToken(Discard_authToken p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    /**
     * Returns an AssertionStatusReport, a type distinct from the PublisherAssertions returned by
     * get_publisherAssertions.
     */
    public AssertionStatusReport get_assertionStatusReport(Get_assertionStatusReport p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    /**
     * The only method here that returns an AuthToken.
     */
    public AuthToken get_authToken(Get_authToken p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    public PublisherAssertions get_publisherAssertions(Get_publisherAssertions p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    public RegisteredInfo get_registeredInfo(Get_registeredInfo p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    /**
     * Each save_* method returns the detail type of what it saves, for example Save_binding yields
     * BindingDetail, the same type the inquiry side's get_bindingDetail returns.
     */
    public BindingDetail save_binding(Save_binding p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    public BusinessDetail save_business(Save_business p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    public ServiceDetail save_service(Save_service p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    public TModelDetail save_tModel(Save_tModel p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    /**
     * Unlike add_publisherAssertions, which returns a DispositionReport, this returns a
     * PublisherAssertions result.
     */
    public PublisherAssertions set_publisherAssertions(Set_publisherAssertions p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
}
