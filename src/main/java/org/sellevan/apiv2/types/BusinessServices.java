/*
 * Wraps a list of business services so they travel as repeated businessService elements inside one
 * businessServices element. The static TypeDesc declares that single unbounded, optional element.
 * The static factory methods pass the TypeDesc to Axis bean (de)serializers.
 */
package org.sellevan.apiv2.types;

/**
 * Container for the services of a business entity.
 */
public class BusinessServices  implements java.io.Serializable {
    /**
     * Null or empty both mean no businessService children. Each entry becomes one child element,
     * in array order.
     */
    private BusinessService[] businessService;

    public BusinessServices() {
    }

    public BusinessService[] getBusinessService() {
        return businessService;
    }

    public void setBusinessService(BusinessService[] businessService) {
        this.businessService = businessService;
    }

    /**
     * Indexed read from the current array. A null array gives NullPointerException and a bad index
     * gives ArrayIndexOutOfBoundsException.
     */
    public BusinessService getBusinessService(int i) {
        return this.businessService[i];
    }

    /**
     * Overwrites an existing slot only. To grow the list, replace the whole array with the array
     * setter.
     */
    public void setBusinessService(int i, BusinessService _value) {
        this.businessService[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(BusinessServices.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "businessServices"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("businessService");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "businessService"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "businessService"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded maxOccurs is what makes the array map to repeated elements. With nillable
        // false, a null entry is not sent as nil.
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
        // The mechType argument is unused. Each call wraps the shared typeDesc in a fresh
        // BeanSerializer.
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
