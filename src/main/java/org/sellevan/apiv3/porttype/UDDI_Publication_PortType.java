/*
 * Declares the remote publication contract for adding, deleting, saving and reading registry
 * entries and publisher assertions. Every method takes a single request body. Each declares
 * RemoteException, as java.rmi.Remote requires, plus DispositionReport for service faults. No
 * ordering between calls is expressed at this level.
 */
package org.sellevan.apiv3.porttype;

import java.rmi.Remote;
import java.rmi.RemoteException;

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

public interface UDDI_Publication_PortType extends Remote {
    /**
     * add_publisherAssertions and the five delete_ methods return nothing, so a caller learns of
     * success only from the absence of an exception.
     */
    public void add_publisherAssertions(Add_publisherAssertions body) throws RemoteException, DispositionReport;
    public void delete_binding(Delete_binding body) throws RemoteException, DispositionReport;
    public void delete_business(Delete_business body) throws RemoteException, DispositionReport;
    public void delete_publisherAssertions(Delete_publisherAssertions body) throws RemoteException, DispositionReport;
    public void delete_service(Delete_service body) throws RemoteException, DispositionReport;
    public void delete_tModel(Delete_tModel body) throws RemoteException, DispositionReport;
    /**
     * Assertion status, publisher assertions and registered info are read through this publication
     * interface rather than the inquiry one.
     */
    public AssertionStatusReport get_assertionStatusReport(Get_assertionStatusReport body) throws RemoteException, DispositionReport;
    public PublisherAssertions get_publisherAssertions(Get_publisherAssertions body) throws RemoteException, DispositionReport;
    public RegisteredInfo get_registeredInfo(Get_registeredInfo body) throws RemoteException, DispositionReport;
    /**
     * Each save_ method returns the detail type for its entity, the same types the inquiry get_
     * methods return.
     */
    public BindingDetail save_binding(Save_binding body) throws RemoteException, DispositionReport;
    public BusinessDetail save_business(Save_business body) throws RemoteException, DispositionReport;
    public ServiceDetail save_service(Save_service body) throws RemoteException, DispositionReport;
    public TModelDetail save_tModel(Save_tModel body) throws RemoteException, DispositionReport;
    /**
     * Shares its PublisherAssertions result type with get_publisherAssertions.
     */
    public PublisherAssertions set_publisherAssertions(Set_publisherAssertions body) throws RemoteException, DispositionReport;
}
