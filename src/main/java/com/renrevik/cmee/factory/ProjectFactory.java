/*
 * Loads, searches, validates, saves and soft-deletes project records, and manages the
 * projectsassets rows ("extractions") that tie a user, a project and an asset together, all
 * through SQL run on cursors of a caller's DBconnection. One instance is built in a static block;
 * its constructor registers two event handlers, and getProject hands out clones from a cache that
 * saveProject, both delete methods, openProject and closeProject evict after writing. modify turns
 * a request map into a Project or throws ValidationException, and saveProject then writes it with
 * its categorizations. Extraction methods update projectsassets rows, delete matching assetusage
 * rows, and add or remove the notification handlers bound to the owning user.
 */
package com.renrevik.cmee.factory;

import com.quanevik.net.smtp.FormLetter;
import com.renrevik.cmee.entity.EntityID;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.extraction.Extraction;
import com.renrevik.cmee.entity.extraction.ExtractionDownload;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.entity.project.ProjectAsset;
import com.renrevik.cmee.entity.sfid.SFIDInfo;
import com.renrevik.cmee.event.EventHandlerFactory;
import com.renrevik.cmee.event.EventReceiverID;
import com.renrevik.cmee.event.EventThrowerID;
import com.renrevik.cmee.event.asset.ComplianceTemplateAppliedEvent;
import com.renrevik.cmee.event.asset.ExtractionInitialNotificationEvent;
import com.renrevik.cmee.event.asset.ExtractionReassignEvent;
import com.renrevik.cmee.event.asset.ExtractionSubsequentNotificationEvent;
import com.renrevik.cmee.event.handler.ComplianceTemplateAppliedHandler;
import com.renrevik.cmee.event.handler.ExtractionInitialNotificationEmailUserHandler;
import com.renrevik.cmee.event.handler.ExtractionReassignHandler;
import com.renrevik.cmee.event.handler.ExtractionSubsequentNotificationEmailUserHandler;
import com.renrevik.cmee.rbac.ProjectChecker;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.department.DepartmentFactory;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.errors.ErrorItem;
import com.renrevik.geneva.errors.ErrorsMap;
import com.renrevik.geneva.errors.ValidationException;
import com.renrevik.geneva.relationships.EntityLinksLinkBroker;
import com.renrevik.geneva.relationships.ILink;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.geneva.relationships.IRelationshipType;
import com.renrevik.geneva.relationships.LinkBroker;
import com.renrevik.geneva.relationships.LinkData;
import com.renrevik.geneva.relationships.RelatedEntity;
import com.renrevik.geneva.relationships.RelationshipTypeFactory;
import com.renrevik.geneva.util.interfaces.Validation;
import com.renrevik.util.Results;
import com.renrevik.util.formatter.Formatter;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Class							:		ProjectFactory
 *
 * Description					:		Project factory to create, load, modify and delete projects and related items.
 * Superclass				:		None
 */
public class ProjectFactory implements Validation, IProjectFactory {
	/**
	 * The single shared instance, created eagerly when the class loads; getInstance returns it
	 * without any null check or lazy creation.
	 */
	protected static ProjectFactory        instance = null;
	/**
	 * Maps a Long project id to a loaded Project; every access passes the connection's
	 * transaction, or null when no connection was given.
	 */
	protected ICache                projectCache;                   // Cache of projects
	protected long                  mProjectID = 0;
	  
	static {
	  // Runs the constructor once at class load. That constructor opens its own connection to
	  // register event handlers, and a failure there is only printed, so the instance still exists
	  // with an empty cache.
	  instance = new ProjectFactory();
	}
	
	/**
	 * To retrieve instance of Project Factory.
	 * @return com.renrevik.cmee.factory.ProjectFactory
	 */
	public static ProjectFactory getInstance() {
		return instance;
	}
	
	/**
	 * Protected constructor
	 */
	protected ProjectFactory() { 
		// The cache is created before the connection is opened, so it exists even when handler
		// registration fails.
		this.projectCache = CacheFactory.getInstance().getNewCache("Projects");
		DBconnection        lConn = null;
		
		try {
			// The constructor owns this connection, unlike the other methods, which use a
			// connection supplied by the caller.
			lConn = new DBconnection("ProjectFactory.constructor");
			
			initializeEvents(lConn);
		}
		catch (Exception pException) {
			pException.printStackTrace();
		} finally {
			// Released in finally so the connection is cleaned up whether or not registration
			// threw.
			if (lConn != null)
				lConn.cleanup();
		} 
	} 

	
	/**
	 * Removes cached project. 
	 * 
	 * @param pConn DBconection object
	 * @param pKey  ID of the project being removed
	 */
	public synchronized void removeProjectFromCache(DBconnection pConn, Object pKey) {
		// The key goes through toString, so a Long 42 and a String "42" both become the same Long
		// key that getProject uses; a non-numeric key throws NumberFormatException.
		Long      lKey = new Long(pKey.toString());
		projectCache.remove(pConn == null ? null : pConn.getTransaction(), lKey);
	}
	
	/**
	 * Adds project to cache for reuse.
	 *
	 * @param pConn DBconnection object
	 * @param key ID of the project being cached
	 * @param value Project instance
	 */
	protected synchronized void addProjectToCache(DBconnection pConn, Object key, Object value) {
		// Null keys or values are skipped; since loadProject returns null for an id with no row, a
		// missing project is never cached.
		if (key != null && value != null) {
			// Caching needs both the per-project and the system-wide setting; with either off,
			// getProject goes to the database on every call.
			if (SettingsBroker.getInstance().getBooleanSetting("cmee.server.cache.projects")
					&& SettingsBroker.getInstance().getBooleanSetting("cmee.server.cache.systemwide"))
				projectCache.put(pConn == null ? null : pConn.getTransaction(), key, value);
		}
	}
	
	/**
	 * Clear the ProjectCache in an application specific manner.
	 */
	public synchronized void clearProjectCache() {
		// Clears every entry at once, with no transaction passed.
		this.projectCache.clear();
	}
	
	/**
	 * Registers a handler for extraction reassign events thrown by Extraction and one for
	 * compliance-template-applied events thrown by Asset, each with thrower id 0 and a receiver of
	 * id 0 and null class name. The constructor calls it once per instance.
	 */
	private void initializeEvents(DBconnection pConn) throws Exception {
  	EventHandlerFactory.getInstance().addEventHandler(
  	  pConn, 
  	  ExtractionReassignEvent.class, 
  	  new EventThrowerID(0, new Extraction().getClass().getName()), 
  	  new EventReceiverID(0, null), 
  	  ExtractionReassignHandler.class);
  	EventHandlerFactory.getInstance().addEventHandler(
  	  pConn, 
  	  ComplianceTemplateAppliedEvent.class, 
  	  new EventThrowerID(0, new Asset().getClass().getName()), 
  	  new EventReceiverID(0, null), 
  	  ComplianceTemplateAppliedHandler.class);

	}
	
	/**
	 * Loads an asset and returns it, or null when loading throws or when the asset must be hidden.
	 * Several project-asset listings below use a null result to drop a row.
	 */
	private Asset getAsset(DBconnection pConn, long assetid) {
    Asset        asset = null;
    // AIP is true only when both in-progress settings are on; then assets that are not yet
    // registered stay visible.
    boolean      AIP = SettingsBroker.getInstance().getBooleanSetting("cmee.asset.in-progress.visible") && SettingsBroker.getInstance().getBooleanSetting("cmee.asset.in-progress");
	  try {
      asset = AssetFactory.getInstance().get(pConn, assetid);
    } catch (Exception error) {
      DebugLog.getInstance().printStackTrace(error);
    }
    // With AIP off, any asset whose registration status is below REGISTERED is treated as absent,
    // the same as a failed load.
    if(!AIP && asset != null && asset.getRegistrationStatus() < RegistrationStatusFactory.REGISTERED.intValue())
		  asset = null;		
	  return asset;
	}
	
	/**
	 * To load an existing project.
	 * @param conn DBconnection object
	 * @param id ID of the project to be loaded
	 * @return Project object
	 */
	public Project getProject(DBconnection conn, long id){
		// Looks in the cache first and falls back to loadProject; the returned value is always the
		// result of clone(), never the cached object itself, or null when no row exists.
		Project project = null;
		Long projectid = new Long(id);
		// Cache miss: load from the database and try to cache the result, which addProjectToCache
		// ignores when it is null or caching is switched off.
		if(!this.projectCache.containsKey(conn == null ? null : conn.getTransaction(), projectid)) {
			project = loadProject(conn, id);
			addProjectToCache(conn, projectid, project);
		} else {
			project = (Project)this.projectCache.get(conn == null ? null : conn.getTransaction(), projectid);
			// The key was present but held null, so the project is reloaded without being cached
			// again.
			if (project == null)
				project = loadProject(conn, id);
		}
		
		if (project != null)
			return (Project)project.clone();
		else return null;
	}
	
	
	/**
	 * To load an existing project.
	 * @param conn DBconnection object
	 * @param id ID of the project to be loaded
	 * @return Project object
	 */
	public Project loadProject(DBconnection conn, long id){
		// Two cursors are needed because the categorization query on cursor2 runs while cursor is
		// still fetching the project row.
		DBcursorEx cursor = null, cursor2 = null;
		String sql;
		boolean rc;
		Project project = null;
		
		try {
			cursor = conn.getNewCursor();
			cursor2 = conn.getNewCursor();
			
			// Reads the project's own columns; the id is rendered by cursor.format rather than
			// concatenated raw.
			sql = "select departmentid, name, description, startdate, enddate, updateddate, estimatedhours, closed, inactive, addbydefault from projects where id=" + cursor.format(id);
			rc = cursor.doSelect(sql);
			
			// The loop body builds the project; with no matching row the method returns null, and
			// its callers treat null as a missing project.
			while (rc && cursor.fetch()) {
				project = new Project();
				project.setID(id);
				project.setDepartmentID(cursor.getLong("departmentid"));
				project.setName(cursor.getString("name"));
				project.setDescription(cursor.getString("description"));
				project.setStartDate(cursor.getDate("startdate"));
				project.setEndDate(cursor.getDate("enddate"));
				project.setUpdatedDate(cursor.getDate("updateddate"));
				project.setEstimatedHours(cursor.getLong("estimatedhours"));
				// The same closed column fills both the closed flag and the closed-storage flag,
				// so the two agree right after loading.
				boolean lClosed = cursor.getBoolean("closed");
				project.setClosed(lClosed);
		        project.setClosedStorage(lClosed);			
				project.setInactive(cursor.getBoolean("inactive"));
				project.setAddByDefault(cursor.getBoolean("addbydefault"));
				
				CategorizationFactory catFactory = CategorizationFactory.getInstance();

				// Set up maps of categorization types and categorizations
				Map mapCategorizationTypes = new TreeMap();
				Map mapCategorizations = new TreeMap();

				// populate map of categorization types
				Iterator iterCategorizationTypes = catFactory.getProjectAssignableCategorizationTypes(conn).iterator();
				while (iterCategorizationTypes.hasNext()) {
					CategorizationType catType = (CategorizationType)iterCategorizationTypes.next();
					mapCategorizationTypes.put(new Long(catType.getID()), catType);
				}

				// group the project's categorizations by categorization type
				sql = "select catid from projectcategorizations where projectid=" + cursor.format(id);
				rc = cursor2.doSelect(sql);
				while (rc && cursor2.fetch()) {
					// Each row is grouped by its categorization's type id; for example
					// categorizations 5 and 9 of type 3 end up as {3: [cat5, cat9]}, the shape
					// that saveProject later walks to rewrite projectcategorizations.
					Categorization cat = catFactory.getCategorization(conn, cursor2.getLong("catid"));
					List c = (List)mapCategorizations.get(new Long(cat.getTypeID()));
					if (c == null) {
						c = new ArrayList();
						mapCategorizations.put(new Long(cat.getTypeID()), c);
					}
					c.add(cat);
				}
				
				// Attach categorizations to the project
				project._setCategorizations(mapCategorizations);

			}
		} catch (Exception error) {
			DebugLog.getInstance().printStackTrace(error);
			// Unlike most methods here, which swallow errors, a failure is logged and rethrown
			// wrapped in LoggableException.
			throw new LoggableException(error);
		} finally {
			// Both cursors are released in finally, each only if it was opened.
			if (cursor != null) {
				cursor.cleanup();
				cursor = null;
			}
			if (cursor2 != null) {
				cursor2.cleanup();
				cursor2 = null;
			}	
		}
		
		return project;
	}
		/** Loads projects the asset is associated with via a Template relationship
	 * @param pConn the database connection
	 * @param pAssetID the id of the asset to return projects for
	 * @return List list containing instances of type Project
	*/
	public List loadTemplateProjects
	(
	  DBconnection              pConn,
	  long                      pAssetID
	) {
	  // Returns projects that appear as the primary entity of an entitylinks row with relationship
	  // type 116 whose secondary entity is the given asset, ordered by lower-cased name. On a
	  // database error the list built so far, possibly empty, is returned.
	  List                      lProjects = new ArrayList();
		DBcursorEx                lCursor = null;
		Project                   lProject = new Project();
		String                    lSQL = "";
	
	  // The lower-cased name is selected as well as ordered on, in the same way as the column list
	  // in search.
	  String columns = "projects.id, projects.departmentid, projects.name, projects.description, projects.startdate, projects.enddate, projects.updateddate, projects.estimatedhours, projects.closed, projects.inactive, projects.addbydefault, {fn LCASE(projects.name)} ";
	  
	  try {
	    lCursor = pConn.getNewCursor();
	    lSQL = "SELECT " + columns + " FROM projects WHERE ";
	    lSQL += "projects.id IN ";
	    // The asset id is a long, so it is appended directly.
	    lSQL += "(SELECT primaryentityid FROM entitylinks WHERE secondaryentityid = " + pAssetID + " ";
	    lSQL += "AND relationshiptypeid = 116) ";
	    lSQL += "ORDER BY {fn LCASE(projects.name)}";
	    
	    boolean rc = lCursor.doSelect(lSQL);
	    while (rc && lCursor.fetch()) {
	      lProject = new Project();
	      // Projects built here get no categorizations attached, unlike those from loadProject.
	      lProject.setID(lCursor.getLong("id"));
	      lProject.setDepartmentID(lCursor.getLong("departmentid"));
	      lProject.setName(lCursor.getString("name"));
	      lProject.setDescription(lCursor.getString("description"));
	      lProject.setStartDate(lCursor.getDate("startdate"));
	      lProject.setEndDate(lCursor.getDate("enddate"));
	      lProject.setUpdatedDate(lCursor.getDate("updateddate"));
	      lProject.setEstimatedHours(lCursor.getLong("estimatedhours"));
	      boolean lClosed = lCursor.getBoolean("closed");
	      lProject.setClosed(lClosed);
		  lProject.setClosedStorage(lClosed);			
		  lProject.setInactive(lCursor.getBoolean("inactive"));
		  lProject.setAddByDefault(lCursor.getBoolean("addbydefault"));
	      lProjects.add(lProject);
	    }
	    
	  } catch (Exception e) {
	    DebugLog.getInstance().printStackTrace(e);
	  } finally {
	    if (lCursor != null)
	  		lCursor.cleanup();
	  }
	  
	  return lProjects;
	}
	
	public List loadAll(DBconnection conn, long pUserID){
		// An empty criteria map makes search return every active project that the user may view.
		return search(conn, new TreeMap(), pUserID);
	}


	/**
	 * @param conn database connection
	 * @param pCriteria search parameters encapsulated in Map object
	 * @return a list of projects in alphabetical order by name
	 */
	public List search(DBconnection conn, Map pCriteria, long pUserID){
		// Builds one SELECT from the criteria map, runs it, and keeps only rows that
		// ProjectChecker.canView allows for pUserID. Errors are logged and the list built so far
		// is returned.
		List projects = new ArrayList();
		List catID = new ArrayList();
		List searchItems = new ArrayList();
		DBcursorEx cursor = null;
        String sql = "", search = "", columns, from, realSQL;
        Project project;
        // lEscape adds an ESCAPE clause to the name LIKE; lExactMatch switches the name test from
        // LIKE to equality.
        boolean lEscape = false, lExactMatch = false;
		
        columns = "projects.id, projects.departmentid, projects.name, projects.description, projects.startdate, projects.enddate, projects.updateddate, projects.estimatedhours, projects.closed, projects.inactive, projects.addbydefault, {fn LCASE(projects.name)} ";
        from = "";
        realSQL = "";
        project = null;
        
        try {
        	boolean rc;
    		cursor = conn.getNewCursor();
    		
    		CMEESecUser lUser = null;
    		// The user is loaded once and reused for the permission check on every row.
    		lUser = CMEESecUserFactory.getInstance().load(conn, pUserID);
    		
		try {
	    		Set set = pCriteria.entrySet();
	    		Iterator iter = set.iterator();
	    		// A first pass reads exactMatch before any condition is built, so the name test
	    		// uses the right operator whatever order the map iterates in.
	    		while(iter.hasNext()) {
	      			Map.Entry entry = (Map.Entry)iter.next(); 
	      			// Empty values are ignored, so "exactMatch" set to "" leaves LIKE matching on.
	      			if(entry.getValue().toString().length() > 0 && entry.getKey().toString().equalsIgnoreCase("exactMatch"))
						lExactMatch = Boolean.valueOf(entry.getValue().toString()).booleanValue();
	    		}
				
	    		set = pCriteria.entrySet();
	    		iter = set.iterator();
	    		while(iter.hasNext()) {
	    			Map.Entry entry = (Map.Entry) iter.next();
	       			// Only keys starting with "search.project" and having a non-empty value become
	       			// conditions; each one adds a single clause to searchItems.
	       			if(entry.getValue().toString().length() > 0 && entry.getKey().toString().startsWith("search.project")) {
	       				// Any such key containing "projectID" excludes that project; for example a
	       				// value of 42 gives "id <> 42 ". A non-numeric value throws, and the inner
	       				// catch stops building further conditions.
	       				if(entry.getKey().toString().indexOf("projectID") >=0) {
	       					searchItems.add("id <> "+Long.parseLong(entry.getValue().toString().trim())+" ");
		       		    } else if (entry.getKey().toString().substring(15).equals("name")) {
		       		    	String lEntryValue = "";
		       		    	// Request parameters may arrive as String[]; only the first element is
		       		    	// used.
		       		    	if(entry.getValue() instanceof String[]) {
		       		    		String[] lArray = (String[]) entry.getValue();
		       		    		lEntryValue = lArray[0];
		       		    	} else {
		       		    		lEntryValue = entry.getValue().toString();
		       		    	}
		       		    	new Formatter();
				       		// Exact match compares the column to the formatted value with "=",
				       		// without lower-casing either side.
				       		if(lExactMatch)
								searchItems.add(entry.getKey().toString().substring(15) + '=' + cursor.format(lEntryValue));
							else {
			  					// In a LIKE pattern, % and _ are wildcards. A literal % or _ typed
			  					// by the user is backslash-escaped here, and lEscape adds the
			  					// ESCAPE '\' clause to the LIKE condition below.
			  					if(lEntryValue.indexOf('%') >= 0) {
			  						lEntryValue = Formatter.replaceStrings(lEntryValue, "%", "\\%");
	                            	lEscape = true;
			  					}
			  					if(lEntryValue.indexOf('_') >= 0) {
			  						lEntryValue = Formatter.replaceStrings(lEntryValue, "_", "\\_");
	                            	lEscape = true;
			  					}
			   					// The pattern is lower-cased, trimmed and wrapped in %; for
			   					// example "A_b" becomes "%a\_b%" with ESCAPE '\', matched against
			   					// the lower-cased column.
			   					searchItems.add("{fn lcase(" + entry.getKey().toString().substring(15) + ")} like " + cursor.format('%' + lEntryValue.toLowerCase().trim() + '%') + (lEscape ? " ESCAPE '\\' " : ""));
							}
			   		    } else if (entry.getKey().toString().startsWith("search.project.catID")) {
			   		    	// A comma-separated list is split into several ids, for example "3,8"
			   		    	// gives 3 and 8; a value with no comma, or one starting with a comma,
			   		    	// is kept whole.
			   		    	if(entry.getValue().toString().indexOf(",") > 0) {
			   		    		StringTokenizer lST = new StringTokenizer(entry.getValue().toString(), ",");
			   		            while(lST.hasMoreElements()) 
			   		            	catID.add(lST.nextElement());
			   		        } else {
			   		        	catID.add(entry.getValue().toString());
			   		        }
			   		    } else if (entry.getKey().toString().startsWith("search.project.relationship")) {
			   		    	String lRelationshipTypes = "";
			   		    	// The value is the user id that must be the secondary entity of the
			   		    	// link.
			   		    	long secondaryEntityID = Long.parseLong(entry.getValue().toString());
							// "userID" matches leader or member links, "userID.leadby" only leader
							// links, and any key starting with "userID.has" only member links.
							if(entry.getKey().toString().equalsIgnoreCase("search.project.relationship.userID")) {
								IRelationshipType lProjectLeadType = RelationshipTypeFactory.getInstance().get(conn, RelationshipTypeFactory.REL_PROJECTLEADBY);
								IRelationshipType lProjectMemberType = RelationshipTypeFactory.getInstance().get(conn, RelationshipTypeFactory.REL_PROJECTHAS);
		            	    	lRelationshipTypes = "" + lProjectLeadType.getID() + ", " + lProjectMemberType.getID();
							} else if(entry.getKey().toString().equalsIgnoreCase("search.project.relationship.userID.leadby")) {
								IRelationshipType lProjectLeadType = RelationshipTypeFactory.getInstance().get(conn, RelationshipTypeFactory.REL_PROJECTLEADBY);
		            	    	lRelationshipTypes = "" + lProjectLeadType.getID();
		            	    } else if(entry.getKey().toString().startsWith("search.project.relationship.userID.has")) {
		            	    	IRelationshipType lProjectMemberType = RelationshipTypeFactory.getInstance().get(conn, RelationshipTypeFactory.REL_PROJECTHAS);
		            	    	lRelationshipTypes = "" + lProjectMemberType.getID();
		            	    }
							// A clause is added only if one of those keys matched and the id is
							// positive; another relationship key, or an id of 0, adds nothing.
							if(lRelationshipTypes.length() > 0 && secondaryEntityID > 0)
								searchItems.add("projects.id IN " +
			    				"(SELECT primaryentityid FROM entitylinks WHERE relationshiptypeid in (" + lRelationshipTypes + ") " +
			    				"and secondaryentityid = " + secondaryEntityID + ")");
							
			   		    } else if(entry.getKey().toString().equalsIgnoreCase("exactMatch")){
							//do nothing -- we've already loaded this in above.
			   		    } else {
			   		    	// Any other search.project key becomes an equality test on the column
			   		    	// named after the prefix. A whole-number value is inserted as a parsed
			   		    	// long, and anything else goes through cursor.format; for example
			   		    	// "search.project.departmentid"="7" gives "departmentid = 7 ".
			   		    	String lValue = entry.getValue().toString().trim();
			   		    	String lOperand = lValue.matches("-?\\d+") ? String.valueOf(Long.parseLong(lValue)) : cursor.format(lValue);
			   		    	searchItems.add(searchColumn(entry.getKey().toString()) + " = " + lOperand + ' ');
			   		    }
	    			}
				}
	    		
				// With no categorization ids, every condition is ANDed after "inactive = 0".
				if(catID.isEmpty()){	//DEFAULT CATEGORIZATION FLOW
					
					sql = "SELECT " + columns;
					from = " FROM projects ";
					if(searchItems.isEmpty()) 
	       				search += " WHERE inactive = 0 ";
					else {
				        search += " WHERE inactive = 0 ";
						for(int i=0;i<searchItems.size();i++)
							search += " and " + searchItems.get(i);
					}

				} else {  //CATEGORIZATION FLOW
		   			
	       			sql = "SELECT " + columns;
					from = " FROM projects";
			        
					if(!searchItems.isEmpty()) {
			   			for(int i=0;i<searchItems.size();i++)
			   				search += " AND " + searchItems.get(i);
			   		}
			   		
					for(int i=0;i<catID.size();i++) {
						from += ", projectcategorizations projectcategorizations"+i;
			   			if(i==0) {
			   				search += "AND projectcategorizations"+i+".catid= " + Long.parseLong(catID.get(i).toString().trim());
			   				search += " AND projects.id=projectcategorizations"+i+".projectid ";
			   			}else {
			   				search += " AND projectcategorizations"+i+".catid= " + Long.parseLong(catID.get(i).toString().trim());
			   				search += " AND projects.id=projectcategorizations"+i+".projectid ";
			   			}
			   		}
		   			from += " WHERE inactive = 0 ";
				}
				
			} catch (Exception e) {
				// An error while building criteria is only printed; the query below still runs
				// with whatever sql, from and search hold at that point.
				e.printStackTrace();
			}   	
			
			// The parts are joined in order, so search text always follows the WHERE written into
			// either search or from.
			realSQL = (sql + from + search);
			realSQL += "ORDER BY {fn LCASE(projects.name)}";
      		rc = cursor.doSelect(realSQL);
      		
		    while (rc && cursor.fetch()) {
		    	project = new Project();
		        project.setID(cursor.getLong("id"));
		        project.setDepartmentID(cursor.getLong("departmentid"));
		        project.setName(cursor.getString("name"));
		        project.setDescription(cursor.getString("description"));
		        project.setStartDate(cursor.getDate("startdate"));
		        project.setEndDate(cursor.getDate("enddate"));
		        project.setUpdatedDate(cursor.getDate("updateddate"));
		        project.setEstimatedHours(cursor.getLong("estimatedhours"));
		        boolean lClosed = cursor.getBoolean("closed");
		        project.setClosed(lClosed);
		        project.setClosedStorage(lClosed);			
		        project.setInactive(cursor.getBoolean("inactive"));				
				project.setAddByDefault(cursor.getBoolean("addbydefault"));
				
		        // Check that user has permission to view this project here
		        boolean canView = ProjectChecker.canView(conn, lUser, project.getID());
		        //If user can view then grab the data, otherwise don't add to list.
		        if(canView) {
		        	projects.add(project);
		        }
		    }
        } catch (Exception error) {
        	DebugLog.getInstance().printStackTrace(error);
        } finally {
			if (cursor != null) {
				cursor.cleanup();
				cursor = null;
			}
		}
		
        return projects;
	}

	/**
	 * Strips "search.project." and accepts the remainder only if it starts with a letter or
	 * underscore followed by letters, digits, underscores or dots. "search.project.departmentid"
	 * gives "departmentid", while "search.project.a b" throws IllegalArgumentException, which
	 * search's inner catch absorbs.
	 */
	private static String searchColumn(String pKey) {
		String lColumn = pKey.substring(15);
		if (!lColumn.matches("[A-Za-z_][A-Za-z0-9_.]*"))
			throw new IllegalArgumentException("Invalid search criterion: " + pKey);
		return lColumn;
	}

    /**
     * Collects every problem into a Results object instead of throwing. It checks that an existing
     * id is present in PROJECTS, hours are not negative, a name is given, the department is chosen
     * and exists, and the name is unused by other active projects.
     */
    public Results validate(DBconnection pConn, Object pObjectToValidate, boolean pStrict){
        Results lResults = new Results();
        Project lProject;
        DBcursorEx lCursor = null;
        
        try {
            lCursor = pConn.getNewCursor();
            StringBuffer lSQL = new StringBuffer();
            // A null or non-Project argument returns at once with a single error; the finally
            // block still releases the cursor.
            if(pObjectToValidate == null) {
                lResults.addError("Object:", "Project object to validate is null.");
                return lResults;
            }

            if(!(pObjectToValidate instanceof Project)) {
                lResults.addError("Object: ", "Not instance of Project");
                return lResults;
            }

            lProject = (Project) pObjectToValidate;
            
            // An id of 0 or below means a new project, so the existence check is skipped.
            if(((lProject.getID()) > 0)) {
                lSQL.append("SELECT ID FROM PROJECTS WHERE ID=");
                lSQL.append(lProject.getID());
                if(!lCursor.selectOne(lSQL.toString())) {
                	lResults.addError("Project ID: ", "The project with id='" + lProject.getID() + "' does not exist");         
                }
            }
                
            if (lProject.getEstimatedHours() < 0){
            	lResults.addError("Estimated Hours:" , "Estimated hours cannot be a negative number.");
            }

            if (lProject.getName() == null || lProject.getName().length() == 0) {
        	    lResults.addError("Project Name:", "You must enter a project name");
            }
            
            // Department id 0 is an error; a negative id passes both department checks.
            if (lProject.getDepartmentID() == 0) {
    		    lResults.addError("Department ID", "You must select a department");
            } else if (lProject.getDepartmentID() > 0) {
            	if (DepartmentFactory.getInstance().getDepartment(pConn, lProject.getDepartmentID()) == null) {
        		    lResults.addError("Department ID", "The department with id = " + lProject.getDepartmentID() + " does not exist");
            	}
            }
            
        	lSQL = new StringBuffer();
        	if(lProject.getName() != null && lProject.getName().length() > 0) {
        		// The project itself is excluded by id, and only active projects count; names are
        		// compared lower-cased and trimmed, so "Alpha " clashes with an existing "alpha".
        		lSQL.append("select count(id) rowtotal from projects where inactive = 0 AND id <> " + lProject.getID() + " AND ");
                lSQL.append("{fn lcase(name) } = "+ lCursor.format(lProject.getName().toLowerCase().trim())+" ");
        		// The boolean from selectOne is not tested; the count column is read directly.
        		lCursor.selectOne(lSQL.toString());
        		if(lCursor.getInt("rowtotal") > 0){
        	        lResults.addError("Project Name:", "A project already exists with this name");
        		}
            }
            
        } catch(Exception e) {
            e.printStackTrace();
            // An unexpected exception becomes one more error entry carrying its message rather
            // than propagating.
            lResults.addError("ProjectFactory", "ProjectFactory.validate() threw an exception: " + e.getMessage());
        } finally {
            if(lCursor != null) {
                lCursor.cleanup();
            }
        }
        return lResults;
    }

	/**
	 * Fills the Project held by pLinkedEntity from a request map, checks it, and throws
	 * ValidationException carrying every ErrorsMap entry together with the project as filled. Keys
	 * name, departmentid, estimatedhours and description must be present; a missing one or a
	 * non-numeric departmentid throws before any check runs.
	 */
	public IEntity modify(DBconnection pConn, ISecUser user, ILinkedEntity pLinkedEntity, Map pModifications) throws EntityException {
		
		Project lProject = new Project();
		new Formatter();
		
		ErrorsMap lErrorsMap = new ErrorsMap();
		boolean lHasLeader = false;
		
		String lDescription		= (String) pModifications.get("description");
		String lProjectID 		= (String) pModifications.get("id");
		String lName 			= ((String) pModifications.get("name")).trim();
		// Boolean.valueOf yields false for null or any text other than "true", so a missing
		// "closed" key means open.
		boolean lClosed 		= (Boolean.valueOf((String) pModifications.get("closed")));
		
		// The leader check relies on this flag sent with the request, not on the project's stored
		// links.
		lHasLeader = (Boolean.valueOf((String) pModifications.get("hasLeader")));
			
		long lDepartmentID 		= Long.parseLong((String) pModifications.get("departmentid"));
		// An empty estimated-hours string is taken as "0".
		String lEstimatedHours		= ((String) pModifications.get("estimatedhours")).length() == 0 ? "0" : (String)pModifications.get("estimatedhours");
		new GregorianCalendar();
		new GregorianCalendar();
		DBcursorEx lCursor = null;
		String lSql = "";
		
		IEntity lEntity = pLinkedEntity.getEntity();
		
		pLinkedEntity.getLinkedEntities(pConn, "user", "com.renrevik.geneva.relationships.EntityLinksLinkBroker");		
		Iterator lIterator = null;
		
		
		//remove existing categorizations
		
		lProject = (Project) lEntity;
		// The end date uses the fixed "M/d/yy" pattern, while the start date below uses the
		// configured short date format.
		lProject.setEndDate(Formatter.parseDate((String) pModifications.get("enddate"),"M/d/yy",null));
		// Categorizations are cleared and rebuilt only from "selectedCat" keys, so a type with no
		// such key ends up empty.
		lProject._getCategorizations().clear();
		
		String lPassedVariable = "selectedCat";	
	    
		Set lEntries = pModifications.entrySet();
        Iterator lEntriesIter = lEntries.iterator();

		while (lEntriesIter.hasNext())
	    {
	      Map.Entry lEntry = (Map.Entry)lEntriesIter.next();
	      
	      //Build a categorization type key
	      String lKey = lEntry.getKey().toString();
	      
	      if (lKey.startsWith(lPassedVariable))
	      {
	          // The text after "selectedCat" must be a categorization type id; for example
	          // "selectedCat12" with values "4" and "7" stores type 12 as [cat4, cat7].
	          long lCatTypeID = Long.parseLong(lKey.substring(new String(lPassedVariable).length()));
	          String[] lAssigned = null;
	          
	          if (lEntry.getValue() instanceof String[])
	          {
	            //Several categorizations were passed
	            lAssigned = (String[])lEntry.getValue();
	          }
	          else
	          {
	            //A single categorization was passed
	            lAssigned = new String[]
	              {
	                (String)lEntry.getValue()
	              };
	          }
	          List lCats = new ArrayList();

	          for (int lIndex = 0; lIndex < lAssigned.length; lIndex++)
	          {
	            lCats.add(CategorizationFactory.getInstance().getCategorization(pConn, Long.parseLong(lAssigned[lIndex])));
	          }
	          lProject._getCategorizations().put(new Long(lCatTypeID), lCats);
	        }
	      }
		
		boolean lAddByDefault = false;
		
		String lTmpValue = (String) pModifications.get("addByDefault");
		// Only a case-insensitive "true" turns add-by-default on; a missing key leaves it off.
		if (lTmpValue != null && lTmpValue.equalsIgnoreCase("true")) lAddByDefault = true;
		
		if (!lHasLeader) {
			lErrorsMap.put("projectleader", new ErrorItem("projectleader","Active project leader must be assigned"));
		}

		// A value that is not a whole number, such as "2.5", becomes an estimatedhours error
		// instead of an exception.
		try {lProject.setEstimatedHours(Long.parseLong(lEstimatedHours));}
		catch(Exception e){lErrorsMap.put("estimatedhours", new ErrorItem("estimatedhours",lEstimatedHours + " is not a whole number"));}
		if(lName == null || lName.length() == 0)
			lErrorsMap.put("name", new ErrorItem("name", "You must enter a project name" ));

		lProject.setDepartmentID(lDepartmentID);
		if(lDepartmentID == 0)
			lErrorsMap.put("departmentid", new ErrorItem("departmentid", "You must select a department" ));

		// A missing id or "0" gives id 0, which saveProject treats as a new project.
		if ((lProjectID != null) && !(lProjectID.equals("0")))
		    lProject.setID(Long.parseLong(lProjectID));
		else
			lProject.setID(0);

		lProject.setAddByDefault(lAddByDefault);
		
		// Unlike validate, this duplicate check also counts inactive projects, so a soft-deleted
		// project's name stays taken.
		if(lName.length() > 0) {
			try {				
				lCursor = pConn.getNewCursor();				
				lSql = "select count(id) rowtotal from projects where id <> " + lProject.getID() + " AND ";
				lSql += "{fn lcase(name) } = "+ lCursor.format(lName.toLowerCase().trim())+" ";
				lCursor.selectOne(lSql);				
				if(lCursor.getInt("rowtotal") > 0){
					lErrorsMap.put("name", new ErrorItem("name", "A project already exists with this name"));							
				}								
			} catch (Exception e) {
				// A database failure here ends the method with EntityException rather than a
				// validation error.
				throw new EntityException(e);
			} finally {
				if (lCursor != null)
					lCursor.cleanup();
			}
		}
		
		// A null or empty start date is a validation error; any other value is parsed with the
		// short date format.
		if(pModifications.get("startdate") != null && !pModifications.get("startdate").equals(""))
		{
			lProject.setStartDate(Formatter.parseDate((String) pModifications.get("startdate"),Formatter.getInstance().getDateFormatProvider().getShortDateFormat(),null));
		}
		else lErrorsMap.put("startdate", new ErrorItem("startdate", "Start date must be specified" ));
		
		// Descriptions over 4000 characters are rejected.
		if(lDescription.length() > 4000)
			lErrorsMap.put("description", new ErrorItem("description", "Description is limited to 4000 characters" ));

		lProject.setName(lName);
		lProject.setDepartmentID(lDepartmentID);
		
		lProject.setDescription(lDescription);
		lProject.setClosed(lClosed);		
		
		// All checks run first, so a single ValidationException reports every failing field at
		// once.
		if (lErrorsMap.size() > 0){		
			throw new ValidationException(lErrorsMap, lProject);	
		}
		
		return lProject;
	}

	/**
	 * Reassigns all extraction on a project to another user
	 * @param pConn Database connection
	 * @param pProjectID Project id
	 * @param pUserID User id of current owner
	 * @param pNewUserID User id of new owner
	 * @return true - successful, false - error
	 */
	public boolean reassignProjectAsset(DBconnection pConn, long pProjectID, long pUserID, long pNewUserID) throws Exception {
		// Hands every active row the old user added to a project over to the new user. When the
		// new user already has an active row for the same asset, the moved row is made inactive
		// and the project's assetusage rows for that asset are deleted; otherwise a reassign event
		// fires and the notification handlers move from the old user to the new one. Returns false
		// on the first error, with rows already saved left as they are.
		DBcursorEx cursor = null, cursor2 = null;
		String lSql = "";
		
		try {
			cursor = pConn.getNewCursor();

			// The outer cursor stays open across the loop, so each duplicate check and delete uses
			// a separate cursor2.
			lSql = "SELECT id FROM projectsassets WHERE inactive = 0 AND addedbyuserid = " + pUserID + " AND projectid = " + pProjectID;
			
			boolean rc = cursor.doSelect(lSql);
			
			while(rc && cursor.fetch()){
				Extraction lEx = ExtractionFactory.getInstance().load(pConn, cursor.getLong("id"));

				if (lEx == null)
					continue;
				
				boolean lWasFound = false;
				
				lSql = "select id from projectsassets WHERE projectid = " + pProjectID + " ";  
				lSql += "AND inactive=0 AND addedbyuserid = " + pNewUserID + " AND id <> " + lEx.getID() + " AND assetid = " + lEx.getAssetID(); 
				
				// The previous iteration's cursor2 is released before a new one is opened.
				if (cursor2 != null) {
					cursor2.cleanup();
					cursor2 = null;
				}
				cursor2 = pConn.getNewCursor();
				
				if (cursor2.selectOne(lSql)) {
					lWasFound = true;	
					lEx._setInactive(true);
				}

				// The user id is changed and saved even when the row was just made inactive.
				lEx.setUserID(pNewUserID);
				ExtractionFactory.getInstance().save(pConn, lEx);
				
				if (lWasFound) {
					lSql = "DELETE FROM assetusage WHERE projectid = " + pProjectID + " AND assetid = " + lEx.getAssetID();
					cursor2.doSQL(lSql);
				}
				
				EntityID lEntity = new EntityID(lEx.getID(), "PROJECTSASSETS", "ID");
		
				// The survey-taken record is moved to the new user in both cases.
				CMEESurveyTakenFactory.getInstance().updateCMEESurveyTaken(lEntity, pNewUserID, pConn);
				
				if (!lWasFound) {
					// The event and handler changes apply only to rows that stay active.
					EventHandlerFactory.getInstance().eventFired(pConn, new ExtractionReassignEvent(new EventThrowerID(lEx.getID(), Extraction.class.getName()), pNewUserID, null));
				
					EventThrowerID thrower = new EventThrowerID(lEx.getID(), new Extraction().getClass().getName());
					EventReceiverID receiver = new EventReceiverID(pNewUserID, new CMEESecUser().getClass().getName());
					
					EventHandlerFactory.getInstance().addEventHandler(pConn, ExtractionInitialNotificationEvent.class, thrower, receiver, ExtractionInitialNotificationEmailUserHandler.class);
					EventHandlerFactory.getInstance().addEventHandler(pConn, ExtractionSubsequentNotificationEvent.class, thrower, receiver, ExtractionSubsequentNotificationEmailUserHandler.class);
					
					// Handlers are removed for the old owner only after the new owner's handlers
					// are added.
					receiver = new EventReceiverID(pUserID, new CMEESecUser().getClass().getName());
					EventHandlerFactory.getInstance().removeEventHandlers(pConn, ExtractionInitialNotificationEvent.class, thrower, receiver);
					EventHandlerFactory.getInstance().removeEventHandlers(pConn, ExtractionSubsequentNotificationEvent.class, thrower, receiver);
				}
			}	
		} catch (Exception error) {
		    error.printStackTrace();
			return false;
		} finally {
			if(cursor != null)
				cursor.cleanup();
			if(cursor2 != null)
				cursor2.cleanup();
		}
		return true;
	}

  /**
   * Updates extraction on a project
   * @param pConn Database connection
   * @param pProjectID Project id
   * @param pExtractionID Extraction id
   * @param pUserID User id 
   * @return true - successful, false - error
   */
  public boolean updateExtraction(DBconnection pConn, long pProjectID, long pExtractionID, long pUserID) throws Exception {
    // Moves one extraction to a project and user. If that user already has another active row for
    // the same asset on the target project, the moved row is made inactive. Returns false on any
    // error.
    DBcursorEx cursor = null;
    String lSql = "", lInactive = "", lAssetId = "", lOldProjectId = "";
    Iterator lIterator = null;
    long lOldUserID = 0;
    boolean lHasExtracted = false;
    
    Extraction lEx = new Extraction();
    
    try {
      cursor = pConn.getNewCursor();
      lEx = ExtractionFactory.getInstance().load(pConn, pExtractionID); 
      lAssetId = String.valueOf(lEx.getAssetID());
      lOldProjectId = String.valueOf(lEx.getProjectID());
      lOldUserID = lEx.getUserID();
      
      lSql = "select id from projectsassets WHERE projectid = " + pProjectID + " and addedbyuserid = " + pUserID + " ";  
      lSql += "AND inactive=0 AND id <> " + pExtractionID + " AND assetid = " + lAssetId; 
      // The duplicate check excludes the extraction itself and looks only at the target project
      // and user.
      if (cursor.selectOne(lSql)) {
        lHasExtracted = true;
        lEx._setInactive(true);  
      }
      
      lEx.setProjectID(pProjectID);
      lEx.setUserID(pUserID);
      ExtractionFactory.getInstance().save(pConn, lEx);
      
      // Assetusage rows for the asset are deleted on both the old and new project when a duplicate
      // exists or the project changed; moving asset 30 from project 5 to 9 deletes rows with
      // projectid 5 or 9 and assetid 30.
      if (lHasExtracted || !lOldProjectId.equals(String.valueOf(pProjectID))) {
      	lSql = "DELETE FROM assetusage WHERE (projectid = " + lOldProjectId + " OR projectid = " + pProjectID + ") AND assetid = " + lAssetId;
      	cursor.doSQL(lSql);
      }
      
      EventThrowerID thrower = new EventThrowerID(pExtractionID, new Extraction().getClass().getName());
      EventReceiverID receiver = new EventReceiverID(pUserID, new CMEESecUser().getClass().getName());
      // The reassign event and new handlers happen only when the row stays active, while removing
      // the old user's handlers below runs in every case.
      if (!lHasExtracted) {
        EventHandlerFactory.getInstance().eventFired(pConn, new ExtractionReassignEvent(new EventThrowerID(pExtractionID, Extraction.class.getName()), pUserID, null));
        EventHandlerFactory.getInstance().addEventHandler(pConn, ExtractionInitialNotificationEvent.class, thrower, receiver, ExtractionInitialNotificationEmailUserHandler.class);
        EventHandlerFactory.getInstance().addEventHandler(pConn, ExtractionSubsequentNotificationEvent.class, thrower, receiver, ExtractionSubsequentNotificationEmailUserHandler.class);
      }
      receiver = new EventReceiverID(lOldUserID, new CMEESecUser().getClass().getName());
      EventHandlerFactory.getInstance().removeEventHandlers(pConn, ExtractionInitialNotificationEvent.class, thrower, receiver);
      EventHandlerFactory.getInstance().removeEventHandlers(pConn, ExtractionSubsequentNotificationEvent.class, thrower, receiver);
    } catch (Exception error) {
      error.printStackTrace();
      return false;
    } finally {
      if(cursor != null)
        cursor.cleanup();
    }
    return true;
  }

  /**
   * Rebuilds the set of projects that the asset, acting as a compliance template, is applied to.
   * An existing link keeps its user and date, while a new one gets pUserID, the current time and a
   * ComplianceTemplateAppliedEvent. All current project links are then removed and the rebuilt
   * list added, so passing null or an empty array removes every project link.
   */
  public void applyToProject(DBconnection conn, long pUserID, String[] pProjects, long pAssetID) throws Exception {
    
	  String sql = "";
	  
	  int rci = 0;
	  
	  List lLinkedEntitiesList = new ArrayList();	
	  EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
	  
	  boolean lApplied = false;
	  
	  Asset lAsset = AssetFactory.getInstance().get(conn, pAssetID);
	  
	  if(pProjects != null) {
		  for (int j = 0; j < pProjects.length; j++)  {
			  Project lProject = loadProject(conn, Long.parseLong(pProjects[j]));			
			  RelatedEntity relatedProject = new RelatedEntity(conn, "project", lProject.getID(), RelationshipTypeFactory.REL_APPLYTOPROJECT);
			  List lEntities = linkBroker.getLinkedEntity(conn, lProject, "compliancetemplate", pAssetID);
			  // Only the first existing link's user and date are copied.
			  if (lEntities.size() > 0) {
	   			  ILink lLink = (ILink)lEntities.get(0);	   			  
	   			  relatedProject.setEntityUserID(lLink.getEntityUserID());
	   			  relatedProject.setEntityDate(lLink.getEntityDate());	   			  
	   			  lApplied = true;
		      }	else {	      
		    	  relatedProject.setEntityUserID(pUserID);
		    	  relatedProject.setEntityDate(new Date());
		    	  lApplied = false;
		      }
		      lLinkedEntitiesList.add(relatedProject);
		      
		      // Events fire during the loop, before the old links are removed and the new ones
		      // written below.
		      if (!lApplied) EventHandlerFactory.getInstance().eventFired(conn, new ComplianceTemplateAppliedEvent(new EventThrowerID(pAssetID, Asset.class.getName()), lProject.getID(), pUserID));
	      }
	  }
	  
	  DBcursorEx lCursor = null;
	  
	  try {
		  lCursor = conn.getNewCursor();
		  
		  // The entity type is set before both link calls below.
		  lAsset.setEntityType("compliancetemplate");
		  
		  linkBroker.removeLinks(conn, LinkBroker.getLinkedEntity(lAsset), "project" );
		  
          ILinkedEntity lEntity = LinkBroker.getLinkedEntity(lAsset);
		  linkBroker.addLinks(conn, lEntity, "project", lLinkedEntitiesList );
		  
		  // The asset's updated date is set to the database's current time after the links change.
		  String lSql = "UPDATE assets SET updateddate = {fn NOW()} WHERE id = " + lAsset.getID();
  	      lCursor.doSQL(lSql);
	  } catch (Exception e) {
		  e.printStackTrace();
		  DebugLog.getInstance().printStackTrace(e);
		  throw e;
	  } finally {
		  if (lCursor != null)
			  lCursor.cleanup();  
	  }
  }

  
  /**
   * Returns a list of the active projectsassets.id's for the specified project whose asset exists,
   * excluding the id's passed in pAssets.
   * @param pConn Database connection
   * @param pProjectID Project id
   * @param pAssets Array of projectsassets ids to be excluded
   * @return A list containing the extraction id's for the specified project.
   * @throws java.lang.Exception thrown in the event of a database error or database connectivity.
   */
  
  public List getProjectAssets(DBconnection pConn, long pProjectID, String[] pAssets) throws Exception  {
	// Returns the ids of active rows for the project whose asset passes assetExists, leaving out
	// the given row ids. It returns null on an error, which callers must tell apart from an empty
	// list.
	DBcursorEx cursor = null;
    String lSql = "";
    Iterator lIterator = null;
    String lIds = "";
    List lExtractions = new ArrayList();
    
    try {
      cursor = pConn.getNewCursor();
      
      // Each excluded id is parsed to a long; ["12", " 15"] gives " and id <> 12 and id <> 15".
      if(pAssets != null && pAssets.length > 0) { 
	      for(int i = 0; i < pAssets.length; i++) {
	    	  lIds += " and id <> " + Long.parseLong(pAssets[i].trim());
	      }
      }
      
      lSql = "SELECT id, assetid FROM projectsassets WHERE inactive = 0 AND projectid = " + pProjectID + lIds;
      
      boolean rc = cursor.doSelect(lSql);
      while(rc && cursor.fetch()){
    	if (AssetFactory.getInstance().assetExists(pConn, cursor.getLong("assetid")))
    		lExtractions.add(cursor.getString("id"));
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      if(cursor != null)
          cursor.cleanup();
    }
    
    return lExtractions;
  }
  
  
  /**
   * Returns a list of all projectsassets.id's for the specified project 
   * that the asset is still in process.
   * @param pConn Database connection
   * @param pProjectID Project id
   * @return A list containing all extraction id's for the specified project.
   * @throws java.lang.Exception thrown in the event of a database error or database connectivity.
   */
  
  public List getProjectAssetInProcess(DBconnection pConn, long pProjectID) throws Exception  {
	// Returns ids of IN PROCESS rows for the project whose asset getAsset still shows; the
	// inactive flag is not tested. It returns null on an error.
	DBcursorEx cursor = null;
    String lSql = "";
    
    List lAssets = new ArrayList();
    
    try {
      cursor = pConn.getNewCursor();
      
      lSql = "SELECT id, assetid FROM projectsassets WHERE projectid = " + pProjectID + " AND status = 'IN PROCESS'";
      
      boolean rc = cursor.doSelect(lSql);
      while(rc && cursor.fetch()){
    		if (getAsset(pConn, cursor.getLong("assetid")) != null)
    		lAssets.add(cursor.getString("id"));
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      if(cursor != null)
          cursor.cleanup();
    }

    return lAssets;
  }
  
  /**
   * Rejects extractions in a selected project
   * @param pConn Database connection
   * @param pProjectID Project id
   * @param pAssets List of asset ids to keep
   * @return true - successful, false - error
   */
  public boolean rejectProjectAsset(DBconnection pConn, long pProjectID, List pAssets) throws Exception {
    // Rejects every IN PROCESS row of the project except those whose asset id is in pAssets, with
    // the "OTHER" categorization of the "REJECTION-REASON" type as the reason. Returns false on
    // any error.
    DBcursorEx cursor = null;
    String lSql = "";
    Iterator lIterator = null;
    String lIds = "";
    
    try {
      cursor = pConn.getNewCursor();

      // Both names are compared upper-cased, so the stored case does not matter.
      lSql = "select C.ID from CATEGORIZATIONS C, CATEGORIZATIONTYPES CT where {fn UCASE(CT.NAME)}='REJECTION-REASON' and C.TYPEID=CT.ID and {fn UCASE(C.NAME)}='OTHER'";

      cursor.selectOne(lSql);
      long lRrid = cursor.getLong("ID");
      
      lIterator = pAssets.iterator();
      // An empty pAssets adds no exclusions, so every IN PROCESS row of the project is rejected.
      if(lIterator.hasNext()) {
        while(lIterator.hasNext()) {
          lIds += " and assetid <> " + Long.parseLong(lIterator.next().toString().trim()); 
        }
      }
      lSql = "update PROJECTSASSETS set status='REJECTED', REJECTIONDATE={fn NOW()}, REJECTIONREASON=" + lRrid + ", COMMENTS='Asset Rejected' where status = 'IN PROCESS' and projectid = " + pProjectID + lIds; 
      cursor.doSQL(lSql);
    } catch (Exception error) {
      error.printStackTrace();
      return false;
    } finally {
      if (cursor != null)
          cursor.cleanup();
    }
    return true;
  }
  
  /**
   * Removes all project associations by user
   * @param pConn Database connection
   * @param pProjectID Project id
   * @param pUserID User id to be removed
   * @return true - successful, false - error
   */
  public boolean removeProjectAssetByUser(DBconnection pConn, long pProjectID, long pUserID) throws Exception {
	  DBcursorEx cursor = null;
	  String lSql = "";
	    
	  try {
	    cursor = pConn.getNewCursor();
	      
	    // The update runs first, so the select below finds every row the user added to the
	    // project, including rows that were already inactive.
	    lSql = "update PROJECTSASSETS set inactive = 1 where projectid = " + pProjectID + " and addedbyuserid = " + pUserID;
	    cursor.doSQL(lSql);
	    
	    lSql = "SELECT id FROM projectsassets WHERE inactive = 1 AND projectid = " + pProjectID + " AND addedbyuserid = " + pUserID;
	      
		boolean rc = cursor.doSelect(lSql);
		
		// One receiver is reused for every row; only the thrower changes per row.
		EventReceiverID receiver = new EventReceiverID(pUserID, new CMEESecUser().getClass().getName());
			
		while(rc && cursor.fetch()){
			EventThrowerID thrower = new EventThrowerID(cursor.getLong("id"), new Extraction().getClass().getName());

			EventHandlerFactory.getInstance().removeEventHandlers(pConn, ExtractionInitialNotificationEvent.class, thrower, receiver);
			EventHandlerFactory.getInstance().removeEventHandlers(pConn, ExtractionSubsequentNotificationEvent.class, thrower, receiver);
		}
	  } catch (Exception error) {
	    error.printStackTrace();
	    return false;
	  } finally {
	    if (cursor != null)
	        cursor.cleanup();
	  }
	    
	  return true;
  }
  
  /**
   * Manages project asset status
   * @param pConn Database connection
   * @param pProjectID Project id
   * @param pExtractions List of maps with extraction information
   * @return true - successful, false - error
   */
  public boolean updateExtractionStatus(DBconnection pConn, long pProjectID, List pExtractions) throws Exception
  {
    // Each map holds "id", "status" and, for rejections, "assetid". REJECTED sets the configured
    // default reason and deletes the matching assetusage rows, DEPLOYED stamps the deployment
    // date, and any other status resets the row to IN PROCESS with its dates, reason and comments
    // cleared. The first failure returns false, leaving earlier updates in place.
    DBcursorEx cursor = null;
    Map lMap = null;
    String lSql = "";
    Iterator lIterator = null;
    
    try
    {
      cursor = pConn.getNewCursor();
      
      lIterator = pExtractions.iterator();
      
      while (lIterator.hasNext())
      {
        lSql = "";
        lMap = (Map) lIterator.next();
        
        if(((String) lMap.get("status")).equals("REJECTED")) {
          // The rejection reason is the raw setting text spliced into the SQL.
          lSql = "UPDATE projectsassets SET rejectiondate = {fn now()}, rejectionreason = " + SettingsBroker.getInstance().getStringSetting("cmee.default.usage.rejection.reason") + ", " ;
          lSql += "comments = 'Asset Rejected', status = " + cursor.format("REJECTED") + " ";
          lSql += "WHERE id = " + Long.parseLong((String) lMap.get("id"));
          cursor.doSQL(lSql);
          
          lSql = "DELETE from assetusage WHERE projectid = " + pProjectID + " AND assetid = " + Long.parseLong(lMap.get("assetid").toString().trim());
          cursor.doSQL(lSql);
        } else if(((String) lMap.get("status")).equals("DEPLOYED")) {
          lSql = "UPDATE projectsassets SET deploymentdate = {fn now()}, status = " + cursor.format("DEPLOYED") + " ";
          lSql += "WHERE id = " + Long.parseLong((String) lMap.get("id"));
          cursor.doSQL(lSql);
        } else {
          lSql = "UPDATE projectsassets SET deploymentdate = null, comments = null, rejectiondate = null, rejectionreason = null, status = " + cursor.format("IN PROCESS") + " ";
          lSql += "WHERE id = " + Long.parseLong((String) lMap.get("id"));
          cursor.doSQL(lSql);
        }
      }
    }
    catch (Exception error)
    {
      error.printStackTrace();
      return false;
    }
    finally
    {
      if (cursor != null) cursor.cleanup();
    }

    return true;
  }

  /**
   * @param pConn Database connection
   * @param pProjectID Project id
   * @param pNewProjectID New project id
   * @param pUserID User id
   * @return true - successful, false - error
   */
  public boolean updateExtractionUser(DBconnection pConn, String pProjectID, String pNewProjectID, String pUserID) throws Exception {
    
    // Moves every extraction the user has on pProjectID to pNewProjectID. One that duplicates an
    // asset the user already has on the new project is made inactive and its notification handlers
    // are removed. Returns false on the first error.
    Extraction lEx = new Extraction();
    
    try {
      Map lCriteria = new TreeMap();
      lCriteria.put("search.extraction.projectid", "" + pProjectID);
      lCriteria.put("search.extraction.userid", "" + pUserID);
      
      // Get extractions by project id and user id
      Iterator lExtractions = ExtractionFactory.getInstance().load(pConn, lCriteria).iterator();
      
      while (lExtractions.hasNext()) {
          lEx = (Extraction) lExtractions.next();
          
          Iterator lSubEx = null;
        
          // check to make sure the new project has not claimed the asset as well  
          lCriteria.put("search.extraction.projectid", "" + pNewProjectID);
          lCriteria.put("search.extraction.userid", "" + pUserID);
          lCriteria.put("search.extraction.assetid", "" + lEx.getAssetID());

          // Retrieve extractions which have the new project id and the same user id and asset id
          lSubEx = ExtractionFactory.getInstance().load(pConn, lCriteria).iterator();
            
          if (lSubEx.hasNext()){
            lEx._setInactive(true);
        	EventThrowerID thrower = new EventThrowerID(lEx.getID(), new Extraction().getClass().getName());
        	EventReceiverID receiver = new EventReceiverID(Long.parseLong(pUserID), new CMEESecUser().getClass().getName());
        		
        	EventHandlerFactory.getInstance().removeEventHandlers(pConn, ExtractionInitialNotificationEvent.class, thrower, receiver);
        	EventHandlerFactory.getInstance().removeEventHandlers(pConn, ExtractionSubsequentNotificationEvent.class, thrower, receiver);
          }

          // The project is changed and saved even when the row was made inactive.
          lEx.setProjectID(Long.parseLong(pNewProjectID));    
          ExtractionFactory.getInstance().save(pConn, lEx);
      }     
    } catch (Exception error) {
      error.printStackTrace();
      return false;
    }
    
    return true;
  }
  
  /**
   * To delete the project (make inactive)
   * @param pConn DBconnection object
   * @param pProject Project object to be deleted
   * @return Object type Project
   */
  public Project delete(DBconnection pConn, Project pProject) throws Exception {
  
    // Soft delete: marks the project inactive and drops all of its categorizations inside its own
    // transaction. On failure it rolls back, prints the error and rethrows it.
    Categorization[] lCats = new Categorization[0];
  
	  try {
	    pProject.setInactive(true);
		pProject.setCategorizations(lCats);
		
		pConn.getNativeConnection().beginTransaction();
	    // For an existing project, saveProject deletes its projectcategorizations rows before the
	    // update and evicts the cached copy. A stale-update ValidationException from it also leads
	    // to the rollback below.
	    pProject = saveProject(pConn, pProject);
		pConn.getNativeConnection().commit();
	  } catch(Exception e) {
		pConn.getNativeConnection().rollback();
	  	e.printStackTrace();
	  	throw e;
	  }
	
	return pProject;
  }
  
  /**
   * Soft-deletes by id with a single UPDATE; categorization rows and links are left untouched, and
   * the cached copy is evicted.
   */
  public boolean delete(DBconnection connection, long id) throws Exception{
	  DBcursorEx cursor = connection.getNewCursor(getClass().getName());
	  String sql;
	  
	  // The cursor already exists, so it is released by hand before an id of 0 raises the
	  // exception.
	  if(id == 0) {
		  cursor.cleanup();
		  throw new Exception("Invalid or missing id.");
	  }
	  
	  try {
		  sql = "UPDATE projects SET inactive=1 WHERE id = " + id;
		  cursor.doSQL(sql);
		  
		  removeProjectFromCache(connection, new Long(id));
		  
		  return true;
	  } catch (Exception ex) {
		  throw ex;
	  } finally {
		  if (cursor != null) {
		      cursor.cleanup();
		  }
	  }
  }
  
  /**
   * Inserts a project whose id is 0 or below, or updates an existing one, then rewrites its
   * projectcategorizations rows and evicts the cached copy. EntityException is rethrown as is; any
   * other error is logged and rethrown as a RuntimeException carrying only its message.
   */
  public Project saveProject(DBconnection conn, Project project) throws EntityException {
	  DBcursorEx cursor = null;
	  DBcursorEx specialCursor = null;
	  long projectID;
	  StringBuffer sql = new StringBuffer();
	  
	  try {
		  cursor = conn.getNewCursor();
		  new Formatter();
		  
		  if(project.getID() <= 0) { // New Project				  			
					
			  // New projects need the projects feature setting; updates do not check it.
			  if (!SettingsBroker.getInstance().isEnabled("cmee.projects.enabled"))
				  throw new Exception("The Projects feature is not enabled.");
					
			  // The id comes from the connection's PROJECTS sequence and is written back to the
			  // project after the insert.
			  projectID = conn.getNextID("PROJECTS");
			  sql.append("insert into projects (id, departmentid, name, startdate, enddate, estimatedhours, closed, inactive, addbydefault) values (");
			  sql.append(cursor.format(projectID)).append(", ");
			  sql.append(cursor.format(project.getDepartmentID())).append(", ");
			  sql.append(cursor.format(project.getName())).append(", ");
			  sql.append(cursor.format(project.getStartDate())).append(", ");
			  sql.append(cursor.format(project.getEndDate())).append(", ");
			  sql.append(cursor.format(project.getEstimatedHours())).append(", ");
			  sql.append(cursor.format(project.isClosed())).append(", ");
			  sql.append(cursor.format(project.isInactive())).append(", ");
			  sql.append(cursor.format(project.isAddByDefault())).append(")");
					
			  cursor.doSQL(sql.toString());
			  project.setID(projectID);				  			

				String lSql = "";
				// The description is left out of the INSERT and written separately through a
				// prepared statement with bound parameters.
				lSql = "UPDATE projects SET description = ? WHERE id = ?";
				specialCursor = conn.getNativeConnection().prepareCursor(lSql);
				specialCursor.setString(1, project.getDescription());
				specialCursor.setLong(2, projectID);
				specialCursor.doSQL();
		  } else {						// Existing Project				  			
				
			  projectID = project.getID();
			  
			  // delete any existing relationships before updating
			  sql = new StringBuffer("delete from projectcategorizations where projectid=").append(cursor.format(projectID));
			  // Categorization rows go before the conflict check below, so on a
			  // ValidationException they are only restored if the caller's transaction rolls back,
			  // as delete(Project) does.
			  cursor.doSQL(sql.toString());

			  sql = new StringBuffer();
			  sql.append("UPDATE projects SET ");
			  sql.append("departmentid=").append(cursor.format(project.getDepartmentID())).append(", ");
			  sql.append("name=").append(cursor.format(project.getName())).append(", ");
			  sql.append("startdate=").append(cursor.format(project.getStartDate())).append(", ");
			  sql.append("enddate=").append(cursor.format(project.getEndDate())).append(", ");
			  // Every update stamps updateddate with the database time, which the next save will
			  // compare against.
			  sql.append("updateddate={fn NOW()}").append(", ");
			  sql.append("estimatedhours=").append(cursor.format(project.getEstimatedHours())).append(", ");
			  sql.append("closed=").append(cursor.format(project.isClosed())).append(", ");
			  sql.append("inactive=").append(cursor.format(project.isInactive())).append(", ");
			  sql.append("addbydefault=").append(cursor.format(project.isAddByDefault()));
			  sql.append(" WHERE id=").append(cursor.format(projectID));
			  // Unless overwriting is forced, the update only hits a row whose updateddate still
			  // equals the value loaded with the project.
			  if(!project.getOverWriteFlag())
				  sql.append(" AND updateddate = " + cursor.format(project.getUpdatedDate()));
			  
			  // Nothing updated: report a conflict if the project was changed since it was loaded
			  if(cursor.doSQL(sql.toString()) == 0) {
				  sql = new StringBuffer();
				  sql.append("SELECT * FROM projects");
				  sql.append(" WHERE id=").append(cursor.format(projectID));
				  sql.append(" AND updateddate > " + cursor.format(project.getUpdatedDate()));
				  if (cursor.selectOne(sql.toString())) {
					  ErrorsMap lErrorsMap = new ErrorsMap();
					  lErrorsMap.put("overwrite", new ErrorItem("overwrite", "true"));
					  throw new ValidationException(lErrorsMap);
				  }
			  }			  
				  
			  String lSql = "";
			  lSql = "UPDATE projects SET description = ? WHERE id = ?";
			  specialCursor = conn.getNativeConnection().prepareCursor(lSql);
              specialCursor.setString(1, project.getDescription());
              specialCursor.setLong(2, projectID);
              specialCursor.doSQL();
		  }
		
		  //Loop on assigned categorization types and store each categorization once
		  List assignedCategorizations = new ArrayList();
		  // Walks every type in the categorization map; empty or null lists are skipped.
		  for (Iterator types = project._getCategorizations().keySet().iterator(); types.hasNext(); ) {

			  Long categorizationTypeID = (Long)types.next();
			  List categorizations = (ArrayList)project._getCategorizations().get(categorizationTypeID);
			  
			  if (categorizations != null && !categorizations.isEmpty()) {
				  // Get current project categorizations for this categorizationtype.
				  Iterator cats = categorizations.iterator();

				  while(cats.hasNext()) {
					Categorization cat = (Categorization)cats.next();
					Long catID = new Long(cat.getID());
					// A categorization listed under several types is inserted once; cat 4 under
					// types 1 and 2 yields a single row.
					if (!assignedCategorizations.contains(catID)) {
						assignedCategorizations.add(catID);
						// update joiner table
						sql = new StringBuffer("insert into projectcategorizations (projectid, catid) values (").append(cursor.format(projectID) + ", " + cursor.format(cat.getID())).append(")");
						cursor.doSQL(sql.toString());
					}
				  }
			  }
		  }

		  // Eviction happens after all writes, so the next getProject reloads from the database.
		  removeProjectFromCache(conn, new Long(project.getID()));

	  } catch (EntityException ex) {
		  throw ex;
	  } catch (Exception e) {
		  DebugLog.getInstance().printStackTrace(e);
		  throw new RuntimeException(e.getMessage());
	  } finally {
		  if (specialCursor != null)
            specialCursor.cleanup();
		  if (cursor != null) {
	          cursor.cleanup();
		  }
	  }
		
	  return project;
  }
  
  public boolean saveExtraction(DBconnection conn, Extraction pExtraction) {
  	Extraction lExtraction = ExtractionFactory.getInstance().save(conn, pExtraction);
    // True whenever ExtractionFactory.save returns an object.
    return lExtraction == null ? false : true;
  }
	
  /**
   * Creates user projects for users
   * @param pConn Database connection
   * @param ownerid Owner id
   * @param deptid Department id
   * @param name Project name
   * @return Created project
   */
public Project createUserProject(DBconnection pConn, long ownerid, long deptid, String name) {
	// Creates an active project with the given name, today as start date and no end date, then
	// links the owner as project leader. Returns null when any project, active or not, already has
	// that name in lower case, or when any step fails.
	DBcursorEx cursor = null;
	String sql = "";
	int rci = 0;
	Project ret = null;
	
	List lLinkedEntitiesList = new ArrayList();
	List lListLinkData = new ArrayList();
	List lLinkedUsersList = new ArrayList();
	
	try {
		cursor = pConn.getNewCursor();
		sql = "select count(*) as c from projects where {fn lcase(name)}=" + cursor.format(name.toLowerCase());
		boolean rc = cursor.doSelect(sql);

		while(rc && cursor.fetch()) {
			long c = cursor.getLong("c");
			if(c > 0){
				// Returning here still runs the finally block that releases the cursor.
				return null;
			}
		}

		Project project = new Project();
		
		project.setID(0);
		project.setName(name);
		project.setDescription("User defined project: " + name);
		project.setEstimatedHours(0);
		project.setStartDate(new Date());
		project.setEndDate(null);
		project.setDepartmentID(deptid);
		project.setAddByDefault(false);
		project.setInactive(false);
		
		// saveProject sets the new id on the project, which the link building below needs.
		getInstance().saveProject(pConn, project);
		// link the owner as project leader
		lListLinkData.add(new LinkData(String.valueOf(ownerid), RelationshipTypeFactory.getInstance().get(pConn, RelationshipTypeFactory.REL_PROJECTLEADBY)));
		// The project is already saved before linking, so a failure while linking returns null but
		// leaves the project in place.
		lLinkedEntitiesList = LinkBroker.buildLinks(pConn, project, "user", lListLinkData);
		ILinkedEntity lLinkedEntity = LinkBroker.getLinkedEntity(project);
		lLinkedEntity.setLinkedEntities("user", lLinkedEntitiesList);
		LinkBroker.saveLinks(pConn, lLinkedEntity);
		
		ret = project;
		
	}catch(Exception e){
		e.printStackTrace();
		DebugLog.getInstance().printStackTrace(e);
	} finally {
		if (cursor != null) {
			cursor.cleanup();
			cursor = null;
		}
	}
	
	return ret;
}

	/**
	 * Checks that the user is assigned to the project
	 * @param conn Database connection
	 * @param projectID Project id
	 * @param userID User id
	 * @return true if user is already assigned; false if the user is not assigned to the project or an error occurred.
	 */
	public boolean isUserInProject(DBconnection conn, long projectID, long userID) {
		
		DBcursorEx cursor = null;
		String sql = "";
		boolean ret = false;
		
		//Get leader entity type code
		IRelationshipType lProjectLeadType = RelationshipTypeFactory.getInstance().get(conn, RelationshipTypeFactory.REL_PROJECTLEADBY);
		//Get member entity type code
		IRelationshipType lProjectMemberType = RelationshipTypeFactory.getInstance().get(conn, RelationshipTypeFactory.REL_PROJECTHAS);
		
	    String lRelationshipTypes = "" + lProjectLeadType.getID() + ", " + lProjectMemberType.getID();
	    		
		try {
			cursor = conn.getNewCursor();
			
			// A project counts as matched when a leader or member link has the project as primary
			// entity and the user as secondary entity.
			sql = "SELECT count(*) as c FROM projects p WHERE p.id = " + projectID + " AND p.id IN ";
			sql += "(SELECT primaryentityid FROM entitylinks WHERE ";
			sql += "relationshiptypeid in (" + lRelationshipTypes + ") and ";
			sql += "secondaryentityid = " + userID + " and ";
			sql += "primaryentityid = " + projectID + ") ";
			
			boolean rc = cursor.doSelect(sql);
			
			while(rc && cursor.fetch()) {
				long c = cursor.getLong("c");
				
				if(c > 0){
					ret = true;
				}
			}
		} catch (Exception e) {
			DebugLog.getInstance().printStackTrace(e);
		} finally {
			if(cursor != null) {
				cursor.cleanup();
				cursor = null;
			}
		}
		
		return ret;
	}
	
	public List getProjectsByUser(DBconnection conn, long userID) {
		Map lCriteria = new TreeMap();
		
		// The user is both the relationship filter and the viewer whose permissions search checks.
		lCriteria.put("search.project.relationship.userID", userID + "");
		
		return search(conn, lCriteria, userID);
	}

	public List getProjectUsers(DBconnection conn, long projectID) {
		//Get leader entity type code
		IRelationshipType lProjectLeadType = RelationshipTypeFactory.getInstance().get(conn, RelationshipTypeFactory.REL_PROJECTLEADBY);
		//Get member entity type code
		IRelationshipType lProjectMemberType = RelationshipTypeFactory.getInstance().get(conn, RelationshipTypeFactory.REL_PROJECTHAS);
		
	    // Both type ids are joined into one IN list, for example "3, 7".
	    String lRelationshipTypes = "" + lProjectLeadType.getID() + ", " + lProjectMemberType.getID();
		
		return getProjectUsersByType(conn, projectID, lRelationshipTypes);
	}

	public List getProjectLeaders(DBconnection conn, long projectID) {
		//Get leader entity type code
		IRelationshipType lProjectLeadType = RelationshipTypeFactory.getInstance().get(conn, RelationshipTypeFactory.REL_PROJECTLEADBY);
		//Get member entity type code
		IRelationshipType lProjectMemberType = RelationshipTypeFactory.getInstance().get(conn, RelationshipTypeFactory.REL_PROJECTHAS);
		
	    String lRelationshipTypes = "" + lProjectLeadType.getID();
		
		return getProjectUsersByType(conn, projectID, lRelationshipTypes);
	}

	public List getProjectMembers(DBconnection conn, long projectID) {
		//Get leader entity type code
		IRelationshipType lProjectLeadType = RelationshipTypeFactory.getInstance().get(conn, RelationshipTypeFactory.REL_PROJECTLEADBY);
		//Get member entity type code
		IRelationshipType lProjectMemberType = RelationshipTypeFactory.getInstance().get(conn, RelationshipTypeFactory.REL_PROJECTHAS);
		
	    String lRelationshipTypes = "" + lProjectMemberType.getID();
		
		return getProjectUsersByType(conn, projectID, lRelationshipTypes);
	}

	/**
	 * lRelationshipTypes is spliced into an IN list, so it must be comma-separated numeric ids.
	 * Users that fail to load are skipped, and the result is sorted with Collections.sort, which
	 * uses CMEESecUser's natural ordering.
	 */
	public List getProjectUsersByType(DBconnection conn, long projectID, String lRelationshipTypes) {
		DBcursorEx cursor = null;
		String sql = "";
		List projectUsers = new ArrayList();
		
		try {
			cursor = conn.getNewCursor();
			sql = "SELECT secondaryentityid as userid FROM entitylinks WHERE ";
			sql += "relationshiptypeid in (" + lRelationshipTypes + ") and ";
			sql += "primaryentityid = " + projectID;
			
			boolean rc = cursor.doSelect(sql);

			while(rc && cursor.fetch()) {
				CMEESecUser user = CMEESecUserFactory.getInstance().load(conn, cursor.getLong("userid"), false);
				
				if(user != null) {
					projectUsers.add(user);
				}
			}
			Collections.sort(projectUsers);
		} catch (Exception e) {
			DebugLog.getInstance().printStackTrace(e);
		} finally {
			if(cursor != null) {
				cursor.cleanup();
				cursor = null;
			}
		}

		return projectUsers;
	}
	
	public List getExtractionsByUser(DBconnection conn, long userID) {
		Map lCriteria = new TreeMap();
		
		lCriteria.put("search.extraction.userid", userID + "");
		
		return ExtractionFactory.getInstance().load(conn, lCriteria);
	}
  
  public List getExtractionsByUserActive(DBconnection conn, long userID) {
    List                   lExtractions = new ArrayList();
    boolean                rc = false;
    String                 lSql = "";
    DBcursorEx             lCursor = null;
    
    try {
    	lCursor = conn.getNewCursor();

		// For each asset and project, only the user's active row with the highest id is kept,
		// limited to assets with activestatus below 20 and ordered by asset name.
		lSql  = "SELECT pa.id FROM projectsassets pa, assets a WHERE pa.inactive = 0 AND pa.addedbyuserid = " + userID + " ";
		lSql += "AND a.id = pa.assetid AND a.activestatus < 20 ";
		lSql += "AND pa.id = (SELECT max(pa2.id) ";
		lSql += "FROM projectsassets pa2 WHERE pa2.addedbyuserid = " + userID + " ";
		lSql += "AND pa2.inactive = 0 AND pa2.assetid = pa.assetid AND pa2.projectid = pa.projectid) ";
		lSql += "ORDER BY {fn LCASE(a.name)}";
      
    	rc = lCursor.doSelect(lSql);
      
    	while (rc && lCursor.fetch()) {
    		long lExID = lCursor.getLong("id");
    		// Each id is loaded through ExtractionFactory, one query per row.
    		Extraction lEx = ExtractionFactory.getInstance().load(conn, lExID);        
    		lExtractions.add(lEx);
      	}
    }
    catch (Exception e) {
    	// The failing SQL is logged before the stack trace.
    	DebugLog.getInstance().log(lSql);
    	DebugLog.getInstance().printStackTrace(e);
    }
    finally {
    	if (lCursor != null)
    		lCursor.cleanup();
    }
    
    return lExtractions;
  }

  /**
   * Expects exactly one extraction with the id; zero or several are printed and null is returned.
   */
  public Extraction getExtraction(DBconnection conn, long paID) {
	    
	Extraction lExtraction = null;

	Map lCriteria = new TreeMap();

	lCriteria.put("search.extraction.id", paID + "");
	
	List lExtractions = ExtractionFactory.getInstance().load(conn, lCriteria);
	
	try{
		if(lExtractions.size() == 0)
			throw new Exception("No asset use found where extraction id=" + paID);
						
		if(lExtractions.size() > 1)
			throw new Exception("Found " + lExtractions.size() + " usages.  Expected one.");
				
		lExtraction = (Extraction) lExtractions.get(0);
		
	} catch (Exception e) {
		e.printStackTrace();
	}
		
	return lExtraction;
  }
  
  /**
   * Expects exactly one extraction for the project, asset and user; zero or several are printed
   * and null is returned.
   */
  public Extraction getExtraction(DBconnection conn, long pProjectId, long pAssetId, long pUserId) {
    
    Extraction lExtraction = null;

    Map lCriteria = new TreeMap();

    lCriteria.put("search.extraction.projectid", pProjectId + "");
    lCriteria.put("search.extraction.assetid", pAssetId + "");
    lCriteria.put("search.extraction.userid", pUserId + "");

    List lExtractions = ExtractionFactory.getInstance().load(conn, lCriteria);
    
    try {
      if(lExtractions.size() == 0)
        throw new Exception("No asset usage found where projectid=" + pProjectId + ", assetid=" + pAssetId + ", and userid=" + pUserId);
            
      if(lExtractions.size() > 1)
        throw new Exception("Found " + lExtractions.size() + " asset uses.  Expected one.");
        
      lExtraction = (Extraction) lExtractions.get(0);
        
    } catch (Exception e) {
      e.printStackTrace();
    }
      
    return lExtraction;
  }
  
	public List getExtractionsInProcess(DBconnection conn, long projectID) {
		Map lCriteria = new TreeMap();
		
		lCriteria.put("search.extraction.projectid", projectID + "");
		lCriteria.put("search.extraction.status", "IN PROCESS");
		
		return ExtractionFactory.getInstance().load(conn, lCriteria);
	}
	
  /**
   * Finds all extractions for a given project
   * @param pConn Database connection
   * @param pProjectID Project id
   * @return List of asset use extractions
   */
  public List getExtractions(DBconnection pConn, long pProjectID)
  {
    List lExtractions = new ArrayList();
    
    try
    {
      // On an error the empty list created above is returned.
      Map lCriteria = new TreeMap();
      lCriteria.put("search.extraction.projectid", "" + pProjectID);
      lExtractions = ExtractionFactory.getInstance().load(pConn, lCriteria);
    }
    catch (Exception error)
    {
      DebugLog.getInstance().printStackTrace(error);
    }
    
    return lExtractions;
  }
  
  /**
   * Finds the latest active extraction of each user for a given project and asset
   * @param pConn Database connection
   * @param pProjectID Project id
   * @param pAssetID Asset id
   * @return List of asset use extractions
   */
  public List getExtractionsByProjectAsset(DBconnection pConn, long pProjectID, long pAssetID)
  {
    List lExtractions = new ArrayList();
    boolean rc = false;
    String lSql = "";
    DBcursorEx lCursor = null;
    
    try
    {
      lCursor = pConn.getNewCursor();
      
      // The correlated subquery keeps each user's highest active id for the project and asset; for
      // user 5 with rows 10 and 14 and user 6 with row 12, ids 14 and 12 are returned.
      lSql = "SELECT id FROM projectsassets WHERE inactive = 0 AND  assetid = " + pAssetID + " AND ";
      lSql += "projectid = " + pProjectID + " AND id = (SELECT max(pa2.id) ";
      lSql += "FROM projectsassets pa2 WHERE pa2.inactive = 0 AND pa2.assetID = " + pAssetID + " ";
      lSql += "AND pa2.projectid = " + pProjectID + " ";
      lSql += "AND pa2.addedbyuserid = projectsassets.addedbyuserid)";
      
      rc = lCursor.doSelect(lSql);
      
      while (rc && lCursor.fetch()) {
        long lExID = lCursor.getLong("id");
        Extraction lEx = ExtractionFactory.getInstance().load(pConn, lExID);        
        lExtractions.add(lEx);
      }  
    }
    catch (Exception e)
    {
      DebugLog.getInstance().log(lSql);
      DebugLog.getInstance().printStackTrace(e);
    }
    finally
    {
      if (lCursor != null)
        lCursor.cleanup();
    }
    
    return lExtractions;
  }
  
  /** Finds the latest active extraction for a given project, asset and user
   * @param pConn Database connection
   * @param pProjectID Project id
   * @param pAssetID Asset id
   * @param pUserID User id
   * @return the asset use extraction
  */
  public Extraction getExtractionsByProjectAssetUser(DBconnection pConn, long pProjectID, long pAssetID, long pUserID)
  {
    // Starts as an empty Extraction, so a caller gets that object rather than null when no row
    // matches or an error occurs.
    Extraction lEx = new Extraction();
	    boolean rc = false;
    String lSql = "";
    DBcursorEx lCursor = null;
    
    try
    {
      lCursor = pConn.getNewCursor();
      
      lSql = "SELECT id FROM projectsassets WHERE inactive = 0 AND  assetid = " + pAssetID + " AND ";
      lSql += "projectid = " + pProjectID + " AND id = (SELECT max(pa2.id) ";
      lSql += "FROM projectsassets pa2 WHERE pa2.inactive = 0 AND pa2.assetID = " + pAssetID + " ";
      lSql += "AND pa2.projectid = " + pProjectID + " ";
      lSql += "AND pa2.addedbyuserid = " + pUserID + ")";
      
      if (lCursor.selectOne(lSql)) {
          long lExID = lCursor.getLong("id");
          lEx = ExtractionFactory.getInstance().load(pConn, lExID);        
      }
    }
    catch (Exception e)
    {
      DebugLog.getInstance().log(lSql);
      DebugLog.getInstance().printStackTrace(e);
    }
    finally
    {
      if (lCursor != null)
        lCursor.cleanup();
    }
    
    return lEx;
  }

	public List getExtractionsByAsset(DBconnection conn, long projectID, long assetID, boolean showActiveOnly) {
		Map lCriteria = new TreeMap();
		
		lCriteria.put("search.extraction.projectid", projectID + "");
		lCriteria.put("search.extraction.assetid", assetID + "");
		// include-inactive is the negation: showActiveOnly true sends "false".
		lCriteria.put("search.extraction.include-inactive", !showActiveOnly + "");
		
		return ExtractionFactory.getInstance().load(conn, lCriteria);
	}

	public List getAssociatedAssets(DBconnection conn, long projectID, long relationshipTypeID) {
		List assets = new ArrayList();
		
		EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
		
		// The project comes through getProject, so it may be served from the cache.
		Project lProject = getProject(conn, projectID);

		ILinkedEntity linkedProject = LinkBroker.getLinkedEntity(lProject);
		
		List linkedEntities = linkBroker.getLinkedEntities(conn, linkedProject, relationshipTypeID);
		
		for(int i = 0; i < linkedEntities.size(); i++) {
			ILink link = (ILink)linkedEntities.get(i);
			
			// Each link is copied into a RelatedEntity holding the link id, its secondary entity,
			// and the link's user and date.
			RelatedEntity lEntity = new RelatedEntity();
			lEntity.setID(link.getID());
			lEntity.setSecondaryEntity(link.getSecondaryEntity().getEntity());
			lEntity.setEntityDate(link.getEntityDate());
			lEntity.setEntityUserID(link.getEntityUserID());
			assets.add(lEntity);
		}
		
		return assets;		
	}
  
	public List getProjectAssets(DBconnection conn, long projectID){
		DBcursorEx cursor = null;
		ArrayList projectassets = new ArrayList();
		
		try {
			cursor = conn.getNewCursor();
			
			// Distinct assets with at least one active row on the project and activestatus at most
			// 20, ordered by lower-cased name; each one must also pass getAsset.
			String sql = "select distinct a.id as assetid, a.assettypeid as assettypeid, a.name as name, {fn LCASE(a.name)}, a.version as version from assets a, projectsassets p where a.activestatus<=20 and p.inactive=0 and a.id = p.assetid and p.projectid = " + projectID + " ORDER BY {fn LCASE(a.name)}";
			
			boolean rc = cursor.doSelect(sql);
			long assetid;
			
			while(rc && cursor.fetch()){			
				assetid = cursor.getLong("assetid");
				if (getAsset(conn, assetid) != null)
				{
					// Only active extractions are attached here; getProjectAssetsInProcess and
					// getProjectAsset include inactive ones.
					List extractions = getInstance().getExtractionsByAsset(conn, projectID, assetid, true);
					ProjectAsset pa = new ProjectAsset(assetid, cursor.getString("name"), cursor.getString("version"), null, (Extraction[])extractions.toArray(new Extraction[extractions.size()]),cursor.getLong("assettypeid"));
					projectassets.add(pa);
				}
			}			
		} catch (Exception e) {
			DebugLog.getInstance().printStackTrace(e);
		} finally {
			if(cursor != null) {
				cursor.cleanup();
				cursor = null;
			}
		}
		return projectassets;
	}
  
  public List getProjectAssetsInProcess(DBconnection conn, long projectID){
    DBcursorEx cursor = null;
    ArrayList projectassets = new ArrayList();
    
    try {
      cursor = conn.getNewCursor();
      
      // The same listing as getProjectAssets, limited to rows whose status is IN PROCESS.
      String sql = "select distinct a.id as assetid, a.assettypeid as assettypeid, a.name as name, {fn LCASE(a.name)}, a.version as version from assets a, projectsassets p where a.activestatus<=20 and p.inactive=0 AND a.id = p.assetid AND p.status = 'IN PROCESS' AND p.projectid = " + projectID + " ORDER BY {fn LCASE(a.name)}";
      
      boolean rc = cursor.doSelect(sql);
      long assetid;
      
      while(rc && cursor.fetch()){      
        assetid = cursor.getLong("assetid");
        if (getAsset(conn, assetid) != null) {
          List extractions = getInstance().getExtractionsByAsset(conn, projectID, assetid, false);
          ProjectAsset pa = new ProjectAsset(assetid, cursor.getString("name"), cursor.getString("version"), null, (Extraction[])extractions.toArray(new Extraction[extractions.size()]),cursor.getLong("assettypeid"));
          projectassets.add(pa);
        }
      }     
    } catch (Exception e) {
      DebugLog.getInstance().printStackTrace(e);
    } finally {
      if(cursor != null) {
        cursor.cleanup();
        cursor = null;
      }
    }
    return projectassets;
  }

	public ProjectAsset getProjectAsset (DBconnection conn, long assetID, long projectID){
		DBcursorEx cursor = null;
		ProjectAsset lAsset = null;
		
		try {
			cursor = conn.getNewCursor();
			
			// Leaves out REJECTED rows; if several rows come back, the last visible one is
			// returned.
			String sql = "select distinct a.id as assetid, assettypeid as assettypeid, a.name as name, a.version as version from assets a, projectsassets p where p.status!='REJECTED' and a.activestatus<=20 and p.inactive=0 and a.id = p.assetid and a.id = " + assetID + " and p.projectid = " + projectID;
			boolean rc = cursor.doSelect(sql);
			long assetid;
			
			while(rc && cursor.fetch()){			
				assetid = cursor.getLong("assetid");
				if (getAsset(conn, assetid) != null)
				{
					List extractions = getInstance().getExtractionsByAsset(conn, projectID, assetid, false);
					lAsset = new ProjectAsset(assetid, cursor.getString("name"), cursor.getString("version"), null, (Extraction[])extractions.toArray(new Extraction[extractions.size()]),cursor.getLong("assettypeid"));
				}
			}
		} catch (Exception e) {
			DebugLog.getInstance().printStackTrace(e);
		} finally {
			if(cursor != null) {
				cursor.cleanup();
				cursor = null;
			}
		}
		
		return lAsset;
	}

	public List extractAssetsForUserForProjectByHashes(DBconnection conn, long userID, long projectID, List hashes) throws Exception{
		return extractAssetsForUserForProjectByHashes(conn, userID, projectID, hashes, null);
	}	

	/**
	 * Maps each SFIDInfo value to an asset through a hash lookup and records the extractions under
	 * the "Passive" event; a value with no matching asset adds nothing.
	 */
	public List extractAssetsForUserForProjectByHashes(DBconnection conn, long userID, long projectID, List hashes, List exportedUserValues) throws Exception{
		String[] lHashValues = new String[hashes.size()];
		for(int i = 0; i < hashes.size(); i++)
			lHashValues[i] = ((SFIDInfo) hashes.get(i)).getSFIDValue();
		List assets = AssetFactory.getInstance().getAssetsByHashes(conn, lHashValues);
		List assetIDs = new ArrayList();  
		Iterator it = assets.iterator();
		while(it.hasNext()) {
			Asset asset = (Asset)it.next();
			assetIDs.add(new Long(asset.getID()));
		}
		
		return extractAssetsForUserForProject(conn, userID, projectID, assetIDs, exportedUserValues, "Passive");
	}
	
	public List extractAssetsForUserForProject(DBconnection conn, long userID, long projectID, List assetIDs) throws Exception{
		return extractAssetsForUserForProject(conn, userID, projectID, assetIDs, null);	
	}

	public List extractAssetsForUserForProject(DBconnection conn, long userID, long projectID, List assetIDs, List exportedUserValues) throws Exception{
		// Direct requests are recorded under the "Active" event.
		return extractAssetsForUserForProject(conn, userID, projectID, assetIDs, exportedUserValues, "Active");	
	}
	
	/**
	 * For each asset id, either reuses the user's existing IN PROCESS extraction or creates a new
	 * one, then lists the asset's downloadable files. A new extraction may be appended to an
	 * export file, may trigger mail to the maintainer, and always gets the user's notification
	 * handlers. Returns one ExtractionDownload per asset; errors are logged and rethrown.
	 */
	public List extractAssetsForUserForProject(DBconnection pConn, long userID, long projectID, List assetIDs, List exportedUserValues, String pExtractionEvent) throws Exception {
		DBcursorEx cursor = null;
		String sql = "";
		boolean rc = false;
		Asset asset = null;
		boolean markedForExtraction = false, markedAsRejection = false;
		ArrayList extractionDownloads = new ArrayList();
		
		CMEESecUser user = CMEESecUserFactory.getInstance().load(pConn, userID);
		try {
			cursor = pConn.getNewCursor();
			
			Iterator assetsIterator = assetIDs.iterator();
			while(assetsIterator.hasNext()) {
				long assetID = ((Long)assetsIterator.next()).longValue();
				asset = AssetFactory.getInstance().get(pConn, assetID);
				markedAsRejection = false;
				// True when the user already has an active IN PROCESS row for this project and
				// asset.
				markedForExtraction = isAlreadyExtracted(pConn, projectID, assetID, userID);
				if (markedForExtraction)
				{
					Extraction lExtraction = null;
					Map lCriteria = new TreeMap();
					lCriteria.put("search.extraction.projectid", "" + projectID);
					lCriteria.put("search.extraction.assetid", "" + assetID);
					lCriteria.put("search.extraction.userid", "" + userID);
					List lExtractions = ExtractionFactory.getInstance().load(pConn, lCriteria);
					if (lExtractions.size() > 0)
					{
						lExtraction = (Extraction) lExtractions.get(0);
						// The first extraction found is examined; one that is REJECTED is made
						// inactive and a fresh one is created below.
						if (lExtraction.getStatus().equals("REJECTED")) {
							lExtraction._setInactive(true);
							markedAsRejection = true;							
						}
						// The event is appended to the reused extraction even when it is about to
						// be replaced.
						lExtraction.addExtractionEvent(pExtractionEvent);
						lExtraction = ExtractionFactory.getInstance().save(pConn, lExtraction);						
					}
				}
				if (markedAsRejection || !markedForExtraction)
				{	
					Extraction lExtraction = new Extraction();
					lExtraction.setUserID(userID);
					lExtraction.setProjectID(projectID);
					lExtraction.setAssetID(asset.getID());
					lExtraction.addExtractionEvent(pExtractionEvent);
					lExtraction.setStatus("IN PROCESS");
					
					lExtraction = ExtractionFactory.getInstance().save(pConn, lExtraction);
					
					String extractionExportFilename = SettingsBroker.getInstance().getStringSetting("cmee.extraction.export.filename");
					// A missing or empty setting turns the export off.
					if (extractionExportFilename != null && !extractionExportFilename.equals("")) {
						try {
							StringBuffer line = new StringBuffer();
							// Each line is the extraction id followed by tab-separated values; id
							// 501 with values "a" and 3 gives "501\ta\t3".
							line.append(lExtraction.getID());
							if (exportedUserValues != null) {
								Iterator exportedUserValuesIter = exportedUserValues.iterator();
								while (exportedUserValuesIter.hasNext()) {
									Object value = exportedUserValuesIter.next();
									line.append("\t").append(value);
								}
							}
							// Locking on the class object keeps appends from threads in this JVM
							// from interleaving in the file.
							synchronized (getClass()) {
								// include "true" to append
								BufferedWriter os = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(extractionExportFilename, true), "UTF-8"));
								try {
									os.write(line.toString());
									os.newLine();
									os.flush();
								} finally {
									os.close();
								}
							}
						} catch (Exception ex) {
							// An export failure is logged and does not stop the extraction.
							DebugLog.getInstance().log("Exporting of asset usage record to: " + extractionExportFilename + " - failed:");
							DebugLog.getInstance().printStackTrace(ex);
						}
					}
					
					// If notify-maintainer = true, send mail to maintainer.

					if (SettingsBroker.getInstance().getBooleanSetting("cmee.extraction.notify-maintainer")) {
						String lEmailAddr = null;

						// The recipient is the first non-empty value among the asset's
						// notification email, the default maintainer setting, the submitter's
						// email and the creator's email; with none, no mail is sent.
						if (asset.getNotificationEmail() != null && asset.getNotificationEmail().trim().length() > 0)
							lEmailAddr = asset.getNotificationEmail();
						else if (SettingsBroker.getInstance().getStringSetting("cmee.extraction.default.maintainer.email") != null && SettingsBroker.getInstance().getStringSetting("cmee.extraction.default.maintainer.email").length() > 0)
							lEmailAddr = SettingsBroker.getInstance().getStringSetting("cmee.extraction.default.maintainer.email");
						else if (asset.getSubmittedByEmail() !=  null && asset.getSubmittedByEmail().length() > 0)
							lEmailAddr = asset.getSubmittedByEmail();
						else if (asset.getCreatedByEmail() != null && asset.getCreatedByEmail().length() > 0)
							lEmailAddr = asset.getCreatedByEmail();

						if (lEmailAddr != null) {
							// Send the notify_extraction form letter to the maintainer

							FormLetter msg = null;

							try {
								msg = new FormLetter();
								// A false init means the "notify_extraction" letter could not be
								// set up, so nothing is sent.
								if (msg.init(pConn, "notify_extraction")) {
									String producingProjects = AssetFactory.convertProducingProjectsToString(pConn, asset);
									msg.set("producingprojects.names", producingProjects);
									msg.set("asset.name", asset.getLongName());
									msg.set("user.name", user.getDisplayName());
									msg.set("user.email", user.getEmailAddress());
									msg.set("project.name", getProject(pConn, projectID).getName());
									msg.set("registrar.email", SettingsBroker.getInstance().getStringSetting("cmee.registrar.email"));
									msg.addRecipient(lEmailAddr);
									rc = msg.send();
								}
							} catch (Exception e) {
								// A mail failure is rethrown after cleanup, ending the whole loop.
								throw e;
							} finally {
								if (msg != null) msg.cleanup();
							}
						}
					}

					// The handlers bind this extraction's initial and subsequent notification
					// events to the requesting user.
					EventThrowerID thrower = new EventThrowerID(lExtraction.getID(), new Extraction().getClass().getName());
					EventReceiverID receiver = new EventReceiverID(user.getID(), new CMEESecUser().getClass().getName());
					
					EventHandlerFactory.getInstance().addEventHandler(pConn, ExtractionInitialNotificationEvent.class, thrower, receiver, ExtractionInitialNotificationEmailUserHandler.class);
					EventHandlerFactory.getInstance().addEventHandler(pConn, ExtractionSubsequentNotificationEvent.class, thrower, receiver, ExtractionSubsequentNotificationEmailUserHandler.class);
					
				}

				
				sql = "select distinct f.location as uri, f.id as id, {fn LCASE(f.name)}, f.name as name, f.activestatus as activestatus ";
				sql += "from files f, assetfiles af where af.assetid=" + cursor.format(assetID) + " and f.id=af.fileid and f.activestatus=0 ";
				sql += "and (f.location is null or f.location not like 'local://%') ORDER BY {fn LCASE(f.name)}";
				
				ArrayList extractableFiles = new ArrayList();
				rc = cursor.doSelect(sql);
				
				while(rc && cursor.fetch()) {
		            FileInfo fi = new FileInfo();
		            
		            DBcursorEx fileCursor = null;
		            boolean fileRC = false;
		            fileCursor = pConn.getNewCursor();
		            
		            try {
		        		sql = "SELECT fileinfo, fileinfotypeid FROM fileinfostorage where fileid = " + cursor.getLong("id");
		        		fileRC = fileCursor.doSelect(sql);
		                
		                // If a file has several info rows, the last one fetched wins.
		                while(fileRC && fileCursor.fetch()){
		                  fi.setFileStorage(fileCursor.getLongString("fileinfo"));
		                  fi.setFileType(AssetFactory.getInstance().getFileType(pConn, fileCursor.getLong("fileinfotypeid")));
		                }  
		              } catch(Exception e) { 
		                if(fileCursor != null) {
		                  fileCursor.cleanup();
		                  fileCursor = null;
		                }
		              } finally {
		                if(fileCursor != null) {
		                  fileCursor.cleanup();
		                  fileCursor = null;
		                }
		              }
					
					fi.setURI(cursor.getString("uri"));
					fi.setID(cursor.getLong("id"));
					fi.setName(cursor.getString("name"));
					fi.setActiveStatus(cursor.getInt("activestatus"));
					
					//Retrieve file description
					DBcursorEx lDescCursor = null;
					try {
						lDescCursor = pConn.getNewCursor();
						// The description is read by a separate cursor, so the outer file cursor
						// stays on its row.
						String lSql = "SELECT description FROM files WHERE id = " + fi.getID();
						if (lDescCursor.selectOne(lSql)) {
							fi.setDescription(lDescCursor.getString("description"));
						}
					} catch(Exception e) {
						e.printStackTrace();
					} finally {
						if (lDescCursor != null)
							lDescCursor.cleanup();
					}
					
					extractableFiles.add(fi);
				}
				
				// markedForExtraction reports whether an IN PROCESS extraction existed before this
				// call.
				extractionDownloads.add(new ExtractionDownload(assetID, asset.getLongName(), markedForExtraction, extractableFiles));
			}
		} catch (Exception e){
			DebugLog.getInstance().printStackTrace(e);
			throw e;
		} finally {
			if(cursor != null) {
				cursor.cleanup();
				cursor = null;
			}
		}
		return extractionDownloads;
	}
	
	/**
	 * Counts active IN PROCESS rows for the project, asset and user; any count above 0 gives true.
	 */
	public static boolean isAlreadyExtracted(DBconnection conn, long projectID, long assetID, long userID) throws SQLException
	{
		DBcursorEx cursor = null;
		long c = 0;
		
		// The cursor is created outside the try block, so a failure to create it propagates
		// without cleanup being needed.
		cursor = conn.getNewCursor();
		
		try {
		String sql = "select count(*) as c from projectsassets where inactive = 0 and projectid=" + cursor.format(projectID) + " and assetid=" + cursor.format(assetID) + " and addedbyuserid = " + cursor.format(userID) + " and status='IN PROCESS'";
		boolean rc = cursor.doSelect(sql);
		
		if (rc && cursor.fetch())
			c = cursor.getLong("c");	
		
		} finally {
			cursor.cleanup();
		}
		
		return c != 0;
	}
	
	public boolean openProject(DBconnection conn, Project project) {
		DBcursorEx cursor = null;
		StringBuffer sql = new StringBuffer();
		
		try {
			cursor = conn.getNewCursor();
			
			sql.append("update PROJECTS set ");
			// Reopening clears the end date; updateddate is left unchanged.
			sql.append("enddate = null, closed = 0 ");
			sql.append("where id = ").append(project.getID());
			
			cursor.doSQL(sql.toString());
			
			removeProjectFromCache(conn, new Long(project.getID()));
		} catch (Exception e) {
			DebugLog.getInstance().printStackTrace(e);
			return false;
		} finally {
		  if(cursor != null) {
		      cursor.cleanup();
		  }
		}
		return true; 		
	}
	
	public boolean closeProject(DBconnection conn, Project project) {
		DBcursorEx cursor = null;
		StringBuffer sql = new StringBuffer();
		
		try {
			cursor = conn.getNewCursor();
			
			sql.append("update PROJECTS set ");
			// Closing sets the end date to the database's current time; updateddate is left
			// unchanged.
			sql.append("enddate = {fn NOW()}, closed = 1 ");
			sql.append("where id = ").append(project.getID());
			
			cursor.doSQL(sql.toString());
			
			removeProjectFromCache(conn, new Long(project.getID()));
		} catch (Exception e) {
			DebugLog.getInstance().printStackTrace(e);
			return false;
		} finally {
		  if(cursor != null) {
		      cursor.cleanup();
		  }
		}
		return true; 		
	}

	  /**
	   * Returns the active projects whose name contains the search string
	   * @param pConn the database connection
	   * @param searchString text to look for in project names; all active projects if empty
	   * @return an array of projects
	  */
	  public Project[] simpleSearchProjects(DBconnection pConn, String searchString) {
		  // Returns active projects whose lower-cased name contains the search text, ordered by
		  // name; an empty or null text returns every active project.
		  DBcursorEx cursor = null;
		  try {
			 cursor = pConn.getNewCursor();      
		     String sql = "select ID, {fn LCASE(NAME)} from PROJECTS where ";
		     
	         if (searchString != null && searchString.length() > 0) {
	           // The text is not escaped here, so a % or _ typed by the user acts as a wildcard.
	           sql += "( {fn LCASE(NAME)} like " + cursor.format('%' + searchString.toLowerCase() + '%') + " ) and ";
	         }
	         sql += " INACTIVE = 0 order by {fn LCASE(NAME)}";
	         boolean rc = cursor.doSelect(sql);
			 ArrayList projects = new ArrayList();
		     while(rc && cursor.fetch()) {			 
		       long id = cursor.getLong("ID");
		       // Each project goes through getProject, so it may be served from the cache.
		       projects.add(getProject(pConn, id));
		     }
		     return (Project[])projects.toArray(new Project[projects.size()]);
		   } catch (Exception e) {
		 		DebugLog.getInstance().printStackTrace(e);
		 	} finally{
		 	  if(cursor != null)
		 	    cursor.cleanup();
		 	}
	     
		   //Return empty array if exception occurs.
		   return (new Project[0]);
	  }
	  
		/**
		 * Adds passed user to the default projects
		 * @param pConn - the database connection
		 * @param userID - the ID of the user to add to default projects
		 */
		public void addUserToDefaultProjects(DBconnection pConn, long userID) {
			// Appends a REL_PROJECTMEMBER link from the user to each default project onto the
			// user's current project links, then saves them all at once. Errors are logged and
			// swallowed.
			List lLinkedEntitiesList = new ArrayList();
			List lListLinkData = new ArrayList();
			
			CMEESecUser user = CMEESecUserFactory.getInstance().load(pConn, userID, false);
			
			try {
					// Add user to projects marked as "addbydefault"
	
					Iterator iter = getDefaultProjects(pConn).iterator();
					
					ILinkedEntity lLinkedEntityForUser = LinkBroker.getLinkedEntity(user);
					
					// The user's existing project links are read first so that saving the list
					// keeps them alongside the new ones.
					List projects = lLinkedEntityForUser.getLinkedEntities(pConn, "project");
					
					while(iter.hasNext()){
						Project project = (Project)iter.next();
						
						lListLinkData = new ArrayList();
						lLinkedEntitiesList = new ArrayList();
						
						lListLinkData.add(new LinkData(String.valueOf(project.getID()), RelationshipTypeFactory.getInstance().get(pConn, RelationshipTypeFactory.REL_PROJECTMEMBER)));
						
						lLinkedEntitiesList = LinkBroker.buildLinks(pConn, user, "project", lListLinkData);										
						
						projects.addAll(lLinkedEntitiesList);
					}		
					
					// The combined list replaces the user's "project" links before the single
					// save.
					lLinkedEntityForUser.setLinkedEntities("project", projects);
					
					LinkBroker.saveLinks(pConn, lLinkedEntityForUser);
				
			} catch (Exception e) {
				DebugLog.getInstance().printStackTrace(e);
			}
		}

		
		public List getDefaultProjects(DBconnection conn) {
			DBcursorEx cursor = null;
			String sql = "";
			ArrayList projects = new ArrayList();
			
			try {
				cursor = conn.getNewCursor();
				
				// Default projects are those marked add-by-default that are neither closed nor
				// inactive.
				sql = "select id from projects where addbydefault=1 and closed=0 and inactive=0";

				boolean rc = cursor.doSelect(sql);
				
				while(rc && cursor.fetch()){
					// Each id is loaded through getProject, so the list holds clones and may come
					// from the cache.
					projects.add(getProject(conn, cursor.getLong("id")));
				}
			} catch (Exception e) {
				DebugLog.getInstance().printStackTrace(e);
			} finally {
				if(cursor != null) {
					cursor.cleanup();
					cursor = null;
				}
			}
			return projects;
		}	

}
