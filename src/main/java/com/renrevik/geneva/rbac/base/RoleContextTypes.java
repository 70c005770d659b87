package com.renrevik.geneva.rbac.base;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Repository for the valid types of RoleContexts.
 *
 */
public class RoleContextTypes {
	/**
	 * These values are the map keys and also the sort order used by RoleContextTypeComparator, so
	 * lists come out as RoleContext (0), then Asset (1), then File (2).
	 */
	public final static int TYPE_ROLECONTEXT             = 0;
	public final static int TYPE_ASSET_SECURITY_SETTING  = 1;
	public final static int TYPE_FILE_SECURITY_SETTTING  = 2;
	
	/**
	 * Permission names for the ordinary RoleContext type only. The Asset type has its own list,
	 * which adds "download" and leaves out names such as "submit" and "applyPolicy".
	 */
	public final static String[] DEFAULT_PERMISSIONTYPE_NAMES = 
	{	"view",
		"extract",
		"review",
		"notify",
		"submit",
		"edit",
		"launchAssetEditor",
		"accept",
		"approve",
		"register",
		"editSecuritySettings",
		"editRepositoryHosts",		
		"editAssetType",
		"applyTemplate",
		"applyPolicy",		
	};
	
	// Singleton
	private static RoleContextTypes mSingleton = null;
	private Map mTypes = null;
	
	/**
	 * Constructor
	 */
	private RoleContextTypes()
	{
		initialize();
	}
	
	/**
	 * Initialize the RoleContextTypes.
	 */
	private void initialize()
	{
		// Each entry is keyed by the Integer of its type value, which is the key that
		// getRoleContextType(int) and the enabled filter look up.
		mTypes = new HashMap();
		mTypes.put(new Integer(TYPE_ROLECONTEXT),            new RoleContextType(TYPE_ROLECONTEXT,            "RoleContext",        "An oridinary RoleContext",      DEFAULT_PERMISSIONTYPE_NAMES     ));
		mTypes.put(new Integer(TYPE_ASSET_SECURITY_SETTING), new RoleContextType(TYPE_ASSET_SECURITY_SETTING, "Asset",             "Custom Access Settings for Assets",					new String[] { "view", "extract", "download", "review", "notify", "edit", "accept", "approve", "register", "editSecuritySettings"} ));
		mTypes.put(new Integer(TYPE_FILE_SECURITY_SETTTING), new RoleContextType(TYPE_FILE_SECURITY_SETTTING, "File",              "Custom Access Settings for Files",							new String[] { "download"} ));
	}
	
	/**
	 * getInstance
	 * @return the singleton RoleContextTypes instance
	 */
	public final static RoleContextTypes getInstance()
	{
		// Created on the first call. Later calls return the same instance, so initialize() runs
		// once.
		if (mSingleton == null) mSingleton = new RoleContextTypes();
		return mSingleton;
	}
	
	/**
	 * return Map of RoleContextTypes enabled by the system.
	 * 
	 * @return Map of RoleContextTypes enabled by the system. 
	 */
	private Map getMapEnabledRoleContextTypes()
	{
		// Filters a copy, so removing disabled types leaves mTypes intact. The enabled flags are
		// read from RBACHelper on every call.
		Map lMap = new HashMap(mTypes);

		if (!RBACHelper.getInstance().isAssetCasEnabled())
			lMap.remove(new Integer(TYPE_ASSET_SECURITY_SETTING));
		
		if (!RBACHelper.getInstance().isFileCasEnabled())
			lMap.remove(new Integer(TYPE_FILE_SECURITY_SETTTING));
		
		return lMap;
	}
	
	/**
	 * return List of RoleContextTypes enabled by the system.
	 * 
	 * @return List of RoleContextTypes enabled by the system. 
	 */
	public List getListEnabledRoleContextTypes()
	{

		List lListRoleContextTypes = new LinkedList(getMapEnabledRoleContextTypes().values());
		Collections.sort(lListRoleContextTypes, new RoleContextTypeComparator());
		
		return lListRoleContextTypes; 
	}
	
	/**
	 * return List of all RoleContextTypes available, including those not enabled by the system.
	 * 
	 * @return List of all RoleContextTypes. 
	 * 
	 */
	public List getListRoleContextTypes()
	{
		
		List lListRoleContextTypes = new LinkedList(mTypes.values());
		Collections.sort(lListRoleContextTypes, new RoleContextTypeComparator());
		
		return lListRoleContextTypes;
	}
	
	/**
	 * return the RoleContextTypes Map of all RoleContextTypes available, including those not enabled by the system.
	 * 
	 * @return RoleContextTypes Map  
	 * 
	 */	
	public Map getRoleContextTypes()
	{
		// Returns the live map, not a copy, so a change made by a caller affects every later
		// lookup and list.
		return mTypes;
	}
	
	/**
	 * return a RoleContextType
	 * 
	 * @param pType the int value of the RoleContextType.
	 * @return RoleContexttype.
	 */
	public RoleContextType getRoleContextType(int pType)
	{
		return (RoleContextType) mTypes.get(new Integer(pType));
	}		
	
	/**
	 * return a RoleContextType
	 * 
	 * @param String is the String rep of RoleContextType. currently 'asset' or 'file'
	 * @return RoleContexttype.
	 * 
	 * TODO this needs to be migrated to Integer so it is consistent
	 */
	public RoleContextType getRoleContextType(String pType)
	{
		RoleContextType lRoleContextType = null;
		int lIntType = -1;
		
		// Any string other than "asset" or "file", in any case, falls back to the ordinary
		// RoleContext type. A null pType throws NullPointerException.
		if (pType.equalsIgnoreCase("asset"))
		{
			lIntType = TYPE_ASSET_SECURITY_SETTING;
		}
		else if (pType.equalsIgnoreCase("file"))
		{
			lIntType = TYPE_FILE_SECURITY_SETTTING;
		}
		else 
		{
			lIntType = TYPE_ROLECONTEXT;
		}
		
		lRoleContextType = getRoleContextType(lIntType);
		
		return lRoleContextType;
	}	
	
	/**
	 * Orders RoleContextTypes by their value.
	 *
	 */
	private class RoleContextTypeComparator implements Comparator
	{
		/* (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Object o1, Object o2)
		{
			int lRet = 0;
			
			RoleContextType lRoleContextType1 = (RoleContextType) o1;
			RoleContextType lRoleContextType2 =  (RoleContextType) o2;
			
			// Gives -1, 0 or 1 by getValue(). The three branches cover every case, so lRet's
			// starting 0 is returned only for equal values.
			if (lRoleContextType1.getValue()<lRoleContextType2.getValue())
		    {
		      lRet = -1; //before o2
		    }
		    else if (lRoleContextType1.getValue()==lRoleContextType2.getValue())
		    {
		    	lRet = 0; //equal
		    }
		    else if (lRoleContextType1.getValue()>lRoleContextType2.getValue())
		    {
		    	lRet = 1;
		    }
			
			return lRet;
		}
	}	
	
}
