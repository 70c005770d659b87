/*
 * Form element for free-text input, built around a DOM element root. loadValue reads the text of a
 * data element into the value field, and printHTMLControl writes that value into an HTML text
 * input named by the element's XML mapping. loadValue therefore has to run before printHTMLControl
 * for the control to show stored text.
 */
package com.renrevik.cmee.formbuilder.entities;

import com.renrevik.cmee.formbuilder.FormElement;
import com.renrevik.cmee.util.MultipartMimeDecoder;
import com.renrevik.db.DBconnection;
import com.renrevik.util.formatter.Formatter;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspWriter;

import org.w3c.dom.Element;

/**
 *  Defines a form element that allows end-users to input arbitrary text.
 *
 */
public class SingleValueElement extends FormElement
{
	Element element;
	String value;

	public SingleValueElement(Element root)
	{
        super();
        this.setRoot(root);
	}

    public void printHTMLControl(DBconnection pConn, JspWriter out) throws IOException
    {
        // The value goes through formatForHTML before it is placed inside the quoted value
        // attribute, while the name attribute uses the XML mapping as it is.
        out.println("<input type=\"text\" name=\""+this.getXMLMapping()+"\" value=\""+new Formatter().formatForHTML(value)+"\">");
    }

	public void loadValue(Element data)
	{
		this.element = data;
		// Only the first child's node value is taken, so for <x>abc</x> the value is "abc"; an
		// element with no children yields an empty string rather than null.
		this.value = data.hasChildNodes() ? data.getFirstChild().getNodeValue() : "";
	}

	public void saveValue(ServletRequest assetDefinition)
	{
	}

	public void saveValue(MultipartMimeDecoder decoder) throws Exception
	{
	}

}
