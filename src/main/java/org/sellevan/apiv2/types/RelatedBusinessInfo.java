/*
 * Summarises a related business as a business key plus lists of Name and Description values, and
 * maps them for Apache Axis to child elements of relatedBusinessInfo. The static block adds three
 * element descriptions in order: businessKey as a single optional string, then name and
 * description as repeated elements of the name and description types. Array properties can be set
 * whole or read and replaced by index. The factories wrap the shared TypeDesc in bean serializers
 * and deserializers.
 */
package org.sellevan.apiv2.types;

/**
 * Summary of one business related to the business asked about.
 */
public class RelatedBusinessInfo  implements java.io.Serializable {
    /**
     * A single string key, null until set; unlike the arrays it has no indexed accessors.
     */
    private String businessKey;

    /**
     * Each entry becomes one name element, and Name itself serializes as simple text.
     */
    private Name[] name;

    private Description[] description;

    public RelatedBusinessInfo() {
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public Name[] getName() {
        return name;
    }

    public void setName(Name[] name) {
        this.name = name;
    }

    /**
     * Throws if the name array is null or i is out of range; the description accessors follow the
     * same rule.
     */
    public Name getName(int i) {
        return this.name[i];
    }

    /**
     * Replaces a slot in place; the array's length, set via setName(Name[]), limits how many names
     * are held.
     */
    public void setName(int i, Name _value) {
        this.name[i] = _value;
    }

    public Description[] getDescription() {
        return description;
    }

    public void setDescription(Description[] description) {
        this.description = description;
    }

    public Description getDescription(int i) {
        return this.description[i];
    }

    public void setDescription(int i, Description _value) {
        this.description[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(RelatedBusinessInfo.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "relatedBusinessInfo"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("businessKey");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "businessKey"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // businessKey has no maxOccurs setting, so it is written at most once, while the two
        // arrays below are unbounded.
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("name");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "name"));
        // The XML type refers to the name type, which Name describes with SimpleSerializer rather
        // than a bean serializer.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "name"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("description");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "description"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "description"));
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
