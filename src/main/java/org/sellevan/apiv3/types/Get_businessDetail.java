/*
 * Wraps the business keys of a get_businessDetail request as an Axis bean. Each key is an
 * xsd:anyURI held as an Axis URI and written as a repeated businessKey child element in the
 * urn:uddi-org:api_v3 namespace. The array accessors and the indexed accessors share one array
 * field, and the static typeDesc drives both serialization and deserialization.
 */
package org.sellevan.apiv3.types;

import org.apache.axis.types.URI;

/**
 * Request of the get_businessDetail call.
 */
public class Get_businessDetail  implements java.io.Serializable {
    private URI[] businessKey;

    public Get_businessDetail() {
    }

    public URI[] getBusinessKey() {
        // Hands back the array field itself, so edits to its entries change this request.
        return businessKey;
    }

    public void setBusinessKey(URI[] businessKey) {
        this.businessKey = businessKey;
    }

    public URI getBusinessKey(int i) {
        // Fails with NullPointerException until setBusinessKey(URI[]) has stored an array, and
        // with ArrayIndexOutOfBoundsException for i outside 0..length-1.
        return this.businessKey[i];
    }

    public void setBusinessKey(int i, URI _value) {
        // Overwrites one entry and never resizes, so adding a key means setting a larger array.
        this.businessKey[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Get_businessDetail.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "get_businessDetail"));
        // Unbounded maxOccurs and minOccurs 0 let the request carry zero or more businessKey
        // elements.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("businessKey");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "businessKey"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setMaxOccursUnbounded(true);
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
        // Each call returns a new BeanSerializer that shares the static typeDesc.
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
