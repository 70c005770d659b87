/*
 * Reads the children of a dataModifications element into a set of overrides applied to imported
 * assets, leaving each default in place when its child element is absent. The parsing constructor
 * hands the element to fromXml, which finds each child by an XPath using the "fl" namespace prefix
 * bound in ParserHelper. For each child it stores a parsed id, a resolved status, or a list of ids
 * or role names. When the wsaa.test.mode system property is "true", a referenced user, vendor,
 * categorization, project or role that cannot be found stops parsing with error 10516.
 */
package com.renrevik.ext.wsaa.impexp.config;

import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.entity.vendor.Vendor;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.cmee.factory.ProjectFactory;
import com.renrevik.cmee.factory.RegistrationStatusFactory;
import com.renrevik.cmee.factory.VendorFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.rbac.base.RBACHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Holds the field values read from the dataModifications element that are applied to imported assets.
 * Fields not specified keep their defaults.
 *
 */
public class DataModificationRules {

	/**
	 * Replaced only when a registrationStatus element is present; otherwise imported assets keep
	 * UNSUBMITTED.
	 */
	protected Integer mRegistrationStatus = RegistrationStatusFactory.UNSUBMITTED;
	
	//the user id recorded for the registration status change
	protected long mRegistrationStatusUserId = 0;
	
	//default inactive
	protected ActiveStatus mActiveStatus = ActiveStatus.INACTIVE;
	
	//the user id recorded for the active status change
	protected long mActiveStatusUserId = 0;
	
	/**
	 * Producing project ids as Long objects, filled from fl:producingProjects/fl:project elements
	 * that carry an id.
	 */
	protected List mProducingProjects = new ArrayList();
	
	/**
	 * Categorization ids as Long objects, one for each child of the categorizations element that
	 * carries a numeric id.
	 */
	protected List mCategorizations = new ArrayList();

	/**
	 * Role names taken from the name attribute of each customAccessSetting; in test mode each must
	 * resolve to a role context through RBACHelper.
	 */
	protected List mCustomAccessSettings = new ArrayList();

	/**
	 * Vendor id from the vendor element's id attribute; stays 0 when the element or its id is
	 * absent.
	 */
	protected long mVendorId = 0;
	
	/**
	 * User id from the assignedTo element's id attribute; stays 0 when the element or its id is
	 * absent.
	 */
	protected long mAssignToUser = 0;
	
	public ActiveStatus getActiveStatus() {
		return mActiveStatus;
	}

	public void setActiveStatus(ActiveStatus activeStatus) {
		mActiveStatus = activeStatus;
	}

	public long getActiveStatusUserId() {
		return mActiveStatusUserId;
	}

	public void setActiveStatusUserId(long activeStatusUserId) {
		mActiveStatusUserId = activeStatusUserId;
	}

	public long getAssignToUser() {
		return mAssignToUser;
	}

	public void setAssignToUser(long assignToUser) {
		mAssignToUser = assignToUser;
	}

	public List getCategorizations() {
		return mCategorizations;
	}

	public void setCategorizations(List categorizations) {
		mCategorizations = categorizations;
	}

	public List getCustomAccessSettings() {
		return mCustomAccessSettings;
	}

	public void setCustomAccessSettings(List customAccessSettings) {
		mCustomAccessSettings = customAccessSettings;
	}

	public List getProducingProjects() {
		return mProducingProjects;
	}

	public void setProducingProjects(List producingProjects) {
		mProducingProjects = producingProjects;
	}

	public Integer getRegistrationStatus() {
		return mRegistrationStatus;
	}

	public void setRegistrationStatus(Integer registrationStatus) {
		mRegistrationStatus = registrationStatus;
	}

	public long getRegistrationStatusUserId() {
		return mRegistrationStatusUserId;
	}

	public void setRegistrationStatusUserId(long registrationStatusUserId) {
		mRegistrationStatusUserId = registrationStatusUserId;
	}

	public long getVendorId() {
		return mVendorId;
	}

	public void setVendorId(long vendorId) {
		mVendorId = vendorId;
	}

	/**
	 * Leaves every field at its default, for callers that fill the rules through the setters.
	 */
	public DataModificationRules() {
	}
	
	/**
	 * Parses immediately, so a bad reference or an XPath failure surfaces as an
	 * ImportExportException from the constructor.
	 */
	public DataModificationRules(DBconnection pConn, Element pElement) throws ImportExportException {
		fromXml(pConn, pElement);
	}

	private void fromXml(DBconnection pConn, Element pElem)
		throws ImportExportException {
		Element lActiveStatusElm = null;
		Element lAssignToUserIdElem = null;
		Element lCatElm = null;
		Element lCASElm = null;
		Element lProdProjElm = null;
		Element lRegStatusElm = null;
		Element lVendorIdElem = null;
		// Gates only the not-found checks: the factories are still called in every mode, but a
		// null result throws only when this is true. For example, userID="999" with no such user
		// is accepted when the property is unset.
		boolean lValidate = System.getProperty("wsaa.test.mode") != null &&
		System.getProperty("wsaa.test.mode").equalsIgnoreCase("true");
		
		List lProdProjs = null;
		List lCASs = null;

		// Any JDOMException from evaluating an XPath in the sections below becomes error 10504 in
		// the outer catch.
		try{
			//active status 
			lActiveStatusElm = (Element)ParserHelper.getXPath("fl:activeStatus").selectSingleNode(pElem);
			if( lActiveStatusElm != null){
				String lValue = lActiveStatusElm.getAttributeValue("value");
				String lUserId = lActiveStatusElm.getAttributeValue("userID");
				try {
					// A missing userID makes parseLong throw NumberFormatException, which the
					// generic catch swallows, so the user id stays 0 and the status value is still
					// applied. A non-numeric userID such as "abc" is reported as 10516.
					mActiveStatusUserId = Long.parseLong( lUserId );
					SecUser lUser = SecUserFactory
							.getInstance()
							.load( pConn, mActiveStatusUserId );
					if ( lValidate && lUserId != null && lUser == null ) {
						throw new ImportExportException(10516, "ERROR", new Object[]{"../dataModifications/activeStatus@userID", lUserId},null);
					}
				} catch( ImportExportException ie ) {
					throw ie;
				} catch( Exception e ) {
					if (lUserId != null){
						throw new ImportExportException(10516, "ERROR", new Object[]{"../dataModifications/activeStatus@userID", lUserId},e);
					}
				}				
				// Runs even when userID was absent; the resolved value replaces the INACTIVE
				// default.
				mActiveStatus = ActiveStatus.resolveActiveStatus(lValue);
				// In test mode a value that resolves to null is rejected; outside it the null
				// result stays in mActiveStatus.
				if (lValidate && mActiveStatus == null) {
					throw new ImportExportException(10516, "ERROR", new Object[]{"../dataModifications/activeStatus@value", lValue},null);
				}
			}
			//end active status
			
			// registration status
			lRegStatusElm = (Element)ParserHelper.getXPath("fl:registrationStatus").selectSingleNode(pElem);
			if( lRegStatusElm != null){
				String lValue = lRegStatusElm.getAttributeValue("value");
				String lUserId = lRegStatusElm.getAttributeValue("userID");
				try {
					// Same handling as the active status: an absent userID is tolerated, while one
					// that fails to parse or load raises 10516.
					mRegistrationStatusUserId = Long.parseLong( lUserId );
					SecUser lUser = SecUserFactory
							.getInstance()
							.load( pConn, mRegistrationStatusUserId );
					if ( lValidate && lUser == null ) {
						throw new ImportExportException(10516, "ERROR", new Object[]{"../dataModifications/registrationStatus@userID", lUserId},null);
					}
				} catch( ImportExportException ie ) {
					throw ie;
				} catch( Exception e ) {
					if (lUserId != null){
						throw new ImportExportException(10516, "ERROR", new Object[]{"../dataModifications/registrationStatus@userID", lUserId},e);
					}
				}				
				mRegistrationStatus = RegistrationStatusFactory.resolveStatus(lValue);
				// UNDEFINED is treated like null here, so a value resolving to either is rejected
				// in test mode.
				if (lValidate && (mRegistrationStatus == null || mRegistrationStatus.equals(RegistrationStatusFactory.UNDEFINED))) {
					throw new ImportExportException(10516, "ERROR", new Object[]{"../dataModifications/registrationStatus@value", lValue},null);
				}
			}
			//end registration status
			
			//assigned To
			lAssignToUserIdElem = (Element)ParserHelper.getXPath("fl:assignedTo").selectSingleNode(pElem);
			if ( lAssignToUserIdElem != null ) {
				try {
					// parseLong of a missing id throws and is swallowed below, leaving
					// mAssignToUser at 0; a present but bad id raises 10516.
					mAssignToUser = Long.parseLong( lAssignToUserIdElem.getAttributeValue("id"));
					SecUser lUser = SecUserFactory
							.getInstance()
							.load( pConn, mAssignToUser );
					if ( lValidate && lUser == null ) {
						throw new ImportExportException(10516, "ERROR", new Object[]{"../dataModifications/assignedTo@id", lAssignToUserIdElem.getAttributeValue("id")},null);
					}
				} catch( ImportExportException ie ) {
					throw ie;
				} catch( Exception e ) {
					if (lAssignToUserIdElem.getAttributeValue("id")  != null){
						throw new ImportExportException(10516, "ERROR", new Object[]{"../dataModifications/assignedTo@id", lAssignToUserIdElem.getAttributeValue("id")},e);
					}
				}
			}
			//end assigned to
			
			//vendor
			lVendorIdElem = (Element)ParserHelper.getXPath("fl:vendor").selectSingleNode(pElem);
			if ( lVendorIdElem != null ) {
				try {
					// Same pattern as assignedTo; a missing id leaves mVendorId at 0.
					mVendorId = Long.parseLong( lVendorIdElem.getAttributeValue("id"));
					Vendor lVendor = VendorFactory.getInstance().load( pConn, mVendorId );
					if ( lValidate && lVendor == null ) {
						throw new ImportExportException(10516, "ERROR", new Object[]{"../dataModifications/vendor@id", new Long(mVendorId)},null);
					}
				} catch( ImportExportException ie ) {
					throw ie;
				} catch( Exception e ) {
					if (lVendorIdElem.getAttributeValue("id") != null){
						throw new ImportExportException(10516, "ERROR", new Object[]{"../dataModifications/vendor@id", lVendorIdElem.getAttributeValue("id")},e);
					}
				}
			}
			//end vendor

			//Categorizations
			lCatElm = (Element)ParserHelper.getXPath("fl:categorizations").selectSingleNode(pElem);
			Iterator lIter;
			if (lCatElm != null){
				// Every child element is taken whatever its name, and only its id attribute is
				// read.
				lIter = lCatElm.getChildren().iterator();
				// A fresh list replaces the default or any list set earlier, so a present but
				// empty categorizations element yields an empty list.
				mCategorizations = new ArrayList();
				
				while (lIter.hasNext()) {
					Element lIndCatElm = (Element) lIter.next();
					try {
						long lCatID = Long.parseLong(lIndCatElm.getAttributeValue("id"));
						Categorization lCat = CategorizationFactory
						.getInstance().loadCategorization(pConn,
								lCatID);
						if (lValidate && lCat == null) {
							throw new ImportExportException(10516, "ERROR", new Object[]{"../dataModifications/categorizations@id", lIndCatElm.getAttributeValue("id")},null);
						}
						mCategorizations.add(new Long(lCatID));
					} catch (Exception e) {
						// This catch also receives the not-found ImportExportException thrown
						// above, which is rethrown wrapped as another 10516 with the same
						// arguments. Children without an id are skipped: for children with ids
						// "5", none and "7", the list becomes [5, 7].
						if (lIndCatElm.getAttributeValue("id") != null){
							throw new ImportExportException(10516, "ERROR", new Object[]{"../dataModifications/categorizations@id", lIndCatElm.getAttributeValue("id")},e);
						}
					}
				}
			}
			//End Categorizations

			//Producing projects
			lProdProjs = ParserHelper.getXPath("fl:producingProjects/fl:project").selectNodes(pElem);
			
			// Unlike categorizations, the list is replaced only when at least one project element
			// matches, so an empty producingProjects element keeps the current list.
			if (lProdProjs != null && lProdProjs.size() > 0){
				mProducingProjects = new ArrayList();
				for (int i = 0; i < lProdProjs.size(); i++){
					lProdProjElm = (Element)lProdProjs.get(i);
					try {
						long lProdProjId = Long.parseLong(lProdProjElm.getAttributeValue("id"));
						Project lProj = ProjectFactory
						.getInstance().loadProject(pConn, lProdProjId);
					
						if (lValidate &&  lProj == null) {
							throw new ImportExportException(10516, "ERROR", new Object[]{"../dataModifications/producingProjects@id", lProdProjElm.getAttributeValue("id")},null);
						}
						mProducingProjects.add(new Long(lProdProjId));
					} catch (Exception e) {
						// As with categorizations, a not-found error from inside the try is
						// wrapped again here, and a project without an id is skipped.
						if (lProdProjElm.getAttributeValue("id")  != null){
							throw new ImportExportException(10516, "ERROR", new Object[]{"../dataModifications/producingProjects@id", lProdProjElm.getAttributeValue("id")},e);
						}
					}				
				}
			}
			//End producing projects

			//Custom access settings
			lCASs = ParserHelper.getXPath("fl:customAccessSettings/fl:customAccessSetting").selectNodes(pElem);
			// Replaced only when at least one customAccessSetting element matches.
			if (lCASs != null && lCASs.size() > 0  ){
				mCustomAccessSettings = new ArrayList();
				for (int i = 0; i < lCASs.size(); i++){
					lCASElm = (Element)lCASs.get(i);
					
					//when validating, ensure the role exists
					String lCASName = null;
					lCASName = lCASElm.getAttributeValue("name");
					// Role existence is checked only in test mode; otherwise names are stored
					// without any lookup.
					if(lValidate && RBACHelper.getInstance().getRoleContext(lCASName, false) == null ) {
						throw new ImportExportException(10516, "ERROR", 
								new Object[]{"../dataModifications/customAccessSettings@name",lCASName},null);
					}
					// Stored as the raw name string with no null check, so outside test mode an
					// element without a name adds null.
					mCustomAccessSettings.add(lCASElm.getAttributeValue("name"));
				}
			}
			//end custom access settings
			
		} catch (JDOMException jde) {
			// The argument names the dataModifications section for the error message.
			throw new ImportExportException(10504, "ERROR", new Object[]{"wsaaImport/configuration/dataModifications"},jde);			
		}
		
	}
}
