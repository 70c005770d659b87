/*
 * Wraps an array of TModelInstanceInfo entries and maps it for Apache Axis to the
 * tModelInstanceDetails XML type of urn:uddi-org:api_v2. Each repeated tModelInstanceInfo child
 * element becomes one array entry. The static block builds the shared TypeDesc once, and the
 * serializer factories wrap it in a new bean serializer or deserializer on each call.
 */
package org.sellevan.apiv2.types;

/**
 * The tModels a binding template is compatible with.
 */
public class TModelInstanceDetails  implements java.io.Serializable {
    /**
     * Null until set or deserialized. The indexed accessors assume a non-null array and an index
     * from 0 to length minus one; otherwise they throw NullPointerException or
     * ArrayIndexOutOfBoundsException.
     */
    private TModelInstanceInfo[] tModelInstanceInfo;

    public TModelInstanceDetails() {
    }

    public TModelInstanceInfo[] getTModelInstanceInfo() {
        return tModelInstanceInfo;
    }

    public void setTModelInstanceInfo(TModelInstanceInfo[] tModelInstanceInfo) {
        this.tModelInstanceInfo = tModelInstanceInfo;
    }

    public TModelInstanceInfo getTModelInstanceInfo(int i) {
        return this.tModelInstanceInfo[i];
    }

    /**
     * Writes into the existing array only, so it cannot append; a longer list needs a new array
     * passed to the array setter.
     */
    public void setTModelInstanceInfo(int i, TModelInstanceInfo _value) {
        this.tModelInstanceInfo[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(TModelInstanceDetails.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "tModelInstanceDetails"));
        // Field names are the property names java.beans.Introspector gives the getters, so
        // getTModelKey is the property TModelKey; the XML names keep their own case.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("TModelInstanceInfo");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "tModelInstanceInfo"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "tModelInstanceInfo"));
        // With minOccurs 0 and unbounded maxOccurs, the child may occur any number of times,
        // including none.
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
