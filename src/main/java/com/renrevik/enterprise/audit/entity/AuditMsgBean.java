package com.renrevik.enterprise.audit.entity;

import com.renrevik.enterprise.audit.messages.AuditMessages;

import java.util.Date;

/**
* Entity bean containing audit message data
*/
public class AuditMsgBean {
                                               
	/** 
	 * Message type normal EVENT
	 */
	public final static int TYPE_EVENT = 1;
		
	/** 
	 * Message type informational message
	 */
	public final static int TYPE_MSG = 2;

	/** 
	 * Message type ERROR message
	 */
	public final static int TYPE_ERROR = 3;

	protected long mID = 0;
	protected long mAuditID = 0;
	protected int mType = TYPE_EVENT;
	protected int mSeverity = 0;
	/**
	 * Private, unlike the other fields. When set, it takes precedence over the text built from
	 * mSummaryID and mSummaryArgs.
	 */
	private String mSummary = null;
	protected int mSummaryID = 0;
	/**
	 * Starts as an empty array rather than null, so getSummary has arguments to pass even on a
	 * bean made with the no-argument constructor.
	 */
	protected String[] mSummaryArgs = new String[]{};
	protected String mMessage = null;
	protected Date mCreatedDate = null;
	protected long mCreatedBy = 0;
	protected String mEntityType = null;
	
	/**
	 * No-argument constructor
	 */
	public AuditMsgBean() {
	}

	/**
	 * Constructor for a Message bean, which includes data to be persisted, as well as
	 * "helper" data
	 * @param pType Message type 1=normal, 2=Info, 3=Error
	 * @param pSummaryID the Summary ID to retrieve from properties file
	 * @param pMessage detailed message from Exception stack, explanation, etc
	 * @param pUserID user ID logged on
	 * @param pEntityType <em>internal use only<em>
	 */
	public AuditMsgBean(int pType, int pSeverity, int pSummaryID, String[] pSummaryArgs,
						String pMessage, long pUserID, String pEntityType) {
		// mID, mAuditID and mCreatedDate are not set here and keep 0 or null until their setters
		// run.
		mType = pType;
		mSeverity = pSeverity;
		mSummaryID = pSummaryID;
		mMessage = pMessage;
		mCreatedBy = pUserID;
		// A null argument array is replaced by an empty one, keeping the non-null default.
		mSummaryArgs = (pSummaryArgs == null) ? new String[]{} : pSummaryArgs;
		mEntityType = pEntityType;
	}

	public String _getEntityType() { 
		return mEntityType;
	}
	public void _setEntityType(String entityType) {
		mEntityType = entityType;
	}

	/**
	 * ID of AuditDO that this message is related to
	 * @returns AuditID long
	 */
	public long getAuditID() {
		return mAuditID;
	}

	/**
	 * ID of AuditDO that this message is related to
	 * @param auditID long
	 */
	public void setAuditID(long auditID) {
		mAuditID = auditID;
	}


	/**
	 * @returns user Id who logged the message
	 */
	public long getCreatedBy() {
		return mCreatedBy;
	}

	/**
	 * Sets the user id of the logger of the message
	 * @param createdBy long
	 */
	public void setCreatedBy(long createdBy) {
		mCreatedBy = createdBy;
	}

	/**
	 * @returns date message was logged
	 */
	public Date getCreatedDate() {
		return mCreatedDate;
	}

	/**
	 * Sets date message was logged
	 * @param createdDate Date
	 */
	public void setCreatedDate(Date createdDate) {
		mCreatedDate = createdDate;
	}

	public long getID() {
		return mID;
	}
	public void setID(long id) {
		mID = id;
	}

	/**
	 * @returns Long message text, may contain HTML
	 */
	public String getMessage() {
		return mMessage;
	}

	/**
	 * Sets Long Text of message, may contain HTML
	 * @param message String
	 */
	public void setMessage(String message) {
		mMessage = message;
	}

	/**
	 * @returns the severity of the message, higher numbers indicate more severity
	 */
	public int getSeverity() {
		return mSeverity;
	}

	/**
	 * @Sets the severity of the message, higher numbers indicate more severity
	 * @param pSeverity
	 */
	public void setSeverity(int pSeverity) {
		mSeverity = pSeverity;
	}

	/**
	 * @returns String summary message, typically displayed along with mMessage in
	 * an HTML page.
	 */
	public String getSummary() {
		// Without an explicit summary, the text is looked up on every call and never stored. Later
		// changes to the summary ID or arguments therefore show up in the next call.
		if (mSummary != null) {
			return mSummary;
		}
		AuditMessages msg = new AuditMessages();
		return msg.getErrorMessage(mSummaryID, mSummaryArgs);
	}

	/**
	 * Sets String summary message, typically displayed along with mMessage in
	 * an HTML page.
	 * @param summary String
	 */
	public void setSummary(String summary) {
		mSummary = summary;
	}

	/*
	 * Returns type of message, 1=normal event, 2=informational, 3=error
	 */
	public int getType()
	{
		return this.mType;
	}
	/**
	 * Sets the type of message, should be 1=event, 2=informational, 3=error
	 * @param type int
	 */
	public void setType(int type) {
		mType = type;
	}

	/**
	 * This is internal to the Messages writer and is not intended for the public API
	 */
	public int getSummaryID() {
		return mSummaryID;
	}
	
	/**
	 * This is internal to the Messages writer and is not intended for the public API
	 */
	public void setSummaryID(int summaryID) {
		mSummaryID = summaryID;
	}
	
	/**
	 * This is internal to the Messages writer and is not intended for the public API
	 */
	public String[] getSummaryArgs() {
		// Returns the stored array itself, so a caller changing its elements changes the summary
		// this bean produces.
		return mSummaryArgs;
	}
	
	/**
	 * This is internal to the Messages writer and is not intended for the public API
	 */
	public void setSummaryArgs(String[] args) {
		mSummaryArgs = args;
	}
	
}
