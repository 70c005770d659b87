/*
 * Issues and discards authentication tokens through the base stub's shared invoke, with
 * get_authToken at index 1 returning an AuthToken and discard_authToken at index 0 returning
 * nothing.
 */
package org.sellevan.apiv3.binding;

import org.sellevan.apiv3.porttype.UDDI_Security_PortType;
import org.sellevan.apiv3.types.AuthToken;
import org.sellevan.apiv3.types.Discard_authToken;
import org.sellevan.apiv3.types.DispositionReport;
import org.sellevan.apiv3.types.ErrInfo;
import org.sellevan.apiv3.types.Get_authToken;
import org.sellevan.apiv3.types.Result;

/**
 * Axis client stub for the UDDI security port: issue and discard of authentication tokens. See
 * UDDI_SoapBindingStub.
 */
public class UDDI_Security_SoapBindingStub extends UDDI_SoapBindingStub implements UDDI_Security_PortType {
    /**
     * Namespace op puts both the request and the answer elements in.
     */
    private static final java.lang.String NS = "urn:uddi-org:api_v3";
    /**
     * Entry positions are the indices passed to invoke below, so their order must match the two
     * methods.
     */
    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        // discard_authToken gets two nulls and so a void return; get_authToken's answer is read
        // from the authToken element.
        _operations = new org.apache.axis.description.OperationDesc[] {
            op(NS, "discard_authToken", Discard_authToken.class, null, null),
            op(NS, "get_authToken", Get_authToken.class, AuthToken.class, "authToken"),
        };
    }

    /**
     * The bean types that requests and answers of this port carry: class, XML namespace, XML name
     * and kind of serializer.
     */
    private static final java.lang.Object[][] _types = {
        {Discard_authToken.class, "urn:uddi-org:api_v3", "discard_authToken", "bean"},
        {Get_authToken.class, "urn:uddi-org:api_v3", "get_authToken", "bean"},
        {AuthToken.class, "urn:uddi-org:api_v3", "authToken", "bean"},
        {DispositionReport.class, "urn:uddi-org:api_v3", "dispositionReport", "bean"},
        {Result.class, "urn:uddi-org:api_v3", "result", "bean"},
        {ErrInfo.class, "urn:uddi-org:api_v3", "errInfo", "simple"},
    };

    /**
     * A null service makes the base create a new one; a null endpoint makes each call fail with
     * NoEndPointException.
     */
    public UDDI_Security_SoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service, _operations, _types);
    }

    /**
     * Index 0; void, so invoke returns null and only faults reach the caller.
     */
    public void discard_authToken(Discard_authToken body) throws java.rmi.RemoteException, DispositionReport {
        invoke(0, body);
    }

    /**
     * Index 1; invoke has already converted the answer to AuthToken, the class op recorded for it.
     */
    public AuthToken get_authToken(Get_authToken body) throws java.rmi.RemoteException, DispositionReport {
        return (AuthToken) invoke(1, body);
    }

}
