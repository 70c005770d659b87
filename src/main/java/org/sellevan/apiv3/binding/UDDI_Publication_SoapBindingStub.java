/*
 * Sends each publication request of a UDDI v3 registry as one SOAP call through the shared invoke
 * of UDDI_SoapBindingStub. The static initializer fills the operation table before any constructor
 * can run. Each constructor hands that table and the type table to the base, which registers the
 * types' serializers when the stub makes its first call. Every interface method passes its request
 * bean with a fixed index into the operation table. The six add and delete operations have no
 * answer, while the other eight cast the answer, already converted to the operation's return
 * class, to their declared type, so an index and the position of its entry must stay in step.
 */
package org.sellevan.apiv3.binding;

import org.sellevan.apiv3.porttype.UDDI_Publication_PortType;
import org.sellevan.apiv3.types.AccessPoint;
import org.sellevan.apiv3.types.Add_publisherAssertions;
import org.sellevan.apiv3.types.Address;
import org.sellevan.apiv3.types.AddressLine;
import org.sellevan.apiv3.types.AssertionStatusReport;
import org.sellevan.apiv3.types.BindingDetail;
import org.sellevan.apiv3.types.BindingTemplate;
import org.sellevan.apiv3.types.BindingTemplates;
import org.sellevan.apiv3.types.BusinessDetail;
import org.sellevan.apiv3.types.BusinessEntity;
import org.sellevan.apiv3.types.BusinessService;
import org.sellevan.apiv3.types.BusinessServices;
import org.sellevan.apiv3.types.CategoryBag;
import org.sellevan.apiv3.types.Contact;
import org.sellevan.apiv3.types.Contacts;
import org.sellevan.apiv3.types.Delete_binding;
import org.sellevan.apiv3.types.Delete_business;
import org.sellevan.apiv3.types.Delete_publisherAssertions;
import org.sellevan.apiv3.types.Delete_service;
import org.sellevan.apiv3.types.Delete_tModel;
import org.sellevan.apiv3.types.Description;
import org.sellevan.apiv3.types.DiscoveryURL;
import org.sellevan.apiv3.types.DiscoveryURLs;
import org.sellevan.apiv3.types.DispositionReport;
import org.sellevan.apiv3.types.ErrInfo;
import org.sellevan.apiv3.types.Get_assertionStatusReport;
import org.sellevan.apiv3.types.Get_publisherAssertions;
import org.sellevan.apiv3.types.Get_registeredInfo;
import org.sellevan.apiv3.types.HostingRedirector;
import org.sellevan.apiv3.types.IdentifierBag;
import org.sellevan.apiv3.types.InstanceDetails;
import org.sellevan.apiv3.types.KeyedReference;
import org.sellevan.apiv3.types.Name;
import org.sellevan.apiv3.types.OverviewDoc;
import org.sellevan.apiv3.types.OverviewURL;
import org.sellevan.apiv3.types.PersonName;
import org.sellevan.apiv3.types.PublisherAssertions;
import org.sellevan.apiv3.types.RegisteredInfo;
import org.sellevan.apiv3.types.Result;
import org.sellevan.apiv3.types.Save_binding;
import org.sellevan.apiv3.types.Save_business;
import org.sellevan.apiv3.types.Save_service;
import org.sellevan.apiv3.types.Save_tModel;
import org.sellevan.apiv3.types.ServiceDetail;
import org.sellevan.apiv3.types.Set_publisherAssertions;
import org.sellevan.apiv3.types.TModel;
import org.sellevan.apiv3.types.TModelDetail;
import org.sellevan.apiv3.types.TModelInstanceDetails;
import org.sellevan.apiv3.types.TModelInstanceInfo;
import org.w3.xmldsig.SignatureType;

/**
 * Axis client stub for the UDDI publication port. See UDDI_SoapBindingStub.
 */
public class UDDI_Publication_SoapBindingStub extends UDDI_SoapBindingStub implements UDDI_Publication_PortType {
    /**
     * Namespace of every request and answer element of this port; op builds both the body and the
     * return element names in it, e.g. save_business is sent as element save_business in
     * urn:uddi-org:api_v3.
     */
    private static final java.lang.String NS = "urn:uddi-org:api_v3";
    /**
     * Shared by all instances and set once by the static block below; the position of each entry
     * is the index the interface methods pass to invoke, so inserting or reordering entries
     * changes which operation a method sends.
     */
    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        // Each entry gives op the operation name, the request class, and either the return class
        // and its element name or two nulls; the nulls make a void operation, for which invoke
        // returns null. get_publisherAssertions and set_publisherAssertions both answer with a
        // publisherAssertions element read as PublisherAssertions.
        _operations = new org.apache.axis.description.OperationDesc[] {
            op(NS, "add_publisherAssertions", Add_publisherAssertions.class, null, null),
            op(NS, "delete_binding", Delete_binding.class, null, null),
            op(NS, "delete_business", Delete_business.class, null, null),
            op(NS, "delete_publisherAssertions", Delete_publisherAssertions.class, null, null),
            op(NS, "delete_service", Delete_service.class, null, null),
            op(NS, "delete_tModel", Delete_tModel.class, null, null),
            op(NS, "get_assertionStatusReport", Get_assertionStatusReport.class, AssertionStatusReport.class, "assertionStatusReport"),
            op(NS, "get_publisherAssertions", Get_publisherAssertions.class, PublisherAssertions.class, "publisherAssertions"),
            op(NS, "get_registeredInfo", Get_registeredInfo.class, RegisteredInfo.class, "registeredInfo"),
            op(NS, "save_binding", Save_binding.class, BindingDetail.class, "bindingDetail"),
            op(NS, "save_business", Save_business.class, BusinessDetail.class, "businessDetail"),
            op(NS, "save_service", Save_service.class, ServiceDetail.class, "serviceDetail"),
            op(NS, "save_tModel", Save_tModel.class, TModelDetail.class, "tModelDetail"),
            op(NS, "set_publisherAssertions", Set_publisherAssertions.class, PublisherAssertions.class, "publisherAssertions"),
        };
    }

    /**
     * The bean types that requests and answers of this port carry: class, XML namespace, XML name
     * and kind of serializer.
     */
    private static final java.lang.Object[][] _types = {
        {Add_publisherAssertions.class, "urn:uddi-org:api_v3", "add_publisherAssertions", "bean"},
        {Delete_binding.class, "urn:uddi-org:api_v3", "delete_binding", "bean"},
        {Delete_business.class, "urn:uddi-org:api_v3", "delete_business", "bean"},
        {Delete_publisherAssertions.class, "urn:uddi-org:api_v3", "delete_publisherAssertions", "bean"},
        {Delete_service.class, "urn:uddi-org:api_v3", "delete_service", "bean"},
        {Delete_tModel.class, "urn:uddi-org:api_v3", "delete_tModel", "bean"},
        {Get_assertionStatusReport.class, "urn:uddi-org:api_v3", "get_assertionStatusReport", "bean"},
        {Get_publisherAssertions.class, "urn:uddi-org:api_v3", "get_publisherAssertions", "bean"},
        {Get_registeredInfo.class, "urn:uddi-org:api_v3", "get_registeredInfo", "bean"},
        {Save_binding.class, "urn:uddi-org:api_v3", "save_binding", "bean"},
        {Save_business.class, "urn:uddi-org:api_v3", "save_business", "bean"},
        {Save_service.class, "urn:uddi-org:api_v3", "save_service", "bean"},
        {Save_tModel.class, "urn:uddi-org:api_v3", "save_tModel", "bean"},
        {Set_publisherAssertions.class, "urn:uddi-org:api_v3", "set_publisherAssertions", "bean"},
        {AssertionStatusReport.class, "urn:uddi-org:api_v3", "assertionStatusReport", "bean"},
        {PublisherAssertions.class, "urn:uddi-org:api_v3", "publisherAssertions", "bean"},
        {RegisteredInfo.class, "urn:uddi-org:api_v3", "registeredInfo", "bean"},
        {BindingDetail.class, "urn:uddi-org:api_v3", "bindingDetail", "bean"},
        {BusinessDetail.class, "urn:uddi-org:api_v3", "businessDetail", "bean"},
        {ServiceDetail.class, "urn:uddi-org:api_v3", "serviceDetail", "bean"},
        {TModelDetail.class, "urn:uddi-org:api_v3", "tModelDetail", "bean"},
        {BindingTemplate.class, "urn:uddi-org:api_v3", "bindingTemplate", "bean"},
        {BusinessEntity.class, "urn:uddi-org:api_v3", "businessEntity", "bean"},
        {BusinessService.class, "urn:uddi-org:api_v3", "businessService", "bean"},
        {TModel.class, "urn:uddi-org:api_v3", "tModel", "bean"},
        {Description.class, "urn:uddi-org:api_v3", "description", "simple"},
        {AccessPoint.class, "urn:uddi-org:api_v3", "accessPoint", "simple"},
        {HostingRedirector.class, "urn:uddi-org:api_v3", "hostingRedirector", "bean"},
        {TModelInstanceDetails.class, "urn:uddi-org:api_v3", "tModelInstanceDetails", "bean"},
        {CategoryBag.class, "urn:uddi-org:api_v3", "categoryBag", "bean"},
        {SignatureType.class, "http://www.w3.org/2000/09/xmldsig#", "SignatureType", "bean"},
        {DiscoveryURLs.class, "urn:uddi-org:api_v3", "discoveryURLs", "bean"},
        {Name.class, "urn:uddi-org:api_v3", "name", "simple"},
        {Contacts.class, "urn:uddi-org:api_v3", "contacts", "bean"},
        {BusinessServices.class, "urn:uddi-org:api_v3", "businessServices", "bean"},
        {IdentifierBag.class, "urn:uddi-org:api_v3", "identifierBag", "bean"},
        {BindingTemplates.class, "urn:uddi-org:api_v3", "bindingTemplates", "bean"},
        {OverviewDoc.class, "urn:uddi-org:api_v3", "overviewDoc", "bean"},
        {TModelInstanceInfo.class, "urn:uddi-org:api_v3", "tModelInstanceInfo", "bean"},
        {KeyedReference.class, "urn:uddi-org:api_v3", "keyedReference", "bean"},
        {DiscoveryURL.class, "urn:uddi-org:api_v3", "discoveryURL", "simple"},
        {Contact.class, "urn:uddi-org:api_v3", "contact", "bean"},
        {OverviewURL.class, "urn:uddi-org:api_v3", "overviewURL", "simple"},
        {InstanceDetails.class, "urn:uddi-org:api_v3", "instanceDetails", "bean"},
        {PersonName.class, "urn:uddi-org:api_v3", "personName", "simple"},
        {Address.class, "urn:uddi-org:api_v3", "address", "bean"},
        {AddressLine.class, "urn:uddi-org:api_v3", "addressLine", "simple"},
        {DispositionReport.class, "urn:uddi-org:api_v3", "dispositionReport", "bean"},
        {Result.class, "urn:uddi-org:api_v3", "result", "bean"},
        {ErrInfo.class, "urn:uddi-org:api_v3", "errInfo", "simple"},
    };

    /**
     * A null service makes the base create a new Axis Service; a null endpoint is accepted here,
     * but every call then fails in invoke with NoEndPointException.
     */
    public UDDI_Publication_SoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service, _operations, _types);
    }

    /**
     * Operation 0; being void, any answer body is dropped and only a fault, thrown as
     * DispositionReport when its detail is one, reaches the caller.
     */
    public void add_publisherAssertions(Add_publisherAssertions body) throws java.rmi.RemoteException, DispositionReport {
        invoke(0, body);
    }

    /**
     * Operation 1, void like the other deletes; the null that invoke returns is ignored.
     */
    public void delete_binding(Delete_binding body) throws java.rmi.RemoteException, DispositionReport {
        invoke(1, body);
    }

    /**
     * Operation 2; a registry error whose fault detail is a DispositionReport is thrown as that
     * type rather than as an AxisFault.
     */
    public void delete_business(Delete_business body) throws java.rmi.RemoteException, DispositionReport {
        invoke(2, body);
    }

    /**
     * Operation 3; it shares the void path with every other operation from 0 to 5.
     */
    public void delete_publisherAssertions(Delete_publisherAssertions body) throws java.rmi.RemoteException, DispositionReport {
        invoke(3, body);
    }

    /**
     * Operation 4; sent with SOAPAction delete_service, as invoke uses the operation name as the
     * action URI.
     */
    public void delete_service(Delete_service body) throws java.rmi.RemoteException, DispositionReport {
        invoke(4, body);
    }

    /**
     * Operation 5, the last void entry; every index from 6 up has a return class.
     */
    public void delete_tModel(Delete_tModel body) throws java.rmi.RemoteException, DispositionReport {
        invoke(5, body);
    }

    /**
     * Operation 6; invoke has already converted the assertionStatusReport answer to
     * AssertionStatusReport, so this cast fails only if the table's return class and this type
     * drift apart.
     */
    public AssertionStatusReport get_assertionStatusReport(Get_assertionStatusReport body) throws java.rmi.RemoteException, DispositionReport {
        return (AssertionStatusReport) invoke(6, body);
    }

    /**
     * Operation 7; returns the PublisherAssertions read from the publisherAssertions answer
     * element.
     */
    public PublisherAssertions get_publisherAssertions(Get_publisherAssertions body) throws java.rmi.RemoteException, DispositionReport {
        return (PublisherAssertions) invoke(7, body);
    }

    /**
     * Operation 8; the cast matches the RegisteredInfo return class given to op at index 8.
     */
    public RegisteredInfo get_registeredInfo(Get_registeredInfo body) throws java.rmi.RemoteException, DispositionReport {
        return (RegisteredInfo) invoke(8, body);
    }

    /**
     * Operation 9; answers with a BindingDetail read from the bindingDetail element.
     */
    public BindingDetail save_binding(Save_binding body) throws java.rmi.RemoteException, DispositionReport {
        return (BindingDetail) invoke(9, body);
    }

    /**
     * Operation 10; answers with a BusinessDetail read from the businessDetail element.
     */
    public BusinessDetail save_business(Save_business body) throws java.rmi.RemoteException, DispositionReport {
        return (BusinessDetail) invoke(10, body);
    }

    /**
     * Operation 11; answers with a ServiceDetail read from the serviceDetail element.
     */
    public ServiceDetail save_service(Save_service body) throws java.rmi.RemoteException, DispositionReport {
        return (ServiceDetail) invoke(11, body);
    }

    /**
     * Operation 12; answers with a TModelDetail read from the tModelDetail element.
     */
    public TModelDetail save_tModel(Save_tModel body) throws java.rmi.RemoteException, DispositionReport {
        return (TModelDetail) invoke(12, body);
    }

    /**
     * Operation 13, the last table entry; like get_publisherAssertions it answers with
     * PublisherAssertions, but it sends a Set_publisherAssertions body.
     */
    public PublisherAssertions set_publisherAssertions(Set_publisherAssertions body) throws java.rmi.RemoteException, DispositionReport {
        return (PublisherAssertions) invoke(13, body);
    }

}
