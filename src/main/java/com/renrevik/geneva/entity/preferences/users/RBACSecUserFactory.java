/*
 * Connects user-edit forms and the secure-user store to RBACSecUserEntity. get, getAllEntities and
 * the parameter-based get each wrap users loaded by CMEESecUserFactory. modify copies form
 * parameters into the wrapped user and collects validation errors, and save persists the user and
 * then commits its roles. An LDAP check, read from settings on every call, decides whether modify
 * reads more fields than status and whether save pads blank fields with a space. Inside save the
 * user must be stored before the roles, because a new user's role holder is cloned with the id the
 * entity reports after that store.
 */
package com.renrevik.geneva.entity.preferences.users;

import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.crypto.EncryptedPassword;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.authentication.server.loginmodule.ILdapLoginModule;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.geneva.entity.BaseEntityFactory;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.errors.ErrorItem;
import com.renrevik.geneva.errors.ErrorsMap;
import com.renrevik.geneva.rbac.base.IRoleHolder;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.rbac.base.RoleHolder;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.log4j.Category;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RBACSecUserFactory extends BaseEntityFactory
{
	static Category sLog = Category.getInstance(RBACSecUserFactory.class.getName());

	// --> user attribute form variables
	public static final String PHONE_FORM_VARIABLE			    = "editphonenumber";
	public static final String USERNAME_FORM_VARIABLE		  = "editusername";
	public static final String FIRSTNAME_FORM_VARIABLE		  = "editfirstname";
	public static final String MIDDLENAME_FORM_VARIABLE	  = "editmiddlename";
	public static final String LASTNAME_FORM_VARIABLE		  = "editlastname";
	public static final String EMAIL_FORM_VARIABLE			  = "editemail";
	public static final String PASSWORD_FORM_VARIABLE		  = "editpassword";
	public static final String STATUS_FORM_VARIABLE			  = "editstatus";
  public static final String PASSWORD_MUST_CHANGE_FORM_VARIABLE = "editpasswordMustChange";
  public static final String PASSWORD_NEVER_EXPIRES_FORM_VARIABLE = "editpasswordNeverExpires";
  // <-- user attribute form variables

	public RBACSecUserFactory()
	{
		super();
	}

	/**
	 * Existence check; always reports that the entity is not found.
	 *
	 * @param pVentityID - long primary key id of this entity
	 * @return FALSE always
	 */
	@Override
	public boolean exists( DBconnection pConn, long pVentityID )
		throws Exception
	{
		return( false );
	}

	/**
	 * Get an instance of this entity
	 *
	 * @return an empty RBACSecUserEntity
	 */
	@Override
	public IEntity getEmptyEntity()
	{
		return( new RBACSecUserEntity( new CMEESecUser() ) );
	}


	/**
	 *get a user entity
	 */
	@Override
	public IEntity get( DBconnection pConn, long pVentityID )
		throws EntityException
	{
		// Inactive users are loaded too, and the load may be served from the cache.
		boolean lShowActiveOnly = false;
		boolean lLoadFromCache = true;
		
		return( new RBACSecUserEntity( CMEESecUserFactory.getInstance().load( pConn, pVentityID, lShowActiveOnly, lLoadFromCache ) ) );
	}

	/**
	 * Get a LinkedList of all the entities.
	 *
	 * @return List - the linked list of all RBACSecUserEntity objects
	 */
	@Override
	public List getAllEntities( DBconnection pConn )
		throws EntityException
	{
		Object[] lUsers = CMEESecUserFactory.getInstance().getAllUsers( pConn, false );
		LinkedList lLinkedList = new LinkedList();
		// Wraps each loaded user in array order; an empty array gives an empty list.
		for ( int i = 0; i < lUsers.length; i++ )
		{
			lLinkedList.add( new RBACSecUserEntity( (CMEESecUser)lUsers[i] ) );
		}
		return( lLinkedList );
	}

	public void removeFromIndex( long pID )
		throws EntityException
	{
	}

	@Override
	public void addToIndex( IEntity pEntity )
		throws EntityException
	{
	}

	@Override
	public void replaceInIndex( IEntity pEntity )
		throws EntityException
	{
	}

	/**
	 * Saves the entity's data to persistent storage.
	 *
	 * @param pEntity - the entity to be saved
	 */
	public IEntity save( DBconnection pConn, IEntity pEntity )
		throws EntityException
	{
		RBACSecUserEntity lRBACSecUserEntity = null;
		ErrorsMap lErrorsMap = new ErrorsMap();
		
		com.renrevik.geneva.rbac.base.IRoleHolder lRoleHolder = null;

		lRBACSecUserEntity = (RBACSecUserEntity)pEntity;

		// Recorded before the user save, so the role step below branches on the id the entity had
		// on entry.
		boolean lNewUser = pEntity.getID() == 0;

		// if ldap in effect, space out blank fields
		if ( isUsingLdap() )
		{
			lRBACSecUserEntity.getCMEESecUser().setEmailAddress( nullOrEmptyToSpace( lRBACSecUserEntity.getCMEESecUser().getEmailAddress() ) );
			lRBACSecUserEntity.getCMEESecUser().setFirstname( nullOrEmptyToSpace( lRBACSecUserEntity.getCMEESecUser().getFirstname() ) );
			lRBACSecUserEntity.getCMEESecUser().setLastname( nullOrEmptyToSpace( lRBACSecUserEntity.getCMEESecUser().getLastname() ) );
			lRBACSecUserEntity.getCMEESecUser().setMiddlename( nullOrEmptyToSpace( lRBACSecUserEntity.getCMEESecUser().getMiddlename() ) );
			lRBACSecUserEntity.getCMEESecUser().setPhoneNumber( nullOrEmptyToSpace( lRBACSecUserEntity.getCMEESecUser().getPhoneNumber() ) );
		}

		sLog.debug( "save invoked" );
		try
		{
			sLog.debug( "  - attempting to save secuser" );
			// A failure here stops save before any roles are touched. An EntityException is
			// rethrown as is, and any other exception is reported under the username field with
			// its message.
			CMEESecUserFactory.getInstance().save( pConn, lRBACSecUserEntity.getCMEESecUser() );
		}
		catch (EntityException ex)
		{
			throw ex;
		}
		catch (Exception e)
		{
			sLog.debug( "  - FAILED to save user [" + e.getMessage() + "]" );
			lErrorsMap.put( USERNAME_FORM_VARIABLE, new ErrorItem( USERNAME_FORM_VARIABLE, e.getMessage() ) );
			throw new EntityException( lErrorsMap );
		}

		//save RoleHolder
		try
		{
			sLog.debug( "  - attempting to save roles" );
			
			// A new user's holder was built under id 0, so it is cloned with the id read from the
			// entity after the user save.
			if ( lNewUser )
			{
				// get clone with the new user id
				lRoleHolder = lRBACSecUserEntity.getRoleHolder().cloneRoleHolder( lRBACSecUserEntity.getID() );
			}
			else
			{
				// the user already exists
				lRoleHolder = lRBACSecUserEntity.getRoleHolder();
			}
			
			// commit the role holder if there is one
			if ( lRoleHolder != null )
			{
				// The cast means a holder that is not a RoleHolder throws ClassCastException,
				// which the catch below reports like any other commit failure.
				RBACHelper.getInstance().commit( (RoleHolder)lRoleHolder );
			}
		}
		catch (Exception e)
		{
			sLog.debug( "  - FAILED to save roles  [" + e.getMessage() + "]" );
			e.printStackTrace();
			// Role failures are reported under the "RBACRoleHolder" key; the user save above is
			// not undone in this method.
			lErrorsMap.put( "RBACRoleHolder", new ErrorItem( e.getMessage() ) );
			throw new EntityException( lErrorsMap );
		}

		sLog.debug( "save sucessful" );
		return( pEntity );
	}

	@Override
	public IEntity modify( DBconnection pConn, ILinkedEntity pLinkedEntity, IParameterProvider pParameters )
		throws EntityException
	{
		// flag to set the usage of ldap module
		boolean usingLdap = isUsingLdap();

		ErrorsMap lErrorsMap = new ErrorsMap();
		String lTmpValue = "";
		// Changes are applied in place to the linked entity's wrapped user, and that same entity
		// is returned.
		CMEESecUser lCMEESecUser = ((RBACSecUserEntity)pLinkedEntity.getEntity()).getCMEESecUser();
		
		DBcursorEx lCursor = null;
		StringBuffer lSql = null;

		sLog.debug( "modify invoked" );
		sLog.debug( "  - usingLdap [" + usingLdap + "]" );
		sLog.debug( "  - username [" + lCMEESecUser.getUserName() + "]" );
		// if we are not using ldap, perform normal modify
		if ( !usingLdap )
		{
			// user name, must be unique
			lTmpValue = pParameters.getParameter( USERNAME_FORM_VARIABLE );
			// The value is stored before it is validated, so a rejected name stays on the object.
			// Only a non-null, whitespace-only name is flagged; a null name passes this check.
			lCMEESecUser.setUserName( lTmpValue );
			if (
				( lTmpValue != null ) &&
				( lTmpValue.trim().equalsIgnoreCase( "" ) ) )
			{
				lErrorsMap.put( USERNAME_FORM_VARIABLE, new ErrorItem( USERNAME_FORM_VARIABLE, "Username cannot be blank", lTmpValue ) );
			}

			// check for valid username - check for uniqueness
			if ( lCMEESecUser.getID() == 0 && ( lTmpValue != null && !( lTmpValue.trim().equalsIgnoreCase( "" ) ) ) )
			{
				try
				{
					lCursor = pConn.getNewCursor();
					lSql = new StringBuffer();
					lSql.append("SELECT count(id) as entsecusercount FROM entsecusers WHERE {fn LCASE(username)}=").append( lCursor.format( lCMEESecUser.getUserName().toLowerCase() ) );
					if ( ( lCursor.selectOne( lSql.toString() ) ) &&
							 ( lCursor.getLong( "entsecusercount" ) > 0 ) )
					{
						lErrorsMap.put( USERNAME_FORM_VARIABLE, new ErrorItem( USERNAME_FORM_VARIABLE, "Username '" + lCMEESecUser.getUserName() + "' already in use.", lTmpValue ) );
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					throw new EntityException( lErrorsMap );
				}
				finally
				{
					if ( lCursor != null )
					{
						// Runs on every path, including the rethrow above, so the cursor is always
						// released.
						lCursor.cleanup();
					}
				}
			}

			//  First name
			lTmpValue = pParameters.getParameter( FIRSTNAME_FORM_VARIABLE );
			lCMEESecUser.setFirstname( lTmpValue );

			// Middle Name
			lTmpValue = pParameters.getParameter( MIDDLENAME_FORM_VARIABLE );
			lCMEESecUser.setMiddlename( lTmpValue );

			// Last Name
			lTmpValue = pParameters.getParameter( LASTNAME_FORM_VARIABLE );
			lCMEESecUser.setLastname( lTmpValue );
			if ( ( lTmpValue != null ) &&
					 ( lTmpValue.trim().equalsIgnoreCase( "" ) ) &&
					 ( !usingLdap ) )
			{
				lErrorsMap.put( LASTNAME_FORM_VARIABLE, new ErrorItem( LASTNAME_FORM_VARIABLE, "Last Name cannot be blank", lTmpValue ) );
			}

			// Email
			lTmpValue = pParameters.getParameter( EMAIL_FORM_VARIABLE );
			lCMEESecUser.setEmailAddress( lTmpValue );
			if ( ( lTmpValue != null ) &&
					 ( lTmpValue.trim().equalsIgnoreCase( "" ) ) &&
					 ( !usingLdap ) )
			{
				lErrorsMap.put( EMAIL_FORM_VARIABLE, new ErrorItem( EMAIL_FORM_VARIABLE, "Email cannot be blank", lTmpValue ) );
			}


			// Phone
			lTmpValue = pParameters.getParameter( PHONE_FORM_VARIABLE );
			lCMEESecUser.setPhoneNumber( lTmpValue );


			// Password
			lTmpValue = pParameters.getParameter( PASSWORD_FORM_VARIABLE );
			// A blank or missing password leaves an existing user's password unchanged. The stored
			// value is the result of EncryptedPassword.digest, not the raw input.
			if ( (lTmpValue != null) && (!lTmpValue.trim().equals("")) )
			{
				try
				{
					EncryptedPassword encryptedPassword = new EncryptedPassword();
					lCMEESecUser.setPassword( encryptedPassword.digest(lTmpValue) );
				}
				catch(Exception e)
				{
					lErrorsMap.put( PASSWORD_FORM_VARIABLE,  new ErrorItem( PASSWORD_FORM_VARIABLE, "Unable to instantiate EncryptedPassword class.  Please notify System Administrator.", lTmpValue ) );
				}
			}
			else if ((lCMEESecUser.getID() == 0)&&(!usingLdap)) // if by chance they didnt enter a password for the new user
			{
				lErrorsMap.put( PASSWORD_FORM_VARIABLE,  new ErrorItem( PASSWORD_FORM_VARIABLE, "New Users need to have a password set.", lTmpValue ) );
			}

			// Password must change
			lTmpValue = pParameters.getParameter( PASSWORD_MUST_CHANGE_FORM_VARIABLE );
			// Only a case-insensitive "true" sets the flag; "TRUE" gives true, while "on" or a
			// missing parameter gives false.
			if ( (lTmpValue != null) && ( lTmpValue.equalsIgnoreCase( "true" ) ) )
			{
				lCMEESecUser.setMustChangePassword( true );
			}
			else
			{
				lCMEESecUser.setMustChangePassword( false );
			}

			// Password never expires
			lTmpValue = pParameters.getParameter( PASSWORD_NEVER_EXPIRES_FORM_VARIABLE );
			if ( (lTmpValue != null) && 
				   (lTmpValue.equalsIgnoreCase( "true" ) )
				 )
			{
				lCMEESecUser.setPasswordNeverExpires( true );
			}
			else
			{
				lCMEESecUser.setPasswordNeverExpires( false );
			}

		}
			// Status
			lTmpValue = pParameters.getParameter( STATUS_FORM_VARIABLE );
			// Applied in both modes and before the error check. A missing or non-numeric value
			// is reported as a status error.
			try
			{
				lCMEESecUser.setActiveStatus( Integer.parseInt(lTmpValue) );
			}
			catch (NumberFormatException e)
			{
				lErrorsMap.put( STATUS_FORM_VARIABLE, new ErrorItem( STATUS_FORM_VARIABLE, "Status must be a number", lTmpValue ) );
			}

		// Errors are gathered across all fields and thrown together. By then the user object
		// already holds every value that was set above.
		if ( lErrorsMap.size() > 0 )
		{
			throw( new EntityException( lErrorsMap ) );
		}
		sLog.debug( "modify sucessful" );
		return( pLinkedEntity.getEntity() );
	}

	@Override
	public List get( DBconnection pConn, IParameterProvider pParams )
		throws EntityException
	{
		// Wraps each user matched by the parameter query, keeping the order returned.
		Iterator usersItr = CMEESecUserFactory.getInstance().get( pConn, pParams ).iterator();
		List lLinkedList = new LinkedList();
		while( usersItr.hasNext() )
		{
			lLinkedList.add( new RBACSecUserEntity( (CMEESecUser)usersItr.next() ) );
		}

		return( lLinkedList );
	}
	/**
	 * check if we are using ldap module(s)
	 */
	private boolean isUsingLdap()
	{
		String loginModuleName = null;
		boolean lIsUsingLdap = false;
		boolean loginModuleIsLDAP = false;
		boolean loginModuleIsEnabled = false;
		boolean ldapIsEnabled = false;
		Class[] lInterfaces = null;
		try
		{
		
			ldapIsEnabled = SettingsBroker.getInstance().getBooleanSetting("enterprise.authentication.ldap.enabled");
			loginModuleIsEnabled = SettingsBroker.getInstance().getBooleanSetting("enterprise.loginmodules.pluggableloginmodule.enabled.0");
			loginModuleName = SettingsBroker.getInstance().getStringSetting("enterprise.loginmodules.pluggableloginmodule.classname.0");
			
			// check if we are using ldap
			lInterfaces = Class.forName(loginModuleName).getInterfaces();
			// check to see if the login module implements ILdapLoginModule
      for ( int i = 0; i < lInterfaces.length; i++ )
      {
      	// if the login module is of class ILdapLoginModule then we are using ldap
        if ( lInterfaces[i].getName().equals( ILdapLoginModule.class.getName() ) )
        {
          loginModuleIsLDAP = true;
          break;
        }
      }
			lIsUsingLdap = loginModuleIsLDAP && loginModuleIsEnabled && ldapIsEnabled;
			return( lIsUsingLdap );
			
		}
		catch(Exception e)
		{
			// assume we are not using ldap
		}
		return( lIsUsingLdap );
	}

	/**
	 * Whitespace-only strings are returned unchanged; only null or "" becomes " ".
	 */
	private String nullOrEmptyToSpace( String pString )
	{
		String lString = pString;
		if ( ( lString == null ) ||
			   ( lString != null && lString.length() == 0 ) )
		{
			lString = " ";
		}
		return( lString );
	}

}
