/*
 * Manages UDDI v3 subscriptions through the base stub's shared invoke, sending requests and
 * reading answers in the urn:uddi-org:sub_v3 namespace while faults stay in urn:uddi-org:api_v3.
 * The static block builds four operations whose positions are the indices the methods pass; only
 * delete_subscription has no answer.
 */
package org.sellevan.apiv3.binding;

import org.sellevan.apiv3.porttype.UDDI_Subscription_PortType;
import org.sellevan.apiv3.types.DispositionReport;
import org.sellevan.apiv3.types.ErrInfo;
import org.sellevan.apiv3.types.Result;
import org.sellevan.apiv3.types.subscription.Delete_subscription;
import org.sellevan.apiv3.types.subscription.Get_subscriptionResults;
import org.sellevan.apiv3.types.subscription.Get_subscriptions;
import org.sellevan.apiv3.types.subscription.Save_subscription;
import org.sellevan.apiv3.types.subscription.SubscriptionResultsList;
import org.sellevan.apiv3.types.subscription.Subscriptions;

/**
 * Axis client stub for the UDDI subscription port. See UDDI_SoapBindingStub.
 */
public class UDDI_Subscription_SoapBindingStub extends UDDI_SoapBindingStub implements UDDI_Subscription_PortType {
    /**
     * Namespace of the subscription requests and answers only; op fixes the dispositionReport
     * fault in urn:uddi-org:api_v3, matching the type table, which lists DispositionReport, Result
     * and ErrInfo under that namespace.
     */
    private static final java.lang.String NS = "urn:uddi-org:sub_v3";
    /**
     * Position in this array is the operation index; reordering it changes what each method sends.
     */
    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        // get_subscriptions and save_subscription both answer with a subscriptions element read as
        // Subscriptions.
        _operations = new org.apache.axis.description.OperationDesc[] {
            op(NS, "delete_subscription", Delete_subscription.class, null, null),
            op(NS, "get_subscriptionResults", Get_subscriptionResults.class, SubscriptionResultsList.class, "subscriptionResultsList"),
            op(NS, "get_subscriptions", Get_subscriptions.class, Subscriptions.class, "subscriptions"),
            op(NS, "save_subscription", Save_subscription.class, Subscriptions.class, "subscriptions"),
        };
    }

    /**
     * The bean types that requests and answers of this port carry: class, XML namespace, XML name
     * and kind of serializer.
     */
    private static final java.lang.Object[][] _types = {
        {Delete_subscription.class, "urn:uddi-org:sub_v3", "delete_subscription", "bean"},
        {Get_subscriptionResults.class, "urn:uddi-org:sub_v3", "get_subscriptionResults", "bean"},
        {Get_subscriptions.class, "urn:uddi-org:sub_v3", "get_subscriptions", "bean"},
        {Save_subscription.class, "urn:uddi-org:sub_v3", "save_subscription", "bean"},
        {SubscriptionResultsList.class, "urn:uddi-org:sub_v3", "subscriptionResultsList", "bean"},
        {Subscriptions.class, "urn:uddi-org:sub_v3", "subscriptions", "bean"},
        {DispositionReport.class, "urn:uddi-org:api_v3", "dispositionReport", "bean"},
        {Result.class, "urn:uddi-org:api_v3", "result", "bean"},
        {ErrInfo.class, "urn:uddi-org:api_v3", "errInfo", "simple"},
    };

    /**
     * A null service gets a new one from the base; a null endpoint fails each call with
     * NoEndPointException.
     */
    public UDDI_Subscription_SoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service, _operations, _types);
    }

    /**
     * Index 0; void, so invoke returns null and the method returns nothing.
     */
    public void delete_subscription(Delete_subscription body) throws java.rmi.RemoteException, DispositionReport {
        invoke(0, body);
    }

    /**
     * Index 1; the answer is read from the subscriptionResultsList element.
     */
    public SubscriptionResultsList get_subscriptionResults(Get_subscriptionResults body) throws java.rmi.RemoteException, DispositionReport {
        return (SubscriptionResultsList) invoke(1, body);
    }

    /**
     * Index 2; returns the Subscriptions read from the subscriptions element.
     */
    public Subscriptions get_subscriptions(Get_subscriptions body) throws java.rmi.RemoteException, DispositionReport {
        return (Subscriptions) invoke(2, body);
    }

    /**
     * Index 3; returns the same Subscriptions type as get_subscriptions, though it sends a
     * Save_subscription body.
     */
    public Subscriptions save_subscription(Save_subscription body) throws java.rmi.RemoteException, DispositionReport {
        return (Subscriptions) invoke(3, body);
    }

}
