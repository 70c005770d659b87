package com.renrevik.cmee.entity.asset;

import com.quanevik.xml.XQLTool;
import com.renrevik.util.StringUtils;
import com.renrevik.util.formatter.Formatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

////////////////////////////////////////////////////////////////////////////////
/**
 * A PolicySummary is a class to hold a list of assertions that are applied to an asset.
 * This class is used in any attempt to retrieve an asset.
 */
public class PolicySummary {

	/** The ID of the policy. */
	long   mPolicyID;
	/** The name of the policy. */
	String mName;
	/** The version of the policy. */
	String mVersion;
	/** The description of the policy. */
	String mDescription;
	/** An array of PolicyAssertions. A list of assertions that this policy carries. */
	List   mAssertions;

	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor. Initialize the data attributes and private variables.
	 */
	public PolicySummary() {
		// The list is created after reset because reset does not touch it.
		reset();
		mAssertions = new ArrayList();
	}

	/** Get the description of this policy. */
	public String getDescription() {
		return mDescription;
	}

	/** Set the descrpition of this policy. */
	public void setDescription(String pDescription){
		mDescription = pDescription;
	}

	/** Get the name of the policy. */
	public String getName() {
		return mName;
	}

	/** Set the name of the policy. */
	public void setName(String pName) {
		mName = pName;
	}

	/** Get the version of the policy. */
	public String getVersion() {
		return mVersion;
	}

	/** Set the version of the policy. */
	public void setVersion(String pVersion) {
		mVersion = pVersion;
	}

	/** Get the id of this policy. */
	public long getPolicyID() {
		return mPolicyID;
	}

	/** Set the id of the policy. */
	public void setPolicyID(long pPolicyID) {
		mPolicyID = pPolicyID;
	}

	/** Get the list of assertions reference by this policty,. */
	public List getAssertions() {
		return mAssertions;
	}

	/** Set the list of assertions reference by this poicy. */
	public void setAssertions(List pAssertions) {
		mAssertions = pAssertions;
	}

	/** Add the assertion into the list. */
	public void addAssertion(PolicyAssertion pAssertion) {
		mAssertions.add(pAssertion);
	}

	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Set this object with the information provide in the XML.
	 *
	 * @param pXQL        The XQLTool that encapsulates the XML document.
	 * @return void.
	 */
	public void fromXML(XQLTool pXQL) {
		fromXML(pXQL, "/applied-policy");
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
		// Only the policy ID is read back. Name, version, description and assertions keep their
		// current values.
		reset();
		setPolicyID(pXQL.getLong(root+"/@id"));

		pXQL.getNodeCount("assertion-results/assertion-result");
	}

	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Convert this object into an XML document.
	 *
	 * @return String the XML string.
	 */
	////////////////////////////////////////////////////////////////////////////////
	public String toXML() {
		// don't include assertion results
		return toXML(new HashMap());
	}

	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Convert this object into an XML document, with assertion results for this particular asset.
	 *
	 * @param assertionResults a map of PolicyAssertionResult objects.
	 * @return String the XML string.
	 */
	public String toXML(Map assertionResults) {
		StringBuffer xml = new StringBuffer();

		xml.append("<applied-policy id=\"" +this.getPolicyID()+"\">");
		xml.append("\r\n");
		xml.append("<name>").append(Formatter.formatForXML(getName())).append("</name>");
		xml.append("\r\n");
		xml.append("<version>").append(Formatter.formatForXML(getVersion())).append("</version>");
		xml.append("\r\n");
		xml.append("<description>").append(Formatter.formatForXML(getDescription())).append("</description>");
		xml.append("\r\n");

		//Format assertions section
		xml.append("<policy-assertions>");
		// Every list element is cast to PolicyAssertion, so the list must hold only those. The
		// fields are written inline here rather than through PolicyAssertion.toXML. The technical
		// definition goes in CDATA, while the evaluation value is escaped.
		for(int assertionCount=0; assertionCount < this.mAssertions.size(); assertionCount++) {
			PolicyAssertion assertion = (PolicyAssertion) mAssertions.get(assertionCount);
			xml.append("<policy-assertion id=\"" +assertion.getID()+"\">");
			xml.append("\r\n");

			xml.append("<assertionTypeID>").append(assertion.getAssertionTypeID()).append("</assertionTypeID>");
			xml.append("\r\n");

			xml.append("<name>").append(Formatter.formatForXML(assertion.getName())).append("</name>");
			xml.append("\r\n");

			xml.append("<description>").append(Formatter.formatForXML(assertion.getDescription())).append("</description>");
			xml.append("\r\n");

			xml.append("<technical-definition><![CDATA[").append(escapeCDATA(assertion.getTechnicalDefinition())).append("]]></technical-definition>");
			xml.append("\r\n");

			// Build XML for the result of this assertion, keyed by the assertion id
			PolicyAssertionResult result = (PolicyAssertionResult)assertionResults.get(new Long(assertion.getID()));

			// don't write out an assertion-result if there isn't one for this assertion.
			if (result != null) {
				xml.append("<assertion-result>");
				xml.append("<evaluation-date>"+Formatter.formatInternalDate(result.getEvaluationDate(), null)+"</evaluation-date>");
				xml.append("<evaluation-value>"+Formatter.formatForXML(result.getEvaluationValue())+"</evaluation-value>");
				xml.append("<evaluation-information><![CDATA["+escapeCDATA(result.getEvaluationInformation())+"]]></evaluation-information>");
				xml.append("</assertion-result>");
			}
			// Close tag for an assertion
			xml.append("</policy-assertion>");
			xml.append("\r\n");
		}
		xml.append("</policy-assertions>");

		xml.append("\r\n");
		xml.append("</applied-policy>");
		xml.append("\r\n");

		return xml.toString();
	}

	/**
	 * The policy ID, name, version, description and the assertions are carried over. Each
	 * assertion is cloned, so the two summaries do not share assertion
	 * objects.
	 */
	protected Object clone() {
		PolicySummary lRet = new PolicySummary();

		lRet.setPolicyID(this.getPolicyID());
		lRet.setName(this.getName());
		lRet.setVersion(this.getVersion());
		lRet.setDescription(this.getDescription());

		List lAssertions = this.getAssertions();
		for (int i=0; i<lAssertions.size(); i++) {
			lRet.addAssertion((PolicyAssertion)((PolicyAssertion)lAssertions.get(i)).clone());
		}

		return lRet;
	}

	/** Make text safe to place inside a CDATA section; null becomes empty. */
	private static String escapeCDATA(String pText) {
		return pText == null ? "" : StringUtils.formatForCDATA(pText);
	}

	/** Reset this object. */
	public void reset() {
		mPolicyID = 0;
	}

	////////////////////////////////////////////////////////////////////////////////
}
