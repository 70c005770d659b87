/*
 * Form element type for date input, built around a DOM element that serves as its definition root.
 * It reports "Date Field" as its display name, and clone makes an independent copy by deep-copying
 * that root into a new instance.
 */
package com.renrevik.cmee.formbuilder.entities;

import com.renrevik.cmee.formbuilder.FormElement;
import com.renrevik.cmee.util.MultipartMimeDecoder;
import com.renrevik.db.DBconnection;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspWriter;

import org.w3c.dom.Element;

/**
 *  Defines a form element that allows end-users to input a date
 *
 */
public class SingleValueDateElement extends FormElement
{
	public SingleValueDateElement(Element root)
	{
        super();
        // The root is stored through setRoot so that clone can later read it back and copy it.
        this.setRoot(root);
	}

	public void printHTMLControl(DBconnection pConn, JspWriter out) throws Exception
	{
		// TODO implementation
	}

	public void loadValue(Element data) throws Exception
	{
		// TODO implementation
	}

	public void saveValue(ServletRequest request) throws Exception
	{
		// TODO implementation
	}

	public void saveValue(MultipartMimeDecoder decoder) throws Exception
	{
		// TODO implementation
	}

	public String getElementTypeDisplayName()
	{
		return "Date Field";
	}

    public Object clone()
    {
        // cloneNode(true) copies the whole subtree, so the new element and this one share no DOM
        // nodes and edits to one root are not seen in the other.
        return new SingleValueDateElement((Element)this.getRoot().cloneNode(true));   
    }
}
