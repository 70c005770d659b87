/*
 * Describes one contact, with person names, addresses and a use type, as a bean that Axis maps to
 * the UDDI v3 contact type. The static block makes useType a string attribute and the two arrays
 * repeated child elements. The serializer and deserializer returned by the factory methods all use
 * that one descriptor.
 */
package org.sellevan.apiv3.types;

/**
 * Contact person of a business entity.
 */
public class Contact  implements java.io.Serializable {
    /**
     * Both arrays are stored and returned by reference, so a caller's edits to a returned array
     * change this contact.
     */
    private PersonName[] personName;

    private Address[] address;

    /**
     * Written as the useType attribute of schema type string rather than as a child element.
     */
    private String useType;

    public Contact() {
    }

    public PersonName[] getPersonName() {
        return personName;
    }

    public void setPersonName(PersonName[] personName) {
        this.personName = personName;
    }

    /**
     * Has no checks: a null array gives NullPointerException, and with two names index 2 gives
     * ArrayIndexOutOfBoundsException.
     */
    public PersonName getPersonName(int i) {
        return this.personName[i];
    }

    /**
     * Overwrites in place and never resizes, so setPersonName(PersonName[]) must have supplied the
     * array.
     */
    public void setPersonName(int i, PersonName _value) {
        this.personName[i] = _value;
    }

    public Address[] getAddress() {
        return address;
    }

    public void setAddress(Address[] address) {
        this.address = address;
    }

    public Address getAddress(int i) {
        return this.address[i];
    }

    /**
     * Same rule as the other indexed setters: the address array must already exist with room for
     * index i.
     */
    public void setAddress(int i, Address _value) {
        this.address[i] = _value;
    }

    public String getUseType() {
        return useType;
    }

    public void setUseType(String useType) {
        this.useType = useType;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Contact.class, true);

    static {
        // The declaration of typeDesc sits above this block because Java runs static initializers
        // in textual order.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "contact"));
        // An empty namespace makes useType an unqualified attribute.
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("useType");
        attrField.setXmlName(new javax.xml.namespace.QName("", "useType"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attrField);
        // Element descriptors are added in the order personName, then address.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("personName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "personName"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "personName"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded maxOccurs with minOccurs 0 allows zero or more personName elements, one per
        // array entry.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("address");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "address"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "address"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the shared static descriptor itself.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        // mechType is unused; each call builds a new serializer from the caller's types and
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
