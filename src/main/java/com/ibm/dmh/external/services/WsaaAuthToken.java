/*
 * Wraps the single token string that the stub's login call returns, with Axis metadata that maps
 * it to one optional xsd:string element. Every stub operation except login and getVersion takes it
 * as its first argument. The descriptor is built once in the static block and shared by the bean
 * serializer and deserializer the class hands out.
 */
package com.ibm.dmh.external.services;

/**
 * Session token that login returns and every other call of the asset analyzer service takes.
 */
public class WsaaAuthToken  implements java.io.Serializable {
    /**
     * Null until the deserializer or a caller sets it; nothing here checks its content, so an
     * empty token is sent on as it is.
     */
    private String token;

    public WsaaAuthToken() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(WsaaAuthToken.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://services.external.dmh.ibm.com", "WsaaAuthToken"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("token");
        elemField.setXmlName(new javax.xml.namespace.QName("http://services.external.dmh.ibm.com", "token"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // Optional element: if an answer has no token element, the field stays null.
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
