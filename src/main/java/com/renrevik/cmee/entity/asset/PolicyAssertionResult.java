package com.renrevik.cmee.entity.asset;

import com.quanevik.xml.XQLTool;
import com.renrevik.util.StringUtils;
import com.renrevik.util.formatter.Formatter;

import java.util.Date;

////////////////////////////////////////////////////////////////////////////////
/**
 * A PolicyAssertionResult is an object to link the PolicyAssertionInstance to an asset,
 * an applied policy.
 */
public class PolicyAssertionResult implements Cloneable {

	/** The possible assertion evaluation values */

	public static final String EVAL_PASS    = "pass"; // the asset has passed the assertion
	public static final String EVAL_FAIL    = "fail"; // the asset has failed the assertion
	public static final String EVAL_UNKNOWN = "unknown"; // the outcome of the assertion is unknown

	/** The ID of the assertion instance */
	long   mID   = 0;
	/** The id of the asset */
	long   mAssetID = 0;
	/** the id of the assertion instance used to store the evaluation value */
	long   mAssertionID = 0;
	/** The date when the evaluation was attempted to be done */
	Date   mEvaluationDate = null;
	/** The Evaluation Value of the assertion */
	String mEvaluationValue = EVAL_UNKNOWN;
	/** Describes the evaluation information of the assertion */
	String mEvaluationInformation = null;

	////////////////////////////////////////////////////////////////////////////////
	/** Get the asset ID */
	public long getAssetID() {
		return mAssetID;
	}
	/** Set the Asset ID */
	public void setAssetID(long pAssetID) {
		mAssetID = pAssetID;
	}

	/** Get the ID */
	public long getID() {
		return mID;
	}
	/** Set the ID */
	public void setID(long pId) {
		mID = pId;
	}

	/** Get the assertion id */
	public long getAssertionID() {
		return mAssertionID;
	}
	/** Set the assertion id */
	public void setAssertionID(long pAssertionID) {
		mAssertionID = pAssertionID;
	}

	/** Get the evaluation date */
	public Date getEvaluationDate() {
		return mEvaluationDate;
	}
	/** Set the evaluation date */
	public void setEvaluationDate(Date pEvaluationDate) {
		mEvaluationDate = pEvaluationDate;
	}

	/** Get the evaluation information */
	public String getEvaluationInformation() {
		return mEvaluationInformation;
	}
	/** Set the evaluation information */
	public void setEvaluationInformation(String pEvaluationInformation) {
		mEvaluationInformation = pEvaluationInformation;
	}

	/** Get the evaluation value */
	public String getEvaluationValue() {
		return mEvaluationValue;
	}
	/** Set the evaluation value */
	public void setEvaluationValue(String pEvaluationValue) {
		mEvaluationValue = pEvaluationValue;
	}

	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Set this object with the information provide in the XML.
	 *
	 * @param pXQL        The XQLTool that encapsulates the XML document.
	 * @return void.
	 */
	public void fromXML(XQLTool pXQL) {
		fromXML(pXQL, "/");
	}
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Set this object with the information provide in the XML.
	 *
	 * @param pXQL        The XQLTool that encapsulates the XML document.
	 * @param root		the xpath root
	 * @return void.
	 */
	public void fromXML(XQLTool pXQL, String root) {
		// no need to reset first.
		setEvaluationDate(pXQL.getDate(root+"assertion-result/evaluation-date"));
		setEvaluationInformation(pXQL.getString(root+"assertion-result/evaluation-information"));
		setEvaluationValue(pXQL.getString(root+"assertion-result/evaluation-value"));
	}
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returned the PolicyAssertionResult in an XML format.
	 *
	 * @return String        the XML.
	 */
	public String toXML() {
		StringBuffer ret = new StringBuffer();

		ret.append("<assertion-result>");
		ret.append("\r\n");
		// The evaluation value is written unescaped. A null information string is written as an
		// empty CDATA section.
		ret.append("<evaluation-date>"+Formatter.formatInternalDate(this.getEvaluationDate(), null)+"</evaluation-date>");
		ret.append("<evaluation-value>"+this.getEvaluationValue()+"</evaluation-value>");
		ret.append("<evaluation-information><![CDATA["+(this.getEvaluationInformation() == null ? "" : StringUtils.formatForCDATA(this.getEvaluationInformation()))+"]]></evaluation-information>");
		ret.append("</assertion-result>");
		ret.append("\r\n");
		return ret.toString();
	}

	protected Object clone() {
		PolicyAssertionResult lRet = new PolicyAssertionResult();

		lRet.setID(this.getID());
		lRet.setAssertionID(this.getAssertionID());
		lRet.setAssetID(this.getAssetID());
		// The Date object is shared, not copied, so changing it through one object shows in the
		// other.
		lRet.setEvaluationDate(this.getEvaluationDate());
		lRet.setEvaluationInformation(this.getEvaluationInformation());
		lRet.setEvaluationValue(this.getEvaluationValue());

		return lRet;
	}

	////////////////////////////////////////////////////////////////////////////////
}
