/*
 * Holds the attribute names of one asset type as a string array, which Axis serializes as repeated
 * attributeNames elements of xsd:string. The stub returns one from getAssetType and an array of
 * them from getAllAssetTypes, and both are filled through the type descriptor built in the static
 * block.
 */
package com.ibm.dmh.external.services;

/**
 * An asset type of the asset analyzer with the names of its attributes.
 */
public class WsaaAssetType  implements java.io.Serializable {
    private String[] attributeNames;

    public WsaaAssetType() {
    }

    public String[] getAttributeNames() {
        return attributeNames;
    }

    public void setAttributeNames(String[] attributeNames) {
        this.attributeNames = attributeNames;
    }

    /**
     * Indexed read straight from the array, so it needs a non-null array and an index from 0 to
     * length-1; otherwise the JVM throws NullPointerException or ArrayIndexOutOfBoundsException.
     */
    public String getAttributeNames(int i) {
        return this.attributeNames[i];
    }

    /**
     * Writes into the existing array without resizing it; to change how many names there are,
     * replace the whole array with setAttributeNames(String[]).
     */
    public void setAttributeNames(int i, String _value) {
        this.attributeNames[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(WsaaAssetType.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://services.external.dmh.ibm.com", "WsaaAssetType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("attributeNames");
        elemField.setXmlName(new javax.xml.namespace.QName("http://services.external.dmh.ibm.com", "attributeNames"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded maxOccurs together with minOccurs 0 allows zero or more attributeNames
        // elements, and each item of the array becomes one element.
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
