/*
 * Wraps zero or more service summaries in the array property serviceInfo, which Axis writes and
 * reads as repeated serviceInfo elements in the api_v3 namespace. The static TypeDesc, filled once
 * at class load, holds that mapping. Each call to the serializer or deserializer factory builds a
 * new bean mapper on it.
 */
package org.sellevan.apiv3.types;

/**
 * Container for service summaries.
 */
public class ServiceInfos  implements java.io.Serializable {
    private ServiceInfo[] serviceInfo;

    public ServiceInfos() {
    }

    public ServiceInfo[] getServiceInfo() {
        // Hands back the stored array itself, which is null until an array is set.
        return serviceInfo;
    }

    public void setServiceInfo(ServiceInfo[] serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public ServiceInfo getServiceInfo(int i) {
        // Reads one slot directly. A null array throws NullPointerException, and a bad index
        // throws ArrayIndexOutOfBoundsException.
        return this.serviceInfo[i];
    }

    public void setServiceInfo(int i, ServiceInfo _value) {
        // Overwrites a slot in place and keeps the array's length, so adding an entry needs a new
        // array passed to setServiceInfo.
        this.serviceInfo[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ServiceInfos.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "serviceInfos"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("serviceInfo");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "serviceInfo"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "serviceInfo"));
        // minOccurs 0 with unbounded maxOccurs allows any number of serviceInfo elements,
        // including none.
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
