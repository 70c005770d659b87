package com.renrevik.enterprise.department;

import com.renrevik.enterprise.department.client.DepartmentFacadeConfiguration;
import com.renrevik.exception.LoggableException;

/**
 * DepartmentFacadeFactory is responsible for exposing a IDepartmentFacade
 * object, based on a setting. The factory will load objects from the
 * DepartmentFacadeConfiguration properties. It will have 2 flavors a client and
 * server flavor.
 *
 *
 */
public class DepartmentFacadeFactory {

    public static final int CLIENT_DEPARTMENT_FACADE = 1;
    public static final int SERVER_DEPARTMENT_FACADE = 2;

    /**
     * Returns a IDepartmentFacade object given a flag
     * 
     * @param departmentFacadeType Flag for the type of department facade to
     *            retrieve: CLIENT_DEPARTMENT_FACADE or SERVER_DEPARTMENT_FACADE
     * @return IDepartmentFacade instance
     */
    public static IDepartmentFacade getDepartmentFacade(int departmentFacadeType) throws LoggableException {

        IDepartmentFacade departmentFacade = null;

        try {
            String departmentFacadeClassname = null;
            // A type other than the two constants leaves the class name null, so Class.forName
            // fails below and that failure is rethrown as a LoggableException.
            switch (departmentFacadeType) {
                case CLIENT_DEPARTMENT_FACADE:
                    departmentFacadeClassname = DepartmentFacadeConfiguration.getInstance().getClientDepartmentFacadeClassname();
                    // An empty class name is treated the same as an absent property.
                    if (departmentFacadeClassname == null || departmentFacadeClassname.equalsIgnoreCase("")) {
                        throw new LoggableException("Missing property enterprise.clients-servers.departmentfacade.client.classname");
                    }
                    break;
                case SERVER_DEPARTMENT_FACADE:
                    departmentFacadeClassname = DepartmentFacadeConfiguration.getInstance().getServerDepartmentFacadeClassname();
                    if (departmentFacadeClassname == null || departmentFacadeClassname.equalsIgnoreCase("")) {
                        throw new LoggableException("Missing property enterprise.clients-servers.departmentfacade.server.classname");
                    }
                    break;
            }
            // The configured class needs a public no-argument constructor and must implement
            // IDepartmentFacade, or newInstance or the cast fails.
            departmentFacade = (IDepartmentFacade)Class.forName(departmentFacadeClassname).newInstance();
        } catch (Exception e) {
            // The missing-property exceptions thrown above land here too, so each failure is
            // logged once and rethrown wrapped with its message.
            LoggableException le = new LoggableException(e.getMessage(), e);
            le.log();
            throw le;
        }
        return departmentFacade;
    }
}
