package com.oracle.artifact.retrieve;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Comment;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Utility class which makes it easy to use the JDOM API.
 */
public class JDOMUtil 
{
	
	//===========================================================================
	// CONSTANTS
	//===========================================================================

	public static final String CHARSET_UTF8 = "UTF-8";
	public static final String CHARSET_ISO_8859_1 = "ISO-8859-1";
	public static final String CHARSET_US_ASCII = "US-ASCII"; 

	/**
	 * Used by createDocument(String) and prettyFormat(String) when no charset is given.
	 */
	private static final String DEFAULT_CHARSET_NAME = CHARSET_UTF8;


	//===========================================================================
	// PUBLIC METHODS
	//===========================================================================

	/**
	 * Convert a {@link org.w3c.dom.Document} into an
	 * {@link org.jdom.Document} instance.
	 *
	 * @param domDocument An instance a {@link org.w3c.dom.Document} to convert
	 *		into an {@link org.jdom.Document} instance.
	 *
	 * @return The JDom {@link org.jdom.Document} instance built from the given
	 *		{@link org.w3c.dom.Document}.  If the given domDocument was null, then
	 *		a null is returned.
	 */
	public static Document createDocument(org.w3c.dom.Document domDocument)
	{
		Document document = null;

		if (domDocument != null)
		{
		    DOMBuilder builder = new DOMBuilder();
			document = builder.build(domDocument);
		}

		return document;
	}


	/**
	 * Create a new {@link org.jdom.Document} from the XML given in the
	 * {@link InputStream}.
	 *
	 * @param istream The {@link InputStream} containing XML from which to create
	 *		the JDom {@link org.jdom.Document}.
	 *
	 * @return A JDom {@link org.jdom.Document} instance built around the
	 *		{@link InputStream} XML data.
	 *
	 * @exception JDOMException If there was an error building the
	 *		{@link org.jdom.Document} instance from the input stream.
	 * @exception IOException If an error was encountered when reading from the
	 *		{@link InputStream}.
	 */
	public static Document createDocument(InputStream istream)
		throws JDOMException, IOException
	{
		Document document = null;
		
		if (istream != null)
		{
			// Every path that parses text goes through the same configured builder.
			SAXBuilder builder = newSAXBuilder();
			document = builder.build(istream);
		}
		
		return document;
	}

	
	/**
	 * Create a new {@link org.jdom.Document} from the XML given in the
	 * {@link File} supplied.
	 *
	 * @param xmlFile The {@link File} containing XML from which to create
	 *		the JDom {@link org.jdom.Document}.
	 *
	 * @return A JDom {@link org.jdom.Document} instance built around the
	 *		{@link File} XML data.
	 *
	 * @exception JDOMException If there was an error building the
	 *		{@link org.jdom.Document} instance from the input stream.
	 * @exception IOException If an error was encountered when reading from the
	 *		{@link File}.
	 */
	public static Document createDocument(File xmlFile) 
		throws IOException, JDOMException
	{
		Document document = null;

		if (xmlFile != null)
		{
			SAXBuilder builder = newSAXBuilder();
			document = builder.build(xmlFile);
		}

		return document;
	}
	
	/**
	 * Create a new {@link org.jdom.Document} from the XML fragment supplied
	 * UTF-8 encoding is assumed.
	 *
	 * @param xmlFrag The XML fragment from which to create
	 *		the JDom {@link org.jdom.Document}.
	 *
	 * @return A JDom {@link org.jdom.Document} instance built around the
	 *		XML fragment.
	 *
	 * @exception JDOMException If there was an error building the
	 *		{@link org.jdom.Document} instance from the fragment.
	 * @exception IOException If an error was encountered when reading the
	 *		XML fragment.
	 */
	public static Document createDocument(String xmlFrag) 
		throws IOException, JDOMException
	{
		// Unlike the stream and file overloads, a null fragment is not checked and throws instead
		// of returning null.
		return createDocument(xmlFrag, DEFAULT_CHARSET_NAME);
	}

	public static Document createDocument(String xmlFrag, String charsetName) 
		throws IOException, JDOMException
	{
		SAXBuilder builder = newSAXBuilder();
		
		InputStream is = null;
		try
		{
			is = new ByteArrayInputStream(xmlFrag.getBytes(charsetName));
			return builder.build(is);
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException ignore)
				{
				}
			}
		}
	}	

	
	
	/**
	 * The root element has no namespace.
	 */
	public static Document createNewDocument(String rootName)
	{
		return new Document(new Element(rootName));
	}

	
	public static String prettyFormat(String xml)
		throws IOException, JDOMException
	{
		// Null or empty gives "". Other input is parsed again, so a whitespace-only or malformed
		// string throws JDOMException.
		if (xml != null && xml.length() > 0)
		{
			XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
			return out.outputString(JDOMUtil.createDocument(xml, DEFAULT_CHARSET_NAME));
		}
		else
		{
			return "";
		}
	}


	public static String prettyFormat(Document doc)
		throws IOException, JDOMException
	{
		if (doc != null)
		{
			XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
			return out.outputString(doc);
		}
		else
		{
			return "";
		}

	}


	/**
	 * Find the XML element which is a child of the given parent (looking at
	 * the first level of children only) with the given child name.  If none
	 * is found, a new element is created and added to the parent; this is a
	 * 'smart factory' which encapsulates the logic of always finding or 
	 * creating a child when needed.
	 *
	 * @param parent An XML element, which may be null.
	 * @param childName The child name to find or to create.
	 *
	 * @return The found or created child, or null if the parent is null.
	 */
	public static Element findOrCreateChild(Element parent, String childName)
	{
		//	initialize the return value
		Element child = null;

		//	if the parent is valid, attempt to find the requested child
		if (parent != null)
		{
			// An existing child is returned unchanged; only when none is found is a new one
			// appended after the parent's other content.
			child = parent.getChild(childName);
			if (child == null)
			{
				child = new Element(childName);
				parent.addContent(child);
			}
		}

		//	as advertised, return the child
		return child;
	}

	
	/**
	 * Find the XML element which is a child of the given parent (looking at
	 * the first level of children only) with the given child name.  If none
	 * is found, a new element is created and added to the parent; this is a
	 * 'smart factory' which encapsulates the logic of always finding or 
	 * creating a child when needed.
	 *
	 * @param parent An XML element, which may be null.
	 * @param childName The child name to find or to create.
	 * @param childNamespace The namespace of the child.
	 *
	 * @return The found or created child, or null if the parent is null.
	 */
	public static Element findOrCreateChild(Element parent, String childName, Namespace childNamespace)
	{
		//	initialize the return value
		Element child = null;

		//	if the parent is valid, attempt to find the requested child
		if (parent != null)
		{
			child = parent.getChild(childName, childNamespace);
			if (child == null)
			{
				child = new Element(childName, childNamespace);
				parent.addContent(child);
			}
		}

		//	as advertised, return the child
		return child;
	}

	public static String toString(Document doc)
	{
	    // The raw format adds no indentation or line breaks, unlike prettyFormat.
	    XMLOutputter out = new XMLOutputter(Format.getRawFormat());
	    
	    return (doc != null) ? out.outputString(doc) : "";
	}
	
    public static String getXMLFragment(Document doc)
    {
        XMLOutputter out = new XMLOutputter(Format.getRawFormat());

		// A document without a root element gives "", the same as a null document.
		return (doc != null && doc.hasRootElement()) ? out.outputString(doc.getRootElement()) : "";
    }
    
    public static String getXMLFragment(Element element)
    {
        XMLOutputter out = new XMLOutputter(Format.getRawFormat());
        
        return (element != null) ? out.outputString(element) : "";
    }

	/**
	 * This method should be preferred over the
	 * {@link Element#addContent(Content)} because this method will
	 * guarantee that a {@link Element} object (returned by the
	 * simple factory {@link Element#Element(String)} is returned,
	 * making further manipulation simpler.
	 */
	public static Element addChildElement(Element parent, String childName)
	{
	    Element child = null;
	    
	    if (parent != null && childName != null)
	    {
	        child = new Element(childName);
	        parent.addContent(child);
	    }
	    
	    return child;
	}

	
	/**
	 * This method should be preferred over the
	 * {@link Element#addContent(Content)} because this method will
	 * guarantee that a {@link Element} object (returned by the
	 * simple factory {@link Element#Element(String)} is returned,
	 * making further manipulation simpler.
	 */
	public static Element addChildElement(Element parent, String childName, Namespace childNamespace)
	{
	    Element child = null;
	    
	    if (parent != null && childName != null)
	    {
	        child = new Element(childName, childNamespace);
	        parent.addContent(child);
	    }
	    
	    return child;
	}

	/**
	 * This method should be preferred over the
	 * {@link Element#addContent(Content)} because this method will
	 * guarantee that a {@link Element} object (returned by the
	 * simple factory {@link Element#Element(String)} is returned,
	 * making further manipulation simpler.
	 */
	public static Element addChildElement(Element parent, String childName, Object text)
	{
	    Element child = null;
	    
	    // Blank text creates no child and returns null. Otherwise the text is stored untrimmed: "
	    // a " gives a child with text " a ".
	    if (parent != null && childName != null && text != null && text.toString().trim().length() != 0)
	    {
	        child = new Element(childName);
	        parent.addContent(child);
	        child.setText(text.toString());
	    }
	    
	    return child;
	}

	
	/**
	 * This method should be preferred over the
	 * {@link Element#addContent(Content)} because this method will
	 * guarantee that a {@link Element} object (returned by the
	 * simple factory {@link Element#Element(String)} is returned,
	 * making further manipulation simpler.
	 */
	public static Element addChildElement(Element parent, String childName, Namespace childNamespace, Object text)
	{
	    Element child = null;
	    
	    if (parent != null && childName != null && text != null && text.toString().trim().length() != 0)
	    {
	        child = new Element(childName, childNamespace);
	        parent.addContent(child);
	        child.setText(text.toString());
	    }
	    
	    return child;
	}

	/**
	 * Get the internal character data of a direct child element with
	 * the given name.
	 */
	public static String getChildElementText(Element parent, String childName)
	{
		// A null parent throws; a missing child gives null.
		return getElementText(parent.getChild(childName));
	}


	/**
	 * Get the internal character data of a direct child element with
	 * the given name.
	 */
	public static String getChildElementText(Element parent, String childName, Namespace childNamespace)
	{
		return getElementText(parent.getChild(childName, childNamespace));
	}

	
	public static String[] getChildrenElementText(Element parent, String childName)
	{
	    List<?> elems = parent.getChildren(childName);
        // Children with blank text are skipped, so the array can be shorter than the number of
        // matching children.
        if (elems == null)
        {
        	return new String[0];
		}
		
		List<String> values = new ArrayList<String>(elems.size());
		for (int i = 0; i < elems.size(); i++)
        {
            Element elem = (Element)elems.get(i);
            String text = getElementText(elem);
            if (text != null)
            {
            	values.add(text);
            }
       	}
        
        return values.toArray(new String[values.size()]);
	}

	

	public static String[] getChildrenElementText(Element parent, String childName, Namespace childNamespace)
	{
	    List<?> children = parent.getChildren(childName, childNamespace);
	    // Unchecked cast; every item is taken to be an Element when read below.
	    List<Element> elems = (List<Element>)children;
        if (elems == null)
        {
        	return new String[0];
		}

        List<String> values = new ArrayList<String>(elems.size());
        for (int i = 0; i < elems.size(); i++)
        {
            Element elem = elems.get(i);
            String text = getElementText(elem);
            if (text != null)
            {
            	values.add(text);
            }
       	}

        return values.toArray(new String[values.size()]);
	}

	

	public static String getElementText(Element elem)
	{
		if (elem != null)
		{
			String text = elem.getTextTrim();
			// Whitespace-only text counts as absent. Otherwise the untrimmed text is returned: "
			// x " comes back as "  x ".
			return (text == null || text.length() == 0) ? null : elem.getText(); 
		}

		return null;
	}
	

	//===========================================================================
	// METHODS FOR PROPERTIES AS COMMENTS
	//===========================================================================

	/**
	 * A utility method for adding properties to a XML node.
	 * These properties appear as XML comments:
	 *
	 *		<taglib
	 *			moduleName="com.renrevik.base"
	 *			version="2.5"
	 *			shortName="base"
	 *			asset-id="16633"
	 *		>
	 *		<!-- staleValue='/a/b/c' -->	<<<<<<<<<< HERE IS THE PROPERTY
	 *		
	 *		</taglib>
	 *
	 * Adding a property was for those nodes where the caller doesn't want the
	 * property to appear like an attribute
	 *
	 * @param parent The base node to whom the property will be added.
	 * @param pName The property name.
	 * @param pValue The property value.
	 *
	 */
	public static void addPropertyAsComment(Element parent, String pName, String pValue)
	{
		if (parent != null && pName != null && pName.length() > 0 && pValue != null)
		{
			// The value is written between single quotes without escaping. A pName or pValue
			// containing "--" makes JDOM reject the comment with an IllegalDataException.
			String pStr = pName + "='" + pValue + "'";
			parent.addContent(new Comment(pStr));
		}
	}

	/**
	 * Recover a property added by
	 * {@link #addPropertyAsComment(Element, String, String)}
	 *
	 * @param parent The node holding the property comment.
	 * @param pName The property name.
	 * @return The property value, or null if it was not found.
	 */
	public static String getPropertyValueFromComment(Element parent, String pName)
	{
		String pValue = null;

		if (parent == null)
		{
			return null;
		}

		for (Iterator<?> i = parent.getContent().iterator(); i.hasNext();)
		{
			Content c = (Content)i.next();

			if (c instanceof Comment)
			{
				String comment = ((Comment)c).getText();
				// For "staleValue='/a/b/c'" and pName "staleValue", the name starts at 0, '=' is
				// at 10 and the name length is 10, so it matches. The first matching comment wins.
				int beginIndex = comment.indexOf(pName);
				int endIndex = comment.indexOf("=");

				if (beginIndex >= 0 && endIndex > beginIndex && pName.length() == (endIndex-beginIndex)
					&& comment.substring(0, beginIndex).trim().length() == 0)
				{
					// The value is taken between the first and last single quote, so "/a/b/c"
					// comes back from the example above.
					beginIndex = comment.indexOf("'") + 1;
					endIndex = comment.lastIndexOf("'");

					if (endIndex >= beginIndex)
					{
						pValue = comment.substring(beginIndex, endIndex);
						break;
					}
				}
			}
		}

		return pValue;
	}

	//===========================================================================
	// HELPER METHODS
	//===========================================================================

	//	a SAX builder that does not resolve external entities or DTDs
	private static SAXBuilder newSAXBuilder()
	{
		SAXBuilder builder = new SAXBuilder();
		// External general and parameter entities are not fetched while parsing.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// A referenced external DTD is not loaded, so entities declared only in it stay undefined.
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}
}
