/*
 * Declares the remote inquiry contract: five find_ operations that search and five get_ operations
 * that fetch details or operational info. Each takes a single request body. Each declares
 * RemoteException, as a java.rmi.Remote interface requires, plus DispositionReport for service
 * faults.
 */
package org.sellevan.apiv3.porttype;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.sellevan.apiv3.types.BindingDetail;
import org.sellevan.apiv3.types.BusinessDetail;
import org.sellevan.apiv3.types.BusinessList;
import org.sellevan.apiv3.types.DispositionReport;
import org.sellevan.apiv3.types.Find_binding;
import org.sellevan.apiv3.types.Find_business;
import org.sellevan.apiv3.types.Find_relatedBusinesses;
import org.sellevan.apiv3.types.Find_service;
import org.sellevan.apiv3.types.Find_tModel;
import org.sellevan.apiv3.types.Get_bindingDetail;
import org.sellevan.apiv3.types.Get_businessDetail;
import org.sellevan.apiv3.types.Get_operationalInfo;
import org.sellevan.apiv3.types.Get_serviceDetail;
import org.sellevan.apiv3.types.Get_tModelDetail;
import org.sellevan.apiv3.types.OperationalInfos;
import org.sellevan.apiv3.types.RelatedBusinessesList;
import org.sellevan.apiv3.types.ServiceDetail;
import org.sellevan.apiv3.types.ServiceList;
import org.sellevan.apiv3.types.TModelDetail;
import org.sellevan.apiv3.types.TModelList;

public interface UDDI_Inquiry_PortType extends Remote {
    /**
     * find_binding returns BindingDetail, the same type as get_bindingDetail, not a list type like
     * the other four find_ methods.
     */
    public BindingDetail find_binding(Find_binding body) throws RemoteException, DispositionReport;
    public BusinessList find_business(Find_business body) throws RemoteException, DispositionReport;
    public RelatedBusinessesList find_relatedBusinesses(Find_relatedBusinesses body) throws RemoteException, DispositionReport;
    public ServiceList find_service(Find_service body) throws RemoteException, DispositionReport;
    public TModelList find_tModel(Find_tModel body) throws RemoteException, DispositionReport;
    public BindingDetail get_bindingDetail(Get_bindingDetail body) throws RemoteException, DispositionReport;
    public BusinessDetail get_businessDetail(Get_businessDetail body) throws RemoteException, DispositionReport;
    /**
     * The only get_ method whose result is not a Detail type; it returns the OperationalInfos
     * container instead.
     */
    public OperationalInfos get_operationalInfo(Get_operationalInfo body) throws RemoteException, DispositionReport;
    public ServiceDetail get_serviceDetail(Get_serviceDetail body) throws RemoteException, DispositionReport;
    public TModelDetail get_tModelDetail(Get_tModelDetail body) throws RemoteException, DispositionReport;
}
