/*
 * Authenticates a user name and password against an LDAP directory and maps the directory entry
 * onto an application SecUser. login reads connection, search and mask settings from
 * SettingsBroker, binds with the configured service account, and searches for the entry matching
 * the domain-qualified account name. It then rebinds as that entry with the user's password and
 * resolves the final DN through a second search and an optional redirect attribute. fillSecUser
 * reads profile attributes from that DN, finds, creates or builds the SecUser, optionally
 * synchronises departments and roles through a reflectively loaded IDataBridge, and saves it. LDAP
 * result codes and other failures become AuthenticationException, and disconnect is attempted on
 * both connections however login ends.
 */
package com.renrevik.enterprise.authentication.server.loginmodule;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.authentication.server.ILoginModule;
import com.renrevik.enterprise.department.Department;
import com.renrevik.enterprise.department.DepartmentFactory;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.ISecUserFactory;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.enterprise.secureuser.exception.SecUserException;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.util.interfaces.IDataBridge;
import com.renrevik.log4j.Category;
import com.renrevik.util.formatter.Formatter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPv2;

/** 
 * Login module that authenticates users against an LDAP directory.
 *
 */
public class LMCOLDAPLogin implements ILoginModule, ILdapLoginModule
{
	/**
	 * Static and public, so setPropertiesFilename changes the name for every instance of this
	 * class, not just the one it is called on.
	 */
	public static String LDAP_PROPERTIES_FILENAME = "ldap.properties";
	/**
	 * Returned as the module name and also used as the SettingsBroker section that login requires
	 * to be loaded before it reads any ldap.* setting.
	 */
	private static final String LOGIN_MODULE_NAME = "LDAP";
	/**
	 * Domain assumed when neither a DOMAIN login attribute nor a backslash in the user name
	 * supplies one; it becomes the prefix of the account name used in the first search filter.
	 */
	private static final String DEFAULT_DOMAIN_NAME = "deafaultDomain";
	/**
	 * Logger named after ILoginModule rather than this class, shared by all instances.
	 */
	static Category cat = Category.getInstance( ILoginModule.class.getName() );
	/**
	* Login method
	* 
	* @param pConn open connection to database
	* @param loginAttributes Map to be used for processing login attributes
	* 
	* @return ISecUser if login was successful
	*/
	public ISecUser login( DBconnection pConn, Map loginAttributes )
	throws AuthenticationException, LoggableException
	{
		int version = 0;
		String host = null;
		int port = 0;
		String bindDN = null;
		String bindPassword = null;
		String mask = null;
		String baseDN = null;
		String scope = null;
		String distinguishedName = null;
		String lRedirectDnAttr = null;
		String lDomainName = null;
		String lActiveDirectoryAccountName = null;
		LDAPSearchResults searchResults = null;
		LDAPEntry entry = null;
		
		// Together with initialBind, these flags record how far the lookup got, so the
		// LDAPException handler can tell a failed service bind, a user not found, and a found user
		// whose password bind failed apart.
		boolean lUserFound=false;
		boolean lUsingBaseDn = false;
		
		// When true, the profile read and the redirect lookup use the service-account connection
		// instead of the connection rebound as the user.
		boolean lRetrieveDataAsAdmin = false;
		LDAPConnection lAdminConnection = null;
		
		//---- Check if 'LDAP' section exists...
		if(!SettingsBroker.getInstance().isSectionLoaded( LOGIN_MODULE_NAME ))
		{
			throw new AuthenticationException(
					"LDAP Section has not been loaded.  " +
					"Please check if settings.properties file is properly configured." );
		}

		//---- Retrieve LDAP settings
		version = Integer.parseInt(
			SettingsBroker.getInstance().getStringSetting( "ldap.version" ) );
		cat.debug( "version="+version );
		host = SettingsBroker.getInstance().getStringSetting( "ldap.host" );
		cat.debug( "host="+host );
		// As with ldap.version, a non-numeric value throws NumberFormatException here, outside the
		// try block, so it is not converted into an AuthenticationException.
		port = Integer.parseInt(
			SettingsBroker.getInstance().getStringSetting( "ldap.port" ) );
		cat.debug( "port="+port );
		bindDN = SettingsBroker.getInstance().getStringSetting( "ldap.bindDN" );
		cat.debug( "bindDN="+bindDN );
		bindPassword = SettingsBroker.getInstance().getStringSetting( "ldap.bindPassword" );
		cat.debug( "bindPassword=***" );
		mask = SettingsBroker.getInstance().getStringSetting( "ldap.mask" );
		cat.debug( "mask="+mask );
		baseDN = SettingsBroker.getInstance().getStringSetting( "ldap.baseDN" );
		cat.debug( "baseDN="+baseDN );
		scope = SettingsBroker.getInstance().getStringSetting( "ldap.scope" );
		cat.debug( "scope="+scope );
		lRetrieveDataAsAdmin = SettingsBroker.getInstance().getBooleanSetting("ldap.retrieve-data-as-admin");
		cat.debug( "retrieveDataAsAdmin="+lRetrieveDataAsAdmin );
		
		String baseMessage = "property not set";
		// Reading data as admin needs the service bind, so a blank bindDN with that flag set stops
		// login before any connection is opened; this RuntimeException is thrown outside the try
		// and reaches the caller unwrapped.
		if(bindDN.equalsIgnoreCase("") && lRetrieveDataAsAdmin)
		{
			throw new RuntimeException("Unable to retrieve data as admin if bindDN is blank");
		}
		
		//---- Attribute that points from the found entry to the real user DN
		lRedirectDnAttr = SettingsBroker.getInstance().getStringSetting( "ldap.redirectDnAttrib" );

		//---- Perform edit checks
		if( host.equals( "" ) )
		{
			throw new AuthenticationException(
				baseMessage+"does not have valid host property",
				AuthenticationException.INVALID_LDAP_PROPERTY );
		}
		// A port of 0 is treated as unset; parseInt has already rejected any non-numeric value.
		if( port == 0 )
		{
			throw new AuthenticationException(
				baseMessage+"does not have valid port property",
				AuthenticationException.INVALID_LDAP_PROPERTY );
		}
		if( mask.equals( "" ) )
		{
			throw new AuthenticationException(
				baseMessage+"does not have valid mask property",
				AuthenticationException.INVALID_LDAP_PROPERTY);
		}
		// The mask must contain the '^' placeholder that replace substitutes with the escaped user
		// name, e.g. mask (uid=^) becomes (uid=jdoe).
		if( mask.indexOf( '^' )==-1 )
		{
			throw new AuthenticationException(
				baseMessage+"does not have insert point '^' in mask property",
				AuthenticationException.INVALID_LDAP_PROPERTY);
		}
		cat.debug( "passed all edit checks" );

		//---- Assign username and password from login
		String username = (String)loginAttributes.get("username");
		String password = (String)loginAttributes.get("password");
		lDomainName = (String)loginAttributes.get("DOMAIN");

		// An explicit DOMAIN attribute wins and leaves the user name untouched; otherwise text
		// before the first backslash is split off, so SALES\jdoe gives domain SALES and user jdoe,
		// and a name without a backslash gets DEFAULT_DOMAIN_NAME.
		if(lDomainName == null && username != null)
		{
			// domain is not explicitly passed - so try to parse it
            int lIndex = username.indexOf("\\");
            // might use windows NT domain login slash
            if(lIndex != -1)
            {
                lDomainName = username.substring(0,lIndex);
                username = username.substring(lIndex+1);
            }
            else
            {
            	lDomainName = DEFAULT_DOMAIN_NAME;
            }
		}

		//---- Check that username and password were not empty
		if( username==null || username.equals( "" ) )
		{
			// This runs after the domain split, so an input of SALES\ with nothing after the
			// backslash is rejected here as a blank user name.
			throw new AuthenticationException(
				"Username is empty",
				AuthenticationException.USERNAME_BLANK );
		}
		if( password==null || password.equals( "" ) )
		{
			throw new AuthenticationException( 
				"Password is empty",
				AuthenticationException.PASSWORD_BLANK );
		}
		cat.debug( "passed username and password edit checks" );

		//---- Construct the user's search filter using username and mask
		String translatedMask = replace( mask, "^", escapeFilterValue( username ) );
		// translatedMask holds only the escaped user name and drives the second search, which is
		// made after the user bind.
		cat.debug( "translatedMask="+translatedMask );
		// Account name for the first search; once escaped, its backslash becomes \5c, so user jdoe
		// with the default domain yields the value deafaultDomain\5cjdoe inside the mask.
		lActiveDirectoryAccountName = lDomainName +"\\"+ username;
		// The whole account name, escaped, goes into the mask like the username above.
		String lAccountNameFilter = replace( mask, "^", escapeFilterValue( lActiveDirectoryAccountName ) );
		cat.debug("domain["+lDomainName+"] username["+username+"]");

		//---- Perform search for the user's distinguished name
		boolean initialBind = true;
		// initialBind stays true until connect returns, so an LDAPException from connect is
		// reported as a failed service-account bind.
		LDAPConnection lc = new LDAPConnection();
		try
		{
			//---- Use the bind DN and bind password (if available) to connect to LDAP
			cat.debug( "attempting to connect bindDN["+bindDN+"] bindPassword[***]" );
			// Binds with the configured service account; the user's own credentials are tried only
			// after the search below finds an entry.
			lc.connect( version,host, port, bindDN, bindPassword );
			// Copied before lc is rebound as the user, so lAdminConnection is the object used for
			// admin reads; it stays null if connect fails, which the finally block tolerates.
			lAdminConnection = (LDAPConnection) lc.clone();
			
			initialBind = false;
			//---- Look up the user below the base DN
				lUsingBaseDn = true;
				cat.debug( "attempting to authenticate user["+lActiveDirectoryAccountName+"]" );
				cat.debug( "search for authentication record baseDN["+baseDN+"] " +
						"scope["+scope+"] " +
						"filter["+lAccountNameFilter+"]");
				// First search uses the domain-qualified account filter; only its first result is
				// used and any further matches are ignored.
				searchResults = lc.search(
					baseDN,
					getTranslatedScope( scope ),
					lAccountNameFilter,		// Search filter
					null,
					false);
				
				if(searchResults.hasMoreElements())
				{
					cat.debug( "found record to authenticate user" );
					entry = searchResults.next();
					lUserFound = true;
					distinguishedName = entry.getDN();
					
					cat.debug( "attempting to bind user["+lActiveDirectoryAccountName+"] at dN["+distinguishedName+"]" );
					// The actual password check: an INVALID_CREDENTIALS or NO_SUCH_OBJECT here is
					// caught below with lUserFound set and reported as INVALID_USERNAME_PASSWORD.
					lc.bind(distinguishedName, password);
					cat.debug( "user["+lActiveDirectoryAccountName+"] authenticated" );
					
					//---- Look up the user's own record using the mask
					cat.debug( "search for user record baseDN["+baseDN+"] " +
							"scope["+scope+"] " +
							"filter["+translatedMask+"]");
					// Second search runs on lc, now bound as the user, with the plain user-name
					// filter; if it finds nothing, the DN from the first search is kept.
					searchResults = lc.search(
							baseDN,
							getTranslatedScope( scope ),
							translatedMask, 	// Search filter
							null,
							false);
					if(searchResults.hasMoreElements())
					{
						entry = searchResults.next();
						distinguishedName = entry.getDN();	
						cat.debug( "user["+lActiveDirectoryAccountName+"] located at dN["+distinguishedName+"]" );
					}
						
					//---- If a redirectDnAttrib was defined, we need to find the real dn through it
					if(lRedirectDnAttr != null && lRedirectDnAttr.length() > 0)
					{
						// The redirect attribute on the located entry names the DN whose profile
						// is read; getRedirectDn takes its first value and fails unless exactly
						// one attribute entry comes back.
						if( lRetrieveDataAsAdmin )
						{
							distinguishedName = this.getRedirectDn(lAdminConnection, distinguishedName, lRedirectDnAttr);
						}
						else
						{
							distinguishedName = this.getRedirectDn(lc, distinguishedName, lRedirectDnAttr);
						}
					}
					
				}
				else
				{
					// No entry matched the account filter; thrown inside the try but rethrown
					// unchanged by the first catch.
					throw new AuthenticationException(
							"Invalid username/password - Check baseDN, scope, and mask properties",
							AuthenticationException.GENERIC );
				}
			// Profile data is read over the service connection or over lc, which is still bound as
			// the user.
			if( lRetrieveDataAsAdmin )
			{
				//---- Get user data
				secUser = this.fillSecUser( pConn, lAdminConnection, distinguishedName );
			}
			else
			{
				//---- Get user data
				secUser = this.fillSecUser( pConn, lc, distinguishedName );
			}
		}
		catch( AuthenticationException autherror )
		{
			// Rethrown as-is so the general Exception handler below does not rewrap it and lose
			// its error code.
			throw autherror;
		}
		catch( LDAPException ldapError )
		{
			//---- Analyze the LDAP exception and assign the appropriate AuthenticationException
			switch( ldapError.getLDAPResultCode() )
			{
				// NO_SUCH_OBJECT maps by stage: during connect it blames the service bind, after
				// the user entry was found it is a bad user name or password, and before that it
				// means no entry was found under baseDN with this scope.
				case LDAPException.NO_SUCH_OBJECT :
					if( initialBind )
					{
						throw new AuthenticationException(
							"Invalid username/password - Problem performing initial bind for Admin account",
							AuthenticationException.GENERIC );
					}
					else
					{
						if( lUsingBaseDn )
						{
							if(lUserFound)
							{
							throw new AuthenticationException(
								"Invalid username/password",
								AuthenticationException.INVALID_USERNAME_PASSWORD );
							}
							else
							{
								throw new AuthenticationException(
									"Unable to locate user at ["+baseDN+"] with scope ["+scope+"]",
									AuthenticationException.GENERIC );
							}
						}
						else
						{
							throw new AuthenticationException(
								"Unable to find username.  Check username or mask property",
								AuthenticationException.GENERIC );
						}
					}
				// INVALID_CREDENTIALS needs only the initialBind check: a failure before connect
				// returned belongs to the service account, anything later to the user.
				case LDAPException.INVALID_CREDENTIALS :
					if( initialBind )
					{
						throw new AuthenticationException(
							"Invalid username/password - Problem performing initial bind for Admin account",
							AuthenticationException.GENERIC );
					}
					else
					{
						throw new AuthenticationException(
							"Invalid username/password",
							AuthenticationException.INVALID_USERNAME_PASSWORD );
					}
				// Any other result code keeps the directory's message but no specific error code.
				default :
					throw new AuthenticationException( ldapError.getMessage() );
			}
		}
		catch( Exception error )
		{
			// Catches the RuntimeException from getRedirectDn, the scope Exception from
			// getTranslatedScope and any other failure, keeping only its message.
			throw new AuthenticationException( error.getMessage() );
		}
		finally
		{
			//---- Disconnect
			cat.debug( "disconnecting" );
			// Each disconnect has its own try, so a failure on one, or a null lAdminConnection,
			// neither skips the other nor replaces the exception already propagating.
			try { lc.disconnect(); } catch (Exception e ){}
			try { lAdminConnection.disconnect(); } catch (Exception e){}
		}

		// Returns the instance field written in the try; this line is reached only when no
		// exception was thrown.
		return secUser;
	}
	
	/**
	 * Empty body: logout does no directory or database work for this module.
	 */
	public void logout(
			AuthToken authToken)
	throws AuthenticationException, LoggableException
	{
		
	}

	public String getLoginModuleName()
	{
		return this.LOGIN_MODULE_NAME;
	}
	
	public String getPropertiesFilename()
	{
		return this.LDAP_PROPERTIES_FILENAME;
	}
	
	/**
	 * Writes the static field, so the change is seen by every instance.
	 */
	public void setPropertiesFilename(String propertiesFilename)
	{
		LDAP_PROPERTIES_FILENAME = propertiesFilename;
	}
	
	/**
	 * Reads the user's LDAP attributes and looks up, creates or updates the matching SecUser
	 */
	private SecUser fillSecUser(
		DBconnection pConn,
		LDAPConnection lc, 
		String distinguishedName )
	throws EntityException, AuthenticationException
	{
		IDataBridge lDataBridge = null;
		// The bridge class is named as a string and loaded by reflection on each call; any failure
		// to load or instantiate it ends the login with AuthenticationException.
		String lDataBridgeClassName = "com.renrevik.geneva.rbac.base.ldap.LDAPBridge";
		// Each synch flag is on only for the string true in any case; any other value turns that
		// synchronisation off.
		boolean lSynchUserDepartments = SettingsBroker.getInstance().getStringSetting("ldap.enable-synch-depts").equalsIgnoreCase("true");
		boolean lSynchUserRoles = SettingsBroker.getInstance().getStringSetting("ldap.enable-synch-roles").equalsIgnoreCase("true");
		
		Map lMapParameters = null;
		
		lMapParameters = new HashMap();
		// The bridge receives the same LDAP connection used for the profile read, under the key
		// ldap.connection.
		lMapParameters.put("ldap.connection", lc);

		try
		{
			lDataBridge = (IDataBridge)Class.forName(lDataBridgeClassName).newInstance();
		}
		catch(Exception e)
		{
			String message = this.getClass().getName()+
				"::fillSecUser - Unable to instantiate IDataBridge ["+lDataBridgeClassName+"] - "+e.getMessage();
			cat.error(message, e);
			throw new AuthenticationException( message );
		}

		cat.debug( "filling secuser" );

		SecUser workSecUser = new SecUser();
		try
		{
			String Attributes [];
			ISecUser tempSecUser = new SecUser();
			// getDefaultValue falls back to the given attribute name when the setting is unset or
			// blank, e.g. no ldap.emailAttrib gives mail.
			String uniqueIDAttrib = this.getDefaultValue("ldap.uniqueIDAttrib", "uid");
			cat.debug( "uniqueIDAttrib="+uniqueIDAttrib );
			String emailAttrib = this.getDefaultValue("ldap.emailAttrib", "mail");
			cat.debug( "emailAttrib="+emailAttrib );
			String givennameAttrib = this.getDefaultValue("ldap.givennameAttrib", "givenname");
			cat.debug( "givennameAttrib="+givennameAttrib );
			String surnameAttrib = this.getDefaultValue("ldap.surnameAttrib", "sn");
			cat.debug( "surnameAttrib="+surnameAttrib );
			String telephoneAttrib = this.getDefaultValue("ldap.telephoneAttrib", "telephonenumber");
			cat.debug( "telephoneAttrib="+telephoneAttrib );

			// Only non-empty attribute names are requested, and lc.read returns just these
			// attributes of the entry.
			ArrayList al = new ArrayList();
			if( !uniqueIDAttrib.equals( "" ) ) {
				al.add( uniqueIDAttrib );
			}
			if( !emailAttrib.equals( "" ) ) {
				al.add( emailAttrib );
			}
			if( !givennameAttrib.equals( "" ) ) {
				al.add( givennameAttrib );
			}
			if( !surnameAttrib.equals( "" ) ) {
				al.add( surnameAttrib );
			}
			if( !telephoneAttrib.equals( "" ) ) {
				al.add( telephoneAttrib );
			}
			Attributes = (String [])al.toArray(new String[al.size()]);
			
			cat.debug( "read entry using distinguisehdName and attributes array" );
			LDAPEntry entry =
				lc.read(	distinguishedName,
							Attributes );
			// A null entry from the read means no profile data, which counts as a login failure.
			if( entry == null )
			{
				throw new AuthenticationException( "Unable to retrieve user information" );
			}

			//---- Loop through attributes and assign them to tempSecUser
			for( int i=0; i<Attributes.length; i++ )
			{
				cat.debug( "looping i="+i );
				LDAPAttribute attr = entry.getAttribute( Attributes[i] );
				// Attributes the entry lacks are skipped, leaving the matching SecUser field at
				// its initial value.
				if(attr != null)
				{
					Enumeration enumVals = attr.getStringValues();
					while( enumVals!=null && enumVals.hasMoreElements() )
					{
						String val = (String) enumVals.nextElement();
						// Multi-valued attributes are applied value by value, so the last value
						// wins; if two settings name the same attribute, only the first matching
						// branch in this chain (user id, email, phone, given name, surname)
						// receives it.
						if( Attributes[i].equals( uniqueIDAttrib ) )
						{
							cat.debug( "setting username="+val );
							tempSecUser.setUserName(val);
						}
						else if( Attributes[i].equals( emailAttrib ) )
						{
							cat.debug( "setting email="+val );
							tempSecUser.setEmailAddress( val );
						}
						else if( Attributes[i].equals( telephoneAttrib ) )
						{
							cat.debug( "setting phone="+val );
							tempSecUser.setPhoneNumber( val );
						}
						else if( Attributes[i].equals( givennameAttrib ) )
						{
							cat.debug( "setting firstname="+val );
							tempSecUser.setFirstname( val );
						}
						else if( Attributes[i].equals( surnameAttrib ) )
						{
							cat.debug( "setting lastname="+val );
							tempSecUser.setLastname( val );
						}
					}
				}
			}
	
			//----- Look up the existing user
			workSecUser = SecUserFactory.getInstance()
									.getUserByContainerUserName( 
											pConn, 
											tempSecUser.getUserName(),
											false);

			// The first lookup passes false; only when it finds nothing and
			// ldap.allow-user-creation is on is it repeated with true, otherwise an unsaved,
			// unapproved SecUser carrying the LDAP user name is built.
			if(workSecUser == null)
			{
				if(SettingsBroker.getInstance().getBooleanSetting("ldap.allow-user-creation"))
				{
					workSecUser = SecUserFactory.getInstance()
									.getUserByContainerUserName(pConn, tempSecUser.getUserName(), true);
				}
				else
				{
					// build an unsaved user carrying the LDAP user name
					workSecUser = new SecUser();
					workSecUser.setActiveStatus(ISecUser.STATUS_UNAPPROVED);
					workSecUser.setUserName(tempSecUser.getUserName());
				}
			}
			
			if(workSecUser != null)
			{
				// Department and role synchronisation need a stored ID, so a user whose ID is 0
				// skips both.
				if(lSynchUserDepartments && (workSecUser.getID() != 0))
				{
					lDataBridge.synchUserDepartments(pConn, lMapParameters, workSecUser.getID(), distinguishedName);
				}
				
				if(lSynchUserRoles && (workSecUser.getID() != 0))
				{
					lDataBridge.synchUserRoles(lMapParameters, workSecUser.getID(), distinguishedName);
				}
				
				// Departments are read from the database after any synchronisation, so the user
				// carries the freshly synchronised list.
				List departmentList = com.renrevik.enterprise.department.DepartmentFactory.getInstance().getUserDepartments(pConn, workSecUser.getID());
		
				Department[] departmentArray = new Department[departmentList.size()];
				
				departmentArray = (Department[])departmentList.toArray(departmentArray);
		
				workSecUser.setDepartments(departmentArray);
				// Directory values are cut to the schema column lengths from ISecUserFactory
				// before being set.
				workSecUser.setEmailAddress(Formatter.truncate(tempSecUser.getEmailAddress(), ISecUserFactory.SCHEMA_EMAIL_LENGTH));
				workSecUser.setPhoneNumber(Formatter.truncate(tempSecUser.getPhoneNumber(), ISecUserFactory.SCHEMA_PHONENUMBER_LENGTH));
				workSecUser.setFirstname(Formatter.truncate(tempSecUser.getFirstname(), ISecUserFactory.SCHEMA_FIRST_LENGTH));
				workSecUser.setLastname(Formatter.truncate(tempSecUser.getLastname(), ISecUserFactory.SCHEMA_LAST_LENGTH));
				// Set the Full Name to First Name and Last Name or the Authentication UserID when first or last name is not present
				String fullname= tempSecUser.getFirstname() + " " + tempSecUser.getLastname();
				// Given name Ann and surname Lee give Ann Lee; only when both parts are empty does
				// the trimmed value become empty and the user name is used instead.
				if(fullname.trim().equals(""))
				{
					fullname = workSecUser.getUserName();
				}
				workSecUser.setFullName(fullname);
				workSecUser.setDisplayName(fullname);
	
				cat.debug( "getting user by secuser" );
	
				
				// With creation disabled, a user whose ID is still 0, such as the unsaved user
				// built above, is refused before the save.
				if(SettingsBroker.getInstance().getBooleanSetting("ldap.allow-user-creation")==false)
				{
					//---- Check for existing user
					if(workSecUser.getID()==0)
					{
						throw new LoggableException("Only existing users allowed access - Please contact a System Administrator");
					}
				}
			// Existing users are saved too, so the LDAP profile data and departments are refreshed
			// at every login.
			// the department synch above saved this user already: the directory data overwrites that row
			workSecUser.setOverWriteFlag(true);
			// The save result replaces workSecUser, so the default roles below are added with the
			// ID the save returned.
			workSecUser = SecUserFactory.getInstance().save(pConn, workSecUser);
				if(lSynchUserRoles==false)
				{
					// Default roles are considered only when role synchronisation is off; with it
					// on, roles come solely from synchUserRoles.
					if(SettingsBroker.getInstance().getBooleanSetting("ldap.assign-default-roles"))
					{
						lDataBridge.addDefaultRolesToUser(workSecUser.getID());
					}
				}
			}
		}
		catch( LDAPException e )
		{
			workSecUser = null;
			// The result code is turned into readable text before the failure is rethrown as
			// AuthenticationException.
			String message = "LDAP Exception '"+
					LDAPException.errorCodeToString(e.getLDAPResultCode())+
					"' while adjusting SecUser";
			cat.error( message, e );
			throw new AuthenticationException( message );
		}
		catch( SecUserException sue)
		{
			workSecUser = null;
			// Factory failures are wrapped the same way, keeping the original message.
			String message = "SecUser Exception '"+sue.getMessage()+"' while adjusting SecUser";
			cat.error( message, sue );
			throw new AuthenticationException( message );
		}

		return workSecUser;
	}

	/**
	 * Accepts base, one or subtree in any case and maps them to the LDAPv2 scope constants;
	 * anything else, e.g. sub, throws a plain Exception that login reports as an
	 * AuthenticationException carrying this message.
	 */
	private int getTranslatedScope( String scope )
	throws Exception
	{
		int translatedScope = 0;

		if( scope.equalsIgnoreCase( "base" ) ) {
			translatedScope = LDAPv2.SCOPE_BASE;
		} else if( scope.equalsIgnoreCase( "one" ) ) {
			translatedScope = LDAPv2.SCOPE_ONE;
		} else if( scope.equalsIgnoreCase( "subtree" ) ) {
			translatedScope = LDAPv2.SCOPE_SUB;
		} else {
			throw new Exception( "Invalid scope value '"+scope+"'" );
		}

		return translatedScope;
	}

	/**
	 * Replaces every occurrence, moving index past the inserted text so it is never rescanned;
	 * e.g. mask (|(uid=^)(mail=^)) with jdoe gives (|(uid=jdoe)(mail=jdoe)), and a '^' inside the
	 * user name stays as is.
	 */
	private String replace( String line, String oldString, String newString )
	{
		int index = 0;
		while(( index = line.indexOf( oldString, index ) ) >= 0 )
		{
		  line = line.substring( 0, index ) +
			  newString + line.substring( index + oldString.length() );
		  index += newString.length();
		}
		return line;
	}

	/**
	 * Escapes the characters that have a special meaning in an LDAP search filter value
	 */
	private String escapeFilterValue( String value )
	{
		// Each special character becomes a backslash plus its two-digit hex code, e.g. a*(b
		// becomes a\2a\28b, so the input is matched literally instead of adding wildcards or
		// filter terms.
		StringBuffer escaped = new StringBuffer();
		for( int i=0; i<value.length(); i++ )
		{
			char c = value.charAt( i );
			switch( c )
			{
				case '\\' :
					escaped.append( "\\5c" );
					break;
				case '*' :
					escaped.append( "\\2a" );
					break;
				case '(' :
					escaped.append( "\\28" );
					break;
				case ')' :
					escaped.append( "\\29" );
					break;
				case '\0' :
					escaped.append( "\\00" );
					break;
				default :
					escaped.append( c );
			}
		}
		return escaped.toString();
	}
	
	/**
	 * Instance field written by login and returned from it; it keeps the last successful result
	 * between calls on the same instance.
	 */
	private SecUser secUser = null;
	
	/**
	 * Reads pRedirectAttr from the entry at pDn through LDAPUtil and returns its first value, or
	 * null when the attribute has no values; a result map with zero or several entries raises a
	 * RuntimeException.
	 */
	private String getRedirectDn(LDAPConnection pLdapConn, String pDn, String pRedirectAttr)
	{
		String lRedirectDn = null;
		Map lMapAttributes = null;
		Iterator lIteratorRoles = null;
		Vector lVectorAttr = new Vector();
		
		lVectorAttr.add(pRedirectAttr);
		
		lMapAttributes = LDAPUtil.getInstance().retrieveAttributes(pLdapConn, pDn, lVectorAttr);
		
		if(lMapAttributes.size() == 0)
		{
			throw new RuntimeException(this.getClass().getName()+"::getRedirectDn(dn["+pDn+"] redirectAttr["+pRedirectAttr+"] returned "+lMapAttributes.size()+" entries (must be 1)");
		}
		
		if(lMapAttributes.size() > 1)
		{
			throw new RuntimeException(this.getClass().getName()+"::getRedirectDn(dn["+pDn+"] redirectAttr["+pRedirectAttr+"] returned "+lMapAttributes.size()+" entries (must be 1)");
		}

		//---- Take the first value of the redirect attribute
		lIteratorRoles = ((Vector)lMapAttributes.get(pRedirectAttr)).iterator();
		if(lIteratorRoles.hasNext())
		{	
			lRedirectDn = (String) lIteratorRoles.next();
		}
		
		return lRedirectDn;
	}
	
	/**
	 * Passes pValue as the broker's default and also substitutes it for an empty setting, so the
	 * result is blank only if pValue is.
	 */
	private String getDefaultValue(String pAttributeName, String pValue)
	{
		String lValue = null;
		
		lValue = SettingsBroker.getInstance().getStringSetting( pAttributeName, pValue);
		if(lValue == null || (lValue != null && lValue.equals("")))
		{
			lValue = pValue;
		}
		return lValue;
	}
	
}
