package com.renrevik.enterprise.department;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.errors.EntityException;

import java.util.List;

/**
 * DepartmentFacade is the centralized way to implement a facade to the
 * Department factory. DepartmentFacade will use a factory as a service to load,
 * store and get. The purpose of this class is to hide the implementation of the
 * factory from the client. This facade does not do any validation.
 */
public class DepartmentFacade implements IDepartmentFacade {

    /**
     * Default Constructor
     */
    public DepartmentFacade() {
    }

    // ==================== Public Methods ======================

    /**
     * Gets a department, given the ID
     * 
     * @return Department
     */
    public Department getDepartment(DBconnection pConn, long id) {
        // Goes straight to the factory singleton, which hands back a clone of the cached
        // department, so changing the result leaves the cache alone.
        return DepartmentFactory.getInstance().getDepartment(pConn, id);
    }

    /**
     * Gets a list of departments
     * 
     * @return List of departments
     */
    public List getDepartments(DBconnection pConn) {
        // Reads every department, inactive ones included, from the database on each call; this
        // list is never cached.
        return DepartmentFactory.getInstance().getDepartments(pConn);
    }

    /**
     * Get user departments
     * 
     * @return List of departments
     */
    public List getUserDepartments(DBconnection pConn, long userid) {
        return DepartmentFactory.getInstance().getUserDepartments(pConn, userid);
    }

    /**
     * Saves a department, adding or modifying, depending on the id
     * 
     * @param department The department to be saved
     * @return saved department
     */
    public Department saveDepartment(DBconnection pConn, Department department) throws EntityException {
        return DepartmentFactory.getInstance().saveDepartment(pConn, department);
    }

    /**
     * Sets a list of departments for a user
     * 
     * @param userid The user
     * @param departments The departments
     */
    public void setUserDepartments(DBconnection pConn, long userid, List departments) {
        // Replaces the user's whole set of departments; an empty list removes them all.
        DepartmentFactory.getInstance().setUserDepartments(pConn, userid, departments);
    }

}
