package com.renrevik.fluddi.mapper.legacy;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.fluddi.mapper.AbstractTModelMapper;
import com.renrevik.fluddi.util.EntityUtil;
import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.fluddi.vx.entity.KeyGenerator;
import com.renrevik.fluddi.vx.entity.tmodel.CanonicalTModelFactory;
import com.renrevik.log4j.Category;

import java.sql.SQLException;

/**
 * Builds tModel parts from an asset. mType decides whether a binding or port type suffix and the
 * wsdlSpec assertion are added.
 */
public class TModelMapper extends AbstractTModelMapper
{
    private static Category sLog = Category.getInstance(TModelMapper.class);
 
    /**
     * The constructor
     * @param pAsset - The asset to map.
     * @param pVers - The UDDI version number to map to.
     */
    public TModelMapper(Asset pAsset, int pType, int pInstanceNum, int pVers )
    {
        super(pAsset, pType, pInstanceNum, pVers);
    }

    /**
     * Create an OverviewDoc object pointing to the WSDL location of the
     * specified Asset.
     * @return An OverviewDoc object, or null if no WSDL location is found
     */
    public Object getOverviewDoc()
    {
        DBconnection lConn = null;
        
        try
        {
            // Create a connection to the DB.
            lConn = new DBconnection();
            // No custom-data mapping for the WSDL location is configured
            String lWsdlMapping = null;
            if ( (lWsdlMapping != null) && (!lWsdlMapping.trim().equals("")))
            {
                // wsdl location is held in custom data - find the uri.
                String lUriStr = ((Asset) mEntity).getCustomDataXPath(lWsdlMapping);
                if( lUriStr == null )
                {
                    sLog.error(">>>> Unable to find WSDL location in custom-data at path [" 
                                   + lWsdlMapping + "].");
                    return null;
                }
                return constructOverviewDoc(lUriStr, "WDSL Location", null);            
            }
            
            // wsdl location is held in asset file - find the uri from the file entries.
            FileInfo[] lFileInfos = ((Asset) mEntity).getFiles();
            // A null file list means no overview doc.
            if (null == lFileInfos)
               return null;

            // The first file whose description, name or download URI contains "WSDL" in any case
            // wins. The download URI is resolved for every file before the test. Because && binds
            // tighter than ||, each null check guards only its own test.
            for (int i = 0; i < lFileInfos.length; i++)
            {
                String lDesc = lFileInfos[i].getDescription();
                String lName = lFileInfos[i].getName();
                String lUriStr = lFileInfos[i].getDownloadURI(lConn);
                // If we can find this string in the data, then we can assume that
                // the found string is the WSDL location. 
                if ( (lDesc != null) && (lDesc.toUpperCase().indexOf("WSDL") != -1) || 
                     (lName != null) && (lName.toUpperCase().indexOf("WSDL") != -1) ||
                     (lUriStr != null) && (lUriStr.toUpperCase().indexOf("WSDL") != -1))                   
                {          
                    // The doc always uses the download URI and the file description. The
                    // description may be null even when the match came from the name.
                    return constructOverviewDoc(lUriStr, lDesc, null);
                }
            }                                    
        }
        catch (Exception e)
        {
            // Any exception is printed and null is returned. The connection is still released.
            e.printStackTrace();
        }
        finally
        {
            if (lConn != null)
            {
                lConn.cleanup();
            }
        }
        return null;
    }
    /**
     * Create an array of Description objects to be used by child
     * objects.
     * @return An array of Description objects.
     */ 
    public Object getDescription()
    {
        Object lDesc = null;
        // always use a fixed description naming the WSDL location
        lDesc = constructDescription("Location of WSDL.");
        // Version 2 gets a v2 Description array and every other version gets a v3 one. The cast
        // fails if constructDescription returns the other version's type.
        if( mVers == 2 )
        {
      	   return new org.sellevan.apiv2.types.Description[] { (org.sellevan.apiv2.types.Description) lDesc };
        } else {
           return new org.sellevan.apiv3.types.Description[] { (org.sellevan.apiv3.types.Description) lDesc };
        }
    }
    
    /**
     * Create the Name object for this tModel.
     * @return A Name object.
     */
    public Object getName()
    {
        String lNameStr = ((Asset) mEntity).getName();
        
        // Binding and port type tModels get a suffix, so "Orders" becomes "Orders - Binding
        // Details". Other types keep the bare asset name.
        if (mType == EntityUUID.TYPE_TMODEL_BINDING)
        {
            lNameStr = lNameStr + " - Binding Details";
        } 
        if (mType == EntityUUID.TYPE_TMODEL_PORTTYPE)
        {
            lNameStr = lNameStr + " - PortType Details";
        }
       
        return constructName(lNameStr);
    }
    
    /**
     * This method uses the getter methods for the current Asset type
     * and a util class to construct the categoryBag. If there are no categorizations
     * on the asset the bag is returned without them.
     * 
     * @return A CategoryBag object
     */
    public Object getCategoryBag()
    {
        Object lRet = constructCategoryBag();
        DBconnection lConn = null;
        try
        {
            lConn = new DBconnection();

            // add the canonical tmodel assertion if needed.
            addRegistryCanonicalTModels((Asset) mEntity, lRet);
            // force assert to wsdlspec
            if (mType == EntityUUID.TYPE_TMODEL_BINDING)
            {
               // Binding tModels always carry a uddi-org:types reference with value "wsdlSpec". It
               // is added after any canonical assertions and before the categorizations.
               Object lWsdlLocKeyedRef = constructKeyedReference(
                           CanonicalTModelFactory.TMODEL_UDDI_ORG_TYPES,
                           "uddi-org:types",
                           "wsdlSpec");
               EntityUtil.addToIndexedProperty(lRet, "keyedReference", lWsdlLocKeyedRef);
            }
            
            Categorization[] lCats = ((Asset)mEntity).getCategorizations();
            for (int i = 0; i < lCats.length; i++)
            {
                CategorizationType lCategory = CategorizationFactory.getInstance()
                                               .getCategorizationType(lConn, lCats[i].getTypeID());
                // Unlike the other mappers, the key here is always generated. External IDs on the
                // categorization type are never consulted.
                Object lKeyedRef = constructKeyedReference(
                            KeyGenerator.getKey(mVers, lCategory, EntityUUID.TYPE_TMODEL_CAT_TYPE),
                            lCategory.getDisplaySingular(),
                            lCats[i].getRecursiveName(lConn));
                EntityUtil.addToIndexedProperty(lRet, "keyedReference", lKeyedRef);
            }
        }
        catch (SQLException sqle)
        {
            // A SQL failure is signalled to the caller rather than returning a partial bag.
            throw new IllegalStateException("Unable to resolve categorizations for tModel", sqle);
        }
        finally
        {
            if (lConn != null)
            {
                lConn.cleanup();
            }
        }
        return lRet;
    }

    /**
     * This method uses the getter methods for the current Asset type
     * and a util class to construct the identifierBag.
     * @return An IdentifierBag object
     */
    public Object getIdentifierBag()
    {
        // The identifier bag is always returned empty.
        return constructIdentifierBag();
    }
}
