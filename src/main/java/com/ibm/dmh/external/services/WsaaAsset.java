/*
 * Bean for one asset in the asset analyzer's SOAP answers: a key plus an array of attribute
 * values, with Axis type metadata that maps both fields to XML elements. The static block fills
 * typeDesc once when the class loads. getSerializer and getDeserializer hand that same descriptor
 * to Axis's bean serializer and deserializer, so the field names in the descriptor must match the
 * bean properties. The stub returns an array of this type from getAssets and a single one from
 * getAsset.
 */
package com.ibm.dmh.external.services;

/**
 * One asset of the asset analyzer with the attribute values the query asked for.
 */
public class WsaaAsset  implements java.io.Serializable {
    private WsaaAssetKey key;

    /**
     * Null until set, and the indexed accessors below need it to be a non-null array that is long
     * enough.
     */
    private WsaaAssetAttributeValue[] attributeValues;

    public WsaaAsset() {
    }

    public WsaaAssetKey getKey() {
        return key;
    }

    public void setKey(WsaaAssetKey key) {
        this.key = key;
    }

    public WsaaAssetAttributeValue[] getAttributeValues() {
        return attributeValues;
    }

    public void setAttributeValues(WsaaAssetAttributeValue[] attributeValues) {
        this.attributeValues = attributeValues;
    }

    /**
     * Reads position i directly, so a null array throws NullPointerException and an i outside 0 to
     * length-1 throws ArrayIndexOutOfBoundsException; the array is never grown.
     */
    public WsaaAssetAttributeValue getAttributeValues(int i) {
        return this.attributeValues[i];
    }

    /**
     * Replaces one element in place; the array must already exist and be long enough, because
     * nothing here allocates or resizes it.
     */
    public void setAttributeValues(int i, WsaaAssetAttributeValue _value) {
        this.attributeValues[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(WsaaAsset.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://services.external.dmh.ibm.com", "WsaaAsset"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("key");
        elemField.setXmlName(new javax.xml.namespace.QName("http://services.external.dmh.ibm.com", "key"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://services.external.dmh.ibm.com", "WsaaAssetKey"));
        // minOccurs 0 lets the key element be absent, which leaves the field null after
        // deserializing; nillable false means a null key is not sent as an xsi:nil element.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("attributeValues");
        elemField.setXmlName(new javax.xml.namespace.QName("http://services.external.dmh.ibm.com", "attributeValues"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://services.external.dmh.ibm.com", "WsaaAssetAttributeValue"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded maxOccurs makes the array travel as repeated attributeValues elements, one per
        // item.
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
