package com.renrevik.enterprise.authentication;

import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.log4j.Category;
import com.renrevik.util.formatter.Formatter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Holds one user's login and follows its HttpSession through the binding callbacks. valid is true
 * only between valueBound and valueUnbound.
 */
public class SecLogin implements ISecLogin, HttpSessionBindingListener {
    
	/** Logger */
	private static Category sLog = Category.getInstance(SecLogin.class);

    public static final String ENTITY_TYPE = "login";

    private AuthToken authToken;
    private ISecUser secUser;    

    private HttpSession session = null;

    /**
     * Package-private, so classes in this package can change it directly.
     */
    boolean valid = false;                                   // true = current valid login session
    private boolean usedCookie = false;                      // true = login was created by a cookie
    /**
     * Empty defaults mean these getters return null only if a setter was given null.
     */
    private String remoteAddr = "";                          // login tracking attributes
    private String remoteHost = "";                          // login tracking attributes
    private String remoteUser = "";                          // login tracking attributes
    private Date createdDate = null;                         // the date the login object was created
    private Date lastUse = null;                             // last time the login was used
    private boolean sysconfigOk = false;                     // did system configuration allow further processing                        

    private boolean toolLogin = false;                       // user just logged into tools

    public SecLogin() {
    	createdDate = new Date(); 
    	lastUse = new Date();
    }

    // Constructor
    public SecLogin(AuthToken pAuthToken, ISecUser pSecUser) {
    	createdDate = new Date(); 
    	lastUse = new Date();
        // A new object has no session yet, so no listener is registered here. One is added only
        // when setAuthToken runs after a session is set.
        setAuthToken(pAuthToken);
        secUser = pSecUser;
    }

    // Get / Set Methods for Enterprise Object
    public ISecUser getSecUser() { return secUser; }
    public ISecUser getUser() { return getSecUser(); }

    public void setSecUser(ISecUser secUser) { this.secUser = secUser; }
    public void setUser(ISecUser secUser) { setSecUser(secUser); }

    /** Returns the formatted creation date/time of the auth token */
    public String getLoggedDateString() {
        Formatter formatter = new Formatter();
        // Throws NullPointerException when no auth token is set.
        return formatter.formatLongDate(getAuthToken().getCreateDateTime());
    }

    /** Returns the display name of the logged in user */
    public String getUserDisplayName() {
        // Throws NullPointerException when no user is set.
        return getSecUser().getDisplayName();
    }

    /** Returns the HttpSession associated with the SecLogin */
    public HttpSession getSession() { return session; }

    /**
     * Returns the sessionId for the session associated with the SecLogin
     */
    public String getSessionId() {
    	// With no session this returns "", which EnterpriseSessionManager then uses as the
    	// registry key.
    	return (getSession() == null ? "" : getSession().getId()); 
    }
    
    /** Sets the HttpSession for the SecLogin */
    public void setSession(HttpSession lSession) {
        // Setting the session does not register the listener; only setAuthToken does. Call
        // setSession first, then setAuthToken.
        session = lSession;
    }

    public boolean isToolLogin() {
        return toolLogin;
    }

    public void setToolLogin(boolean toolLogin) {
        this.toolLogin = toolLogin;
    }

    /**
     * @return boolean true if user logged in with login cookie
     */
    public boolean getUsedCookie() {
        return usedCookie;
    }

    /**
     * @param boolean pUsedCookie - true if user logged in with cookie
     */
    public void setUsedCookie(boolean pUsedCookie) {
        usedCookie = pUsedCookie;
    }

    /**
     * @return java.util.Date of create date
     */
    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * @return java.util.Date of last use
     */
    public Date getLastUse() {
        return lastUse;
    }

    /**
     * @return boolean true if login is valid
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * @param String pRemoteAddr
     */
    public void setRemoteAddr(String pRemoteAddr) {
        remoteAddr = pRemoteAddr;
    }

    /**
     * @return String remote addr.
     */
    public String getRemoteAddr() {
        return remoteAddr;
    }

    /**
     * @param String pRemoteHost
     */
    public void setRemoteHost(String pRemoteHost) {
        remoteHost = pRemoteHost;
    }

    /**
     * @return String remote host.
     */
    public String getRemoteHost() {
        return remoteHost;
    }

    /**
     * @param String pRemoteUser
     */
    public void setRemoteUser(String pRemoteUser) {
        remoteUser = pRemoteUser;
    }

    /**
     * @return String remote user.
     */
    public String getRemoteUser() {
        return remoteUser;
    }

    /**
     * @param boolean pSysconfigOk
     */
    public void setSysconfigOk(boolean pSysconfigOk) {
    	sysconfigOk = pSysconfigOk;
    }

    /**
     * @return boolean sysconfigOk
     */
    public boolean getSysconfigOk() {
    	return sysconfigOk;
    }

    /** Returns the authToken for the valid login */
    public AuthToken getAuthToken() { return authToken; }

    /**
     * Sets the authToken for the valid login; also registers an
     * EnterpriseSessionListener on the session if none is set yet
     */
    public void setAuthToken(AuthToken authToken) { 
        this.authToken = authToken;

        HttpSession lSession = getSession();
        if (lSession != null) {
            // One "listener" attribute per session. A second SecLogin on the same session keeps
            // the first login's listener.
            Object o = lSession.getAttribute("listener");

            if (o == null) {
                lSession.setAttribute("listener", new EnterpriseSessionListener(this));
            }
        }
    }

    /** 
     * Sets the HttpSession on the SecLogin when it is bound to a session
     * @see HttpSessionBindingEvent
     */
    public void valueBound(HttpSessionBindingEvent event) {
        // Called by the container when this object is stored as a session attribute. It sets the
        // session even if setSession was never called.
        session = event.getSession();
        valid = true;
    }

    /** 
     * Clears the session and marks the login invalid when it is unbound from the session
     * @see HttpSessionBindingEvent
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
        // A null event only changes what is logged; the fields below are cleared either way.
        if (event == null) {
        	sLog.debug("SecLogin::valueUnbound(null)");
        }
        if (event != null) {
        	sLog.debug("SecLogin::valueUnbound(" + 
        			(event.getName() == null ? "" : event.getName()) + "=" + 
        			(event.getValue() == null ? "" : event.getValue().toString()) + ")");
        }
        // Afterwards getSessionId returns "", so EnterpriseSessionManager.unregisterLogin can find
        // the entry only if it runs before unbinding.
        session = null;
        valid = false;
    }

    /** Returns a list of the current login messages */
    public List getLoginMessages() {
        List messageList;

        if (authToken == null) {
            return null;
        }
        
        String[] messages = authToken.getMessages();
        // Arrays.asList gives a fixed-size view backed by the array. A null messages array throws
        // NullPointerException here.
        messageList = Arrays.asList(messages);
            
        return messageList;
    }
    
    /** Describes the auth token, user and session id of this login */
    public String toString() {
        // The session id is added only when a user is set. With neither token nor user,
        // Object.toString is used.
        String ret = "";
        
        if (getAuthToken() != null) {
            ret += authToken.toString() + " ";
        }
        if (getSecUser() != null) {
            ret += getSecUser().toString() + " " + getSessionId();
        }
        if (ret.length() == 0) {
            ret = super.toString();
        }
        
        return ret;
    }
}
