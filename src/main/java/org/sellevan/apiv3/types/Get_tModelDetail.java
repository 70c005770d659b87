/*
 * Wraps the tModel keys of a get_tModelDetail request as an Axis bean. Each key is an xsd:anyURI
 * held as an Axis URI and written as a repeated tModelKey child element in the urn:uddi-org:api_v3
 * namespace. The array and indexed accessors share one field, and the static typeDesc maps that
 * property to its XML element for both the serializer and the deserializer.
 */
package org.sellevan.apiv3.types;

import org.apache.axis.types.URI;

/**
 * Request of the get_tModelDetail call.
 */
public class Get_tModelDetail  implements java.io.Serializable {
    private URI[] tModelKey;

    public Get_tModelDetail() {
    }

    public URI[] getTModelKey() {
        // Returns the array field itself, not a copy.
        return tModelKey;
    }

    public void setTModelKey(URI[] tModelKey) {
        this.tModelKey = tModelKey;
    }

    public URI getTModelKey(int i) {
        // Throws NullPointerException before an array is set, and ArrayIndexOutOfBoundsException
        // for i outside 0..length-1.
        return this.tModelKey[i];
    }

    public void setTModelKey(int i, URI _value) {
        // Replaces one key in place; the array length stays as set, so a URI[2] takes i = 0 or 1
        // only.
        this.tModelKey[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Get_tModelDetail.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "get_tModelDetail"));
        // Field names are the property names java.beans.Introspector gives the getters, so
        // getTModelKey is the property TModelKey; the XML names keep their own case.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("TModelKey");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "tModelKey"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"));
        // minOccurs 0 with unbounded maxOccurs permits any number of tModelKey elements, including
        // none.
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
        // A new BeanSerializer on each call, sharing the one typeDesc.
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
        // A new BeanDeserializer on each call, which uses the TModelKey field mapping to fill the
        // array.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
