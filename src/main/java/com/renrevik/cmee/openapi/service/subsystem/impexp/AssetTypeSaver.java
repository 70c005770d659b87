package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.bea.aler.framework.uuid.EntityUUIDFactory;
import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.requiredmaterial.RequiredMaterial;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.cmee.factory.AssetTypeMergeUtil;
import com.renrevik.cmee.factory.RequiredMaterialFactory;
import com.renrevik.cmee.openapi.service.subsystem.RequiredMaterialSubsystem;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.entity.EntityUUID;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.util.ParameterProviderImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class is responsible for saving the asset types included in
 * an import.
 */
public class AssetTypeSaver
    extends AbstractEntityTypeSaver implements IDuplicateHandler
{
    /**
     * Required materials from the import, grouped by the asset type ID they carried in the import,
     * not the saved ID. save fills this before any asset type is processed, and saveAssetType and
     * the merge check read it. Lists are never cleared, so they build up across calls on one
     * instance.
     */
    TreeMap mRequiredMaterials = new TreeMap();

    /**
     * Constructor
     */
    public AssetTypeSaver()
    {
        super();
    }

    /**
     * Constructor with parameters
     */
    public AssetTypeSaver( IParameterProvider pParams )
    {
        super(pParams);
    }


    /**
     * Get all of the nodes matching the given TagName. That is to say, this
     * method will find all child nodes, and their children that have the
     * specified name. The found nodes are added to a list of nodes.
     *
     * @param baseNode the node to start the search from.
     * @parm nodelist The array of nodes that is returned. This parameter is passed in
     *        instead of returned.
     * @param nodename The name to search for.
     */
    public void  getAllNodes( Node baseNode, List nodelist, String nodename )
    {
        // Depth-first search: a node's matching descendants are added before the node itself, and
        // baseNode itself is never tested. Every node whose name equals nodename counts, whatever
        // its depth.
        NodeList nodes = baseNode.getChildNodes();
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
            Node node = nodes.item(i);
            if (node.hasChildNodes() )
            {
                getAllNodes(node, nodelist, nodename);
            }

            if (nodename.equals(node.getNodeName()) )
                nodelist.add(node);
        }
    }

    /**
     * This method handles acceptable value lists in the given asset type. That is to say,
     * the method will map the list id and call setEditorXML to update the asset
     * type.
     *
     * @param pAssetType the asset type to update
     * @param pMoid the ID translator
     */
    private void handleAcceptableValueLists( AssetType pAssetType, IDTranslation pMoid )
    {
        handleAcceptableValueLists( pAssetType, pMoid, new ArrayList() );
    }


    /**
     * This method handles acceptable value lists in the given asset type. That is to say,
     * the method will map the list id and call setEditorXML to update the asset
     * type.
     *
     * @param pAssetType the asset type to update
     * @param pMoid the ID translator
     * @param pKeysToIgnore a list of keys to ignore
     */
    private void handleAcceptableValueLists( AssetType pAssetType, IDTranslation pMoid, List pKeysToIgnore )
    {
        String lValueListType = MapOfEntities.calculateEntityHash(AcceptableValueList.class);

        String lEditorXML = pAssetType.getEditorXML();
        XQLTool xql = new XQLTool();
        try
        {
            xql.setXML( lEditorXML );
        }
        catch( IOException ioEx )
        {
            throw new RuntimeException( getClass().getName() + "::handleAcceptableValueLists - " + ioEx.getMessage() );
        }
        catch( SAXException saxEx )
        {
            throw new RuntimeException( getClass().getName() + "::handleAcceptableValueLists - " + saxEx.getMessage() );
        }
        catch( Exception ex )
        {
            throw new RuntimeException( getClass().getName() + "::handleAcceptableValueLists - " + ex.getMessage() );
        }

        try
        {
            List allNodes = new ArrayList();
            // Both list kinds are collected from the document root, so all multiple-value lists
            // come before all single-value lists.
            getAllNodes( xql.getNode("/"), allNodes, "multiple-value-list" );
            getAllNodes( xql.getNode("/"), allNodes, "single-value-list" );

            // Rewrites each list's acceptable-values-id from its import ID to its saved ID.
            // Mappings named in pKeysToIgnore are left as they are. An ID with no mapping yet
            // keeps its import value.
            for ( int i=0; i<allNodes.size(); i++ )
            {
                String lXmlMapping = ((Element)allNodes.get(i)).getAttribute( "xml-mapping" );
                if ( pKeysToIgnore.contains( lXmlMapping ))
                    continue;
                // getAttribute returns an empty string when the attribute is absent, so parseLong
                // throws here and the outer catch turns that into a RuntimeException.
                long lOriginalId = Long.parseLong(((Element)allNodes.get(i)).getAttribute( "acceptable-values-id" ));
                try
                {
                    long lNewId = pMoid.getMappedID( lValueListType, lOriginalId );
                    ((Element)allNodes.get(i)).setAttribute( "acceptable-values-id", ""+lNewId );
                }
                catch( MappedIdNotFoundException e )
                {
                }
            }
        }
        catch( Exception e )
        {
            throw new RuntimeException( getClass().getName() + "::handleAcceptableValueLists - " + e.getMessage() );
        }

        pAssetType.setEditorXML( xql.getXML("/") );
    }

    /**
     * This method reset the tabs id in layout xml on the given asset type.
     * @param pAssetType the asset type to update.
     */
    protected void resetTabsIDs( AssetType pAssetType ) throws Exception
    {
        String editorXML = pAssetType.getEditorXML();
        XQLTool tool = new XQLTool();
        tool.setXML(editorXML);
        NodeList tabNodes = tool.getNodeList("/cmee/tabs/tab");
        for (int i=0; i < tabNodes.getLength(); i++)
        {
            Node tabNode = tabNodes.item(i);

            // skip text nodes
            if (tabNode.getNodeName().equalsIgnoreCase("#text"))
                continue;

            Node idNode = tabNode.getAttributes().getNamedItem("id");
            // Every tab in /cmee/tabs/tab gets id "0" before the editor XML is written back.
            idNode.setNodeValue("0");
        }
        pAssetType.setEditorXML(tool.getXML("/"));
    }

    /**
     * This method saves an asset type in the database and its required materials.
     *
     * @param pConn A connection to be used to access the database
     * @param pJob The JobBean used to report the progress of this task to the user.
     * @param pAssetType The asset type to save.
     * @param pMoid A ID Translator to track ID changes.
     * @param pMOE The MapOfEntities associated with the given asset type.
     * @param pOriginalID The original ID of this asset type.
     */
    protected void saveAssetType( DBconnection pConn, JobBean pJob, AssetType pAssetType,
                                                                 IDTranslation pMoid, MapOfEntities pMOE, long pOriginalID )
    throws Exception
    {
        long lNewID = 0L;

        // determine duplicate settings
        boolean lNoSave = false;
        // Handling is read here again rather than passed in. A mode forced inside handleDuplicate,
        // such as the fallback to create new version, therefore does not reach the required
        // materials. Only overwrite and merge change how materials are saved; any other value
        // saves each one.
        String lHandling = pMOE.getProperty( getCommonEditionPrefix() + "saver.assettype.props.duplicate.handling" );
        if (lHandling == null)
        {
            // since the handling flag was null, we want to give user the option to set it from the command line.
            // therefore we will get all options from parameter provider instead of mapofentity
            ParameterProviderImpl lParams = (ParameterProviderImpl)getParameters();
            lHandling = lParams.getParameter("duplicate.handling")!=null?lParams.getParameter("duplicate.handling"):"create new version";
        }

        // save asset type
        lNewID = getAssetTypeFactory().save(pConn, pAssetType);

        // mark id change
        pMoid.mapNewID(MapOfEntities.calculateEntityHash(AssetType.class), pOriginalID, lNewID);

        // save required materials if there are any associated with this asset type
        List lMaterials = (List)mRequiredMaterials.get(new Long(pOriginalID));
        if(lMaterials != null)
        {
            for ( int i = 0; i < lMaterials.size(); i++)
            {
                RequiredMaterial lMaterial = (RequiredMaterial)lMaterials.get(i);
                // Reset for each material so that a merge skip applies only to that material.
                lNoSave = false;

                // get original id of required material, set asset type id, set ID = 0
                long lRMOriginalID = lMaterial.getID();
                lMaterial.setAssetTypeID(lNewID);
                lMaterial.setID(0L);
                // With overwrite, an asset type with no imported required materials keeps its
                // stored ones, because deletion happens only inside this loop.
                if (lHandling.equalsIgnoreCase("overwrite"))
                {
                    // remove the existing materials only once, before the first one is saved
                    if (i == 0)
                        RequiredMaterialFactory.getInstance().deleteByAssetTypeID(pConn, lNewID);
                }
                else if (lHandling.equalsIgnoreCase("merge"))
                {
                    // check for existence by xml mapping+asset type id
                    // if the material already exist, doesn't call save, but only need to add mapping for id translation.
                    RequiredMaterial lTemp = RequiredMaterialFactory.getInstance().getRequiredMaterialByXmlMapping(pConn, lMaterial.getXMLMapping(), lNewID );
                    if ( lTemp != null )
                    {
                        // The stored material replaces the imported one, so the mapping below
                        // points the import ID at the existing row's ID.
                        lMaterial = lTemp;
                        lNoSave = true;
                    }
                }
                if (!lNoSave)
                {
                    // save the required material
                     RequiredMaterialSubsystem.getInstance().save(pConn, lMaterial);
                }

                // get new id and add to the Map of Entities because other entities need the new id of the required
                // material. the common example is workflow map that maps attribute to Required Material node.
                long lRMNewID = lMaterial.getID();
                pMoid.mapNewID(MapOfEntities.calculateEntityHash(RequiredMaterial.class), lRMOriginalID, lRMNewID);

                // Job progress counts each required material as well as each asset type.
                pJob.addNumComplete(1);
                pJob.save();
            }
        }
    }

    /**
     * Saves all of the asset types in the given MapOfEntities. This function
     * gets all of the asset types from the MapOfEntities and attempts
     * to save them all.
     *
     * @param pConn A connection to be used to access the database
     * @param pJob The JobBean used to report the progress of this task to the user.
     * @param pMOE The MapOfEntities containing the asset types to be added.
     * @param pMoid A ID Translator to track ID changes.
     */
    @Override
    public void save( DBconnection pConn, JobBean pJob, MapOfEntities pMOE, IDTranslation pMoid )
        throws ImportExportCanceledException, Exception
    {
        // With no asset types in the import nothing is done, and the required materials are not
        // grouped either.
        List entities = pMOE.getEntities(MapOfEntities.calculateEntityHash(AssetType.class));
        if (entities == null)
            return;

        // populate hashtable of required materials. key is assetypeID and asociated value is the list of related required materials.
        List lRMEntities = pMOE.getEntities(MapOfEntities.calculateEntityHash(RequiredMaterial.class));
        if ( lRMEntities != null )
        {
            Iterator it = lRMEntities.iterator();
            try
            {
                while ( it.hasNext() )
                {
                    // Cancellation is checked before each required material is grouped.
                    pJob.refresh();
                    if (pJob._isCancelled())
                        throw new ImportExportCanceledException();
                    RequiredMaterial lMaterial = (RequiredMaterial)it.next();
                    List lList = (List)mRequiredMaterials.get( new Long(lMaterial.getAssetTypeID()));
                    if(lList == null)
                    {
                        lList = new ArrayList();
                    }
                    // contains relies on RequiredMaterial.equals to drop repeats. Putting a list
                    // that is already in the map again changes nothing.
                    if(!lList.contains(lMaterial))
                    {
                        lList.add(lMaterial);
                        mRequiredMaterials.put(new Long(lMaterial.getAssetTypeID()), lList);
                    }
                }
            }
            catch ( Exception e )
            {
                // if an error occured while collecting the required materials, cancel the process.
                throw new ImportExportCanceledException();
            }
        }

        // now process asset types
        for ( int i=0; i < entities.size(); i++ )
        {
            pJob.refresh();
            if (pJob._isCancelled())
                throw new ImportExportCanceledException();

            AssetType lAssetType = (AssetType)entities.get(i);

            if ( isDuplicate(pConn, pJob, pMOE, lAssetType, pMoid ) )
            {
                handleDuplicate(pConn, pJob, pMOE, lAssetType, pMoid );
            }
            else
            {
                pJob.log( 1105, new String[]{ lAssetType.getEntityType(), lAssetType.getName() }, "", pJob.getUserID());

                // get original id, temporarily set id to zero
                long lOriginalID = lAssetType.getID();
                // The import ID is captured before zeroing because it keys both the ID mapping and
                // the required-material lookup.
                lAssetType.setID(0L);

                // Must run before saving so that the stored editor XML carries the translated list
                // IDs.
                handleAcceptableValueLists( lAssetType, pMoid );
                saveAssetType(pConn, pJob, lAssetType, pMoid, pMOE, lOriginalID);
            }
            // Counted once per asset type, whether or not it was a duplicate.
            pJob.addNumComplete(1);
            pJob.save();
        }
    }

    /**
     * Handle a duplicate entity being imported.
     *
     * @param pConn A connection to be used to access the database
     * @param pJob The JobBean used to report the progress of this task to the user.
     * @param pMOE The MapOfEntities containing the asset type to be processed.
     * @param pEntity The entity that is a duplicate
     * @param pMoid A ID Translator to track ID changes.
     */
    public void handleDuplicate( DBconnection pConn, JobBean pJob, MapOfEntities pMOE, IEntity pEntity, IDTranslation pMoid )
    throws ImportExportException
    {
        String lHandling = pMOE.getProperty( getCommonEditionPrefix() + "saver.assettype.props.duplicate.handling" );
        String lXmlCleanup = pMOE.getProperty( getCommonEditionPrefix() + "saver.assettype.props.xmlcleanup" );
        // Handling defaults to create new version, and matching to Name, when neither the property
        // nor the parameter is set.
        if (lHandling == null)
        {
            // since the handling flag was null, give the user the option to set it from the command line.
            // so get all options from parameter provider instead of mapofentity
            ParameterProviderImpl lParams = (ParameterProviderImpl)getParameters();
            lHandling = lParams.getParameter("duplicate.handling")!=null?lParams.getParameter("duplicate.handling"):"create new version";
        }

        boolean lPreserveUUID = false;
        try
        {
            String lBaseAssetTypeName = ((AssetType)pEntity).getName();
            String lMatching = pMOE.getProperty( getCommonEditionPrefix() + "saver.assettype.props.duplicate.matching" );
            if (lMatching == null)
            {
                // since the matching flag was null, give the user the option to get it from the command line.
                // so get all options from parameter provider instead of mapofentity
                ParameterProviderImpl lParams = (ParameterProviderImpl)getParameters();
                lMatching = lParams.getParameter("duplicate.matching")!=null?lParams.getParameter("duplicate.matching"):"Name";
            }

            // Captured before any branch zeroes the ID or replaces pEntity with the merged type,
            // so the mapping and the required-material lookup use the import ID.
            long lOriginalID = pEntity.getID();

            AssetType lExistingType = null;

            // Any matching value other than Name (compared case-insensitively) is treated as UUID
            // matching here.
            if ( lMatching.equalsIgnoreCase("Name") )
            {
                // match by name
                lExistingType = getAssetTypeFactory().findExactMatch(pConn, (AssetType)pEntity);
                // With no full match, only a name match remains. Overwrite and merge are then not
                // applied and a versioned copy is made. lExistingType still holds the name match
                // for the cleanup and for the ignore mapping.
                if (lExistingType == null)
                {
                    lExistingType = getAssetTypeFactory().findExactMatch(pConn, ((AssetType)pEntity).getName());
                    lHandling = "create new version";
                }
            }
            else
            {
                // match by uuid
                // first check if there is an asset type already with the uuid
                long lID = getEntityUUIDFactory().getEntityID( pConn, ((AssetType)pEntity).getUUIDs());
                if ( lID > 0L )
                {
                    lExistingType = getAssetTypeFactory().get(pConn, lID);
                }
                else
                {
                    // check if there is an asset type with same name but uuid
                    AssetType lType = getAssetTypeFactory().findExactMatch(pConn, ((AssetType)pEntity).getName());
                    if ( lType != null )
                    {
                        //  keep the uuid, as the overwrite process only work on matching by name,
                        //  the duplicate handling must be going to create new version.
                        lHandling = "create new version";
                        // No stored type owns this UUID, so the new copy may keep it.
                        lPreserveUUID = true;
                    }
                }
            }
            // remove viewer plugins whose xml mapping is not present in the editor xml
            if (lExistingType != null && lXmlCleanup != null && lXmlCleanup.length()>0)
            {
                EntityUUID[] uuids = lExistingType.getUUIDs();
                for (EntityUUID entityUUID : uuids)
                {
                    // Cleanup runs only when the cleanup property contains one of the existing
                    // type's UUIDs as a substring.
                    if (lXmlCleanup.indexOf(entityUUID.getUUID()) >= 0)
                    {
                        String lViewerXML = lExistingType.getViewerXML();
                        int index = 0;
                        int endIndex = 0;
                        index = lViewerXML.indexOf("<plugin classname=");
                        while ( index >= 0 )
                        {
                            // Example: for <plugin classname="X" xml-mapping="m1"/>, lTempString
                            // is the whole tag up to "/>". substring(13) skips the 13 characters
                            // of xml-mapping=" and the cut at the next quote leaves m1. The plugin
                            // is removed when m1 appears nowhere in the editor XML, which is a
                            // plain substring test.
                            endIndex = lViewerXML.substring(index).indexOf("/>");
                            String lTempString = lViewerXML.substring(index).substring(0, endIndex+2);
                            String xmlMapping = lTempString.substring(lTempString.indexOf("xml-mapping=\""));
                            xmlMapping = xmlMapping.substring(13);
                            xmlMapping = xmlMapping.substring(0,xmlMapping.indexOf("\""));
                            int lFrom = index + 1;
                            if (lExistingType.getEditorXML().indexOf(xmlMapping)<0) // attribute/tag not found
                            {
                                lViewerXML = lViewerXML.replace(lTempString, "");
                                lFrom = index;
                                // This changes only the in-memory existing type. Of the handling
                                // modes, only merge passes that object on.
                                lExistingType.setViewerXML(lViewerXML);
                            }
                            index = lViewerXML.indexOf("<plugin classname=", lFrom);
                        }
                    }
                }
            }
            if ( lHandling.equalsIgnoreCase("create new version") )
            {
                // set asset type with new name and id = 0
                ((AssetType)pEntity).setName(getVersionedName( pConn, lBaseAssetTypeName));
                ((AssetType)pEntity).setID(0L);
                // UUIDs are cleared so the copy is not matched to the existing type by UUID. They
                // are kept when lPreserveUUID is set.
                if (!lPreserveUUID && ((AssetType)pEntity).getUUIDs().length > 0)
                {
                    ((AssetType)pEntity).setUUIDs( new EntityUUID[0] );
                }

                // reset the tabs ID
                resetTabsIDs( (AssetType) pEntity );
                // List IDs are translated in every mode that goes on to save.
                handleAcceptableValueLists( (AssetType)pEntity, pMoid );
                pJob.log( 1106, new String[]{ ((AssetType)pEntity).getEntityType(), lBaseAssetTypeName,
                                                ((AssetType)pEntity).getName() }, "", pJob.getUserID() );
            }
            else if ( lHandling.equalsIgnoreCase("overwrite") )
            {
                // set exsting id to asset type
                // if there is no exsting asset type, set id to 0, so that the asset will se created
                if (lExistingType != null)
                    ((AssetType)pEntity).setID(lExistingType.getID());
                else
                    ((AssetType)pEntity).setID(0L);
                // reset the tabs ID
                resetTabsIDs( (AssetType) pEntity );
                handleAcceptableValueLists( (AssetType)pEntity, pMoid );
                pJob.log( 1115, new String[]{ ((AssetType)pEntity).getEntityType(), lBaseAssetTypeName },
                                                   "", pJob.getUserID());
            }
            else if ( lHandling.equalsIgnoreCase("merge") )
            {
               // use AssetTypeMergeUtil to merge assetypes
                AssetTypeMergeUtil lMergeUtil = new AssetTypeMergeUtil();
                AssetType pMergedAssetType = lMergeUtil.merge( (AssetType)pEntity, lExistingType );
                // With nothing new to store, the type is treated as ignore and the import ID maps
                // to the merged type's ID.
                if ( lMergeUtil.mAddedMappings.size() <= 0 &&
                     !lMergeUtil.requiredMaterialChanged( pConn, (List)mRequiredMaterials.get( new Long(lOriginalID))))
                {
                    // since no mapping was added and no required material are changed, there is no point to save the
                    // asset type. therefore change the handling mode to "ignore"
                    lHandling = "ignore";
                    pMoid.mapNewID( MapOfEntities.calculateEntityHash(AssetType.class), pEntity.getID(),
                                                pMergedAssetType.getID() );
                }
                else
                {
                    // mappings added or there are changes in required material. prepare for saving the merged asset type.
                    pEntity = pMergedAssetType;
                    // Lists under mIgnoredMappings keep their current acceptable-values-id.
                    handleAcceptableValueLists( (AssetType)pEntity, pMoid, lMergeUtil.mIgnoredMappings );
                    pJob.log( 1117, new String[]{ ((AssetType)pEntity).getEntityType(), lBaseAssetTypeName }, "", pJob.getUserID());
                }
            }
            else if ( lHandling.equalsIgnoreCase("ignore") )
            {
                // pass
            }
            else
            {
                throw new ImportExportException( 10002 );
            }
            // Ignore may come from configuration or from the merge check. In both cases the import
            // ID is mapped to the existing type's ID so that later entities resolve to it.
            if (!lHandling.equalsIgnoreCase( "ignore" ))
            {
                // save this asset type
                saveAssetType(pConn, pJob, (AssetType)pEntity, pMoid, pMOE, lOriginalID );
            }
            else
            {
                pMoid.mapNewID( MapOfEntities.calculateEntityHash( AssetType.class), pEntity.getID(), lExistingType.getID() );
                pJob.log( 1116, new String[]{ ((AssetType)pEntity).getEntityType(), lBaseAssetTypeName }, "", pJob.getUserID() );
            }
        }
        catch( Exception e )
        {
            // Failures leave this method as ImportExportException.
            throw new ImportExportException( e );
        }
    }

    /**
     * Check if an entity is a duplicate of an existing entity in the
     * database. This method checks that the given asset type does not
     * share a UUID or name with an existing asset type.
     *
     * @param pConn A connection to be used to access the database
     * @param pJobBean The JobBean used to report the progress of this task to the user.
     * @param pMOE The MapOfEntities containing the asset type to be checked
     * @param pEntity The entity to check for duplication
     * @param pMoid A ID Translator to track ID changes.
     */
    public boolean isDuplicate( DBconnection pConn, JobBean pJobBean, MapOfEntities pMOE, IEntity pEntity, IDTranslation pMoid )
        throws ImportExportException
    {
        String lMatching = pMOE.getProperty( getCommonEditionPrefix() + "saver.assettype.props.duplicate.matching" );
        if (lMatching == null)
        {
            // since matching flag was null, give the user the option to get it from the command line.
            // so get all options from parameter provider instead of mapofentity
            ParameterProviderImpl lParams = (ParameterProviderImpl)getParameters();
            // Matching defaults to Name when neither the property nor the parameter is set.
            lMatching = lParams.getParameter("duplicate.matching");
            if (lMatching == null)
                lMatching = "Name";
        }

        AssetType lType = (AssetType)pEntity;

        try
        {
            // UUID mode tests the UUIDs first and then the name. Name mode tests the whole type
            // first and then the name. Any other value is rejected with 10003.
            if ( lMatching.equalsIgnoreCase( "UUID" ))
            {
                if ( getEntityUUIDFactory().getEntityID(pConn, lType.getUUIDs()) > 0L )
                {
                    return true; // duplicate by UUID
                }
                else if ( getAssetTypeFactory().assetTypeExists(pConn, lType.getName()))
                {
                    return true; // duplicate by name
                }
            }
            else if ( lMatching.equalsIgnoreCase( "name" ))
            {
                if ( getAssetTypeFactory().assetTypeExists(pConn, lType))
                {
                    return true; // duplicate by UUID and name
                }
                else if (  getAssetTypeFactory().assetTypeExists(pConn, lType.getName()))
                {
                    return true; // duplicate by name
                }
            }
            else
            {
                throw new ImportExportException(10003);
            }
        }
        catch ( Exception e )
        {
            throw new ImportExportException(e);
        }
        return false;
    }

    /**
     * Returns the base name if it is free, else the first free name of the form "Name v2", "Name
     * v3", and so on. " v1" is never produced. Each candidate costs one query.
     */
    protected String getVersionedName( DBconnection pConn, String pBaseName )
    {
        int     lVersion    = 1;
        boolean done        = false;
        String  lVersionedName = pBaseName;

        do
        {
            if ( lVersion > 1 )
            {
                lVersionedName = pBaseName + " v" + lVersion;
            }

            if ( getAssetTypeFactory().assetTypeExists(pConn, lVersionedName) )
            {
                lVersion++;
            }
            else
            {
                done = true;
            }
        } while ( ! done );

        return lVersionedName;
    }

    protected AssetTypeFactory getAssetTypeFactory()
    {
        return AssetTypeFactory.getInstance();
    }

    protected String getCommonEditionPrefix()
    {
        // Prefix for the property keys, e.g. "Standard.saver.assettype.props.duplicate.handling".
        return "Standard.";
    }

    protected EntityUUIDFactory getEntityUUIDFactory()
    {
        return EntityUUIDFactory.getInstance();
    }
}
