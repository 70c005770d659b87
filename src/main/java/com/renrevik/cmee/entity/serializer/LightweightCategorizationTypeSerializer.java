/*
 * Writes the categorizations an asset holds for one categorization type as a <categorizationType>
 * element, with one empty <categorization> child per entry and CRLF line ends. The asset's
 * categorization map is looked up by the type's ID boxed as a Long. When that lookup finds no
 * list, or an empty list, the result is an empty string, so callers can append it without
 * checking.
 */
package com.renrevik.cmee.entity.serializer;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.db.DBconnection;
import com.renrevik.util.formatter.Formatter;

import java.util.Iterator;
import java.util.List;

public class LightweightCategorizationTypeSerializer {

    public String toXML(CategorizationType pCatType, Asset pAsset, DBconnection pConn){        
        StringBuffer ret = new StringBuffer();
        String newline   = "\r\n";        
        
        // The key is a Long built from the type ID, so it matches an entry stored under a Long of
        // the same value; the list is expected to hold Categorization objects.
        List localCats = (List)pAsset._getCategorizations().get(new Long(pCatType.getID()));
        if((localCats != null) && !localCats.isEmpty()) {
            ret.append("<categorizationType");
            ret.append(" ID=\"").append(pCatType.getID()).append("\"");                    
            // The name attribute is escaped with Formatter.formatForXML, while the numeric ID is
            // written as is.
            ret.append(" name=\"").append(Formatter.formatForXML(pCatType.getName())).append("\"");
            
            // End the tag   
            ret.append(">").append(newline);
                        
            // for each local categorization create a tag
            Iterator localCatsIter = localCats.iterator();
            while(localCatsIter.hasNext()) {
                Categorization cat = (Categorization)localCatsIter.next();
                ret.append("<categorization name=\"" + Formatter.formatForXML(cat.getName()) + "\" ID=\"").append(cat.getID()).append("\"/>").append(newline);
            }
        
            // Close the tag          
            ret.append("</categorizationType>").append(newline);
        }
        
        return ret.toString();
    }
    
    public boolean fromXML(CategorizationType pCatType, String pXML, String pRoot) throws Exception {
        XQLTool xql = new XQLTool();
        xql.setXML(pXML);
            return true;      
    }
     
	public static void main(String[] args) {

	}
}
