/*
 * One event class whose kind is a free-form type string, carrying the updating user's ID and a map
 * from parameter name to a list of values. The add methods append to any list already stored under
 * a name. The getters read back the first value, an array of all values, or a copied map. toString
 * and toHTML render the type, the thrower's entity type and ID, then each parameter as name =
 * comma-separated values, and differ only in line separators.
 */
package com.renrevik.cmee.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultiUseEvent extends Event
{
	/**
	 * Type strings for the Type argument; of these, MultiUseEventHandler acts only on
	 * METADATA_CHANGED, matched ignoring case.
	 */
	public static final String ALL_TABS_APPROVED = "allTabsApproved";
	public final static String REGISTRATION_STATUS_CHANGED = "registrationStatusChanged";
	public final static String METADATA_CHANGED = "metadataChanged";
	public final static String CATEGORIZATION_CHANGED = "categorizationChanged";
	public final static String POLICY_ASSERTION_CHANGED = "policyAssertionChanged";
	public final static String UNSUBMITTED_ASSET_CREATED = "unsubmittedAssetCreated";
	public final static String ASSET_USE = "assetUse";
	
	/**
	 * Every value must be a List, or the casts in the getters throw ClassCastException; the
	 * four-argument constructor replaces this map with the caller's, which the add methods then
	 * change in place.
	 */
	private Map mParameters = new HashMap();
	private String mType;
	private long mUpdatedByID;

	public MultiUseEvent(EventThrowerID e, String Type, long pUpdatedByID,  Map parameters) 
	{
		super(e);
		mType = Type;
		mUpdatedByID = pUpdatedByID;
		mParameters = parameters;
	}
	
	/**
	 * Leaves mParameters as the empty HashMap from its initializer.
	 */
	public MultiUseEvent(EventThrowerID e, String Type, long pUpdatedByID) 
	{
		super(e);
		mType = Type;
		mUpdatedByID = pUpdatedByID;
	}
	
	public String getType() 
	{
		return mType;
	}

	/**
	 * Appends each element of vals to the list under name, creating the list if absent; existing
	 * [a] plus [b, c] gives [a, b, c].
	 */
	public void addParameters(String name, List vals) {
		List newVals = (List)mParameters.get(name);
		if (newVals == null)
			newVals = new ArrayList();
		
		Iterator i = vals.iterator();
		while (i.hasNext()) {
			newVals.add(i.next());
		}
		
		mParameters.put(name, newVals);
	}
	
	/**
	 * Arrays.asList wraps the array so its elements are copied one by one into the stored list.
	 */
	public void addParameters(String name, Object[] vals) {
		 addParameters(name, Arrays.asList(vals));
	}
	
	/**
	 * An existing list is changed in place, so only a new list needs the put.
	 */
	public void addParameter(String name, String value) {
		List vals = (List)mParameters.get(name);
		if (vals == null) {
			vals = new ArrayList();
			vals.add(value);
			mParameters.put(name, vals);
		} else {
			vals.add(value);
		}
	}
	
	/**
	 * Returns the first stored value, or null when the name is absent or its list is empty.
	 */
	public Object getParameter(String name) 
	{
		List vals = (List)mParameters.get(name);
		if (vals == null || vals.isEmpty())
			return null;
		return vals.get(0);
	}

	/**
	 * Null only when the name is absent; an empty list gives an empty array.
	 */
	public Object[] getParameters(String name) {
		List vals = (List)mParameters.get(name);
		if (vals == null)
			return null;
		return vals.toArray();
	}

	public long getUpdatedByID() {
		return mUpdatedByID;
	}

	/**
	 * Shallow copy: the map is new but the value lists are shared with this event.
	 */
	public Map getParameters() {
		return new HashMap(mParameters);
	}
	
	public Iterator getParameterNames() {
		return mParameters.keySet().iterator();
	}

	public String toString() {
		StringBuffer lMessageBuf = new StringBuffer();
		
		lMessageBuf.append(
			"FIRED EVENT (" 
			+ getType() 
			+ ")\n\tDUE TO ENTITY WITH ENTITY TYPE: " 
			+ getEventThrower().getEntityType() 
			+ "\n\tAND ID: " 
			+ getEventThrower().getID() 
			+ "\n\t");

		// Parameters name=[x] and ids=[1, 2] print as "name = x" and "ids = 1,2", one per line, in
		// HashMap order.
		Iterator ParamNames = getParameterNames();
		while (ParamNames.hasNext()) {
			String name = (String)ParamNames.next();
			String delim = "";
			
			Object vals[] = getParameters(name);
			lMessageBuf.append(name + " = ");
			for (int i = 0; i < vals.length; i++) {
				lMessageBuf.append(delim);
				lMessageBuf.append(vals[i]==null?"null":vals[i].toString());
				delim = ",";
			}
			
			lMessageBuf.append("\n\t");
		}
		
		return lMessageBuf.toString();
	}

	/**
	 * Same layout as toString with <br> in place of newline-tab.
	 */
	public String toHTML() {
		StringBuffer lMessageBuf = new StringBuffer();
		
		lMessageBuf.append(
			"FIRED EVENT (" 
			+ getType() 
			+ ")<br>DUE TO ENTITY WITH ENTITY TYPE: " 
			+ getEventThrower().getEntityType() 
			+ "<br>AND ID: " 
			+ getEventThrower().getID() 
			+ "<br>");
		
		Iterator ParamNames = getParameterNames();
		while (ParamNames.hasNext()) {
			String name = (String)ParamNames.next();
			String delim = "";
			
			Object vals[] = getParameters(name);
			lMessageBuf.append(name + " = ");
			for (int i = 0; i < vals.length; i++) {
				lMessageBuf.append(delim);
				lMessageBuf.append(vals[i]==null?"null":vals[i].toString());
				delim = ",";
			}
			
			lMessageBuf.append("<br>");
		}
		
		return lMessageBuf.toString();
	}

}
