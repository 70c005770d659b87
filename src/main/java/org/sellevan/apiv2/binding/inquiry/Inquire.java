/*
 * Declares the inquiry side of a UDDI version 2 registry as an RMI Remote service endpoint
 * interface with ten operations, each taking one request object and returning one result type.
 * Failures arrive either as RemoteException or as a DispositionReport, which is thrown here and so
 * is an exception type.
 */
package org.sellevan.apiv2.binding.inquiry;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.sellevan.apiv2.types.BindingDetail;
import org.sellevan.apiv2.types.BusinessDetail;
import org.sellevan.apiv2.types.BusinessDetailExt;
import org.sellevan.apiv2.types.BusinessList;
import org.sellevan.apiv2.types.DispositionReport;
import org.sellevan.apiv2.types.Find_binding;
import org.sellevan.apiv2.types.Find_business;
import org.sellevan.apiv2.types.Find_relatedBusinesses;
import org.sellevan.apiv2.types.Find_service;
import org.sellevan.apiv2.types.Find_tModel;
import org.sellevan.apiv2.types.Get_bindingDetail;
import org.sellevan.apiv2.types.Get_businessDetail;
import org.sellevan.apiv2.types.Get_businessDetailExt;
import org.sellevan.apiv2.types.Get_serviceDetail;
import org.sellevan.apiv2.types.Get_tModelDetail;
import org.sellevan.apiv2.types.RelatedBusinessesList;
import org.sellevan.apiv2.types.ServiceDetail;
import org.sellevan.apiv2.types.ServiceList;
import org.sellevan.apiv2.types.TModelDetail;
import org.sellevan.apiv2.types.TModelList;

/**
 * Class Inquire is a java.rmi.Remote interface, it is one of the SEI (service 
 * endpoint interface). The implementation should implement this interface. 
 *  
 * This interface includes the UDDI inquiry methods. 
 *
 */

public interface Inquire extends Remote{
	/**
	 * Returns BindingDetail just like get_bindingDetail, while the other four find_* methods
	 * return list types: BusinessList, RelatedBusinessesList, ServiceList and TModelList.
	 */
	public BindingDetail find_binding(Find_binding p0) 
		throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
	
    /**
     * Every method must declare RemoteException because the interface extends Remote.
     */
    public BusinessList find_business(Find_business p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    public RelatedBusinessesList find_relatedBusinesses(Find_relatedBusinesses p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    public ServiceList find_service(Find_service p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    public TModelList find_tModel(Find_tModel p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    /**
     * Each get_* method returns the detail type matching its request, for example
     * Get_serviceDetail yields ServiceDetail.
     */
    public BindingDetail get_bindingDetail(Get_bindingDetail p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    public BusinessDetail get_businessDetail(Get_businessDetail p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    /**
     * Returns the extended BusinessDetailExt, separate from the BusinessDetail of
     * get_businessDetail, so callers pick the form by which method they call.
     */
    public BusinessDetailExt get_businessDetailExt(Get_businessDetailExt p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    public ServiceDetail get_serviceDetail(Get_serviceDetail p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;
    
    public TModelDetail get_tModelDetail(Get_tModelDetail p0) 
    	throws RemoteException, org.sellevan.apiv2.types.DispositionReport;

}
