/*
 * Notifies the leaders of a project when a compliance template is applied to an asset. The
 * updater, the asset and the project are loaded from IDs in the event. The
 * compliance_template_applied letter is filled with the updater's name, the registrar address, the
 * asset name and the project name, and each project leader is added as a recipient before one
 * send. Recipients get no carbon copies, so this handler has no carbon-copy factory hook. Failures
 * are wrapped, logged and rethrown, and the letter is cleaned up in finally.
 */
package com.renrevik.cmee.event.handler;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.event.EventHandler;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.IEventReceiverID;
import com.renrevik.cmee.event.asset.ComplianceTemplateAppliedEvent;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.IAssetFactory;
import com.renrevik.cmee.factory.IProjectFactory;
import com.renrevik.cmee.factory.ProjectFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUserFactory;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.enterprise.settings.ISettingsBroker;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;

import java.util.List;

public class ComplianceTemplateAppliedHandler implements EventHandler {
    /**
     * fire
     * Sends an email to the project leaders when a compliance template is applied to an asset
     * @param pEvent the ComplianceTemplateAppliedEvent
     * @param pIEventReceiverID the event receiver
     * @param pConn the database connection
     *
     */
    public void fire ( IEvent pEvent,
                       IEventReceiverID pIEventReceiverID,
                       DBconnection pConn) {
        // The cast precedes the try, so a wrong event type is neither wrapped nor logged.
        ComplianceTemplateAppliedEvent lEvent = (ComplianceTemplateAppliedEvent)pEvent;

        IProjectFactory lProjectFactory = null;
        IAssetFactory lAssetFactory = null;
        ISecUserFactory lSecUserFactory = null;
        ISettingsBroker lSettingsBroker = null;
        Asset lAsset = null;
        FormLetter formletter = null;
        Project lProject = null;
        SecUser lUpdatedBy = null;
        try{
            lAssetFactory = getAssetFactory();
            lProjectFactory = getProjectFactory();
            lSecUserFactory = getSecUserFactory();
            lSettingsBroker = getSettingsBroker();

            // A null result here only leaves updatedby.name unset; it does not stop the letter.
            lUpdatedBy = lSecUserFactory.load(pConn, lEvent.getUpdatedByID(), false);
            lAsset = lAssetFactory.get(pConn, lEvent.getEventThrower().getID());
            // The project comes from the event's project ID, not from the asset.
            lProject = lProjectFactory.loadProject(pConn, lEvent.getProjectID());
            formletter = createFormLetter();

            if(formletter.init(pConn, "compliance_template_applied")){

                if (lUpdatedBy != null) {
                    // Only the updater's display name is set; no updatedby.email field is filled
                    // by this handler.
                    formletter.set("updatedby.name",lUpdatedBy.getDisplayName());
                }
                formletter.set("registrar.email",lSettingsBroker.getStringSetting("cmee.registrar.email"));
                formletter.set("asset.name", lAsset.getLongName());
                // A null asset or project throws here and surfaces as a logged LoggableException.
                formletter.set("project.name", lProject.getName());

                // The leader list must hold SecUser objects, since each entry is cast below. An
                // empty list leaves the letter with no recipients at send.
                List lLeaders = lProjectFactory.getProjectLeaders(pConn, lProject.getID());
                for(int i=0; i < lLeaders.size(); i++){
                    SecUser user = (SecUser)lLeaders.get(i);
                    formletter.addRecipient(user.getEmailAddress());
                }
                // One send after the loop covers every leader added.
                formletter.send();
            }
        }catch(Exception exc){
            LoggableException le = new LoggableException(exc);
            le.log();
            throw le;
        }finally{
            if(formletter != null){
                formletter.cleanup();
            }
        }
    }

    /**
     * init
     * Not implemented
     * @see com.renrevik.cmee.event.EventHandler#init
     */
    public void init ( DBconnection pConn ) {
    }

    protected FormLetter createFormLetter () {
        return new FormLetter();
    }

    protected ISecUserFactory getSecUserFactory () {
        return SecUserFactory.getInstance();
    }

    protected IProjectFactory getProjectFactory () {
        return ProjectFactory.getInstance();
    }

    protected IAssetFactory getAssetFactory () {
        return AssetFactory.getInstance();
    }

    protected ISettingsBroker getSettingsBroker () {
        return SettingsBroker.getInstance();
    }
}
