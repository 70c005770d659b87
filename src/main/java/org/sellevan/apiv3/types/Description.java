/*
 * Wraps the text of a UDDI description as an Axis simple type: the string is the element's text
 * content and there are no attributes. The simple serializer and deserializer returned below
 * convert between that text and the _value field. When reading, they build the object through the
 * String constructor.
 */
package org.sellevan.apiv3.types;

/**
 * Text description of an entity.
 */
public class Description  implements java.io.Serializable, org.apache.axis.encoding.SimpleType {
    private String _value;

    public Description() {
    }

    public Description(java.lang.String _value) {
        this._value = _value;
    }

    /**
     * Returns the held text unchanged, or null when no value was set.
     */
    public java.lang.String toString() {
        return _value;
    }

    public String get_value() {
        return _value;
    }

    public void set_value(String _value) {
        this._value = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Description.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "description"));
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
        // Simple serialization rather than bean serialization, because the object carries only
        // text content.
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
