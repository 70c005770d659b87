package com.renrevik.cmee.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quanevik.xml.XQLHelper;
import com.renrevik.cmee.entity.acceptablevalue.AcceptableValue;
import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.factory.AcceptableValueFactory;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.cmee.factory.VendorFactory;
import com.renrevik.db.DBconnection;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * AssetXMLChecker.checkData resolves an import document against the registry: matched records get
 * their id, missing ones are created, refused or discarded as the rules say.
 */
public class AssetXMLCheckerTest {
    private final DBconnection mConn;

    public AssetXMLCheckerTest() throws Exception {
        mConn = new DBconnection("AssetXMLCheckerTest");
    }

    @After
    public void cleanup() {
        mConn.cleanup();
    }

    private static Document parse(String pXml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(pXml)));
    }

    private static Document asset(long pTypeID, String pMandatory, String pCustom) throws Exception {
        return parse("<cmee><assets><asset id=\"0\"><asset-type id=\"" + pTypeID + "\">T</asset-type><mandatory-data>"
            + pMandatory + "</mandatory-data><custom-data>" + pCustom + "</custom-data></asset></assets></cmee>");
    }

    @Test
    public void vendorsAreCreatedOrRefusedAsTheRuleSays() throws Exception {
        Document lAsset = asset(1, "<vendor>Checked vendor</vendor>", "");
        AssetXMLChecker.checkData(mConn, lAsset, parse("<check><vendor match-on=\"name\" action-on-absence=\"create\"/></check>"));
        String lID = XQLHelper.getElement(AssetXMLChecker.VENDORXQL, lAsset).getAttribute("id");
        assertEquals(Long.parseLong(lID), VendorFactory.getInstance().get(mConn, Long.parseLong(lID)).getID());

        try {
            AssetXMLChecker.checkData(mConn, asset(1, "<vendor>Unknown vendor</vendor>", ""),
                parse("<check><vendor match-on=\"name\" action-on-absence=\"exception\"/></check>"));
            fail("unknown vendor accepted");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unknown vendor is not a valid value"));
        }
    }

    @Test
    public void categorizationsAreMatchedByNameAndUnknownOnesDiscarded() throws Exception {
        CategorizationType lType = new CategorizationType();
        lType.setName("CheckedDomain");
        lType.setDisplaySingular("Domain");
        lType.setDisplayPlural("Domains");
        CategorizationFactory.getInstance().saveCategorizationType(mConn, lType);
        com.renrevik.cmee.entity.categorization.Categorization lCat =
            new com.renrevik.cmee.entity.categorization.Categorization(0, "Known", "", 0, lType.getID());
        CategorizationFactory.getInstance().saveCategorization(mConn, lCat);

        Document lAsset = asset(1, "<categorization-types><CheckedDomain><categorization><name>Known</name></categorization>"
            + "<categorization><name>Unknown</name></categorization></CheckedDomain></categorization-types>", "");
        AssetXMLChecker.checkData(mConn, lAsset, parse("<check><categorizations><categorization-type name=\"CheckedDomain\""
            + " match-on=\"name\" children-match-on=\"name\" children-action-on-absence=\"discard\"/></categorizations></check>"));
        assertEquals(String.valueOf(lType.getID()), XQLHelper.getElement(AssetXMLChecker.CATTYPES_PREFIX + "CheckedDomain", lAsset).getAttribute("id"));
        assertEquals(1, lAsset.getElementsByTagName("categorization").getLength());
        assertEquals(String.valueOf(lCat.getID()), ((org.w3c.dom.Element) lAsset.getElementsByTagName("categorization").item(0)).getAttribute("id"));
    }

    @Test
    public void missingAcceptableValuesAreAddedToTheirList() throws Exception {
        AcceptableValueList lList = AcceptableValueFactory.getInstance().save(mConn,
            new AcceptableValueList(0, "Checked colours", new AcceptableValue[] { new AcceptableValue(0, 0, "red", false) }));
        AssetTypeFactory lTypes = AssetTypeFactory.getInstance();
        AssetType lType = lTypes.create(mConn, "Checked type");
        lTypes.save(lType.getID(), "Checked type", "component.gif", 0, lType.getEditorXML().replaceFirst("</tab>",
            "<single-value-list display-name=\"Colour\" acceptable-values-id=\"" + lList.getID()
            + "\" xml-mapping=\"/cmee/assets/asset/custom-data/colour\"/></tab>"), lType.getViewerXML(), "", mConn);

        AssetXMLChecker.checkData(mConn, asset(lType.getID(), "", "<colour>green</colour>"), parse("<check><acceptable-value"
            + " xml-mapping=\"/cmee/assets/asset/custom-data/colour\" match-on=\"name\" action-on-absence=\"create\"/></check>"));
        assertNotNull(AcceptableValueFactory.getInstance().findAcceptableValue(mConn, "green", lList.getID()));

        Document lAsset = asset(lType.getID(), "", "<colour id=\"0\">yellow</colour>");
        AssetXMLChecker.checkData(mConn, lAsset, parse("<check><acceptable-value"
            + " xml-mapping=\"/cmee/assets/asset/custom-data/colour\" match-on=\"id\" action-on-absence=\"create\"/></check>"));
        assertEquals(String.valueOf(AcceptableValueFactory.getInstance().findAcceptableValue(mConn, "yellow", lList.getID()).getID()),
            XQLHelper.getElement("/cmee/assets/asset/custom-data/colour", lAsset).getAttribute("id"));
    }
}
