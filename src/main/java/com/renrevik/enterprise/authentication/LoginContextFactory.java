/*
 * Creates an ILoginContext by reading the configured implementation class name for the client or
 * server type and instantiating it reflectively, so every call returns a new instance.
 */
package com.renrevik.enterprise.authentication;

import com.renrevik.enterprise.authentication.client.LoginContextConfiguration;
import com.renrevik.exception.LoggableException;

public class LoginContextFactory {

	public final static int CLIENT_LOGIN_CONTEXT = 1;
	public final static int SERVER_LOGIN_CONTEXT = 2;

    public static ILoginContext getLoginContext(int loginContextType) throws LoggableException {
		ILoginContext loginContext = null;
		
    	try {
	        String loginContextClassname = null;
            switch (loginContextType) {
            case CLIENT_LOGIN_CONTEXT:
				loginContextClassname = LoginContextConfiguration.getInstance().getClientLoginContextClassname();
				// A null or empty name aborts with a LoggableException naming the missing
				// property; that exception is thrown directly and not logged here.
				if (loginContextClassname == null || loginContextClassname.equalsIgnoreCase("")) {
					throw new LoggableException("Missing property enterprise.clients-servers.logincontext.client.classname");
				}
                break;
            case SERVER_LOGIN_CONTEXT:
				loginContextClassname = LoginContextConfiguration.getInstance().getServerLoginContextClassname();
				if (loginContextClassname == null || loginContextClassname.equalsIgnoreCase("")) {
					throw new LoggableException("Missing property enterprise.clients-servers.logincontext.server.classname");
				}
                break;
            default:
                break;
            }
		    // The named class needs an accessible no-argument constructor, since newInstance calls
		    // it.
		    loginContext = (ILoginContext) Class.forName(loginContextClassname).newInstance();
        } catch(ClassNotFoundException cnfe) {
            // Reflection failures become a LoggableException carrying the original message, which
            // is logged and then thrown.
            LoggableException le = new LoggableException(cnfe.toString());
            le.log();
            throw le;
        } catch(IllegalAccessException iae) {
            LoggableException le = new LoggableException(iae.toString());
            le.log();
            throw le;
        } catch(InstantiationException ie) {
            LoggableException le = new LoggableException(ie.toString());
            le.log();
            throw le;
        }

		return loginContext;
	}

}
