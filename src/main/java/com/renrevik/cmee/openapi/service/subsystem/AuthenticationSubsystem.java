/*
 * Issues, validates and revokes authentication tokens for API callers, and checks application
 * tokens against a cache loaded from the database. authTokenCreateWithLicense reads settings to
 * pick a path. One path is container login, using either a username carried in a SOAP header or
 * the servlet request's principal. The other is a username and password login, which runs when
 * container auth is off, or when fallback is on and no token exists yet. Each path opens its own
 * database connection, looks up the user, rejects users who must change their password, and
 * releases the connection in a finally block. The settings broker, user factory, message context
 * and login context can each be replaced through setters; when unset, the getters fall back to the
 * platform singletons.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.crypto.EncryptedPassword;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.authentication.ILoginContext;
import com.renrevik.enterprise.authentication.LoginContextFactory;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.enterprise.settings.ISettingsBroker;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.log4j.Category;

import java.security.Principal;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;

public class AuthenticationSubsystem extends SubsystemBase {
	
	/**
	 * Namespace URI a SOAP header element must carry for its value to be read as the container
	 * username in the header-based login path.
	 */
	public static final String ALER_BEA_SOAPHEADER_NAMESPACE = "www.bea.com/aler";
	
	/**
	 * Lazily created singleton, stored only after the application token cache has been created and
	 * loaded without an exception.
	 */
	protected static AuthenticationSubsystem mInstance = null;
        
        /**
         * Static map from digested application token to application name, filled once by
         * initApplicationTokens and read by authTokenValidateApplicationToken.
         */
        protected static ICache  mAppTokenCache = null;
	
	private static Category sLog = com.renrevik.log4j.Category.getInstance ( AuthenticationSubsystem.class );
	
	/**
	 * When null, getMessageContext falls back to the current Axis message context.
	 */
	private MessageContext mCurrentContext = null;
	
	private ILoginContext mLoginContext = null;
	
	private ISettingsBroker mSettingsBroker = null;
	
	private SecUserFactory	mSecUserFactory = null;
	
	/**
	 * Synchronized so concurrent first calls build the cache once. If creating the cache or
	 * loading tokens throws, the stack trace is logged and the new instance is returned without
	 * being stored, so mInstance stays null and the next call tries again; mAppTokenCache keeps
	 * whatever was assigned before the failure.
	 */
	public static synchronized AuthenticationSubsystem getInstance() {
		if (mInstance == null) {
			AuthenticationSubsystem lInstance = new AuthenticationSubsystem();
                        
                        try {
                            mAppTokenCache = CacheFactory.getInstance().getNewCache("tokens.application");
                            initApplicationTokens();
                            mInstance = lInstance;
                          }
                        catch(Exception ex) {
                          DebugLog.getInstance().printStackTrace(ex);
                          return lInstance;
                        }
                        
		}
		return mInstance;
	}
	
	private AuthenticationSubsystem () {
		
	}
	
	/**
	 * With a null license this passes the license check only when the external framework setting
	 * is enabled; otherwise it always fails with code 900.
	 */
	public AuthTokenBean authTokenCreate ( String userName, String credential ) throws OpenAPIException {
		return authTokenCreateWithLicense ( userName, credential, null );
	}
	
	public ISettingsBroker getSettingsBroker () {
		return mSettingsBroker == null ? SettingsBroker.getInstance () : mSettingsBroker;
	}
	
	public void setSettingsBroker ( ISettingsBroker pSettingsBroker ) {
		mSettingsBroker = pSettingsBroker;
		return;
	}
	
	public SecUserFactory getSecUserFactory () {
		return mSecUserFactory == null ? SecUserFactory.getInstance () : mSecUserFactory;
	}
	
	public void setSecUserFactory ( SecUserFactory pFactory ) {
		mSecUserFactory = pFactory;
		return;
	}
	
	public MessageContext getMessageContext () {
		return mCurrentContext == null ? MessageContext.getCurrentContext () : mCurrentContext;
	}
	
	public void setMessageContext ( MessageContext lContext ) {
		mCurrentContext = lContext;
		return;
	}
	
	public ILoginContext getClientLoginContext () {
		return mLoginContext == null ? LoginContextFactory.getLoginContext ( 1 ) : 
									   mLoginContext;
	}
	
	public void setClientLoginContext ( ILoginContext pLoginContext ) {
		mLoginContext = pLoginContext;
		return;
	}
	
	public AuthTokenBean authTokenCreateWithLicense ( String userName, String credential, String license ) throws OpenAPIException {
		// Verify that the OpenAPI section is loaded
		if ( !getSettingsBroker ().isSectionLoaded ( "OpenAPI" ) ) {
			throw new OpenAPIException ( 104 );
		}

		// Check for a valid license if the external framework is not enabled
		if ( !getSettingsBroker ().getBooleanSetting ( "cmee.extframework.enabled" ) ) {
			// When the external framework is disabled, only the exact, case-sensitive string
			// "valid" passes; null or any other value throws 900.
			if ( license == null || !license.equals ( "valid" ) ) {
				throw new OpenAPIException ( 900 );
			}
		}
		
		// The credential appears only as asterisks or as null, so its value never reaches the
		// debug log.
		sLog.debug ( "Attempting to create authToken with userName='" + (userName == null ? "null" : userName) +
					"' credential='" + (credential == null ? "null" : "****") + "' and license='" +
					(license == null ? "null" : license) + "'" );
		
		AuthTokenBean	lRet = null;
		AuthToken		lToken = null;
		
		HttpServletRequest lReq = null;
		SOAPHeaderElement lSoapHeaderElement = null;
		String lUsername = null;
		
		DBconnection	lConn = null;
		
		// Check for fallback authentication
		boolean lFallbackAuthentication = getSettingsBroker ().getBooleanSetting ( "enterprise.loginmodules.fallbackauthentication" );
		
		// Determine if we are using container authentication
		boolean lUsingContainerAuth = getSettingsBroker ().getBooleanSetting ( "enterprise.loginmodules.containerloginmodule.enabled" );
		
		// Reading the servlet request is best effort: any failure leaves lReq null and the method
		// continues; only the ContainerLogin branch uses it.
		try {
			lReq =  (HttpServletRequest)getMessageContext ().getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
		}
		catch ( Exception e ) {
			// Do not require the HttpServletRequest
		}
		
		// Container auth branches on the configured login module class name; any class name other
		// than the two below throws 1000.
		if ( lUsingContainerAuth ) {
			sLog.debug ( "Attempting container authentication." );
			// Header-based path: the username comes from a SOAP header element, and the userName
			// and credential arguments are not used in this branch.
			if ( getSettingsBroker ().getStringSetting ( "enterprise.loginmodules.containerloginmodule.classname")
							.equals ( "com.renrevik.enterprise.authentication.server.loginmodule.AdvancedContainerLogin" )) {
				
				// Check for the custom header containing the username
				Message msg = null;
				SOAPEnvelope envelope = null;
				SOAPHeader header = null;
								
				// Any failure reading the request message, envelope or header is only logged;
				// header then stays null and the loop below sees no elements.
				try {
					msg = getMessageContext ().getRequestMessage ();
					envelope = msg.getSOAPEnvelope ();
					header = envelope.getHeader ();
				}
				catch ( Exception e ) {
					sLog.debug ( "Unable to read the SOAP header: " + e.getMessage () );
				}
      
				// walk all the header elements to find the username one
				Iterator lIterator  = null;
					
				// With no header, an empty iterator makes the loop a no-op, so lUsername stays
				// null.
				lIterator = header == null ? Collections.EMPTY_LIST.iterator () : header.examineAllHeaderElements ();					
				
				while ( lIterator.hasNext() ) {
			 		lSoapHeaderElement = (SOAPHeaderElement) lIterator.next ();
          
					// An element matches when its namespace is the constant above and its local
					// name equals the configured username element name; if several match, the last
					// one's value wins.
					if ( lSoapHeaderElement.getNamespaceURI ().equals ( ALER_BEA_SOAPHEADER_NAMESPACE ) 
										&& lSoapHeaderElement.getLocalName ().equals ( getSettingsBroker ().getStringSetting ( "enterprise.container.auth.username" ) )) {
						lUsername = lSoapHeaderElement.getValue ();
					}						 
				}
				
				// lUsername may still be null here; the login below runs only when it is not.
				Map lParms = new HashMap ();
				lParms.put ( "enterprise.container.auth.username", lUsername );
					
				// do not sync user information during this login
				lParms.put ( "SYNC_USER_INFO", new Boolean ( false ) );
				// The user must exist under this container username (else 1001) and must not be
				// flagged to change password (else 1004) before containerLogin issues the token.
				if ( lUsername != null ) {

					try {
						lConn = new DBconnection ( "AuthenticationSubsystem.authTokenCreateWithLicense" );
						
						ISecUser				user	= null;
						
						user = getSecUserFactory ().getUserByContainerUserName ( lConn, lUsername, false );
						if ( user == null ) {
							throw new OpenAPIException ( 1001 );
						}
						if ( user.isMustChangePassword () ) {
							throw new OpenAPIException ( 1004 );
						}
						
						lToken = getClientLoginContext ().containerLogin ( lConn, lParms );
					} 
					catch ( LoggableException e ) {
						// LoggableException is logged first, then, like authentication and SQL
						// failures, wrapped as 1000.
						e.log ();
						throw new OpenAPIException ( 1000, e );
					} 
          catch ( AuthenticationException ae ) {
            throw new OpenAPIException ( 1000, ae );
          } 
					catch( SQLException sql ) {
						throw new OpenAPIException ( 1000, sql );
					}
					finally {
						// The connection is released on every exit, including the 1001 and 1004
						// throws.
						if ( lConn != null ) {
							lConn.cleanup ();
						}
					}
				}
				
				// No header username fails with 1000 unless fallback is enabled; with fallback on,
				// lToken stays null and the password login below runs.
				if ( !lFallbackAuthentication && lUsername == null ) {
					throw new OpenAPIException ( 1000 );
				}
			}
			else if ( getSettingsBroker ().getStringSetting ( "enterprise.loginmodules.containerloginmodule.classname")
							.equals ( "com.renrevik.enterprise.authentication.server.loginmodule.ContainerLogin" ) ) {
				Map lParms = new HashMap ();
				// The caller-supplied userName is compared with the servlet principal's name; a
				// mismatch or missing principal fails with 1000 only when the match setting is on,
				// otherwise userName is used as given.
				Principal lPrinc =  lReq.getUserPrincipal ();
				// If username is not the same as what the container has for this user
				if ( ( lPrinc == null || lPrinc.getName() == null || !userName.equals ( lPrinc.getName () ) ) && 
							getSettingsBroker ().getBooleanSetting ( "cmee.extframework.username.match.container" ) ) {
					throw new OpenAPIException ( 1000 );
				}
				
				// The login module receives the username and the servlet request itself.
				lParms.put ( "username", userName );
				// for LoginModule to get at the HttpServletRequest
				lParms.put( "enterprise.http.request", lReq );
				try {
					lConn = new DBconnection ( "AuthenticationSubsystem.authTokenCreateWithLicense" );

					ISecUser				user	= null;
					
					// Same user checks as the header path, looked up by container username: a
					// missing user gives 1001, a must-change-password user gives 1004.
					user = getSecUserFactory ().getUserByContainerUserName ( lConn, userName, false );
					if ( user == null ) {
						throw new OpenAPIException ( 1001 );
					}
					if ( user.isMustChangePassword () ) {
						throw new OpenAPIException ( 1004 );
					}
					
					lToken = getClientLoginContext ().containerLogin ( lConn, lParms );
				}
				catch ( LoggableException e ) {
					e.log ();
					throw new OpenAPIException ( 1000, e );
				} 
        catch ( AuthenticationException ae ) {
          throw new OpenAPIException ( 1000, ae );
        } 
				catch( SQLException sql ) {
					throw new OpenAPIException ( 1000, sql );
				}
				finally {
					if ( lConn != null ) {
						lConn.cleanup ();
					}
				}
			}
			
			else {
			// Only CMEE supported login modules for container authentication
			throw new OpenAPIException ( 1000 );
			}
		}
		
		// For example, with container auth on, fallback on and no header username, lToken is null
		// here, so the password login runs; if the container path already produced a token, it is
		// kept.
		if ( !lUsingContainerAuth || lFallbackAuthentication ) {
			// not authenticated by the container
			if ( lToken == null ) {
				Map lParms = new HashMap ();
			
				lParms.put ( "username", userName );
				lParms.put ( "password", credential );
				try {
					lConn = new DBconnection ( "AuthenticationSubsystem.authTokenCreateWithLicense" );
					
					ISecUser				user	= null;
					
					// Unlike the container paths, an unknown user is not rejected here; only a
					// must-change-password user is (1004), and the login context decides whether
					// the credentials pass.
					user = getSecUserFactory ().getUserByUserName ( lConn, userName );
					if ( user != null && user.isMustChangePassword () ) {
						throw new OpenAPIException ( 1004 );
					}
					
					lToken = getClientLoginContext ().login ( lConn, lParms );
				}
				catch ( LoggableException e ) {
					e.log ();
					throw new OpenAPIException ( 1000, e );
				} 
        catch ( AuthenticationException ae ) {
          throw new OpenAPIException ( 1000, ae );
        } 
				catch( SQLException sql ) {
					throw new OpenAPIException ( 1000, sql );
				}
				finally {
					if ( lConn != null ) {
						lConn.cleanup ();
					}			
				}
			}
		}
        
    // Wraps the token string of the platform token in the bean returned to the caller.
    lRet = new AuthTokenBean ( lToken.getToken() );
    
		return lRet;
	}
	
	/**
	 * Resolves the bean's token string back to the platform token through the login context, then
	 * logs it out; lookup and logout failures both become 1000.
	 */
	public void authTokenDelete ( AuthTokenBean authToken ) throws OpenAPIException {
		Map lParms = new HashMap ();
		ILoginContext lLoginContext = getClientLoginContext ();
		
		try {
			lParms.put ( "enterprise.authtoken", lLoginContext.getAuthToken ( authToken.getToken () ) );
			lLoginContext.logout ( lParms );
		}
		catch ( LoggableException e ) {
			e.log ();
			throw new OpenAPIException ( 1000, e );
		} 
    catch ( AuthenticationException ae ) {
      throw new OpenAPIException ( 1000, ae );
    }
		return;
	}
	
	public void authTokenValidate ( AuthTokenBean pAuthToken ) throws OpenAPIException {
		// Delegates to the inherited validateAuthToken.
		validateAuthToken ( pAuthToken );
		
		// If the token is valid then no exception is generated
		return;
	}

  /**
   * Loads every row of the applicationtokens table into the cache, keyed by the token column with
   * the application name as value. Lookups use the digest of the presented token, so a row matches
   * only if its stored token equals that digest. Any failure is rethrown as a RuntimeException,
   * which getInstance catches.
   */
  private static void initApplicationTokens()
  {
    DBconnection lConn = null;
    DBcursorEx   lCursor = null;
    String       lSql = "";
    boolean      lRc = false;
    
    try {
      /* Initialize the cache.*/
      lConn = new DBconnection("AuthenticationSubSystem.initApplicationTokens");
      lCursor = lConn.getNewCursor();
      lSql = "SELECT token, applicationname FROM applicationtokens";
      lRc = lCursor.doSelect(lSql);
      
      // lRc stops the loop when the select fails; each fetch advances one row until it returns
      // false.
      while (lRc && lCursor.fetch()) {
        mAppTokenCache.put( lConn==null ? null : lConn.getTransaction()
                           ,lCursor.getString("token")
                           ,lCursor.getString("applicationname")
                           );
      }

    } catch (Exception ex) {
      throw new RuntimeException("authTokenValidateApplicationToken failed - " + ex.getMessage());
    } finally {
      // The cursor is released before its connection.
      if(lCursor!=null) lCursor.cleanup();
      if(lConn!=null)   lConn.cleanup();
    }
   
    return;

  }

  /**
   * Digests the incoming token and looks the digest up in the cache; a miss throws
   * ERR_AUTH_APPLICATIONTOKEN. That exception is caught and rethrown first so the generic catch
   * does not convert it; any other failure, such as one from the digest, becomes a
   * RuntimeException.
   */
  public void authTokenValidateApplicationToken(String pAppToken) throws OpenAPIException {

    try {
   
    /* Digest the token and look it up in the cache.*/
    EncryptedPassword lEnc = new EncryptedPassword();
    if(mAppTokenCache.get(null, lEnc.digest(pAppToken))==null) {
      throw new OpenAPIException(OAPIMessages.ERR_AUTH_APPLICATIONTOKEN);
    }

    } catch (OpenAPIException oex) {
      throw oex;
    } catch (Exception ex) {
      throw new RuntimeException("authTokenValidateApplicationToken failed - " + ex.getMessage());
    }
   
    return;

  }


}
