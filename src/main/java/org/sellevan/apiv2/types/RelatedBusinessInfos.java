/*
 * Wraps an array of RelatedBusinessInfo entries so Apache Axis can map it to and from the
 * relatedBusinessInfos element of the urn:uddi-org:api_v2 namespace. The accessors hold the array
 * by reference. The static TypeDesc built at class load tells the bean serializer and
 * deserializer, which the factory methods return, to treat every array entry as a repeated
 * relatedBusinessInfo child element.
 */
package org.sellevan.apiv2.types;

/**
 * Container for related business summaries.
 */
public class RelatedBusinessInfos  implements java.io.Serializable {
    /**
     * Null until it is set or deserialized; the indexed accessors below read and write this same
     * array object.
     */
    private RelatedBusinessInfo[] relatedBusinessInfo;

    public RelatedBusinessInfos() {
    }

    public RelatedBusinessInfo[] getRelatedBusinessInfo() {
        return relatedBusinessInfo;
    }

    public void setRelatedBusinessInfo(RelatedBusinessInfo[] relatedBusinessInfo) {
        this.relatedBusinessInfo = relatedBusinessInfo;
    }

    /**
     * Indexes the held array with no check. It throws NullPointerException before any array is
     * set, and ArrayIndexOutOfBoundsException for an i outside 0..length-1.
     */
    public RelatedBusinessInfo getRelatedBusinessInfo(int i) {
        return this.relatedBusinessInfo[i];
    }

    /**
     * Replaces one slot in place and cannot grow the array; with 3 entries, i = 3 throws instead
     * of appending.
     */
    public void setRelatedBusinessInfo(int i, RelatedBusinessInfo _value) {
        this.relatedBusinessInfo[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(RelatedBusinessInfos.class, true);

    static {
        // Java runs static initializers in textual order, so the typeDesc initializer above has
        // already run and typeDesc is non-null here.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "relatedBusinessInfos"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("relatedBusinessInfo");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "relatedBusinessInfo"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "relatedBusinessInfo"));
        // Min occurs 0 with an unbounded max lets the container hold zero or more
        // relatedBusinessInfo elements, and non-nillable means a null array is left out instead of
        // being written as nil.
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
        // Builds a new serializer on every call, bound to the one shared typeDesc; mechType is not
        // read.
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
