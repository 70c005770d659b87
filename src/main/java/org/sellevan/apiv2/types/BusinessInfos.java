/*
 * Wraps an array of business summaries so Axis can map it to the businessInfos type, whose content
 * is zero or more businessInfo elements in the UDDI namespace. The one static typeDesc describes
 * that element and is shared by every serializer and deserializer the factories create.
 */
package org.sellevan.apiv2.types;

/**
 * Container for business summaries.
 */
public class BusinessInfos  implements java.io.Serializable {
    /**
     * Null and an empty array both stand for no summaries; the indexed accessors need a non-null
     * array.
     */
    private BusinessInfo[] businessInfo;

    public BusinessInfos() {
    }

    public BusinessInfo[] getBusinessInfo() {
        return businessInfo;
    }

    public void setBusinessInfo(BusinessInfo[] businessInfo) {
        this.businessInfo = businessInfo;
    }

    /**
     * Fails with ArrayIndexOutOfBoundsException for i outside 0 to length minus 1, for example i =
     * 0 on an empty array.
     */
    public BusinessInfo getBusinessInfo(int i) {
        return this.businessInfo[i];
    }

    public void setBusinessInfo(int i, BusinessInfo _value) {
        this.businessInfo[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(BusinessInfos.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "businessInfos"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("businessInfo");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "businessInfo"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "businessInfo"));
        // Unbounded occurrences map onto the array in document order.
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
        // Builds a new bean deserializer per call, using the same typeDesc as getSerializer.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
