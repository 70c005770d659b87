package com.renrevik.enterprise.department;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.util.interfaces.IDepartmentSynchronizer;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class synchronizes the association between departments and 
 * security users. On the basis of the input department names,
 * this class decides which departments needed to be associated with
 * the given user. Missing departments are either created or added to the
 * ENTSECDEPARTMENTS_TMP table for later processing.
 * 
 *
 **/
public class SecUserDepartmentSynchronizer implements IDepartmentSynchronizer {
    /**
     * Written as SOURCE, CREATEDBY and UPDATEBY in every temporary department row.
     */
    private static final String DATABASE_ID = "SecUserDepartmentSynchronizer";

    // ==================== Constructor ====================

    /**
     * Default Constructor.
     */
    public SecUserDepartmentSynchronizer() {
        super();
    }

    // ==================== Public Methods ====================

    /**
     * synch synchronizes the associated departments, for the given user,
     * according to the given list of departments.
     *
     * @param pSecUserId - user id for which departments must be synched.
     * @param pListDepartmentNames - list of department names with which user needs to be associated.
     * @param pAutoCreateDepartmentsIfMissing - should add missing departments if true.
     */
    public void synch(final DBconnection pConn, final long pSecUserId, final List pListDepartmentNames, final boolean pAutoCreateDepartmentsIfMissing) {

        SecUser lSecUser = null;

        Iterator lIterator = null;
        String lDepartmentName = null;
        Department lDepartment = null;
        List lListDepartments = null;

        try {

            // ===== First, retrieve the SecUser
            lSecUser = SecUserFactory.getInstance().load(pConn, pSecUserId);
            // An unknown user ends the call with no change and no error.
            if (lSecUser == null) {
                return;
            }

            // ===== Now iterate thru the Department names to process associations.
            lListDepartments = new LinkedList();
            lIterator = pListDepartmentNames.iterator();
            while (lIterator.hasNext()) {
                // Names are trimmed before lookup, so getByName matches regardless of surrounding
                // spaces and case.
                lDepartmentName = ((String)lIterator.next()).trim();
                // Check if the department exists.
                lDepartment = (Department)DepartmentFactory.getInstance().getByName(pConn, lDepartmentName);
                // Check if need to add missing departments.
                if (pAutoCreateDepartmentsIfMissing && lDepartment == null) {
                    Department lNewDepartment = new Department();
                    // Department does not exist, create it.
                    lNewDepartment = new Department();
                    lNewDepartment.setName(lDepartmentName);
                    lNewDepartment.setDescription("Auto Created");
                    // saveDepartment sets the new ID on lNewDepartment. The re-read below matches
                    // on getKey, and if it finds nothing the name goes to the temporary table.
                    DepartmentFactory.getInstance().saveDepartment(pConn, lNewDepartment);
                    // Now re-grab the new department.
                    lDepartment = (Department)DepartmentFactory.getInstance().get(pConn, lDepartmentName);
                }
                // Names neither found nor created are queued in ENTSECDEPARTMENTS_TMP and left out
                // of the user's departments.
                if (lDepartment != null) {
                    lListDepartments.add(lDepartment);
                } else {
                    // Add the missing department to a temp database table
                    insertTmpDepartment(pConn, lDepartmentName);
                }
            }

            // ===== Now set the department associations and save.
            lSecUser.setDepartments((Department[])lListDepartments.toArray(new Department[0]));
            SecUserFactory.getInstance().save(pConn, lSecUser);
        } catch (Exception e) {
            // Any failure, from user lookup to the final save, is rethrown as an unchecked
            // LoggableException.
            throw new LoggableException(e);
        }
    }

    // ==================== Protected Methods ====================

    /**
     * insertTmpDepartment
     *
     * @param pDepartmentName
     */
    protected void insertTmpDepartment(final DBconnection pConn, final String pDepartmentName) {
        final DBcursorEx lCursor = pConn.getNewCursor();
        final Date lDate = new Date();
        // Both dates use the same instant, and every value goes through lCursor.format.
        final String lSQLInsert = "INSERT INTO ENTSECDEPARTMENTS_TMP (NAME, SOURCE, CREATEDDATE, CREATEDBY, UPDATEDATE, UPDATEBY) VALUES(" + lCursor.format(pDepartmentName) + ", " + lCursor.format(DATABASE_ID) + ", " + lCursor.format(lDate) + ", "
                + lCursor.format(DATABASE_ID) + ", " + lCursor.format(lDate) + ", " + lCursor.format(DATABASE_ID) + ")";

        try {
            doSQL(lCursor, lSQLInsert);
        } catch (Exception e) {
            // A failed temporary insert is dropped so one bad name does not abort the
            // synchronization.
            return;// eat the error
        } finally {
            lCursor.cleanup();
        }
    }

    /**
     * doSQL
     *
     * @param pCursor
     * @param pSQL
     */
    protected void doSQL(final DBcursorEx pCursor, final String pSQL) {
        try {
            pCursor.doSQL(pSQL);
        } catch (Exception e) {
            throw new LoggableException(e);
        }
    }

}
