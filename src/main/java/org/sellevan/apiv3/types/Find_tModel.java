/*
 * Carries a find_tModel request as an Axis bean for the urn:uddi-org:api_v3 find_tModel element.
 * maxRows and listHead are unqualified xsd:int attributes, while authInfo, name, identifierBag and
 * categoryBag are optional namespaced child elements. The static block registers all six in the
 * shared typeDesc, and the serializer and deserializer factories below both build on it.
 */
package org.sellevan.apiv3.types;

/**
 * Request of the find_tModel call.
 */
public class Find_tModel  implements java.io.Serializable {
    private String authInfo;

    /**
     * A single Name, unlike find_service's array: its descriptor sets no unbounded maxOccurs, so
     * one name element maps to this property.
     */
    private Name name;

    private IdentifierBag identifierBag;

    private CategoryBag categoryBag;

    /**
     * Integer rather than int so an unset limit stays null; the descriptor maps it to xsd:int.
     */
    private Integer maxRows;

    /**
     * Also an Integer, so it can be left null; the descriptor maps it to xsd:int.
     */
    private Integer listHead;

    public Find_tModel() {
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public Name getName() {
        return name;
    }

    public void setName(Name name) {
        this.name = name;
    }

    public IdentifierBag getIdentifierBag() {
        return identifierBag;
    }

    public void setIdentifierBag(IdentifierBag identifierBag) {
        this.identifierBag = identifierBag;
    }

    public CategoryBag getCategoryBag() {
        return categoryBag;
    }

    public void setCategoryBag(CategoryBag categoryBag) {
        this.categoryBag = categoryBag;
    }

    public Integer getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(Integer maxRows) {
        this.maxRows = maxRows;
    }

    public Integer getListHead() {
        return listHead;
    }

    public void setListHead(Integer listHead) {
        this.listHead = listHead;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Find_tModel.class, true);

    static {
        // Runs after the typeDesc initializer above; moving that field below this block would
        // leave typeDesc null here.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "find_tModel"));
        // The empty namespace URI makes maxRows and listHead unqualified attributes of the
        // find_tModel element.
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("maxRows");
        attrField.setXmlName(new javax.xml.namespace.QName("", "maxRows"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"));
        typeDesc.addFieldDesc(attrField);
        attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("listHead");
        attrField.setXmlName(new javax.xml.namespace.QName("", "listHead"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"));
        typeDesc.addFieldDesc(attrField);
        // Each element descriptor below is qualified in urn:uddi-org:api_v3 with minOccurs 0 and
        // nillable false, so an element may be absent but is never sent as xsi:nil.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("authInfo");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "authInfo"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("name");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "name"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "name"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("identifierBag");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "identifierBag"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "identifierBag"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("categoryBag");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "categoryBag"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "categoryBag"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Static hook that Axis calls by reflection to read this class's XML mapping.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        // A new BeanSerializer on each call, all sharing the one typeDesc.
        return
          new  org.apache.axis.encoding.ser.BeanSerializer(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        // A new BeanDeserializer on each call, which maps incoming attributes and elements to
        // properties through typeDesc.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
