/*
 * Request bean that names an asset type, a name pattern and the attribute names to return; the
 * stub's getAssets and getAssetCount calls send it. Axis metadata maps the two strings to single
 * xsd:string elements and the array to repeated requestedAttributeNames elements, all of them
 * optional. The descriptor is built once in the static block and shared by the bean serializer and
 * deserializer factories below.
 */
package com.ibm.dmh.external.services;

/**
 * Selects assets of one asset type whose name matches a pattern, and names the attributes to return.
 */
public class WsaaQuery  implements java.io.Serializable {
    private String assetTypeName;

    /**
     * Sent as given; nothing here parses or checks it, so its matching syntax is up to the
     * service.
     */
    private String namePattern;

    /**
     * Null until set, which the indexed accessors below can't handle, so set the whole array
     * first.
     */
    private String[] requestedAttributeNames;

    public WsaaQuery() {
    }

    public String getAssetTypeName() {
        return assetTypeName;
    }

    public void setAssetTypeName(String assetTypeName) {
        this.assetTypeName = assetTypeName;
    }

    public String getNamePattern() {
        return namePattern;
    }

    public void setNamePattern(String namePattern) {
        this.namePattern = namePattern;
    }

    public String[] getRequestedAttributeNames() {
        return requestedAttributeNames;
    }

    public void setRequestedAttributeNames(String[] requestedAttributeNames) {
        this.requestedAttributeNames = requestedAttributeNames;
    }

    /**
     * Reads the name at position i with no bounds check of its own, so an index outside 0 to
     * length-1 throws ArrayIndexOutOfBoundsException.
     */
    public String getRequestedAttributeNames(int i) {
        return this.requestedAttributeNames[i];
    }

    /**
     * Overwrites an existing slot only; to add a name, build a longer array and pass it to the
     * array setter.
     */
    public void setRequestedAttributeNames(int i, String _value) {
        this.requestedAttributeNames[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(WsaaQuery.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://services.external.dmh.ibm.com", "WsaaQuery"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("assetTypeName");
        elemField.setXmlName(new javax.xml.namespace.QName("http://services.external.dmh.ibm.com", "assetTypeName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("namePattern");
        elemField.setXmlName(new javax.xml.namespace.QName("http://services.external.dmh.ibm.com", "namePattern"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        // The third field reuses the elemField variable after the second was added to typeDesc, so
        // each add must come before the reassignment.
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("requestedAttributeNames");
        elemField.setXmlName(new javax.xml.namespace.QName("http://services.external.dmh.ibm.com", "requestedAttributeNames"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded maxOccurs makes each array item its own requestedAttributeNames element, and
        // with minOccurs 0 the list may also be empty.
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
