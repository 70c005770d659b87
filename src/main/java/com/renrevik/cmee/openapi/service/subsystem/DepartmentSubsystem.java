/*
 * Exposes create, read, update and query of departments to the open API. Each call opens its own
 * connection from the caller's auth token, checks the token and the user's security view or edit
 * right, then hands the work to the department factory. Writes follow a fixed order: build a
 * DeptName/DeptDesc map, apply it to an entity with modify, then save inside a transaction that is
 * committed before finally releases the connection. Failures become OpenAPIException, and entity
 * validation errors become an APIValidationException that lists a message for each field.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.openapi.query.DepartmentCriteria;
import com.renrevik.cmee.rbac.CMEEChecker;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.department.Department;
import com.renrevik.enterprise.department.DepartmentFactory;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.framework.exception.APIValidationException;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.errors.ErrorItem;
import com.renrevik.geneva.errors.ValidationException;
import com.renrevik.geneva.query.terms.SearchTerm;
import com.renrevik.util.Results;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DepartmentSubsystem extends SubsystemBase {
    // get Departmentfactory
    DepartmentFactory departmentFactory = null;

    // singleton
    protected static DepartmentSubsystem mInstance = null;

    // singleton accessor
    public static synchronized DepartmentSubsystem getInstance() {
        // The accessor is synchronized, so concurrent first calls cannot build two instances;
        // every later call returns the same one.
        if (mInstance == null)
            mInstance = new DepartmentSubsystem();
        return mInstance;
    }

    // private constructor
    private DepartmentSubsystem() {
        // The factory is fetched once here and shared by every call on this singleton.
        departmentFactory = DepartmentFactory.getInstance();
    }

    public Department departmentCreate(AuthTokenBean pAuthToken, String pName, String pDescription) throws APIValidationException, OpenAPIException {
        DBconnection lConn = null;
        Department lRet;
        try {
            // The edit-permission check just below needs this connection; finally releases it on
            // every path, including a rejected token.
            lConn = getConnection(pAuthToken);
            validateAuthToken(pAuthToken);
            validateCanEdit(lConn, getUser(pAuthToken));

            if (pName == null)
                throw new OpenAPIException(OAPIMessages.ERR_NULL_ARG);

            // A null description is stored as an empty string, while a null name is refused just
            // above.
            if (pDescription == null)
                pDescription = "";
            Map map = new HashMap();
            // The duplicate check goes through departmentRead, which opens a second connection of
            // its own and also demands view permission; any department getByName finds for this
            // name aborts the create before anything is saved.
            if (departmentRead(pAuthToken, pName) != null)
                throw new OpenAPIException(OAPIMessages.ERR_DEPARTMENT_DUPLICATE);
            Department lDepartment = new Department();
            map.put("DeptName", pName);
            map.put("DeptDesc", pDescription);

            // modify copies the map onto the new empty entity before any transaction is opened; a
            // ValidationException from it is turned into an APIValidationException below.
            departmentFactory.modify(lConn, lDepartment, map);
            // Only the save runs inside the transaction, and it is committed at once; lRet takes
            // the object the save returns.
            beginTransaction(lConn);
            lRet = departmentFactory.saveDepartment(lConn, lDepartment);
            commit(lConn);
        } catch (ValidationException e) {
            throw OAPIValExcFromValExc(e);
        } catch (EntityException e) {
            throw new OpenAPIException(e);
        } catch (OpenAPIException e) {
            throw e;
        } catch (RuntimeException e) {
            // Runtime and checked failures both map to the same cannot-create message and keep the
            // cause.
            throw new OpenAPIException(OAPIMessages.ERR_DEPARTMENT_CANNOT_CREATE, e);
        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_DEPARTMENT_CANNOT_CREATE, e);
        } finally {
            cleanupConnection(lConn);
        }

        return lRet;
    }

    public Department departmentRead(AuthTokenBean pAuthToken, String pKey) throws OpenAPIException {
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);
            validateAuthToken(pAuthToken);
            validateCanView(lConn, getUser(pAuthToken));
            // Returns null when no department has this name; departmentCreate relies on that null
            // to know the name is free.
            return (Department) departmentFactory.getByName(lConn, pKey);
        } catch (OpenAPIException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new OpenAPIException(OAPIMessages.ERR_DEPARTMENT_CANNOT_READ, e);
        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_DEPARTMENT_CANNOT_READ, e);
        } finally {
            cleanupConnection(lConn);
        }
    }

    public Department departmentUpdate(AuthTokenBean pAuthToken, Department pDepartment) throws OpenAPIException {
        DBconnection lConn = null;
        Department lRet;
        try {
            lConn = getConnection(pAuthToken);
            Map map = new HashMap();
            validateAuthToken(pAuthToken);
            validateCanEdit(lConn, getUser(pAuthToken));
            // The stored department is found by the ID in the incoming bean, so that ID must name
            // an existing department or the update is refused.
            Department origDept = departmentFactory.getDepartment(lConn, pDepartment.getID());

            if (origDept == null)
                throw new OpenAPIException(OAPIMessages.ERR_DEPARTMENT_MODIFY_NOT_ORIG);

            // Name and description from the bean both overwrite the stored values through modify,
            // so a caller must send both even to change only one.
            map.put("DeptName", pDepartment.getName());
            map.put("DeptDesc", pDepartment.getDescription());
            Department dept = (Department) departmentFactory.modify(lConn, origDept, map);
            beginTransaction(lConn);
            lRet = departmentFactory.saveDepartment(lConn, dept);
            commit(lConn);
            return lRet;
        } catch (ValidationException e) {
            throw OAPIValExcFromValExc(e);
        } catch (EntityException e) {
            throw new OpenAPIException(e);
        } catch (OpenAPIException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new OpenAPIException(OAPIMessages.ERR_DEPARTMENT_CANNOT_UPDATE, e);
        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_DEPARTMENT_CANNOT_UPDATE, e);
        } finally {
            cleanupConnection(lConn);
        }
    }

    /**
     * Convert a ValidationException into a APIValidationException
     */
    private APIValidationException OAPIValExcFromValExc(ValidationException e) {
        // Each key of the validation error map becomes one error in Results, carrying the
        // ErrorItem's message; an empty map yields an exception with no errors.
        Results results = new Results();
        Map errors = e.getErrorsMap();
        Iterator itr = errors.keySet().iterator();
        while (itr.hasNext()) {
            String key = (String) itr.next();
            ErrorItem error = (ErrorItem) errors.get(key);
            results.addError(key, error.getMessage());
        }
        return new APIValidationException(8506, results);
    }

    public Department[] departmentQuery(AuthTokenBean pAuthToken, DepartmentCriteria pCriteria) throws OpenAPIException {
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);
            // Defaults to the empty string, and indexOf("") is 0, so with null criteria every
            // department matches.
            String name = "";
            Department dept;
            Iterator itr;
            ArrayList depts = new ArrayList();

            validateAuthToken(pAuthToken);
            validateCanView(lConn, getUser(pAuthToken));
            if (pCriteria != null) {
                name = pCriteria.getNameCriteria();
                SearchTerm[] searchTerms = pCriteria.getSearchTerms();
                // Only the criteria's name value filters results; a search term whose key is not
                // name, in any case, is logged and otherwise ignored.
                for (int i = 0; i < searchTerms.length; i++) {
                    if (!(searchTerms[i].getKey().equalsIgnoreCase("name")))
                        DebugLog.getInstance().log("departmentQuery is unable to understand the search term \"" + searchTerms[i].getKey() + "\"");
                }
            }
            itr = DepartmentFactory.getInstance().getDepartments(lConn).iterator();

            while (itr.hasNext()) {
                dept = (Department) itr.next();
                // Case-insensitive substring match: criteria "eng" against "Engineering" gives
                // "engineering".indexOf("eng") = 0, so it is kept, while "Sales" gives -1 and is
                // dropped.
                if (dept.getName().toLowerCase().indexOf(name.toLowerCase()) > -1)
                    depts.add(dept);
            }
            // No matches yield a zero-length array, not null.
            return (Department[]) depts.toArray(new Department[0]);
        } catch (OpenAPIException oex) {
            throw oex;
        } catch (RuntimeException e) {
            throw new OpenAPIException(OAPIMessages.ERR_DEPARTMENT_CANNOT_QUERY, e);
        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_DEPARTMENT_CANNOT_QUERY, e);
        } finally {
            cleanupConnection(lConn);
        }
    }

    // validate roles
    private void validateCanView(DBconnection pConn, ISecUser user) throws OpenAPIException {
        try {
            // View and edit here use the security-level rights; a denial keeps its own message,
            // while any failure of the check itself becomes a cannot-check-permissions error.
            if (!CMEEChecker.canViewSecurity(pConn, user))
                throw new OpenAPIException(OAPIMessages.ERR_DEPARTMENT_USER_CANNOT_VIEW);
        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_DEPARTMENT_CANNOT_CHECK_PERMISSIONS, e);
        }
    }

    private void validateCanEdit(DBconnection pConn, ISecUser user) throws OpenAPIException {
        try {
            if (!CMEEChecker.canEditSecurity(pConn, user))
                throw new OpenAPIException(OAPIMessages.ERR_DEPARTMENT_USER_CANNOT_EDIT);
        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            throw new OpenAPIException(OAPIMessages.ERR_DEPARTMENT_CANNOT_CHECK_PERMISSIONS, e);
        }
    }
}
