package com.renrevik.cmee.entity.asset;

import com.quanevik.xml.XQLTool;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.util.formatter.Formatter;

import java.util.Date;

////////////////////////////////////////////////////////////////////////////////
/**
 * A PolicyAssertion is an object to link the PolicyAssertionInstance to its parent,
 * a PolicyAssertionTemplate. This class is used by PolicySummary.
 */
public class PolicyAssertion implements IEntity, Cloneable {

	/** The ID of the assertion instance. */
	long mID;
	/** The ID of the assertion type. */
	long mAssertionTypeID = 0;
	/** The ID of the assertion. not used. */
	long mAssertionID = 0;
	/** The name of the assertion. */
	String mName;
	/** The description of the assertion. */
	String mDescription;
	/** The technical definition of the assertion. */
	String mTechnicalDefinition;

	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Check if this object is the same as another PolicyAssertion object.
	 *
	 * @param obj         another PolicyAssertion Object
	 * @return boolean    true = same; false otherwise
	 */
	public boolean equals(Object obj) {
		// Equality rests on the ID alone, so two assertions with the same ID but different names
		// or definitions compare equal.
		if (obj instanceof PolicyAssertion) {
			PolicyAssertion otherObject = (PolicyAssertion) obj;
			if (otherObject.getID() == this.mID) return true;
		}
		return false;
	}

	/** Hash on the ID alone, matching equals. */
	public int hashCode() {
		return (int) (mID ^ (mID >>> 32));
	}

	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Get the assertion type ID.
	 *
	 * @return long        the assertion type id
	 */
	public long getAssertionTypeID() {
		return mAssertionTypeID;
	}

	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Set the assertion type ID.
	 *
	 *@param pAssertionTypeID       the assertion type id.
	 */
	public void setAssertionTypeID(long pAssertionTypeID) {
		mAssertionTypeID = pAssertionTypeID;
	}

	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Get technical definition of an assertion.
	 *
	 * @return String
	 */
	public String getTechnicalDefinition() {
		return mTechnicalDefinition;
	}

	/** Set the technical definition of the assertion.  */
	public void setTechnicalDefinition(String pTechnicalDefinition) {
		mTechnicalDefinition = pTechnicalDefinition;
	}

	/**
	 * The active status, display name, overwrite flag and updated date keep no state here. Their
	 * getters return fixed values and their setters discard what they are given.
	 */
	public int getActiveStatus() {
		return 0;
	}

	/** Get the description of the assertion. */
	public String getDescription() {
		return mDescription;
	}

	public String getDisplayName() {
		return null;
	}

	public String getEntityType() {
		return "policyassertion";
	}

	public long getID() {
		return mID;
	}

	public String getKey() {
		return String.valueOf(getID());
	}

	/** Get the name of the assertion. */
	public String getName() {
		return mName;
	}

	public boolean getOverWriteFlag() {
		return true;
	}

	public java.util.Date getUpdatedDate() {
		return null;
	}

	public void setActiveStatus(int activeStatus) {
	}

	/** Set the description of the assertion. */
	public void setDescription(String pDescription) {
		mDescription = pDescription;
	}

	public void setEntityType(String entitytype) {
	}

	/** set the id of this assertion. */
	public void setID(long pID) {
		mID = pID;
	}

	/**
	 * The key is the decimal form of the ID, e.g. ID 42 gives "42". A key that is not a number
	 * makes Long.parseLong throw NumberFormatException.
	 */
	public void setKey(String pKey) {
		setID(Long.parseLong(pKey));
	}

	/** Set the name of the assertion. */
	public void setName(String pName) {
		mName = pName;
	}

	public void setOverWriteFlag(boolean pFlag) {
	}

	public void setUpdatedDate(Date pDate) {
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
		// Every field is cleared first, so nothing from an earlier read survives into this one.
		reset();
		// With the default root "/", these paths become "//@id", "//name" and so on, which XPath
		// matches at any depth of the document.
		setID(pXQL.getLong(root + "/@id"));
		setAssertionTypeID(pXQL.getLong(root + "/assertionTypeID"));
		setName(pXQL.getString(root + "/name"));
		setDescription(pXQL.getString(root + "/description"));
		setTechnicalDefinition(pXQL.getString(root + "/technical-definition"));
	}

	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returned the PolicyAssertion in an XML format.
	 *
	 * @return String the XML.
	 */
	public String toXML() {
		return toXML(null);
	}

	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returned the PolicyAssertion in an XML format (w/ the assertion evaluation result).
	 *
	 * @return String        the XML.
	 */
	public String toXML(PolicyAssertionResult result) {
		StringBuffer ret = new StringBuffer();
		ret.append("<policy-assertion id=\"" + this.getID() + "\">");
		ret.append("  <assertionTypeID>" + this.getAssertionTypeID() + "</assertionTypeID>");
		ret.append("  <name>" + Formatter.formatForXML(this.getName()) + "</name>");
		ret.append("  <description>" + Formatter.formatForXML(this.getDescription()) + "</description>");
		ret.append("  <technical-definition>" + Formatter.formatForXML(this.getTechnicalDefinition()) + "</technical-definition>");
		// append the assertion result
		if (result != null) {
			ret.append(result.toXML());
		}
		ret.append("</policy-assertion>");
		return ret.toString();
	}

	/**
	 * Builds a new PolicyAssertion rather than calling super.clone, so a subclass gets back a
	 * plain PolicyAssertion. mAssertionID is not copied.
	 */
	protected Object clone() {
		PolicyAssertion lRet = new PolicyAssertion();

		lRet.setID(this.getID());
		lRet.setAssertionTypeID(this.getAssertionTypeID());
		lRet.setName(this.getName());
		lRet.setDescription(this.getDescription());
		lRet.setTechnicalDefinition(this.getTechnicalDefinition());

		return lRet;
	}

	/**
	 * mAssertionID is not cleared here.
	 */
	public void reset() {
		mID = 0;
		mAssertionTypeID = 0;
		mName = null;
		mDescription = null;
		mTechnicalDefinition = null;
	}

	////////////////////////////////////////////////////////////////////////////////
}
