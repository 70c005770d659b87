/*
 * Holds the two string inputs of a get_authToken request, userID and cred. Axis writes both as
 * unqualified attributes of the urn:uddi-org:api_v3 get_authToken element, which has no children.
 * The static block records both as xsd:string attributes in the shared typeDesc that the
 * serializer and deserializer factories use.
 */
package org.sellevan.apiv3.types;

/**
 * Request of the get_authToken call.
 */
public class Get_authToken  implements java.io.Serializable {
    private String userID;

    private String cred;

    public Get_authToken() {
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getCred() {
        return cred;
    }

    public void setCred(String cred) {
        this.cred = cred;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Get_authToken.class, true);

    static {
        // Relies on typeDesc being created by the initializer above, which runs first because it
        // is declared first.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "get_authToken"));
        // AttributeDesc rather than ElementDesc puts userID and cred in attributes, and the empty
        // namespace URI leaves them unqualified.
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("userID");
        attrField.setXmlName(new javax.xml.namespace.QName("", "userID"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attrField);
        attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("cred");
        attrField.setXmlName(new javax.xml.namespace.QName("", "cred"));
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
        // A fresh BeanSerializer on each call, sharing the static typeDesc.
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
        // A fresh BeanDeserializer on each call, which reads userID and cred from the attributes
        // named in typeDesc.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
