package com.renrevik.cmee.formbuilder.entities;

import com.renrevik.cmee.formbuilder.FormElement;
import com.renrevik.cmee.util.MultipartMimeDecoder;
import com.renrevik.db.DBconnection;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspWriter;

import org.w3c.dom.Element;

/**
 *  Defines a form element that allows end-users to input a numeric value
 *
 */
public class SingleValueNumericElement extends FormElement
{
	public SingleValueNumericElement(Element root)
	{
        super();
        this.setRoot(root);
	}

	public void printHTMLControl(DBconnection pConn, JspWriter out)
	{
		// TODO implementation
	}

	public void loadValue(Element data)
	{
		// TODO implementation
	}

	public void saveValue(ServletRequest request)
	{
		// TODO implementation
	}

	public void saveValue(MultipartMimeDecoder decoder) throws Exception
	{
		// TODO implementation
	}

	public String getElementTypeDisplayName()
	{
		return "Numeric Field";
	}

    public Object clone()
    {
        // Deep-copies the root node, so the copy and this element never share DOM nodes; edits to
        // one leave the other's form definition untouched.
        return new SingleValueNumericElement((Element)this.getRoot().cloneNode(true));   
    }
}
