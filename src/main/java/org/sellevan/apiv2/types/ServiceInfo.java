/*
 * Summarizes one service as zero or more names plus serviceKey and businessKey strings, mapped by
 * Apache Axis to the serviceInfo element. Both keys are carried as unqualified attributes, and
 * each Name becomes a repeated name child element, per the static TypeDesc. The factory methods
 * return bean (de)serializers driven by that TypeDesc.
 */
package org.sellevan.apiv2.types;

/**
 * Summary of one business service.
 */
public class ServiceInfo  implements java.io.Serializable {
    /**
     * Held by reference and null until set; the bulk and indexed accessors work on this same
     * array.
     */
    private Name[] name;

    private String serviceKey;

    private String businessKey;

    public ServiceInfo() {
    }

    public Name[] getName() {
        return name;
    }

    public void setName(Name[] name) {
        this.name = name;
    }

    /**
     * Plain array indexing: before setName(Name[]) is called it throws NullPointerException, and
     * an out-of-range i throws ArrayIndexOutOfBoundsException.
     */
    public Name getName(int i) {
        return this.name[i];
    }

    /**
     * Replaces an entry in place and cannot append past the current length.
     */
    public void setName(int i, Name _value) {
        this.name[i] = _value;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public void setServiceKey(String serviceKey) {
        this.serviceKey = serviceKey;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ServiceInfo.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "serviceInfo"));
        // serviceKey and businessKey use the empty namespace and xsd:string, so they appear
        // unprefixed on the serviceInfo element.
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("serviceKey");
        attrField.setXmlName(new javax.xml.namespace.QName("", "serviceKey"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attrField);
        attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("businessKey");
        attrField.setXmlName(new javax.xml.namespace.QName("", "businessKey"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attrField);
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("name");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "name"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "name"));
        // Min occurs 0 and an unbounded max mean a null or empty array writes no name elements,
        // and each entry of a longer array becomes its own name element.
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
        // mechType is ignored; the serializer is bound to the shared typeDesc.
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
