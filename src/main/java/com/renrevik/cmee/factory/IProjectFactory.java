package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.extraction.Extraction;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.entity.project.ProjectAsset;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.util.Results;

import java.util.List;
import java.util.Map;

/**
 * Serves as the interface for the ProjectFactory.
 */
public interface IProjectFactory {
    /** Used to indicate the categorization in a search filter. */
    public static final String CRITERIA_CATEGORIZATION = "search.project.catID";
    /** Used to indicate the relationship in a search filter. */
    public static final String CRITERIA_RELATIONSHIP = "search.project.relationship";
    /** Used to indicate the relationship user id in a search filter. */
    public static final String CRITERIA_RELATIONSHIP_USERID = "search.project.relationship.userID";
    /** Used to indicate the relationship user id of the project leader in a search filter. */
    public static final String CRITERIA_RELATIONSHIP_USERID_PROJECTLEADBY = "search.project.relationship.userID.leadby";
    /** Used to indicate the relationship user id for "has" relationship in a search filter. */
    public static final String CRITERIA_RELATIONSHIP_USERID_PROJECTHAS = "search.project.relationship.userID.has";


    /** Removes a single object from the cache.
      * @param connection An initialized DBconnection object which is used to
      * control what projects to remove.
      * @param candidate Either a long which is the primary key
      * of the object in the cache to remove, or an object of the type
      * which is the type being cached.
      */
    public void removeProjectFromCache(DBconnection connection, Object candidate);

    /** Removes everything from the cache.
      */
    public void clearProjectCache();

    /** Retrieves a project either from the cache or from the database and
      * adds the project to the cache, if necessary.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param primaryKey The primary key of the project in the database.
      * @return Returns the specified Project instance.
      */
    public Project getProject(DBconnection connection, long primaryKey);

    /** Retrieves a project directly from the database and adds the
      * project to the cache, if necessary.  This call will directly hit
      * the database.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param primaryKey The primary key of the project in the database.
      * @return Returns the specified <code>Project</code>.
      */
    public Project loadProject(DBconnection connection, long primaryKey);

    /** Searches in the Project entity (system wide).
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param filter The search criteria.  The parameter should be a Map
      * indexed by the search criteria name
      * (("search." &lt; type_name &gt; "." &lt; field_ext_name &gt; ))
      * taken from the schema and the value of type String.  Note
      * that this schema related search criteria will be listed
      * below with a [schema] tag.  Additionally, the following
      * lists the criteria name fields.
      * <ul>
      *   <li><code>name</code>: The project name.
      *   <li><code>createdby</code>: The project creator's ID.
      *   <li><code>isActive</code>: The project's active status.
      * </ul>
      * @param userID The search is preformed as the user specified by this
      * parameter.
      * @return List containing primary keys of matching Project instances
      * sorted correctly.
      */
    public List search(DBconnection connection, Map filter, long userID);

    /** Validates a Project that has made changes.  Will determine if the changes are
      * valid and consistent with the schema.
      * @param connection The database connection.  This object must have the
      * autoCommit property set to true.  Changing this object while in this
      * method can corrupt the information returned.
      * @param candidate the object to validate.
      * @param strict asks for strict validation; not used by the
      * implementation.
      * @return The Results of all the Reports (error and warnings)
      * encountered.
      */
    public Results validate(DBconnection connection, Object candidate,
        boolean strict);

    /** Modifies an entity that already exists.
      * @param user the ISecUser whose modifies this object.
      * @param connection the database connection.
      * @param entity the entity to modify.
      * @param modifySpec The parameters describing the changes that should be made.
      * @return The modified Entity, or null if the requested modifications could not be performed.
      * @exception com.renrevik.geneva.errors.EntityException Throws EntityExceptions.
      */
    public IEntity modify(DBconnection connection, ISecUser user, ILinkedEntity entity, Map modifySpec) throws EntityException;

    /** Reassigns a user's Project Assets to another user.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param projectID ID of the project to reassign asset in.
      * @param userID ID of the user whose project assets are reassigned.
      * @param newUserID ID of the user to reassign the project assets to.
      * @return true if the user's project assets were reassigned, false
      * otherwise.
      * @throws Exception Throws general exception.
      */
    public boolean reassignProjectAsset(DBconnection connection, long projectID, long userID, long newUserID)
        throws Exception;

    /** Updates an existing extraction.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param projectID The id of the project to which the extraction belongs.
      * @param extractionID The id of the extraction.
      * @param userID The id of the user.
      * @return true if the passed in extraction was updated, false otherwise.
      * @throws Exception Throws general exceptions.
      */
    public boolean updateExtraction(DBconnection connection, long projectID, long extractionID,
        long userID) throws Exception;

    /** Gets ProjectAssets by projectID.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param projectID ID of the project.
      * @param assets IDs of ProjectAssets to leave out.
      * @return ProjectAsset, if no project asset is found returns an empty list.
      * @throws Exception Throws general exceptions.
      */
    public List getProjectAssets(DBconnection connection, long projectID, String[] assets)
        throws Exception;

    /** Gets ProjectAssets by status with a project in process by that user.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param projectID the ID of the given project.
      * @return List of ProjectAssets for the given project that are in process,
      * if no project assets are in process returns an empty list.
      * @throws Exception Throws general exceptions.
      */
    public List getProjectAssetInProcess(DBconnection connection, long projectID)
        throws Exception;

    /** Reject the in-process ProjectAssets of the project, except those whose
      * asset is in the List.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param projectID ID of the project the ProjectAssets belong to.
      * @param assets List of IDs of the assets whose ProjectAssets are kept.
      * @return true if the ProjectAssets are rejected, false
      * otherwise.
      * @throws Exception Throws general exceptions.
      */
    public boolean rejectProjectAsset(DBconnection connection, long projectID, List assets)
        throws Exception;

    /** Remove ProjectAsset by the projectID and by the userID.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param projectID ID of the project which the ProjectAsset will be removed from.
      * @param userID ID of the user which to remove the ProjectAssets from.
      * @return true if the passed in ProjectAsset was removed, false
      * otherwise.
      * @throws Exception Throws general exceptions.
      */
    public boolean removeProjectAssetByUser(DBconnection connection, long projectID, long userID)
        throws Exception;

    /** Updates the status of the given extractions in the project. */
    public boolean updateExtractionStatus(DBconnection connection, long projectID, List extraction)
        throws Exception;

    /** Move the extractions of a user from one project to another.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param projectID The ID of the project to move the extractions from.
      * @param newProjectID The ID of the project to move the extractions to.
      * @param userID The ID of the user whose extractions are moved.
      * @return <code>true</code> if the extractions are moved, false
      * otherwise.
      * @throws Exception Throws general exceptions.
      */
    public boolean updateExtractionUser(DBconnection connection, String projectID,
        String newProjectID, String userID) throws Exception;

    /** Deletes the project from the system.  This will try to delete all the
      * module data and all the questions & answers associated with the forum.
      * All members are removed from all the security groups.  The security
      * groups/permissions and leader group are NOT removed.
      * @param connection An initialized DBconnection object which is used to
      * access the database.  This will be reset to auto-commit.
      * @param project The project to delete.
      * @return The deleted project.  Only the name, primary key, and state
      * information will be populated.
      * @exception Throws exceptions.
      */
    public Project delete(DBconnection connection, Project project) throws Exception;

    /**
      * Deletes the project from the system given its id
      * @param connection An initialized DBconnection object which is used to
      * access the database.  This will be reset to auto-commit.
      * @param projectID projectId
      * @return boolean for if successful or not
      * @exception Throws exceptions.
      */
    public boolean delete(DBconnection connection, long projectID) throws Exception;

    /**
     * Saves the given project to the database
     *
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param target project to be saved
     * @return the saved project
     *
     * @throws EntityException
     */
    public Project saveProject(DBconnection connection, Project target)
        throws EntityException;

    /**
     * Saves the given extraction to the database
     *
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param target extraction to be saved
     * @return boolean for if successful or not
     *
     */
    public boolean saveExtraction(DBconnection connection, Extraction target);

    /** Creates a Project for a user.
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param ownerid The internal user id of owning user.
     * @param deptid The id of the department of the project.
     * @param name The name of the project.
     * @return the created <code>Project</code>.
     */
    public Project createUserProject(DBconnection connection,
        long ownerid, long deptid, String name);

    /**
     *
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param projectId
     * @param userID
     * @return TRUE if user is contained in the given project
     */
    public boolean isUserInProject(DBconnection connection, long projectId, long userID);

    /**
     * Method getProjectsByUser. Get a list projects in which the user is a part of any project
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param userID
     * @return List
     */
    public List getProjectsByUser(DBconnection connection, long userID);

    /**
     * given a projectID, return a list of all the users participating in it
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param projectID
     * @return List
     */
    public List getProjectUsers(DBconnection connection, long projectID);

    /**
     * given an projectID return a list of leaders of that project
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param projectID
     * @return List
     */
    public List getProjectLeaders(DBconnection connection, long projectID);

    /**
     * given an projectID return a list of members of that project
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param projectID
     * @return List
     */
    public List getProjectMembers(DBconnection connection, long projectID);

    /**
     * Method getProjectUsersByType.
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param projectID
     * @param relationshipType
     * @return List
     */
    public List getProjectUsersByType(DBconnection connection, long projectID, String relationshipType);

    /**
     * given a user,  get a list of Extractions for that user in all projects that are open
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param userID
     * @return List
     */
    public List getExtractionsByUser(DBconnection connection, long userID);

    /**
     * given a user,  get a list of open Extractions for that user in ACTIVE projects
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param userID
     * @return List
     */
    public List getExtractionsByUserActive(DBconnection connection, long userID);

    /**
     * Method getExtraction.  get an extraction given extractionID
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param extractionID
     * @return Extraction
     */
    public Extraction getExtraction(DBconnection connection, long extractionID);

    /**
     * Method getExtraction.  get an extraction given projectId, assetId and userId
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param projectID
     * @param assetID
     * @param userID
     * @return Extraction
     */
    public Extraction getExtraction(DBconnection connection, long projectID, long assetID, long userID);

    /**
     * get a list of extractions that are "IN PORCESS" for a given project
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param projectID
     * @return List
     */
    public List getExtractionsInProcess(DBconnection connection, long projectID);

    /**
     * get a list of extractions given a projectID
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param projectID
     * @return List
     */
    public List getExtractions(DBconnection connection, long projectID);

    /**
     * get a list of extractions for an asset in a given project
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param projectID
     * @return List
     */
    public List getExtractionsByAsset(DBconnection connection, long projectID, long assetID, boolean showActiveOnly);

    /**
     * getProjectAssets.  returns a list of ProjectAsset objects for a given projectID
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param projectID
     * @return List
     */
    public List getProjectAssets(DBconnection connection, long projectID);

    /** getProjectAssetsInProcess.  returns a list of project assets that have assets that are in process
      * in a given project
      * @param connection An initialized DBconnection object which is used to
      * access the database.  This will be reset to auto-commit.
      * @param projectID
      * @return List
      */
    public List getProjectAssetsInProcess(DBconnection connection, long projectID);

    /**
     * getProjectAsset.  returns a ProjectAsset object for a given projectID and assetID
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param assetID
     * @param projectID
     * @return ProjectAsset
     */
    public ProjectAsset getProjectAsset(DBconnection connection, long assetID, long projectID);

    /**
     * This method will extract the asset (create a projectAsset and an extraction) for the given
     * user AS A DEFAULT REVIEWER
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param userID
     * @param hashes
     * @return List
     * @throws Exception
     */
    public List extractAssetsForUserForProjectByHashes(DBconnection connection, long userID,
        long projectID, List hashes) throws Exception;

    /**
     * This method will extract the asset (create a projectAsset and an extraction) for the given
     * user AS A DEFAULT REVIEWER
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param userID
     * @param hashes
     * @param exportedUserValues
     * @return List
     * @throws Exception
     */
    public List extractAssetsForUserForProjectByHashes(DBconnection connection,
        long userID, long projectID, List hashes, List exportedUserValues) throws Exception;

    /**
     * This method will extract the asset (create a projectAsset and an extraction) for the given
     * user AS A DEFAULT REVIEWER
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param userID
     * @param assetIDs the IDs of the assets to extract
     * @return List
     * @throws Exception
     */
    public List extractAssetsForUserForProject(DBconnection connection,
        long userID, long projectID, List assetIDs) throws Exception;

    /**
     * This method will extract the asset (create a projectAsset and an extraction) for the given
     * user AS A DEFAULT REVIEWER
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param userID
     * @param assetIDs the IDs of the assets to extract
     * @param exportedUserValues
     * @return List
     * @throws Exception
     */
    public List extractAssetsForUserForProject(DBconnection connection,
        long userID, long projectID, List assetIDs,
        List exportedUserValues) throws Exception;

    /**
     * This method will make a project open
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param myProject
     * @return boolean for if successful or not
     */
    public boolean openProject(DBconnection connection, Project myProject);

    /**
     * This method will make a project closed
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param myProject
     * @return boolean for if successful or not
     */
    public boolean closeProject(DBconnection connection, Project myProject);

    /** Performs the project simple search.
      * @param connection An initialized DBconnection object which is used to
      * access the database.  This will be reset to auto-commit.
      * @param simpleSearchText The text to search projects for.
      * @return The array containing projects which matched the criteria.
      */
    public Project[] simpleSearchProjects(DBconnection connection, String simpleSearchText);

    /**
     * Add the user to all default projects
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @param userId The id of the user.
     */
    public void addUserToDefaultProjects(DBconnection connection, long userId);

    /**
     * Get the list of Default projects (Projects that new users belong too
     * @param connection An initialized DBconnection object which is used to
     * access the database.  This will be reset to auto-commit.
     * @return The List of default Projects
     */
    public List getDefaultProjects(DBconnection connection);

}
