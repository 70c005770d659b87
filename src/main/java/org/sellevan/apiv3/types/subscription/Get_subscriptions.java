/*
 * Binds the urn:uddi-org:sub_v3 get_subscriptions element to a JavaBean with no properties, for
 * Apache Axis. The shared TypeDesc holds only the XML type set in the static block. getSerializer
 * and getDeserializer wrap it in a new bean serializer or deserializer on each call.
 */
package org.sellevan.apiv3.types.subscription;

/**
 * Request of the get_subscriptions call.
 */
public class Get_subscriptions  implements java.io.Serializable {
    public Get_subscriptions() {
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Get_subscriptions.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:sub_v3", "get_subscriptions"));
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
        // mechType is unused, and each call returns a new BeanSerializer sharing the static
        // typeDesc.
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
