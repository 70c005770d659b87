/*
 * Answers a DeltaV REPORT from the store's config XML document. Only the expand-property report
 * builds a result, and the version-tree branch returns null. The target element is found by name
 * anywhere in the document, and its requested version, or else its highest-numbered one, is
 * selected. getProperties then fills a resource from the d:property children of mPropRoot and
 * recurses into collection members by depth. getProperty maps each requested name to a computed
 * value, a nested version-history resource, or a stored property of that version.
 */
package com.renrevik.enterprise.deltav.store.dummy;

import com.renrevik.enterprise.deltav.model.DAVCollectionResource;
import com.renrevik.enterprise.deltav.model.DAVProperty;
import com.renrevik.enterprise.deltav.model.DAVResource;
import com.renrevik.enterprise.deltav.model.IDAVCollectionResource;
import com.renrevik.enterprise.deltav.model.IDAVProperty;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.model.StoreResponseImpl;
import com.renrevik.enterprise.deltav.store.base.DeltaVPath;
import com.renrevik.enterprise.deltav.store.base.ReportCommandBase;
import com.renrevik.enterprise.deltav.util.XMLWriter;
import com.renrevik.log4j.Category;
import com.renrevik.util.XMLElement;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * This implements a somewhat hard-coded solution to returning DeltaV REPORT 
 * requests. Only the expand-property report is implemented.
 *
 */
public class ReportCommand extends ReportCommandBase {

    /**
     * Logs unresolved property names and the names of bound members.
     */
    private static Category sLog = Category.getInstance(ReportCommand.class); 

    /**
     * Wraps a value as an XPath string literal. When the value holds both quote characters, it
     * falls back to concat() with a double-quoted apostrophe.
     */
    private static String xpathLiteral(String pValue) {
        String lValue = String.valueOf(pValue);
        if (lValue.indexOf('\'') < 0) {
            return "'" + lValue + "'";
        }
        if (lValue.indexOf('"') < 0) {
            return "\"" + lValue + "\"";
        }
        StringBuffer lBuf = new StringBuffer("concat(");
        int lStart = 0;
        int lIdx;
        while ((lIdx = lValue.indexOf('\'', lStart)) >= 0) {
            lBuf.append('\'').append(lValue.substring(lStart, lIdx)).append("', \"'\", ");
            lStart = lIdx + 1;
        }
        lBuf.append('\'').append(lValue.substring(lStart)).append("')");
        return lBuf.toString();
    }
    
    /**
     * This will handle the precalculated report types as indicated by the
     * report name.
     */
    public IStoreResponse execute() {
        
        // Any report other than these two kinds ends in IllegalStateException.
        if (isExpandPropertyReport())
            return doExpandPropertyReport();

        else if (isVersionTreeReport()) 
            return doVersionTreeReport();
    
        throw new IllegalStateException("This report is either an unrecognized type or parse request was not called previously");
    }


    /**
     * Not implemented. This is an example of one of the other DeltaV
     * Reports other than expand-property.
     * 
     * @return IStoreResponse 
     */
    private IStoreResponse doVersionTreeReport() {
        return null;
    }

    /**
     * 
     * @return IStoreResponse
     */
    private IStoreResponse doExpandPropertyReport() {
        // Parses the config document for each report. Returns a response whose model is the
        // resource tree, or null when parsing, reading or an XPath query fails.
        String DummyPath = mStore.getParameter("config");
        SAXBuilder builder = new SAXBuilder();
        IStoreResponse sr = null;
        try {
            int depth = getDepth();
            DeltaVPath path = new DeltaVPath(mStore,mRequest);
            String localtarget = path.getTargetName();
            Document doc = builder.build(DummyPath);
            String s = "//*[name=" + xpathLiteral(localtarget) + "]";
            List l = XPath.newInstance(s).selectNodes(doc);
            // Anything other than exactly one match, including none, throws
            // IllegalArgumentException out of this method.
            if(l.size()!=1)
                throw new IllegalArgumentException("doExpandPropertyReport: indicated target matches more than one element");
            Element ThisElem = (Element)l.get(0);
            IDAVResource resource = getProperties(ThisElem,path,mPropRoot.getChildren("d:property"),depth);
            sr = new StoreResponseImpl();
            sr.setModel(resource);
        } catch(JDOMException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
        return sr;
    }

    /**
     * The href and property values come from the selected version element of e. At every level the
     * property names are read from mPropRoot; reqprops is only handed on to the member calls.
     */
    private IDAVResource getProperties(Element e, DeltaVPath path, List reqprops, int depth) throws JDOMException {
        IDAVResource res = null;
        res = createResource(e);

        Element ThisVerElem = getSpecificVersion(e,path);
        // For a non-version path, getHRef first sets the path's version to this element's
        // identifier, so the href always names a specific version.
        String href = getHRef(ThisVerElem,path);
        res.setHRef(href);

        Iterator i = mPropRoot.getChildren("d:property").iterator();
        while(i.hasNext()) {
            XMLElement reqprop = (XMLElement)i.next();
            String reqpropname = reqprop.getAttrValue("name");
            // Each requested property's nested d:property children are passed along for properties
            // such as version-history that have sub-properties.
            IDAVProperty prop = getProperty(reqpropname,ThisVerElem,path,reqprop.getChildren("d:property"));
            // A null property is not added, which leaves unsupported or undefined properties out
            // of the resource.
            if(prop!=null)
                res.setProperty(prop);
            
        }

        // depth 2 is never decremented, so it is not limited
        if(depth!=2)
            depth--;

        // Depth 1 becomes 0 here, so the target lists its members, and each member enters with 0,
        // drops to -1 and stops. Depth 0 lists no members. Depth 2 is passed on unchanged and
        // expands the whole subtree. Version targets never list members.
        if(res instanceof IDAVCollectionResource&&depth>=0&&!isVersionTarget()) {
            IDAVCollectionResource coll = (IDAVCollectionResource)res;
            // Members come from the selected version's member elements, while the matching child
            // elements are looked up in e's own contents.
            Iterator members = XPath.selectNodes(ThisVerElem,"member").iterator();
            while(members.hasNext()) {
                Element member = (Element)members.next();
                String MemberName = member.getAttributeValue("name");
                Element MemberElem = 
                    (Element)XPath.selectSingleNode(e,"contents/*[name=" + xpathLiteral(MemberName) + "]");
                coll.addResource(
                    getProperties(
                        MemberElem,
                        path.addSegment(MemberName),
                        reqprops,
                        depth));
            }
        }

        return res;
    }

    /**
     * resourcetype returns null because createResource already set the resource type. Unknown
     * names fall back to a stored property of version element e with the same name attribute,
     * prefixed d:. If the version has no such property, the result is null and a warning is
     * logged.
     */
    private IDAVProperty getProperty(String reqpropname, Element e, DeltaVPath path, List subprops) throws JDOMException {
        if(reqpropname.equals("displayname"))
            return getDisplayNameProperty(e);
        else if(reqpropname.equals("resourcetype"))
            //See createResource
            return null;
        else if(reqpropname.equals("version-controlled-binding-set"))
            return getVersionControlledBindingSetProperty(e,path);
        else if(reqpropname.equals("baseline-collection"))
            return getBaseLineCollectionProperty(e);
        else if(reqpropname.equals("version-name"))
            return getVersionNameProperty(e);
        else if(reqpropname.equals("getlastmodified"))
            return getLastModifiedProperty(e);
        else if(reqpropname.equals("version-history")) {
            // version-history holds a nested resource rather than a plain value, built from the
            // sub-properties in subprops.
            IDAVProperty prop = new DAVProperty();
            prop.setName("d:version-history");
            prop.addResource(getVersionHistoryResource(e,path,subprops));
            return prop;
        } else {
            IDAVProperty prop = new DAVProperty();
            Element elem = (Element)XPath.selectSingleNode(e,"properties/property[@name=" + xpathLiteral(reqpropname) + "]");
            if(elem!=null) {
                String value = elem.getAttributeValue("value");
                prop.setName("d:" + reqpropname);
                prop.setValue(value);
                return prop;
            } else {
                sLog.warn("Warning: Unable to find property for \"" + reqpropname + "\"");
                return null;
            }
        }
    }

    private IDAVProperty getLastModifiedProperty(Element e) throws JDOMException {
        IDAVProperty prop = new DAVProperty();
        Element elem = (Element)XPath.selectSingleNode(e,"properties/property[@name=\"lastModified\"]");
        String date = elem.getAttributeValue("value");
        prop.setName("d:getlastmodified");
        prop.setValue(date);
        return prop;
    }

    /**
     * A version target takes e's identifier text as the value. Any other target gets the property
     * with status 403 and no value.
     */
    private IDAVProperty getVersionNameProperty(Element e) {
        IDAVProperty prop = new DAVProperty();
        prop.setName("d:version-name");
        if(isVersionTarget()) {
            Element elem = e.getChild("identifier");
            prop.setValue(elem.getText());
        } else
            prop.setStatus(403); // only defined for version targets
        return prop;
    }

    /**
     * Builds the value as an XML fragment. Each member of version element e gets one
     * version-controlled-binding holding the member name and the absolute history path of dirpath
     * extended by that name.
     */
    private IDAVProperty getVersionControlledBindingSetProperty(Element e, DeltaVPath dirpath) throws JDOMException {
        // If the target of the PROPFIND is not a versioned resource the
        // version-controlled-binding-set property should not be defined
        if(!isVersionTarget())
            return null;

        XMLWriter w = new XMLWriter();
        IDAVProperty prop = new DAVProperty();
        prop.setName("d:version-controlled-binding-set");

        Iterator nodes = XPath.selectNodes(e,"member").iterator();
        while(nodes.hasNext()) {
            
            String name = ((Element)nodes.next()).getAttributeValue("name");
            DeltaVPath elempath = dirpath.addSegment(name);

            sLog.debug(name);

            // 0 writes the opening tag, 1 the closing tag
            w.writeElement("d","version-controlled-binding",XMLWriter.OPENING);
            w.writeElement("d","binding-name",XMLWriter.OPENING);
            w.writeText(name);
            w.writeElement("d","binding-name",XMLWriter.CLOSING);
            w.writeElement("d","version-history",XMLWriter.OPENING);
            w.writeElement("d","href",XMLWriter.OPENING);
            w.writeText(elempath.getAbsoluteHistoryPath());
            w.writeElement("d","href",XMLWriter.CLOSING);
            w.writeElement("d","version-history",XMLWriter.CLOSING);
            w.writeElement("d","version-controlled-binding",XMLWriter.CLOSING);
        }

        prop.setValue(w.toString());
        return prop;
    }
    
    private IDAVProperty getBaseLineCollectionProperty(Element e) {
        // Not implemented for dummy store.
        // Baseline elements are not stored for dummy store 
        sLog.warn("Warning: Unable to find collection property for \"baseline-collection\"");
        return null;
    }

    private IDAVProperty getDisplayNameProperty(Element e) {
        IDAVProperty prop = new DAVProperty();
        // e is a version element, so its parent is versionHistory and its grandparent is the file
        // or collection, whose name child supplies the display name.
        Element elem = ((Element)((Element)e.getParent()).getParent()).getChild("name");
        prop.setName("d:displayname");
        prop.setValue(elem.getText());
        return prop;
    }

    /**
     * The href is the version path for version requests and the plain absolute path otherwise. Of
     * the requested sub-properties, only version-set and displayname are filled in.
     */
    private IDAVResource getVersionHistoryResource(Element e, DeltaVPath path, List reqprops) throws JDOMException {
        IDAVResource res = new DAVResource();

        if(path.isVersionPath())
            res.setHRef(path.getAbsoluteVersionPath());
        else
            res.setHRef(path.getAbsolutePath());
        res.setResourceType("<d:version-history/>");

        for(Iterator i = reqprops.iterator(); i.hasNext(); ) {
            XMLElement thisprop = (XMLElement)i.next();
            String propname = thisprop.getAttrValue("name");
            if(propname.equals("version-set"))
                res.setProperty(
                    getVersionSetProperty(e,path,thisprop.getChildren("d:property")));
            else if(propname.equals("displayname")) {
                Element elem = ((Element)((Element)e.getParent()).getParent()).getChild("name");
                String name = elem.getText();
                res.setProperty("d:displayname",name);
            } else
                sLog.warn("Warning: Unable to find version history property for \"" + propname + "\"");
        }

        return res;
    }

    /**
     * Lists every version element under e's parent versionHistory as a resource. Each pass calls
     * setVersion on the shared path p with that version's identifier before reading the version
     * href from it.
     */
    private IDAVProperty getVersionSetProperty(Element e, DeltaVPath p, List reqprops) throws JDOMException {
        Element VersionHistory = (Element)e.getParent();
        Iterator Versions = XPath.selectNodes(VersionHistory,"version").iterator();
        IDAVProperty VerSetProp = new DAVProperty();
        VerSetProp.setName("d:version-set");

        while(Versions.hasNext()) {
            Element Version = (Element)Versions.next();
            IDAVResource VerRes = new DAVResource();
            // The identifier is trimmed for the href, but the version-name value below uses the
            // untrimmed text.
            p.setVersion(((Element)XPath.selectSingleNode(Version,"identifier")).getTextTrim());
            String href = p.getAbsoluteVersionPath();
            VerRes.setHRef(href);

            for(Iterator i = reqprops.iterator(); i.hasNext(); ) {
                XMLElement thisprop = (XMLElement)i.next();
                String propname = thisprop.getAttrValue("name");
                if(propname.equals("displayname")) {
                    Element elem = ((Element)((Element)Version.getParent()).getParent()).getChild("name");
                    String name = elem.getText();
                    VerRes.setProperty("d:displayname",name);
                } else if(propname.equals("version-name")) {
                    Element elem = Version.getChild("identifier");
                    String name = elem.getText();
                    VerRes.setProperty("d:version-name",name);
                } else
                    sLog.warn("Warning: Unable to find version history property for \"" + propname + "\"");
            }
            VerSetProp.addResource(VerRes);
        }

        return VerSetProp;
    }

    /**
     * This method returns the last version as parsed from the DeltaV
     * DOM tree. It is intended to be given a \<file\> or \<collection\>
     * rooted element.
     * 
     * @param e
     * @return Element the last version, as defined in the document.
     */
    public Element getLatestVersion(Element e) {
        Element latestversion = null;
        try {
            List versions = XPath.selectNodes(e,"versionHistory/version");
            
            // explicitly seek the highest version number instead of relying
            // on the document order of the version elements.
            Iterator i  = versions.iterator();
            // Identifiers are compared as floats, so 1.0, 1.2 and 1.10 parse to 1.0, 1.2 and 1.1,
            // and 1.2 wins. The strict > keeps the first of equal values. A non-numeric identifier
            // throws NumberFormatException out of the method.
            float ver = 0;
            while(i.hasNext()) {
                Element version = (Element)XPath.selectNodes(i.next(),"identifier").get(0);
                float thisver = Float.parseFloat(version.getText());
                if(thisver>ver) {
                    ver = thisver;
                    latestversion = version;
                }
            }
        } catch(JDOMException exc) { ; }
        // latestversion holds the identifier element, so its parent is the version element itself.
        return (Element)latestversion.getParent();
    }
    
    /**
     * Utility method to dispatch the creation of IDAVResources depending upon
     * what type of <i>stored</i>resource is indicated in the XML tree.
     * 
     * @param e the XML tree node, either \<file\> or \<collection\>.
     * @return IDAVResource
     */
    private IDAVResource createResource(Element e) {
        // Collections get the <d:collection/> resource type and files an empty one. Any other
        // element name throws IllegalArgumentException.
        IDAVResource res;
        if(e.getName().equals("collection")) {
            res = new DAVCollectionResource();
            res.setResourceType("<d:collection/>");
        } else if(e.getName().equals("file")) {
            res = new DAVResource();
            res.setResourceType("");
        } else
            throw new IllegalArgumentException("I don't know how to deal with these: " + e.getName());
        return res;
    }

    /**
     * Returns the XML DOM tree node for either the request URI version or the 
     * last version, if no URI version info was provided.
     * 
     * @param e the element, \<file\> or \<collection\>
     * @param path the path of the current request, for finding the specific version
     * @return Element the XML tree identified by the path URI
     * 
     */
    private Element getSpecificVersion(Element e, DeltaVPath path) throws JDOMException {
        // The path's version is matched through number(), so a request for 1 selects identifier
        // 1.0. A version that is not numeric becomes NaN, matches nothing and yields null.
        if(path.isVersionPath()) {

            String Version = path.getVersionInfo();
            return
            (Element)XPath.selectSingleNode(e,"versionHistory/version[identifier=number(" + xpathLiteral(Version) + ")]");
        } else
            return getLatestVersion(e);
    }

    /**
     * Both branches return the version href. For a non-version path, the path is first given e's
     * identifier, so e must be a version element with an identifier child.
     */
    private String getHRef(Element e, DeltaVPath path) {
        if(path.isVersionPath())
            return path.getAbsoluteVersionPath();
        else {
            path.setVersion(e.getChild("identifier").getText());
            return path.getAbsoluteVersionPath();
        }
    }
}
