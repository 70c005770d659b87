/*
 * Holds an access address as simple XML content with one URLType attribute for the Axis SOAP
 * binding. The static TypeDesc names the XML type accessPoint and maps the URLType property to an
 * unqualified attribute. The Simple serializer and deserializer returned here use that description
 * to write and read the text and the attribute.
 */
package org.sellevan.apiv2.types;

/**
 * Network address of a binding template, with the kind of address as attribute.
 */
public class AccessPoint  implements java.io.Serializable, org.apache.axis.encoding.SimpleType {
    private String _value;

    /**
     * The field name matches the property name given to the attribute descriptor below, which
     * reaches it through getURLType and setURLType.
     */
    private URLType URLType;

    public AccessPoint() {
    }

    public AccessPoint(java.lang.String _value) {
        this._value = _value;
    }

    public java.lang.String toString() {
        // Gives the bare text content, without the attribute, or null if none was set.
        return _value;
    }

    public String get_value() {
        return _value;
    }

    public void set_value(String _value) {
        this._value = _value;
    }

    public URLType getURLType() {
        return URLType;
    }

    public void setURLType(URLType URLType) {
        this.URLType = URLType;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AccessPoint.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "accessPoint"));
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("URLType");
        // The empty namespace makes the attribute unqualified, while its type lives in the
        // uddi-org api_v2 namespace.
        attrField.setXmlName(new javax.xml.namespace.QName("", "URLType"));
        attrField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "URLType"));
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
