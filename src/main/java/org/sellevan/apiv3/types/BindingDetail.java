/*
 * Holds a list of full binding templates and maps it, through Axis bean serialization, to zero or
 * more bindingTemplate child elements. Each of those elements is in turn written and read by
 * BindingTemplate's own descriptor and factories.
 */
package org.sellevan.apiv3.types;

/**
 * Answer holding full binding templates.
 */
public class BindingDetail  implements java.io.Serializable {
    private BindingTemplate[] bindingTemplate;

    public BindingDetail() {
    }

    public BindingTemplate[] getBindingTemplate() {
        // Returns the live array rather than a copy, and null if nothing was set.
        return bindingTemplate;
    }

    public void setBindingTemplate(BindingTemplate[] bindingTemplate) {
        this.bindingTemplate = bindingTemplate;
    }

    public BindingTemplate getBindingTemplate(int i) {
        // Throws NullPointerException on a null array, and ArrayIndexOutOfBoundsException for an
        // index outside 0..length-1.
        return this.bindingTemplate[i];
    }

    public void setBindingTemplate(int i, BindingTemplate _value) {
        // Writes into the existing array only, so set the whole array first whenever the size
        // changes.
        this.bindingTemplate[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(BindingDetail.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "bindingDetail"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("bindingTemplate");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "bindingTemplate"));
        // The XML type is the same bindingTemplate name in the UDDI v3 namespace that
        // BindingTemplate's descriptor declares, so each nested template follows that class's
        // mapping.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "bindingTemplate"));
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
