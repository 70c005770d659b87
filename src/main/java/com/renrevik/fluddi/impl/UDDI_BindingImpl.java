/*
 * Turns the pieces of UDDI v2 and v3 find requests (names, tModel names, category bags and
 * qualifiers) into SearchTermGroup criteria for the registry's query layer. It also sorts result
 * lists and looks up the configured default business. For category bags, each keyed reference
 * becomes one term: its tModel key is resolved to a categorization type id, either through a
 * database lookup or by decoding the key, and otherwise falls back to a reserved registry value or
 * a category-name-only search. Callers get the one shared instance through getInstance, and its
 * methods keep no per-call state on that instance.
 */
package com.renrevik.fluddi.impl;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.cmee.openapi.service.subsystem.fluddi.UDDISubsystem;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.fluddi.util.EntityUtil;
import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.fluddi.vx.entity.IDefines;
import com.renrevik.fluddi.vx.entity.KeyGenerator;
import com.renrevik.fluddi.vx.entity.Qualifiers;
import com.renrevik.fluddi.vx.entity.tmodel.CanonicalTModelFactory;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.geneva.query.terms.SearchTerm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class UDDI_BindingImpl
{
	static java.util.TreeMap mRegValues = new java.util.TreeMap();
	/**
	 * Created lazily by getInstance; because that accessor is synchronized, concurrent first calls
	 * still build only one instance.
	 */
	private static UDDI_BindingImpl mInstance = null;
	
	/**
	 * Singleton accessor method.
	 * @return UDDI_BindingImpl
	 */
	public static synchronized UDDI_BindingImpl getInstance()
	{
		if( mInstance == null )
		{
			mInstance = new UDDI_BindingImpl();
		}
		return mInstance;
	}

	/**
	 * Replaces any existing terms in pCriteria with at most one "Name" term covering all the given
	 * names, using "eq" for an exact-match qualifier and "like" otherwise. A null pNames leaves an
	 * empty term array, which clears the group; pQualifiers is read only when names are given.
	 */
	public SearchTermGroup buildNameSearchTerms(SearchTermGroup pCriteria, Qualifiers pQualifiers, String[] pNames) throws Exception
	{
		
		List lCriterias = new ArrayList();
		try
		{
			if(pNames!=null)
			{
				SearchTerm lNameSearch = new SearchTerm("Name", pNames);
				if(pQualifiers.exactMatch()==1)
					lNameSearch.setOperator("eq");
				else
					lNameSearch.setOperator("like");		
				lCriterias.add(lNameSearch);
			}
		
			pCriteria.setSearchTerms((SearchTerm[])lCriterias.toArray(new SearchTerm[0]));
			return pCriteria;
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	/**
	 * Adds terms to pCriteria rather than replacing them. The operator is worked out first, so
	 * pQualifiers is read even when pName is null, and a null pName then leaves the group
	 * unchanged.
	 */
	public SearchTermGroup buildTModelSearchTerms(SearchTermGroup pCriteria, String pType, Qualifiers pQualifiers, String pName) throws Exception
	{
		String lOperator = "";
		
		try
		{
			//build the search terms
			if(pQualifiers.exactMatch()==1)
				lOperator = "eq";
			else
				lOperator = "like";
			
			if(pName!=null)
			{
				if(pType!=null)
				{
					// With an explicit field, the field and the legacy WSDL summary data are added
					// directly, so the two are combined according to pCriteria's own group type.
					pCriteria.addSearchTerm(pType,pName,lOperator);	
					pCriteria.addSearchTerm("metadata.internal.wsdl.summary/legacy-data",pName,lOperator);
				}
				else
				{
					// Without a field, an Or subgroup is built, so a name that matches a port, a
					// binding, a port type or the legacy data satisfies the whole subgroup.
					com.renrevik.geneva.query.SearchTermGroup lGroup = new com.renrevik.geneva.query.Or();
					lGroup.addSearchTerm("metadata.internal.wsdl.summary/custom-data/wsdl-summary/services/service/ports/port/port-localname",pName,lOperator);
					lGroup.addSearchTerm("metadata.internal.wsdl.summary/custom-data/wsdl-summary/bindings/binding/binding-localname",pName,lOperator);
					lGroup.addSearchTerm("metadata.internal.wsdl.summary/custom-data/wsdl-summary/porttypes/porttype/porttype-localname",pName,lOperator);
					lGroup.addSearchTerm("metadata.internal.wsdl.summary/legacy-data",pName,lOperator);
	
					pCriteria.addSearchTermGroup(lGroup);
				}
			}
			return pCriteria;
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * The incoming pCriteria is thrown away and replaced by a new And or Or group, chosen by the
	 * andAllKeys qualifier. Each keyed reference contributes one term. A version other than 2 or 3
	 * leaves lKeyReferences null, which yields an empty group.
	 */
	public SearchTermGroup buildCategorySearchTerms(SearchTermGroup pCriteria, Qualifiers pQualifiers, Object pCats, int pVersion) throws Exception
	{
		List lCriterias = new ArrayList();
		try
		{
			long lCatTypeID = 0;
			String lCatName = null;
			SearchTerm lCatSearch = null;
			if(pQualifiers.andAllKeys()==1)
				pCriteria = new com.renrevik.geneva.query.And();
			else
				pCriteria = new com.renrevik.geneva.query.Or();			
			
			if(pCats!=null)
			{
				Object[] lKeyReferences = null;//the category bag could be either v2 or v3
				
				if(pVersion==IDefines.API_VERSION_3)
				{
					org.sellevan.apiv3.types.CategoryBag lCatBag = (org.sellevan.apiv3.types.CategoryBag)pCats;
					lKeyReferences = lCatBag.getKeyedReference();
				}
				else if(pVersion==IDefines.API_VERSION_2)
				{
					org.sellevan.apiv2.types.CategoryBag lCatBag = (org.sellevan.apiv2.types.CategoryBag)pCats;
					lKeyReferences = lCatBag.getKeyedReference();
				}
				
				if(lKeyReferences!=null)
				{
					for(int j=0;j<lKeyReferences.length;j++)
					{
					
						List lCats = new ArrayList();
						String lKey = "";
						// Reset on each pass so that a reference without a tModel key does not
						// reuse the type id of the reference before it.
						lCatTypeID = 0;
						if(pVersion==IDefines.API_VERSION_2)//handle v2 search
						{
							org.sellevan.apiv2.types.KeyedReference lReference = (org.sellevan.apiv2.types.KeyedReference)lKeyReferences[j];
							if(!CanonicalTModelFactory.getInstance().isCanonicalTModel(lReference.getTModelKey()))
							{
								// If a non-canonical key decodes to a WSDL binding or port type
								// tModel, the method returns a name search for that reference
								// alone. Terms already gathered from earlier references are then
								// dropped.
								EntityUUID lEntity = KeyGenerator.getEntityUUID(2,lReference.getTModelKey());
								if(lEntity!=null && lEntity.getKeyType()==EntityUUID.TYPE_TMODEL_BINDING)
								{
									//override and search for a binding
									return buildTModelSearchTerms(pCriteria,"metadata.internal.wsdl.summary/custom-data/wsdl-summary/bindings/binding/binding-localname",pQualifiers,lReference.getKeyValue());
								}
								else if(lEntity!=null && lEntity.getKeyType()==EntityUUID.TYPE_TMODEL_PORTTYPE)
								{
									//override and search for a porttype
									return buildTModelSearchTerms(pCriteria,"metadata.internal.wsdl.summary/custom-data/wsdl-summary/porttypes/porttype/porttype-localname",pQualifiers,lReference.getKeyValue());									
								}
							}
							
							//UDDI allows queries to skip the tmodel key
							//in cases where the user just wants i.e. **.10000 to find all Web Services,
							//retrieve the tmodel and keyvalue, otherwise, just set the categoryName and lets the category code sort it out.
							
							if(lReference.getTModelKey() != null)
							{
								lCatTypeID = getCatID(pVersion, lReference.getTModelKey());
							}
							lCatName = lReference.getKeyValue();
							lKey = lReference.getTModelKey();
						}
						else if(pVersion==IDefines.API_VERSION_3)
						{
							org.sellevan.apiv3.types.KeyedReference lReference = (org.sellevan.apiv3.types.KeyedReference)lKeyReferences[j];
							
							if(!CanonicalTModelFactory.getInstance().isCanonicalTModel(lReference.getTModelKey()))
							{
								EntityUUID lEntity = KeyGenerator.getEntityUUID(3,lReference.getTModelKey());
							
								if(lEntity!=null && lEntity.getKeyType()==EntityUUID.TYPE_TMODEL_BINDING)
								{
									//override and search for a binding
									return buildTModelSearchTerms(pCriteria,"metadata.internal.wsdl.summary/custom-data/wsdl-summary/bindings/binding/binding-localname",pQualifiers,lReference.getKeyValue());
								}
								else if(lEntity!=null && lEntity.getKeyType()==EntityUUID.TYPE_TMODEL_PORTTYPE)
								{
									//override and search for a porttype
									return buildTModelSearchTerms(pCriteria,"metadata.internal.wsdl.summary/custom-data/wsdl-summary/porttypes/porttype/porttype-localname",pQualifiers,lReference.getKeyValue());									
								}
							}
							
							if(lReference.getTModelKey() != null)
							{
								lCatTypeID = getCatID(pVersion, lReference.getTModelKey());
							}
							lCatName = lReference.getKeyValue();
							// The v3 key is turned into a String so that isRegistryCanonicalTModel
							// and getRegValueSearchTerm receive the same type in both versions; a
							// null key stays null.
							lKey = lReference.getTModelKey() == null ? null : lReference.getTModelKey().toString();
						}
						if(lCatName!=null)
						{
							lCats.add(lCatName);
						}
						// A resolved type id of 42, for example, gives a term on field
						// "regfield:categorization.42" with the key value. Without an id,
						// registry-reserved tModels map to a registry field, and everything else
						// searches on the category value alone.
						if(lCatTypeID > 0)
						{
							lCatSearch = new SearchTerm("regfield:categorization."+lCatTypeID, (String[])lCats.toArray(new String[0]));
						}
						else
						{
							if(CanonicalTModelFactory.getInstance().isRegistryCanonicalTModel(lKey))
							{
								//this is a reserved category
								lCatSearch = getRegValueSearchTerm(lCats,lKey,pVersion);
							}
							else
							{
								lCatSearch = new SearchTerm("cats.only", (String[])lCats.toArray(new String[0]));
							}
						}
						lCriterias.add(lCatSearch);		
					}
				}
			}			
			
			pCriteria.setSearchTerms((SearchTerm[])lCriterias.toArray(new SearchTerm[0]));
			return pCriteria;
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
 	/**
 	 * Counts occurrences that do not overlap, because each search resumes after the end of the
 	 * last match. For example, "aaaa" with "aa" matches at 0, then the search from 2 matches at 2,
 	 * then the search from 4 finds nothing, giving 2.
 	 */
 	public int count(String pStr, String pSubstr) 
	{ 
		int lCount = 0; 
		int lWhere = pStr.indexOf(pSubstr); 
		while (lWhere >= 0) 
		{ 
			++lCount; 
			lWhere = pStr.indexOf(pSubstr, lWhere + pSubstr.length());
		}
		return lCount; 
	} 	
	
	/**
	 * Sort list of entities based on query qualifiers.
	 * @param pQualifiers
	 * @param pList
	 * @return List
	 */
	public List sortList(Qualifiers pQualifiers, List pList)
	{
		// Case sensitive sort uses string comparison of display names.
		if(pQualifiers.caseSensitiveSort()==1)
		{
			// The list is sorted in place, and the same list object is returned.
			java.util.Collections.sort(pList,
				new Comparator()
				{
					public int compare(Object o1, Object o2)
					{
						return ((IEntity) o1).getDisplayName().compareTo(((IEntity) o2).getDisplayName());
					}
				});
		}
		// Otherwise use the natural ordering of the list entries.
		else {
			// Natural ordering needs the entries to implement Comparable; otherwise
			// Collections.sort throws ClassCastException.
			java.util.Collections.sort(pList);
		}
		
		// Reverse list if descending sort is requested.
		if(pQualifiers.sortByNameDesc()==1)
		{
			// Reversing after either sort turns that ascending order into descending order.
			java.util.Collections.reverse(pList);  
		}

		return pList;
	}
	
	/**
	 * Returns 0 when no usable categorization type is found. Canonical keys are looked up in
	 * cattypeexternalidindex; other keys are decoded into an entity id. Any id that was found is
	 * then checked against existing categorizations. Exceptions are printed and not rethrown, so a
	 * key that fails to decode ends in 0.
	 */
	private long getCatID(int pVersion, Object pKey)
	{
		long lID = 0;
		DBconnection lConn = null;
		DBcursorEx lCursor = null;
		
		try
		{
			lConn = new DBconnection("UDDI_BindingImpl.getCatID(int, Object)");
			
			if(CanonicalTModelFactory.getInstance().isCanonicalTModel( pKey ))
			{
				lCursor = lConn.getNewCursor();
				// Both sides are lower-cased, so the external-id match ignores case.
				String lSql = "";lSql = "SELECT cattypeid FROM cattypeexternalidindex WHERE {fn LCASE(externalid)} = " + lCursor.format(pKey.toString().toLowerCase()); 
				if (lCursor.selectOne(lSql))       
				{
					lID = lCursor.getLong("cattypeid");
				}
			}
			else
			{
				lID = KeyGenerator.getEntityUUID(pVersion,pKey).getEntityID();
			}
			
			// A decoded or looked-up id that names no existing categorization is reset to 0, and
			// the caller then falls back to a non-categorization search.
			if(lID>0 && !CategorizationFactory.getInstance().exists(lConn,lID))
			{
				lID = 0;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Cleanup sits in finally, so the connection and cursor are released whether the
			// lookup succeeds or throws.
			if (lConn != null)
				{ lConn.cleanup(); }
				
			if (lCursor != null)
				{ lCursor.cleanup(); }	
			
		}		
		return lID;
	}
	
	/**
	 * Returns an empty group when the request does not ask for categorization tModels. Otherwise
	 * it builds a name filter plus a name ordering; a missing name becomes "" and so adds no
	 * filter.
	 */
	public SearchTermGroup buildCategoryTypeSearchTermGroup(org.sellevan.apiv2.types.Find_tModel pFind) throws org.apache.axis.AxisFault
	{
		org.sellevan.apiv2.types.Name lName = pFind.getName();
		String lNameStr="";
		if(lName!=null)
		{
			lNameStr = lName.get_value();
		}
		SearchTermGroup lRet = new SearchTermGroup();
		Qualifiers lQual = new Qualifiers(pFind);

		if(!isCategorizationQuery(pFind))
		{
			return lRet;
		}

		return createCategoryTypeSearchTermGroup(lNameStr, lQual);
	}

	/**
	 * Reads fields reflectively through EntityUtil, so v2 and v3 request types share one check. It
	 * is true when there is no category bag or no keyed-reference array, or when a reference with
	 * the uddi-org:types key (v2 or v3 form, compared ignoring case) has a null or
	 * "categorization" value. A present but empty array gives false.
	 */
	private boolean isCategorizationQuery(Object pFind)
	{
 
		// A missing category bag or missing keyed references counts as a categorization query.

		Object lBag = EntityUtil.get(pFind,"categoryBag");
		if(lBag==null)
		{
			return true;
		}
		Object lKeyedRefs = EntityUtil.get(lBag,"keyedReference");
		if(lKeyedRefs==null)
		{
			return true;
		}
		// java.lang.reflect.Array is used because the keyedReference array's element type depends
		// on the API version.
		int lLen = java.lang.reflect.Array.getLength(lKeyedRefs);
		for(int i=0;i<lLen;i++)
		{
			Object lRef = java.lang.reflect.Array.get(lKeyedRefs,i);
			Object lTModelKey = EntityUtil.get(lRef,"tModelKey");
			Object lTmodelValue = EntityUtil.get(lRef,"keyValue");
			if(lTModelKey!=null && (lTModelKey.toString().toLowerCase().equals(CanonicalTModelFactory.TMODEL_UDDI_ORG_TYPES.getV2Key().toLowerCase()) ||  
					lTModelKey.toString().toLowerCase().equals(CanonicalTModelFactory.TMODEL_UDDI_ORG_TYPES.getV3Key().toString().toLowerCase())) )
			{
				// A types reference whose value is something other than "categorization" is
				// skipped, and a later reference may still match.
				if(lTmodelValue!=null && !lTmodelValue.toString().equalsIgnoreCase("categorization"))
				{
					continue;
				}
				return true;
			}
		}
		return false;


	}

	/**
	 * The v3 counterpart of the v2 overload, running the same categorization check and building
	 * the same kind of group.
	 */
	public SearchTermGroup buildCategoryTypeSearchTermGroup(org.sellevan.apiv3.types.Find_tModel pFind) throws org.apache.axis.AxisFault
	{
		org.sellevan.apiv3.types.Name lName = pFind.getName();
		String lNameStr="";
		if(lName!=null)
		{
			lNameStr = lName.get_value();
		}
		SearchTermGroup lRet = new SearchTermGroup();
		Qualifiers lQual = new Qualifiers(pFind);
		
		if(!isCategorizationQuery(pFind))
		{
			return lRet;
		}

		return createCategoryTypeSearchTermGroup(lNameStr, lQual);
	}
	
	public java.util.List buildAssetStatusGroup(org.sellevan.apiv3.types.Find_tModel pFind) {
		
		return null;
	}
	
	
	/**
	 * A null or blank name adds no filter. Approximate matching turns the UDDI wildcard string
	 * into an SQL pattern and uses "like" or "likeic"; otherwise "eq" or "eqic" is used. An order
	 * on name is always set, descending only when sortByNameDesc is 1.
	 */
	private SearchTermGroup createCategoryTypeSearchTermGroup(	String pName, 
																Qualifiers pQual) 
	{
		SearchTermGroup lRet = new SearchTermGroup();
		
		if (pName != null && !pName.trim().equals(""))
		{
			if (pQual.approximateMatch() == 1)
			{
				if (pQual.caseInsensitiveMatch() == 1)
				{
					lRet.addSearchTerm("name", Qualifiers.convertApproximateMatchStringToSQL(pName), "likeic");
				}
				else
				{
					lRet.addSearchTerm("name", Qualifiers.convertApproximateMatchStringToSQL(pName), "like");
				}
			}
			else	//is perfectmatch by default
			{
				if (pQual.caseInsensitiveMatch() == 1)
				{
					lRet.addSearchTerm("name", pName, "eqic");
				}
				else
				{
					lRet.addSearchTerm("name", pName, "eq");
				}
			}
		}
		// Accept ASC/DESC modifier; default sort is ASC.
		if (pQual.sortByNameDesc() == 1)
		{
			lRet.setOrderBy(new String[]{"name DESC"});
		}
		else
		{
			lRet.setOrderBy(new String[]{"name ASC"});
		}
		return lRet;
		
	}
	
	/**
	 * Looks up the canonical tModel's acceptable values, a map from stored value to accepted key
	 * value. The lower-cased requested value is compared with each map value, and a match yields
	 * an "eq" term on that entry's key.
	 */
	private SearchTerm getRegValueSearchTerm(List pCats, String pRegField, int pVersion)
	{
		String lValue = pCats.get(0).toString().toLowerCase();
		java.util.Map lMap = null;
		if(pVersion==IDefines.API_VERSION_2)
		{
			com.renrevik.fluddi.v2.entity.TModelXml lXML = (com.renrevik.fluddi.v2.entity.TModelXml)CanonicalTModelFactory.getInstance().getCanonicalTModel( pRegField, pVersion );
			lMap = lXML.getAcceptableValues();
		}
		else if(pVersion==IDefines.API_VERSION_3)
		{
			com.renrevik.fluddi.v3.entity.TModelXml lXML = (com.renrevik.fluddi.v3.entity.TModelXml)CanonicalTModelFactory.getInstance().getCanonicalTModel( pRegField, pVersion );
			lMap = lXML.getAcceptableValues();
		}
		java.util.Iterator lIT = lMap.keySet().iterator();
		boolean lNoValueSpecified = false;
		// The field name is the text after the first colon, so "a:b" becomes "b". A key with no
		// colon stays whole because indexOf gives -1 and substring(0) is used.
		pRegField = pRegField.substring(pRegField.indexOf(":")+1);
		if (lIT.hasNext())
		{
			while(lIT.hasNext())
			{
				String lStatus = (String)lIT.next();   
				if(lValue.toLowerCase().equals(lMap.get(lStatus)))
				{
					return new SearchTerm(pRegField, new String[]{lStatus}, "eq");
				}          
				else if(lMap.get(lStatus).equals("valueNotFound"))   
				{
					lNoValueSpecified = true;
				}
			}
			
			// If no entry matched but some entry holds "valueNotFound", the search is on "0";
			// otherwise it is a term with a null value.
			if(lNoValueSpecified)
			{
				//this will force a return of nothing 
				//This will be the case for entities that do not have a value specified for the site.property
				return new SearchTerm(pRegField, new String[]{"0"}, "eq");
			}
			else
			{
				return new SearchTerm(pRegField, new String[]{null});	
			}
		}
		// An empty map of acceptable values falls through to a search on the lower-cased requested
		// value itself.
		return new SearchTerm(pRegField, new String[]{lValue});
	}
	
	/**
	 * A setting of "0" means no default business is configured, and null is returned. Otherwise
	 * the configured id is searched for, and the first result is returned as an Asset.
	 */
	public Asset getDefaultBusiness()
	{
		SearchTermGroup lSubCriteria = new SearchTermGroup();
		
		String lDefaultBusinessID = SettingsBroker.getInstance().getStringSetting("cmee.uddi.default.business");
		
		List lList = new ArrayList();
		Asset lAsset = new Asset();
		
		if (lDefaultBusinessID.equals("0"))
			return null;
		
		lSubCriteria.addSearchTerm("id", lDefaultBusinessID);
		
		try
		{
			// Any failure in the lookup is swallowed and reported as null, the same result as
			// finding nothing.
			lList = UDDISubsystem.getInstance().findEntity(null, lSubCriteria, "200");
		}
			catch(Exception e)
		{
			return null;
		}
			
		if ( lList.size()> 0 )
		{
			lAsset = (Asset) lList.get(0);
			return lAsset;
		}
		
		return null;	
	}
	
}
