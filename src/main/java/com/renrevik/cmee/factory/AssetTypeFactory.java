package com.renrevik.cmee.factory;

import com.bea.aler.framework.uuid.EntityUUIDFactory;
import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.asset.IndexInfo;
import com.renrevik.cmee.entity.asset.ArcheType;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.entity.EntityTypeDefFactory;
import com.renrevik.geneva.entity.EntityUUID;
import com.renrevik.geneva.errors.FactoryValidationException;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.relationships.RelationshipTypeFactory;
import com.renrevik.util.Results;
import com.renrevik.util.XmlUtil;
import com.oracle.entity.entityartifact.EntityArtifactMessages;
import com.oracle.entity.entityartifact.EntityArtifactRule;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AssetTypeFactory implements IAssetTypeFactory {


    /**
     * So we get a singleton instance of the AssetTypeFactory
     */
    static
    {
        // The instance field is declared further down without an initializer, so this assignment
        // is not overwritten when the class initializes. getInstance() relies on it.
        instance = new AssetTypeFactory();
    }



    public int NAME_LENGTH_MAX     = 250;



    public String getAssetTypeSpec (DBconnection pConn, long assettypeid, String xmltype) {
        // xmltype must not be null. Anything other than "editor" or "viewer" gives null. The id
        // must load, since a null type is dereferenced here.
        if (xmltype.equals("editor")) return get(pConn, assettypeid).getEditorXML();
        else if (xmltype.equals("viewer")) return get(pConn, assettypeid).getViewerXML();
        else return null;
    }



    /**
     * Cached entries are scoped to the connection's transaction, or to null when there is no
     * connection. A miss loads from the database. Null results are never cached (addToCache skips
     * null values), so an unknown or deleted id queries every time.
     */
    public AssetType get(DBconnection conn, long id) {

        AssetType assetType  = null;
        Long longID             = new Long(id);

        if (!cache.containsKey(conn==null ? null : conn.getTransaction(), longID)) {
            assetType = loadAssetType(conn, id);
            addToCache(conn, longID, assetType);
        } else {
            assetType = (AssetType) cache.get(conn==null ? null : conn.getTransaction(), longID);
            if (assetType == null)
                assetType = loadAssetType(conn, id);
        }

        if (assetType == null) {
            return null;
        }

        // A clone is handed out instead of the cached instance, so callers such as create(...,
        // templateID) can change it without touching the cache.
        return (AssetType)assetType.clone();

    }



    /**
     * This method should be used to create a new asset type or update an existing
     * asset type.  In the case of a new type, you would not pass in an id.  In
     * the case of an update to an existing type, you would need to pass in the
     * id, name, icon, activeStatus, and editorXML.  The viewerXML is optional.
     *
     * @param id
     * @param name
     * @param activeStatus
     * @param editorXML
     * @param viewerXML
     * @param connection
     * @throws Exception
     * @return 
     */
    public long save (long id, String name, String icon, int activeStatus, String editorxml, String viewerxml, String schema, DBconnection connection) throws Exception {

        // An empty archetype array makes save() fall back to archetype 100.
        return save(id, name, icon, activeStatus, editorxml, viewerxml, schema, connection, new long[]{});

    }



    /**
     * This method should be used to create a new asset type or update an existing
     * asset type.  In the case of a new type, you would not pass in an id.  In
     * the case of an update to an existing type, you would need to pass in the
     * id, name, icon, activeStatus, and editorXML.  The viewerXML is optional.
     *
     * @param id
     * @param name
     * @param activeStatus
     * @param editorXML
     * @param viewerXML
     * @param connection
     * @throws Exception
     * @return 
     */
    public long save (long id, String name, String icon, int activeStatus, String editorxml, String viewerxml, String schema, DBconnection connection, long[] archetypeid) throws Exception {
        // No UUIDs are passed here. EntityUUIDFactory.saveOrGenerateNew handles them during the
        // save.
        return save( id,  name,  icon,  activeStatus,  editorxml,  viewerxml,  schema,  connection,  archetypeid, new EntityUUID[]{});
    }//save () throws Exception
    /**
     * This method should be used to create a new asset type or update an existing
     * asset type.  In the case of a new type, you would not pass in an id.  In
     * the case of an update to an existing type, you would need to pass in the
     * id, name, icon, activeStatus, and editorXML.  The viewerXML is optional.
     *
     * @param id
     * @param name
     * @param activeStatus
     * @param editorXML
     * @param viewerXML
     * @param connection
     * @throws Exception
     * @return
     */
    public long save (long id, String name, String icon, int activeStatus, String editorxml, String viewerxml, String schema, DBconnection connection, long[] archetypeid, EntityUUID[] uuids) throws Exception {


        // Builds a transient AssetType from the arguments. An id of 0 makes the save an insert.
        AssetType lAssetType = new AssetType();

        lAssetType.setID(id);
        lAssetType.setName(name);
        lAssetType.setIcon(icon);
        lAssetType.setActiveStatus(activeStatus);
        lAssetType.setEditorXML(editorxml);
        lAssetType.setViewerXML(viewerxml);
        lAssetType.setSchema(schema);
        lAssetType.setArcheTypeIDs(archetypeid);
        lAssetType.setUUIDs(uuids);

        return save(connection, lAssetType);

    }






    /**
     * The save method stores the AssetType and persists it to the
     * database.
     * 
     * AssetType may be instantiated and populated without needing
     * a database connection, but to store it in the database you
     * will need a connection.
     * 
     * @param connection
     */
    public long save(DBconnection pConn, AssetType pAssetType) throws Exception {

        DBcursorEx cursor = null;

        // Non-strict validation runs before any write. Any error aborts with
        // FactoryValidationException, so nothing is stored.
        Results lResults = validate(pConn, pAssetType, false);

        if (! lResults.isSuccess())
        {
            throw new FactoryValidationException(lResults);
        }


        String sql = null;

        try {
            
            // When no archetype is given, 100 is assigned. validate() has already run by this
            // point, so it saw the empty list and skipped its archetype checks.
            if (pAssetType.getArcheTypeIDs().length==0)
            {
                pAssetType.setArcheTypeIDs(new long[] { ArcheType.TYPE_ASSET });
            } //if (pAssetType.getArcheTypeIDs().length==0)

            cursor = pConn.getNewCursor(getClass().getName());

            boolean isNewAssetType = false;

            // An id of 0 means create. Only id and name are inserted here. Status, icon and the
            // XML blobs are filled in by the same updates that serve existing types.
            if (pAssetType.getID() == 0) {

                isNewAssetType = true;

                pAssetType.setID(pConn.getNextID("ASSETTYPES"));
                sql = "insert into assettypes(id,name) values " + "("+pAssetType.getID()+", "+cursor.format(pAssetType.getName())+")";
                cursor.doSQL(sql);
                // These rows are deleted and reinserted further down, so the final archetype rows
                // always match getArcheTypeIDs().
                saveArcheTypes(pAssetType, cursor);

            //We have a new asset type
            } else if (! pAssetType.hasArcheType(ArcheType.TYPE_COMPLIANCETEMPLATE)) { //We have an updating asset type

                // We need to check if they have assets applied to projects before they
                // make them an ArcheTypeID anything besides Compliance Template.
                sql = "select count(*) as acount from entitylinks el, assets a ";
                sql += "where a.assettypeid="+cursor.format(pAssetType.getID())+" ";
                sql += "and el.relationshiptypeid="+cursor.format(RelationshipTypeFactory.REL_APPLIEDTEMPLATE)+" ";
                sql += "and el.secondaryentityid=a.id";

                //if one row exists then there are assets that link to applied
                //assets with this type(RelationshipTypeID 116).  I would like one
                //single select, to check it.
                if (cursor.selectOne(sql))
                {
                    int count = cursor.getInt("acount");
                    if (count>0)
                    {
                        throw new Exception("The archetype MUST be 'Compliance Template' if it has any assets that are applied to projects.");
                    } //if (count>0)
                } //if (cursor.selectOne(sql))
            } //else if (! pAssetType.hasArcheType(ArcheType.TYPE_COMPLIANCETEMPLATE))

            // The id is known by now, so UUIDs can be saved or generated and the XML index rebuilt
            // against it.
            EntityUUIDFactory.getInstance().saveOrGenerateNew(pConn,pAssetType);
            updateAssetXMLIndex(pConn,pAssetType.getID(),pAssetType.getEditorXML());

            
            // Marking a type DELETED is refused while any of its assets has a status below
            // DELETED. The row itself stays with the DELETED status, and loadAssetType then no
            // longer returns it.
            if (pAssetType.getActiveStatus() == ActiveStatus.DELETED.getID())
            { 

                sql = "select count(*) as acount from assets a ";
                sql += "where a.assettypeid="+cursor.format(pAssetType.getID())+" ";
                sql += "and a.activestatus < "+ActiveStatus.DELETED.getID();

                //if one row exists then there are assets with this type.  I would like one
                //single select, to check it.
                if (cursor.selectOne(sql))
                {
                    int count = cursor.getInt("acount");
                    if (count>0)
                    {
                        throw new Exception("Cannot delete asset type while it still has assets and/or submissions associated with it! " +
                        "Please mark all assets as deleted and all outstanding submissions as rejected before deleting the type.");
                    } //if (count>0)

                    //update the uuid table 
                    EntityUUIDFactory.getInstance().deleteEntityUUIDs(pConn,EntityTypeDefFactory.getInstance().getEntityTypeDefID("assetType"), pAssetType.getID());                        
                } //if (cursor.selectOne(sql))
                
            } //if (pAssetType.getActiveStatus() == ActiveStatus.DELETED.getID())



            sql = "update assettypes set updateddate = {fn now()}, activestatus = "+pAssetType.getActiveStatus()+" where id = "+pAssetType.getID();
            cursor.doSQL(sql);

            // Archetype rows are replaced wholesale, so removing an id from the array removes its
            // row.
            sql = "delete from ASSETTYPEARCHETYPE where ASSETTYPEID="+pAssetType.getID();
            cursor.doSQL(sql);
            saveArcheTypes(pAssetType, cursor);

            // A null name or icon keeps the stored value. activestatus and updateddate are always
            // written.
            if (pAssetType.getName() != null) {
                sql = "update assettypes set name = "+cursor.format(pAssetType.getName())+" where id = "+pAssetType.getID();
                cursor.doSQL(sql);
            }

            if (pAssetType.getIcon() != null) {
                sql = "update assettypes set icon = "+cursor.format(pAssetType.getIcon())+" where id = "+pAssetType.getID();
                cursor.doSQL(sql);
            }



            if (pAssetType.getEditorXML() != null) {

                XQLTool    xql      = new XQLTool();
                NodeList   nodes    = null;
                long       queueid  = 0;
                String     queueids = "";



                xql.setXML(pAssetType.getEditorXML());
                nodes = xql.getNodeList("/cmee/tabs/tab");

                for (int i=0;i<nodes.getLength();i++) {

                    // The id attribute must be numeric. DOM returns an empty string for an absent
                    // attribute, which Long.parseLong rejects, and that aborts the save.
                    queueid    = Long.parseLong(((Element)nodes.item(i)).getAttribute("id"));
                    String queuename             = ((Element)nodes.item(i)).getAttribute("name");

                    // A tab gets a new queue type when its id is 0 or when the whole asset type is
                    // new. So tab ids copied from a template (for example 50000 and 50001 in
                    // create) are always replaced, and a copy never shares queue types with its
                    // source. The new id is written back into the DOM, which is what gets stored
                    // below.
                    if (queueid == 0 || isNewAssetType) {
                        queueid = pConn.getNextID("REGISTRARQUEUETYPES");
                        ((Element)nodes.item(i)).setAttribute("id", String.valueOf(queueid));
                        sql = "insert into registrarqueuetypes(id,name,assettypeid) values " + "("+queueid+", "+cursor.format(queuename)+", "+pAssetType.getID()+")";
                        cursor.doSQL(sql);


                        //--Adds the accepted assets of this asset type to the new registrar queue type.

                        sql = "select id, acceptedbyid from assets where assettypeid = " + pAssetType.getID();

                        ArrayList ids = new ArrayList();
                        boolean rc = cursor.doSelect(sql);


                        // Only assets with a non-null, non-empty acceptedbyid get an entry in the
                        // new queue.
                        while (rc && cursor.fetch()) {
                            String lAcceptedByID = cursor.getString("acceptedbyid");
                            if (lAcceptedByID != null && !lAcceptedByID.equals(""))
                                ids.add(new Long(cursor.getLong("id")));
                        }


                        for (int j=0;j<ids.size();j++) {
                            long assetid = ((Long)ids.get(j)).longValue();
                            long rqid = pConn.getNextID("REGISTRARQUEUES");
                            sql = "insert into registrarqueues(id,assetid,queuetype,entereddate) values ";
                            sql += "(" + rqid + ", " + assetid + ", " + queueid + ", {fn NOW()})";
                            cursor.doSQL(sql);
                        }

                    }

                    if (i!=0) queueids += ",";
                    queueids += queueid;
                    // Names and sort order are rewritten on every save. Sort order is the tab
                    // position times ten: tabs 0, 1 and 2 get 0, 10 and 20.
                    sql = "update registrarqueuetypes set name = "+cursor.format(queuename) + ", sortorder=" + (i*10) + " where id = "+queueid;
                    cursor.doSQL(sql);
                }

                // Queue types of this asset type whose ids are not in the current tab list are
                // deleted. Their registrarqueues rows are deleted first.
                ArrayList deletedids = new ArrayList();
                sql = "select id from registrarqueuetypes where assettypeid = "+pAssetType.getID() + (queueids.equals("") ? "" : " and id not in ("+queueids+")");
                boolean rc = cursor.doSelect(sql);
                while (rc && cursor.fetch()) {
                    deletedids.add(new Long(cursor.getLong("id")));
                }
                for (int i=0;i<deletedids.size();i++) {
                    sql = "delete from registrarqueues where queuetype = "+deletedids.get(i);
                    cursor.doSQL(sql);
                    sql = "delete from registrarqueuetypes where id = "+deletedids.get(i);
                    cursor.doSQL(sql);
                }

                // This stores the edited DOM, not the string that was passed in, so the freshly
                // assigned tab ids are kept. It has to run after the tab loop.
                pConn.getNativeConnection().saveBlob("assettypeeditorxmls", "assettypeid", pAssetType.getID(), "editorxml", xql.getXML("/"));

            }



            if (pAssetType.getViewerXML() != null) {
                // Viewer XML is stored as given. A null value leaves the stored blob alone.
                pConn.getNativeConnection().saveBlob("assettypeviewerxmls", "assettypeid", pAssetType.getID(), "viewerxml", pAssetType.getViewerXML());
            }


            // The cache entry is dropped only after every write, so the next get() reloads the
            // saved state.
            removeFromCache(pConn,new Long(pAssetType.getID()));
            return pAssetType.getID();

        } catch (Exception ex) {

            // The exception is logged and rethrown unchanged. The cursor is released in finally
            // either way.
            DebugLog.getInstance().printStackTrace(ex);
            throw ex;

        } finally {

            if (cursor!=null) cursor.cleanup();

        }

    }


	/**
	 * This method is used to index Child Nodes
	 * 
	 * @param pConn
	 *            DBConnection
	 * @param pElement
	 *            org.jdom.Element
	 * @param pFieldsCreated
	 *            int
	 * @param pXMLMapping
	 * 			  String           
	 * @return
	 */       

	private int indexChildNodes(DBconnection pConn, org.jdom.Element pElement,long pAssetTypeID,
            						  int pFieldsCreated, String pXMLMapping, 
            						  String pIndexed) 
		throws Exception {

		// Recursively walks the children of pElement and inserts one ASSETXMLINDEXEDFIELDS row per
		// indexed field. Plugin elements also add their plugin-defined fields. The return value is
		// the running count of rows inserted, passed down and back up through the recursion. Each
		// call opens and releases its own cursor.
		AssetXmlIndexFactory factory 	 = AssetXmlIndexFactory.getInstance();
		org.jdom.Element lChildElement   = null;
		DBcursorEx lCursor				 = null;
		String inssql                    = null;

		try {

			lCursor = pConn.getNewCursor();

			for (int j = 0; j < pElement.getChildren().size(); j++) {

				lChildElement = (org.jdom.Element) pElement.getChildren().get(j);

				String lIndexed = lChildElement.getAttribute("indexed") != null
				? lChildElement.getAttribute("indexed").getValue() : null;

				// Child mappings are appended to the parent path: parent "/custom-data/a" and
				// child "b" give "/custom-data/a/b". A child without a mapping gets an empty
				// string, so its own children start from an empty parent path.
				String lXMLMapping = lChildElement.getAttribute("xml-mapping") != null
				? pXMLMapping+"/"+ lChildElement.getAttribute("xml-mapping").getValue()	: "";

				// A child with no indexed attribute inherits its parent's value, so indexed="true"
				// on a container covers its whole subtree.
				if (lIndexed == null)
					lIndexed = pIndexed;

				if (lChildElement.getName().equals("plugin")) 
					 pFieldsCreated = indexPluginAttributes(pConn, lChildElement, pFieldsCreated,lCursor, pAssetTypeID);
				
				
				if (lIndexed != null && lIndexed.equalsIgnoreCase("true")) {
					
					IndexInfo ii = factory.get(pConn, lXMLMapping);
					inssql = "insert into ASSETXMLINDEXEDFIELDS (assettypeid, fieldid) " +
					"values (" + pAssetTypeID + "," + ii.getID() + ")";
					lCursor.doSQL(inssql);
					pFieldsCreated += 1;
				}

				pFieldsCreated = indexChildNodes
				(pConn, lChildElement, pAssetTypeID, pFieldsCreated,lXMLMapping,	lIndexed);
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.getInstance().printStackTrace(e);
			// The original exception is logged, and callers see only this generic message.
			throw new Exception("An error occurred saving this asset type.");
		} finally {
			if (lCursor != null) {
				lCursor.cleanup();
			}
		}
		return pFieldsCreated;
	}
	
	public TreeMap loadElementMap(TreeMap pMap, 
								   org.jdom.Element pElement, 
								   String pXMLMapping) {
		
		// Fills pMap in place and returns it, mapping each mapped element's path to its element.
		for (int j = 0; j < pElement.getChildren().size(); j++) {
			String lXMLMapping 			   = "";
			org.jdom.Element lChildElement = (org.jdom.Element) pElement.getChildren().get(j);
			String lName				   = lChildElement.getName();
			
			if (lName.equals("plugin"))
				lName = lChildElement.getAttribute("classname").getValue();
			
			lXMLMapping = lChildElement.getAttribute("xml-mapping") != null
				? lChildElement.getAttribute("xml-mapping").getValue() : null;

			
			// A parent path is prefixed only when both the parent and the child mapping exist. At
			// the top level the parent is null, so absolute mappings are kept as written.
			if (lXMLMapping != null && pXMLMapping != null)
				lXMLMapping = lChildElement.getAttribute("xml-mapping") != null
				? pXMLMapping+"/"+ lChildElement.getAttribute("xml-mapping").getValue()	: null;

			if (lXMLMapping != null){
				//Get rid of asset elements
				if (lXMLMapping.indexOf("/cmee/assets/asset") >= 0)
					lXMLMapping = lXMLMapping.substring("/cmee/assets/asset".length());

				// Keys are mapping paths. A later element with the same path replaces the earlier
				// one.
				pMap.put(lXMLMapping,lChildElement);
			}

			// Recursion continues below elements without a mapping. Their children are passed a
			// null parent, so their mappings are used as-is.
			pMap = loadElementMap(pMap, lChildElement, lXMLMapping);
		}
		return pMap;
	}
	

	private int indexPluginAttributes
		(DBconnection pConn, org.jdom.Element pElement, int	pFieldsCreated,
		 DBcursorEx pCursor, long pAssetTypeID)
	throws Exception{
		
		// Non-plugin elements return the count unchanged. For plugins, the index definitions are
		// read from AssetXMLIndexPlugins.xml, which sits beside this class, on every call. Fields
		// without a name attribute are skipped.
		if (pElement.getName().equals("plugin")){
			InputStream 		lInputStream = null;
			SAXBuilder	 		lBuilder     = new SAXBuilder();
			XPath 				lXpath 		 = null;
			List<org.jdom.Element> 
								lElems		 = null;

			try{
				/**
				 * read the plugin index definitions and index the fields of the matching plugin.
				 */
				lXpath = XPath.newInstance("/plugins/plugin");
				
				lInputStream = this.getClass().getResourceAsStream("AssetXMLIndexPlugins.xml");
				Document lDoc = lBuilder.build(lInputStream);

				lElems = lXpath.selectNodes(lDoc);

				int lCount = 1;
				for (org.jdom.Element lElement: lElems){
					String lClassname = lElement.getAttribute("classname").getValue();
					
					if (lClassname.equals(pElement.getAttribute("classname").getValue())){
						XPath 
						lFieldPath = XPath.newInstance("/plugins/plugin[" + lCount + "]/fields/field");
						
						List<org.jdom.Element>  
							lFieldElements = lFieldPath.selectNodes(lDoc);
						
						for (org.jdom.Element lFieldElement: lFieldElements){
							if (lFieldElement.getAttribute("name") != null){
								AssetXmlIndexFactory lFactory = new AssetXmlIndexFactory();

								IndexInfo lInfo = lFactory.get(pConn, lFieldElement.getAttribute("name").getValue());
								String inssql = "insert into ASSETXMLINDEXEDFIELDS (assettypeid, fieldid) " +
								"values (" + pAssetTypeID + "," + lInfo.getID() + ")";
								pCursor.doSQL(inssql);
								pFieldsCreated += 1;
							}
						}
						
					}
				}
			}//try
			catch (Exception e){
				throw e;
			}//catch (Exception e)
			finally{
				lInputStream.close();
			}//finally
		}
		return pFieldsCreated;
	}
	

	public int updateAssetXMLIndex(DBconnection conn, long assettypeid, String editorxml)
	throws Exception, JDOMException, IOException, SQLException {

		// A null editor XML returns 0 without touching the existing index rows. save() relies on
		// this when only other fields change.
		if (editorxml == null)
			return 0;

		AssetXmlIndexFactory factory  = AssetXmlIndexFactory.getInstance();
		org.jdom.Element lRoot	      = null;
		org.jdom.Element lSearchElement = null;
		org.jdom.Element lTabElement    = null;
		int fieldscreated			  = 0;
		Document lDoc                 = null;
		List lElementList             = null;
		List lElementRoot             = null;
		DBcursorEx lCursor 			  = null;
		String inssql                 = null;
		String delsql                 = null;
		IndexInfo ii                  = null;
		

		try {
			lCursor = conn.getNewCursor();

			/* Clear the Existing Indexes */
			delsql = "delete from ASSETXMLINDEXEDFIELDS where (ASSETTYPEID = "+assettypeid+")" ;
			// All index rows for this type are deleted before the rebuild. If a later step fails,
			// the delete may already have run.
			lCursor.doSQL(delsql);

			lDoc = XmlUtil.createDocument(editorxml);

			lSearchElement = lDoc.getRootElement();
			lElementRoot   = lSearchElement.getChildren();
			// The first child element of the root is taken as the tab container. The root must
			// have at least one child element, or the save fails with the generic message.
			lRoot          = (org.jdom.Element) lElementRoot.get(0);

			lElementList = lRoot.getChildren();

			for (int i = 0; i < lElementList.size(); i++) {
				lTabElement = (org.jdom.Element) lElementList.get(i);

				for (int j = 0; j < lTabElement.getChildren().size(); j++) {
					org.jdom.Element lChildElement = (org.jdom.Element) lTabElement
					.getChildren().get(j);

					String lIndexed = lChildElement.getAttribute("indexed") != null
						? lChildElement.getAttribute("indexed").getValue()
						: null;

					String lXMLMapping = lChildElement.getAttribute("xml-mapping") != null
						? lChildElement.getAttribute("xml-mapping").getValue() 
						: "";

					// Only fields mapped under /cmee/assets/asset/custom-data are indexed. The
					// prefix up to "asset" is cut, so "/cmee/assets/asset/custom-data/x" becomes
					// "/custom-data/x". Mandatory-data fields, such as Name in create(), never get
					// rows here even when indexed="true".
					if (lXMLMapping.startsWith("/cmee/assets/asset/custom-data")) {
						
						lXMLMapping = lXMLMapping.substring("/cmee/assets/asset".length());
						if (lChildElement.getName().equals("plugin")) 
							fieldscreated = indexPluginAttributes(conn, lChildElement, fieldscreated,
									lCursor, assettypeid);

						if (lIndexed != null&& lIndexed.equalsIgnoreCase("true")) {
							ii = factory.get(conn, lXMLMapping);
							inssql = "insert into ASSETXMLINDEXEDFIELDS (assettypeid, fieldid) " +
										"values (" + assettypeid + "," + ii.getID() + ")";
							lCursor.doSQL(inssql);
							fieldscreated += 1;
						}

							fieldscreated = 
								indexChildNodes(conn, lChildElement, assettypeid, 
										fieldscreated, lXMLMapping, lIndexed);
					}
				}
			}
		} catch (Exception e) {
			DebugLog.getInstance().printStackTrace(e);
			throw new Exception("An error occurred saving this asset type.");
		} finally {
			if (lCursor != null) {
				lCursor.cleanup();
			}
		}

		return fieldscreated;
	}
	
    /**
     * This method saves the relationship of ArcheType IDs with the AssetType, 
     * in the join table ASSETTYPEARCHETYPE
     * @param pAssetType
     * @param pCursor
     * @throws SQLException
     */
    private void saveArcheTypes(AssetType pAssetType, DBcursorEx pCursor) throws SQLException
    {

        // One row per array element. Duplicates in the array give duplicate rows. On update the
        // caller must have cleared the old rows first.
        String sql = null;
        long[] lArchetypes = pAssetType.getArcheTypeIDs();
        for (int i = 0; i < lArchetypes.length; i++)
        {
             sql = "insert into ASSETTYPEARCHETYPE"
             +"(ASSETTYPEID, ARCHETYPEID) values ("+pAssetType.getID()+", "+pCursor.format(lArchetypes[i])+")";
             pCursor.doSQL(sql);
        } //for (int i = 0; i < lArchetypes.length; i++)

    }// saveArcheTypes (AssetType pAssetType)

    /**
     * Deletes the asset type from the server.
     * 
     * @param connection
     */
    public boolean delete(DBconnection connection, long id) throws Exception {

        // The cursor opens before the id check. An id of 0 is rejected outright.
        DBcursorEx cursor = connection.getNewCursor(getClass().getName());
        try {

        if (id == 0) {
            throw new Exception("Invalid or missing id.");
        }

        String sql = "select count(id) as c from assets where assettypeid = " + id;

        boolean rc = cursor.selectOne(sql);
        long count = new Long(cursor.getLong("c")).longValue();

        // Deletion requires no assets of any status, which is stricter than save()'s DELETED
        // check. Dependent tables are cleared before assettypes, then the UUIDs, then the cache.
        // If the count query returns no row, the method returns false.
        if (rc && count == 0) {

            try {

                sql = "delete from assettypeschema where assettypeid = " + id;
                cursor.doSQL(sql);

                sql = "delete from registrarqueues where queuetype in (select id from registrarqueuetypes where assettypeid = " + id + ")";
                cursor.doSQL(sql);

                sql = "delete from registrarqueuetypes where assettypeid = " + id;
                cursor.doSQL(sql);

                sql = "delete from assettypeeditorxmls where assettypeid = " + id;
                cursor.doSQL(sql);

                sql = "delete from assettypeviewerxmls where assettypeid = " + id;
                cursor.doSQL(sql);
                
                sql = "delete from requiredmaterials where assettypeid = " + id;
                cursor.doSQL(sql);

                // remove all related archetypes on delete
                sql = "delete from assettypearchetype where assettypeid = " + id;
                cursor.doSQL(sql);

                // remove the search index lookup entries
                sql = "delete from ASSETXMLINDEXEDFIELDS where assettypeid = " + id;
                cursor.doSQL(sql);

                sql = "delete from assettypes where id = " + id;
                cursor.doSQL(sql);
                
                EntityUUIDFactory.getInstance().deleteEntityUUIDs(connection,EntityTypeDefFactory.getInstance().getEntityTypeDefID("assetType"),id);

                removeFromCache(connection,new Long(id));
                return true;

            } catch (Exception ex) {
                throw ex;
            } finally {
                if (cursor!=null) {
                    cursor.cleanup();
                    cursor = null;
                }
            }

        } else if (count > 0) {
            throw new Exception("Type still has ("+count+") Assets assigned to it, and cannot be deleted.");
        }

        return false;

        } finally {
            if (cursor!=null) cursor.cleanup();
        }

    } // delete (DBConnection, long)





	/**
	 * Return the AssetType instance with the ID passed in.
	 *
	 * @param connection
	 * @param id
	 * @return AssetType instance, null when it does not exist or does not load
	 */
	public AssetType loadAssetType(DBconnection conn, long id){

		AssetType assetType = null;
		DBcursorEx cursor = null;

		try
		{
			cursor = conn.getNewCursor("assetTypeFactory.getID");

			String sql = "select id, name, icon, activestatus, updateddate from assettypes where id="+cursor.format(id)+" and activestatus < "+ActiveStatus.DELETED.getID();

			if (cursor.selectOne(sql))
			{
				// Only types with a status below DELETED load. Anything else returns null.
				assetType = new AssetType(
						cursor.getLong("id"),
						cursor.getString("name"),
						cursor.getString("icon"),
						cursor.getInt("activestatus")
						);

				assetType.setUpdatedDate(cursor.getDate("updateddate"));

			} else return null; // to SKIP null assetType




            
            String lGetArchetypesSql = "select ASSETTYPEID, ARCHETYPEID from ASSETTYPEARCHETYPE"
                + " where ASSETTYPEID="+id;

            boolean lRC = cursor.doSelect(lGetArchetypesSql);
            List lArchetypeIDList = new ArrayList();
            while (lRC&&cursor.fetch())
            {
                lArchetypeIDList.add(new Long(cursor.getLong("ARCHETYPEID")));
            } //while (rc&&cursor.fetch())
            
            // A type with no archetype rows raises this error. The outer catch logs it and returns
            // null, as for any later failure, so no partly filled object is handed out or cached.
            if (lArchetypeIDList.size()==0)
            {
                throw new LoggableException
                    ("AssetType ["+assetType.getName()+"] with id ["+
                            assetType.getID()+"] has no ArcheTypes assigned to it.");
            } //if (lArchetypeIDList.size()==0)
            
            
            long[] lArchetypeIDs = new long[lArchetypeIDList.size()];
            for (int i = 0; i<lArchetypeIDs.length; i++)
            {
                lArchetypeIDs[i] = ((Long)lArchetypeIDList.get(i)).longValue();
            } //for (int i = 0; i<lArchetypeIDs.length; i++)
            assetType.setArcheTypeIDs(lArchetypeIDs);
            
			// load the asset types editor xml
			sql = "select editorxml from assettypeeditorxmls where assettypeid = " + assetType.getID();
			if (cursor.selectOne (sql))
				assetType.setEditorXML(cursor.getLongString ("editorxml"));

			// load the asset types viewer xml
			sql = "select viewerxml from assettypeviewerxmls where assettypeid = " + assetType.getID();
			if (cursor.selectOne (sql))
				assetType.setViewerXML(cursor.getLongString ("viewerxml"));

			// The UDDI flag and the element map are set only when editor XML exists. Without it
			// they keep whatever AssetType defaults to.
			if (assetType.getEditorXML() != null){

				XQLTool xql = new XQLTool();
				xql.setXML(assetType.getEditorXML());
				boolean uddi = lookForUDDISupport(xql.getNode("/"));
				assetType.setUDDISupport(uddi);
				
				Document lDoc = XmlUtil.createDocument(assetType.getEditorXML());
				TreeMap lMap = new TreeMap();
				loadElementMap(lMap,lDoc.getRootElement(),null);
				
				assetType.setElementMap(lMap);
			}
			
			//load the appropriate EntityUUID records for this AssetType
			assetType.setUUIDs(
					EntityUUIDFactory.getInstance().get(
					conn,
					EntityTypeDefFactory.getInstance().getEntityTypeDefID(
					assetType.getEntityType()),assetType.getID()));
			
			//Iterate through all and populate rules for this assetType
			XPath lXpath 				   = null;
			List<org.jdom.Element> lElems = null;
			Document lDoc 			   = null;
			List<EntityArtifactRule> lRules = new ArrayList<EntityArtifactRule>();
			StringBuffer lXml			   = new StringBuffer();
			
			//get configuration entries
			IMetadataEntry [] lEntries = 
				MetadataFactory.getInstance().getMetadata(
					conn,
					MetadataFactory.getInstance().getMetadataEntryType(conn, "internal.configuration"));
						
			//get entry that has entity artifact rules
			for (IMetadataEntry lEntry:lEntries){
				// Only the first configuration entry with this name is used. An entry without
				// storage loads as null and is passed over.
				if (lEntry != null && lEntry.getName().equals("Entity Artifact Rules")){
					lXml.append(lEntry.getBlobAsString());
					break;
				}//if (lEntry.getName().equals("Entity Artifact Rules"))		
			}//for (IMetadataEntry lEntry:lEntries)
			
			try{
				
				lXpath = XPath.newInstance("/tns:EntityRules/entities/entity");
								
				lDoc = XmlUtil.createDocument(lXml.toString());
				// Without an "Entity Artifact Rules" entry the type has no rules.
				lElems = lXml.length() == 0 ? new ArrayList<org.jdom.Element>() : lXpath.selectNodes(lDoc);
				
				// lCount is the 1-based position of the current entity, matching XPath's
				// positional index so the rule query addresses the same entity.
				int lCount = 1;
				for (org.jdom.Element lElement: lElems){	

					EntityArtifactMessages lMessages = new EntityArtifactMessages();
					
					//check to see if the associated Entity UUID is present
					String lMainUUID = lElement.getAttribute("uuid").getValue();
					
					String lGroupDescription       = lElement.getAttribute("descriptionid") != null
														? lMessages.getMessage(lElement.getAttribute("descriptionid").getValue())
														: "";
					boolean lParentSelectedByDefault = lElement.getAttribute("selectbydefault") != null
														? Boolean.valueOf(lElement.getAttribute("selectbydefault").getValue()).booleanValue()
														: false;
					boolean lMutuallyExclusive       = lElement.getAttribute("mutuallyexclusive") != null
														? Boolean.valueOf(lElement.getAttribute("mutuallyexclusive").getValue()).booleanValue()
														: false;
					boolean lIsSource                =	lElement.getAttribute("source")!= null
														? Boolean.valueOf(lElement.getAttribute("source").getValue()).booleanValue()
														: false;
					
					// An entity's rules are added only if its uuid is one of this type's UUIDs.
					// The break keeps them from being added twice when the UUID list holds
					// duplicates.
					for (EntityUUID lUUID:assetType.getUUIDs()){
						if (lUUID.getUUID().equals(lMainUUID)){
							
							//get all rules for this Entity as well
							XPath lRelationshipPath = XPath.newInstance("/tns:EntityRules/entities/entity[" + 
																		lCount + "]/rules/rule");
							List<org.jdom.Element>  
							lRelationshipElements = lRelationshipPath.selectNodes(lDoc);
							
							for (org.jdom.Element lRelationshipElement: lRelationshipElements){

								EntityArtifactRule lRule = new EntityArtifactRule();
								
								lRule.setMutuallyExclusive(lMutuallyExclusive);
								
								// A message lookup that fails leaves an empty display text instead
								// of failing the load.
								try{
									lRule.setDisplayNamePlural(lMessages.getMessage(lRelationshipElement.getAttributeValue("displaynameplural")));
								}
								catch (Exception e){
									lRule.setDisplayNamePlural("");
								}

								try{
									lRule.setDisplayNameSingular(lMessages.getMessage(lRelationshipElement.getAttributeValue("displaynamesingular")));
								}
								catch (Exception e){
									lRule.setDisplayNameSingular("");
								}

								try{
									lRule.setSecondaryDisplay(lMessages.getMessage(lRelationshipElement.getAttributeValue("secondarydisplay")));
								}
								catch (Exception e){
									lRule.setSecondaryDisplay("");
								}

								lRule.setEntityTypeId(EntityTypeDefFactory.ENTITY_TYPE_ASSETTYPE);
									
								lRule.setSource(lIsSource);
									
								lRule.setGroupDescription(lGroupDescription);

								lRule.setParentSelectedByDefault(lParentSelectedByDefault);
								
								lRule.setRelationshipDirection(lRelationshipElement.getAttributeValue("direction"));	
								
								// Boolean.valueOf(null) is false, so missing flags read as false.
								lRule.setDisplayOnly(Boolean.valueOf(lRelationshipElement.getAttributeValue("displayonly")));
								
								RelationshipType lRelType = 
									RelationshipFactory.getInstance().getRelationshipType(
										conn,
										lRelationshipElement.getAttributeValue("relationshiptypename"));
									
								lRule.setRelationshipType(lRelType);
								
								lRule.setSelectedByDefault(Boolean.valueOf(lRelationshipElement.getAttributeValue("selectbydefault")));
								
								lRule.setAutomaticUsage(Boolean.valueOf(lRelationshipElement.getAttributeValue("automaticusage")));
								
								lRule.setFinalDestination(Boolean.valueOf(lRelationshipElement.getAttributeValue("finaldestination")));
									
								lRule.setRelatedEntityUUID(lRelationshipElement.getAttributeValue("relatedentityuuid"));
									
								lRule.setStartingEntityUUID(lRelationshipElement.getAttributeValue("startingentityuuid"));
									
								lRules.add(lRule);
								
								
							}//for (org.jdom.Element lRelationshipElement: lRelationshipElements)
							break;
						}//if (lUUID.getUUID().equals(lMainUUID))
					}//for (EntityUUID lUUID:assetType.getUUIDs())
					
					lCount++;
				}//for (org.jdom.Element lElement: lElems)	
			}//try
			catch (Exception e){
				throw e;
			}//catch (Exception e)
			assetType._setArtifactRules(lRules);

			
		}catch (Exception e){
			DebugLog.getInstance().printStackTrace(e);
			assetType = null;
		} finally{
			if (cursor!=null) {
				cursor.cleanup();
				cursor = null;
			}
		}

		return assetType;

	} // loadAssetType (DBconnection, long)

	/**
	 * Return a List of all AssetType IDs.
	 * 
	 * @param pConn
	 */
	public List getAllIDs(DBconnection pConn)
	{
		DBcursorEx cursor = null;
		List assetTypeIDs = new ArrayList();

		try
		{
			cursor = pConn.getNewCursor("assetTypeFactory.getAll");
			// Lists non-deleted types ordered by lowercased name. Errors are logged and whatever
			// was read so far is returned.
			String sql = "select id, {fn LCASE(name)} from assettypes where activestatus < "
				+ ActiveStatus.DELETED.getID() + " order by {fn LCASE(name)}";
			boolean rc = cursor.doSelect(sql);
			while (rc && cursor.fetch())
				assetTypeIDs.add(new Long(cursor.getLong("id")));
		} catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
		} finally
		{
			if (cursor != null)
				cursor.cleanup();
		}
		return assetTypeIDs;
	}
	
	/**
	 * Return a List of all AssetTypes.
	 * 
	 * @param pConn
	 */
	public List getAll(DBconnection pConn)
	{
		ArrayList assetTypeList = new ArrayList();

		DBcursorEx cursor = null;

		try
		{
			cursor = pConn.getNewCursor("assetTypeFactory.getAll");
			String sql = "select id, {fn LCASE(name)} from assettypes where activestatus < "
				+ ActiveStatus.DELETED.getID() + " order by {fn LCASE(name)}";
			boolean rc = cursor.doSelect(sql);
			// Each type goes through get(), so it is served from the cache and cloned.
			while (rc && cursor.fetch())
				assetTypeList.add(get(pConn, cursor.getLong("id")));
		} catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
		} finally
		{
			if (cursor != null)
				cursor.cleanup();
		}
		return assetTypeList;
	}

	/**
	 * @param conn
	 * @param name
	 * @return
	 */
	public List find(DBconnection conn, String name)
	{

		ArrayList assetTypeList = new ArrayList();

		DBcursorEx cursor = null;

		try
		{
			cursor = conn.getNewCursor("assetTypeFactory.getAll");
			String sql = "select id, {fn LCASE(name)} from assettypes where activestatus < "
				+ ActiveStatus.DELETED.getID() + " ";

			//If the user has given a name, filter on it.
			if (name != null && !name.trim().equals(""))
				sql += "and {fn LCASE(name)} like " + cursor.format("%" + name.toLowerCase() + "%");

			sql += " order by {fn LCASE(name)}";

			boolean rc = cursor.doSelect(sql);

			while (rc && cursor.fetch())
				assetTypeList.add(get(conn, cursor.getLong("id")));

		} catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
		} finally
		{
			if (cursor != null)
				cursor.cleanup();
		}

		return assetTypeList;
	}

	/**
	 * return a list of all asset types that match the given name and/or ArcheTypeID
	 * @param conn the database connection
	 * @param name the name of the asset to search for
	 * @param pArcheTypeID a String of ArcheTypeIDs
	 * @return
	 */
	public List find(DBconnection conn, String name,String pArcheTypeID, boolean pFilterDisabledTypes, String[] pUUIDs)
	{

	    
		ArrayList assetTypeList = new ArrayList();
		DBcursorEx cursor = null;
		String sql = null;

		try
		{
			cursor = conn.getNewCursor("assetTypeFactory.getAll");
			
            if (pArcheTypeID != null && !pArcheTypeID.trim().equals(""))
            {
                sql = "select a.id, b.assettypeid, {fn LCASE(a.name)}, b.archetypeid from assettypes a, assettypearchetype b ";
            } else
            {
                sql = "select a.id, {fn LCASE(a.name)} from assettypes a ";
            }
			sql = sql +"where a.activestatus < "
			+ ActiveStatus.DELETED.getID();
	
			//If the user has given a name, filter on it.
			if (name != null && !name.trim().equals(""))
				sql += " and {fn LCASE(a.name)} like " + cursor.format("%" + name.toLowerCase() + "%");

			// A null pUUIDs applies no UUID filter.
			if (pUUIDs!=null)
			{
				sql+=" AND ";
				sql+="a.id IN (SELECT entityid FROM entityuuid WHERE entitytypeid = 600 AND uuid in ";
				sql+="( ";
				for (int i=0;i<pUUIDs.length;i++)
				{
					if (i>0) sql +=",";
					sql += cursor.format(pUUIDs[i]);
				}
				sql +=" ) )";
				
			} //if (pUUIDs!=null)
			
			if (pArcheTypeID != null && !pArcheTypeID.trim().equals(""))
			{
			    sql+=" AND ";
			    // pArcheTypeID must parse as a long. Otherwise the parse throws, the catch logs
			    // it, and the list comes back empty.
			    sql+="b.archetypeid = "+cursor.format(Long.parseLong(pArcheTypeID.trim()))
			    	+" AND a.id=b.assettypeid";
			} //if (pArcheTypeID != null && !pArcheTypeID.trim().equals(""))

			if (name != null && pArcheTypeID != null && !pArcheTypeID.trim().equals(""))
			{
                sql+=" order by {fn LCASE(a.name)}, b.archetypeid";
			} else
			{
                sql+=" order by {fn LCASE(a.name)}";
			}

			boolean rc = cursor.doSelect(sql);
			boolean lAddThis = true;
			while (rc && cursor.fetch())
			{
				AssetType lType = get(conn, cursor.getLong("id"));
				List lIDList = new ArrayList();
				for (int i = 0; i < lType.getArcheTypeIDs().length; i++)
				{
					lIDList.add(new Long(lType.getArcheTypeIDs()[i]));					
				}
				
				
				//skip compliance templates if compliance templates are not enabled
				if (pFilterDisabledTypes && lIDList.contains(new Long (ArcheType.TYPE_COMPLIANCETEMPLATE))
						&& ! SettingsBroker.getInstance().isEnabled("cmee.compliance-template.enable"))
				{
					lAddThis = false;
				} //if (lIDList.contains(new Long (ArcheType.TYPE_COMPLIANCETEMPLATE)))
				//skip asset policies if asset policies are not enabled
				else if (pFilterDisabledTypes && lIDList.contains(new Long (ArcheType.TYPE_ASSETPOLICY))
						&& ! SettingsBroker.getInstance().isEnabled("cmee.asset-policy.enable"))
				{
					lAddThis = false;
				} //else if (lIDList.contains(new Long (ArcheType.TYPE_ASSETPOLICY)))
				else 
				{
					lAddThis = true;
				} //else				
				
				if (lAddThis) assetTypeList.add(get(conn, cursor.getLong("id")));
			}

		} catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
		} finally
		{
			if (cursor != null)
				cursor.cleanup();
		}

		return assetTypeList;
	}

	/**
	 * Overloaded method to list all Asset types that match the name and/or 
	 * archetype ID
	 * @param conn
	 * @param name
	 * @param pArcheTypeID
	 * @return
	 */
	public List find(DBconnection conn, String name,String pArcheTypeID, boolean pFilterDisabledTypes)
	{
		return find(conn, name, pArcheTypeID, pFilterDisabledTypes,null);
	}
	/**
	 * Overloaded method to list all Asset types that match the name and/or 
	 * archetype ID
	 * @param conn
	 * @param name
	 * @param pArcheTypeID
	 * @return
	 */
	public List find(DBconnection conn, String name,String pArcheTypeID)
	{
		return find(conn, name, pArcheTypeID, false);
	}
	
	



	/**
	 * Return the asset type that exactly matches the name, ArcheTypeID/IDs and any other parameters
	 * you provide. If no exact match, then it returns null
	 * @param conn the database connection
	 * @param pType AssetType to find
	 * @return
	 */
	public AssetType findExactMatch(DBconnection pConn, AssetType pType) {

		AssetType lRet = null;
		DBcursorEx lCursor = null;
		try
		{
			lCursor = pConn.getNewCursor("assetTypeExists");
			// The name matches case-insensitively, and the type must share at least one archetype
			// with pType. When several rows match, the last one fetched is returned. Errors yield
			// null.
			String lSql = "select id from assettypes where {fn LCASE(name)} = "+lCursor.format(pType.getName().toLowerCase())+" and activestatus < "
				+ ActiveStatus.DELETED.getID() + " ";

			lSql += "AND id IN (SELECT assettypeid FROM assettypearchetype WHERE archetypeid in ( ";
			long[] lArcheTypeIDs = pType.getArcheTypeIDs();
			for (int i=0;i<lArcheTypeIDs.length;i++)
			{
				if (i>0) lSql +=",";
				lSql += lArcheTypeIDs[i];				
			} //for (int i=0;i<lArcheTypeIDs.length;i++)
			lSql+=") )";
				
			boolean rc = lCursor.doSelect(lSql);

            while (rc&&lCursor.fetch())
            {
                lRet = get(pConn, lCursor.getLong("id"));
            }
            
		} catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			
		} finally
		{
			if (lCursor != null)
				lCursor.cleanup();
		}
		return lRet;
	}

	/**
	 * return the asset type that exactly matches the name; if no exact match returns null
	 * @param conn the database connection
	 * @param name the name of the asset to search for
	 * @return
	 */
	public AssetType findExactMatch(DBconnection conn, String name) {

		AssetType lRet = null;
		DBcursorEx cursor = null;
		try
		{
			cursor = conn.getNewCursor("assetTypeFactory.getAll");
			String sql = "select id, {fn LCASE(name)} from assettypes ";
			sql += "where activestatus < " + ActiveStatus.DELETED.getID();
	
			//If the user has given a name, filter on it.
			if (name == null || name.trim().equals(""))
				return null;
			sql += " and {fn LCASE(name)} = " + cursor.format(name.toLowerCase());

			boolean rc = cursor.doSelect(sql);

            while (rc&&cursor.fetch())
            {
                lRet = get(conn, cursor.getLong("id"));
            }
            
		} catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			
		} finally
		{
			if (cursor != null)
				cursor.cleanup();
		}
		return lRet;

	}

	/**
	 * Return a List of all active AssetTypes.
	 * 
	 * @param pConn
	 */
	public List getActive(DBconnection pConn) {

		DBcursorEx cursor = null;
		ArrayList assetTypeList = new ArrayList();

		try {
			cursor = pConn.getNewCursor("assetTypeFactory.getAll");
			// Only status 0 is listed, which is narrower than the below-DELETED filter used
			// elsewhere.
			String sql = "select id, {fn LCASE(name)}, activestatus " 
				       + "from assettypes "
				       + "where activestatus = 0" 
				       + " order by {fn LCASE(name)}";
			boolean rc = cursor.doSelect(sql);
			while (rc && cursor.fetch()) {
				assetTypeList.add(get(pConn, cursor.getLong("id")));
			}
		} catch (Exception e) {
			DebugLog.getInstance().printStackTrace(e);
		} finally {
			if (cursor != null)
				cursor.cleanup();
		}
		return assetTypeList;
	}
	
	/**
	 * Return a List of all active AssetTypes and
	 * the one with the currentId (if not active).
	 * 
	 * @param pConn
	 * @param currentId
	 */
	public List getActiveOrCurrent(DBconnection pConn, long currentId)
	{

		DBcursorEx cursor = null;
		ArrayList assetTypeList = new ArrayList();

		try
		{
			cursor = pConn.getNewCursor("assetTypeFactory.getAll");
			// The current type is added when it is not deleted, even if its status is not 0.
			String sql = "select id, {fn LCASE(name)}, activestatus " + "from assettypes "
			+ "where activestatus = 0"
			+ " or (activestatus < " + ActiveStatus.DELETED.getID()
			+ " and id = " + currentId + ") "
			+ "order by {fn LCASE(name)}";
			boolean rc = cursor.doSelect(sql);
			while (rc && cursor.fetch())
				assetTypeList.add(get(pConn, cursor.getLong("id")));
			
		} catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
		} finally
		{
			if (cursor != null)
				cursor.cleanup();
		}
		return assetTypeList;
	}


    /**
     * This method removes from the cache the AssetType stored
     * under the key passed in.
     */
    public synchronized void removeFromCache(DBconnection pConn, Object key) {
        cache.remove(pConn==null ? null : pConn.getTransaction(), key);
    }

    /**
     * This method adds to the cache the AssetType passed in,
     * under the key passed in.
     */
    protected synchronized void addToCache(DBconnection pConn, Object key, Object value) {
        // Values are added only when both cache settings are on, and an existing key is never
        // overwritten.
        if (key!=null && value!=null && !cache.containsKey(pConn==null ? null : pConn.getTransaction(), key) && SettingsBroker.getInstance().getBooleanSetting("cmee.server.cache.assettypes") && SettingsBroker.getInstance().getBooleanSetting("cmee.server.cache.systemwide")) {
            cache.put(pConn==null ? null : pConn.getTransaction(), key, value);
        }
    }



	/**
	 * Clears the cache (removes all AssetTypes)
	 */
	public synchronized void clearCache()
	{

		cache.clear();

	}



	/* == Singleton Members == */

	/** The single instance of the AssetTypeFactory. */
	protected static AssetTypeFactory	instance;



	/**
	 * Singleton's do not have accessible constructors. Use getInstance().
	 */
	protected AssetTypeFactory()
	{
		cache = CacheFactory.getInstance().getNewCache(
		"com.renrevik.cmee.factory.AssetTypes");
	}



	/**
	 * Returns the singleton instance of AssetTypeFactory.
	 */
	public static AssetTypeFactory getInstance()
	{
		return instance;
	}


	/* == Instance Members == */

	protected ICache			cache;

	/* = Private/Protected Methods = */

	//look to see if the assettype has any UDDI plugin references
	private boolean lookForUDDISupport(Node node){
		//if the system has disabled UDDI, then don't even bother
		boolean uddi = SettingsBroker.getInstance().getBooleanSetting("cmee.uddi.enabled");
		// When UDDI is disabled, the tree is not walked.
		if (!uddi) return false;

		//now look for a uddi plugin
		if (node.getNodeName().equals("plugin")
				&& ((Element)node).getAttribute("classname").equals("com.renrevik.cmee.enterprise.plugin.samples.UDDIPlugin")){		
			return true;
		} else if (node.hasChildNodes()) {
			boolean kidsUDDI = false;
			int i=0;
			// Depth-first search that stops at the first UDDI plugin.
			while (kidsUDDI==false && i<node.getChildNodes().getLength()){
				kidsUDDI = lookForUDDISupport(node.getChildNodes().item(i));
				i++;
			}
			return kidsUDDI;
		} else {
			return false;
		}
	}

	//////////////////////////////////////////////////////////////////////////
	/**
	 * Are there any AssetTypes with this name?
	 * 
	 * @param pConn
	 * @param pType
	 * @return
	 */
	public boolean assetTypeExists(DBconnection pConn, AssetType pType)
	{

		boolean lRet = false;

		DBcursorEx lCursor = null;

		try
		{

			lCursor = pConn.getNewCursor("assetTypeExists");

			// A type counts as existing when its name matches case-insensitively and it shares at
			// least one archetype with pType.
			String lSql = "select count(*) as c from assettypes where {fn LCASE(name)} = "
					+ lCursor.format(pType.getName().toLowerCase()) + " and activestatus < "
					+ ActiveStatus.DELETED.getID() + " ";
			lSql+= "AND id IN (SELECT assettypeid"
				 +" FROM assettypearchetype WHERE "
				 +"archetypeid in ( ";
			long[] lArcheTypeIDs = pType.getArcheTypeIDs();
			for (int i=0;i<lArcheTypeIDs.length;i++)
			{
				if (i>0) lSql +=",";
				lSql += lArcheTypeIDs[i];				
			} //for (int i=0;i<lArcheTypeIDs.length;i++)
			lSql+=") )";

			lCursor.selectOne(lSql);

			lRet = lCursor.getInt("c") > 0;

		} catch (Exception e)
		{
			// A failed check reports true, which makes validate treat the name as taken rather
			// than let a possible duplicate through.
			DebugLog.getInstance().printStackTrace(e);
			lRet = true;
		} finally
		{
			if (lCursor != null)
				lCursor.cleanup();
		}

		return lRet;
	}

	/**
	 * Are there any AssetTypes with this name?
	 * 
	 * @param pConn
	 * @param pName
	 * @return
	 */
	public boolean assetTypeExists(DBconnection pConn, String name)
	{

		return assetTypeExists(pConn, name, 0);

	}

	/**
	 * Are there any AssetTypes with this name (excluding the AssetType with
	 * this ID)?
	 * 
	 * @param pConn
	 * @param pName
	 * @param pAssetTypeID
	 * @return
	 */
	public boolean assetTypeExists(DBconnection pConn, String name, long excludeID)
	{

		boolean ret = false;

		DBcursorEx cursor = null;

		try
		{

			cursor = pConn.getNewCursor("assetTypeExists");

			// IMPORTANT: use LCASE for any searches not based on ID
			String sql = "select count(*) as c from assettypes where {fn LCASE(name)} = "
					+ cursor.format(name.toLowerCase()) +" and activestatus < "
					+ ActiveStatus.DELETED.getID();

			// excludeID 0 excludes nothing an existing type can have, which is why the
			// two-argument form passes 0.
			sql += " and id!=" + excludeID;	

			cursor.selectOne(sql);

			ret = cursor.getInt("c") > 0;

		} catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			// On error this reports true, so a failed check blocks saving instead of allowing a
			// duplicate.
			ret = true;
		} finally
		{
			if (cursor != null)
				cursor.cleanup();
		}

		return ret;

	}
	//////////////////////////////////////////////////////////////////////////
	
	
	
	/**
	 * Check to see if the compliance template specific plugin elements are added/in Asset type
	 * these include - applied files, specific Granted Rights
	 * @param pAssetType
	 */
	private boolean hasArcheTypeSpecificElements(AssetType pAssetType, AssetType pPriorAssetType) throws Exception
	{
		boolean ret = false;
	
		String editorxml = pAssetType.getEditorXML();
		
		try
		{
	
			if( editorxml != null ) {
	
				XQLTool    xql      = new XQLTool();				
				NodeList   nodes    = null;				
	
				xql.setXML(editorxml);
				nodes = xql.getNodeList("/cmee/tabs/tab");
	
				for (int i=0;i<nodes.getLength();i++) {						
					NodeList lPlugins = ((Element)nodes.item(i)).getElementsByTagName("plugin");
					
					//loop through the list of plugins
					for( int j = 0; j < lPlugins.getLength(); j++ )
					{
						
						//get the classname for this plugin
				        Node lPlugin = lPlugins.item(j);
			            
			            if( lPlugin != null) 
			            {
			            		NamedNodeMap lPluginAttribs = lPlugin.getAttributes();
			            		Node lPluginClassname = lPluginAttribs.getNamedItem("classname");
			            		String lPluginClassnameValue = lPluginClassname.getNodeValue();
				            										            		
			            		// Returns true only when the prior type has archetype 101 and some
			            		// tab contains the applied-compliance-template plugin, matched
			            		// case-insensitively. A plugin without a classname throws, and the
			            		// exception is rethrown.
			            		if ( pPriorAssetType.hasArcheType(ArcheType.TYPE_COMPLIANCETEMPLATE)
			            				&&lPluginClassnameValue.equalsIgnoreCase("com.renrevik.cmee.enterprise.plugin.samples.AppliedComplianceTemplatePlugin") 
                                )
			            		{
			            			return true;
			            		}
	
			            }			            			
					}
				}
			}//if( editorxml != null )
			
		}
		catch (Exception ex)
		{
			DebugLog.getInstance().printStackTrace(ex);
			throw ex;
		}
		return ret;	
	}//hasArcheTypeSpecificElements

	
	/**
	 * Validates the object.  Returns result object.
	 *
	 */
	public Results validate(DBconnection pConn, Object pObjectToValidate, boolean pStrict)
	{

		Results		lResults = new Results();
		DBcursorEx	cursor	 = null;
		try
		{
			String sql = null;

			// For a non-AssetType, the cast below also throws, and the catch adds a second error.
			if (!(pObjectToValidate instanceof AssetType))
				lResults.addError("Object", "Not instance of AssetType");

			AssetType lAssetType = (AssetType) pObjectToValidate;

			if (lAssetType.getName() == null || lAssetType.getName().length() == 0)
				lResults.addError("Name", "not specified.");

			if (lAssetType.getName().length() > NAME_LENGTH_MAX)
				lResults.addError("Name", "length is too large for field.");

			// New types must have a name unique among non-deleted types. Existing types are
			// checked excluding themselves and must still load.
			if (lAssetType.getID() == 0)
			{
				if (assetTypeExists(pConn, lAssetType.getName()))
					lResults.addError("Name", "'" + lAssetType.getName() + "' is not unique.");
			} else
			{
				if (assetTypeExists(pConn, lAssetType.getName(), lAssetType.getID()))
					lResults.addError("Name", "'" + lAssetType.getName() + "' is not unique.");

				if (get(pConn, lAssetType.getID()) == null)
					lResults.addError("ID", "'" + lAssetType.getID() + "' does not exist.");
				// Moving to archetype 100 from a type that lacked it is refused when the editor
				// XML holds compliance-template plugin elements.
				if (lAssetType.hasArcheType(ArcheType.TYPE_ASSET))
				{
				    AssetType lastAssetType = loadAssetType(pConn, lAssetType.getID());
				    if (!lastAssetType.hasArcheType(ArcheType.TYPE_ASSET)
				            && hasArcheTypeSpecificElements(lAssetType, lastAssetType)
                    ) {
						lResults.addError("ArcheType",
						"The archetype must be 'Compliance Template' if it has any compliance template specific plugin elements.");
					}//
				}//if (lAssetType.hasArcheType(ArcheType.TYPE_ASSET))

				// A Validation for changing the archetype of the existing asset type
				// added to ensure that certain archetypes dont use incompatible Plugins
				// currently only makes checks for the UDDI Business Entity
				// and UDDI Business Service archetypes
				
				List archetypeidList = new ArrayList();
				long[] archetypeids = lAssetType.getArcheTypeIDs();
				for (int i=0;i<archetypeids.length;i++)
				{
					archetypeidList.add(new Long(archetypeids[i]));
				} //for (int i=0;i<lArcheTypeIDs.length;i++)
					
				// Archetypes 200 and 201 are mutually exclusive, as the message states.
				if (archetypeidList.contains(new Long(ArcheType.TYPE_UDDI_BUSINESS))
						&&archetypeidList.contains(new Long(ArcheType.TYPE_UDDI_BUSINESS_SERVICE)))
				{
					lResults.addError("UDDI","An assettype may not be assigned as a UDDI Business Entity and a UDDI Business Service at the same time.");
					
				} //if (archetypeidList.contains(new Long(ArcheType.TYPE_UDDI_BUSINESS)) && ...)
				
			} //else 

            // This also runs for new types, whose id is 0 at this point.
            if (! lAssetType.hasArcheType(ArcheType.TYPE_COMPLIANCETEMPLATE))
            {

     			cursor = pConn.getNewCursor();
    
                sql = "select count(*) as acount from entitylinks el, assets a ";
                sql += "where a.assettypeid="+cursor.format(lAssetType.getID())+" ";
                sql += "and el.relationshiptypeid="+cursor.format(RelationshipTypeFactory.REL_APPLIEDTEMPLATE)+" ";
                sql += "and el.secondaryentityid=a.id";
    
                //if one row exists then there are assets that link to applied
                //assets with this type(RelationshipTypeID 116).  I would like one
                //single select, to check it.
                if (cursor.selectOne(sql))
                {
                    int count = cursor.getInt("acount");
                    if (count>0)
                    {
                        lResults.addError("ArcheType",
                                "The archetype must be 'Compliance Template' if it has any assets that are applied to projects.");
                    } //if (count>0)
                } //if (cursor.selectOne(sql))

            } // if (! lAssetType.hasArcheType(ArcheType.TYPE_COMPLIANCETEMPLATE))


			//Making sure all the plugins are allowable in the selected Archetypes
			if (lAssetType.getEditorXML()!=null)
			{			
				Map lPlugins = getEditorPlugins(lAssetType.getEditorXML());
				List lProhibitedErrorList = new ArrayList();
				
				long[] lArcheTypeIDs = lAssetType.getArcheTypeIDs();
				for (int i=0;i<lArcheTypeIDs.length;i++)
				{
					long lArcheTypeID = lArcheTypeIDs[i];
					List lProhibitedPluginList = ArcheTypeFactory.getProhibitedPlugins(lArcheTypeID);				
					
					if (lProhibitedPluginList != null)
					{
						//get error plugins
						for (Iterator lProhibitedPlugins = 
							lProhibitedPluginList.iterator();
							lProhibitedPlugins.hasNext();
						) 
						{
							String lProhibited = (String)lProhibitedPlugins.next();
							if (lPlugins.containsValue(lProhibited)) 
							{
								for (Iterator lDisplayNames = lPlugins.keySet().iterator();lDisplayNames.hasNext();)
								{
									String lDisplayName = (String)lDisplayNames.next();
									String lClassName = (String)lPlugins.get(lDisplayName);
									if (lClassName.equalsIgnoreCase(lProhibited))
									{
										lProhibitedErrorList.add(lDisplayName);
									} //if (lClassName.equalsIgnoreCase(lProhibited))
								} //for (Iterator lDisplayNames = lPlugins.keySet().iterator();lDisplayNames.hasNext();)
							} //if (lPlugins.containsValue(lProhibited))						
						} //for (Iterator lProhibitedPlugins = lProhibitedPluginList.iterator();lProhibitedPlugins.hasNext();) 						
					} //if (lProhibitedPluginList != null)
					
				} //for (int i=0;i<lArcheTypeIDs.length;i++)
				
				//if there are any errors then report them
				if (!lProhibitedErrorList.isEmpty())
				{
					String lPluginElements = "";
					for (Iterator lProhibitedErrors = lProhibitedErrorList.iterator();lProhibitedErrors.hasNext();)
					{
						String lElementName = (String)lProhibitedErrors.next();
						lPluginElements += lElementName+", ";
					} //for (Iterator lProhibitedErrors = lProhibitedErrorList.iterator();lProhibitedErrors.hasNext();)
					// Drops the trailing ", ": ["Files", "Rights"] becomes "Files, Rights".
					lPluginElements=lPluginElements.substring(0, lPluginElements.length()-2);
					lResults.addError("Element","The following element(s) are invalid for this ArcheType: "+lPluginElements);
				} //if (!lProhibitedErrorList.isEmpty())
					
                		} //	if (lAssetType.getEditorXML()!=null)	


		} catch (Exception e)
		{
			e.printStackTrace();
			// Exceptions never escape validate. They become an error entry, so save() reports them
			// through FactoryValidationException.
			lResults.addError("AssetTypeFactory", "AssetTypeFactory.validate() threw an exception: " + e.getMessage());
		} finally
		{
			if (cursor != null)
				cursor.cleanup();

		}

		return lResults;

	}

	//Map with key = display name and value = classname
	private Map getEditorPlugins(String pXML) throws Exception
	{
		// Only plugins that are direct children of a tab are collected. Duplicate display names
		// keep the last classname. A plugin without a display-name throws, because TreeMap rejects
		// null keys.
		if (pXML == null) throw new Exception("Editor XML is null.");

		Map lEditorPluginMap = new TreeMap();

		//Create JDOM document
		Document lDoc = XmlUtil.createDocument(pXML);
		org.jdom.Element lRootElement = lDoc.getRootElement();

		//make sure this is the correct XML schema!
		if (!lRootElement.getName().equalsIgnoreCase("cmee"))
			throw new Exception("Invalid element: '"+lRootElement.getName()+"'.  Expected: 'cmee'.");

		//get the <tab> elements
		org.jdom.Element lTabsElement = lRootElement.getChild("tabs");
		List lTabElements = lTabsElement.getChildren("tab");
		for (Iterator i = lTabElements.iterator();i.hasNext();) {
			org.jdom.Element lTabElement = (org.jdom.Element)i.next();

			List lElements = lTabElement.getChildren("plugin");
			for (Iterator j =lElements.iterator(); j.hasNext(); ) {
				org.jdom.Element lElement = (org.jdom.Element)j.next();                                                                            

				lEditorPluginMap.put(
						lElement.getAttributeValue("display-name"),
						lElement.getAttributeValue("classname")
				);
			}
		}

		return lEditorPluginMap;

	}


    /**
     * This method is added for creating a new asset type
     */
    public AssetType create(DBconnection pConn, String name) throws Exception
    {

        // Creates a type with status 0, a default icon, and default editor, viewer and schema XML.
        // The empty archetype array becomes 100 in save(). The tab ids in the template XML are
        // replaced because the type is new.
        long id = save(
                0,
                name,
                "component.gif",
                0,
				"<cmee name=\"DTD\" result=\"true\" version=\"1.0\">"+
				"  <tabs>"+
				"    <tab id=\"50000\" name=\"Overview\">"+
				"      <single-value display-name=\"Name\" indexed=\"true\" max-length=\"250\" quick-submit=\"false\" required=\"true\" xml-mapping=\"/cmee/assets/asset/mandatory-data/name\"/>"+
				"      <single-value display-name=\"Version\" indexed=\"true\" max-length=\"50\" quick-submit=\"false\" required=\"false\" xml-mapping=\"/cmee/assets/asset/mandatory-data/version\"/>"+
				"      <single-value display-name=\"Description\" indexed=\"true\" max-length=\"4000\" quick-submit=\"false\" required=\"false\" xml-mapping=\"/cmee/assets/asset/mandatory-data/description\"/>"+
				"      <plugin classname=\"com.renrevik.cmee.enterprise.plugin.samples.FileInfoPlugin\" display-name=\"File Information\" xml-mapping=\"/cmee/assets/asset/mandatory-data/file-informations\"/>"+
				"      <single-value display-name=\"Notification Email\" indexed=\"true\" max-length=\"250\" quick-submit=\"true\" required=\"false\" xml-mapping=\"/cmee/assets/asset/mandatory-data/notification-email\"/>"+
				"    </tab>"+
				"    <tab id=\"50001\" name=\"Taxonomy\">"+
				"      <multiple-value display-name=\"Keywords\" indexed=\"true\" quick-submit=\"false\" required=\"false\" xml-mapping=\"/cmee/assets/asset/mandatory-data/keywords\">"+
				"        <multiple-value-item display-name=\"Keyword\" indexed=\"false\" max-length=\"100\" required=\"false\" xml-mapping=\"keyword\"/>"+
				"      </multiple-value>"+
				"    </tab>"+
				"  </tabs>"+
				"</cmee>",
				
				
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
                "<cmee name=\"DTD\" result=\"true\" version=\"1.0\">"+
				"<groups>"+
                "<group column=\"0\" force-display=\"true\" name=\"Overview\">"+
                "<plugin classname=\"com.renrevik.formbuilder.plugins.AssetHeaderPlugin\" display-name=\"Asset Header\" xml-mapping=\"/cmee/assets/asset\"/>"+
                "<single-value display-name=\"Notification Email\" xml-mapping=\"/cmee/assets/asset/mandatory-data/notification-email\"/>"+
                "</group>"+
                "<group column=\"0\" force-display=\"false\" name=\"Taxonomy\">"+
                "<single-value display-name=\"Asset Type\" xml-mapping=\"/cmee/assets/asset/asset-type\"/>"+
                "<multiple-value display-name=\"Keywords\" xml-mapping=\"/cmee/assets/asset/mandatory-data/keywords\">"+
                "<single-value display-name=\"Keyword\" xml-mapping=\"keyword\"/></multiple-value></group>"+
                "<group classname=\"com.renrevik.cmee.servlet.enterprisetab.plugins.UsagesModule\" column=\"1\" force-display=\"false\" name=\"Usages\"/>"+
                "<group classname=\"com.renrevik.cmee.servlet.enterprisetab.plugins.ReviewsModule\" column=\"1\" force-display=\"true\" name=\"Reviews\"/>"+
                "<group classname=\"com.renrevik.cmee.servlet.enterprisetab.plugins.AffinityModule\" column=\"1\" force-display=\"false\" name=\"Affinity\"/>"+
                "</groups>"+
                "<not-displayed>"+
                "<plugin classname=\"com.renrevik.cmee.enterprise.plugin.samples.FileInfoPlugin\" display-name=\"File Information\" xml-mapping=\"/cmee/assets/asset/mandatory-data/file-informations\"/>"+
                "</not-displayed></cmee>",
				
				
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"></xs:schema>",

                pConn,
                new long[] {});

        // The type is reloaded so the caller gets the stored state, including the generated
        // queue-type ids.
        return get(pConn, id);

    }

    /**
     * This method is added for creating a new asset type with a specific template
     */
    public AssetType create(DBconnection pConn, String name, long templateID) throws Exception
    {

        // templateID must name a non-deleted type, or the null result fails below. get() returns a
        // clone, so editing it leaves the cached template alone.
        AssetType assetType = get(pConn, templateID);
	
		assetType.setID(0);
		assetType.setName(name);
		// UUIDs are cleared so the copy does not carry the template's UUIDs into
		// saveOrGenerateNew.
		assetType.setUUIDs(null);
		
        long newID = save(pConn, assetType);
        return get(pConn, newID);

    }

}
