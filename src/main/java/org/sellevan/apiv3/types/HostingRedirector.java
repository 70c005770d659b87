/*
 * Models a hostingRedirector element as an Axis bean whose only content is a bindingKey attribute,
 * an xsd:anyURI held as an Axis URI. The element carries no children. The static block records
 * that attribute in the shared typeDesc, which the serializer and deserializer factories use to
 * write and read it.
 */
package org.sellevan.apiv3.types;

/**
 * Reference to another binding template that hosts the service.
 */
public class HostingRedirector  implements java.io.Serializable {
    private org.apache.axis.types.URI bindingKey;  // attribute

    public HostingRedirector() {
    }

    public org.apache.axis.types.URI getBindingKey() {
        return bindingKey;
    }

    public void setBindingKey(org.apache.axis.types.URI bindingKey) {
        this.bindingKey = bindingKey;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(HostingRedirector.class, true);

    static {
        // Runs after typeDesc is created by the declaration above, so it is non-null here.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "hostingRedirector"));
        // The empty namespace URI makes bindingKey an unqualified attribute.
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("bindingKey");
        attrField.setXmlName(new javax.xml.namespace.QName("", "bindingKey"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"));
        typeDesc.addFieldDesc(attrField);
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
        // A new BeanSerializer on each call, driven by the static typeDesc.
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
        // A new BeanDeserializer on each call, which reads bindingKey from the attribute named in
        // typeDesc.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
