/*
 * Answers registry inquiry requests: the find_ operations search for businesses, services, binding
 * templates, tModels and related businesses, and the get_ operations fetch full records by key.
 * Each public operation starts with FaultFactory.checkServerConfiguration. It then turns request
 * keys into entity IDs through EntityUUID or KeyGenerator, loads assets from UDDISubsystem, and
 * wraps them in asset-backed reply types such as BusinessEntityAsset, BusinessServiceAsset,
 * TModelAsset and BindingTemplateAsset. Exceptions are printed and passed to
 * FaultFactory.throwFault with a per-operation message. Where an operation opens a DBconnection,
 * its finally block releases it. The helper singleton mImplUtil and the configured relationship
 * name are shared by all operations.
 */
package org.sellevan.apiv3.binding;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.cmee.openapi.service.subsystem.fluddi.UDDISubsystem;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.metadata.MetadataEntityImpl;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.fluddi.error.FaultFactory;
import com.renrevik.fluddi.impl.UDDI_BindingImpl;
import com.renrevik.fluddi.mapper.MapperFactory;
import com.renrevik.fluddi.mapper.legacy.BusinessServiceMapper;
import com.renrevik.fluddi.v3.entity.BindingTemplateAsset;
import com.renrevik.fluddi.v3.entity.BusinessEntityAsset;
import com.renrevik.fluddi.v3.entity.BusinessServiceAsset;
import com.renrevik.fluddi.v3.entity.TModelAsset;
import com.renrevik.fluddi.v3.entity.TModelCategorization;
import com.renrevik.fluddi.v3.entity.TModelXml;
import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.fluddi.vx.entity.IDefines;
import com.renrevik.fluddi.vx.entity.KeyGenerator;
import com.renrevik.fluddi.vx.entity.Qualifiers;
import com.renrevik.fluddi.vx.entity.tmodel.CanonicalTModelFactory;
import com.renrevik.geneva.entity.BaseEntity;
import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.registry.resources.ProductBranding;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.axis.types.URI;
import org.sellevan.apiv3.porttype.UDDI_Inquiry_PortType;
import org.sellevan.apiv3.types.BindingDetail;
import org.sellevan.apiv3.types.BindingTemplate;
import org.sellevan.apiv3.types.BindingTemplates;
import org.sellevan.apiv3.types.BusinessDetail;
import org.sellevan.apiv3.types.BusinessEntity;
import org.sellevan.apiv3.types.BusinessInfo;
import org.sellevan.apiv3.types.BusinessInfos;
import org.sellevan.apiv3.types.BusinessList;
import org.sellevan.apiv3.types.BusinessService;
import org.sellevan.apiv3.types.BusinessServices;
import org.sellevan.apiv3.types.CategoryBag;
import org.sellevan.apiv3.types.Description;
import org.sellevan.apiv3.types.DispositionReport;
import org.sellevan.apiv3.types.Find_binding;
import org.sellevan.apiv3.types.Find_business;
import org.sellevan.apiv3.types.Find_relatedBusinesses;
import org.sellevan.apiv3.types.Find_service;
import org.sellevan.apiv3.types.Find_tModel;
import org.sellevan.apiv3.types.Get_bindingDetail;
import org.sellevan.apiv3.types.Get_businessDetail;
import org.sellevan.apiv3.types.Get_operationalInfo;
import org.sellevan.apiv3.types.Get_serviceDetail;
import org.sellevan.apiv3.types.Get_tModelDetail;
import org.sellevan.apiv3.types.KeyedReference;
import org.sellevan.apiv3.types.Name;
import org.sellevan.apiv3.types.OperationalInfo;
import org.sellevan.apiv3.types.OperationalInfos;
import org.sellevan.apiv3.types.RelatedBusinessInfo;
import org.sellevan.apiv3.types.RelatedBusinessInfos;
import org.sellevan.apiv3.types.RelatedBusinessesList;
import org.sellevan.apiv3.types.ServiceDetail;
import org.sellevan.apiv3.types.ServiceInfo;
import org.sellevan.apiv3.types.ServiceInfos;
import org.sellevan.apiv3.types.ServiceList;
import org.sellevan.apiv3.types.TModel;
import org.sellevan.apiv3.types.TModelBag;
import org.sellevan.apiv3.types.TModelDetail;
import org.sellevan.apiv3.types.TModelInfo;
import org.sellevan.apiv3.types.TModelInfos;
import org.sellevan.apiv3.types.TModelInstanceDetails;
import org.sellevan.apiv3.types.TModelList;

public class UDDI_Inquiry_SoapBindingImpl implements UDDI_Inquiry_PortType {
	/**
	 * Shared helper singleton. It builds the category, name and tModel search-term groups and
	 * sorts result lists, so every find operation passes its criteria through it.
	 */
	UDDI_BindingImpl mImplUtil = UDDI_BindingImpl.getInstance();
	
	/**
	 * Read once when the instance is created, with an empty default. find_service uses it to limit
	 * services to one business and to read a service's PRIMARY related businesses.
	 * constructDefaultBusinessDetail uses it to find services with no such relation.
	 */
	String mRelationshipName = SettingsBroker.getInstance().getStringSetting(
				"cmee.uddi.business.service.relationship", "");
				
    /**
     * Only the first non-null criterion is used, checked in this order: find_tModel, tModelBag,
     * categoryBag, serviceKey. The two tModel branches add templates straight away. The other two
     * only fill lList, which the loop after the branches expands. A request with none of these set
     * returns a BindingDetail with an empty template array.
     */
    public org.sellevan.apiv3.types.BindingDetail find_binding(org.sellevan.apiv3.types.Find_binding body) throws java.rmi.RemoteException, org.sellevan.apiv3.types.DispositionReport {
	   	// This call sits outside the try block, so anything it throws propagates as is and is not
	   	// turned into the fatal-error fault below.
	   	FaultFactory.getInstance().checkServerConfiguration(3);
	   	
		SearchTermGroup lSubCriteria = new SearchTermGroup();
		List lTemplateList = new ArrayList();
		BindingDetail lRet = new BindingDetail();
		List lList = new ArrayList();
  		
  		DBconnection lConn = null;
  		
  		try {
  			lConn = new DBconnection();
  			// Built from the whole request body. It is used later for applyResultCriteria and the
  			// name and key comparisons.
  			Qualifiers lQualifiers = new Qualifiers(body);
  			
  			if(body.getFind_tModel() != null) {
  				// Reuses the public find_tModel, so that search's own sorting and result criteria
  				// shape which tModels are used. Each returned tModel key is mapped back to its
  				// asset, and that asset's ports become templates.
  				TModelList lTModelList = find_tModel(body.getFind_tModel());
  				TModelInfo [] lInfos = lTModelList.getTModelInfos().getTModelInfo();
  				
  				for(int i = 0; i < lInfos.length; i++) {
  					TModelInfo lInfo = lInfos[i];
					// The tModel key is resolved to an EntityUUID, and its entity ID, as a string,
					// is the asset ID passed to getEntity.
					EntityUUID lUUID = KeyGenerator.getEntityUUID(3, lInfo.getTModelKey());
					Asset lAsset = UDDISubsystem.getInstance().getEntity(String.valueOf(lUUID.getEntityID()));
					// getBindingTemplate appends to the list it is given and returns that same
					// list, so templates build up across every tModel in the loop.
					lTemplateList = getBindingTemplate(lConn, lTemplateList, lAsset);
  				}
  			}
  			else if(body.getTModelBag() != null) {  			  			  				
				URI[] lURIs = body.getTModelBag().getTModelKey();
  								
  				for(int i = 0; i < lURIs.length; i++) {
 					EntityUUID lUUID = KeyGenerator.getEntityUUID(3, lURIs[i]);
 					Asset lAsset = UDDISubsystem.getInstance().getEntity(String.valueOf(lUUID.getEntityID()));
 					lTemplateList = getBindingTemplate(lConn, lTemplateList, lAsset);
  				}
  			}
  			else if(body.getCategoryBag() != null) {
				 // Category search: the hits from findEntity are cut down by the request's result
				 // criteria before they are expanded into templates. No sorting step is applied
				 // here.
				 lSubCriteria = mImplUtil.buildCategorySearchTerms(lSubCriteria, lQualifiers, body.getCategoryBag(), 3);
				 lList = lQualifiers.applyResultCriteria(UDDISubsystem.getInstance().findEntity(
									   		body.getAuthInfo(), lSubCriteria, "201"));	
  			}
  			else if(body.getServiceKey() != null) {
  				// A service key names one asset. It is queued in lList with no further filtering,
  				// and each of its ports becomes a template in the loop below.
  				EntityUUID lUUID = KeyGenerator.getEntityUUID(3, body.getServiceKey());
  				Asset lAsset = UDDISubsystem.getInstance().getEntity(String.valueOf(lUUID.getEntityID()));
  				lList.add(lAsset);
  			}
  			
  			// Only the category and serviceKey branches fill lList. After either tModel branch the
  			// list is still empty and this loop does nothing.
  			for(int i = 0; i < lList.size(); i++) {
  				lTemplateList = getBindingTemplate(lConn, lTemplateList, (Asset)lList.get(i));
  			}
  		}		  		
  		catch (Exception e) {
  			e.printStackTrace();
  			// This also covers failures raised inside the nested find_tModel call. The connection
  			// is still released by the finally block.
  			FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Unable to retrieve binding template.", e, IDefines.API_VERSION_3);
  		}
  		finally {
  			if(lConn != null) {
  				lConn.cleanup();
  			}
  		}  		
  		
  		// toArray with a zero-length typed array returns a BindingTemplate array sized to the
  		// list, so no matches gives an empty array rather than null.
  		lRet.setBindingTemplate((BindingTemplate []) lTemplateList.toArray(new BindingTemplate [0]));
  		return lRet;  		 
    }   
    
    /**
     * Reads the port addresses stored in the asset's internal.wsdl.summary metadata and appends
     * one BindingTemplateAsset per address, using the position j as its index. Example: an asset
     * with three recorded port addresses adds templates indexed 0, 1 and 2. get_bindingDetail
     * builds a template the same way from a key's locator.
     */
    private List getBindingTemplate(DBconnection pConn, List pTemplateList, Asset pAsset) {
    	MetadataEntityImpl lImpl = new MetadataEntityImpl(pConn, pAsset);
    	// Only the number of values found matters here. The address strings themselves are never
    	// passed to the templates.
    	String [] lPortAddresses = lImpl.findValues(MetadataFactory.getInstance().getMetadataEntryType(pConn, "internal.wsdl.summary"), 
    												"/custom-data/wsdl-summary/services/service/ports/port/port-address");
    										
    	// create unique binding templates per port
  		for(int j = 0; j < lPortAddresses.length; j++) {
  			BindingTemplate lTemplate = new BindingTemplateAsset(pAsset, j);
  			pTemplateList.add(lTemplate);
  		}
    	
    	return pTemplateList;
    }
    
    /**
     * Builds category and name terms, searches, then sorts and trims the hits. Each hit must pass
     * the name, identifier-bag and tModel-bag checks in turn. A synthesized default business may
     * be appended at the end.
     */
    public org.sellevan.apiv3.types.BusinessList find_business(org.sellevan.apiv3.types.Find_business body) throws java.rmi.RemoteException, org.sellevan.apiv3.types.DispositionReport {
	   	FaultFactory.getInstance().checkServerConfiguration(3);
	   	
		List lBusInfoList = new ArrayList();
		BusinessList lRet = new BusinessList();
		BusinessInfos lBusInfos = new BusinessInfos();
		SearchTermGroup lSubCriteria = new SearchTermGroup(); 
  		 
		try {
			Qualifiers lQualifiers = new Qualifiers(body);
			// Both builders take the group and return it, so the category terms and name terms
			// accumulate in the same lSubCriteria.
			lSubCriteria = mImplUtil.buildCategorySearchTerms(lSubCriteria, lQualifiers, body.getCategoryBag(), 3);
			// A null name array becomes an empty String array through the catch in
			// convertToString.
			lSubCriteria = mImplUtil.buildNameSearchTerms(lSubCriteria, lQualifiers, convertToString(body.getName()));
		
			List lList = UDDISubsystem.getInstance().findEntity(
									   		body.getAuthInfo(), lSubCriteria, "200");
						
			// Result criteria are applied to the sorted hits, before the name, identifier and
			// tModel filters below. find_tModel, by contrast, applies them last.
			lList = lQualifiers.applyResultCriteria(mImplUtil.sortList(lQualifiers, lList));

	  		for(int j = 0; j < lList.size(); j++) {
	  			Asset lAsset = (Asset)lList.get(j);
	  			boolean lTModelMatch = false;
    		
	    		// Names are checked again on each asset with the same qualifiers, after the store
	    		// search has already used the name terms.
	    		if(lQualifiers.compareNames(body.getName(), lAsset.getName(), 3)) {	
					BusinessEntityAsset lEntity = new BusinessEntityAsset(lAsset);
					// The identifier bag is checked only when the request has one. A mismatch
					// drops this business through continue.
					if( (body.getIdentifierBag() != null) && 
		                (!lQualifiers.compareIdentifierBags(body.getIdentifierBag(), lEntity.getIdentifierBag(), 3)) ) {
						continue;
	            	}
					
					BusinessServices lServices = lEntity.getBusinessServices();
					
					// A business with services is kept only if one of its services has binding
					// templates that satisfy the tModel bag. A business whose services array is
					// null is kept without any tModel check. Example: the bag holds key K and the
					// second of two services has K, so the business is added once.
					if(lServices != null && lServices.getBusinessService() != null) {						
						for(int x = 0; x < lServices.getBusinessService().length; x++) {
							BusinessService lService = lServices.getBusinessService()[x];
							lTModelMatch = hasTModel(body.getTModelBag(), lService.getBindingTemplates(), lQualifiers);
							
							if(lTModelMatch) {
								lBusInfoList.add(lEntity.getBusinessInfo());
								// break stops the business from being added again for later
								// matching services.
								break;
							}
						}
					}
					else {
						lBusInfoList.add(lEntity.getBusinessInfo());
					}
				}
			}
			
			// account for default 'business'			
			if(UDDI_BindingImpl.getInstance().getDefaultBusiness() == null) {
			
			// constructDefaultBusinessDetail runs its own search for services, so this branch
			// costs an extra findEntity call on every request that reaches it.
			BusinessDetail lDetail = constructDefaultBusinessDetail();
			Name lDefaultName = lDetail.getBusinessEntity()[0].getName()[0];
			// With no requested name, the default business counts as found. Otherwise the name
			// comparison below decides.
			boolean lFound = body.getName() == null ? true : false;
			
				if(lQualifiers.compareNames(body.getName(), lDefaultName.get_value(), 3)) {
					lFound = true;
				}
			
				// Any category or identifier bag in the request keeps the default business out of
				// the results.
				if(lFound && body.getCategoryBag() == null && body.getIdentifierBag() == null) {
					BusinessInfo lInfo = BusinessEntityAsset.getBusinessInfo(lDetail.getBusinessEntity()[0]);
					boolean lTModelMatch = false;
					BusinessServices lServices = lDetail.getBusinessEntity()[0].getBusinessServices();
												
					// Without tModel keys the default business is added directly. With keys, one
					// of its services must match, the same rule used for stored businesses.
					if((body.getTModelBag()== null) || (body.getTModelBag().getTModelKey() == null)) {
						lBusInfoList.add(lInfo);
					}
					else {
						if(lServices != null && lServices.getBusinessService() != null) {
						
							for(int x = 0; x < lServices.getBusinessService().length; x++) {
								BusinessService lService = lServices.getBusinessService()[x];
								lTModelMatch = hasTModel(body.getTModelBag(), lService.getBindingTemplates(), lQualifiers);
								
								if(lTModelMatch) {
									lBusInfoList.add(lInfo);
									break;
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
  			FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Unable to retrieve businesses.", e, IDefines.API_VERSION_3);
		}
		
		// An empty match list yields an empty BusinessInfo array inside the returned list.
		lBusInfos.setBusinessInfo((BusinessInfo []) lBusInfoList.toArray(new BusinessInfo [0]));		
		lRet.setBusinessInfos(lBusInfos);
		return lRet;		
    }   
    
    /**
     * Resolves the business key to an asset and collects its "related" assets, PRIMARY ones first
     * and then SECONDARY ones. It keeps only those whose asset type lists "200" among its
     * archetype IDs and reports each kept one's key, name and description.
     */
    public org.sellevan.apiv3.types.RelatedBusinessesList find_relatedBusinesses(org.sellevan.apiv3.types.Find_relatedBusinesses body) throws java.rmi.RemoteException, org.sellevan.apiv3.types.DispositionReport {
    	DBconnection lConn = null;
	   	FaultFactory.getInstance().checkServerConfiguration(3);
	   		
		Asset lAsset = null;
		RelatedBusinessesList lRelatedList = new RelatedBusinessesList();		
		// The key is echoed before the lookup, so even the early return for ID "0" carries it.
		lRelatedList.setBusinessKey(body.getBusinessKey());
				
		List lBusInfoList = new ArrayList();
		RelatedBusinessInfos lInfos = new RelatedBusinessInfos();
		
		try {
			lConn = new DBconnection();
			// The key string is parsed directly into an EntityUUID, not through KeyGenerator as
			// find_binding and the get_ calls do.
			EntityUUID lUUID = new EntityUUID(body.getBusinessKey().toString());
			String lID = String.valueOf(lUUID.getEntityID());
			
			// This returns before RelatedBusinessInfos is set, so the reply holds only the key.
			// The finally block still releases the connection.
			if(lID.equals("0")) {
				return lRelatedList;
			}
			
			lAsset = UDDISubsystem.getInstance().getEntity(lID);		
			
			// If no asset is found, nothing is collected and the reply carries an empty
			// RelatedBusinessInfos array.
			if(lAsset != null) {			
				List lAssets = new ArrayList();
				List lSecondaryAssets = new ArrayList();
				lSecondaryAssets = lAsset.getRelatedAssets(lConn, "related", "SECONDARY");
				lAssets = lAsset.getRelatedAssets(lConn, "related", "PRIMARY");
	  		
				// Secondary relations are appended after the primary ones, so primary-related
				// businesses come first in the reply.
				lAssets.addAll(lSecondaryAssets);
	  		
				for(int i = 0; i < lAssets.size(); i++) {				
					RelatedBusinessInfo lBusInfo = new RelatedBusinessInfo();		
					Asset lRelAsset = (Asset)lAssets.get(i);
					AssetType lType = AssetTypeFactory.getInstance().get(lConn, lRelAsset.getTypeID());
					boolean lFound = false;
	    		
					for(int j = 0; j < lType.getArcheTypeIDs().length; j++) {
						// Compared against "200", the same value find_business passes to
						// findEntity. The inner loop stops at the first archetype that matches.
						if(lType.getArcheTypeIDs()[j] == Long.parseLong("200")) {
							lFound = true;
							break;
						}
					}
	    		
					if(lFound) {
						BusinessEntityAsset lEntity = new BusinessEntityAsset(lRelAsset);
						lBusInfo.setBusinessKey(lEntity.getBusinessKey());
						lBusInfo.setName(lEntity.getName());
						lBusInfo.setDescription(lEntity.getDescription());
						lBusInfoList.add(lBusInfo);
					}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
  			FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Unable to retrieve related businesses.", e, IDefines.API_VERSION_3);
		}
		finally {
			if(lConn != null) {
				lConn.cleanup();
			}
		}
		
	 	lInfos.setRelatedBusinessInfo((RelatedBusinessInfo []) lBusInfoList.toArray(new RelatedBusinessInfo [0]));
		lRelatedList.setRelatedBusinessInfos(lInfos);
	 	return lRelatedList;
    }    
        	
    /**
     * Searches services by category and name, and optionally limits them to a business through the
     * configured relationship. Each hit is then filtered by name and tModel bag, and by the
     * business's related assets when a business key is given.
     */
    public org.sellevan.apiv3.types.ServiceList find_service(org.sellevan.apiv3.types.Find_service body) throws java.rmi.RemoteException, org.sellevan.apiv3.types.DispositionReport {
	   	FaultFactory.getInstance().checkServerConfiguration(3);
		ServiceList lRet = new ServiceList();
		ServiceInfos lInfos = new ServiceInfos();
		List lServices = new ArrayList();
		SearchTermGroup lSubCriteria = null;
		EntityUUID lUUID = null;
		// Holds the default business asset's ID, or 0 when none is configured. It is compared with
		// the requested business key's entity ID below.
		long lDefaultID = UDDI_BindingImpl.getInstance().getDefaultBusiness() != null ? 
						  UDDI_BindingImpl.getInstance().getDefaultBusiness().getID() : 0;
		
		DBconnection lConn = null;
		
  		try {
  			lConn = new DBconnection();
  			Qualifiers lQualifiers = new Qualifiers(body);
							
			// lSubCriteria starts as null here, unlike the other find operations, so the group
			// used from now on is whatever the builders return.
			lSubCriteria = mImplUtil.buildCategorySearchTerms(lSubCriteria, lQualifiers, body.getCategoryBag(), 3);		
			lSubCriteria = mImplUtil.buildNameSearchTerms(lSubCriteria, lQualifiers, convertToString(body.getName()));

		  	if(body.getBusinessKey() != null) {				
			  	lUUID = new EntityUUID(body.getBusinessKey().toString());
			  	
				// only add search term if business is not the default business or a legacy
			  	if(lUUID.getEntityID() > 0 && lDefaultID != lUUID.getEntityID()) {
			  		lSubCriteria.addSearchTerm("relatedAsset." + mRelationshipName, 
			  								   String.valueOf(lUUID.getEntityID()));
			  	}
			  }
		
			// Result criteria are applied before sorting here, the reverse of find_business.
			List lList = lQualifiers.applyResultCriteria(UDDISubsystem.getInstance().findEntity(
							body.getAuthInfo(), lSubCriteria, "201"));
	  		
	  		lList = mImplUtil.sortList(lQualifiers, lList);
	  		
	  		for(int j = 0; j < lList.size(); j++) {
	  			ServiceInfo lInfo = new ServiceInfo();
	  			Asset lAsset = (Asset) lList.get(j);
	  			boolean lTModelMatch = false;
	  			
	  			if(lQualifiers.compareNames(body.getName(), lAsset.getName(), 3)) {	  					
		  			BindingTemplates lTemplates = null;
	  				
	  				// WSDL-backed assets are wrapped directly. Other assets go through the legacy
	  				// mapper, whose results are cast to the reply types.
	  				if(MapperFactory.isWsdlAsset(lAsset)) {
						BusinessServiceAsset lEntity = new BusinessServiceAsset(lAsset);	  								  					
	  					lInfo = lEntity.getServiceInfo();
	  					lTemplates = lEntity.getBindingTemplates();
	  					lTModelMatch = hasTModel(body.getTModelBag(), lTemplates, lQualifiers);
	  				}
	  				else {
	  					BusinessServiceMapper lEntity = new BusinessServiceMapper(lAsset, 3);
	  					lInfo = (ServiceInfo) lEntity.getServiceInfo();
	  					lTemplates = (BindingTemplates) lEntity.getBindingTemplates();
	  					lTModelMatch = hasTModel(body.getTModelBag(), lTemplates, lQualifiers);
	  				}
					
					if(body.getBusinessKey() != null) {						
						// The service's PRIMARY related assets under the configured relationship
						// decide whether it belongs to the requested business.
						List lBusinessList = lAsset.getRelatedAssets(lConn, mRelationshipName, "PRIMARY");
					
						// for default business, include legacy and wsdl assets
						if(lBusinessList.size() == 0 && lDefaultID == lUUID.getEntityID()) {
							// On this path the tModel match is not checked, and the service info
							// keeps the business key set by the mapper or wrapper.
							lServices.add(lInfo);
						}
						else if(lBusinessList.size() > 0 && lTModelMatch) {
							// The service is added only when one of its related businesses has the
							// requested entity ID. The requested key is then written into the
							// info, and break prevents the service being added twice.
							for(int i = 0; i < lBusinessList.size(); i++) {	
								if(lUUID.getEntityID() == ((Asset) lBusinessList.get(i)).getID()) {	    	  	
			  						lInfo.setBusinessKey(body.getBusinessKey());
									lServices.add(lInfo);
								break;
								}
							}
						}  		
					}
					else {
						// With no business key, only the tModel bag decides.
						if(lTModelMatch) {
							lServices.add(lInfo);
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
  			FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Unable to retrieve business services.", e, IDefines.API_VERSION_3);
		}
		finally {
			if(lConn != null) {
				lConn.cleanup();
			}
		}
		
		lInfos.setServiceInfo((ServiceInfo []) lServices.toArray(new ServiceInfo [0]));		
		lRet.setServiceInfos(lInfos);
		return lRet;
    }  
    
    /**
     * Starts as true when the bag or its keys are missing or empty, and false otherwise. For each
     * requested key in order: a key found among the templates' tModel keys sets true, and stops
     * the loop if orAllKeys is 1. A key that is missing sets false and stops the loop if
     * andAllKeys is 1; otherwise it changes nothing. Example: keys B then A, templates hold only
     * A, neither flag set: B changes nothing, A sets true, so the result is true.
     */
    private boolean hasTModel(TModelBag pTModelBag, BindingTemplates pTemplates, Qualifiers pQualifiers) {
		boolean lMatched = pTModelBag == null || pTModelBag.getTModelKey() == null || 
						   pTModelBag.getTModelKey().length == 0 ? true : false;
		List lLocalList = new ArrayList();
		List lModelList = new ArrayList();
		
		if(pTModelBag != null && pTModelBag.getTModelKey() != null) {
	  		for(int i = 0; i < pTModelBag.getTModelKey().length; i++) {
	  			String lKey = pTModelBag.getTModelKey()[i].toString();
	  			lModelList.add(lKey);
	  		}
	  	}
					
		// The templates are read only when the request has keys, so with no keys pTemplates is
		// never touched.
		if(lModelList.size() > 0) {		
			for(int x = 0; x < pTemplates.getBindingTemplate().length; x++) {
				BindingTemplate lTemplate = pTemplates.getBindingTemplate()[x];

				if(lTemplate != null) {						
					TModelInstanceDetails lDetails = 
						lTemplate.getTModelInstanceDetails();
	
					for(int y = 0; y < lDetails.getTModelInstanceInfo().length; y++) {
						String lKey = 
							lDetails.getTModelInstanceInfo()[y].getTModelKey().toString();
						lLocalList.add(lKey);
					}
				}
			}
		}
				
		for(int i = 0; i < lModelList.size(); i++) {
			if(lLocalList.contains(lModelList.get(i))) {
				if(pQualifiers.orAllKeys() == 1) {
					lMatched = true;
					break;
				}
				
				lMatched = true;
			}
			else if(pQualifiers.andAllKeys() == 1) {					
					lMatched = false;
					break;
			}
		}
				
    	return lMatched;
    }      
        
    /**
     * Merges three sources into one list. The first is stored assets, each WSDL asset expanding
     * into one tModel per binding and one per port type. The second is canonical tModels from the
     * factory, and the third is categorization types. The merged list is sorted and trimmed by
     * result criteria once, at the end.
     */
    public org.sellevan.apiv3.types.TModelList find_tModel(org.sellevan.apiv3.types.Find_tModel body) throws java.rmi.RemoteException, org.sellevan.apiv3.types.DispositionReport {
			   	    	
   		FaultFactory.getInstance().checkServerConfiguration(3);
   	 	TModelList lRet = new TModelList();
	 	TModelInfos lInfos = new TModelInfos();
	 	List lServices = new ArrayList();
	 	List lSortedCoallescedList = new ArrayList();
		SearchTermGroup lSubCriteria = new SearchTermGroup();
		Qualifiers lQualifiers = new Qualifiers(body); 		
  		DBconnection lConn = null;
  		
  		try {
  			lConn = new DBconnection();
  			// A missing name becomes the empty string, which the length checks below treat as
  			// matching every name.
  			String lName = body.getName() != null ? body.getName().get_value() : "";
  			lSubCriteria = mImplUtil.buildCategorySearchTerms(lSubCriteria, lQualifiers, body.getCategoryBag(), 3);		
			lSubCriteria = mImplUtil.buildTModelSearchTerms(lSubCriteria, null, lQualifiers, lName);
  		
	  		List lList = UDDISubsystem.getInstance().findEntity(body.getAuthInfo(), lSubCriteria, "201");
		
			for(int j = 0; j < lList.size(); j++) {
	  			Asset lAsset = (Asset) lList.get(j);
	  			TModelAsset lEntity = null;
	  			MetadataEntityImpl lImpl = new MetadataEntityImpl(lConn, lAsset);
	  			// Both metadata reads happen before the WSDL check, so they also run for assets
	  			// that take the non-WSDL branch.
	  			String [] lBindings = lImpl.findValues(MetadataFactory.getInstance().getMetadataEntryType(lConn, "internal.wsdl.summary"), 
	  												   "/custom-data/wsdl-summary/bindings/binding/binding-localname");
    			String [] lPortTypes = lImpl.findValues(MetadataFactory.getInstance().getMetadataEntryType(lConn, "internal.wsdl.summary"), 
    													"/custom-data/wsdl-summary/porttypes/porttype/porttype-localname");

	  			if(MapperFactory.isWsdlAsset(lAsset)) {
	  				if(lBindings != null && lBindings.length > 0) {
			  			for(int i = 0; i < lBindings.length; i++) {
			  				boolean lMatched = false;
			  							  			
							// The key type and the index i together identify this binding's tModel
							// within the asset. The port-type loop below uses its own key type
							// with the same indexes.
							lEntity = new TModelAsset(lAsset, EntityUUID.TYPE_TMODEL_BINDING, i);
							
							if(lName.length() > 0) {
			  					String lBindingName = lBindings[i];
				  				// The name is matched against the binding's local name, not the
				  				// asset name.
				  				lMatched = lQualifiers.compareStrings(lName, lBindingName);
							}
							else {
								lMatched = true;
							}
			  					  						
					  		// The category check and then the identifier check run only while the
					  		// tModel is still matching, so a failed name skips both.
					  		if((body.getCategoryBag() != null) && lMatched) {
					  			lMatched = lQualifiers.compareCategoryBags(body.getCategoryBag(), lEntity.getCategoryBag(), 3);
					  		}
		  			
							if((body.getIdentifierBag() != null) && lMatched) {
								lMatched = lQualifiers.compareIdentifierBags(body.getIdentifierBag(), lEntity.getIdentifierBag(), 3);
							}
		  					
							if(lMatched) {
								lServices.add(lEntity.getTModelInfo());
							}
			  			}
			  		}

					// Same steps as the binding loop, applied to each port type's local name.
					if(lPortTypes != null && lPortTypes.length > 0) {
			  			for(int i = 0; i < lPortTypes.length; i++) {
			  				boolean lMatched = false;
							lEntity = new TModelAsset(lAsset, EntityUUID.TYPE_TMODEL_PORTTYPE, i);
							
							if(lName.length() > 0) {
			  					String lPortTypeName = lPortTypes[i];
				  				lMatched = lQualifiers.compareStrings(lName, lPortTypeName);
							}
							else {
								lMatched = true;
							}
			  							  			
					  		if((body.getCategoryBag() != null) && lMatched) {
					  			lMatched = lQualifiers.compareCategoryBags(body.getCategoryBag(), lEntity.getCategoryBag(), 3);
					  		}
		  			
							if((body.getIdentifierBag() != null) && lMatched) {
								lMatched = lQualifiers.compareIdentifierBags(body.getIdentifierBag(), lEntity.getIdentifierBag(), 3);
							}
		  					
							if(lMatched) {
								lServices.add(lEntity.getTModelInfo());
							}	  			
			  			}
					}
	  			}
	  			else {
					// A non-WSDL asset yields one binding-type tModel at index 0. Only the
					// identifier bag is checked for it here.
					lEntity = new TModelAsset(lAsset, EntityUUID.TYPE_TMODEL_BINDING, 0);
	  				
	  				if(body.getIdentifierBag() != null) {
						if(lQualifiers.compareIdentifierBags(body.getIdentifierBag(), lEntity.getIdentifierBag(), 3)) {
							lServices.add(lEntity.getTModelInfo());
						}
					}
					else {
						lServices.add(lEntity.getTModelInfo());
					}
	  			}
			}
			
			lSortedCoallescedList.addAll(lServices);

			// A canonical tModel is kept if its category bag matches. It is also kept if
			// hasCategory accepts the request bag and the identifier bag is absent or matches.
			// hasCategory accepts a null bag, so a request with no category bag and no identifier
			// bag keeps every canonical tModel the factory returns.
			TModel [] lCanArr = CanonicalTModelFactory.getInstance().findCanonicalTModels(body);
			
			List lCanInfos = new ArrayList();
			
			if(lCanArr != null) {
				for(int i = 0; i < lCanArr.length; i++) {
					TModelXml lXML = (TModelXml) lCanArr[i];
					
					if(lQualifiers.compareCategoryBags(body.getCategoryBag(), lXML.getCategoryBag(), 3) || 
					  (hasCategory(body.getCategoryBag(), CanonicalTModelFactory.TMODEL_UDDI_ORG_TYPES.getV2Key()) && 
					   ((body.getIdentifierBag() ==  null || 
					   (body.getIdentifierBag() !=  null && lXML.getIdentifierBag() != null &&
					   	lQualifiers.compareIdentifierBags(body.getIdentifierBag(), lXML.getIdentifierBag(), 3)))))) {
						lCanInfos.add(lXML.getTModelInfo());
					}
				}
												
				lSortedCoallescedList.addAll(lCanInfos);
			}
			
			// The categorization-type search terms are built from the whole request body.
			SearchTermGroup lCatSearchTerms = mImplUtil.buildCategoryTypeSearchTermGroup(body);			
			CategorizationType [] lCatTypes = CategorizationFactory.getInstance().findCategorizationTypes(lConn, lCatSearchTerms); 			
			
			if(lCatTypes != null) {
				for(int i = 0; i < lCatTypes.length; i++) {
					CategorizationType lType = lCatTypes[i];
					boolean lIsCanonical = false;
					
					for(int j = 0; j < lType.getExternalIDs().length; j++) {
		    			String lID = lType.getExternalIDs()[j];
		    			
		    			// A type is marked canonical as soon as any one of its external IDs is a
		    			// canonical tModel key. The condition below then excludes it.
		    			if(CanonicalTModelFactory.getInstance().isCanonicalTModel(lID)) {
		    				lIsCanonical = true;
		    				break;
		    			}
	    			}
	    			
					TModelCategorization lTModelCat = new TModelCategorization(lType);
					
    				// Grouping: (category bags match OR hasCategory accepts) AND the type is not
    				// canonical AND the identifier bag is absent or matches.
    				if((lQualifiers.compareCategoryBags(body.getCategoryBag(), lTModelCat.getCategoryBag(), 3) ||	    				
    					hasCategory(body.getCategoryBag(), CanonicalTModelFactory.TMODEL_UDDI_ORG_TYPES.getV2Key().toString())) && !lIsCanonical &&
						((body.getIdentifierBag() ==  null || 
					    (body.getIdentifierBag() !=  null && lTModelCat.getIdentifierBag() != null &&
						 lQualifiers.compareIdentifierBags(body.getIdentifierBag(), lTModelCat.getIdentifierBag(), 3))))) {

		    			lSortedCoallescedList.add(lTModelCat.getTModelInfo());
		    		}		    			
				}
			}
								
			// Sorting and result criteria act on the merged list, so any limit they apply covers
			// asset, canonical and categorization entries together.
			lSortedCoallescedList = lQualifiers.applyResultCriteria(mImplUtil.sortList(lQualifiers, lSortedCoallescedList));
						
			lInfos.setTModelInfo((TModelInfo []) lSortedCoallescedList.toArray(new TModelInfo [0]));		
			lRet.setTModelInfos(lInfos);
		}
  		catch (Exception e) {
  			e.printStackTrace();
  			FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Unable to retrieve tmodels for service assets.", e, IDefines.API_VERSION_3);
  		}
  		finally {
  			if(lConn != null) {
  				lConn.cleanup();
  			}
  		}

		return lRet;
    }   
    
    /**
     * Returns true when the bag is null or has no keyed references. Otherwise it returns true only
     * if some reference's tModel key equals pTModel, ignoring case. Example: a bag holding only
     * one other key returns false, while a bag holding pTModel in different case returns true.
     */
    private boolean hasCategory(CategoryBag pBag, String pTModel) {
    	boolean lMatched = false;
    	
    	if(pBag != null && pBag.getKeyedReference() != null) {
	    	for(int i = 0; i < pBag.getKeyedReference().length; i++) {
	    		KeyedReference lRef = pBag.getKeyedReference()[i];
	    		if(lRef.getTModelKey().toString().equalsIgnoreCase(pTModel)) {
	    			lMatched = true;
	    			break;
	    		}
	    	}
    	}
    	else {
    		lMatched = true;
    	}
    	
    	return lMatched;   	    		
    }
            
    /**
     * Each key is resolved to an asset, and a template is built from the key's locator. Keys whose
     * asset is not found are skipped without error. An exception on any key goes to throwFault.
     */
    public org.sellevan.apiv3.types.BindingDetail get_bindingDetail(org.sellevan.apiv3.types.Get_bindingDetail body) throws java.rmi.RemoteException, org.sellevan.apiv3.types.DispositionReport {
	   	FaultFactory.getInstance().checkServerConfiguration(3);
		BindingDetail lDetail = new BindingDetail();   
		List lTemplates = new ArrayList();	
		
		for(int i = 0; i < body.getBindingKey().length; i++) {
			Asset lAsset = new Asset();
			URI lURI = body.getBindingKey(i);
			
			try {
				EntityUUID lUID = KeyGenerator.getEntityUUID(3, lURI);
				// Appending "" converts the entity ID to the string form getEntity takes, as
				// String.valueOf does elsewhere.
				lAsset = UDDISubsystem.getInstance().getEntity(lUID.getEntityID() + "");
				
				if(lAsset != null) {
					BindingTemplate lTemplate = new BindingTemplateAsset(lAsset, lUID.getLocator());		
					lTemplates.add(lTemplate);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
	  			FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Unable to retrieve binding detail.", e, IDefines.API_VERSION_3);
			}
		}
		
		BindingTemplate [] lTemplateArray = new BindingTemplate[lTemplates.size()];
		lTemplates.toArray(lTemplateArray);
		lDetail.setBindingTemplate(lTemplateArray);
	 	return lDetail;
    }     
        
    /**
     * A key whose entity ID is "0" gives the synthesized default business if its key type is
     * TYPE_BUSINESS; any other type raises an exception that becomes a fault. Other IDs load the
     * asset and wrap it as a BusinessEntityAsset.
     */
    public org.sellevan.apiv3.types.BusinessDetail get_businessDetail(org.sellevan.apiv3.types.Get_businessDetail body) throws java.rmi.RemoteException, org.sellevan.apiv3.types.DispositionReport {
	   	FaultFactory.getInstance().checkServerConfiguration(3);

		BusinessDetail lDetail = new BusinessDetail();
		List lEntities = new ArrayList();
		
		for(int i = 0; i < body.getBusinessKey().length; i++) {
			Asset lAsset = new Asset();
			URI lURI = body.getBusinessKey(i);
			
			try {
				EntityUUID lUUID = new EntityUUID(lURI.toString());
				String lID = String.valueOf(lUUID.getEntityID());
				
				if(lID.equals("0")) {
					if(lUUID.getKeyType() == EntityUUID.TYPE_BUSINESS) {
						BusinessDetail lBusDetail = constructDefaultBusinessDetail();
						lEntities.add(lBusDetail.getBusinessEntity()[0]);
					}
					else {
						throw new Exception("Business Entity with key " + body.getBusinessKey(i) + " does not exist.");
					}
				}
				else {
					lAsset = UDDISubsystem.getInstance().getEntity(lID);
					BusinessEntity lEntity = new BusinessEntityAsset(lAsset);
					lEntities.add(lEntity);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
	  			FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Unable to retrieve business detail.", e, IDefines.API_VERSION_3);
			}
		}
		
		lDetail.setBusinessEntity((BusinessEntity []) lEntities.toArray(new BusinessEntity [0]));
	    return lDetail;
    }     
    
    /**
     * Takes the key, name and description from the configured default business asset, or from the
     * product branding when none is configured. The services are those found by searching for
     * assets with no relation under the configured relationship name. WSDL assets are wrapped
     * directly; others are copied field by field from the legacy mapper.
     */
    private BusinessDetail constructDefaultBusinessDetail() {
    	BusinessDetail lRet = new BusinessDetail();		
		BusinessServices lServices = new BusinessServices();
		List lServiceList = new ArrayList();
		List lList = new ArrayList();
		SearchTermGroup lSubCriteria = new SearchTermGroup(); 
		BusinessEntity lBusEnt = new BusinessEntity();
		
		Asset lDefaultAsset = UDDI_BindingImpl.getInstance().getDefaultBusiness();
		
		if(lDefaultAsset != null) {
			// The key is generated from the default asset. The branch below passes null to
			// KeyGenerator.getKey instead.
			lBusEnt.setBusinessKey((URI) KeyGenerator.getKey(3, lDefaultAsset, EntityUUID.TYPE_BUSINESS));			
			lBusEnt.setDescription(new Description [] { 
					new Description(lDefaultAsset.getDescription())});
			lBusEnt.setName(new Name[] { new Name(lDefaultAsset.getName())});
		}
		else {
			lBusEnt.setBusinessKey((URI) KeyGenerator.getKey(3, null, EntityUUID.TYPE_BUSINESS));	
			lBusEnt.setDescription(new Description [] { new Description (
					ProductBranding.getString("product.name.long") + " UDDI Interface")});
			lBusEnt.setName(new Name [] { new Name(ProductBranding.getString("product.name.long"))});
		}
		
		lSubCriteria.addSearchTerm("nonRelatedAsset." + mRelationshipName, "0");
		
		try {
			// The search is made with null authInfo rather than the caller's.
			lList = UDDISubsystem.getInstance().findEntity(null, lSubCriteria, "201");
			
			for(int i = 0; i < lList.size(); i++) {
				Asset lAsset = (Asset) lList.get(i);
				
				if(MapperFactory.isWsdlAsset(lAsset)) {
					BusinessService lEntity = new BusinessServiceAsset(lAsset);
					lServiceList.add(lEntity);
				}
				else {
					// Each mapper value is cast to its reply type before being set on a plain
					// BusinessService.
					BusinessServiceMapper lEntity = new BusinessServiceMapper(lAsset, 3);					
					BusinessService lService = new BusinessService();
					lService.setName((Name[]) lEntity.getName());
					lService.setDescription((Description[]) lEntity.getDescription());
					lService.setBindingTemplates((BindingTemplates) lEntity.getBindingTemplates());
					lService.setCategoryBag((CategoryBag) lEntity.getCategoryBag());
					lService.setServiceKey((URI) lEntity.getServiceKey());
					lService.setBusinessKey((URI) lEntity.getBusinessKey());
					lServiceList.add(lService);
				}
			}
		}
		catch (Exception e) {
			// A failed search is only printed. The business is still returned with whatever
			// services were collected before the failure.
			e.printStackTrace();
	  	}
	  	
		lServices.setBusinessService((BusinessService[]) lServiceList.toArray(new BusinessService[0]));
		lBusEnt.setBusinessServices(lServices);
		lRet.setBusinessEntity(new BusinessEntity[] { lBusEnt});
	    return lRet;
    }
    
    /**
     * All keys are sent to getEntityByKey in one call. Each returned entity's created and modified
     * dates are turned into calendars, and its display name becomes the entity key.
     */
    public org.sellevan.apiv3.types.OperationalInfos get_operationalInfo(org.sellevan.apiv3.types.Get_operationalInfo body) throws java.rmi.RemoteException, org.sellevan.apiv3.types.DispositionReport {
	   	FaultFactory.getInstance().checkServerConfiguration(3);
		List lKeys = new ArrayList();
		List lInfos = new ArrayList();
		OperationalInfos lOpInfos = new OperationalInfos();
		
		for(int i = 0; i < body.getEntityKey().length; i++) {
			lKeys.add(body.getEntityKey()[i].toString());
		}
		
		try {
			BaseEntity [] lEntities = UDDISubsystem.getInstance().getEntityByKey(lKeys);
			
			for(int i = 0; i < lEntities.length; i++) {
				BaseEntity lEntity = lEntities[i];
				OperationalInfo lInfo = new OperationalInfo();
			
				GregorianCalendar lCal = new GregorianCalendar();
				lCal.setTime(lEntity.getCreatedDate());
				lInfo.setCreated(lCal);
				
				// A new calendar is made, so created and modified do not share one object.
				lCal = new GregorianCalendar();
				lCal.setTime(lEntity.getModifiedDate());
				lInfo.setModified(lCal);
				
				// The entity key is parsed from the display name. A name that is not a valid URI
				// throws, and the whole call faults.
				lInfo.setEntityKey(new URI(lEntity.getDisplayName()));
				lInfos.add(lInfo);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
  			FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Unable to retrieve operation info.", e, IDefines.API_VERSION_3);
		}
		
		lOpInfos.setOperationalInfo((OperationalInfo[]) 
											lInfos.toArray(new OperationalInfo [0]));
	    return lOpInfos;
    }
    
    /**
     * A null key array returns a detail with an empty service array. Every asset found is wrapped
     * as a BusinessServiceAsset, with no WSDL or legacy split as in find_service.
     */
    public org.sellevan.apiv3.types.ServiceDetail get_serviceDetail(org.sellevan.apiv3.types.Get_serviceDetail body) throws java.rmi.RemoteException, org.sellevan.apiv3.types.DispositionReport {
	   	FaultFactory.getInstance().checkServerConfiguration(3);
		ServiceDetail lDetail = new ServiceDetail();
		List lServices = new ArrayList();
		
		if(body.getServiceKey() != null) {
			for(int i = 0; i < body.getServiceKey().length; i++) {
				Asset lAsset = new Asset();
				URI lURI = body.getServiceKey(i);
				
				try {
					EntityUUID lUID = KeyGenerator.getEntityUUID(3, lURI);
					lAsset = UDDISubsystem.getInstance().getEntity(lUID.getEntityID() + "");
					
					if(lAsset != null) {
						BusinessService lService = new BusinessServiceAsset(lAsset);		
						lServices.add(lService);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
		  			FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Unable to retrieve service detail.", e, IDefines.API_VERSION_3);
				}
			}
		}
		
		BusinessService [] lServiceArray = new BusinessService[lServices.size()];
		lServices.toArray(lServiceArray);
		lDetail.setBusinessService(lServiceArray);
	    return lDetail;
    }   
    
    /**
     * Each key takes one of three routes. Canonical keys come from the factory with no connection
     * opened. Categorization-type keys give a TModelCategorization. Other keys load the asset and
     * build a TModelAsset from the key's type and locator. Each non-canonical key opens and closes
     * its own connection.
     */
    public org.sellevan.apiv3.types.TModelDetail get_tModelDetail(org.sellevan.apiv3.types.Get_tModelDetail body) throws java.rmi.RemoteException, org.sellevan.apiv3.types.DispositionReport {
	   	FaultFactory.getInstance().checkServerConfiguration(3);
		TModelDetail lDetail = new TModelDetail();
		List lTModels = new ArrayList();
		
		for(int i = 0; i < body.getTModelKey().length; i++) {
			URI lURI = body.getTModelKey(i);
			
			if(CanonicalTModelFactory.getInstance().isCanonicalTModel(lURI)) {
				lTModels.add(CanonicalTModelFactory.getInstance().getCanonicalTModel(lURI,3));
			}
			else {
			
				DBconnection lConn = null;
				
				try {
					lConn = new DBconnection();
					EntityUUID lUID = KeyGenerator.getEntityUUID(3, lURI);
					
					if(lUID.getKeyType() == EntityUUID.TYPE_TMODEL_CAT_TYPE) {
						CategorizationType lCatType = 
							CategorizationFactory.getInstance().getCategorizationType(lConn, lUID.getEntityID());
							
						if(lCatType != null) {
							String lRegTModelKey = null;
	
			    			for(int j = 0; j < lCatType.getExternalIDs().length; j++) {
			    				String lID = lCatType.getExternalIDs()[j];
			    				
				    			// The first external ID that starts with "uddi", ignoring case,
				    			// replaces the tModel key. Example: IDs {"abc", "UDDI:x"} select
				    			// "UDDI:x". If no ID matches, the key set by TModelCategorization
				    			// stays.
				    			if(lID.toLowerCase().startsWith("uddi")) {
				    				lRegTModelKey = lID;
				    				break;
				    			}
			    			}
		    			
							TModelCategorization lTModel = new TModelCategorization(lCatType);
							
							if(lRegTModelKey != null) {
								lTModel.setTModelKey(new URI(lRegTModelKey));
							}
							
							lTModels.add(lTModel);
						}							
					}
					else {
						Asset lAsset = new Asset();		
						lAsset = UDDISubsystem.getInstance().getEntity(lUID.getEntityID() + "");
						
						if(lAsset != null) {
							TModelAsset lTModel = new TModelAsset(lAsset, lUID.getKeyType(), lUID.getLocator());
							lTModels.add(lTModel);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
		  			FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Unable to retrieve tmodel detail.", e, IDefines.API_VERSION_3);
				}
				finally {
					if(lConn != null) {
						lConn.cleanup();
					}
				}
			}
		}
		
		TModel [] lTModelArray = new TModel[lTModels.size()];
		lTModels.toArray(lTModelArray);
		lDetail.setTModel(lTModelArray);
	    return lDetail;
    }  
    
    /**
     * Collects each name's value. A null array, or a null element anywhere in it, throws inside
     * the try, and the catch returns an empty array. Names already collected are discarded in that
     * case.
     */
    private String[] convertToString(final Name [] pNames) {
    	List lNameList = new ArrayList();
    	
    	try {
    		for(int i = 0; i < pNames.length; i++) { 
    			lNameList.add(pNames[i].get_value());
    		}
    	
    		String [] lStringArray = new String[lNameList.size()];
    		lNameList.toArray(lStringArray);
    		return lStringArray;
    	}
    	catch (Exception e) {
    		return new String[0];
    	}
    }
}
