/*
 * Carries a tModel key, a key name and a key value, and maps them for Axis to the keyedReference
 * type in the UDDI v3 namespace. All three are described as attributes with no namespace, not as
 * child elements, so an instance is written as one element with up to three attributes and no
 * child content. The static typeDesc is filled once at class load and shared by the bean
 * serializer and deserializer factories, so reading and writing use the same mapping.
 */
package org.sellevan.apiv3.types;

import org.apache.axis.types.URI;

/**
 * Name and value pair qualified by the tModel that gives it meaning.
 */
public class KeyedReference  implements java.io.Serializable {
    /**
     * Held as an Axis URI because the XML type declared below is xsd:anyURI.
     */
    private URI tModelKey;

    private String keyName;

    private String keyValue;

    public KeyedReference() {
    }

    public URI getTModelKey() {
        return tModelKey;
    }

    public void setTModelKey(URI tModelKey) {
        this.tModelKey = tModelKey;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(KeyedReference.class, true);

    static {
        // Only the XML type and the attribute descriptors are set here. No element descriptors are
        // added, because none of the three values is written as a child element.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "keyedReference"));
        // Field names are the property names java.beans.Introspector gives the getters, so
        // getTModelKey is the property TModelKey; the XML names keep their own case.
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("TModelKey");
        // An empty namespace URI writes the attribute unprefixed, for example tModelKey="..." on
        // the keyedReference element.
        attrField.setXmlName(new javax.xml.namespace.QName("", "tModelKey"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"));
        typeDesc.addFieldDesc(attrField);
        // The variable is reused, but each attribute gets a new AttributeDesc. Reusing one object
        // would register the same descriptor three times, holding only the last settings.
        attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("keyName");
        attrField.setXmlName(new javax.xml.namespace.QName("", "keyName"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attrField);
        attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("keyValue");
        attrField.setXmlName(new javax.xml.namespace.QName("", "keyValue"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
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
        // Returns a new bean serializer built from the shared typeDesc, which writes the three
        // properties as attributes.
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
        // The deserializer reads the attributes back through the setters, using the same typeDesc.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
