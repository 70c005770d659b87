package com.renrevik.cmee.entity.asset;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.entity.sfid.SFIDInfo;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.cmee.factory.PolicyHelper;
import com.renrevik.cmee.factory.ProjectFactory;
import com.renrevik.cmee.factory.QualityCenterFactory;
import com.renrevik.cmee.factory.RegistrationStatusFactory;
import com.renrevik.cmee.factory.RelationshipFactory;
import com.renrevik.cmee.factory.schema.AssetSchemaGenerator;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.cmee.rbac.AssetChecker;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.audit.Audit;
import com.renrevik.enterprise.audit.entity.AuditBean;
import com.renrevik.enterprise.audit.entity.AuditFactory;
import com.renrevik.enterprise.audit.entity.AuditMsgBean;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.cache.base.TransientCache;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.IPluggableSerializer;
import com.renrevik.geneva.entity.IPortable;
import com.renrevik.geneva.entity.ISecureEntity;
import com.renrevik.geneva.entity.ISortableEntity;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.relationships.EntityLinksLinkBroker;
import com.renrevik.geneva.relationships.RelationshipTypeFactory;
import com.renrevik.util.HashMapList;
import com.renrevik.util.StringUtils;
import com.renrevik.util.XmlUtil;
import com.renrevik.util.formatter.Formatter;
import com.renrevik.util.html.select.IHtmlSelectItem;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Parent;

/**
 * This is a class for Assets.
 */
public class Asset implements IEntity, ISecureEntity, ISortableEntity, Cloneable,
    Comparable, IPortable, IHtmlSelectItem, IPluggableSerializer {

    public final static int FULL_EDITOR_ORIGIN = 0;
    public final static int QUICK_SUBMIT_ORIGIN = 10;

    public final static String AUDITLOG_DESCRIPTION_GENERAL = "Audit Log";
    
    /**
     * Used as the entity type in audit lookups and when new audits are created.
     */
    protected String mEntityType;

    protected long ID;
    protected String UUID;
    protected String name;
    protected String version;

    protected String description;
    protected String notificationEmail;

    protected int activeStatus;

    protected long typeID;

    protected String vendorName;

    protected long vendorID;

    protected int registrationStatus;
    protected String createdByName;
    protected long createdByID;
    protected String createdByEmail;
    protected Date createdDate;
    protected String submittedByName;
    protected long submittedByID;
    protected String submittedByEmail;

    protected Date submittedDate;
    protected String registeredByName;
    protected long registeredByID;
    protected String registeredByEmail;

    protected Date registeredDate;
    protected String acceptedByName;
    protected long acceptedByID;
    protected String acceptedByEmail;

    protected Date acceptedDate;
    protected Date updatedDate;
    protected Date loadedDate;

    protected List files;
    protected AssignedUser[] assignedUsers;
    protected List submissionfiles;

    protected List keywords;
    protected List customAccessSettings;
    protected List mSFIDs;

    protected Contact[] contacts;
    protected long[] producingProjectsIDs;
    protected long[] appliedComplianceTemplateProjectsIDs;
    /**
     * Maps a categorization type ID (Long) to the list of Categorizations of that type.
     */
    protected Map categorizations;
    protected Map categorizationTypes;
    /**
     * Maps a relationship type ID (Long) to this asset's own copy of that type. It overrides the
     * cached system definition with the same ID.
     */
    protected Map relationshipTypes;

    protected String customData;
    protected boolean quicksubmit;
    protected boolean notifyUpdatedRelationships = false;
    protected XQLTool parser;
    protected Formatter formatter = new Formatter();
    protected RbacRegistrySecUserBean[] mSubscribers;

    protected UniqueElement mUniqueElement = null;
    protected List mPolicyAssertionDefinitions;
    protected String mCustomSearchTerm;

    /**
     * Keyed by assertion ID (Long), so at most one result is held per assertion.
     */
    protected Map mPolicyAssertionResults;
    protected Date mAssetTypeLastSavedDate;

    /**
     * Filled lazily by _getAudit and reused for the life of this instance.
     */
    protected AuditMsgBean mAuditMsg = null;
    protected Audit mAudit = null;

    protected long assignedToID;
    protected Date assignedDate;

    /**
     * The Asset class constructor
     */
    public Asset() {
        // The collections are created before reset() because reset() clears them rather than
        // allocating them. Calling reset() first would throw.
        files = new ArrayList();
        assignedUsers = new AssignedUser[0];
        mSubscribers = new RbacRegistrySecUserBean[0];

        submissionfiles = new ArrayList();
        categorizations = new TreeMap();
        categorizationTypes = new TreeMap();
        relationshipTypes = new TreeMap();
        mSFIDs = new ArrayList();
        keywords = new ArrayList();
        customAccessSettings = new ArrayList();
        contacts = new Contact[0];
        producingProjectsIDs = new long[0];
        appliedComplianceTemplateProjectsIDs = new long[0];
        mEntityType = "asset";
        mPolicyAssertionDefinitions = new ArrayList();
        mPolicyAssertionResults = new HashMap();
        reset();
    }

    /**
     * Restores defaults in place. UUID, the asset type saved date, notifyUpdatedRelationships, the
     * audit and the audit message survive a reset. ID is assigned directly, so setID's UUID
     * clearing does not run.
     */
    public void reset() {
        files.clear();
        assignedUsers = new AssignedUser[0];
        submissionfiles.clear();
        mSubscribers = new RbacRegistrySecUserBean[0];
        categorizations.clear();
        categorizationTypes.clear();
        relationshipTypes.clear();
        keywords.clear();
        mSFIDs.clear();
        customAccessSettings.clear();
        contacts = new Contact[0];
        producingProjectsIDs = new long[0];
        appliedComplianceTemplateProjectsIDs = new long[0];
        ID = 0;
        name = "";
        version = "";
        description = "";
        notificationEmail = "";
        activeStatus = 0;
        customData = "";
        quicksubmit = false;
        parser = null;

        typeID = 0;

        vendorName = "";
        vendorID = 0;

        registrationStatus = 0;
        createdByName = "";
        createdByID = 0;
        createdByEmail = "";
        createdDate = null;
        submittedByName = "";
        submittedByID = 0;
        submittedByEmail = "";
        submittedDate = null;
        registeredByName = "";
        registeredByID = 0;
        registeredByEmail = "";
        registeredDate = null;
        acceptedByName = "";
        acceptedByID = 0;
        acceptedByEmail = "";
        acceptedDate = null;

        updatedDate = null;
        loadedDate = null;
        mEntityType = "asset";

        mPolicyAssertionDefinitions.clear();
        mPolicyAssertionResults.clear();

        mCustomSearchTerm = "";

        mUniqueElement = null;

        assignedToID = 0;
        assignedDate = null;
    }

    /**
     * sets the latest date when the asset type associated with this asset was modified
     * @param pDate
     */
    public void setAssetTypeLastSavedDate(Date pDate) {
        mAssetTypeLastSavedDate = pDate;
    }

    /**
     * get the latest date when the asset type associated with this asset was modified
     * @return the Date
     */
    public Date getAssetTypeLastSavedDate() {
        return mAssetTypeLastSavedDate;
    }

    /**
     * Sets the asset's ID in the database
     *
     * @param ID          the ID
     */
    public void setID(long ID) {
        this.ID = ID;

        // ID 0 marks an unsaved asset, so the UUID is cleared with it. Any other ID leaves the
        // UUID as it was.
        if (this.ID == 0L) {
            this.UUID = null;
        }
    }

    /**
     * Gets the asset's ID in the database
     *
     * @return the ID
     */
    public long getID() {
        return ID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getUUID() {
        return this.UUID;
    }

    /**
     * Sets the asset's name
     *
     * @param name        the Name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the asset's name
     *
     * @return the asset's name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the asset's version
     *
     * @param version     the version
     */
    public void setVersion(String version) {
        // Trimming makes a whitespace-only version empty, so getLongName shows no parentheses for
        // it.
        if (version != null) {
            version = version.trim();
        }

        this.version = version;
    }

    /**
     * Gets the asset's version
     *
     * @return the asset's version
     */
    public String getVersion() {
        return version;
    }


    public String _getCustomSearchTerm() {
        return mCustomSearchTerm;
    }

    public void _setCustomSearchTerm(String pTerm) {
        this.mCustomSearchTerm = pTerm;
    }

    /**
     * Gets the asset's name and version together
     *
     * @return the name followed by the version in parentheses, if any
     */
    public String getLongName() {
        StringBuffer lName = new StringBuffer();
        lName.append(name);

        // Example: name "Foo", version "1.0" gives "Foo (1.0)". An empty or null version gives
        // just "Foo".
        if ((this.version != null) && (!this.version.equals(""))) {
            lName.append(" (");
            lName.append(this.version);
            lName.append(")");
        }

        return lName.toString();
    }

    /**
     * Sets the asset's description
     *
     * @param description the Description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets the asset's description
     *
     * @return the asset's description
     */
    public String getDescription() {
        // A null description is replaced by "" and stored, so later reads get "" as well.
        if (this.description == null) {
            this.description = "";
        }

        return this.description;
    }

    /**
     * Sets the asset's assigned to user ID
     *
     * @param assignedToID  the assigned user's ID
     */
    public void setAssignedToID(long assignedToID) {
        // Replaces any existing assigned users with this one user. It reuses the stored assigned
        // date, or the current time if none is set. The assignedToID field is also stored.
        this.assignedToID = assignedToID;
        AssignedUser lUser = new AssignedUser();
        AssignedUser[] lUsers = new AssignedUser[1];

        lUser.setUserID(assignedToID);
        if (getAssignedDate() == null) {
            lUser.setAssignedDate(new Date());
        } else {
            lUser.setAssignedDate(getAssignedDate());
        }

        lUsers[0] = lUser;
        setAssignedUsers(lUsers);
    }

    /**
     * Gets the asset's assigned to user ID
     *
     * @return the assignedToUserID
     */
    public long getAssignedToID() {
        return assignedToID;
    }

    /**
     * Sets the asset's assigned users' assigned date
     *
     * @param assignedDate the assignedDate
     */
    public void setAssignedDate(Date assignedDate) {
        this.assignedDate = assignedDate;
    }

    /**
     * Gets the asset's assigned to assigned date
     *
     * @return the assignedDate
     */
    public Date getAssignedDate() {
        return assignedDate;
    }
    
    
    /**
     * Sets the asset's notification email
     *
     * @param notificationEmail the notification email
     */
    public void setNotificationEmail(String notificationEmail) {
        this.notificationEmail = notificationEmail;
    }

    /**
     * Gets the asset's notification email
     *
     * @return the asset's notification email
     */
    public String getNotificationEmail() {
        return this.notificationEmail;
    }

    /**
     * Returns a list of subscribers with email alerts
     *
     * @return the subscriber list
     */
    public RbacRegistrySecUserBean[] getSubscribers() {
        return mSubscribers;
    }

    public void setSubscribers(RbacRegistrySecUserBean[] pSubscribers) {
        mSubscribers = pSubscribers;
    }

    /**
     * Sets the asset's type
     *
     * @param typeID      the types's ID
     */
    public void setTypeID(long typeID) {
        this.typeID = typeID;
    }

    /**
     * Gets the asset's type's ID
     *
     * @return the type's ID
     */
    public long getTypeID() {
        return typeID;
    }

    public AssetType _getType(DBconnection pConn) {
        return AssetTypeFactory.getInstance().get(pConn, typeID);

    }

    public String getTypeIcon() {
        // Reuses the connection of the transaction open on this thread, so the lookup sees its
        // uncommitted changes. Only a connection opened here is cleaned up. A SQLException gives
        // null.
        DBconnection lConn = null;
        boolean lOwnConnection = false;

        try {
            lConn =
                DBconnection.getREXTransactionConnectionByThreadID(
                    Thread.currentThread().hashCode());

            if (lConn == null) {
                lConn = new DBconnection("Asset.getTypeIcon()");
                lOwnConnection = true;
            }

            return getTypeIcon(lConn);
        } catch (SQLException lSQLEx) {
            return null;
        } finally {
            if ((lConn != null) && lOwnConnection) {
                lConn.cleanup();
            }
        }
    }

    public String getTypeIcon(DBconnection pConn) {
        AssetType lType = _getType(pConn);
        // A missing type is logged and gives null rather than a broken image path.
        if (lType == null) {
            DebugLog.getInstance().log("Asset Type for '" + getDisplayName() + "' is null");
            return null;
        }
        return ("../../images/tree/enterprise/assets/" + lType.getIcon());
    }


    public String qcIcon() throws JDOMException, IOException {
        // With the quality-center setting off, every asset gets the not-accepted icon. With it on,
        // assets the factory does not treat as QC assets get null.
        boolean QualityCenterEnabled = SettingsBroker.getInstance().getBooleanSetting("cmee.component-certification.quality-center");
        if(QualityCenterEnabled == false) return ("../../images/tree/shared/QANotAccepted.gif");
        QualityCenterFactory factory = new QualityCenterFactory(ID);
        if(factory.isQCAsset()){
             if(factory.isQCAccetpted()) {
             //QA Accepted
            return ("../../images/tree/shared/QAAccepted.gif");
            }else{
            //QA NotAccepted
            return ("../../images/tree/shared/QANotAccepted.gif");
            }
        }else {return null;}
    }

    public List _getAppliedPolicies(DBconnection pConn) {
        // The relationship name comes from settings. The policies are the PRIMARY side of that
        // relationship.
        return (getRelatedAssets(pConn, SettingsBroker.getInstance().getStringSetting("cmee.asset-policy.relationship"), "PRIMARY"));
    }
    
    /**
     * Evaluating policies is skipped when the module is off or the asset has no policies applied.
     * Both cases give the not-applicable icon.
     */
    public String polIcon(DBconnection pConn) throws JDOMException, IOException {
        // Is the policy module enabled?
    	boolean lPoliciesEnabled = SettingsBroker.getInstance().getBooleanSetting("cmee.asset-policy.enable");
    	
    	// Return IMAGE_NOTAPPLICABLE if policy module is not enabled
    	if ( !lPoliciesEnabled ) {
    		return ("../../images/"+PolicyHelper.IMAGE_NOTAPPLICABLE);
    	}
    	
    	// Return IMAGE_NOTAPPLICABLE if the asset has no policies applied    	
        if (_getAppliedPolicies(pConn).size() == 0) {
        	return ("../../images/"+PolicyHelper.IMAGE_NOTAPPLICABLE);
        }
        
        String lOverallResult = PolicyHelper.evaluateAsset(pConn, this);
        return ("../../images/" + PolicyHelper.iconFor(lOverallResult));
    }

    public String getTypeName() {
        // Unlike getTypeIcon, this always opens its own connection, so it does not see the
        // caller's uncommitted changes.
        DBconnection lConn = null;

        try {
            lConn = new DBconnection("Asset.getTypeName()");
            return getTypeName(lConn);
        } catch (SQLException lSQLEx) {
            return null;
        } finally {
            if (lConn != null) {
                lConn.cleanup();
            }
        }
    }

    public String getTypeName(DBconnection pConn) {
        // Returns null when the type cannot be loaded, so callers must handle a missing type.
        if (_getType(pConn) != null) {
            return _getType(pConn).getName();
        } else {
            return null;
        }
    }

    /**
     * Sets the registration status of the asset
     * @param pRegistrationStatus the registration status
     */
    public void _setRegistrationStatus(int pRegistrationStatus) {
        this.registrationStatus = pRegistrationStatus;
    }

    /**
     * Each later status also stamps every earlier milestone with the same time and user. For
     * example, REGISTERED sets created, submitted, accepted and registered, all to one Date. Any
     * other status, such as REJECTED, leaves the asset unchanged, including registrationStatus.
     * pRegStatus must not be null.
     */
    public void _setRegistrationStatusHierarchy(Integer pRegStatus, long pUserID) {
        Date lNow = new Date();
        if (pRegStatus.equals(RegistrationStatusFactory.UNSUBMITTED)) {
            setCreatedDate(lNow);
            setCreatedByID(pUserID);
            _setRegistrationStatus(pRegStatus.intValue());
        } else if (pRegStatus.equals(RegistrationStatusFactory.PENDING_REVIEW)) {
            setCreatedDate(lNow);
            setCreatedByID(pUserID);
            setSubmittedDate(lNow);
            setSubmittedByID(pUserID);
            _setRegistrationStatus(pRegStatus.intValue());
        } else if (pRegStatus.equals(RegistrationStatusFactory.UNDER_REVIEW)) {
            setCreatedDate(lNow);
            setCreatedByID(pUserID);
            setSubmittedDate(lNow);
            setSubmittedByID(pUserID);
            setAcceptedDate(lNow);
            setAcceptedByID(pUserID);
            _setRegistrationStatus(pRegStatus.intValue());
        } else if (pRegStatus.equals(RegistrationStatusFactory.REGISTERED)) {
            setCreatedDate(lNow);
            setCreatedByID(pUserID);
            setSubmittedDate(lNow);
            setSubmittedByID(pUserID);
            setAcceptedDate(lNow);
            setAcceptedByID(pUserID);
            setRegisteredDate(lNow);
            setRegisteredByID(pUserID);
            _setRegistrationStatus(pRegStatus.intValue());
        }
    }

    /**
     * Returns the registration status of the asset
     * @return the registration status
     */
    public int getRegistrationStatus() {
        return registrationStatus;
    }

    /**
     * Returns the name of the top-level registration status of the asset
     * @return the base registration status name
     */
    public String getRegistrationStatusBaseName() {
        RegistrationStatus regstat;
        String ret;
        // Follows getSuper() up to the root status and returns that name. The loop has an empty
        // body. For a child of a child of a root status, it takes two steps and returns the root's
        // name.
        for (regstat = RegistrationStatusFactory.getInstance().get(registrationStatus); regstat.getSuper() != null; regstat = regstat.getSuper());
        ret = regstat.getName();
        return ret;
    }

    /**
     * Returns the registration status name of the asset
     * @return the registration status name
     */
    public String getRegistrationStatusName() {
        RegistrationStatus regstat;
        String ret;
        regstat = RegistrationStatusFactory.getInstance().get(registrationStatus);
        ret = regstat.getName();
        return ret;
    }

    /**
     * Determines if this asset is in the Registered registration
     * status.
     *
     * @return boolean If true, the asset is registered.
     */
    public boolean isRegistrationStatusRegistered() {
        return (getRegistrationStatus() ==
        RegistrationStatusFactory.REGISTERED.intValue());
    }

    /**
     * Determines if this asset is in the Submitted, Under Review registration
     * status.
     *
     * @return boolean If true, the asset is submitted under review.
     */
    public boolean isRegistrationStatusSubmittedUnderReview() {
        return (getRegistrationStatus() ==
        RegistrationStatusFactory.UNDER_REVIEW.intValue());
    }

    /**
     * Determines if this asset is in the Submitted, Pending Review registration
     * status.
     *
     * @return boolean If true, the asset is submitted pending review.
     */
    public boolean isRegistrationStatusSubmittedPendingReview() {
        return (getRegistrationStatus() ==
        RegistrationStatusFactory.PENDING_REVIEW.intValue());
    }

    /**
     * Determines if the asset has been rejected.
     *
     * @return boolean If true, the asset is rejected.
     */
    public boolean isRegistrationStatusRejected() {
        return (getRegistrationStatus() ==
        RegistrationStatusFactory.REJECTED.intValue());
    }

    /**
     * Determines if this asset is in the Unsubmitted registration
     * status.
     *
     * @return boolean If true, the asset is unsubmitted.
     */
    public boolean isRegistrationStatusUnsubmitted() {
        return (getRegistrationStatus() ==
        RegistrationStatusFactory.UNSUBMITTED.intValue());
    }

    /**
     * Sets the active status of the asset
     * @param activeStatus the active status
     */
    public void setActiveStatus(int activeStatus) {
        this.activeStatus = activeStatus;
    }

    /**
     * Returns the active status of the asset
     * @return the active status
     */
    public int getActiveStatus() {
        return activeStatus;
    }

    public String getActiveStatusBaseName() {
        ActiveStatus lStatus;
        String ret;
        lStatus = ActiveStatus.getActiveStatus(activeStatus);
        ret = lStatus.getName();
        return ret;
    }

    /**
     * Returns if the asset is inactive. An asset that is not available is
     * considered inactive.
     * @return true if the asset is inactive
     */
    public boolean isInactive() {
        // Any active status other than 0 counts as inactive, including retired and deleted.
        return ( getActiveStatus() != 0 );
    }

    public boolean isFullAsset() {
        return !quicksubmit;
    }

    /**
     * Only assets with active status 0 can be extracted. Those with a registered date always can.
     * Others need to come from the full editor, with both in-progress settings on.
     */
    public boolean isExtractable() {
        if ( getActiveStatus() == 0 ) {
            if (getRegisteredDate() != null) {
                // Registered assets are always extractible
                return true;
            } else {
                // This isn't a registered asset.
                // It could still be extractible if the full editor is
                // saving in-progress assets and we've configured the tool
                // for AIP visibility
                if(      (isFullAsset())
                      && SettingsBroker.getInstance().getBooleanSetting("cmee.asset.in-progress.visible") // not fully disabled
                      && SettingsBroker.getInstance().getBooleanSetting("cmee.asset.in-progress") // actually configured to save AIPs
                  ) {
                    // Extractible because this is a full-editor asset with
                    // tool configured to save & access in-progress assets
                    return true;
                } else {
                    // Not extractable because not a registered asset
                    // and not a full-editor asset where we support AIP viz
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    public boolean isAssigned(){
      // An asset counts as assigned when it has at least one assigned user, whatever its
      // assignedToID is.
      return assignedUsers.length > 0;
    }

    public boolean isRetired() {
        return (activeStatus == ActiveStatus.RETIRED.getID());
    }

    public boolean isDeleted() {
        return (activeStatus == ActiveStatus.DELETED.getID());
    }
    /**
     * Assets with active status up to RETIRED that are not registered, and all quick-submitted
     * assets, are shown only when both in-progress settings are on. Deleted assets are never
     * shown. Registered non-quick assets and other statuses default to visible.
     */
    public boolean isVisible() {
        boolean ret = true;
        boolean showAIP = false;

        if(
               SettingsBroker.getInstance().getBooleanSetting("cmee.asset.in-progress")
            && SettingsBroker.getInstance().getBooleanSetting("cmee.asset.in-progress.visible") ) {
                showAIP = true;
        } else {
          showAIP = false;
        }

        if(
               (
                 (this.activeStatus <= ActiveStatus.RETIRED.getID())
               && (this.registrationStatus != RegistrationStatusFactory.REGISTERED.intValue())
               ) || this.isQuickSubmit()
           ) {
            // Unregistered and quick-submitted assets are only visible
            // when in-progress assets are configured to be visible
            ret =  showAIP;
        }
        if ( this.isDeleted() ) {
            ret = false;
        }
        return ret;
    }

    /**
     * Sets the asset's vendor's ID
     *
     * @param vendorID    the vendorID
     */
    public void setVendorID(long vendorID) {
        this.vendorID = vendorID;
    }

    /**
     * Gets the asset's vendor's ID
     *
     * @return the vendor's ID
     */
    public long getVendorID() {
        return vendorID;
    }

    /**
     * Sets the asset's vendor's name
     *
     * @param vendorName the vendor's name
     */
    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    /**
     * Gets the asset's vendor's name
     *
     * @return the vendor's name, "" if no vendor set
     */
    public String getVendorName() {
        return this.vendorName;
    }

    /**
     * Sets the unique element
     *
     * @param UniqueElement.
     */
    public void setUniqueElement(UniqueElement pUniqueElement) {
        mUniqueElement = pUniqueElement;
    }

    /**
     * Gets the unique element
     *
     * @return UniqueElement.
     */
    public UniqueElement getUniqueElement() {
        return mUniqueElement;
    }

    /**
     * Sets the asset's created by's name
     * @param createdByName the created by's name
     */
    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    /**
     * Returns the asset's created by's name
     * @return the created by's name
     */
    public String getCreatedByName() {
        return this.createdByName;
    }


    /**
     * Sets the asset's created by's email
     *
     * @param pEmail.
     */
    public void setCreatedByEmail(String pEmail) {
        this.createdByEmail = pEmail;
    }

    public String getCreatedByEmail() {
        return this.createdByEmail;
    }
    /**
     * Sets the asset's created by's ID
     * @param createdByID the created by's ID
     */
    public void setCreatedByID(long createdByID) {
        this.createdByID = createdByID;
    }

    /**
     * Returns the asset's created by's ID
     * @return the created by's ID
     */
    public long getCreatedByID() {
        return this.createdByID;
    }

    /**
     * Sets the asset's created date
     * @param createdDate the creation date
     */
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Returns the asset's creation date
     * @return the creation date
     */
    public Date getCreatedDate() {
        return this.createdDate;
    }

    /**
     * Sets the asset's submitted by's name
     * @param submittedByName the submitted by's name
     */
    public void setSubmittedByName(String submittedByName) {
        this.submittedByName = submittedByName;
    }

    /**
     * Returns the asset's submitted by's name
     * @return the submitted by's name
     */
    public String getSubmittedByName() {
        return this.submittedByName;
    }

    /**
     * Sets the asset's submitted by's user ID
     * @param submittedByID the submitted by's user ID
     */
    public void setSubmittedByID(long submittedByID) {
        this.submittedByID = submittedByID;
    }

    /**
     * Returns the asset's submitted by's user ID
     * @return the submitted by's user ID
     */
    public long getSubmittedByID() {
        return this.submittedByID;
    }

    /**
     * Sets the asset's submitted by's email
     *
     * @param pEmail.
     */
    public void setSubmittedByEmail(String pEmail) {
        this.submittedByEmail = pEmail;
    }

    public String getSubmittedByEmail() {
        return this.submittedByEmail;
    }

    /**
     * Sets the asset's submission date
     * @param submittedDate the submission date
     */
    public void setSubmittedDate(Date submittedDate) {
        this.submittedDate = submittedDate;
    }

    /**
     * Returns the asset's submission date
     * @return the submission date
     */
    public Date getSubmittedDate() {
        return this.submittedDate;
    }

    /**
     * Sets the asset's registered by's name
     * @param registeredByName the registered by's name
     */
    public void setRegisteredByName(String registeredByName) {
        this.registeredByName = registeredByName;
    }

    /**
     * Returns the asset's registered by's name
     * @return the registered by's name
     */
    public String getRegisteredByName() {
        return this.registeredByName;
    }

    public void setRegisteredByEmail(String pEmail) {
        this.registeredByEmail = pEmail;
    }

    public String getRegisteredByEmail() {
        return this.registeredByEmail;
    }

    /**
     * Sets the asset's registered by's user ID
     * @param registeredByID the registered by's user ID
     */
	public void setRegisteredByID(long registeredByID) {
        this.registeredByID = registeredByID;
    }

    /**
     * Returns the asset's registered by's user ID
     * @return the registered by's user ID
     */
    public long getRegisteredByID() {
        return this.registeredByID;
    }

    /**
     * Sets the asset's registration date
     * @param registeredDate the registration date
     */
    public void setRegisteredDate(Date registeredDate) {
        this.registeredDate = registeredDate;
    }

    /**
     * Returns the asset's registration date
     * @return the registration date
     */
    public Date getRegisteredDate() {
        return this.registeredDate;
    }

    /**
     * Sets the asset's accepted by's name
     * @param acceptedByName the accepted by's name
     */
    public void setAcceptedByName(String acceptedByName) {
        this.acceptedByName = acceptedByName;
    }

    /**
     * Returns the asset's accepted by's name
     * @return the accepted by's name
     */
    public String getAcceptedByName() {
        return this.acceptedByName;
    }

    /**
     * Sets the asset's accepted by's email
     *
     * @param pEmail.
     */
    public void setAcceptedByEmail(String pEmail) {
        this.acceptedByEmail = pEmail;
    }

    public String getAcceptedByEmail() {
        return this.acceptedByEmail;
    }

    /**
     * Sets the asset's accepted by's user ID
     * @param acceptedByID the accepted by's user ID
     */
    public void setAcceptedByID(long acceptedByID) {
        this.acceptedByID = acceptedByID;
    }

    /**
     * Returns the asset's accepted by's user ID
     * @return the accepted by's user ID
     */
    public long getAcceptedByID() {
        return this.acceptedByID;
    }

    /**
     * Sets the asset's acceptance date
     * @param acceptedDate the acceptance date
     */
    public void setAcceptedDate(Date acceptedDate) {
        this.acceptedDate = acceptedDate;
    }

    /**
     * Returns the asset's acceptance date
     * @return the acceptance date
     */
    public Date getAcceptedDate() {
        return this.acceptedDate;
    }
    
    /**
     * Sets the asset's assigned users
     * @param pAssignedUsers
     */
    public void setAssignedUsers(AssignedUser[] pAssignedUsers) {
    	// The array is stored as given, not copied.
    	assignedUsers = pAssignedUsers; 
    }

    /**
     * Returns the asset's assigned users
     * @return the array of assigned users
     */
    public AssignedUser[] getAssignedUsers() {
        return assignedUsers;
    }

    /**
     * Returns the asset's assigned to list.
     *
     * @return the assigned users
     */
    public List _getAssignedUsers() {
        // A fixed-size view backed by the array. Setting an element writes through to
        // assignedUsers.
        return Arrays.asList(assignedUsers);
    }    

    /**
     * Sets the asset's update date
     * @param updatedDate the update date
     */
    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    /**
     * Returns the asset's update date
     * @return the update date
     */
    public Date getUpdatedDate() {
        return this.updatedDate;
    }

    public void setLoadedDate(Date loadedDate) {
        this.loadedDate = loadedDate;
    }

    public Date getLoadedDate() {
        return this.loadedDate;
    }


    /**
     * Sets the asset's complete XML blob.
     *
     * @param customData the XML
     */
    public void setCustomData(String customData) {
        this.customData = customData;
    }

    /**
     * Returns the asset's complete XML blob.
     *
     * @return the XML
     */
    public String getCustomData() {
        return this.customData;
    }

    /**
     * Returns the custom data value for the current custom search term
     * @return the value, "" if there is no custom data
     */
    public String getCustomDataString() {
        return getCustomDataString(this.mCustomSearchTerm);
    }

     /**
      * Returns "" for null or blank custom data. Parse or lookup errors are logged, not thrown,
      * and also leave "".
      */
     public String getCustomDataString(String element) {
          String value = "";
          if ((this.getCustomData() == null) || this.getCustomData().trim().equals("")) {
              return value;
          }

          try {
              XQLTool xql = new XQLTool();
              xql.setXML(this.getCustomData());
              value = xql.getString(element);
          } catch (Exception e) {
              DebugLog.getInstance().printStackTrace(e);
          }
          return value;
      }

      public List getPolicySummarys() {
          DBconnection lConn = null;

          try {
              lConn = new DBconnection("Asset.getPolicySummarys()");
              return getPolicySummarys(lConn);
          } catch (SQLException lSQLEx) {
              throw new LoggableException("Unable to retrieve policy summaries", lSQLEx);
          } finally {
              if (lConn != null) {
                  lConn.cleanup();
              }
          }
      }

      public List getPolicySummarys(DBconnection pConn) {
          List policyResults = new ArrayList();
          List appliedPolicies = null;

          appliedPolicies = _getAppliedPolicies(pConn);

          for ( int i=0; i < appliedPolicies.size(); i++ ) {
              // Each applied policy is itself an Asset. Its assertion definitions are copied into
              // the summary in their stored order.
              Asset policy = (Asset) appliedPolicies.get(i);
              PolicyAssertion[] assertions = policy.getPolicyAssertions();
              PolicySummary result = new PolicySummary();

              result.setPolicyID(policy.getID());
              result.setName(policy.getName());
              result.setVersion(policy.getVersion());
              result.setDescription(policy.getDescription());

              for ( int j=0; j < assertions.length; j++ ) {
                  result.addAssertion( assertions[j] );
              }

              policyResults.add(result);
          }

          return policyResults;
      }

    /**
     * Returns "" for null or blank custom data and null when no document can be built. If parsing
     * or lookup throws, the exception is logged and "" is returned.
     */
    public String getCustomDataNodeAsString(String element) {
        String value = "";

        if ((this.getCustomData() == null)
                || (this.getCustomData().trim().equals(""))) {
            return value;
        }

        try {
            Document lDoc = XmlUtil.createDocument(getCustomData());

            if (lDoc == null) {
                return null;
            }

            Element lElement = null;

            // Search for element under root XPath expression elements
            lElement = XmlUtil.findXPathExpr(lDoc, "/" + "custom-data" + "/" + element);
            value = XmlUtil.createXmlString(lElement);
            
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
        }

        return value;
    }

    /**
     * With or without a leading slash, the path is taken under the custom-data root. Both "a/b"
     * and "/a/b" resolve to "/custom-data/a/b". Returns the element's text, or null when no
     * element matches.
     */
    public String getCustomDataXPath(String pXPath) {
        Document lDoc = XmlUtil.createDocument(getCustomData());
        Element lElm = null;
        if (pXPath.startsWith("/")) {
            lElm = XmlUtil.findXPathExpr(lDoc, "/" + "custom-data" + pXPath);
        } else {
            lElm = XmlUtil.findXPathExpr(lDoc, "/" + "custom-data" + "/" + pXPath);
        }

        if (lElm == null) {
            return null;
        } else {
            return lElm.getText();
        }
    }

    /**
     * Sets values in the customdata XML.
     * @param pNames the element names
     * @param pValues the values to set
     */
    public void setCustomDataStringArray(String[] pNames, String[] pValues) {
        setCustomDataStringArray(pNames, pValues, false);
    }

    /**
     * Sets values in the customdata XML.
     * @param pNames the element names
     * @param pValues the values to set
     * @param pForceCreateLeaf   Create the Last Element without checking if it exists
     */
    public void setCustomDataStringArray(String[] pNames, String[] pValues, boolean pForceCreateLeaf) {
        // A length mismatch throws before anything is written. Otherwise each pair is written in
        // array order, and a later duplicate name overwrites an earlier one unless the force flag
        // is set.
        if (pNames.length != pValues.length) {
            throw new LoggableException("Number of element names does not match number of values provided");
        }
        for(int x=0;x<pNames.length;x++) {
            setCustomDataString(pNames[x],pValues[x],pForceCreateLeaf);
        }
    }

    /**
     * Sets a value in the customdata XML.
     * @param pName the element
     * @param pValue The value to set
     */
    public void setCustomDataString(String pName, String pValue) {
        setCustomDataString(pName,pValue,false);
    }

    /**
     * Sets a value in the customdata XML.
     * @param pName the element
     * @param pValue The value to set
     * @param pForceCreateLeaf   Create the Last Element without checking if it exists
     */
    public void setCustomDataString(String pName, String pValue, boolean pForceCreateLeaf) {
        // If the stored custom data does not yield a document, a new one with a bare custom-data
        // root is started. Whatever text was stored before is then replaced when the document is
        // written back.
        Document lDoc = XmlUtil.createDocument(getCustomData());
        if (lDoc == null) {
            lDoc = new Document();
            lDoc.setRootElement(new Element("custom-data"));
        }
        Element lElement = null;
        // Without the force flag, the first element at the path is reused and overwritten. With
        // it, the lookup is skipped and the leaf is always created.
        if (!pForceCreateLeaf) {
            lElement = XmlUtil.findXPathExpr(lDoc, "/" + "custom-data" + "/" + pName);
            if (lElement == null) {
                lElement = XmlUtil.createElementTree(lDoc, "/" + "custom-data" + "/" + pName);
            }
        } else {
            lElement = XmlUtil.createElementTree(lDoc, "/" + "custom-data" + "/" + pName, true);
        }

        // A null value still creates the element, but leaves its text as it was.
        if (pValue != null) {
            lElement.setText(pValue);
        }

        // Every call parses and re-serializes the whole custom data. Setting n values costs n full
        // round trips.
        this.setCustomData(XmlUtil.createXmlString(lDoc));
    }

    /**
    * Sets an attribute in the customdata XML.
    * @param pElementName the node name
    * @param pAttributeName the attribute name
    * @param pValue the attribute's value
    */
    public void setCustomDataAttribute(String pElementName, String pAttributeName, String pValue) {
        Document lDoc = XmlUtil.createDocument(getCustomData());
        if (lDoc == null) {
            lDoc = new Document();
            lDoc.setRootElement(new Element("custom-data"));
        }

        Element lElement = null;

        // Search for element under root XPath expression elements
        lElement = XmlUtil.findXPathExpr(lDoc, "/" + "custom-data" + "/" + pElementName);
        if (lElement == null) {
            lElement = XmlUtil.createElementTree(lDoc, "/" + "custom-data" + "/" + pElementName);
        }

        // A null value, or a null or empty attribute name, still creates the element but adds no
        // attribute.
        if ((pValue != null) && (pAttributeName != null)) {
            if (pAttributeName.length() > 0) {
                lElement.setAttribute(pAttributeName, pValue);
            }
        }

        this.setCustomData(XmlUtil.createXmlString(lDoc));
    }

    /**
     * Sets nodes in the customdata XML.
     * @param pNames the elements
     * @param pValues the string representations of XML nodes, null will remove a node
     */
    public void setCustomDataNodeFromStringArray(String[] pNames, String[] pValues) {
        setCustomDataNodeFromStringArray(pNames,pValues,false);
    }

    /**
     * Sets nodes in the customdata XML.
     * @param pNames the elements
     * @param pValues the string representations of XML nodes, null will remove a node
     * @param pForceCreateLeaf   Create the Last Element without checking if it exists
     */
    public void setCustomDataNodeFromStringArray(String[] pNames, String[] pValues, boolean pForceCreateLeaf) {
        // A length mismatch throws before any node is touched. The pairs are then applied one by
        // one in array order.
        if (pNames.length != pValues.length) {
            throw new LoggableException("Number of element names does not match number of values provided");
        }
        for(int x=0;x<pNames.length;x++) {
            setCustomDataNodeFromString(pNames[x],pValues[x],pForceCreateLeaf);
        }
    }

    /**
     * Sets values in the customdata XML.
     * @param pName the element
     * @param pNode the string representation of a XML node, null will remove a node
     */
    public void setCustomDataNodeFromString(String pName, String pNode) {
        setCustomDataNodeFromString(pName,pNode,false);
    }

    /**
     * Sets values in the customdata XML.
     * @param pName the element
     * @param pNode the string representation of a XML node, null will remove a node
     * @param pForceCreateLeaf   Create the Last Element without checking if it exists
     */
    public void setCustomDataNodeFromString(String pName, String pNode, boolean pForceCreateLeaf) {
        Document lDoc = XmlUtil.createDocument(getCustomData());
        if (lDoc == null) {
            lDoc = new Document();
            lDoc.setRootElement(new Element("custom-data"));
        }
        Element lElement = null;
        if (!pForceCreateLeaf) {
            lElement = XmlUtil.findXPathExpr(lDoc, "/" + "custom-data" + "/" + pName);
            if (lElement == null) {
                lElement = XmlUtil.createElementTree(lDoc, "/" + "custom-data" + "/" + pName);
            }
        } else {
            lElement = XmlUtil.createElementTree(lDoc, "/" + "custom-data" + "/" + pName, true);
        }

        // A null node removes the element at the path, even one that was just created above
        // because it was missing.
        if (pNode == null) {
            // Node being replaced is set to null. Just remove it from the doc.
            lElement.getParent().removeContent(lElement);
        } else {
            // Round trip the string to parser the new node
            Document lNodeDoc = XmlUtil.createDocument(pNode);
            // The root is cloned because a JDOM element that still belongs to a document cannot be
            // added to another parent.
            Element lNewNode = (Element) lNodeDoc.getRootElement().clone();

            // Replace child node of parent with correct index
            Parent lNewNodeParent = lElement.getParent();
            // The new node goes into the old element's slot, so the sibling order in the document
            // is kept.
            int childIndex = lNewNodeParent.indexOf(lElement);
            ((Element) lNewNodeParent).setContent(childIndex, lNewNode);
        }
        this.setCustomData(XmlUtil.createXmlString(lDoc));
    }


    /**
     * Sets the quicksubmit indicator
     *
     * @param quicksubmit boolean indicator
     */
    public void setQuickSubmit(boolean quicksubmit) {
        this.quicksubmit = quicksubmit;
    }

    /**
     * Returns the quicksubmit indicator
     *
     * @return true if it was a quicksubmit
     */
    public boolean isQuickSubmit() {
        return this.quicksubmit;
    }

  public String _getRejectionReason() {
    // The rejection reason lives in the custom data under rejection/rejection-reason, not in a
    // field of its own.
    return getCustomDataString("rejection/rejection-reason");

  }

    /**
     * Sets the notification indicator for updated relationships
     *
     * @param notifyUpdatedRelationships  boolean indicator
     */
    public void setNotifyUpdatedRelationships(boolean notifyUpdatedRelationships) {
        this.notifyUpdatedRelationships = notifyUpdatedRelationships;
    }

    /**
     * Returns the notification indicator for updated relationships
     *
     * @return true if relationship notifications needed
     */
    public boolean isNotifyUpdatedRelationships() {
        return this.notifyUpdatedRelationships;
    }

    public void addFile(List fileinfos) {
        files.addAll(fileinfos);
    }

    public void addFile(FileInfo fileinfo) {
        files.add(fileinfo);
    }
  public void removeFile(FileInfo fileinfo) {
      if(files.contains(fileinfo)) {
        files.remove(fileinfo);
      }
  }

    public List _getFiles() {
        return this.files;
    }

    public FileInfo[] getFiles() {
        FileInfo[] filesArray = new FileInfo[this.files.size()];
        this.files.toArray(filesArray);

        return filesArray;
    }

    /**
     * Scans a copy of the file list and returns the first FileInfo with the ID, or null if there
     * is none.
     */
    public FileInfo getFile(long pFileId) {
        List lListFiles = new LinkedList(this.files);
        Iterator lIterator = null;
        FileInfo lFileInfo = null;

        if (lListFiles != null) {
            lIterator = lListFiles.iterator();

            while (lIterator.hasNext()) {
                FileInfo lTmpFileInfo = (FileInfo) lIterator.next();

                if (lTmpFileInfo.getID() == pFileId) {
                    lFileInfo = lTmpFileInfo;
                    break;
                }
            }
        }

        return lFileInfo;
    }

    public void _setFiles(List files) {
        // The list is cleared before copying. Passing the list returned by _getFiles() therefore
        // leaves it empty.
        this.files.clear();
        this.files.addAll(files);
    }

    public void setFiles(FileInfo[] files) {
        _setFiles(Arrays.asList(files));
    }

    public void addPolicyAssertionResult(PolicyAssertionResult result) {
        // A later result for the same assertion ID replaces the earlier one.
        mPolicyAssertionResults.put(new Long(result.getAssertionID()), result);
    }

    public void addPolicyAssertionResults(List results) {
        for ( int i=0; i<results.size(); i++ ) {
            PolicyAssertionResult result = (PolicyAssertionResult)results.get(i);
            mPolicyAssertionResults.put(new Long(result.getAssertionID()), result);
        }
    }

    public Map _getPolicyAssertionResults() {
        return this.mPolicyAssertionResults;
    }

    public void setPolicyAssertionResults(PolicyAssertionResult[] results) {
        mPolicyAssertionResults.clear();
        addPolicyAssertionResults(Arrays.asList(results));
    }

    public PolicyAssertionResult[] getPolicyAssertionResults() {
        // Results come back in HashMap order, which is not the order they were added.
        return (PolicyAssertionResult[]) mPolicyAssertionResults.values().toArray(new PolicyAssertionResult[0]);
    }

    public void addPolicyAssertion(List pPolicyAssertions) {
        mPolicyAssertionDefinitions.addAll(pPolicyAssertions);
    }

    public void addPolicyAssertion(PolicyAssertion pPolicyAssertion) {
        mPolicyAssertionDefinitions.add(pPolicyAssertion);
    }

    public void removePolicyAssertion(PolicyAssertion pPolicyAssertion) {
        if (mPolicyAssertionDefinitions.contains(pPolicyAssertion)) {
            mPolicyAssertionDefinitions.remove(pPolicyAssertion);
        }
    }

    public List _getPolicyAssertions() {
        return mPolicyAssertionDefinitions;
    }

    public PolicyAssertion[] getPolicyAssertions() {
        PolicyAssertion[] mPolicyAssertionsArray = new PolicyAssertion[mPolicyAssertionDefinitions.size()];
        mPolicyAssertionDefinitions.toArray(mPolicyAssertionsArray);
        return mPolicyAssertionsArray;
    }

    public void _setPolicyAssertions(List mPolicyAssertions) {
        // Cleared before copying, so passing the list from _getPolicyAssertions() leaves it empty.
        mPolicyAssertionDefinitions.clear();
        mPolicyAssertionDefinitions.addAll(mPolicyAssertions);
    }

    public void setPolicyAssertions(PolicyAssertion[] mPolicyAssertions) {
        mPolicyAssertionDefinitions = new ArrayList(Arrays.asList(mPolicyAssertions));
    }

    public void addSubmissionFile(List submissionfileinfos) {
        submissionfiles.addAll(submissionfileinfos);
    }

    public void addSubmissionFile(SubmissionFileInfo submissionfileinfo) {
        submissionfiles.add(submissionfileinfo);
    }

    public List _getSubmissionFiles() {
        return this.submissionfiles;
    }

    public void setSubmissionFiles(SubmissionFileInfo[] submissionFileInfos) {
        this.submissionfiles = new ArrayList(Arrays.asList(submissionFileInfos));
    }

    public SubmissionFileInfo[] getSubmissionFiles() {
        SubmissionFileInfo[] sub = new SubmissionFileInfo[this.submissionfiles.size()];
        this.submissionfiles.toArray(sub);

        return sub;
    }

// Categorization Types

    public Map _getCategorizationTypes() {
        return categorizationTypes;
    }

    public CategorizationType[] getCategorizationTypes() {
        Collection cats = categorizationTypes.values();
        CategorizationType[] catArray = new CategorizationType[cats.size()];
        cats.toArray(catArray);

        return catArray;
    }

    public void _setCategorizationTypes(Map categorizationTypes) {
        this.categorizationTypes = categorizationTypes;
    }

    public void setCategorizationTypes(CategorizationType[] categorizationTypesArray) {
        // Replaces the TreeMap with a HashMap keyed by type ID, so the order of
        // getCategorizationTypes is no longer by ID. Null elements are skipped, and with a
        // duplicate ID the last one wins.
        this.categorizationTypes = new HashMap(categorizationTypesArray.length);
        for (int i = 0; i < categorizationTypesArray.length; i++) {
            if (categorizationTypesArray[i] != null) { // Prevent empty elements
                this.categorizationTypes.put(new Long(categorizationTypesArray[i].getID()),
                        categorizationTypesArray[i]);
            }
        }
    }

//Relationships
    public List getRelatedAssets(DBconnection pConn, String pRelationshipTypeName, String listType) {
        List results = new ArrayList();
        Collection relationshipTypes = _getRelationshipTypes(pConn).values();
        RelationshipType type;

        for (Iterator iterRelationshipTypes = relationshipTypes.iterator();
                iterRelationshipTypes.hasNext();) {

            type = (RelationshipType) iterRelationshipTypes.next();

            // Only the first type with a matching name is used. With no match, the result is an
            // empty list.
            if (type.getName().equals(pRelationshipTypeName)) {
                results = getRelatedAssets(pConn, type.getID(), listType);
                break;
            }
        }

        return results;
    }

    public List getRelatedAssets(DBconnection pConn, long pRelationshipTypeID, String listType) {
        List relatedAssets = new ArrayList();
        Collection relationshipTypes = _getRelationshipTypes(pConn).values();
        RelationshipType type;

        for (Iterator iterRelationshipTypes = relationshipTypes.iterator();
                iterRelationshipTypes.hasNext();) {

            type = (RelationshipType) iterRelationshipTypes.next();

            if (type.getID() == pRelationshipTypeID) {
                // Only "PRIMARY" and "SECONDARY" select a list. Any other value, or an unknown
                // type ID, gives an empty list.
                if("SECONDARY".equals(listType)){
                  relatedAssets = type._getSecondaryList(pConn);
                }
                if("PRIMARY".equals(listType)){
                  relatedAssets = type._getPrimaryList(pConn);
                }
                break;
            }
        }

        return relatedAssets;
    }

    /**
     * Builds the view from the cached system types plus any types in this transaction's transient
     * cache. Where this asset holds its own entry for an ID, that entry wins. Types held only by
     * the asset and known to neither cache are left out. Needs a non-null connection for
     * getTransaction(). The TreeMap returns the types in ascending ID order.
     */
    public Map _getRelationshipTypes(DBconnection pConn) {

        Map lRelationshipTypes = new TreeMap();

        RelationshipType[] lRelTypes = RelationshipFactory.getInstance().getCachedRelationshipTypes();

        List<RelationshipType> lListOfTypes = new ArrayList<RelationshipType>();
        for(RelationshipType lRelType : lRelTypes)
        {
          lListOfTypes.add(lRelType);
        }

        TransientCache lTrCache = RelationshipFactory.getInstance().cache.getTransientCache(pConn.getTransaction());
        if(lTrCache != null && lTrCache.mTransientCache != null)
        {
          for(Iterator lIt = lTrCache.mTransientCache.keySet().iterator(); lIt.hasNext();)
          {
            Long lRelTypeID = (Long) lIt.next();
            RelationshipType lRelType = RelationshipFactory.getInstance().getRelationshipType(pConn, lRelTypeID.longValue());
            // Skips IDs the factory cannot resolve and types already taken from the system cache.
            if(!lListOfTypes.contains(lRelType) && lRelType != null)
              lListOfTypes.add(lRelType);
          }
        }

        // The asset's own entries replace the system ones key for key; this is how per-asset
        // relationship data overrides the shared definitions.
        for (RelationshipType lRelType : lListOfTypes) {
            Long lRelTypeID = new Long(lRelType.getID());
            if (relationshipTypes.containsKey(lRelTypeID)) {
                lRelationshipTypes.put(lRelTypeID, (RelationshipType) relationshipTypes.get(lRelTypeID));
            }
            else {
                lRelationshipTypes.put(lRelTypeID, lRelType);
            }
        }

        return lRelationshipTypes;
    }


    /**
     * A null ID list means every ID the factory knows. Each key is looked up in the asset's own
     * map first and in the factory otherwise. Keys keep the Long objects from the list.
     */
    public Map _getRelationshipTypes(DBconnection pConn, List<Long> pRelationshipTypeIDs) {

        Map lRelationshipTypes = new TreeMap();

        if (pRelationshipTypeIDs == null) {
            pRelationshipTypeIDs = RelationshipFactory.getInstance().getAllIDs(pConn);
        }

        for (int i = 0; i < pRelationshipTypeIDs.size(); i++) {

            if (relationshipTypes.containsKey(pRelationshipTypeIDs.get(i))) {
                lRelationshipTypes.put(pRelationshipTypeIDs.get(i), (RelationshipType) relationshipTypes.get(pRelationshipTypeIDs.get(i)));
            }
            else {
                lRelationshipTypes.put(pRelationshipTypeIDs.get(i), RelationshipFactory.getInstance().getRelationshipType(pConn, pRelationshipTypeIDs.get(i).longValue()));
            }
        }

        return lRelationshipTypes;
    }

    /**
     * Order of the result: the asset's own types in ascending ID, then the cached system types
     * whose IDs the asset does not override.
     */
    public RelationshipType[] getRelationshipTypes() {
        List<RelationshipType> lTypes = new ArrayList<RelationshipType>();

        RelationshipType[] lSystemRelationshipTypes =
                RelationshipFactory.getInstance().getCachedRelationshipTypes();

        lTypes.addAll(relationshipTypes.values());
        for (RelationshipType lSystemRelationshipType : lSystemRelationshipTypes) {
            Long lTypeID = new Long(lSystemRelationshipType.getID());
            if (!relationshipTypes.containsKey(lTypeID)) {
                lTypes.add(lSystemRelationshipType);
            }
        }

        return lTypes.toArray(new RelationshipType[lTypes.size()]);
    }

    public void _setRelationshipTypes(Map pRelationshipTypes) {
        relationshipTypes = new TreeMap();
        Iterator i = pRelationshipTypes.keySet().iterator();

        while (i.hasNext()) {
            Long lRelationshipId = (Long) i.next();
            RelationshipType lRelationshipType = (RelationshipType) pRelationshipTypes.get(lRelationshipId);
            Long[] lPrimaryIds = lRelationshipType.getPrimaryIDs();
            Long[] lSecondaryIds = lRelationshipType.getSecondaryIDs();
            boolean lContinue = true;

            for (int j = 0; lContinue && (j < lPrimaryIds.length); j++) {
                Long lPrimaryId = lPrimaryIds[j];

                // A type is kept once any of its primary or secondary IDs is non-null and differs
                // from this asset's ID. Types whose ID lists are empty, all null, or hold only
                // this asset's ID are dropped. The check uses getID() at call time, so the ID must
                // be set before this runs.
                if ((lPrimaryId != null) && (getID() != lPrimaryId.longValue())) {
                    lContinue = false;
                    relationshipTypes.put(lRelationshipId, lRelationshipType);
                }
            }

            for (int j = 0; lContinue && (j < lSecondaryIds.length); j++) {
                Long lSecondaryId = lSecondaryIds[j];

                if ((lSecondaryId != null) && (getID() != lSecondaryId.longValue())) {
                    lContinue = false;
                    relationshipTypes.put(lRelationshipId, lRelationshipType);
                }
            }
        }
    }

    public void setRelationshipTypes(RelationshipType[] relationshipTypesArray) {
        relationshipTypes = new TreeMap();

        for (int i = 0; i < relationshipTypesArray.length; i++) {
            RelationshipType lRelationshipType = relationshipTypesArray[i];
            Long[] lPrimaryIds = lRelationshipType.getPrimaryIDs();
            Long[] lSecondaryIds = lRelationshipType.getSecondaryIDs();
            boolean lContinue = true;

            for (int j = 0; lContinue && (j < lPrimaryIds.length); j++) {
                Long lPrimaryId = lPrimaryIds[j];

                // Same rule as _setRelationshipTypes: keep the type on the first non-null primary
                // or secondary ID that is not this asset's ID. lContinue stops the scan once the
                // type is stored.
                if ((lPrimaryId != null) && (getID() != lPrimaryId.longValue())) {
                    relationshipTypes.put(new Long(relationshipTypesArray[i]
                            .getID()), relationshipTypesArray[i]);
                    lContinue = false;
                }
            }

            for (int j = 0; lContinue && (j < lSecondaryIds.length); j++) {
                Long lSecondaryId = lSecondaryIds[j];

                if ((lSecondaryId != null) && (getID() != lSecondaryId.longValue())) {
                    relationshipTypes.put(new Long(relationshipTypesArray[i]
                            .getID()), relationshipTypesArray[i]);
                    lContinue = false;
                }
            }
        }
    }


//Categorization

    public Map _getCategorizations() {
        return categorizations;
    }

    /**
     * Flattens the per-type lists in the map's key order. The lists themselves are not copied
     * element by element.
     */
    public Categorization[] getCategorizations() {
        Iterator categorizationsItr = categorizations.values().iterator();
        List totalList = new ArrayList();
        List cats;

        while (categorizationsItr.hasNext()) {
            cats = (List) categorizationsItr.next();
            totalList.addAll(cats);
        }

        Categorization[] categorizationsArray = new Categorization[totalList.size()];
        totalList.toArray(categorizationsArray);

        return categorizationsArray;
    }

    /**
     * Linear scan over every type's list. Stops at the first categorization with the ID.
     */
    public boolean _hasCategorization(long pID) {
        Iterator categorizationsItr = categorizations.values().iterator();
        List cats;

        while (categorizationsItr.hasNext()) {
            cats = (List) categorizationsItr.next();

            for (int x = 0; x < cats.size(); x++) {
                if (((Categorization) cats.get(x)).getID() == pID) {
                    return true;
                }
            }
        }

        return false;
    }

    public void _setCategorizations(Map categorizations) {
        this.categorizations = categorizations;
    }

    /**
     * Clears the current categorizations first, then groups the new ones by type ID. Null elements
     * are skipped.
     */
    public void setCategorizations(Categorization[] categorizationsArray) {
        categorizations.clear();

        for (int i = 0; i < categorizationsArray.length; i++) {
            Categorization cat = categorizationsArray[i];

            if (cat != null) { // Prevent empty elements
                addCategorization(cat);
            }
        }
    }

    public void removeCategorization(Categorization cat) {
        List catList = (List) categorizations.get(new Long(cat.getTypeID()));

        for (int i = 0; i < catList.size(); i++) {
            if (((Categorization) catList.get(i)).getID() == cat.getID())
                catList.remove(i--);
        }
    }

    /**
     * No duplicate check: adding the same categorization twice lists it twice under its type.
     */
    public void addCategorization(Categorization cat) {
        List catList = (List) categorizations.get(new Long(cat.getTypeID()));

        if (catList == null) {
            catList = new ArrayList();
            categorizations.put(new Long(cat.getTypeID()), catList);
        }

        catList.add(cat);
    }


    /**
     * Add a keyword
     *
     * @param keywords            the keywords to add
     */
    public void addKeyword(List keywords) {
        this.keywords.addAll(keywords);
    }

    /**
     * Add a keyword
     *
     * @param Keyword            a keyword to add
     */
    public void addKeyword(String Keyword) {
        // Duplicates are ignored here. The list overload and setKeywords add without this check.
        if (!keywords.contains(Keyword)) {
            this.keywords.add(Keyword);
        }
    }

    /**
     * Remove a keyword
     *
     * @param Keyword            a keyword to remove
     */
     public void removeKeyword(String Keyword) {
        if (keywords.contains(Keyword)) {
            this.keywords.remove(Keyword);
        }
    }

    /**
     * Gets the raw keywords
     *
     * @return the keywords
     */
    public List _getKeywords() {
        return this.keywords;
    }

    /**
     * Gets the keywords
     *
     * @return the keywords
     */
    public String[] getKeywords() {
        String[] keywordsArray = new String[this.keywords.size()];
        this.keywords.toArray(keywordsArray);

        return keywordsArray;
    }

    /**
     * Sets the keywords
     * @param keywordsArray the keywords
     */
    public void setKeywords(String[] keywordsArray) {
        this.keywords = new ArrayList(Arrays.asList(keywordsArray));
    }

    /**
         * Add custom access setting
         *
         * @param customAccessSettings            the customAccessSettings to add
         */
    public void addCustomAccessSettings(List customAccessSettings) {
        this.customAccessSettings.addAll(customAccessSettings);
    }
        /**
     * Overwrite the customaccess setting
     *
     * @param pCustomAccessSettings            the customAccessSettings to set
     */
    public void setCustomAccessSettings(List pCustomAccessSettings) {
        this.customAccessSettings = pCustomAccessSettings;
    }

    /**
     * Add a custom access setting.  If the custom access setting is a duplicate,
     * it will not add it to the list.
     *
     * @param customAccessSetting            a customAccessSetting to add
     */
    public void addCustomAccessSetting(String customAccessSetting) {
        // Duplicates are ignored here. addCustomAccessSettings and the setters store lists as
        // given without this check.
        if (!this.customAccessSettings.contains(customAccessSetting)) {
            this.customAccessSettings.add(customAccessSetting);
        }
    }

    /**
     * Remove a custom access setting
     *
     * @param customAccessSetting            a customAccessSetting to remove
     */
    public void removeCustomAccessSettings(String customAccessSetting) {
        if (this.customAccessSettings.contains(customAccessSetting)) {
            this.customAccessSettings.remove(customAccessSetting);
        }
    }

    /**
     * Add the default custom access settings to the asset
     *
     * @param pConn
     * @throws Exception
     */
    public void addDefaultCustomAccessSetting(DBconnection pConn)
        throws Exception {
        DBcursorEx lCursor = null;
        boolean lStatus = false;
        // Takes the role contexts flagged to apply to new entities, limited to context type 1.
        // Each name goes through addCustomAccessSetting, so names already present are not
        // repeated.
        String lSql =
            "SELECT NAME FROM ENTSECROLECONTEXTS WHERE APPLYTONEW=1 AND ROLECONTEXTTYPEID=1";

        try {
            lCursor = pConn.getNativeConnection().prepareCursor(lSql);
            lStatus = lCursor.doSelect();

            String lName;

            while (lStatus && lCursor.fetch()) {
                lName = lCursor.getString("NAME");
                this.addCustomAccessSetting(lName);
            }
        } catch (Exception ex) {
            // Rethrown as is. The finally block still releases the cursor.
            throw ex;
        } finally {
            // The cursor is released whether the select succeeds or throws.
            if (lCursor != null) {
                lCursor.cleanup();
            }
        }
    }

    /**
         * Clear the customAccessSettings setting
         *
         */
    public void clearCustomAccessSettings() {
        this.customAccessSettings.clear();
    }

    /**
     * Gets the raw customAccessSettings
     *
     * @return the customAccessSettings
     */
    public List _getCustomAccessSettings() {
        return this.customAccessSettings;
    }

    /**
     * Gets the customAccessSettings
     *
     * @return the customAccessSettings
     */
    public String[] getCustomAccessSettings() {
        String[] customAccessSettingsArray =
            new String[this.customAccessSettings.size()];
        this.customAccessSettings.toArray(customAccessSettingsArray);

        return customAccessSettingsArray;
    }

    /**
     * Sets the customAccessSettings
     *
     * @param customAccessSettingsArray the customAccessSettingsArray
     */
    public void setCustomAccessSettings(String[] customAccessSettingsArray) {
        this.customAccessSettings = new ArrayList();

        // A null or empty array leaves an empty list rather than null.
        if ((customAccessSettingsArray != null) &&
                (customAccessSettingsArray.length > 0)) {
            for (int i = 0; i < customAccessSettingsArray.length; i++) {
                this.customAccessSettings.add(customAccessSettingsArray[i]);
            }
        }
    }

    /**
     * Set the contacts
     *
     * @param contacts the contacts
     */
    public void setContacts(Contact[] contacts) {
        this.contacts = contacts;
    }

    /**
     * Gets the contacts objects.
     * @return contacts the contacts
     */
    public List _getContacts() {
        // A fixed-size view backed by the contacts array. Setting an element writes through.
        return Arrays.asList(this.contacts);
    }

     /**
     * Gets the contacts objects.
     * @return contacts the contacts
     */
    public Contact[] getContacts() {
        return this.contacts;
    }

    /**
     * Returns the first SFID whose type is "ARTIFACTSFID", or null. Entries with a null type are
     * skipped.
     */
    public SFIDInfo getArtifactSFID() {
        for (int i = 0; i < mSFIDs.size(); i++) {
            SFIDInfo info = (SFIDInfo) mSFIDs.get(i);
            String lType = info.getType();

            if ((lType != null) && lType.equals("ARTIFACTSFID")) {
                return info;
            }
        }

        return null;
    }

    /**
     * set the list of SFIDInfos that are linked to the asset.  Overwrites previously set objects.
     * @param pSFIDInfos a list of sfid tracking objects
     */
    public void _setSFIDInfos(List pSFIDInfos) {
        mSFIDs = pSFIDInfos;
    }

    /**
     * set the list of SFIDInfos that are linked to the asset.  Overwrites previously set objects.
     * @param pSFIDInfos an array of sfid tracking objects
     */
    public void setSFIDInfos(SFIDInfo[] pSFIDInfos) {
        _setSFIDInfos(new ArrayList(Arrays.asList(pSFIDInfos)));
    }

    /**
     * Adds a SFIDInfo to be linked with the asset
     * @param pSFIDInfo a sfid tracking object
     */
    public void addSFIDInfo(SFIDInfo pSFIDInfo) {
        // An SFID already in the list is not added again.
        if (!mSFIDs.contains(pSFIDInfo)) {
            mSFIDs.add(pSFIDInfo);
        }
    }

    /**
     * Gets the SFIDInfo objects.
     * @return mSFIDs the SFIDInfo objects
     */
    public List _getSFIDInfos() {
        return mSFIDs;
    }

     /**
     * Gets the SFIDInfo objects.
     * @return mSFIDs the SFIDInfo objects
     */
    public SFIDInfo[] getSFIDInfos() {
        SFIDInfo[] array = new SFIDInfo[mSFIDs.size()];
        mSFIDs.toArray(array);
        return array;
    }

    /**
    * Get the applied compliance template project ids
    *
    * @return long[]
    */
   public long[] getAppliedComplianceTemplateProjectsIDs() {
       return this.appliedComplianceTemplateProjectsIDs;
   }

   /**
    * Sets the applied compliance template project IDs
    *
    * @param pAppliedComplianceTemplateProjectsIDs the list of project IDs
    */
   public void setAppliedComplianceTemplateProjectsIDs(
           long[] pAppliedComplianceTemplateProjectsIDs) {
       this.appliedComplianceTemplateProjectsIDs = pAppliedComplianceTemplateProjectsIDs;
   }

    /**
     * Get the producing projects ids
     *
     * @return long[]
     */
    public long[] getProducingProjectsIDs() {
        return this.producingProjectsIDs;
    }

    /**
     * Sets the producing projects IDs
     *
     * @param producingProjectsIDs the list of project IDs
     */
    public void setProducingProjectsIDs(long[] producingProjectsIDs) {
        this.producingProjectsIDs = producingProjectsIDs;
    }

    /**
     * Returns the associated producing projects.
     * @return The list of producing projects as Project objects.
     */
    public List _getProducingProjects(DBconnection pConn) throws LoggableException {
        // A project ID that cannot be loaded aborts with a LoggableException naming the ID. That
        // exception passes through unchanged, while any other failure is logged and wrapped. The
        // list is sorted before the broker reorders it, and the broker's result is returned.
        List producingProjects = new ArrayList();
        Project lProject;
        EntityLinksLinkBroker lBroker = new EntityLinksLinkBroker();
        try {
            for (int i = 0; i < this.producingProjectsIDs.length; i++) {
                lProject =
                        ProjectFactory.getInstance().getProject(
                                pConn,
                                this.producingProjectsIDs[i]);
                if (lProject == null) {
                    throw new LoggableException(
                            "Error reading project with ID = [" +
                                    this.producingProjectsIDs[i] + "]");
                }
                producingProjects.add(lProject);
            }            
            Collections.sort(producingProjects);            
            producingProjects = lBroker.replaceSortedEntity(pConn, this, producingProjects, RelationshipTypeFactory.getInstance().get(pConn, RelationshipTypeFactory.REL_PRODUCEDASSET));
        } catch (LoggableException le) {
            throw le;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            throw new LoggableException("Unable to retrieve producing projects", e);
        }
        return producingProjects;
    }

    public List _getProducingProjects() {
        // Calls the connection form with a null connection.
        return _getProducingProjects(null);
    }

    /**
     * Returns the associated applied compliance templates projects.
     * @return The list of projects as Project objects.
     */
    public List _getAppliedComplianceTemplateProjects(DBconnection pConn) throws LoggableException {
        List appliedProjects = new ArrayList();
        Project lProject;
        EntityLinksLinkBroker lBroker = new EntityLinksLinkBroker();
        
        try {
            for (int i = 0; i < this.appliedComplianceTemplateProjectsIDs.length; i++) {
                lProject =
                        ProjectFactory.getInstance().getProject(
                                pConn,
                                this.appliedComplianceTemplateProjectsIDs[i]);
                // Unlike producing projects, IDs that cannot be loaded are skipped here. Every
                // exception, including a LoggableException, is logged and wrapped.
                if (lProject != null) {
                    appliedProjects.add(lProject);
                }
            }
            Collections.sort(appliedProjects);            
            appliedProjects = lBroker.replaceSortedEntity(pConn, this, appliedProjects, RelationshipTypeFactory.getInstance().get(pConn, RelationshipTypeFactory.REL_APPLYTOPROJECT));
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            throw new LoggableException("Unable to retrieve applied compliance template projects", e);
        }
        return appliedProjects;
    }

    /**
     * Returns a string representation of this object
     * @return the ID, long name and type ID
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[")
              .append(ID)
              .append("] ")
              .append(getLongName())
              .append("\n");
        buffer.append(getTypeID());
        return buffer.toString();
    }

    public boolean fromXMLFile(DBconnection pConn, String filename)
        throws Exception {
        StringBuffer xml = new StringBuffer();
        FileReader lFR = new FileReader(filename);
        BufferedReader lBR = new BufferedReader(lFR);

        try {
            // readLine drops line terminators, so the lines are joined with no separator. "<a>\n<b/>"
            // becomes "<a><b/>", and text that spans lines loses its break.
            while (lBR.ready()) {
                xml.append(lBR.readLine());
            }
        } finally {
            lBR.close();
            lFR.close();
        }

        return fromXML(pConn, xml.toString());
    }

    /**
     * Constructs an asset object from an xql tree.
     *
     * @param xql the xql tree
     * @return true if the operation was successful
     * @throws Exception if an error occurs
     */
    public boolean fromXML(DBconnection pConn, XQLTool xql)
        throws Exception {
        return fromXML(pConn, xql, false);
    }

    /**
     * Constructs an asset object from an xql tree.
     *
     * @param xql the xql tree
     * @param pValidateXml Validate the XML being serialized
     * @return true if the operation was successful
     * @throws Exception if an error occurs
     */
    public boolean fromXML(DBconnection pConn, XQLTool xql, boolean pValidateXml)
          throws Exception {

        Map lProps = new TreeMap();
        // The serializer receives the flag as the string "true" or "false", not as a Boolean.
        lProps.put("validateXml", new Boolean(pValidateXml).toString());

        return new DefaultAssetSerializer().fromXML(pConn, this, xql, lProps);
    }
    
    /**
     * Constructs an asset object from and XML string using the DefaultAssetSerializer.
     * @param xml the asset's XML
     * @return true if the operation was successful
     * @throws Exception if an error occurs
     */
    public boolean fromXML(DBconnection pConn, String xml) throws Exception {
         // The default serializer is loaded by name through the same reflective path that callers
         // use for custom serializers.
         return fromXMLWithSerializer(pConn, "com.renrevik.cmee.entity.asset.DefaultAssetSerializer", xml, new TreeMap());
     }

     /**
     * Constructs an asset object from and XML string using the specified serializer
     * @param pSerializerClassname The class name of the AssetSerializer
     * @param pXML the serialized Asset XML
     * @return true if the operation was successful
     * @throws Exception if an error occurs
     */
    public boolean fromXMLWithSerializer(DBconnection pConn, String pSerializerClassname, String pXML, Map pProps) throws Exception {
        AssetSerializer lSerializer = null;

        // The class needs a public no-argument constructor and must implement AssetSerializer.
        // Otherwise the cast fails with a ClassCastException. A null pProps becomes an empty map
        // before the call.
        lSerializer = (AssetSerializer) Class.forName(pSerializerClassname).newInstance();

        if (pProps == null) {
            pProps = new TreeMap();
        }

        return lSerializer.fromXML(pConn, this, pXML, pProps);
     }



    public String toXML(DBconnection pConn, boolean pIncludeMetadata) {
        Map lProps = new TreeMap();
        // Passed as the string "true" or "false" under "includeMetadata".
        lProps.put("includeMetadata", Boolean.toString( pIncludeMetadata ));
        return toXML(pConn, lProps);
    }

     public String toXML(DBconnection pConn) {
         return toXML(pConn, new TreeMap());
     }

    public String toXML(DBconnection pConn, Map pProps) {
         return new DefaultAssetSerializer().toXML(this,pConn,pProps);
     }

     public String toXMLWithSerializer(DBconnection pConn, String pSerializerClassname, Map pProps) {
         AssetSerializer lSerializer = null;
         try {
             lSerializer = (AssetSerializer) Class.forName(pSerializerClassname).newInstance();
         } catch (InstantiationException lEx) {
             throw new LoggableException("Unable to create serializer " + pSerializerClassname, lEx);
         } catch (IllegalAccessException lEx) {
             throw new LoggableException("Unable to create serializer " + pSerializerClassname, lEx);
         } catch (ClassNotFoundException lEx) {
             throw new LoggableException("Unable to create serializer " + pSerializerClassname, lEx);
         }

         return lSerializer.toXML(this,pConn,pProps);
     }

    /**
     * Clones the entire asset.
     *
     * @return the new clone
     */
    public Object clone() {
        // Dates, files, submission files, keywords, access settings, contacts, SFIDs,
        // categorizations, relationship types and policy data are copied element by element.
        // assignedUsers and the subscribers array are shared with the original. Entity type,
        // custom search term, the asset type saved date's owner fields and the audit are not
        // copied. The clone keeps the defaults from reset() for those.
        Asset newasset = new Asset();

        newasset.ID = this.ID;
        newasset.UUID = this.UUID;
        newasset.name = this.name;
        newasset.version = this.version;
        newasset.description = this.description;
        newasset.notificationEmail = this.notificationEmail;
        newasset.activeStatus = this.activeStatus;
        newasset.typeID = this.typeID;
        newasset.vendorName = this.vendorName;
        newasset.vendorID = this.vendorID;
        newasset.registrationStatus = this.registrationStatus;
        newasset.createdByName = this.createdByName;
        newasset.createdByEmail = this.createdByEmail;
        newasset.createdByID = this.createdByID;
        newasset.createdDate = cloneDate(this.createdDate);
        newasset.submittedByName = this.submittedByName;
        newasset.submittedByEmail = this.submittedByEmail;
        newasset.submittedByID = this.submittedByID;
        newasset.submittedDate = cloneDate(this.submittedDate);
        newasset.registeredByName = this.registeredByName;
        newasset.registeredByEmail = this.registeredByEmail;
        newasset.registeredByID = this.registeredByID;
        newasset.registeredDate = cloneDate(this.registeredDate);
        newasset.acceptedByName = this.acceptedByName;
        newasset.acceptedByEmail = this.acceptedByEmail;
        newasset.acceptedByID = this.acceptedByID;
        newasset.acceptedDate = cloneDate(this.acceptedDate);
        // The array itself is shared. Replacing an element in one asset's array shows in the
        // other.
        newasset.assignedUsers = this.assignedUsers;
        newasset.updatedDate = cloneDate(this.updatedDate);
        newasset.loadedDate = cloneDate(this.loadedDate);
        newasset.mAssetTypeLastSavedDate = cloneDate(this.mAssetTypeLastSavedDate);
        newasset.files = cloneFileInfo(this.files);
        newasset.submissionfiles = cloneSubmissionFileInfo(this.submissionfiles);
        // Fresh ArrayLists give the clone lists it can grow without touching the original.
        newasset.keywords = new ArrayList(this.keywords);
        newasset.customAccessSettings = new ArrayList(this.customAccessSettings);
        newasset.contacts = cloneContacts(this.contacts);
        newasset.setSFIDInfos(cloneSFIDInfos(this.getSFIDInfos()));
        newasset.setUniqueElement(cloneUniqueElement(this.mUniqueElement));
        newasset.producingProjectsIDs = cloneLongs(this.producingProjectsIDs);
        newasset.appliedComplianceTemplateProjectsIDs = cloneLongs(this.appliedComplianceTemplateProjectsIDs);
        // Categorizations are flattened and then grouped again by type ID through
        // addCategorization.
        newasset.setCategorizations(cloneCategorizations(this.getCategorizations()));
        newasset.setCategorizationTypes(cloneCategorizationTypes(this.getCategorizationTypes()));
        // This goes through setRelationshipTypes, which filters against getID(). It only works
        // because the ID was copied above. getRelationshipTypes also mixes in the cached system
        // types, so the clone's map can hold system types the original only saw through the cache.
        newasset.setRelationshipTypes(cloneRelationshipTypes(this.getRelationshipTypes()));
        newasset.customData = this.customData;
        newasset.quicksubmit = this.quicksubmit;
        newasset.notifyUpdatedRelationships = this.notifyUpdatedRelationships;
        newasset.setSubscribers(this.mSubscribers);
        
        // clone the Policy assertions
        newasset.mPolicyAssertionDefinitions = 
        	clonePolicyAssertions(this.mPolicyAssertionDefinitions);
        
        newasset.mPolicyAssertionResults = 
        	clonePolicyAssertionResults(this.mPolicyAssertionResults);

        return newasset;
    }

    private RelationshipType[] cloneRelationshipTypes(RelationshipType[] types) {
        RelationshipType[] clonedRelationshipTypes = new RelationshipType[types.length];

        for (int i = 0; i < types.length; i++) {
            clonedRelationshipTypes[i] = (RelationshipType) types[i].clone();
        }

        return clonedRelationshipTypes;
    }

    private UniqueElement cloneUniqueElement(UniqueElement pUniqueElement) {
        UniqueElement lClonedUniqueElement = null;

        if (pUniqueElement != null) {
            lClonedUniqueElement = (UniqueElement) pUniqueElement.clone();
        }

        return lClonedUniqueElement;
    }

    private SFIDInfo[] cloneSFIDInfos(SFIDInfo[] pSFIDs) {
        SFIDInfo[] clonedSFIDInfos = new SFIDInfo[pSFIDs.length];

        for (int i = 0; i < pSFIDs.length; i++) {
            clonedSFIDInfos[i] = (SFIDInfo)(pSFIDs[i].clone());
        }

        return clonedSFIDInfos;
    }

    private CategorizationType[] cloneCategorizationTypes(
        CategorizationType[] types
    ) {
        CategorizationType[] clonedCategorizationTypes = new CategorizationType[types.length];

        for (int i = 0; i < types.length; i++) {
            clonedCategorizationTypes[i] = (CategorizationType) types[i].clone();
        }

        return clonedCategorizationTypes;
    }

  private Categorization[] cloneCategorizations(
      Categorization[] categorizations2
  ) {
      Categorization[] clonedCategorizations = new Categorization[categorizations2.length];

      for (int i = 0; i < categorizations2.length; i++) {
        clonedCategorizations[i] = (Categorization) categorizations2[i].clone();
      }

      return clonedCategorizations;
  }

  private long[] cloneLongs(long[] ids) {
      long[] clonedLongs = new long[ids.length];

      for(int i=0;i<ids.length;i++) {
        clonedLongs[i] = ids[i];
      }

      return clonedLongs;
    }

    private Contact[] cloneContacts(Contact[] contacts2) {
        Contact[] contactsClone = new Contact[contacts2.length];

        // The clone array is the same length as the source, so the loop covers every contact.
        for (int i = 0; i < contactsClone.length; i++) {
            contactsClone[i] = (Contact) contacts2[i].clone();
        }

        return contactsClone;
    }

    /**
     * Clones the submission file infos in an Asset
     *
     * @param submissionFileInfo list of submission file info
     * @return the new list of submission file info
     */
    private List cloneSubmissionFileInfo(List submissionFileInfo) {
        List submissionFileInfoClone = new ArrayList(this.files.size());
        Iterator itr = submissionFileInfo.iterator();
        SubmissionFileInfo thisFile;

        while (itr.hasNext()) {
            thisFile = (SubmissionFileInfo) itr.next();
            submissionFileInfoClone.add(thisFile.clone());
        }

        return submissionFileInfoClone;
    }

    /**
     * Clones the file infos in an Asset
     *
     * @param fileInfo list of file info
     * @return the new list of file info
     */
    private List cloneFileInfo(List fileInfo) {
        List fileInfoClone = new ArrayList(this.files.size());
        Iterator itr = fileInfo.iterator();
        FileInfo thisFile;

        while (itr.hasNext()) {
            thisFile = (FileInfo) itr.next();
            fileInfoClone.add(thisFile.clone());
        }

        return fileInfoClone;
    }

    /**
     * Clones the policy assertions
     *
     * @param pPolicyAssertions
     * @return a new list of PolicyAssertions
     */
    private List clonePolicyAssertions(List pPolicyAssertions) {        
    	List lPolicyAssertionClone = new ArrayList(this.mPolicyAssertionDefinitions.size());
        Iterator itr = pPolicyAssertions.iterator();
        PolicyAssertion thisPolicyAssertion;

        while (itr.hasNext()) {
            thisPolicyAssertion = (PolicyAssertion) itr.next();
            lPolicyAssertionClone.add(thisPolicyAssertion.clone());
        }

        return lPolicyAssertionClone;
    }
    
    /**
     * Clones the policy assertion results
     *
     * @param pPolicyAssertionResults
     * @return a new map of PolicyAssertionResults keyed by assertion ID
     */
    private Map clonePolicyAssertionResults(Map pPolicyAssertionResults) {        
    	Map lPolicyAssertionResults = new HashMap(pPolicyAssertionResults.size());
        PolicyAssertionResult result;
        
        for (Iterator it = pPolicyAssertionResults.values().iterator(); it.hasNext();) {
            result = (PolicyAssertionResult) it.next();
            // Results are keyed again by assertion ID, matching how addPolicyAssertionResult
            // stores them.
            lPolicyAssertionResults.put(new Long(result.getAssertionID()), result.clone());
        }

        return lPolicyAssertionResults;
    }
    
    private Date cloneDate(Date date) {
        if (date == null) {
            return null;
        } else {
            // A new Date, so changing a date on the clone does not change the original's.
            return new Date(date.getTime());
        }
    }

    public int compareTo(Object o) {
        // Orders by lowercased long name, while equals compares IDs. Two distinct assets with the
        // same name and version compare as 0. "Foo (1.0)" and "foo (1.0)" also compare as 0.
        return getLongName().toLowerCase().compareTo(((Asset) o).getLongName().toLowerCase());
    }

    public void setEntityType(String pEntityType) {
        mEntityType = pEntityType;
    }

    public String getEntityType() {
        return mEntityType;
    }

    /**
     * Equality is by ID alone. Every unsaved asset (ID 0) equals every other one.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Asset)) {
            return false;
        }

        Asset lOtherAsset = (Asset) obj;

        return (lOtherAsset.getID() == this.getID());
    }

    /**
     * The key is the ID as a decimal string, for example "42". An unsaved asset gives "0".
     */
    public String getKey() {
        return String.valueOf(this.getID());
    }

    /**
     * The key is derived from the ID, so setting it has no effect.
     */
    public void setKey(String pKey) {
    }

    public Object getComparatorValue(String pComparisonCategory) {
        return this.getLongName();
    }

    /**
     * Permission is checked against the role contexts AssetChecker derives from this asset.
     */
    public boolean hasPermission(DBconnection pConn, long pUserID, String pPermissionName) {
        return RBACHelper.getInstance().hasPermission(pConn, pUserID, AssetChecker.getInstance().getRoleContextList(this), pPermissionName);
    }

    protected AssetSchemaGenerator getAssetSchema() {
        return new AssetSchemaGenerator();
    }
    
    // IHtmlSelectItem methods...
    public String _getText() {
        return getDisplayName();
    }

    public String _getValue() {
        return String.valueOf(getID());
    }

    /**
     * Select-item text and value come from the asset's name and ID, so they cannot be set here.
     */
    public void _setValue(String pValue) {
        throw new UnsupportedOperationException( getClass().getName() + "::setValue(String) is not supported");
    }

    public void _setText(String pText) {
        throw new UnsupportedOperationException( getClass().getName() + "::setText(String) is not supported");
    }

    /**
     * Always reports true. The setter below ignores its argument.
     */
    public boolean getOverWriteFlag() {
        return true;
    }

    public void setOverWriteFlag(boolean pFlag) {
        return;
    }    

   public RbacRegistrySecUserBean _getEntityUser(DBconnection pConn, long pUserID){
        RbacRegistrySecUserBean lUser;

        lUser = new RbacRegistrySecUserBean(CMEESecUserFactory.getInstance().load(pConn, pUserID));

        return lUser;
      }
      
    public String getDisplayName() {
        return getLongName();
    }

    public String getShortName() {
      // Strips a leading "{namespace}" prefix from the name. If getNamespace gives "ns" for
      // "{ns}Foo", the result is "Foo". The name is returned whole when there is no namespace,
      // when it starts with "{{", or when it is nothing but the braced namespace.
      return StringUtils.getNamespace(getName()).length() == 0 || getName().startsWith("{{") || ("{" + StringUtils.getNamespace(getName()) + "}").equals(getName().trim())
      ? getName() : getName().substring(("{" + StringUtils.getNamespace(getName()) + "}").length());
    }

    public String getShortNameAndVersion() {
        // Same test as getShortName, but it cuts the prefix from the long name. "{ns}Foo" at
        // version 1.0 gives "Foo (1.0)". The cut length comes from the name, which is also where
        // the long name starts.
        return StringUtils.getNamespace(getName()).length() == 0 || getName().startsWith("{{") || ("{" + StringUtils.getNamespace(getName()) + "}").equals(getName().trim())
      ? getLongName() : getLongName().substring(("{" + StringUtils.getNamespace(getName()) + "}").length());

    }

   // Determines if asset's type (or any of its super types)
   // has the passed in archetype ID
   public boolean _hasArcheType(DBconnection pConn, long pArcheTypeID){
     AssetType lType;
     lType = AssetTypeFactory.getInstance().get(pConn, this.getTypeID());

     return lType.hasArcheType(pArcheTypeID);
   }

   public synchronized Audit _getAudit(DBconnection pConn, String pDesc) throws Exception {
      return _getAudit( pConn, pDesc, true );
   }

   /**
    * Caches one Audit per asset instance. Once it is set, pDesc and pCheckDB are ignored on later
    * calls. With pCheckDB, it looks up by entity ID, creator ID and description. One match is
    * reused, several matches throw, and none creates a new audit. Without pCheckDB, it creates a
    * new audit without looking.
    */
   public synchronized Audit _getAudit(DBconnection pConn, String pDesc, boolean pCheckDB) throws Exception {
       HashMapList lQuery = null;
       List lBeans = null;

       // atempt to retrieve existing audit BEAN
       // if no audit bean exists
       // then create one
       if (mAudit == null) {
           if (pCheckDB == true) {

               lQuery = new HashMapList();

               // The creator ID is part of the lookup key, so it must already be set. The same
               // asset with a different createdByID finds a different log.
               lQuery.put("entityid", new Long(
                       getID()));
               lQuery.put("createdbyid", new Long(
                       getCreatedByID()));

               lQuery.put("description", pDesc);

               try {
                   lBeans = AuditFactory.getInstance().load(pConn,
                           this.getEntityType(), lQuery);
               } catch (SQLException e) {
                   throw new Exception("Error retrieving audit log.", e);
               }


               if (lBeans != null &&
                       lBeans.size() == 1) {

                   mAudit = new Audit( (AuditBean) lBeans.get(0));
               }
               else if (lBeans != null &&
                       lBeans.size() > 1) {
                   throw new Exception(
                           "Multiple audit logs found for asset.");
               }
               else if ( (lBeans == null) ||
                         (lBeans.size() == 0)
                       ) {
                   mAudit = new Audit(pConn, pDesc, this.getEntityType(), this.
                                      ID, this.getCreatedByID());
               }

           }
           else {
               mAudit = new Audit(pConn, pDesc, this.getEntityType(), this.
                                  ID, this.getCreatedByID());
           }

       }

       return mAudit;
   }    
      
}
