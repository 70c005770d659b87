/*
 * Holds the bindingKey that a hostingRedirector element points at, and tells Apache Axis to carry
 * that key as an XML attribute rather than as a child element. The attribute description is built
 * once in the static block. getSerializer and getDeserializer give the shared TypeDesc to bean
 * serializers, so the element itself has no child elements.
 */
package org.sellevan.apiv2.types;

/**
 * Reference to another binding template that hosts the service.
 */
public class HostingRedirector  implements java.io.Serializable {
    private java.lang.String bindingKey;  // attribute

    public HostingRedirector() {
    }

    /**
     * Gets the bindingKey value for this HostingRedirector.
     */
    public java.lang.String getBindingKey() {
        return bindingKey;
    }

    /**
     * Sets the bindingKey value for this HostingRedirector.
     */
    public void setBindingKey(java.lang.String bindingKey) {
        this.bindingKey = bindingKey;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(HostingRedirector.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "hostingRedirector"));
        // An AttributeDesc rather than an ElementDesc makes bindingKey an attribute on the
        // hostingRedirector element.
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("bindingKey");
        // The empty namespace URI leaves the attribute unqualified, as XML attributes usually are.
        attrField.setXmlName(new javax.xml.namespace.QName("", "bindingKey"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attrField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the same TypeDesc instance on every call, so changing it affects all later
        // serialization of this class.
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
