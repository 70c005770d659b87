/*
 * Runs one import or export job and keeps its JobBean state in step with the database. perform
 * marks the job running and calls the subclass's doJob; on an error it calls cancelJob and marks
 * the job failed. It then reloads the stored job to pick up cancellation, failure or timeout
 * recorded there, marks the job completed if nothing else ended it, and releases the payload
 * stream and temp file. cancel, setCanceled, setTimedout and timeout only change and save the
 * state, which a running doJob can check through isCanceled.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.databeans.JobFactory;
import com.renrevik.framework.exception.ExceptionUtil;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.log4j.Category;

import java.io.File;
import java.io.InputStream;

public abstract class AbstractJob { 

	protected JobManager mManager = null;
	protected AuthTokenBean mAuthToken = null;
    
	public static final String BLOB_TABLE_NAME = "IMPEXPDATA";
  	public static final String GROUP_COLUMN_NAME = "GROUPID";
  	public static final String BLOB_COLUMN_NAME = "BINARYDATA";
  	
  	/**
  	 * Kept for getPerformThrowable and getCancelThrowable: the error doJob threw, and the error
  	 * cancelJob threw while handling it.
  	 */
  	Throwable mPerformThrowable = null;
  	Throwable mCancelThrowable = null;
  	/**
  	 * Closed by perform after the job ends, whatever the outcome.
  	 */
  	InputStream mPayload = null;
  	
  	protected JobBean mJob = null; 
  	protected File mTempFile = null;

	private Category sLog = Category.getInstance(AbstractJob.class);
     
	public AbstractJob(AuthTokenBean pAuthToken, JobBean pStatus) {
  		mJob = pStatus;
		mAuthToken = pAuthToken;
  	}

	public AbstractJob(JobBean pStatus) {
  		mJob = pStatus;
  	}
  
  	public void perform(JobManager pMgr) {    	       
        			    	
		try {
			// The running state is persisted before doJob starts, through both JobFactory and the
			// bean's own save.
			mJob.setState("running");
			JobFactory.getInstance().save(mJob);
        	mJob.save();
        	doJob();
        } catch (ImportExportCanceledException ce) {
			// A cancel exception is recorded as cancelled only when _isCancelled is true and
			// _isTimedout is false; otherwise the state is left as it was.
			try{
				if(!isTimedout() && isCanceled()) 
					setCanceled(true); 
			}catch (ImportExportException ie) {
				sLog.fatal("Error setting state to canceled.", ie);
			}
			
        }catch (Throwable t) {
			// For any other error the job goes to cancelling, cancelJob runs, and the job always
			// ends as failed; if cancelJob itself fails, its stack trace replaces the original
			// error message.
			sLog.fatal(t);
        	mPerformThrowable = t;
			mJob.setErrorMsg(t.toString());
			try {
				mJob.setState("cancelling");
				JobFactory.getInstance().save(mJob);
        		cancelJob();
        	}catch (Exception t2) {
				sLog.fatal(t2);
				mJob.setErrorMsg(ExceptionUtil.generateStackTraceString( t2, "No StackTrace Available."));
        		mCancelThrowable = t2;       		
        	}
			mJob.setState("failed");
			try{
				JobFactory.getInstance().save(mJob);
			}catch(Exception e){
				sLog.fatal("Error updating job state in database.", e);
			}
		}
        
		// The stored copy is reloaded because the state in the database can differ from this
		// in-memory bean; if the load fails, lNewJob stays null and only the local state is used.
		JobBean lNewJob = null;
		try{
			lNewJob = JobFactory.getInstance().load(mJob.getID());
		}catch(ImportExportException e){
			sLog.fatal(e);
		}
        
        // A cancellation in either copy logs message 1112 and then calls refresh(true) on the
        // local bean.
        if((lNewJob != null && lNewJob.getState().equals("cancelled")) || mJob.getState().equals("cancelled")){
          	try{
        		mJob.log( 1112,
           			  	     null, "*** JOB CANCELLED BY USER ***", mJob.getUserID());
				mJob.refresh(true);
			}catch(ImportExportException e){
				sLog.fatal(e);
			}
        }      
		// If the stored job is cancelling, failed or timed out, the local bean is refreshed before
		// the completion check below.
		if(lNewJob != null && (lNewJob.getState().equals("cancelling") || lNewJob.getState().equals("failed") || lNewJob.getState().equals("timedout"))){
			try{
				mJob.refresh(true);
			}catch(ImportExportException e){
				sLog.fatal(e);
			}
		}
		// Only a job whose local state is none of failed, cancelling, cancelled, timedout or
		// pending becomes completed; e.g. running after a normal doJob return becomes completed.
		// Save errors are logged, not thrown.
		if (   !mJob.getState().equals("failed") 
			&& !mJob.getState().equals("cancelling")
			&& !mJob.getState().equals("cancelled")
			&& !mJob.getState().equals("timedout")
			&& !mJob.getState().equals("pending")) {
        	mJob.setState("completed");
	   		try {			
	   			mJob.save();
	    	} catch (Throwable e) {
				System.err.println("Error updating job state in database.");
				e.printStackTrace(System.err);
				
				sLog.fatal("Error updating job state in database.", e);
	    	}
        }

        // The payload and temp file are released whatever the outcome; an error while deleting is
        // logged and does not stop the rest.
        try {
			if (mPayload != null) {
				mPayload.close();
			}
			if (mTempFile != null) {
				try {
					mTempFile.delete();	// clean up temp file
				} catch (Throwable t) { sLog.error("Error deleting temp file.", t); }
			}
        } catch (Exception e) {
			sLog.fatal("Error closing BLOB stream.", e);
        }
        
		// With either serialize setting on and a job type above 1, the shared JobManager's monitor
		// is interrupted once this job is done.
		if ( (SettingsBroker.getInstance().getBooleanSetting("cmee.impexp.import.serialize") ||
				SettingsBroker.getInstance().getBooleanSetting("cmee.impexp.lightweight.import.serialize")) 
				&& mJob.getType() > 1) {
			JobManager.getInstance().mMonitor.interrupt();
		}
	}
  
  	/**
  	 * Only records the cancelling state; a save failure is logged and not thrown, so the caller
  	 * cannot tell whether it was stored.
  	 */
  	public void cancel() throws ImportExportException {
		mJob.setState("cancelling");
		try{
			mJob.save();
		}catch(ImportExportException e){
			sLog.fatal(e);
		}
  	}
    
  	abstract protected void doJob() throws ImportExportException, ImportExportCanceledException;
  
  	abstract protected void cancelJob() throws ImportExportException;
  
  	public JobManager getManager() throws ImportExportException {
  		return mManager;
  	}
  
  	public void setManager( JobManager manager ) throws ImportExportException {
  		mManager = manager;
  	}
  
  	public boolean isCanceled() throws ImportExportException {
		return mJob._isCancelled();
  	}
  
	public boolean isTimedout() throws ImportExportException {
		return mJob._isTimedout();
	}
    
  	public void setCanceled( boolean canceled ) throws ImportExportException {
		mJob.setState("cancelled");
		try{
			mJob.save();
		}catch(ImportExportException e){
			sLog.fatal(e);
		}
  	}
  
	/**
	 * Sets and saves the timedout state the same way setCanceled does for cancelled; timeout below
	 * does the same for subclasses.
	 */
	public void setTimedout( boolean timeout ) throws ImportExportException {
		mJob.setState("timedout");
		try{
			mJob.save();
		}catch(ImportExportException e){
			sLog.fatal(e);
		}
	}
  	
  	public Throwable getCancelThrowable() throws ImportExportException {
  		return mCancelThrowable;
  	}
  
  	public Throwable getPerformThrowable() throws ImportExportException {
  		return mPerformThrowable;
  	}
  	
  	public InputStream getPayload() throws ImportExportException {
  		throw new RuntimeException("Not implemented in abstract job.");
  	}
  	
  	public void setPayload( InputStream payload ) throws ImportExportException {
  		mPayload = payload;
  	}
      
	public JobBean getJobBean() throws ImportExportException {
		return mJob;
	}
	  
	public void setJobBean(JobBean job) throws ImportExportException {
		mJob = job;
	}

	protected void timeout() {
		mJob.setState("timedout");
		try {
			mJob.save();
		} catch (ImportExportException e) {
			sLog.fatal(e);
		}
	}
    
    public File getTempFile() {
		return mTempFile;
	}
    
    public void setTempFile(File pTempFile) {
		mTempFile = pTempFile;
	}

}
