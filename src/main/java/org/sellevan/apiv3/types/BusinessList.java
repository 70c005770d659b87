/*
 * Holds the result of a business search as the UDDI v3 businessList type, whose only content is an
 * optional businessInfos container. Axis reads and writes it through the descriptor built in the
 * static block and the bean serializer and deserializer created from that descriptor.
 */
package org.sellevan.apiv3.types;

/**
 * Answer of find_business.
 */
public class BusinessList  implements java.io.Serializable {
    /**
     * A single nested container, not an array, so its descriptor below sets no maxOccurs.
     */
    private BusinessInfos businessInfos;

    public BusinessList() {
    }

    public BusinessInfos getBusinessInfos() {
        return businessInfos;
    }

    public void setBusinessInfos(BusinessInfos businessInfos) {
        this.businessInfos = businessInfos;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(BusinessList.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "businessList"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("businessInfos");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "businessInfos"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "businessInfos"));
        // minOccurs 0 lets a businessList without a businessInfos child be read; the field then
        // stays null because the constructor sets nothing.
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
        // mechType is not used. Each call returns a new serializer that shares the one static
        // descriptor.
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
