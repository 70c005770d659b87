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
 * Axis client stub for the UDDI inquiry port. Every operation is one document/literal SOAP call to
 * the endpoint the stub was built with; a DispositionReport in the answer's fault detail is thrown
 * as such.
 */
public class UDDI_Inquiry_SoapBindingStub extends org.apache.axis.client.Stub implements UDDI_Inquiry_PortType {
    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        _operations = new org.apache.axis.description.OperationDesc[] {
            _op("find_binding", Find_binding.class, BindingDetail.class, "bindingDetail"),
            _op("find_business", Find_business.class, BusinessList.class, "businessList"),
            _op("find_relatedBusinesses", Find_relatedBusinesses.class, RelatedBusinessesList.class, "relatedBusinessesList"),
            _op("find_service", Find_service.class, ServiceList.class, "serviceList"),
            _op("find_tModel", Find_tModel.class, TModelList.class, "tModelList"),
            _op("get_bindingDetail", Get_bindingDetail.class, BindingDetail.class, "bindingDetail"),
            _op("get_businessDetail", Get_businessDetail.class, BusinessDetail.class, "businessDetail"),
            _op("get_operationalInfo", Get_operationalInfo.class, OperationalInfos.class, "operationalInfos"),
            _op("get_serviceDetail", Get_serviceDetail.class, ServiceDetail.class, "serviceDetail"),
            _op("get_tModelDetail", Get_tModelDetail.class, TModelDetail.class, "tModelDetail"),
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

    private static org.apache.axis.description.OperationDesc _op(java.lang.String pName, java.lang.Class pBody,
                                                                 java.lang.Class pReturn, java.lang.String pReturnName) {
        org.apache.axis.description.OperationDesc oper = new org.apache.axis.description.OperationDesc();
        oper.setName(pName);
        javax.xml.namespace.QName lBody = new javax.xml.namespace.QName("urn:uddi-org:api_v3", pName);
        oper.addParameter(new org.apache.axis.description.ParameterDesc(lBody, org.apache.axis.description.ParameterDesc.IN, lBody, pBody, false, false));
        if (pReturn == null) {
            oper.setReturnType(org.apache.axis.encoding.XMLType.AXIS_VOID);
        } else {
            javax.xml.namespace.QName lReturn = new javax.xml.namespace.QName("urn:uddi-org:api_v3", pReturnName);
            oper.setReturnType(lReturn);
            oper.setReturnClass(pReturn);
            oper.setReturnQName(lReturn);
        }
        oper.setStyle(org.apache.axis.constants.Style.DOCUMENT);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        javax.xml.namespace.QName lFault = new javax.xml.namespace.QName("urn:uddi-org:api_v3", "dispositionReport");
        oper.addFault(new org.apache.axis.description.FaultDesc(lFault, DispositionReport.class.getName(), lFault, true));
        return oper;
    }

    public UDDI_Inquiry_SoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service)super.service).setTypeMappingVersion("1.2");
        super.cachedEndpoint = endpointURL;
    }

    protected org.apache.axis.client.Call createCall() throws java.rmi.RemoteException {
        try {
            org.apache.axis.client.Call _call = super._createCall();
            if (super.maintainSessionSet) {
                _call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                _call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                _call.setPassword(super.cachedPassword);
            }
            if (super.cachedEndpoint != null) {
                _call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                _call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            java.util.Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                java.lang.String key = (java.lang.String) keys.nextElement();
                _call.setProperty(key, super.cachedProperties.get(key));
            }
            // The mappings go into the service's type mapping registry, so they are registered once.
            synchronized (this) {
                if (firstCall()) {
                    _call.setEncodingStyle(null);
                    for (int i = 0; i < _types.length; ++i) {
                        java.lang.Class cls = (java.lang.Class) _types[i][0];
                        javax.xml.namespace.QName qName = new javax.xml.namespace.QName((java.lang.String) _types[i][1], (java.lang.String) _types[i][2]);
                        java.lang.Class sf = org.apache.axis.encoding.ser.BeanSerializerFactory.class;
                        java.lang.Class df = org.apache.axis.encoding.ser.BeanDeserializerFactory.class;
                        if ("enum".equals(_types[i][3])) {
                            sf = org.apache.axis.encoding.ser.EnumSerializerFactory.class;
                            df = org.apache.axis.encoding.ser.EnumDeserializerFactory.class;
                        } else if ("simple".equals(_types[i][3])) {
                            sf = org.apache.axis.encoding.ser.SimpleSerializerFactory.class;
                            df = org.apache.axis.encoding.ser.SimpleDeserializerFactory.class;
                        }
                        _call.registerTypeMapping(cls, qName,
                            org.apache.axis.encoding.ser.BaseSerializerFactory.createFactory(sf, cls, qName),
                            org.apache.axis.encoding.ser.BaseDeserializerFactory.createFactory(df, cls, qName), false);
                    }
                }
            }
            return _call;
        }
        catch (java.lang.Throwable _t) {
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", _t);
        }
    }

    /**
     * Sends the request body of operation pOperation and returns the answer as that operation's
     * return class, or null for an operation without answer.
     */
    private java.lang.Object invoke(int pOperation, java.lang.Object pBody) throws java.rmi.RemoteException, DispositionReport {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        org.apache.axis.description.OperationDesc lOper = _operations[pOperation];
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(lOper);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(lOper.getName());
        _call.setEncodingStyle(null);
        _call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new javax.xml.namespace.QName("", lOper.getName()));
        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            java.lang.Object _resp = _call.invoke(new java.lang.Object[] {pBody});
            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException)_resp;
            }
            extractAttachments(_call);
            return lOper.getReturnClass() == null ? null : org.apache.axis.utils.JavaUtils.convert(_resp, lOper.getReturnClass());
        }
        catch (org.apache.axis.AxisFault axisFaultException) {
            if (axisFaultException.detail instanceof DispositionReport) {
                throw (DispositionReport) axisFaultException.detail;
            }
            if (axisFaultException.detail instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException) axisFaultException.detail;
            }
            throw axisFaultException;
        }
    }

    public BindingDetail find_binding(Find_binding body) throws java.rmi.RemoteException, DispositionReport {
        return (BindingDetail) invoke(0, body);
    }

    public BusinessList find_business(Find_business body) throws java.rmi.RemoteException, DispositionReport {
        return (BusinessList) invoke(1, body);
    }

    public RelatedBusinessesList find_relatedBusinesses(Find_relatedBusinesses body) throws java.rmi.RemoteException, DispositionReport {
        return (RelatedBusinessesList) invoke(2, body);
    }

    public ServiceList find_service(Find_service body) throws java.rmi.RemoteException, DispositionReport {
        return (ServiceList) invoke(3, body);
    }

    public TModelList find_tModel(Find_tModel body) throws java.rmi.RemoteException, DispositionReport {
        return (TModelList) invoke(4, body);
    }

    public BindingDetail get_bindingDetail(Get_bindingDetail body) throws java.rmi.RemoteException, DispositionReport {
        return (BindingDetail) invoke(5, body);
    }

    public BusinessDetail get_businessDetail(Get_businessDetail body) throws java.rmi.RemoteException, DispositionReport {
        return (BusinessDetail) invoke(6, body);
    }

    public OperationalInfos get_operationalInfo(Get_operationalInfo body) throws java.rmi.RemoteException, DispositionReport {
        return (OperationalInfos) invoke(7, body);
    }

    public ServiceDetail get_serviceDetail(Get_serviceDetail body) throws java.rmi.RemoteException, DispositionReport {
        return (ServiceDetail) invoke(8, body);
    }

    public TModelDetail get_tModelDetail(Get_tModelDetail body) throws java.rmi.RemoteException, DispositionReport {
        return (TModelDetail) invoke(9, body);
    }

}
