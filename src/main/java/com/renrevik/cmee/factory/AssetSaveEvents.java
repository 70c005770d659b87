package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.PolicyAssertion;
import com.renrevik.cmee.entity.asset.PolicyAssertionResult;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.event.EventThrowerID;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.MultiUseEvent;
import com.renrevik.cmee.event.asset.AssetRegisterEvent;
import com.renrevik.cmee.event.asset.AssetSubmitEvent;
import com.renrevik.db.DBconnection;
import com.renrevik.util.ArrayUtils;
import com.renrevik.util.CustomData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Compares an asset before and after a save and fires the matching change events.
 */
public class AssetSaveEvents
{
	/**
	 * Shared by every static method here. It is looked up once when the class loads and changes
	 * only through replaceCategorizationFactory.
	 */
	private static CategorizationFactory mCatFac = CategorizationFactory.getInstance();
	
	/**
	 * Returns the factory it replaces so a caller can put it back later.
	 */
	public static CategorizationFactory replaceCategorizationFactory(CategorizationFactory fac)
	{
		CategorizationFactory temp = mCatFac;
		
		mCatFac = fac;
		
		return temp;
	}
	
	/**
	 * Compares the old asset and new asset and fires off the correct events for the save,
	 * if any.
	 * @param cxn
	 * @param oldAsset previous version of asset
	 * @param newAsset asset as saved to database (with id)
	 * @param pUpdatedByID id of user saving data
	 * @throws Exception
	 */
	public static void fire(DBconnection cxn, Asset oldAsset, Asset newAsset, long pUpdatedByID) throws Exception
	{
		
		// Must stay first. It is the only place newAsset is checked for null, and every later step
		// dereferences newAsset. If any step throws, the steps after it fire nothing.
		fireEventOnNameChange(cxn, oldAsset, newAsset, pUpdatedByID);
		
		fireEventOnVersionChange(cxn, oldAsset, newAsset, pUpdatedByID);
		
		fireEventOnDescriptionChange(cxn, oldAsset, newAsset, pUpdatedByID);
		
		fireEventOnRegistrationStatusChange(cxn, oldAsset, newAsset, pUpdatedByID);
		
		fireEventOnOrganizationalOwnershipChange(cxn, oldAsset, newAsset, pUpdatedByID);
		
		fireEventOnSupportedChange(cxn, oldAsset, newAsset, pUpdatedByID);
		
		fireEventOnUsageFeeChange(cxn, oldAsset, newAsset, pUpdatedByID);

		// An old asset of null means the asset is new. Name, version, description, usage fee and
		// ownership then fire nothing, but the steps below can still fire.
		fireEventOnCategorizationChange(cxn, oldAsset, newAsset, pUpdatedByID);

		fireEventOnPolicyComplianceChange(cxn, oldAsset, newAsset, pUpdatedByID);
	}

	/**
	 * Compares the old asset's policy assertion values to the new and fires the correct
	 * events.
	 * @param cxn
	 * @param oldAsset
	 * @param newAsset
	 * @param pUpdatedByID
	 * @throws Exception
	 */
	private static void fireEventOnPolicyComplianceChange(DBconnection cxn, Asset oldAsset, Asset newAsset, long pUpdatedByID) throws Exception
	{
		//get the assertion values for both old and new assets
		Map newresults = newAsset._getPolicyAssertionResults();
		// With no old asset, every assertion result on the new asset counts as changed, so each
		// one fires an event that has no oldvalue.
		Map oldresults = null;
		if (oldAsset != null)
			oldresults = oldAsset._getPolicyAssertionResults();
		
		//since the result maps are keyed on the assertion id, compare them
		Iterator itr = newresults.keySet().iterator();
		while (itr.hasNext())
		{
			Long key = (Long)itr.next();
			
			//get the names of the assertion and policy to place in the events
			String assertionName = getAssertionName(cxn, newAsset, key);
			String policyName = getPolicyName(cxn, newAsset, key);
			
			//get the old and new results for the assertion
			PolicyAssertionResult newresult = (PolicyAssertionResult)newresults.get(key);
			PolicyAssertionResult oldresult = null;
			if (oldresults != null)
				oldresult = (PolicyAssertionResult)oldresults.get(key);
			
			//compare the evaluation values of the results
			if (oldresult == null || !oldresult.getEvaluationValue().equals(newresult.getEvaluationValue()))
			{
				MultiUseEvent event = new MultiUseEvent(new EventThrowerID(newAsset.getID(),
						Asset.class.getName()), "policyAssertionChanged", pUpdatedByID);

				event.addParameter("assertionId", key.toString());
				event.addParameter("assertionName", assertionName);
				event.addParameter("policyName", policyName);
				//only check the evaluation value
				event.addParameter("newvalue", newresult.getEvaluationValue());
				if (oldresult != null)
					event.addParameter("oldvalue", oldresult.getEvaluationValue());
				event.fire(cxn);
			}
		}
	}
	
	/**
	 * Compare the asset usage fees in both old and new assets and fire an event if the fee changed.
	 * @param pConn
	 * @param oldAsset
	 * @param newAsset
	 * @param pUpdatedByID
	 * @throws Exception
	 */
	private static void fireEventOnUsageFeeChange(DBconnection pConn, Asset oldAsset, Asset newAsset, long pUpdatedByID) throws Exception
	{
		String oldfee = null;
		String newfee = null;
		final String USAGE_FEE_ELEMENT = "transfer-cost";

		CustomData cd = new CustomData();
		
		//no event for new assets
			if (oldAsset == null)
				return;
			
			cd.setXML(oldAsset.getCustomData());
			oldfee = cd.getTextField(USAGE_FEE_ELEMENT);
		
		// The same CustomData is reused, and setXML loads the new asset's XML in place of the old.
		cd.setXML(newAsset.getCustomData());
		newfee = cd.getTextField(USAGE_FEE_ELEMENT);
		
		// An event fires only when the new asset has a fee. A fee that was removed (new value
		// null) fires nothing.
		if (newfee != null)
		{
			// A fee appearing for the first time sends only newvalue.
			if (oldfee == null)
			{
				MultiUseEvent event = new MultiUseEvent(new EventThrowerID(newAsset.getID(),
						Asset.class.getName()), "metadataChanged", pUpdatedByID);

				event.addParameter("name", "usageFee");
				event.addParameter("newvalue", newfee);
				event.fire(pConn);
			}
			else if (!oldfee.equals(newfee))
			{
				MultiUseEvent event = new MultiUseEvent(new EventThrowerID(newAsset.getID(),
						Asset.class.getName()), "metadataChanged", pUpdatedByID);

				event.addParameter("name", "usageFee");
				event.addParameter("oldvalue", oldfee);
				event.addParameter("newvalue", newfee);
				event.fire(pConn);
			}
		}
	}
	
	/**
	 * Compare the descriptions of old and new assets and fire event if change detected.
	 * @param cxn
	 * @param oldAsset
	 * @param newAsset
	 * @param pUpdatedByID
	 * @throws Exception
	 */
	private static void fireEventOnDescriptionChange(DBconnection cxn, Asset oldAsset, Asset newAsset, long pUpdatedByID)
				throws Exception
	{
		if (oldAsset == null)
			return;
				
		if (!(oldAsset.getDescription().equals(newAsset.getDescription())))
		{
			MultiUseEvent mue = new MultiUseEvent(new EventThrowerID(
				newAsset.getID(), Asset.class.getName()), "metadataChanged", pUpdatedByID);

			mue.addParameter("name", "description");
			mue.addParameter("oldvalue", oldAsset.getDescription());

			mue.addParameter("newvalue", newAsset.getDescription());
					
			mue.fire(cxn);
		}	
	}

	/**
	 * compare versions of old and new asset and determine if any change happened.
	 * @param cxn
	 * @param oldAsset
	 * @param newAsset
	 * @param pUpdatedByID
	 * @throws Exception
	 */
	private static void fireEventOnVersionChange(DBconnection cxn, Asset oldAsset, Asset newAsset, long pUpdatedByID)
				throws Exception
	{
		if (oldAsset == null)
			return;
				
		if (!(oldAsset.getVersion().equals(newAsset.getVersion())))
		{
			MultiUseEvent mue = new MultiUseEvent(new EventThrowerID(
				newAsset.getID(), Asset.class.getName()), "metadataChanged", pUpdatedByID);

			mue.addParameter("name", "version");
			mue.addParameter("oldvalue", oldAsset.getVersion());

			mue.addParameter("newvalue", newAsset.getVersion());
					
			mue.fire(cxn);
		}	
	}

	/**
	 * simple name comparison for old and new assets.
	 * @param cxn
	 * @param oldAsset
	 * @param newAsset
	 * @param pUpdatedByID
	 * @throws Exception
	 */
	private static void fireEventOnNameChange(DBconnection cxn, Asset oldAsset, Asset newAsset, long pUpdatedByID)
				throws Exception
	{
		// Checked before the old-asset test so that a missing newAsset fails even on a create.
		if (newAsset == null)
			throw new IllegalArgumentException("newAsset cannot be null");
		
		if (oldAsset == null)
			return;
				
		if (!(oldAsset.getName().equals(newAsset.getName())))
		{
			//name has changed with object modification save
			MultiUseEvent mue = new MultiUseEvent(new EventThrowerID(
				newAsset.getID(), Asset.class.getName()), "metadataChanged", pUpdatedByID);

			mue.addParameter("name", "name");
			mue.addParameter("oldvalue", oldAsset.getName());

			mue.addParameter("newvalue", newAsset.getName());
					
			mue.fire(cxn);
		}	
	}
	
	/**
	 * compares old and new asset's "supported" CustomData value to see if the value changed.
	 * @param pConn
	 * @param oldAsset
	 * @param newAsset
	 * @param pUpdatedByID
	 * @throws Exception
	 */
	private static void fireEventOnSupportedChange(DBconnection pConn, Asset oldAsset, Asset newAsset, long pUpdatedByID)
				throws Exception
	{
		String OldSupportedVal = null;
		String NewSupportedVal = null;
		
		CustomData cd = new CustomData();
		cd.setXML(newAsset.getCustomData());
		NewSupportedVal = cd.getCheckbox("supported");
			
		// Unlike the fee, a new asset that has a supported value still fires, with no oldvalue.
		if (oldAsset != null)
		{
			cd.setXML(oldAsset.getCustomData());
			OldSupportedVal = cd.getCheckbox("supported");
		}
		else
		{
			//a new asset without a supported value fires no event
			if (NewSupportedVal == null)
				return;
		}

		// A supported value that was cleared (new value null) fires nothing.
		if (NewSupportedVal != null)
		{
			if (OldSupportedVal == null ||
				!(OldSupportedVal.equals(NewSupportedVal)))
			{
				//supported status has changed
				MultiUseEvent mue = new MultiUseEvent(new EventThrowerID(
					newAsset.getID(), Asset.class.getName()), "metadataChanged", pUpdatedByID);

				mue.addParameter("name", "supported");
				// A null old value and an empty old value are both left out of the event.
				if (OldSupportedVal != null &&
					OldSupportedVal.length() > 0)
					mue.addParameter("oldvalue", OldSupportedVal);
										
				mue.addParameter("newvalue", NewSupportedVal);
				mue.fire(pConn);
						
			}
		}
	}

	/**
	 * compares the 2 assets' registration status to see if there was a change in the status;
	 * if there is a new status, fire a register or submit event if necessary.
	 * @param cxn
	 * @param oldAsset
	 * @param newAsset
	 * @param pUpdatedByID
	 * @throws Exception
	 */
	private static void fireEventOnRegistrationStatusChange(DBconnection cxn, Asset oldAsset, Asset newAsset, long pUpdatedByID)
				throws Exception
	{
		
		// A new asset counts as status 0, so it fires only when it is saved with a status above 0.
		int oldregstatus = 0;
		int newregstatus = newAsset.getRegistrationStatus();

		if (oldAsset != null)
			oldregstatus = oldAsset.getRegistrationStatus();
		
		// Statuses of 0 or below never fire, even when they changed.
		if (newregstatus > 0)	//i.e. not unsubmitted
		{
			if (newregstatus == oldregstatus)
				return;		//not a different status
			
			//new status is submitted or under review
			if (newregstatus == RegistrationStatusFactory.SUBMITTED.intValue() ||
				newregstatus == RegistrationStatusFactory.UNDER_REVIEW.intValue())
			{
				//fire submit event
				IEvent event = new AssetSubmitEvent(new EventThrowerID(newAsset.getID(), 
					Asset.class.getName()));
				event.fire(cxn);
			}
			else if (newregstatus == RegistrationStatusFactory.REGISTERED.intValue())
			{
				//fire register event
				IEvent event = new AssetRegisterEvent(new EventThrowerID(newAsset.getID(), 
					Asset.class.getName()));
				event.fire(cxn);
			}
		}
	}
	

	/**
	 * compares old and new organizational ownership elements to determine if the elements changed.
	 * Since there can be multiple values for the element, check all values (parse into array).
	 * @param pConn
	 * @param oldAsset
	 * @param newAsset
	 * @param pUpdatedByID
	 * @throws Exception
	 */
	private static void fireEventOnOrganizationalOwnershipChange(DBconnection pConn, Asset oldAsset, Asset newAsset,
				long pUpdatedByID) throws Exception
	{
		String[] OldOwners = null;
		String[] NewOwners = null;

		CustomData cd = new CustomData();
		cd.setXML(newAsset.getCustomData());
		NewOwners = cd.getMultipleSelectionList("organizational-ownership");
		
		if (oldAsset != null)
		{
			cd.setXML(oldAsset.getCustomData());
			OldOwners = cd.getMultipleSelectionList("organizational-ownership");
			
			// Built before the comparison and fired only when the owner lists differ. A new asset
			// gets no ownership event at all.
			MultiUseEvent mue = new MultiUseEvent(new EventThrowerID(
				newAsset.getID(), Asset.class.getName()), "metadataChanged", pUpdatedByID);

			mue.addParameter("name", "organizationalOwnership");
		
			if (oldAsset != null)
				mue.addParameters("oldvalue", OldOwners);
										
			mue.addParameters("newvalue", NewOwners);
				
			//fire event if there a change in the data
			if (OldOwners.length != NewOwners.length)
				mue.fire(pConn);
			else
			{
				//sort both lists and compare them item by item
				Arrays.sort(OldOwners);
				Arrays.sort(NewOwners);
				if (!(Arrays.equals(OldOwners, NewOwners)))
					mue.fire(pConn);
			}
		}
	}
	
	/**
	 * compares old and new asset categorizations (all of them) to determine if they changed.
	 * @param cxn
	 * @param oldAsset
	 * @param newAsset
	 * @param pUpdatedByID
	 * @throws Exception
	 */
	private static void fireEventOnCategorizationChange(DBconnection cxn, Asset oldAsset, Asset newAsset,
			long pUpdatedByID) throws Exception
	{

		Categorization[] oldcats = null;
		
		if (oldAsset != null)
			oldcats = oldAsset.getCategorizations();

		Categorization[] newcats = newAsset.getCategorizations();

		//get the list of distinct categorization names from both old and new assets
		Set catlist = new HashSet();
		if (oldcats != null)
		{
			for (int i = 0; i < oldcats.length; i++)
			{
				Categorization cat = oldcats[i];
				// This makes one factory lookup per categorization, and type IDs that repeat are
				// looked up again.
				CategorizationType type = mCatFac.getCategorizationType(cxn, cat.getTypeID());
				
				if (!catlist.contains(type.getName()))
					catlist.add(type.getName());
			}
		}
		
		if (newcats != null)
		{
			for (int i = 0; i < newcats.length; i++)
			{
				Categorization cat = newcats[i];
				CategorizationType type = mCatFac.getCategorizationType(cxn, cat.getTypeID());
				
				if (!catlist.contains(type.getName()))
					catlist.add(type.getName());
			}
		}
		
		//for all categorization names, check if there is a change in values
		Iterator catnames = catlist.iterator();
		while (catnames.hasNext())
		{
			String catname = (String)catnames.next();
			
			//get all values of the categorization names
			String[] newcatvalues = getCategorizations(cxn, newAsset, catname);
			String[] oldcatvalues = null;
			if (oldAsset != null)
				oldcatvalues = getCategorizations(cxn, oldAsset, catname);
			
			//compare arrays of old and new values
			if (!ArrayUtils.haveSameElements(oldcatvalues, newcatvalues))
			{
				MultiUseEvent event = new MultiUseEvent(new EventThrowerID(newAsset.getID(), Asset.class.getName()),
					"categorizationChanged", pUpdatedByID);

				//add mandatory name parameter
				event.addParameter("name", catname);

				// A side that has no values of this type is null, so that parameter is left out.
				if (oldcatvalues != null)
					event.addParameters("oldvalue", oldcatvalues);
				if (newcatvalues != null)
					event.addParameters("newvalue", newcatvalues);
			
				event.fire(cxn);
			}
		}
	}
	
	/**
	 * gets the single value of the categorization for the type name
	 * @param pConn
	 * @param asset
	 * @param catname
	 * @return
	 */
	private static String getCategorization(DBconnection pConn, Asset asset, String catname)
	{
		if (asset == null)
			return null;
		
		CategorizationType cattype = mCatFac.getCategorizationType(pConn, catname);
		if (cattype == null)
			return null;
		
		Categorization[] cats = asset.getCategorizations();
		
		for (int i = 0; i < cats.length; i++)
		{
			if (cattype.getID() == cats[i].getTypeID())
				return cats[i]._getText();
		}
		
		return null;
	}

	/**
	 * gets all of the values of the categorization for the type name
	 * @param pConn
	 * @param asset
	 * @param catname
	 * @return
	 */
	private static String[] getCategorizations(DBconnection pConn, Asset asset, String catname)
	{
		// Returns null, never an empty array, when the asset is null, the type name is unknown, or
		// no categorization has the type. The returned values follow the order of the asset's
		// categorizations.
		List ret = new ArrayList();
		
		if (asset == null)
			return null;
		
		CategorizationType cattype = mCatFac.getCategorizationType(pConn, catname);
		if (cattype == null)
			return null;
		
		Categorization[] cats = asset.getCategorizations();
		
		for (int i = 0; cats != null && i < cats.length; i++)
		{
			if (cattype.getID() == cats[i].getTypeID())
				ret.add(cats[i]._getText());
		}
		
		if (ret.size() == 0)
			return null;
			
		return (String[])ret.toArray(new String[0]);
	}

	/**
	 * return the name of the assertion for the ID.
	 * @param pConn
	 * @param asset
	 * @param id
	 * @return
	 */
	private static String getAssertionName(DBconnection pConn, Asset asset, Long id)
	{
		String name = null;
		
		//look in all of the asset's applied policy objects for the assertion ID;
		//the last match found wins
		Iterator policyitr = asset._getAppliedPolicies(pConn).iterator();
		while (policyitr.hasNext())
		{
			Asset policy = (Asset)policyitr.next();
			PolicyAssertion[] assertions = policy.getPolicyAssertions();
			for (int i = 0; i < assertions.length; i++)
			{
				// Returns null when no applied policy holds the ID.
				if (assertions[i].getID() == id.longValue())
					name = assertions[i].getName();
			}
		}

		return name;
	}

	/**
	 * get the policy name for the assertion ID.
	 * @param pConn
	 * @param asset
	 * @param id
	 * @return
	 */
	private static String getPolicyName(DBconnection pConn, Asset asset, Long id)
	{
		String name = null;
		
		//look in all of the asset's applied policy objects for the assertion ID;
		//the last matching policy wins
		Iterator policyitr = asset._getAppliedPolicies(pConn).iterator();
		while (policyitr.hasNext())
		{
			Asset policy = (Asset)policyitr.next();
			PolicyAssertion[] assertions = policy.getPolicyAssertions();
			for (int i = 0; i < assertions.length; i++)
			{
				// The name is taken from the policy that holds the assertion, not from the
				// assertion.
				if (assertions[i].getID() == id.longValue())
					name = policy.getName();
			}
		}

		return name;
	}

}//end of AssetSaveEvents
