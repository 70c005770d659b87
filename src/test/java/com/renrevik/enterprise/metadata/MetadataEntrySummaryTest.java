/*
 * Checks that a metadata entry summary's XML form escapes markup characters. The toXML output is
 * parsed back with XmlUtil, and the name and the entry type name must read back exactly,
 * ampersands and angle brackets included.
 */
package com.renrevik.enterprise.metadata;

import static org.junit.Assert.assertEquals;

import org.jdom.Element;
import org.junit.Test;

import com.renrevik.util.XmlUtil;

public class MetadataEntrySummaryTest
{
	@Test
	public void namesWithMarkupCharactersSurviveTheXmlForm()
	{
		MetadataEntryType lType = new MetadataEntryType();
		lType.setName("R&D notes");
		MetadataEntrySummary lEntry = new MetadataEntrySummary();
		lEntry.setName("R&D <draft>");
		lEntry._setEntryType(lType);
		Element lRoot = XmlUtil.createDocument(lEntry.toXML(null)).getRootElement();
		assertEquals("R&D <draft>", lRoot.getChildText("name"));
		assertEquals("R&D notes", lRoot.getChildText("entryTypeName"));
	}
}
