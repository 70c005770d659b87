/*
 * Describes one user's login session: its auth token, user, HTTP session, client address details,
 * timestamps and validity, with setters for the values a login flow fills in.
 */
package com.renrevik.enterprise.authentication;

import com.renrevik.enterprise.secureuser.ISecUser;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpSession;

public interface ISecLogin{
    
    public AuthToken getAuthToken();
    /**
     * getUser and getSecUser expose the same user in SecLogin, which delegates one to the other.
     */
    public ISecUser getUser();
    public ISecUser getSecUser();
    public HttpSession getSession();
    /**
     * EnterpriseSessionManager keys its registry by this value; SecLogin returns an empty string
     * when no session is attached.
     */
    public String getSessionId();
    public boolean isToolLogin();
    public boolean getUsedCookie();
    public String getRemoteAddr();
    public String getRemoteHost();
    public String getRemoteUser();
    public Date getCreatedDate();
    public Date getLastUse();
    public boolean isValid();
    public boolean getSysconfigOk();
    public List getLoginMessages();
    public String getLoggedDateString();
    public String getUserDisplayName();

    public void setAuthToken(AuthToken pAuthToken);
    public void setUser(ISecUser pSecUser);
    public void setSecUser(ISecUser pSecUser);
    public void setSession(HttpSession pSession);
    public void setToolLogin(boolean pToolLogin);
    public void setUsedCookie(boolean pUsedCookie);
    public void setRemoteAddr(String pRemoteAddr);
    public void setRemoteHost(String pRemoteHost);
    public void setRemoteUser(String pRemoteUser);
   	public void setSysconfigOk(boolean pSysconfigOk);
}
