/*
 * Holds the state of one import/export job: its lifecycle state, progress counters, timing, result
 * text and a lazily built audit trail, all behind synchronized accessors. `refresh` and `save`
 * hand the bean to `JobFactory`, but for a running job unforced calls are throttled by
 * second-based delays read from `SettingsBroker`. The `log` methods write through the cached
 * `Audit` and then call `save`, so logging also persists the job subject to that throttle.
 * Equality, hash code and entity key all derive from the numeric ID.
 */
package com.renrevik.framework.databeans;

import com.renrevik.enterprise.audit.Audit;
import com.renrevik.enterprise.audit.entity.AuditBean;
import com.renrevik.enterprise.audit.entity.AuditFactory;
import com.renrevik.enterprise.audit.entity.AuditMsgBean;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.util.HashMapList;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
* Implementation of a basic JobBean.  
*/
public class JobBean implements IEntity {

	/**
	 * `_isNotFinished` counts pending, running and cancelling as unfinished, while `_isCancelled`
	 * counts cancelling, cancelled and timedout as cancelled.
	 */
	public static final String STATE_PENDING 		= "pending";
	public static final String STATE_RUNNING 		= "running";
	public static final String STATE_CANCELLING 	= "cancelling";
	public static final String STATE_CANCELLED 		= "cancelled";
	public static final String STATE_FAILED			= "failed";
	public static final String STATE_COMPLETED		= "completed";
	public static final String STATE_TIMED_OUT		= "timedout";

	/**
	 * Only `TYPE_IMPORT` yields an "Import job." audit description; every other type, lightweight
	 * and transaction included, gets "Export job.".
	 */
	public static final int TYPE_ALL_TYPES	 = 0;
	public static final int TYPE_EXPORT 	 = 1;
	public static final int TYPE_IMPORT 	 = 2;
	public static final int TYPE_LIGHTWEIGHT_IMPORT	= 3;
	public static final int TYPE_LIGHTWEIGHT_EXPORT = 4;
	public static final int TYPE_REX_TRANSACTION = 5;

	protected String	mState			= STATE_PENDING;
	protected int		mType			= TYPE_EXPORT;
	protected int 		mNumTotal		= 0;
	protected int 		mNumComplete	= 0;
	protected Date		mStartTime		= null;
	protected Date		mUpdateTime		= null;
	protected String 	mErrorMsg		= null;
	protected AuditMsgBean	mAuditMsg		= null;

	/**
	 * Throttle bookkeeping for `save` and `refresh`; the times and counts reset only when a
	 * running job passes the delay check.
	 */
	protected long	mLastAttemptedSaveTime		= -1;
	protected int	mNumAttemptedSaves			= 0;
	protected long	mLastAttemptedRefreshTime	= -1;
	protected int	mNumAttemptedRefreshes		= 0;

	/**
	 * Cached by `_getAudit` on first use and never cleared afterwards.
	 */
	protected Audit		mAudit		= null;

	protected long		mID				= 0;
	protected String	mDesc			= "";
	protected String	mResultStatus	= "";
	protected long	mUserID			= 0;
	protected long	mClusterInfoID	= 0;
		
	public JobBean() {
		mLastAttemptedSaveTime = System.currentTimeMillis();
		mLastAttemptedRefreshTime = System.currentTimeMillis();
	}
	
	public JobBean(long pID, String pDesc) {
		mLastAttemptedSaveTime = System.currentTimeMillis();
		mLastAttemptedRefreshTime = System.currentTimeMillis();
		mID = pID;
		mDesc = pDesc;
	}
	
	/**
	 * Unlike the other constructors this leaves both attempt times at -1, so the first unforced
	 * save or refresh of a running job passes the delay check.
	 */
	public JobBean(String pDesc) {
		mDesc = pDesc;
	}
	
   	public synchronized long getID() {
   		return mID;
   	}
   	public synchronized void setID(long pID) {
  		mID = pID;
   	}
   	
   	public synchronized String getDesc() {
   		return mDesc;
   	}   	
  	public synchronized void setDesc(String pDesc) {
  		mDesc = pDesc;
  	}

  	public synchronized String getResultStatus() {
  		return mResultStatus;
  	}
  	
   	public synchronized void setResultStatus(String resultStatus) {
	  	mResultStatus = resultStatus;
   	}

	public synchronized long getUserID() {
	  		return mUserID;
	}
	  	
	public synchronized void setUserID(long userID) {
	  		mUserID = userID;
	}

  	public synchronized long getClusterInfoID() {
  		return mClusterInfoID;
  	}
  	
	public synchronized void setClusterInfoID(long pClusterInfoID) {
		mClusterInfoID = pClusterInfoID;
	}

    /**
     * Hashes the decimal string of the ID, which stays consistent with `equals` comparing IDs.
     */
    public synchronized int hashCode() {
        return ("" + getID()).hashCode();
    }

   	public synchronized int getNumComplete() {
   		return mNumComplete;
   	}

   	public synchronized void setNumComplete(int entitiesProcessed) {
	   	mNumComplete = entitiesProcessed;
   	}	
   
   	public synchronized void addNumComplete(int pIncr) {
	   	mNumComplete += pIncr;
   	}	
   
   	public synchronized String getErrorMsg() {
   		return mErrorMsg;
   	}
   	
   	public synchronized void setErrorMsg(String errorMsg) {
	   	mErrorMsg = errorMsg;
   	}
   
   	public synchronized int getNumTotal() {
   		return mNumTotal;
   	}

   	public synchronized void setNumTotal(int percentComplete) {
	   	mNumTotal = percentComplete;
   	}	

   	public synchronized void addNumTotal(int pIncr) {
	   	mNumTotal += pIncr;
   	}	

	public synchronized Date getStartTime() {
		return mStartTime;
	}	
	
	public synchronized void setStartTime(Date startTime) {
		mStartTime = startTime;
	}
	
	public synchronized String getState() {
		return mState;
	}

	/**
	 * Reaching completed snaps progress to full, e.g. 40 of 50 becomes 50 of 50.
	 */
	public synchronized void setState(String state) {
		mState = state;
		if (STATE_COMPLETED.equals(state)) {
			mNumComplete = mNumTotal;
		}
	}

	public synchronized int getType() {
		return mType;
	}

	public synchronized void setType(int pType) {
		mType = pType;
	}

	public synchronized boolean _isCancelled() {
		return ((mState.equals(STATE_CANCELLED)) || (mState.equals(STATE_CANCELLING)) || (mState.equals(STATE_TIMED_OUT)));
	}
	
	/**
	 * Counters take the larger of the two values so merged progress never moves backwards; type,
	 * user, cluster, audit and update time are not copied.
	 */
	public synchronized void copy(JobBean pBean) {
		mDesc = pBean.getDesc();
		mErrorMsg = pBean.getErrorMsg();
		mID = pBean.getID();
		mNumComplete = Math.max(pBean.getNumComplete(), this.getNumComplete());
		mNumTotal = Math.max(pBean.getNumTotal(), this.getNumTotal());
		mStartTime = pBean.getStartTime();
		mState = pBean.getState();
		mLastAttemptedRefreshTime = pBean.mLastAttemptedRefreshTime;
		mLastAttemptedSaveTime = pBean.mLastAttemptedSaveTime;
		mNumAttemptedRefreshes = pBean.mNumAttemptedRefreshes;
		mNumAttemptedSaves = pBean.mNumAttemptedSaves;	
		mResultStatus = pBean.mResultStatus;		
	}
	
	/**
	 * A forced refresh bypasses the throttle and leaves the attempt counters untouched.
	 */
	public synchronized void refresh(boolean pForce) throws ImportExportException {

		if (pForce) {
			JobFactory.getInstance().refresh(this);
			return;
		}
		
		// The setting is in seconds, e.g. 5 becomes 5000 ms.
		int delay = SettingsBroker.getInstance().getIntSetting("cmee.impexp.refresh.delta");
		delay *= 1000;
		
		mNumAttemptedRefreshes++;
		// Non-running jobs always refresh without resetting the timestamp; a running job refreshed
		// 3 s after its last attempt with a 5 s delay is skipped and only its attempt count grows.
		if ((!mState.equals(STATE_RUNNING)) || (System.currentTimeMillis() - mLastAttemptedRefreshTime > delay)) {
			if (mState.equals(STATE_RUNNING)) {
				mNumAttemptedRefreshes = 0;
				mLastAttemptedRefreshTime = System.currentTimeMillis();
			}
			JobFactory.getInstance().refresh(this);
		}
	}
	
	public void refresh() throws ImportExportException {
		refresh(false);
	}

	/**
	 * The attempt count and `setUpdatedDate` run before the throttle check, so they happen even
	 * when nothing is saved.
	 */
	public synchronized void save(boolean pForceSave) throws ImportExportException {
		mNumAttemptedSaves++;

		setUpdatedDate(Calendar.getInstance().getTime());
		
		int delay = SettingsBroker.getInstance().getIntSetting("cmee.impexp.save.delta");
		delay *= 1000;
		
		// Same rule as `refresh`, except that `pForceSave` takes part in the condition, so a
		// forced save of a running job also resets the throttle.
		if ((pForceSave) || (!mState.equals(STATE_RUNNING)) || (System.currentTimeMillis() - mLastAttemptedSaveTime > delay)) {
			if (mState.equals(STATE_RUNNING)) {
				mNumAttemptedSaves = 0;
				mLastAttemptedSaveTime = System.currentTimeMillis();
			}
			JobFactory.getInstance().save(this);
		}
	}
	
	public void save() throws ImportExportException {
		save(false);
	}
	
	//Method required to implement IEntity
	public 	int getActiveStatus() {
			return 0;
	}
	public 	String getEntityType() {
			return "impexpjob";
	}
	/**
	 * Uses the same decimal ID string that `hashCode` is built from.
	 */
	public 	String getKey() {
			return "" + mID;
	}
	public 	void setActiveStatus(int activeStatus) {
	}
	public 	void setEntityType(String entitytype) {
	}
	public 	void setKey(String pKey) {
	}
	public 	void setUpdatedDate(Date pDate) {	
	}
	public 	Date getUpdatedDate() {	
		return null;
	}
	public 	boolean getOverWriteFlag() {
		return true;
	}
	public 	void setOverWriteFlag(boolean pFlag) {
	
	}
	
	public 	String getDisplayName() {
		return null;
	}
	
	public synchronized Date getUpdateTime() {
		return mUpdateTime;
	}

	public synchronized void setUpdateTime(Date updateTime) {
		mUpdateTime = updateTime;
	}

	/**
	 * Non-`JobBean` arguments fall back to identity equality, so two beans with the same ID are
	 * equal whatever their other fields hold.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof JobBean)) return super.equals(obj);
		return mID == ((JobBean)obj).getID();
	} 
	
	public String toString() {
		return "JobBean: ID=[" + mID + "], Desc=[" + mDesc + "].";
	}

	
	public synchronized boolean _isTimedout() {
		return mState.equals(STATE_TIMED_OUT);
	}
	
	public synchronized boolean _isNotFinished() {
		return ((mState.equals(STATE_RUNNING)) ||
				(mState.equals(STATE_CANCELLING)) ||
				(mState.equals(STATE_PENDING)));
	}

	/**
	 * Lightweight import/export jobs log only when the submission-logging setting is on; the
	 * trailing `save` is unforced, so a running job may not persist right away.
	 */
	public synchronized void log(int pType, int pSeverity, int pSummaryID, String[] pArgs, String pMessage, long pUserID) throws ImportExportException {
		boolean logLightweight = SettingsBroker.getInstance().getBooleanSetting("cmee.tooling.submission.logging");
		if ((mType == TYPE_LIGHTWEIGHT_IMPORT) || (mType == TYPE_LIGHTWEIGHT_EXPORT)) {
			if (!logLightweight) return;
		}

		String[] lArgs = pArgs;
		if (lArgs == null) {
			lArgs = new String[0];
		}

		Audit lAudit = this._getAudit();
		lAudit.log(pType, pSeverity, pSummaryID, pArgs, pMessage, pUserID);
		save();
	}

	public synchronized void log(int pSummaryID, String[] pSummaryArgs, String pMessage, long pUserID) throws ImportExportException {
		boolean logLightweight = SettingsBroker.getInstance().getBooleanSetting("cmee.tooling.submission.logging");
		if ((mType == TYPE_LIGHTWEIGHT_IMPORT) || (mType == TYPE_LIGHTWEIGHT_EXPORT)) {
			if (!logLightweight) return;
		}

		String[] lArgs = pSummaryArgs;
		if (lArgs == null) {
			lArgs = new String[0];
		}

		// Summary logs always use type 1 and severity 0, and the message is suffixed with " ***
		// Message".
		this.log(1, 0, pSummaryID, lArgs, pMessage + " *** Message", pUserID);
	}

	/**
	 * Throws if the audit lookup fails with `SQLException` (code 10119) or finds more than one
	 * match (code 10118).
	 */
	public synchronized Audit _getAudit() throws ImportExportException {
		HashMapList lQuery = null;
		List lBeans = null;
 		
		if (mAudit == null) {
			lQuery = new HashMapList();
			// The lookup matches on both job ID and creator, so a user ID changed before first use
			// changes which audit is found.
			lQuery.put("entityid", new Long(this.getID()));
			lQuery.put("createdbyid", new Long(getUserID()));
			try {
				lBeans = AuditFactory.getInstance().load("impexpjob", lQuery);
			} catch (SQLException e) {
				throw new ImportExportException(10119, "ERROR", new Object[] { new Long(mID) }, e);
			}

			// Exactly one match is wrapped; a null or empty result falls through to creating a new
			// `Audit` keyed by this job's entity type, ID and user.
			if ((lBeans != null) && (lBeans.size() == 1)) {
				mAudit = new Audit((AuditBean)lBeans.get(0));
			} else if ((lBeans != null) && (lBeans.size() > 1)) {
				throw new ImportExportException(10118, "ERROR", new Long(mID));
			} else {
				StringBuffer lDesc = new StringBuffer();
				if (mType == TYPE_IMPORT) {
					lDesc.append("Import job.");
				} else {
					lDesc.append("Export job.");
				}

				mAudit = new Audit(lDesc.toString(), this.getEntityType(), mID, mUserID);
			}
		}

		return mAudit;
	}

	public synchronized AuditMsgBean getAuditMsg() {
		return mAuditMsg;
	}

	public synchronized void setAuditMsg(AuditMsgBean auditMsg) {
		mAuditMsg = auditMsg;
	}	
	
}
