/*
 * Holds a full business record and describes to Axis how it maps to the businessEntity type. Three
 * strings, businessKey, operator and authorizedName, become unqualified attributes. The rest
 * become optional child elements in the UDDI namespace: name and description repeat and are backed
 * by arrays, while discoveryURLs, contacts, businessServices, identifierBag and categoryBag are
 * each a single nested bean. The one static typeDesc is handed to every serializer and
 * deserializer the factories create, so both directions use the same seven elements and three
 * attributes. BusinessDetail and BusinessEntityExt embed this class, so changes here show in both.
 */
package org.sellevan.apiv2.types;

/**
 * Full description of a business or organisation.
 */
public class BusinessEntity  implements java.io.Serializable {
    /**
     * A single optional child; null leaves the discoveryURLs element out.
     */
    private DiscoveryURLs discoveryURLs;

    /**
     * Backs the repeated name elements and can hold several names. Null or an empty array means
     * none.
     */
    private Name[] name;

    private Description[] description;

    private Contacts contacts;

    private BusinessServices businessServices;

    private IdentifierBag identifierBag;

    private CategoryBag categoryBag;

    private String businessKey;

    private String operator;

    private String authorizedName;

    public BusinessEntity() {
    }

    public DiscoveryURLs getDiscoveryURLs() {
        return discoveryURLs;
    }

    public void setDiscoveryURLs(DiscoveryURLs discoveryURLs) {
        this.discoveryURLs = discoveryURLs;
    }

    public Name[] getName() {
        return name;
    }

    public void setName(Name[] name) {
        this.name = name;
    }

    /**
     * Indexed read. It throws NullPointerException while name is null, and
     * ArrayIndexOutOfBoundsException for i below 0 or at least name.length, for example i = 1 on a
     * one-name array.
     */
    public Name getName(int i) {
        return this.name[i];
    }

    /**
     * Writes one slot in place and never resizes, so the array must first be sized through
     * setName.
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

    /**
     * Same indexing rules as getName(int): the array must be set and i must be in range.
     */
    public Description getDescription(int i) {
        return this.description[i];
    }

    /**
     * Replaces an existing slot only; the array length stays fixed.
     */
    public void setDescription(int i, Description _value) {
        this.description[i] = _value;
    }

    public Contacts getContacts() {
        return contacts;
    }

    public void setContacts(Contacts contacts) {
        this.contacts = contacts;
    }

    /**
     * Nested services container, written as a whole businessServices element through that class's
     * own mapping.
     */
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

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getAuthorizedName() {
        return authorizedName;
    }

    public void setAuthorizedName(String authorizedName) {
        this.authorizedName = authorizedName;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(BusinessEntity.class, true);

    static {
        // Runs after the typeDesc field initializer because static initializers execute in source
        // order.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "businessEntity"));
        // The key and name strings are attributes in the empty namespace, so they sit unqualified
        // on the businessEntity start tag.
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("businessKey");
        attrField.setXmlName(new javax.xml.namespace.QName("", "businessKey"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attrField);
        attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("operator");
        attrField.setXmlName(new javax.xml.namespace.QName("", "operator"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attrField);
        attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("authorizedName");
        attrField.setXmlName(new javax.xml.namespace.QName("", "authorizedName"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attrField);
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("discoveryURLs");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "discoveryURLs"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "discoveryURLs"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // name and description are the only repeated elements here; both are unbounded and map
        // onto arrays.
        elemField.setFieldName("name");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "name"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "name"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("description");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "description"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "description"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // contacts, businessServices, identifierBag and categoryBag set no unbounded maximum, so
        // each occurs at most once. A null property is omitted.
        elemField.setFieldName("contacts");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "contacts"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "contacts"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("businessServices");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "businessServices"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "businessServices"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("identifierBag");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "identifierBag"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "identifierBag"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("categoryBag");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "categoryBag"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "categoryBag"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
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
        // Builds a new serializer per call over the shared typeDesc; mechType is not used.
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
        // The bean deserializer creates an empty instance through the public no-argument
        // constructor, then sets properties according to the same typeDesc.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
