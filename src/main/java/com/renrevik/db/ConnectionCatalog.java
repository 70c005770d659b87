package com.renrevik.db;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

/**
 * The connection settings, read from the classpath resource <code>/database.properties</code>:
 * keys driver, url, user and password. A catalog named N takes N.driver, N.url, N.user and
 * N.password where they are set, and the plain keys otherwise. Each catalog pools its JDBC
 * connections.
 */
public class ConnectionCatalog
{
    private static ConnectionCatalog sInstance = null;

    private Properties mProperties = new Properties();
    private Map mEntries = new HashMap();

    /**
     * @return the catalog, loading database.properties on the first call
     */
    public static synchronized ConnectionCatalog getInstance()
    {
        if (sInstance == null)
        {
            ConnectionCatalog lCatalog = new ConnectionCatalog();
            try (InputStream lIn = ConnectionCatalog.class.getResourceAsStream("/database.properties"))
            {
                if (lIn != null)
                    lCatalog.mProperties.load(lIn);
            }
            catch (Exception e)
            {
                throw new IllegalStateException("Unable to read /database.properties", e);
            }
            sInstance = lCatalog;
        }
        return sInstance;
    }

    /**
     * @param pName the catalog name, or null for the default catalog
     * @return the settings and pool of the catalog
     */
    public synchronized Entry get(String pName)
    {
        String lKey = (pName == null) ? "" : pName;
        Entry lEntry = (Entry) mEntries.get(lKey);
        if (lEntry == null)
        {
            lEntry = new Entry();
            lEntry.driver = property(lKey, "driver");
            lEntry.url = property(lKey, "url");
            lEntry.user = property(lKey, "user");
            lEntry.password = property(lKey, "password");
            mEntries.put(lKey, lEntry);
        }
        return lEntry;
    }

    private String property(String pName, String pKey)
    {
        return mProperties.getProperty(pName + "." + pKey, mProperties.getProperty(pKey));
    }

    /**
     * The settings of one catalog and its idle connections.
     */
    public static class Entry
    {
        /** JDBC driver class name */
        public String driver;
        String url;
        String user;
        String password;
        private LinkedList mIdle = new LinkedList();

        /**
         * @return an idle pooled connection, or a new one; in auto-commit mode
         */
        synchronized Connection open() throws SQLException
        {
            while (!mIdle.isEmpty())
            {
                Connection lConn = (Connection) mIdle.removeFirst();
                if (!lConn.isClosed())
                    return lConn;
            }
            if (url == null)
                throw new SQLException("No database url in /database.properties");
            try
            {
                if (driver != null)
                    Class.forName(driver);
            }
            catch (ClassNotFoundException e)
            {
                throw new SQLException("JDBC driver not found: " + driver, e);
            }
            return DriverManager.getConnection(url, user, password);
        }

        /**
         * Returns a connection to the pool, rolling back what it left uncommitted.
         */
        synchronized void release(Connection pConn)
        {
            try
            {
                if (!pConn.getAutoCommit())
                {
                    pConn.rollback();
                    pConn.setAutoCommit(true);
                }
                mIdle.addLast(pConn);
            }
            catch (SQLException e)
            {
                try
                {
                    pConn.close();
                }
                catch (SQLException e2)
                {
                }
            }
        }
    }
}
