package com.renrevik.geneva.query;

import org.jdom.Element;

/**
 * This interface defines all search elements
 * @see SearchTerm
 * @see SearchTermGroup
 */
public interface ISearchElement
{
	/**
	 * Used by the <code>SearchTermGroup</code> to use the appropriate search term keys for each particular search element.
	 * @return The key for the search element.
	 */
	public String _getKey();
	
	/**
	 * Formats the search element into XML.
	 * @return XML representation of object.
	 */
	public String toXML();
	
	/**
	 * Populates the element from the given XML string.
	 * @param pXML The XML string.
	 * @throws Exception
	 */
	public void fromXML(String pXML) throws Exception;
	
	/**
	 * Populates the element from the given JDOM Element.
	 * @param pElement The JDOM Element.
	 * @throws Exception
	 */
	public void fromXML(Element pElement) throws Exception;
}
