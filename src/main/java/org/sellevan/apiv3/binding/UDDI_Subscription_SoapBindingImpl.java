/*
 * Implements the subscription port type with methods that neither read their body nor keep any
 * state. delete_subscription returns at once, and get_subscriptionResults, get_subscriptions and
 * save_subscription each return null.
 */
package org.sellevan.apiv3.binding;

import java.rmi.RemoteException;

import org.sellevan.apiv3.porttype.UDDI_Subscription_PortType;
import org.sellevan.apiv3.types.DispositionReport;
import org.sellevan.apiv3.types.subscription.Delete_subscription;
import org.sellevan.apiv3.types.subscription.Get_subscriptionResults;
import org.sellevan.apiv3.types.subscription.Get_subscriptions;
import org.sellevan.apiv3.types.subscription.Save_subscription;
import org.sellevan.apiv3.types.subscription.SubscriptionResultsList;
import org.sellevan.apiv3.types.subscription.Subscriptions;

public class UDDI_Subscription_SoapBindingImpl implements UDDI_Subscription_PortType {
    public void delete_subscription(Delete_subscription body) throws RemoteException, DispositionReport {
    }

    public SubscriptionResultsList get_subscriptionResults(Get_subscriptionResults body) throws RemoteException, DispositionReport {
        return null;
    }

    public Subscriptions get_subscriptions(Get_subscriptions body) throws RemoteException, DispositionReport {
        return null;
    }

    /**
     * Returns null rather than the Subscriptions type it shares with get_subscriptions, so nothing
     * saved can be read back through this class.
     */
    public Subscriptions save_subscription(Save_subscription body) throws RemoteException, DispositionReport {
        return null;
    }

}
