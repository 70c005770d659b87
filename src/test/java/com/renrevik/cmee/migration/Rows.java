package com.renrevik.cmee.migration;

import com.renrevik.db.DBconnection;

import java.security.Permission;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.Callable;

/**
 * Prepares and reads rows of the test database for the migration and tool tests.
 */
public class Rows {

    /** Runs an insert, update or delete with parameters; returns the row count. */
    public static int sql(String pSql, Object... pArgs) throws Exception {
        DBconnection lConn = new DBconnection("Rows");
        try (PreparedStatement lStmt = lConn.getNativeConnection().getConnection().prepareStatement(pSql)) {
            for (int i = 0; i < pArgs.length; i++)
                lStmt.setObject(i + 1, pArgs[i]);
            return lStmt.executeUpdate();
        } finally {
            lConn.cleanup();
        }
    }

    /** The first column of the first row (large text as String), null when there is no row. */
    public static Object one(String pSql, Object... pArgs) throws Exception {
        DBconnection lConn = new DBconnection("Rows");
        try (PreparedStatement lStmt = lConn.getNativeConnection().getConnection().prepareStatement(pSql)) {
            for (int i = 0; i < pArgs.length; i++)
                lStmt.setObject(i + 1, pArgs[i]);
            try (ResultSet lRs = lStmt.executeQuery()) {
                if (!lRs.next())
                    return null;
                Object lValue = lRs.getObject(1);
                if (lValue instanceof java.sql.Blob)
                    return new String(lRs.getBytes(1), "UTF-8");
                return lValue instanceof java.sql.Clob ? lRs.getString(1) : lValue;
            }
        } finally {
            lConn.cleanup();
        }
    }

    /** Marks the java upgrade step (run order 35) unfinished and the upgrade in progress. */
    public static void upgradePending() throws Exception {
        sql("update productupgradestate set finisheddate=null where seq=0 and runorder=35");
        sql("update productversions set upgradeinprogress=1 where id=0");
    }

    /** Whether Migrate recorded the java step finished and the upgrade ended. */
    public static boolean upgradeDone() throws Exception {
        return one("select finisheddate from productupgradestate where seq=0 and runorder=35") != null
            && ((Number) one("select upgradeinprogress from productversions where id=0")).intValue() == 0;
    }

    /** Runs pMain with System.exit caught; returns the status it exits with, -1 when it returns. */
    public static int exitStatus(Callable<?> pMain) throws Exception {
        final int[] lStatus = {-1};
        SecurityManager lOld = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission pPerm) {
            }

            public void checkExit(int pStatus) {
                lStatus[0] = pStatus;
                throw new SecurityException("exit " + pStatus);
            }
        });
        try {
            pMain.call();
        } catch (SecurityException e) {
            // pMain called System.exit
        } finally {
            System.setSecurityManager(lOld);
        }
        return lStatus[0];
    }
}
