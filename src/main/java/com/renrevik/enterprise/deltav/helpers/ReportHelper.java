/*
 * Builds DAV multistatus XML for the expand-property and version-tree reports from the resource
 * model held in a store response. Each public method has a one-argument form that passes a null
 * writer; the two-argument form then returns the text, or writes to the caller's writer and
 * returns null. The version-tree path renders a resource as a response element with one propstat
 * per property group, recursing into nested resources. Resources listed under successor-set go
 * into a shared list of sections, which is written after the main response.
 */
package com.renrevik.enterprise.deltav.helpers;

import com.renrevik.enterprise.deltav.definitions.DAVDefinitions;
import com.renrevik.enterprise.deltav.model.IDAVProperty;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IDeltaVResource;
import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.util.XMLWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportHelper implements DAVDefinitions
    {
    /*
     * Creates a Response to a report expand-property request.
     * 
     * Return value is the raw XML text of the resulting multistatus
     * element if pWriter param is null, otherwise the raw
     * XML text is written directly to the writer and null is returned.
     */


    public static String createExpandPropertyResponse(IStoreResponse pStoreResp)
        {
        // A null writer makes the two-argument form create its own writer and return the XML as a
        // string.
        return ReportHelper.createExpandPropertyResponse(pStoreResp, null);
        }

    public static String createExpandPropertyResponse(IStoreResponse pStoreResp, XMLWriter pWriter)
        {
        XMLWriter       lWriter = null;
       
        if (pWriter == null)
            {
            lWriter = new XMLWriter();
            }
        else
            {
            lWriter = pWriter;
            }

       // The namespace declaration is part of the element name string, so the d prefix is bound on
       // the opening tag only, and the closing tag uses the bare name.
       lWriter.writeElement("d", "multistatus xmlns:d=\"DAV:\"", XMLWriter.OPENING);
       
       // HelperUtils produces the resource's response element as ready-made text, which is
       // inserted unchanged between the multistatus tags; the two true flags are passed through as
       // they stand.
       lWriter.writeText(HelperUtils.createResourceResponse((IDAVResource)pStoreResp.getModel(), null, true, true));

       lWriter.writeElement("d", "multistatus", XMLWriter.CLOSING);

       // The return value depends only on whether the caller supplied a writer, not on what was
       // written.
       return ((pWriter == null) ? lWriter.toString() : (String)null);
        }


    public static String createVersionTreeResponse(IStoreResponse pStoreResp)
        {
        return ReportHelper.createVersionTreeResponse(pStoreResp, null);
        }

    /**
     * Creates a multistatus response for a version-tree report. Resources
     * found through successor-set properties are appended as separate
     * response sections after the main one.
     */
    public static String createVersionTreeResponse(IStoreResponse pStoreResp, XMLWriter pWriter)
        {
        XMLWriter       lWriter = null;
       
        if (pWriter == null)
            {
            lWriter = new XMLWriter();
            }
        else
            {
            lWriter = pWriter;
            }

        // parseSuccessorSet fills this list while the main body is built, so it can only be
        // written out after parseVersionTreeResource returns.
        List sections = new ArrayList();
        String body = null;

        lWriter.writeElement("d", "multistatus xmlns:d=\"DAV:\"", XMLWriter.OPENING);

        body = parseVersionTreeResource(sections, (IDeltaVResource)pStoreResp.getModel());
        lWriter.writeText(body);

        // Successor sections follow the main response in the order they were first added, each as
        // its own response element inside the same multistatus.
        for (Iterator i = sections.iterator(); i.hasNext(); )
            {
            lWriter.writeText((String)i.next());
            }

        lWriter.writeElement("d", "multistatus", XMLWriter.CLOSING);

        return ((pWriter == null) ? lWriter.toString() : (String)null);
        }


    /**
     * Renders a resource as a response element with one propstat
     * element per group of properties.
     */
    private static String parseVersionTreeResource(
        List sections,
        IDeltaVResource r)
        {
        // Each resource is rendered into its own writer and returned as a string, so callers can
        // embed nested renderings without sharing writer state.
        XMLWriter w = new XMLWriter();
        Map propmap = null;
        Iterator i = null;
        List l = null;
        Iterator props = null;
        IDAVProperty prop = null;

        w.writeElement("d", "response", XMLWriter.OPENING);

        w.writeElement("d", "href", XMLWriter.OPENING);
        w.writeText(r.getHRef());
        w.writeElement("d", "href", XMLWriter.CLOSING);

        // Each entry of the returned map becomes one propstat element holding that entry's list of
        // properties.
        propmap = HelperUtils.organizeProperties(r);
        i = propmap.keySet().iterator();

        while (i.hasNext())
            {
            prop = null;
            w.writeElement("d", "propstat", XMLWriter.OPENING);

            w.writeElement("d", "prop", XMLWriter.OPENING);
  
            // prop is reset for each group and, after the inner loop, holds the group's last
            // property; the status and description written below come from that last property
            // only.
            l = (List)propmap.get(i.next());
            props = l.iterator();

            while (props.hasNext())
                {
                prop = (IDAVProperty)props.next();
                // Rendering a property can recurse into nested resources and can add entries to
                // sections.
                w.writeText(parseVersionTreeProperty(sections, prop));
                }

            w.writeElement("d", "prop", XMLWriter.CLOSING);

            w.writeElement("d", "status", XMLWriter.OPENING);
            w.writeText(prop.getStatusString());
            w.writeElement("d", "status", XMLWriter.CLOSING);

            if (prop.getResponseDescription() != null)
                {
                w.writeElement("d", "responsedescription", XMLWriter.OPENING);
                w.writeText(prop.getResponseDescription());
                w.writeElement("d", "responsedescription", XMLWriter.CLOSING);
                }

            w.writeElement("d", "propstat", XMLWriter.CLOSING);
            }
        
        w.writeElement("d", "response", XMLWriter.CLOSING);

        return w.toString();
        }



    /**
     * Renders a single property. The successor-set property is handled
     * separately; other properties are written with their nested
     * resources, hrefs or plain value, or as an empty element.
     */
    private static String parseVersionTreeProperty(
        List sections,
        IDAVProperty prop)
        {
        // Only the exact name string successor-set takes the successor path; every other property
        // is rendered inline.
        if (prop.getName().equals("successor-set"))
            {
            return parseSuccessorSet(sections, prop);
            }
        else
            {
            XMLWriter w = new XMLWriter();
            
            List data2 = new ArrayList();

            // Only the first non-null source is used, in the order resources, hrefs, value. For
            // example, a property with both resources and hrefs is written as nested responses
            // only.
            if (prop.getResources() != null)
                {
                for (Iterator i = prop.getResources().iterator(); i.hasNext(); )
                    {
                    // Unlike successor-set, nested resources here are rendered inline as full
                    // response elements inside the property.
                    data2.add(parseVersionTreeResource(sections, (IDeltaVResource)i.next()));
                    }
                }
            else if (prop.getHRefs() != null)
                {
                for (Iterator i = prop.getHRefs().iterator(); i.hasNext(); )
                    {
                    // Each href string is wrapped in a d:href element as raw text.
                    data2.add("<d:href>" + (String)i.next() + "</d:href>");
                    }
                }    
            else if (prop.getValue() != null)
                {
                data2.add(prop.getValue());
                }
            
            // An empty list means all three sources were null or empty, and the property is
            // written as an empty element.
            if (data2.size() > 0)
                {
                w.writeElement("d", prop.getName(), XMLWriter.OPENING);

                for (Iterator i = data2.iterator(); i.hasNext(); )
                    {
                    w.writeText((String)i.next());
                    }

                w.writeElement("d", prop.getName(), XMLWriter.CLOSING);
                }
            else
                {
                w.writeElement("d", prop.getName(), XMLWriter.NO_CONTENT);
                }


            return w.toString();
            }
        }


    /**
     * Writes only the hrefs of the successors inline; the successors
     * themselves are rendered and collected into sections.
     */
    private static String parseSuccessorSet(
        List sections,
        IDAVProperty prop)
        {
        XMLWriter w = new XMLWriter();
        String xml = null;

        if (prop.getResources() != null)
            {
            w.writeElement("d", prop.getName(), XMLWriter.OPENING);
  
            // For each successor, only its href is written inline; its full rendering goes to
            // sections.
            for (Iterator hrefs = prop.getResources().iterator(); hrefs.hasNext(); )
                {
                IDeltaVResource res = (IDeltaVResource)hrefs.next();

                w.writeElement("d", "href", XMLWriter.OPENING);
                w.writeText(res.getHRef());
                w.writeElement("d", "href", XMLWriter.CLOSING);

                // Rendering recurses into this successor's own successor-set first, so deeper
                // successors are added to sections before this one. The duplicate check compares
                // full rendered strings, so two renderings match only when every character, nested
                // content included, is the same.
                xml = parseVersionTreeResource(sections, res);

                // A version reached through more than one predecessor is listed only once.
                if (!sections.contains(xml))
                    {
                    sections.add(xml);
                    }
                }

            w.writeElement("d", prop.getName(), XMLWriter.CLOSING);
            }
        else
            {
            // Without resources the successor-set element is empty and nothing is added to
            // sections.
            w.writeElement("d", prop.getName(), XMLWriter.NO_CONTENT);
            }

        return w.toString();
        }

    }
