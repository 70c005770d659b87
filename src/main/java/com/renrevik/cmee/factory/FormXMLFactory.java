/*
 * Builds the list of searchable indexes for an asset type by parsing its editor XML during
 * construction. load walks every element directly under each tab and hands it to processNode.
 * processNode turns indexed fields into Index entries that pair a display name with an XML path,
 * recursing through nested structures while extending both prefixes. It also queries the database
 * for allowed list values and for plugin fields. Parse and query errors are caught, so bad XML
 * yields fewer or no indexes rather than a failed constructor, and getIndexes then reads the fixed
 * result.
 */
package com.renrevik.cmee.factory;

import com.quanevik.xml.XQLHelper;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.form.Index;
import com.renrevik.cmee.entity.form.ListValue;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FormXMLFactory {
	/**
	 * Starts as an empty array and is replaced only by a finished toArray result, so getIndexes
	 * never returns null.
	 */
	Index[] indexes = new Index[] {};

	/**
	 * Must be set before load runs, because the plugin branch puts its ID into the query.
	 */
	AssetType key = null;

	public FormXMLFactory(DBconnection pConn, AssetType key) throws Exception {
		this.key = key;
		load(pConn, key);
	}

	private List processNode(DBconnection pConn, Element element, String displayPrefix, String xmlPrefix) {
		List indexlist = new ArrayList();
		// DOM getAttribute returns an empty string for a missing attribute, so only an attribute
		// equal to "true" marks the field as indexed.
		boolean indexed = ((element.getAttribute("indexed") != null) && (element.getAttribute("indexed").equals("true")));
		// Branches are tried in order: the three indexed list and value kinds, then
		// multiple-structure whether indexed or not, then any other indexed element, and plugin
		// only when not indexed.
		if (indexed && element.getNodeName().equals("multiple-value-list")) {
			NodeList kids = element.getChildNodes();
			for (int k = 0; k < kids.getLength(); k++) {
				if (kids.item(k).getNodeType() == Node.ELEMENT_NODE) {
					Element kid = (Element) kids.item(k);
					// Each child element gets its own Index with the same display name; for
					// example, mapping "tags" with a child mapped "tag" gives the path "tags/tag".
					Index newIndex =
						new Index(displayPrefix + element.getAttribute("display-name"), xmlPrefix + element.getAttribute("xml-mapping") + "/" + kid.getAttribute("xml-mapping"));

					String strAcceptableValuesID = element.getAttribute("acceptable-values-id");
					long acceptableValuesID = 0;
					try {
						// A missing or non-numeric ID stays 0, and the query then asks for list 0.
						acceptableValuesID = Long.parseLong(strAcceptableValuesID);
					} catch (Exception e) {
					}
					List values = new ArrayList();
					DBcursorEx cursor = null;
					try {
						cursor = pConn.getNewCursor(getClass().getName());
						String sql = "select id, value, {fn LCASE(value)} from acceptablevalues where listid = " + acceptableValuesID + " order by {fn LCASE(value)}";
						boolean rc = cursor.doSelect(sql);
						while (rc && cursor.fetch()) {
							// The value serves as both parts of each ListValue; a failed query
							// leaves the list empty, but the Index is still added.
							values.add(new ListValue(cursor.getString("value"), cursor.getString("value")));
						}
					} catch (Exception e) {
					} finally {
						if (cursor != null) cursor.cleanup();
					}
					newIndex.setValues(values);
					indexlist.add(newIndex);

				}
			}
		} else if (indexed && element.getNodeName().equals("single-value-list")) {
			Index newIndex = new Index(displayPrefix + element.getAttribute("display-name"), xmlPrefix + element.getAttribute("xml-mapping"));
			//-------------------------------------------------------
			// Now get the list information for this index
			//-------------------------------------------------------
			String strAcceptableValuesID = element.getAttribute("acceptable-values-id");
			long acceptableValuesID = 0;
			try {
				acceptableValuesID = Long.parseLong(strAcceptableValuesID);
			} catch (Exception e) {
				;
			}

			List values = new ArrayList();
			DBcursorEx cursor = null;
			try {
				cursor = pConn.getNewCursor(getClass().getName());
				String sql = "select id, value, {fn LCASE(value)} from acceptablevalues where listid = " + acceptableValuesID + " order by {fn LCASE(value)}";
				boolean rc = cursor.doSelect(sql);
				while (rc && cursor.fetch()) {
					values.add(new ListValue(cursor.getString("value"), cursor.getString("value")));
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) cursor.cleanup();
			}
			newIndex.setValues(values);
			indexlist.add(newIndex);
		} else if (indexed && element.getNodeName().equals("multiple-value")) {
			NodeList kids = element.getChildNodes();
			for (int k = 0; k < kids.getLength(); k++) {
				if (kids.item(k).getNodeType() == Node.ELEMENT_NODE) {
					Element kid = (Element) kids.item(k);
					indexlist.add(new Index(displayPrefix + element.getAttribute("display-name"), xmlPrefix + element.getAttribute("xml-mapping") + "/" + kid.getAttribute("xml-mapping")));
				}
			}
		} else if (element.getNodeName().equals("multiple-structure")) {
			NodeList multiple_structure_items = element.getChildNodes();
			for (int l = 0; l < multiple_structure_items.getLength(); l++) {
				if (multiple_structure_items.item(l).getNodeType() == Node.ELEMENT_NODE) {
					Element multiple_structure_item = (Element) multiple_structure_items.item(l);
					NodeList kids = multiple_structure_item.getChildNodes();
					for (int m = 0; m < kids.getLength(); m++) {
						if (kids.item(m).getNodeType() == Node.ELEMENT_NODE) {
							Element kid = (Element) kids.item(m);
							// Nested items extend both prefixes: structure "Contacts" mapped
							// "contacts", item mapped "contact" and an indexed kid "Name" mapped
							// "name" give the display "Contacts:Name" and the path
							// "contacts/contact/name".
							indexlist.addAll(
								processNode(
									pConn,
									kid,
									displayPrefix + element.getAttribute("display-name") + ":",
									xmlPrefix + element.getAttribute("xml-mapping") + "/" + multiple_structure_item.getAttribute("xml-mapping") + "/"));
						}
					}
				}
			}
		} else if (indexed) {
			indexlist.add(new Index(displayPrefix + element.getAttribute("display-name"), xmlPrefix + element.getAttribute("xml-mapping")));
		} else if (element.getLocalName().equals("plugin")) {
			DBcursorEx lCursor = null;
			try {
				String lXmlMapping = element.getAttribute("xml-mapping");
				if (lXmlMapping != null) {
					lCursor = pConn.getNewCursor("FormXMLFactory.Plugins");
					String lSql = "";

					// Example: mapping "asset/custom-data/x" gives the prefix "asset" and the LIKE
					// pattern "/custom-data/x%", so a stored field "/custom-data/x/color" under
					// display-name "Plugin" becomes "Plugin : color" with the path
					// "asset/custom-data/x/color". Without "custom-data" in the mapping, substring
					// throws and the catch adds nothing.
					String lFieldPrefix = lXmlMapping.substring(0, lXmlMapping.indexOf("custom-data") - 1);
					lSql = "SELECT m.id, m.fieldname FROM assetxmlindexedfields i, assetxmlindexmappings m ";
					// Single quotes in the mapping are doubled, as SQL string literals require.
					lSql = lSql + "WHERE i.fieldid = m.id AND i.assettypeid = " + key.getID() + " AND m.fieldname like '" + lXmlMapping.substring(lXmlMapping.indexOf("/custom-data")).replace("'", "''") + "%'";

					boolean lRc = lCursor.doSelect(lSql);
					while (lRc && lCursor.fetch()) {
						String lFieldName = lCursor.getString("fieldname");
						String lDisplayName = element.getAttribute("display-name") + " : " + lFieldName.substring(lFieldName.lastIndexOf("/") + 1);
						indexlist.add(new Index(displayPrefix + lDisplayName, lFieldPrefix + lFieldName));
					}
				}
			} catch (Exception e) {
			} finally {
				if (lCursor != null) lCursor.cleanup();
			}
		}
		return indexlist;
	}

	private void load(DBconnection pConn, AssetType key) throws Exception {
		ArrayList indexlist = new ArrayList();
		DOMParser parser = new DOMParser();

		try {
			XQLHelper.setIncludeIgnorableWhitespace(parser, false);
			// Do not resolve external entities or DTDs from the editor XML
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			InputSource in = new InputSource(new StringReader(key.getEditorXML()));

			parser.parse(in);

			Document doc = parser.getDocument();

			Element root = doc.getDocumentElement();
			// Only the first tabs element is used; without one, item(0) is null and the caught
			// exception leaves indexes empty.
			Element tabs = (Element) root.getElementsByTagName("tabs").item(0);

			// getElementsByTagName matches tab elements at any depth below tabs, but only the
			// direct element children of each tab are processed.
			NodeList tabList = tabs.getElementsByTagName("tab");
			for (int i = 0; i < tabList.getLength(); i++) {
				Element tab = (Element) tabList.item(i);

				NodeList elements = tab.getChildNodes();

				for (int j = 0; j < elements.getLength(); j++) {
					if (elements.item(j).getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) elements.item(j);
						indexlist.addAll(processNode(pConn, element, "", ""));
					}
				}
			}
			// Assigned only after every tab has been processed; an exception before this keeps the
			// initial empty array.
			indexes = (Index[]) indexlist.toArray(new Index[indexlist.size()]);

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public Index[] getIndexes() {
		return this.indexes;
	}

}
