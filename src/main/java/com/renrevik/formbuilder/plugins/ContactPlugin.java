/*
 * Renders every contact under the given node as one HTML table row each, inside a wrapping row and
 * table. Each contact field is read from its own child element and treated as absent when blank,
 * and only present fields are written, HTML-escaped, in a fixed order: type, name with e-mail,
 * company, phone, fax, street lines, then a city/state/zip line. The finished markup is appended
 * to the ret buffer only when at least one contact node exists, and getHTMLValue returns that
 * buffer, so output from repeated setNode calls accumulates.
 */
package com.renrevik.formbuilder.plugins;

import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;
import com.renrevik.util.formatter.Formatter;

import org.w3c.dom.Node;

public class ContactPlugin extends AbstractPlugin {
    Node node = null;
    StringBuffer ret = new StringBuffer();

    public void setNode(DBconnection pConn, XQLTool xql, String node) {
        Formatter formatter = new Formatter();
        StringBuffer myret = new StringBuffer();
        boolean dataToDisplay = false;
        // The wrapper is built in a separate buffer first so it can be dropped when there are no
        // contacts.
        myret.append("<tr><td valign=\"top\" colspan=\"2\">");
        myret.append("<table>");
        int contactCount = xql.getNodeCount(node+"/contact");
        
        for (int x = 0; x < contactCount; x++) {
            String subnode = node + "/contact["+x+"]";
            String name = xql.getString(subnode+"/contact-name");
            // Blank strings become null so each later check is a single null test.
            if (name.equals(""))
                name = null;
            String type = xql.getString(subnode+"/contact-type");
            if (type.equals(""))
                type = null;
            String company = xql.getString(subnode+"/contact-company");
            if (company.equals(""))
                company = null;        
            String email = xql.getString(subnode+"/contact-email");
            if (email.equals(""))
                email = null;
            String phone = xql.getString(subnode+"/contact-phonenumber");
            if (phone.equals(""))
                phone = null;
            String fax = xql.getString(subnode+"/contact-faxnumber");
            if (fax.equals(""))
                fax = null;            
            String street1 = xql.getString(subnode+"/contact-street1");
            if (street1.equals(""))
                street1 = null;
            String street2 = xql.getString(subnode+"/contact-street2");
            if (street2.equals(""))
                street2 = null;
            String city = xql.getString(subnode+"/contact-city");
            if (city.equals(""))
                city = null;
            String state = xql.getString(subnode+"/contact-state");
            if (state.equals(""))
                state = null;
            String zip = xql.getString(subnode+"/contact-zip");
            if (zip.equals(""))
                zip = null;
            
            // Each contact is built in its own buffer and appended to the wrapper in document
            // order.
            StringBuffer contact = new StringBuffer();
            contact.append("<tr><td>");
            if(type != null)
            {    
                contact.append("<span class=\"bold\">").append(Formatter.formatForHTML(type)).append("</span><br>");
            }
            
            if(name != null){
            contact.append("<span class=\"site\">")
            	.append(Formatter.formatForHTML(name)).append("</span>");
            }
            
            if (email != null)
            {
            	// A space separates the name from the parenthesised mailto link only when a name
            	// precedes it; an e-mail alone starts the line with the parenthesis.
            	if (name!=null) {
            		contact.append(" ");
            	}
                contact.append("(")
            	.append("<span class=\"site\">")
                    .append("<a href=\"mailto:").append(Formatter.formatForHTML(email)).append("\">")
                    .append(Formatter.formatForHTML(email)).append("</a>")
                    .append("</span>")
                    .append(")");
            }
            // One line break closes the name/e-mail line whenever either part was written.
            if(name != null||email != null) {
                contact.append("</br>");
            }
            if (company!=null){
                contact.append("<span class=\"site\">")
                    .append(Formatter.formatForHTML(company)).append("</span><br>");
            }
            if(phone != null)
            {   
                contact.append("<span class=\"site\">")
                    .append(Formatter.formatForHTML(phone)).append(" (Phone)").append("</span><br>");
            }
            if(fax != null)
            {         
                contact.append("<span class=\"site\">").append(Formatter.formatForHTML(fax)).append(" (Fax)").append("</span><br>");
            }
            if(street1!=null) {
                contact.append("<span class=\"site\">").append(Formatter.formatForHTML(street1)).append("</span><br>");
            }
            if(street2!= null) {
                contact.append("<span class=\"site\">").append(Formatter.formatForHTML(street2)).append("</span><br>");
            }
            if(city!= null) {
            contact.append("<span class=\"site\">").append(Formatter.formatForHTML(city)).append("</span>");
            }
            // City, state and zip share one line with separators only between present parts:
            // Springfield, IL and 62701 give Springfield, IL  62701 with a comma and two spaces,
            // while a zip alone gets no leading space.
            if(state != null) { if(city != null) {
            contact.append(", "); }
            contact.append("<span class=\"site\">").append(Formatter.formatForHTML(state)).append("</span>");
            }
            if(zip != null) { if(city != null || state != null) {
            contact.append("  "); }
            contact.append("<span class=\"site\">").append(Formatter.formatForHTML(zip)).append("</span>"); }
            if(city != null || state != null || zip != null) {
            contact.append("<br>"); }
            // Every contact ends with an extra break, giving a blank gap between contacts.
            contact.append("<br>");
            contact.append("</td></tr>");
            // Set for each contact node, even one whose fields are all blank, so the wrapper is
            // kept whenever contactCount is above zero.
            dataToDisplay = true;
            myret.append(contact.toString());
        }
        myret.append("</table>");
        myret.append("</td></tr>");
        if(dataToDisplay) {
            ret.append(myret.toString());
        }
    }

    public String getHTMLValue() {
        return ret.toString();
    }
}
