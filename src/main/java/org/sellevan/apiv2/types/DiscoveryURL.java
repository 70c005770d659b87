/*
 * Represents a discovery address as an Axis SimpleType whose text content is _value, plus an
 * optional useType string attribute. The static TypeDesc registers that attribute. The static
 * methods return Axis SimpleSerializer and SimpleDeserializer built on the TypeDesc, so the
 * element carries text with one attribute and no child elements.
 */
package org.sellevan.apiv2.types;

/**
 * Address where more about a business entity can be found.
 */
public class DiscoveryURL  implements java.io.Serializable, org.apache.axis.encoding.SimpleType {
    /**
     * Element text content. toString returns it unchanged, including null.
     */
    private String _value;

    /**
     * Written as an unqualified attribute next to the text content. Null omits it.
     */
    private String useType;

    public DiscoveryURL() {
    }

    /**
     * Sets only the text value and leaves useType null. The attribute has to be set separately.
     */
    public DiscoveryURL(java.lang.String _value) {
        this._value = _value;
    }

    public java.lang.String toString() {
        return _value;
    }

    public String get_value() {
        return _value;
    }

    public void set_value(String _value) {
        this._value = _value;
    }

    public String getUseType() {
        return useType;
    }

    public void setUseType(String useType) {
        this.useType = useType;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(DiscoveryURL.class, true);

    static {
        // Runs after typeDesc is assigned by the earlier initializer. Because useType is an
        // AttributeDesc with an empty namespace, it lands on the discoveryURL element as a plain
        // attribute.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "discoveryURL"));
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("useType");
        attrField.setXmlName(new javax.xml.namespace.QName("", "useType"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attrField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        // A simple serializer writes _value as text and the described attribute on the same
        // element. The mechType argument is ignored.
        return
          new  org.apache.axis.encoding.ser.SimpleSerializer(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        return
          new  org.apache.axis.encoding.ser.SimpleDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
