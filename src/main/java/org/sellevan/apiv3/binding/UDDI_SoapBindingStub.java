/*
 * Builds Axis operation descriptions and carries out each SOAP call for the concrete stubs. A
 * subclass's static block builds its operation table with op, its constructor passes that table
 * and its type table here, and each interface method calls invoke with its entry's index. invoke
 * asks createCall for a Call that copies the stub's cached settings and, on this stub's first call
 * only, registers a serializer and deserializer for each type-table row. It then sends the body
 * and maps the answer or the fault.
 */
package org.sellevan.apiv3.binding;

import org.sellevan.apiv3.types.DispositionReport;

/**
 * What the five UDDI v3 client stubs share: each operation is one document/literal SOAP call to
 * the endpoint the stub was built with; a DispositionReport in the answer's fault detail is thrown
 * as such. A stub names its operations and the bean types its requests and answers carry (class,
 * XML namespace, XML name and kind of serializer).
 */
public abstract class UDDI_SoapBindingStub extends org.apache.axis.client.Stub {
    /**
     * Indexed by the operation number subclasses pass to invoke; an index outside it throws
     * ArrayIndexOutOfBoundsException before any Call is built.
     */
    private final org.apache.axis.description.OperationDesc[] mOperations;
    /**
     * Rows of class, namespace, local name and serializer kind, read by createCall on the first
     * call.
     */
    private final java.lang.Object[][] mTypes;

    /**
     * Uses one QName as both element and XML type for the request part and, when pReturn is given,
     * for the answer, e.g. op(NS, "save_tModel", Save_tModel.class, TModelDetail.class,
     * "tModelDetail") expects element tModelDetail in NS. Every operation gets the same fault,
     * dispositionReport in urn:uddi-org:api_v3, whatever pNamespace is, so the subscription port's
     * faults are read in that namespace too.
     */
    protected static org.apache.axis.description.OperationDesc op(java.lang.String pNamespace, java.lang.String pName,
                                                                  java.lang.Class pBody, java.lang.Class pReturn, java.lang.String pReturnName) {
        org.apache.axis.description.OperationDesc oper = new org.apache.axis.description.OperationDesc();
        oper.setName(pName);
        javax.xml.namespace.QName lBody = new javax.xml.namespace.QName(pNamespace, pName);
        oper.addParameter(new org.apache.axis.description.ParameterDesc(lBody, org.apache.axis.description.ParameterDesc.IN, lBody, pBody, false, false));
        // A void operation keeps no return class, which is how invoke knows to return null.
        if (pReturn == null) {
            oper.setReturnType(org.apache.axis.encoding.XMLType.AXIS_VOID);
        } else {
            javax.xml.namespace.QName lReturn = new javax.xml.namespace.QName(pNamespace, pReturnName);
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

    /**
     * Only stores its arguments; nothing is contacted until the first call. Type mapping version
     * 1.2 is set on whichever service is used, including one the caller passes in.
     */
    protected UDDI_SoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service,
                                   org.apache.axis.description.OperationDesc[] pOperations, java.lang.Object[][] pTypes) throws org.apache.axis.AxisFault {
        mOperations = pOperations;
        mTypes = pTypes;
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service)super.service).setTypeMappingVersion("1.2");
        super.cachedEndpoint = endpointURL;
    }

    /**
     * Builds a fresh Call for each request from the stub's cached session flag, credentials,
     * endpoint, timeout, port name and properties, so the values cached when the call starts are
     * the ones used.
     */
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
                // firstCall returns true once per stub; holding the lock makes a concurrent first
                // request wait until every mapping is registered rather than go on without them.
                if (firstCall()) {
                    _call.setEncodingStyle(null);
                    for (int i = 0; i < mTypes.length; ++i) {
                        java.lang.Class cls = (java.lang.Class) mTypes[i][0];
                        javax.xml.namespace.QName qName = new javax.xml.namespace.QName((java.lang.String) mTypes[i][1], (java.lang.String) mTypes[i][2]);
                        java.lang.Class sf = org.apache.axis.encoding.ser.BeanSerializerFactory.class;
                        java.lang.Class df = org.apache.axis.encoding.ser.BeanDeserializerFactory.class;
                        // A kind other than "enum" or "simple", such as "bean", keeps the bean
                        // factories.
                        if ("enum".equals(mTypes[i][3])) {
                            sf = org.apache.axis.encoding.ser.EnumSerializerFactory.class;
                            df = org.apache.axis.encoding.ser.EnumDeserializerFactory.class;
                        } else if ("simple".equals(mTypes[i][3])) {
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
            // Any failure while building or configuring the Call, including type registration,
            // surfaces as an AxisFault carrying the cause.
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", _t);
        }
    }

    /**
     * Sends the request body of operation pOperation and returns the answer as that operation's
     * return class, or null for an operation without answer.
     */
    protected java.lang.Object invoke(int pOperation, java.lang.Object pBody) throws java.rmi.RemoteException, DispositionReport {
        // A null endpoint is refused before a Call is built.
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        org.apache.axis.description.OperationDesc lOper = mOperations[pOperation];
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(lOper);
        // The SOAPAction is the plain operation name, e.g. save_business.
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(lOper.getName());
        _call.setEncodingStyle(null);
        // Sent as document/literal SOAP 1.1 with no xsi:type attributes and no multi-ref encoding.
        _call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new javax.xml.namespace.QName("", lOper.getName()));
        // Adds the headers and attachments set on the stub to this request.
        setRequestHeaders(_call);
        setAttachments(_call);
        try {
            java.lang.Object _resp = _call.invoke(new java.lang.Object[] {pBody});
            // A RemoteException returned as the result is thrown here; if it is an AxisFault, the
            // catch below examines its detail like any other fault.
            if (_resp instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException)_resp;
            }
            extractAttachments(_call);
            // For a void operation the answer is discarded and null returned; otherwise
            // JavaUtils.convert turns it into the operation's return class, which the subclass
            // then casts.
            return lOper.getReturnClass() == null ? null : org.apache.axis.utils.JavaUtils.convert(_resp, lOper.getReturnClass());
        }
        catch (org.apache.axis.AxisFault axisFaultException) {
            // The DispositionReport check comes first so a registry error reaches the caller as
            // its declared type; a detail that is some other RemoteException is thrown as itself,
            // and anything else rethrows the AxisFault.
            if (axisFaultException.detail instanceof DispositionReport) {
                throw (DispositionReport) axisFaultException.detail;
            }
            if (axisFaultException.detail instanceof java.rmi.RemoteException) {
                throw (java.rmi.RemoteException) axisFaultException.detail;
            }
            throw axisFaultException;
        }
    }
}
