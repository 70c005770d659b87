/*
 * Carries the find_relatedBusinesses request: the key of the business whose relations are sought,
 * as an optional businessKey element, plus maxRows and listHead as int attributes. Unlike the
 * serviceKey in Find_binding, the URI key here is a child element, not an attribute. The static
 * descriptor drives the bean serializer and deserializer returned below.
 */
package org.sellevan.apiv3.types;

import org.apache.axis.types.URI;

/**
 * Request of the find_relatedBusinesses call.
 */
public class Find_relatedBusinesses  implements java.io.Serializable {
    /**
     * Null leaves the businessKey element out, because the descriptor gives it minOccurs 0 and
     * nillable false.
     */
    private URI businessKey;

    /**
     * Boxed Integer so that no limit is sent when it is null; a primitive int could not tell unset
     * from 0.
     */
    private Integer maxRows;

    private Integer listHead;

    public Find_relatedBusinesses() {
    }

    public URI getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(URI businessKey) {
        this.businessKey = businessKey;
    }

    public Integer getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(Integer maxRows) {
        this.maxRows = maxRows;
    }

    public Integer getListHead() {
        return listHead;
    }

    public void setListHead(Integer listHead) {
        this.listHead = listHead;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Find_relatedBusinesses.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "find_relatedBusinesses"));
        // Attributes on the start tag, unqualified through the empty namespace, and typed xsd:int
        // to match the Integer fields.
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("maxRows");
        attrField.setXmlName(new javax.xml.namespace.QName("", "maxRows"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"));
        typeDesc.addFieldDesc(attrField);
        attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("listHead");
        attrField.setXmlName(new javax.xml.namespace.QName("", "listHead"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"));
        typeDesc.addFieldDesc(attrField);
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("businessKey");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "businessKey"));
        // Typed xsd:anyURI, which the Axis URI field holds; unlike the unqualified attributes, the
        // element is in the UDDI v3 namespace.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"));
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
        // The deserializer builds a new instance with the no-argument constructor and sets
        // properties as matching attributes and elements arrive.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
