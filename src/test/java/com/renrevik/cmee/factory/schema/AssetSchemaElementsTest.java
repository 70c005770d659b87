package com.renrevik.cmee.factory.schema;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.entity.acceptablevalue.AcceptableValue;
import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.cmee.factory.IAcceptableValueFactory;
import com.renrevik.cmee.factory.ICategorizationFactory;
import com.renrevik.cmee.factory.IRelationshipFactory;
import com.renrevik.cmee.factory.schema.element.SchemaElement;

import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The asset schema built from an editor XML with every list, multiple-value, structure item and
 * plugin field compiles, accepts the data those fields hold and rejects data outside their rules.
 */
public class AssetSchemaElementsTest {
  static final String P = "com.renrevik.cmee.enterprise.plugin.samples.";
  static final String EDITOR = "<cmee><tabs><tab id=\"1\" name=\"T\">"
      + "<single-value-list xml-mapping=\"colour\" acceptable-values-id=\"7\" required=\"true\"/>"
      + "<multiple-value xml-mapping=\"tags\"><multiple-value-item xml-mapping=\"tag\" max-length=\"5\"/></multiple-value>"
      + "<multiple-value-list xml-mapping=\"sizes\" acceptable-values-id=\"8\"><multiple-value-list-item xml-mapping=\"size\"/></multiple-value-list>"
      + "<multiple-structure-item xml-mapping=\"part\"><single-value xml-mapping=\"n\" max-length=\"9\"/></multiple-structure-item>"
      + "<plugin classname=\"" + P + "UDDIPlugin\" xml-mapping=\"uddi\"/>"
      + "<plugin classname=\"" + P + "RequirementListPlugin\" xml-mapping=\"reqs\"/>"
      + "<plugin classname=\"" + P + "RequiredDocumentPlugin\" xml-mapping=\"docs\"/>"
      + "<plugin classname=\"" + P + "AddJarIntrospectionPlugin\" xml-mapping=\"jar\"/>"
      + "<plugin classname=\"" + P + "UniqueElementPlugin\" xml-mapping=\"/cmee/assets/asset/mandatory-data/unique-element\"/>"
      + "</tab></tabs></cmee>";
  static final String CUSTOM = "<colour id=\"1\">red</colour><tags><tag>ab</tag><tag>cd</tag></tags>"
      + "<sizes><size id=\"2\">blue</size><size/></sizes><part><n>x</n></part>"
      + "<uddi><registry-url>u</registry-url><service-key>k</service-key></uddi>"
      + "<reqs><requirements><requirement>r</requirement></requirements><coupling>2</coupling></reqs>"
      + "<docs><document><document-name>d</document-name><document-url>u</document-url><document-approved>true</document-approved></document></docs>"
      + "<jar><classes><class><classname>C</classname><visible>true</visible></class></classes><granularity/></jar>";
  static Schema sSchema;

  /** Answers every factory call with an empty result, and any list with the values red and blue. */
  static Object stub(Class pInterface) {
    return Proxy.newProxyInstance(pInterface.getClassLoader(), new Class[] {pInterface}, (p, m, a) -> {
      if (m.getReturnType() == AcceptableValueList.class)
        return new AcceptableValueList(7, "colours", new AcceptableValue[] {new AcceptableValue(1, 7, "red", false), new AcceptableValue(2, 7, "blue", false)});
      return m.getReturnType().isArray() ? Array.newInstance(m.getReturnType().getComponentType(), 0) : new ArrayList();
    });
  }

  @BeforeClass
  public static void generate() throws Exception {
    SchemaElement.setMockAcceptableValueFactory((IAcceptableValueFactory) stub(IAcceptableValueFactory.class));
    String lXsd;
    try {
      lXsd = new AssetSchemaGenerator() {
        protected IRelationshipFactory getRelationshipTypeFactory() { return (IRelationshipFactory) stub(IRelationshipFactory.class); }
        protected ICategorizationFactory getCategorizationFactory() { return (ICategorizationFactory) stub(ICategorizationFactory.class); }
      }.getSchema(null, SchemaElement.getSchemaElements(EDITOR));
    } finally {
      SchemaElement.setMockAcceptableValueFactory(null);
    }
    sSchema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(new StringReader(lXsd)));
  }

  static boolean valid(String pCustomData) {
    String lXml = "<cmee load-date=\"d\" name=\"n\" result=\"true\" version=\"1\"><assets><asset id=\"1\">"
        + "<asset-type id=\"1\" icon=\"i\" lastSavedDate=\"d\">T</asset-type><mandatory-data><name>A</name>"
        + "<description>D</description><applied-policies/><unique-element id=\"3\">U-1</unique-element></mandatory-data>"
        + "<custom-data>" + pCustomData + "</custom-data><admin-data/></asset></assets></cmee>";
    try {
      sSchema.newValidator().validate(new StreamSource(new StringReader(lXml)));
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  @Test
  public void acceptsTheDataOfEachField() {
    assertTrue(valid(CUSTOM));
  }

  @Test
  public void rejectsDataOutsideTheFieldRules() {
    assertFalse("value not in the list", valid(CUSTOM.replace(">red<", ">green<")));
    assertFalse("list value without id", valid(CUSTOM.replace("<colour id=\"1\">", "<colour>")));
    assertFalse("item over max-length", valid(CUSTOM.replace(">ab<", ">abcdef<")));
    assertFalse("requirement list without coupling", valid(CUSTOM.replace("<coupling>2</coupling>", "")));
  }
}
