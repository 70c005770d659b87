/*
 * Serves the project operations of the open API: create, validate, read, update and query
 * projects, and read or rewrite their leaders, members, parent and child projects, produced
 * assets, applied compliance templates and extractions. Public methods validate the auth token,
 * take a connection from getConnection, check rights through ProjectChecker and then delegate to
 * private helpers that share that connection, releasing it in finally. Relations are held as
 * entity links: readers fetch a project's links through EntityLinksLinkBroker and filter them by
 * relationship ID with processLinks(List,long). Writers pack ID arrays into TreeMaps that
 * processLinks(DBconnection,...) turns into links and saves. Multi-step updates run between
 * beginTransaction and commit on that one connection.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.extraction.Extraction;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.entity.project.ProjectAsset;
import com.renrevik.cmee.entity.project.ProjectSummary;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.ExtractionFactory;
import com.renrevik.cmee.factory.ProjectFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.ProjectEntities;
import com.renrevik.cmee.openapi.databeans.ProjectUserTypeBean;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.cmee.openapi.decision.ExtractionDeploymentDecision;
import com.renrevik.cmee.openapi.decision.ExtractionReassignmentDecision;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.openapi.query.ProjectCriteria;
import com.renrevik.cmee.rbac.AssetChecker;
import com.renrevik.cmee.rbac.ProjectChecker;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.framework.exception.APIValidationException;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.query.CriteriaParameterProvider;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.secuser.SecUserEntity;
import com.renrevik.geneva.relationships.EntityLinksLinkBroker;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.geneva.relationships.IRelationshipType;
import com.renrevik.geneva.relationships.LinkBroker;
import com.renrevik.geneva.relationships.LinkData;
import com.renrevik.geneva.relationships.LinkImpl;
import com.renrevik.geneva.relationships.RelatedEntity;
import com.renrevik.geneva.relationships.RelationshipTypeFactory;
import com.renrevik.util.ParameterParser;
import com.renrevik.util.Results;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Single shared instance obtained through getInstance; apart from the factory reference it holds
 * no per-call state, so every request passes its token, connection and project explicitly.
 */
public class ProjectSubsystem extends SubsystemBase
{
    /**
     * Assigned once in the private constructor; used for loading, saving, searching and cache
     * eviction of projects and for the project-scoped extraction queries.
     */
    ProjectFactory projectFactory = null;
    /**
     * Created lazily by getInstance and then reused for the life of the class loader.
     */
    protected static ProjectSubsystem mInstance = null;
    protected static final String LEADER = "leader";
    protected static final String MEMBER = "member";
    
    /**
     * Synchronized so that two threads making the first call cannot each build their own instance
     * and overwrite one another's reference.
     */
    public static synchronized ProjectSubsystem getInstance() {
        
        if(mInstance == null) {
            mInstance = new ProjectSubsystem();
        }
        
        return mInstance;
    }
    
    /**
     * Private so instances come only from getInstance.
     */
    private ProjectSubsystem() {
        
        projectFactory = ProjectFactory.getInstance();
    }

    /**
     * Checks a project and its proposed leaders without saving anything, and reports problems in
     * the returned Results instead of throwing them. Factory validation runs first; a leader error
     * is then appended when none of the existing or added leader IDs loads a user who is not
     * inactive. Example: leaders {"5"} and added {"7"}, user 5 inactive and user 7 active, gives
     * hasActive true and no leader error.
     */
    public Results projectValidate(
            AuthTokenBean pAuthToken, Project pProject, ProjectEntities pProjectEntities) throws OpenAPIException {
        
        validateAuthToken(pAuthToken);
        ISecUser user = getUser(pAuthToken);
        
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);
            // Uses the general edit right rather than a project-specific one, because the project
            // being checked may not exist yet.
            validateCanEdit(lConn, user);
            // May clear the caller's end date in place before validation sees it.
            fixNullDates(pProject);
            boolean hasActive = false;
            Results lResults = new Results();
            lResults = projectFactory.validate(lConn, pProject, false);
            
            // Existing and newly added leaders are judged together; either array may be null and
            // is then skipped.
            List lValidateLeaders = new ArrayList();
            if(pProjectEntities.getLeaderIDs() != null)
                lValidateLeaders.addAll(Arrays.asList(pProjectEntities.getLeaderIDs()));
            if(pProjectEntities.getAddedLeaderIDs() != null)
                lValidateLeaders.addAll(Arrays.asList(pProjectEntities.getAddedLeaderIDs()));
            String[] lValidateLeaderIDs = (String[]) lValidateLeaders.toArray(new String[0]);
            for(int i = 0; i < lValidateLeaderIDs.length; i++){
            	
            	String lLeaderID = lValidateLeaderIDs[i]; 
            	// A non-numeric ID or a failed load ends the whole check with a LoggableException,
            	// unlike hasLeader, which skips such entries.
            	CMEESecUser lUser = CMEESecUserFactory.getInstance().load(lConn, Long.parseLong(lLeaderID));
            	// Any status other than STATUS_INACTIVE counts, and one such leader is enough, but
            	// the loop still loads every listed leader.
            	if(lUser.getActiveStatus() != ISecUser.STATUS_INACTIVE){
            		
            		hasActive = true;
            		
            	}
            	
            }
            
            // Also true when both leader arrays are null or empty, so a project with no leaders at
            // all gets this error.
            if(hasActive == false){
            	
            	lResults.addError("Project Leader: ", "Project must have an active leader.");
            	
            }
            
            return lResults;
        }
        catch(Exception ex) {
            throw new LoggableException(ex);
        }
        finally {
            cleanupConnection(lConn);
        }
    }

    /**
     * Drops an end date that isDateValid rejects, mutating the caller's project; a null end date
     * is left unchanged.
     */
    private void fixNullDates(Project pProject) {
        
        if(pProject.getEndDate() != null && (! isDateValid(pProject.getEndDate()))) {
            pProject.setEndDate(null);
        }
    }
    
    /**
     * Returns true at the first ID whose user loads and is not inactive. An ID that fails to parse
     * or load is treated as not active and the scan moves on. An empty array gives false. The
     * array itself must be non-null; projectCreate builds it from a list and projectUpdate takes
     * it from projectAddUsers, which always sets it.
     */
    private boolean hasLeader(DBconnection pConn, String[] pIDs) {

        boolean lHasLeader = false;
        
        if(pIDs.length > 0) {
        	
        	for(int i = 0; i < pIDs.length; i++) {
        	
        		try {
        	    	CMEESecUser lUser = CMEESecUserFactory.getInstance().load(pConn, Long.parseLong(pIDs[i]));
        	    	if(lUser.getActiveStatus() != ISecUser.STATUS_INACTIVE){
        	    		lHasLeader = true;
        	    		return lHasLeader;
        	    	}
        	    }
        	    catch(Exception e) {
        		    lHasLeader = false;
        	    }
        	}
        }
        return lHasLeader;
    }

    /**
     * Creates a project with its leaders, members and related projects. Order matters: feature
     * flag, edit right, leader merge, active-leader check and field validation all happen before
     * any write. The save and all link writes then share one transaction, so the links are written
     * against the project returned by saveProject. Validation failures surface as
     * APIValidationException; anything else becomes ERR_PROJECT_CREATE.
     */
    public Project projectCreate(
            AuthTokenBean pAuthToken, Project pProject, ProjectEntities pProjectEntities) 
                            throws APIValidationException, OpenAPIException {
        
        validateAuthToken(pAuthToken);
        ISecUser user = getUser(pAuthToken);
        // Runs before the feature check, so the caller's project object may already have its end
        // date cleared even when the call is refused.
        fixNullDates(pProject);
        
        List lLeaders = new ArrayList();
        List lMembers = new ArrayList();
        
        
        // Checked before a connection is opened, so a disabled feature costs no database work.
        if (!SettingsBroker.getInstance().isEnabled("cmee.projects.enabled"))
        {
            Results lResults = new Results();
            lResults.addError("Projects: ", "The Projects feature is not enabled.");
            throw new APIValidationException(9007, lResults);
        }
       
        DBconnection lConn = null;
        
        try {
            lConn = getConnection(pAuthToken);
            validateCanEdit(lConn, user);
            // Existing and added leader IDs are concatenated with no deduplication;
            // projectAddDeleteUsers removes duplicates before links are written.
            if(pProjectEntities.getLeaderIDs() != null){
                
                for(int i = 0; i < pProjectEntities.getLeaderIDs().length; i++){

                    lLeaders.add(pProjectEntities.getLeaderIDs()[i]);

                }
            }
            
            if(pProjectEntities.getAddedLeaderIDs() != null){

                for(int i = 0; i < pProjectEntities.getAddedLeaderIDs().length; i++){

                    lLeaders.add(pProjectEntities.getAddedLeaderIDs()[i]);
                    
                }
            }
            
            // Members are merged the same way; a member who is also a leader is dropped later, in
            // projectAddDeleteUsers.
            if(pProjectEntities.getMemberIDs() != null){
                
                for(int i = 0; i < pProjectEntities.getMemberIDs().length; i++){

                    lMembers.add(pProjectEntities.getMemberIDs()[i]);
                    
                }
            }

            if(pProjectEntities.getAddedMemberIDs() != null){
                
                for(int i = 0; i < pProjectEntities.getAddedMemberIDs().length; i++){

                    lMembers.add(pProjectEntities.getAddedMemberIDs()[i]);
                    
                }
            }

            String[] lLeaderIDs = (String[]) lLeaders.toArray(new String[0]);
            // Refuses creation unless at least one listed leader is an active user; the same error
            // text as projectValidate is used.
            if(! hasLeader(lConn, lLeaderIDs)) {
                Results lLeaderResults = new Results();
                lLeaderResults.addError("Project Leader: ", "Project must have an active leader.");
                throw new APIValidationException(9007, lLeaderResults);
            }

            Results lResults = projectFactory.validate(lConn, pProject, false);
            if(! lResults.isSuccess()) {
                throw new APIValidationException(9007, lResults);
            }
            beginTransaction(lConn);
            // The returned project replaces the caller's object so that the link writes below and
            // the final return use the stored project.
            pProject = projectFactory.saveProject(lConn, pProject);
            // Parent and child IDs are taken exactly as supplied; a null array means that relation
            // is not written.
            projectUpdateRelatedProjects(lConn, pAuthToken, pProject, pProjectEntities);
            projectAddDeleteUsers(lConn, pAuthToken, pProject, lLeaders, lMembers);
            commit(lConn);
        }
        catch(APIValidationException apiv) {
            // Rethrown unchanged so callers still receive the Results, instead of having them
            // folded into the generic create error below.
            throw apiv;
        }
        catch(Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CREATE, e);
        }
        finally {
            cleanupConnection(lConn);
        }
        
        return pProject;
    }

    /**
     * Loads the project first and only then checks read rights against it. Any failure, including
     * a denied read, is reported as ERR_PROJECT_CANNOT_GET with the requested ID as the message
     * argument, and the stack trace is logged.
     */
    public Project projectRead(AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
        
        validateAuthToken(pAuthToken);
        DBconnection lConn = null;
        String []lErrors = {String.valueOf(pId)};
        Project lProject = new Project();

        try {
            lConn = getConnection(pAuthToken);
            // Calls the private overload on the same connection, which also turns a null lookup
            // into an exception.
            lProject = this.projectRead(lConn, pId);
            validateCanRead(lConn, pAuthToken, lProject);
            return lProject;
        }
        catch(Exception e) {

        	DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET, "SEVERE", lErrors, e);
        }
        finally {
            cleanupConnection(lConn);
        }
    }

    /**
     * Reads several projects by ID, each through the public projectRead with its own connection
     * and read check. The cap comes from the cmee.extframework.projects.max setting, where 0 means
     * no limit. Example: max 50 and 51 IDs fails before any read. One unreadable ID aborts the
     * whole call.
     */
    public Project[] projectReadArray(AuthTokenBean pAuthToken, long[] pIds) throws OpenAPIException
    {
    	int max = SettingsBroker.getInstance().getIntSetting("cmee.extframework.projects.max");
    	if(max != 0 && (max < pIds.length)) {
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_MAXIMUM_EXCEEDED);
        }

        Project []projects = new Project[pIds.length];
        for(int i = 0; i < projects.length; ++i) {
            projects[i] = this.projectRead(pAuthToken, pIds[i]);
        }

        return projects;
    }

    /**
     * Same as projectReadArray but takes the IDs from summaries, so a summary is only a handle for
     * a fresh, rights-checked read.
     */
    public Project[] projectReadArrayFromSummary(AuthTokenBean pAuthToken, ProjectSummary[] pProjectSummaries) throws OpenAPIException
    {
    	int max = SettingsBroker.getInstance().getIntSetting("cmee.extframework.projects.max");
    	if(max != 0 && (max < pProjectSummaries.length)) {
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_MAXIMUM_EXCEEDED);
        }

        Project []projects = new Project[pProjectSummaries.length];
        for(int i = 0; i < projects.length; ++i) {
            projects[i] = this.projectRead(pAuthToken, pProjectSummaries[i].getID());
        }

        return projects;
    }

    /**
     * Shared lookup used by the public reads and the update paths; it does no rights check. A
     * factory exception and a null result both become ERR_PROJECT_CANNOT_GET with the ID; only the
     * first carries a cause.
     */
    private Project projectRead(DBconnection pConn, long pId) throws OpenAPIException {
        
        Project lProject = new Project();
        String []lErrors = {String.valueOf(pId)};

        try {
            lProject = projectFactory.getProject(pConn, pId);
        }
        catch(Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET, "SEVERE", lErrors, e);
        }

        if(lProject == null) {
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET, "SEVERE", lErrors, null);
        }
        return lProject;
    }

    /**
     * Applies a full edit to a project in one transaction. The order is: validate fields, check
     * edit rights, merge user lists, require an active leader, and detect open or close
     * transitions against the stored copy. It then rewrites users, saves the project, and rewrites
     * related projects, compliance templates, rejected extractions and produced assets. Null
     * entries in pProjectEntities mean "keep what is stored", and the helpers fill them from the
     * database.
     */
    public Project projectUpdate(AuthTokenBean pAuthToken, Project pProject, 
                    ProjectEntities pProjectEntities) throws APIValidationException, OpenAPIException, Exception {
        
        validateAuthToken(pAuthToken);
        // Cleared before validation so that an end date isValid rejects does not fail the update.
        fixNullDates(pProject);
        DBconnection lConn = null;
        String []lErrors = {String.valueOf(pProject.getID())};

        try {
            lConn = getConnection(pAuthToken);
            // Field validation errors are reported with 9008 here, before rights are checked or
            // anything is written.
            Results lResults = projectFactory.validate(lConn, pProject, false);
            if(! lResults.isSuccess()) {
                throw new APIValidationException(9008, lResults);
            }
            validateCanEdit(lConn, pAuthToken, pProject);
            beginTransaction(lConn);
            // Returns the entity bean with complete leader and member lists: stored links fill a
            // missing list, removed IDs are dropped and added IDs appended.
            pProjectEntities = projectAddUsers(lConn, pAuthToken, pProject, pProjectEntities);
            // Checked after the merge, so removing the last active leader or adding only inactive
            // ones is refused.
            if(! hasLeader(lConn, pProjectEntities.getLeaderIDs())) {
                Results lLeaderResults = new Results();
                lLeaderResults.addError("Project Leader: ", "Project must have an active leader.");
                throw new APIValidationException(9008, lLeaderResults);
            }
            // Evicted so that the read below reflects the stored record; the open and closed
            // comparison that follows depends on seeing the state before this update.
            projectFactory.removeProjectFromCache(lConn,new Long(pProject.getID()));
            Project lOriginal = this.projectRead(lConn, pProject.getID());
            // Closing transition: the end date becomes now and projectClose settles in-process
            // extractions using the caller's deployment decisions, or throws 9008.
            if(pProject.isClosed() && (! lOriginal.isClosed())) {
                pProject.setEndDate(new java.util.Date());
            	projectClose(lConn, pAuthToken, pProject, pProjectEntities.getDeploymentIDs());
            }
            // Reopening transition: the end date is cleared and projectOpen returns deployed
            // extractions to in process.
            if(! pProject.isClosed() && lOriginal.isClosed()) {
                pProject.setEndDate(null);
            	projectOpen(lConn, pAuthToken, pProject);
            }
            // Rewrites leader and member links; it may throw 9011 when a dropped user still has
            // extractions and no reassignment decision covers them.
            projectUpdateUsers(lConn, pAuthToken, pProject, pProjectEntities);
            pProject = projectFactory.saveProject(lConn, pProject);
            // With neither full list supplied, both lists are rebuilt from stored links plus added
            // IDs, then filtered by the removed IDs. When either list is supplied, that list is
            // used as given and only a missing one is read from the database, so both relations
            // are written in full.
            if((pProjectEntities.getParentIDs() == null) && (pProjectEntities.getChildIDs() == null)) {
                pProjectEntities = projectAddRelatedProjects(lConn, pProject, pProjectEntities);
                if(pProjectEntities.getRemovedParentIDs() != null) {
                    pProjectEntities = projectRemoveRelatedProjects(pProject, pProjectEntities, true);
                }
                if(pProjectEntities.getRemovedChildIDs() != null) {
                    pProjectEntities = projectRemoveRelatedProjects(pProject, pProjectEntities, false);
                }
            }
            else {
                if(pProjectEntities.getParentIDs() == null) {
                     pProjectEntities.setParentIDs(projectReadParentProjectIDs(lConn, pProject));
                }
                if(pProjectEntities.getChildIDs() == null) {
                     pProjectEntities.setChildIDs(projectReadChildProjectIDs(lConn, pProject));
                }
            }
            // Writes the parent and child lists settled above; children that are also listed as
            // parents are dropped there.
            projectUpdateRelatedProjects(lConn, pAuthToken, pProject, pProjectEntities);
            // The template right is checked only when templates are being added; it opens its own
            // connection, separate from the open transaction.
            if((pProjectEntities.getAddedComplianceTemplateIDs() != null) &&
            (pProjectEntities.getAddedComplianceTemplateIDs().length > 0)){
            	validateCanApplyTemplate(pAuthToken, pProject);
            }
		    // Builds the full template list from the stored templates plus the added ones;
		    // removals then filter that list, so the add step must run first.
		    pProjectEntities = projectAddAppliedComplianceTemplates(lConn, pProject, pProjectEntities);
		    if(pProjectEntities.getRemovedComplianceTemplateIDs() != null) {
			    pProjectEntities = projectRemoveAppliedComplianceTemplates(lConn, pProject, pProjectEntities);
		    }
		    projectUpdateComplianceTemplates(lConn, pAuthToken, pProject, pProjectEntities);
            // Only extractions that belong to this project are marked rejected; other IDs are
            // skipped.
            if(pProjectEntities.getRejectedIDs() != null) {
            	projectUpdateExtractions(lConn, pProject, pProjectEntities);
            }
            // Removals without a full asset list start from the stored assets the caller can view,
            // then drop the removed IDs.
            if((pProjectEntities.getAssetIDs() == null) && (pProjectEntities.getRemovedAssetIDs() != null)) {
                pProjectEntities.setAssetIDs(projectReadProducedAssetIDs(this.getUser(pAuthToken), lConn, pProject));
                pProjectEntities = projectRemoveProducedAssets(pProject, pProjectEntities);
            }
            // Before writing, assets the caller cannot see are appended so the rewrite keeps them.
            // Example: stored {1,2,3}, caller can view 1 and 2 and sends {1}, giving {1,3}.
            if(pProjectEntities.getAssetIDs() != null) {
            	projectUpdateProducedAssets(lConn, pProject, 
                                projectReadProducedAssetsNoRead(lConn, pAuthToken, pProject, pProjectEntities), pAuthToken);
            }            
            commit(lConn);
        }
        catch(APIValidationException ex) {
            throw ex;
        }
        catch(OpenAPIException oe) {
            // Inner OpenAPIExceptions are wrapped once more so the caller sees ERR_PROJECT_UPDATE
            // with the project ID, while the inner error stays as the cause.
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE, "SEVERE", lErrors, oe);
        }
        catch(Exception ex) {
        	throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE, "SEVERE", lErrors, ex);
        }
        finally {
            cleanupConnection(lConn);
        }
        
        return pProject;
    }

    /**
     * Returns the project's extractions after a project-specific read check, delegating to the
     * private overload on the same connection.
     */
    public Extraction[] projectReadExtractions(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {

        validateAuthToken(pAuthToken);
        DBconnection lConn = null;
        String []lErrors = {String.valueOf(pProject.getID())};

        try {
            lConn = getConnection(pAuthToken);
            validateCanRead(lConn, pAuthToken, pProject);
            return projectReadExtractions(pAuthToken, lConn, pProject);
        }
        catch(Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET_EXTRACTIONS, "SEVERE", lErrors, e);
        }
        finally {
            cleanupConnection(lConn);
        }

    }

    /**
     * Keeps only the extractions whose asset the token's user may view, preserving the factory's
     * order; a failure in any permission check aborts the call.
     */
    private Extraction[] projectReadExtractions(
            AuthTokenBean pAuthToken, DBconnection pConn, Project pProject) throws OpenAPIException {

        String []lErrors = {String.valueOf(pProject.getID())};

        ISecUser lSecUser = this.getUser(pAuthToken);
        List lExWithPermissions = new ArrayList();
        try {
            List lExtractions = projectFactory.getExtractions(pConn, pProject.getID());
            for(int i = 0; i < lExtractions.size(); ++i) {
                Extraction lEx = (Extraction) lExtractions.get(i);
                if(AssetChecker.getInstance().canView(pConn, lSecUser, lEx.getAssetID())) {
                    lExWithPermissions.add(lEx);
                }
            }
            Extraction[] exArray = new Extraction[lExWithPermissions.size()];
            lExWithPermissions.toArray(exArray);
            return exArray;
        }
        catch(Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET_EXTRACTIONS, "SEVERE", lErrors, e);
        }
    }


    /**
     * Returns, as strings, the asset IDs of the extractions whose assets the caller may view. No
     * deduplication is done, so an asset used by two extractions appears twice.
     */
    public String[] projectReadExtractionAssetIDs(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        validateAuthToken(pAuthToken);
        ISecUser lSecUser = getUser(pAuthToken);
        String []lErrors = {String.valueOf(pProject.getID())};

        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);
            validateCanRead(lConn, pAuthToken, pProject);
            List lExtractions = projectFactory.getExtractions(lConn, pProject.getID());
            for(int i = 0; i < lExtractions.size(); ++i) {
                Extraction lEx = (Extraction) lExtractions.get(i);
                // Removing in place shifts later entries left, so i is stepped back to test the
                // element that moved into this slot. Example: [a,b,c] with a hidden removes index
                // 0, i becomes -1 and then 0, so b is checked next.
                if(! AssetChecker.getInstance().canView(lConn, lSecUser, lEx.getAssetID())) {
                    lExtractions.remove(i);
                    i--;
                }			
            }		
            String []lIDs = new String[lExtractions.size()];
            for(int i = 0; i < lExtractions.size(); ++i) {
                Extraction lEx = (Extraction) lExtractions.get(i);
                lIDs[i] = String.valueOf(lEx.getAssetID());
            }		
            return lIDs;
        }
        catch(Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET_EXTRACTIONS, "SEVERE", lErrors, e);
        }
        finally {
            cleanupConnection(lConn);
        }
    }
    
    
    /**
     * Returns the project's ProjectAsset records whose IDs the caller may view, using the same
     * in-place removal and step-back as projectReadExtractionAssetIDs.
     */
    public ProjectAsset[] projectReadAssets(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        validateAuthToken(pAuthToken);
        ISecUser lSecUser = getUser(pAuthToken);
        String []lErrors = {String.valueOf(pProject.getID())};

        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);
            validateCanRead(lConn, pAuthToken, pProject);
            List lProjectAssets = projectFactory.getProjectAssets(lConn, pProject.getID());  
            for(int i = 0; i < lProjectAssets.size(); ++i) {
                ProjectAsset lProjectAsset = (ProjectAsset) lProjectAssets.get(i);
                if(! AssetChecker.getInstance().canView(lConn, lSecUser, lProjectAsset.getID())) {
                    lProjectAssets.remove(i);
                    i--;
                }			
            }		
            ProjectAsset []lIDs = new ProjectAsset[lProjectAssets.size()];
            for(int i = 0; i < lProjectAssets.size(); ++i) {
            	ProjectAsset lProjectAsset = (ProjectAsset) lProjectAssets.get(i);
                lIDs[i] = lProjectAsset;
            }		
            return lIDs;
        }
        catch(Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET_EXTRACTIONS, "SEVERE", lErrors, e);
        }
        finally {
            cleanupConnection(lConn);
        }
    }
    
    /**
     * Rewrites the project's template links (relationship 116) from the list held by
     * _getComplianceTemplateIDs, which the add and remove helpers build. Duplicates are dropped in
     * first-seen order, and a null list writes nothing.
     */
    private void projectUpdateComplianceTemplates(
    		DBconnection pConn, AuthTokenBean pAuthToken, 
    		Project pProject, ProjectEntities pProjectEntities) throws OpenAPIException {
        
        String []lErrors = {String.valueOf(pProject.getID())};

        try {
            ILinkedEntity lLinkedEntity = LinkBroker.getLinkedEntity(pProject);
            
            if(pProjectEntities._getComplianceTemplateIDs() != null){
            	
            	List lTempAssets = Arrays.asList(pProjectEntities._getComplianceTemplateIDs());
        		List lAssetList = new ArrayList();
        		for(int i = 0; i < lTempAssets.size(); i++){

        			if(!lAssetList.contains(lTempAssets.get(i))){

        				lAssetList.add(lTempAssets.get(i));

        			}
        		}
        		String[] lAssetIDs = new String[lAssetList.size()];
        		lAssetList.toArray(lAssetIDs);

            	
                TreeMap lMap = new TreeMap();
                List lEntities = new ArrayList();

                lMap.put("IDs", lAssetIDs);
                // The relationship ID travels as a string because processLinks parses every map's
                // RelationshipID with Long.parseLong.
                lMap.put("RelationshipID", String.valueOf(116L));
                lMap.put("entityType", "compliancetemplate");
                lMap.put("entity", pProject);
                lEntities.add(lMap);
                
                processLinks(pConn, lEntities, lLinkedEntity, pAuthToken);

            }
            
        }
        catch(Exception e) {
        	
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE_EXTRACTIONS, "SEVERE", lErrors, e);
    
        }
    }
    
    /**
     * Reads the assets associated with the project under relationship 116, the relation that
     * projectUpdateComplianceTemplates writes, as RelatedEntity records; no rights check is made
     * here.
     */
    private RelatedEntity[] projectReadAppliedComplianceTemplates(
    		DBconnection pConn, Project pProject) throws OpenAPIException {
    	
        List lPrescribedAssets = new ArrayList();
        
    	lPrescribedAssets.addAll(ProjectFactory.getInstance().getAssociatedAssets(pConn, pProject.getID(), 116L));
    	RelatedEntity[] lRel = new RelatedEntity[lPrescribedAssets.size()];
    	lPrescribedAssets.toArray(lRel);
    	return lRel;
    	
    }
    
    /**
     * Public read of the applied templates after a project-specific read check; errors are logged
     * and reported as ERR_PROJECT_UNABLE_TO_GET_COMPLIANCE_TEMPLATES.
     */
    public RelatedEntity[] projectReadAppliedComplianceTemplates(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
    	
        validateAuthToken(pAuthToken);
        DBconnection lConn = null;
        String []lErrors = {String.valueOf(pProject.getID())};
        
        try {
        	
            lConn = getConnection(pAuthToken);
            validateCanRead(lConn, pAuthToken, pProject);
            RelatedEntity[] assets = projectReadAppliedComplianceTemplates(lConn, pProject);

        	return assets;
        
        }
        catch(Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UNABLE_TO_GET_COMPLIANCE_TEMPLATES, "SEVERE", lErrors, e);
        }
        finally{
        	
        	cleanupConnection(lConn);
        	
        }
    
    }
    
    /**
     * Collects the assets that the applied templates point to. For each template, its SECONDARY
     * related assets under Assets-to-be-Used, Required-Environments and Processes-to-be-Followed
     * are added in that order. An asset reached through several templates or relations appears
     * more than once.
     */
    public Asset[] projectReadPrescribedAssets(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
    	
        validateAuthToken(pAuthToken);
        DBconnection lConn = null;
        String []lErrors = {String.valueOf(pProject.getID())};
        
        // Runs the public template read first, which opens and closes its own connection and
        // applies the read check, so no templates means an empty array without opening a second
        // connection.
        RelatedEntity []complianceTemplates = projectReadAppliedComplianceTemplates(pAuthToken, pProject);
        
        if(complianceTemplates == null || complianceTemplates.length == 0){
        	
        	return new Asset[0];
        
        }
                
        try {
        	
            lConn = getConnection(pAuthToken);
            // The read check is repeated on the new connection before the template assets are
            // loaded.
            validateCanRead(lConn, pAuthToken, pProject);
            
            List lPrescribedAssets = new ArrayList();
            
            for(int i = 0; i < complianceTemplates.length; i++){
            	
            	RelatedEntity cur = complianceTemplates[i];
            	            
	            Asset lAsset = AssetFactory.getInstance().get(lConn, cur.getEntityID());
	            lPrescribedAssets.addAll(lAsset.getRelatedAssets(lConn, "Assets-to-be-Used", "SECONDARY"));
	            lPrescribedAssets.addAll(lAsset.getRelatedAssets(lConn, "Required-Environments", "SECONDARY"));
	            lPrescribedAssets.addAll(lAsset.getRelatedAssets(lConn, "Processes-to-be-Followed", "SECONDARY"));
            
            }
            
            return (Asset []) lPrescribedAssets.toArray(new Asset[0]);
        
        }
        catch(Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET_PRODUCED_ASSETS, "SEVERE", lErrors, e);
        }
        finally{
        	
        	cleanupConnection(lConn);
        	
        }
    
    }
    
    /**
     * Returns the assets linked to the project under relationship 105, keeping only those the
     * caller may view.
     */
    public Asset[] projectReadProducedAssets(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
    	
        validateAuthToken(pAuthToken);
        ISecUser lSecUser = getUser(pAuthToken);
        String []lErrors = {String.valueOf(pProject.getID())};
        DBconnection lConn = null;
        
        try {
        	
            lConn = getConnection(pAuthToken);
            validateCanRead(lConn, pAuthToken, pProject);
        	
        	EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
            List linkImpls = linkBroker.getLinkedEntities(lConn, pProject, "asset");
            // Filters the fetched asset links to relationship 105, the produced-asset relation
            // that projectUpdateProducedAssets writes.
            List lAllAssets = processLinks(linkImpls, 105L);
            List lAssetsWithRights = new ArrayList();
            for(int i = 0; i < lAllAssets.size(); i++){
            	
            	Asset lAsset  = (Asset) lAllAssets.get(i);
            	if(AssetChecker.getInstance().canView(lConn, lSecUser, lAsset.getID())){
            	
            		lAssetsWithRights.add(lAsset);
            	
            	}
            	
            }
            Asset []assetsArray = new Asset[lAssetsWithRights.size()];
            lAssetsWithRights.toArray(assetsArray);
            return assetsArray;
            
        }
        catch(Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET_PRODUCED_ASSETS, "SEVERE", lErrors, e);
        }
        finally{
        	
        	cleanupConnection(lConn);
        	
        }
    
    }

    /**
     * Prepares the asset list for a rewrite by appending the IDs of linked assets the caller
     * cannot view, so that saving the caller's list does not unlink them. It requires getAssetIDs
     * to be non-null, which the caller checks. A hidden ID the caller already sent ends up twice;
     * the write step removes duplicates.
     */
    private ProjectEntities projectReadProducedAssetsNoRead(
    		DBconnection pConn, AuthTokenBean pAuthToken, Project pProject, ProjectEntities pProjectEntities) throws OpenAPIException {
    	
        ISecUser lSecUser = getUser(pAuthToken);
        String []lErrors = {String.valueOf(pProject.getID())};
        List lSaveAssetIDs = new ArrayList();
        
    	String []lIDs = pProjectEntities.getAssetIDs();
    	for(int i = 0; i < lIDs.length; i++){
    		
    		lSaveAssetIDs.add(lIDs[i]);
    		
    	}
        
        try {
        	
        	EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
            List linkImpls = linkBroker.getLinkedEntities(pConn, pProject, "asset");
        	List lAssets = processLinks(linkImpls, 105L);
            for(int i = 0; i < lAssets.size(); i++) {
                Asset lAsset = (Asset) lAssets.get(i);
                if(! AssetChecker.getInstance().canView(pConn, lSecUser, lAsset.getID())) {
                	lSaveAssetIDs.add(String.valueOf(lAsset.getID()));
                }			
                
            }
            String[] lAssetIDs = new String[lSaveAssetIDs.size()];
            lSaveAssetIDs.toArray(lAssetIDs);
            pProjectEntities.setAssetIDs(lAssetIDs);
            return pProjectEntities;
            
        }
        catch(Exception e) {
        	e.printStackTrace();
        	DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET_PRODUCED_ASSETS, "SEVERE", lErrors, e);
        }
    
    }
    
    /**
     * Returns the IDs of the project's relationship 105 assets that pUser may view, dropping the
     * others in place with the same index step-back.
     */
    private String[] projectReadProducedAssetIDs(
    		ISecUser pUser, DBconnection pConn, Project pProject) throws OpenAPIException {
        String []lErrors = {String.valueOf(pProject.getID())};
        
        try {
            EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
            List linkImpls = linkBroker.getLinkedEntities(pConn, pProject, "asset");
        	List lAssets = processLinks(linkImpls, 105L);
            for(int i = 0; i < lAssets.size(); i++) {
                Asset lAsset = (Asset) lAssets.get(i);
                if(! AssetChecker.getInstance().canView(pConn, pUser, lAsset.getID())) {
                    lAssets.remove(i);
                    i--;
                }			
                
            }
            String []lIDs = new String[lAssets.size()];
            for(int i = 0; i < lAssets.size(); i++) {
                Asset lAsset = (Asset) lAssets.get(i);
                lIDs[i] = String.valueOf(lAsset.getID());
            }
            return lIDs;
        }
        catch(Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET_PRODUCED_ASSETS, "SEVERE", lErrors, e);
        }
    }

    /**
     * Checks only the general read right (no project is passed) before returning the viewable
     * produced asset IDs; any failure becomes a LoggableException.
     */
    public String[] projectReadProducedAssetIDs(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException
    {
        validateAuthToken(pAuthToken);
        ISecUser lSecUser = getUser(pAuthToken);

        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);
            validateCanRead(lConn, pAuthToken);
            return projectReadProducedAssetIDs(lSecUser, lConn, pProject);
        }
        catch(Exception ex) {
            throw new LoggableException(ex);
        }
        finally {
            cleanupConnection(lConn);
        }
    }

    /**
     * Marks the listed extractions REJECTED and clears their rejection date, but only those
     * belonging to this project. Membership is tested on the parsed ID's string form, so "007"
     * matches extraction 7. A non-numeric ID fails the whole step as
     * ERR_PROJECT_UPDATE_EXTRACTIONS.
     */
    private void projectUpdateExtractions(DBconnection pConn, Project pProject, 
            ProjectEntities pProjectEntities) throws OpenAPIException {
        
        String []lErrors = {String.valueOf(pProject.getID())};

        try {
        	
        	if(pProjectEntities.getRejectedIDs() != null){
        		
        		List lProjectExtractionIDs = new ArrayList();
        		List lProjectExtractions = projectFactory.getExtractions(pConn, pProject.getID());
        		for(int i = 0; i < lProjectExtractions.size(); i++){
        			Extraction lProjectEx = (Extraction) lProjectExtractions.get(i);
        			lProjectExtractionIDs.add(String.valueOf(lProjectEx.getID()));
        		}
        		
        		for(int i = 0; i < pProjectEntities.getRejectedIDs().length; i++){
        			
        			long lRejectedID = Long.parseLong(pProjectEntities.getRejectedIDs()[i]);
        			// IDs of extractions from other projects are skipped rather than reported.
        			if(!lProjectExtractionIDs.contains(String.valueOf(lRejectedID))){
        				continue;
        			}
        			Extraction lEx = ExtractionFactory.getInstance().load(pConn, lRejectedID);
        			lEx.setStatus("REJECTED");
        			lEx.setRejectionDate(null);
        			ExtractionFactory.getInstance().save(pConn, lEx);
        				
        		}
        			
        	}
        	
        }
        catch(Exception e) {
        	
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE_EXTRACTIONS, "SEVERE", lErrors, e);
    
        }
    }
    
    /**
     * Rewrites the produced-asset links (relationship 105) from getAssetIDs after removing
     * duplicates in first-seen order; a null list writes nothing.
     */
    private void projectUpdateProducedAssets(
    		DBconnection pConn, Project pProject,
    		ProjectEntities pProjectEntities, AuthTokenBean pAuthToken) 
    				throws APIValidationException, OpenAPIException {
        
        String []lErrors = {String.valueOf(pProject.getID())};

        try {
            ILinkedEntity lLinkedEntity = LinkBroker.getLinkedEntity(pProject);
            
            if(pProjectEntities.getAssetIDs() != null){
            	
            	List lTempAssets = Arrays.asList(pProjectEntities.getAssetIDs());
        		List lAssetList = new ArrayList();
        		for(int i = 0; i < lTempAssets.size(); i++){

        			if(!lAssetList.contains(lTempAssets.get(i))){

        				lAssetList.add(lTempAssets.get(i));

        			}
        		}
        		String[] lAssetIDs = new String[lAssetList.size()];
        		lAssetList.toArray(lAssetIDs);

            	
                TreeMap lMap = new TreeMap();
                List lEntities = new ArrayList();

                lMap.put("IDs", lAssetIDs);
                lMap.put("RelationshipID", String.valueOf(105L));
                lMap.put("entityType", "asset");
                lMap.put("entity", pProject);
                lEntities.add(lMap);

                processLinks(pConn, lEntities, lLinkedEntity, pAuthToken);

            }
            
        }
        catch(Exception e) {
        	
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE_EXTRACTIONS, "SEVERE", lErrors, e);
    
        }
    }


    /**
     * Returns the project's members after a project-specific read check; errors are wrapped in
     * LoggableException.
     */
    public RbacRegistrySecUserBean[] projectReadMembers(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        validateAuthToken(pAuthToken);
       
        DBconnection lConn = null;
        
        try {
            lConn = getConnection(pAuthToken);
            validateCanRead(lConn, pAuthToken, pProject);
			
            return projectReadMembers(lConn, pAuthToken, pProject);
        }
        catch(Exception ex) {
            throw new LoggableException(ex);
        }
        finally {
            cleanupConnection(lConn);
        }		
    }

    /**
     * Wraps each user linked under relationship 109 in an RbacRegistrySecUserBean. processLinks
     * already unwraps SecUserEntity, and each result must be a CMEESecUser or the cast fails and
     * is reported as ERR_PROJECT_CANNOT_GET_USERS.
     */
    private RbacRegistrySecUserBean[] projectReadMembers(
                DBconnection pConn, AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        
        String []lErrors = {String.valueOf(pProject.getID())};
        
        try {
            EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
            List linkImpls = linkBroker.getLinkedEntities(pConn, pProject, "user");
        	List lUsers = processLinks(linkImpls, 109L);         
            RbacRegistrySecUserBean []usersArray = new RbacRegistrySecUserBean[lUsers.size()];
            for(int i=0; i < usersArray.length; i++) {
                usersArray[i] = new RbacRegistrySecUserBean((CMEESecUser)lUsers.get(i));
            }
            return usersArray;
        }
        catch(Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET_USERS, "SEVERE", lErrors, e);
        }
    }
    
    /**
     * Filters the template list prepared by projectAddAppliedComplianceTemplates, keeping entries
     * not in the removed list and keeping their order. It must run after that helper, because a
     * null template list makes Arrays.asList throw and the call fails as
     * ERR_PROJECT_UNABLE_TO_EDIT_PROJECT.
     */
    private ProjectEntities projectRemoveAppliedComplianceTemplates(
    		DBconnection pConn, Project pProject, 
    		ProjectEntities pEntities) throws OpenAPIException {

        String []lErrors = {String.valueOf(pProject.getID())};
        List lNewComplianceTemplatesList = new ArrayList();
        List lComplianceTemplatesList = new ArrayList();
        
        try {

        	// A null removal list is treated as empty, so the template list passes through
        	// unchanged.
        	if(pEntities.getRemovedComplianceTemplateIDs() == null) {
        		
        		pEntities.setRemovedComplianceTemplateIDs(new String[]{});
        	
        	}
        	lComplianceTemplatesList = Arrays.asList(pEntities._getComplianceTemplateIDs());
        	
        	boolean lFound = false;
            String[] removedTemplateIDs = pEntities.getRemovedComplianceTemplateIDs();
            
            for(int i = 0; i < lComplianceTemplatesList.size(); i++){

            	String template = (String) lComplianceTemplatesList.get(i);
            	lFound = false;
            	
            	for(int j = 0; j < removedTemplateIDs.length; j++){
            		
            		if(removedTemplateIDs[j].equals(template)){
            			
            			lFound = true;
            			break;
            		
            		}
            			
            	}
            	
            	if( !lFound ){
            		
            		lNewComplianceTemplatesList.add(template);
            	
            	}

            }
        	
        	pEntities._setComplianceTemplateIDs((String[]) lNewComplianceTemplatesList.toArray(new String[0]));

        	return pEntities;
        	
        }
        catch(Exception e) {
            
        	throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UNABLE_TO_EDIT_PROJECT, "SEVERE", lErrors, e);
        
        }
    }
    
    /**
     * Sets the working template list to the stored template IDs followed by the added ones.
     * Duplicates can arise here and are dropped in projectUpdateComplianceTemplates.
     */
    private ProjectEntities projectAddAppliedComplianceTemplates(
    		DBconnection pConn, Project pProject, 
    		ProjectEntities pEntities) throws OpenAPIException {

        String []lErrors = {String.valueOf(pProject.getID())};
        List lNewComplianceTemplatesList = new ArrayList();
        
        try {

            // A null added list becomes empty so the rest of the update can read it without null
            // checks.
            if(pEntities.getAddedComplianceTemplateIDs() == null)
            	pEntities.setAddedComplianceTemplateIDs(new String[]{});

            RelatedEntity[] appliedTemplates = projectReadAppliedComplianceTemplates(pConn, pProject);
            for(int i = 0; i < appliedTemplates.length; i++){

                lNewComplianceTemplatesList.add(String.valueOf(appliedTemplates[i].getEntityID()));

            }
            
            lNewComplianceTemplatesList.addAll(
                    Arrays.asList(pEntities.getAddedComplianceTemplateIDs()));
            pEntities._setComplianceTemplateIDs((String[]) lNewComplianceTemplatesList.toArray(new String[0]));

            return pEntities;
		
        }
        catch(Exception e) {
            
        	throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UNABLE_TO_EDIT_PROJECT, "SEVERE", lErrors, e);
        
        }
    }
    
    /**
     * Produces the final leader and member lists as (current minus removed) followed by added.
     * Missing current lists are read from stored links first, and those reads sit outside the try,
     * so their errors propagate unwrapped. Example: leaders {1,2}, removed {2}, added {3} gives
     * {1,3}. Duplicates from re-adding are removed later by projectUpdateUsers.
     */
    private ProjectEntities projectAddUsers(
            DBconnection pConn, AuthTokenBean pAuthToken, Project pProject, 
                            ProjectEntities pEntities) throws OpenAPIException {

        String []lErrors = {String.valueOf(pProject.getID())};
        List lNewLeaderIDs = new ArrayList();
        List lNewMemberIDs = new ArrayList();
        List lLeaderList = new ArrayList();
        List lMemberList = new ArrayList();
        List lRemovedLeaders = new ArrayList();
        List lRemovedMembers = new ArrayList();
        
        if(pEntities.getLeaderIDs() == null)
        	pEntities.setLeaderIDs(projectReadLeaderIDs(pConn, pAuthToken, pProject));
        if(pEntities.getMemberIDs() == null)
        	pEntities.setMemberIDs(projectReadMemberIDs(pConn, pProject));
        
        try {

            // Empty arrays replace null added lists, so the append loops below need no null
            // checks.
            if(pEntities.getAddedLeaderIDs() == null)
                pEntities.setAddedLeaderIDs(new String[]{});
            if(pEntities.getAddedMemberIDs() == null)
                pEntities.setAddedMemberIDs(new String[]{});
            
            if(pEntities.getRemovedLeaderIDs() != null)
                lRemovedLeaders = Arrays.asList(pEntities.getRemovedLeaderIDs());
            if(pEntities.getRemovedMemberIDs() != null)
                lRemovedMembers = Arrays.asList(pEntities.getRemovedMemberIDs());
            
            if(pEntities.getLeaderIDs() != null)
                lLeaderList = Arrays.asList(pEntities.getLeaderIDs());
            if(pEntities.getMemberIDs() != null)
                lMemberList = Arrays.asList(pEntities.getMemberIDs());
            
            for(int i = 0; i < lLeaderList.size(); i++){
                
                if(!lRemovedLeaders.contains(lLeaderList.get(i))){
                    
                    lNewLeaderIDs.add(lLeaderList.get(i));
                    
                }
            }
            for(int i = 0; i < lMemberList.size(); i++){
                
                if(!lRemovedMembers.contains(lMemberList.get(i))){
                    
                    lNewMemberIDs.add(lMemberList.get(i));
                    
                }
            }
            
            for(int i = 0; i < pEntities.getAddedLeaderIDs().length; i++){
                
                lNewLeaderIDs.add(pEntities.getAddedLeaderIDs()[i]);
                
            }
            for(int i = 0; i < pEntities.getAddedMemberIDs().length; i++){
                
                lNewMemberIDs.add(pEntities.getAddedMemberIDs()[i]);
                
            }
            
            String[] lNewLeaderArray = new String[lNewLeaderIDs.size()];
            lNewLeaderIDs.toArray(lNewLeaderArray);
            String[] lNewMemberArray = new String[lNewMemberIDs.size()];
            lNewMemberIDs.toArray(lNewMemberArray);
            
            pEntities.setLeaderIDs(lNewLeaderArray);
            pEntities.setMemberIDs(lNewMemberArray);
            
            return pEntities;
		
        }
        catch(Exception e) {
            
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UNABLE_TO_EDIT_PROJECT, "SEVERE", lErrors, e);
        
        }
    }
    
    /**
     * Drops the removed IDs from the leader or member list, depending on pIsLeader. An empty
     * leader result throws ERR_PROJECT_MUST_HAVE_PROJECT_LEADER, but because that happens inside
     * the try it reaches the caller wrapped as ERR_PROJECT_UNABLE_TO_EDIT_PROJECT.
     */
    private ProjectEntities projectRemoveUsers(Project pProject, 
    		ProjectEntities pEntities, boolean pIsLeader) throws OpenAPIException {
        
        String []lErrors = {String.valueOf(pProject.getID())};
        
        try {

        	List lCurrentList = new ArrayList();
        	List lNewList = new ArrayList();
        	List lRemoveList = new ArrayList();
        	if(pIsLeader){
        		
        		lRemoveList = Arrays.asList(pEntities.getRemovedLeaderIDs());
        		lCurrentList = Arrays.asList(pEntities.getLeaderIDs());
        		
        	}
        	else{
        		
        		lRemoveList = Arrays.asList(pEntities.getRemovedMemberIDs());
        		lCurrentList = Arrays.asList(pEntities.getMemberIDs());
        		
        	}
        	
        	for(int i = 0; i < lCurrentList.size(); i++){
        		
        		if(!lRemoveList.contains(lCurrentList.get(i))){
        			
        			lNewList.add(lCurrentList.get(i));
        			
        		}
        		
        	}
        	
        	if(pIsLeader && (lNewList.size() == 0)){
                throw new OpenAPIException(OAPIMessages.ERR_PROJECT_MUST_HAVE_PROJECT_LEADER);
        	}
        	
        	String []lNewIDs = new String[lNewList.size()];
            lNewList.toArray(lNewIDs);
            
        	if(pIsLeader){
        		
        		pEntities.setLeaderIDs(lNewIDs);
        		
        	}
        	else{
        		
        		pEntities.setMemberIDs(lNewIDs);
        		
        	}
            return pEntities;
        
        }
        catch(Exception e) {
            
        	throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UNABLE_TO_EDIT_PROJECT, "SEVERE", lErrors, e);
        
        }
    }
    
    /**
     * Builds full parent and child lists from the stored links plus added IDs. An added ID is
     * ignored when the project already has it as either a parent or a child, so one project cannot
     * hold both roles through this path. Example: parents {10}, children {20}, added parents
     * {20,30} gives parents {10,30}.
     */
    private ProjectEntities projectAddRelatedProjects(
            DBconnection pConn, Project pProject, 
                            ProjectEntities pEntities) throws OpenAPIException {

        String []lErrors = {String.valueOf(pProject.getID())};
        List lNewParentIDs = new ArrayList();
        List lNewChildIDs = new ArrayList();
        List lParentList = new ArrayList();
        List lChildList = new ArrayList();
        
        try {

            if(pEntities.getAddedParentIDs() == null)
            	pEntities.setAddedParentIDs(new String[]{});
            if(pEntities.getAddedChildIDs() == null)
            	pEntities.setAddedChildIDs(new String[]{});
 
            // Stored relations are read fresh from links, which is why projectUpdate calls this
            // only when the caller gave neither full list.
            lParentList = Arrays.asList(projectReadParentProjectIDs(pConn, pProject));
            lChildList = Arrays.asList(projectReadChildProjectIDs(pConn, pProject));
            
            for(int i = 0; i < lParentList.size(); i++){
                
                lNewParentIDs.add(lParentList.get(i));
                
            }
            
            for(int i = 0; i < lChildList.size(); i++){
                
                lNewChildIDs.add(lChildList.get(i));
                
            }
            
            for(int i = 0; i < pEntities.getAddedParentIDs().length; i++){
                
                if(!lParentList.contains(pEntities.getAddedParentIDs()[i]) && !lChildList.contains(pEntities.getAddedParentIDs()[i])){
                
                    lNewParentIDs.add(pEntities.getAddedParentIDs()[i]);
                    
                }
            }
                        
            for(int i = 0; i < pEntities.getAddedChildIDs().length; i++){
                
                if(!lParentList.contains(pEntities.getAddedChildIDs()[i]) && !lChildList.contains(pEntities.getAddedChildIDs()[i])){
                    
                    lNewChildIDs.add(pEntities.getAddedChildIDs()[i]);
                    
                }
            }
            
            String[] lNewParentArray = new String[lNewParentIDs.size()];
            lNewParentIDs.toArray(lNewParentArray);
            String[] lNewChildArray = new String[lNewChildIDs.size()];
            lNewChildIDs.toArray(lNewChildArray);
            
            pEntities.setParentIDs(lNewParentArray);
            pEntities.setChildIDs(lNewChildArray);
            
            return pEntities;
		
        }
        catch(Exception e) {
            
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UNABLE_TO_EDIT_PROJECT, "SEVERE", lErrors, e);
        
        }
    }
    
    /**
     * Drops the removed IDs from the parent list when pIsParent is true and from the child list
     * otherwise, keeping order; the matching removed array must be non-null, which projectUpdate
     * checks before calling.
     */
    private ProjectEntities projectRemoveRelatedProjects(
    		Project pProject, ProjectEntities pEntities, boolean pIsParent) throws OpenAPIException {
            
            String []lErrors = {String.valueOf(pProject.getID())};
            
            try {
    
            	List lCurrentList = new ArrayList();
            	List lNewList = new ArrayList();
            	List lRemoveList = new ArrayList();
            	
            	if(pIsParent){
            		
            		lRemoveList = Arrays.asList(pEntities.getRemovedParentIDs());
            		lCurrentList = Arrays.asList(pEntities.getParentIDs());
            		
            	}
            	else{
            		
            		lRemoveList = Arrays.asList(pEntities.getRemovedChildIDs());
            		lCurrentList = Arrays.asList(pEntities.getChildIDs());
            		
            	}
            	
            	for(int i = 0; i < lCurrentList.size(); i++){
            		
            		if(!lRemoveList.contains(lCurrentList.get(i))){
            			
            			lNewList.add(lCurrentList.get(i));
            			
            		}
            		
            	}
            	
            	String []lNewIDs = new String[lNewList.size()];
                lNewList.toArray(lNewIDs);
                
            	if(pIsParent){
            		
            		pEntities.setParentIDs(lNewIDs);
            		
            	}
            	else{
            		
            		pEntities.setChildIDs(lNewIDs);
            		
            	}
                return pEntities;
            
            }
            catch(Exception e) {
                
            	throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UNABLE_TO_EDIT_PROJECT, "SEVERE", lErrors, e);
            
            }
        }

    /**
     * Drops getRemovedAssetIDs entries from getAssetIDs; both must be non-null, which
     * projectUpdate ensures by filling the asset list first.
     */
    private ProjectEntities projectRemoveProducedAssets(
    		Project pProject, ProjectEntities pEntities) throws OpenAPIException {
            
            String []lErrors = {String.valueOf(pProject.getID())};
            
            try {
    
            	List lCurrentList = new ArrayList();
            	List lNewList = new ArrayList();
            	List lRemoveList = new ArrayList();
            	    		
            	lRemoveList = Arrays.asList(pEntities.getRemovedAssetIDs());
            	lCurrentList = Arrays.asList(pEntities.getAssetIDs());
            	
            	for(int i = 0; i < lCurrentList.size(); i++){
            		
            		if(!lRemoveList.contains(lCurrentList.get(i))){
            			
            			lNewList.add(lCurrentList.get(i));
            			
            		}
            		
            	}
            	
            	String []lNewIDs = new String[lNewList.size()];
                lNewList.toArray(lNewIDs);
                
            	pEntities.setAssetIDs(lNewIDs);
                return pEntities;
            
            }
            catch(Exception e) {
                
            	throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UNABLE_TO_EDIT_PROJECT, "SEVERE", lErrors, e);
            
            }
        }
    
    /**
     * Returns member IDs after a project-specific read check; errors are wrapped in
     * LoggableException.
     */
    public String[] projectReadMemberIDs(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        validateAuthToken(pAuthToken);
       
        DBconnection lConn = null;
        
        try {
            lConn = getConnection(pAuthToken);
            validateCanRead(lConn, pAuthToken, pProject);
			
            return projectReadMemberIDs(lConn, pProject);
        }
        catch(Exception ex) {
            throw new LoggableException(ex);
        }
        finally {
            cleanupConnection(lConn);
        }		
    }

    /**
     * Converts the relationship 109 users to ID strings; these strings are what membership tests
     * elsewhere compare against String.valueOf of numeric IDs.
     */
    private String[] projectReadMemberIDs(
                DBconnection pConn, Project pProject) throws OpenAPIException {
        
        String []lErrors = {String.valueOf(pProject.getID())};
        
        try {
            EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
            List linkImpls = linkBroker.getLinkedEntities(pConn, pProject, "user");
        	List lUsers = processLinks(linkImpls, 109L) ;           
            String []lIDs = new String[lUsers.size()];
            for(int i=0; i < lUsers.size(); i++) {
            	com.renrevik.enterprise.secureuser.SecUser  lUser = (com.renrevik.enterprise.secureuser.SecUser)lUsers.get(i);
                lIDs[i] = String.valueOf(lUser.getID());
            }
            return lIDs;
        }
        catch(Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET_USERS, "SEVERE", lErrors, e);
        }
    }
    
    /**
     * Returns the users linked under the given relationship ID. The copy into a SecUser array
     * fails if an entity is not a SecUser, and that is reported as ERR_PROJECT_CANNOT_GET_USERS.
     */
    private SecUser[] projectReadUsers(
            DBconnection pConn, Project pProject, long pUserType) throws OpenAPIException {
    
    	String []lErrors = {String.valueOf(pProject.getID())};

    	try {
    		EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
    		List linkImpls = linkBroker.getLinkedEntities(pConn, pProject, "user");
    		List lUsers = processLinks(linkImpls, pUserType);
    		SecUser[] 	usersArray = new SecUser[lUsers.size()];
        	lUsers.toArray(usersArray); 
    		return usersArray;
    	}
    	catch(Exception e) {
    		throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET_USERS, "SEVERE", lErrors, e);
        }
    }
    
    /**
     * Lists leader IDs (107) followed by member IDs (109) from a single link fetch. A user linked
     * both ways appears twice. validateCanRead uses this list to let a project's own users read
     * it.
     */
    protected List readAllUserIDs(
            DBconnection pConn, Project pProject) throws OpenAPIException {

        String []lErrors = {String.valueOf(pProject.getID())};
        
        List lAllUserIDs = new ArrayList();
        
        try {
            EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
            List linkImpls = linkBroker.getLinkedEntities(pConn, pProject, "user");
        	List lUsers = processLinks(linkImpls, 107L);
        	
        	for(int i = 0; i < lUsers.size(); i++) {
                lAllUserIDs.add(String.valueOf(((SecUser)lUsers.get(i)).getID()));
            }
        	
        	lUsers = processLinks(linkImpls, 109L);
        	
            for(int i = 0; i < lUsers.size(); i++) {
                lAllUserIDs.add(String.valueOf(((SecUser) lUsers.get(i)).getID()));
            }
            return lAllUserIDs;
        }
        catch(Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET_USERS, "SEVERE", lErrors, e);
        }
    }
    
    /**
     * Returns leaders as RbacRegistrySecUserBean after a project-specific read check.
     */
    public RbacRegistrySecUserBean[] projectReadLeaders(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        validateAuthToken(pAuthToken);
       
        DBconnection lConn = null;
        
        try {
            lConn = getConnection(pAuthToken);
            validateCanRead(lConn, pAuthToken, pProject);
			
            return projectReadLeaders(lConn, pAuthToken, pProject);
        }
        catch(Exception ex) {
            throw new LoggableException(ex);
        }
        finally {
            cleanupConnection(lConn);
        }		
    }

    /**
     * Same conversion as projectReadMembers but for relationship 107, so each linked user must be
     * a CMEESecUser.
     */
    private RbacRegistrySecUserBean[] projectReadLeaders(
            DBconnection pConn, AuthTokenBean pAuthToken, 
                                    Project pProject) throws OpenAPIException {
        
        String []lErrors = {String.valueOf(pProject.getID())};

        try {
            EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
            List linkImpls = linkBroker.getLinkedEntities(pConn, pProject, "user");
            List lUsers = processLinks(linkImpls, 107L);
            RbacRegistrySecUserBean []usersArray = new RbacRegistrySecUserBean[lUsers.size()];
            for(int i=0; i < usersArray.length; i++) {
                usersArray[i] = new RbacRegistrySecUserBean((CMEESecUser)lUsers.get(i));
            }
            return usersArray;
        }
        catch(Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET_USERS, "SEVERE", lErrors, e);
        }
    }
    
    /**
     * Returns leader IDs after a project-specific read check; errors are wrapped in
     * LoggableException.
     */
    public String[] projectReadLeaderIDs(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        validateAuthToken(pAuthToken);
       
        DBconnection lConn = null;
        
        try {
            lConn = getConnection(pAuthToken);
            validateCanRead(lConn, pAuthToken, pProject);
			
            return projectReadLeaderIDs(lConn, pAuthToken, pProject);
        }
        catch(Exception ex) {
            throw new LoggableException(ex);
        }
        finally {
            cleanupConnection(lConn);
        }		
    }

    /**
     * Converts the relationship 107 users to ID strings; several reassignment and update paths
     * call it on a shared connection.
     */
    private String[] projectReadLeaderIDs(
                DBconnection pConn, AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {       
        
        String []lErrors = {String.valueOf(pProject.getID())};
         
        try {
            EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
            List linkImpls = linkBroker.getLinkedEntities(pConn, pProject, "user");
            List lUsers = processLinks(linkImpls, 107L) ;           
            String []lIDs = new String[lUsers.size()];
            for(int i=0; i < lUsers.size(); i++) {
            	com.renrevik.enterprise.secureuser.SecUser  lUser = (com.renrevik.enterprise.secureuser.SecUser)lUsers.get(i);
                lIDs[i] = String.valueOf(lUser.getID());
            }
            return lIDs;
        }
        catch(Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET_USERS, "SEVERE", lErrors, e);
        }
    }
    
    /**
     * Applies reassignment decisions in order. With an extraction ID above 0, only that extraction
     * moves to the reassign user. Without one, a reassign user above 0 moves all of the decision
     * user's project assets to them. Otherwise the decision user's project assets are removed. A
     * null array does nothing.
     */
    private void projectReassignExtractions(DBconnection pConn, AuthTokenBean pAuthToken, 
                Project pProject, ExtractionReassignmentDecision[] pReassignIDs) throws OpenAPIException {
    				        
        String []lErrors = {String.valueOf(pProject.getID())};

        try {
    		if(pReassignIDs != null){
		        for(int i = 0; i < pReassignIDs.length; i++){
		        	
		        	ExtractionReassignmentDecision decision = pReassignIDs[i];
		        	if(decision.getExtractionID() > 0) {
						projectFactory.updateExtraction(pConn,
						pProject.getID(),
						decision.getExtractionID(), decision.getReassignUserID());
		        	}
		        	else if (decision.getReassignUserID() > 0) {
						projectFactory.reassignProjectAsset(pConn,
						pProject.getID(),
						decision.getUserID(), decision.getReassignUserID());
		        	}
		        	else {
                        projectFactory.removeProjectAssetByUser(pConn, pProject.getID(), decision.getUserID());
		        	}
		        }
		        
    		}
        }
        catch(Exception e) {
        	
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE_EXTRACTIONS, "SEVERE", lErrors, e);
    
        }

    }
    
    
    
    
    /**
     * Validates every decision before changing anything. The target user must be a leader or
     * member of this project, or, when the decision names another project, of that project, on
     * which the caller also needs edit rights. All decisions then apply in one transaction,
     * against this project or, if any decision named another project, against the last such
     * project read.
     */
    public void projectReassignExtractions(AuthTokenBean pAuthToken, Project pProject, 
                ExtractionReassignmentDecision[] pReassignIDs) throws OpenAPIException 
    {
    	validateAuthToken(pAuthToken);
        DBconnection lConn = null;
        String []lErrors = {String.valueOf(pProject.getID())};

        try {
            lConn = getConnection(pAuthToken);
            validateCanEdit(lConn, pAuthToken, pProject);
            boolean differentProject = false ;
            Project diffProject = null ; 
            List lLeaderIDs;
            List lMemberIDs;
           	int i;
     		if(pReassignIDs != null){
      			for(i = 0; i < pReassignIDs.length; i++){
      				lLeaderIDs = null; lMemberIDs = null;
     				ExtractionReassignmentDecision decision = pReassignIDs[i];
      				// Project ID 0 or this project's ID both mean the decision stays within the
      				// current project.
      				if(decision.getProjectID() == 0 || decision.getProjectID() == pProject.getID()) {
						// Leader and member lists are reread for every decision because the
						// project being checked can change from one decision to the next.
						lLeaderIDs = Arrays.asList(projectReadLeaderIDs(lConn, pAuthToken, pProject));
						lMemberIDs = Arrays.asList(projectReadMemberIDs(lConn, pProject));
     					if(!lLeaderIDs.contains(String.valueOf(decision.getReassignUserID())) && 
      							!lMemberIDs.contains(String.valueOf(decision.getReassignUserID()))){
                        	throw new OpenAPIException(OAPIMessages.ERR_PROJECT_USER_DOES_NOT_BELONG, "SEVERE", pProject);
     					}
      				}
      				else {
      					differentProject = true ;
      					// A failed read of the other project is logged and reported as
      					// ERR_PROJECT_CANNOT_GET with this project's ID.
      					try {
      						diffProject = projectRead(lConn, decision.getProjectID());
      					}
      					catch(Exception e) {
      						DebugLog.getInstance().printStackTrace(e);
      						throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET, "SEVERE", lErrors, e);
      					}
						validateCanEdit(lConn, pAuthToken, diffProject);
						lLeaderIDs = Arrays.asList(projectReadLeaderIDs(lConn, pAuthToken, diffProject));
						lMemberIDs = Arrays.asList(projectReadMemberIDs(lConn, diffProject));
      					if(!lLeaderIDs.contains(String.valueOf(decision.getReassignUserID())) && 
      							!lMemberIDs.contains(String.valueOf(decision.getReassignUserID()))){
                        			throw new OpenAPIException(OAPIMessages.ERR_PROJECT_USER_DOES_NOT_BELONG, "SEVERE", pProject);
      					}      					
      				}
      			}
     		}
    		
    		try {
    			beginTransaction(lConn);
    			if(!differentProject) {
    				projectReassignExtractions(lConn, pAuthToken, pProject, pReassignIDs);
    			}
    			else {
    				projectReassignExtractions(lConn, pAuthToken, diffProject, pReassignIDs);
    			}
    			commit(lConn);
            }
            catch(Exception e) {
            	throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE_EXTRACTIONS, "SEVERE", lErrors, e);
            }
    	}
    	catch(OpenAPIException oex) {
    		// Validation and write errors already built above pass through without another
    		// wrapper.
    		throw oex ;
    	}
    	catch(Exception e) {
    		throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE_EXTRACTIONS, "SEVERE", e, pProject.getID()+"");
    	}
    	finally {
    		cleanupConnection(lConn);
    	}

    }
    
    
    
    /**
     * Moves each listed user from this project to the project the decision names. The current
     * project's leader and member lists are rebuilt without the user, refusing to remove its only
     * leader. The user is added to the target as leader or member by the reassign type unless
     * already there. Their extractions are moved, and this project's user links are rewritten.
     * Each decision commits on its own, so earlier moves stay committed if a later one fails.
     */
    public void projectReassignUsers(AuthTokenBean pAuthToken, Project pProject, 
            ExtractionReassignmentDecision[] pReassignIDs) throws OpenAPIException 
	{
	validateAuthToken(pAuthToken);
	DBconnection lConn = null;
	String []lErrors = {String.valueOf(pProject.getID())} ;
	ProjectUserTypeBean userType = new ProjectUserTypeBean() ;
	try {
		lConn = getConnection(pAuthToken);
		validateCanEdit(lConn, pAuthToken, pProject);
		
		int i;

		if(pReassignIDs != null){
			for(i = 0; i < pReassignIDs.length; i++){
				// set up variables for clean up of old project and assignments to new project
				Project diffProject = null ; 
				ProjectEntities curProjectEntities = new ProjectEntities();
				ProjectEntities diffProjectEntities = new ProjectEntities();
				List curProjLeaderIDs = null;
				List curProjMemberIDs = null;
				List diffProjLeaderIDs = null;
				List diffProjMemberIDs = null;
				int j,count=0 ;
				int leader = 0; int member = 0;
				boolean reassignUserExists = false;

				ExtractionReassignmentDecision decision = pReassignIDs[i];
				// read current project's leaders and members
				curProjLeaderIDs = Arrays.asList(projectReadLeaderIDs(lConn, pAuthToken, pProject));
				curProjMemberIDs = Arrays.asList(projectReadMemberIDs(lConn, pProject));
				// save current leaders and members minus the reassigned users
				// Start with leaders of current project
				if(curProjLeaderIDs.contains(String.valueOf(decision.getReassignUserID()))){
					// A size of one or less means the user is the project's only leader, and
					// moving them would leave it leaderless.
					if(curProjLeaderIDs.size() <= 1) {
						throw new OpenAPIException(OAPIMessages.ERR_PROJECT_MUST_HAVE_PROJECT_LEADER);
					}
					// The 1 shrinks the new leader array by one slot for the user being dropped;
					// member does the same for the member array.
					leader = 1;
				}
				else if(curProjMemberIDs.contains(String.valueOf(decision.getReassignUserID()))){
					member = 1;
				}
				else {
					throw new OpenAPIException(OAPIMessages.ERR_PROJECT_USER_DOES_NOT_BELONG, "SEVERE", pProject);
				}
				
				// The loop copies every leader except the moved user, and count tracks the next
				// free slot in the shorter array.
				String[] curLeaders = new String[curProjLeaderIDs.size()-leader] ;
				for(j=0, count=0; j < curProjLeaderIDs.size(); j++)
				{
					String curProjLeaderID = (String)curProjLeaderIDs.get(j);
					String reassignUserID = Long.toString(decision.getReassignUserID());
					if(!curProjLeaderID.equals(reassignUserID)) {
						curLeaders[count] = (String)curProjLeaderIDs.get(j);
						count++;
					}
				}
				curProjectEntities.setLeaderIDs(curLeaders);

				String[] curMembers = new String[curProjMemberIDs.size()-member];
				for(j=0, count=0; j < curProjMemberIDs.size(); j++)
				{
					String curProjMemberID = (String)curProjMemberIDs.get(j);
					String reassignUserID = Long.toString(decision.getReassignUserID());
					if(!curProjMemberID.equals(reassignUserID)) {
						curMembers[count] = (String)curProjMemberIDs.get(j);
						count++;
					}
				}
				curProjectEntities.setMemberIDs(curMembers);
				
				// read the new project that user is being assigned to
				try {
					// The target project is read without a rights check here; edit rights on it
					// are checked right after.
					diffProject = projectRead(lConn, decision.getProjectID());
				}
				catch(Exception e) {
					DebugLog.getInstance().printStackTrace(e);
					throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET, "SEVERE", lErrors, e) ;
				}

				validateCanEdit(lConn, pAuthToken, diffProject);
				diffProjLeaderIDs = Arrays.asList(projectReadLeaderIDs(lConn, pAuthToken, diffProject));
				diffProjMemberIDs = Arrays.asList(projectReadMemberIDs(lConn, diffProject));
				// save new project's leaders and members plus the reassigned users
				leader = 0;
				member = 0;
				if(diffProjLeaderIDs.contains(String.valueOf(decision.getReassignUserID()))){
					reassignUserExists = true;
				}
				else if(diffProjMemberIDs.contains(String.valueOf(decision.getReassignUserID()))){
					reassignUserExists = true;
				}
				else {
					reassignUserExists = false;
					// The reassign type is compared case-insensitively with the bean's leader and
					// member type strings; a type matching neither adds the user to neither list,
					// though both lists are still rebuilt.
					if(pReassignIDs[i].getReassignType().equalsIgnoreCase(userType.getUserTypeLeader())){
						leader = 1;
					}
					else if(pReassignIDs[i].getReassignType().equalsIgnoreCase(userType.getUserTypeMember())){
						member = 1;
					}
				
				
					// grab the current leaders as a starting point for new leaders
					diffProjLeaderIDs = Arrays.asList(projectReadLeaderIDs(lConn, pAuthToken, diffProject));
					// The array is one slot larger when the user joins as a leader, and count then
					// points at that slot.
					String[] diffLeaders = new String[diffProjLeaderIDs.size()+leader];
					for(j=0, count=0; j < diffProjLeaderIDs.size(); j++)
					{
						diffLeaders[j] = (String)diffProjLeaderIDs.get(j);
						count++;
					}
					//add the new leader if specified
					if(leader == 1 ){
						diffLeaders[count] = Long.toString(decision.getReassignUserID());
					}
						
					diffProjectEntities.setLeaderIDs(diffLeaders);			

					// grab the current members as a starting point for new members
					diffProjMemberIDs = Arrays.asList(projectReadMemberIDs(lConn, diffProject));
					String[] diffMembers = new String[diffProjMemberIDs.size()+member];
					for(j=0, count=0; j < diffProjMemberIDs.size(); j++)
					{
						diffMembers[j] = (String)diffProjMemberIDs.get(j);
						count++;	
					}
					//add the new member if specified
					if(member == 1 ){
						diffMembers[count] = Long.toString(decision.getReassignUserID());
					}
						
					diffProjectEntities.setMemberIDs(diffMembers);			
				}

				// get any extractions that need to be reassigned
				List extractionList = new ArrayList();
				List userExtractionsList = new ArrayList();
				extractionList = projectFactory.getExtractions(lConn, pProject.getID());
				for(j = 0; j < extractionList.size(); j++){
					Extraction extraction = (Extraction) extractionList.get(j);
					if(extraction.getUserID() == decision.getReassignUserID()){
						userExtractionsList.add(extractionList.get(j));
					}					
				}
				
				// Each of those extractions gets a decision with reassign user 0 and the target
				// project ID, attached to the current project's entity bean.
				ExtractionReassignmentDecision []lDecisions = 
					new ExtractionReassignmentDecision[userExtractionsList.size()];
				
				for(j = 0; j < userExtractionsList.size(); j++)
				{
					Extraction extraction = (Extraction)userExtractionsList.get(j);
					
                    ExtractionReassignmentDecision lDecision = new ExtractionReassignmentDecision();
                    lDecision.setProjectID(decision.getProjectID());
					lDecision.setReassignUserID(0);
					lDecision.setExtractionID(extraction.getID());
					lDecisions[j] = lDecision;
				}
				//set these decisions on the current project
				curProjectEntities.setReassignIDs(lDecisions);
				
				try {
					beginTransaction(lConn);
					// call updateUsers on new project if reassigned user does not already exist on the new project
					if(!reassignUserExists){
						try {
							projectUpdateUsers(lConn, pAuthToken, diffProject, diffProjectEntities);
						}
						catch(Exception e){
							throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE, "SEVERE", lErrors, e) ;
						}
					}
					try {
						// Moves the user's extractions from this project to the target, with all
						// three IDs passed as strings.
						projectFactory.updateExtractionUser(
								lConn,
								Long.toString(pProject.getID()),
								Long.toString(diffProject.getID()),
								Long.toString(decision.getReassignUserID()));
					}
					catch(Exception e){
						throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE_EXTRACTIONS, "SEVERE", lErrors, e) ;
					}
					// Rewrites this project's leader (107) and member (109) links with the moved
					// user left out.
					try {
						// clean up PROJECT_TO_MEMBER and PROJECT_TO_LEADER links
						ILinkedEntity lLinkedEntity = LinkBroker.getLinkedEntity(pProject);
						TreeMap lMap = new TreeMap();
						List lEntities = new ArrayList();
                        lMap.put("IDs", curProjectEntities.getLeaderIDs());
                        lMap.put("RelationshipID", String.valueOf(107L));
                        lMap.put("entityType", "user");
                        lMap.put("entity", pProject);
                        lEntities.add(lMap);

                        lMap = new TreeMap();
                        lMap.put("IDs", curProjectEntities.getMemberIDs());
                        lMap.put("RelationshipID", String.valueOf(109L));
                        lMap.put("entityType", "user");
                        lMap.put("entity", pProject);
                        lEntities.add(lMap);

                        processLinks(lConn, lEntities, lLinkedEntity, pAuthToken);
					}
					catch(Exception e){
						throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE_USERS, "SEVERE", lErrors, e) ;
					}
					commit(lConn);	
				}
				catch(Exception e){
					throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE, "SEVERE", lErrors, e) ;
				}
			}
		}		
	}
	catch(Exception e) {
		// Every failure, including the specific OpenAPIExceptions above, reaches the caller as
		// ERR_PROJECT_UPDATE_USERS with this project's ID.
		throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE_USERS, "SEVERE", e, pProject.getID()+"");
	}
	finally {
		cleanupConnection(lConn);
	}

    }
    
	/**
	 * Returns a fresh ProjectUserTypeBean once the caller passes token validation and the general
	 * read check; the connection is opened only for that check and released before the bean is
	 * built.
	 */
	public ProjectUserTypeBean projectReadUserTypes(AuthTokenBean pAuthToken)
			throws OpenAPIException {
		try {
			DBconnection lConn = null;
			try {
				lConn = getConnection(pAuthToken);
				// The connection is requested before the token is validated, so a rejected token
				// still makes getConnection run first.
				validateAuthToken(pAuthToken);
				validateCanRead(lConn, pAuthToken);
			} catch (OpenAPIException e) {
				DebugLog.getInstance().printStackTrace(e);
				throw e;
			} finally {
				cleanupConnection(lConn);
			}

			ProjectUserTypeBean projectUserTypeBean = new ProjectUserTypeBean();

			return projectUserTypeBean;
		} catch(OpenAPIException e){
			throw e;
		} catch (Exception e) {
			DebugLog.getInstance().printStackTrace(e);
			OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
			throw lExc;
		}
	}
    
    /**
     * Central rewrite of leader and member links. It requires a non-empty leader list, removes
     * duplicates, and drops any member ID that is also a leader. It then works out which stored
     * users are leaving. Leavers who still have extractions on the project must appear as the user
     * of a reassignment decision, or 9011 is thrown. Decisions are applied before the new links
     * are written.
     */
    private void projectUpdateUsers(
            DBconnection pConn, AuthTokenBean pAuthToken, Project pProject, 
                            ProjectEntities pProjectEntities) throws APIValidationException, OpenAPIException {

        Results lResults = new Results();
        String []lErrors = {String.valueOf(pProject.getID())};
        
        List lRemoveIDs = new ArrayList();

        if(pProjectEntities.getMemberIDs() == null){
        	
            pProjectEntities.setMemberIDs(new String[]{});
        	
        }
        // Checked before any reads so a leaderless request never touches the database.
        if(pProjectEntities.getLeaderIDs() == null || pProjectEntities.getLeaderIDs().length == 0){
        	
        	throw new OpenAPIException(OAPIMessages.ERR_PROJECT_MUST_HAVE_PROJECT_LEADER);
        	
        }

        List lTempLeaders = Arrays.asList(pProjectEntities.getLeaderIDs());
        List lTempMembers = Arrays.asList(pProjectEntities.getMemberIDs());
        List lLeadersList = new ArrayList();
        List lMembersList = new ArrayList();
        List lDecisionIDs = new ArrayList();
        
        
        for(int i = 0; i < lTempLeaders.size(); i++){

        	if(!lLeadersList.contains(lTempLeaders.get(i))){

        		lLeadersList.add(lTempLeaders.get(i));

        	}
        }
        
        String[] lLeaderIDs = new String[lLeadersList.size()];
        lLeadersList.toArray(lLeaderIDs);
            
        for(int i = 0; i < lTempMembers.size(); i++){
        	
            // The member test uses the raw leader list, so a user sent as both leader and member
            // is kept only as a leader.
            if(!lMembersList.contains(lTempMembers.get(i)) && !lTempLeaders.contains(lTempMembers.get(i))) {
                
            	lMembersList.add(lTempMembers.get(i));

            }
        }
        String[] lMemberIDs = new String[lMembersList.size()];
        lMembersList.toArray(lMemberIDs);
        
        try {
            SecUser[] lLeaders = projectReadUsers(pConn, pProject, 107L);
            SecUser[] lMembers = projectReadUsers(pConn, pProject, 109L);
            // A stored user who is in neither new list is leaving. Example: stored leaders {1} and
            // members {2,3}, new leaders {1} and members {2}, gives leavers {3}.
            for(int i = 0; i < lLeaders.length; i++) {
            	SecUser lUser = lLeaders[i];
           		if(!lLeadersList.contains(String.valueOf(lUser.getID())) && !lMembersList.contains(String.valueOf(lUser.getID()))) {
                    lRemoveIDs.add(String.valueOf(lUser.getID()));
  			    }
            }
            for(int i = 0; i < lMembers.length; i++) {
            	SecUser lUser = lMembers[i];
      			if(!lLeadersList.contains(String.valueOf(lUser.getID())) && !lMembersList.contains(String.valueOf(lUser.getID()))) {
                    lRemoveIDs.add(String.valueOf(lUser.getID()));
 			    }
            }
        }
        catch(OpenAPIException ex) {
        	
            // Only the link-read failures are caught here; each is wrapped as
            // ERR_PROJECT_UPDATE_USERS with the project ID.
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE_USERS, "SEVERE", lErrors, ex);
        
        }
        
        // collect removed users that still have extractions on this project
        List lRemoveWithUsage = new ArrayList();
        for(int i = 0; i< lRemoveIDs.size(); i++){
	        Map lCriteria = new TreeMap();
	        lCriteria.put("search.extraction.projectid", ""+pProject.getID());
	        // The ID is parsed and reformatted so the extraction search gets a canonical number; a
	        // non-numeric stored ID would throw NumberFormatException out of this method.
	        lCriteria.put("search.extraction.userid", ""+Long.parseLong((String)lRemoveIDs.get(i)));
	        List lExtractions = ExtractionFactory.getInstance().load(pConn, lCriteria);
	        if(lExtractions.size() > 0){
	        	lRemoveWithUsage.add(lRemoveIDs.get(i));
	        }
        }
        
        if(lRemoveIDs.size() > 0) {
	        // Decision user IDs are collected as strings so they can be compared with the leaver
	        // ID strings.
	        if(pProjectEntities.getReassignIDs() != null) {
		        for(int i = 0; i < pProjectEntities.getReassignIDs().length; i++) {
		        	ExtractionReassignmentDecision lDec = pProjectEntities.getReassignIDs()[i];
		        	lDecisionIDs.add(String.valueOf(lDec.getUserID()));
		        }
	        }
	        for(int i = 0; i < lRemoveIDs.size(); i++) {
	         	// The first leaver with extractions and no covering decision stops the update;
	         	// Results then holds only that user's message.
	         	if(lRemoveWithUsage.contains(lRemoveIDs.get(i)) && (! lDecisionIDs.contains(lRemoveIDs.get(i)))) {
                    lResults.addError("Reassign Users", "Extractions for user with ID " + lRemoveIDs.get(i) + " must be reassigned to another user");
		        	throw new APIValidationException(9011, lResults);
	        	}
	        }
        }
        
        try {
        	// Reassignments run before the links change, while the leaving users are still linked
        	// to the project.
        	projectReassignExtractions(pConn, pAuthToken, pProject, pProjectEntities.getReassignIDs());
			ILinkedEntity lLinkedEntity = LinkBroker.getLinkedEntity(pProject);
			 TreeMap lMap = new TreeMap();
            List lEntities = new ArrayList();

            lMap.put("IDs", lLeaderIDs);
            lMap.put("RelationshipID", String.valueOf(107L));
            lMap.put("entityType", "user");
            lMap.put("entity", pProject);
            lEntities.add(lMap);
            if(lMemberIDs != null){
                lMap = new TreeMap();
                lMap.put("IDs", lMemberIDs);
                lMap.put("RelationshipID", String.valueOf(109L));
                lMap.put("entityType", "user");
                lMap.put("entity", pProject);
                lEntities.add(lMap);
            }
            processLinks(pConn, lEntities, lLinkedEntity, pAuthToken);
        }
        catch(Exception e) {
        	
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE_USERS, "SEVERE", lErrors, e);
    
        }
    }   
    
    
    /**
     * Returns the projects linked under relationship 101, the parent relation written by
     * projectUpdateRelatedProjects, after a project-specific read check; each child project's own
     * read rights are not checked.
     */
    public Project[] projectReadParentProjects(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        validateAuthToken(pAuthToken);
        String []lErrors = {String.valueOf(pProject.getID())};

        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);
            validateCanRead(lConn, pAuthToken, pProject);
            EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
            List linkImpls = linkBroker.getLinkedEntities(lConn, pProject, "project");
            List lProjects = processLinks(linkImpls, 101L) ;
    		Project[] projectsArray = new Project[lProjects.size()];
        	lProjects.toArray(projectsArray); 
    		return projectsArray;
        }
        catch(Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET_RELATED_PROJECTS, "SEVERE", lErrors, e);
        }
        finally {
            cleanupConnection(lConn);
        }
    }

    /**
     * Returns parent project IDs after a project-specific read check; errors are wrapped in
     * LoggableException.
     */
    public String[] projectReadParentProjectIDs(
                        AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        
        validateAuthToken(pAuthToken);
        DBconnection lConn = null;
        
        try {
            lConn = getConnection(pAuthToken);
            validateCanRead(lConn, pAuthToken, pProject);
            return projectReadParentProjectIDs(lConn, pProject);
        }
        catch(Exception ex) {
            throw new LoggableException(ex);
        }
        finally {
            cleanupConnection(lConn);
        }		
    }

    /**
     * Converts the relationship 101 projects to ID strings; projectUpdate and
     * projectAddRelatedProjects use this to fill or start the parent list.
     */
    private String[] projectReadParentProjectIDs( DBconnection pConn, Project pProject) throws OpenAPIException {                
        
        String []lErrors = {String.valueOf(pProject.getID())};
        
        try {
            EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
            List linkImpls = linkBroker.getLinkedEntities(pConn, pProject, "project");
        	List lProjects = processLinks(linkImpls, 101L) ;
            String []lIDs = new String[lProjects.size()];
            for(int i=0; i < lProjects.size(); i++) {
            	Project lProject = (Project)lProjects.get(i);
                lIDs[i] = String.valueOf(lProject.getID());
            }
            return lIDs;
        }
        catch(Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET_RELATED_PROJECTS, "SEVERE", lErrors, e);
        }
    }
    
    /**
     * Returns the projects linked under relationship 104, the child relation, after a
     * project-specific read check.
     */
    public Project[] projectReadChildProjects(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        validateAuthToken(pAuthToken);
        DBconnection lConn = null;
        String []lErrors = {String.valueOf(pProject.getID())};

        try {
            lConn = getConnection(pAuthToken);
            validateCanRead(lConn, pAuthToken, pProject);
            EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
            List linkImpls = linkBroker.getLinkedEntities(lConn, pProject, "project");
        	List lProjects = processLinks(linkImpls, 104L);
    		Project[] projectsArray = new Project[lProjects.size()];
        	lProjects.toArray(projectsArray); 
    		return projectsArray;
        }
        catch(Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET_RELATED_PROJECTS, "SEVERE", lErrors, e);
        }
        finally {
            cleanupConnection(lConn);
        }
    }

    
    /**
     * Returns child project IDs after a project-specific read check; errors are wrapped in
     * LoggableException.
     */
    public String[] projectReadChildProjectIDs(AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
        validateAuthToken(pAuthToken);
        DBconnection lConn = null;
        
        try {
            lConn = getConnection(pAuthToken);
            validateCanRead(lConn, pAuthToken, pProject);
            return projectReadChildProjectIDs(lConn, pProject);
        }
        catch(Exception ex) {
            throw new LoggableException(ex);
        }
        finally {
            cleanupConnection(lConn);
        }		
    }

    /**
     * Converts the relationship 104 projects to ID strings, the child counterpart of
     * projectReadParentProjectIDs.
     */
    private String[] projectReadChildProjectIDs(DBconnection pConn, Project pProject) throws OpenAPIException {                
        
        String []lErrors = {String.valueOf(pProject.getID())};
        
        try {
            EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
            List linkImpls = linkBroker.getLinkedEntities(pConn, pProject, "project");
        	List lProjects = processLinks(linkImpls, 104L) ;
            String []lIDs = new String[lProjects.size()];
            for(int i=0; i < lProjects.size(); i++) {
            	Project lProject = (Project)lProjects.get(i);
                lIDs[i] = String.valueOf(lProject.getID());
            }
            return lIDs;
        }
        catch(Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_GET_RELATED_PROJECTS, "SEVERE", lErrors, e);
        }
    }
    
    /**
     * Reopens a project's usages. Extractions whose status equals the name of the REL_DEPLOYED
     * relationship type get the REL_INPROCESS name and are saved. Then the hidden usages returned
     * for the token's user are moved from DEPLOYED to IN PROCESS, and each hidden usage is saved
     * whether or not its status changed.
     */
    private void projectOpen(
    		DBconnection pConn, AuthTokenBean pAuthToken, Project pProject) 
                						throws OpenAPIException {

        String []lErrors = {String.valueOf(pProject.getID())};
        try {
            List extractions = projectFactory.getExtractions(pConn, pProject.getID());
            for(Iterator i = extractions.iterator(); i.hasNext();) {
                Extraction extraction = (Extraction)i.next();
                // Status names are looked up on every iteration, so the comparison follows
                // whatever names RelationshipTypeFactory holds.
                if(extraction.getStatus().equals(RelationshipTypeFactory.getInstance().get(pConn, RelationshipTypeFactory.REL_DEPLOYED).getName())) {
                    extraction.setStatus(String.valueOf(RelationshipTypeFactory.getInstance().get(pConn, RelationshipTypeFactory.REL_INPROCESS).getName()));
                    projectFactory.saveExtraction(pConn, extraction);
                }
            }
           	List lList = ExtractionFactory.getInstance().getHiddenUsages(pConn, pAuthToken._getUserID(), pProject.getID());
           	for(int i = 0; i < lList.size(); i++){
           		
           		Extraction lEx = (Extraction) lList.get(i);
           		if(lEx.getStatus().equals("DEPLOYED")){
           			
           			lEx.setStatus("IN PROCESS");
           			
           		}
        		projectFactory.saveExtraction(pConn, lEx);
           		
           	}
        }
        catch(Exception e) {
        	
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE, "SEVERE", lErrors, e);
    
        }
    }
    
    
    /**
     * Settles extractions when a project closes. The project must agree to settle hidden assets,
     * or 9008 is thrown. Hidden usages IN PROCESS become DEPLOYED. Each caller decision must set
     * DEPLOYED or REJECTED. Finally, every extraction still reported as in process must be among
     * those settled here. Example: in-process {4,5} with one decision [4 DEPLOYED] fails because 5
     * is unsettled.
     */
    private void projectClose(
    		DBconnection pConn, AuthTokenBean pAuthToken, 
                    Project pProject, ExtractionDeploymentDecision[] pDecisions) 
                                            throws APIValidationException, OpenAPIException {
        
        List lSettled = new ArrayList();
        
        Results lResults = new Results();
        Iterator extractionsIter = null;
        
        String []lErrors = {String.valueOf(pProject.getID())};
        
        // Refused before any write when settling hidden assets is not allowed, since the caller
        // cannot settle usages they cannot see.
        if(! pProject.getSettleHiddenAssets()) {
            lResults.addError("Settled Usages", "There are assets that need to be settled that you do not have permission to view");
            throw new APIValidationException(9008, lResults);
        }
        try {
           	List lList = ExtractionFactory.getInstance().getHiddenUsages(pConn, pAuthToken._getUserID(), pProject.getID());
           	for(int i = 0; i < lList.size(); i++){
           		
           		Extraction lEx = (Extraction) lList.get(i);
           		if(lEx.getStatus().equals("IN PROCESS")){
           			
           			lEx.setStatus("DEPLOYED");
           			
           		}
        		ExtractionFactory.getInstance().save(pConn, lEx);
           		
           	}
        }
        catch(Exception e) {
        	
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE, "SEVERE", lErrors, e);
    
        }
        
        // With no decisions, closing is allowed only when the project has no in-process
        // extractions at all.
        if((pDecisions == null) && (projectFactory.getExtractionsInProcess(pConn, pProject.getID()).size() > 0)) {
            lResults.addError("Settled Usages", "All In Process Usages must be settled");
            throw new APIValidationException(9008, lResults);
        }
        for(int i = 0; pDecisions != null && i < pDecisions.length; ++i) {
            ExtractionDeploymentDecision decision = pDecisions[i];
            Extraction lEx = new Extraction();
            try {
                lEx = projectFactory.getExtraction(pConn, decision.getExtractionID());
            }
            catch(Exception e) {
            	
                throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE, "SEVERE", lErrors, e);
        
            }
            // Any other status in a decision stops the close with 9008; decisions saved earlier in
            // the loop are not reverted by this method.
            if((decision.getStatus().equals("DEPLOYED")) 
                            || (decision.getStatus().equals("REJECTED"))) {
                lEx.setStatus(decision.getStatus());

                // IDs are kept as strings for the final check against the remaining in-process
                // extractions.
                lSettled.add(String.valueOf(lEx.getID()));

            }
            else {
                lResults.addError("Settled Usages", "All In Process Usages must be settled");
                throw new APIValidationException(9008, lResults);
    		}
            try {
                projectFactory.saveExtraction(pConn, lEx);
            }
            catch(Exception e) {
            	
                throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE, "SEVERE", lErrors, e);
        
            }
        }
        try {
            // The in-process list is read again after the saves, so extractions settled above
            // should no longer count unless their IDs are missing from lSettled.
            extractionsIter = projectFactory.getExtractionsInProcess(pConn, pProject.getID()).iterator();
        }
        catch(Exception e) {
        	
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE, "SEVERE", lErrors, e);
    
        }
        while(extractionsIter.hasNext()) {
            Extraction lExtraction = (Extraction)extractionsIter.next();
            if(! lSettled.contains(String.valueOf(lExtraction.getID()))) {
                lResults.addError("Settled Extractions", "All In Process Extractions must be settled");
                throw new APIValidationException(9008, lResults);
            }
        }
    }
    
    /**
     * Runs a criteria search after a general read check made on a short-lived connection; the
     * search opens its own connection. The cmee.extframework.projects.max cap (0 means unlimited)
     * is applied after the search, so an oversized result still costs the full query.
     */
    public Project[] projectQuery(AuthTokenBean pAuthToken,ProjectCriteria pQuery) 
                                    throws OpenAPIException {

        validateAuthToken(pAuthToken);
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);
            validateCanRead(lConn, pAuthToken);
        } catch (OpenAPIException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new LoggableException(ex);
        } finally {
            cleanupConnection(lConn);
        }
        Project[] projects = projectQueryHelper(pAuthToken, pQuery);

        int max = SettingsBroker.getInstance().getIntSetting("cmee.extframework.projects.max");
        if (max != 0 && max < projects.length)
        {
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_MAXIMUM_EXCEEDED);
        }

        return projects;           
    }
    
    /**
     * Turns the criteria into a parameter map via CriteriaParameterProvider and ParameterParser
     * and searches with the token user's ID; every failure is logged and reported as
     * ERR_PROJECT_UNABLE_TO_QUERY_PROJECTS.
     */
    private Project[] projectQueryHelper(AuthTokenBean pAuthToken,ProjectCriteria pQuery)
            throws OpenAPIException {
        
        DBconnection lConn = null;
        
        try {
            lConn = getConnection(pAuthToken);
            ISecUser user = this.getUser(pAuthToken);
            List projects =  projectFactory.search(lConn, ParameterParser.convertToMap(
                                    new CriteriaParameterProvider(pQuery)), user.getID());
            
            Project[] projectsArray = new Project[projects.size()];
            projects.toArray(projectsArray);
            return projectsArray;
            
        } catch (Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(
                  OAPIMessages.ERR_PROJECT_UNABLE_TO_QUERY_PROJECTS, "SEVERE", e);
            
        } finally {
            cleanupConnection(lConn);
            
        }
    }
    
    /**
     * Runs the same search as projectQuery through projectQueryHelper and wraps each project in a
     * ProjectSummary, keeping the search order.
     */
    public ProjectSummary[] projectQuerySummary(AuthTokenBean pAuthToken,ProjectCriteria pQuery)
            throws OpenAPIException {
        
        Project[] projects = projectQueryHelper(pAuthToken, pQuery);
        
        ProjectSummary[] projectSummaries = new ProjectSummary[projects.length];
        for (int i=0; i<projects.length; i++) { 
           projectSummaries[i] = new ProjectSummary(projects[i]); 
        }
        return projectSummaries; 
    }
                
    /**
     * Keeps the secondary entities of links whose relationship type ID equals pRel; a negative
     * pRel keeps every link. Links with no relationship type are skipped unless pRel is negative.
     * SecUserEntity wrappers are replaced by their SecUser, which the user readers then cast.
     */
    private List processLinks(List pLinkImpls, long pRel) throws OpenAPIException {
        
        List lEntities = new ArrayList();

        try {
            for(int i = 0; i < pLinkImpls.size(); i++) {
            	LinkImpl lLinkImpl = (LinkImpl) pLinkImpls.get(i);
            	IRelationshipType lRelType = null ;
            	if (lLinkImpl.getRelationshipType() != null)
            	{
            	    lRelType = lLinkImpl.getRelationshipType();
            	}
            	if((lRelType != null && lRelType.getID() == pRel) || (pRel < 0)) {
            		IEntity lEntity = lLinkImpl.getSecondaryEntity().getEntity();
            		// the "user" portlet hands linked users out wrapped in a SecUserEntity
            		lEntities.add(lEntity instanceof SecUserEntity ? ((SecUserEntity) lEntity).getSecUser() : lEntity);
            	}
            }
            return lEntities;
        }
        catch(Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_LINKED_ENTITY_CANNOT_READ,"SEVERE",  e);
        }
    }
    
    /**
     * Writes a new project's leader (107) and member (109) links in one save. Leaders are
     * deduplicated in order. Members are deduplicated and lose any ID that is also a leader. With
     * no members, only the leader relation is passed to processLinks.
     */
    private void projectAddDeleteUsers(
            DBconnection pConn, AuthTokenBean pAuthToken, Project pProject, 
                            List pLeaders, List pMembers) throws OpenAPIException {
        
        List lLeadersList = new ArrayList();
        
        for(int i = 0; i < pLeaders.size(); i++){

        	if(!lLeadersList.contains(pLeaders.get(i))){

        		lLeadersList.add(pLeaders.get(i));

        	}
        }
        
        String[] lLeaderIDs = new String[lLeadersList.size()];
        lLeadersList.toArray(lLeaderIDs);
            
        try {
        	  
        	ILinkedEntity lLinkedEntity = LinkBroker.getLinkedEntity(pProject);
            
        	TreeMap lLeaderMap = new TreeMap();
            List lEntities = new ArrayList();

            lLeaderMap.put("IDs", lLeaderIDs);
            lLeaderMap.put("RelationshipID", String.valueOf(107L));
            lLeaderMap.put("entityType", "user");
            lLeaderMap.put("entity", pProject);
            lEntities.add(lLeaderMap);

            if(pMembers != null && pMembers.size() > 0){
            	
            	List lMembersList = new ArrayList();
                for(int i = 0; i < pMembers.size(); i++){

                	if(!lMembersList.contains(pMembers.get(i)) && !pLeaders.contains(pMembers.get(i))){

                		lMembersList.add(pMembers.get(i));

                	}
                }
                
                String[] lMemberIDs = new String[lMembersList.size()];
                lMembersList.toArray(lMemberIDs);
                
            	TreeMap lMemberMap = new TreeMap();
                lMemberMap.put("IDs", lMemberIDs);
                lMemberMap.put("RelationshipID", String.valueOf(109L));
                lMemberMap.put("entityType", "user");
                lMemberMap.put("entity", pProject);
                lEntities.add(lMemberMap);
                
            }
            processLinks(pConn, lEntities, lLinkedEntity, pAuthToken);
            
        }
        catch(Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE_USERS, "SEVERE", e, pProject.getID()+"");
        }
    }
    
    
    /**
     * Writes parent (101) and child (104) links from the entity bean after removing duplicates. A
     * child that also appears as a parent is dropped, so the parent role wins. A null array leaves
     * that relation out of the write. processLinks is called even when both are null, and it still
     * stamps the user and saves.
     */
    private void projectUpdateRelatedProjects(
            DBconnection pConn, AuthTokenBean pAuthToken, Project pProject, 
                            ProjectEntities pProjectEntities) throws OpenAPIException {

        List lParentsList = new ArrayList();
        try {
            
        	ILinkedEntity lLinkedEntity = LinkBroker.getLinkedEntity(pProject);
        	List lEntities = new ArrayList();
            
        	// Despite its name this map carries the parent IDs.
        	TreeMap lLeaderMap = new TreeMap();
        	
        	if(pProjectEntities.getParentIDs() != null) {
        		List lTempParents = Arrays.asList(pProjectEntities.getParentIDs());
        		
        		for(int i = 0; i < lTempParents.size(); i++){
        			
        			if(!lParentsList.contains(lTempParents.get(i))){
        				
        				lParentsList.add(lTempParents.get(i));
        				
        			}
        		}
        		String[] lParentIDs = new String[lParentsList.size()];
        		lParentsList.toArray(lParentIDs);

        		lLeaderMap.put("IDs", lParentIDs);
        		lLeaderMap.put("RelationshipID", String.valueOf(101L));
        		lLeaderMap.put("entityType", "project");
        		lLeaderMap.put("entity", pProject);
        		lEntities.add(lLeaderMap);

            }
            if(pProjectEntities.getChildIDs() != null){

            	List lTempChildren = Arrays.asList(pProjectEntities.getChildIDs());
            	List lChildrenList = new ArrayList(); 
                for(int i = 0; i < lTempChildren.size(); i++){

                	if(!lChildrenList.contains(lTempChildren.get(i)) && !lParentsList.contains(lTempChildren.get(i))){

                		lChildrenList.add(lTempChildren.get(i));

                	}
                }
                
                String[] lChildrenIDs = new String[lChildrenList.size()];
                lChildrenList.toArray(lChildrenIDs);
                
            	TreeMap lMemberMap = new TreeMap();
                lMemberMap.put("IDs", lChildrenIDs);
                lMemberMap.put("RelationshipID", String.valueOf(104L));
                lMemberMap.put("entityType", "project");
                lMemberMap.put("entity", pProject);
                lEntities.add(lMemberMap);
                
            }
            processLinks(pConn, lEntities, lLinkedEntity, pAuthToken);
            
        }
        catch(Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UPDATE_USERS, "SEVERE", e, pProject.getID()+"");
        }
    }   
    
	/**
	 * Turns each map of IDs, relationship ID, entity type and project into link data, builds links
	 * through LinkBroker and sets them on pLinkedEntity for that type and relationship. After all
	 * maps, the token's user is stamped and the links are saved once. An empty ID array builds no
	 * link data, so that relation is set to whatever buildLinks returns or to an empty list.
	 */
	private void processLinks(	DBconnection pConn, 
								List pEntities, 
								ILinkedEntity pLinkedEntity, 
								AuthTokenBean pAuthToken) 
									throws OpenAPIException {
		
		try {
		    for(int i = 0; i < pEntities.size(); i++){

				List lLinkedEntitiesList = new ArrayList();
				List lListLinkData = new ArrayList();
		        TreeMap lMap = (TreeMap) pEntities.get(i);
		        
		        String[] lIDs = (String[]) lMap.get("IDs");
		        // Every map must carry RelationshipID as a numeric string; the writers build it
		        // with String.valueOf of a long.
		        long lRelID = Long.parseLong((String) lMap.get("RelationshipID"));
		        String lEntityType = (String) lMap.get("entityType");
		        Project lProject = (Project) lMap.get("entity");
		        
		        if(lIDs != null || lIDs.length > 0) {

					for(int j = 0; j < lIDs.length; j++){

						// The relationship type is looked up once per ID and again when setting
						// the links, all on the caller's connection.
						lListLinkData.add(new LinkData(lIDs[j],RelationshipTypeFactory.getInstance().get(
									pConn,	lRelID)));
											        	
					}
		        	lLinkedEntitiesList = LinkBroker.buildLinks(pConn,
		        										lProject, lEntityType, lListLinkData); 
		        	
		        	// A null or empty build result is stored as an empty list rather than null.
		        	if(lLinkedEntitiesList != null && lLinkedEntitiesList.size() > 0) {

		        		pLinkedEntity.setLinkedEntities(lEntityType, RelationshipTypeFactory.getInstance().get(
								pConn,	lRelID), 
														lLinkedEntitiesList);
		        	
		        	}
		        	else {
		        	
		        		pLinkedEntity.setLinkedEntities(lEntityType, RelationshipTypeFactory.getInstance().get(
								pConn,	lRelID),
									new ArrayList());
		        	
		        	}
				
		        }
		        else {

	        		pLinkedEntity.setLinkedEntities(
	        				"project", 
							RelationshipTypeFactory.getInstance().get(
									pConn,	lRelID),
										new ArrayList());

		        }
		    }
			
			// Set after all relations are staged so the single save below records the acting user
			// for every change.
			pLinkedEntity.setEntityUserID(pAuthToken._getUserID());
			LinkBroker.saveLinks(pConn, pLinkedEntity);
	    
		}
		catch(Exception e) {
			
			DebugLog.getInstance().printStackTrace(e);
			throw new OpenAPIException(OAPIMessages.ERR_LINKED_ENTITY_CANNOT_UPDATE, "SEVERE", e);
			
		}
	} 
                
    /**
     * Checks the template right on its own connection, separate from any open transaction, and
     * closes it before deciding. A failed check reports ERR_PROJECT_CANNOT_CHECK_PERMISSIONS; a
     * denial reports ERR_PROJECT_UNABLE_TO_APPLY_TEMPLATE.
     */
    protected void validateCanApplyTemplate(
            AuthTokenBean pAuthToken, Project pProject) throws OpenAPIException {
    	
        boolean allowed = false;
        DBconnection lConn = null;
        try {
            lConn = this.getConnection(pAuthToken);
            allowed = ProjectChecker.canApplyTemplate(
            		lConn, getUser(pAuthToken), pProject);
        }
        catch(Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_CHECK_PERMISSIONS, e);
            
        } finally {
            cleanupConnection(lConn);
        }
        if(! allowed) {
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UNABLE_TO_APPLY_TEMPLATE);
        }
    }
                
    /**
     * Project-specific edit check by user ID and project ID. A checker failure and a denial
     * produce different messages, so callers can tell them apart.
     */
    protected void validateCanEdit(
                    DBconnection pConn, AuthTokenBean pAuthToken, 
                                    Project pProject) throws OpenAPIException {
        
        boolean allowed = false;
        try {
            allowed = ProjectChecker.canEdit(pConn, getUser(pAuthToken).getID(), pProject.getID());
        }
        catch(Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_CHECK_PERMISSIONS, e);
            
        } 
        if(! allowed) {
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UNABLE_TO_EDIT_PROJECT);
        }
    }
    

    /**
     * Edit check with no project, used by create and validate where the project may not exist yet.
     */
    protected void validateCanEdit(DBconnection pConn, ISecUser user) 
                                throws OpenAPIException {
        
        boolean allowed = false;
        try {
            allowed = ProjectChecker.canEdit(pConn, user.getID());
        }
        catch(Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_CHECK_PERMISSIONS, e);
            
        } 
        if(! allowed) {
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UNABLE_TO_EDIT_PROJECT);
        }
    }

	/**
	 * Read check with no project, which falls through to the general view right.
	 */
	protected void validateCanRead(
                DBconnection pConn, AuthTokenBean pAuthToken) 
                            throws OpenAPIException
	{
		validateCanRead(pConn, pAuthToken, null);
	}

    /**
     * With no project, only the general view right is checked. With a project, a denial by
     * ProjectChecker is overridden when the user is linked to it as a leader or member. The two
     * denial cases use different messages.
     */
    protected void validateCanRead(
                    DBconnection pConn, AuthTokenBean pAuthToken, 
                                    Project pProject) throws OpenAPIException {
        
        boolean allowed = false;
        try {
		    if(pProject == null) {
				allowed = ProjectChecker.canView(pConn, getUser(pAuthToken));
		    }
			else {
				allowed = ProjectChecker.canView(pConn, getUser(pAuthToken), pProject.getID());
                if(! allowed) {
                    // Fallback so that a project's own leaders and members can read it even when
                    // the checker alone would refuse.
                    List lList = readAllUserIDs(pConn, pProject);
                    allowed = lList.contains(String.valueOf(getUser(pAuthToken).getID()));
                }
			}
        }
        catch(Exception e) {
        	DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_PROJECT_CANNOT_CHECK_PERMISSIONS, e);
            
        } 
        if(! allowed) {
            if(pProject == null)
                throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UNABLE_TO_VIEW_PROJECTS);
            else
            	throw new OpenAPIException(OAPIMessages.ERR_PROJECT_UNABLE_TO_VIEW_PROJECT);
        }
    }

}
