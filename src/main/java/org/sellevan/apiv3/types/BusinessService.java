/*
 * Describes one service of a business, with names, descriptions, binding templates, a category
 * bag, XML signatures and two keys, as a bean that Axis maps to the UDDI v3 businessService type.
 * The static block registers serviceKey and businessKey as attributes and the other five
 * properties as child elements. The signature element is taken from the XML-DSig namespace rather
 * than the UDDI one. getSerializer and getDeserializer build Axis bean serializers around that
 * single descriptor, which is shared for the life of the class.
 */
package org.sellevan.apiv3.types;

import org.apache.axis.types.URI;
import org.w3.xmldsig.SignatureType;

/**
 * Full description of one service of a business.
 */
public class BusinessService  implements java.io.Serializable {
    /**
     * Array properties keep the caller's array itself, so edits made through a returned array
     * change this bean.
     */
    private Name[] name;

    private Description[] description;

    private BindingTemplates bindingTemplates;

    private CategoryBag categoryBag;

    /**
     * Uses the XML-DSig binding type, so each entry serializes as a Signature element in that
     * namespace.
     */
    private SignatureType[] signature;

    /**
     * Both keys are anyURI attributes. serviceKey names this service, and businessKey ties it to
     * its owning business.
     */
    private URI serviceKey;

    private URI businessKey;

    public BusinessService() {
    }

    public Name[] getName() {
        return name;
    }

    public void setName(Name[] name) {
        this.name = name;
    }

    /**
     * Indexed access has no checks: a null array gives NullPointerException and an index of length
     * or more gives ArrayIndexOutOfBoundsException.
     */
    public Name getName(int i) {
        return this.name[i];
    }

    /**
     * Overwrites in place without resizing, so the array must first be installed at full length
     * with setName(Name[]).
     */
    public void setName(int i, Name _value) {
        this.name[i] = _value;
    }

    public Description[] getDescription() {
        return description;
    }

    public void setDescription(Description[] description) {
        this.description = description;
    }

    public Description getDescription(int i) {
        return this.description[i];
    }

    public void setDescription(int i, Description _value) {
        this.description[i] = _value;
    }

    public BindingTemplates getBindingTemplates() {
        return bindingTemplates;
    }

    public void setBindingTemplates(BindingTemplates bindingTemplates) {
        this.bindingTemplates = bindingTemplates;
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
        return this.signature[i];
    }

    /**
     * Like the other indexed setters, it needs setSignature(SignatureType[]) to have supplied the
     * array first.
     */
    public void setSignature(int i, SignatureType _value) {
        this.signature[i] = _value;
    }

    public URI getServiceKey() {
        return serviceKey;
    }

    public void setServiceKey(URI serviceKey) {
        this.serviceKey = serviceKey;
    }

    public URI getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(URI businessKey) {
        this.businessKey = businessKey;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(BusinessService.class, true);

    static {
        // typeDesc must be declared before this block, which runs once at class load in textual
        // order.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "businessService"));
        // Two attribute descriptors are added, one per key, each with an empty namespace so the
        // attributes are unqualified.
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("serviceKey");
        attrField.setXmlName(new javax.xml.namespace.QName("", "serviceKey"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"));
        typeDesc.addFieldDesc(attrField);
        attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("businessKey");
        attrField.setXmlName(new javax.xml.namespace.QName("", "businessKey"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"));
        typeDesc.addFieldDesc(attrField);
        // Element descriptors run in the order name, description, bindingTemplates, categoryBag,
        // signature.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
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
        // bindingTemplates and categoryBag are single optional containers, so their descriptors
        // leave maxOccurs unset.
        elemField.setFieldName("bindingTemplates");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "bindingTemplates"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "bindingTemplates"));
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
        // The Java field signature maps to the element Signature in the XML-DSig namespace. The
        // names differ in case, so the XML name is set explicitly.
        elemField.setXmlName(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "Signature"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "SignatureType"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded maxOccurs lets several Signature elements map onto the array.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the live shared descriptor, not a copy.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        // mechType is ignored; a fresh serializer is created per call around the shared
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
        // The deserializer fills a new BusinessService through its setters, using the attribute
        // and element mapping in typeDesc.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
