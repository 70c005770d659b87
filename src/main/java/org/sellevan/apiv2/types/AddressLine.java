/*
 * Models one address line as simple text content with optional keyName and keyValue string
 * attributes. Implementing SimpleType lets the Simple serializer and deserializer write _value as
 * element text. The static TypeDesc maps the two properties to unqualified xsd:string attributes.
 */
package org.sellevan.apiv2.types;

/**
 * One line of a contact address, optionally keyed by name and value.
 */
public class AddressLine  implements java.io.Serializable, org.apache.axis.encoding.SimpleType {
    /**
     * The text of the line; null until the constructor or set_value supplies it.
     */
    private String _value;

    private String keyName;

    private String keyValue;

    public AddressLine() {
    }

    public AddressLine(java.lang.String _value) {
        this._value = _value;
    }

    public java.lang.String toString() {
        // Returns only the text, without the key attributes, and null when no text was set.
        return _value;
    }

    public String get_value() {
        return _value;
    }

    public void set_value(String _value) {
        this._value = _value;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AddressLine.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "addressLine"));
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        // The field name matches the keyName property reached through getKeyName and setKeyName.
        attrField.setFieldName("keyName");
        attrField.setXmlName(new javax.xml.namespace.QName("", "keyName"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attrField);
        // keyValue gets its own descriptor with the same empty namespace and xsd:string type, so
        // both attributes appear unqualified.
        attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("keyValue");
        attrField.setXmlName(new javax.xml.namespace.QName("", "keyValue"));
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
        // The Simple serializer fits because the class carries text content with attributes, not
        // child elements.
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
