/*
 * Identifies an asset by two strings, id and typeName, and carries Axis metadata so the pair
 * travels as a WsaaAssetKey element with two string children. The stub sends it to getAsset,
 * getRelatedAssets, delete, setAttributeValue and getAttributeValue. It receives an array of keys
 * from getRelatedAssets and a single key from impactAnalysis. The descriptor is built once in the
 * static block and passed to every serializer and deserializer the class hands out.
 */
package com.ibm.dmh.external.services;

/**
 * Identifies one asset of the asset analyzer: its id within its asset type.
 */
public class WsaaAssetKey  implements java.io.Serializable {
    /**
     * Null until set; because the element is optional and not nillable, a key without an id leaves
     * the element out instead of sending an empty value.
     */
    private String id;

    private String typeName;

    public WsaaAssetKey() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(WsaaAssetKey.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://services.external.dmh.ibm.com", "WsaaAssetKey"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("id");
        elemField.setXmlName(new javax.xml.namespace.QName("http://services.external.dmh.ibm.com", "id"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        // The same ElementDesc variable is reused for the second field after the first is added,
        // so each field must be added before the variable is reassigned.
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("typeName");
        elemField.setXmlName(new javax.xml.namespace.QName("http://services.external.dmh.ibm.com", "typeName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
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
