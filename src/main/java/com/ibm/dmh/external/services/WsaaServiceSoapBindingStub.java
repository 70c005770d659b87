/*
 * Client stub for the asset analyzer SOAP service. Each public method packs its arguments into an
 * Object array and passes them to invoke, together with a fixed index into _operations. invoke
 * builds a fresh Call through createCall, which copies the stub's cached endpoint, credentials,
 * timeout, port name and properties. On the first call only, createCall also registers bean
 * mappings for each Wsaa data class. The static block builds the operation descriptions once
 * through _op, which derives each XML type with _type. The order of the entries in _operations
 * must match the indexes the public methods pass.
 */
package com.ibm.dmh.external.services;

/**
 * Axis client stub of the asset analyzer service. Every operation is one wrapped document/literal
 * SOAP call to the endpoint the stub was built with; a WsaaExternalException in the answer's fault
 * detail is thrown as such, any other failure as the AxisFault itself (a timeout carries its
 * InterruptedIOException as detail).
 */
public class WsaaServiceSoapBindingStub extends org.apache.axis.client.Stub implements com.ibm.dmh.external.services.WsaaService {
    private static final java.lang.String NS = "http://services.external.dmh.ibm.com";

    /**
     * Each bean class that can appear as a parameter or an answer; createCall registers a
     * serializer and deserializer pair for each one, so a new bean type used in an operation must
     * be added here too.
     */
    private static final java.lang.Class[] _beans = {
        WsaaAsset.class, WsaaAssetAttributeValue.class, WsaaAssetKey.class, WsaaAssetType.class,
        WsaaAuthToken.class, WsaaPagingData.class, WsaaQuery.class
    };

    /**
     * Indexed by position: getRelatedAssets is 0, login is 1, and so on up to getAttributeValue at
     * 13. Each public method below hard-codes its index, so inserting or reordering entries would
     * send every later method to the wrong operation.
     */
    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        _operations = new org.apache.axis.description.OperationDesc[] {
            _op("getRelatedAssets", new java.lang.Object[] {"authToken", WsaaAuthToken.class, "assetKey", WsaaAssetKey.class, "relationshipid", java.lang.String.class}, WsaaAssetKey[].class),
            _op("login", new java.lang.Object[] {"username", java.lang.String.class, "password", java.lang.String.class}, WsaaAuthToken.class),
            _op("getAssetType", new java.lang.Object[] {"authToken", WsaaAuthToken.class, "assetType", java.lang.String.class}, WsaaAssetType.class),
            _op("getAsset", new java.lang.Object[] {"authToken", WsaaAuthToken.class, "assetKey", WsaaAssetKey.class}, WsaaAsset.class),
            _op("getAssets", new java.lang.Object[] {"authToken", WsaaAuthToken.class, "query", WsaaQuery.class, "pagingData", WsaaPagingData.class}, WsaaAsset[].class),
            _op("analyze", new java.lang.Object[] {"authToken", WsaaAuthToken.class, "assetType", java.lang.String.class, "assetId", java.lang.String.class, "options", java.lang.String.class}, boolean.class),
            _op("impactAnalysis", new java.lang.Object[] {"authToken", WsaaAuthToken.class, "assetKey", WsaaAssetKey[].class}, WsaaAssetKey.class),
            _op("getVersion", new java.lang.Object[0], java.lang.String.class),
            _op("delete", new java.lang.Object[] {"authToken", WsaaAuthToken.class, "assetKey", WsaaAssetKey.class}, null),
            _op("setAttributeValue", new java.lang.Object[] {"authToken", WsaaAuthToken.class, "assetKey", WsaaAssetKey.class, "attributeId", java.lang.String.class, "value", java.lang.String.class}, null),
            _op("getAnalysisStatus", new java.lang.Object[] {"authToken", WsaaAuthToken.class}, java.lang.String.class),
            _op("getAllAssetTypes", new java.lang.Object[] {"authToken", WsaaAuthToken.class}, WsaaAssetType[].class),
            _op("getAssetCount", new java.lang.Object[] {"authToken", WsaaAuthToken.class, "query", WsaaQuery.class}, int.class),
            _op("getAttributeValue", new java.lang.Object[] {"authToken", WsaaAuthToken.class, "assetKey", WsaaAssetKey.class, "attributeId", java.lang.String.class}, java.lang.String.class),
        };
    }

    /**
     * XML type of a parameter or return class: the schema type of a string, int or boolean, else
     * the bean type named after the class (an array has the type of its items).
     */
    private static javax.xml.namespace.QName _type(java.lang.Class pClass) {
        // Arrays are described by their item type, because with unbounded literal elements each
        // item is one element of that type; for example, WsaaAssetKey[] yields the same QName as
        // WsaaAssetKey.
        if (pClass.isArray()) {
            pClass = pClass.getComponentType();
        }
        if (pClass == java.lang.String.class) {
            return org.apache.axis.Constants.XSD_STRING;
        }
        if (pClass == int.class) {
            return org.apache.axis.Constants.XSD_INT;
        }
        if (pClass == boolean.class) {
            return org.apache.axis.Constants.XSD_BOOLEAN;
        }
        // Strips the package by taking the text after the last dot:
        // com.ibm.dmh.external.services.WsaaQuery becomes WsaaQuery in the service namespace,
        // which matches the XML type that the bean's own typeDesc sets.
        java.lang.String lName = pClass.getName();
        return new javax.xml.namespace.QName(NS, lName.substring(lName.lastIndexOf('.') + 1));
    }

    /**
     * pParams holds name and class of each parameter in turn; a null pReturn means no answer. The
     * answer element is the operation name followed by Return.
     */
    private static org.apache.axis.description.OperationDesc _op(java.lang.String pName, java.lang.Object[] pParams, java.lang.Class pReturn) {
        org.apache.axis.description.OperationDesc oper = new org.apache.axis.description.OperationDesc();
        oper.setName(pName);
        // Steps through the array two at a time, so pParams must have an even length, with each
        // String name followed by its Class; getVersion passes an empty array and gets no
        // parameters.
        for (int i = 0; i < pParams.length; i += 2) {
            java.lang.Class lClass = (java.lang.Class) pParams[i + 1];
            // Each parameter is an IN element in the service namespace, typed through _type, and
            // is not placed in a SOAP header.
            org.apache.axis.description.ParameterDesc param = new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName(NS, (java.lang.String) pParams[i]), org.apache.axis.description.ParameterDesc.IN, _type(lClass), lClass, false, false);
            // Marked omittable so that a null argument can be left out of the request.
            param.setOmittable(true);
            oper.addParameter(param);
        }
        // delete and setAttributeValue pass null here, so they get AXIS_VOID and no return class,
        // which invoke reads as having no answer to convert.
        if (pReturn == null) {
            oper.setReturnType(org.apache.axis.encoding.XMLType.AXIS_VOID);
        } else {
            oper.setReturnType(_type(pReturn));
            oper.setReturnClass(pReturn);
            oper.setReturnQName(new javax.xml.namespace.QName(NS, pName + "Return"));
        }
        // Wrapped style with literal use: the request body is one element named after the
        // operation, and its children are the parameters.
        oper.setStyle(org.apache.axis.constants.Style.WRAPPED);
        oper.setUse(org.apache.axis.constants.Use.LITERAL);
        return oper;
    }

    public WsaaServiceSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service)super.service).setTypeMappingVersion("1.2");
        // No other setup is done here; invoke refuses to run while this is null, and createCall
        // copies it into each Call.
        super.cachedEndpoint = endpointURL;
    }

    protected org.apache.axis.client.Call createCall() throws java.rmi.RemoteException {
        try {
            // A fresh Call for each invocation, so the settings invoke makes for one operation
            // never carry over to the next.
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
                // firstCall is true only once per stub, and the lock keeps two threads from both
                // seeing it true and registering the mappings twice.
                if (firstCall()) {
                    // A null encoding style means literal XML without SOAP encoding, which matches
                    // the LITERAL use that every operation declares.
                    _call.setEncodingStyle(null);
                    for (int i = 0; i < _beans.length; ++i) {
                        java.lang.Class cls = _beans[i];
                        javax.xml.namespace.QName qName = _type(cls);
                        // Each bean gets a BeanSerializerFactory and a BeanDeserializerFactory
                        // bound to its class and to the QName from _type, so this wire name must
                        // stay equal to the one in the bean's own typeDesc.
                        _call.registerTypeMapping(cls, qName,
                            org.apache.axis.encoding.ser.BaseSerializerFactory.createFactory(org.apache.axis.encoding.ser.BeanSerializerFactory.class, cls, qName),
                            org.apache.axis.encoding.ser.BaseDeserializerFactory.createFactory(org.apache.axis.encoding.ser.BeanDeserializerFactory.class, cls, qName), false);
                    }
                }
            }
            return _call;
        }
        catch (java.lang.Throwable _t) {
            // Any failure while building the Call, checked or not, is wrapped together with its
            // cause, so callers only ever see a RemoteException.
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", _t);
        }
    }

    /**
     * Sends operation pOperation with the given arguments and returns the answer as that
     * operation's return class (a wrapper for int and boolean), or null for an operation without
     * answer.
     */
    private java.lang.Object invoke(int pOperation, java.lang.Object[] pArgs) throws java.rmi.RemoteException, WsaaExternalException {
        // Fails fast with NoEndPointException, before any Call is built, when the stub was given
        // no endpoint URL.
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        org.apache.axis.description.OperationDesc lOper = _operations[pOperation];
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(lOper);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI("");
        _call.setEncodingStyle(null);
        _call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new javax.xml.namespace.QName(NS, lOper.getName()));
        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            java.lang.Object _resp = _call.invoke(pArgs);
            // Axis may return a RemoteException as the answer object instead of throwing it; it is
            // thrown here so that callers never receive it as a value.
            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException)_resp;
            }
            extractAttachments(_call);
            // JavaUtils.convert adapts the raw answer to the declared return class, for example an
            // array with the right component type; void operations skip it and return null.
            return lOper.getReturnClass() == null ? null : org.apache.axis.utils.JavaUtils.convert(_resp, lOper.getReturnClass());
        }
        catch (org.apache.axis.AxisFault axisFaultException) {
            // A WsaaExternalException from the service arrives as the fault's detail and is
            // unwrapped so callers can catch it by type; any other fault is rethrown unchanged.
            if (axisFaultException.detail instanceof WsaaExternalException) {
                throw (WsaaExternalException) axisFaultException.detail;
            }
            throw axisFaultException;
        }
    }

    public WsaaAssetKey[] getRelatedAssets(WsaaAuthToken authToken, WsaaAssetKey assetKey, java.lang.String relationshipid) throws java.rmi.RemoteException, WsaaExternalException {
        return (WsaaAssetKey[]) invoke(0, new java.lang.Object[] {authToken, assetKey, relationshipid});
    }

    public WsaaAuthToken login(java.lang.String username, java.lang.String password) throws java.rmi.RemoteException, WsaaExternalException {
        // login is index 1, and besides getVersion it is the only operation sent without an auth
        // token.
        return (WsaaAuthToken) invoke(1, new java.lang.Object[] {username, password});
    }

    /**
     * Declares only RemoteException, yet a WsaaExternalException from the service can still reach
     * callers, because it is a RemoteException subclass.
     */
    public WsaaAssetType getAssetType(WsaaAuthToken authToken, java.lang.String assetType) throws java.rmi.RemoteException {
        return (WsaaAssetType) invoke(2, new java.lang.Object[] {authToken, assetType});
    }

    public WsaaAsset getAsset(WsaaAuthToken authToken, WsaaAssetKey assetKey) throws java.rmi.RemoteException, WsaaExternalException {
        return (WsaaAsset) invoke(3, new java.lang.Object[] {authToken, assetKey});
    }

    public WsaaAsset[] getAssets(WsaaAuthToken authToken, WsaaQuery query, WsaaPagingData pagingData) throws java.rmi.RemoteException, WsaaExternalException {
        // pagingData is an omittable parameter, so passing null leaves it out of the request.
        return (WsaaAsset[]) invoke(4, new java.lang.Object[] {authToken, query, pagingData});
    }

    public boolean analyze(WsaaAuthToken authToken, java.lang.String assetType, java.lang.String assetId, java.lang.String options) throws java.rmi.RemoteException, WsaaExternalException {
        // The answer is converted to a Boolean wrapper and unboxed here; analyze is index 5.
        return ((java.lang.Boolean) invoke(5, new java.lang.Object[] {authToken, assetType, assetId, options})).booleanValue();
    }

    public WsaaAssetKey impactAnalysis(WsaaAuthToken authToken, WsaaAssetKey[] assetKey) throws java.rmi.RemoteException, WsaaExternalException {
        return (WsaaAssetKey) invoke(6, new java.lang.Object[] {authToken, assetKey});
    }

    /**
     * Index 7 sends an empty argument array and needs no auth token; like getAssetType, it can
     * still throw WsaaExternalException as a RemoteException.
     */
    public java.lang.String getVersion() throws java.rmi.RemoteException {
        return (java.lang.String) invoke(7, new java.lang.Object[0]);
    }

    public void delete(WsaaAuthToken authToken, WsaaAssetKey assetKey) throws java.rmi.RemoteException, WsaaExternalException {
        invoke(8, new java.lang.Object[] {authToken, assetKey});
    }

    public void setAttributeValue(WsaaAuthToken authToken, WsaaAssetKey assetKey, java.lang.String attributeId, java.lang.String value) throws java.rmi.RemoteException, WsaaExternalException {
        invoke(9, new java.lang.Object[] {authToken, assetKey, attributeId, value});
    }

    public java.lang.String getAnalysisStatus(WsaaAuthToken authToken) throws java.rmi.RemoteException, WsaaExternalException {
        return (java.lang.String) invoke(10, new java.lang.Object[] {authToken});
    }

    public WsaaAssetType[] getAllAssetTypes(WsaaAuthToken authToken) throws java.rmi.RemoteException, WsaaExternalException {
        return (WsaaAssetType[]) invoke(11, new java.lang.Object[] {authToken});
    }

    public int getAssetCount(WsaaAuthToken authToken, WsaaQuery query) throws java.rmi.RemoteException, WsaaExternalException {
        return ((java.lang.Integer) invoke(12, new java.lang.Object[] {authToken, query})).intValue();
    }

    public java.lang.String getAttributeValue(WsaaAuthToken authToken, WsaaAssetKey assetKey, java.lang.String attributeId) throws java.rmi.RemoteException, WsaaExternalException {
        return (java.lang.String) invoke(13, new java.lang.Object[] {authToken, assetKey, attributeId});
    }

}
