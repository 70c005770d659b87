/*
 * Imports assets from a WSAA web service. decode parses an import query, reads the connection
 * settings, logs in, and fetches every matching asset page by page. Each asset becomes an Asset of
 * a mapped or newly built AssetType, and all of them are returned in a MapOfEntities. The remote
 * attribute values are stored as XML in each asset's custom data, and the asset type's editor and
 * viewer XML get matching WSAA fields. decode then registers this same instance as post processor,
 * so postProcess reuses the service stub and auth token that connect left in the fields to write a
 * link back onto each remote asset; encoding always fails.
 */
package com.renrevik.ext.wsaa.impexp;

import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.cmee.factory.RegistrationStatusFactory;
import com.renrevik.cmee.openapi.service.subsystem.impexp.IDTranslation;
import com.renrevik.cmee.openapi.service.subsystem.impexp.IImportSaver;
import com.renrevik.cmee.openapi.service.subsystem.impexp.IPayloadTranslator;
import com.renrevik.cmee.openapi.service.subsystem.impexp.IPostProcessor;
import com.renrevik.cmee.openapi.service.subsystem.impexp.MapOfEntities;
import com.renrevik.cmee.openapi.service.subsystem.impexp.MappedIdNotFoundException;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingValue;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.ext.wsaa.impexp.config.AssetTypeMappingRules;
import com.renrevik.ext.wsaa.impexp.config.DataModificationRules;
import com.renrevik.ext.wsaa.impexp.config.ParserHelper;
import com.renrevik.ext.wsaa.impexp.config.WsaaImport;
import com.renrevik.ext.wsaa.impexp.settings.WsaaSection;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.log4j.Category;
import com.renrevik.registry.resources.ProductBranding;
import com.renrevik.util.ParameterProviderImpl;
import com.ibm.dmh.external.services.WsaaAsset;
import com.ibm.dmh.external.services.WsaaAssetAttributeValue;
import com.ibm.dmh.external.services.WsaaAssetKey;
import com.ibm.dmh.external.services.WsaaAssetType;
import com.ibm.dmh.external.services.WsaaAuthToken;
import com.ibm.dmh.external.services.WsaaExternalException;
import com.ibm.dmh.external.services.WsaaPagingData;
import com.ibm.dmh.external.services.WsaaQuery;
import com.ibm.dmh.external.services.WsaaService;
import com.ibm.dmh.external.services.WsaaServiceServiceLocator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.StringReader;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Stub;
import org.apache.oro.text.perl.Perl5Util;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * WSAA Translator.  Supports decoding only.  Reads a WSAA import query, retrieves
 * the matching assets from the WSAA web service and translates them into assets
 * of a mapped asset type.
 */
public class WsaaTranslator implements IPayloadTranslator, IPostProcessor
{
	/**
	 * System property checked by connect; when it equals "true", ignoring case, a mock service
	 * class is loaded instead of calling the web service.
	 */
	public static final String WSAA_TEST_MODE_PROP = "wsaa.test.mode";

	private static Category sLog = Category.getInstance(WsaaTranslator.class);

	/**
	 * Endpoint, credentials, page size and timeout are filled by readConfig on each decode, and
	 * connect reads them, so readConfig must run first.
	 */
	protected URL mServiceAddress = null;
	protected String mUserName = null;
	protected String mPassword = null;
	/**
	 * Starts at the default and is replaced from settings. retrieveWsaaAssets halves it in place
	 * after timeouts, so a smaller size stays in effect for the rest of that fetch.
	 */
	protected int mWsaaPageSize = WsaaSection.WSAA_DEFAULT_PAGESIZE;
	protected int mWsaaTimeout = WsaaSection.WSAA_DEFAULT_TIMEOUT;
	/**
	 * Set by connect and reused by every later service call, including postProcess, which runs
	 * after decode on this same instance.
	 */
	protected WsaaService mService = null;
	protected WsaaAuthToken mAuthToken = null;
	
	/**
	 * Attribute read as the asset name, and the only attribute requested when the query names
	 * none.
	 */
	public static final String ATTR_NAME = "Name";
	/**
	 * Requested attribute shown as a url field in the editor tab and used as the link target in
	 * the viewer group, not as a plain value.
	 */
	public static final String ATTR_DETAILS_URL = "DetailsURL";
	/**
	 * Name of the viewer group that addRequestedAttributesToAssetType adds to the asset type.
	 */
	public static final String GROUP_NAME = "WSAA Details";

	/**
	 * Neither constructor uses its arguments or sets state; all configuration is read when decode
	 * runs.
	 */
	public WsaaTranslator(
		String [] pStringFormatQualifiers) 
			throws OpenAPIException {

	}

	public WsaaTranslator()
		throws OpenAPIException {
	}
	
	
	/**
	 * Throws only when the service URI setting cannot be read or is not a valid URL; a bad page
	 * size or timeout setting is logged and replaced by its default.
	 */
	private void readConfig()
		throws ImportExportException {
	    	    	    
		String lUrlStr = null;
		try {
			// Any failure here, whether a missing setting or a malformed URL, is wrapped together
			// with the raw string so the message shows what was configured.
			lUrlStr = SettingsBroker.getInstance().getSetting("cmee.wsaa.uri").getValue();
			mServiceAddress = new URL(lUrlStr);
		}
		catch (Exception e) {
			throw new ImportExportException(10505, "ERROR", new Object[] {lUrlStr}, e);
		}
		
		// User name and password are read without a fallback; they are used only at login in
		// connect.
		mUserName = SettingsBroker.getInstance().getSetting("cmee.wsaa.user").getValue();
		mPassword = SettingsBroker.getInstance().getSetting("cmee.wsaa.password").getValue();

		try {
			mWsaaPageSize = SettingsBroker.getInstance().getSetting("cmee.wsaa.pagesize").getIntValue();
		}
		catch (Exception e) {
			sLog.warn("Error reading WSAA page size system setting.  Using default value.", e);
			mWsaaPageSize = WsaaSection.WSAA_DEFAULT_PAGESIZE;
		}

		try {
			mWsaaTimeout = SettingsBroker.getInstance().getSetting("cmee.wsaa.timeout").getIntValue();
		}
		catch (Exception e) {
			sLog.warn("Error reading WSAA web service timeout system setting.  Using default value.", e);
			mWsaaTimeout = WsaaSection.WSAA_DEFAULT_TIMEOUT;
		}
	}

	/**
	 * Decode a WSAA import query and retrieve the matching WSAA assets.
	 * 
	 * @param pConn DBconnection object
	 * @param pInputStream - the inputStream to parse, should not be null
	 * @param pJobBean - the associated import/export JobBean
	 * @param pParams - parameters used to configure this job
	 * @param pSaver - saver object used to create backend objects
	 * @return MapOfEntities - the translated entities
	 * @exception com.renrevik.framework.exception.ImportExportCanceledException
	 * @exception com.renrevik.framework.exception.ImportExportException
	 */
	public MapOfEntities decode(
		DBconnection pConn, 
		InputStream pInputStream,
		JobBean pJobBean, 
		ParameterProviderImpl pParams,
		IImportSaver pSaver) 
		throws ImportExportCanceledException, ImportExportException {

		MapOfEntities lMapOfEntities = new MapOfEntities();
		Asset lAsset = null;
		pJobBean.log(1402, new String[] {ProductBranding.getString("product.name.long")}, "", pJobBean.getUserID());
		WsaaImport lFLRQuery = null;
		try {
			// Parses the import query from the stream; a parse failure is logged on the job and
			// passed up before any service is contacted.
			lFLRQuery = new WsaaImport(pConn, pInputStream);
		}
		catch (ImportExportException ie) {
			pJobBean.log(1403, null, "", pJobBean.getUserID());
			throw ie;
		}
		// readConfig fills the fields connect needs, so these two calls must stay in this order
		// and come before any service call.
		readConfig();
		connect(pJobBean);
		
		// Translate the + annotate the query. 
		pJobBean.log(1404, new String[] {ProductBranding.getString("product.name.long")}, "", pJobBean.getUserID());
		// This must run before getFLRAssetType: with retrieve-all set, it writes the attribute
		// list fetched from WSAA back into the query, and getFLRAssetType reads that list to build
		// the type's fields.
		WsaaQuery lWsaaQuery = translateFLRQueryToWsaaQuery(lFLRQuery);

		List lWsaaAssets = retrieveWsaaAssets(pJobBean, lWsaaQuery);

		pJobBean.log(1405, null, "", pJobBean.getUserID());
		// The asset type is added to the map first, and each asset below takes its type ID from
		// it.
		AssetType lFLRAssetType = getFLRAssetType(pConn, lFLRQuery);
		lMapOfEntities.addEntity(lFLRAssetType);

		pJobBean.log(1406, null, "", pJobBean.getUserID());
		Iterator lWsaaAssetIter = lWsaaAssets.iterator();
		// Assets get job-local IDs 1, 2, 3 and so on; postProcess later turns these into the saved
		// IDs through IDTranslation.
		int lAssetID = 1;
		while (lWsaaAssetIter.hasNext()) {
			WsaaAsset lWsaaAsset = (WsaaAsset)lWsaaAssetIter.next();
			lAsset = createFLRAssetFromWsaaAsset(pConn, pJobBean.getUserID(), lAssetID++, lFLRQuery, lFLRAssetType, lWsaaAsset);
			// The message uses lAssetID-1 because the ID was already incremented; for the third of
			// ten assets it reports 3 and 10.
			pJobBean.log(1407, new String[] {""+(lAssetID-1), ""+lWsaaAssets.size(), lAsset.getName()}, "", pJobBean.getUserID());
			lMapOfEntities.addEntity(lAsset);
		}

		pJobBean.log(1408, null, "", pJobBean.getUserID());
		// A duplicate handling mode in the configuration swaps in the WSAA asset saver and passes
		// the mode to it; without one the default asset saver stays. The asset type saver is set
		// either way.
		String lDuplicateHandling = 
			lFLRQuery.getConfiguration().getCreationOptions().getDuplicateHandling();
		if (lDuplicateHandling != null) {
			pParams.addParameter("saver.asset.class", "com.renrevik.ext.wsaa.impexp.WsaaAssetSaver");
			pParams.addParameter("saver.asset.props.mode", lDuplicateHandling);
		}
		pParams.addParameter("saver.assetType.class", "com.renrevik.ext.wsaa.impexp.WsaaAssetTypeSaver");
		
		// Register a post processor to set the status on the objects retrieved in WSAA
		pSaver.registerPostProcessor(this);		

		return lMapOfEntities;
	}

	/**
	 * Asks the service for the match count first, then reads pages until that many new assets are
	 * collected, so the count bounds the loop. Assets are returned in page order.
	 */
	private List retrieveWsaaAssets(JobBean pJobBean, WsaaQuery lWsaaQuery) throws ImportExportException {
		List lRet = new ArrayList();
		
		pJobBean.log(1409, null, "", pJobBean.getUserID());
		int lAssetCount = 0;
		try {
			// A count of zero or less skips the loop and yields an empty list.
			lAssetCount = mService.getAssetCount(mAuthToken, lWsaaQuery);
		}
		catch (RemoteException e) {
			throw new ImportExportException(10508, e);
		}
		pJobBean.log(1410, new String[] {""+lAssetCount}, "", pJobBean.getUserID());
		
		
		pJobBean.log(1411, null, "", pJobBean.getUserID());
		// Pages are numbered from 1. lSkip counts the leading entries of the next page that were
		// already read before the page size shrank.
		WsaaPagingData lPaging = new WsaaPagingData();
		int lPageNumber = 1;
		int lTotalRead = 0;
		int lSkip = 0;
		lPaging.setPageSize(mWsaaPageSize);
		// The loop ends once the new assets read add up to at least lAssetCount, or when a page
		// brings no new assets.
		while (lTotalRead < lAssetCount) {
			WsaaAsset [] lWsaaAssets = null;
			int i;
			try {
				// The page number advances before the call, so after a timeout lPageNumber-1 is
				// the page that failed, as logged with message 1412.
				lPaging.setPageNumber(lPageNumber++);
				try {
					lWsaaAssets = mService.getAssets(mAuthToken, lWsaaQuery, lPaging);
				}
				catch (AxisFault af) {
					// Only a fault caused by a timeout is retried; other faults are rethrown, and
					// because AxisFault is a RemoteException the outer catch wraps them as 10509.
					if (af.detail instanceof InterruptedIOException) {
						sLog.warn("Timeout communicating with WSAA.", af);
						
						// Reduce page size to try again
						int lOldPageSize = mWsaaPageSize; 
						// Integer halving: 25 becomes 12, and 1 becomes 0, which is raised back to
						// 1.
						mWsaaPageSize = mWsaaPageSize / 2;
						if (mWsaaPageSize < 1) {
							mWsaaPageSize = 1;
						}
						
						// A timeout at the smallest page size cannot be retried with less.
						if (lOldPageSize == mWsaaPageSize) {
							// This rethrow is also wrapped as 10509 by the RemoteException catch
							// below.
							throw af;
						}

						// Log 1412 only when the size actually changed.
						if (lOldPageSize != mWsaaPageSize) {
							pJobBean.log(1412, new String[] {""+lOldPageSize, ""+mWsaaPageSize, ""+(lPageNumber-1)}, "", pJobBean.getUserID());
						}
						
						// Warn when a large number of pages will be needed
						if ((lAssetCount / mWsaaPageSize) > 100) {
							pJobBean.log(1413, new String[] {""+mWsaaPageSize}, "", pJobBean.getUserID());
						}

						lPaging.setPageSize(mWsaaPageSize);

						// Request the page that holds the next unread asset at the smaller page
						// size, and skip the leading assets of it that were already read.
						lPageNumber = (lTotalRead / mWsaaPageSize) + 1;
						lSkip = lTotalRead % mWsaaPageSize;
						// Goes back to the loop test without adding anything, so the page at the
						// smaller size is fetched next.
						continue;
					}
					else {
						throw af;
					}
				}
							
				// Comparing with lSkip means a page that only repeats already-read entries counts
				// as empty.
				if ((lWsaaAssets == null) || (lWsaaAssets.length <= lSkip)) {
					break;
				}
				for (i = lSkip; i < lWsaaAssets.length; i++) {
					lRet.add(lWsaaAssets[i]);
				}
			
				// Only the entries actually added are counted, and the skip applies to this one
				// page only.
				lTotalRead += lWsaaAssets.length - lSkip;
				lSkip = 0;
				pJobBean.log(1414, new String[] {""+lTotalRead, ""+lAssetCount}, "", pJobBean.getUserID());
			}
			catch (WsaaExternalException e) {
				// Service-side errors and transport errors during paging both surface as 10509.
				throw new ImportExportException(10509, e);
			}
			catch (RemoteException re) {
				throw new ImportExportException(10509, re);
			}
		}
		
		return lRet;
	}

	
	
	/**
	 * @param pUserID
	 * @param pQuery
	 * @param pAssetType
	 * @param pWsaaAsset
	 * @return Asset
	 */
	private Asset createFLRAssetFromWsaaAsset(DBconnection pConn, long pUserID, int pNewAssetID, WsaaImport pQuery, AssetType pAssetType, WsaaAsset pWsaaAsset) throws ImportExportException {
		// Builds one Asset from a WSAA asset: the name comes from the Name attribute, with the
		// given job-local ID, the user as submitter and creator, and the mapped type's ID. The
		// WSAA data goes into custom data, and the query's data modifications are applied on top.
		Asset lRet = null;
		String lAssetName = null;
		// The initial active status comes from RegistrationStatusFactory.UNSUBMITTED and is
		// replaced when the data modifications give an ActiveStatus.
		Integer lAssetStatus = RegistrationStatusFactory.UNSUBMITTED;
		
		try {
			Map lWsaaAssetAttrMap = createAttrMap(pWsaaAsset);
			// Null when the remote asset has no Name attribute; the lookup is exact, including
			// case.
			lAssetName = (String)lWsaaAssetAttrMap.get(ATTR_NAME);
			
			lRet = new Asset();
			lRet.setID(pNewAssetID);
			lRet.setSubmittedByID(pUserID);
			lRet.setCreatedByID(pUserID);
			lRet.setName(lAssetName);
			lRet.setTypeID(pAssetType.getID());
			lRet.setActiveStatus(lAssetStatus);
			// Custom data is built from the full attribute map, so it holds every attribute the
			// service returned for this asset.
			addWsaaAttributesToCustomData(pWsaaAsset, lWsaaAssetAttrMap, lRet);
			
			// Apply any requested asset data modifications.
			DataModificationRules lDataMods = pQuery.getConfiguration().getDataModifications();
			ActiveStatus lStatus = lDataMods.getActiveStatus();
			if (lStatus != null) {
				lRet.setActiveStatus((int)lStatus.getID());
			}
			
			// A user ID of 0 means no assignment; otherwise the assignment date is the time of
			// import.
			if (lDataMods.getAssignToUser() != 0) {
				lRet.setAssignedToID(lDataMods.getAssignToUser());
				lRet.setAssignedDate(new Date());
			}

			List lCats = lDataMods.getCategorizations();
			if (lCats != null && lCats.size() > 0) {
				Iterator lCatIter = lCats.iterator();
				while (lCatIter.hasNext()) {
					Long lCatID = (Long)lCatIter.next();
					// IDs that do not resolve to a categorization are skipped here without a
					// message; addRequestedCategorizationsToAssetType logs them.
					Categorization lCat = CategorizationFactory.getInstance().getCategorization(pConn, lCatID);
					if (lCat != null) {
						lRet.addCategorization(lCat);
					}
				}
			}
			
			List lCASs = lDataMods.getCustomAccessSettings();
			if (lCASs != null && lCASs.size() > 0) {
				Iterator lCASIter = lCASs.iterator();
				while (lCASIter.hasNext()) {
					String lCAS = (String)lCASIter.next();
					lRet.addCustomAccessSetting(lCAS);
				}
			}
			
			List lProdProjs = lDataMods.getProducingProjects();
			if (lProdProjs != null && lProdProjs.size() > 0) {
				// The Long list is copied into a primitive array; an entry that is not a Long
				// fails the cast and the asset is rejected with 10512.
				long[] lProdProjIDs = new long[lProdProjs.size()];
				for (int i = 0; i < lProdProjs.size(); i++) {
					lProdProjIDs[i] = ((Long)lProdProjs.get(i)).longValue(); 
				}
				lRet.setProducingProjectsIDs(lProdProjIDs);
			}
			
			Integer lRegStatus = lDataMods.getRegistrationStatus();
			long lRegUser = lDataMods.getRegistrationStatusUserId();
			// Registration status and its user are applied unconditionally, whatever values the
			// configuration holds.
			lRet._setRegistrationStatusHierarchy(lRegStatus, lRegUser);
			
			long lVendorID = lDataMods.getVendorId();
			// A vendor ID of 0 leaves the vendor unset.
			if (lVendorID != 0L) {
				lRet.setVendorID(lVendorID);
			}
		}
		catch (Exception e) {
			// Any failure, including one from building custom data, is reported with the asset
			// name and the target type name; the name may still be null if the failure came early.
			throw new ImportExportException(10512, "ERROR", new Object[] {lAssetName, pAssetType.getName()}, e);
		}
		
		return lRet;
	}

	/**
	 * @param pWsaaAsset
	 * @param pWsaaAssetAttrMap
	 * @param pFlrAsset
	 */
	private void addWsaaAttributesToCustomData(WsaaAsset pWsaaAsset, Map pWsaaAssetAttrMap, Asset pFlrAsset) throws ImportExportException {
		// Adds to the asset's existing custom data, or to an empty custom-data root when there is
		// none or it holds only whitespace.
		SAXBuilder lBuilder = new SAXBuilder();
		Document lDoc = null;
		String lCustomDataStr = pFlrAsset.getCustomData();
		StringReader lReader = null;
		Iterator lAttrIter = null;
		if (lCustomDataStr == null || lCustomDataStr.trim().equals("")) {
			lCustomDataStr = "<custom-data></custom-data>";
		}
		lReader = new StringReader(lCustomDataStr);
		lBuilder.setValidation(false);
		lBuilder.setIgnoringElementContentWhitespace(true);
		try {
			// Malformed custom data ends in a JDOMException, reported as 10513.
			lDoc = lBuilder.build(lReader);
		
			// Create the <wsaa>, <local> and <remote> NODEs
			Element lWsaaElm = new Element("wsaa");
			// The layout is custom-data/wsaa: local holds key-id, key-type and link-desc, and
			// remote holds one element per attribute. postProcess and the editor and viewer
			// mappings read these exact paths.
			lDoc.getRootElement().addContent(lWsaaElm);
			Element lLocalElm = new Element("local");
			lWsaaElm.addContent(lLocalElm);
			Element lRemoteElm = new Element("remote");
			lWsaaElm.addContent(lRemoteElm);
		
			// Create the <key-id> <key-type> NODEs
			Element lKeyIdElm = new Element("key-id");
			lLocalElm.addContent(lKeyIdElm);
			// Concatenating with "" stores the text null when a key part is null.
			lKeyIdElm.addContent(new CDATA(pWsaaAsset.getKey().getId() + ""));
			Element lKeyTypeElm = new Element("key-type");
			lLocalElm.addContent(lKeyTypeElm);
			lKeyTypeElm.addContent(new CDATA(pWsaaAsset.getKey().getTypeName() + ""));
		
			// Create the <link-desc> NODE
			Element lLinkDescElm = new Element("link-desc");
			lLocalElm.addContent(lLinkDescElm);
			SettingValue lLinkDescStg = SettingsBroker.getInstance().getSetting("cmee.wsaa.linkdesc");
			String lLinkDesc = null;
			// A missing link description setting falls back to the fixed text.
			if (lLinkDescStg == null) {
				lLinkDesc = "Click to launch WSAA.";
			}
			else {
				lLinkDesc = lLinkDescStg.getValue();
			}
			lLinkDescElm.addContent(new CDATA(lLinkDesc));
		
			// Create the set of <attribute name="value"> NODEs
			lAttrIter = pWsaaAssetAttrMap.keySet().iterator();
			// HashMap keys come in no set order, so the remote elements may appear in any order.
			while (lAttrIter.hasNext()) {
				String lAttrName = (String)lAttrIter.next();
				String lAttrValue = (String)pWsaaAssetAttrMap.get(lAttrName);
			
				// The element name has its spaces dropped, and the wsaaName attribute keeps the
				// original name.
				Element lAttrElm = new Element(createElementNameFromWsaaAttributeName(lAttrName));
				lAttrElm.addContent(new CDATA(lAttrValue));
				lAttrElm.setAttribute("wsaaName", lAttrName);
				lRemoteElm.addContent(lAttrElm);
			}
		
			// Empty elements are written as start and end tags and the XML declaration is left
			// out, so the stored string starts at the custom-data root.
			Format lFormatter = Format.getRawFormat();
			lFormatter.setExpandEmptyElements(true);
			lFormatter.setOmitEncoding(true);
			lFormatter.setIndent(" ");
			lFormatter.setOmitDeclaration(true);		
			XMLOutputter lOutputer = new XMLOutputter(lFormatter);
			pFlrAsset.setCustomData(lOutputer.outputString(lDoc));
		}
		catch (java.io.IOException ioe) {
			throw new ImportExportException(10513, "ERROR", new Object[0], ioe);
		}
		catch (JDOMException jde) {
			throw new ImportExportException(10513, "ERROR", new Object[0], jde);
		}
	}
	
	/**
	 * Removes the space character only; every other character passes through, so the result must
	 * still be a legal XML element name for new Element to accept it. It names the remote elements
	 * and also builds the field mappings that point at them, so both sides get the same name.
	 */
	private String createElementNameFromWsaaAttributeName(String pAttrName) {
		Perl5Util lPerl = new Perl5Util();
		// The expression has the g flag, so every space is removed. "Asset Owner" becomes
		// "AssetOwner".
		return lPerl.substitute("s/\\ //g", pAttrName);
	}
	
	private void setRegistrationStatus(int pRegStatus, long pRegUser) {
	}
	
	/**
	 * Maps attribute name to value. A null array gives an empty map, and when a name repeats, the
	 * later value wins.
	 */
	private Map createAttrMap(WsaaAsset pWsaaAsset) {
		Map lRet = new HashMap();
		
		WsaaAssetAttributeValue [] lAttrValues = pWsaaAsset.getAttributeValues();
		for (int i = 0; (lAttrValues != null) && (i < lAttrValues.length); i++) {
			lRet.put(lAttrValues[i].getName(), lAttrValues[i].getValue());
		}
		
		return lRet;

	}

	/**
	 * @param pQuery
	 * @return
	 * @throws ImportExportException
	 */
	private AssetType getFLRAssetType(DBconnection pConn, WsaaImport pQuery) throws ImportExportException {
		// Picks the local type name: an explicit mapping for the WSAA type name wins. Without one,
		// auto mapping reuses the WSAA type name, and with auto mapping off the import fails with
		// 10510.
		AssetType lRet = null;
		AssetTypeMappingRules lMappingRules = pQuery.getConfiguration().getAssetTypeMappingRules(); 
		Map lExplicitAssetTypeMappings = lMappingRules.getExplicitMappingsMap();
		String lMappedAssetTypeName = null;
		// Read after translateFLRQueryToWsaaQuery, so with retrieve-all set this is the list
		// fetched from WSAA.
		List lReqAttrs = pQuery.getQuery().getAssetCriteria().getRequestedAttributes();
		lMappedAssetTypeName = (String)lExplicitAssetTypeMappings.get(pQuery.getQuery().getAssetCriteria().getAssetTypeName());
		if (lMappedAssetTypeName == null) {
			if (lMappingRules.getAutoMapAssetTypes() == false) {
				throw new ImportExportException(10510, "ERROR", pQuery.getQuery().getAssetCriteria().getAssetTypeName());
			}
			else {
				lMappedAssetTypeName = pQuery.getQuery().getAssetCriteria().getAssetTypeName();
			}
		}
		
		// An existing type with exactly this name is reused; its editor and viewer XML still get
		// the WSAA fields added below.
		lRet = AssetTypeFactory.getInstance().findExactMatch(pConn, lMappedAssetTypeName); 
		if (lRet == null) {
			try {
				// A missing type is built in memory with ID 1 and active status, using a default
				// editor with Overview and Taxonomy tabs and a default viewer.
				lRet = new AssetType(1L, lMappedAssetTypeName);
				lRet.setActiveStatus((int)ActiveStatus.ACTIVE.getID());
				lRet.setEditorXML("<cmee name=\"DTD\" result=\"true\" version=\"1.0\">" +
									  "  <tabs>" +
										 "    <tab id=\"50000\" name=\"Overview\">" +
										   "      <single-value display-name=\"Name\" indexed=\"true\" max-length=\"250\" quick-submit=\"false\" required=\"true\" xml-mapping=\"/cmee/assets/asset/mandatory-data/name\"/>" +
										   "      <single-value display-name=\"Version\" indexed=\"true\" max-length=\"50\" quick-submit=\"false\" required=\"false\" xml-mapping=\"/cmee/assets/asset/mandatory-data/version\"/>" +
										   "      <single-value display-name=\"Description\" indexed=\"true\" max-length=\"4000\" quick-submit=\"false\" required=\"false\" xml-mapping=\"/cmee/assets/asset/mandatory-data/description\"/>" +
										   "      <plugin classname=\"com.renrevik.cmee.enterprise.plugin.samples.FileInfoPlugin\" display-name=\"File Information\" xml-mapping=\"/cmee/assets/asset/mandatory-data/file-informations\"/>" +
										   "      <single-value display-name=\"Notification Email\" indexed=\"true\" max-length=\"250\" quick-submit=\"true\" required=\"false\" xml-mapping=\"/cmee/assets/asset/mandatory-data/notification-email\"/>" +
										   "    </tab>" +
										   "    <tab id=\"50001\" name=\"Taxonomy\">" +
										   "      <multiple-value display-name=\"Keywords\" indexed=\"true\" quick-submit=\"false\" required=\"false\" xml-mapping=\"/cmee/assets/asset/mandatory-data/keywords\">" +
											   "        <multiple-value-item display-name=\"Keyword\" indexed=\"false\" max-length=\"100\" required=\"false\" xml-mapping=\"keyword\"/>" +
										   "      </multiple-value>" +
										   "    </tab>" +
									  "  </tabs>" +
								   "</cmee>" +		
							   "");
				lRet.setViewerXML("<?xml version=\"1.0\" encoding=\"UTF-8\"?><cmee name=\"DTD\" result=\"true\" version=\"1.0\"><groups><group column=\"0\" force-display=\"true\" name=\"Overview\"><plugin classname=\"com.renrevik.formbuilder.plugins.AssetHeaderPlugin\" display-name=\"Asset Header\" xml-mapping=\"/cmee/assets/asset\"/><single-value display-name=\"Notification Email\" xml-mapping=\"/cmee/assets/asset/mandatory-data/notification-email\"/></group><group column=\"0\" force-display=\"false\" name=\"Taxonomy\"><single-value display-name=\"Asset Type\" xml-mapping=\"/cmee/assets/asset/asset-type\"/><multiple-value display-name=\"Keywords\" xml-mapping=\"/cmee/assets/asset/mandatory-data/keywords\"><single-value display-name=\"Keyword\" xml-mapping=\"keyword\"/></multiple-value></group><group classname=\"com.renrevik.cmee.servlet.enterprisetab.plugins.UsagesModule\" column=\"1\" force-display=\"false\" name=\"Usages\"/><group classname=\"com.renrevik.cmee.servlet.enterprisetab.plugins.ReviewsModule\" column=\"1\" force-display=\"true\" name=\"Reviews\"/><group classname=\"com.renrevik.cmee.servlet.enterprisetab.plugins.AffinityModule\" column=\"1\" force-display=\"false\" name=\"Affinity\"/></groups><not-displayed><plugin classname=\"com.renrevik.cmee.enterprise.plugin.samples.FileInfoPlugin\" display-name=\"File Information\" xml-mapping=\"/cmee/assets/asset/mandatory-data/file-informations\"/></not-displayed></cmee>");
			}
			catch (Exception e) {
				throw new ImportExportException(10511, "ERROR", new Object [] {lMappedAssetTypeName}, e);
			}
		}
		
		// Each call parses the type's current XML strings and writes them back, so the second call
		// sees the first one's changes.
		addRequestedAttributesToAssetType(lRet, lReqAttrs);
		addRequestedCategorizationsToAssetType(pConn, lRet, pQuery);
		
		return lRet;
	}

	private void addRequestedAttributesToAssetType(AssetType pAssetType, List pReqAttrs) throws ImportExportException {
		// Adds a WSAA tab to the editor XML and a WSAA Details group to the viewer XML, each with
		// one field per requested attribute plus link fields. The editor root needs a tabs child,
		// and the viewer root needs a groups child with at least one group, since the new group is
		// inserted at index 1.
		SAXBuilder lViewerBuilder = new SAXBuilder();
		SAXBuilder lEditorBuilder = new SAXBuilder();
		Document lViewerDoc = null;
		Document lEditorDoc = null;
		String lViewerDataStr = pAssetType.getViewerXML();
		String lEditorDataStr = pAssetType.getEditorXML();
		StringReader lReader = null;
		Iterator lAttrIter = null;
		try {
			lReader = new StringReader(lViewerDataStr);
			lViewerBuilder.setValidation(false);
			lViewerBuilder.setIgnoringElementContentWhitespace(true);
			lViewerDoc = lViewerBuilder.build(lReader);
			
			lReader = new StringReader(lEditorDataStr);
			lEditorBuilder.setValidation(false);
			lEditorBuilder.setIgnoringElementContentWhitespace(true);
			lEditorDoc = lEditorBuilder.build(lReader);
			
			// The tab goes after the existing tabs, with id 0 and name WSAA.
			Element lWsaaTab = new Element("tab");
			lEditorDoc.getRootElement().getChild("tabs").addContent(lWsaaTab);
			lWsaaTab.setAttribute("id", "0");
			lWsaaTab.setAttribute("name", "WSAA");

			lAttrIter = pReqAttrs.iterator();
			while (lAttrIter.hasNext()) {
				String lAttrName = (String)lAttrIter.next();
				
				Element lSingleValueElm = null;
				// DetailsURL, matched ignoring case, becomes a url field; every other attribute
				// becomes a single-value field.
				if (lAttrName.equalsIgnoreCase(ATTR_DETAILS_URL)) {
					lSingleValueElm = new Element ("url");
				}
				else {
					lSingleValueElm = new Element ("single-value");
				}
				lSingleValueElm.setAttribute("display-name", lAttrName);
				lSingleValueElm.setAttribute("indexed", "true");
				lSingleValueElm.setAttribute("quick-submit", "false");
				lSingleValueElm.setAttribute("max-length", "250");
				lSingleValueElm.setAttribute("quick-submit", "false");
				lSingleValueElm.setAttribute("required", "false");
				// Points at the remote element written by addWsaaAttributesToCustomData, using the
				// same space-stripped name.
				lSingleValueElm.setAttribute("xml-mapping", "/cmee/assets/asset/custom-data/wsaa/remote/" + createElementNameFromWsaaAttributeName(lAttrName));
				lWsaaTab.addContent(lSingleValueElm);
			}
			
			Element lWsaaLinkDescElm = new Element ("single-value");
			lWsaaLinkDescElm.setAttribute("display-name", "Link Description");
			lWsaaLinkDescElm.setAttribute("indexed", "true");
			lWsaaLinkDescElm.setAttribute("quick-submit", "false");
			lWsaaLinkDescElm.setAttribute("max-length", "250");
			lWsaaLinkDescElm.setAttribute("quick-submit", "false");
			lWsaaLinkDescElm.setAttribute("required", "false");
			// Makes the link text stored under local/link-desc editable.
			lWsaaLinkDescElm.setAttribute("xml-mapping", "/cmee/assets/asset/custom-data/wsaa/local/link-desc");
			lWsaaTab.addContent(lWsaaLinkDescElm);
			

			Element lWsaaGroup = new Element("group");
			lWsaaGroup.setAttribute("column", "0");
			lWsaaGroup.setAttribute("force-display", "true");
			lWsaaGroup.setAttribute("name", GROUP_NAME);
			// Index 1 places the group second; in the default viewer that is right after the
			// Overview group.
			lViewerDoc.getRootElement().getChild("groups").addContent(1, lWsaaGroup);
			
			lAttrIter = pReqAttrs.iterator();
			while (lAttrIter.hasNext()) {
				String lAttrName = (String)lAttrIter.next();
				Element lSingleValueElm = new Element ("single-value");
				lSingleValueElm.setAttribute("display-name", lAttrName);
				lSingleValueElm.setAttribute("xml-mapping", "/cmee/assets/asset/custom-data/wsaa/remote/" + createElementNameFromWsaaAttributeName(lAttrName));
				// DetailsURL is left out of the viewer group because the detail link below uses it
				// as its target.
				if (lAttrName.equalsIgnoreCase(ATTR_DETAILS_URL)) {
					continue;
				}
				lWsaaGroup.addContent(lSingleValueElm);
			}
			
			Element lWsaaLinkElm = new Element ("single-value");
			lWsaaLinkElm.setAttribute("display-name", "WSAA Detail Link");
			lWsaaLinkElm.setAttribute("xml-mapping", "/cmee/assets/asset/custom-data/wsaa/local/link-desc");
			// Shows the stored link description as a link whose target is the stored DetailsURL
			// value.
			lWsaaLinkElm.setAttribute("url-mapping", "/cmee/assets/asset/custom-data/wsaa/remote/" + ATTR_DETAILS_URL);
			lWsaaGroup.addContent(lWsaaLinkElm);
			
			// ParserHelper turns both documents back into strings on the type.
			pAssetType.setViewerXML(ParserHelper.createXmlString(lViewerDoc));
			pAssetType.setEditorXML(ParserHelper.createXmlString(lEditorDoc));
			
		}
		catch (java.io.IOException ioe) {
			throw new ImportExportException(10514, "ERROR", new Object[0], ioe);
		}
		catch (JDOMException jde) {
			throw new ImportExportException(10514, "ERROR", new Object[0], jde);
		}

	}

	/**
	 * @param pQuery
	 * @return
	 */
	private WsaaQuery translateFLRQueryToWsaaQuery(WsaaImport pQuery) {
		// Builds the web service query from the import query's type name and name pattern, plus
		// the attribute names to fetch.
		WsaaQuery lRet = new WsaaQuery();
		String [] lReqAttrNameArr = null;
		Map lReqAttrMap = new HashMap();
		List lReqAttrList = null;
		
		lRet.setAssetTypeName(pQuery.getQuery().getAssetCriteria().getAssetTypeName());
		lRet.setNamePattern(pQuery.getQuery().getAssetCriteria().getAssetNamePattern());
		// With retrieve-all set, the names come from WSAA and are written back into the import
		// query, replacing any listed there.
		if (pQuery.getQuery().getAssetCriteria().isRetrieveAllAttributes()) {
			lReqAttrList = determineAvailableAssetTypeAttributes(pQuery.getQuery().getAssetCriteria().getAssetTypeName());
			pQuery.getQuery().getAssetCriteria().setRequestedAttributes(lReqAttrList);
		}
		else {
			lReqAttrList = pQuery.getQuery().getAssetCriteria().getRequestedAttributes();
		}
		
		// With no names, only Name is requested, so each asset at least gets a name.
		if ((lReqAttrList == null) || (lReqAttrList.size() == 0)) {
			lReqAttrMap.put(ATTR_NAME, null);
		}
		// The map keys remove duplicates: ["Owner", "Owner", "Status"] yields Owner and Status, in
		// no fixed order.
		for (int i = 0; (lReqAttrList != null) && (i < lReqAttrList.size()); i++) {
			lReqAttrMap.put(lReqAttrList.get(i), null);
		}
		lReqAttrNameArr = (String[])lReqAttrMap.keySet().toArray(new String[0]);

		lRet.setRequestedAttributeNames(lReqAttrNameArr);
		
		return lRet;
	}

	/**
	 * Any failure fetching the type is logged and yields an empty list, which
	 * translateFLRQueryToWsaaQuery turns into a request for Name alone.
	 */
	private List determineAvailableAssetTypeAttributes(String pAssetTypeName) {
		WsaaAssetType lAssetType = null;
		
		try {
			lAssetType = mService.getAssetType(mAuthToken, pAssetTypeName);
		}
		catch (Exception e) {
			sLog.warn("Unable to retrieve attribute list for asset type [" + pAssetTypeName + "], requesting default attributes.");
		}
		String [] lWsaaAttrs = new String[0];
		if (lAssetType != null) {
			lWsaaAttrs = lAssetType.getAttributeNames();
		}
		
		// Arrays.asList gives a fixed-size list backed by the array.
		return Arrays.asList(lWsaaAttrs);
	}

	/**
	 * @param pJobBean
	 * @throws ImportExportException
	 */
	private void connect(JobBean pJobBean) throws ImportExportException {
		// Reads the JVM system property, not a stored setting.
		String lTestMode = System.getProperty(WSAA_TEST_MODE_PROP);
		if ((lTestMode != null) && (lTestMode.equalsIgnoreCase("true"))) {
			pJobBean.log(1415, null, "", pJobBean.getUserID());
			try {
				// The mock is loaded by name through reflection and needs a public no-argument
				// constructor; any failure becomes 10506.
				mService = (WsaaService)Class.forName("com.renrevik.ext.wsaa.impexp.service.MockWsaaService").newInstance();
			}
			catch (Exception e) {
				throw new ImportExportException(10506, e);
			}
		}
		else {
			try {
				pJobBean.log(1416, new String [] {""+mServiceAddress}, "", pJobBean.getUserID());
				// The Axis locator builds a stub for the configured address; the cast to Stub
				// happens only on this path, to apply the configured timeout.
				mService = new WsaaServiceServiceLocator().getWsaaService(mServiceAddress);
				((Stub)mService).setTimeout(mWsaaTimeout);
			}
			catch (ServiceException e) {
				throw new ImportExportException(10506, e);
			}
		}
		try {
			pJobBean.log(1417, null, "", pJobBean.getUserID());
			// Both modes log in; the returned token is kept for every later call, including
			// postProcess.
			mAuthToken = mService.login(mUserName, mPassword);
		} 
		catch (RemoteException e) {
			// The password is masked in the error arguments.
			throw new ImportExportException(10507, "ERROR", new Object[] {mUserName, "***** (see system settings)"}, e);
		}
	}

	/**
	 * Encoding is not supported by this translator.
	 * 
	 * @param pConn DBconnection object
	 * @param pMap MapOfEntities object that contains cach of the various entities to encode
	 * @param pJobBean - the associated import/export JobBean
	 * @param pParams - parameters used to configure this job
	 * @return File
	 * @exception com.renrevik.framework.exception.ImportExportCanceledException
	 * @exception com.renrevik.framework.exception.ImportExportException
	 */
	public File encode(
		DBconnection pConn,
		MapOfEntities pMap, 
		JobBean pJobBean,
		ParameterProviderImpl pParams)
		throws ImportExportCanceledException, ImportExportException {
	
		// Export not supported.
		throw new ImportExportException(10500);
	}

	/**
	 * Collects the distinct categorization types behind the configured categorization IDs and adds
	 * one categorization plugin per type to the editor's Taxonomy tab and the viewer's Taxonomy
	 * group.
	 */
	private void addRequestedCategorizationsToAssetType(DBconnection pConn, AssetType pAssetType, WsaaImport pQuery) throws ImportExportException {
		SAXBuilder lViewerBuilder = new SAXBuilder();
		SAXBuilder lEditorBuilder = new SAXBuilder();
		Document lViewerDoc = null;
		Document lEditorDoc = null;
		String lViewerDataStr = pAssetType.getViewerXML();
		String lEditorDataStr = pAssetType.getEditorXML();
		StringReader lReader = null;
		
		List lCats = pQuery.getConfiguration().getDataModifications().getCategorizations();
		Map lUniqeCatTypeMap = new HashMap();

		// With no categorizations the type's XML is left as it is and is not reparsed.
		if ((lCats == null) || (lCats.size() == 0)) {
			return;
		}
		
		else {
			Iterator lIter = lCats.iterator();
			while (lIter.hasNext()) {
				Long lCatId = (Long)lIter.next();
				Categorization lCat = CategorizationFactory.getInstance().getCategorization(pConn, lCatId);
				if (lCat == null) {
					// Unresolvable IDs are logged here once per decode, since getFLRAssetType
					// calls this once.
					sLog.warn("Invalid categorization ID=[" + lCatId + "] specified in WSAA input query.");
				}
				else {
					// Keying by type ID means two categorizations of one type give a single
					// plugin.
					lUniqeCatTypeMap.put(new Long(lCat.getTypeID()), null);
				}
			}
			
			try {
				lReader = new StringReader(lViewerDataStr);
				lViewerBuilder.setValidation(false);
				lViewerBuilder.setIgnoringElementContentWhitespace(true);
				lViewerDoc = lViewerBuilder.build(lReader);
				
				lReader = new StringReader(lEditorDataStr);
				lEditorBuilder.setValidation(false);
				lEditorBuilder.setIgnoringElementContentWhitespace(true);
				lEditorDoc = lEditorBuilder.build(lReader);
				
				// Get the XPath expression that we use to add the Categorizations to the Taxonomy tab
				XPath lEditorXPath = XPath.newInstance("/cmee/tabs/tab[@name=\"Taxonomy\"]");
				XPath lViewerXPath = XPath.newInstance("/cmee/groups/group[@name=\"Taxonomy\"]");
				// A document without a Taxonomy tab or group gets no plugins but is still written
				// back.
				Element lCategTab = (Element)lEditorXPath.selectSingleNode(lEditorDoc);
				Element lCategGroup = (Element)lViewerXPath.selectSingleNode(lViewerDoc); 

				lIter = lUniqeCatTypeMap.keySet().iterator();
				while (lIter.hasNext()) {
					Long lCatTypeId = (Long)lIter.next();
					CategorizationType lCatType = CategorizationFactory.getInstance().getCategorizationType(pConn, lCatTypeId.longValue());
					
					// The editor and viewer plugins use different classes but the same display
					// name and the same mapping under categorization-types.
					Element lEditorPluginElm = new Element("plugin");
					lEditorPluginElm.setAttribute("classname", "com.renrevik.cmee.enterprise.plugin.samples.CategorizationPlugin");
					lEditorPluginElm.setAttribute("display-name", lCatType.getDisplayPlural());
					lEditorPluginElm.setAttribute("xml-mapping", "/cmee/assets/asset/mandatory-data/categorization-types/" + lCatType.getName());
					if (lCategTab != null) {
						lCategTab.addContent(lEditorPluginElm);
					}

					Element lViewerPluginElm = new Element("plugin");
					lViewerPluginElm.setAttribute("classname", "com.renrevik.formbuilder.plugins.CategorizationPlugin");
					lViewerPluginElm.setAttribute("display-name", lCatType.getDisplayPlural());
					lViewerPluginElm.setAttribute("xml-mapping", "/cmee/assets/asset/mandatory-data/categorization-types/" + lCatType.getName());
					if (lCategGroup != null) {
						lCategGroup.addContent(lViewerPluginElm);
					}
				}

				// Raw format with no declaration; unlike the custom data, empty elements are not
				// forced into start and end tags.
				Format lViewerFormatter = Format.getRawFormat();
				lViewerFormatter.setOmitEncoding(true);
				lViewerFormatter.setIndent(" ");
				lViewerFormatter.setOmitDeclaration(true);		
				XMLOutputter lViewerOutputer = new XMLOutputter(lViewerFormatter);
				pAssetType.setViewerXML(lViewerOutputer.outputString(lViewerDoc));

				Format lEditorFormatter = Format.getRawFormat();
				lEditorFormatter.setOmitEncoding(true);
				lEditorFormatter.setIndent(" ");
				lEditorFormatter.setOmitDeclaration(true);		
				XMLOutputter lEditorOutputer = new XMLOutputter(lEditorFormatter);
				pAssetType.setEditorXML(lEditorOutputer.outputString(lEditorDoc));
			}
			catch (java.io.IOException ioe) {
				throw new ImportExportException(10514, "ERROR", new Object[0], ioe);
			}
			catch (JDOMException jde) {
				throw new ImportExportException(10514, "ERROR", new Object[0], jde);
			}
		}
	}

	/**
	 * This post processor sets the "ExternalAnnotation" attribute of each imported asset in WSAA
	 * to a link back to the imported asset.
	 */
	public void postProcess(
		com.renrevik.framework.databeans.JobBean pJobBean,
		MapOfEntities pMOE,
		IDTranslation pMoid) {
		
		// Reads the Asset entities from the map; if there are none, nothing is done.
		List lAssets = pMOE.getEntities(MapOfEntities.calculateEntityHash(Asset.class));
		Iterator lIter = null;
		Asset lAsset = null;
		
		if (lAssets == null) {
			return;
		}
		
		lIter = lAssets.iterator();
		int lCount = 0;
		while (lIter.hasNext()) {
			try {
				lCount++;
				lAsset = (Asset)lIter.next();
				// The asset saver leaves the saved asset's new ID on the asset, so the job-local ID
				// given in decode is mapped only when the asset still carries it.
				long lMappedID = pMoid.isEntityMapped(MapOfEntities.calculateEntityHash(Asset.class), lAsset.getID()) ?
					pMoid.getMappedID(MapOfEntities.calculateEntityHash(Asset.class), lAsset.getID()) : lAsset.getID();
					
				// Reads back the key written under local by addWsaaAttributesToCustomData.
				String lWsaaKeyId = lAsset.getCustomDataString("/custom-data/wsaa/local/key-id");
				String lWsaaKeyType = lAsset.getCustomDataString("/custom-data/wsaa/local/key-type");
					
				String lBaseURLStr = SettingsBroker.getInstance().getStringSetting("cmee.server.paths.jsp");
				// Ensures one slash before the page name: a base of srv/jsp becomes
				// srv/jsp/index.jsp?assetid=42.
				if (!lBaseURLStr.endsWith("/")) {
					lBaseURLStr += "/";
				}
				lBaseURLStr += "index.jsp?assetid=" + lMappedID;

				WsaaAssetKey lWsaaAssetKey = new WsaaAssetKey();
				lWsaaAssetKey.setId(lWsaaKeyId);
				lWsaaAssetKey.setTypeName(lWsaaKeyType);
					
				// The link text names the product; the link is written into the remote asset's
				// ExternalAnnotation attribute.
				String lLink = "<a href=\"" + lBaseURLStr + "\">View Asset in " + ProductBranding.getString("product.name.long") + "</a>";
				try {
					// A failure for one asset is logged and the loop goes on with the next.
					mService.setAttributeValue(mAuthToken, lWsaaAssetKey, "ExternalAnnotation", lLink);
				}
				catch (Exception e) {
					sLog.error("Error setting status on Remote WSAA Asset", e);
				}
				
				try {
					// lCount counts every asset reached, including ones whose update failed, so
					// the message shows position out of total.
					pJobBean.log(1418, new String[] {lAsset.getLongName(), ""+lCount, ""+lAssets.size()}, "", pJobBean.getUserID());
				}
				catch (ImportExportException ie) {
					// Couldn't log the message, just skip it.
				}
			}
			catch (MappedIdNotFoundException midnfe) {
				// An asset whose ID cannot be mapped is logged and skipped; the rest are still
				// processed.
				sLog.error("Unable to find mapped entity", midnfe);
			}
		}
	}
}
