package com.renrevik.enterprise.department;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.IEntityFactory;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.errors.ErrorItem;
import com.renrevik.geneva.errors.ErrorsMap;
import com.renrevik.geneva.errors.ValidationException;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The DepartmentFactory creates and manages department objects.
 *
 *
 */
public class DepartmentFactory implements IEntityFactory {
    /**
     * Keyed by the department ID as a Long and scoped to the caller's transaction; a null
     * connection passes a null transaction.
     */
    protected ICache cache = CacheFactory.getInstance().getNewCache("Departments");
    private static DepartmentFactory instance;
    private static DepartmentFactory testing_instance = null;

    /**
     * Constructor
     */
    private DepartmentFactory() {
    }

    /**
     * Remove a Department from the cache
     */
    public synchronized void removeFromCache(DBconnection pConn, Object key) {
        cache.remove(pConn == null ? null : pConn.getTransaction(), key);
    }

    /**
     * Add a Department to the cache
     */
    protected synchronized void addToCache(DBconnection pConn, Object key, Object value) {
        // Null keys or values are never cached. The cmee.server.cache.departments setting is read
        // on every add, so turning it off stops new entries while removals still run.
        if (key == null || value == null) {
            return;
        }
        if (!SettingsBroker.getInstance().getBooleanSetting("cmee.server.cache.departments")) {
            return;
        }
        cache.put(pConn == null ? null : pConn.getTransaction(), key, value);
    }

    /**
     * Gets an instance
     * 
     * @return department factory
     */
    public synchronized static DepartmentFactory getInstance() {
        // Synchronized so concurrent first calls still create only one factory.
        if (instance == null) {
            instance = new DepartmentFactory();
        }
        return instance;
    }

    /**
     * Saves a department, adding or modifying, depending on the id
     * 
     * @param department The department to be saved
     * @return return saved department
     */
    public Department saveDepartment(DBconnection connection, Department department) throws EntityException, LoggableException {
        DBcursorEx cursor = null;
        DBcursorEx prepCursor = null;
        try {
            cursor = connection.getNewCursor("SystemConfig");
            // A new row is created only for ID 0 with a non-empty name, and the name must not be
            // null. An ID-0 department with an empty name gets no row.
            if (department.getID() == 0 && (department.getName().length() > 0)) {
                department.setID(connection.getNextID("DEPARTMENTS"));
                // Only the ID is inserted; the update below fills in the other columns, so new and
                // existing departments share one write path.
                String sql = "insert into departments (id) values (" + cursor.format(department.getID()) + ")";
                department.setOverWriteFlag(true);
                // Exactly one inserted row is expected; anything else aborts before the update.
                if (cursor.doSQL(sql) != 1) {
                    throw new SQLException(sql + " failed");
                }
            }

            // updateddate comes from the database clock through the JDBC NOW() escape, not from
            // the Department object.
            String sql = "update departments set name=?, description=?, updateddate={fn NOW()} where id=?";
            prepCursor = connection.getNativeConnection().prepareCursor(sql);
            prepCursor.setString(1, department.getName());
            prepCursor.setString(2, department.getDescription());
            prepCursor.setLong(3, department.getID());
            // The cached copy is dropped after the write so the next getDepartment reloads the
            // saved values.
            prepCursor.doSQL();
            // remove it from the cache
            removeFromCache(connection, new Long(department.getID()));
        } catch (SQLException e) {
            // Only SQLException is logged and wrapped; both cursors are released in the finally
            // block either way.
            LoggableException le = new LoggableException(e);
            le.log();
            throw le;
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
            if (prepCursor != null) {
                prepCursor.cleanup();
            }
        }
        return department;
    }

    // *****************************************************
    // IEntityFactory functions
    // *****************************************************
    /**
     * Gets a department, given the ID
     * 
     * @param pConn The connection
     * @param id The department id
     * @return the Department
     */
    public IEntity get(DBconnection pConn, long id) {
        return getDepartment(pConn, id);
    }

    /**
     * Gets a department, given the key
     * 
     * @param pConn The connection
     * @param key The department key
     * @return the Department
     */
    public IEntity get(DBconnection pConn, String key) {
        try {
            // Linear scan over a fresh load of all departments, matching getKey
            // case-insensitively. A load failure is printed and yields null, the same as no match.
            List depts = getDepartments(pConn);
            Iterator i = depts.iterator();
            while (i.hasNext()) {
                Department dept = (Department)i.next();
                if (dept.getKey().equalsIgnoreCase(key)) {
                    return dept;
                }
            }
        } catch (LoggableException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets a department, given the name
     * 
     * @param pConn The connection
     * @param key The department name
     * @return the Department
     */
    public IEntity getByName(DBconnection pConn, String key) {
        // Null names give null. The name is trimmed and compared case-insensitively, so " sales "
        // finds "Sales". Inactive departments match too, since getDepartments does not filter
        // them.
        if (key == null) {
            return null;
        }
        // trim the key
        key = key.trim();
        try {
            List depts = getDepartments(pConn);
            Iterator i = depts.iterator();
            while (i.hasNext()) {
                Department dept = (Department)i.next();
                if (dept.getName().equalsIgnoreCase(key)) {
                    return dept;
                }
            }
        } catch (LoggableException e) {
            e.printStackTrace();
        }
        return null;
    }

    // *****************************************************
    // DepartmentFactory specific functions
    // *****************************************************
    /**
     * Gets a department, given the ID
     * 
     * @param id The department id
     * @return the Department
     */
    public Department getDepartment(DBconnection connection, long id) {
        Department department = null;
        Long key = new Long(id);
        // check the cache
        department = (Department)cache.get(connection == null ? null : connection.getTransaction(), key);
        if (department == null) {
            department = loadDepartment(connection, id);
            // An ID found nowhere is not cached, so every lookup of an unknown ID queries the
            // database again.
            if (department == null) {
                return null;
            }
            addToCache(connection, key, department);
        }
        // A clone is returned on both paths so callers cannot change the cached instance.
        return (Department)department.clone();
    }

    /**
     * loadDepartment a department. The department is loaded from the DB every time.
     * 
     * @param id The department id
     * @return the Department
     */
    public Department loadDepartment(DBconnection connection, long id) {
        Department department = null;
        DBcursorEx cursor = null;
        try {
            cursor = connection.getNewCursor();
            // The ID is a long, so concatenating it cannot alter the statement text. If several
            // rows came back, the last one would win.
            String sql = "select id, name, updateddate, description, inactive from departments " + " where id=" + id;
            boolean rc = cursor.doSelect(sql);
            while (rc && cursor.fetch()) {
                department = new Department();
                department.setID(Long.parseLong(cursor.getString("id")));
                department.setName(cursor.getString("name"));
                department.setUpdatedDate(cursor.getDate("updateddate"));
                department.setDescription(cursor.getString("description"));
                department.setActive(!cursor.getBoolean("inactive"));
            }
        } catch (Exception e) {
            // Any error is logged and swallowed, so callers see null exactly as for a missing ID.
            LoggableException le = new LoggableException(e);
            le.log();
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
        }
        return department;
    }

    /**
     * Gets a list of departments
     * 
     * @return List of Department objects
     */
    public List getDepartments(DBconnection connection) throws LoggableException {
        List departments = new ArrayList();
        DBcursorEx cursor = null;
        try {
            cursor = connection.getNewCursor("DepartmentLoadFactory");
            // Sorting on the lowercased name gives a case-insensitive alphabetical order, e.g.
            // "apple" before "Banana".
            String sql = "select id, name, description, updateddate, inactive, {fn LCASE(name)} from departments order by {fn LCASE(name)}";
            boolean rc = cursor.doSelect(sql);
            while (rc && cursor.fetch()) {
                Department department = new Department();
                department.setID(Long.parseLong(cursor.getString("id")));
                department.setName(cursor.getString("name"));
                department.setDescription(cursor.getString("description"));
                department.setUpdatedDate(cursor.getDate("updateddate"));
                department.setActive(!cursor.getBoolean("inactive"));
                departments.add(department);
            }
        } catch (SQLException se) {
            LoggableException le = new LoggableException(se);
            le.log();
            throw le;
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
        }
        return departments;
    }

    /**
     * Get user departments
     * 
     * @param userid The user
     * @return List of departments
     */
    public List getUserDepartments(DBconnection conn, long userid) throws LoggableException {
        List departments = new ArrayList();
        DBcursorEx cursor = null;
        try {
            cursor = conn.getNewCursor("DepartmentFactory");
            // Only departments linked through userdepartments are returned, ordered by lowercased
            // name like getDepartments.
            String sql = "select userdepartments.departmentid, departments.updateddate, " + "departments.name, departments.description, departments.inactive, {fn LCASE(name)} from userdepartments, departments " +    "where userdepartments.userid="
                    + cursor.format(userid) + " and userdepartments.departmentid = departments.id order by {fn LCASE(name)}";
            boolean rc = cursor.doSelect(sql);
            while (rc && cursor.fetch()) {
                Department department = new Department();
                department.setID(cursor.getLong("departmentid"));
                department.setUpdatedDate(cursor.getDate("updateddate"));
                department.setName(cursor.getString("name"));
                department.setDescription(cursor.getString("description"));
                department.setActive(!cursor.getBoolean("inactive"));
                departments.add(department);
            }
        } catch (SQLException se) {
            LoggableException le = new LoggableException(se);
            le.log();
            throw le;
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
        }
        return departments;
    }

    /**
     * Sets a list of departments for a user
     * 
     * @param userid The user
     * @param departments the departments
     */
    public void setUserDepartments(DBconnection conn, long userid, List departments) throws LoggableException {
        DBcursorEx cursor = null;
        try {
            cursor = conn.getNewCursor("DepartmentFactory");
            // Delete then reinsert: the list replaces the user's associations entirely, an empty
            // list leaves none, and a repeated department is inserted twice.
            String sql = "delete from userdepartments where userid=" + userid;
            cursor.doSQL(sql);
            for (int i = 0; i < departments.size(); i++) {
                Department department = (Department)departments.get(i);
                sql = "insert into userdepartments (userid, departmentid) " + "values (" + userid + ", " + department.getID() + ")";
                cursor.doSQL(sql);
            }
        } catch (SQLException se) {
            LoggableException le = new LoggableException(se);
            le.log();
            throw le;
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
        }
    }

    /**
     * setTestingFactory allocates the singleton for testing.
     * 
     * @param fac The factory to use for the test
     */
    public DepartmentFactory setTestingFactory(DepartmentFactory fac) {
        DepartmentFactory temp = testing_instance;
        testing_instance = fac;
        return temp;
    }

    /**
     * Release the testing factory and fall back to the previous factory or normal processing.
     */
    public void revokeTestingFactory() {
        testing_instance = null;
    }

    /**
     * modify
     * 
     * @param pConn
     * @param pEntity
     * @param pParameters
     * @return IEntity
     * @throws EntityException
     */
    public IEntity modify(DBconnection pConn, IEntity pEntity, Map pParameters) throws EntityException {
        Department dept = (Department)pEntity;
        ErrorsMap lErrorsMap = new ErrorsMap();

        // Reads the form fields DeptName and DeptDesc; other keys are ignored.
        String lName = (String)pParameters.get("DeptName");
        String lDescription = (String)pParameters.get("DeptDesc");

        if (lName == null || lName.length() == 0) {
            lErrorsMap.put("name", new ErrorItem("name", "You must enter a department name", lName));
        }

        // The first character must be a letter or digit, so "-HR" is rejected while "2nd Floor"
        // passes.
        if (lName != null && lName.length() > 0 && !Character.isLetterOrDigit(lName.charAt(0))) {
            lErrorsMap.put("name", new ErrorItem("name", "Must start with alphanumeric character", lName));
        }

        // If the name changed, ensure this is a unique name
        if (lName != null && !lName.equals(dept.getName())) {
            Department oldDept = (Department)getByName(pConn, lName);
            if (oldDept != null && oldDept.getID() != dept.getID()) {
                lErrorsMap.put("name", new ErrorItem("name", "The department already exists", lName));
                lName = dept.getName();
            }
        }

        // Over 4000 characters is reported, e.g. a 4001-character description fails.
        if (lDescription != null && lDescription.length() > 4000) {
            lErrorsMap.put("DeptDesc", new ErrorItem("DeptDesc", "The description is limited to 4000 characters", lDescription));
        }

        // The entity is updated even when errors were found, and the ValidationException carries
        // it back. The description is set from the raw parameter regardless of its length.
        dept.setName(lName);
        dept.setDescription((String)pParameters.get("DeptDesc"));
        if (lErrorsMap.size() > 0) {
            throw new ValidationException(lErrorsMap, dept);
        }
        return dept;
    }

    /**
     * exists
     * 
     * @param pConn
     * @param id
     * @return boolean
     * @throws Exception
     */
    public boolean exists(DBconnection pConn, long id) throws Exception {
        throw new UnsupportedOperationException("This entity factory does not support exists");
    }

    /**
     * getEmptyEntity
     * 
     * @return IEntity
     */
    public IEntity getEmptyEntity() {
        // Name and description start empty rather than null, which saveDepartment relies on when
        // it checks the name length.
        Department dept = new Department();
        dept.setName("");
        dept.setDescription("");
        return dept;
    }

    /**
     * modify
     * 
     * @param pConn
     * @param pLinkedEntity
     * @param pParameters
     * @return IEntity
     * @throws EntityException
     */
    public IEntity modify(DBconnection pConn, ILinkedEntity pLinkedEntity, IParameterProvider pParameters) throws EntityException {
        return modify(pConn, pLinkedEntity.getEntity(), DepartmentFactory.convertToMap(pParameters));
    }

    /**
     * getAllEntities
     * 
     * @param pConn
     * @return List
     * @throws EntityException
     */
    public List getAllEntities(DBconnection pConn) throws EntityException {
        throw new UnsupportedOperationException("This entity factory does not support getAllEntities");
    }

    /**
     * removeFromIndex
     * 
     * @param pConn
     * @param id
     * @throws EntityException
     */
    public void removeFromIndex(DBconnection pConn, long id) throws EntityException {
        throw new UnsupportedOperationException("This entity factory does not support removeFromIndex");
    }

    /**
     * addToIndex
     * 
     * @param entity
     * @throws EntityException
     */
    public void addToIndex(IEntity entity) throws EntityException {
        throw new UnsupportedOperationException("This entity factory does not support addToIndex");
    }

    /**
     * replaceInIndex
     * 
     * @param entity
     * @throws EntityException
     */
    public void replaceInIndex(IEntity entity) throws EntityException {
        throw new UnsupportedOperationException("This entity factory does not support replaceInIndex");
    }

    /**
     * save
     * 
     * @param pConn
     * @param entity
     * @return IEntity
     * @throws EntityException
     */
    public IEntity save(DBconnection pConn, IEntity entity) throws EntityException {
        throw new UnsupportedOperationException(this.getClass().getName() + "::save(DBconnection, entity) not implemented");
    }

    /**
     * save
     * 
     * @param pConn
     * @param parameters
     * @return IEntity
     * @throws EntityException
     */
    public IEntity save(DBconnection pConn, IParameterProvider parameters) throws EntityException {
        throw new UnsupportedOperationException(this.getClass().getName() + "::modify(DBconnection, IParameterProvider) not implemented");
    }

    /**
     * save
     * 
     * @param pConn
     * @param pLinkedEntity
     * @return IEntity
     * @throws EntityException
     */
    public IEntity save(DBconnection pConn, ILinkedEntity pLinkedEntity) throws EntityException {
        throw new UnsupportedOperationException(this.getClass().getName() + "::save(DBconnection, ILinkedEntity) not implemented");
    }

    /**
     * remove
     * 
     * @param pConn
     * @param id
     * @throws EntityException
     */
    public void remove(DBconnection pConn, long id) throws EntityException {
        throw new UnsupportedOperationException("This entity factory does not support remove(DBconnection, long)");
    }

    /**
     * get
     * 
     * @param pConn
     * @param pParameters
     * @return List
     */
    public List get(DBconnection pConn, IParameterProvider pParameters) throws EntityException {
        throw new UnsupportedOperationException("This entity factory does not support get(IParameterProvider pParameters)");
    }

    /**
     * Function for deleting departments by marking them inactive
     * @param pDepartment Department to be deleted
     * @return boolean If successful, return true.
     * @exception Exception Thrown if delete fails.
     */
    public boolean delete(Department pDepartment, DBconnection connection) throws Exception {
        DBcursorEx cursor = connection.getNewCursor(getClass().getName());
        // Delete this department
        String sql = "";
        if (pDepartment == null) {
            throw new Exception("Invalid.");
        }
        try {
            // Deleting only sets inactive=1. The row stays, so the department still appears in
            // getDepartments and name lookups.
            sql = "UPDATE departments SET inactive=1 WHERE id = " + pDepartment.getID();
            cursor.doSQL(sql);

            removeFromCache(connection, new Long(pDepartment.getID()));
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
        }
        return true;
    }

    /**
     * convertToMap
     * 
     * @param pProvider
     * @return Map
     */
    private static Map convertToMap(final IParameterProvider pProvider) {
        // A name listed twice keeps the value read last.
        final Map lRet = new HashMap();
        Iterator lNames = null;
        String lName = null;
        lNames = pProvider.getParameterNames();
        while (lNames.hasNext()) {
            lName = (String)lNames.next();
            lRet.put(lName, pProvider.getParameter(lName));
        }
        return lRet;
    }

}
