/*
 * Wraps a list of contacts as repeated contact elements inside one contacts element. The static
 * TypeDesc declares that single optional, unbounded element. The static factory methods give it to
 * Axis bean (de)serializers.
 */
package org.sellevan.apiv2.types;

/**
 * Container for the contacts of a business entity.
 */
public class Contacts  implements java.io.Serializable {
    /**
     * Array order is kept. Null or zero length produces an empty contacts element.
     */
    private Contact[] contact;

    public Contacts() {
    }

    public Contact[] getContact() {
        return contact;
    }

    public void setContact(Contact[] contact) {
        this.contact = contact;
    }

    /**
     * Throws NullPointerException when contact is null and ArrayIndexOutOfBoundsException for an
     * index outside the array.
     */
    public Contact getContact(int i) {
        return this.contact[i];
    }

    /**
     * Writes into an existing slot only. Replace the whole array to change its length.
     */
    public void setContact(int i, Contact _value) {
        this.contact[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Contacts.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "contacts"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("contact");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "contact"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "contact"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded maxOccurs turns the array into repeated sibling elements. A null entry is not
        // written as nil because nillable is false.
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
        // The mechType argument is ignored. Each serializer made here shares the static typeDesc.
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
