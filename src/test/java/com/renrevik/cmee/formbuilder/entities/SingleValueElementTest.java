package com.renrevik.cmee.formbuilder.entities;

import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.formbuilder.FormElement;
import com.renrevik.cmee.formbuilder.FormElementFactory;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.jasper.runtime.BodyContentImpl;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SingleValueElementTest
{
	/**
	 * Each text field of the editor XML is rendered under the name of its own XML mapping.
	 */
	@Test
	public void aTextFieldIsNamedByItsXMLMapping() throws Exception
	{
		Document lDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		FormElement lColour = element(lDoc, "/cmee/assets/asset/custom-data/colour");
		FormElement lSize = element(lDoc, "/cmee/assets/asset/custom-data/size");
		assertTrue(render(lDoc, lColour).contains("name=\"/cmee/assets/asset/custom-data/colour\""));
		assertTrue(render(lDoc, lSize).contains("name=\"/cmee/assets/asset/custom-data/size\""));
	}

	private static FormElement element(Document pDoc, String pMapping)
	{
		Element lNode = pDoc.createElement("single-value");
		lNode.setAttribute("xml-mapping", pMapping);
		return FormElementFactory.getFormElement(lNode);
	}

	private static String render(Document pDoc, FormElement pElement) throws Exception
	{
		Element lData = pDoc.createElement("value");
		lData.appendChild(pDoc.createTextNode("blue"));
		pElement.loadValue(lData);
		BodyContentImpl lOut = new BodyContentImpl(null);
		pElement.printHTMLControl(null, lOut);
		return lOut.getString();
	}
}
