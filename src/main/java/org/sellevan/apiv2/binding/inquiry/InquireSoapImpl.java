package org.sellevan.apiv2.binding.inquiry;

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
import com.renrevik.fluddi.v2.entity.BindingTemplateAsset;
import com.renrevik.fluddi.v2.entity.BusinessEntityAsset;
import com.renrevik.fluddi.v2.entity.BusinessServiceAsset;
import com.renrevik.fluddi.v2.entity.TModelAsset;
import com.renrevik.fluddi.v2.entity.TModelCategorization;
import com.renrevik.fluddi.v2.entity.TModelXml;
import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.fluddi.vx.entity.IDefines;
import com.renrevik.fluddi.vx.entity.KeyGenerator;
import com.renrevik.fluddi.vx.entity.Qualifiers;
import com.renrevik.fluddi.vx.entity.tmodel.CanonicalTModelFactory;
import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.registry.resources.ProductBranding;

import java.util.ArrayList;
import java.util.List;

import org.sellevan.apiv2.types.BindingDetail;
import org.sellevan.apiv2.types.BindingTemplate;
import org.sellevan.apiv2.types.BindingTemplates;
import org.sellevan.apiv2.types.BusinessDetail;
import org.sellevan.apiv2.types.BusinessDetailExt;
import org.sellevan.apiv2.types.BusinessEntity;
import org.sellevan.apiv2.types.BusinessEntityExt;
import org.sellevan.apiv2.types.BusinessInfo;
import org.sellevan.apiv2.types.BusinessInfos;
import org.sellevan.apiv2.types.BusinessList;
import org.sellevan.apiv2.types.BusinessService;
import org.sellevan.apiv2.types.BusinessServices;
import org.sellevan.apiv2.types.CategoryBag;
import org.sellevan.apiv2.types.Description;
import org.sellevan.apiv2.types.KeyedReference;
import org.sellevan.apiv2.types.Name;
import org.sellevan.apiv2.types.RelatedBusinessInfo;
import org.sellevan.apiv2.types.RelatedBusinessInfos;
import org.sellevan.apiv2.types.RelatedBusinessesList;
import org.sellevan.apiv2.types.ServiceDetail;
import org.sellevan.apiv2.types.ServiceInfo;
import org.sellevan.apiv2.types.ServiceInfos;
import org.sellevan.apiv2.types.ServiceList;
import org.sellevan.apiv2.types.TModel;
import org.sellevan.apiv2.types.TModelBag;
import org.sellevan.apiv2.types.TModelDetail;
import org.sellevan.apiv2.types.TModelInfo;
import org.sellevan.apiv2.types.TModelInfos;
import org.sellevan.apiv2.types.TModelInstanceDetails;
import org.sellevan.apiv2.types.TModelList;
import org.sellevan.apiv2.types.Truncated;

/**
 * Answers inquiry calls by mapping registry assets, canonical tModels and categorization types
 * onto the org.sellevan.apiv2 response types. Every response carries generic "2.0" and a fixed
 * operator.
 */
public class InquireSoapImpl implements Inquire {
    /**
     * Singleton helper used by every find operation to build category, name and tModel search
     * terms and to sort result lists; each instance fetches the reference once when it is
     * constructed.
     */
    UDDI_BindingImpl mImplUtil = UDDI_BindingImpl.getInstance();

    /**
     * Relationship name read from settings once per instance, with "" as the default. find_service
     * appends it to "relatedAsset." and the default-business builders append it to
     * "nonRelatedAsset.", so an empty setting leaves just those bare prefixes. A changed setting
     * is only seen by a new instance.
     */
    String mRelationshipName = SettingsBroker.getInstance().getStringSetting("cmee.uddi.business.service.relationship","") ;

    /**
     * Returns binding templates either for every asset named by the tModel keys in the bag or for
     * the single service key. The tModel bag is tested first, so a service key sent alongside it
     * is ignored. A request with neither yields an empty template array.
     */
    public org.sellevan.apiv2.types.BindingDetail find_binding (org.sellevan.apiv2.types.Find_binding body)
	throws java.rmi.RemoteException, org.sellevan.apiv2.types.DispositionReport {
        DBconnection        lConn = null;
        FaultFactory.getInstance().checkServerConfiguration (2);
        // Accumulator threaded through every getBindingTemplate call: each call appends to it and
        // hands the same list back, so the templates for several tModel keys end up in one
        // response, in key order.
        List lTemplateList = new ArrayList ();
        BindingDetail   lRet = new BindingDetail ();
        List        lList = new ArrayList ();
        try {
            lConn = new DBconnection ();
            if (body.getTModelBag() != null) {
                String[] lStrings = body.getTModelBag().getTModelKey();
                for (int i = 0; i < lStrings.length; i++) {
                    // Only the entity ID of the decoded version 2 key selects the asset, and the
                    // locator is not used here. Two keys that decode to the same entity ID
                    // therefore add that asset's port templates twice.
                    EntityUUID  lUUID = KeyGenerator.getEntityUUID (2, lStrings[i]);
                    Asset               lAsset = UDDISubsystem.getInstance().getEntity (String.valueOf(lUUID.getEntityID()));
                    lTemplateList = getBindingTemplate (lConn, lTemplateList, lAsset);
                }
            }
            else if (body.getServiceKey() != null) {
                EntityUUID lUUID = KeyGenerator.getEntityUUID (2, body.getServiceKey());
                Asset lAsset = UDDISubsystem.getInstance().getEntity (String.valueOf(lUUID.getEntityID()));
                // The service asset is queued in lList and expanded by the loop below. On the
                // tModel-bag path lList stays empty, so that loop adds nothing there.
                lList.add (lAsset);
            }
            for (int i = 0; i < lList.size(); i++) {
                lTemplateList = getBindingTemplate (lConn, lTemplateList, (Asset)lList.get(i));
            }
        }
        catch (Exception e) {
            // Any exception from key decoding, lookup or metadata reading is printed and passed to
            // FaultFactory as a fatal error for API version 2. The finally block still releases
            // the connection.
            e.printStackTrace();
            FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Unable to retrieve binding templates.", e, IDefines.API_VERSION_2);
        }
        finally {
            if (lConn != null) {
                lConn.cleanup();
            }
        }
        // The zero-length typed array makes toArray return a BindingTemplate[], so the cast holds
        // even when the list is empty.
        lRet.setBindingTemplate ((BindingTemplate[])lTemplateList.toArray(new BindingTemplate[0]));
        lRet.setGeneric (getUDDIVersion());
        lRet.setOperator ("registry.example");
        return lRet;
    }

    /**
     * Reads every port address stored under the wsdl-summary path of the asset's
     * "internal.wsdl.summary" metadata and appends one BindingTemplateAsset per address, using the
     * address index as its position. For example, three port addresses add templates with indexes
     * 0, 1 and 2, and get_bindingDetail later rebuilds one of them from a key's locator through
     * the same constructor. An empty address array adds nothing.
     */
    private List getBindingTemplate (DBconnection pConn, List pTemplateList, Asset pAsset) {
        MetadataEntityImpl lImpl = new MetadataEntityImpl (pConn, pAsset);
        String[]   lPortAddresses = lImpl.findValues (
                                        MetadataFactory.getInstance().getMetadataEntryType(pConn,"internal.wsdl.summary"),
                                        "/custom-data/wsdl-summary/services/service/ports/port/port-address");
        for (int j = 0; j < lPortAddresses.length; j++) {
            BindingTemplate lTemplate = new BindingTemplateAsset (pAsset, j);
            pTemplateList.add (lTemplate);
        }
        // The list passed in is the list returned, so the caller's reassignment keeps pointing at
        // the same accumulator.
        return pTemplateList;
    }

    //  ----------------------------------------------------------------------
    //  ----------------------------------------------------------------------
    //                    METHOD find_business
    //  ----------------------------------------------------------------------
    //  ----------------------------------------------------------------------
    public org.sellevan.apiv2.types.BusinessList find_business (org.sellevan.apiv2.types.Find_business body)
	throws java.rmi.RemoteException, org.sellevan.apiv2.types.DispositionReport {
        // Searches business assets by category bag and names, then checks each hit against the
        // request's names, identifier bag and tModel bag before adding its BusinessInfo. When no
        // default business asset is configured, the synthetic default business is offered as one
        // more candidate at the end.
        FaultFactory.getInstance().checkServerConfiguration (2);
        List                lBusInfoList = new ArrayList ();
        BusinessList      lRet = new BusinessList();
        BusinessInfos     lBusInfos = new BusinessInfos();
        // Starts as an empty group; each build call returns the group to carry forward, so the
        // category terms and the name terms end up in the same group passed to findEntity.
        SearchTermGroup lSubCriteria = new SearchTermGroup ();
        try {
            // Built from the whole request. It supplies the name, identifier-bag and string
            // comparisons, the orAllKeys and andAllKeys flags read by hasTModel, and the sorting
            // and result criteria.
            Qualifiers lQualifiers = new Qualifiers (body);
            lSubCriteria = mImplUtil.buildCategorySearchTerms (lSubCriteria, lQualifiers, body.getCategoryBag(), 2);
            lSubCriteria = mImplUtil.buildNameSearchTerms (lSubCriteria, lQualifiers, convertToString(body.getName()));
            // Here sorting runs on the raw search result and applyResultCriteria comes after it,
            // as in find_service.
            List lList = lQualifiers.applyResultCriteria (mImplUtil.sortList (lQualifiers,
					     UDDISubsystem.getInstance().findEntity(null, lSubCriteria,"200")) );
            for (int j = 0; j < lList.size(); j++) {
                boolean lTModelMatch = false;
                Asset lAsset = (Asset)lList.get(j);
                // Names are compared again on each hit with the version 2 rules, so a search hit
                // whose name fails compareNames is dropped even though names were part of the
                // search terms.
                if (!lQualifiers.compareNames (body.getName(), lAsset.getName(), 2)) {
                    continue;
                }
                BusinessEntityAsset   lEntity = new BusinessEntityAsset (lAsset);
                // The identifier bag is checked only when the request carries one; otherwise every
                // hit that passed the name check goes on to the service test.
                if ((body.getIdentifierBag() != null) && (!lQualifiers.compareIdentifierBags (body.getIdentifierBag(), lEntity.getIdentifierBag(),2))) {
                    continue;
                }
                // A business whose services object or service array is null is added without any
                // tModel test. A business with a service array is added only if some service's
                // templates pass hasTModel, and with an empty array the loop never runs, so it is
                // left out. Example: with the tModel bag {K}, where the first service lacks K and
                // the second has it, the business is added once, at x = 1.
                BusinessServices lServices = lEntity.getBusinessServices();
                if ((lServices != null) && (lServices.getBusinessService() != null)) {
                    for (int x = 0; x < lServices.getBusinessService().length; x++) {
                        BusinessService lService = lServices.getBusinessService()[x];
                        lTModelMatch = hasTModel (body.getTModelBag(), lService.getBindingTemplates(), lQualifiers);
                        if (lTModelMatch) {
                            // The break stops the service loop so one business is added at most
                            // once, however many of its services match.
                            lBusInfoList.add (lEntity.getBusinessInfo());
                            break;
                        }
                    }
                }
                else {
                    lBusInfoList.add (lEntity.getBusinessInfo());
                }
            }

            // Runs only when no default business asset is configured. The synthetic business is
            // appended after sortList and applyResultCriteria have run, so it always lands at the
            // end and is not subject to those criteria.
            if (UDDI_BindingImpl.getInstance().getDefaultBusiness() == null) {
                BusinessDetail      lDetail = constructDefaultBusinessDetail();
                Name lDefaultName = lDetail.getBusinessEntity()[0].getName()[0];
                // A request without names matches the synthetic business outright; otherwise
                // compareNames against its single name decides.
                boolean lFound = (body.getName() == null);
                if (lQualifiers.compareNames (body.getName(), lDefaultName.get_value(),
                                              2)) {
                    lFound = true;
                }

                // The synthetic entity built here never gets a category or identifier bag, so any
                // request carrying either bag leaves it out.
                if ((lFound) && (body.getCategoryBag() == null) && (body.getIdentifierBag() == null)) {
                    BusinessInfo lInfo = BusinessEntityAsset.getBusinessInfo(lDetail.getBusinessEntity()[0]);
                    boolean             lTModelMatch = false;
                    BusinessServices lServices = lDetail.getBusinessEntity()[0].getBusinessServices();
                    // Unlike the asset loop above, a missing tModel bag or key array adds the
                    // default business directly. With a tModel bag present, the business needs at
                    // least one service whose templates pass hasTModel, so an empty service list
                    // excludes it.
                    if (body.getTModelBag() != null && body.getTModelBag().getTModelKey() != null) {
                        if ((lServices != null) && (lServices.getBusinessService() != null)) {
                            for (int x = 0; x < lServices.getBusinessService().length; x++) {
                                BusinessService lService = lServices.getBusinessService()[x];
                                lTModelMatch = hasTModel (body.getTModelBag(), lService.getBindingTemplates(), lQualifiers);
                                if (lTModelMatch) {
                                    lBusInfoList.add (lInfo);
                                    break;
                                }
                            }
                        }
                    }
                    else {
                        lBusInfoList.add (lInfo);
                    }
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Unable to retrieve business entities.", e, IDefines.API_VERSION_2);
        }
        // Runs after the catch as well, so the response is assembled from whatever was collected
        // if the fault call returns.
        lBusInfos.setBusinessInfo ( (BusinessInfo[]) lBusInfoList.toArray(new BusinessInfo[0]));
        lRet.setBusinessInfos (lBusInfos);
        lRet.setGeneric (getUDDIVersion());
        lRet.setOperator ("registry.example");
        return lRet;
    }

    //  ----------------------------------------------------------------------
    //  ----------------------------------------------------------------------
    //                METHOD find_relatedBusinesses
    //  ----------------------------------------------------------------------
    //  ----------------------------------------------------------------------
    public org.sellevan.apiv2.types.RelatedBusinessesList find_relatedBusinesses (org.sellevan.apiv2.types.Find_relatedBusinesses body)
	throws java.rmi.RemoteException, org.sellevan.apiv2.types.DispositionReport {
        // Collects the assets related to the given business through the "related" relationship in
        // both PRIMARY and SECONDARY roles. It keeps only those whose asset type lists 200 among
        // its archetype IDs, the same literal find_business passes to findEntity.
        DBconnection        lConn = null;
        FaultFactory.getInstance().checkServerConfiguration (2);
        Asset                 lAsset = null;
        RelatedBusinessesList lRelatedList = new RelatedBusinessesList ();
        // The requested business key is echoed on every path, including the early return for
        // entity ID 0.
        lRelatedList.setBusinessKey (body.getBusinessKey());
        List                lBusInfoList = new ArrayList ();
        RelatedBusinessInfos lInfos = new RelatedBusinessInfos();
        try {
            lConn = new DBconnection ();
            EntityUUID  lUUID = new EntityUUID (body.getBusinessKey()) ;
            String              lID = String.valueOf(lUUID.getEntityID());
            // Entity ID 0 has no stored asset to ask for relations; get_businessDetail serves it
            // as the synthetic default business. The empty list returns at once, and the finally
            // block still releases the connection because the return is inside the try.
            if (lID.equals("0")) {
                lInfos.setRelatedBusinessInfo ((RelatedBusinessInfo[])lBusInfoList.toArray(new RelatedBusinessInfo[0]));
                lRelatedList.setRelatedBusinessInfos (lInfos);
                return lRelatedList;
            }
            lAsset = UDDISubsystem.getInstance().getEntity (lID);
            if (lAsset != null) {
                List lAssets = new ArrayList ();
                List lSecondaryAssets = new ArrayList ();
                // Primary relations are listed first and secondary relations are appended after
                // them. An asset returned for both roles appears twice if it passes the type
                // check.
                lSecondaryAssets = lAsset.getRelatedAssets (lConn, "related", "SECONDARY");
                lAssets = lAsset.getRelatedAssets (lConn, "related", "PRIMARY");
                lAssets.addAll (lSecondaryAssets);
                for (int i = 0; i < lAssets.size(); i++) {
                    RelatedBusinessInfo lBusInfo = new RelatedBusinessInfo();
                    Asset lRelAsset = (Asset)lAssets.get(i);
                    AssetType lType = AssetTypeFactory.getInstance().get(lConn, lRelAsset.getTypeID());
                    boolean     lFound = false;
                    // Linear scan over the type's archetype IDs; the first hit sets lFound and
                    // ends the scan.
                    for (int j = 0; j < lType.getArcheTypeIDs().length; j++) {
                        if (lType.getArcheTypeIDs()[j] == Long.parseLong("200")) {
                            lFound = true;
                            break;
                        }
                    }
                    if (lFound) {
                        BusinessEntity  lEntity = new BusinessEntityAsset (lRelAsset);
                        // Only the key, name and description are copied from the mapped entity;
                        // the other RelatedBusinessInfo fields keep their defaults.
                        lBusInfo.setBusinessKey (lEntity.getBusinessKey());
                        lBusInfo.setName (lEntity.getName());
                        lBusInfo.setDescription (lEntity.getDescription());
                        lBusInfoList.add (lBusInfo);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Unable to retrieve related businesses.", e, IDefines.API_VERSION_2);
        } finally {
            if (lConn != null) {
                lConn.cleanup();
            }
        }
        lInfos.setRelatedBusinessInfo ( (RelatedBusinessInfo[]) lBusInfoList.toArray(new RelatedBusinessInfo[0]));
        lRelatedList.setRelatedBusinessInfos (lInfos);
        lRelatedList.setGeneric (getUDDIVersion());
        lRelatedList.setOperator ("registry.example");
        return lRelatedList;
    }

    //  ----------------------------------------------------------------------
    //  ----------------------------------------------------------------------
    //                    METHOD find_service
    //  ----------------------------------------------------------------------
    //  ----------------------------------------------------------------------
    public org.sellevan.apiv2.types.ServiceList find_service (org.sellevan.apiv2.types.Find_service body)
	throws java.rmi.RemoteException, org.sellevan.apiv2.types.DispositionReport {
        // Searches service assets by category bag, names and, for a business key other than the
        // default business, the configured relationship. It then checks each hit for its name, the
        // tModel bag and its primary business relation before adding its ServiceInfo.
        FaultFactory.getInstance().checkServerConfiguration (2);
        ServiceList       lRet = new ServiceList();
        ServiceInfos      lInfos = new ServiceInfos();
        List                lServices = new ArrayList ();
        SearchTermGroup lSubCriteria = null;
        EntityUUID          lUUID = null;

        // ID of the configured default business asset, or 0 when none is configured. A business
        // key whose entity ID equals this value selects services that have no primary business
        // relation.
        long lDefaultID = (UDDI_BindingImpl.getInstance().getDefaultBusiness() != null) ?
            UDDI_BindingImpl.getInstance().getDefaultBusiness().getID() : 0;

        DBconnection  lConn = null;
        try {
            lConn = new DBconnection ();
            Qualifiers lQualifiers = new Qualifiers (body);
            lSubCriteria = mImplUtil.buildCategorySearchTerms (lSubCriteria, lQualifiers, body.getCategoryBag(), 2);
            lSubCriteria = mImplUtil.buildNameSearchTerms (lSubCriteria, lQualifiers, convertToString(body.getName()));
            if (body.getBusinessKey() != null) {
                lUUID = new EntityUUID (body.getBusinessKey().toString());
		// The relationship term is added only for positive IDs that are not the default business.
		// Default-business services are exactly those without such a relation, and they are picked
		// out after the search by the relation check below.
		if ((lUUID.getEntityID() > 0) &&
		    (( lDefaultID != lUUID.getEntityID()))) {
		    lSubCriteria.addSearchTerm ("relatedAsset." + mRelationshipName, String.valueOf(lUUID.getEntityID()));
		}
            }
            List lList = UDDISubsystem.getInstance().findEntity (null, lSubCriteria, "201");
            lList = mImplUtil.sortList (lQualifiers, lList);
            lList = lQualifiers.applyResultCriteria (lList);
            for (int j = 0; j < lList.size(); j++) {
                boolean lTModelMatch = false;
                ServiceInfo lInfo = new ServiceInfo ();
                Asset       lAsset = (Asset)lList.get(j);
                if (!lQualifiers.compareNames (body.getName(), lAsset.getName(), 2)) {
                    continue;
                }
                // WSDL assets are mapped through BusinessServiceAsset and all other assets through
                // the version 2 BusinessServiceMapper. Both paths yield a ServiceInfo and the
                // binding templates that are tested against the tModel bag.
                if (MapperFactory.isWsdlAsset(lAsset)) {
                    BusinessServiceAsset  lEntity = new BusinessServiceAsset (lAsset);
                    lInfo = lEntity.getServiceInfo();
                    BindingTemplates    lTemplates = lEntity.getBindingTemplates();
                    lTModelMatch = hasTModel (body.getTModelBag(), lTemplates, lQualifiers);
                }
                else {
                    BusinessServiceMapper lEntity = new BusinessServiceMapper (lAsset, 2);
                    BindingTemplates    lTemplates = (BindingTemplates)lEntity.getBindingTemplates();
                    lTModelMatch = hasTModel (body.getTModelBag(), lTemplates, lQualifiers);
                    lInfo = (ServiceInfo)lEntity.getServiceInfo();
                }
                // A service with no PRIMARY relation is added when the requested ID equals
                // lDefaultID, and this path skips the tModel test. Example: with no default
                // business configured, lDefaultID is 0, so a key with entity ID 0 adds no search
                // term and returns every unrelated hit. A related service needs a tModel match and
                // a primary business with the requested ID; its info then carries the request's
                // key.
                if (body.getBusinessKey() != null && body.getBusinessKey().length() > 0) {
                    List lBusinessList = lAsset.getRelatedAssets (lConn, mRelationshipName,"PRIMARY");
                    if (lBusinessList.size() == 0 && lDefaultID == lUUID.getEntityID()) {
                        lServices.add (lInfo);
                    }
                    else if (lBusinessList.size() > 0) {
                        if (lTModelMatch) {
                            for (int i = 0; i < lBusinessList.size(); i++) {
                                if (lUUID.getEntityID () == ((Asset)lBusinessList.get(i)).getID()) {
                                    lInfo.setBusinessKey (body.getBusinessKey());
                                    lServices.add (lInfo);
                                    break;
                                }
                            }
                        }
                    }
                }
                else if (lTModelMatch) {
                    lServices.add (lInfo);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Unable to retrieve service assets.", e, IDefines.API_VERSION_2);
        } finally {
            if (lConn != null) {
                lConn.cleanup();
            }
        }
        lInfos.setServiceInfo ( (ServiceInfo[]) lServices.toArray(new ServiceInfo[0]));
        lRet.setServiceInfos (lInfos);
        lRet.setGeneric (getUDDIVersion());
        lRet.setOperator ("registry.example");
        return lRet;
    }

    /**
     * Decides whether the binding templates satisfy the requested tModel keys. An absent or empty
     * bag matches at once. By default the result is true when at least one requested key appears
     * among the templates' tModelInstanceInfo keys. With andAllKeys() == 1 a single missing key
     * forces false, and with orAllKeys() == 1 the first found key ends the check as true.
     */
    private boolean hasTModel (TModelBag pTModelBag, BindingTemplates pTemplates, Qualifiers pQualifiers) {
        boolean             lMatched = ((pTModelBag == null) || (pTModelBag.getTModelKey() == null) ||
					(pTModelBag.getTModelKey().length == 0));
        List                lLocalList = new ArrayList ();
        List                lModelList = new ArrayList ();

	// Only the requested keys are copied here. The templates are read only when at least one key
	// was requested, so pTemplates is never touched for an empty bag.
	if (pTModelBag != null && pTModelBag.getTModelKey() != null) {
	    for (int i = 0; i < pTModelBag.getTModelKey().length; i++) {
		String lKey = pTModelBag.getTModelKey()[i];
		lModelList.add (lKey);
	    }
	}

        if (lModelList.size() > 0) {
	    for (int x = 0; x < pTemplates.getBindingTemplate().length; x++) {
		BindingTemplate lTemplate = pTemplates.getBindingTemplate()[x];
		// Null entries in the template array are skipped; every key of every non-null template
		// goes into lLocalList, and duplicates are kept, which List.contains tolerates.
		if (lTemplate != null) {
		    TModelInstanceDetails   lDetails = lTemplate.getTModelInstanceDetails();
		    for (int y = 0; y < lDetails.getTModelInstanceInfo().length; y++) {
			String lKey = lDetails.getTModelInstanceInfo()[y].getTModelKey();
			lLocalList.add (lKey);
		    }
		}
	    }
        }

        // Keys are compared with exact String equality through List.contains. Example: with
        // requested keys [A, B] and template keys [A], the default mode returns true after A.
        // Under andAllKeys, A sets true and the missing B resets it to false and stops.
        for (int i = 0; i < lModelList.size(); i++) {
            if (lLocalList.contains(lModelList.get(i))) {
                // Under orAllKeys the first hit decides, and the remaining requested keys are not
                // examined.
                if (pQualifiers.orAllKeys() == 1) {
                    lMatched = true;
                    break;
                }
                lMatched = true;
            }
            else {
                // Outside andAllKeys a missing key keeps the value set by earlier keys, so a miss
                // after a hit leaves the result true.
                if (pQualifiers.andAllKeys() == 1) {
                    lMatched = false;
                    break;
                }
            }
        }
        return lMatched;
    }

    //  ----------------------------------------------------------------------
    //  ----------------------------------------------------------------------
    //                    METHOD find_tModel
    //  ----------------------------------------------------------------------
    //  ----------------------------------------------------------------------
    public org.sellevan.apiv2.types.TModelList find_tModel (org.sellevan.apiv2.types.Find_tModel body)
	throws java.rmi.RemoteException, org.sellevan.apiv2.types.DispositionReport {
        // Lists tModels from three sources merged into one list: registry assets found by the
        // search, canonical tModels from CanonicalTModelFactory, and categorization types that are
        // not canonical. The combined list is then sorted and has the result criteria applied
        // once.
        FaultFactory.getInstance().checkServerConfiguration (2);
        TModelList        lRet = new TModelList();
        TModelInfos       lInfos = new TModelInfos();
        List                lServices = new ArrayList ();
        List                lSortedCoallescedList = new ArrayList ();
        SearchTermGroup   lSubCriteria = new SearchTermGroup ();
        Qualifiers        lQualifiers = new Qualifiers (body);
        DBconnection      lConn = null;
        try {
            lConn = new DBconnection ();
            // A missing name becomes "". The per-binding and per-port-type loops below treat "" as
            // matching every local name.
            String lName = (body.getName() != null) ? body.getName().get_value() : "";
            lSubCriteria = mImplUtil.buildCategorySearchTerms (lSubCriteria, lQualifiers, body.getCategoryBag(), 2);
            lSubCriteria = mImplUtil.buildTModelSearchTerms (lSubCriteria, null, lQualifiers, lName);

            List lList = UDDISubsystem.getInstance().findEntity(null, lSubCriteria, "201");
            for (int j = 0; j < lList.size(); j++) {
                TModelAsset lEntity = null;
                Asset       lAsset = (Asset)lList.get (j);
                MetadataEntityImpl lImpl = new MetadataEntityImpl (lConn, lAsset);
                // Binding and port-type local names come from the asset's WSDL summary metadata.
                // The position of each name in its array is the index later given to TModelAsset.
                String[]    lBindings = lImpl.findValues (MetadataFactory.getInstance().getMetadataEntryType(lConn,"internal.wsdl.summary"),
                                                   "/custom-data/wsdl-summary/bindings/binding/binding-localname");
                String[]    lPortTypes = lImpl.findValues (MetadataFactory.getInstance().getMetadataEntryType(lConn,"internal.wsdl.summary"),
                                                   "/custom-data/wsdl-summary/porttypes/porttype/porttype-localname");
                // For a WSDL asset, each binding and each port type becomes its own tModel, built
                // with TYPE_TMODEL_BINDING or TYPE_TMODEL_PORTTYPE and its position. For example,
                // an asset with two bindings and one port type can contribute three TModelInfo
                // entries, and get_tModelDetail rebuilds any of them from the key type and
                // locator.
                if (MapperFactory.isWsdlAsset(lAsset)) {
                    if (lBindings != null && lBindings.length > 0) {
                        for (int i = 0; i < lBindings.length; i++) {
                            boolean lMatched = false;
                            lEntity = new TModelAsset (lAsset, EntityUUID.TYPE_TMODEL_BINDING, i);
                            // The request name is compared with compareStrings against the
                            // binding's local name, not against the asset name. The category-bag
                            // and identifier-bag checks run only while the entry is still matched.
                            if (lName.length() > 0) {
                                String lBindingName = lBindings[i];
                                lMatched = lQualifiers.compareStrings (lName, lBindingName);
                            }
                            else {
                                lMatched = true;
                            }
                            if (body.getCategoryBag() != null && lMatched) {
                                lMatched = lQualifiers.compareCategoryBags (body.getCategoryBag(), lEntity.getCategoryBag(), 2);
                            }
                            if (body.getIdentifierBag() != null && lMatched) {
                                lMatched = lQualifiers.compareIdentifierBags (body.getIdentifierBag(), lEntity.getIdentifierBag(), 2);
                            }
                            if (lMatched) {
                                lServices.add (lEntity.getTModelInfo());
                            }
                        }
                    }
                    if (lPortTypes != null && lPortTypes.length > 0) {
                        for (int i = 0; i < lPortTypes.length; i++) {
                            boolean lMatched = false;
                            lEntity = new TModelAsset (lAsset, EntityUUID.TYPE_TMODEL_PORTTYPE, i);
                            // Same three checks as the binding loop, applied to the port-type
                            // local name and to the port-type tModel's own bags.
                            if (lName.length() > 0) {
                                String lPortTypeName = lPortTypes[i];
                                lMatched = lQualifiers.compareStrings (lName, lPortTypeName);
                            }
                            else {
                                lMatched = true;
                            }
                            if (body.getCategoryBag() != null && lMatched) {
                                lMatched = lQualifiers.compareCategoryBags (body.getCategoryBag(), lEntity.getCategoryBag(), 2);
                            }
                            if (body.getIdentifierBag() != null && lMatched) {
                                lMatched = lQualifiers.compareIdentifierBags (body.getIdentifierBag(), lEntity.getIdentifierBag(), 2);
                            }
                            if (lMatched) {
                                lServices.add (lEntity.getTModelInfo());
                            }
                        }
                    }
                }
                else {
                    // A non-WSDL asset yields a single binding-type tModel at index 0. Only its
                    // identifier bag is checked here, and its name and category bag are left to
                    // the search terms.
                    lEntity = new TModelAsset (lAsset, EntityUUID.TYPE_TMODEL_BINDING, 0);
                    if (body.getIdentifierBag() != null) {
                        if (lQualifiers.compareIdentifierBags (body.getIdentifierBag(), lEntity.getIdentifierBag(), 2)) {
                            lServices.add (lEntity.getTModelInfo());
                        }
                    }
                    else {
                        lServices.add (lEntity.getTModelInfo());
                    }
                }
            }
            // Registry results go in first. Canonical and categorization entries are appended
            // after them, and the final sortList call decides the order of the whole list.
            lSortedCoallescedList.addAll (lServices);

            TModel[]           lCanArr = CanonicalTModelFactory.getInstance().findCanonicalTModels(body);
            List               lCanInfos = new ArrayList ();
            if (lCanArr != null) {
                for (int i = 0; i < lCanArr.length; i++) {
                    TModelXml lXML = (TModelXml)lCanArr[i];
                    // A canonical tModel is kept if its category bag matches, or if the request's
                    // category bag holds the uddi-org types key (or is absent) and the identifier
                    // bag passes or is absent. Because hasCategory returns true for a missing bag,
                    // a request with neither bag keeps every canonical tModel the factory returns.
                    if ((lQualifiers.compareCategoryBags (body.getCategoryBag(), lXML.getCategoryBag(), 2)) ||
			(hasCategory (body.getCategoryBag(), CanonicalTModelFactory.TMODEL_UDDI_ORG_TYPES.getV2Key()) &&
			 ((body.getIdentifierBag() == null) ||
			  (body.getIdentifierBag() != null && lXML.getIdentifierBag() != null &&
			   lQualifiers.compareIdentifierBags(body.getIdentifierBag(), lXML.getIdentifierBag(), 2))))) {
                        lCanInfos.add (lXML.getTModelInfo());
                    }
                }
                lSortedCoallescedList.addAll (lCanInfos);
            }

            // Categorization types are found through a separate search group built from the whole
            // request, using the same connection as the asset metadata reads.
            SearchTermGroup         lCatSearchTerms = mImplUtil.buildCategoryTypeSearchTermGroup(body);
            CategorizationType[]    lCatTypes = CategorizationFactory.getInstance().findCategorizationTypes (lConn, lCatSearchTerms);
            if (lCatTypes != null) {
                for(int i = 0; i < lCatTypes.length; i++) {
                    CategorizationType lType = lCatTypes[i];

                    // A type is canonical if any of its external IDs is a canonical tModel key.
                    // Such types are skipped here, and canonical tModels reach the list only
                    // through the canonical branch above.
                    boolean lIsCanonical = false;
                    for (int j = 0; j < lType.getExternalIDs().length; j++) {
                        String lID = lType.getExternalIDs()[j];
                        if (CanonicalTModelFactory.getInstance().isCanonicalTModel(lID)) {
                            lIsCanonical = true;
                            break;
                        }
                    }

                    TModelCategorization lTModelCat = new TModelCategorization(lType);
                    // Differs from the canonical test: the types-key shortcut here does not need
                    // the identifier check, but the identifier condition then applies to both
                    // alternatives, and canonical types are excluded.
                    if (((lQualifiers.compareCategoryBags(body.getCategoryBag(), lTModelCat.getCategoryBag(),2)) ||
                         hasCategory (body.getCategoryBag(), CanonicalTModelFactory.TMODEL_UDDI_ORG_TYPES.getV2Key())) && !lIsCanonical &&
                        ((body.getIdentifierBag() == null) ||
                         (body.getIdentifierBag() != null && lTModelCat.getIdentifierBag() != null &&
                          lQualifiers.compareIdentifierBags (body.getIdentifierBag(), lTModelCat.getIdentifierBag(), 2))) ) {
                        lSortedCoallescedList.add(lTModelCat.getTModelInfo());
                    }
                }
            }
            // Sorting and result criteria run on the merged list, so registry, canonical and
            // categorization entries are ordered and cut as a single result.
            lSortedCoallescedList = mImplUtil.sortList (lQualifiers, lSortedCoallescedList);
            lSortedCoallescedList = lQualifiers.applyResultCriteria(lSortedCoallescedList);
            lInfos.setTModelInfo ( (TModelInfo[]) lSortedCoallescedList.toArray(new TModelInfo[0]));
            lRet.setTModelInfos (lInfos);
        }
        catch (Exception e) {
            e.printStackTrace();
            FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Unable to retrieve tmodels for service assets.", e, IDefines.API_VERSION_2);
        } finally {
            if (lConn != null) {
                lConn.cleanup();
            }
        }
        lRet.setGeneric (getUDDIVersion());
        lRet.setOperator ("registry.example");
        return lRet;
    }

    /**
     * Returns true when the bag or its reference array is null. Otherwise it returns true as soon
     * as a reference's tModelKey equals pTModel, ignoring case, and false when none does. For
     * example, a bag holding one reference keyed "uuid:abc" matches a pTModel of "UUID:ABC".
     */
    private boolean hasCategory (CategoryBag pBag, String pTModel) {
        boolean lMatched = false;
        if (pBag != null && pBag.getKeyedReference() != null) {
            for (int i = 0; i < pBag.getKeyedReference().length; i++) {
                KeyedReference lRef = pBag.getKeyedReference()[i];
                if (lRef.getTModelKey().equalsIgnoreCase (pTModel)) {
                    return true;
                }
            }
        }
        else  {
            return true;
        }
        return lMatched;
    }

    //  ----------------------------------------------------------------------
    //  ----------------------------------------------------------------------
    //                    METHOD get_bindingDetail
    //  ----------------------------------------------------------------------
    //  ----------------------------------------------------------------------
    public org.sellevan.apiv2.types.BindingDetail get_bindingDetail (org.sellevan.apiv2.types.Get_bindingDetail body)
	throws java.rmi.RemoteException, org.sellevan.apiv2.types.DispositionReport {
        // Decodes each binding key as a version 2 key: the entity ID selects the asset and the
        // locator selects the port index that getBindingTemplate used when it listed the bindings.
        // Keys whose asset lookup returns null are skipped, and the results keep request order.
        FaultFactory.getInstance().checkServerConfiguration (2);
        BindingDetail     lDetail = new BindingDetail();
        List                lTemplates = new ArrayList ();
        for (int i = 0; i < body.getBindingKey().length; i++) {
            // The fresh Asset is only a placeholder; the lookup below replaces it.
            Asset lAsset = new Asset ();
            String lKey = body.getBindingKey(i);
            try {
                EntityUUID lUID = KeyGenerator.getEntityUUID (2, lKey);
                lAsset = UDDISubsystem.getInstance().getEntity ("" + lUID.getEntityID());
                if (lAsset != null) {
                    BindingTemplate lTemplate = new BindingTemplateAsset (lAsset, lUID.getLocator());
                    lTemplates.add (lTemplate);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // An exception for any one key is printed and reported as a fatal error carrying
                // the original exception.
                FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Unable to retrieve binding detail.", e, IDefines.API_VERSION_2);
            }
        }
        // The array is sized to the list, so toArray fills it in place and the response holds
        // exactly the templates found.
        BindingTemplate[] lTemplateArray = new BindingTemplate[lTemplates.size()];
        lTemplates.toArray(lTemplateArray);
        lDetail.setBindingTemplate (lTemplateArray);
        lDetail.setGeneric (getUDDIVersion());
        lDetail.setOperator ("registry.example");
        return lDetail;
    }

    //  ----------------------------------------------------------------------
    //  ----------------------------------------------------------------------
    //                    METHOD get_businessDetail
    //  ----------------------------------------------------------------------
    //  ----------------------------------------------------------------------
    public org.sellevan.apiv2.types.BusinessDetail get_businessDetail (org.sellevan.apiv2.types.Get_businessDetail body)
	throws java.rmi.RemoteException, org.sellevan.apiv2.types.DispositionReport {
        // Answers each business key in request order. Entity ID 0 is accepted only for a business
        // key type and then stands for the synthetic default business; every other ID is loaded as
        // a registry asset.
        FaultFactory.getInstance().checkServerConfiguration (2);
        BusinessDetail      lDetail = new BusinessDetail();
        List                lEntities = new ArrayList ();
        for (int i = 0; i < body.getBusinessKey().length; i++) {
            Asset   lAsset = new Asset();
            try {
                EntityUUID lUUID = new EntityUUID (body.getBusinessKey(i));
                String lID = String.valueOf(lUUID.getEntityID());

                // For entity ID 0, each business-type key rebuilds the default detail, running its
                // service search again. Any other key type with ID 0 throws, and the catch below
                // reports it as a fatal error that keeps the message.
                if (lID.equals("0")) {
                    if (lUUID.getKeyType() == EntityUUID.TYPE_BUSINESS) {
                        BusinessDetail lBusDetail = constructDefaultBusinessDetail();
                        lEntities.add (lBusDetail.getBusinessEntity()[0]);
                    }
                    else {
                        throw new Exception ("Business Entity with key " + body.getBusinessKey(i) + " does not exist.");
                    }
                }
                else {
                    // Unlike get_bindingDetail and get_serviceDetail, there is no null check
                    // before wrapping; an exception from the lookup or from BusinessEntityAsset
                    // becomes the fault below.
                    lAsset = UDDISubsystem.getInstance().getEntity (lID);
                    BusinessEntity lEntity = new BusinessEntityAsset (lAsset);
                    lEntities.add (lEntity);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Unable to retrieve business detail.", e, IDefines.API_VERSION_2);
            }
        }
        lDetail.setBusinessEntity ( (BusinessEntity[])lEntities.toArray(new BusinessEntity[0]));
        lDetail.setGeneric(getUDDIVersion());
        lDetail.setOperator("registry.example");
        return lDetail;
    }

    //  ----------------------------------------------------------------------
    //  ----------------------------------------------------------------------
    //                    METHOD get_businessDetailExt
    //  ----------------------------------------------------------------------
    //  ----------------------------------------------------------------------
    public org.sellevan.apiv2.types.BusinessDetailExt get_businessDetailExt (org.sellevan.apiv2.types.Get_businessDetailExt body)
	throws java.rmi.RemoteException, org.sellevan.apiv2.types.DispositionReport {
        // Follows get_businessDetail key by key, but wraps every entity in a BusinessEntityExt and
        // marks the response with Truncated.value1.
        FaultFactory.getInstance().checkServerConfiguration (2);
        BusinessDetailExt   lDetail = new BusinessDetailExt ();
        List                lEntities = new ArrayList ();
        for (int i = 0; i < body.getBusinessKey().length; i++) {
            Asset lAsset = new Asset();
            try {
                EntityUUID lUUID = new EntityUUID (body.getBusinessKey(i));
                String lID = String.valueOf(lUUID.getEntityID());

                if (lID.equals("0")) {
                    if (lUUID.getKeyType() == EntityUUID.TYPE_BUSINESS) {
                        BusinessDetail lBusDetail = constructDefaultBusinessDetail();
                        // The default entity comes from constructDefaultBusinessDetail and not
                        // from constructDefaultBusinessDetailExt, so a configured default business
                        // asset supplies the key, name and description when one exists.
                        BusinessEntityExt   lDefaultExt = new BusinessEntityExt ();
                        lDefaultExt.setBusinessEntity (lBusDetail.getBusinessEntity()[0]);
                        lEntities.add (lDefaultExt);
                    }
                    else {
                        throw new Exception ("Business Entity with key " + body.getBusinessKey(i) + " does not exist.");
                    }
                }
                else {
                    lAsset = UDDISubsystem.getInstance().getEntity (lID);
                    BusinessEntity      lEntity = new BusinessEntityAsset (lAsset);
                    BusinessEntityExt   lEntityExt = new BusinessEntityExt ();
                    lEntityExt.setBusinessEntity (lEntity);
                    lEntities.add (lEntityExt);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Unable to retrieve business detail.", e, IDefines.API_VERSION_2);
            }
        }
        lDetail.setBusinessEntityExt ( (BusinessEntityExt[])lEntities.toArray(new BusinessEntityExt[0]));
        lDetail.setGeneric(getUDDIVersion());
        lDetail.setOperator("registry.example");
        // The truncated flag is the same constant on every response, whatever the number of keys.
        lDetail.setTruncated(Truncated.value1);
        return lDetail;
    }

    //  ----------------------------------------------------------------------
    //  ----------------------------------------------------------------------
    //                    METHOD get_serviceDetail
    //  ----------------------------------------------------------------------
    //  ----------------------------------------------------------------------
    public org.sellevan.apiv2.types.ServiceDetail get_serviceDetail (org.sellevan.apiv2.types.Get_serviceDetail body)
	throws java.rmi.RemoteException, org.sellevan.apiv2.types.DispositionReport {
        FaultFactory.getInstance().checkServerConfiguration (2);
        ServiceDetail     lDetail = new ServiceDetail();
        List                lServices = new ArrayList ();
	// A null key array yields an empty detail. Each key is decoded as a version 2 key, and keys
	// whose asset lookup returns null are skipped.
	if (body.getServiceKey() != null) {
	    for (int i = 0; i < body.getServiceKey().length; i++) {
		Asset lAsset = new Asset ();
		try {
		    String      lKey = body.getServiceKey(i);
		    EntityUUID  lUID = KeyGenerator.getEntityUUID (2, lKey);
		    lAsset = UDDISubsystem.getInstance().getEntity ("" + lUID.getEntityID());
		    if (lAsset != null) {
			// Every asset is mapped through BusinessServiceAsset here, without the WSDL check that
			// find_service uses to choose between mappers.
			BusinessService   lService = new BusinessServiceAsset (lAsset);
			lServices.add (lService);
		    }
		}
		catch (Exception e) {
		    e.printStackTrace();
		    FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Unable to retrieve service detail.", e, IDefines.API_VERSION_2);
		}
	    }
	}
        BusinessService[] lServiceArray = new BusinessService[lServices.size()];
        lServices.toArray(lServiceArray);
        lDetail.setBusinessService (lServiceArray);
        lDetail.setGeneric (getUDDIVersion());
        lDetail.setOperator ("registry.example");
        return lDetail;
    }

    //  ----------------------------------------------------------------------
    //  ----------------------------------------------------------------------
    //                    METHOD get_tModelDetail
    //  ----------------------------------------------------------------------
    //  ----------------------------------------------------------------------
    public org.sellevan.apiv2.types.TModelDetail get_tModelDetail (org.sellevan.apiv2.types.Get_tModelDetail body)
	throws java.rmi.RemoteException, org.sellevan.apiv2.types.DispositionReport {
        FaultFactory.getInstance().checkServerConfiguration (2);
        TModelDetail      lDetail = new TModelDetail();
        List                lTModels = new ArrayList ();
        for (int i = 0; i < body.getTModelKey().length; i++) {
            // Canonical keys are answered from the factory with version 2 output and need no
            // connection. All other keys open their own connection, which the finally block
            // releases before the next key.
            if (CanonicalTModelFactory.getInstance().isCanonicalTModel(body.getTModelKey(i))) {
                lTModels.add (CanonicalTModelFactory.getInstance().getCanonicalTModel(body.getTModelKey(i), 2));
            }
            else {
                DBconnection        lConn = null;
                try {
                    lConn = new DBconnection();
                    EntityUUID lUID = KeyGenerator.getEntityUUID (2, body.getTModelKey(i));
                    // A categorization-type key becomes a TModelCategorization whose tModel key is
                    // replaced by the first external ID starting with "uuid", ignoring case, or by
                    // null when none does. For example, external IDs ["cat-1", "UUID:123"] give
                    // the key "UUID:123".
                    if (lUID.getKeyType() == EntityUUID.TYPE_TMODEL_CAT_TYPE) {
                        CategorizationType lCatType = CategorizationFactory.getInstance().getCategorizationType (lConn, lUID.getEntityID());
                        if (lCatType != null) {
                            String lRegTModelKey = null;
                            for (int j = 0; j < lCatType.getExternalIDs().length; j++) {
                                String lID = lCatType.getExternalIDs()[j];
                                if (lID.toLowerCase().startsWith("uuid")) {
                                    lRegTModelKey = lID;
                                    break;
                                }
                            }
                            TModelCategorization    lTModel = new TModelCategorization (lCatType);
                            lTModel.setTModelKey (lRegTModelKey);
                            lTModels.add (lTModel);
                        }
                    }
                    else {
                        Asset               lAsset = null;
                        // An entity ID of 0 or below skips the lookup, and nothing is added for
                        // that key.
                        if (lUID.getEntityID() > 0) {
                            lAsset = UDDISubsystem.getInstance().getEntity ("" + lUID.getEntityID());
                        }
                        if (lAsset != null) {
                            // Passing the key type and locator rebuilds the same binding or
                            // port-type tModel that find_tModel created with TYPE_TMODEL_BINDING
                            // or TYPE_TMODEL_PORTTYPE and its index.
                            TModelAsset         lTModel = new TModelAsset (lAsset, lUID.getKeyType(), lUID.getLocator());
                            lTModels.add (lTModel);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Unable to retrieve tmodel detail.", e, IDefines.API_VERSION_2);
                } finally {
                    if (lConn != null) {
                        lConn.cleanup();
                    }
                }
            }
        }
        TModel[] lTModelArray = new TModel[lTModels.size()];
        lTModels.toArray(lTModelArray);
        lDetail.setTModel (lTModelArray);
        lDetail.setGeneric (getUDDIVersion());
        lDetail.setOperator ("registry.example");
        return lDetail;
    }

    /**
     * Builds a one-entity detail for the default business. Its key, name and description come from
     * the configured default business asset when there is one, and from product branding
     * otherwise. Its services are the search hits for the "nonRelatedAsset." term, each mapped the
     * same way find_service maps them.
     */
    private BusinessDetail constructDefaultBusinessDetail() {
        BusinessDetail      lRet = new BusinessDetail ();
        BusinessServices    lServices = new BusinessServices ();
        List                lServiceList = new ArrayList();
        List                lList = new ArrayList ();
        SearchTermGroup     lSubCriteria = new SearchTermGroup ();
        BusinessEntity      lBusEnt = new BusinessEntity();

        Asset lDefaultAsset = UDDI_BindingImpl.getInstance().getDefaultBusiness();
        if (lDefaultAsset != null) {
            lBusEnt.setBusinessKey ((String)KeyGenerator.getKey (2, lDefaultAsset, EntityUUID.TYPE_BUSINESS));
            lBusEnt.setDescription (new Description[] {new Description(lDefaultAsset.getDescription())});
            lBusEnt.setName (new Name[] {new Name(lDefaultAsset.getName())});
        }
        else {
            lBusEnt.setBusinessKey ((String)KeyGenerator.getKey (2, null, EntityUUID.TYPE_BUSINESS));
            lBusEnt.setDescription (new Description[] {new Description(ProductBranding.getString("product.name.long") + " UDDI Interface")});
            lBusEnt.setName (new Name[] {new Name(ProductBranding.getString("product.name.long"))});
        }

        // The term pairs "nonRelatedAsset." plus the relationship name with "0". find_service
        // pairs the same relationship with "relatedAsset." when it selects a business's services.
        lSubCriteria.addSearchTerm ("nonRelatedAsset."+mRelationshipName, "0");
        try {
            lList = UDDISubsystem.getInstance().findEntity(null, lSubCriteria, "201");
            for (int i = 0; i < lList.size(); i++) {
                Asset lAsset = (Asset)lList.get (i);
                // Non-WSDL assets go through BusinessServiceMapper and are then copied into a
                // plain BusinessService from its name, description, binding templates, category
                // bag, service key and business key. WSDL assets are already BusinessService
                // instances.
                if (!MapperFactory.isWsdlAsset(lAsset)) {
                    BusinessServiceMapper lEntity = new BusinessServiceMapper (lAsset, 2);
                    BusinessService   lService = new BusinessService (
                        (Name[])lEntity.getName(),
                        (Description[])lEntity.getDescription(),
                        (BindingTemplates)lEntity.getBindingTemplates(),
                        (CategoryBag)lEntity.getCategoryBag(),
                        (String)lEntity.getServiceKey(),
                        (String)lEntity.getBusinessKey());
                    lServiceList.add (lService);
                }
                else {
                    BusinessService lEntity = new BusinessServiceAsset (lAsset);
                    lServiceList.add (lEntity);
                }
            }
        }
        catch (Exception ex) {
            // A failed search is only printed: the entity is still returned with the services
            // collected before the failure, which may be none.
            ex.printStackTrace();
        }
        lServices.setBusinessService ( (BusinessService[])lServiceList.toArray(new BusinessService[0]));
        lBusEnt.setBusinessServices (lServices);
        lRet.setBusinessEntity (new BusinessEntity[] {lBusEnt});
        return lRet;
    }

    /**
     * Gathers services in the same way as constructDefaultBusinessDetail, but the key, name and
     * description always come from product branding, even when a default business asset is
     * configured. The entity is wrapped in a BusinessEntityExt.
     */
    private BusinessDetailExt constructDefaultBusinessDetailExt() {
        BusinessDetailExt   lRet = new BusinessDetailExt ();
        BusinessServices    lServices = new BusinessServices ();
        List                lServiceList = new ArrayList();
        List                lList = new ArrayList ();
        SearchTermGroup     lSubCriteria = new SearchTermGroup ();
        BusinessEntity      lBusEnt = new BusinessEntity();
        BusinessEntityExt   lBusExt = new BusinessEntityExt ();

        lBusEnt.setBusinessKey ((String)KeyGenerator.getKey (2, null, EntityUUID.TYPE_BUSINESS));
        lBusEnt.setDescription (new Description[] {new Description(ProductBranding.getString("product.name.long") + " UDDI Interface")});
        lBusEnt.setName (new Name[] {new Name(ProductBranding.getString("product.name.long"))});

        lSubCriteria.addSearchTerm ("nonRelatedAsset."+mRelationshipName, "0");
        try {
            lList = UDDISubsystem.getInstance().findEntity(null, lSubCriteria, "201");
            for (int i = 0; i < lList.size(); i++) {
                Asset lAsset = (Asset)lList.get (i);
                if (!MapperFactory.isWsdlAsset(lAsset)) {
                    BusinessServiceMapper lEntity = new BusinessServiceMapper (lAsset, 2);
                    BusinessService   lService = new BusinessService (
                        (Name[])lEntity.getName(),
                        (Description[])lEntity.getDescription(),
                        (BindingTemplates)lEntity.getBindingTemplates(),
                        (CategoryBag)lEntity.getCategoryBag(),
                        (String)lEntity.getServiceKey(),
                        (String)lEntity.getBusinessKey());
                    lServiceList.add (lService);
                }
                else {
                    BusinessService lEntity = new BusinessServiceAsset (lAsset);
                    lServiceList.add (lEntity);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        lServices.setBusinessService ( (BusinessService[])lServiceList.toArray(new BusinessService[0]));
        lBusEnt.setBusinessServices (lServices);
        lBusExt.setBusinessEntity (lBusEnt);
        lRet.setBusinessEntityExt (new BusinessEntityExt[] {lBusExt});
        return lRet;
    }

    /**
     * Extracts the value of each Name in order, for example one Name valued "Sales" gives
     * ["Sales"]. A null array or a null element raises a NullPointerException that the catch turns
     * into an empty array, so a request without names adds no name terms.
     */
    private String[]  convertToString (Name[] pNames) {
        List      lNameList = new ArrayList();
	try {
	    for (int i = 0; i < pNames.length; i++) {
		lNameList.add (pNames[i].get_value());
	    }
	    String[] lStringArray = new String[lNameList.size()];
	    lNameList.toArray(lStringArray);
	    return lStringArray;
	}
	catch (Exception e) {
	    return new String[0];
	}
    }

    /**
     * Constant used as the generic attribute of every response this class returns.
     */
    private String getUDDIVersion() {
	return "2.0";
    }
}
