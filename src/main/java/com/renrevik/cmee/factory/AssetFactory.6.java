package com.renrevik.cmee.factory;
import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.asset.AssignedUser;
import com.renrevik.cmee.entity.asset.Contact;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.entity.asset.PolicyAssertion;
import com.renrevik.cmee.entity.asset.PolicyAssertionResult;
import com.renrevik.cmee.entity.asset.SubmissionFileInfo;
import com.renrevik.cmee.entity.asset.UniqueElement;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.entity.sfid.SFIDFactory;
import com.renrevik.cmee.entity.vendor.Vendor;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.geneva.relationships.EntityLinksLinkBroker;
import com.renrevik.geneva.relationships.ILink;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Builds Asset objects from the database; loadAsset fills one asset and its related data using the
 * caller's connection.
 */
public class AssetFactory implements IAssetFactory {
  /**
   * Must be set before loadAsset runs; the upload path is read from it outside the
   * NullPointerException handler, so a null broker fails the whole load.
   */
  protected static SettingsBroker settingsBroker;

  /**
   * Loads a single asset with its files, submission files, policies, contacts,
   * relationships, categorizations, keywords and registration data.
   */
  private Asset loadAsset(DBconnection conn, long id) throws Exception {
    // When set to true, each step logs elapsed milliseconds since startTime, prefixed with the
    // loadCount value for this call.
    boolean profiling = false;
    DBcursorEx cursor = null;
    DBcursorEx cursorConfigfile = null;
    Asset asset = null;
    long startTime = System.currentTimeMillis();
    List lListIds = null;
    try {
      loadCount++;
      asset = new Asset();
      String sql = "select uuid, name, version, description, notificationemail, assettypeid, vendorid, ";
      sql += "createdbyid, createddate, submittedbyid, submitteddate, registeredbyid, registereddate, ";
      // The JDBC escape {fn NOW()} takes loadeddate from the database clock, not the application
      // server's clock.
      sql += "acceptedbyid, accepteddate, activestatus, quicksubmit,  updateddate, {fn NOW()} as loadeddate ";
      sql += "from assets where id= ?";
      if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":" + sql);

      cursor = conn.getNativeConnection().prepareCursor(sql);
      cursor.setLong(1, id);

      boolean rc = cursor.doSelect();
      // A missing row fails the whole load with the id in the message, so no half-filled asset is
      // returned.
      if (rc && cursor.fetch()) {
        asset.setID(id);
        asset.setUUID(cursor.getString("uuid"));
        asset.setName(cursor.getString("name"));
        asset.setVersion(cursor.getString("version"));
        asset.setDescription(cursor.getString("description"));
        asset.setNotificationEmail(cursor.getString("notificationemail"));
        asset.setTypeID(cursor.getLong("assettypeid"));
        asset.setVendorID(cursor.getLong("vendorid"));
        asset.setCreatedByID(cursor.getLong("createdbyid"));
        asset.setCreatedDate(cursor.getDate("createddate"));
        asset.setSubmittedByID(cursor.getLong("submittedbyid"));
        asset.setSubmittedDate(cursor.getDate("submitteddate"));
        asset.setRegisteredByID(cursor.getLong("registeredbyid"));
        asset.setRegisteredDate(cursor.getDate("registereddate"));
        asset.setAcceptedByID(cursor.getLong("acceptedbyid"));
        asset.setAcceptedDate(cursor.getDate("accepteddate"));
        asset.setActiveStatus(cursor.getInt("activestatus"));
        // Any nonzero quicksubmit value counts as true.
        asset.setQuickSubmit(cursor.getInt("quicksubmit") != 0);
        asset.setUpdatedDate(cursor.getDate("updateddate"));
        asset.setLoadedDate(cursor.getDate("loadeddate"));
      }
      else
        throw new Exception("The asset with id=\"" + id + "\" does not exist");

      // Released before the cursor variable is reused for the next query.
      cursor.cleanup();

      AssetType lType = AssetTypeFactory.getInstance().get(conn, asset.getTypeID());
      asset.setAssetTypeLastSavedDate(lType.getUpdatedDate());

      asset.setCustomAccessSettings(getSecuritySettings(conn, asset));

      List lAssignToUsers = new ArrayList();
      sql = "SELECT assigntoid, assigneddate FROM assetassignees WHERE assetid = ?";

      if(cursor != null)
        cursor.cleanup();

      cursor = conn.getNativeConnection().prepareCursor(sql);

      cursor.setLong(1, id);

      rc = cursor.doSelect();
      while (rc && cursor.fetch()) {
        AssignedUser lUser = new AssignedUser();
        lUser.setUserID(cursor.getLong("assigntoid"));
        lUser.setAssetID(id);
        lUser.setAssignedDate(cursor.getDate("assigneddate"));
        SecUser lSecUser = CMEESecUserFactory.getInstance().load(conn, cursor.
            getLong("assigntoid"));
        lUser.setDisplayName(lSecUser.getDisplayName());
        lUser.setEmailAddress(lSecUser.getEmailAddress());

        lAssignToUsers.add(lUser);
      }
      // Gives an empty array, never null, when the asset has no assignees.
      AssignedUser[] lUsers = new AssignedUser[lAssignToUsers.size()];
      lAssignToUsers.toArray(lUsers);
      asset.setAssignedUsers(lUsers);
      cursor.cleanup();

      asset.setSubscribers(getSubscribers(conn, asset));

      // A vendor id of 0 means no vendor; the name also stays unset when the lookup returns null.
      if (asset.getVendorID() != 0) {
        Vendor vendor = VendorFactory.getInstance().get(conn,
            asset.getVendorID());
        if (vendor != null)
          asset.setVendorName(vendor.getName());
      }

      // Keyed by user id, so a user who fills several roles is loaded only once; for example, if
      // creator and submitter are both user 42, one load serves both.
      TreeMap userscache = new TreeMap();
        CMEESecUserFactory userFactory = CMEESecUserFactory.getInstance();

        // Only ids above 0 are looked up; 0 leaves the name and email unset.
        if (asset.getCreatedByID() > 0) {
          if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":" + "CMEESecUserFactory.load(" + asset.getSubmittedByID() + ")");
          long userid = asset.getCreatedByID();
          CMEESecUser user = null;
          if (userscache.containsKey(new Long(userid)))
            user = (CMEESecUser) userscache.get(new Long(userid));
          else {
            user = userFactory.load(conn, userid, false);
            userscache.put(new Long(userid), user);
          }

          asset.setCreatedByName(user.getDisplayName());
          asset.setCreatedByEmail(user.getEmailAddress());
        }

        if (asset.getSubmittedByID() > 0) {
          if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":" + "CMEESecUserFactory.load(" + asset.getSubmittedByID() + ")");
          long userid = asset.getSubmittedByID();
          CMEESecUser user = null;
          if (userscache.containsKey(new Long(userid)))
            user = (CMEESecUser) userscache.get(new Long(userid));
          else {
            user = userFactory.load(conn, userid, false);
            userscache.put(new Long(userid), user);
          }

          asset.setSubmittedByName(user.getDisplayName());
          asset.setSubmittedByEmail(user.getEmailAddress());
        }

        if (asset.getRegisteredByID() > 0) {
          if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":" + "CMEESecUserFactory.load(" + asset.getRegisteredByID() + ")");
          long userid = asset.getRegisteredByID();
          CMEESecUser user = null;
          if (userscache.containsKey(new Long(userid)))
            user = (CMEESecUser) userscache.get(new Long(userid));
          else {
            user = userFactory.load(conn, userid, false);
            userscache.put(new Long(userid), user);
          }

          asset.setRegisteredByName(user.getDisplayName());
          asset.setRegisteredByEmail(user.getEmailAddress());
        }

        if (asset.getAcceptedByID() > 0) {
          if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":" + "CMEESecUserFactory.load(" + asset.getAcceptedByID() + ")");
          long userid = asset.getAcceptedByID();
          CMEESecUser user = null;
          if (userscache.containsKey(new Long(userid)))
            user = (CMEESecUser) userscache.get(new Long(userid));
          else {
          user = userFactory.load(conn, userid, false);
          userscache.put(new Long(userid), user);
          }

          asset.setAcceptedByName(user.getDisplayName());
          asset.setAcceptedByEmail(user.getEmailAddress());
        }

      	// setup the files for this asset
      	sql = "select fileid, name, description, relativeuri, location from files, assetfiles where activestatus=0 and fileid=id and assetid= ? order by name";

      	// Only files with activestatus 0 are loaded, sorted by name.
      	cursor = conn.getNativeConnection().prepareCursor(sql);
      	cursor.setLong(1, id);
	      if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":Before " + sql);
	    	rc = cursor.doSelect();
	      if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":After " + sql);

	      // Prepared once and rebound for each file, not reprepared per row.
	      String sqlConfigfile = "select fileid, fileinfo, fileinfotypeid from fileinfostorage where fileid= ?";
	      cursorConfigfile = conn.getNativeConnection().prepareCursor(sqlConfigfile);

	      // For each cursor record
	      while (rc && cursor.fetch()) {
	        FileInfo file = new FileInfo();
	        file.setID(cursor.getLong("fileid"));
	        file.setName(cursor.getString("name"));
          file.setDescription(cursor.getString("description"));

	        file.setURI(cursor.getString("location"));
	        file.setRelativeUri(cursor.getString("relativeuri"));

	        cursorConfigfile.setLong(1, file.getID());
	      	boolean rc2 = cursorConfigfile.doSelect();
	        // If a file has several storage rows, each overwrites the previous, so the last
	        // fetched row wins.
	        while (rc2 && cursorConfigfile.fetch()) {
	        	file.setFileStorage(cursorConfigfile.getLongString("fileinfo"));
	        	long fileinfotypeid = cursorConfigfile.getLong("fileinfotypeid");
	        	file.setFileType(getFileType(conn, fileinfotypeid));
	        	file.setFileTypeID(""+fileinfotypeid);
					}

	        // Get Security Settings data
	        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ": before getSecuritySettings");
	        // Runs one security-settings lookup per file.
	        List securitySettings = getSecuritySettings(conn, asset, file.getID());
	        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ": after getSecuritySettings");
	        file.addSecuritySettings(securitySettings);

	        // Add file to asset
	        asset.addFile(file);
	      } // while more files


	      cursor.cleanup();
	      cursorConfigfile.cleanup();
	      if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ": after files");
	    	// setup the submission files for this asset

	      String rootdirpath = settingsBroker.getStringSetting("cmee.server.paths.upload");
	    	// A null or empty upload path skips submission files entirely.
	    	if(rootdirpath!=null && !rootdirpath.equals("")) {
	      	try {
		    		File rootdir = new File(rootdirpath);
		    		// Submission files live in a directory named by the asset id under the upload
		    		// root, for example <root>/17 for asset 17.
		    		File assetdir = new File(rootdir, String.valueOf(id));
		    		// list() returns null when the directory is missing or unreadable; the loop
		    		// condition then yields no submission files.
		    		String[] submissionfiles = assetdir.list();
		    		for(int i=0; (submissionfiles!=null) && i<submissionfiles.length; i++) {
		    			SubmissionFileInfo submissionfile = new SubmissionFileInfo();
		    			File thisfile = new File(assetdir, submissionfiles[i]);
		    			submissionfile.setName(submissionfiles[i]);
		    			// the length is -1 when reading it is not permitted
		    			try {
		    				submissionfile.setLength(thisfile.length());
		    			} catch (SecurityException se) {
		    				submissionfile.setLength(-1);
		    			}
		    			String submissionpath = FileInfo.buildUrlSubmissionFile(asset.getID(), submissionfile.getName());
		            if(profiling)DebugLog.getInstance().log("submissionpath (" + (i+1) + "): " + submissionpath);

		    			// The submission file is marked imported when any loaded active file's URI
		    			// matches its URL, ignoring case.
		    			Iterator iterFiles = asset._getFiles().iterator();
		    			while(iterFiles.hasNext()) {
		    	    	FileInfo fileinfo = (FileInfo)iterFiles.next();
		    				if(fileinfo.getURI().equalsIgnoreCase(submissionpath))
		    					submissionfile.setImported(true);
		    	    }
		    			asset.addSubmissionFile(submissionfile);
		 	    }
	      	}	catch (NullPointerException npe) {
	      		DebugLog.getInstance().printStackTrace(npe);
	      	}

	      }

	      if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ": before policies");

	      // setup the policies
      	if (SettingsBroker.getInstance().getBooleanSetting("cmee.asset-policy.enable")) {
	        sql = "select id, assertiontypeid, name, description, technicaldefinition from policyassertions where policyassetid= ? order by name";
	
	        cursor = conn.getNativeConnection().prepareCursor(sql);
	        cursor.setLong(1, id);
	        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":Before " + sql);
		    	rc = cursor.doSelect();
	        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":After " + sql);
	
	        // For each cursor record
	        while (rc && cursor.fetch()) {
	          PolicyAssertion item = new PolicyAssertion();
	          item.setID(cursor.getLong("id"));
	          item.setAssertionTypeID(cursor.getLong("assertiontypeid"));
	          item.setName(cursor.getString("name"));
	          item.setDescription(cursor.getString("description"));
	          item.setTechnicalDefinition(cursor.getString("technicaldefinition"));
	
	          // Add policy assertion to asset
	          asset.addPolicyAssertion(item);
	        }
	
	        cursor.cleanup();
	
	        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ": after policies");

	        // setup the policy results
	        sql = "select id, policyassertionid, evaluationdate, evaluationvalue, evaluationinformation from policyassertionresults where assetid=?";
        	
	        cursor = conn.getNativeConnection().prepareCursor(sql);
        	cursor.setLong(1, id);
	        rc = cursor.doSelect();
        	
	        // For each cursor record
	        while (rc && cursor.fetch()) {
	          PolicyAssertionResult item = new PolicyAssertionResult();
	          item.setID(cursor.getLong("id"));
	          item.setAssertionID(cursor.getLong("policyassertionid"));
	          item.setEvaluationDate(cursor.getDate("evaluationdate"));
	          item.setEvaluationValue(cursor.getString("evaluationvalue"));
	          item.setEvaluationInformation(cursor.getString("evaluationinformation"));
        	
	          // Add policy assertion result to asset
	          asset.addPolicyAssertionResult(item);
	        }
        	
	        cursor.cleanup();
      	}

	      // Get Asset Contact information
        Contact[] contacts = ContactFactory.getInstance().loadAssetContacts(conn, id);

        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ": After contacts");
        asset.setContacts(contacts);

        List hashes = SFIDFactory.getInstance().getSFIDInfos(conn, id);
        asset._setSFIDInfos(hashes);

        // Get only the needed relationship entries.
        Map mapRelationshipTypes = new TreeMap();
        // A set, so each relationship type is looked up once even if the asset has many links of
        // that type.
        Set lRelationshipTypeIDs = new TreeSet();

        //Get the types of relationships in which the asset is primary or secondary.
        sql = "select typeid from assetrelationships where primaryid= ? or secondaryid= ?";
        cursor = conn.getNativeConnection().prepareCursor(sql);
        cursor.setLong(1, asset.getID());
        cursor.setLong(2, asset.getID());
        rc = cursor.doSelect();
        while (rc && cursor.fetch()) {
        	Long typeid = new Long(cursor.getLong("typeid"));
          lRelationshipTypeIDs.add(typeid);
        }
        cursor.cleanup();
        // Related assets at or above the DELETED status are left out; names are ordered
        // case-insensitively through the JDBC LCASE escape.
        sql = "select a.id, a.name, a.version, a.activestatus, a.registereddate from assets a, assetrelationships ar where a.activestatus < "+ActiveStatus.DELETED.getID()+" and typeid= ? and ar.primaryid= ? and ar.secondaryid=a.id order by {fn LCASE(a.name)}";
        cursor = conn.getNativeConnection().prepareCursor(sql);

        // The file cursor variables are reused here for the reverse direction, where this asset is
        // the secondary.
        sqlConfigfile = "select a.id, a.name, a.version, a.activestatus, a.registereddate from assets a, assetrelationships ar where a.activestatus < "+ActiveStatus.DELETED.getID()+" and typeid= ? and ar.secondaryid= ? and ar.primaryid=a.id order by {fn LCASE(a.name)}";
        cursorConfigfile = conn.getNativeConnection().prepareCursor(sqlConfigfile);
        Iterator it = lRelationshipTypeIDs.iterator();
        while ( it.hasNext() ) {
          //Load the relationship type.
          RelationshipType relationshipType =
              RelationshipFactory.getInstance().getRelationshipType(conn,
              ( (Long) it.next()).longValue());
          // Secondary IDs are the assets this asset points to as primary.
          cursor.setLong(1, relationshipType.getID());
          cursor.setLong(2, asset.getID());
          rc = cursor.doSelect();
          lListIds = new LinkedList();
          while (rc && cursor.fetch()) {
            lListIds.add(new Long(cursor.getLong("id")));
          }
          relationshipType.setSecondaryIDs(listOfLongsToArray(lListIds));
          // Primary IDs are filled only for the two bidirectional directions; for other types the
          // assets pointing at this one are not listed.
          if ( relationshipType.getDirection().equals("ORDERED-BIDIRECTIONAL") ||
              relationshipType.getDirection().equals("BIDIRECTIONAL")) {
            cursorConfigfile.setLong(1, relationshipType.getID());
            cursorConfigfile.setLong(2, asset.getID());
            rc = cursorConfigfile.doSelect();
            lListIds = new LinkedList();
            while (rc && cursorConfigfile.fetch()) {
              lListIds.add(new Long(cursorConfigfile.getLong("id")));
            }
            relationshipType.setPrimaryIDs(listOfLongsToArray(lListIds));
          }

          // Types where this asset is only secondary are still added, possibly with an empty
          // secondary list.
          mapRelationshipTypes.put(new Long(relationshipType.getID()),
                                 relationshipType);
        }
        cursor.cleanup();
        cursorConfigfile.cleanup();

        asset._setRelationshipTypes(mapRelationshipTypes);


        // Get all asset categorization information.
        CategorizationFactory catFactory = CategorizationFactory.getInstance();
        Map mapCategorizationTypes = new TreeMap();
        Map mapCategorizations = new TreeMap();

        // Every categorization type is registered, but the categorization map only gets entries
        // for types this asset actually uses.
        Iterator iterCategorizationTypes = catFactory.getCategorizationTypes(conn).iterator();
        while(iterCategorizationTypes.hasNext()) {
          CategorizationType catType = (CategorizationType)iterCategorizationTypes.next();
          mapCategorizationTypes.put(new Long(catType.getID()), catType);
        }

        sql = "select catid from assetcategorizations where assetid= ?";
        cursor = conn.getNativeConnection().prepareCursor(sql);
        cursor.setLong(1, id);
        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":" + sql);
        rc = cursor.doSelect();
        while (rc && cursor.fetch()) {
          // One categorization lookup per row, grouped into a list per type id in fetch order.
          Categorization cat = catFactory.getCategorization(conn, cursor.getLong("catid")); //Obtain each distinct categorization for this asset.
          List c = (List) mapCategorizations.get(new Long(cat.getTypeID()));
          if ( c == null) {
          	c = new ArrayList();
            mapCategorizations.put(new Long(cat.getTypeID()), c);
          }
          c.add(cat);
        }
        cursor.cleanup();
        // Put distinct categorization values per categorization type back into the asset.
        asset._setCategorizationTypes(mapCategorizationTypes);
        asset._setCategorizations(mapCategorizations);

        //Get all keywords for asset.
        sql = "select keyword from assetkeywords where assetid= ?";
        cursor = conn.getNativeConnection().prepareCursor(sql);
        cursor.setLong(1, id);
        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":" + sql);
        rc = cursor.doSelect();
        while (rc && cursor.fetch()) {
          asset.addKeyword(cursor.getString("keyword"));
        }
        cursor.cleanup();


        //Get unique elements for this asset
        sql = "select ID, VALUE from UNIQUEELEMENTVALUES where assetid=?";
        cursor = conn.getNativeConnection().prepareCursor(sql);
        cursor.setLong(1, id);
        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":" + sql);
        rc = cursor.doSelect();
        if (rc && cursor.fetch()) {
          // Only the first unique element is used
          UniqueElement lValue = new UniqueElement();
          lValue.setID(cursor.getLong("ID"));
          lValue.setValue(cursor.getString("VALUE"));
          asset.setUniqueElement(lValue);

        }
        cursor.cleanup();


        // Get any CustomData for asset.
        sql = "select xml from assetxml where assetid= ?";
        cursor = conn.getNativeConnection().prepareCursor(sql);
        cursor.setLong(1, id);
        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":" + sql);
      	rc = cursor.doSelect();
      	// Each row overwrites the custom data, so the last fetched row wins; with no row it stays
      	// unset.
      	while (rc && cursor.fetch()) {
      		String customdata = "";
	        try {
	            //get the long string data from the cursor
	            customdata = cursor.getLongString("xml");
	        } catch (Exception ex) {
	            throw ex;
	        }
            asset.setCustomData(customdata);
      	}
       	cursor.cleanup();

       	// Calculate Asset.REGISTRATION_STATUS status.

       	asset._setRegistrationStatus( determineRegistrationStatus( asset ) );
       	
       	//get the producing projects info if it is configured
       	if(SettingsBroker.getInstance().getBooleanSetting("cmee.project.producing.enabled"))
       	{
	       	// Producing project ids are set only when this setting is on.
	       	EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
	       	List iLinks;
	       	
	       	iLinks = linkBroker.getLinkedEntities(conn, asset, "project");
	
	
	  		long[] producingProjectsIDs = new long[iLinks.size()];
	  		
	  		for(int i =0; i<iLinks.size(); i++)
	       	{
	       		long projectId = ((ILink) iLinks.get(i)).getSecondaryEntity().getID();
	       		producingProjectsIDs[i]= projectId;
	       	}
	  		
	  		asset.setProducingProjectsIDs(producingProjectsIDs);
       	}


       	//Get the applied compliance templates' project ids
       	EntityLinksLinkBroker linkBroker = new EntityLinksLinkBroker();
       	List iLinks;
       	// The link broker finds links by the asset's entity type, so the type is switched to
       	// compliancetemplate only around this query; the producing-projects lookup above must run
       	// before the switch, and the reset below must stay after the query.
       	asset.setEntityType("compliancetemplate");
       	
       	iLinks = linkBroker.getLinkedEntities(conn, asset, "project");
       	List lIDList = new ArrayList();
       	
  		for(int i =0; i<iLinks.size(); i++)
       	{
       		long projectId = ((ILink) iLinks.get(i)).getSecondaryEntity().getID();
       		// Ids pass through strings here and are parsed back below, so the resulting numbers
       		// are unchanged.
       		lIDList.add(String.valueOf(projectId));
       	}
       	
       	// Restores the type so the returned asset is seen as an asset again.
       	asset.setEntityType("asset");
       	
 		long[] lProjectsIDs = new long [lIDList.size()];
 		for(int i = 0; i<lIDList.size(); i++)
 			lProjectsIDs[i] = Long.parseLong((String) lIDList.get(i));
 		
  		asset.setAppliedComplianceTemplateProjectsIDs(lProjectsIDs);


        if(profiling)DebugLog.getInstance().log("AssetFactory.loadAsset:" + loadCount + ":" + (System.currentTimeMillis()-startTime) + ":" + "done");

    } catch (Exception e) {
      throw e;
    } finally {
        if ( cursor != null ) {
          cursor.cleanup();
          cursor = null;
        }

        if ( cursorConfigfile != null ) {
          cursorConfigfile.cleanup();
          cursorConfigfile = null;
        }
    }

    return asset;
  }
  
  /**
   * Counts loadAsset calls on this factory instance; it is used only in profiling log lines.
   */
  int loadCount=0;

}
