package com.renrevik.cmee.factory.schema.element;

import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.db.DBconnection;
import com.renrevik.util.XMLElement;

import org.w3c.dom.Node;

/**
 * This class will implement a class to convert a single-value PSI field to a schema element representation.
 */
public class SingleValueElement extends SchemaElement {
    private int maxLength = 0;

    /**
     * Takes a PSI node and converts it to it's xml schema notation
     * @param n
     */
    public SingleValueElement(Node n) {
        super();
        setElementName( getEndOfXmlMapping(n) );
        XMLElement elem = new XMLElement();
        elem.setNode(n);
        // max-length must be present and parse as an int, or the constructor throws
        // NumberFormatException.
        maxLength = Integer.parseInt(elem.getAttrValue( "max-length" ));
    }
    
    
    /**
     * This is the constructor for constructing the object manually. 
     * @param maxLength
     */
    public SingleValueElement(int maxLength) {
        // This constructor leaves the element name null. Set it before toSchema, or the name is
        // written as the text null.
        super();
        this.maxLength = maxLength;
    }
    
    
    /**
     * This method will convert this node into it's schema notation.
     */
    public void toSchema(DBconnection pConn, AssetSchema schema) {
        schema.append( "   <xs:element name=\"" + getElementName() + "\" >\n" );
        schema.append( "       <xs:simpleType>\n" );
        schema.append( "         <xs:restriction base=\"xs:string\">\n" );
        // Instance strings longer than maxLength characters fail validation. With the default of
        // 0, only the empty string passes.
        schema.append( "           <xs:maxLength value=\"" + getMaxLength() + "\"/>\n" );
        schema.append( "         </xs:restriction>\n" );
        schema.append( "       </xs:simpleType>\n" );
        schema.append("   </xs:element>\n");
    }

    
    
    /**
     * This accessor will return the maxLength field.
     * @return maxLength (int)
     */
    public int getMaxLength() {
        return maxLength;
    }


    /**
     * This mutator will set the maxLength field.
     * @param maxLength (int)
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

}
