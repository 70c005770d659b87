package com.renrevik.cmee.entity.asset;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/*****************************************************************************/
/**
 * Wsdl Operation is a class to return information about Wsdl Operations 
 *
 */
/*****************************************************************************/
public class WsdlOperations
{
	//////////////////////////////////////////////////////////
	//
	// private data attributes
	//
	//////////////////////////////////////////////////////////

	/** The binding element holding the operations. */
	Element mBinding = null;


	//////////////////////////////////////////////////////////
	//
	// public methods
	//
	//////////////////////////////////////////////////////////
	/** 
	 * Set the binding.
	 *
	 */
	public void setBinding(Element binding) {
		// This must be set before any query, since every lookup is evaluated relative to it.
		mBinding = binding;
	}
	/** 
	 * Get the number of methods.
	 *
	 * @return the number of methods.
	 */
	public int methodCount() throws JDOMException {
		// The count covers every child element of operations, whatever its name. The methods that
		// take an index count only operation children, so the two can differ.
		XPath xpath = XPath.newInstance("operations");
		Element e = (Element)xpath.selectSingleNode(mBinding);
		if (e == null) return 0;	// there are no operations. Same as having 0.
		return e.getChildren().size();
	}
	/** get the method name. 
	 *
	 * @param op the index of the operation to get the name for.
	 * @return the operation name.
	 */
	public String getName(int op) throws JDOMException {
		// XPath positions count from 1, so the zero-based index is shifted. For example, op 0
		// selects operation[1]. An index past the end gives "".
		XPath xpath = XPath.newInstance("operations/operation["+(op+1)+"]/name");
		Element e = (Element)xpath.selectSingleNode(mBinding);
		if (e == null) return "";	// there was no name
		return e.getValue();
	}
	/** Get the method documentation.
	 *
	 * @param op the index of the operation to get the doc for.
	 * @return the documentation for the specified operation.
	 */
	public String getDocumentation(int op) throws JDOMException {
		XPath xpath = XPath.newInstance("operations/operation["+(op+1)+"]/documentation");
		Element e = (Element)xpath.selectSingleNode(mBinding);
		if (e == null) return "";	// there was no documentation	
		return e.getValue();
	}
	/** 
	 * Get the number of inputs for the specified operation.
	 *
	 * @param opName the name of the operation we are interested by.
	 * @return the number of input arguments and/or return values.
	 */
	public int getInputCount(String opName) throws JDOMException {
		// The name is bound as the XPath variable $opName instead of being pasted into the
		// expression, so quotes in the name cannot break the query. If several operations share a
		// name, only the first is used.
		XPath xpath = XPath.newInstance("operations/operation[name=$opName]/params");
		xpath.setVariable("opName", opName);
		Element e = (Element)xpath.selectSingleNode(mBinding);
		// A missing params element counts as zero inputs, the same as an empty one.
		if (e == null) return 0;	// there are no inputs for this operation. Same as having 0.
		return e.getChildren().size();
	}
	/** get the number of outputs.
	 *
	 * @param opName the name of the operation we are interested by.
	 * @return the number of outputs.
	 */
	public int getOutputCount(String opName) throws JDOMException {
		XPath xpath = XPath.newInstance("operations/operation[name=$opName]/outputs");
		xpath.setVariable("opName", opName);
		Element e = (Element)xpath.selectSingleNode(mBinding);
		if (e == null) return 0;	// there are no outputs for this operation. Same as having 0.
		return e.getChildren().size();
	}
	/** get the number of faults thrown by the method.
	 *
	 * @param opName the name of the operation we are interested by.
	 * @return the number of faults.
	 */
	public int getFaultCount(String opName) throws JDOMException {
		XPath xpath = XPath.newInstance("operations/operation[name=$opName]/faults");
		xpath.setVariable("opName", opName);
		Element e = (Element)xpath.selectSingleNode(mBinding);
		if (e == null) return 0;	// there are no faults for this operation. Same as having 0.
		return e.getChildren().size();
	}
	/** 
	 * Get the operation input parameter type.
	 *
	 * @param opName the name of the operation we are interested by.
	 * @param in the index of the input (zero-based)
	 * @return the input type.
	 */
	public String getInputType(String opName, int in) throws JDOMException {
		// The zero-based index becomes a 1-based XPath position, so in 0 selects param[1]. A
		// missing operation or parameter gives "", not an error.
		XPath xpath = XPath.newInstance("operations/operation[name=$opName]/params/param["+(in+1)+"]/type");
		xpath.setVariable("opName", opName);
		Element e = (Element)xpath.selectSingleNode(mBinding);
		if (e == null) return "";	// there is no such input.
		return e.getValue();
	}
	/** get the parameter name.
	 *
	 * @param opName the operation we are interested by.
	 * @param in is the index of the parameter.
	 * @return the parameter name.
	 */
	public String getInputName(String opName, int in) throws JDOMException {
		XPath xpath = XPath.newInstance("operations/operation[name=$opName]/params/param["+(in+1)+"]/name");
		xpath.setVariable("opName", opName);
		Element e = (Element)xpath.selectSingleNode(mBinding);
		if (e == null) return "";	// there is no such input.
		return e.getValue();
	}

	/** Get the output type.
	 *
	 * @param opName the name of the operation we are interested by.
	 * @param out is the index of the output.
	 * @return the output type.
	 */
	public String getOutputType(String opName, int out) throws JDOMException {
		// out 0 selects output[1]. An unknown operation or index gives "".
		XPath xpath = XPath.newInstance("operations/operation[name=$opName]/outputs/output["+(out+1)+"]/type");
		xpath.setVariable("opName", opName);
		Element e = (Element)xpath.selectSingleNode(mBinding);
		if (e == null) return "";	// there is no such output.
		return e.getValue();
	}	

	
	/** Get the name of the output.
	 *
	 * @param opName the name of the operation we are interested by.
	 * @param out the index of the output.
	 * @return the output name.
	 */
	public String getOutputName(String opName, int out) throws JDOMException {
		XPath xpath = XPath.newInstance("operations/operation[name=$opName]/outputs/output["+(out+1)+"]/name");
		xpath.setVariable("opName", opName);
		Element e = (Element)xpath.selectSingleNode(mBinding);
		if (e == null) return "";	// there is no such output.
		return e.getValue();
	}

	/**
	 * Get the fault type.
	 *
	 * @param opName the name of the operation we are interested by.
	 * @param flt the index of the fault we want the type of.
	 * @return the fault type.
	 */
	public String getFaultType(String opName, int flt) throws JDOMException {
		// flt 0 selects fault[1]. An unknown operation or index gives "".
		XPath xpath = XPath.newInstance("operations/operation[name=$opName]/faults/fault["+(flt+1)+"]/type");
		xpath.setVariable("opName", opName);
		Element e = (Element)xpath.selectSingleNode(mBinding);
		if (e == null) return "";	// there is no such fault.
		return e.getValue();
	}

} 

/*****************************************************************************/
// WsdlOperations class
/*****************************************************************************/
