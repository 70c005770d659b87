/*
 * Client stub for the ten UDDI version 3 inquiry requests, the find and get operations, sent
 * through the inherited invoke method. The static block builds an OperationDesc table naming each
 * request's element, bean class and answer element. _types lists every bean class that can appear
 * in a request, answer or fault, with its XML name and serializer kind. The constructor passes
 * both tables to the superclass. Each public method passes its request bean, with its position in
 * _operations, to invoke and casts the returned object to the answer type.
 */
package org.sellevan.apiv3.binding;

import org.sellevan.apiv3.porttype.UDDI_Inquiry_PortType;
import org.sellevan.apiv3.types.AccessPoint;
import org.sellevan.apiv3.types.Address;
import org.sellevan.apiv3.types.AddressLine;
import org.sellevan.apiv3.types.BindingDetail;
import org.sellevan.apiv3.types.BindingTemplate;
import org.sellevan.apiv3.types.BindingTemplates;
import org.sellevan.apiv3.types.BusinessDetail;
import org.sellevan.apiv3.types.BusinessEntity;
import org.sellevan.apiv3.types.BusinessInfo;
import org.sellevan.apiv3.types.BusinessInfos;
import org.sellevan.apiv3.types.BusinessList;
import org.sellevan.apiv3.types.BusinessService;
import org.sellevan.apiv3.types.BusinessServices;
import org.sellevan.apiv3.types.CategoryBag;
import org.sellevan.apiv3.types.Contact;
import org.sellevan.apiv3.types.Contacts;
import org.sellevan.apiv3.types.Description;
import org.sellevan.apiv3.types.DiscoveryURL;
import org.sellevan.apiv3.types.DiscoveryURLs;
import org.sellevan.apiv3.types.DispositionReport;
import org.sellevan.apiv3.types.ErrInfo;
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
import org.sellevan.apiv3.types.HostingRedirector;
import org.sellevan.apiv3.types.IdentifierBag;
import org.sellevan.apiv3.types.InstanceDetails;
import org.sellevan.apiv3.types.KeyedReference;
import org.sellevan.apiv3.types.Name;
import org.sellevan.apiv3.types.OperationalInfo;
import org.sellevan.apiv3.types.OperationalInfos;
import org.sellevan.apiv3.types.OverviewDoc;
import org.sellevan.apiv3.types.OverviewURL;
import org.sellevan.apiv3.types.PersonName;
import org.sellevan.apiv3.types.RelatedBusinessInfo;
import org.sellevan.apiv3.types.RelatedBusinessInfos;
import org.sellevan.apiv3.types.RelatedBusinessesList;
import org.sellevan.apiv3.types.Result;
import org.sellevan.apiv3.types.ServiceDetail;
import org.sellevan.apiv3.types.ServiceInfo;
import org.sellevan.apiv3.types.ServiceInfos;
import org.sellevan.apiv3.types.ServiceList;
import org.sellevan.apiv3.types.TModel;
import org.sellevan.apiv3.types.TModelBag;
import org.sellevan.apiv3.types.TModelDetail;
import org.sellevan.apiv3.types.TModelInfo;
import org.sellevan.apiv3.types.TModelInfos;
import org.sellevan.apiv3.types.TModelInstanceDetails;
import org.sellevan.apiv3.types.TModelInstanceInfo;
import org.sellevan.apiv3.types.TModelList;
import org.w3.xmldsig.SignatureType;

/**
 * Axis client stub for the UDDI inquiry port. See UDDI_SoapBindingStub.
 */
public class UDDI_Inquiry_SoapBindingStub extends UDDI_SoapBindingStub implements UDDI_Inquiry_PortType {
    /**
     * The namespace of every operation in this port, and of every type in _types except the XML
     * signature type, which uses the xmldsig namespace.
     */
    private static final java.lang.String NS = "urn:uddi-org:api_v3";
    /**
     * Shared by all instances and filled once at class load. An entry's position is the index that
     * the matching public method passes to invoke.
     */
    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        // The order here sets the indices: find_binding is 0 and get_tModelDetail is 9, as the
        // methods below use them. find_binding and get_bindingDetail both answer with
        // bindingDetail, so one answer type serves two operations and only the index tells them
        // apart.
        _operations = new org.apache.axis.description.OperationDesc[] {
            op(NS, "find_binding", Find_binding.class, BindingDetail.class, "bindingDetail"),
            op(NS, "find_business", Find_business.class, BusinessList.class, "businessList"),
            op(NS, "find_relatedBusinesses", Find_relatedBusinesses.class, RelatedBusinessesList.class, "relatedBusinessesList"),
            op(NS, "find_service", Find_service.class, ServiceList.class, "serviceList"),
            op(NS, "find_tModel", Find_tModel.class, TModelList.class, "tModelList"),
            op(NS, "get_bindingDetail", Get_bindingDetail.class, BindingDetail.class, "bindingDetail"),
            op(NS, "get_businessDetail", Get_businessDetail.class, BusinessDetail.class, "businessDetail"),
            op(NS, "get_operationalInfo", Get_operationalInfo.class, OperationalInfos.class, "operationalInfos"),
            op(NS, "get_serviceDetail", Get_serviceDetail.class, ServiceDetail.class, "serviceDetail"),
            op(NS, "get_tModelDetail", Get_tModelDetail.class, TModelDetail.class, "tModelDetail"),
        };
    }

    /**
     * The bean types that requests and answers of this port carry: class, XML namespace, XML name
     * and kind of serializer.
     */
    private static final java.lang.Object[][] _types = {
        {Find_binding.class, "urn:uddi-org:api_v3", "find_binding", "bean"},
        {Find_business.class, "urn:uddi-org:api_v3", "find_business", "bean"},
        {Find_relatedBusinesses.class, "urn:uddi-org:api_v3", "find_relatedBusinesses", "bean"},
        {Find_service.class, "urn:uddi-org:api_v3", "find_service", "bean"},
        {Find_tModel.class, "urn:uddi-org:api_v3", "find_tModel", "bean"},
        {Get_bindingDetail.class, "urn:uddi-org:api_v3", "get_bindingDetail", "bean"},
        {Get_businessDetail.class, "urn:uddi-org:api_v3", "get_businessDetail", "bean"},
        {Get_operationalInfo.class, "urn:uddi-org:api_v3", "get_operationalInfo", "bean"},
        {Get_serviceDetail.class, "urn:uddi-org:api_v3", "get_serviceDetail", "bean"},
        {Get_tModelDetail.class, "urn:uddi-org:api_v3", "get_tModelDetail", "bean"},
        {BindingDetail.class, "urn:uddi-org:api_v3", "bindingDetail", "bean"},
        {BusinessList.class, "urn:uddi-org:api_v3", "businessList", "bean"},
        {RelatedBusinessesList.class, "urn:uddi-org:api_v3", "relatedBusinessesList", "bean"},
        {ServiceList.class, "urn:uddi-org:api_v3", "serviceList", "bean"},
        {TModelList.class, "urn:uddi-org:api_v3", "tModelList", "bean"},
        {BusinessDetail.class, "urn:uddi-org:api_v3", "businessDetail", "bean"},
        {OperationalInfos.class, "urn:uddi-org:api_v3", "operationalInfos", "bean"},
        {ServiceDetail.class, "urn:uddi-org:api_v3", "serviceDetail", "bean"},
        {TModelDetail.class, "urn:uddi-org:api_v3", "tModelDetail", "bean"},
        {TModelBag.class, "urn:uddi-org:api_v3", "tModelBag", "bean"},
        {CategoryBag.class, "urn:uddi-org:api_v3", "categoryBag", "bean"},
        {Name.class, "urn:uddi-org:api_v3", "name", "simple"},
        {IdentifierBag.class, "urn:uddi-org:api_v3", "identifierBag", "bean"},
        {BindingTemplate.class, "urn:uddi-org:api_v3", "bindingTemplate", "bean"},
        {BusinessInfos.class, "urn:uddi-org:api_v3", "businessInfos", "bean"},
        {RelatedBusinessInfos.class, "urn:uddi-org:api_v3", "relatedBusinessInfos", "bean"},
        {ServiceInfos.class, "urn:uddi-org:api_v3", "serviceInfos", "bean"},
        {TModelInfos.class, "urn:uddi-org:api_v3", "tModelInfos", "bean"},
        {BusinessEntity.class, "urn:uddi-org:api_v3", "businessEntity", "bean"},
        {OperationalInfo.class, "urn:uddi-org:api_v3", "operationalInfo", "bean"},
        {BusinessService.class, "urn:uddi-org:api_v3", "businessService", "bean"},
        {TModel.class, "urn:uddi-org:api_v3", "tModel", "bean"},
        {KeyedReference.class, "urn:uddi-org:api_v3", "keyedReference", "bean"},
        {Description.class, "urn:uddi-org:api_v3", "description", "simple"},
        {AccessPoint.class, "urn:uddi-org:api_v3", "accessPoint", "simple"},
        {HostingRedirector.class, "urn:uddi-org:api_v3", "hostingRedirector", "bean"},
        {TModelInstanceDetails.class, "urn:uddi-org:api_v3", "tModelInstanceDetails", "bean"},
        {SignatureType.class, "http://www.w3.org/2000/09/xmldsig#", "SignatureType", "bean"},
        {BusinessInfo.class, "urn:uddi-org:api_v3", "businessInfo", "bean"},
        {RelatedBusinessInfo.class, "urn:uddi-org:api_v3", "relatedBusinessInfo", "bean"},
        {ServiceInfo.class, "urn:uddi-org:api_v3", "serviceInfo", "bean"},
        {TModelInfo.class, "urn:uddi-org:api_v3", "tModelInfo", "bean"},
        {DiscoveryURLs.class, "urn:uddi-org:api_v3", "discoveryURLs", "bean"},
        {Contacts.class, "urn:uddi-org:api_v3", "contacts", "bean"},
        {BusinessServices.class, "urn:uddi-org:api_v3", "businessServices", "bean"},
        {BindingTemplates.class, "urn:uddi-org:api_v3", "bindingTemplates", "bean"},
        {OverviewDoc.class, "urn:uddi-org:api_v3", "overviewDoc", "bean"},
        {TModelInstanceInfo.class, "urn:uddi-org:api_v3", "tModelInstanceInfo", "bean"},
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
     * Passes the static tables to the superclass, so every stub instance shares the same operation
     * descriptions and type mappings while the endpoint URL and Service come from the caller. Both
     * tables are filled during class initialization, before any constructor can run.
     */
    public UDDI_Inquiry_SoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service, _operations, _types);
    }

    /**
     * Index 0 in _operations. The cast to BindingDetail matches that entry's declared return
     * class, so a different answer type there would raise ClassCastException here.
     */
    public BindingDetail find_binding(Find_binding body) throws java.rmi.RemoteException, DispositionReport {
        return (BindingDetail) invoke(0, body);
    }

    /**
     * Index 1, find_business, returning the businessList answer as a BusinessList. Like every
     * method here, it declares DispositionReport, which _types registers together with Result and
     * ErrInfo.
     */
    public BusinessList find_business(Find_business body) throws java.rmi.RemoteException, DispositionReport {
        return (BusinessList) invoke(1, body);
    }

    /**
     * Index 2, find_relatedBusinesses. Its answer element, relatedBusinessesList, is read as a
     * RelatedBusinessesList; a null result passes through the cast unchanged.
     */
    public RelatedBusinessesList find_relatedBusinesses(Find_relatedBusinesses body) throws java.rmi.RemoteException, DispositionReport {
        return (RelatedBusinessesList) invoke(2, body);
    }

    /**
     * Index 3, find_service, whose answer is read as a ServiceList. Moving find_service within the
     * static block without changing this number would send the request under a different
     * operation.
     */
    public ServiceList find_service(Find_service body) throws java.rmi.RemoteException, DispositionReport {
        return (ServiceList) invoke(3, body);
    }

    /**
     * Index 4, find_tModel, returning a TModelList. Its position in the static block and this
     * number must change together.
     */
    public TModelList find_tModel(Find_tModel body) throws java.rmi.RemoteException, DispositionReport {
        return (TModelList) invoke(4, body);
    }

    /**
     * Index 5. It has the same BindingDetail answer type as find_binding at index 0, so the
     * operation is chosen by position, not by return type.
     */
    public BindingDetail get_bindingDetail(Get_bindingDetail body) throws java.rmi.RemoteException, DispositionReport {
        return (BindingDetail) invoke(5, body);
    }

    /**
     * Index 6, get_businessDetail, answering with a BusinessDetail.
     */
    public BusinessDetail get_businessDetail(Get_businessDetail body) throws java.rmi.RemoteException, DispositionReport {
        return (BusinessDetail) invoke(6, body);
    }

    /**
     * Index 7. The answer is the plural OperationalInfos wrapper, not a single OperationalInfo,
     * and the cast follows the return class named in that entry.
     */
    public OperationalInfos get_operationalInfo(Get_operationalInfo body) throws java.rmi.RemoteException, DispositionReport {
        return (OperationalInfos) invoke(7, body);
    }

    /**
     * Index 8, get_serviceDetail, answering with a ServiceDetail.
     */
    public ServiceDetail get_serviceDetail(Get_serviceDetail body) throws java.rmi.RemoteException, DispositionReport {
        return (ServiceDetail) invoke(8, body);
    }

    /**
     * Index 9, the last entry. A new operation needs its entry appended to the static block, rows
     * in _types for any new bean classes, and a method here that passes index 10.
     */
    public TModelDetail get_tModelDetail(Get_tModelDetail body) throws java.rmi.RemoteException, DispositionReport {
        return (TModelDetail) invoke(9, body);
    }

}
