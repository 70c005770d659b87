/*
 * Carries the authInfo token of a discard_authToken request. Its static descriptor declares one
 * optional, non-nillable authInfo string element in the UDDI v3 namespace. The bean serializer and
 * deserializer returned here use that descriptor to write and fill the authInfo property through
 * its getter and setter.
 */
package org.sellevan.apiv3.types;

/**
 * Request of the discard_authToken call.
 */
public class Discard_authToken  implements java.io.Serializable {
    /**
     * Null until set; with minOccurs 0 and nillable false, the serializer leaves the element out
     * instead of writing xsi:nil.
     */
    private String authInfo;

    public Discard_authToken() {
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Discard_authToken.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "discard_authToken"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // Must match the bean property name derived from getAuthInfo and setAuthInfo, or the
        // descriptor is not linked to that accessor pair.
        elemField.setFieldName("authInfo");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "authInfo"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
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
