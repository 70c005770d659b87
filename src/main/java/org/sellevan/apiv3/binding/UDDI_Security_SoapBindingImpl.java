/*
 * Issues and discards authentication tokens by delegating to the client login context from
 * LoginContextFactory. get_authToken opens a DBconnection, passes the user ID and credential to
 * login, releases the connection, and copies the resulting token string into the API's own
 * AuthToken type. discard_authToken resolves the supplied authInfo back into a login-context token
 * and logs it out. In both methods failures become faults: LoggableException and SQLException map
 * to fatalError, AuthenticationException maps to unknownUser, and each fault is tagged with API
 * version 3.
 */
package org.sellevan.apiv3.binding;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.authentication.LoginContextFactory;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.exception.LoggableException;
import com.renrevik.fluddi.error.FaultFactory;
import com.renrevik.fluddi.vx.entity.IDefines;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.sellevan.apiv3.porttype.UDDI_Security_PortType;
import org.sellevan.apiv3.types.Discard_authToken;
import org.sellevan.apiv3.types.DispositionReport;
import org.sellevan.apiv3.types.Get_authToken;

public class UDDI_Security_SoapBindingImpl implements UDDI_Security_PortType {
    public void discard_authToken(Discard_authToken body) throws RemoteException, DispositionReport {
        AuthToken lFLRToken = null;

        Map lParams = new HashMap();

        try {
            // The caller's token, looked up as an AuthToken, goes in under the key
            // enterprise.authtoken, which is the only entry logout receives.
            lFLRToken = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT).getAuthToken(body.getAuthInfo());
            lParams.put("enterprise.authtoken", lFLRToken);
            LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT).logout(lParams);
        } catch (LoggableException e) {
            //persist error
            e.log();
            // Only LoggableException is logged before its fault is raised; the
            // AuthenticationException branch below goes straight to unknownUser without e.log().
            FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Error authenticating.", e, IDefines.API_VERSION_3);
        } catch (AuthenticationException ae) {
            //bad user or password
            FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_unknownUser, "Unknown user or password.", ae, IDefines.API_VERSION_3);
        }

    }

    /**
     * The result is the API-level AuthToken, and only its authInfo is filled, from the login
     * token's getToken().
     */
    public org.sellevan.apiv3.types.AuthToken get_authToken(Get_authToken body) throws RemoteException, DispositionReport {
        org.sellevan.apiv3.types.AuthToken lRet = new org.sellevan.apiv3.types.AuthToken();

        DBconnection lConn = null;
        Map lParms = new HashMap();
        // The keys username and password are what login receives alongside the open connection.
        lParms.put("username", body.getUserID());
        lParms.put("password", body.getCred());

        AuthToken lToken = null;

        try {
            // If this constructor throws, lConn stays null and the finally block skips cleanup.
            lConn = new DBconnection();
            lToken = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT).login(lConn, lParms);
        } catch (LoggableException e) {
            //persist error
            e.log();
            FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Error authenticating.", e, IDefines.API_VERSION_3);
        } catch (AuthenticationException ae) {
            //bad user or password
            FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_unknownUser, "Unknown user or password.", ae, IDefines.API_VERSION_3);
        } catch (SQLException sqle) {
            // Database errors get the same fatalError code and message as logged failures, but
            // they are not logged here.
            FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_fatalError, "Error authenticating.", sqle, IDefines.API_VERSION_3);
        } finally {
            // Runs after success and after every caught path, so an opened connection is released
            // whether login succeeds or a fault is raised.
            if (lConn != null)
                lConn.cleanup();
        }

        // lRet was created before login, and it gets its only field set here from the login
        // token's string.
        lRet.setAuthInfo(lToken.getToken());

        return lRet;
    }

}
