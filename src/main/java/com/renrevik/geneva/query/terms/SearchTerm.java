package com.renrevik.geneva.query.terms;

import com.renrevik.geneva.query.ISearchElement;
import com.renrevik.util.XmlUtil;
import com.renrevik.util.formatter.Formatter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * SearchTerm is a basic search operator used for querying for Items.<br>
 * Multiple values are ordered the way they are stored,<br>
 * the default operator is "eq"<br>
 * @see ISearchElement
 */
public class SearchTerm implements ISearchElement, Comparator, Comparable
{
	protected String		mKey			= "";
	protected List			mValues			= new ArrayList();
	protected String		mOperator		= "eq";
	protected String		mValueType		= "string";
	protected String		mQualifier		= "or";
	
	/**
	 * Creates an empty SearchTerm object.
	 * This may cause errors if used because fields may have invalid
	 * values.
	 */
	public SearchTerm()
	{
	}
	
	/**
	 * Creates a SearchTerm object with property and value.<br>
	 *  The SearchTerm is created with default operator of "eq".
	 * @param  pKey	Term name
	 * @param  pValue	Term value
	 */
	public SearchTerm(String pKey, String pValue)
	{
		this(pKey, pValue, "eq");
	}
	
	/**
	 * Creates a SearchTerm object with property, value and operator.
	 * @param  pKey		Term name
	 * @param  pValue	Term value
	 * @param  pOp		Term operator
	 */
	public SearchTerm(String pKey, String pValue, String pOp)
	{
		mKey = pKey;
		mOperator = pOp;
		// A null value is still added, so getValue returns null while the list holds one element.
		mValues.add(pValue);
	}

	/**
	 * Creates a SearchTerm object with property, value, operator and value type.
	 * @param  pKey			Term name
	 * @param  pValue		Term value
	 * @param  pOp			Term operator
	 * @param  pValueType	Term value type (ie string, long ...)
	 */
	public SearchTerm(String pKey, String pValue, String pOp, String pValueType)
	{
		mKey = pKey;
		mOperator = pOp;
		mValues.add(pValue);
		mValueType = pValueType;
	}

	/**
	 * Creates a SearchTerm object with an array of values.<br>
	 * The SearchTerm is created with default operator of "eq".
	 * @param  pKey		Term name
	 * @param  pValues	array of Term values
	 */
	public SearchTerm(String pKey, String[] pValues)
	{
		// The array is copied, so later edits to it don't change the term; a null array gives no
		// values and the operator stays "eq".
		List lValues = new ArrayList();

		if (pValues != null)
		{
			for (int i = 0; i < pValues.length; i++)
			{
				lValues.add(pValues[i]);
			}
		}

		mKey = pKey;
		mValues = lValues;
	}

	/**
	 * Creates a SearchTerm object with an array of values.
	 * @param  pKey			Term name
	 * @param  pValues 		Array of Term values
	 * @param  pOperator	Operator
	 */
	public SearchTerm(String pKey, String[] pValues, String pOperator)
	{
		List lValues = new ArrayList();

		if (pValues != null)
		{
			for (int i = 0; i < pValues.length; i++)
			{
				lValues.add(pValues[i]);
			}
		}

		mKey = pKey;
		mValues = lValues;
		mOperator = pOperator;
	}

	/**
	 * Return the key of this term
	 * @return  key for this term
	 */
	public String getKey()
	{
		return mKey;
	}
	
	/**
	 * Return the values assigned to this term
	 * @return  String array value for this term
	 */
	public String[] getValues()
	{
		// Returns a new array each call; zero-length when there are no values.
		return (String[]) mValues.toArray(new String[0]);
	}
	
	/**
	 * Sets the qualifier applied to this term, usually "and" or "or".
	 * @param pQualifier	Qualifier
	 */
	public void setQualifier(String pQualifier)
	{
		mQualifier = pQualifier;
	}

	/**
	 * @return  the qualifier
	 */
	public String getQualifier()
	{
		return mQualifier;
	}

	/**
	 * @param pKey	change the key to this value
	 */
	public void setKey(String pKey)
	{
		mKey = pKey;		
	}
	
	/**
	 * @return first value for this term, or null if there is none
	 */
	public String getValue()
	{
		if (mValues.size() <= 0)
		{
			return null;
		}
		
		return (String)mValues.get(0);
	}

	
	/**
	 * Changes the value(s) for this term
	 * @param pValues		String array of values
	 */
	public void setValues(String[] pValues)
	{
		// Unlike the constructors, a null array throws NullPointerException here.
		mValues = new ArrayList();
		for (int i = 0; i < pValues.length; i++)
		{
			mValues.add(pValues[i]);
		}
	}

	/**
	 * Changes the value for this term; null or empty values are ignored.
	 * @param pValue		Term value 
	 */
	public void setValue(String pValue)
	{
		// Null or "" keeps the current values; any other value replaces all of them, so a
		// multi-value term becomes single-valued.
		if ((pValue != null) && (pValue.equals("") == false))
		{
			mValues.clear();
			mValues.add(pValue);
		}
	}

	/**
	 * @return operator
	 */
	public String getOperator()
	{
		return mOperator;
	}

	/**
	 * Sets the operator value for this term
	 * @param operator
	 */
	public void setOperator(String operator)
	{
		// No check here; the operator subclasses override this to keep their operator fixed.
		mOperator = operator;
	}
	
	/**
	 * Returns the value type of this term
	 * @return String
	 */
	public String getValueType()
	{
		return mValueType;
	}
	
	/**
	 * Sets the value type of this term
	 * @param valueType		String
	 */
	public void setValueType(String valueType)
	{
		mValueType = valueType;
	}
	
	/**
	 * Returns the column expression to use in SQL; unchanged by default.
	 */
	public String formatColumnForSQL(String pValue)
	{
		// EQIC and LIKEIC override this to wrap the column in LCASE.
		return pValue;
	}
	
	/**
	 * Returns a string containing the xml for this element.
	 * @return	String
	 * @see com.renrevik.geneva.query.ISearchElement#toXML()
	 */
	public String toXML()
	{
		// The first value is written and escaped in the value attribute; key and operator go in as
		// is, and qualifier and value type are dropped. A term with several values (IN, NOTIN, BTW)
		// also writes each value, escaped, in a value child element, which fromXML reads back.
		if (mValues.size() > 1)
		{
			StringBuffer lValues = new StringBuffer();
			for (int i = 0; i < mValues.size(); i++)
			{
				lValues.append("<value>").append(Formatter.formatForXML((String)mValues.get(i))).append("</value>");
			}
			return "<term name=\"" + getKey() + "\" operator=\"" + getOperator() + "\" value=\"" + Formatter.formatForXML(getValue()) + "\">" + lValues + "</term>";
		}
		return "<term name=\"" + getKey() + "\" operator=\"" + getOperator() + "\" value=\"" + Formatter.formatForXML(getValue()) + "\" />";
	}

	/**
	 * Sets the fields of this element from a term XML string.
	 * Example:
	 * <term name="tempName" operator="eq" value="val" />
	 * @param pXML
	 * @throws Exception
	 * @see com.renrevik.geneva.query.ISearchElement#fromXML(java.lang.String)
	 */
	public void fromXML(String pXML) throws Exception
	{
		Document lDoc = XmlUtil.createDocument(pXML);
		Element lTermElement = lDoc.getRootElement();
		fromXML(lTermElement);
	}

	/**
	 * Sets the fields of this element using an Element.
	 * Example:
	 * <term name="tempName" operator="eq" value="val" />
	 * @param pTermElement
	 * @throws Exception
	 * @see com.renrevik.geneva.query.ISearchElement#fromXML(org.jdom.Element)
	 */
	public void fromXML(Element pTermElement) throws Exception
	{
		// The name match ignores case, so "TERM" is accepted.
		if (pTermElement.getName().equalsIgnoreCase("term") == false)
		{
			throw new Exception("Invalid element: '" + pTermElement.getName() + "'.  Expected: 'term'.");
		}
		
		Attribute lNameAttr = pTermElement.getAttribute("name");
		Attribute lOperAttr = pTermElement.getAttribute("operator");
		Attribute lValueAttr = pTermElement.getAttribute("value");
		
		// All three attributes must be present. The operator is set before the value, so a
		// subclass that rejects it throws first; an empty value keeps the old values.
		setKey(lNameAttr.getValue());
		setOperator(lOperAttr.getValue());
		setValue(lValueAttr.getValue());

		// A term with several values carries all of them in value child elements.
		List lValueElements = pTermElement.getChildren("value");
		if (lValueElements.size() > 0)
		{
			String[] lValues = new String[lValueElements.size()];
			for (int i = 0; i < lValues.length; i++)
			{
				lValues[i] = ((Element)lValueElements.get(i)).getText();
			}
			setValues(lValues);
		}
	}
	
	/**
	 * Return a printable string for this search term.
	 */
	public String toString()
	{
		// Uses only the first value; compare, compareTo and equals all rely on this form.
		return getKey() + " " + getOperator() + " " + getValue();
	}
	
	/**
	 * Returns the key of this term.
	 */
	public String _getKey()
	{
		return mKey;
	}
	
	/**
	 * Compare two objects by their string forms.
	 * @param o1	An object with a toString() method.
	 * @param o2	An object with a toString() method.
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object o1, Object o2)
	{
		// Terms with the same key, operator and first value compare as 0 even if other values,
		// qualifier or class differ.
		return o1.toString().compareTo(o2.toString());
	}
	
	/**
	 * Compares the string forms, ignoring case.
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o)
	{
		// Case-insensitive, unlike compare and equals: "Color eq Red" and "color eq red" give 0
		// here but are not equal.
		return this.toString().toLowerCase().compareTo(o.toString().toLowerCase());
	}
	
	/**
	 * Returns true if the string form of the given object equals this term's.
	 */
	public boolean equals(Object o1)
	{
		// Any object whose toString matches is equal, including a plain String such as "Color eq
		// Red".
		return (this.compare(this, o1) == 0);
	}

	/**
	 * Returns the hash of the string form, consistent with equals.
	 */
	public int hashCode()
	{
		return toString().hashCode();
	}
}
