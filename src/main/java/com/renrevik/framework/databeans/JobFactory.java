package com.renrevik.framework.databeans;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.audit.entity.AuditBean;
import com.renrevik.enterprise.audit.entity.AuditFactory;
import com.renrevik.enterprise.audit.entity.AuditMsgBean;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.util.DebugLog;
import com.renrevik.log4j.Category;
import com.renrevik.util.HashMapList;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Factory for creating, loading, saving and deleting JobBean records.
 */
public class JobFactory 
{
	protected static JobFactory sInstance = null;
	private static Category sLog = Category.getInstance(JobFactory.class);
	
	/**
	 * The table name that will be used to store job information
	 */
	private static final String TABLE_NAME = "IMPEXPJOBS";
	
	/**
	 * Retrieves a reference to the singleton instance of JobFactory
	 * 
	 */
	public static synchronized JobFactory getInstance()
	{
		if (sInstance == null)
			sInstance = new JobFactory();
		return sInstance;
	}
	
	/**
	 * @param pJob JobBean to save to the DB
	 */
	public synchronized void save(JobBean pJob) throws ImportExportException
	{
		DBconnection lConn = null;
		try
		{
			lConn = new DBconnection("JobFactory.createJob");
			lConn.getNativeConnection().beginTransaction();
			save(lConn, pJob);
			lConn.getNativeConnection().commit();		
		}
		catch(ImportExportException ie)
		{
			throw ie;
		}
		catch(Exception e)
		{
			try{
				lConn.getNativeConnection().rollback();
			}
			catch(Exception ei)
			{
				DebugLog.getInstance().printStackTrace(ei);
				throw new ImportExportException(10101, "SEVERE", new Object[] {pJob.getDesc()}, ei);
			}
			DebugLog.getInstance().printStackTrace(e);
			throw new ImportExportException(10101, "SEVERE", new Object[] {pJob.getDesc()}, e);
		}
		finally
		{
			if(lConn != null)
				lConn.cleanup();
		}
	}
	
	/**
	 * @param pJob JobBean to save to the DB
	 */
	public synchronized void save(DBconnection pConn, JobBean pJob) throws ImportExportException
	{
		DBcursorEx lCursor = null;
		
		try
		{
			lCursor = pConn.getNewCursor();
			
			// An ID of 0 means the bean was never stored, so it is inserted. Any other ID must
			// match an existing row or the update fails with 10107.
			if (pJob.getID() == 0)
				saveNewJob(pConn, lCursor, pJob);
			else
				updateExistingJob(pConn, lCursor, pJob);
		}
		catch(ImportExportException ie)
		{
			throw ie;
		}
		catch(Exception ex)
		{
			DebugLog.getInstance().printStackTrace(ex);
			throw new ImportExportException(10101, "ERROR", new Object[] {pJob.getDesc()}, ex);
		}
		finally
		{
			if(lCursor != null)
				lCursor.cleanup();			
		}
	}
	
	/**
	 * The refresh method is used to ensure that the details of the JobBean object are valid, the state may have changed
	 * since this object was created, so this method will reload the information from the database in order to provide
	 * a valid state for the JobBean object
	 * 
	 * @param pJobBean the JobBean object to refresh
	 */
	public void refresh(JobBean pJobBean) throws ImportExportException
	{
		// Copies the freshly loaded values into the caller's bean, so every holder of this
		// reference sees the stored state. A missing row throws 10107.
		JobBean lNewBean = load(pJobBean.getID());
		pJobBean.copy(lNewBean);
	}
	
	/**
	 * Loads a JobBean that represents the data contained within an ImpExpJob with the supplied
	 * ID
	 * 
	 * @param pJobID the ID of the job to load
	 * @return JobBean the JobBean object
	 */
	public JobBean load(long pJobID) throws ImportExportException
	{
		DBconnection lConn = null;
		// -99 marks "isolation never read", so the finally block restores the level only if it was
		// actually captured.
		int lTransactionIsolation = -99;

		try
		{
			lConn = new DBconnection("JobFactory.createJob");
			lTransactionIsolation = lConn.getNativeConnection().getConnection().getTransactionIsolation();

			// Read-uncommitted lets this see progress another transaction has written but not yet
			// committed. The previous level is saved first so it can be restored before the
			// connection is cleaned up.
			lConn.getNativeConnection().setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			lConn.getNativeConnection().beginTransaction();
			return load(lConn, pJobID);
		}
		catch(ImportExportException ie)
		{
			throw ie;
		}
		catch(Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			throw new ImportExportException(10106, "SEVERE", new Object[] {new Long(pJobID)}, e);
		}
		finally
		{
			// Ends the transaction begun for the read. Errors are ignored, including when lConn is
			// null because the connection could not be opened.
			try{
				lConn.getNativeConnection().commit();
			}
			catch(Exception  e3)
			{
			}

			try{
				if(lTransactionIsolation != -99)
					lConn.getNativeConnection().getConnection().setTransactionIsolation(lTransactionIsolation);
			}
			catch(Exception  e2)
			{
			}

			if(lConn != null)
				lConn.cleanup();
		}
	}
	
	/**
	 * Loads a JobBean that represents the data contained within an ImpExpJob with the supplied
	 * ID
	 * 
	 * @param DBconnection pConn
	 * @param long pJobID
	 * @return JobBean
	 */
	public JobBean load(DBconnection pConn, long pJobID) throws ImportExportException
	{
		DBcursorEx lCursor = null;
		StringBuffer lSql = null;
		JobBean lRet = null;
		boolean lRC = false;	
		
		try
		{
			lCursor = pConn.getNewCursor();

			lSql = new StringBuffer();		
			lSql.append("select ID, UPDATEDDATE, DESCRIPTION, NUMCOMPLETE, NUMTOTAL, SERVERTRACE, STARTTIME, USERID, CLUSTERINFOID, STATE, TYPE, RESULTSTATUS from IMPEXPJOBS ");
			lSql.append("where ID="+lCursor.format(pJobID));
			
			lRC = lCursor.doSelect(lSql.toString());
			// Only the first fetched row is used. No row gives 10107 rather than a null return.
			if(lRC && lCursor.fetch())
			{
				// Get the initial values
				lRet = parseJobBean(lCursor);
				
				//Get the audit msg for this job
				List lAuditMsgs = null;
				AuditBean lAudit = null;
				
				lAudit = getAudit(lRet);
				lAuditMsgs = AuditFactory.getInstance().load(pConn, lAudit, null, null, 1);
				// The first audit message returned, if any, is attached. A job with no audit
				// messages keeps no message.
				if (lAuditMsgs != null && lAuditMsgs.size() > 0)
					lRet.setAuditMsg((AuditMsgBean) lAuditMsgs.get(0));
					
				return lRet;
			}
			else
			{
				throw new ImportExportException(10107, "ERROR", new Long(pJobID));
			}			
		}
		catch(ImportExportException ie)
		{
			throw ie;
		}
		catch(Exception ex)
		{
			DebugLog.getInstance().printStackTrace(ex);
			throw new ImportExportException(10106, "ERROR", new Object[] {new Long(pJobID)}, ex);
		}
		finally
		{
			if(lCursor != null)
				lCursor.cleanup();
		}
	}

	/**
	 * Given a set of pre-fetched data, this method will return a full JobBean object
	 * @param pCursor DBCursor containing the fetched elements (the cursor should have already executed a fetch() method)
	 * @return JobBean object containing job information
	 */
	private JobBean parseJobBean(DBcursorEx pCursor)
		throws SQLException
	{		
		JobBean lRet = new JobBean();
		
		lRet.setID(pCursor.getLong("ID"));
		lRet.setUpdateTime(pCursor.getDate("UPDATEDDATE"));
		lRet.setDesc(pCursor.getString("DESCRIPTION"));
		lRet.setNumComplete(pCursor.getInt("NUMCOMPLETE"));
		lRet.setNumTotal(pCursor.getInt("NUMTOTAL"));
		lRet.setErrorMsg(pCursor.getString("SERVERTRACE"));
		lRet.setStartTime(pCursor.getDate("STARTTIME"));
		lRet.setUserID(pCursor.getLong("USERID"));
		lRet.setClusterInfoID(pCursor.getLong("CLUSTERINFOID"));
		lRet.setState(pCursor.getString("STATE"));
		lRet.setType(pCursor.getInt("TYPE"));
		lRet.setResultStatus(pCursor.getString("RESULTSTATUS"));

		return lRet;
	}

	/**
	 * Loads all of the jobs in the system, both import and export jobs
	 * 
	 * @return JobBean[] an array of JobBean objects
	 * @exception ImportExportException
	 */
	public JobBean[] loadAll(DBconnection pConn)
		throws ImportExportException
	{
		return loadAll(pConn, true);
	}

	/**
	 * Loads all of the jobs in the system, both import and export jobs
	 * 
	 * @return JobBean[] an array of JobBean objects
	 * @exception ImportExportException
	 */
	public JobBean[] loadAll()
		throws ImportExportException
	{
		return loadAll(true);
	}

	/**
	 * Loads all of the jobs in the system, both import and export jobs
	 * 
	 * @param pLoadAudit boolean, sets to load AuditMessages or not.
	 * @return JobBean[] an array of JobBean objects
	 * @exception ImportExportException
	 */
	public JobBean[] loadAll(boolean pLoadAudit)
		throws ImportExportException
	{
		// 0 selects every job type.
		return loadJobs(0, pLoadAudit);
	}

	/**
	 * Loads all of the jobs in the system, both import and export jobs
	 * 
	 * @param pConn DBconnection
	 * @param pLoadAudit boolean, sets to load AuditMessages or not.
	 * @return JobBean[] an array of JobBean objects
	 * @exception ImportExportException
	 */
	public JobBean[] loadAll(DBconnection pConn, boolean pLoadAudit)
		throws ImportExportException
	{
		return loadJobs(pConn, 0, pLoadAudit);
	}

	/**
	 * Loads all of the jobs of a certain type in the system
	 * 
	 * @param pType the type of job to load
	 * @param pLoadAudit boolean, sets to load AuditMessages or not.
	 * @return JobBean[] an array of JobBean objects
	 * @exception ImportExportException
	 */
	public JobBean[] loadAll(DBconnection pConn, int pType, boolean pLoadAudit)
		throws ImportExportException
	{
		return loadJobs(pConn, pType, pLoadAudit);
	}

	/**
	 * Creates a new JobBean for the given user with the desc that is not
	 * yet started in the database
	 * 
	 * @param pUserID the user creating the job
	 * @param pDesc the description of the job
	 * @exception ImportExportException
	 */
	public synchronized JobBean create(long pUserID, String pDesc)
		throws ImportExportException
	{
		// Defaults to type 1 and no cluster info.
		return create(pUserID,pDesc, 1);		
	}
	
	/**
	 * Creates a new JobBean for the given user with the desc that is not
	 * yet started in the database
	 * 
	 * @param pUserID the user creating the job
	 * @param pDesc the description of the job
	 * @param pType the type of job (export vs. import)
	 * @exception ImportExportException
	 */
	public synchronized JobBean create(long pUserID, String pDesc, int pType)
		throws ImportExportException
	{
		// A cluster info ID of 0 is stored as NULL.
		return create(pUserID,pDesc, pType, 0);		
	}

	/**
	 * Creates a new JobBean for the given user with the desc that is not
	 * yet started in the database
	 * 
	 * @param pUserID the user creating the job
	 * @param pDesc the description of the job
	 * @param pType the type of job (export vs. import)
	 * @param pClusterInfoID long
	 * @exception ImportExportException
	 */
	public synchronized JobBean create(long pUserID, String pDesc, int pType, long pClusterInfoID)
		throws ImportExportException
	{
		DBconnection lConn = null;
		JobBean lRet = new JobBean();

		try
		{
			lConn = new DBconnection("JobFactory.createJob");
			lRet.setType(pType);
			lRet.setUserID(pUserID);
			lRet.setDesc(pDesc);
			lRet.setClusterInfoID(pClusterInfoID);
			
			lConn.getNativeConnection().beginTransaction();
			save(lConn, lRet);
			lConn.getNativeConnection().commit();
			
			return lRet;
		}
		catch(ImportExportException ie)
		{
			throw ie;
		}
		catch(Exception e)
		{
			try{
				lConn.getNativeConnection().rollback();
			}
			catch(Exception ei)
			{
				DebugLog.getInstance().printStackTrace(ei);
				throw new ImportExportException(10101, "SEVERE", new Object[] {pDesc}, ei);
			}
			DebugLog.getInstance().printStackTrace(e);
			throw new ImportExportException(10101, "SEVERE", new Object[] {pDesc}, e);
		}
		finally
		{
			if(lConn != null)
				lConn.cleanup();
		}
	}

	/**
	 * Private method to handle the 'insert' case (in other words, if the JobBean ID == 0, then it wasn't
	 * validly loaded, so it is new, and an INSERT instead of an UPDATE statement is needed)
	 * 
	 * @param pJob the JobBean object to update/save.
	 */
	private void saveNewJob(DBconnection pConn, DBcursorEx pCursor, JobBean pJob)
		throws ImportExportException
	{
		StringBuffer lSql = null;
		boolean lRC = false;
		DBcursorEx prepCursor = null;
		
		try
		{	
			// The ID is taken from the table's sequence before the insert, so the bean carries its
			// new ID even before the row exists.
			pJob.setID(pConn.getNextID(TABLE_NAME));
						
			lSql = new StringBuffer();
			lSql.append("insert into "+TABLE_NAME);
			lSql.append(" (ID, UPDATEDDATE, DESCRIPTION, TYPE, NUMCOMPLETE, NUMTOTAL, SERVERTRACE, STARTTIME, USERID, CLUSTERINFOID, STATE, RESULTSTATUS)");
			lSql.append(" values (?, {fn now()}, ?, ?, ?, ?, ?, {fn now()}, ?, ?, ?, ?)");
			sLog.debug("SQL for JobBean save new: "+lSql);
			
			prepCursor = pConn.getNativeConnection().prepareCursor(lSql.toString());
			prepCursor.setLong(1, pJob.getID());
			prepCursor.setString(2, pJob.getDesc());
			prepCursor.setInt(3, pJob.getType());
			// A new row always starts with 0 complete, 0 total and an empty trace, whatever the
			// bean holds.
			prepCursor.setInt(4, 0);
			prepCursor.setInt(5, 0);
			prepCursor.setString(6, "");
			prepCursor.setLong(7, pJob.getUserID());
			// A cluster info ID of 0 means "none" and is stored as NULL.
			if(pJob.getClusterInfoID() == 0)
				prepCursor.setNull(8,Types.INTEGER);
			else
				prepCursor.setLong(8, pJob.getClusterInfoID());
			prepCursor.setString(9, pJob.getState());
			prepCursor.setString(10, pJob.getResultStatus());
			prepCursor.doSQL();
			
			// Re-reads the row so the bean gets the start and update times the database assigned
			// through {fn now()}.
			lSql = new StringBuffer("select STARTTIME, UPDATEDDATE from "+TABLE_NAME+" where ID="+pJob.getID());
			lRC = pCursor.doSelect(lSql.toString());
			if(lRC && pCursor.fetch())
			{
				pJob.setStartTime(pCursor.getDate("STARTTIME"));
				pJob.setUpdateTime(pCursor.getDate("UPDATEDDATE"));
			}	
		}
		catch(Exception ex)
		{
			DebugLog.getInstance().printStackTrace(ex);
			throw new ImportExportException(10101, "ERROR", new Object[] {pJob.getDesc()}, ex);
		}
		finally
		{
			if(prepCursor != null)
				prepCursor.cleanup();
			if(pCursor != null)
				pCursor.cleanup();
		}
	}
	
	/**
	 * Private method to handle the 'update' case (in other words, if the JobBean ID != 0, then it was 
	 * validly loaded and the existing record is updated)
	 * 
	 * @param pJob the JobBean object to update/save.
	 */
	private void updateExistingJob(DBconnection pConn, DBcursorEx pCursor, JobBean pJob)
		throws ImportExportException
	{
		StringBuffer lSql = null;
		boolean lRC = false;
		Date lUpdateTime = null;
		String lUpdateState = null;
		Date lNewUpdateTime = null;
		// Both timestamps are formatted with this pattern and compared as numbers, so "newer"
		// means a larger yyyyMMddHHmmss value followed by the fraction digits.
		SimpleDateFormat lSDF = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		DBcursorEx prepCursor = null;
		
		sLog.debug("-------------------------------------");
		
		try
		{
			lSql = new StringBuffer();
			lSql.append("select UPDATEDDATE, STATE from "+TABLE_NAME+" ");
			lSql.append("where ID="+pCursor.format(pJob.getID()));
			
			lRC = pCursor.doSelect(lSql.toString());
			if(lRC && pCursor.fetch())
			{
				lUpdateTime = pCursor.getDate("UPDATEDDATE");
				lUpdateState = pCursor.getString("STATE");
				sLog.debug("Latest DB Record="+lSDF.format(lUpdateTime)+", My JobBean Read Time="+lSDF.format(pJob.getUpdateTime()));
				// The stored state replaces the bean's only when the row was written after this
				// bean last read or saved it and the bean still says "running", so a state set
				// elsewhere while the job runs is kept, but any other state the caller set
				// overwrites the row. A null bean update time or state makes this throw, and the
				// save fails with 10101.
				if(Long.parseLong(lSDF.format(lUpdateTime)) > Long.parseLong(lSDF.format(pJob.getUpdateTime())))
					if(pJob.getState().equals(JobBean.STATE_RUNNING))
					{
						sLog.debug("Changing state of my JobBean to "+lUpdateState);
						pJob.setState(lUpdateState);
					}
			}
			else
				throw new ImportExportException(10107, "ERROR", new Long(pJob.getID()));
			
			String lErrorMsg = pJob.getErrorMsg();
			String lState = pJob.getState();
			
			if (lState!= null  && lState.length()>32) 
			{
				lState = lState.substring(0,32);
			
			}
			
			lSql = new StringBuffer();
			lSql.append("update "+TABLE_NAME);
			lSql.append(" set UPDATEDDATE = {fn now()}, DESCRIPTION = ?, NUMCOMPLETE = ?, NUMTOTAL = ?, SERVERTRACE = ?, STATE = ?, RESULTSTATUS = ?");
			lSql.append(" where ID = ?");
			sLog.debug("SQL for JobBean update: "+lSql);
			
			prepCursor = pConn.getNativeConnection().prepareCursor(lSql.toString());
			prepCursor.setString(1, pJob.getDesc());
			prepCursor.setInt(2, pJob.getNumComplete());
			prepCursor.setInt(3, pJob.getNumTotal());
			prepCursor.setString(4, lErrorMsg);
			prepCursor.setString(5, lState);
			prepCursor.setString(6, pJob.getResultStatus());
			prepCursor.setLong(7, pJob.getID());
			prepCursor.doSQL();

			// Now we have data in the system. Get the update time
			lSql = new StringBuffer();
			// UPDATEDDATE is set by the database, so it is read back. The bean then holds the time
			// the next save compares against.
			lSql.append("select UPDATEDDATE from "+TABLE_NAME+" ");
			lSql.append("where ID="+pCursor.format(pJob.getID()));
			
			lRC = pCursor.doSelect(lSql.toString());
			if(lRC && pCursor.fetch())
			{
				lNewUpdateTime = pCursor.getDate("UPDATEDDATE");
				pJob.setUpdateTime(lNewUpdateTime);
				sLog.debug("Set updateTime on JobBean to:"+lNewUpdateTime);
			}
			else
				throw new ImportExportException(10107, "ERROR", new Long(pJob.getID()));
			
		}
		catch(Exception ex)
		{
			DebugLog.getInstance().printStackTrace(ex);
			throw new ImportExportException(10101, "ERROR", new Object[] {pJob.getDesc()}, ex);
		}
		finally
		{
			if(prepCursor != null)
				prepCursor.cleanup();
			if(pCursor != null)
				pCursor.cleanup();
		}		
		sLog.debug("-------------------------------------");
	}

	/**
	 * Loads all of the import jobs in the system
	 * 
	 * @return JobBean[] the array of JobBeans
	 * @exception ImportExportException
	 */
	public synchronized JobBean[] loadAllImportJobs()
		throws ImportExportException
	{
		return loadJobs(JobBean.TYPE_IMPORT);		
	}

	/**
	 * Loads all of the import jobs in the system
	 * 
	 * @return JobBean[] the array of JobBeans
	 * @exception ImportExportException
	 */
	public synchronized JobBean[] loadAllImportJobs(DBconnection pConn)
		throws ImportExportException
	{
		return loadJobs(pConn, JobBean.TYPE_IMPORT);		
	}

	/**
	 * Loads all of the export jobs in the system
	 * 
	 * @param pConn DBconnection
	 * @return JobBean[] the array of JobBeans
	 * @exception ImportExportException
	 */
	public synchronized JobBean[] loadAllExportJobs(DBconnection pConn)
		throws ImportExportException
	{
		return loadJobs(pConn, JobBean.TYPE_EXPORT);		
	}

	/**
	 * Loads all of the export jobs in the system
	 * @return JobBean[] the array of JobBeans
	 * @exception ImportExportException
	 */
	public synchronized JobBean[] loadAllExportJobs()
		throws ImportExportException
	{
		return loadJobs(JobBean.TYPE_EXPORT);		
	}
	
	/**
	 * Loads all of the jobs of the specified type in the system
	 * @param pType the type of job to load
	 * @return JobBean[] the array of JobBeans
	 * @exception ImportExportException
	 */
	private JobBean[] loadJobs(int pType)
		throws ImportExportException
	{
		return loadJobs(pType, true);
	}

	/**
	 * Loads all of the jobs of the specified type in the system
	 * @param pType the type of job to load
	 * @param pLoadAudit load Audit or not
	 * @return JobBean[] the array of JobBeans
	 * @exception ImportExportException
	 */
	private JobBean[] loadJobs(int pType, boolean pLoadAudit)
		throws ImportExportException
	{
		DBconnection lConn = null;
		
		try
		{
			lConn = new DBconnection("JobFactory.createJob");
			return loadJobs(lConn, pType, pLoadAudit);
		}
		catch(ImportExportException ie)
		{
			throw ie;
		}
		catch(Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			throw new ImportExportException(10108, "SEVERE", new Object[] {}, e);
		}
		finally
		{
			if(lConn != null)
				lConn.cleanup();
		}		
	}
	
	/**
	 * Loads all of the jobs of the specified type in the system
	 * 
	 * @param pConn the DBconnection giving access to the database
	 * @param pType the type of job to load (import, export)
	 * @return JobBean[] the array of JobBeans
	 * @exception ImportExportException
	 */
	private JobBean[] loadJobs(DBconnection pConn, int pType)
		throws ImportExportException
	{
		return loadJobs(pConn, pType, true);
	}

	/**
	 * Loads all of the jobs of the specified type in the system
	 * 
	 * @param pConn the DBconnection giving access to the database
	 * @param pType the type of job to load (import, export)
	 * @param pLoadAudit boolean for loading audit msgs
	 * @return JobBean[] the array of JobBeans
	 * @exception ImportExportException
	 */
	private JobBean[] loadJobs(DBconnection pConn, int pType, boolean pLoadAudit)
		throws ImportExportException
	{
		DBcursorEx lCursor = null;
		StringBuffer lSql = null;
		List lRet = new ArrayList();
		boolean lRC = false;
		
		try
		{			
			lCursor = pConn.getNewCursor();
			
			lSql = new StringBuffer();		
			lSql.append("select id, updateddate, description, numcomplete, numtotal, servertrace, starttime, userid, clusterinfoid, state, type, resultstatus from "+TABLE_NAME+" ");
			
			// type 0 selects all known job types
			if (pType == JobBean.TYPE_ALL_TYPES)
				lSql.append("where (TYPE="+lCursor.format(JobBean.TYPE_IMPORT) + " OR TYPE="+lCursor.format(JobBean.TYPE_EXPORT)+ " OR TYPE="+lCursor.format(JobBean.TYPE_LIGHTWEIGHT_EXPORT) + " OR TYPE="+lCursor.format(JobBean.TYPE_LIGHTWEIGHT_IMPORT) + " OR TYPE="+lCursor.format(JobBean.TYPE_REX_TRANSACTION)+")");
			else
				lSql.append("where TYPE="+lCursor.format(pType));
			
			lRC = lCursor.doSelect(lSql.toString());
			// Beans come back in fetch order. No matching rows gives an empty array, never null.
			while(lRC && lCursor.fetch())
			{				
				// Get the initial values
				JobBean lBean = parseJobBean(lCursor);	
				
				//Get the audit msg for this job
				if (pLoadAudit)
				{
					List lAuditMsgs = null;
					AuditBean lAudit = null;
					lAudit = getAudit(lBean);		
					
					lAuditMsgs = AuditFactory.getInstance().load(pConn, lAudit, null, null, 1);	
					if (lAuditMsgs != null && lAuditMsgs.size() > 0)
						lBean.setAuditMsg((AuditMsgBean) lAuditMsgs.get(0));
				}
				
				lRet.add(lBean);
			}

			return (JobBean[]) lRet.toArray(new JobBean[0]);
		}
		catch(Exception ex)
		{
			DebugLog.getInstance().printStackTrace(ex);
			throw new ImportExportException(10108, "ERROR", new Object[] {}, ex);
		}
		finally
		{
			if(lCursor != null)
				lCursor.cleanup();
		}
	}
	
	/**
	 * Looks up the audit record for this job by its ID under the "impexpjob" entity. Returns null
	 * when none exists.
	 */
	private AuditBean getAudit(JobBean pJobBean)
		throws SQLException
	{
		HashMapList lQuery = new HashMapList();
		List lAudits = null;
		AuditBean lAudit = null;
		
		lQuery.put("entityid", new Long(pJobBean.getID()));
		lAudits = AuditFactory.getInstance().load("impexpjob", lQuery);
		
		if (lAudits != null && lAudits.size() > 0)
			lAudit = (AuditBean) lAudits.get(0);
			
		return lAudit;
	}

	/**
	 * Deletes the given JobBean from the system if it exists
	 * from the database
	 * 
	 * @param pConn the DBconnection giving access to the database
	 * @param pJobBean the jobBean to remove from the database
	 * @exception SQLException
	 */
	public synchronized void delete(DBconnection pConn, JobBean pJobBean)
		throws SQLException
	{
		DBcursorEx lCursor = null;
		String lSql = null;
		
		try
		{
			lCursor = pConn.getCursor();
			
			// Remove the data
			lSql = "delete from IMPEXPDATA where GROUPID="+pJobBean.getID();
			lCursor.doSQL(lSql);
			
			// Remove the job
			lSql = "delete from "+TABLE_NAME+" where ID="+pJobBean.getID();
			lCursor.doSQL(lSql);			
		}
		finally
		{
			if(lCursor != null)
				lCursor.cleanup();
		}
	}
	
	/**
	 * Attempts to remove the JobBean entry from the database and perform any necessary cleanup tasks to remove
	 * the job
	 * 
	 * @param pJobBean the JobBean to remove (this is the JobBean wrapper for the database entry)
	 * @exception ImportExportException (the job is still running)
	 */
	public synchronized void cleanup(JobBean pJobBean)
		throws ImportExportException
	{
		// Refreshes first so the finished check uses the state currently stored, not the state
		// this bean was created with.
		pJobBean.refresh();
		
		// A job that is not finished cannot be removed, and 10115 is thrown before any connection
		// is opened.
		if(pJobBean._isNotFinished())
			throw new ImportExportException(10115, "ERROR", new Long(pJobBean.getID()));
		
		DBconnection lConn = null;
		
		try
		{
			lConn = new DBconnection(getClass().getName());
			// Both deletes run in one transaction, so a failure rolls back the data rows and the
			// job row together.
			lConn.getNativeConnection().beginTransaction();
			
			delete(lConn, pJobBean);		
		
			lConn.getNativeConnection().commit();
		}
		catch(Exception e)
		{
			try
			{
				if(lConn != null)
					lConn.getNativeConnection().rollback();
			}
			catch(SQLException se)
			{
				DebugLog.getInstance().printStackTrace(se);
			}
			throw new ImportExportException(10116, "ERROR", new Object[] {new Long(pJobBean.getID())}, e);
		}
		finally
		{
			if(lConn != null)
				lConn.cleanup();
		}
	}
	
}
