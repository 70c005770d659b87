package com.renrevik.fluddi.mapper.legacy;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.fluddi.mapper.AbstractBusinessServiceMapper;
import com.renrevik.fluddi.util.EntityUtil;
import com.renrevik.fluddi.v2.entity.BindingTemplateAsset;
import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.fluddi.vx.entity.KeyGenerator;
import com.renrevik.log4j.Category;

import java.lang.reflect.Array;
import java.sql.SQLException;

/**
 * Builds businessService parts from an asset for UDDI version 2 or 3.
 */
public class BusinessServiceMapper extends AbstractBusinessServiceMapper
{
    private static Category sLog = Category.getInstance(BusinessServiceMapper.class);
    
    /**
     * The constructor
     * @param pAsset - The asset to map.
     * @param pVers - The UDDI version number to map to.
     */
    public BusinessServiceMapper(Asset pAsset, int pVers)
    {
      super(pAsset, pVers);
    }
    /**
     * Create a BindingTemplates object holding a single binding template
     * for the specified Asset.
     * @return A BindingTemplates object
     */
    public Object getBindingTemplates()
    {
      Object lRet = constructBindingTemplates();
    
      Object lBindingTemplate = null;
      // Version 2 gets the v2 binding template, and any other version gets the v3 one. Instance
      // number 0 is passed for the single template.
      if( mVers == 2 ) 
      {
    	  lBindingTemplate = new BindingTemplateAsset((Asset) mEntity, 0 );
      }else{
    	  lBindingTemplate = new com.renrevik.fluddi.v3.entity.BindingTemplateAsset((Asset) mEntity, 0 );
      }
      
      EntityUtil.addToIndexedProperty(lRet, "bindingTemplate", lBindingTemplate);
      return lRet;
    }
    
    /**
     * Create an ServiceInfo object
     * @return A ServiceInfo object.
     */
    public Object getServiceInfo()
    {
        Object lInfo = constructServiceInfo();
        // The casts must match the version: v2 keys are Strings and v3 keys are Axis URIs.
        // getBusinessKey, getServiceKey and getName must return those types, or a
        // ClassCastException follows. Any version other than 2 takes the v3 path.
        if( mVers == 2 )
        {
          ((org.sellevan.apiv2.types.ServiceInfo) lInfo).setBusinessKey((String) getBusinessKey());
          ((org.sellevan.apiv2.types.ServiceInfo) lInfo).setServiceKey((String) getServiceKey());
          ((org.sellevan.apiv2.types.ServiceInfo) lInfo).setName((org.sellevan.apiv2.types.Name[]) getName());
          return lInfo;
        } else {
          ((org.sellevan.apiv3.types.ServiceInfo) lInfo).setBusinessKey((org.apache.axis.types.URI) getBusinessKey());
          ((org.sellevan.apiv3.types.ServiceInfo) lInfo).setServiceKey((org.apache.axis.types.URI) getServiceKey());
          ((org.sellevan.apiv3.types.ServiceInfo) lInfo).setName((org.sellevan.apiv3.types.Name[]) getName());
          return lInfo;
        }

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
        // Create a constructed categoryBag
        Object lCategoryBag = constructCategoryBag();
        Object lKeyedRef = null;
        DBconnection lConn = null;
        try
        {
            lConn = new DBconnection();
            // add the canonical tmodel assertion if needed.
            addRegistryCanonicalTModels((Asset) mEntity, lCategoryBag);
            
            Categorization[] lCats = ((Asset) mEntity).getCategorizations();
            for (int i = 0; i < lCats.length; i++)
            {
                CategorizationType lCategory = CategorizationFactory.getInstance()
                                               .getCategorizationType(lConn, lCats[i].getTypeID());
                
				// use the key if the categorization is part of v2 or v3 spec
				String lKey = "";
				for(int j=0; j<lCategory.getExternalIDs().length; j++)
				{
					// This follows the same rule as the business mapper: the first external ID
					// with the version's prefix, matched case-insensitively, is used as is.
					if( (mVers == 2 && lCategory.getExternalIDs()[j].toLowerCase().startsWith("uuid:")) ||
						(mVers == 3 && lCategory.getExternalIDs()[j].toLowerCase().startsWith("uddi:"))
					)
					{
						lKey = lCategory.getExternalIDs()[j];
						break;
					}
				}
				if( lKey.length() == 0 )
				{
					lKey = KeyGenerator.getKey(mVers, lCategory, EntityUUID.TYPE_TMODEL_CAT_TYPE)
							.toString();
				}
              // Unlike the business mapper, the key name here is the category type's singular
              // display name, not its name.
              lKeyedRef = constructKeyedReference(
                            lKey,
                            lCategory.getDisplaySingular(),
                            lCats[i].getRecursiveName(lConn));
                EntityUtil.addToIndexedProperty(lCategoryBag, "keyedReference", lKeyedRef);
            }
        }
        catch (SQLException sqle)
        {
            // A SQL failure is printed and rethrown, so no partly filled bag is returned.
            sqle.printStackTrace();
            throw new RuntimeException("Could not load the categorizations of the asset", sqle);
        }
        finally
        {
            if (lConn != null)
               lConn.cleanup();
        }
        return lCategoryBag;
    }

	/**
	 * Getter for the description element. 
	 * @return An array holding the description object.
	 */
	public Object getDescription()
	{
	        // HTML is stripped from the asset description before it is wrapped in a one-element
	        // array.
	        Object lNewDescObj = constructDescription(EntityUtil.stripHtml(((Asset)mEntity).getDescription()));
		// wrap the description in a one-element array
	        Object lDescContainer = Array.newInstance(lNewDescObj.getClass(), 1);
	        Array.set(lDescContainer,0, lNewDescObj);
            return lDescContainer;

	}

	/**
	 * Getter for the name element. 
	 * @return An array of name objects.
	 */
	public Object getName()
	{
	    // The order is long name first, then name, which is the reverse of BusinessMapper.getName.
	    Object lNewName1 = constructName(((Asset)mEntity).getLongName());
	    Object lNewName2 = constructName(((Asset)mEntity).getName());
	    
	    // make an array and add these names to the array.
	    Object lNameContainer = Array.newInstance(lNewName1.getClass(), 2);
	    Array.set(lNameContainer,0, lNewName1);
	    Array.set(lNameContainer,1, lNewName2);
	    return lNameContainer;
	}
}
