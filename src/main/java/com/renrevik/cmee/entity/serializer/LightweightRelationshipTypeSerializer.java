/*
 * Writes a RelationshipType's primary and secondary role ID lists as a <relationshipType> element
 * and reads those lists back into it. toXML returns an empty string when both lists are empty, and
 * it leaves the primary role out for unidirectional types. fromXML rebuilds both arrays from
 * whatever <ID> nodes exist under the given root. A missing role therefore becomes an empty array
 * rather than null.
 */
package com.renrevik.cmee.entity.serializer;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.db.DBconnection;
import com.renrevik.util.formatter.Formatter;

public class LightweightRelationshipTypeSerializer {
    /**
     * Compared with equals against getDirection, so the match is case-sensitive.
     */
    public static final String DIRECTION_UNIDIRECTIONAL     = "UNIDIRECTIONAL";
    
    public String toXML(RelationshipType pRelType, DBconnection pConn){        
        StringBuffer ret = new StringBuffer();
        String newline   = "\r\n";        
        
        // Example: a unidirectional type with primary IDs [5] and no secondary IDs passes this
        // test. It still writes a <relationshipType> element, but with no role children, because
        // the primary role is skipped below.
        if (pRelType.getPrimaryIDs().length > 0 || pRelType.getSecondaryIDs().length > 0){
            ret.append("<relationshipType name=\"" + Formatter.formatForXML(pRelType.getName()) + "\" ID=\"").append(pRelType.getID()).append("\"");                    
            ret.append(">").append(newline);                        
    
            // For unidirectional types only the secondary role is written, so loading that output
            // back gives an empty primary array.
            if (!pRelType.getDirection().equals(DIRECTION_UNIDIRECTIONAL)){
                Long[] lPrimaryIDs = pRelType.getPrimaryIDs();
                if( lPrimaryIDs.length > 0 ){
                    ret.append("    <primaryRole>"+newline);
                    for( int i = 0; i < lPrimaryIDs.length; i++ ){
                        ret.append("      <ID>" + lPrimaryIDs[i] + "</ID>"+newline);
                    }
                    ret.append("    </primaryRole>"+newline);
                }            
            }
            
            Long[] lSecondaryIDs = pRelType.getSecondaryIDs();
            if( lSecondaryIDs.length > 0 ){
                ret.append("    <secondaryRole>"+newline);
                for( int i = 0; i < lSecondaryIDs.length; i++ ){
                    ret.append("      <ID>" + lSecondaryIDs[i] + "</ID>"+newline);
                }
                ret.append("    </secondaryRole>"+newline);
            }
            
            // Close the tag          
            ret.append("</relationshipType>").append(newline);
        }
        
        return ret.toString();
    }
    
    public boolean fromXML(RelationshipType pRelType, XQLTool xql, String pRoot) throws Exception {
             
        // pRoot is joined directly to "primaryRole/ID", so it must end with a slash. The array is
        // sized from the node count and filled by zero-based index, so two ID nodes give indexes 0
        // and 1.
        Long[] lPrimaryIDs = new Long[xql.getNodeCount(pRoot+"primaryRole/ID")];
        for( int i=0; i < xql.getNodeCount(pRoot+"primaryRole/ID"); i++){
            lPrimaryIDs[i] = new Long(xql.getLong(pRoot+"primaryRole/ID[" + i + "]"));
        }
        pRelType.setPrimaryIDs(lPrimaryIDs);
        
        Long[] lSecondaryIDs = new Long[xql.getNodeCount(pRoot+"secondaryRole/ID")];
        for( int i=0; i < xql.getNodeCount(pRoot+"secondaryRole/ID"); i++){
            lSecondaryIDs[i] = new Long(xql.getLong(pRoot+"secondaryRole/ID[" + i + "]"));
        }
        pRelType.setSecondaryIDs(lSecondaryIDs);

            return true;
        }
    
    public static void main(String[] args) {

    }
}
