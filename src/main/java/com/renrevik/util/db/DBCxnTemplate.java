package com.renrevik.util.db;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.log4j.Category;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  Simplify operations that require a database connection.
 */

public abstract class DBCxnTemplate
{
    /**
     * Only USE_TRANSACTION starts a transaction; any other value returned by enableTransaction
     * runs without one.
     */
    protected static final int USE_TRANSACTION = 10;
    protected static final int NO_TRANSACTION = 20;
  
    // Name used to connect to the DB
    private String mCxnName;
    private DBconnection mCxn = null;
    private List mCursors = new ArrayList();
    // Needed for log4j logging
    private Category mLog;
  
    public DBCxnTemplate(String cxnname)
    {
        mLog = Category.getInstance(this.getClass());
        mCxnName = cxnname;
    }
  
  
    // Derived classes override this method to do their work
    protected abstract void doWork() throws Exception;
  
    // Derived classes return USE_TRANSACTION or NO_TRANSACTION
    protected abstract int enableTransaction();
    
  
    protected DBconnection getConnection()
    {
        return mCxn;
    }
  
    // Override in derived class to do custom error processing
    // return true if exception is to be re-thrown.
    protected boolean onException(Exception e)
    {
        // By default, we re-throw the exception
        return true;
    }
  
    // Override in derived class to do custom error processing
    protected void onThrowable(Throwable t)
    {
    }
  
    /**
     * Valid only while run() holds a connection; outside run mCxn is null. Cursors made here are
     * cleaned up in run's finally block.
     */
    private DBcursorEx getCursor(String cursorname) 
    {
        DBcursorEx cursor = mCxn.getNewCursor(cursorname);
        mCursors.add(cursor);
        return cursor;
    }

    //exposes a simple call to run that will swallow errors.
    public void run_no_exceptions() {
        try
        {
            run();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Opens a new connection on every call. After doWork it commits if a transaction is active,
     * and it always releases cursors and the connection. It returns normally when onException
     * returns false or when a non-Exception Throwable occurs.
     */
    public void run() throws Exception 
    {
        try
        {
            mCxn = new DBconnection(mCxnName);
            if (enableTransaction() == USE_TRANSACTION)
            {
                mCxn.getNativeConnection().beginTransaction();
            }
                
            doWork();
           
            // Commits only if a transaction is active, so NO_TRANSACTION work is never committed
            // here.
            if ( mCxn != null &&
                 mCxn.getNativeConnection().getTransaction() != null )
            {
                mCxn.getNativeConnection().commit();
            }
        }
        catch (SQLException e)
        {
            mLog.error("SQL Exception thrown: " + e.getMessage(), e);

            if (onException(e))
                throw(e);
            else
                e.printStackTrace();
        }
        catch (Exception e)
        {
            mLog.error("Exception thrown: " + e.getMessage(), e);

            if (onException(e))
                throw(e);
            else
                e.printStackTrace();
        }
        catch (Throwable t)
        {
            // Throwables that are not Exceptions are never rethrown; only onThrowable sees them.
            mLog.error("Throwable thrown: " + t.getMessage(), t);
            onThrowable(t);
        }
        finally
        {
            // Clean-up explicitly added cursors
            if (mCursors.size() > 0)
            {
                Iterator itr = mCursors.iterator();
                while (itr.hasNext())
                {
                    DBcursorEx cursor = (DBcursorEx)itr.next();
                    cursor.cleanup();
                }
            }
      
            // If an error occurred and a transaction was in progress,
            //  roll-back changes
            try
            {
                // This also runs after a successful commit, so it rolls back only when
                // getTransaction() still reports a transaction. A rollback failure is logged, not
                // thrown.
                if ( mCxn != null && 
                     mCxn.getNativeConnection().getTransaction() != null )
                {
                    mCxn.getNativeConnection().rollback();
                }
            }
            catch (SQLException e1)
            {
                mLog.warn("Error rolling back transaction: " + e1.getMessage(), 
                          e1);
            }
      
            // Cleanup comes last so cursors and rollback still have a live connection.
            if (mCxn != null)
            {      
                mCxn.cleanup();
                mCxn = null;
            }
        }
    }
}
