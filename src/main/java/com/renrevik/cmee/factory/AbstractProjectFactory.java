/*
 * Provides an IProjectFactory in which every method throws NotImplementedException at once, so
 * projects, project assets, extractions and project users are never loaded, saved or searched
 * through this class. A subclass overrides only the methods its caller needs, and any other call
 * surfaces as an unchecked exception at the call site. The methods do not call each other and the
 * class keeps no fields, so there is no shared state and no required order of calls.
 */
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
import com.mockobjects.util.NotImplementedException;

import java.util.List;
import java.util.Map;

/**
 * This is a concrete class, so it can be created directly or subclassed anonymously. Nothing
 * forces a subclass to override a method, and a gap only appears when the missing method is
 * called.
 */
public class AbstractProjectFactory implements IProjectFactory {
   /**
    * Cache eviction throws too, so no call on this class is silently ignored. A caller that evicts
    * a project after saving it needs both removeProjectFromCache and saveProject overridden.
    */
   public void removeProjectFromCache(DBconnection pConn, Object key) {
      throw new NotImplementedException();
   }

   public void clearProjectCache() {
      throw new NotImplementedException();
   }

   /**
    * getProject and loadProject must be overridden separately. Overriding one does not make the
    * other return a Project.
    */
   public Project getProject(DBconnection conn, long id) {
      throw new NotImplementedException();
   }

   public Project loadProject(DBconnection conn, long id) {
      throw new NotImplementedException();
   }

   /**
    * search never reads pCriteria or pUserID, so an empty or null map produces the same exception
    * as any other.
    */
   public List search(DBconnection conn, Map pCriteria, long pUserID) {
      throw new NotImplementedException();
   }

   public Results validate(DBconnection pConn, Object pObjectToValidate, boolean pStrict) {
      throw new NotImplementedException();
   }

   /**
    * modify declares EntityException, but the exception it actually throws is unchecked. A catch
    * block written only for EntityException lets it propagate.
    */
   public IEntity modify(DBconnection pConn, ISecUser user, ILinkedEntity pLinkedEntity, Map pModifications) throws EntityException {
      throw new NotImplementedException();
   }

   public boolean reassignProjectAsset(DBconnection pConn, long pProjectID, long pUserID, long pNewUserID) throws Exception {
      throw new NotImplementedException();
   }

   public boolean updateExtraction(DBconnection pConn, long pProjectID, long pExtractionID, long pUserID) throws Exception {
      throw new NotImplementedException();
   }

   /**
    * This array-taking getProjectAssets and the two-argument getProjectAssets further down are
    * distinct methods. Overriding one leaves the other throwing.
    */
   public List getProjectAssets(DBconnection pConn, long pProjectID, java.lang.String[] pAssets) throws Exception {
      throw new NotImplementedException();
   }

   public List getProjectAssetInProcess(DBconnection pConn, long pProjectID) throws Exception {
      throw new NotImplementedException();
   }

   public boolean rejectProjectAsset(DBconnection pConn, long pProjectID, List pAssets) throws Exception {
      throw new NotImplementedException();
   }

   public boolean removeProjectAssetByUser(DBconnection pConn, long pProjectID, long pUserID) throws Exception {
      throw new NotImplementedException();
   }

   public boolean updateExtractionStatus(DBconnection pConn, long pProjectID, List pExtractions) throws Exception {
      throw new NotImplementedException();
   }

   public boolean updateExtractionUser(DBconnection pConn, String pProjectID, String pNewProjectID, String pUserID) throws Exception {
      throw new NotImplementedException();
   }

   /**
    * The two delete overloads differ in return type as well as in their arguments: one returns a
    * Project and the other a boolean. Each must be overridden on its own.
    */
   public Project delete(DBconnection pConn, Project pProject) throws Exception {
      throw new NotImplementedException();
   }

   public boolean delete(DBconnection connection, long id) throws Exception {
      throw new NotImplementedException();
   }

   public Project saveProject(DBconnection conn, Project project) {
      throw new NotImplementedException();
   }

   public boolean saveExtraction(DBconnection conn, Extraction pExtraction) {
      throw new NotImplementedException();
   }

   /**
    * createUserProject without a connection does not obtain one and call the four-argument
    * version. It throws by itself.
    */
   public Project createUserProject(long ownerid, long deptid, String name) {
      throw new NotImplementedException();
   }

   public Project createUserProject(DBconnection conn, long ownerid, long deptid, String name) {
      throw new NotImplementedException();
   }

   public boolean isUserInProject(DBconnection conn, long projectID, long userID) {
      throw new NotImplementedException();
   }

   public List getProjectsByUser(DBconnection conn, long userID) {
      throw new NotImplementedException();
   }

   public List getProjectUsers(DBconnection conn, long projectID) {
      throw new NotImplementedException();
   }

   public List getProjectLeaders(DBconnection conn, long projectID) {
      throw new NotImplementedException();
   }

   public List getProjectMembers(DBconnection conn, long projectID) {
      throw new NotImplementedException();
   }

   public List getProjectUsersByType(DBconnection conn, long projectID, String lRelationshipTypes) {
      throw new NotImplementedException();
   }

   public List getExtractionsByUser(DBconnection conn, long userID) {
      throw new NotImplementedException();
   }

   public List getExtractionsByUserActive(DBconnection conn, long userID) {
      throw new NotImplementedException();
   }

   public Extraction getExtraction(DBconnection conn, long paID) {
      throw new NotImplementedException();
   }

   /**
    * The single-id getExtraction and this project/asset/user lookup are separate, so supplying one
    * does not provide the other.
    */
   public Extraction getExtraction(DBconnection conn, long pProjectId, long pAssetId, long pUserId) {
      throw new NotImplementedException();
   }

   public List getExtractionsInProcess(DBconnection conn, long projectID) {
      throw new NotImplementedException();
   }

   public List getExtractions(DBconnection conn, long projectID) {
      throw new NotImplementedException();
   }

   public List getExtractionsByAsset(DBconnection conn, long projectID, long assetID, boolean showActiveOnly) {
      throw new NotImplementedException();
   }

   public List getAssets(DBconnection conn, long projectID) {
      throw new NotImplementedException();
   }

   public List getProjectAssets(DBconnection conn, long projectID) {
      throw new NotImplementedException();
   }

   public List getProjectAssetsInProcess(DBconnection pConn, long projectID) {
      throw new NotImplementedException();
   }

   public ProjectAsset getProjectAsset(DBconnection conn, long assetID, long projectID) {
      throw new NotImplementedException();
   }

   /**
    * Each overload that takes exportedUserValues is independent of the shorter one. The lists
    * passed in are never read or changed.
    */
   public List extractAssetsForUserForProjectByHashes(DBconnection conn, long userID, long projectID, List hashes) throws Exception {
      throw new NotImplementedException();
   }

   public List extractAssetsForUserForProjectByHashes(DBconnection conn, long userID, long projectID, List hashes, List exportedUserValues) throws Exception {
      throw new NotImplementedException();
   }

   public List extractAssetsForUserForProject(DBconnection conn, long userID, long projectID, List assetIDs) throws Exception {
      throw new NotImplementedException();
   }

   public List extractAssetsForUserForProject(DBconnection conn, long userID, long projectID, List assetIDs, List exportedUserValues) throws Exception {
      throw new NotImplementedException();
   }

   /**
    * openProject and closeProject leave the project argument unchanged, because they throw before
    * touching it.
    */
   public boolean openProject(DBconnection conn, Project project) {
      throw new NotImplementedException();
   }

   public boolean closeProject(DBconnection conn, Project project) {
      throw new NotImplementedException();
   }

   public Project[] simpleSearchProjects(DBconnection pConn, String searchString) {
      throw new NotImplementedException();
   }

   /**
    * This method returns void, yet it does not succeed silently. A caller that adds a user to the
    * default projects fails here unless the method is overridden.
    */
   public void addUserToDefaultProjects(DBconnection conn, long userID) {
      throw new NotImplementedException();
   }

   public List getDefaultProjects(DBconnection conn) {
      throw new NotImplementedException();
   }
}
