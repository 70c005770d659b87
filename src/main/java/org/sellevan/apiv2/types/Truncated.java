package org.sellevan.apiv2.types;

/**
 * Whether an answer was cut short.
 */
public class Truncated  implements java.io.Serializable {
    private java.lang.String _value_;
    private static java.util.HashMap _table_ = new java.util.HashMap();

    protected Truncated(java.lang.String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    public static final java.lang.String _value1 = "true";
    public static final java.lang.String _value2 = "false";
    public static final Truncated value1 = new Truncated(_value1);
    public static final Truncated value2 = new Truncated(_value2);

    public java.lang.String getValue() {
        return _value_;
    }

    /**
     * Looks a value up by its XML text; text that is not one of the values above throws
     * IllegalArgumentException.
     */
    public static Truncated fromString(java.lang.String value) throws java.lang.IllegalArgumentException {
        Truncated enumeration = (Truncated) _table_.get(value);
        if (enumeration == null) throw new java.lang.IllegalArgumentException(value);
        return enumeration;
    }

    /**
     * With fromString and getValue, makes Axis take the class for an enumeration, which may be an
     * XML attribute's type.
     */
    public static Truncated fromValue(java.lang.String value) throws java.lang.IllegalArgumentException {
        return fromString(value);
    }

    public java.lang.String toString() {
        return _value_;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Truncated.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "truncated"));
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
          new  org.apache.axis.encoding.ser.EnumSerializer(
            _javaType, _xmlType);
    }

    /**
     * Get Custom Deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        return
          new  org.apache.axis.encoding.ser.EnumDeserializer(
            _javaType, _xmlType);
    }

}
