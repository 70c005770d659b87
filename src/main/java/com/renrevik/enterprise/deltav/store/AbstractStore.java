package com.renrevik.enterprise.deltav.store;

import com.renrevik.command.servlet.AbstractServletCommand;
import com.renrevik.enterprise.deltav.command.AbstractStoreCommand;
import com.renrevik.enterprise.deltav.command.Definitions;
import com.renrevik.enterprise.deltav.model.IStoreRequest;
import com.renrevik.enterprise.deltav.model.StoreRequestImpl;
import com.renrevik.enterprise.deltav.util.RequestUtil;
import com.renrevik.log4j.Category;
import com.renrevik.security.ISecurityProvider;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.directory.DirContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * This class represents the parent class for building the store
 */
public abstract class AbstractStore implements IStore, Definitions {
	private static Category sLog = Category.getInstance(AbstractStore.class);

	protected IStoreCommandFactory mCmdFctry = null;
	protected String mHandledUrl = null;
	protected String mName = null;
	protected Map mParameters = new HashMap();
	protected Map mStoreAttributes = new HashMap();
	protected DirContext mRootDir = null;
	/**
	 * Lock maps are handed out live and shared with clones, so every copy sees the same locks.
	 */
	protected Map mCollectionLocks = new HashMap();
	protected Map mResourceLocks = new HashMap();
	protected Map mNullLocks = new HashMap();
	protected ISecurityProvider mSecurityProvider = null;
	protected IStoreType mStoreType = null;		// extra data about the store type if needed
	protected ISecurityType mSecurityType = null; // extra data about the securityType;

	/**
	 * Creates an empty store
	 */
	protected AbstractStore() {
	}

	/**
	 * Creates a named store
	 */
	protected AbstractStore(String pName) {
		mName = pName;
	}

	/**
	 * A store has a command Factory
	 */
	protected AbstractStore(String pName, IStoreCommandFactory pFactory) {
		mName = pName;
		mCmdFctry = pFactory;
	}

	/**
	 * A store has a command Factory; the security provider is created from its class name
	 */
	protected AbstractStore(String pName, IStoreCommandFactory pFactory, String pHandledUrl, String pSecurityProviderClassName) {
		// If the class cannot be loaded or instantiated, the store is built with no provider and
		// denies every request.
		ISecurityProvider lSecurityProvider = null;
		try {
			lSecurityProvider = (ISecurityProvider) Class.forName(pSecurityProviderClassName).newInstance();	
		}
		catch(Exception e) {}
		
		mName = pName;
		mCmdFctry = pFactory;
		mHandledUrl = pHandledUrl;
		mSecurityProvider = lSecurityProvider;
	}
	
	/**
	 * A store has a command Factory
	 */
	protected AbstractStore(String pName, IStoreCommandFactory pFactory, String pHandledUrl, ISecurityProvider pSecurityProvider) {
		mName = pName;
		mCmdFctry = pFactory;
		mHandledUrl = pHandledUrl;
		mSecurityProvider = pSecurityProvider;
	}
	
	public void setCommandFactory(IStoreCommandFactory pFactory) {
		mCmdFctry = pFactory;
	}
	
	public ISecurityProvider getSecurityProvider() {
		return(mSecurityProvider);
	}

	/**
	 * Returns the normalized mount point ending with a slash
	 */
	public String getMountpoint() {
		if (mHandledUrl == null)
			return null;

		// If the normalized URL is "/store", "/store/" is returned; with no handled URL, null is
		// returned.
		String lRet = RequestUtil.normalize(mHandledUrl);

		if (!lRet.endsWith("/"))
			lRet += "/";
		
		return(lRet);
	}

	public void setMountpoint(String pUrl) {
		mHandledUrl = pUrl;
	}

	/**
	 * Call the command for DELETE,GET,HEAD,MKCOL,OPTIONS,POST,PROPFIND,
	 * PROPPATCH,PUT in the store by default, resource level.
	 */
	public void doMethod( String pMethod, ServletConfig pConfig
		, HttpServletRequest pReq, HttpServletResponse pRes) throws IOException, ServletException {
		//default resource level
		doMethod(pMethod, pConfig, pReq, pRes, 1);						
	}
	
	/**
	 * Executes the command for the method if the user has the permission
	 */
	public void doMethod( String pMethod, ServletConfig pConfig
		, HttpServletRequest pReq, HttpServletResponse pRes, int pResourceType) throws IOException, ServletException {

		AbstractServletCommand lCmd = null;
		boolean lHasPermission = false;

		// Permission is checked before the command is looked up, so a denied user gets 403 even
		// for an unsupported method.
		lHasPermission = hasPermission(pMethod, pReq);

		if (lHasPermission) {
			// The command factory must be set before any request reaches this point.
			lCmd = mCmdFctry.getCommand(pMethod);
	
			// An unknown method raises StoreException rather than sending an HTTP error code.
			if ( lCmd == null)//not support method call
				throw new StoreException("Command not supported by store: " + pMethod);				
	
			// Set store to request attribute
			pReq.setAttribute("com.renrevik.enterprise.deltav.attrib.STORE", this);
			
			// Save resource request type to handle collection and child resources in the command
			if (lCmd instanceof AbstractStoreCommand) {
				((AbstractStoreCommand) lCmd).setResourceRequestType(pResourceType);
				
				// Set the request to parse the requested resource
				IStoreRequest lReq = new StoreRequestImpl();
				lReq.setServletRequest(pReq);
				
				// Parse the Depth header
				try {
					// A missing or non-numeric Depth header, such as "infinity", falls back to
					// depth 2.
					lReq.setDepth(Integer.parseInt(pReq.getHeader("Depth")));
				}
				catch (Exception e) {
					lReq.setDepth(2);
				}
			}
	
			// Execute the command
			lCmd.execute(pConfig, pReq, pRes);

		} else {
			// A denied request gets 403 and the command never runs.
			pRes.sendError(HttpServletResponse.SC_FORBIDDEN);
		}
	}

	/**
	 * Returns the name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Sets the name
	 */
	public void setName(String pName) {
		mName = pName;
	}
	
	/**
	 * Returns the requested store attribute
	 */		
	public Object getStoreAttribute(String pName) {
		Object lRet = mStoreAttributes.get(pName); 
		return(lRet);
	}
	
	/*
	 * Sets the requested store attribute
	 */		
	public void setStoreAttribute(String pName, Object pVal) {
		mStoreAttributes.put( pName, pVal);
	}

	/**
	 * boolean containsValue(String keyname, String value)
	 * @return <code>true</code> if the value exists and equals the one passed in, false otherwise
	 */
	public boolean containsValue(String keyname, String value) {
		String lValue = (String) mParameters.get(keyname);
		// An unset key never matches, even when value is null.
		return(lValue != null && lValue.equals(value));
	}
	
	/**
	 * String getParameter(String keyname, String default)
	 * @return the parameter value, or the default if it is not set
	 */
	public String getParameter( String keyname, String defaultval) {
		String lValue = (String) mParameters.get(keyname);
		return(lValue == null ? defaultval : lValue);
	}

	/**
	 * @return Parameter value by its name
	 */
	public String getParameter( String keyname ) {
		return((String) mParameters.get(keyname));
	}

	/**
	 * @return Parameter names
	 */
	public Iterator getParameterNames() {
		return(mParameters.keySet().iterator());
	}

	/**
	 * @return Parameter value by its name
	 */
	public String [] getParameterValues( String keyname ) {
		// Always a one-element array; for an unset key that element is null.
		String [] lRet = new String[1];
		lRet[0] = ((String) mParameters.get(keyname));
		return(lRet);
	}

	/**
	 * @return map of locked collections 
	 */
	public Map getCollectionLocks() {
		// Returns the live map, shared with every clone of this store.
		return(mCollectionLocks);
	}

	/**
	 * @return map of locked resources 
	 */
	public Map getResourceLocks() {
		return(mResourceLocks);
	}

	/**
	 * @return map of null resources 
	 */
	public Map getNullLockedResources() {
		return(mNullLocks);
	}
	
	/**
	 * returns true if the user has the requested permission
	 */
	protected boolean hasPermission(String pMethod, HttpServletRequest pReq) {
		Map lMapParameters = null;
		String lSecUserId = null;
		String lPermissionType = null;
		boolean lHasPermission = false;

		// get the user from the filter
		lSecUserId = (String)pReq.getAttribute("secUserId");
		
		lPermissionType = methodToPermissionType(pMethod);

		// A missing provider is only logged; the request is still denied because lHasPermission
		// stays false.
		if (mSecurityProvider == null)
			sLog.error("AbstractStore::hasPermission securityProvider is not set for store " +
				"[" + getName() + "]; deny all requests"
			);

		
		lMapParameters = new HashMap();
		// secUserId is the request attribute set during authentication; it is null if none was
		// set.
		lMapParameters.put("secUserId", lSecUserId);
		lMapParameters.put("permissionTypeName", lPermissionType);
		
		if (mSecurityProvider != null)
			lHasPermission = mSecurityProvider.hasPermission(lMapParameters);	

		return (lHasPermission);
	}
	/**
	 * converts a HTTP method to a permission type
	 * 
	 * 		Command				Permission
  		-------				----------	
		baseline-control
		checkin
		checkout
		copy
		delete
		get					download
		head
		label
		lock
		merge
		mkactivity
		mkcol
		mkworkspace
		move
		options				browse
		post
		propfind			browse
		proppatch
		put
		report
		uncheckout
		unlock
		update
		version-control
	 */
	protected String methodToPermissionType( String pMethod) {
		// Unmapped methods pass through unchanged, e.g. "PUT" stays "PUT". Only GET maps to
		// download, and OPTIONS and PROPFIND to browse. Matching ignores case, but an unmapped
		// name keeps the caller's case.
		String lPermissionType = pMethod;  // default to method  so we see the value if not match is found
	
		if (pMethod.equalsIgnoreCase("BASELINE-CONTROL")) {
		}
		else if (pMethod.equalsIgnoreCase("CHECKIN")) {
		}
		else if (pMethod.equalsIgnoreCase("CHECKOUT")) {
		}
		else if (pMethod.equalsIgnoreCase("COPY")) {
		}
		else if (pMethod.equalsIgnoreCase("DELETE")) {
		}
		else if (pMethod.equalsIgnoreCase("GET")) {	
			lPermissionType = "download";
		}
		else if (pMethod.equalsIgnoreCase("HEAD")) {	
		}
		else if (pMethod.equalsIgnoreCase("LABEL")) {
		}
		else if (pMethod.equalsIgnoreCase("LOCK")) {
		}
		else if (pMethod.equalsIgnoreCase("MERGE")) {
		}
		else if (pMethod.equalsIgnoreCase("MKACTIVITY")) {
		}
		else if (pMethod.equalsIgnoreCase("MKCOL")) {
		}
		else if (pMethod.equalsIgnoreCase("MKWORKSPACE")) {
		}
		else if (pMethod.equalsIgnoreCase("MOVE")) {
		}
		else if (pMethod.equalsIgnoreCase("OPTIONS")) {
			lPermissionType = "browse";
		}
		else if (pMethod.equalsIgnoreCase("POST")) {
		}
		else if (pMethod.equalsIgnoreCase("PROPFIND")) {
			lPermissionType = "browse";
		}
		else if (pMethod.equalsIgnoreCase("PROPPATCH")) {
		}
		else if (pMethod.equalsIgnoreCase("PUT")) {
		}
		else if (pMethod.equalsIgnoreCase("REPORT")) {
		}
		else if (pMethod.equalsIgnoreCase("UNCHECKOUT")) {
		}
		else if (pMethod.equalsIgnoreCase("UNLOCK")) {
		}
		else if (pMethod.equalsIgnoreCase("UPDATE")) {
		}
		else if (pMethod.equalsIgnoreCase("VERSION-CONTROL")) {
		}			
		return(lPermissionType);
	}

	public void init() {
	}
	
	public void setParameter(String pName, String pValue) {
		mParameters.put(pName, pValue);
	}

	public long getID() {
		throw new UnsupportedOperationException("AbstractStore.getID is not supported");
	}

	public void setActiveStatus(int activeStatus) {
		throw new UnsupportedOperationException("AbstractStore.setActiveStatus is not supported");		
	}

	public void setID(long id) {
		throw new UnsupportedOperationException("AbstractStore.setID is not supported");	
	}

	public void setEntityType(String entitytype) {
		throw new UnsupportedOperationException("AbstractStore.setEntityType(String entitytype) is not supported");

	}

	public String getEntityType() {
		throw new UnsupportedOperationException("AbstractStore.getEntityType() is not supported");
	}

	/**
	 * The store name doubles as its key; setKey is unsupported, so the two cannot diverge.
	 */
	public String getKey() {
		return getName();
	}

	public void setKey(String pKey)  {
		throw new UnsupportedOperationException("AbstractStore.setKey(String pKey) is not supported");

	}

	public IStoreType getStoreType() {
		return(mStoreType);
	}

	public void setStoreType(IStoreType pType) {
		mStoreType = pType;
	}

	public int getActiveStatus() {
		throw new UnsupportedOperationException("AbstractStore.getActiveStatus is not supported");
	}
	
	public Object clone() throws CloneNotSupportedException {
		AbstractStore lRet = null;
		
		// make a new instance of the class
		try {
			// The concrete class needs an accessible no-argument constructor.
			lRet = (AbstractStore) getClass().newInstance();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		lRet.mHandledUrl = this.mHandledUrl;
		lRet.mName = this.mName;
		
		// Parameters are copied entry by entry, so setParameter on the clone leaves the original
		// untouched.
		lRet.mParameters = new HashMap();
		Iterator lIter = mParameters.keySet().iterator();

		while (lIter.hasNext()) {
			String lKey = (String) lIter.next();
			lRet.mParameters.put(lKey, mParameters.get(lKey));
		}
		
		// Both the store type and the security type must be set before cloning.
		lRet.mStoreType = (IStoreType) this.mStoreType.clone();
		lRet.mSecurityType = (ISecurityType) this.mSecurityType.clone();
		lRet.mStoreAttributes = this.mStoreAttributes;	// shared with the original
		
		lRet.mCmdFctry = this.mCmdFctry;		// shared with the original
		lRet.mRootDir = this.mRootDir;	// shared with the original
		lRet.mCollectionLocks = this.mCollectionLocks;	// shared with the original
		lRet.mResourceLocks = this.mResourceLocks;	// shared with the original
		lRet.mNullLocks = this.mNullLocks;	// shared with the original
		// The provider instance is shared, not re-created from the security type.
		lRet.mSecurityProvider = this.mSecurityProvider;
		
		return(lRet);
	}

	public void setSecurityType(ISecurityType pType) {
		// The type is stored before loading, so if loading fails, the new type stays set while the
		// previous provider remains.
		mSecurityType = pType;		// save the security type object

		// now set the security provider based on the security class name
		try {
			// Replacing the security type also replaces the provider, and any earlier provider is
			// discarded.
			mSecurityProvider = (ISecurityProvider) Class.forName(mSecurityType.getSecurityClassName()).newInstance();
		}
		catch (Exception e) {
			throw new RuntimeException(getClass().getName() + "::setSecurityProvider(String) " + "securityProviderClassName[" + mSecurityType.getSecurityClassName() + "] failed");		
		}  						

	}

	public ISecurityType getSecurityType() {
		return mSecurityType;
	}

	public void setUpdatedDate(Date pDate) {



	}

	public Date getUpdatedDate() {


		// No update date is tracked, so this is always null.
		return null;
	}

	public boolean getOverWriteFlag() {


		// Always false; setOverWriteFlag stores nothing.
		return false;
	}

	public void setOverWriteFlag(boolean pFlag) {



	}

	/**
	 * The display name is the store name.
	 */
	public String getDisplayName() {
		return mName;
	}

}
