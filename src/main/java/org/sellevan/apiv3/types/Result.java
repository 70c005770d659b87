/*
 * Holds one error entry as a bean that Axis converts to and from XML: an integer code carried as
 * the errno attribute and an optional errInfo child element. One static TypeDesc is filled when
 * the class loads. It tells the BeanSerializer and BeanDeserializer made by the two factory
 * methods which property maps to which attribute or element.
 */
package org.sellevan.apiv3.types;

/**
 * One error entry of a disposition report.
 */
public class Result  implements java.io.Serializable {
    private ErrInfo errInfo;

    /**
     * A primitive, so an entry whose errno was never set reads and serializes as 0 rather than
     * being absent.
     */
    private int errno;

    public Result() {
    }

    public ErrInfo getErrInfo() {
        return errInfo;
    }

    public void setErrInfo(ErrInfo errInfo) {
        this.errInfo = errInfo;
    }

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Result.class, true);

    static {
        // Runs once at class load, after the typeDesc initializer above it. Moving this block
        // above that declaration would not compile, because the block reads the field by its
        // simple name.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "result"));
        // Registered as an AttributeDesc, so errno is written as an attribute in the empty
        // namespace, not as a child element in the api_v3 namespace.
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("errno");
        attrField.setXmlName(new javax.xml.namespace.QName("", "errno"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"));
        typeDesc.addFieldDesc(attrField);
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("errInfo");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "errInfo"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "errInfo"));
        // minOccurs 0 lets the errInfo element be missing from the XML.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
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
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
