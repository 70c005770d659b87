package org.sellevan.apiv2.types;

/**
 * Kind of address held by an access point.
 */
public class URLType  implements java.io.Serializable {
    private java.lang.String _value_;
    private static java.util.HashMap _table_ = new java.util.HashMap();

    protected URLType(java.lang.String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    public static final java.lang.String _mailto = "mailto";
    public static final java.lang.String _http = "http";
    public static final java.lang.String _https = "https";
    public static final java.lang.String _ftp = "ftp";
    public static final java.lang.String _fax = "fax";
    public static final java.lang.String _phone = "phone";
    public static final java.lang.String _other = "other";
    public static final URLType mailto = new URLType(_mailto);
    public static final URLType http = new URLType(_http);
    public static final URLType https = new URLType(_https);
    public static final URLType ftp = new URLType(_ftp);
    public static final URLType fax = new URLType(_fax);
    public static final URLType phone = new URLType(_phone);
    public static final URLType other = new URLType(_other);

    public java.lang.String getValue() {
        return _value_;
    }

    /**
     * Looks a value up by its XML text; text that is not one of the values above throws
     * IllegalArgumentException.
     */
    public static URLType fromString(java.lang.String value) throws java.lang.IllegalArgumentException {
        URLType enumeration = (URLType) _table_.get(value);
        if (enumeration == null) throw new java.lang.IllegalArgumentException(value);
        return enumeration;
    }

    /**
     * With fromString and getValue, makes Axis take the class for an enumeration, which may be an
     * XML attribute's type.
     */
    public static URLType fromValue(java.lang.String value) throws java.lang.IllegalArgumentException {
        return fromString(value);
    }

    public java.lang.String toString() {
        return _value_;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(URLType.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "URLType"));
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
