/*
 * Wraps a repeatable list of address lines for Axis bean serialization. The array property maps to
 * zero or more addressLine elements in the UDDI v3 namespace. The factory methods give Axis a bean
 * serializer and deserializer, both driven by the shared type descriptor.
 */
package org.sellevan.apiv3.types;

/**
 * Postal address of a contact, as a list of address lines.
 */
public class Address  implements java.io.Serializable {
    private AddressLine[] addressLine;

    public Address() {
    }

    public AddressLine[] getAddressLine() {
        // Returns the stored array itself, so changes made through it show up in this object; it
        // is null when no lines were set.
        return addressLine;
    }

    public void setAddressLine(AddressLine[] addressLine) {
        this.addressLine = addressLine;
    }

    public AddressLine getAddressLine(int i) {
        // Indexed access with no null or bounds check: a null array throws NullPointerException,
        // and an index outside 0..length-1 throws ArrayIndexOutOfBoundsException.
        return this.addressLine[i];
    }

    public void setAddressLine(int i, AddressLine _value) {
        // Replaces one slot only; the array must already exist at the needed length, because this
        // never creates or grows it.
        this.addressLine[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Address.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "address"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("addressLine");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "addressLine"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "addressLine"));
        // Min 0 together with an unbounded max lets the list be empty or any length; an empty
        // address simply has no addressLine children.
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
