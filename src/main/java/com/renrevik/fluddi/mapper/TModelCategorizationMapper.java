/*
 * Builds the parts of a UDDI tModel from a CategorizationType, with each getter casting mEntity
 * back to that type and reading mVers. The version value chooses between V2 and V3 forms of the
 * key, the category bag and the identifier bag; 2 selects V2 and any other value selects V3. The
 * category bag marks the tModel as a categorization taxonomy and attaches keyword references. The
 * identifier bag carries the type's numeric ID. Name and description come from the type's display
 * strings, and there is no overview doc.
 */
package com.renrevik.fluddi.mapper;

import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.fluddi.util.EntityUtil;
import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.fluddi.vx.entity.KeyGenerator;
import com.renrevik.fluddi.vx.entity.tmodel.CanonicalTModelFactory;

/**
 * Maps from a FLR categorization type to a UDDI tModel entity.
 */

public class TModelCategorizationMapper extends AbstractTModelMapper
{
//////////////////////////////////////////////////////////////////////
// Public constants
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Protected constants
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Private constants
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Variables
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Static initializers/finalizers
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Main
//////////////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////////// 

  public TModelCategorizationMapper(CategorizationType pCat, int pVers)
  {
    // The getters below read the category back through mEntity and the version through mVers, both
    // handed to the superclass here.
    super(pCat, pVers);
  }


//////////////////////////////////////////////////////////////////////
// Private methods
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Protected methods
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Public methods
////////////////////////////////////////////////////////////////////// 
  public Object getTModelKey()
  {
    // The key is derived from the version, the categorization type and the TYPE_TMODEL_CAT_TYPE
    // tag. That tag keeps it apart from keys made for other entity kinds of the same version.
    return KeyGenerator.getKey(mVers, (CategorizationType)mEntity, EntityUUID.TYPE_TMODEL_CAT_TYPE);	
  }
    
  public Object getCategoryBag()
  {
    // Starts from the bag made by constructCategoryBag and appends keyed references to its indexed
    // "keyedReference" property in the order listed. V2 ends with four references and other
    // versions with six.
    Object lRet = constructCategoryBag();

    // Only a value of exactly 2 takes the V2 branch. V2 marks the taxonomy "unchecked", uses only
    // the V2 types key, and uses the keyword value "renrevik-data.txt". Every other version marks
    // it "checked", repeats the types references under both the V2 and V3 keys, and uses
    // "renrevik-data".
    if(mVers == 2)
    {
      // The first two references of each branch pair the same types key and key name with the
      // values "categorization" and then the check state, so a reader must take both to see the
      // full classification.
      EntityUtil.addToIndexedProperty(lRet, "keyedReference",  constructKeyedReference(CanonicalTModelFactory.TMODEL_UDDI_ORG_TYPES.getV2Key(), "uddi-org:types:categorization", "categorization"));
      EntityUtil.addToIndexedProperty(lRet, "keyedReference", constructKeyedReference(CanonicalTModelFactory.TMODEL_UDDI_ORG_TYPES.getV2Key(), "uddi-org:types:categorization", "unchecked"));      
      EntityUtil.addToIndexedProperty(lRet, "keyedReference", constructKeyedReference(CanonicalTModelFactory.TMODEL_UDDI_ORG_CAT_GENERAL_KEYWORD.getV2Key(), "urn:x-ibm:uddi:customTaxonomy:key", "renrevik-data.txt"));
      // The display-name reference uses getDisplaySingular, the same text that getName puts in the
      // tModel name, so the taxonomy label and the tModel name match.
      EntityUtil.addToIndexedProperty(lRet, "keyedReference", constructKeyedReference(CanonicalTModelFactory.TMODEL_UDDI_ORG_CAT_GENERAL_KEYWORD.getV2Key(), "urn:x-ibm:uddi:customTaxonomy:displayName", ((CategorizationType)mEntity).getDisplaySingular()));
    }
    else
    {
      EntityUtil.addToIndexedProperty(lRet, "keyedReference",  constructKeyedReference(CanonicalTModelFactory.TMODEL_UDDI_ORG_TYPES.getV2Key(), "uddi-org:types:categorization", "categorization"));
      EntityUtil.addToIndexedProperty(lRet, "keyedReference", constructKeyedReference(CanonicalTModelFactory.TMODEL_UDDI_ORG_TYPES.getV2Key(), "uddi-org:types:categorization", "checked"));
      EntityUtil.addToIndexedProperty(lRet, "keyedReference",  constructKeyedReference(CanonicalTModelFactory.TMODEL_UDDI_ORG_TYPES.getV3Key(), "uddi-org:types:categorization", "categorization"));
      EntityUtil.addToIndexedProperty(lRet, "keyedReference", constructKeyedReference(CanonicalTModelFactory.TMODEL_UDDI_ORG_TYPES.getV3Key(), "uddi-org:types:categorization", "checked"));  
      // Both keyword references take the general keyword tModel's V2 key even in this non-V2
      // branch. Only the types references get a V3 counterpart.
      EntityUtil.addToIndexedProperty(lRet, "keyedReference", constructKeyedReference(CanonicalTModelFactory.TMODEL_UDDI_ORG_CAT_GENERAL_KEYWORD.getV2Key(), "urn:x-ibm:uddi:customTaxonomy:key", "renrevik-data"));
      EntityUtil.addToIndexedProperty(lRet, "keyedReference", constructKeyedReference(CanonicalTModelFactory.TMODEL_UDDI_ORG_CAT_GENERAL_KEYWORD.getV2Key(), "urn:x-ibm:uddi:customTaxonomy:displayName", ((CategorizationType)mEntity).getDisplaySingular()));
    }
        
    return lRet;
  }

  public Object getDescription()
  {
    // The description uses getDisplayName, while getName and the category bag use
    // getDisplaySingular.
    return constructDescription(((CategorizationType)mEntity).getDisplayName());
  }
    
  public Object getName()
  {
    return constructName(((CategorizationType)mEntity).getDisplaySingular());
  }

  public Object getOverviewDoc()
  {
    // Categorization tModels carry no overview document, so callers must accept null here.
    return null;
  }

  public Object getIdentifierBag()
  {
    // Holds exactly one keyed reference: the categorization ID under the version's key for the
    // categorization-ID tModel.
    Object lRet = constructIdentifierBag();
    String lKey = null;
    if(mVers == 2)
    {
      // The V2 key is already a String. The V3 key is converted with toString so that lKey is a
      // String in both branches.
      lKey = CanonicalTModelFactory.TMODEL_RENREVIK_CAT_ID.getV2Key();
    }
    else
    {
      lKey = CanonicalTModelFactory.TMODEL_RENREVIK_CAT_ID.getV3Key().toString();
    }
        
    // The ID is turned into text by string concatenation, so an ID of 42 becomes the key value
    // "42".
    Object lKeyedRef = constructKeyedReference(lKey, "FLR Categorization ID", ""+ ((CategorizationType)mEntity).getID());
    EntityUtil.addToIndexedProperty(lRet, "keyedReference", lKeyedRef);
    return lRet;
  }

//////////////////////////////////////////////////////////////////////
// Package methods
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Inner classes
////////////////////////////////////////////////////////////////////// 

} // End TModelCategorizationMapper
