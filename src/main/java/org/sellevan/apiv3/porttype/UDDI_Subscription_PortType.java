/*
 * Declares the remote subscription contract: saving, listing and deleting subscriptions and
 * fetching their results. Each method takes a single request body. Each declares RemoteException,
 * required by java.rmi.Remote, and DispositionReport.
 */
package org.sellevan.apiv3.porttype;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.sellevan.apiv3.types.DispositionReport;
import org.sellevan.apiv3.types.subscription.Delete_subscription;
import org.sellevan.apiv3.types.subscription.Get_subscriptionResults;
import org.sellevan.apiv3.types.subscription.Get_subscriptions;
import org.sellevan.apiv3.types.subscription.Save_subscription;
import org.sellevan.apiv3.types.subscription.SubscriptionResultsList;
import org.sellevan.apiv3.types.subscription.Subscriptions;

public interface UDDI_Subscription_PortType extends Remote {
    public void delete_subscription(Delete_subscription body) throws RemoteException, DispositionReport;
    public SubscriptionResultsList get_subscriptionResults(Get_subscriptionResults body) throws RemoteException, DispositionReport;
    public Subscriptions get_subscriptions(Get_subscriptions body) throws RemoteException, DispositionReport;
    /**
     * save_subscription and get_subscriptions both return Subscriptions, while delete_subscription
     * returns nothing.
     */
    public Subscriptions save_subscription(Save_subscription body) throws RemoteException, DispositionReport;
}
