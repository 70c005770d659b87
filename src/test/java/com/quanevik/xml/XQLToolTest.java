/*
 * Drives XQLTool over one small XML list: path reads relative to a base node, the defaults
 * returned for missing nodes, date and number conversion, node-set selection and escaped round
 * trips. setUp loads the shared XML before each test, and each test changes the base node or
 * replaces the document on its own instance.
 */
package com.quanevik.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import com.renrevik.util.formatter.Formatter;

import org.junit.Before;
import org.junit.Test;

public class XQLToolTest
{
	/**
	 * The second value nests a third value with ID 3, which getAllValues must also find.
	 */
	static final String XML = "<list id=\"7\"><name>Colours</name><values>"
		+ "<value id=\"1\"><name>red</name></value>"
		+ "<value id=\"2\"><name>blue</name><value id=\"3\"/></value></values></list>";

	XQLTool mXql = new XQLTool();

	@Before
	public void setUp() throws Exception
	{
		mXql.setXML(XML);
	}

	@Test
	public void relativePathsResolveUnderTheBaseNode()
	{
		// Indexes count from zero here, so value[1] is the second value, blue.
		mXql.setBaseNode("/list/values/value[1]");
		assertEquals("blue", mXql.getString("name"));
		assertEquals(2, mXql.getLong("@id"));
		// A leading slash reads from the document root and ignores the base node.
		assertEquals("Colours", mXql.getString("/list/name"));
	}

	@Test
	public void baseNodePathIsTakenFromTheDocumentAndAMissKeepsTheBase()
	{
		// the pattern of AcceptableValueList/AcceptableValue
		mXql.setBaseNode("list");
		// The assertion reads the full path values/value[0]/name, which resolves only if the base
		// stays at list after this call.
		mXql.setBaseNode("values/value[0]/");
		assertEquals("red", mXql.getString("values/value[0]/name"));
	}

	@Test
	public void aFirstBasePathResolvesUnderTheRootLikeAnyRead()
	{
		// No base has been set before this one, so the path resolves under the root element, just
		// as a read without a base would.
		mXql.setBaseNode("values/value[1]");
		assertEquals("blue", mXql.getString("name"));
	}

	@Test
	public void missingNodesGiveTheDefault()
	{
		assertNull(mXql.getString("/list/missing"));
		assertNull(mXql.getString("/list/@missing"));
		assertEquals("", mXql.getString("/list/missing", ""));
		// The text "Colours" is not a number, and the assertion expects 0 for it.
		assertEquals(0, mXql.getLong("/list/name"));
		assertEquals(5, mXql.getInt("/list/@missing", 5));
		// getXML gives an empty string on a miss, while getString gives null.
		assertEquals("", mXql.getXML("/list/missing"));
	}

	@Test
	public void datesAreReadInTheInternalFormat() throws Exception
	{
		Date lDate = new Date(1700000000000L);
		// The date is written with the same formatter that getDate is expected to read, so the
		// round trip must give back the same Date.
		mXql.setXML("<p><d>" + Formatter.formatInternalDate(lDate, null) + "</d></p>");
		assertEquals(lDate, mXql.getDate("/p/d"));
		assertNull(mXql.getDate("/p/e"));
	}

	@Test
	public void selectsNodeSets()
	{
		assertEquals("list", mXql.getNode("/").getNodeName());
		assertEquals(2, mXql.getNodeCount("/list/values/value"));
		// "/" selects a single node.
		assertEquals(1, mXql.getNodeList("/").getLength());
		// The iterator yields the text of each name in document order.
		Iterator lNames = mXql.getIterator("/list/values/value/name");
		assertEquals("red", lNames.next());
		assertEquals("blue", lNames.next());
		List lIDs = new ArrayList();
		// The assertion expects the ID of each value element at any depth, including the nested ID
		// 3, in document order.
		mXql.getAllValues(mXql.getNode("/"), lIDs, "value", "id");
		assertEquals(Arrays.asList("1", "2", "3"), lIDs);
		assertEquals("blue", XQLHelper.getElement("/list/values/value[1]/", mXql.getDocument()).getFirstChild().getTextContent());
	}

	@Test
	public void escapedTextAndSerializedXmlReadBack() throws Exception
	{
		String lText = "<b> & \"c\"";
		// The same text is escaped once as an attribute value and once as element text.
		mXql.setXML("<a t=\"" + TextNode.escapeCharacters(lText) + "\">" + TextNode.escapeCharacters(lText) + "</a>");
		assertEquals(lText, mXql.getString("/a/@t"));
		// Parses the serialized document again, so the escaping must survive serialization.
		mXql.setXML(mXql.getXML("/"));
		assertEquals(lText, mXql.getString("/a"));
	}

	@Test
	public void safeNodeNamesAreLettersDigitsAndHyphens()
	{
		assertTrue(XQLHelper.isSafeForNodeName("uses-2"));
		assertFalse(XQLHelper.isSafeForNodeName("2uses"));
		assertFalse(XQLHelper.isSafeForNodeName("a b"));
		assertFalse(XQLHelper.isSafeForNodeName(""));
	}
}
