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
 * Axis client stub for the UDDI publication port. Every operation is one document/literal SOAP
 * call to the endpoint the stub was built with; a DispositionReport in the answer's fault detail
 * is thrown as such.
 */
public class UDDI_Publication_SoapBindingStub extends org.apache.axis.client.Stub implements UDDI_Publication_PortType {
    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        _operations = new org.apache.axis.description.OperationDesc[] {
            _op("add_publisherAssertions", Add_publisherAssertions.class, null, null),
            _op("delete_binding", Delete_binding.class, null, null),
            _op("delete_business", Delete_business.class, null, null),
            _op("delete_publisherAssertions", Delete_publisherAssertions.class, null, null),
            _op("delete_service", Delete_service.class, null, null),
            _op("delete_tModel", Delete_tModel.class, null, null),
            _op("get_assertionStatusReport", Get_assertionStatusReport.class, AssertionStatusReport.class, "assertionStatusReport"),
            _op("get_publisherAssertions", Get_publisherAssertions.class, PublisherAssertions.class, "publisherAssertions"),
            _op("get_registeredInfo", Get_registeredInfo.class, RegisteredInfo.class, "registeredInfo"),
            _op("save_binding", Save_binding.class, BindingDetail.class, "bindingDetail"),
            _op("save_business", Save_business.class, BusinessDetail.class, "businessDetail"),
            _op("save_service", Save_service.class, ServiceDetail.class, "serviceDetail"),
            _op("save_tModel", Save_tModel.class, TModelDetail.class, "tModelDetail"),
            _op("set_publisherAssertions", Set_publisherAssertions.class, PublisherAssertions.class, "publisherAssertions"),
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

    public UDDI_Publication_SoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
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

    public void add_publisherAssertions(Add_publisherAssertions body) throws java.rmi.RemoteException, DispositionReport {
        invoke(0, body);
    }

    public void delete_binding(Delete_binding body) throws java.rmi.RemoteException, DispositionReport {
        invoke(1, body);
    }

    public void delete_business(Delete_business body) throws java.rmi.RemoteException, DispositionReport {
        invoke(2, body);
    }

    public void delete_publisherAssertions(Delete_publisherAssertions body) throws java.rmi.RemoteException, DispositionReport {
        invoke(3, body);
    }

    public void delete_service(Delete_service body) throws java.rmi.RemoteException, DispositionReport {
        invoke(4, body);
    }

    public void delete_tModel(Delete_tModel body) throws java.rmi.RemoteException, DispositionReport {
        invoke(5, body);
    }

    public AssertionStatusReport get_assertionStatusReport(Get_assertionStatusReport body) throws java.rmi.RemoteException, DispositionReport {
        return (AssertionStatusReport) invoke(6, body);
    }

    public PublisherAssertions get_publisherAssertions(Get_publisherAssertions body) throws java.rmi.RemoteException, DispositionReport {
        return (PublisherAssertions) invoke(7, body);
    }

    public RegisteredInfo get_registeredInfo(Get_registeredInfo body) throws java.rmi.RemoteException, DispositionReport {
        return (RegisteredInfo) invoke(8, body);
    }

    public BindingDetail save_binding(Save_binding body) throws java.rmi.RemoteException, DispositionReport {
        return (BindingDetail) invoke(9, body);
    }

    public BusinessDetail save_business(Save_business body) throws java.rmi.RemoteException, DispositionReport {
        return (BusinessDetail) invoke(10, body);
    }

    public ServiceDetail save_service(Save_service body) throws java.rmi.RemoteException, DispositionReport {
        return (ServiceDetail) invoke(11, body);
    }

    public TModelDetail save_tModel(Save_tModel body) throws java.rmi.RemoteException, DispositionReport {
        return (TModelDetail) invoke(12, body);
    }

    public PublisherAssertions set_publisherAssertions(Set_publisherAssertions body) throws java.rmi.RemoteException, DispositionReport {
        return (PublisherAssertions) invoke(13, body);
    }

}
