/*
 * Holds the business keys of a get_businessDetailExt request and describes them to Apache Axis,
 * which turns an instance to and from XML in the urn:uddi-org:api_v2 namespace. The static block
 * fills one shared TypeDesc when the class loads. getSerializer and getDeserializer pass that same
 * TypeDesc to Axis bean serializers, so the metadata and the bean properties must stay in step.
 */
package org.sellevan.apiv2.types;

/**
 * Request of the get_businessDetailExt call.
 */
public class Get_businessDetailExt  implements java.io.Serializable {
    private String[] businessKey;

    public Get_businessDetailExt() {
    }

    public String[] getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String[] businessKey) {
        this.businessKey = businessKey;
    }

    /**
     * Reads one key. The array must already be set and i must lie in 0..length-1, otherwise the
     * array access throws.
     */
    public String getBusinessKey(int i) {
        return this.businessKey[i];
    }

    /**
     * Replaces an entry in place and never grows the array, so to add keys pass a larger array to
     * setBusinessKey(String[]).
     */
    public void setBusinessKey(int i, String _value) {
        this.businessKey[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Get_businessDetailExt.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "get_businessDetailExt"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("businessKey");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "businessKey"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // minOccurs 0 with unbounded maxOccurs lets the request carry zero or more businessKey
        // elements, one per array entry.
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
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
