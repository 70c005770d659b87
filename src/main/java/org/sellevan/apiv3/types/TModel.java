/*
 * Models a tModel for Axis XML mapping. It holds a single name, repeatable description,
 * overviewDoc and signature elements, optional identifier and category bags, and the tModelKey and
 * deleted values carried as attributes. Plain getters and setters hold the state, and each array
 * property also has indexed accessors that read or write one slot of the stored array. A static
 * TypeDesc built at class load records, for each property, whether it is an attribute or an
 * element, plus its XML name and type. The factory methods give that shared descriptor to a new
 * BeanSerializer or BeanDeserializer on each call.
 */
package org.sellevan.apiv3.types;

import org.apache.axis.types.URI;
import org.w3.xmldsig.SignatureType;

/**
 * Technical model: a reusable concept such as an interface or a taxonomy.
 */
public class TModel  implements java.io.Serializable {
    /**
     * Only one name is held, unlike description, and its element descriptor below sets no
     * unbounded maxOccurs.
     */
    private Name name;

    private Description[] description;

    private OverviewDoc[] overviewDoc;

    private IdentifierBag identifierBag;

    private CategoryBag categoryBag;

    /**
     * Entries use the xmldsig SignatureType, so they belong to a different XML namespace from the
     * rest of this type.
     */
    private SignatureType[] signature;

    private URI tModelKey;

    /**
     * A Boolean object rather than a primitive, so it can stay null when no value was set instead
     * of always holding false.
     */
    private Boolean deleted;

    public TModel() {
    }

    public Name getName() {
        return name;
    }

    public void setName(Name name) {
        this.name = name;
    }

    public Description[] getDescription() {
        // Returns the stored array without copying. An unset field gives null, not an empty array.
        return description;
    }

    public void setDescription(Description[] description) {
        this.description = description;
    }

    public Description getDescription(int i) {
        // Throws NullPointerException before any description array is set, and
        // ArrayIndexOutOfBoundsException for an i outside its bounds.
        return this.description[i];
    }

    public void setDescription(int i, Description _value) {
        // Only overwrites an existing slot. With a 3-element array, i may be 0 to 2, and i = 3
        // throws rather than growing the array.
        this.description[i] = _value;
    }

    public OverviewDoc[] getOverviewDoc() {
        return overviewDoc;
    }

    public void setOverviewDoc(OverviewDoc[] overviewDoc) {
        this.overviewDoc = overviewDoc;
    }

    public OverviewDoc getOverviewDoc(int i) {
        // Follows the same rules as the other indexed getters: a null array or an out-of-range i
        // throws.
        return this.overviewDoc[i];
    }

    public void setOverviewDoc(int i, OverviewDoc _value) {
        this.overviewDoc[i] = _value;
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
        // Follows the same rules as the other indexed getters: a null array or an out-of-range i
        // throws.
        return this.signature[i];
    }

    public void setSignature(int i, SignatureType _value) {
        this.signature[i] = _value;
    }

    public URI getTModelKey() {
        return tModelKey;
    }

    public void setTModelKey(URI tModelKey) {
        this.tModelKey = tModelKey;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(TModel.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "tModel"));
        // Field names are the property names java.beans.Introspector gives the getters, so
        // getTModelKey is the property TModelKey; the XML names keep their own case.
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("TModelKey");
        attrField.setXmlName(new javax.xml.namespace.QName("", "tModelKey"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"));
        typeDesc.addFieldDesc(attrField);
        attrField = new org.apache.axis.description.AttributeDesc();
        // Both attributes use the empty namespace, while every element registered below is
        // qualified with a namespace.
        attrField.setFieldName("deleted");
        attrField.setXmlName(new javax.xml.namespace.QName("", "deleted"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        typeDesc.addFieldDesc(attrField);
        // Element descriptors are added in the order name, description, overviewDoc,
        // identifierBag, categoryBag, signature. The Axis bean serializer follows the descriptor
        // order for child elements, so reordering these blocks changes the element order on the
        // wire.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("name");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "name"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "name"));
        elemField.setMinOccurs(0);
        // minOccurs 0 lets name be missing, and nillable false marks it as never sent with
        // xsi:nil.
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("description");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "description"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "description"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded maxOccurs maps the description array to repeated description elements.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("overviewDoc");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "overviewDoc"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "overviewDoc"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setMaxOccursUnbounded(true);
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
        // The XML name is Signature, with a capital S, in the xmldsig namespace, while the bean
        // property stays signature. Here the field name and the XML name differ in both case and
        // namespace.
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
        // Returns the one shared descriptor rather than a copy, so any change made to it reaches
        // every serializer built afterwards.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        // Builds a new serializer on each call around the static descriptor. The Java and XML
        // types come from the caller, not from this class.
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
