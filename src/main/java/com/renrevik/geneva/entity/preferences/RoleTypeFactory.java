/*
 * Exposes security role types as editable entities. Listing and search read the role cache held by
 * RBACHelper, while getLastSaveDate and roleTypeExists query the entsecroletypes table through a
 * short-lived cursor. modify checks the submitted form fields and applies them to the object
 * returned by RBACHelper.modify. It collects every problem in an ErrorsMap before failing, and
 * save then commits the edited role through RBACHelper. Lookups by id go to the RBAC sandbox, and
 * removeRoleFromCache evicts one role from that cache.
 */
package com.renrevik.geneva.entity.preferences;

import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.entity.BaseEntityFactory;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.preferences.users.RBACSecUserEntity;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.errors.ErrorItem;
import com.renrevik.geneva.errors.ErrorsMap;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.rbac.base.RoleType;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RoleTypeFactory extends BaseEntityFactory {

    public static final String ROLENAME_FORM_VARIABLE       = "RoleName";
    public static final String ROLEDESC_FORM_VARIABLE       = "RoleDesc";
    public static final String ROLEDEFAULT_FORM_VARIABLE    = "RoleDefault";

    public static final String SEARCH_NAME_CRITERIA         = "search.role.name";
    public static final String SEARCH_ISDEFAULT_CRITERIA    = "search.role.isDefault";

    @Override
    public List getAllEntities(DBconnection pConn) throws EntityException {

        // Copies the values of the cached role map into a new list, in the order the cache yields
        // them; the database connection is not used.
        com.renrevik.geneva.cache.base.ICache rolemap = com.renrevik.geneva.rbac.base.RBACHelper.getInstance().getRoleTypes();
        ArrayList roletypes = new ArrayList();

        for(java.util.Iterator lIterator = rolemap.values().iterator(); lIterator.hasNext(); /**/) {
            com.renrevik.geneva.rbac.base.RoleType lRoleType = (com.renrevik.geneva.rbac.base.RoleType) lIterator.next();
            roletypes.add(lRoleType);
        }

        return roletypes;
    }

    /**
     * Method getLastSaveDate:
     * Retrieves the last modified timestamp for a given role type id.
     * @param  pConn         the database connection
     * @param  pID           the role type id
     * @return String        the last modified timestamp, or "DELETED" if the role type no longer exists
     */
    public String getLastSaveDate(DBconnection pConn, long pID) throws Exception {
        DBcursorEx lCursor = null;
        boolean rc = false;
        String lDate = null;

        try {
        	lCursor = pConn.getNewCursor();
        	// The id is a long concatenated into the SQL, and at most one row is read; the result
        	// is the date's toString form.
        	String lSql = "SELECT modifieddate FROM entsecroletypes WHERE id = "
                            + pID;
            // No row yields the string "DELETED". An exception is printed and passed on to the
            // caller.
            if (lCursor.selectOne(lSql)) {
              lDate = lCursor.getDate("modifieddate").toString();
            } else {
              // Role type doesn't exist (deleted from db)
              lDate = "DELETED";
            }
        } catch (Exception e) {
          e.printStackTrace();
          throw e;
        } finally {
          if (lCursor != null)
          	lCursor.cleanup();
        }
        return lDate;
    }

    /**
     * Checks if role associated with given name exists
     *
     * @param DBconnection   pConn
     * @param String         pName
     * @param long           pID            id of role
     * @return boolean       true if exists
     */
    public boolean roleTypeExists(DBconnection pConn, String pName, long pID) throws Exception {
        boolean lExists = false;
        DBcursorEx lCursor = null;
        boolean rc = false;

        try {
            lCursor = pConn.getNewCursor();
            // Excluding the role's own id lets a role keep its current name, while lowercasing
            // both sides makes the match case-insensitive. For example, with "Admin" stored as id
            // 3, editing id 5 to "admin" returns true, but editing id 3 to "ADMIN" returns false.
            String lSql =  "SELECT * FROM entsecroletypes WHERE id NOT IN ("+ pID + ") AND {fn lcase(name) } = " + lCursor.format(pName.toLowerCase());

            if (lCursor.selectOne(lSql)) {
                lExists = true ;
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (lCursor != null)
            	lCursor.cleanup();
        }
        return lExists;
    }

    /**
     * Method modify:
     * Commits changes from the edit of the role at hand
     *
     * @param  pConn            the databse connection
     * @param  pLinkedEntity        the linked entity holding the role
     * @param  pParameters      the parameters from the form
     * @return IEntity          the updated role
     * @exception   EntityException
     */
    @Override
    public IEntity modify(DBconnection pConn, ILinkedEntity pLinkedEntity, IParameterProvider pParameters)
                                            throws EntityException {

        RoleType RT            = null;
        RoleType ModifiedRT    = null;
        ErrorsMap lErrorsMap   = new ErrorsMap();
        String lTmpValue       = "";
        String lDescription 	= "";

        try {
            lDescription = pParameters.getParameter(ROLEDESC_FORM_VARIABLE);

            RT = (RoleType) pLinkedEntity.getEntity();
            // All edits are applied to the object returned here rather than to RT. That object is
            // also what gets returned or attached to the EntityException.
            ModifiedRT = (RoleType) com.renrevik.geneva.rbac.base.RBACHelper.getInstance().modify(RT);

            boolean isAlphaNumeric = true;

            try {
                lTmpValue = pParameters.getParameter(ROLENAME_FORM_VARIABLE);

                // Only the first character is tested, and an empty name passes this check. The
                // branches below are tried in order, so only the first rule a name breaks is
                // recorded; for example, "Sales.EU" gets the "." message.
                if (lTmpValue.length() > 0 && !Character.isLetterOrDigit(lTmpValue.charAt(0))) {
                    isAlphaNumeric = false;
                }
                if (!isAlphaNumeric) {
                    lErrorsMap.put(ROLENAME_FORM_VARIABLE, new ErrorItem(ROLENAME_FORM_VARIABLE, "Must start with alphanumeric character", lTmpValue));
                } else if (lTmpValue.indexOf(".") >= 0) {
                    lErrorsMap.put(ROLENAME_FORM_VARIABLE, new ErrorItem(ROLENAME_FORM_VARIABLE, "Cannot contain \".\" character", lTmpValue));
                } else if (lTmpValue.indexOf("\'") >= 0) {
                    lErrorsMap.put(ROLENAME_FORM_VARIABLE, new ErrorItem(ROLENAME_FORM_VARIABLE, "Cannot contain \" ' \" character", lTmpValue));
                } else if (lTmpValue.indexOf("\\") >= 0) {
                    lErrorsMap.put(ROLENAME_FORM_VARIABLE, new ErrorItem(ROLENAME_FORM_VARIABLE, "Cannot contain \"\\\" character", lTmpValue));
                } else if (lTmpValue != null && roleTypeExists(pConn, lTmpValue, RT.getID())) {
                    lErrorsMap.put(ROLENAME_FORM_VARIABLE, new ErrorItem(ROLENAME_FORM_VARIABLE, "RoleType already exists", lTmpValue));
                } else if (lTmpValue == null || lTmpValue.length() <= 0
                    || lTmpValue.indexOf(".") >= 0
                    || lTmpValue.indexOf("\'") >= 0
                    || lTmpValue.indexOf("\\") >= 0
                    ) {
                    lErrorsMap.put(ROLENAME_FORM_VARIABLE, new ErrorItem(ROLENAME_FORM_VARIABLE, "Role Name cannot be blank", lTmpValue));
                } else {
                    // The name is set only when every rule above passes; otherwise the role keeps
                    // its previous name.
                    ModifiedRT.setLocalName(lTmpValue);
                }
            } catch (Exception e) {
                // Exceptions from the name checks, including database errors from roleTypeExists,
                // become a field error instead of aborting the edit.
                lErrorsMap.put(ROLENAME_FORM_VARIABLE, new ErrorItem(ROLENAME_FORM_VARIABLE, e.getMessage(), lTmpValue));
            }


            lTmpValue = pParameters.getParameter(ROLEDESC_FORM_VARIABLE);
            ModifiedRT.setDesc(lTmpValue);

            lTmpValue = pParameters.getParameter(ROLEDEFAULT_FORM_VARIABLE);
            // If an error has already been recorded, the checkbox state is stored in the error map
            // as "checked" or "" and is not applied to the role. Otherwise, only a
            // case-insensitive "true" makes the role a default for new users, and any other value
            // or no value clears it. The description length check runs after this step, so a
            // description that is too long does not stop the default flag from being applied.
            if (lErrorsMap.size() > 0 && lTmpValue != null) {
                lErrorsMap.put(ROLEDEFAULT_FORM_VARIABLE, new ErrorItem(ROLEDEFAULT_FORM_VARIABLE, "", "checked"));
            } else if (lErrorsMap.size() > 0 && lTmpValue == null) {
                lErrorsMap.put(ROLEDEFAULT_FORM_VARIABLE, new ErrorItem(ROLEDEFAULT_FORM_VARIABLE, "", ""));
            } else if (lTmpValue != null && lTmpValue.equalsIgnoreCase("true")) {
                ModifiedRT.setDefaultForNewUser(true);
            } else {
                ModifiedRT.setDefaultForNewUser(false);
            }

            // The description has already been set on the role even when it is over the limit; the
            // error only causes the exception below.
            if (lDescription.length() > 500) {
            	lErrorsMap.put(ROLEDESC_FORM_VARIABLE, 
            					new ErrorItem(ROLEDESC_FORM_VARIABLE, "The description is limited to 500 characters", lDescription));
            }

            // add users to role 
            ModifiedRT.addUsers(getNewUserList(pConn, pParameters));

        } catch (Exception e) {
            // Any unexpected failure, such as a non-numeric user id from getNewUserList, is
            // wrapped without the error map.
            throw new EntityException(e);
        }

        if (lErrorsMap.size() > 0) {
            // Carrying the partly modified role with the errors lets the caller see the values
            // that were submitted.
            throw new EntityException(lErrorsMap, ModifiedRT);
        }
        return ModifiedRT;
    }

    @Override
    public IEntity getEmptyEntity() {
        // A blank role is created in the sandbox with an empty name and passed through
        // RBACHelper.modify, the same route that modify uses for existing roles.
        return (IEntity) com.renrevik.geneva.rbac.base.RBACHelper.getInstance().modify(new RoleType(com.renrevik.geneva.rbac.base.RBACHelper.getInstance().getSandbox(), ""));
    }

    public IEntity get(long id) throws EntityException {
    		// Lookup by a bare long id always throws; callers must use the string-key overload.
    		throw new UnsupportedOperationException("IEntity get(String key) not implemented for " + this.getClass().getName() );
    }

    @Override
    public IEntity get(DBconnection pConn, String  key) throws EntityException {
    	// The key must be a decimal id, and Long.parseLong throws NumberFormatException for
    	// anything else.
    	long lId = Long.parseLong(key);
    	return com.renrevik.geneva.rbac.base.RBACHelper.getInstance().getSandbox().getRoleTypeById(lId);
    }

    public IEntity save(DBconnection pConn, IEntity pEntity) throws EntityException {
        // A false result from commit is turned into an EntityException; on success the same entity
        // instance is returned.
        if (! com.renrevik.geneva.rbac.base.RBACHelper.getInstance().commit((RoleType)pEntity)) {
            throw new EntityException("Unable to commit role type");
        }
        return pEntity;
    }

    @Override
    public List get(DBconnection pConn, IParameterProvider pParameters) throws EntityException {
        Iterator i = getAllEntities(pConn).iterator();
        ArrayList al = new ArrayList();

        String key = pParameters.getParameter(SEARCH_NAME_CRITERIA);
        // "unspecified" disables the default-flag filter. "yes" and "no" are matched
        // case-insensitively, and any other value leaves lBoolIsDefault false, so only non-default
        // roles match.
        String lIsDefault = pParameters.getParameter(SEARCH_ISDEFAULT_CRITERIA, "unspecified");
        boolean lBoolIsDefault = false;

        if (lIsDefault != null && lIsDefault.equalsIgnoreCase("yes")) {
            lBoolIsDefault = true;
        } else if (lIsDefault != null && lIsDefault.equalsIgnoreCase("no")) {
            lBoolIsDefault = false;
        }

        while(i.hasNext()) {
            RoleType r = (RoleType)i.next();

            // The name filter is a case-insensitive substring match, and a null key matches every
            // role. For example, key "adm" with isDefault "yes" keeps "SysAdmin" only if it is a
            // default role.
            if (((key == null) 
            || (r.getName().toLowerCase().indexOf(key.toLowerCase()) != -1)) 
            && ((lIsDefault.equalsIgnoreCase("unspecified"))
            || ((!lIsDefault.equalsIgnoreCase("unspecified")) && r.isDefaultForNewUser() == lBoolIsDefault))
            ) {
               al.add(r);
            }
        }
        return al;
    }

    /**
     * Method getNewUserList:
     * Builds the list of users selected in the request parameters
     *
     * @param  pConn         the database connection
     * @param  pParameters   the request parameters
	 * @return List       of RBACSecUserEntity
     */  
    private List getNewUserList(DBconnection pConn, IParameterProvider pParameters) {
        List ret = new ArrayList();
	
        // Each "hiddenlist" value is parsed as a long user id and loaded through
        // CMEESecUserFactory; a non-numeric value throws. When the parameter is absent, the result
        // is an empty list.
        String[] users = pParameters.getParameterValues("hiddenlist");	
        if (users != null) {
            for (int i = 0; i < users.length; i++) {
                ret.add(new RBACSecUserEntity(CMEESecUserFactory.getInstance().load(pConn, new Long(users[i])
                                                    .longValue())));		
            }
        }	
        return ret;
	}
	public void removeRoleFromCache(String id) {
		// The id is passed as a string to the sandbox, which removes that role type from its
		// cache.
		RBACHelper.getInstance().getSandbox().removeRoleTypeFromCache(id);
	}

}
