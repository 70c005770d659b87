/*
 * Wraps the service keys of a get_serviceDetail request as an Axis bean. Each key is an xsd:anyURI
 * held as an Axis URI and written as a repeated serviceKey child element in the
 * urn:uddi-org:api_v3 namespace. The whole-array and indexed accessors work on one shared array
 * field, and the static typeDesc drives both conversion directions.
 */
package org.sellevan.apiv3.types;

import org.apache.axis.types.URI;

/**
 * Request of the get_serviceDetail call.
 */
public class Get_serviceDetail  implements java.io.Serializable {
    private URI[] serviceKey;

    public Get_serviceDetail() {
    }

    public URI[] getServiceKey() {
        // Returns the stored array itself, so callers share it with this bean.
        return serviceKey;
    }

    public void setServiceKey(URI[] serviceKey) {
        this.serviceKey = serviceKey;
    }

    public URI getServiceKey(int i) {
        // The array must have been set first, and i must lie in 0..length-1.
        return this.serviceKey[i];
    }

    public void setServiceKey(int i, URI _value) {
        // Changes one entry without resizing: a URI[2] takes i = 0 or 1 only.
        this.serviceKey[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Get_serviceDetail.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "get_serviceDetail"));
        // minOccurs 0 plus unbounded maxOccurs allow zero or more serviceKey elements.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("serviceKey");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "serviceKey"));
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
        // The BeanDeserializer collects the repeated serviceKey elements into the URI[] property
        // through typeDesc.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
