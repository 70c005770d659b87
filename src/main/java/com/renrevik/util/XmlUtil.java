package com.renrevik.util;

import com.renrevik.log4j.Category;
import com.renrevik.util.formatter.Formatter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jdom.filter.ElementFilter;
import org.jdom.filter.Filter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utility class for XML
 */
public class XmlUtil {
  public static String SCHEMA_LANGUAGE =
    "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
  public static String XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
  public static String SCHEMA_SOURCE =
    "http://java.sun.com/xml/jaxp/properties/schemaSource";
  /**
   * The placeholder has no leading, trailing or doubled whitespace, so text normalization in
   * getDefaultFormatter leaves it unchanged.
   */
  public static String EMPTY_SPACE_PLACE_HOLDER = "!! !!";
  public static Category sLog = Category.getInstance(XmlUtil.class);

  public static Format getDefaultFormatter() {
    // A new Format on each call, so callers can change it without affecting others. Text
    // normalization trims and collapses text, which drops a text node holding a single space.
    Format sEditorFormatter = Format.getRawFormat();
    sEditorFormatter.setOmitEncoding(true);
    sEditorFormatter.setIndent(" ");
    sEditorFormatter.setOmitDeclaration(true);
    sEditorFormatter.setTextMode(Format.TextMode.NORMALIZE);
    return sEditorFormatter;
  }

  /**
   * normalizeXml
   * by default will change double quotes to single quote
   * @param pXml
   * @return String
   */
  public static String normalizeXml(String pXml) {
    return normalizeXml(pXml, true);
  }

  /**
   * normalizeXml
   * @param pXml
   * @param pConvertDoubleQuoteToSingleQuote
   * @return String
   */
  public static String normalizeXml(
    String pXml,
    boolean pConvertDoubleQuoteToSingleQuote) {
    String lNormalizedXml = null;
    char[] tmp = null;
    char[] buf = pXml.toCharArray();
    int current = 0;

    // Every double quote is replaced, in text content as well as around attribute values, so <a
    // x="1"/> becomes <a x='1'/>. Whitespace inside text content is collapsed as well.
    if (pConvertDoubleQuoteToSingleQuote) {
      convertDoubleQuoteToSingleQuote(buf);
    }

    current = removeWhiteSpaces(buf);

    // A shorter copy is made only when whitespace was removed. Otherwise the whole buffer is used.
    if (current != buf.length) {
      tmp = new char[current];
      System.arraycopy(buf, 0, tmp, 0, current);
    }

    if (tmp != null) {
      lNormalizedXml = new String(tmp);
    } else {
      lNormalizedXml = new String(buf);
    }

    return lNormalizedXml;
  }

  /**
   * convertDoubleQuoteToSingleQuote
   * @param buf
   */
  private static void convertDoubleQuoteToSingleQuote(char[] buf) {
    int j = 0;
    while (j < buf.length) {
      char c = buf[j++];
      if (c == '\"') {
        c = '\'';
        buf[j - 1] = c;
      }
    }
  }

  /**
   * removeWhiteSpaces
   * @param buf
   */
  private static int removeWhiteSpaces(char[] buf) {
    // Compacts buf in place. The write index current never passes the read index j, so no
    // character is overwritten before it is read. Each run of whitespace becomes one space: "a
    // \n\t b" becomes "a b" and 3 is returned. Characters past the returned length are stale.
    int current = 0;
    int j = 0;
    while (j < buf.length) {
      boolean sawSpace = false;
      char c = buf[j++];
      if (Character.isWhitespace(c)) {
        // we are at a beginning or at continuation of white spaces so
        // use just the first white space character
        c = ' ';
        sawSpace = true;
      }
      buf[current++] = c;
      if (sawSpace) {
        // Skips the rest of the run, leaving j on the next non-whitespace character or at the end.
        for (; j < buf.length; j++) {
          c = buf[j];
          if (!Character.isWhitespace(c))
            break;
        }
      }
    }
    return current;
  }

  /**
   * Given an asset xml Input Source, return the asset type id
   * @param pAssetXml
   * @return asset type id
   */
  public static long getAssetTypeId(InputSource pAssetXml) throws Exception {
    SAXBuilder lSaxBuilder = null;
    Document lDocument = null;
    XPath lXpath = null;
    String lPath = null;
    String lAssetId = null;

    try {
      lPath = "//asset/asset-type/@id";

      lSaxBuilder = createSaxBuilder();
      lDocument = lSaxBuilder.build(pAssetXml);
      lXpath = XPath.newInstance(lPath);
      lAssetId = lXpath.valueOf(lDocument);

      // valueOf gives the string value of the first match. A missing or non-numeric id fails here
      // and is reported as the RuntimeException below.
      return Long.parseLong(lAssetId);
    } catch (Exception e) {
      throw new RuntimeException(
        "Unable to retrieve assettype id from asset's xml");
    }
  }

  /**
   * Validate the pXmlToValidate document against the pSchema
   * INVARIANT: pSchema and pXmlToValidate must be in the Xschema format
   *  and xml representation respectively
   * @param pSchema
   * @param pXmlToValidate
   */
  public static void validate(InputStream pSchema, String pXmlToValidate)
    throws Exception {

    // The stream is not closed here, so closing pSchema is left to the caller.
    InputSource lSchema = new InputSource(new BufferedInputStream(pSchema));
    StringReader lReader = new StringReader(pXmlToValidate);
    InputSource lXmlToValidate = new InputSource(lReader);
    validate(lSchema, lXmlToValidate);
  }

  /**
   * Validate the pXmlToValidate document against the pSchema
   * @param pSchema
   * @param pXmlToValidate
   */
  public static void validate(URL pSchema, String pXmlToValidate)
    throws Exception {

    InputStream lSchemaStream = pSchema.openStream();
    try {
      validate(lSchemaStream, pXmlToValidate);
    } finally {
      lSchemaStream.close();
    }
  }

  /**
   * Validate the pXmlToValidate document against the pSchema
   * @param pSchema
   * @param pXmlToValidate
   */
  public static void validate(InputSource pSchema, InputSource pXmlToValidate)
    throws Exception {

    DefaultHandler lDefaultHandler;
    SAXParserFactory lSaxParserFactory;
    SAXParser lSaxParser;

    try {
      // error and fatalError rethrow, so the first schema violation aborts parsing with a
      // SAXParseException. Warnings are dropped.
      lDefaultHandler = new DefaultHandler() {
        public void error(SAXParseException exception) throws SAXException {
          // Do not catch the exception
          throw exception;
        }

        public void fatalError(SAXParseException exception) throws SAXException {
          // Do not catch the exception
          throw exception;
        }

        public void warning(SAXParseException exception) throws SAXException {
          // ignore
        }
      };

      lSaxParserFactory = SAXParserFactory.newInstance();
      lSaxParserFactory.setNamespaceAware(true);
      lSaxParserFactory.setValidating(true);
      // External general and parameter entities are not fetched while parsing the document.
      lSaxParserFactory.setFeature(
        "http://xml.org/sax/features/external-general-entities",
        false);
      lSaxParserFactory.setFeature(
        "http://xml.org/sax/features/external-parameter-entities",
        false);
      lSaxParser = lSaxParserFactory.newSAXParser();

      // Validating plus this property makes the parser check against XML Schema instead of a DTD.
      // JAXP requires schemaLanguage to be set before schemaSource.
      lSaxParser.setProperty(SCHEMA_LANGUAGE, XML_SCHEMA);
      lSaxParser.setProperty(SCHEMA_SOURCE, pSchema);

      lSaxParser.parse(pXmlToValidate, lDefaultHandler);
    } catch (SAXException saxException) {
      throw saxException;
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * Returns a pretty printed version of the elements in a Document.
   * ie. TestCaseDTO, AssetDTO, etc
   *
   * Utilizes the Formatter class which is located in
   * com.renrevik.util.formatter.Formatter.
   *
   * @param pDoc a JDOM Document
   * @returns a String representing the xml contained in the Document
   */
  public static String createXmlString(Document pDoc) {

    XMLOutputter lEditorOutputer = null;

    lEditorOutputer = new XMLOutputter(getDefaultFormatter());

    //a single space in the content of an element would be removed by
    //the JDOM trimming, so it is replaced by a placeholder (a string that
    //should never typically occur) and restored after the output
    handleEmptySpace(pDoc);
    // Example: <a> </a> is written as <a>!! !!</a>, and the replace below turns it back into <a>
    // </a>. Any literal "!! !!" already in the content also comes out as a single space.
    String tempString = lEditorOutputer.outputString(pDoc);
    tempString =
      Formatter.replaceStrings(
        tempString,
        EMPTY_SPACE_PLACE_HOLDER,
        " ");
    return tempString;
  }

  /**
   * Returns a pretty printed version of the elements in an Element.
   * ie. TestCaseDTO, AssetDTO, etc
   *
   * Utilizes the Formatter class which is located in
   * com.renrevik.util.formatter.Formatter.
   *
   * @param pElement a JDOM Element
   * @returns a String representing the xml contained in the Element
   */
  public static String createXmlString(Element pElement) {

    XMLOutputter lEditorOutputer = null;

    lEditorOutputer = new XMLOutputter(getDefaultFormatter());

    //a single space in the content of an element would be removed by
    //the JDOM trimming, so it is replaced by a placeholder (a string that
    //should never typically occur) and restored after the output
    handleEmptySpace(pElement);
    String tempString = lEditorOutputer.outputString(pElement);
    tempString =
      Formatter.replaceStrings(
        tempString,
        EMPTY_SPACE_PLACE_HOLDER,
        " ");
    return tempString;
  }

  /**
   * Walks the whole subtree and rewrites, in place, every text node that is exactly one space to
   * the placeholder. These nodes stay as the placeholder in the caller's tree after output. Text
   * of two spaces or a newline is not matched and is still trimmed by the formatter.
   */
  private static void handleEmptySpace(Element pElement) {

    for (int i = 0; i < pElement.getContent().size(); i++) {
      if (pElement.getContent().get(i) instanceof Text) {
        Text text = (Text) pElement.getContent().get(i);
        if (text.getText().equals(" ")) {
          text.setText(EMPTY_SPACE_PLACE_HOLDER);
        }
      } else if (pElement.getContent().get(i) instanceof Element) {
        handleEmptySpace((Element) pElement.getContent().get(i));
      }
    }
  }

  private static void handleEmptySpace(Document pDocument) {
    Element rootElement = pDocument.getRootElement();
    handleEmptySpace(rootElement);
  }

  /**
   * Returns a JDOM Document created from a passed in String xml representation
   * @param pXml a String representing the xml contained in the Document
   * @returns a JDOM Document containing the Xml
   */
  public static Document createDocument(String pXml) {
    return createDocument(pXml, false);
  }

  private static SAXBuilder createSaxBuilder() {
    SAXBuilder lBuilder = new SAXBuilder();
    // Turning both features off stops the parser from expanding external entities. Every builder
    // in this class is created here.
    lBuilder.setFeature(
      "http://xml.org/sax/features/external-general-entities",
      false);
    lBuilder.setFeature(
      "http://xml.org/sax/features/external-parameter-entities",
      false);
    return lBuilder;
  }

  public static Document createDocument(
    String pXml,
    boolean pIgnoreAllExternalEntities) {
    SAXBuilder lBuilder = createSaxBuilder();
    Document lDoc = null;
    StringReader lReader = null;

    if (pIgnoreAllExternalEntities) {
      // Every external entity or DTD resolves to an empty stream, so parsing never reads from
      // systemId.
      EntityResolver lEntityResolver = new EntityResolver() {
        public InputSource resolveEntity(String publicId, String systemId)
          throws SAXException, IOException {
          sLog.debug(
            "Ignoring external reference: "
              + "systemId"
              + systemId
              + ", "
              + "publicId:"
              + publicId);
          InputSource lRet = new InputSource(systemId);
          lRet.setPublicId(publicId);
          lRet.setByteStream(new ByteArrayInputStream(new byte[] {
        }));
          return lRet;
        }
      };

      lBuilder.setEntityResolver(lEntityResolver);
    }

    try {
      lReader = new StringReader(pXml);

      lBuilder.setValidation(false);
      lBuilder.setIgnoringElementContentWhitespace(true);

      lDoc = lBuilder.build(lReader);

      return lDoc;
    } catch (IOException ioe) {
      sLog.info("error parsing xml", ioe);
    } catch (JDOMException jde) {
      sLog.info("error parsing xml", jde);
    }

    // Parse failures are logged and give null, so callers must check for null.
    return null;
  }

  /**
   * getElementInstance
   * zero-based, returns the number of elements since the elements in list
   * @param pContents
   * @param pElement
   * @return int
   */
  public static int getElementInstance(List pContents, Element pElement) {
    // Counts only Element entries and compares by identity. For content [text, A, text, B], B
    // gives 1. If pElement is absent the result is the element count, 2.
    int lCounter = 0;
    for (int i = 0; i < pContents.size(); i++) {
      if (pContents.get(i) instanceof Element) {
        Element lFoundElement = (Element) pContents.get(i);
        if (lFoundElement == pElement) {
          return lCounter;
        }
        lCounter++;
      }
    }
    return lCounter;
  }

  /**
   * Returns a JDOM Document created from a passed in input stream
   * @param pStream inputstream containing the xml Document information
   * @returns a JDOM Document containing the Xml
   */
  public static Document createDocument(InputStream pStream) {
    SAXBuilder lBuilder = createSaxBuilder();
    Document lDoc = null;

    try {
      lBuilder.setValidation(false);
      lBuilder.setIgnoringElementContentWhitespace(true);
      lDoc = lBuilder.build(pStream);

      return lDoc;
    } catch (IOException ioe) {
      sLog.info("error parsing xml", ioe);
    } catch (JDOMException jde) {
      sLog.info("error parsing xml", jde);
    }

    return null;
  }

  /**
   * Creates element tree for leaf element if it does not exists
   **/
  public static Element createElementTree(Document pDoc, String pElementPath) {
    return createElementTree(pDoc, pElementPath, false);
  }

  /**
   * createElementTree
   * @param pDoc
   * creates element tree for leaf element if pForceCreateLeaf is "true"
   */
  public static Element createElementTree(
    Document pDoc,
    String pElementPath,
    boolean pForceCreateLeaf) {
    StringTokenizer lTokenizer = new StringTokenizer(pElementPath, "/");
    Element lNextElem = null;
    Element lCurrElem = null;
    String lNextElemName = null;

    while (lTokenizer.hasMoreTokens()) {
      lNextElemName = lTokenizer.nextToken();

      int lIndexOfBrace = -1;
      int lIndexOfElement = -1;

      if ((lNextElemName != null)
        && (lIndexOfBrace = lNextElemName.indexOf('[')) >= 0) {
        try {
          // An unparsable index leaves lIndexOfElement at -1, which is treated as no index.
          lIndexOfElement =
            Integer.parseInt(
              lNextElemName.substring(
                lIndexOfBrace + 1,
                lNextElemName.length() - 1));
        } catch (Throwable t) {
        }

        lNextElemName = lNextElemName.substring(0, lIndexOfBrace);
      }

      // The first token always maps to the root. An existing root is used whatever its name, and
      // an index on the first token is ignored.
      if (lCurrElem == null) {
        if (!pDoc.hasRootElement()) {
          lCurrElem = new Element(lNextElemName);
          pDoc.setRootElement(lCurrElem);
        } else
          lCurrElem = pDoc.getRootElement();
      } else {
        boolean lIsLeafElement = !lTokenizer.hasMoreElements();
        List lChildElmList = lCurrElem.getChildren(lNextElemName);

        // Bracket indexes are one-based as in XPath and become zero-based here. Without an index
        // the last existing child of that name is reused, so "a/b/c" follows the last b. An index
        // past the existing children appends a new element rather than filling the gap.
        if (lIndexOfElement == -1) {
          lIndexOfElement = lChildElmList.size() - 1;
        } else {
          lIndexOfElement--;
        }

        if (lChildElmList != null
          && lChildElmList.size() > 0
          && lIndexOfElement < lChildElmList.size()) {
          lNextElem = (Element) lChildElmList.get(lIndexOfElement);
        } else {
          lNextElem = null;
        }

        // With pForceCreateLeaf the leaf is always appended as a new sibling, even when one with
        // that name exists. Ancestors are still reused.
        if ((lNextElem == null) || (lIsLeafElement && pForceCreateLeaf)) {
          lNextElem = new Element(lNextElemName);

          lCurrElem.addContent(lNextElem);
        }

        lCurrElem = lNextElem;
      }
    }

    // Null when pElementPath has no tokens, for example "/".
    return lCurrElem;
  }

  public static String[] findStringsWithXPath(String xml, String xpath)
    throws JDOMException, IOException {
    SXPath doc = new SXPath(xml);
    return doc.getStrings(xpath);
  }

  /**
   * Read location info from a XPath expression
   * returns the LAST match
   * @param pDoc can be an Element or Document
   * @param pXPathExpression
   * @return Element
   */
  public static Element findXPathExpr(Object pDoc, String pXPathExpression) {
    return findXPathExpr(pDoc, pXPathExpression, null);
  }

  /**
   * Read location info from a XPath expression
   * returns the LAST match
   * @param pDoc can be an Element or Document
   * @param pXPathExpression
   * @param pNamespaces List of namespaces to search, can be null
   * @return Element
   */
  public static Element findXPathExpr(
    Object pDoc,
    String pXPathExpression,
    List pNamespaces) {
    Element lElement = null;
    List lElms = null;

    if (pDoc != null) {
      lElms = XmlUtil.findAllXPathExpr(pDoc, pXPathExpression, pNamespaces);

      if (lElms != null && lElms.size() > 0) {
        // Last match in document order. Null when pDoc is null, nothing matches or the expression
        // fails.
        lElement = (Element) lElms.get(lElms.size() - 1);
      }
    }

    return lElement;
  }

  /**
   * Read location info from a XPath expression
   * @param pDoc can be an Element or Document
   * @param pXPathExpression
   * @param pNamespaces List of namespaces to search, can be null
   * @return List of Elements
   */
  public static List findAllXPathExpr(
    Object pDoc,
    String pXPathExpression,
    List pNamespaces) {
    // Returns null rather than an empty list when pDoc is null or the expression is invalid.
    // Prefixed names in the expression resolve only through namespaces added below.
    XPath lXPath = null;
    List lElms = null;

    try {
      if (pDoc != null) {
        lXPath = XPath.newInstance(pXPathExpression);

        if (pNamespaces != null) {
          Iterator lIter = pNamespaces.iterator();
          while (lIter.hasNext()) {
            lXPath.addNamespace((Namespace) lIter.next());
          }
        }

        lElms = lXPath.selectNodes(pDoc);
      }
    } catch (JDOMException e) {
      sLog.error("error evaluating xpath expression", e);
    }

    return lElms;
  }

  /**
   * Calculate the XPath to a given element that can uniquely identify the
   * element
   * Convenience method not qualified and not indexed
   * @param pMatch
   * @return String
   */
  public static String calculateXPathToElement(Object pMatch) {
    return calculateXPathToElement(pMatch, false);
  }

  /**
   * Calculate the XPath to a given element that can uniquely identify the
   * element
   * Convenience method not indexed
   * @param pMatch
   * @param pNamespaceQualified
   * @return String
   */
  public static String calculateXPathToElement(
    Object pMatch,
    boolean pNamespaceQualified) {
    return calculateXPathToElement(pMatch, pNamespaceQualified, false);
  }

  /**
   * Calculate the XPath to a given element that can uniquely identify the
   * element
   *
   * @param pMatch
   * @param pNamespaceQualified
   * @param pIndexNodes whether to index nodes or not [in square brackets]
   * @return String
   */
  public static String calculateXPathToElement(
    Object pMatch,
    boolean pNamespaceQualified,
    boolean pIndexNodes) {
    String lRet = "";

    // Anything other than an Element or Attribute yields an empty string. Each ancestor adds one
    // step, so attribute id on <b> under root <a>, unindexed, gives /a/b/@id.
    if (pMatch instanceof Element) {
      Element lElm = (Element) pMatch;

      if (lElm.getParent() == null) {
        if (pNamespaceQualified) {
          lRet = "/" + lElm.getQualifiedName();
        } else {
          lRet = "/" + lElm.getName();
        }
      } else {
        Filter lFilter = null;

        if (pNamespaceQualified) {
          lFilter =
            new ElementFilter(lElm.getName(), lElm.getNamespace());
        } else {
          lFilter = new ElementFilter(lElm.getName());
        }

        List lSiblings = lElm.getParent().getContent(lFilter);
        if (pNamespaceQualified) {
          lRet =
            lRet
              + calculateXPathToElement(
                lElm.getParent(),
                pNamespaceQualified,
                pIndexNodes)
              + "/"
              + lElm.getQualifiedName();
        } else {
          lRet =
            lRet
              + calculateXPathToElement(
                lElm.getParent(),
                pNamespaceQualified,
                pIndexNodes)
              + "/"
              + lElm.getName();
        }

        // One-based position among siblings with the same name, and the same namespace when
        // qualified, as XPath counts. For example, the second <b> under its parent ends in b[2].
        if (pIndexNodes) {
          int lIndex = lSiblings.indexOf(lElm);
          lIndex++;

          lRet = lRet + "[" + lIndex + "]";
        }
      }
    } else if (pMatch instanceof Attribute) {
      Attribute lAttr = (Attribute) pMatch;

      //path of the owning element followed by the attribute
      if (pNamespaceQualified) {
        lRet =
          lRet
            + calculateXPathToElement(
              lAttr.getParent(),
              pNamespaceQualified,
              pIndexNodes)
            + "/@"
            + lAttr.getQualifiedName();
      } else {
        lRet =
          lRet
            + calculateXPathToElement(
              lAttr.getParent(),
              pNamespaceQualified,
              pIndexNodes)
            + "/@"
            + lAttr.getName();
      }
    }

    return lRet;
  }

  /**
   * filterDocument
   * given a set of "explicit" xpaths, filters a document and returns
   * the filtered view
   *
   * @param pDoc
   * @param pExplicitXPaths array of xpaths
   * @return Document a new document
   */
  public static Document filterDocument(
    Document pDoc,
    String[] pExplicitXPaths) {
    Map lProcessedElements = new HashMap();
    Document lRet = new Document();

    lRet.setDocType(pDoc.getDocType());

    for (int i = 0; i < pExplicitXPaths.length; i++) {
      List lMatches = findAllXPathExpr(pDoc, pExplicitXPaths[i], null);
      if (lMatches == null) {
        continue;
      }
      Iterator lMatchIter = lMatches.iterator();

      while (lMatchIter.hasNext()) {
        // Every expression must select elements only, since attributes or text would fail this
        // cast.
        Element lMatchElm = (Element) lMatchIter.next();

        String lXPathToElement =
          calculateXPathToElement(lMatchElm, false, true);

        // The indexed path identifies the source element, so an element matched by several
        // expressions is copied only once. The map serves only as a set.
        if (!lProcessedElements.containsKey(lXPathToElement)) {
          lProcessedElements.put(lXPathToElement, Boolean.TRUE);

          // Forcing the leaf gives each match its own new element. Indexed ancestors are looked up
          // among children already created in lRet.
          Element lNewElm = createElementTree(lRet, lXPathToElement, true);
          // Copies attributes onto the new element and each of its ancestors, so the filtered view
          // keeps attributes along the whole path.
          synchronizeAttributeTree(lNewElm, lMatchElm);

          List lContent = lMatchElm.getContent();

          Iterator lContIter = lContent.iterator();
          while (lContIter.hasNext()) {
            // Each item is deep-cloned and the clone detached before adding, so pDoc is left
            // unchanged.
            Content lContentItem = (Content) lContIter.next();
            lContentItem = (Content) lContentItem.clone();
            lContentItem.detach();
            lNewElm.addContent(lContentItem);
          }
        }
      }
    }

    return lRet;
  }

  /**
   * Walks both parent chains upward in step. Stops at the first pair whose names differ or when
   * either parent is not an Element. setAttribute replaces an attribute of the same name already
   * on pNewElm.
   */
  private static void synchronizeAttributeTree(
    Element pNewElm,
    Element pMatchElm) {
    if (pNewElm == null || pMatchElm == null)
      return;

    //not equal, don't process
    if (!pNewElm.getName().equals(pMatchElm.getName()))
      return;

    List lAtts = pMatchElm.getAttributes();
    Iterator lAttIter = lAtts.iterator();
    while (lAttIter.hasNext()) {
      Attribute lAttItem = (Attribute) lAttIter.next();
      lAttItem = (Attribute) lAttItem.clone();
      lAttItem.detach();

      pNewElm.setAttribute(lAttItem);
    }

    if ((pNewElm.getParent() instanceof Element)
      && (pMatchElm.getParent() instanceof Element)) {
      synchronizeAttributeTree(
        (Element) pNewElm.getParent(),
        (Element) pMatchElm.getParent());

    }
  }
}
