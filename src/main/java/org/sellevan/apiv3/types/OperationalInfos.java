/*
 * Holds an array of OperationalInfo and maps it for Axis to the operationalInfos type in the UDDI
 * v3 namespace. The array is described as one element that may repeat without bound, so each entry
 * is written as its own operationalInfo child with no wrapper around the list. Each entry is
 * written with the OperationalInfo mapping, found through the XML type named here. The bean
 * serializer and deserializer factories share the static typeDesc.
 */
package org.sellevan.apiv3.types;

/**
 * Answer of get_operationalInfo.
 */
public class OperationalInfos  implements java.io.Serializable {
    /**
     * Null until set, so the indexed accessors throw NullPointerException until an array has been
     * assigned.
     */
    private OperationalInfo[] operationalInfo;

    public OperationalInfos() {
    }

    public OperationalInfo[] getOperationalInfo() {
        return operationalInfo;
    }

    public void setOperationalInfo(OperationalInfo[] operationalInfo) {
        this.operationalInfo = operationalInfo;
    }

    /**
     * Reads the stored array directly. An index outside 0 to length-1 throws
     * ArrayIndexOutOfBoundsException, for example index 2 on an array of length 2.
     */
    public OperationalInfo getOperationalInfo(int i) {
        return this.operationalInfo[i];
    }

    /**
     * Replaces one entry in place and never grows the array. To add an entry, pass a new, longer
     * array to setOperationalInfo.
     */
    public void setOperationalInfo(int i, OperationalInfo _value) {
        this.operationalInfo[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(OperationalInfos.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "operationalInfos"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("operationalInfo");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "operationalInfo"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "operationalInfo"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // An unbounded maxOccurs makes the array appear as repeated sibling elements, for example
        // three entries give three operationalInfo children.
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
        // Returns a new bean serializer built from the shared typeDesc.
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
        // Returns a new bean deserializer built from the shared typeDesc.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
