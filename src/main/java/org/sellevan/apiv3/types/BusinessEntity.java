/*
 * Models a full business record for Axis bean serialization. businessKey is the only attribute, an
 * unqualified anyURI, and everything else is an optional child element; name, description and
 * signature can repeat. The static block builds a shared descriptor of one attribute followed by
 * eight elements, and both factory methods hand it to a new BeanSerializer or BeanDeserializer.
 * Nested values such as Contacts, BusinessServices, IdentifierBag and CategoryBag have types of
 * their own, so writing an entity recurses into each of them.
 */
package org.sellevan.apiv3.types;

import org.apache.axis.types.URI;
import org.w3.xmldsig.SignatureType;

/**
 * Full description of a business or organisation.
 */
public class BusinessEntity  implements java.io.Serializable {
    /**
     * At most one discoveryURLs element maps here; the field is null when that element is absent.
     */
    private DiscoveryURLs discoveryURLs;

    /**
     * Any number of name elements; the array is kept as given, not copied.
     */
    private Name[] name;

    private Description[] description;

    /**
     * This field, like businessServices, identifierBag and categoryBag below, holds one optional
     * nested object and is null when it is not present.
     */
    private Contacts contacts;

    private BusinessServices businessServices;

    private IdentifierBag identifierBag;

    private CategoryBag categoryBag;

    private SignatureType[] signature;

    /**
     * The key is an Axis URI, which matches the anyURI type declared by its attribute descriptor.
     */
    private URI businessKey;

    public BusinessEntity() {
    }

    public DiscoveryURLs getDiscoveryURLs() {
        return discoveryURLs;
    }

    public void setDiscoveryURLs(DiscoveryURLs discoveryURLs) {
        this.discoveryURLs = discoveryURLs;
    }

    public Name[] getName() {
        // Returns the stored array itself, so edits made through it change this entity; the result
        // is null when unset.
        return name;
    }

    public void setName(Name[] name) {
        this.name = name;
    }

    public Name getName(int i) {
        // No null or bounds check: a null array throws NullPointerException, and an index outside
        // 0..length-1 throws ArrayIndexOutOfBoundsException.
        return this.name[i];
    }

    public void setName(int i, Name _value) {
        // Overwrites an existing slot; it never creates or grows the array.
        this.name[i] = _value;
    }

    public Description[] getDescription() {
        return description;
    }

    public void setDescription(Description[] description) {
        this.description = description;
    }

    public Description getDescription(int i) {
        // Follows the same rules as the indexed name accessor: the description array must exist
        // and must contain index i.
        return this.description[i];
    }

    public void setDescription(int i, Description _value) {
        this.description[i] = _value;
    }

    public Contacts getContacts() {
        return contacts;
    }

    public void setContacts(Contacts contacts) {
        this.contacts = contacts;
    }

    public BusinessServices getBusinessServices() {
        return businessServices;
    }

    public void setBusinessServices(BusinessServices businessServices) {
        this.businessServices = businessServices;
    }

    public IdentifierBag getIdentifierBag() {
        return identifierBag;
    }

    public void setIdentifierBag(IdentifierBag identifierBag) {
        this.identifierBag = identifierBag;
    }

    public CategoryBag getCategoryBag() {
        return categoryBag;
    }

    public void setCategoryBag(CategoryBag categoryBag) {
        this.categoryBag = categoryBag;
    }

    public SignatureType[] getSignature() {
        return signature;
    }

    public void setSignature(SignatureType[] signature) {
        this.signature = signature;
    }

    public SignatureType getSignature(int i) {
        // Indexed signature access follows the same rules, so set the whole array before using it.
        return this.signature[i];
    }

    public void setSignature(int i, SignatureType _value) {
        this.signature[i] = _value;
    }

    public URI getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(URI businessKey) {
        this.businessKey = businessKey;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(BusinessEntity.class, true);

    static {
        // Runs after typeDesc is assigned above it, because static initializers run in text order;
        // putting this block first would make it use a null descriptor.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "businessEntity"));
        // The key is added as an attribute with an empty namespace, so it appears unqualified on
        // the businessEntity element.
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("businessKey");
        attrField.setXmlName(new javax.xml.namespace.QName("", "businessKey"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"));
        typeDesc.addFieldDesc(attrField);
        // Every element descriptor below sets min 0 and nillable false, so each child may be left
        // out but is not written as nil; only name, description and signature add an unbounded
        // max.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("discoveryURLs");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "discoveryURLs"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "discoveryURLs"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        // elemField is reassigned to a new descriptor before each element, because altering a
        // descriptor that was already added would change the mapping it registered.
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("name");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "name"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "name"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("description");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "description"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "description"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("contacts");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "contacts"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "contacts"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("businessServices");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "businessServices"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "businessServices"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("identifierBag");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "identifierBag"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "identifierBag"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("categoryBag");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "categoryBag"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "categoryBag"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("signature");
        // The signature property maps to Signature, of type SignatureType, in the xmldsig
        // namespace; it is the only element here outside urn:uddi-org:api_v3.
        elemField.setXmlName(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "Signature"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "SignatureType"));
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
        // A new serializer is built on each call from the caller's Java and XML types plus the
        // shared descriptor, so edits to the static block reach every entity that is written.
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
        // The deserializer matches the businessKey attribute and each child element back to its
        // property through the same descriptor.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
