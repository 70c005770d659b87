/*
 * Builds asset types through AssetTypeFactory and checks the two validators that read a type's
 * editor XML. ownedType creates a type from the template, inserts the Owner field into its first
 * tab, saves and reloads it. The schema from AssetSchemaGenerator is compiled with the JAXP schema
 * API and used on asset XML built by asset(). AssetXMLValidator is called with a parsed Document
 * and with strings, and each refusal is matched by a word in the exception message. One test
 * breaks a type's archetype row to show that a failed load yields null and is not kept in the
 * cache.
 */
package com.renrevik.cmee.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.factory.schema.AssetSchemaGenerator;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.formbuilder.AssetXMLValidator;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Validator;
import javax.xml.validation.SchemaFactory;

import org.junit.After;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An asset type with its editor and viewer XML, the XSD AssetSchemaGenerator builds from the
 * editor XML, and AssetXMLValidator checking asset XML against the editor XML.
 */
public class AssetTypeFactoryTest {
    /**
     * A required field with max-length 5 mapped to custom-data/owner: "ab" fits, "too long" (8
     * characters) does not.
     */
    static final String FIELD = "<single-value display-name=\"Owner\" max-length=\"5\" required=\"true\""
        + " xml-mapping=\"/cmee/assets/asset/custom-data/owner\"/>";

    private final AssetTypeFactory mFactory = AssetTypeFactory.getInstance();
    private final DBconnection mConn;

    public AssetTypeFactoryTest() throws Exception {
        mConn = new DBconnection("AssetTypeFactoryTest");
    }

    @After
    public void cleanup() {
        mConn.cleanup();
    }

    /** A new type made from the blank template, with the Owner field on its first tab. */
    private AssetType ownedType(String pName) throws Exception {
        AssetType lType = mFactory.create(mConn, pName);
        // replaceFirst puts FIELD before the first "</tab>", so the field lands in the first tab;
        // this needs the template editor XML to contain that tag, and works because FIELD holds no
        // '$' or '\' that a replacement string would treat specially.
        mFactory.save(lType.getID(), pName, "component.gif", 0, lType.getEditorXML().replaceFirst("</tab>", FIELD + "</tab>"),
            lType.getViewerXML(), "", mConn);
        // Reloaded so the returned type carries the XML as stored, not the object create returned.
        return mFactory.get(mConn, lType.getID());
    }

    /**
     * pMandatory is placed inside mandatory-data so tests can add or omit elements there; a null
     * owner leaves out custom-data entirely, which the required-field check relies on.
     */
    private static String asset(long pTypeID, String pMandatory, String pOwner) {
        return "<asset id=\"1\"><asset-type id=\"" + pTypeID + "\" icon=\"i\" lastSavedDate=\"d\">T</asset-type>"
            + "<mandatory-data><name>n</name><description>d</description>" + pMandatory + "</mandatory-data>"
            + (pOwner == null ? "" : "<custom-data><owner>" + pOwner + "</owner></custom-data>") + "<admin-data/></asset>";
    }

    @Test
    public void aTypeKeepsItsXmlAndItsSchemaFollowsTheEditorXml() throws Exception {
        AssetType lType = ownedType("Type with schema");
        assertTrue(lType.getEditorXML().contains("custom-data/owner"));
        // The viewer XML from the template already names AssetHeaderPlugin.
        assertTrue(lType.getViewerXML().contains("AssetHeaderPlugin"));
        assertEquals(lType.getID(), mFactory.findExactMatch(mConn, "Type with schema").getID());

        String lXsd = new AssetSchemaGenerator().getSchema(mConn, lType.getID());
        Validator lValidator = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
            .newSchema(new StreamSource(new StringReader(lXsd))).newValidator();
        // A valid asset passes without an exception; the next one differs only in an owner value
        // over max-length.
        lValidator.validate(new StreamSource(new StringReader(asset(lType.getID(), "<applied-policies/>", "ab"))));
        try {
            lValidator.validate(new StreamSource(new StringReader(asset(lType.getID(), "<applied-policies/>", "too long"))));
            fail("owner longer than its max-length");
        } catch (SAXException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("too long"));
        }
    }

    @Test
    public void aNameIsMatchedWholeWhateverItsCase() throws Exception {
        AssetType lType = mFactory.create(mConn, "Type-Named Once");
        // Names are matched regardless of case. Under a SQL LIKE pattern '_' would match '-', so
        // the null for "Type_Named Once" shows the name is not matched as such a pattern.
        assertTrue(mFactory.assetTypeExists(mConn, "TYPE-NAMED ONCE"));
        assertEquals(lType.getID(), mFactory.findExactMatch(mConn, "type-named once").getID());
        assertNull(mFactory.findExactMatch(mConn, "Type_Named Once"));
    }

    /**
     * Runs one statement with the type id bound to its single parameter, then closes the cursor.
     */
    private void update(String pSql, long pTypeID) throws Exception {
        DBcursorEx lCursor = mConn.getNativeConnection().prepareCursor(pSql);
        lCursor.setLong(1, pTypeID);
        lCursor.doSQL();
        lCursor.cleanup();
    }

    @Test
    public void aTypeThatFailsToLoadIsNeitherHandedOutNorCachedHalfFilled() throws Exception {
        long lID = mFactory.create(mConn, "Type without archetype").getID();
        // Without its archetype row the type cannot load; evicting it from the cache forces get to
        // try again and return null.
        update("delete from assettypearchetype where assettypeid = ?", lID);
        mFactory.removeFromCache(mConn, new Long(lID));
        assertNull(mFactory.get(mConn, lID));
        // Once the row is back, get returns a full type, showing the failed load left nothing half
        // filled in the cache.
        update("insert into assettypearchetype (assettypeid, archetypeid) values (?, 100)", lID);
        assertTrue(mFactory.get(mConn, lID).getEditorXML().contains("<tab"));
    }

    @Test
    public void theValidatorHoldsAssetXmlToTheEditorXml() throws Exception {
        AssetType lType = ownedType("Type validated");
        // The validator expects assets wrapped in cmee and assets elements.
        String lGood = "<cmee><assets>" + asset(lType.getID(), "", "ab") + "</assets></cmee>";
        AssetXMLValidator.validate(mConn, DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(lGood))), false);
        assertRefused(lType, asset(lType.getID(), "", "too long"), "max-length");
        assertRefused(lType, asset(lType.getID(), "", null), "required");
        // An element that the editor XML does not define is refused with "not defined".
        assertRefused(lType, asset(lType.getID(), "<stray/>", "ab"), "not defined");
    }

    @Test
    public void theValidatorNamesAMissingAssetOrAssetType() throws Exception {
        AssetType lType = ownedType("Type missing parts");
        // With no asset element the message names the missing child 'asset'.
        assertRefused(lType, "", "child named 'asset'");
        assertRefused(lType, "<asset id=\"1\"><mandatory-data/></asset>", "child named 'asset-type'");
    }

    /**
     * fail throws an AssertionError, which is an Error and not an Exception, so an accepted asset
     * escapes the catch and fails the test.
     */
    private void assertRefused(AssetType pType, String pAsset, String pReason) {
        try {
            AssetXMLValidator.validate(mConn, "<cmee><assets>" + pAsset + "</assets></cmee>", pType.getEditorXML(), false);
            fail("accepted " + pAsset);
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(pReason));
        }
    }
}
