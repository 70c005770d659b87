package com.renrevik.formbuilder;

import com.quanevik.xml.XQLHelper;
import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AssetXMLValidator {

  /**
   * Goes to the editor container, checks field length definition, max/min value, date-format if
   * applicable, .. match with the corresponding asset data. If length exceed max-length attribute,
   * we throw an exception.
   * 
   * @param element XML mapping in asset data
   * @param definition XML mapping in editor container definition
   * @param cursor Database Cursor
   */
  private static void validate(Element element, //
      Element definition, //
      DBcursorEx cursor) throws Exception {
    String nodeType = definition.getNodeName();
    // The definition's node name picks the checks. Any name not listed passes without checks.
    if (nodeType.equals("single-value") || nodeType.equals("multiple-value-item")) {
      // Maximum Length
      underMaxLength(element, definition);
      // Required Element
      isRequired(element, definition);
    } else if (nodeType.equals("single-value-numeric")
        || nodeType.equals("multiple-value-numeric-item")) {
      // Numeric Value
      isNumeric(element);
      // Required Element
      isRequired(element, definition);
      // Digits after decimal
      digitsAfterDecimal(element, definition);
      // Range check
      inRange(element, definition);
    } else if (nodeType.equals("single-value-date")) {
      // No format is enforced; this only rejects non-text children.
      isDate(element);
    } else if (nodeType.equals("single-value-boolean")) {
      isBoolean(element);
    } else if (nodeType.equals("single-value-list")) {
      // check the list to see if it exists and it's required setting
      isValidAcceptableValue(element, definition, cursor);
      // The acceptable-value check runs first, so id 0 with text fails as an invalid id rather
      // than as a missing required value.
      isRequiredList(element, definition);
    } else if (nodeType.equals("plugin")) {
      // No XML added to asset XML.
    } else if (nodeType.equals("url")) {
      // url values get only the required check, with no length or format limit.
      isRequired(element, definition);
    } else if (nodeType.equals("multiple-value")) {
      // We perform the check in multiple-value-item
      hasProperChildren(element, definition);
    } else if (nodeType.equals("multiple-value-list")) {
      // Do nothing ...
    } else if (nodeType.equals("multiple-value-list-item")) {
      // Do nothing ...
    } else if (nodeType.equals("multiple-structure")) {
    }
  }

  /**
   * Checks to see if the asset XML portion has an acceptable child tag according to the spec XML.
   * If illegal child node is found, we will throw an exception.
   * 
   * @param element    xml portion of asset XML
   * @param definition xml portion of definition XML
   */
  private static void hasProperChildren(Element element, Element definition) throws Exception {
    NodeList kids = definition.getChildNodes();
    String kidname = null;
    for (int i = 0; i < kids.getLength(); i++) {
      // Only the first element child of the definition supplies the allowed child name. If the
      // definition has no element child, kidname stays null and any element child of the asset
      // node is rejected.
      if (kids.item(i).getNodeType() == Node.ELEMENT_NODE) {
        kidname = ((Element) kids.item(i)).getAttribute("xml-mapping");
        break;
      }
    }
    NodeList elementkids = element.getChildNodes();
    for (int i = 0; i < elementkids.getLength(); i++) {
      if (elementkids.item(i).getNodeType() == Node.ELEMENT_NODE) {
        if (!elementkids.item(i).getNodeName().equals(kidname)) {
          throw new Exception("'" + elementkids.item(i).getNodeName() + "' is an invalid child of '"
              + AssetXMLValidator.getXMLMapping(element) + "'");
        }
      }
    }
  }

  /**
   * 1) Checks to see if value satisfies the acceptable-values-id attribute as defined in the
   * editor.
   * 2) Checks to see that if the id attribute indicates no selection, the element has no text
   * value. Otherwise we throw an exception.
   * 
   * @param element XML mapping in asset data
   * @param definition XML mapping in editor container definition
   * @param cursor Database Cursor
   */
  private static void isValidAcceptableValue(Element element, //
      Element definition, //
      DBcursorEx cursor) throws Exception {
    // Must be long.
    long listid = Long.parseLong(definition.getAttribute("acceptable-values-id"));
    long valueid = Long.parseLong(element.getAttribute("id"));

    // An id of 0 means no selection and must come with empty text. An absent id attribute reads as
    // "" and makes Long.parseLong throw NumberFormatException.
    if (valueid == 0) {
      if (getStringValue(element).length() > 0) {
        throw new Exception("id attribute for '" + getXMLMapping(element) + "' is invalid");
      }
      return;
    }
    // We have selected something. id attribute must be an actual value
    String sql = "select count(*) as c from acceptablevalues where id = " + valueid + " and listid = " + listid;
    if (cursor.selectOne(sql)) {
      // The count must be exactly 1, so the id has to exist within this list and not merely in
      // some list.
      if (cursor.getInt("c") == 1) {
        return;
      }
    }
    // If we are here. Illegal id attribute exists and we throw an exception.
    throw new Exception("id attribute for '" + getXMLMapping(element) + "' is invalid");
  }

  /**
   * Checks to see that if the id attribute indicates no selection, does the spec define the
   * element as being required. If so, then we throw an exception.
   * 
   * @param element XML mapping in asset data
   * @param definition XML mapping in editor container definition
   */
  private static void isRequiredList(Element element, //
      Element definition) throws Exception {
    long valueid = Long.parseLong(element.getAttribute("id"));

    // Only the exact string "true" marks the field required. Any other value, including "TRUE" or
    // an absent attribute, leaves it optional.
    if (definition.getAttribute("required").equals("true")) {
      if (valueid == 0) {
        // Element is required and user/webservice didn't select one. We throw an exception
        throw new Exception("'" + AssetXMLValidator.getXMLMapping(element) + "' is required to have a value");
      }
    }
  }

  /**
   * Validate the contents of single-value-numeric to see if its In Numeric type.
   * 
   * @param element XML mapping in asset data
   */
  private static void isNumeric(Element element) throws Exception {
    String value = getStringValue(element);

    try {
      // Float.parseFloat also accepts forms like "1e3", "2.5f", "NaN" and surrounding whitespace,
      // and it throws on an empty string. That means an empty numeric value fails here before
      // isRequired runs.
      Float.parseFloat(value);
    } catch (NumberFormatException nfe) {
      throw new Exception("'" + AssetXMLValidator.getXMLMapping(element) + "' must be a numeric value");
    }
  }

  /**
   * Validates the contents of single value numeric to see if exceeds the decimal limit defined in
   * editor container.
   * 
   * @param element XML mapping in asset data
   * @param definition XML mapping in editor container definition
   */
  private static void digitsAfterDecimal(Element element, //
      Element definition) throws Exception {
    int dad = Integer.parseInt(definition.getAttribute("digits-after-decimal"));
    String value = getStringValue(element);

    int dot = value.indexOf(".");
    // No decimal point means no decimal places
    if (dot == -1) {
      return;
    }
    // Everything after the first dot is counted, trailing zeros included. "3.1400" gives 4 and
    // fails when digits-after-decimal is 2, and "1.5e3" counts "5e3" as 3.
    int length = value.substring(dot + 1).length();

    if (length > dad) {
      throw new Exception("'" + AssetXMLValidator.getXMLMapping(element) + "' can only allow "
          + dad + " decimal places");
    }
  }

  /**
   * Only checks that the element holds text content; no date format is enforced.
   * 
   * @param element XML mapping in asset data
   */
  private static void isDate(Element element) throws Exception {
    String value = getStringValue(element);
  }

  /**
   * Validates the content for single-value-boolean.
   * 
   * @param element XML mapping in asset data
   */
  private static void isBoolean(Element element) throws Exception {
    String value = getStringValue(element);

    // The comparison is case-sensitive and untrimmed, so "True" or " true" are rejected.
    if (!value.equals("true") && !value.equals("false")) {
      throw new Exception("'" + AssetXMLValidator.getXMLMapping(element)
          + "' can only allow 'true' or 'false'");
    }
  }

  /**
   * Validates the contents of single-value-numeric to see if exceeds the range limits defined in
   * editor definition.
   * 
   * @param element XML mapping in asset data
   * @param definition XML mapping in editor container definition
   */
  private static void inRange(Element element, //
      Element definition) throws Exception {
    float min = Float.parseFloat(definition.getAttribute("min-value"));
    float max = Float.parseFloat(definition.getAttribute("max-value"));
    float value = Float.parseFloat(getStringValue(element));

    // NaN compares false against both bounds, so a value of "NaN" passes the range check.
    if (value < min) {
      throw new Exception("'" + AssetXMLValidator.getXMLMapping(element)
          + "' must be greater than or equal to " + min);
    }
    if (value > max) {
      throw new Exception("'" + AssetXMLValidator.getXMLMapping(element)
          + "' must be less than or equal to " + max);
    }
  }

  /**
   * Validates the length of the element against the max-length attribute defined in editor
   * container definition.
   */
  private static void underMaxLength(Element element, //
      Element definition) throws Exception {
    int maxLength = Integer.parseInt(definition.getAttribute("max-length"));
    String value = getStringValue(element);

    // Length is counted in UTF-16 chars, including any surrounding whitespace in the text.
    if (value.length() > maxLength) {
      throw new Exception("value for '" + AssetXMLValidator.getXMLMapping(element)
          + "' exceeds max-length value of " + maxLength);
    }
  }

  /**
   * Validates if an element is required to have a value. If no value exists, we throw an exception
   * saying that it is required field.
   */
  private static void isRequired(Element element, //
      Element definition) throws Exception {
    String value = getStringValue(element);

    if (definition.getAttribute("required").equals("true")) {
      if (value.length() == 0) {
        throw new Exception("'" + AssetXMLValidator.getXMLMapping(element)
            + "' is required to have a value");
      }
    }
  }

  /**
   * Returns the text nodes within an element; any other child node causes an exception.
   */
  private static String getStringValue(Element element) throws Exception {
    NodeList kids = element.getChildNodes();
    // Text and CDATA pieces are concatenated in order. Comments, processing instructions or child
    // elements cause an exception, and an element with no children yields "".
    String val = "";
    for (int i = 0; i < kids.getLength(); i++) {
      if (kids.item(i).getNodeType() == Node.TEXT_NODE
          || kids.item(i).getNodeType() == Node.CDATA_SECTION_NODE) {
        val = val + kids.item(i).getNodeValue();
      } else {
        throw new Exception("element '" + AssetXMLValidator.getXMLMapping(element)
            + "' can only have text nodes or CDATA sections as children");
      }
    }
    return val;
  }

  /**
   * Returns the path of the node from the document root, built from the node names.
   */
  private static String getXMLMapping(Node element) {
    // Recursion stops at the document node with "", so the path starts with "/". For example,
    // asset under assets under cmee gives "/cmee/assets/asset".
    if (element.getNodeType() == Node.DOCUMENT_NODE) {
      return "";
    }
    String map = "";
    if (element.getParentNode() != null) {
      map = map + AssetXMLValidator.getXMLMapping(element.getParentNode());
    }
    return map + "/" + element.getNodeName();
  }

  /**
   * Helper function for checking if a string is within an array of Strings.
   */
  private static boolean stringIn(String value, //
      String[] choices) {
    for (int i = 0; i < choices.length; i++) {
      if (value.equals(choices[i])) {
        return true;
      }
    }
    return false;
  }

  /**
   * Calls validate(DBconnection, String, String, true).
   */
  public static void validate(DBconnection pConn, //
      String assetXML, //
      String editorXML) throws Exception {
    // By default the asset id must already exist in the assets table.
    validate(pConn, assetXML, editorXML, true);
  }

  /**
   * Validation Method for Asset XML.
   * 
   * @param pConn Database connection
   * @param assetXML Asset XML to be validated
   * @param editorXML Editor definition XML
   * @param checkAssetID If true, the asset id must exist in the database
   * @throws Exception
   */
  public static void validate(DBconnection pConn, //
      String assetXML, //
      String editorXML, //
      boolean checkAssetID) throws Exception {
    DBcursorEx cursor = null;
    long assetid;
    try {
      DOMParser parser = new DOMParser();
      // External entities and DTD loading are turned off before parsing. The same parser is reused
      // for the editor XML, so those settings apply there too.
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      XQLHelper.setIncludeIgnorableWhitespace(parser, false);

      InputSource in = new InputSource(new StringReader(assetXML));
      parser.parse(in);

      Document assetDoc = parser.getDocument();

      //***************************************************************
      // Verify that format of the asset XML is correct
      // <cmee>
      //    <assets>
      //         <asset>
      // and that the asset type id attribute was formed properly
      //***************************************************************
      NodeList kids = assetDoc.getChildNodes();

      Element cmeeElement = null;

      // The last matching element wins. If no element is found, the variable stays null for the
      // next step.
      for (int i = 0; i < kids.getLength(); i++) {
        if (kids.item(i).getNodeType() == Node.ELEMENT_NODE) {
          if (kids.item(i).getNodeName().equals("cmee")) {
            cmeeElement = (Element) kids.item(i);
          } else {
            throw new Exception("Root element must be 'cmee'");
          }
        }
      }

      kids = cmeeElement.getChildNodes();

      Element assetsElement = null;

      for (int i = 0; i < kids.getLength(); i++) {
        if (kids.item(i).getNodeType() == Node.ELEMENT_NODE) {
          if (kids.item(i).getNodeName().equals("assets")) {
            assetsElement = (Element) kids.item(i);
          } else {
            throw new Exception("'cmee' element's only child must be 'assets'");
          }
        }
      }

      kids = assetsElement.getChildNodes();

      Element assetElement = null;

      // With several 'asset' elements, only the last one is kept and validated.
      for (int i = 0; i < kids.getLength(); i++) {
        if (kids.item(i).getNodeType() == Node.ELEMENT_NODE) {
          if (kids.item(i).getNodeName().equals("asset")) {
            assetElement = (Element) kids.item(i);
          } else {
            throw new Exception("'assets' element's only child must be 'asset'");
          }
        }
      }

      //****************************
      // Deal with asset id
      //****************************
      if (assetElement == null) {
        throw new Exception("'assets' element must have a child named 'asset'");
      }
      assetid = -1;

      try {
        // A missing id attribute reads as an empty string, which lands in the catch below.
        assetid = Long.parseLong(assetElement.getAttribute("id"));
      } catch (NumberFormatException nfe) {
        throw new Exception("'asset' element must have an attribute named 'id' with "
            + "a numeric value");
      }

      // The cursor is opened only after the XML shape checks and is released in the finally block.
      cursor = pConn.getNewCursor("AssetXMLValidator");
      if (checkAssetID) {
        String sql = "select count(*) as c from assets where id = " + assetid;
        // The boolean result is not checked here. The count alone decides.
        cursor.selectOne(sql);
        if (cursor.getInt("c") != 1) {
          throw new Exception("an asset with id=" + assetid + " does not exist");
        }
      }

      kids = assetElement.getChildNodes();

      Element assetTypeElement = null;
      Element mandatoryDataElement = null;
      Element customDataElement = null;

      // admin-data is accepted here but never walked, so editor mappings under it are never
      // consumed and fail at the end if marked required.
      String[] acceptableKids = { "asset-type",
          "mandatory-data",
          "custom-data",
          "admin-data" };

      for (int i = 0; i < kids.getLength(); i++) {
        if (kids.item(i).getNodeType() == Node.ELEMENT_NODE) {
          if (stringIn(kids.item(i).getNodeName(), acceptableKids)) {
            if (kids.item(i).getNodeName().equals("asset-type")) {
              assetTypeElement = (Element) kids.item(i);
            }
            if (kids.item(i).getNodeName().equals("mandatory-data")) {
              mandatoryDataElement = (Element) kids.item(i);
            }
            if (kids.item(i).getNodeName().equals("custom-data")) {
              customDataElement = (Element) kids.item(i);
            }
          } else {
            throw new Exception("'" + kids.item(i).getNodeName() + "' is not a valid "
                + "child of 'asset'");
          }
        }
      }

      //*************************
      // Deal with asset type id
      //*************************
      if (assetTypeElement == null) {
        throw new Exception("'asset' element must have a child named 'asset-type'");
      }
      long assettypeid = -1;

      try {
        assettypeid = Long.parseLong(assetTypeElement.getAttribute("id"));
      } catch (NumberFormatException nfe) {
        throw new Exception("'asset-type' element must have an attribute named 'id' with "
            + "a numeric value");
      }

      String sql = "select count(*) as c from assettypes where id = " + assettypeid;
      cursor.selectOne(sql);
      if (cursor.getInt("c") != 1) {
        throw new Exception("a type with id=" + assettypeid + " does not exist");
      }

      //***************************************
      // load and verify the editor definition
      //***************************************
      in = new InputSource(new StringReader(editorXML));
      // Reusing the parser replaces the document that getDocument returns, but assetDoc still
      // refers to the first tree.
      parser.parse(in);

      Document editorDoc = parser.getDocument();

      //***************************************
      // lets figure out the xml mappings
      // defined in the editor definition
      //***************************************
      NodeList tabList = editorDoc.getElementsByTagName("tab");
      Element tabElement;
      HashMap toplevel = new HashMap();
      for (int i = 0; i < tabList.getLength(); i++) {
        tabElement = (Element) tabList.item(i);
        NodeList babies = tabElement.getChildNodes();
        for (int j = 0; j < babies.getLength(); j++) {
          if (babies.item(j).getNodeType() == Node.ELEMENT_NODE) {
            Element element = (Element) babies.item(j);
            String xml = element.getAttribute("xml-mapping");
            // Keyed by xml-mapping in document order, so a mapping repeated across tabs keeps only
            // its last definition.
            toplevel.put(xml, element);
          }
        }
      }

      // mandatory-data is always walked, while custom-data is walked only when it is present.
      walkthrough(mandatoryDataElement, toplevel, cursor);
      if (customDataElement != null) {
        walkthrough(customDataElement, toplevel, cursor);
      }

      //***************************************
      // Verify that everything else is present
      //***************************************
      Iterator mappings = toplevel.keySet().iterator();
      // Whatever mappings remain in toplevel were never seen in the asset, so any of them marked
      // required fails the whole validation.
      while (mappings.hasNext()) {
        String map = (String) mappings.next();
        Element element = (Element) toplevel.get(map);
        if (element.getAttribute("required") != null) {
          if (element.getAttribute("required").equals("true")) {
            throw new Exception("'" + map + "' is a required element");
          }
        }
      }
    } finally {
      if (cursor != null) {
        // cleanup runs on both success and exception so the cursor is always released.
        cursor.cleanup();
      }
    }
  }

  /**
   * Get editorXML based on the asset type id defined in Asset XML.
   * Then, call the validator.
   * 
   * @param pConn Database connection
   * @param assetDocument Asset XML document object
   * @param checkAssetID If true, the asset id must exist in the database
   * @throws Exception
   */
  public static void validate(DBconnection pConn, //
      Document assetDocument, //
      boolean checkAssetID) throws Exception {
    String assetXML = XQLHelper.serialize(assetDocument);
    XQLTool xql = new XQLTool();
    xql.setXML(assetXML);

    // The asset type id is read before any validation, and it selects which editor spec the asset
    // is checked against.
    long assettypeid = xql.getLong("/cmee/assets/asset/asset-type/@id");
    String editorXML = AssetTypeFactory.getInstance().getAssetTypeSpec(pConn,
        assettypeid,
        "editor");
    validate(pConn, assetXML, editorXML, checkAssetID);
  }

  /**
   * walkthrough will inspect the asset xml for tags and check that may be
   * required to satisfy the xml spec
   * 
   * @param element the current xml element we are validating
   * @param toplevel the xml mappings defined in the editor definition
   * @param cursor the database cursor
   */
  private static void walkthrough(Element element, //
      HashMap toplevel, //
      DBcursorEx cursor) throws Exception {
    // Only direct element children of the data section are visited. Deeper nodes are reached only
    // through the checks their parent's definition runs.
    NodeList list = element.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {

        Element kid = (Element) list.item(i);
        // The lookup key is the full path from the document root, so editor xml-mapping attributes
        // must be absolute paths such as "/cmee/assets/asset/custom-data/foo".
        String map = getXMLMapping(kid);
        // Ignore categorization-types, comments and location XML mappings.
        if (map.equals("/cmee/assets/asset/mandatory-data/categorization-types")
            || map.equals("/cmee/assets/asset/custom-data/comments")
            || map.equals("/cmee/assets/asset/custom-data/location")) {
          // do nothing
        } else if (!toplevel.containsKey(map)) {
          throw new Exception("xml mapping '" + map + "' not defined");
        } else {
          Element definition = (Element) toplevel.get(map);
          AssetXMLValidator.validate(kid, definition, cursor);
        }
        // Every visited mapping is removed, including the ignored ones, so a second element with
        // the same top-level mapping fails the containsKey check as undefined, and the final loop
        // sees only mappings the asset left out.
        toplevel.remove(map);
      }
    }
  }
  
  public static void main(String[] args) {
    DBconnection lConn = null;
    try {
      lConn = new DBconnection();
      String editorxml = "";
      BufferedReader in = new BufferedReader(new FileReader("c:\\RBCM_OWNER_100.xml"));
      String line = null;
      // Lines are joined with no separator, so text that spans a line break runs together.
      while ((line = in.readLine()) != null) {
        editorxml = editorxml + line;
      }
      in.close();
      String assetxml = "";
      in = new BufferedReader(new FileReader("c:\\asset.xml"));
      while ((line = in.readLine()) != null) {
        assetxml = assetxml + line;
      }
      in.close();
      AssetXMLValidator.validate(lConn, assetxml, editorxml);
      System.out.println("Done");
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (lConn != null) {
        lConn.cleanup();
      }
    }
  }
  
}
