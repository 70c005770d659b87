/*
 * Carries extended business entities along with the generic, operator and truncated attributes,
 * which Axis maps to the businessDetailExt type. The static typeDesc, filled once during class
 * initialization, lists the three attributes and one repeated businessEntityExt element. The
 * static factories give that one typeDesc to each bean serializer and deserializer they create.
 * Each BusinessEntityExt in the array in turn nests a BusinessEntity, so a full read or write
 * passes through the businessDetailExt, businessEntityExt and businessEntity mappings.
 */
package org.sellevan.apiv2.types;

/**
 * Answer of get_businessDetailExt holding extended business entities.
 */
public class BusinessDetailExt  implements java.io.Serializable {
    private BusinessEntityExt[] businessEntityExt;

    private String generic;

    private String operator;

    /**
     * Held as a Truncated object rather than a plain string, and written as the truncated
     * attribute.
     */
    private Truncated truncated;

    public BusinessDetailExt() {
    }

    public BusinessEntityExt[] getBusinessEntityExt() {
        return businessEntityExt;
    }

    public void setBusinessEntityExt(BusinessEntityExt[] businessEntityExt) {
        this.businessEntityExt = businessEntityExt;
    }

    /**
     * Indexes straight into the array. It throws NullPointerException while the array is null, and
     * ArrayIndexOutOfBoundsException for i below 0 or at or past its length.
     */
    public BusinessEntityExt getBusinessEntityExt(int i) {
        return this.businessEntityExt[i];
    }

    /**
     * Overwrites slot i of the current array. There is no growth, so i must be within its length.
     */
    public void setBusinessEntityExt(int i, BusinessEntityExt _value) {
        this.businessEntityExt[i] = _value;
    }

    public String getGeneric() {
        return generic;
    }

    public void setGeneric(String generic) {
        this.generic = generic;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public Truncated getTruncated() {
        return truncated;
    }

    public void setTruncated(Truncated truncated) {
        this.truncated = truncated;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(BusinessDetailExt.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "businessDetailExt"));
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("generic");
        attrField.setXmlName(new javax.xml.namespace.QName("", "generic"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attrField);
        attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("operator");
        attrField.setXmlName(new javax.xml.namespace.QName("", "operator"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attrField);
        // Unlike generic and operator, this attribute's XML type is the UDDI schema type truncated
        // rather than xsd:string. Its text form therefore depends on how the Truncated class is
        // mapped to that type.
        attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("truncated");
        attrField.setXmlName(new javax.xml.namespace.QName("", "truncated"));
        attrField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "truncated"));
        typeDesc.addFieldDesc(attrField);
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("businessEntityExt");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "businessEntityExt"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "businessEntityExt"));
        // Zero or more businessEntityExt children map onto the array in document order; a null
        // array writes none.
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
        // Builds a new serializer each call, sharing the one static typeDesc; mechType is not
        // read.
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
