package com.renrevik.cmee.formbuilder.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.renrevik.cmee.formbuilder.FormElement;
import com.renrevik.cmee.formbuilder.FormElementFactory;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class SingleValueNumericElementTest
{
	@Test
	public void aNumericElementFromTheFactoryClonesWithACopyOfItsRoot() throws Exception
	{
		Element lNode = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("single-value-numeric");
		lNode.setAttribute("display-name", "Size");
		FormElement lElement = FormElementFactory.getFormElement(lNode);

		Element lCopy = ((FormElement)((SingleValueNumericElement)lElement).clone()).getRoot();
		assertNotSame(lNode, lCopy);
		assertEquals("Size", lCopy.getAttribute("display-name"));
	}
}
