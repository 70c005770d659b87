/*
 * Form plugin that lists an asset's related assets in a multi-select HTML control and turns the
 * submitted selections back into relationship data on an asset. loadValue turns each element child
 * of a definition element into a RelationshipType and stores them in relationshipTypes, which
 * printHTMLControl then reads, so loadValue must run first. Each option value has the form
 * "assetId;s<typeId>" or "assetId;p<typeId>". The three-argument saveValue splits that same format
 * apart to rebuild per-type primary and secondary lists, then hands them to the asset.
 */
package com.renrevik.cmee.formbuilder.plugin;

import com.quanevik.xml.TextNode;
import com.quanevik.xml.XQLHelper;
import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.RelationshipFactory;
import com.renrevik.cmee.formbuilder.FormElement;
import com.renrevik.cmee.util.MultipartMimeDecoder;
import com.renrevik.db.DBconnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *  A plugin that allows asset authors to manage an asset's relationships
 *   with other assets.
 *
 */
public class RelationshipPlugin extends FormElement
{
	Element element;
	/**
	 * Filled by loadValue in the document order of the definition's element children; null until
	 * then.
	 */
	RelationshipType relationshipTypes[];


	public void saveValue(ServletRequest request) throws Exception
	{
	}

	public void saveValue(MultipartMimeDecoder decoder) throws Exception
	{
	}

    /**
     *  Persists the relationships that have been defined in the supplied
     *   form data along with the asset.
     */
	public void saveValue(DBconnection pConn, MultipartMimeDecoder decoder, Asset asset) throws Exception
	{
		// Caches each RelationshipType by its id, so several tokens naming the same type add their
		// assets to one shared instance instead of each fetching a fresh one.
		HashMap relMap = new HashMap(); // key is the Long relationship id
		
		String relationships = decoder.getField("relationships");
		// For a field value "12;s3,15;p3" the loop sees two tokens that both name type 3. Asset 12
		// goes to that type's secondary list, asset 15 to its primary list, and the map ends with
		// one entry.
		StringTokenizer st = new StringTokenizer(relationships,","); // each named relationship is separated by a comma
		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			StringTokenizer breakup = new StringTokenizer(token,";"); // the format is assetid followed by semicolon followed by relid
			// A token without a semicolon makes the second nextToken call throw
			// NoSuchElementException, and a non-numeric asset id makes parseLong throw
			// NumberFormatException.
			String assetID = breakup.nextToken();
			Asset relAsset = AssetFactory.getInstance().get(pConn, Long.parseLong(assetID));
			String relType = breakup.nextToken();
			// substring(1) drops the first character whatever it is, so "s3" and "p3" both give
			// type id 3.
			long relTypeID = Long.parseLong(relType.substring(1)); //removes the "p" / "s"
 
			RelationshipType type = relMap.containsKey(new Long(relTypeID))
									?(RelationshipType)relMap.get(new Long(relTypeID))
									:RelationshipFactory.getInstance().getRelationshipType(pConn, relTypeID);
			// A prefix other than "p" or "s" still loads and stores the type but adds the asset to
			// neither list.
			if (relType.startsWith("p"))
				type._getPrimaryList(pConn).add(relAsset);
			else if (relType.startsWith("s"))
				type._getSecondaryList(pConn).add(relAsset);

			relMap.put(new Long(relTypeID), type);
		}

		// The asset receives the whole map, keyed by Long type id, in one call after every token
		// has been parsed.
		asset._setRelationshipTypes(relMap);
	}

    /**
     *  Loads the definitions of the relationships themselves against which
     *   relationships will be created.
     */
	public void loadValue(Element data) throws Exception
	{
		this.element = data;
		NodeList kids = data.getChildNodes();

		ArrayList rels = new ArrayList();
		// Only element children are used; text and comment nodes, such as whitespace between
		// elements, are skipped.
		for (int i=0; i<kids.getLength(); i++)
		{
			if (kids.item(i) instanceof org.w3c.dom.Element)
			{
				RelationshipType type = new RelationshipType();
				XQLTool xql = new XQLTool();
				// Each child is serialized on its own into a fresh XQLTool, so its paths start at
				// that child as root; for a child named <rel>, fromXML reads under "/rel/".
				xql.setXML(XQLHelper.serialize((Element)kids.item(i)));
			  	type.fromXML(xql, "/" + kids.item(i).getNodeName() + "/");
			  	rels.add(type);
			}
		}
		relationshipTypes = (RelationshipType[])rels.toArray(new RelationshipType[rels.size()]);
	}

    public void printHTMLControl(DBconnection pConn, JspWriter out) throws Exception
    {
        out.println("<table width=\"100%\"><tr><td valign=top>");
        out.println("<select name=\"relationships\" multiple=\"true\">");
        boolean hasRelationships = false;
        // relationshipTypes must already be set by loadValue; a null array makes this length
        // access throw NullPointerException.
        for (int i=0; i<relationshipTypes.length; i++)
        {
            List lSecondaryList = relationshipTypes[i]._getSecondaryList(pConn);
            for (int j=0; j<lSecondaryList.size(); j++)
            {
                hasRelationships = true;
                // The value joins the asset id and the type id with an "s" prefix, which is the
                // format saveValue parses.
                out.println("<option value=\""+((Asset)lSecondaryList.get(j)).getID()+";s"+relationshipTypes[i].getID()+"\">");
                out.println(TextNode.escapeCharacters(((Asset)lSecondaryList.get(j)).getLongName())+" ["+relationshipTypes[i].getDisplaySecondary()+"]</option>");
            }
            // When a type's primary and secondary display labels are equal, only the secondary
            // list is shown, so each related asset appears once with that label instead of twice.
            if (!relationshipTypes[i].getDisplaySecondary().equals(relationshipTypes[i].getDisplayPrimary()))
            {
                List lPrimaryList = relationshipTypes[i]._getPrimaryList(pConn);
                for (int j=0; j<lPrimaryList.size(); j++)
                {
                    hasRelationships = true;
                    out.println("<option value=\""+((Asset)lPrimaryList.get(j)).getID()+";p"+relationshipTypes[i].getID()+"\">");
                    out.println(TextNode.escapeCharacters(((Asset)lPrimaryList.get(j)).getLongName())+" ["+relationshipTypes[i].getDisplayPrimary()+"]</option>");
                }
            }
        }
        out.println("</select>");
        // The flag is set only when at least one option was written, so the message appears when
        // every list is empty or there are no types.
        if (!hasRelationships)
        {
            out.println("<P><B>No relationships have been defined for this asset</B>");
        }
        out.println("</td><td valign=top>");
        out.println("<input type=button value=\"Add\"><BR>");
        out.println("<input type=button value=\"Delete\"><BR>");
        out.println("</td></tr></table>");
    }

}
