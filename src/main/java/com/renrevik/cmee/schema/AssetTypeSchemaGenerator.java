/*
 * Builds the text of an XML Schema that describes how assets of one asset type are exported, and
 * returns it as one string. getSchema loads the type and then joins three parts. The first is
 * fixed declarations for the asset envelope, mandatory data and admin data. The second is
 * declarations built from database lists of asset-assignable categorization types and relationship
 * types. The third is declarations built from the type's editor XML, one per field found on each
 * tab. The elementNames map is shared state across these steps: each dynamic name is recorded
 * there, so a later custom field whose name collides gets a prefixed name instead.
 */
package com.renrevik.cmee.schema;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.cmee.factory.RelationshipFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.util.formatter.Formatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AssetTypeSchemaGenerator {
	/**
	 * Used as a set of element names already declared by the dynamic steps; every put stores null,
	 * and only containsKey is ever read. It is filled during getSchema and never cleared, so a
	 * second getSchema call on the same instance would see the first call's names and prefix more
	 * of them.
	 */
	private Map elementNames = new HashMap();

	/**
	 * Every call throws, and this is the only constructor, so no instance can be created through
	 * it and getSchema cannot be reached from a new instance.
	 */
	public AssetTypeSchemaGenerator() throws Exception {
		  throw new Exception("Do not use this class.  Use AssetSchemaGenerator instead");
	}


	  /**
	   * Loads the asset type for assetTypeID through the factory singleton using the caller's
	   * connection, then wraps the generated declarations in the XML prolog and an xs:schema root
	   * element. elementFormDefault is qualified, so elements declared here must appear in the
	   * instance's target form; there is no targetNamespace. Any exception from loading or from
	   * parsing the editor XML reaches the caller.
	   */
	  public String getSchema(DBconnection pConn, long assetTypeID)throws Exception
	{
AssetTypeFactory atf = AssetTypeFactory.getInstance();

// The loaded type is passed on to processAssetType; its editor XML drives every custom-data
// declaration.
AssetType at = atf.get(pConn, assetTypeID);
		StringBuffer schema = new StringBuffer();

		schema.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		schema.append(
			"<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">\n");
		// processAssetType returns only the top-level declarations; this method alone writes the
		// enclosing schema element around them.
		schema.append(processAssetType(pConn, at));
		schema.append("</xs:schema>\n");

	return schema.toString();
	}



	/**
	 * Joins the three groups of declarations in a fixed order. The database-driven group runs
	 * before the editor-driven group because it records category and relationship type names in
	 * elementNames. A custom field that reuses one of those names is then prefixed instead of
	 * declared twice.
	 */
	private StringBuffer processAssetType(DBconnection pConn, AssetType at)
		throws Exception {

		StringBuffer schema = new StringBuffer();

		// The fixed declarations do not add names to elementNames, so a custom field named, for
		// example, "status" is not prefixed because of the static status element.
		schema.append(processStatic());
		schema.append(processDynamicPerInstance(pConn));
		// Only this call reads the asset type; the two calls before it depend only on the
		// connection.
		schema.append(processDynamicPerType(at));
		return schema;

	}

	/**
	 * Returns a fixed block of global element declarations that does not depend on any input.
	 * Several are referenced here but declared elsewhere: custom-data in processDynamicPerType,
	 * and relationships and categorization-types in the database-driven step. The block also
	 * declares shared elements such as value, requirements, coupling and document, which the
	 * per-field and plugin declarations refer to by name.
	 */
	private StringBuffer processStatic() {
		StringBuffer schema = new StringBuffer();

		// The root element cmee has exactly one assets child and four required attributes; no
		// occurrence bounds are given, so the defaults of one and one apply.
		schema.append("  <xs:element name=\"cmee\">\n");
		schema.append("    <xs:complexType>\n");
		schema.append("      <xs:sequence>\n");
		schema.append("        <xs:element ref=\"assets\"/>\n");
		schema.append("      </xs:sequence>\n");
		schema.append(
			"      <xs:attribute name=\"name\" type=\"xs:string\" use=\"required\"/>\n");
		schema.append(
			"      <xs:attribute name=\"result\" type=\"xs:boolean\" use=\"required\"/>\n");
		schema.append(
			"      <xs:attribute name=\"version\" type=\"xs:string\" use=\"required\"/>\n");
		schema.append(
			"      <xs:attribute name=\"load-date\" type=\"xs:string\" use=\"required\"/>\n");
		schema.append("    </xs:complexType>\n");
		schema.append("  </xs:element>\n");
		// The assets sequence holds a single asset reference with default bounds, so a valid
		// document carries exactly one asset.
		schema.append(" <xs:element name=\"assets\">\n");
		schema.append("   <xs:complexType>\n");
		schema.append("     <xs:sequence>\n");
		schema.append("       <xs:element ref=\"asset\"/>\n");
		schema.append("     </xs:sequence>\n");
		schema.append("   </xs:complexType>\n");
		schema.append(" </xs:element>\n");
		// Each of the four sections of an asset may be left out, but those present must appear in
		// this order; only the id attribute is required.
		schema.append(" <xs:element name=\"asset\">\n");
		schema.append("   <xs:complexType>\n");
		schema.append("     <xs:sequence>\n");
		schema.append(
			"       <xs:element ref=\"asset-type\" minOccurs=\"0\"/>\n");
		schema.append(
			"       <xs:element ref=\"mandatory-data\" minOccurs=\"0\"/>\n");
		schema.append(
			"       <xs:element ref=\"custom-data\" minOccurs=\"0\"/>\n");
		schema.append(
			"       <xs:element ref=\"admin-data\" minOccurs=\"0\"/>\n");
		schema.append("     </xs:sequence>\n");
		schema.append(
			"     <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>\n");
		schema.append(
			"     <xs:attribute name=\"load-date\" type=\"xs:string\"/>\n");
		schema.append(
			"     <xs:attribute name=\"name\" type=\"xs:string\"/>\n");
		schema.append(
			"     <xs:attribute name=\"version\" type=\"xs:string\"/>\n");
		schema.append(
			"     <xs:attribute name=\"activestatus\" type=\"xs:boolean\"/>\n");
		schema.append("   </xs:complexType>\n");
		schema.append(" </xs:element>\n");
		// asset-type holds text, such as the type's name, plus a required numeric id and a
		// required icon attribute.
		schema.append(" <xs:element name=\"asset-type\">\n");
		schema.append("   <xs:complexType>\n");
		schema.append("     <xs:simpleContent>\n");
		schema.append("       <xs:extension base=\"xs:string\">\n");
		schema.append(
			"         <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>\n");
		schema.append(
			"         <xs:attribute name=\"icon\" type=\"xs:string\" use=\"required\"/>\n");
		schema.append("       </xs:extension>\n");
		schema.append("     </xs:simpleContent>\n");
		schema.append("   </xs:complexType>\n");
		schema.append(" </xs:element>\n");
		// An unbounded choice lets the listed children appear in any order and repeat, unlike the
		// fixed sequences used for admin-data and contact.
		schema.append("   <xs:element name=\"mandatory-data\">            \n");
		schema.append("     <xs:complexType>          \n");
		schema.append("       <xs:choice maxOccurs=\"unbounded\">       \n");
		schema.append("         <xs:element ref=\"name\"/>      \n");
		schema.append("         <xs:element ref=\"version\"/>     \n");
		schema.append("         <xs:element ref=\"description\"/>     \n");
		schema.append(
			"         <xs:element ref=\"notification-email\"/>      \n");
		schema.append("         <xs:element ref=\"vendor\"/>      \n");
		schema.append(
			"         <xs:element ref=\"file-informations\"/>     \n");
		schema.append("         <xs:element ref=\"contacts\"/>      \n");
		schema.append(
			"         <xs:element ref=\"relationships\"/>     \n");
		// categorization-types and relationships are referenced here but declared by
		// processCategorizations and processRelationships from database lists.
		schema.append(
			"         <xs:element ref=\"categorization-types\"/>      \n");
		schema.append("         <xs:element ref=\"keywords\"/>      \n");
		schema.append("       </xs:choice>        \n");
		schema.append("     </xs:complexType>         \n");
		schema.append("   </xs:element>           \n");
		schema.append(
			"   <xs:element name=\"name\" type=\"xs:string\"/>            \n");
		schema.append(
			"   <xs:element name=\"description\" type=\"xs:string\"/>       \n");
		// accepted, created, registered and submitted share one shape: a single user child and a
		// required date attribute kept as a plain string, not an XSD date.
		schema.append("   <xs:element name=\"accepted\">            \n");
		schema.append("     <xs:complexType>          \n");
		schema.append("       <xs:sequence>       \n");
		schema.append("         <xs:element ref=\"user\"/>      \n");
		schema.append("       </xs:sequence>        \n");
		schema.append(
			"       <xs:attribute name=\"date\" type=\"xs:string\" use=\"required\"/>       \n");
		schema.append("     </xs:complexType>         \n");
		schema.append("   </xs:element>           \n");
		// admin-data is a strict sequence: the first six children must each appear once in this
		// order, while registered and accepted may be left out.
		schema.append("   <xs:element name=\"admin-data\">            \n");
		schema.append("     <xs:complexType>          \n");
		schema.append("       <xs:sequence>       \n");
		schema.append("         <xs:element ref=\"status\"/>      \n");
		schema.append("         <xs:element ref=\"registrationstatus\"/>      \n");
		schema.append("         <xs:element ref=\"quicksubmit\"/>     \n");
		schema.append("         <xs:element ref=\"updated\"/>     \n");
		schema.append("         <xs:element ref=\"created\"/>     \n");
		schema.append("         <xs:element ref=\"submitted\"/>     \n");
		schema.append(
			"         <xs:element ref=\"registered\" minOccurs=\"0\"/>      \n");
		schema.append(
			"         <xs:element ref=\"accepted\" minOccurs=\"0\"/>      \n");
		schema.append("       </xs:sequence>        \n");
		schema.append("     </xs:complexType>         \n");
		schema.append("   </xs:element>           \n");
		// type wraps a single categorizationtype, which categorization uses to name its own type.
		schema.append("   <xs:element name=\"type\">            \n");
		schema.append("     <xs:complexType>          \n");
		schema.append("       <xs:sequence>       \n");
		schema.append("         <xs:element ref=\"categorizationtype\"/>      \n");
		schema.append("       </xs:sequence>        \n");
		schema.append("     </xs:complexType>         \n");
		schema.append("   </xs:element>           \n");
		// categorization is recursive: its super child may hold further categorization elements,
		// so a chain of parents can nest to any depth.
		schema.append("   <xs:element name=\"categorization\">            \n");
		schema.append("     <xs:complexType>          \n");
		schema.append("       <xs:sequence>       \n");
		schema.append("         <xs:element ref=\"name\"/>      \n");
		schema.append("         <xs:element ref=\"description\"/>     \n");
		schema.append("         <xs:element ref=\"super\"/>     \n");
		schema.append("         <xs:element ref=\"type\"/>      \n");
		schema.append("       </xs:sequence>        \n");
		schema.append(
			"       <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>       \n");
		schema.append(
			"       <xs:attribute name=\"typeid\" type=\"xs:long\" use=\"required\"/>       \n");
		schema.append(
			"       <xs:attribute name=\"level\" type=\"xs:boolean\" use=\"required\"/>       \n");
		schema.append(
			"       <xs:attribute name=\"activestatus\" type=\"xs:boolean\" use=\"required\"/>        \n");
		schema.append("     </xs:complexType>         \n");
		schema.append("   </xs:element>           \n");
		// Describes the definition of a categorization type, with display names as child elements
		// and its flags as required attributes.
		schema.append(
			"   <xs:element name=\"categorizationtype\">            \n");
		schema.append("     <xs:complexType>          \n");
		schema.append("       <xs:sequence>       \n");
		schema.append("         <xs:element ref=\"name\"/>      \n");
		schema.append(
			"         <xs:element ref=\"displaysingular\"/>     \n");
		schema.append("         <xs:element ref=\"displayplural\"/>     \n");
		schema.append("       </xs:sequence>        \n");
		schema.append(
			"       <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>       \n");
		schema.append(
			"       <xs:attribute name=\"custom\" type=\"xs:boolean\" use=\"required\"/>        \n");
		schema.append(
			"       <xs:attribute name=\"system-only\" type=\"xs:boolean\" use=\"required\"/>       \n");
		schema.append(
			"       <xs:attribute name=\"asset-assignable\" type=\"xs:boolean\" use=\"required\"/>        \n");
		schema.append(
			"       <xs:attribute name=\"project-assignable\" type=\"xs:boolean\" use=\"required\"/>        \n");
		schema.append(
			"       <xs:attribute name=\"flat\" type=\"xs:boolean\" use=\"required\"/>        \n");
		// This attribute is restricted to the tokens false and true, so unlike the xs:boolean
		// attributes beside it, it does not accept 0 or 1.
		schema.append("       <xs:attribute name=\"exclusive-assign\" use=\"required\">       \n");
		schema.append("         <xs:simpleType>     \n");
		schema.append("           <xs:restriction base=\"xs:NMTOKEN\">    \n");
		schema.append("             <xs:enumeration value=\"false\"/> \n");
		schema.append("             <xs:enumeration value=\"true\"/>  \n");
		schema.append("           </xs:restriction>   \n");
		schema.append("         </xs:simpleType>      \n");
		schema.append("       </xs:attribute>       \n");
		schema.append("     </xs:complexType>         \n");
		schema.append("   </xs:element>           \n");
		schema.append(
			"   <xs:element name=\"displayplural\" type=\"xs:string\"/>       \n");
		schema.append(
			"   <xs:element name=\"displaysingular\" type=\"xs:string\"/>       \n");
		// A contact must list all twelve fields in this exact order, each exactly once, plus a
		// required id attribute.
		schema.append("   <xs:element name=\"contact\">           \n");
		schema.append("     <xs:complexType>          \n");
		schema.append("       <xs:sequence>       \n");
		schema.append("         <xs:element ref=\"contact-name\"/>      \n");
		schema.append("         <xs:element ref=\"contact-type\"/>      \n");
		schema.append("         <xs:element ref=\"contact-email\"/>     \n");
		schema.append(
			"         <xs:element ref=\"contact-phonenumber\"/>     \n");
		schema.append("         <xs:element ref=\"contact-faxnumber\"/>     \n");
		schema.append("         <xs:element ref=\"contact-company\"/>     \n");
		schema.append("         <xs:element ref=\"contact-street1\"/>     \n");
		schema.append("         <xs:element ref=\"contact-street2\"/>     \n");
		schema.append("         <xs:element ref=\"contact-city\"/>      \n");
		schema.append("         <xs:element ref=\"contact-state\"/>     \n");
		schema.append("         <xs:element ref=\"contact-zip\"/>     \n");
		schema.append("         <xs:element ref=\"contact-country\"/>     \n");
		schema.append("       </xs:sequence>        \n");
		schema.append(
			"       <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>       \n");
		schema.append("     </xs:complexType>         \n");
		schema.append("   </xs:element>           \n");
		schema.append("   <xs:element name=\"contact-city\"  type=\"xs:string\"/>            \n");
		schema.append(
			"   <xs:element name=\"contact-company\" type=\"xs:string\"/>           \n");
		schema.append(
			"   <xs:element name=\"contact-country\" type=\"xs:string\"/>           \n");
		schema.append(
			"   <xs:element name=\"contact-email\" type=\"xs:string\"/>           \n");
		schema.append(
			"   <xs:element name=\"contact-faxnumber\" type=\"xs:string\"/>           \n");
		schema.append("   <xs:element name=\"contact-name\" type=\"xs:string\"/>            \n");
		schema.append(
			"   <xs:element name=\"contact-phonenumber\" type=\"xs:string\"/>           \n");
		schema.append(
			"   <xs:element name=\"contact-state\" type=\"xs:string\"/>           \n");
		schema.append(
			"   <xs:element name=\"contact-street1\" type=\"xs:string\"/>           \n");
		schema.append(
			"   <xs:element name=\"contact-street2\" type=\"xs:string\"/>           \n");
		schema.append("   <xs:element name=\"contact-type\" type=\"xs:string\"/>            \n");
		schema.append(
			"   <xs:element name=\"contact-zip\" type=\"xs:string\"/>           \n");
		// The choice has a minimum of zero, so an empty contacts element is valid.
		schema.append("   <xs:element name=\"contacts\">            \n");
		schema.append("     <xs:complexType>          \n");
		schema.append("       <xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">       \n");
		schema.append("         <xs:element ref=\"contact\"/>     \n");
		schema.append("       </xs:choice>        \n");
		schema.append("     </xs:complexType>         \n");
		schema.append("   </xs:element>           \n");
		schema.append("   <xs:element name=\"created\">           \n");
		schema.append("     <xs:complexType>          \n");
		schema.append("       <xs:sequence>       \n");
		schema.append("         <xs:element ref=\"user\"/>      \n");
		schema.append("       </xs:sequence>        \n");
		schema.append(
			"       <xs:attribute name=\"date\" type=\"xs:string\" use=\"required\"/>       \n");
		schema.append("     </xs:complexType>         \n");
		schema.append("   </xs:element>           \n");
		schema.append(
			"   <xs:element name=\"quicksubmit\" type=\"xs:boolean\"/>            \n");
		// keywords needs at least one keyword, since minOccurs is left at its default of one.
		schema.append("   <xs:element name=\"keyword\" type=\"xs:string\"/>           \n");
		schema.append("   <xs:element name=\"keywords\">            \n");
		schema.append("     <xs:complexType>          \n");
		schema.append("       <xs:sequence>       \n");
		schema.append("         <xs:element ref=\"keyword\" maxOccurs=\"unbounded\"/>     \n");
		schema.append("       </xs:sequence>        \n");
		schema.append("     </xs:complexType>         \n");
		schema.append("   </xs:element>           \n");
		schema.append("   <xs:element name=\"registered\">            \n");
		schema.append("     <xs:complexType>          \n");
		schema.append("       <xs:sequence>       \n");
		schema.append("         <xs:element ref=\"user\"/>      \n");
		schema.append("       </xs:sequence>        \n");
		schema.append(
			"       <xs:attribute name=\"date\" type=\"xs:string\" use=\"required\"/>       \n");
		schema.append("     </xs:complexType>         \n");
		schema.append("   </xs:element>           \n");
		// registrationstatus and status carry only a required numeric id attribute and no content.
		schema.append("   <xs:element name=\"registrationstatus\">            \n");
		schema.append("     <xs:complexType>          \n");
		schema.append("       <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>       \n");
		schema.append("     </xs:complexType>         \n");
		schema.append("   </xs:element>           \n");
		// vendor holds the vendor name as text plus a required id attribute.
		schema.append("   <xs:element name=\"vendor\">            \n");
		schema.append("     <xs:complexType>          \n");
		schema.append("       <xs:simpleContent>        \n");
		schema.append("         <xs:extension base=\"xs:string\">     \n");
		schema.append(
			"           <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>    \n");
		schema.append("         </xs:extension>     \n");
		schema.append("       </xs:simpleContent>       \n");
		schema.append("     </xs:complexType>         \n");
		schema.append("   </xs:element>           \n");
		// document is the item type for the required-document plugin field that processPlugin
		// declares.
		schema.append("   <xs:element name=\"document\">        \n");
		schema.append("     <xs:complexType>      \n");
		schema.append("       <xs:sequence>   \n");
		schema.append("         <xs:element ref=\"document-name\"/> \n");
		schema.append("         <xs:element ref=\"document-url\"/>  \n");
		schema.append("         <xs:element ref=\"document-approved\"/> \n");
		schema.append("       </xs:sequence>    \n");
		schema.append("     </xs:complexType>     \n");
		schema.append("   </xs:element>       \n");
		schema.append(
			"   <xs:element name=\"document-name\" type=\"xs:string\"/>       \n");
		schema.append(
			"   <xs:element name=\"document-url\" type=\"xs:string\"/>        \n");
		// document-approved restricts xs:boolean to the two values false and true.
		schema.append("   <xs:element name=\"document-approved\">       \n");
		schema.append("     <xs:simpleType>     \n");
		schema.append("       <xs:restriction base=\"xs:boolean\">    \n");
		schema.append("         <xs:enumeration value=\"false\"/> \n");
		schema.append("         <xs:enumeration value=\"true\"/>  \n");
		schema.append("       </xs:restriction>   \n");
		schema.append("     </xs:simpleType>      \n");
		schema.append("   </xs:element>       \n");
		// file-informations needs at least one file-information, and each entry has a fixed
		// sequence of five parts.
		schema.append("   <xs:element name=\"file-informations\">       \n");
		schema.append("     <xs:complexType>      \n");
		schema.append("       <xs:sequence>   \n");
		schema.append("         <xs:element ref=\"file-information\" maxOccurs=\"unbounded\"/>  \n");
		schema.append("       </xs:sequence>    \n");
		schema.append("     </xs:complexType>     \n");
		schema.append("   </xs:element>       \n");
		schema.append("   <xs:element name=\"file-information\">        \n");
		schema.append("     <xs:complexType>      \n");
		schema.append("       <xs:sequence>   \n");
		schema.append("         <xs:element ref=\"file-description\"/>  \n");
		schema.append("         <xs:element ref=\"file-configfile\"/> \n");
		schema.append("         <xs:element ref=\"file-typeid\"/> \n");
		schema.append("         <xs:element ref=\"file-url\"/>  \n");
		schema.append("         <xs:element ref=\"file-name\"/> \n");
		schema.append("       </xs:sequence>    \n");
		schema.append(
			"       <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>   \n");
		schema.append("     </xs:complexType>     \n");
		schema.append("   </xs:element>       \n");
		schema.append(
			"   <xs:element name=\"file-description\" type=\"xs:string\"/>        \n");
		schema.append(
			"   <xs:element name=\"file-configfile\" type=\"xs:string\"/>       \n");
		// file-typeid and file-url are nillable, so they may be present but empty when marked with
		// xsi:nil.
		schema.append(
			"   <xs:element name=\"file-typeid\" type=\"xs:string\" nillable=\"true\"/>       \n");
		schema.append(
			"   <xs:element name=\"file-url\" type=\"xs:string\" nillable=\"true\"/>        \n");
		schema.append("   <xs:element name=\"file-name\" type=\"xs:string\"/>       \n");
		schema.append(
			"   <xs:element name=\"notification-email\" type=\"xs:string\"/>        \n");
		schema.append("   <xs:element name=\"status\">        \n");
		schema.append("     <xs:complexType>      \n");
		schema.append("       <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>    \n");
		schema.append("     </xs:complexType>     \n");
		schema.append("   </xs:element>       \n");
		schema.append("   <xs:element name=\"submitted\">       \n");
		schema.append("     <xs:complexType>      \n");
		schema.append("       <xs:sequence>   \n");
		schema.append("         <xs:element ref=\"user\"/>  \n");
		schema.append("       </xs:sequence>    \n");
		schema.append("       <xs:attribute name=\"date\" type=\"xs:string\" use=\"required\"/>   \n");
		schema.append("     </xs:complexType>     \n");
		schema.append("   </xs:element>       \n");
		// super is mixed content, so it may hold text, categorization children, or both.
		schema.append("   <xs:element name=\"super\">       \n");
		schema.append("     <xs:complexType mixed=\"true\">     \n");
		schema.append("       <xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">   \n");
		schema.append("         <xs:element ref=\"categorization\"/>  \n");
		schema.append("       </xs:choice>    \n");
		schema.append("     </xs:complexType>     \n");
		schema.append("   </xs:element>       \n");
		schema.append("   <xs:element name=\"updated\">       \n");
		schema.append("     <xs:complexType>      \n");
		schema.append("       <xs:attribute name=\"date\" type=\"xs:string\" use=\"required\"/>   \n");
		schema.append("     </xs:complexType>     \n");
		schema.append("   </xs:element>       \n");
		// user identifies a person only through the required id and username attributes.
		schema.append("   <xs:element name=\"user\">        \n");
		schema.append("     <xs:complexType>      \n");
		schema.append("       <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>   \n");
		schema.append("       <xs:attribute name=\"username\" type=\"xs:string\" use=\"required\"/>   \n");
		schema.append("     </xs:complexType>     \n");
		schema.append("   </xs:element>       \n");
		schema.append("   <xs:element name=\"version\" type=\"xs:string\"/>       \n");
		schema.append("   <xs:element name=\"comments\" type=\"xs:string\"/>        \n");
		schema.append("   <xs:element name=\"location\" type=\"xs:string\"/>        \n");
		// value is the repeated item used by multiple-value fields in processNode: text with a
		// required id.
		schema.append("   <xs:element name=\"value\">           \n");
		schema.append("     <xs:complexType>          \n");
		schema.append("       <xs:simpleContent>        \n");
		schema.append("         <xs:extension base=\"xs:string\">     \n");
		schema.append(
			"           <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>    \n");
		schema.append("         </xs:extension>     \n");
		schema.append("       </xs:simpleContent>       \n");
		schema.append("     </xs:complexType>         \n");
		schema.append("   </xs:element>           \n");
		// requirements and coupling are referenced by the requirement-list plugin declaration in
		// processPlugin.
		schema.append("   <xs:element name=\"requirements\">        \n");
		schema.append("     <xs:complexType>      \n");
		schema.append("       <xs:sequence>   \n");
		schema.append("         <xs:element ref=\"requirement\"  minOccurs=\"0\" maxOccurs=\"unbounded\"/> \n");
		schema.append("       </xs:sequence>    \n");
		schema.append("     </xs:complexType>     \n");
		schema.append("   </xs:element>       \n");
		schema.append("   <xs:element name=\"requirement\" type=\"xs:string\"/>       \n");
		// coupling is typed xs:long, so it accepts only an integer value.
		schema.append("   <xs:element name=\"coupling\" type=\"xs:long\"/>       \n");

		return schema;
	}
	
        /**
         * Adds the declarations that depend on database lists rather than on the asset type.
         * Categorizations run before relationships, so category names are recorded in elementNames
         * first.
         */
        private StringBuffer processDynamicPerInstance(DBconnection pConn) {
		StringBuffer schema = new StringBuffer();
		// Both calls also record each generated element name in elementNames, so later custom
		// fields cannot reuse those names unprefixed.
		schema.append(processCategorizations(pConn));
		schema.append(processRelationships(pConn));
		return schema;
	}

	/**
	 * Declares categorization-types as a sequence that refers, in list order, to one element per
	 * asset-assignable categorization type. It then declares each of those elements with the same
	 * shape. For a list with types "domain" and "platform", the wrapper needs domain followed by
	 * platform, each holding zero or more categorization children. For an empty list, the wrapper
	 * is an empty sequence.
	 */
	private StringBuffer processCategorizations(DBconnection pConn) {
		StringBuffer schema = new StringBuffer();
               
		CategorizationFactory cf = CategorizationFactory.getInstance();
                // The factory query runs on the caller's connection, and its list order fixes the
                // order of refs in the sequence.
                List categorizations = cf.getAssetAssignableCategorizationTypes(pConn);

		 Iterator catItr = categorizations.iterator();
                 CategorizationType catType;

		// The wrapper must be closed before the per-type declarations are written, because global
		// declarations cannot nest inside it; this is why the list is walked twice.
		schema.append("   <xs:element name=\"categorization-types\">        \n");
		schema.append("     <xs:complexType>      \n");
		schema.append("       <xs:sequence>   \n");
		// Each type name is written into the ref as it is, without escaping, so the names must
		// already be valid XML names.
		while(catItr.hasNext()) {
		     catType = (CategorizationType) catItr.next();
		     schema.append("         <xs:element ref=\"" + catType.getName() + "\"/> \n");
		 }
		schema.append("       </xs:sequence>    \n");
		schema.append("     </xs:complexType>     \n");
		schema.append("   </xs:element>       \n");

                 // A new iterator is needed because the first one was used up by the ref loop.
                 catItr = categorizations.iterator();
		while(catItr.hasNext()) {
		     catType = (CategorizationType) catItr.next();
                     // This records the category name before any custom field is named, so a field
                     // with the same last mapping segment gets a prefixed name.
                     elementNames.put(catType.getName(), null);
		     
		     schema.append("   <xs:element name=\"" + catType.getName() + "\">       \n");
		     schema.append("     <xs:complexType>      \n");
                     schema.append("       <xs:sequence>   \n");
                     // Each category element may hold any number of categorization entries,
                     // including none, plus the category's id, names and custom flag as required
                     // attributes.
                     schema.append("         <xs:element ref=\"categorization\" maxOccurs=\"unbounded\"  minOccurs=\"0\"/>  \n");
                     schema.append("       </xs:sequence>    \n");
                     schema.append("       <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>   \n");
                     schema.append("       <xs:attribute name=\"name\" type=\"xs:string\" use=\"required\"/>   \n");
                     schema.append("       <xs:attribute name=\"singular\" type=\"xs:string\" use=\"required\"/>   \n");
                     schema.append("       <xs:attribute name=\"plural\" type=\"xs:string\" use=\"required\"/>   \n");
                     schema.append("       <xs:attribute name=\"custom\" type=\"xs:boolean\" use=\"required\"/>    \n");
                     schema.append("     </xs:complexType>     \n");
                     schema.append("   </xs:element>       \n");
		     
		 }
		return schema;
	}

	/**
	 * Declares relationships as an unbounded choice over one element per relationship type. It
	 * then declares each of those elements, and finally the shared primary and secondary elements
	 * that every relationship element refers to. Unlike processCategorizations, the elements
	 * inside relationships may appear in any order and repeat.
	 */
	private StringBuffer processRelationships(DBconnection pConn) {
		StringBuffer schema = new StringBuffer();

		RelationshipFactory rf = RelationshipFactory.getInstance();
		// The array comes from the factory on the caller's connection; its order sets the order of
		// alternatives in the choice, which does not affect validation.
		RelationshipType[] relationshipTypes = rf.listRelationshipTypes(pConn);

		// The choice allows zero occurrences, so an asset with no relationships can carry an empty
		// relationships element.
		schema.append("   <xs:element name=\"relationships\">       \n");
		schema.append("     <xs:complexType>      \n");
		schema.append("       <xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">   \n");

		for (int i=0;i<relationshipTypes.length;i++){
		   schema.append("         <xs:element ref=\"" + relationshipTypes[i].getName() + "\"/>  \n");
		}
		schema.append("       </xs:choice>    \n");
		schema.append("     </xs:complexType>     \n");
		schema.append("   </xs:element>       \n");



		// A second pass is needed because relationship type declarations are global and must
		// follow the closed relationships wrapper.
		for (int i=0;i<relationshipTypes.length;i++){
                  // The relationship type name is recorded so that a custom field with the same
                  // last mapping segment is prefixed later.
                  elementNames.put(relationshipTypes[i].getName(),null);
		   schema.append("   <xs:element name=\"" + relationshipTypes[i].getName() + "\">        \n");
	            schema.append("     <xs:complexType>      \n");
                     schema.append("       <xs:sequence>   \n");
                     // Every relationship element must contain exactly one primary and then one
                     // secondary, each listing the related assets.
                     schema.append("         <xs:element ref=\"primary\"/> \n");
                     schema.append("         <xs:element ref=\"secondary\"/> \n");
                     schema.append("       </xs:sequence>    \n");
                     schema.append("       <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>   \n");
                     schema.append("       <xs:attribute name=\"direction\" type=\"xs:string\" use=\"required\"/>    \n");
                     schema.append("       <xs:attribute name=\"extractable\" type=\"xs:boolean\" use=\"required\"/>   \n");
                     schema.append("       <xs:attribute name=\"activestatus\" type=\"xs:boolean\" use=\"required\"/>    \n");
                     schema.append("     </xs:complexType>     \n");
                     schema.append("   </xs:element>       \n");


		}
		
            
// primary and secondary are declared once, after the loop, so they are shared by all relationship
// types rather than being repeated for each one.
schema.append("   <xs:element name=\"primary\">           \n");
schema.append("     <xs:complexType mixed=\"true\">         \n");
schema.append("       <xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">       \n");
schema.append("         <xs:element ref=\"asset\"/>     \n");
schema.append("       </xs:choice>        \n");
schema.append("       <xs:attribute name=\"display\" type=\"xs:string\" use=\"required\"/>        \n");
// In primary, promptnotify accepts only the tokens false and true, while in secondary it is
// xs:boolean and so also accepts 1 and 0.
schema.append("       <xs:attribute name=\"promptnotify\" use=\"required\">       \n");
schema.append("         <xs:simpleType>     \n");
schema.append("           <xs:restriction base=\"xs:NMTOKEN\">    \n");
schema.append("             <xs:enumeration value=\"false\"/> \n");
schema.append("             <xs:enumeration value=\"true\"/>  \n");
schema.append("           </xs:restriction>   \n");
schema.append("         </xs:simpleType>      \n");
schema.append("       </xs:attribute>       \n");
schema.append("       <xs:attribute name=\"calccoupling\" type=\"xs:boolean\" use=\"required\"/>        \n");
schema.append("     </xs:complexType>         \n");
schema.append("   </xs:element>           \n");
schema.append("   <xs:element name=\"secondary\">       \n");
schema.append("     <xs:complexType mixed=\"true\">     \n");
schema.append("       <xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">   \n");
schema.append("         <xs:element ref=\"asset\"/> \n");
schema.append("       </xs:choice>    \n");
schema.append("       <xs:attribute name=\"display\" type=\"xs:string\" use=\"required\"/>    \n");
schema.append("       <xs:attribute name=\"promptnotify\" type=\"xs:boolean\" use=\"required\"/>    \n");
schema.append("       <xs:attribute name=\"calccoupling\" type=\"xs:boolean\" use=\"required\"/>    \n");
schema.append("     </xs:complexType>     \n");
schema.append("   </xs:element>       \n");


		return schema;
	}

	/**
	 * Reads the asset type's editor XML, finds the first tabs child of its root, and visits each
	 * field element on each tab. For every field it adds a ref to custom-data and then a global
	 * declaration. custom-data is written last as an xs:all group that starts with the fixed
	 * comments and location refs, followed by one ref per field. With xs:all, each of these
	 * children may appear at most once, in any order.
	 */
	private StringBuffer processDynamicPerType(AssetType at)
		throws Exception, IOException {
		StringBuffer schema = new StringBuffer();
		
		String editorXML = at.getEditorXML();
		
		HashMap elementNameHM = new HashMap();
		ArrayList schemaElementList = new ArrayList();
		
		
		// The editor XML is parsed by XQLTool into a DOM document, which is then walked with the
		// standard org.w3c.dom interfaces.
		XQLTool xqlTool = new XQLTool();
		xqlTool.setXML(at.getEditorXML());
		Document doc = xqlTool.getDocument();

		Element root = doc.getDocumentElement();
		Node tabs = null;
		
		// Only direct children of the root are searched, and the first node named tabs wins; any
		// later tabs sibling is ignored.
		for (int i = 0; i< root.getChildNodes().getLength();i++){

if(root.getChildNodes().item(i).getNodeName().equals("tabs"))
{
tabs = root.getChildNodes().item(i);
break;
}

		}

		// The editor XML is expected to contain a tabs element directly under its root.
		NodeList tabList = tabs.getChildNodes();
		ArrayList tabArrayList = new ArrayList();
		
		
		for (int i = 0; i<tabList.getLength();i++){

			// In the DOM, getAttributes returns null for text and comment nodes and a map for
			// elements, so this keeps only element children, which are the tabs.
			if (tabList.item(i).getAttributes() !=null){
			tabArrayList.add(tabList.item(i));
			}
			
		}


// We handle custom-data a little special so we can use the <xs:all> tag instead of the <xs:sequence>
StringBuffer customDataTemp = new StringBuffer();

customDataTemp.append("         <xs:element ref=\"comments\"/>  \n");
customDataTemp.append("         <xs:element ref=\"location\"/>  \n");


		// Tabs are handled in document order. For each tab, all of its refs are added before any
		// of its declarations, and both are done before moving on to the next tab.
		for (int i=0; i< tabArrayList.size();i++){

			Node tabNode = (Node)tabArrayList.get(i);

                        NodeList elements = tabNode.getChildNodes();
                        ArrayList elementsArrayList =  new ArrayList();


                        // Only element children are kept, which skips whitespace text between
                        // field definitions.
                        for (int j = 0; j<elements.getLength();j++){

                            if (elements.item(j) instanceof Element){
                                            
         		       elementsArrayList.add(elements.item(j));
                                            
                             }
                                    
                        }
                         // The ref pass appends to customDataTemp instead of schema, so the refs
                         // end up inside the custom-data group written after all tabs.
                         for (int j=0;j<elementsArrayList.size();j++){
                             Node elementNode = (Node)elementsArrayList.get(j);
                             // preprocessNode writes the raw last segment of the field's mapping
                             // and does not consult elementNames.
                             customDataTemp.append(preprocessNode(elementNode));
                             
                         }
                             
                         // processNode may change the name by prefixing it, and it records the
                         // name in elementNames, so fields on later tabs see names from earlier
                         // ones.
                         for (int j=0;j<elementsArrayList.size();j++){
                             Node elementNode = (Node)elementsArrayList.get(j);
                             schema.append(processNode(elementNode));
                             
                         }
		}
		
		
	// custom-data is written last, after all field declarations, so its xs:all group contains
	// every ref collected from every tab.
	schema.append("   <xs:element name=\"custom-data\">       \n");
	schema.append("     <xs:complexType>      \n");
	schema.append("       <xs:all>   \n");
	schema.append(customDataTemp);
	schema.append("       </xs:all>    \n");
	schema.append("     </xs:complexType>     \n");
	schema.append("   </xs:element>       \n");
		
		
		return schema;
	}

/**
 * Writes the global declaration for one field element in the editor XML and returns it. The XSD
 * shape is chosen by the element's tag name, and list and structure fields recurse into their
 * children. The field must carry xml-mapping and required attributes. For example, a
 * single-value-numeric field with mapping "asset/custom-data/cost" and required="false" becomes an
 * element named cost of type xs:decimal with minOccurs="0".
 */
private StringBuffer processNode(Node elementNode){
	StringBuffer schema = new StringBuffer();
String elementType = elementNode.getNodeName();
// The element name is taken from the text after the last slash of xml-mapping, for example "cost"
// from "asset/custom-data/cost".
String elementName = getEndOfXmlMapping(elementNode);
String myXmlMapping =  elementNode.getAttributes().getNamedItem("xml-mapping").getNodeValue();
// A mapping such as "asset/mandatory-data/name" contains the text at index 6, so the field
// produces nothing and no name is recorded. Mandatory fields are declared by the fixed block
// instead.
if (myXmlMapping.indexOf("mandatory-data")>0){
return schema;

}
	// If the name was already recorded by a category, a relationship or an earlier field, it is
	// replaced by a prefixed form, for example "inner:cost".
	elementName = getElementNameWithNamespace(elementName);
	    
	// The name is recorded before any child is handled, so the children of a list or structure
	// field that share its name are prefixed.
	elementNames.put(elementName,null);



// Fields not marked required="true", including any other value such as "yes", get minOccurs="0".
// Required fields keep the default minimum of one.
String minoccurs = "";
if (!elementNode.getAttributes().getNamedItem("required").getNodeValue().equals("true")){
minoccurs = " minOccurs=\"0\"";
}

		// single-value, single-value-date and url all map to xs:string, so dates are not checked
		// by the schema.
		if (elementType.equals("single-value")){

            schema.append("   <xs:element name=\""+elementName+"\" type=\"xs:string\""+ minoccurs + "/>        \n");
}else if (elementType.equals("single-value-numeric")){
            schema.append("     <xs:element name=\"" + elementName + "\" type=\"xs:decimal\"" + minoccurs + "/>      \n");

            }else if ( elementType.equals("single-value-date")){

            schema.append("     <xs:element name=\"" + elementName + "\" type=\"xs:string\"" + minoccurs + "/>      \n");

}else if (elementType.equals("single-value-boolean")){
            schema.append("   <xs:element name=\""+elementName+"\" type=\"xs:boolean\""+ minoccurs + "/>       \n");

			}
			else if (elementType.equals("single-value-list")){
                            // A single-value-list field holds its chosen value as text, with the
                            // chosen entry's id as a required attribute.
                            schema.append("   <xs:element name=\""+elementName+"\""+ minoccurs + ">          \n");
                            schema.append("     <xs:complexType>        \n");
                            schema.append("       <xs:simpleContent>      \n");
                            schema.append("         <xs:extension base=\"xs:string\">   \n");
                            schema.append("           <xs:attribute name=\"id\" type=\"xs:long\" use=\"required\"/>  \n");
                            schema.append("         </xs:extension>   \n");
                            schema.append("       </xs:simpleContent>     \n");
                            schema.append("     </xs:complexType>       \n");
                            schema.append("   </xs:element>         \n");
			}else if (elementType.equals("url")){

                        schema.append("   <xs:element name=\""+ elementName + "\" type=\"xs:string\""+ minoccurs + "/>          \n");

}else if (elementType.equals("multiple-value")){
// A multiple-value field holds one or more shared value elements, each carrying its own id.
schema.append("   <xs:element name=\""+ elementName + "\""  + minoccurs + ">       \n");
schema.append("     <xs:complexType>      \n");
schema.append("       <xs:sequence>   \n");
schema.append("         <xs:element ref=\"value\" maxOccurs=\"unbounded\"/> \n");
schema.append("       </xs:sequence>    \n");
schema.append("     </xs:complexType>     \n");
schema.append("   </xs:element>       \n");
} else if (elementType.equals("multiple-value-item")) {
// multiple-value-item and its numeric variant write a tag named after the field type, with the
// mapping attached, instead of an xs:element declaration.
schema.append("<" + elementType + " mapping=\"" + elementNode.getAttributes().getNamedItem("xml-mapping").getNodeValue() +"\""+ minoccurs + "/>\n");

                        } else if (elementType.equals("multiple-value-numeric-item")){
schema.append("<" + elementType + " mapping=\"" + elementNode.getAttributes().getNamedItem("xml-mapping").getNodeValue() +"\""+ minoccurs + "/>\n");

                        }	else if (elementType.equals("multiple-value-list")){


				Node myNode = elementNode.getAttributes().getNamedItem("acceptable-values-id");
				
				long myAcceptableValuesID = myNode==null?0:Formatter.getLong(myNode.getNodeValue(),0);
				boolean required = elementNode.getAttributes().getNamedItem("required").getNodeValue().equals("true");

                        // A multiple-value-list field is an unbounded, optional choice over its
                        // item elements, with an optional id attribute on the list itself.
                        schema.append("   <xs:element name=\""+ elementName +"\"" +  minoccurs + ">        \n");
                        schema.append("     <xs:complexType>      \n");
                        schema.append("       <xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">   \n");



                            // Only element children are treated as list items, so whitespace text
                            // inside the definition is ignored.
                            NodeList elements = elementNode.getChildNodes();
                            ArrayList elementsArrayList =  new ArrayList();


                            for (int j = 0; j<elements.getLength();j++){
                                Node node = elements.item(j);
                                if (node instanceof Element){

                                    elementsArrayList.add(node);


                                }

                            }

                        // All item refs are written first, each made unique against elementNames
                        // as it stands after the list's own name was recorded, and each allowed
                        // any number of times.
                        for (int j=0;j<elementsArrayList.size();j++){
                        	Node elementNode2 = (Node)elementsArrayList.get(j);

                                schema.append(preprocessListElementNode(elementNode2, true));
 
                        }

                // The choice has to be closed before the items are declared, because those
                // declarations are global siblings and cannot appear inside this complex type.
                schema.append("       </xs:choice>    \n");
                schema.append("       <xs:attribute name=\"id\" type=\"xs:long\" use=\"optional\"/>    \n");
                schema.append("     </xs:complexType>     \n");
                schema.append("   </xs:element>       \n");




                        // Each item is declared by recursing into processNode. Each recursive call
                        // records its name, so a later item with the same name is prefixed
                        // further.
                        for (int j=0;j<elementsArrayList.size();j++){
                            Node elementNode2 = (Node)elementsArrayList.get(j);

                                schema.append(processNode(elementNode2));

                        }


}else if (elementType.equals("multiple-value-list-item")){
                            // A multiple-value-list-item holds its text with an optional id
                            // attribute.
                            schema.append("   <xs:element name=\""+ elementName + "\"" + minoccurs + ">          \n");
                            schema.append("     <xs:complexType>        \n");
                            schema.append("       <xs:simpleContent>      \n");
                            schema.append("         <xs:extension base=\"xs:string\">   \n");
                            schema.append("           <xs:attribute name=\"id\" type=\"xs:long\" use=\"optional\"/>  \n");
                            schema.append("         </xs:extension>   \n");
                            schema.append("       </xs:simpleContent>     \n");
                            schema.append("     </xs:complexType>       \n");
                            schema.append("   </xs:element>         \n");

			}
			else if (elementType.equals("multiple-structure") ){

// A multiple-structure field becomes a sequence of optional, repeatable refs to its member fields.
schema.append("   <xs:element name=\"" + elementName + "\"" + minoccurs + ">        \n");
schema.append("     <xs:complexType>      \n");
schema.append("       <xs:sequence>   \n");

                            NodeList elements = elementNode.getChildNodes();
                            ArrayList elementsArrayList =  new ArrayList();


                            // Each element child is collected. A child whose mapping equals this
                            // structure's element name also has its own element children
                            // collected, which lifts them into this structure's sequence.
                            for (int j = 0; j<elements.getLength();j++){
                                Node node = elements.item(j);
                                if (node instanceof Element){

                                    elementsArrayList.add(node);
				
					// Each element child of a structure must carry an xml-mapping attribute.
					String childMapping = node.getAttributes().getNamedItem("xml-mapping").getNodeValue();
					// The comparison uses elementName after any prefixing, so a structure that was
					// renamed to "inner:x" only matches a child mapped exactly to "inner:x".
					if (childMapping.equals(elementName)){
					
                                            NodeList elements2 = node.getChildNodes();
					
						for (int jj = 0; jj<elements2.getLength();jj++){
                                				Node node2 = elements2.item(jj);
                                				if (node2 instanceof Element){
                
                                				    elementsArrayList.add(node2);
                
                
                                				}
					
						}
					
					}
                                }

                            }

                        // Collected nodes are walked in the order they were added, each lifted
                        // grandchild directly after its parent child.
                        for (int j=0;j<elementsArrayList.size();j++){
                        	Node elementNode2 = (Node)elementsArrayList.get(j);

				String childMapping = elementNode2.getAttributes().getNamedItem("xml-mapping").getNodeValue();
                        	// A child mapped to the structure's own name is referenced without
                        	// prefixing, so its ref equals the structure's element name. Every
                        	// other member is made unique against elementNames.
                        	if (childMapping.equals(elementName)){				
                                	schema.append(preprocessListElementNode(elementNode2, false));
				}else{
                                	schema.append(preprocessListElementNode(elementNode2, true));
		
				}
 
                        }




schema.append("       </xs:sequence>    \n");
schema.append("     </xs:complexType>     \n");
schema.append("   </xs:element>       \n");

                        // The child that shares the structure's name is not declared again;
                        // declarations are written only for the other collected members, including
                        // lifted grandchildren.
                        for (int j=0;j<elementsArrayList.size();j++){
                            Node elementNode2 = (Node)elementsArrayList.get(j);

				String childMapping = elementNode2.getAttributes().getNamedItem("xml-mapping").getNodeValue();
                        	if (!childMapping.equals(elementName)){				

                                	schema.append(processNode(elementNode2));
				}
 
                        }

}else if (elementType.equals("multiple-structure-item")){

                            // A multiple-structure-item holds text with an optional id attribute.
                            schema.append("   <xs:element name=\""+ elementName + "\"" + minoccurs + ">          \n");
                            schema.append("     <xs:complexType>        \n");
                            schema.append("       <xs:simpleContent>      \n");
                            schema.append("         <xs:extension base=\"xs:string\">   \n");
                            schema.append("           <xs:attribute name=\"id\" type=\"xs:long\" use=\"optional\"/>  \n");
                            schema.append("         </xs:extension>   \n");
                            schema.append("       </xs:simpleContent>     \n");
                            schema.append("     </xs:complexType>       \n");
                            schema.append("   </xs:element>         \n");

		}
		else if (elementType.equals("plugin")){

			// processPlugin names the element from the raw last mapping segment rather than the
			// prefixed elementName computed above, and records that raw name too.
			schema.append(processPlugin(elementNode));

		}else{
			// An unrecognised field type writes a tag named after the type, with its mapping and
			// understand="false", instead of an xs:element declaration.
			schema.append("<" + elementType + " mapping=\"" + elementNode.getAttributes().getNamedItem("xml-mapping").getNodeValue() +"\"  understand=\"false\"/>\n");

		}

return schema;
}

// Prefixes the name until it no longer clashes with an element already declared.
private String getElementNameWithNamespace(String myXmlMapping){

// The prefix grows by one z on each try, so repeated clashes produce "inner:cost", then
// "innerz:cost", then "innerzz:cost". Each try prefixes the original name, not the previous
// attempt.
String prefix = "inner";
String newElementName = myXmlMapping;
// The name is only checked here; callers record the returned name themselves, and
// preprocessListElementNode never does.
while (elementNames.containsKey(newElementName)){			
	newElementName = prefix + ":" + myXmlMapping;
	prefix = prefix + "z";


}	   

// If the name is not yet recorded, it is returned unchanged.
return newElementName;



}

/**
 * Returns one custom-data ref for a field, using the last segment of its mapping. Fields whose
 * mapping contains mandatory-data after its first character return an empty buffer. This method
 * neither prefixes the name nor records it in elementNames.
 */
private StringBuffer preprocessNode(Node elementNode){

StringBuffer schema = new StringBuffer();
	String elementType = elementNode.getNodeName();
	String myXmlMapping =  elementNode.getAttributes().getNamedItem("xml-mapping").getNodeValue();
	if (myXmlMapping.indexOf("mandatory-data")>0){
		return schema;
	
	}


String endOfXmlMapping = getEndOfXmlMapping(elementNode);



	// Each ref uses default occurrence bounds, which inside the xs:all group means the field may
	// appear once and no more.
	schema.append("         <xs:element ref=\"" + endOfXmlMapping + "\"/> \n");
	

return schema;
}



/**
 * Returns the text after the last slash of the xml-mapping attribute. For "asset/custom-data/cost"
 * the last slash is at index 17, so the result is "cost". For a mapping with no slash, lastIndexOf
 * gives -1, so the whole value is returned.
 */
private String getEndOfXmlMapping(Node elementNode){
	String myXmlMapping2 =  elementNode.getAttributes().getNamedItem("xml-mapping").getNodeValue();
	return myXmlMapping2.substring(myXmlMapping2.lastIndexOf("/")+1);
}

/**
 * Declares a plugin field by comparing its classname attribute with a fixed set of plugin class
 * names, one declaration shape per class. Some shapes refer to shared elements from processStatic,
 * and others declare their own helper elements inline. The field's name is recorded in
 * elementNames but never prefixed.
 */
private StringBuffer processPlugin (Node elementNode){

StringBuffer schema = new StringBuffer();
	String elementType = elementNode.getNodeName();
	
	
	String endOfXmlMapping = getEndOfXmlMapping(elementNode);
	

	// The field element must carry a classname attribute, and the match is an exact,
	// case-sensitive string comparison.
	String myClassName = elementNode.getAttributes().getNamedItem("classname").getNodeValue();
	
	     // Recording the name here means custom fields processed later with the same name are
	     // prefixed.
	     elementNames.put(endOfXmlMapping, null);
	
	      // The requirement-list plugin field holds the shared requirements and coupling elements,
	      // in that order.
	      if (myClassName
		.equals("com.renrevik.cmee.enterprise.plugin.samples.RequirementListPlugin")) {


schema.append("   <xs:element name=\""+ endOfXmlMapping + "\">        \n");
schema.append("     <xs:complexType>      \n");
schema.append("       <xs:sequence>   \n");
schema.append("         <xs:element ref=\"requirements\"/>  \n");
schema.append("         <xs:element ref=\"coupling\"/>  \n");
schema.append("       </xs:sequence>    \n");
schema.append("     </xs:complexType>     \n");
schema.append("   </xs:element>       \n");

		} else if (myClassName
			.equals("com.renrevik.cmee.enterprise.plugin.samples.RASFilePlugin")) {
// The file plugin field is a single URI, which may be present but empty when marked nil.
schema.append("   <xs:element name=\""+ endOfXmlMapping + "\" type=\"xs:anyURI\" nillable=\"true\"/>       \n");
		} else if (myClassName
			.equals("com.renrevik.cmee.enterprise.plugin.samples.UDDIPlugin")) {

// The registry plugin field contains registry-url and then service-key, which are both declared
// here as empty complex types, so neither may hold text.
schema.append("   <xs:element name=\""+ endOfXmlMapping + "\">        \n");
schema.append("     <xs:complexType>      \n");
schema.append("       <xs:sequence>   \n");
schema.append("         <xs:element ref=\"registry-url\"/>  \n");
schema.append("         <xs:element ref=\"service-key\"/> \n");
schema.append("       </xs:sequence>    \n");
schema.append("     </xs:complexType>     \n");
schema.append("   </xs:element>       \n");
schema.append("   <xs:element name=\"registry-url\">        \n");
schema.append("     <xs:complexType/>     \n");
schema.append("   </xs:element>       \n");
schema.append("   <xs:element name=\"service-key\">       \n");
schema.append("     <xs:complexType/>     \n");
schema.append("   </xs:element>       \n");


		} else if (myClassName
			.equals("com.renrevik.cmee.enterprise.plugin.samples.RequiredDocumentPlugin")) {
// The required-document plugin field needs one or more of the shared document elements.
schema.append("   <xs:element name=\""+ endOfXmlMapping + "\">       \n");
schema.append("     <xs:complexType>      \n");
schema.append("       <xs:sequence>   \n");
schema.append("         <xs:element ref=\"document\" maxOccurs=\"unbounded\"/>  \n");
schema.append("       </xs:sequence>    \n");
schema.append("     </xs:complexType>     \n");
schema.append("   </xs:element>       \n");
		} else if (myClassName
			.equals("com.renrevik.cmee.enterprise.plugin.samples.AddJarIntrospectionPlugin")) {
// The jar introspection plugin declares classes, granularity, class, classname and visible inline.
// A second field using this plugin would declare those helper elements again.
schema.append("   <xs:element name=\""+ endOfXmlMapping + "\">        \n");
schema.append("     <xs:complexType>      \n");
schema.append("       <xs:sequence>   \n");
schema.append("         <xs:element ref=\"classes\"/> \n");
schema.append("         <xs:element ref=\"granularity\"/> \n");
schema.append("       </xs:sequence>    \n");
schema.append("     </xs:complexType>     \n");
schema.append("   </xs:element>       \n");
schema.append("   <xs:element name=\"classes\">       \n");
schema.append("     <xs:complexType>      \n");
schema.append("       <xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">   \n");
schema.append("         <xs:element ref=\"class\" maxOccurs=\"unbounded\"/> \n");
schema.append("       </xs:choice>    \n");
schema.append("     </xs:complexType>     \n");
schema.append("   </xs:element>       \n");
// granularity is nillable, so it may be present but empty when marked nil.
schema.append("   <xs:element name=\"granularity\" type=\"xs:string\" nillable=\"true\"/>       \n");
schema.append("   <xs:element name=\"class\">       \n");
schema.append("     <xs:complexType>      \n");
schema.append("       <xs:sequence>   \n");
schema.append("         <xs:element ref=\"classname\"/> \n");
schema.append("         <xs:element ref=\"visible\"/> \n");
schema.append("       </xs:sequence>    \n");
schema.append("     </xs:complexType>     \n");
schema.append("   </xs:element>       \n");
schema.append("   <xs:element name=\"classname\" type=\"xs:string\"/>       \n");
schema.append("   <xs:element name=\"visible\" type=\"xs:boolean\"/>        \n");

		}else{

// For an unknown plugin class, this declares the field with no type, so any content is accepted.
schema.append("   <xs:element name=\""+ endOfXmlMapping + "\"/>       \n");

		}
	
	
return schema;
}

/**
 * Returns a ref for a list or structure member that may appear any number of times, including
 * none. The full xml-mapping value is used as the name, not just its last segment. When
 * makeNameUnique is set, the name is checked against elementNames and prefixed if already taken,
 * but the resulting name is not recorded.
 */
private StringBuffer preprocessListElementNode(Node elementNode, boolean makeNameUnique){

StringBuffer schema = new StringBuffer();
String elementType = elementNode.getNodeName();


String elementName = elementNode.getAttributes().getNamedItem("xml-mapping").getNodeValue();


	// Callers pass false only for a structure's child whose mapping equals the structure's own
	// element name.
	if (makeNameUnique){

		elementName = getElementNameWithNamespace(elementName);
	}

// minOccurs 0 with maxOccurs unbounded lets each member be left out or repeated.
schema.append("         <xs:element ref=\"" + elementName + "\"  minOccurs=\"0\" maxOccurs=\"unbounded\"/> \n");

return schema;
}

/**
 * Declares a list member as text with an optional id, under its full xml-mapping value made unique
 * against elementNames. The chosen name is then recorded, so a second call with the same mapping
 * gets a further prefixed name, for example "inner:x" after "x".
 */
private StringBuffer processListElementNode(Node elementNode){

StringBuffer schema = new StringBuffer();
String elementType = elementNode.getNodeName();


String elementName = elementNode.getAttributes().getNamedItem("xml-mapping").getNodeValue();

	    elementName = getElementNameWithNamespace(elementName);
	    
	elementNames.put(elementName,null);
       
// The declaration has no minOccurs, because it is a global declaration and occurrence bounds
// belong on the refs.
schema.append("   <xs:element name=\""+ elementName + "\">          \n");
schema.append("     <xs:complexType>        \n");
schema.append("       <xs:simpleContent>      \n");
schema.append("         <xs:extension base=\"xs:string\">   \n");
schema.append("           <xs:attribute name=\"id\" type=\"xs:long\" use=\"optional\"/>  \n");
schema.append("         </xs:extension>   \n");
schema.append("       </xs:simpleContent>     \n");
schema.append("     </xs:complexType>       \n");
schema.append("   </xs:element>         \n");

return schema;
}


	/**
	 * Runs the constructor, which always throws, so this entry point ends with that exception.
	 */
	public static void main(String[] args)throws Exception {
		

                new AssetTypeSchemaGenerator();

	}
}
