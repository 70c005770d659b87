/*
 * Holds the process-wide role-based access control state: a sandbox of permission types, role
 * types, role contexts (including security settings) and role holders, loaded through a sandbox
 * factory chosen from settings. Lookups read that sandbox. Permission checks for a user run as one
 * SQL query over the security tables, unless the user holds the admin role type, which
 * short-circuits to full access. Edits follow a clone-then-commit order: createSandbox deep-clones
 * the current sandbox, callers change the clone, and commitSandbox deletes every persisted object
 * of the old sandbox, swaps in the clone with a fresh persistence engine, then persists the
 * clone's contents.
 */
package com.renrevik.geneva.rbac.base;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.rbac.base.sandbox.ISandbox;
import com.renrevik.geneva.rbac.base.sandbox.ISandboxFactory;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Singleton: getInstance and resetInstance create instances through the protected constructor, and
 * every sandbox read or write in this class goes through the mSandbox and mPersistenceEngine held
 * by that instance.
 */
public final class RBACHelper
implements IRBACHelper
{
    /**
     * The three role context type codes are compared with RoleContextType.getValue() in
     * getDefaultSecuritySettings and applySecuritySettingToExisting, so 1 selects asset settings
     * and 2 selects file settings.
     */
    private static final int ROLECONTEXT_UNSPECIFIED = 0;
    public static final int ROLECONTEXT_ASSET = 1;
    public static final int ROLECONTEXT_FILE = 2;
    
    
	/**
	 * Current sandbox; commitSandbox replaces it, so callers that kept an older reference keep
	 * reading the old one.
	 */
	protected ISandbox mSandbox = null;
	private static RBACHelper mSingleton = null;
	
	/**
	 * Set only when the configured factory loads and returns through reflection.
	 */
	protected ISandboxFactory mFactory = null;
	/**
	 * Paired with mSandbox: it is first taken from the sandbox in initialize and is rebuilt for
	 * the new sandbox in commitSandbox, and commit and delete do nothing while it is null.
	 */
	protected PersistenceEngine mPersistenceEngine = null;
	/**
	 * Admin role type name used by getAdminRole and getAdminRoleID when the setting is missing or
	 * cannot be read.
	 */
	protected static final String ADMIN_ROLETYPE_DEFAULT = "admin";

    /**
     * Constructor is hidden to enforce singleton paradigm.
     */
    protected RBACHelper()
    {
        initialize();
    }

  /**
   * Builds the sandbox at construction time, so getInstance pays this cost once per singleton.
   */
  private void initialize(){
    Method lMethod = null;    
    try {
      // The factory class name comes from settings, with GenevaSandboxFactory as the default when
      // the setting is absent.
      String lFactoryName = SettingsBroker.getInstance().getStringSetting("rbac.factory.class.sandbox","com.renrevik.geneva.rbac.base.GenevaSandboxFactory");
	  // The factory must expose a public no-argument static getInstance; invoking it with a null
	  // target works only because the method is static.
	  lMethod = (Class.forName(lFactoryName)).getMethod("getInstance");	  
      mFactory =  (ISandboxFactory) lMethod.invoke(null);     
      mSandbox = mFactory.createSandbox();  
    } catch (Exception e) {
        e.printStackTrace(); 
    	// Any failure while loading or invoking the configured factory, or while creating its
    	// sandbox, falls back to the built-in factory, so the helper still gets a sandbox; the
    	// stack trace is printed rather than rethrown.
    	mSandbox = GenevaSandboxFactory.getInstance().createSandbox();
    }     
    // The engine must come from whichever sandbox was finally chosen, so this step runs after the
    // try/catch.
    mPersistenceEngine = mSandbox.getPersistenceEngine();
  }


	/**
	 * Synchronized so that concurrent first calls build exactly one instance. When pClearCaches is
	 * true it clears the caches only on an instance that already exists, because a freshly built
	 * one has just loaded.
	 */
	static public synchronized RBACHelper getInstance(boolean pClearCaches)
	{
		if (mSingleton == null)
		{
			mSingleton = new RBACHelper();
		}
		else if (pClearCaches)
		{
			mSingleton.getSandbox().clearCaches();
		}
		return (mSingleton);
	}

	public static synchronized RBACHelper getInstance()
	{
        return getInstance(false);                
	}		
	
	
    	
    /**
     * Uses the asset security setting type from RoleContextTypes when the caller gives no type.
     */
    public RoleContext createSecuritySetting()
    { 	
        return createSecuritySetting(RoleContextTypes.getInstance().getRoleContextType(RoleContextTypes.TYPE_ASSET_SECURITY_SETTING)); 	    	    	
    }    
    
    public RoleContext createSecuritySetting(int pType)
    {
        return createSecuritySetting(RoleContextTypes.getInstance().getRoleContextType(pType));                    	    	        	
    }    
    
    /**
     * Creates a new security setting of the given type. The sandbox needs a unique name to create
     * the context, so a fresh id from the ENTSECSECURITYSETTINGS sequence is used as a temporary
     * name. The local name is then blanked and the temporary entry is removed from the sandbox by
     * that name. The returned copy comes from modify, so it is marked as a clone of the sandbox
     * object.
     */
    public RoleContext createSecuritySetting(RoleContextType pType)
    {    	    	
        RoleContext lContext = null;        
        DBconnection lConn = null;
        long lId = 0;                
        
        try  {
        	lConn =
                new DBconnection("RBACHelper.createSecuritySetting()");
    		// Example: if the sequence returns 517, the context is created under the name "517"
    		// and later deleted from the sandbox as "517".
    		lId = lConn.getNextID("ENTSECSECURITYSETTINGS");

    		String lTempName = Long.toString(lId);               
			lContext = mSandbox.createSecuritySetting(getLocalName(lTempName));
			// null out the temporary name it was created with
			lContext._setLocalName("");
			
			
	        // The type must be set before the loop below, because that loop reads the permission
	        // type names from this type.
	        lContext._setRoleContextType(pType);	
	        // Removes the temporary-named entry from the sandbox, so the new setting stays out of
	        // the sandbox until it is committed.
	        mSandbox.deleteRoleContext(lTempName);
	        
	                       	        	  
	        // Every permission type the context type declares is added, so the new setting starts
	        // with an entry for each one.
	        String[] lPermTypeNames = lContext.getRoleContextType().getPermissionTypeNames();
        	for(int i = 0; i < lPermTypeNames.length; i++){
        		lContext._addPermissionType(lPermTypeNames[i]); 	     		
        	}              	
            // Transient and unmodified marks a setting that is not yet stored and has no user
            // edits.
            lContext.setTransient(true);
            lContext.setModified(false);                                                                                      
        } catch (SQLException se) {
            // Only SQLException from the id allocation or the sandbox calls is translated; the
            // connection is released in finally either way.
            throw new RuntimeException("Database problems prevent the creation of a custom access setting");
        }  finally {
            if (lConn != null) { lConn.cleanup(); }
        }                        

        
    	// return a copy of lContext so root level attributes such as modified and transient
    	// can change without affecting the object in the sandbox.
    	return (RoleContext) this.modify(lContext);         	        	
    }    
    
    /**
     * Orders role contexts by local name without regard to case, e.g. "beta" sorts after "Alpha";
     * getSecuritySettings and getDefaultSecuritySettings use it to sort their results.
     */
    class comp implements Comparator {
		public int compare(Object o1, Object o2) { 
		  RoleContext rc1 = (RoleContext) o1;
		  RoleContext rc2 = (RoleContext) o2;
		  return rc1.getLocalName().compareToIgnoreCase(rc2.getLocalName());
		}  
    }

    public List getSecuritySettings()
    {
        return getSecuritySettings(null);
    }

    /**
     * Returns the security settings with a non-empty name, restricted to one type when pCasType is
     * given, sorted by local name. A null type means no type filter.
     */
    public List getSecuritySettings(RoleContextType pCasType)
    {
        RoleContext lCntx = null;
        ICache lCntxs = null;        
        Iterator lCntxIter = null;
        List lRet = new ArrayList();

        
        // Reads the sandbox through the singleton rather than through this instance's field.
        lCntxs = getInstance().getSandbox().getSecuritySettings();
    	lCntxIter = lCntxs.values().iterator();                                
    	
	    // only return access settings
		while (lCntxIter.hasNext())		
		{   
		  lCntx = (RoleContext) lCntxIter.next();          	
		  // Settings with a null or empty name are skipped, which excludes any setting whose name
		  // has been blanked.
		  if (lCntx.isSecuritySetting() && lCntx.getName() != null && lCntx.getName().length() > 0) {                                  
	        if (pCasType != null) {                                                 
		        // Types are compared by reference, so this filter relies on RoleContextType
		        // objects being shared instances rather than equal copies.
		        if (lCntx.getRoleContextType() == (pCasType)) {
		            lRet.add(lCntx);                            
		        }
	        } else {                                                                                	 
	            lRet.add(lCntx);	       		               
	        }
        }		   	            		  		    							
		}
		Collections.sort(lRet, new comp());
        return lRet;            	              
    }

    
    /**
     * Retrieve an RoleType by name.
     *
     * @param pRoleTypeName RoleType name 
     *
     * @return RoleType or null if not found
     */

    public RoleType getRoleType(String pRoleTypeName)
    {
        return (mSandbox.getRoleType(pRoleTypeName));
    }


    /**
     * Retrieve an RoleType by name checking case-insensitive or not.
     *
     * @param pRoleTypeName RoleType name
     * @param pIgnoreCase whether to search ignoreCase
     *
     * @return RoleType or null if not found
     */

    public RoleType getRoleType(String pRoleTypeName, boolean pIgnoreCase)
    {
    	RoleType lRoleType = null;
    	RoleType lTmpRoleType = null;
    	Iterator lIterator = null;
    	
        // An exact-name lookup comes first; the case-insensitive scan runs only when the caller
        // asks for it and the exact lookup found nothing.
        lRoleType = getRoleType(pRoleTypeName);
        if( pIgnoreCase && lRoleType == null ){
        	lIterator = mSandbox.getRoleTypes().values().iterator();
        	while( lIterator.hasNext() ){
        		lTmpRoleType = (RoleType)lIterator.next();
        		// Both names are lowercased and the first match in the cache's iteration order
        		// wins, so "ADMIN" finds a role type named "admin".
        		if( lTmpRoleType.getName().toLowerCase().equals(pRoleTypeName.toLowerCase())){
        			lRoleType = lTmpRoleType; break;
        		}
        	}  
        }
        return lRoleType;
    }


    /**
     * Retrieve an PermissionType by name.
     *
     * @param pTypeName PermissionType name 
     *
     * @return PermissionType or null if not found
     */

    public PermissionType getPermissionType(String pTypeName)
    {
        PermissionType lPermType = null;
        lPermType = mSandbox.getPermissionType(pTypeName);
        return (lPermType);
    }		
    
    /**
     * Get the named RoleContext
     */
    public RoleContext getRoleContext(String pRoleContextName)    
    {
	  return (getRoleContext(pRoleContextName, false));
    }
    


    public RoleContext getRoleContext(String pRoleContextName, boolean pCreateIfMissing)    
    {
	  return (getRoleContext(pRoleContextName, pCreateIfMissing, false));
    }
    
    /**
     * Looks up a role context by full name and, when pCreateIfMissing is true, creates it in the
     * sandbox under its local name, marked transient and unmodified. Without the create flag a
     * missing context yields null.
     */
    public RoleContext getRoleContext(String pRoleContextName, boolean pCreateIfMissing, boolean pAssignDefaultAccessSettings){
        RoleContext lContext = null;
        boolean lCreatedNew = false;
	    
        // A dotted name is only reported on standard output; the lookup still goes ahead with the
        // full name.
        if(pRoleContextName.indexOf(".") != -1) {
          System.out.println("Invalid RoleContextName ["+pRoleContextName+"]" );
        }
	    
        lContext = mSandbox.getRoleContext(pRoleContextName);
        if (lContext == null && pCreateIfMissing) {
            // Creation uses only the segment after the last dot, e.g. "site.assets" is created as
            // "assets".
            lContext = mSandbox.createRoleContext(getLocalName(pRoleContextName));
            lCreatedNew = true;
            lContext.setTransient(true);
            lContext.setModified(false);
        }

        if(pAssignDefaultAccessSettings){
            int lType = roleContext2Type(lContext);
            List lDefaultAccessSettings = null;
            Iterator lIterator = null;
            RoleContext lAccessSetting = null;

            if( lType == ROLECONTEXT_ASSET ){
                lDefaultAccessSettings = getDefaultSecuritySettings(ROLECONTEXT_ASSET);
            }else if ( lType == ROLECONTEXT_FILE ){
                lDefaultAccessSettings = getDefaultSecuritySettings(ROLECONTEXT_FILE);
            }
            if( lType != ROLECONTEXT_UNSPECIFIED && lDefaultAccessSettings != null ){
                lIterator = lDefaultAccessSettings.iterator();
                while(lIterator.hasNext()){
                    lAccessSetting = (RoleContext)lIterator.next();
                }
            }
        }
        return lContext;
    }

    public RoleContext getRoleContextByNameOrId(String pId){
    	return getRoleContextByNameOrId(pId, false);
    }

    /**
     * Resolves pId first as a numeric id and then as a name. Example: "42" looks up id 42 and, if
     * no context has that id, looks up a context named "42"; "assets" fails to parse and goes
     * straight to the name lookup, which may create it when pCreateIfMissing is true.
     */
    public RoleContext getRoleContextByNameOrId(String pId, boolean pCreateIfMissing){
        RoleContext lRoleContext = null;
        String lStrId = null;
        long lLongId = 0L;

        try{
        	lStrId = pId;
          	try{
              	lLongId = Long.parseLong(lStrId);
                lRoleContext = this.getRoleContext(lLongId);
          	}catch(NumberFormatException nfe) { }
           	
           	// Reached both when the text was not a number and when the id lookup found nothing.
           	if( lRoleContext == null ){
				lRoleContext = this.getRoleContext(lStrId, pCreateIfMissing);
        	}        	
        }catch(Exception e) {
        }
        return lRoleContext;
    }
    
    /**
     * Get the RoleContext with the given id
     */
    public RoleContext getRoleContext(long pId)    
    {        
        return (mSandbox.getRoleContext(pId));         
    }
    
                
    /**
     * Returns the text after the last dot. Traces: "a.b.c" gives index 3, plus 1 is 4, so "c";
     * "abc" gives -1 plus 1, which is 0, so the whole name; "a." gives index 2, which is not below
     * the length 2, so the whole name "a." is kept.
     */
    private static String getLocalName(String pContextName)
    {
        // work out the local name for the context.
        String lLocalName = null;
                         
        int lIndex = pContextName.lastIndexOf(".");
        lIndex = lIndex + 1;
        if (lIndex != -1 && lIndex < pContextName.length()){
	        lLocalName = pContextName.substring(lIndex);
        } else {
        	lLocalName = pContextName;
        }
        
		return (lLocalName);
    }        
    
    /**
      * Get the aggregate <[<PermissionType name>, <PermissionValue {true|false}>]> for a given user's entitlement
      */
    public Map getAggregatedPermissions(long pUserId, List pListRoleContexts){
        
    	DBconnection lConn = null;
        Map lMapAggregatedPermissions = null;    
        
        try{        	        	  
            // Any failure, including the connection or the query, is rethrown as
            // LoggableException.
            lConn = new DBconnection(getClass().getName()+"::getAggregatedPermissions(long, List)");
            // Wraps the connection-taking overload so that callers without a connection get one
            // that is cleaned up in finally.
            lMapAggregatedPermissions  = getAggregatedPermissions(lConn, pUserId, pListRoleContexts);               
        }catch( Exception e ){        	
            throw new LoggableException(e);
        }finally{
            if(lConn != null) { lConn.cleanup(); }
        }

        return lMapAggregatedPermissions;
    }        

    
    /**
      * Get the aggregate <[<PermissionType name>, <PermissionValue {true|false}>]> for a given user's entitlement
      * do all work via a sql query. the value on the permission controls the value in the map
      */
    public Map getAggregatedPermissions(DBconnection pConn, long pUserId, List pListRoleContexts){
        // Returns a map from permission type name to Boolean true for each permission the user is
        // allowed. Permissions that are denied or undefined are left out instead of being mapped
        // to false. Admin users get every permission type in the sandbox.
        Map lMapAggregatedPermissions = new HashMap();   
        StringBuffer lSqlBuffer = new StringBuffer();        
        DBcursorEx lCursor = null;        
        boolean lStatus = false;        
        String lPermissionName = null;
        long lPermissionValue = 0L;
         
        // Admins bypass the query entirely, so their result does not depend on any stored
        // permission rows.
        if(isAdmin(pUserId)) {
        	Iterator lIterator = mSandbox.getPermissionTypes().values().iterator(); 
        	while(lIterator.hasNext()){ 
        	  lMapAggregatedPermissions.put(((PermissionType)lIterator.next()).getName(), new Boolean(true)); 
        	}        	
        	return lMapAggregatedPermissions; 
        }
               
        try {
        	// The query groups by permission name and takes the largest stored value across the
        	// user's roles in the listed contexts. With the value scale 10 undefined, 30 allow, 40
        	// deny, a deny anywhere gives 40 and wins over allows.
        	lSqlBuffer.append("select espt3.name PERMISSION_NAME, max(esp3.value) PERMISSION_VALUE ");                                    
			     	     	        	      
        	lSqlBuffer.append("from entsecrolecontexts esrc3, entsecpermissions esp3, entsecpermissiontypes espt3, ");	
			      
 // *****************************
// the following inline view retrieves the role ids of every user
 // *****************************
        	lSqlBuffer.append("(select esu4.id USERID, esr4.id ROLEID, esr4.ROLECONTEXTID, esu4.username USERNAME, esrt4.name ROLENAME, 'NOT ROLE' TITLE ");
        	// First half of the USERROLES view: roles with operator 2 (NOT) count for each user
        	// who does not hold the role's role type, which the NOT EXISTS against the
        	// user-role-type links checks.
        	lSqlBuffer.append("from entsecroles esr4, entsecroletypes esrt4, entsecusers esu4 ");
        	lSqlBuffer.append("where 1=1 ");
        	lSqlBuffer.append("and esr4.operator = 2 ");   // NOT
        	lSqlBuffer.append("and esr4.roletypeid = esrt4.id ");
        	lSqlBuffer.append("and NOT EXISTS ( select * from entsecuserroletypes esurt4 ");
        	lSqlBuffer.append("where 1=1 ");
        	lSqlBuffer.append("and esrt4.id = esurt4.roletypeid ");
        	lSqlBuffer.append("and  esu4.id = esurt4.secuserid ");
        	lSqlBuffer.append(") ");

        	lSqlBuffer.append("UNION ");

        	// ALL THE ROLETYPES ASSIGNED TO THE USER
        	lSqlBuffer.append("select esurt5.secuserid USERID, esr5.id ROLEID, esr5.ROLECONTEXTID, esu5.username USERNAME, esrt5.name ROLENAME, 'ROLE' TITLE ");                
        	// Second half of the view: roles with operator 1 count for each user who holds the
        	// role's role type through a user-role-type link.
        	lSqlBuffer.append("from entsecroles esr5 , entsecroletypes esrt5, entsecuserroletypes esurt5 , entsecusers esu5 ");
        	lSqlBuffer.append("where 1=1 ");
        	lSqlBuffer.append("and esr5.operator = 1 ");
        	lSqlBuffer.append("and esr5.roletypeid = esrt5.id ");
        	lSqlBuffer.append("and esrt5.id = esurt5.roletypeid ");
        	lSqlBuffer.append("and esu5.id = esurt5.secuserid ");
        	// UNION also removes duplicate rows between the two halves; the TITLE column marks
        	// which half a row came from.
        	lSqlBuffer.append(") USERROLES ");
			
        	lSqlBuffer.append("WHERE 1=1 ");
        	lSqlBuffer.append("and espt3.id = esp3.permissiontypeid ");
        	lSqlBuffer.append("and esp3.roleid = USERROLES.ROLEID ");
        	lSqlBuffer.append("and esrc3.id = USERROLES.ROLECONTEXTID ");
        	
        	// The user id is the only bound parameter here; the context names are written into the
        	// text already quoted by formatRoleContextToEvaluate.
        	lSqlBuffer.append("and userroles.userid = ? ");
        	lSqlBuffer.append("and esrc3.name in (" + formatRoleContextToEvaluate(pConn, pListRoleContexts) + ") " );
			       	        	
        	lSqlBuffer.append("group by espt3.name");        	        	
			
        	// The cursor is prepared on the caller's connection and cleaned up in finally; the
        	// connection itself is left for the caller to release.
        	lCursor = pConn.getNativeConnection().prepareCursor(lSqlBuffer.toString());
        	lCursor.setLong(1, pUserId);
			    	        	        	        		
            lStatus = lCursor.doSelect();
            while (lStatus && lCursor.fetch())
            {                                
            	lPermissionName = lCursor.getString("PERMISSION_NAME");
            	// Example: if a permission's stored values are 10 and 30 the maximum is 30 and it
            	// is added as true; if they are 30 and 40 the maximum is 40 and it is left out.
            	lPermissionValue = lCursor.getInt("PERMISSION_VALUE");
            	// 30 = allow
            	if(lPermissionValue == 30L){
            	    lMapAggregatedPermissions.put(lPermissionName , new Boolean(true));
            	}        		         		
            }
        } catch (Exception e) {
            throw new LoggableException(e);        
        } finally {
           if (lCursor != null) {
               lCursor.cleanup();        	
           }
        }
	
        return lMapAggregatedPermissions;	
    }  


    /**
     * get a list of user's who have access to the named role using the permission type under this role
     * context.
     */
    public List getPrivilegedUsers(DBconnection pConn,String pRoleContextName,
                                          String pPermissionTypeName)
    {
    	  // Checks each user id held in the role holder cache one at a time, so this runs one
    	  // permission query per cached user. Users who are not in the cache are never considered.
    	  ICache lRoleHolders =  null;
          List    lRet = new ArrayList< Long >();
          Iterator  lIter = null;

          lRoleHolders = getRoleHolders();

          if (lRoleHolders == null) {
              return lRet;
          }

          lIter = lRoleHolders.keySet().iterator();

          while(lIter.hasNext()){
              	// The cache keys are assumed to be Long user ids; any other key type fails the
              	// cast.
              	Long lUserId = (Long) lIter.next();
              	if (hasPermission(pConn, lUserId.longValue(), pRoleContextName, pPermissionTypeName) ) {
                	lRet.add(lUserId);
                }
          }
          
          return lRet;
    }



    /**
     * Does a user have permission based on a RoleContext name. This the User->Role->Context->Permission
     * retrieval path.
     */
    public boolean hasPermission(DBconnection pConn,
                                 long pUserId,
                                 String pRoleContextName,
                                 String pPermissionTypeName)
    {
      // Splits a dotted name into its segments, e.g. "site.assets.images" becomes ["site",
      // "assets", "images"]. StringTokenizer drops empty segments, so "a..b" gives ["a", "b"]. The
      // permission is then checked across all segments as one set of contexts.
      List lListRoleContext = new LinkedList();        
      StringTokenizer lStringTokenizer = new StringTokenizer(pRoleContextName, ".");
      
      while(lStringTokenizer.hasMoreTokens()) lListRoleContext.add(lStringTokenizer.nextToken());            
            
      return hasPermission(pConn, pUserId, lListRoleContext, pPermissionTypeName);            
    }    

    
    /**
     * Retreive a role holder based on the ID.
     */
    public IRoleHolder getRoleHolder(long pId)
    {
        // Passes false to the sandbox's two-argument lookup, unlike the overload below, which uses
        // the one-argument form.
        return mSandbox.getRoleHolder(pId, false);
    }

    /**
     * Retreive a role holder based on the ID.
     */
    public IRoleHolder getRoleHolder(long pId, boolean pCreateIfMissing)
    {
        IRoleHolder lRoleHolder = null;
        
       	// With pCreateIfMissing true, a missing holder is created in the sandbox, so a lookup can
       	// add a holder as a side effect.
       	lRoleHolder = mSandbox.getRoleHolder(pId);
        if (lRoleHolder == null && pCreateIfMissing) {
        	lRoleHolder = mSandbox.createRoleHolder(pId);            
        }
        
        return (lRoleHolder);
    }
    
    /**
     * Get the current sandbox
     */
    public ISandbox getSandbox()
    {           
        return (mSandbox);        
    }
    

    /**
     * Produces a clone of the original Sandbox.  Object modifications
     * should be performed on the clone.
     */
    public synchronized ISandbox createSandbox()
    {                
        Iterator lInvalidItr = null;                
        ISandbox lRet = null;        
        
    	lInvalidItr = mSandbox.getPermissionTypes().getInvalidElements().values().iterator();	    	    	
    	lInvalidItr = mSandbox.getRoleTypes().getInvalidElements().values().iterator();
    	
    	lInvalidItr = mSandbox.getRoleHolders().getInvalidElements().values().iterator();    	
    	
    	lInvalidItr = mSandbox.getRoleContexts().getInvalidElements().values().iterator();
	        	
    	// The clone is what callers edit; mSandbox stays unchanged until commitSandbox swaps the
    	// clone in.
    	lRet = mSandbox.deepClone();      	
    	// The creation time in milliseconds serves as the clone's id, so two clones made in the
    	// same millisecond share an id.
    	lRet.setId(System.currentTimeMillis());        	
    	return (lRet);
        
    }


    /**
     * Save a cloned sandbox
     */
    public synchronized boolean commitSandbox(ISandbox pSandbox)
    {
        // Replaces the stored security model with pSandbox. The old objects are deleted first,
        // while mSandbox and its engine still refer to the old sandbox. Then the new sandbox and a
        // new engine are installed, and only after that are the new objects persisted, so commit
        // writes against the new sandbox. The method returns true in every case, and failures
        // surface only as exceptions.
        boolean lRet = false;
           
        // Must run before the swap below, because delete passes the current mSandbox to the
        // persistence engine.
        deleteOldSandbox();           
        
        // merge new sandbox. 
        if (mSandbox != null)
        {            
            // A new engine is bound to the incoming sandbox so that later commit and delete calls
            // act on it.
            mPersistenceEngine = new PersistenceEngine(pSandbox);
            pSandbox.setPersistenceEngine(mPersistenceEngine);                        
            mSandbox = pSandbox;             
        }

        persistNewSandbox(pSandbox);
        return (true);            
    }    

    
    /**
     * Delete all persisted objects of the current sandbox
     */
    private void deleteOldSandbox()
    {
		// Deletes dependents first (role holders, then contexts, then role types, then permission
		// types), the reverse of the order persistNewSandbox writes in.
		deleteAllPersistables(mSandbox.getRoleHolders());
		deleteAllPersistables(mSandbox.getRoleContexts());
        deleteAllPersistables(mSandbox.getRoleTypes());				
        deleteAllPersistables(mSandbox.getPermissionTypes());
    }    
    

    private void deleteAllPersistables(ICache pMap)
    {
        Object[] lKeys = null;
        IPersistable lPers = null;

        // Copying the keys to an array first lets delete change the cache without disturbing this
        // loop.
        lKeys = pMap.keySet().toArray();
        for (int i = 0; i < lKeys.length; i++)
        {
            // The cache lookup takes a first argument, which is passed as null here.
            lPers = (IPersistable) pMap.get(null, lKeys[i]);
            if (lPers != null)
            {
                delete(lPers);
            }
        }
    }    
    
    /**
     * Write the cloned sandbox to the central store
     */
    private void persistNewSandbox(ISandbox pSandbox)
    {
        // Writes permission types first and role holders last, so objects that refer to others are
        // written after what they refer to.
        persistAllPersistables(pSandbox.getPermissionTypes());
        persistAllPersistables(pSandbox.getRoleTypes());        
        persistAllPersistables(pSandbox.getRoleContexts());
        persistAllPersistables(pSandbox.getRoleHolders());                
    }
    

    private void persistAllPersistables(ICache pMap)
    {
        Object[] lKeys = null;
        IPersistable lPers = null;

        lKeys = pMap.keySet().toArray();
        for (int i = 0; i < lKeys.length; i++)
        {
            // The key array is taken before the loop, as in deleteAllPersistables; entries that
            // return null are skipped.
            lPers = (IPersistable) pMap.get(null, lKeys[i]);
            if (lPers != null)
            {
                // Passes false for invalidation, since the whole sandbox is being written at once.
                commit(lPers, false);
            }
        }
    }


    
    /**
     * The public commit invalidates after persisting; the private form lets bulk writes skip that
     * step.
     */
    public boolean commit(IPersistable pPersistable)
    {
    	return commit(pPersistable, true);
    }


    private boolean commit(IPersistable pPersistable, boolean pInvalidate)
    {
    	if (mPersistenceEngine != null)
    	{
            // Returns whatever the engine reports; with no engine the result is false and nothing
            // is written.
            return (mPersistenceEngine.persist(mSandbox, pPersistable, pInvalidate));
        }
    	return (false);
    }

    
    /**
     * Without a persistence engine this call does nothing, and the caller gets no sign of it.
     */
    public void delete(IPersistable pPersistable)
    {
    	if (mPersistenceEngine != null)
    	{
            mPersistenceEngine.delete(mSandbox, pPersistable);
        }
    }

    
    /**
     * Merge the sandbox
     */
    private void mergeSandbox(ISandbox pSandbox)
    {
    	mSandbox = pSandbox;
    }            
        
    
    public IPersistable modify(IPersistable pObjToModify)
    {    
        IPersistable lPersistable = null;
    
        try {
            // Returns a clone that is marked as a clone, keeps the original's modified flag, and
            // links back to the original, so that edits to the copy leave the cached object
            // unchanged.
            lPersistable = (IPersistable) pObjToModify.clone();
        } catch (CloneNotSupportedException cne) {
        }
        lPersistable.setModified(pObjToModify.isModified());
        lPersistable.setClone(true);
        lPersistable.setOriginal(pObjToModify);
        return (lPersistable);                   
    }

    
    /**
     * Builds a new singleton without the null check in getInstance and clears its caches, so later
     * getInstance calls return the new instance.
     */
    protected static synchronized void resetInstance()
    {
        mSingleton = new RBACHelper();
        mSingleton.getSandbox().clearCaches();        
    }


	public Map getDefaultRoleTypes()
	{
		// Returns, keyed by name, the role types flagged as defaults for new users.
		Map defaultmap = new HashMap();
			
		ICache fullmap = mSandbox.getRoleTypes();
			    	
    	Iterator i = fullmap.values().iterator();
    	while( i.hasNext()){
    	  RoleType rt = (RoleType)i.next();
    	  if(rt.isDefaultForNewUser()){
    	  	defaultmap.put(rt.getName(),rt);
    	  }
    	}
		return defaultmap; 
	}
    
	public ICache getRoleTypes()
    {
        return mSandbox.getRoleTypes();
    }    
    
    public ICache getRoleHolders()
    {
        return mSandbox.getRoleHolders();
    }    
	
	public int getPermissionValue(RoleContext pRoleContext,
                                  String pRoleName,
                                  int pOperator,
                                  String pPermissionType)
    {
        // A null permission for the (role, operator, permission type) triple is treated as an
        // error rather than as inherit.
        Permission lPerm = pRoleContext.getPermission(pRoleName, pOperator, pPermissionType);
        int lRet = Permission.VALUE_INHERIT;

        if (lPerm == null)    {
            throw new RuntimeException("Unable to retrieve (permissiontype, operator, role) = (["
                                 + pPermissionType + "], ["
                                 + pOperator + "], ["
                                 + pRoleName + "]) from RoleContext ["
                                 + pRoleContext.getName() + "].");
        }
        lRet = lPerm.getValue();

        return lRet;
    }    
    
    /**
     * Return the internal name of the system's admin role type.
     */
    public String getAdminRole()
    {
		// Reads the admin role type name from settings; a read failure or a null value falls back
		// to "admin" and prints a warning to standard error.
		String lAdminRoleTypeName = null;
		
		try{
			lAdminRoleTypeName = SettingsBroker.getInstance().getStringSetting("enterprise.security.roletype.admin");
		}catch(Exception e){
			System.err.println(">>>>\n>>>> WARNING: RBAC is using default administrative access RoleType: ["+ADMIN_ROLETYPE_DEFAULT+"].\n>>>>");
		}finally{
		  // The fallback sits in finally so that it covers both a thrown exception and a setting
		  // that returned null.
		  if(lAdminRoleTypeName == null){		
			System.err.println(">>>>\n>>>> WARNING: RBAC is using default administrative access RoleType: ["+ADMIN_ROLETYPE_DEFAULT+"].\n>>>>");
			lAdminRoleTypeName = ADMIN_ROLETYPE_DEFAULT;
	      } 
        }	

        return lAdminRoleTypeName;
    }    
        
    /**
     * Return the id of the system's admin role type.
     */
    public String getAdminRoleID()
    {
		// Returns the admin role type's id as text. A missing setting, an unknown role type name
		// or any other failure falls back to the id of the "admin" role type. The result is null
		// if that role type does not exist either.
		String lAdminRoleTypeName = null;
		RoleType lType = null;
    	String lAdminId = null;
		
		
		try{
			lAdminRoleTypeName = SettingsBroker.getInstance().getStringSetting("enterprise.security.roletype.admin");
			lType = getRoleType(lAdminRoleTypeName);
    		// If the configured name matches no role type, lType is null and the
    		// NullPointerException here is handled by the same catch and fallback.
    		lAdminId = String.valueOf(lType.getId());    		    	    		
		}catch(Exception e){
			System.err.println(">>>>\n>>>> WARNING: RBAC is using default administrative access RoleType: ["+ADMIN_ROLETYPE_DEFAULT+"].\n>>>>");
		}finally{
		  if(lAdminId == null){
			System.err.println(">>>>\n>>>> WARNING: RBAC is using default administrative access RoleType: ["+ADMIN_ROLETYPE_DEFAULT+"].\n>>>>");
			lAdminRoleTypeName = ADMIN_ROLETYPE_DEFAULT;
			lType = getRoleType(lAdminRoleTypeName);
		    if(lType != null)
    		  lAdminId = String.valueOf(lType.getId());    		    	    		
	      } 
        }	

        return lAdminId;
    }    
    

    /**
     * Uses the lookup that never creates a holder, so invalidating an unknown id does nothing.
     */
    public void invalidateRoleHolder(long pId){
    	IRoleHolder lRoleHolder = getRoleHolder(pId);
    	if(lRoleHolder != null)
    		mSandbox.deleteObject(lRoleHolder);    		    	    		
	}        
    
    /**
     * Maps the context through roleContext2Type, which returns 1 (asset) for every context, so
     * this always returns the asset defaults.
     */
    public List getDefaultSecuritySettings(RoleContext pRoleContext){
        return getDefaultSecuritySettings(roleContext2Type(pRoleContext));
    }

    /**
     * Returns the security settings marked to apply to new objects whose type value equals pType
     * (1 asset, 2 file), sorted by local name without regard to case.
     */
    public List getDefaultSecuritySettings(int pType){
        RoleContext lCntx = null;
        ICache lCntxs = null;
        Iterator lCntxIter = null;
        List lListDefaultSecritySettings =  new LinkedList();

        lCntxs = getInstance().getSandbox().getSecuritySettings();
        lCntxIter = lCntxs.values().iterator();

	    while (lCntxIter.hasNext())	{
    	  lCntx = (RoleContext) lCntxIter.next();
		  if(lCntx.isSecuritySetting() && lCntx.doesApplyToNew() && lCntx.getRoleContextType().getValue() == pType ){
            lListDefaultSecritySettings.add(lCntx);
		  }
	    }
        Collections.sort(lListDefaultSecritySettings, new comp());
        return lListDefaultSecritySettings;
    }

    /**
     * Runs the linking below in one transaction on a new connection: everything commits together,
     * and on failure it is rolled back and rethrown as LoggableException.
     */
    public void applySecuritySettingToExisting(RoleContext pAccessSetting){
        DBconnection lConn = null;

        try{
            lConn = new DBconnection(getClass().getName()+"applySecuritySettingToExisting(RoleContext)");
            lConn.getNativeConnection().beginTransaction();            
            applySecuritySettingToExisting(lConn, pAccessSetting);
            lConn.getNativeConnection().commit();
        } catch( Exception e) {
            try{
              // A failure during rollback, including one caused by a connection that was never
              // opened, is ignored so that the original exception is the one rethrown.
              lConn.getNativeConnection().rollback();
            }catch(Exception e2){}

            throw new LoggableException(e);
        }finally{
            if(lConn != null) { lConn.cleanup(); }
        }

    }

    /**
     * Links pAccessSetting to every existing asset (type 1) or every file (type 2) by reading all
     * their ids and adding the setting's id through the matching CAS linker. The caller's
     * connection is used and no commit happens here.
     */
    public void applySecuritySettingToExisting(DBconnection pConn,
                                               RoleContext pAccessSetting)
    {
        String lSql = null;
        DBcursorEx lCursor = null;
        boolean lStatus = false;
        IEntityCasLinker lEntityCasLinker = null;
        
        // Only security settings can be applied; any other role context is rejected before any
        // query runs.
        if( !pAccessSetting.isSecuritySetting()){
            throw new NotAccessSettingException("RoleContext["+pAccessSetting.getName()+"] is not an access setting");
        }

        try{

            // Table and linker are chosen together, so the ids read always go to the linker for
            // the same entity type.
            if( pAccessSetting.getRoleContextType().getValue() == ROLECONTEXT_ASSET ){
                lSql = "select assets.id ID from assets";
                lEntityCasLinker = CasHelper.getInstance().
                                     getCasLinker("com.renrevik.cmee.entity.asset.Asset",
                								  "ASSET_CAS");
            }else if (pAccessSetting.getRoleContextType().getValue() == ROLECONTEXT_FILE ){
                lSql = "select files.id ID from files";                                           
                lEntityCasLinker = CasHelper.getInstance().
                                     getCasLinker("com.renrevik.cmee.entity.asset.FileInfo",
                								  "FILE_CAS");
            } 

            lCursor = pConn.getNativeConnection().prepareCursor(lSql);
            lStatus = lCursor.doSelect();
            while (lStatus && lCursor.fetch()){
                long lId = lCursor.getLong("ID");
                try{
                  // A failure for one id is ignored so the remaining rows are still linked; the
                  // setting then ends up on a partial set of objects.
                  lEntityCasLinker.addCas(pConn, lId, pAccessSetting.getId());
                }catch(Exception e2) {
                }	
            }
        } catch( Exception e) {
            throw new LoggableException(e);
        }finally{
            if(lCursor != null){ lCursor.cleanup(); }            
        }

    }

 
    /**
     * Returns 1 (ROLECONTEXT_ASSET) whatever context is passed, so every caller that maps a
     * context through it gets the asset type.
     */
    private int roleContext2Type(RoleContext lRoleContext){
    	return 1;
    }
    
    
	/**
	 * Each call reads the setting afresh, so changes to the setting take effect without a restart.
	 */
	public boolean isCasEnabled() {
		boolean lIsEnabled = false;
		lIsEnabled = SettingsBroker.getInstance().getBooleanSetting("cmee.customaccesssettings.enabled");
		return lIsEnabled;
	}
	
	
	public boolean isAssetCasEnabled() {
		boolean lIsEnabled = false;
		lIsEnabled = SettingsBroker.getInstance().getBooleanSetting("cmee.customaccesssettings.enabled") &&
		             SettingsBroker.getInstance().getBooleanSetting("cmee.customaccesssettings.asset");
		return lIsEnabled;
	}


	/**
	 * The file flag counts only when both the master flag and the asset flag are on as well.
	 */
	public boolean isFileCasEnabled() {
		boolean lIsEnabled = false;
		lIsEnabled = SettingsBroker.getInstance().getBooleanSetting("cmee.customaccesssettings.enabled") &&
		             SettingsBroker.getInstance().getBooleanSetting("cmee.customaccesssettings.asset") &&
		             SettingsBroker.getInstance().getBooleanSetting("cmee.customaccesssettings.file");
		return lIsEnabled;
	}	
		
	/**
	 * Evaluate whether the user identified by the userid can perform the permission in the the list of role context.
	 * The permission is granted when it is allowed in at least one role context and denied in none.
	 */
	public boolean hasPermission(DBconnection pConn, long pUserId, List pRoleContextsToEvaluate, String pPermType) {

		// The public check goes through the database query; it needs an open connection and does
		// not read the in-memory permission cache.
		return hasPermissionViaDbEval(pConn, pUserId, pRoleContextsToEvaluate, pPermType);		
	}
	
	
	/**
	 * for a given user, get the permission value for an roleconext
	 * (10 = undefined, 30 = allow, 40 = deny)
	 */
	private int getPemissionValue(long pUserId, RoleContext pRoleContext, String pPermType) {		
		  // Returns the user's value for one permission in one context: override-deny as soon as
		  // any related role denies, otherwise grant if some related role grants, otherwise
		  // inherit. Example: related roles giving grant then deny yield deny; grant alone yields
		  // grant.
		  int lPermissionValue = Permission.VALUE_INHERIT;
		  IRoleHolder lRoleHolder = null;
	        
	      // Creates the role holder if it is missing, so Role.doesRelateToRoleHolder always
	      // receives a holder.
	      lRoleHolder = getRoleHolder(pUserId, true);		 
		  
		  // copy the context's roles
		  Map lMapRoles =  new HashMap(pRoleContext.getRoles());

		  // Iterates a copy of the roles map, so changes to the context's roles during the loop do
		  // not affect it.
		  Iterator lIterator = lMapRoles.values().iterator();	 
		  while (lIterator.hasNext()){
			Role lRole = (Role) lIterator.next();		 		    
		    if(lRole.doesRelateToRoleHolder(lRoleHolder)){
	         	// get the role's permission for the specified permission type
			  Permission lPermission = lRole.getPermission(pPermType);
	          // Roles with no entry for this permission type leave the running value unchanged.
	          if(lPermission != null){
	        	    // do a deny
			        if( lPermission.getValue() == Permission.VALUE_OVERRIDE_DENY){ lPermissionValue = Permission.VALUE_OVERRIDE_DENY; break; }
			        // do a grant
			        if( lPermission.getValue() == Permission.VALUE_GRANT){ lPermissionValue = Permission.VALUE_GRANT; }
	          }	          
 		    }		    		  
         }				
	     return lPermissionValue;
	}	

	
	/**
	 * Evaluate whether the user identified by the userid can perform the permission in the the list of role context.
	 * The permission is granted when it is allowed in at least one role context and denied in none.
	 */
	private boolean hasPermissionViaCache(long pUserId, List pRoleContextsToEvaluate, String pPermType)
	{
		// In-memory form of the rule in the method comment: any context returning override-deny
		// stops the loop and yields false, otherwise the result is true only if some context
		// granted. Example: contexts giving inherit, grant, inherit yield true; grant then deny
		// yields false.
		int lPermissionValue = Permission.VALUE_INHERIT;
		boolean lPermissionGranted = false;
	    boolean lOverrideDenied = false;
	    
		// Admins are allowed every permission before any context is examined.
		if(isAdmin(pUserId)) return true;		  
		
		// iterate the input role contexts
		Iterator lIterator = pRoleContextsToEvaluate.iterator(); 	 		  
		while (lIterator.hasNext()){
		  RoleContext lRoleContext = null;
		  String lRoleContextName = (String) lIterator.next();
 	     
		  // roleContext is a reference to a cache.  to evaluate the permissions in that cache
		  // make a copy; if copying fails, process the next element
		  try {
			  // The context is cloned so the evaluation does not read the cached object directly.
			  lRoleContext = (RoleContext) getRoleContext(lRoleContextName).clone();
		  } catch (CloneNotSupportedException e) {
		  }		  
		  if(lRoleContext == null) continue;
		  
		  
		  // retrieve the permission value of the input permission
		  lPermissionValue = getPemissionValue(pUserId, lRoleContext, pPermType);		
          
	      if(lPermissionValue == Permission.VALUE_OVERRIDE_DENY){ 
	        lOverrideDenied = true;
	        break;
	      }	      
	      if(lPermissionValue == Permission.VALUE_GRANT){ 
	      	lPermissionGranted = true;
	      }
		}	
		return lPermissionGranted && !lOverrideDenied;
	}
	

	/**
	 * Evaluate whether the user identified by the userid can perform the permission in the the list of role context.
	 * The permission is granted when it is allowed in at least one role context and denied in none.
	 */
	private boolean hasPermissionViaDbEval(DBconnection pConn, long pUserId, List pRoleContextsToEvaluate, String pPermType)
	{
		// Answers with one query: the highest stored value for this permission type across the
		// user's roles in the listed contexts. Because deny (40) is above allow (30), only a
		// maximum equal to the grant value gives true. Example: values 10 and 30 give true, and
		// values 30 and 40 give false.
		if(isAdmin(pUserId)) return true;		  
		boolean lHasPermission = false;			     		 
        StringBuffer lSqlBuffer = new StringBuffer();        
        DBcursorEx lCursor = null;        
        boolean lStatus = false;                
		        
        try {        	        	
        	// No GROUP BY is used because the query is already limited to one permission name, so
        	// the aggregate yields a single row.
        	lSqlBuffer.append("select");
        	lSqlBuffer.append(" max(esp3.value) PERMISSION_VALUE");
			      	       	        	      
        	
        	lSqlBuffer.append(" from entsecrolecontexts esrc3, entsecpermissions esp3, entsecpermissiontypes espt3, ");
// the following inline view retrieves the role ids of every user
			      
	    	// build query for all the possible rolecontents (assigned and unassigned....the NOT's)	    	 	    	
        	lSqlBuffer.append("(select esu4.id USERID, esr4.id ROLEID, esr4.ROLECONTEXTID, esu4.username USERNAME, esrt4.name ROLENAME, 'NOT ROLE' TITLE ");
        	// Same USERROLES view as in getAggregatedPermissions: NOT roles for users lacking the
        	// role type, joined in a UNION with regular roles for users holding it.
        	lSqlBuffer.append("from entsecroles esr4, entsecroletypes esrt4, entsecusers esu4 ");
        	lSqlBuffer.append("where 1=1 ");

        	lSqlBuffer.append("and esr4.operator = 2 ")  ;  // NOT
        	lSqlBuffer.append("and esr4.roletypeid = esrt4.id "); 

        	lSqlBuffer.append("and NOT EXISTS ( ");
        	lSqlBuffer.append("select * from entsecuserroletypes esurt4 ");
        	lSqlBuffer.append("where 1=1 ");
        	lSqlBuffer.append("and esrt4.id = esurt4.roletypeid ");
        	lSqlBuffer.append("and  esu4.id = esurt4.secuserid ");
        	lSqlBuffer.append(") ");
        	
        	lSqlBuffer.append("UNION ");
        	
        	// ALL THE ROLETYPES ASSIGNED TO THE USER
        	lSqlBuffer.append("select esurt5.secuserid USERID, esr5.id ROLEID, esr5.ROLECONTEXTID, esu5.username USERNAME, esrt5.name ROLENAME, 'ROLE' TITLE ");                
        	lSqlBuffer.append("from entsecroles esr5 , entsecroletypes esrt5, entsecuserroletypes esurt5 , entsecusers esu5 ");
        	lSqlBuffer.append("where 1=1 ");
        	lSqlBuffer.append("and esr5.operator = 1 ");
        	lSqlBuffer.append("and esr5.roletypeid = esrt5.id ");
        	lSqlBuffer.append("and esrt5.id = esurt5.roletypeid ");
        	lSqlBuffer.append("and esu5.id = esurt5.secuserid ");
        	lSqlBuffer.append(") USERROLES ");
			
        	
			lSqlBuffer.append("WHERE 1=1 ");
			lSqlBuffer.append("and espt3.id = esp3.permissiontypeid ");
			lSqlBuffer.append("and esp3.roleid = USERROLES.ROLEID ");
			lSqlBuffer.append("and esrc3.id = USERROLES.ROLECONTEXTID ");
			
			// Parameter 1 is the permission type name and parameter 2 is the user id; the
			// setString and setLong calls below must follow this order.
			lSqlBuffer.append("and espt3.name = ? ");
			lSqlBuffer.append("and userroles.userid = ? ");
			// The context names are quoted by the cursor's format method in
			// formatRoleContextToEvaluate rather than bound as parameters, so the list can be of
			// any length.
			lSqlBuffer.append("and esrc3.name in (" + formatRoleContextToEvaluate(pConn, pRoleContextsToEvaluate) + ")" );						
			
        	lCursor = pConn.getNativeConnection().prepareCursor(lSqlBuffer.toString());
			lCursor.setString(1, pPermType);
        	lCursor.setLong(2, pUserId);                		  			    	        	        	        		
            lStatus = lCursor.doSelect();
            
            
            // Only the first row is read, since the aggregate without grouping gives one row.
            if (lStatus && lCursor.fetch())
            {                                
            	// get the permission value (30 = allow)
                if(lCursor.getInt("PERMISSION_VALUE") == Permission.VALUE_GRANT){
                	lHasPermission = true;
                }            	
            }
        } catch (Exception e) {
            throw new LoggableException(e);
        } finally {
           if (lCursor != null) {
               lCursor.cleanup();        	
           }
        }
		 return lHasPermission;
	}
	
	
	
	/**
	 * Returns whether the user's role holder has the admin role type, resolving the admin name
	 * from settings on each call. The holder is created in the sandbox if it is missing, so
	 * checking an unknown user adds a holder.
	 */
	public boolean isAdmin(long pUserId)
	{
		// With creation requested, a null holder here means the sandbox could not create one,
		// which is reported as an error.
		IRoleHolder lRoleHolder = getRoleHolder(pUserId, true);
		RoleType lRoleType = null;
		String lAdminRoleTypeName = null;		

		if(lRoleHolder == null){
			throw new RuntimeException("RBACHelper::isAdmin(long) RoleHolder is null ");			
		}

		// does user have role type specified by this enterprise's admin acccess role type
	  	lAdminRoleTypeName = RBACHelper.getInstance().getAdminRole();
		// The admin role type is matched by name on the holder itself, not by id.
		lRoleType = lRoleHolder.getRoleType(lAdminRoleTypeName);
	
		return lRoleType == null ? false :  true; 
	}		


		
	/**
	 * format the role context names as a comma separated list.
	 **/
	private String formatRoleContextToEvaluate(DBconnection pConn, List pListRoleContextToEvaluate)
	{
		 // Builds the contents of a SQL IN list from the context names, each quoted by the
		 // cursor's format method and joined with commas. Example: ["a", "b"] gives the formatted
		 // "a" and "b" separated by a comma, after the trailing comma is removed.
		 StringBuffer lRoleContextsToEvaluate = new StringBuffer();
		 String lCasName = null;
 	     DBcursorEx lCursor = null;

 	     Iterator lIteratorRoleContextsToEvaluate = null;
		 
		  try {		        	  
		      // A cursor is opened only to use its format method, and it is released in finally.
		      lCursor = pConn.getNewCursor();

	          lIteratorRoleContextsToEvaluate = pListRoleContextToEvaluate.iterator();		 		  		  	 
		  	  if(pListRoleContextToEvaluate != null){		 		  
		 			while (lIteratorRoleContextsToEvaluate.hasNext()){
                      lCasName = (String) lIteratorRoleContextsToEvaluate.next();
                      lRoleContextsToEvaluate.append(lCursor.format(lCasName) + ",");
                    }	
                    // Removes the trailing comma added after the last name. For an empty list the
                    // buffer is empty and deleteCharAt(-1) throws; the catch below swallows it, so
                    // the result is an empty string.
                    lRoleContextsToEvaluate.deleteCharAt((lRoleContextsToEvaluate.length() -1));		 		  			
		 		  
		  	  }		  		  
		  } catch (Exception e) {
		  } finally {
		  	 // This runs even when the list was empty or formatting failed, so the cursor is
		  	 // released on every path where it was created.
		  	 lCursor.cleanup();
		  }
		  return lRoleContextsToEvaluate.toString();		  		  
	}
}
