/*
 * Emails the registrar when an asset is submitted, but only if registrar notifications are
 * switched on and a registrar address is configured. fire takes the asset from the event, or loads
 * it by the event thrower's ID when the event carries none, and loads the submitter. It then
 * builds a form letter whose template name is the event's source. The submitter's email and name,
 * the registrar address and the asset name fill the tokens, and the registrar is the only
 * recipient. Failures are wrapped in a LoggableException, logged and rethrown, and a created
 * letter is cleaned up in finally.
 */
package com.renrevik.cmee.event.handler;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.AssetSubmissionEvent;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.IAssetFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUserFactory;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.enterprise.settings.ISettingsBroker;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;

/**
 * @see EventHandler
 */
public class AssetSubmissionHandler implements EventHandler {

    /**
     * @see com.renrevik.cmee.event.EventHandler#fire(com.renrevik.cmee.event.IEvent, com.renrevik.cmee.event.IEventReceiverID, DBconnection)
     */
    public void fire(IEvent event, IEventReceiverID receiver, DBconnection conn) {
        // The cast runs outside the try, so a mismatched event type throws ClassCastException
        // unwrapped and unlogged.
        AssetSubmissionEvent notificationEvent = (AssetSubmissionEvent) event;

        ISecUserFactory lSecUserFactory = null;
        IAssetFactory lAssetFactory = null;
        ISettingsBroker lSettingsBroker = null;
        Asset lAsset = null;
        SecUser user = null;

        FormLetter formletter = null;
        try {
            lSecUserFactory = getSecUserFactory();
            lAssetFactory = getAssetFactory();
            lSettingsBroker = getSettingsBroker();

            // The asset carried by the event is used when present; the factory lookup is only the
            // fallback for null.
            lAsset = notificationEvent.getAsset();
            if (lAsset == null) {
                lAsset = lAssetFactory.get(conn, notificationEvent.getEventThrower().getID());
            }
            // The submitter may be null; its fields are read only under the null check below.
            user = lSecUserFactory.load(conn, lAsset.getSubmittedByID(), false);

            // Check if the registrar notifications are enabled
            if (lSettingsBroker.getBooleanSetting("cmee.registrar.email.enable")) {
                String registrarEmail = lSettingsBroker.getStringSetting("cmee.registrar.email");
                // Has a registrar email address been set?
                if (!(registrarEmail == null || registrarEmail.length() <= 0)) {
                    formletter = createFormLetter();
                    // The template name comes from the event's source rather than a fixed name; if
                    // init returns false, nothing is set or sent.
                    if (formletter.init(conn, notificationEvent.getSource())) {
                        formletter.set("registrar.email", lSettingsBroker.getStringSetting("cmee.registrar.email"));
                        if (user != null) {
                            // A missing email or name becomes an empty string, so the token is
                            // still replaced.
                            formletter.set("user.email", (user.getEmailAddress() != null ? user.getEmailAddress() : ""));
                            formletter.set("user.name", (user.getDisplayName() != null ? user.getDisplayName() : ""));
                        }
                        formletter.set("asset.name", lAsset.getLongName());
                        // Only the registrar receives this letter; the submitter appears only
                        // through the token values.
                        formletter.addRecipient(registrarEmail);
                        formletter.send();
                    }
                }
            }
        } catch (Exception e) {
            // Wraps, logs and rethrows any failure; LoggableException must be unchecked since fire
            // declares none.
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        } finally {
            // Reached with a letter only after both settings checks passed and createFormLetter
            // ran.
            if (formletter != null) {
                if (formletter != null) {
                    formletter.cleanup();
                }
            }
        }
    }

    /**
     * @see com.renrevik.cmee.event.EventHandler#init(DBconnection)
     */
    public void init(DBconnection conn) {
    }

    /**
     * Returns a new FormLetter per call, so each fire works on its own letter.
     */
    protected FormLetter createFormLetter() {
        return new FormLetter();
    }

    protected ISecUserFactory getSecUserFactory() {
        return SecUserFactory.getInstance();
    }

    protected IAssetFactory getAssetFactory() {
        return AssetFactory.getInstance();
    }

    protected ISettingsBroker getSettingsBroker() {
        return SettingsBroker.getInstance();
    }
}
