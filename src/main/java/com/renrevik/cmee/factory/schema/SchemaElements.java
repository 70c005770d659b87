/*
 * Supplies XML Schema fragments as strings: fixed type definitions in static fields, and two
 * builders driven by caller options. The fixed complex types chain by element reference from
 * ctCmee through ctAssets and ctAsset to ctMandatoryData. Several types build on stTextElement, so
 * that type must be in the same schema for them to resolve. The fragments declare no namespaces
 * and belong inside an xs:schema root like the one AssetSchema writes.
 */
package com.renrevik.cmee.factory.schema;

public class SchemaElements 
{
	
	/**
	 * A simpletype that is just a string, but generic enough that I can add things
	 * like newlines, max length, etc
	 */
	static String ST_TEXT_ELEMENT = 
		"<xs:simpleType name='stTextElement'>" +
		"  <xs:restriction base='xs:string'/>" +
		"</xs:simpleType>";	

	/**
	 * Limits a string to an email shape through an xs:pattern; the doubled backslashes are Java
	 * escapes, so the schema sees single ones.
	 */
	static String ST_EMAIL_ADDRESS = 
		"<xs:simpleType name='stEmailAddress'>" +
		"  <xs:restriction base='xs:string'>" +
		"    <xs:pattern value='([a-zA-Z0-9_\\-])([a-zA-Z0-9_\\-\\.]*)@(\\[((25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9][0-9]|[0-9])\\.){3}|((([a-zA-Z0-9\\-]+)\\.)+))([a-zA-Z]{2,}|(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9][0-9]|[0-9])\\])'/>" +
		"  </xs:restriction>" +
		"</xs:simpleType>";	

	/**
	 * Root content type: exactly one assets child and four required attributes, all plain strings
	 * except result, which is boolean.
	 */
	static String ST_CMEE =
		"<xs:complexType name='ctCmee'>" +
		"  <xs:sequence>" +
		"    <xs:element ref='assets'/>" +
		"  </xs:sequence>" +		
		"  <xs:attribute name='name' type='xs:string' use='required' />" +
		"  <xs:attribute name='result' type='xs:boolean' use='required'/>" +
		"  <xs:attribute name='version' type='xs:string' use='required'/>" +
		"  <xs:attribute name='load-date' type='xs:string' use='required'/>" +
		"</xs:complexType>";
	
	/**
	 * The sequence sets no maxOccurs, so by XML Schema defaults it allows exactly one asset
	 * element.
	 */
	static String ST_ASSETS =
		"<xs:complexType name='ctAssets'>" +
		"  <xs:sequence>" +
		"    <xs:element ref='asset'/>" +
		"  </xs:sequence>" +
		"</xs:complexType>";
	
	/**
	 * The refs name global elements that must be declared elsewhere in the same schema;
	 * 'mandatory-data' matches AssetSchema.ASSETNODE_RELATIONALDATA.
	 */
	static String ST_ASSET =
		"<xs:complexType name='ctAsset'>" +
		"  <xs:sequence>" +
		"    <xs:element ref='asset-type'/>" +
		"    <xs:element ref='mandatory-data'/>" +
		"  </xs:sequence>" +
		"  <xs:attribute name='load-date' use='required'>" +
		"    <xs:simpleType>" +
		"      <xs:restriction base='xs:string'/>" +
		"    </xs:simpleType>" +
		"  </xs:attribute>" +
		"  <xs:attribute name='id' type='xs:int' use='required'/>" +
		"</xs:complexType>";
	
	/**
	 * Checks the asset type's text content against stTextElement and adds required lastSavedDate,
	 * id and icon attributes.
	 */
	static String ST_ASSET_TYPE =
		"<xs:complexType name='ctAssetType'>" +
		"  <xs:simpleContent>" +
		"    <xs:extension base='stTextElement'>" +    
		"      <xs:attribute name='lastSavedDate' use='required'>" +
		"        <xs:simpleType>" +
		"          <xs:restriction base='xs:string'/>" +
		"        </xs:simpleType>" +
		"      </xs:attribute>" +
		"      <xs:attribute name='id' type='xs:int' use='required'/>" +
		"      <xs:attribute name='icon' type='xs:string' use='required'>" +
		"      </xs:attribute>" +
		"    </xs:extension>" + 
		"  </xs:simpleContent>" +
		"</xs:complexType>";
	
	/**
	 * Fixed form of ctMandatoryData using global element refs; getMandatoryDataType builds a type
	 * with the same name from local elements, so a schema may hold only one of the two.
	 */
	static String ST_MANDATORY_DATA = 
		"<xs:complexType name='ctMandatoryData'>" +
		"  <xs:all>" +
		"    <xs:element ref='name'/>" +
		"    <xs:element ref='version'/>" +
		"    <xs:element ref='description'/>" +
		"    <xs:element ref='notification-email'/>" +
		"  </xs:all>" +		
		"</xs:complexType>";

	/**
	 * Declares fifty optional elements, FILLER00 to FILLER49, under xs:all, so any subset may
	 * appear once each in any order; none has a type, so each accepts any content.
	 */
	static String ST_FILLER =
		"<xs:complexType name='FILLER'>" +
		"  <xs:all>" +
		"    <xs:element name='FILLER00' minOccurs='0'/>" +
		"    <xs:element name='FILLER01' minOccurs='0'/>" +
		"    <xs:element name='FILLER02' minOccurs='0'/>" +
		"    <xs:element name='FILLER03' minOccurs='0'/>" +
		"    <xs:element name='FILLER04' minOccurs='0'/>" +
		"    <xs:element name='FILLER05' minOccurs='0'/>" +
		"    <xs:element name='FILLER06' minOccurs='0'/>" +
		"    <xs:element name='FILLER07' minOccurs='0'/>" +
		"    <xs:element name='FILLER08' minOccurs='0'/>" +
		"    <xs:element name='FILLER09' minOccurs='0'/>" +
		"    <xs:element name='FILLER10' minOccurs='0'/>" +
		"    <xs:element name='FILLER11' minOccurs='0'/>" +
		"    <xs:element name='FILLER12' minOccurs='0'/>" +
		"    <xs:element name='FILLER13' minOccurs='0'/>" +
		"    <xs:element name='FILLER14' minOccurs='0'/>" +
		"    <xs:element name='FILLER15' minOccurs='0'/>" +
		"    <xs:element name='FILLER16' minOccurs='0'/>" +
		"    <xs:element name='FILLER17' minOccurs='0'/>" +
		"    <xs:element name='FILLER18' minOccurs='0'/>" +
		"    <xs:element name='FILLER19' minOccurs='0'/>" +
		"    <xs:element name='FILLER20' minOccurs='0'/>" +
		"    <xs:element name='FILLER21' minOccurs='0'/>" +
		"    <xs:element name='FILLER22' minOccurs='0'/>" +
		"    <xs:element name='FILLER23' minOccurs='0'/>" +
		"    <xs:element name='FILLER24' minOccurs='0'/>" +
		"    <xs:element name='FILLER25' minOccurs='0'/>" +
		"    <xs:element name='FILLER26' minOccurs='0'/>" +
		"    <xs:element name='FILLER27' minOccurs='0'/>" +
		"    <xs:element name='FILLER28' minOccurs='0'/>" +
		"    <xs:element name='FILLER29' minOccurs='0'/>" +
		"    <xs:element name='FILLER30' minOccurs='0'/>" +
		"    <xs:element name='FILLER31' minOccurs='0'/>" +
		"    <xs:element name='FILLER32' minOccurs='0'/>" +
		"    <xs:element name='FILLER33' minOccurs='0'/>" +
		"    <xs:element name='FILLER34' minOccurs='0'/>" +
		"    <xs:element name='FILLER35' minOccurs='0'/>" +
		"    <xs:element name='FILLER36' minOccurs='0'/>" +
		"    <xs:element name='FILLER37' minOccurs='0'/>" +
		"    <xs:element name='FILLER38' minOccurs='0'/>" +
		"    <xs:element name='FILLER39' minOccurs='0'/>" +
		"    <xs:element name='FILLER40' minOccurs='0'/>" +
		"    <xs:element name='FILLER41' minOccurs='0'/>" +
		"    <xs:element name='FILLER42' minOccurs='0'/>" +
		"    <xs:element name='FILLER43' minOccurs='0'/>" +
		"    <xs:element name='FILLER44' minOccurs='0'/>" +
		"    <xs:element name='FILLER45' minOccurs='0'/>" +
		"    <xs:element name='FILLER46' minOccurs='0'/>" +
		"    <xs:element name='FILLER47' minOccurs='0'/>" +
		"    <xs:element name='FILLER48' minOccurs='0'/>" +
		"    <xs:element name='FILLER49' minOccurs='0'/>" +
		"  </xs:all>" +
		"</xs:complexType>";
	
	/**
	 * Builds ctMandatoryData from per-field options: *_req sets minOccurs to 1 or 0, *_qs writes
	 * quick-submit as 'true' or 'false', and *_len becomes a maxLength. For example, name_req
	 * true, name_qs false and name_len "64" give minOccurs='1', quick-submit='false' and an inline
	 * type capped at 64.
	 */
	static String getMandatoryDataType(	boolean name_req, boolean name_qs, String name_len,
									boolean ver_req, boolean ver_qs, String ver_len,									
									boolean desc_req, boolean desc_qs, String desc_len, 
									boolean email_req, boolean email_qs)
	{
		StringBuffer ret = new StringBuffer();
		
		ret.append("<xs:complexType name='ctMandatoryData'>");
		ret.append("  <xs:all>");
		
		ret.append(
				"    <xs:element name='name' " + (name_req ? "minOccurs='1'" : "minOccurs='0'")			+ " bea:quick-submit='" + (name_qs ? "true" : "false") + "'>" + 
						getLengthType(null, name_len) +
				"</xs:element>");
		
		ret.append("    <xs:element name='version' " + (ver_req ? "minOccurs='1'" : "minOccurs='0'") +		" bea:quick-submit='" + (ver_qs ? "true" : "false") + "'>" + 
						getLengthType(null, ver_len) +
				"</xs:element>");		
		
		ret.append("    <xs:element name='description' " + (desc_req ? "minOccurs='1'" : "minOccurs='0'") +	" bea:quick-submit='" + (desc_qs ? "true" : "false") + "'>" + 
						getLengthType(null, desc_len) +
				"</xs:element>");		
		
		// Email takes no length argument and is self-closing, so it has no inline type and accepts
		// any content.
		ret.append("    <xs:element name='notification-email' " + (email_req ? "minOccurs='1'" : "minOccurs='0'") + 	" bea:quick-submit='" + (email_qs ? "true" : "false") + "'/>");

		ret.append("  </xs:all>");		
		ret.append("</xs:complexType>");
		
		return ret.toString();
	}	
	
	/**
	 * A null name gives an anonymous type for use inside an element, and a non-null name gives a
	 * named global type. maxLength is copied in unchecked, so it must already be a non-negative
	 * integer string.
	 */
	static String getLengthType(String name, String maxLength)
	{
		String toret = 
			"<xs:simpleType " 		+ (name != null ? "name='" + name + "'" : "") + ">" +
			"   <xs:restriction base='stTextElement'>" +
			"      <xs:maxLength value='" + maxLength + "'/>" +
			"  </xs:restriction>" +
			"</xs:simpleType>";
		
		return toret;
	}
}
