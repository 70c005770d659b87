/*
 * Groups keyed references that categorize an entity, carried as repeated keyedReference elements
 * inside a categoryBag element. The TypeDesc built in the static block defines that one optional,
 * unbounded element. The static methods hand the TypeDesc to Axis bean (de)serializers.
 */
package org.sellevan.apiv2.types;

/**
 * Categorisation of an entity as a list of keyed references.
 */
public class CategoryBag  implements java.io.Serializable {
    /**
     * Array order is kept on the wire. Null or a zero-length array yields an empty categoryBag.
     */
    private KeyedReference[] keyedReference;

    public CategoryBag() {
    }

    public KeyedReference[] getKeyedReference() {
        return keyedReference;
    }

    public void setKeyedReference(KeyedReference[] keyedReference) {
        this.keyedReference = keyedReference;
    }

    /**
     * Throws NullPointerException if no array is set and ArrayIndexOutOfBoundsException for an
     * index outside the array.
     */
    public KeyedReference getKeyedReference(int i) {
        return this.keyedReference[i];
    }

    /**
     * Assigns into the existing array and cannot add entries. For example, index 3 on a
     * three-entry array throws.
     */
    public void setKeyedReference(int i, KeyedReference _value) {
        this.keyedReference[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(CategoryBag.class, true);

    static {
        // The typeDesc field initializer above runs before this block, so typeDesc is not null
        // here.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "categoryBag"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("keyedReference");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "keyedReference"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "keyedReference"));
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
        // The mechType argument is ignored. Every serializer shares the same static typeDesc.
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
