package com.renrevik.enterprise.deltav.store.passthru;

import com.renrevik.enterprise.deltav.store.AbstractStore;

/**
 * Mounter that extends abstract store to handle incoming
 * requests in passthrough manner, forwarding them to a
 * remote DAV server.
 */
public class PassthruStore extends AbstractStore{
	
	//********************************************************************
	// parameters
	//********************************************************************
	/**
	 * Store parameter sets the address of the remote server
	 * Example = http://dav.example:8080/webapps
	 * (with or without a trailing slash)
	 */
	public static final String PARAM_REMOTE_DAV_ADDR = "passthru.remote.addr";
    /**
     * The user and password are sent as user info on every remote URL this store builds.
     */
    public static final String PARAM_REMOTE_USER = "passthru.remote.user";
    public static final String PARAM_REMOTE_PASSWORD = "passthru.remote.password";
	
	//********************************************************************
	// members
	//********************************************************************
	protected String mRemoteAddr = null;
    protected String mRemoteUser = null;
    protected String mRemotePassword = null;
	
	/**
     * Here the store initializes with necessary parameters.
	 */
	@Override
	public void init() {
		// The parameters are read once here; the fields stay null until init has run.
		mRemoteAddr = getParameter(PARAM_REMOTE_DAV_ADDR);
        mRemoteUser = getParameter(PARAM_REMOTE_USER);
        mRemotePassword = getParameter(PARAM_REMOTE_PASSWORD);
	}
    
    /**
     * Access method that returns the remote address
     * for passthrough
     */
    public String getRemoteAddr() {
        return mRemoteAddr;
    }
    
    /**
     * Returns the password exactly as configured.
     */
    public String getRemotePassword() {
        return mRemotePassword;
    }
    
    public String getRemoteUser() {
        return mRemoteUser;
    }
    
    //-----------------------------------------------------------
    // Clone
    //-----------------------------------------------------------
    /**
     * Override clone method.
     */
    @Override
    public Object clone() 
        throws CloneNotSupportedException 
    {
        // Strings are immutable, so copying the references gives the clone its own settings.
        PassthruStore lRet = (PassthruStore) super.clone();

        lRet.mRemoteAddr = mRemoteAddr;
        lRet.mRemoteUser = mRemoteUser;
        lRet.mRemotePassword = mRemotePassword;

        return (lRet);
    }
}
