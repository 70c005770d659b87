/*
 * Builds the text of an XML Schema (XSD) for the asset documents of one asset type, and validates
 * such documents against it. getSchema(long) looks up the asset type and turns its editor XML into
 * SchemaElement objects. processAssetType then appends fixed element declarations to an
 * AssetSchema buffer and splices in parts read from the database: relationship types,
 * asset-assignable categorization types, and the SchemaElements bound to mandatory-data or
 * custom-data. The validate methods read the asset type id out of the document, build that type's
 * schema and hand both to XmlUtil. All database access goes through the passed DBconnection and
 * the three factory getters.
 */
package com.renrevik.cmee.factory.schema;

import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.cmee.factory.IAssetTypeFactory;
import com.renrevik.cmee.factory.ICategorizationFactory;
import com.renrevik.cmee.factory.IRelationshipFactory;
import com.renrevik.cmee.factory.RelationshipFactory;
import com.renrevik.cmee.factory.schema.element.SchemaElement;
import com.renrevik.db.DBconnection;
import com.renrevik.util.XmlUtil;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds no fields and each call builds a fresh AssetSchema, so the output depends only on the
 * connection and on the factories returned by the protected getters.
 */
public class AssetSchemaGenerator {


  //---------------------------------------------------------------------------
  // getSchema
  //---------------------------------------------------------------------------
  public String getSchema(DBconnection pConn, long assetTypeID) throws Exception {
    String schema = null;
    // get the asset type for which we're creating the schema
    AssetType assetType = getAssetTypeFactory().get(pConn, assetTypeID);
    // A missing asset type stops here with an unchecked exception naming the id, so the lower
    // overloads are never reached without an asset type.
    if (assetType == null) {
      throw new RuntimeException(getClass().getName()
        + "::getSchema(long) - Unable to retrieve assettype id[" + assetTypeID + "]");
    }
    // Only the type's editor XML is passed on. Anything the schema needs about the type must come
    // from that XML or from the database lookups the later steps make.
    schema = getSchema(pConn, assetType.getEditorXML());
    return schema;
  }

  //---------------------------------------------------------------------------
  // getSchema
  //---------------------------------------------------------------------------
  protected String getSchema(DBconnection pConn, String editorXML) throws Exception {
    // The editor XML is split into SchemaElement objects. Each one later reports, through
    // getAssetChildNode, whether its declaration belongs inside mandatory-data or inside
    // custom-data.
    SchemaElement[] schemaElements = SchemaElement.getSchemaElements(editorXML);
    // A subclass can enter at this overload with elements it built itself, which skips both the
    // asset type lookup and the editor XML parsing.
    return getSchema(pConn, schemaElements);
  }

  //---------------------------------------------------------------------------
  // getSchema
  //---------------------------------------------------------------------------
  protected String getSchema(DBconnection pConn, SchemaElement[] schemaElements) throws Exception {
    StringBuffer schema = new StringBuffer();

    AssetSchema assetSchema = null;
    assetSchema = processAssetType(pConn, schemaElements);

    // The returned string is exactly the AssetSchema's toString output; the StringBuffer adds
    // nothing around it.
    schema.append(assetSchema.toString());
    return schema.toString();
  }

  //---------------------------------------------------------------------------
  // processAssetType
  //---------------------------------------------------------------------------
  private AssetSchema processAssetType(DBconnection pConn, SchemaElement[] schemaElements) throws Exception {

    // Every declaration below is appended in one pass as a top-level element. XML Schema resolves
    // ref attributes across the whole schema, so custom-data, user, primary and secondary can be
    // referenced before the point where they are declared further down.
    AssetSchema schema = new AssetSchema();
    // The root element cmee needs four required string attributes and exactly one assets child.
    // Assets in turn holds exactly one asset, because neither ref sets minOccurs or maxOccurs and
    // both default to 1.
    schema.append(" <xs:element name=\"cmee\">");
    schema.append("   <xs:complexType>");
    schema.append("     <xs:sequence>");
    schema.append("       <xs:element ref=\"assets\" />");
    schema.append("     </xs:sequence>");
    schema.append("     <xs:attribute name=\"load-date\" type=\"xs:string\" use=\"required\"/>");
    schema.append("     <xs:attribute name=\"name\" type=\"xs:string\" use=\"required\"/>");
    schema.append("     <xs:attribute name=\"result\" type=\"xs:string\" use=\"required\"/>");
    schema.append("     <xs:attribute name=\"version\" type=\"xs:string\" use=\"required\"/>");
    schema.append("   </xs:complexType>");
    schema.append(" </xs:element>");

    schema.append(" <xs:element name=\"assets\">");
    schema.append(" \t<xs:complexType>");
    schema.append("     <xs:sequence>");
    schema.append("       <xs:element ref=\"asset\" />");
    schema.append("     </xs:sequence>");
    schema.append("   </xs:complexType>");
    schema.append(" </xs:element>");
    // policy-assertion and applied-policy are declared globally so that applied-policies inside
    // mandatory-data and applied-policy's own assertion list can refer to them. Each carries a
    // required long id.
    schema.append(" <xs:element name=\"policy-assertion\">");
    schema.append("   <xs:complexType>");
    schema.append("     <xs:sequence>");
    schema.append("       <xs:element name=\"assertionTypeID\" type=\"xs:long\"/>");
    schema.append("       <xs:element name=\"name\" type=\"xs:string\"/>");
    schema.append("       <xs:element name=\"description\" type=\"xs:string\"/>");
    schema.append("       <xs:element name=\"technical-definition\" type=\"xs:string\"/>");
    schema.append("     </xs:sequence>");
    schema.append("     <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>");
    schema.append("   </xs:complexType>");
    schema.append(" </xs:element>");
    // An applied-policy needs name, version, description and policy-assertions in that order; the
    // assertion list may be empty.
    schema.append(" <xs:element name=\"applied-policy\">");
    schema.append("   <xs:complexType>");
    schema.append("     <xs:sequence>");
    schema.append("       <xs:element name=\"name\" type=\"xs:string\"/>");
    schema.append("       <xs:element name=\"version\" type=\"xs:string\"/>");
    schema.append("       <xs:element name=\"description\" type=\"xs:string\"/>");
    schema.append("       <xs:element name=\"policy-assertions\" >");
    schema.append("         <xs:complexType>");
    schema.append("           <xs:sequence>");
    schema.append("              <xs:element ref=\"policy-assertion\" minOccurs=\"0\" maxOccurs=\"unbounded\" />");
    schema.append("           </xs:sequence>");
    schema.append("         </xs:complexType>");
    schema.append("       </xs:element>");
    schema.append("     </xs:sequence>");
    schema.append("     <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>");
    schema.append("   </xs:complexType>");
    schema.append(" </xs:element>");

    // asset uses xs:all, so its children asset-type, mandatory-data, custom-data and admin-data
    // may come in any order, each at most once. Only custom-data sets minOccurs 0; the other three
    // are therefore required.
    schema.append(" <xs:element name=\"asset\">\n");
    schema.append("   <xs:complexType>\n");
    schema.append("     <xs:all>\n");
    // asset-type carries text content plus three required attributes: a long id and the strings
    // icon and lastSavedDate.
    schema.append(" <xs:element name=\"asset-type\">\n");
    schema.append("   <xs:complexType>\n");
    schema.append("     <xs:simpleContent>\n");
    schema.append("       <xs:extension base=\"xs:string\">\n");
    schema.append("         <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>\n");
    schema.append("         <xs:attribute name=\"icon\" type=\"xs:string\" use=\"required\"/>\n");
    schema.append("         <xs:attribute name=\"lastSavedDate\" type=\"xs:string\" use=\"required\"/>\n");
    schema.append("       </xs:extension>\n");
    schema.append("     </xs:simpleContent>\n");
    schema.append("   </xs:complexType>\n");
    schema.append(" </xs:element>\n");
    // mandatory-data opens its own xs:all, which stays open until the keywords declaration.
    // Everything appended in between becomes a direct, order-free child of this group: the plugin
    // output, vendor, the file, hash, project, submission and contact blocks, and the relationship
    // and categorization blocks.
    schema.append("   <xs:element name=\"mandatory-data\">\n");
    schema.append("     <xs:complexType>\n");
    schema.append("       <xs:all>\n");
    schema.append("         <xs:element name=\"name\" >\n");
    // Whitespace is collapsed before the length check. A name of three blanks collapses to an
    // empty string of length 0 and fails minLength 1; the pattern .* adds no further limit.
    schema.append("            <xs:simpleType><xs:restriction base=\"xs:string\"> <xs:minLength value=\"1\" />  <xs:pattern value=\".*\"/><xs:whiteSpace value=\"collapse\"/></xs:restriction></xs:simpleType>");
    schema.append("         </xs:element>");
    // uuid, version and notification-email may be left out. description sets no minOccurs, so it
    // is required, though as an xs:string it may be empty.
    schema.append("         <xs:element name=\"uuid\" type=\"xs:string\" minOccurs=\"0\" />\n");
    schema.append("         <xs:element name=\"version\" type=\"xs:string\" minOccurs=\"0\" />\n");
    schema.append("         <xs:element name=\"description\" type=\"xs:string\"/>\n");
    schema.append("         <xs:element name=\"notification-email\" type=\"xs:string\" minOccurs=\"0\" />\n");
    schema.append("         <xs:element name=\"applied-policies\" >\n");
    schema.append("           <xs:complexType>");
    schema.append("             <xs:sequence>");
    schema.append("               <xs:element ref=\"applied-policy\" minOccurs=\"0\" maxOccurs=\"unbounded\" />\n");
    schema.append("             </xs:sequence>");
    schema.append("           </xs:complexType>");
    schema.append("         </xs:element>\n");
    // Writes the declarations of every SchemaElement whose asset child node is mandatory-data, in
    // array order. The call must sit here, between applied-policies and vendor, so that those
    // declarations land inside mandatory-data's xs:all and not at top level.
    processRelationalDataPlugins(pConn, schemaElements, schema);
    // end relational data plugins
    schema.append("   <xs:element name=\"vendor\" minOccurs=\"0\">\n");
    schema.append("     <xs:complexType>\n");
    schema.append("       <xs:simpleContent>\n");
    schema.append("         <xs:extension base=\"xs:string\">\n");
    schema.append("           <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>\n");
    schema.append("         </xs:extension>\n");
    schema.append("       </xs:simpleContent>\n");
    schema.append("     </xs:complexType>\n");
    schema.append("   </xs:element>\n");
    // file-informations holds any number of file-information entries, each with a required long
    // id. file-typeid and file-url are nillable, so an entry may mark them empty with
    // xsi:nil="true"; the other fields stay required in the listed order.
    schema.append("   <xs:element name=\"file-informations\" minOccurs=\"0\">\n");
    schema.append("     <xs:complexType>\n");
    schema.append("       <xs:sequence>\n");
    schema.append("   <xs:element name=\"file-information\" minOccurs=\"0\" maxOccurs=\"unbounded\">\n");
    schema.append("     <xs:complexType>\n");
    schema.append("       <xs:sequence>\n");
    schema.append("         <xs:element name=\"file-description\" type=\"xs:string\"/>\n");
    schema.append("         <xs:element name=\"file-configfile\" type=\"xs:string\"/>\n");
    schema.append("         <xs:element name=\"file-typeid\" type=\"xs:string\" nillable=\"true\"/>\n");
    schema.append("         <xs:element name=\"file-url\" type=\"xs:string\" nillable=\"true\"/>\n");
    schema.append("         <xs:element name=\"file-name\" type=\"xs:string\"/>\n");
    schema.append("           <xs:element name=\"security-settings\" minOccurs=\"0\">\n");
    schema.append("              <xs:complexType>\n");
    schema.append("                <xs:sequence>\n");
    schema.append("                  <xs:element name=\"security-setting\" type=\"xs:string\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>\n");
    schema.append("                </xs:sequence>\n");
    schema.append("              </xs:complexType>\n");
    schema.append("            </xs:element>\n");
    schema.append("       </xs:sequence>\n");
    schema.append("       <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>\n");
    schema.append("     </xs:complexType>\n");
    schema.append("   </xs:element>\n");
    schema.append("       </xs:sequence>\n");
    schema.append("     </xs:complexType>\n");
    schema.append("   </xs:element>\n");
    // Every hashInfo child is a string, and each must appear exactly once in the listed order.
    schema.append("   <xs:element name=\"hash-informations\" minOccurs=\"0\">\n");
    schema.append("     <xs:complexType>\n");
    schema.append("       <xs:sequence>\n");
    schema.append("   <xs:element name=\"hashInfo\" minOccurs=\"0\" maxOccurs=\"unbounded\">\n");
    schema.append("     <xs:complexType>\n");
    schema.append("       <xs:sequence>\n");
    schema.append("         <xs:element name=\"fileInfoID\" type=\"xs:string\"/>\n");
    schema.append("         <xs:element name=\"hashValue\" type=\"xs:string\"/>\n");
    schema.append("         <xs:element name=\"type\" type=\"xs:string\"/>\n");
    schema.append("         <xs:element name=\"comment\" type=\"xs:string\"/>\n");
    schema.append("         <xs:element name=\"source\" type=\"xs:string\"/>\n");
    schema.append("         <xs:element name=\"activeStatus\" type=\"xs:string\"/>\n");
    schema.append("         <xs:element name=\"generatedDate\" type=\"xs:string\" />\n");
    schema.append("         <xs:element name=\"updatedDate\" type=\"xs:string\" />\n");
    schema.append("         <xs:element name=\"createdDate\" type=\"xs:string\"/>\n");
    schema.append("       </xs:sequence>\n");
    schema.append("     </xs:complexType>\n");
    schema.append("   </xs:element>\n");
    schema.append("       </xs:sequence>\n");
    schema.append("     </xs:complexType>\n");
    schema.append("   </xs:element>\n");

    // project leaves maxOccurs at its default of 1, so producing-projects can hold no more than
    // one project.
    schema.append("<xs:element name=\"producing-projects\" minOccurs=\"0\">");
    schema.append("  <xs:complexType>");
    schema.append("    <xs:sequence>");
    schema.append("      <xs:element name=\"project\" minOccurs=\"0\">");
    schema.append("        <xs:complexType>");
    schema.append("          <xs:sequence>");
    schema.append("            <xs:element name=\"departmentID\" type=\"xs:long\"/>");
    schema.append("            <xs:element name=\"name\" type=\"xs:string\"/>");
    schema.append("            <xs:element name=\"description\" type=\"xs:string\"/>");
    schema.append("            <xs:element name=\"startDate\" type=\"xs:string\"/>");
    schema.append("            <xs:element name=\"endDate\" type=\"xs:string\"/>");
    schema.append("            <xs:element name=\"estimatedHours\" type=\"xs:long\"/>");
    schema.append("            <xs:element name=\"closed\" type=\"xs:boolean\"/>");
    schema.append("            <xs:element name=\"inactive\" type=\"xs:boolean\"/>");
    schema.append("            <xs:element name=\"addByDefault\" type=\"xs:boolean\"/>");
    schema.append("          </xs:sequence>");
    schema.append("          <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>");
    schema.append("        </xs:complexType>");
    schema.append("      </xs:element>");
    schema.append("    </xs:sequence>");
    schema.append("  </xs:complexType>");
    schema.append("</xs:element>");
    // Each submission-file needs name then length, plus all three boolean attributes.
    schema.append("              <xs:element name=\"submission-files\"  minOccurs=\"0\">\n");
    schema.append("               <xs:complexType>\n");
    schema.append("                 <xs:sequence>\n");
    schema.append("                   <xs:element name=\"submission-file\" minOccurs=\"0\" maxOccurs=\"unbounded\">\n");
    schema.append("                     <xs:complexType>\n");
    schema.append("                       <xs:sequence>\n");
    schema.append("                         <xs:element name=\"name\" type=\"xs:string\"/>\n");
    schema.append("                         <xs:element name=\"length\" type=\"xs:long\"/>\n");
    schema.append("                       </xs:sequence>\n");
    schema.append("                       <xs:attribute name=\"mark-for-import\" type=\"xs:boolean\" use=\"required\"/>\n");
    schema.append("                       <xs:attribute name=\"imported\" type=\"xs:boolean\" use=\"required\"/>\n");
    schema.append("                       <xs:attribute name=\"mark-for-delete\" type=\"xs:boolean\" use=\"required\"/>\n");
    schema.append("                     </xs:complexType>\n");
    schema.append("                   </xs:element>\n");
    schema.append("                 </xs:sequence>\n");
    schema.append("               </xs:complexType>\n");
    schema.append("             </xs:element>\n");
    // This element is given no type or content, so XML Schema treats it as xs:anyType and accepts
    // whatever it contains.
    schema.append("             <xs:element name=\"applied-compliance-templates\"  minOccurs=\"0\">\n");
    schema.append("             </xs:element>\n");
    // A repeatable choice with a single alternative amounts to zero or more contact entries. Each
    // contact needs all twelve string fields in the listed order and a long id.
    schema.append("   <xs:element name=\"contacts\" minOccurs=\"0\">\n");
    schema.append("     <xs:complexType>\n");
    schema.append("       <xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">\n");
    schema.append("   <xs:element name=\"contact\">\n");
    schema.append("     <xs:complexType>\n");
    schema.append("       <xs:sequence>\n");
    schema.append("          <xs:element name=\"contact-name\" type=\"xs:string\"/>\n");
    schema.append("          <xs:element name=\"contact-type\" type=\"xs:string\"/>\n");
    schema.append("          <xs:element name=\"contact-email\" type=\"xs:string\"/>\n");
    schema.append("          <xs:element name=\"contact-phonenumber\" type=\"xs:string\"/>\n");
    schema.append("          <xs:element name=\"contact-faxnumber\" type=\"xs:string\"/>\n");
    schema.append("          <xs:element name=\"contact-company\" type=\"xs:string\"/>\n");
    schema.append("          <xs:element name=\"contact-street1\" type=\"xs:string\"/>\n");
    schema.append("          <xs:element name=\"contact-street2\" type=\"xs:string\"/>\n");
    schema.append("          <xs:element name=\"contact-city\"  type=\"xs:string\"/>\n");
    schema.append("          <xs:element name=\"contact-state\" type=\"xs:string\"/>\n");
    schema.append("          <xs:element name=\"contact-zip\" type=\"xs:string\"/>\n");
    schema.append("          <xs:element name=\"contact-country\" type=\"xs:string\"/>\n");
    schema.append("       </xs:sequence>\n");
    schema.append("       <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>\n");
    schema.append("     </xs:complexType>\n");
    schema.append("   </xs:element>\n");
    schema.append("       </xs:choice>\n");
    schema.append("     </xs:complexType>\n");
    schema.append("   </xs:element>\n");

    //----------------------
    // relationships
    //----------------------
    processRelationships(pConn, schema);

    //-------------------
    // categorizations
    //-------------------
    processCategorizations(pConn, schema);

    // keywords is the last child of mandatory-data. The relationship and categorization blocks
    // written just above also fall inside mandatory-data's xs:all.
    schema.append("   <xs:element name=\"keywords\" minOccurs=\"0\">\n");
    schema.append("     <xs:complexType>\n");
    schema.append("       <xs:sequence>\n");
    schema.append("         <xs:element name=\"keyword\" type=\"xs:string\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>\n");
    schema.append("       </xs:sequence>\n");
    schema.append("     </xs:complexType>\n");
    schema.append("   </xs:element>\n");
    // These three closes end mandatory-data in the reverse order of its opening. Moving any append
    // across them would shift declarations to a different nesting level.
    schema.append("       </xs:all>\n");
    schema.append("     </xs:complexType>\n");
    schema.append("   </xs:element>\n");
    // custom-data is only referenced here. Its declaration is written later by processCustomData
    // as a top-level element.
    schema.append("   <xs:element ref=\"custom-data\" minOccurs=\"0\"/>\n");
    // admin-data uses xs:sequence, unlike its parents. Its children are optional, but those
    // present must keep the order status, registrationstatus, quicksubmit, updated, created,
    // submitted, registered, accepted, security-settings, assigned-users.
    schema.append("   <xs:element name=\"admin-data\">\n");
    schema.append("     <xs:complexType>\n");
    schema.append("       <xs:sequence>\n");
    schema.append("         <xs:element name=\"status\" minOccurs=\"0\">\n");
    schema.append("           <xs:complexType>\n");
    schema.append("             <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>\n");
    schema.append("           </xs:complexType>\n");
    schema.append("         </xs:element>\n");
     schema.append("         <xs:element name=\"registrationstatus\" minOccurs=\"0\">\n");
     schema.append("           <xs:complexType>\n");
     schema.append("             <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>\n");
     schema.append("           </xs:complexType>\n");
     schema.append("         </xs:element>\n");
     schema.append("         <xs:element name=\"quicksubmit\" type=\"xs:boolean\" minOccurs=\"0\"/>\n");

    // updated records only a required date, with no user child, unlike the four entries after it.
    schema.append("         <xs:element name=\"updated\" minOccurs=\"0\">\n");
    schema.append("            <xs:complexType>\n");
    schema.append("              <xs:attribute name=\"date\" type=\"xs:string\" use=\"required\"/>\n");
    schema.append("            </xs:complexType>\n");
    schema.append("         </xs:element>\n");
    // created, submitted, registered and accepted each need one user child and a required date
    // string. user is the global element declared at the end.
    schema.append("         <xs:element name=\"created\" minOccurs=\"0\">\n");
    schema.append("           <xs:complexType>\n");
    schema.append("             <xs:sequence>\n");
    schema.append("               <xs:element ref=\"user\"/>\n");
    schema.append("             </xs:sequence>\n");
    schema.append("             <xs:attribute name=\"date\" type=\"xs:string\" use=\"required\"/>\n");
    schema.append("           </xs:complexType>\n");
    schema.append("         </xs:element>\n");
    schema.append("         <xs:element name=\"submitted\" minOccurs=\"0\">\n");
    schema.append("           <xs:complexType>\n");
    schema.append("             <xs:sequence>\n");
    schema.append("               <xs:element ref=\"user\"/>\n");
    schema.append("             </xs:sequence>\n");
    schema.append("             <xs:attribute name=\"date\" type=\"xs:string\" use=\"required\"/>\n");
    schema.append("           </xs:complexType>\n");
    schema.append("         </xs:element>\n");
    schema.append("         <xs:element name=\"registered\" minOccurs=\"0\">\n");
    schema.append("           <xs:complexType>\n");
    schema.append("             <xs:sequence>\n");
    schema.append("               <xs:element ref=\"user\"/>\n");
    schema.append("             </xs:sequence>\n");
    schema.append("             <xs:attribute name=\"date\" type=\"xs:string\" use=\"required\"/>\n");
    schema.append("           </xs:complexType>\n");
    schema.append("         </xs:element>\n");
    schema.append("         <xs:element name=\"accepted\"  minOccurs=\"0\">\n");
    schema.append("           <xs:complexType>\n");
    schema.append("             <xs:sequence>\n");
    schema.append("               <xs:element ref=\"user\"/>\n");
    schema.append("             </xs:sequence>\n");
    schema.append("             <xs:attribute name=\"date\" type=\"xs:string\" use=\"required\"/>\n");
    schema.append("           </xs:complexType>\n");
    schema.append("         </xs:element>\n");
    schema.append("         <xs:element name=\"security-settings\" minOccurs=\"0\">\n");
    schema.append("            <xs:complexType>\n");
    schema.append("              <xs:sequence>\n");
    schema.append("                <xs:element name=\"security-setting\" type=\"xs:string\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>\n");
    schema.append("              </xs:sequence>\n");
    schema.append("            </xs:complexType>\n");
    schema.append("          </xs:element>\n");
    // Each assigned-user carries only attributes: id and assigned-date are required, while name
    // and emailAddress are optional.
    schema.append("<xs:element name=\"assigned-users\" minOccurs=\"0\">");
    schema.append(" <xs:complexType>");
    schema.append("   <xs:sequence>");
    schema.append("     <xs:element name=\"assigned-user\" minOccurs=\"0\" maxOccurs=\"unbounded\">");
    schema.append("       <xs:complexType>");
    schema.append("         <xs:attribute name=\"id\" use=\"required\" type=\"xs:long\" />");
    schema.append("         <xs:attribute name=\"name\" type=\"xs:string\" use=\"optional\"/>");
    schema.append("         <xs:attribute name=\"emailAddress\" type=\"xs:string\" use=\"optional\"/>");
    schema.append("         <xs:attribute name=\"assigned-date\" type=\"xs:string\" use=\"required\"/>");
    schema.append("       </xs:complexType>");
    schema.append("     </xs:element>");
    schema.append("   </xs:sequence>");
    schema.append(" </xs:complexType>");
    schema.append("</xs:element>");
    // These three closes end admin-data; the xs:all close that follows ends the content model of
    // asset.
    schema.append("       </xs:sequence>\n");
    schema.append("     </xs:complexType>\n");
    schema.append("   </xs:element>\n");
    schema.append("     </xs:all>\n");
    // Only id is required on asset; load-date, name, version and activestatus may be omitted.
    schema.append("     <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>\n");
    schema.append("     <xs:attribute name=\"load-date\" type=\"xs:string\"/>\n");
    schema.append("     <xs:attribute name=\"name\" type=\"xs:string\"/>\n");
    schema.append("     <xs:attribute name=\"version\" type=\"xs:string\"/>\n");
    schema.append("     <xs:attribute name=\"activestatus\" type=\"xs:boolean\"/>\n");
    schema.append("   </xs:complexType>\n");
    schema.append(" </xs:element>\n");
    // This call must come after asset is closed. That way custom-data is written as a top-level
    // declaration, which the ref inside asset then resolves to.
    processCustomData(pConn, schemaElements, schema);

    // Every relationship element references primary and secondary. Each has mixed content holding
    // any number of asset entries, and each requires the display attribute.
    schema.append("   <xs:element name=\"primary\">\n");
    schema.append("     <xs:complexType mixed=\"true\">\n");
    schema.append("       <xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">\n");
    schema.append("       <xs:element name=\"asset\">\n");
    schema.append("         <xs:complexType>\n");
    schema.append("           <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>\n");
    schema.append("           <xs:attribute name=\"name\" type=\"xs:string\" use=\"optional\"/>\n");
    schema.append("           <xs:attribute name=\"version\" type=\"xs:string\" use=\"optional\"/>\n");
    schema.append("           <xs:attribute name=\"activestatus\" type=\"xs:boolean\" use=\"optional\"/>\n");
    schema.append("         </xs:complexType>\n");
    schema.append("       </xs:element>\n");
    schema.append("       </xs:choice>\n");
    schema.append("       <xs:attribute name=\"display\" type=\"xs:string\" use=\"required\"/>\n");
    schema.append("       <xs:attribute name=\"promptnotify\" use=\"optional\" type=\"xs:boolean\" />\n");
    schema.append("     </xs:complexType>\n");
    schema.append("   </xs:element>\n");
    // secondary's content model matches primary's. The two are declared separately, so an edit to
    // one does not carry over to the other.
    schema.append("         <xs:element name=\"secondary\">\n");
    schema.append("           <xs:complexType mixed=\"true\">\n");
    schema.append("             <xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">\n");
    schema.append("               <xs:element name=\"asset\">\n");
    schema.append("               <xs:complexType>\n");
    schema.append("                 <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>\n");
    schema.append("                 <xs:attribute name=\"name\" type=\"xs:string\" use=\"optional\"/>\n");
    schema.append("                 <xs:attribute name=\"version\" type=\"xs:string\" use=\"optional\"/>\n");
    schema.append("                 <xs:attribute name=\"activestatus\" type=\"xs:boolean\" use=\"optional\"/>\n");
    schema.append("               </xs:complexType>\n");
    schema.append("             </xs:element>\n");
    schema.append("             </xs:choice>\n");
    schema.append("             <xs:attribute name=\"display\" type=\"xs:string\" use=\"required\"/>\n");
    schema.append("             <xs:attribute name=\"promptnotify\" type=\"xs:boolean\" use=\"optional\"/>\n");
    schema.append("           </xs:complexType>\n");
    schema.append("         </xs:element>\n");

    // categorization is recursive: super may hold one nested categorization through a ref to this
    // same element, and type holds one categorizationtype.
    schema.append("   <xs:element name=\"categorization\">\n");
    schema.append("     <xs:complexType>\n");
    schema.append("       <xs:sequence>\n");
    schema.append("         <xs:element name=\"name\" type=\"xs:string\"/>\n");
    schema.append("         <xs:element name=\"description\" type=\"xs:string\" minOccurs=\"0\"/>\n");
    schema.append("         <xs:element name=\"super\" minOccurs=\"0\">\n");
    schema.append("           <xs:complexType mixed=\"true\">\n");
    schema.append("             <xs:choice minOccurs=\"0\" maxOccurs=\"1\">\n");
    schema.append("               <xs:element ref=\"categorization\"/>\n");
    schema.append("             </xs:choice>\n");
    schema.append("           </xs:complexType>\n");
    schema.append("         </xs:element>\n");
    schema.append("         <xs:element name=\"type\" minOccurs=\"0\">\n");
    schema.append("           <xs:complexType>\n");
    schema.append("             <xs:sequence>\n");
    // categorizationtype requires four string children in order and seven attributes: a long id
    // and six booleans.
    schema.append("   <xs:element name=\"categorizationtype\">\n");
    schema.append("     <xs:complexType>\n");
    schema.append("       <xs:sequence>\n");
    schema.append("         <xs:element name=\"name\" type=\"xs:string\"/>\n");
    schema.append("         <xs:element name=\"externalids\" type=\"xs:string\"/>\n");
    schema.append("         <xs:element name=\"displaysingular\" type=\"xs:string\"/>\n");
    schema.append("         <xs:element name=\"displayplural\" type=\"xs:string\"/>\n");
    schema.append("       </xs:sequence>\n");
    schema.append("       <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>\n");
    schema.append("       <xs:attribute name=\"custom\" type=\"xs:boolean\" use=\"required\"/>\n");
    schema.append("       <xs:attribute name=\"system-only\" type=\"xs:boolean\" use=\"required\"/>\n");
    schema.append("       <xs:attribute name=\"asset-assignable\" type=\"xs:boolean\" use=\"required\"/>\n");
    schema.append("       <xs:attribute name=\"project-assignable\" type=\"xs:boolean\" use=\"required\"/>\n");
    schema.append("       <xs:attribute name=\"flat\" type=\"xs:boolean\" use=\"required\"/>\n");
    schema.append("       <xs:attribute name=\"exclusive-assign\" use=\"required\" type=\"xs:boolean\" />\n");
    schema.append("     </xs:complexType>\n");
    schema.append("   </xs:element>\n");
    schema.append("             </xs:sequence>\n");
    schema.append("           </xs:complexType>\n");
    schema.append("         </xs:element>\n");
    schema.append("       </xs:sequence>\n");
    schema.append("       <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>\n");
    schema.append("       <xs:attribute name=\"typeid\" type=\"xs:long\" use=\"required\"/>\n");
    schema.append("       <xs:attribute name=\"level\" type=\"xs:boolean\" use=\"required\"/>\n");
    schema.append("       <xs:attribute name=\"activestatus\" type=\"xs:boolean\" use=\"required\"/>\n");
    schema.append("     </xs:complexType>\n");
    schema.append("   </xs:element>\n");
    schema.append("   <xs:element name=\"document\">\n");
    schema.append("     <xs:complexType>\n");
    schema.append("       <xs:sequence>\n");
    schema.append("         <xs:element name=\"document-name\" type=\"xs:string\"/>\n");
    schema.append("         <xs:element name=\"document-url\" type=\"xs:string\"/>\n");
    schema.append("         <xs:element name=\"document-approved\" type=\"xs:boolean\" />\n");
    schema.append("       </xs:sequence>\n");
    schema.append("     </xs:complexType>\n");
    schema.append("   </xs:element>\n");
    // user is the target of the refs in created, submitted, registered and accepted.
    schema.append("   <xs:element name=\"user\">\n");
    schema.append("     <xs:complexType>\n");
    schema.append("       <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>\n");
    schema.append("       <xs:attribute name=\"username\" type=\"xs:string\" use=\"required\"/>\n");
    schema.append("       <xs:attribute name=\"email\" type=\"xs:string\" use=\"optional\"/>\n");
    schema.append("     </xs:complexType>\n");
    schema.append("   </xs:element>\n");

    return schema;
  }

  //---------------------------------------------------------------------------
  // processCategorizations
  //---------------------------------------------------------------------------
  private void processCategorizations(DBconnection pConn, AssetSchema schema) {
    // Build categorization nodes
    // Process all assettype assignable categorizationtypes
    ICategorizationFactory cf = getCategorizationFactory();
    // Asks the categorization factory, over the given connection, for the asset-assignable
    // categorization types. The raw List is cast element by element to CategorizationType in the
    // loop.
    List categorizations = cf.getAssetAssignableCategorizationTypes(pConn);
    Iterator catItr = categorizations.iterator();
    // categorization-types uses xs:all, so each per-type element below may appear at most once, in
    // any order. With an empty list the group has no members, and only an empty
    // categorization-types element can validate.
    schema.append("   <xs:element name=\"categorization-types\" minOccurs=\"0\" >\n");
    schema.append("     <xs:complexType>\n");
    schema.append("       <xs:all>\n");
    while (catItr.hasNext()) {
      CategorizationType catType = (CategorizationType) catItr.next();
      // Create node for catType
      schema.append("         <xs:element name=\""+catType.getName()+"\" minOccurs=\"0\" maxOccurs=\"1\" >\n");
      schema.append("           <xs:complexType>\n");
      schema.append("             <xs:sequence>\n");
      schema.append("               <xs:element ref=\"categorization\" maxOccurs=\"unbounded\"  minOccurs=\"0\"/>\n");
      schema.append("             </xs:sequence>\n");
      schema.append("             <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>\n");
      schema.append("             <xs:attribute name=\"name\" type=\"xs:string\" use=\"required\"/>\n");
      schema.append("             <xs:attribute name=\"singular\" type=\"xs:string\" use=\"required\"/>\n");
      schema.append("             <xs:attribute name=\"plural\" type=\"xs:string\" use=\"required\"/>\n");
      schema.append("             <xs:attribute name=\"custom\" type=\"xs:boolean\" use=\"required\"/>\n");
      schema.append("           </xs:complexType>\n");
      schema.append("         </xs:element>\n");
    }
    schema.append("       </xs:all>\n");
    schema.append("     </xs:complexType>\n");
    schema.append("   </xs:element>\n");
  }


  //---------------------------------------------------------------------------
  // processRelationships
  //---------------------------------------------------------------------------
  private void processRelationships(DBconnection pConn, AssetSchema schema) {
    IRelationshipFactory rf = getRelationshipTypeFactory();
    // Writes one declaration per relationship type, named after the type, as alternatives of an
    // unbounded choice. relationships can therefore hold any mix and count of them. An empty array
    // leaves the choice without alternatives, so only an empty relationships element fits.
    RelationshipType[] relationshipTypes = rf.listRelationshipTypes(pConn);
    schema.append("   <xs:element name=\"relationships\" minOccurs=\"0\">\n");
    schema.append("     <xs:complexType>\n");
    schema.append("       <xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">\n");
    for (int i = 0; i < relationshipTypes.length; i++) {
      schema.append("         <xs:element name=\"" + relationshipTypes[i].getName() + "\">\n");
      schema.append("           <xs:complexType>\n");
      schema.append("             <xs:sequence>\n");
      // Each relationship element needs one primary followed by one secondary.
      schema.append("               <xs:element ref=\"primary\"/>\n");
      schema.append("               <xs:element ref=\"secondary\"/>\n");
      schema.append("             </xs:sequence>\n");
      schema.append("             <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>\n");
      // direction is limited to the three listed strings; any other value, including a lowercase
      // spelling, fails validation.
      schema.append("             <xs:attribute name=\"direction\" use=\"required\">\n");
      schema.append("               <xs:simpleType>\n");
      schema.append("                 <xs:restriction base=\"xs:string\"> \n");
      schema.append("                 <xs:enumeration value=\"BIDIRECTIONAL\"/>\n");
      schema.append("                 <xs:enumeration value=\"ORDERED-BIDIRECTIONAL\"/>\n");
      schema.append("                 <xs:enumeration value=\"UNIDIRECTIONAL\"/>\n");
      schema.append("                 </xs:restriction>\n");
      schema.append("               </xs:simpleType>\n");
      schema.append("              </xs:attribute>\n");
      schema.append("             <xs:attribute name=\"extractable\" type=\"xs:boolean\" use=\"required\"/>\n");
      schema.append("             <xs:attribute name=\"activestatus\" type=\"xs:boolean\" use=\"optional\"/>\n");
      schema.append("             <xs:attribute name=\"handled-by-plugin\" type=\"xs:boolean\" use=\"optional\"/>\n");
      // Because of default false, a schema-aware parser reports a missing immutable attribute as
      // false.
      schema.append("             <xs:attribute name=\"immutable\" type=\"xs:boolean\" use=\"optional\" default=\"false\"/>\n");
      schema.append("           </xs:complexType>\n");
      schema.append("         </xs:element>\n");
    }
    schema.append("       </xs:choice>\n");
    schema.append("     </xs:complexType>\n");
    schema.append("   </xs:element>\n");
  }


  //---------------------------------------------------------------------------
  // processCustomData
  //---------------------------------------------------------------------------
  private static void processCustomData(DBconnection pConn, SchemaElement[] schemaElements, AssetSchema schema) throws Exception {
    schema.append("   <xs:element name=\"custom-data\">\n");
    schema.append("     <xs:complexType>\n");
    // The repeating choice sets no minOccurs, so the default of 1 applies. A custom-data element
    // that is present must contain at least one child: comments, location, or a plugin-supplied
    // declaration.
    schema.append("       <xs:choice maxOccurs=\"unbounded\">\n");
    schema.append("         <xs:element name=\"comments\" type=\"xs:string\"/>\n");
    schema.append("         <xs:element name=\"location\" type=\"xs:string\"/>\n");
    // Example: if the elements' asset child nodes are mandatory-data, custom-data and custom-data,
    // the first is written by processRelationalDataPlugins and the other two here, in array order.
    // An element naming any other node is written by neither method.
    for (int i=0; i<schemaElements.length; i++) {
      if (schemaElements[i].getAssetChildNode().equals("custom-data")) {
        schemaElements[i].toSchema(pConn, schema);
      }
    }
    schema.append("       </xs:choice>\n");
    schema.append("     </xs:complexType>\n");
    schema.append("   </xs:element>\n");
  }


  //---------------------------------------------------------------------------
  // processRelationalDataPlugins
  //---------------------------------------------------------------------------
  private static void processRelationalDataPlugins(DBconnection pConn, SchemaElement[] schemaElements, AssetSchema schema) throws Exception {
    // Uses the same filter as processCustomData but matches mandatory-data. It writes nothing of
    // its own, so with no matching elements mandatory-data gets no extra children.
    for (int i=0; i<schemaElements.length; i++) {
      if (schemaElements[i].getAssetChildNode().equals("mandatory-data")) {
        schemaElements[i].toSchema(pConn, schema);
      }
    }
  }


  //---------------------------------------------------------------------------
  // validate
  //---------------------------------------------------------------------------
  public void validate(DBconnection pConn, File pFile) {
    InputSource lSchema = null;
    InputSource lXmlToValidate = null;
    // The id is always overwritten before use, or the call throws first.
    long lAssetTypeId = 0;
    try {
      // The file is opened twice. The first reader is consumed while the asset type id is
      // extracted, and a fresh second reader supplies the whole document for validation.
      lAssetTypeId = XmlUtil.getAssetTypeId(new InputSource(new FileReader(pFile)));
      // The schema is rebuilt from the database on every call; nothing is kept between
      // validations.
      lSchema = new InputSource(new StringReader(getSchema(pConn, lAssetTypeId)));
      lXmlToValidate = new InputSource(new FileReader(pFile));
      XmlUtil.validate(lSchema, lXmlToValidate);

    } catch(Exception e) {
      // Any failure, including a validation error from XmlUtil, leaves as an unchecked exception
      // carrying only the original message, without the original exception attached as its cause.
      throw new RuntimeException(e.getMessage());
    }
  }


  //---------------------------------------------------------------------------
  // validate
  //---------------------------------------------------------------------------
  public void validate(DBconnection pConn, String pXml) throws Exception {
    InputSource lSchema = null;
    InputSource lXmlToValidate = null;
    long lAssetTypeId = 0;
    try {
      // Uses the same two-pass reading as the file overload, with two StringReaders over the same
      // string.
      lAssetTypeId = XmlUtil.getAssetTypeId(new InputSource(new StringReader(pXml)));
      String schema = getSchema(pConn, lAssetTypeId);
      lSchema = new InputSource(new StringReader(schema));
      lXmlToValidate = new InputSource(new StringReader(pXml));
      XmlUtil.validate(lSchema, lXmlToValidate);

    } catch(SAXException saxException) {
      // Both handlers rethrow the caught exception unchanged, so callers receive the original
      // SAXException or other exception type.
      throw saxException;
    } catch(Exception e) {
      throw e;
    }
  }

  //---------------------------------------------------------------------------
  // getAssetTypeFactory
  //---------------------------------------------------------------------------
  protected IAssetTypeFactory getAssetTypeFactory() {
    // Every factory lookup in this class goes through these three protected getters, so a subclass
    // can override them to return other implementations. As written, each returns its factory's
    // getInstance result.
    return AssetTypeFactory.getInstance();
  }

  //---------------------------------------------------------------------------
  // getRelationshipTypeFactory
  //---------------------------------------------------------------------------
  protected IRelationshipFactory getRelationshipTypeFactory() {
    return RelationshipFactory.getInstance();
  }
  //---------------------------------------------------------------------------
  // getCategorizationFactory
  //---------------------------------------------------------------------------
  protected ICategorizationFactory getCategorizationFactory() {
    return CategorizationFactory.getInstance();
  }
}
