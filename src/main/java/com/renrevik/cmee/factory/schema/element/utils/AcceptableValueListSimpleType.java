/*
 * Turns an editor node that names an acceptable-value list into a global xs:simpleType restricting
 * strings to that list's values. The constructor reads the node's attributes and derives the type
 * name. toSchema then loads the list through the factory and writes the type into the schema only
 * if no type of that name exists yet, so elements sharing a list share one type.
 */
package com.renrevik.cmee.factory.schema.element.utils;

import com.renrevik.cmee.entity.acceptablevalue.AcceptableValue;
import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.cmee.factory.IAcceptableValueFactory;
import com.renrevik.cmee.factory.schema.AssetSchema;
import com.renrevik.cmee.factory.schema.GlobalSimpleType;
import com.renrevik.db.DBconnection;
import com.renrevik.util.XMLElement;
import com.renrevik.util.formatter.Formatter;

import org.w3c.dom.Node;

public class AcceptableValueListSimpleType {
    
    IAcceptableValueFactory factory = null;
    String                  AcceptableValueListId = null;
    String                  name = null;
    boolean                 required = false;
    
    public AcceptableValueListSimpleType( Node n, IAcceptableValueFactory factory ) {
        XMLElement elem = new XMLElement();
        elem.setNode( n );
        this.factory = factory;
        // Boolean.valueOf is true only for the text true in any letter case, so a missing or
        // different value leaves the element optional.
        this.required = Boolean.valueOf(elem.getAttrValue( "required" )).booleanValue();
        this.AcceptableValueListId  = elem.getAttrValue( "acceptable-values-id" );
        if( AcceptableValueListId != null ) {
            // For acceptable-values-id 42 the type is named AcceptableValueList_42; without the
            // attribute, name stays null and foundAcceptableValueList reports false.
            name = "AcceptableValueList_" + AcceptableValueListId;        
        }
    }
    
    public void toSchema( DBconnection pConn, AssetSchema schema ) throws Exception {
        
        // if the global simple type does not exist then create it
        if( !schema.GlobalSimpleTypeExists( name ) ) {
            AcceptableValueList list = factory.get(pConn,Long.parseLong(AcceptableValueListId));
            GlobalSimpleType gst = schema.newGlobalSimpleType( name );
            gst.setName( name );
            gst.append( "<xs:restriction base=\"xs:string\">" );            
            AcceptableValue[] item = list.getAcceptableValues();
            for( int i=0; i<item.length; i++ ) {
                gst.append( "<xs:enumeration value=\""+ Formatter.formatForXML(item[i].getValue()) + "\"/>" );
            }
            // if this element is not required then it means it can be empty
            if( !required ) {
                // An empty enumeration lets an optional element hold an empty string; for list
                // values A and B the allowed set becomes A, B and the empty string.
                gst.append( "<xs:enumeration value=\"\"/>" ); 
            }
            gst.append( "</xs:restriction>" );
        }
    } // end toSchema

    public String getName(){
        return name;
    }
    
    public boolean foundAcceptableValueList() {
        return AcceptableValueListId != null;
    }
}
