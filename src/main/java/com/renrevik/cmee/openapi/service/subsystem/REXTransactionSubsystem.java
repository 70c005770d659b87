package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.NameValue;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.openapi.service.subsystem.impexp.JobManager;
import com.renrevik.db.DBconnection;
import com.renrevik.db.IConnectionIndicator;
import com.renrevik.db.ITransactionKey;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.databeans.JobFactory;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.log4j.Category;
import com.renrevik.util.HashMapList;

import java.sql.SQLException;
import java.util.List;

/**
 * Cross call transaction support.
 */
public class REXTransactionSubsystem extends SubsystemBase
{
  /**
   * Argument name read by beginTransaction. Its first value is parsed as a boolean, and events
   * fire when the argument is absent.
   */
  public static String ARG_FIRE_EVENTS = "FIRE_EVENTS";
  
  protected static REXTransactionSubsystem mInstance = null;

  protected static Category sLog = Category.getInstance(REXTransactionSubsystem.class.getName());

  /**
   * @return an instance of this Subsystem object.
   */
  public static synchronized REXTransactionSubsystem getInstance()
  {
    if (mInstance == null)
      mInstance = new REXTransactionSubsystem();
    return mInstance;
  }

  /**
   * Create a lookup map of the name/values from the passed array of NameValue objects.
   * @param pArgs the name/value pairs, may be null
   * @return map of the array of name values from the array
   */
  public static HashMapList createHashMapList(NameValue[] pArgs)
  {
    // Values come back as lists, and beginTransaction reads the first element. A null array gives
    // an empty map.
    HashMapList lRet = new HashMapList();
    if (pArgs != null)
    {
      for (int i = 0; i < pArgs.length; i++)
      {
        lRet.put(pArgs[i].getName(), pArgs[i].getValue());
      }
    }
    return lRet;
  }
  
  /**
   * Begins a cross call transaction.
   * @param pAuthToken A valid authentication token.
   * @throws OpenAPIException on a processing failure.
   */
  public void beginTransaction(AuthTokenBean pAuthToken) throws OpenAPIException
  {
    this.beginTransaction(pAuthToken, null);
  }
  
  /**
   * Begins a cross call transaction.
   */
  public synchronized void beginTransaction(AuthTokenBean pAuthToken, NameValue[] pArgs) throws OpenAPIException
  {
    DBconnection lJobMonitorConnection = null;
    DBconnection lTxConn = null;
    JobBean lNewJob = null;
    boolean lBegun = false;
    validateAuthToken(pAuthToken);
    try
    {
      // Job records are read and written on a connection separate from the transactional one.
      lJobMonitorConnection = new DBconnection("JobMonitorConnection");
      
      //Only one transaction may run at a time, so detect any that is already running
      final AuthTokenBean lAuthToken = pAuthToken;
      // Loads job records of the same type, 5, that is used for the job created below. Any record
      // in state "running" refuses the begin with 16007.
      JobBean[] lExistingTransactions = JobFactory.getInstance().loadAll(
          lJobMonitorConnection, JobBean.TYPE_REX_TRANSACTION, false);
      
      //check that no other transactions are running
      for (int i = 0; i < lExistingTransactions.length; i++)
      {
        if (lExistingTransactions[i].getState().equals("running"))
        {
          sLog.debug("Detected transaction currently executing.  i=" + i + ", T.id=" +
              lExistingTransactions[i].getID() + ", T.state=" + lExistingTransactions[i].getState());
          throw new OpenAPIException(OAPIMessages.ERR_TRANSACTION_BEGIN_DENIED);
        }
      }
      
      //Create a new DBconnection and establish  job record before attempting to beginTransaction()
      final DBconnection lConn = new DBconnection("CrossCallTransactionSubsystem::beginTransaction", pAuthToken);
      if (!lConn.isInREXTransaction())
        lTxConn = lConn;
      // The job is saved as running before the transaction starts. Its ID becomes the indicator ID
      // that commit, rollback and the NOOP use to find this record.
      final JobBean lJobBean = JobManager.getInstance().createNewJobBean(pAuthToken._getUserID(),
          pAuthToken.getToken(), JobBean.TYPE_REX_TRANSACTION);
      lJobBean.setState("running");
      JobFactory.getInstance().save(lJobMonitorConnection, lJobBean);
      lNewJob = lJobBean;
      
      if (lConn.isInREXTransaction())
        throw new OpenAPIException(
            OAPIMessages.ERR_TRANSACTION_ALREADY_IN_TRANSACTION, 
            "ERROR", new String[] {"begin"});
      
      //Grab the fire events argument
      HashMapList lHashMapList = createHashMapList(pArgs);
      // The value defaults to true when the argument is missing. Any value other than "true",
      // ignoring case, parses as false.
      boolean lFireEvents = (lHashMapList.containsKey(ARG_FIRE_EVENTS)) ? Boolean.parseBoolean((String)((List)lHashMapList.get(ARG_FIRE_EVENTS)).get(0)) : true;
      
      // it's OK now to begin the transaction
      lConn.getNativeConnection().beginTransaction(lFireEvents);
      // The indicator binds this connection, the job ID and the token as the key. Later calls made
      // with the same token reach this transaction through it.
      lConn.makeREXTransaction(new IConnectionIndicator() {
          int mThreadID = 0;
          public DBconnection getConnection() throws SQLException {
              return lConn;
          }
          public long getID() {
              return lJobBean.getID();
          }

          public ITransactionKey getKey() {
              return lAuthToken;
          }

          public void setThreadID(int pThreadID) {
              this.mThreadID = pThreadID;
          }
          
          public int getThreadID() {
              return mThreadID;
          }
      });
      lBegun = true;
    } catch (OpenAPIException oapie)
    {
      throw oapie;
    } catch (Exception e)
    {
      throw new OpenAPIException(OAPIMessages.ERR_TRANSACTION_CANNOT_START_TRANSACTION, e);
    } finally {
            // The job-monitor connection is released here. Once bound, lConn stays open to carry the
            // transaction across calls.
            if (!lBegun)
            {
              if (lNewJob != null)
              {
                try
                {
                  lNewJob.setState("failed");
                  JobFactory.getInstance().save(lJobMonitorConnection, lNewJob);
                } catch (Exception e2)
                {
                  sLog.debug("Unable to mark transaction job failed. T.id=" + lNewJob.getID());
                }
              }
              if (lTxConn != null) lTxConn.cleanup();
            }
            if (lJobMonitorConnection != null) lJobMonitorConnection.cleanup();
        }
    
  }

  /**
   * Commits a cross call transaction.
   */
  public void commit(AuthTokenBean pAuthToken) throws OpenAPIException
  {
    DBconnection lJobMonitorConnection = null;
    validateAuthToken(pAuthToken);
    DBconnection lConn = null;
    try
    {
      lJobMonitorConnection = new DBconnection("JobMonitorConnection");

      lConn = new DBconnection("CrossCallTransactionSubsystem::commit", pAuthToken);
      if (!lConn.isInREXTransaction())
        throw new OpenAPIException(OAPIMessages.ERR_TRANSACTION_NOT_IN_TRANSACTION, 
            "ERROR", "commit");
      // The commit comes before the job update. If the job update fails, the data is already
      // committed but error 16000 is reported.
      lConn.getNativeConnection().commit();
      // Update the job record to commit state
      JobBean lJob = JobFactory.getInstance().load(lJobMonitorConnection,
          lConn.getConnectionIndicator().getID());
      lJob.setState("completed");
      JobFactory.getInstance().save(lJobMonitorConnection, lJob);
    } catch (OpenAPIException e)
    {
      throw e;
    } catch (Exception e)
    {
      throw new OpenAPIException(OAPIMessages.ERR_TRANSACTION_CANNOT_COMMIT, e);
    } finally
    {
      // Cross-call state is cleared and the connection released whether or not the commit
      // succeeded, so a failed commit cannot be retried.
      if (lConn != null)
      {
        lConn.clearCrossCallTransaction();
        lConn.cleanup();
      }
      if (lJobMonitorConnection != null)
      {
        lJobMonitorConnection.cleanup();
      }
    }
  }

  /**
   * Rolls back a cross call transaction.
   *
   * @param pAuthToken A valid authentication token is required to perform any OpenAPI action.
   * @throws OpenAPIException on a processing failure.
   */
  public void rollback(AuthTokenBean pAuthToken) throws OpenAPIException
  {
	DBconnection lJobMonitorConnection = null;
    validateAuthToken(pAuthToken);
    DBconnection lConn = null;
    try
    {
      lJobMonitorConnection = new DBconnection("JobMonitorConnection");

      lConn = new DBconnection("CrossCallTransactionSubsystem::rollback", pAuthToken);
      if (!lConn.isInREXTransaction())
        throw new OpenAPIException(OAPIMessages.ERR_TRANSACTION_NOT_IN_TRANSACTION, 
            "ERROR", "rollback");
      // Mirrors commit: data is rolled back first, then the job is marked failed.
      lConn.getNativeConnection().rollback();
      // Update the job record to failed state
      JobBean lJob = JobFactory.getInstance().load(lJobMonitorConnection,
          lConn.getConnectionIndicator().getID());
      lJob.setState("failed");
      JobFactory.getInstance().save(lJobMonitorConnection, lJob);
    } catch (OpenAPIException e)
    {
      throw e;
    } catch (Exception e)
    {
      throw new OpenAPIException(OAPIMessages.ERR_TRANSACTION_CANNOT_ROLLBACK, e);
    } finally
    {
      if (lConn != null)
      {
        lConn.clearCrossCallTransaction();
        lConn.cleanup();
      }
      if (lJobMonitorConnection != null)
      {
        lJobMonitorConnection.cleanup();
      }
    }
  }

  /**
   * Performs NOOP that prevents the cross call transaction from expiring
   * due to lack of activity.
   *
   * @throws OpenAPIException on a failure to communicate.
   */
  public void transactionNOOP(AuthTokenBean pAuthToken) throws OpenAPIException
  {
	  DBconnection lJobMonitorConnection = null;
	    validateAuthToken(pAuthToken);
	    DBconnection lConn = null;
	    boolean lCleanup = false;
	    try
	    {
	      lJobMonitorConnection = new DBconnection("JobMonitorConnection");
	      lConn = new DBconnection(pAuthToken);
	      // The connection is released only when it carries no cross-call transaction, because
	      // that transaction's connection must stay open.
	      lCleanup = !lConn.isInREXTransaction();
	      // With no transaction for this token, nothing is touched and the call still succeeds.
	      if (lConn.isInREXTransaction())
	      {  
			 // Retrieve handle ID and find the relevant job record
			long lJobId = lConn.getConnectionIndicator().getID();
			JobBean lJob = JobFactory.getInstance().load(lJobMonitorConnection,lJobId);
			//  Saved job is essentially a NOOP
			JobFactory.getInstance().save(lJobMonitorConnection,lJob);
	      }
	    }  catch (SQLException sqle)
	    {
	      // Only SQLException is wrapped here. It is the one checked failure this method converts
	      // to an OpenAPIException.
	      throw new OpenAPIException(sqle);  
	    } finally
	    {
	      if (lConn != null && lCleanup)
	        lConn.cleanup();
	      if (lJobMonitorConnection != null)
	        lJobMonitorConnection.cleanup();
	    }
  }

}
