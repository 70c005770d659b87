package com.renrevik.enterprise.department.client;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.department.Department;
import com.renrevik.enterprise.department.DepartmentFacadeFactory;
import com.renrevik.enterprise.department.IDepartmentFacade;
import com.renrevik.geneva.errors.EntityException;

import java.util.List;

/**
 * Provides access to Department entities.
 */
public class DepartmentFacade implements IDepartmentFacade {

  /**
   * Returns the department information that matches the given department id.
   * @param pConn a database connection.
   * @param id    the department id to search for.
   * @return the department information that matches the given department id.
   */     
  public Department getDepartment(DBconnection pConn, long id){
    Department department = null;
    IDepartmentFacade departmentFacade = null;

    // Every method here asks the factory for a new delegate with the same argument 2 and forwards
    // the call to it unchanged, so this class keeps no state of its own. A change to that argument
    // has to be made in all five methods.
    departmentFacade = DepartmentFacadeFactory.getDepartmentFacade(DepartmentFacadeFactory.SERVER_DEPARTMENT_FACADE);

    // Whatever the delegate returns, including null, is handed back as it is.
    department = departmentFacade.getDepartment(pConn, id);

    return department;     
  }

  /**
   * Returns the list of all departments.
   * @param pConn a database connection.
   * @return the list of all departments.
   */     
  public List getDepartments(DBconnection pConn) {
    List departmentList = null;     
    IDepartmentFacade departmentFacade = null;

    departmentFacade = DepartmentFacadeFactory.getDepartmentFacade(DepartmentFacadeFactory.SERVER_DEPARTMENT_FACADE);

    departmentList = departmentFacade.getDepartments(pConn);

    return departmentList;     
  }
  /**
   * Returns the list of all departments associated with the given user.
   * @param pConn  a database connection.
   * @param userid the user id for which we want to find all departments
   * @return the list of all departments associated with the given user.
   */     
  public List getUserDepartments(DBconnection pConn, long userid) {
    List departmentList = null;     
    IDepartmentFacade departmentFacade = null;

    departmentFacade = DepartmentFacadeFactory.getDepartmentFacade(DepartmentFacadeFactory.SERVER_DEPARTMENT_FACADE);

    departmentList = departmentFacade.getUserDepartments(pConn, userid);

    return departmentList;     
  }

  /**
   * Saves the given department in the data source.
   * @param pConn      a database connection.
   * @param department the department to save.
   * @return The Department object reflecting the state of the department saved.
   * @exception EntityException If the department cannot be saved.
   */
	public Department saveDepartment(DBconnection pConn, Department department)
				throws EntityException {
    IDepartmentFacade departmentFacade = null;

    departmentFacade = DepartmentFacadeFactory.getDepartmentFacade(DepartmentFacadeFactory.SERVER_DEPARTMENT_FACADE);

		// The parameter is overwritten with the delegate's result, so callers must use the
		// returned Department. An EntityException from the delegate passes straight through.
		department = departmentFacade.saveDepartment(pConn, department);

    return department;
	}

  /**
   * Associate a user with given list of departments
   * @param pConn       a database connection.
   * @param userid      the user id to which we want to assign departments
   * @param departments the list of departments to assign to the given user
   */
	public void setUserDepartments(DBconnection pConn, long userid, List departments) {   
    IDepartmentFacade departmentFacade = null;

    departmentFacade = DepartmentFacadeFactory.getDepartmentFacade(DepartmentFacadeFactory.SERVER_DEPARTMENT_FACADE);

		// Any failure comes from the delegate; this method adds no handling of its own.
		departmentFacade.setUserDepartments(pConn, userid, departments);
    return;
	}
}
