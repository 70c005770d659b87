/*
 * Carries a list of Result entries as an Apache Axis fault, so a service can throw it and the
 * client gets it back as a typed exception. writeDetails puts the bean itself into the fault
 * detail through the serialization context. The context then uses the BeanSerializer built from
 * the static TypeDesc, which names result as the only mapped element, repeatable and optional.
 */
package org.sellevan.apiv2.types;

/**
 * UDDI error report, thrown as the SOAP fault of every operation.
 */
public class DispositionReport extends org.apache.axis.AxisFault  implements java.io.Serializable {
    /**
     * Null until set; setResult(Result[]) keeps the caller's array without copying it.
     */
    private Result[] result;

    public DispositionReport() {
    }

    public Result[] getResult() {
        return result;
    }

    public void setResult(Result[] result) {
        this.result = result;
    }

    /**
     * Indexed access fails with NullPointerException on a null array and with
     * ArrayIndexOutOfBoundsException outside 0..length-1; the indexed setter only replaces an
     * existing slot.
     */
    public Result getResult(int i) {
        return this.result[i];
    }

    public void setResult(int i, Result _value) {
        this.result[i] = _value;
    }

    /**
     * Writes this report as the detail of the SOAP fault.
     */
    public void writeDetails(javax.xml.namespace.QName qname, org.apache.axis.encoding.SerializationContext context) throws java.io.IOException {
        // The null argument passes no extra attributes, and the element is written under whatever
        // qname the caller supplies.
        context.serialize(qname, null, this);
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(DispositionReport.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "dispositionReport"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("result");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "result"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "result"));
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
