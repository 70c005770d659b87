/*
 * Holds a login token and an application token, and resolves the login token through the client
 * login context into a user ID or a security user. Both lookups catch AuthenticationException, log
 * it at info level and return 0 or null instead of throwing. Equality and hashing use only the
 * login token, so separately built beans with the same token string match in hash-based
 * collections.
 */
package com.renrevik.cmee.openapi.databeans;

import com.renrevik.db.ITransactionKey;
import com.renrevik.enterprise.authentication.ILoginContext;
import com.renrevik.enterprise.authentication.LoginContextFactory;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.log4j.Category;

/**
 * Carries a login token. hashCode follows the token string, and equals compares token strings.
 */
public class AuthTokenBean implements ITransactionKey
{
    protected String mToken = null;
    protected String mApplicationToken = null;

    private static Category sLog = Category.getInstance(AuthTokenBean.class);

    public AuthTokenBean()
    {
    }

    public AuthTokenBean(String token)
    {
        mToken = token;
    }

    public String getToken()
    {
        return mToken;
    }

    public void setToken(String pToken)
    {
        mToken = pToken;
    }

    public String getApplicationToken()
    {
        return mApplicationToken;
    }

    public void setApplicationToken(String pToken)
    {
        mApplicationToken = pToken;
    }

    /**
     * The leading underscore keeps this out of JavaBeans property introspection, which only picks
     * up get, set and is prefixes. Returns 0 when the token fails to authenticate.
     */
    public long _getUserID()
    {
        long lRc = 0;
        try
        {
            lRc = this.getLoginContextFactory().authenticateToken(this.mToken).getID();
        }
        catch (AuthenticationException e)
        {
            sLog.info(e);
        }
        return lRc;
    }

    /**
     * A new lookup is made on every call, and since the method is protected a subclass can
     * override it to supply another context.
     */
    protected ILoginContext getLoginContextFactory()
    {
        return LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);
    }


    /**
     * Returns the security user for the token, or null if authentication fails.
     * 
     * @return Securityuser for the token
     */

    public ISecUser _getSecUser()
    {
        ISecUser lReturn = null;
        try
        {
           // Resolves the token to an auth token and takes its ID, then looks up the login for
           // that ID and returns its security user.
           lReturn = this.getLoginContextFactory().getSecLogin(this.getLoginContextFactory().getAuthToken(this.getToken()).getID()).getSecUser();
        }
        catch (AuthenticationException ae)
        {
            sLog.info(ae);
        }
        return lReturn;
    }

    
    public boolean equals(Object obj)
    {
        // A bean with no token equals only itself, which matches the identity-based fallback in
        // hashCode.
        if (!(obj instanceof AuthTokenBean))
            return false;
        else if (mToken == null)
            return this == obj;
        else
            return mToken.equals(((AuthTokenBean) obj).mToken);
    }

    
    public int hashCode()
    {
        if (mToken != null)
            return mToken.hashCode();
        else
            return super.hashCode();
    }

}
