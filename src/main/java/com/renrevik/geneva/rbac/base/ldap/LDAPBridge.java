package com.renrevik.geneva.rbac.base.ldap;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.authentication.server.loginmodule.LDAPUtil;
import com.renrevik.enterprise.department.SecUserDepartmentSynchronizer;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.geneva.rbac.base.IPersistable;
import com.renrevik.geneva.rbac.base.IRoleHolder;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.rbac.base.RoleHolderRoleTypeSynchronizer;
import com.renrevik.geneva.util.interfaces.IDataBridge;
import com.renrevik.geneva.util.interfaces.IRoleTypeSynchronizer;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import netscape.ldap.LDAPConnection;

/**
 * Accommodates synchronization of Geneva data with LDAP data.
 * Two examples of synchronization are the retrieval of a user's RBAC roles and
 * department information.
 */
public class LDAPBridge implements IDataBridge {


    /** Identifier of this bridge                                            */
    protected static final String DATABASE_ID = "LDAPBridge";

    /**
     * Placeholder id for an unknown department; also the initial value of a
     * user id lookup.
     */
    protected static final long UNKNOWN_DEPARTMENT_ID = -99;

    /** Maps SecUserBase to an LDAP entry                                    */
    protected String mSecuserLDAPMapperClass;

    /** Singleton RBACLDAPBridge                                             */
    private static LDAPBridge mInstance = null;

    /** Our interface to RBAC                                                */
    private static RBACHelper m_rbachelper = null;

    /** Constructor.  Retrieves the RBACHelper instance */
    public LDAPBridge()
    {
        // The helper is held in a static field, so every new instance replaces the one shared by
        // all instances. No instance is ever created without a helper.
        m_rbachelper = RBACHelper.getInstance();
        if (m_rbachelper == null)
            throw new RuntimeException(getClass().getName()
                     + "::LDAPBridge() - Unable to instantiate RBACHelper");
    }

    /** Retrieves singleton instance of this class */
    public static synchronized LDAPBridge getInstance()
    {
        // This method is synchronized, so concurrent first calls create only one instance. The
        // public constructor can still create more instances outside this path.
        if (mInstance == null) mInstance = new LDAPBridge();
        return(mInstance);
    }

    /**
     * Sync the RBAC_USERROLES table to reflect the domain defined
     * in LDAP.
     */
    public void synchUserRoles( Map pParameters, long pSecUserId, String pDn )
    {
      IRoleTypeSynchronizer lRoleTypeSynchronizer = null;
      List lListRoleTypeNames = null;
      boolean lAddDefaultRolesTypes = false;
      boolean lAutoCreateRoleTypeIfMissing = true;
      LDAPConnection lLdapConnection = null;
      LDAPUtil lLDAPUtil = null;
      Map lMapAttributes = null;
      String lRBACRoleLDAPAttribute = null;
      Vector lVectorAttr = null;
      Vector lVectorValues = null;

      try
      {
          // Retrieve settings from config file
          lAddDefaultRolesTypes = SettingsBroker.getInstance()
                  .getBooleanSetting("ldap.assign-default-roles");
          lAutoCreateRoleTypeIfMissing = SettingsBroker.getInstance()
                  .getBooleanSetting("ldap.auto-create-missing-roles");
          lRBACRoleLDAPAttribute = SettingsBroker.getInstance()
                  .getStringSetting("ldap.rbac.roleAttrib");

          lLDAPUtil = LDAPUtil.getInstance();

          // Retrieve relevant attributes from LDAP for this user
          lVectorAttr = new Vector();

          // RBAC roles
          if (lRBACRoleLDAPAttribute != null
            && !lRBACRoleLDAPAttribute.equalsIgnoreCase(""))
          {
              // A null or empty setting requests no attributes. The lookup below then uses that
              // same null or empty name as its key.
              lVectorAttr.add(new String(lRBACRoleLDAPAttribute));
          }

          // ldap connection
          lLdapConnection = this.extractLdapConnection(pParameters);

          lMapAttributes =
              lLDAPUtil.retrieveAttributes(lLdapConnection, pDn, lVectorAttr);
          // lookup RBAC attributes
          lVectorValues = (Vector)lMapAttributes.get(lRBACRoleLDAPAttribute);
          // A missing attribute becomes an empty list, so the synchronizer always receives a list
          // and never null.
          if (lVectorValues != null) {
              lListRoleTypeNames = new LinkedList(lVectorValues);
          }
          else {
              lListRoleTypeNames = new LinkedList();
          }

          // Synchronize the roles
          lRoleTypeSynchronizer = new RoleHolderRoleTypeSynchronizer();
          // The boolean arguments are positional. Their order must match the synch signature.
          lRoleTypeSynchronizer.synch(  pSecUserId,
                                        lListRoleTypeNames,
                                        lAddDefaultRolesTypes,
                                        true,   // ignore case
                                        false,  // allow hierarchical role types
                                        lAutoCreateRoleTypeIfMissing);
      }
      catch(Exception ex) {
          // Every failure, such as a missing connection, a settings error or an LDAP error, leaves
          // here as an unchecked exception tagged with the user id. Only the message is kept; the
          // cause is not chained.
          throw new RuntimeException( "LDAPBridge::synchUserRoles[" + pSecUserId + "] - "
                                    + ex.getMessage());
      }
    }

    /**
     * Sync the ENTSECUSERDEPARTMENTS table to reflect the domain defined
     * in LDAP.
     */
    public void synchUserDepartments( DBconnection pConn,
                                      Map pParameters,
                                      long pSecUserId,
                                      String pDn )
    {
      try
      {
        SecUserDepartmentSynchronizer departmentSynchronizer = null;
        List departments = null;
        LDAPConnection ldapConnection = null;
        LDAPUtil ldapUtil = LDAPUtil.getInstance();
        Map mapAttributes = null;
        String cmMEEDeptLDAPAttribute = SettingsBroker.getInstance()
                                                      .getStringSetting("ldap.deptAttrib");

        // Retrieve department information from LDAP
        Vector vectorAttr = new Vector();

        // Geneva department attribute
        if (cmMEEDeptLDAPAttribute != null
            && !cmMEEDeptLDAPAttribute.equals("")) {
            vectorAttr.add(new String(cmMEEDeptLDAPAttribute));
        }

        // ldap connection
        ldapConnection = this.extractLdapConnection(pParameters);

        mapAttributes = ldapUtil.retrieveAttributes(ldapConnection, pDn, vectorAttr);

        // As in synchUserRoles, a null or empty attribute name is also used as the lookup key
        // here.
        Vector vector = (Vector) mapAttributes.get(cmMEEDeptLDAPAttribute);

        // An absent attribute gives an empty department list instead of null.
        if (vector != null) {
            departments = new LinkedList(vector);
        }
        else {
          departments = new LinkedList();
        }

        // Synchronize the departments
        try {
          // A synchronizer failure is passed on to the outer catch and rethrown like any earlier
          // failure.
          departmentSynchronizer = new SecUserDepartmentSynchronizer();

          // The auto-create setting is read on every call, not cached.
          departmentSynchronizer.synch(pConn,
                                      pSecUserId,
                                      departments,
                                      SettingsBroker.getInstance()
                                                    .getBooleanSetting("ldap.auto-create-missing-depts"));
        }
        catch (Exception ex2) {
          /* failures while synchronizing the departments are passed on */
          throw ex2;
        }
      }
      catch(Exception ex) {
          throw new RuntimeException( "LDAPBridge::synchUserDepartments[" + pSecUserId + "] - "
                                    + ex.getMessage());
      }
    }

    /**
    * Lookup a user's unique id.
    *
    * @param pUserName Name of the user to lookup.
    * @return Unique SecUser id.
    */
    protected long lookupUserId( String pUserName )
    {
        // The method never returns this initial value; it either returns the fetched ID or throws.
        long lUserId = UNKNOWN_DEPARTMENT_ID;
        DBconnection lConn = null;
        DBcursorEx lCursor = null;
        String lSQL = null;
        boolean rc = false;

        try {
            lConn = new DBconnection( this.getClass().getName() );
            lCursor = lConn.getNewCursor();

            // Construct SQL to retrieve the id of this user
            lSQL = "SELECT ID FROM ENTSECUSERS WHERE USERNAME = "
                + lCursor.format(pUserName);
            rc = lCursor.doSelect( lSQL );

            // Fetch the row
            if (rc && lCursor.fetch()) {
                lUserId = lCursor.getLong("ID");
            }
            // No entry returned from query
            else {
                // This is caught just below and rethrown with only its message.
                throw new RuntimeException( this.getClass().getName()
                    + "::lookupUserId(userName[" + pUserName + "]) unable to find user");
            }
        }
        catch (Exception ex) {
            throw new RuntimeException( ex.getMessage() );
        }
        finally {
            // Cleanup runs on success and on failure, cursor before connection.
            if( lCursor != null )
                lCursor.cleanup();
            if( lConn != null )
                lConn.cleanup();
        }
        return lUserId;
    }

    /* Overloaded version of above which takes userName instead of userId       */
    public void synchUserDepartments( DBconnection pConn, Map pParameters,
                    String pUserName, String pDn )
    {
        // The user id is looked up on its own new connection, not pConn. An unknown user throws
        // before any LDAP work starts.
        synchUserDepartments( pConn, pParameters, lookupUserId( pUserName ), pDn );
    }

    /* Overloaded version of synchUserRoles which takes userName instead of userId */
    public void synchUserRoles( Map pParameters, String pUserName, String pDn )
    {
        synchUserRoles( pParameters, lookupUserId( pUserName ), pDn );
    }

    /*
     * Used by other methods to extract the LDAP connection from the Map
     */
    private LDAPConnection extractLdapConnection( Map pMapParameters )
    {
        LDAPConnection ldapConnection = null;

        try {
            // A null map or a value of another type fails here and gives the same message as a
            // missing entry.
            ldapConnection = (LDAPConnection)pMapParameters.get( "ldap.connection" );
        }
        catch (Exception ex) {
            throw new RuntimeException( getClass().getName()
                    + "::extractLdapConnection() - Unable to retrieve LDAPConnection from "
                    + "parameter map");
        }

        // A missing key gives null instead of an exception, so it is checked separately.
        if (ldapConnection == null) {
            throw new RuntimeException( getClass().getName()
                    + "::extractLdapConnection() - Unable to retrieve LDAPConnection from "
                    + "parameter map");
        }
        return (ldapConnection);

    }

    /*
    * Assigns the default roles to this user.
    *
    * @param pSecUserId Id of the user to assign roles to
    */
    public void addDefaultRolesToUser( long pSecUserId )
    {
        IRoleHolder lRoleHolder = null;

        // checkOut seeded RoleHolder from db based on userId
        lRoleHolder = RBACHelper.getInstance().getRoleHolder( pSecUserId, true);
        // The roles are changed on the object that modify returns, and that same object is passed
        // to commit.
        lRoleHolder = (IRoleHolder)RBACHelper.getInstance().modify((IPersistable)lRoleHolder);

        // Save the default roles for this user
        lRoleHolder.addDefaultRolesTypes(false);

        // Check the role holder back in
        RBACHelper.getInstance().commit((IPersistable)lRoleHolder);
    }

}
