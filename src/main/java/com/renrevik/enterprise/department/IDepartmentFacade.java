package com.renrevik.enterprise.department;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.errors.EntityException;

import java.util.List;

/**
 * IDepartmentFacade is the interface to DepartmentFacade. DepartmentFacade will
 * use a factory as a service to load, store and get. The purpose of this class
 * is to hide the implementation of the factory from the client. This facade
 * does not do any validation.
 */
public interface IDepartmentFacade {

    /**
     * Gets a department, given the ID
     * 
     * @return Department
     */
    public Department getDepartment(DBconnection pConn, long id);

    /**
     * Gets a list of departments
     * 
     * @return List of departments
     */
    public List getDepartments(DBconnection pConn);

    /**
     * Get user departments
     * 
     * @return List of departments
     */
    public List getUserDepartments(DBconnection pConn, long userid);

    /**
     * Saves a department, adding or modifying, depending on the id
     * 
     * @param department The department to be saved
     * @return saved department
     */
    public Department saveDepartment(DBconnection pConn, Department department) throws EntityException;

    /**
     * Sets a list of departments for a user
     * 
     * @param userid The user
     * @param departments The departments
     */
    public void setUserDepartments(DBconnection pConn, long userid, List departments);

}
