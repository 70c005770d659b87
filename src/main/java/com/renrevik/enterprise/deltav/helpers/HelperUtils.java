package com.renrevik.enterprise.deltav.helpers;

import com.renrevik.enterprise.deltav.definitions.DAVDefinitions;
import com.renrevik.enterprise.deltav.model.IDAVCollectionResource;
import com.renrevik.enterprise.deltav.model.IDAVProperty;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.util.XMLWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements DAVDefinitions only to use its constants without qualification.
 */
public class HelperUtils implements DAVDefinitions {
	/**
	 * Transforms a set of IDAVResource-Objects into a map which has as values
     * collection of IDAVProperties with the same Status informations.
	 * 
	 * @param r 
	 *            resource to get the properties from
	 * @return Map
	 *            A map with properties sorted by their Status
	 * 
	 */
	public static Map organizeProperties(IDAVResource r) {
		List props = r.getPropertySet();
		Iterator i = props.iterator();
		Map map = new HashMap();
		while(i.hasNext()) {
			IDAVProperty p = (IDAVProperty)i.next();
			// The grouping key is the status line with the description appended, so equal status
			// with different descriptions gives separate propstat blocks.
			StringBuffer key = new StringBuffer(p.getStatusString());
			if(p.getResponseDescription() != null) {
				key.append(p.getResponseDescription());
			}
			if(map.containsKey(key.toString())) {
				List l = (List)map.get(key.toString());
				l.add(p);
			} else {
				List l = new ArrayList();
				l.add(p);
				map.put(key.toString(), l);
			}
		}
		return map;
	}
	
	
	/**
	 * Only these three codes are known; any other status throws.
	 */
	public static String generateStatusString(int status) {
		switch(status) {
		
			case 200: return "HTTP/1.1 200 OK";
			case 403: return "HTTP/1.1 403 Forbidden";
			case 404: return "HTTP/1.1 404 Not Found";
				
			default: throw new RuntimeException("Unknown status in HelperUtils.generateStatusString()");
		}
	}
	
	/**
	 * Top-level form: with no writer the XML is returned, and member resources are not expanded.
	 */
	protected static String createResourceResponse(IDAVResource pResource) {
		return createResourceResponse(pResource, null, false, true);
	}
	
	protected static String createResourceResponse(
		IDAVResource pResource,
		XMLWriter pWriter,
		boolean pDescendMemberResources,
		boolean pDescendReferencedResources)
	{
		return createResourceResponse(
				pResource,
				pWriter,
				pDescendMemberResources,
				pDescendReferencedResources,
				DEPTH_INFINITY);
	}
	
	protected static String createResourceResponse(
		IDAVResource pResource,
		XMLWriter pWriter,
		boolean pDescendMemberResources,
		boolean pDescendReferencedResources,
		int pDepth)
	{
		String lRet = null;
		XMLWriter lWriter = null;
		List lResourceList = new ArrayList();
		Iterator lResourceIter = null;
		IDAVResource lMemberResource = null;
		
		lWriter = pWriter;
		// A null writer marks the outermost call: only it builds and returns the string, while
		// nested calls append to the caller's writer and return null.
		if (lWriter == null) {
			lWriter = new XMLWriter();
		}
		
		if (pResource instanceof IDAVCollectionResource && pDescendMemberResources) {
			int lMaxDepth = pDepth;
			// Example: depth 1 writes the collection and its direct members; depth 0 writes only
			// the collection.
			if (pDepth == DEPTH_INFINITY) {
				lMaxDepth = Integer.MAX_VALUE;
			}
			collectResources(pResource, lResourceList, 0, lMaxDepth);
			lResourceIter = lResourceList.iterator();
			
			while (lResourceIter.hasNext()) {
				lMemberResource = (IDAVResource)lResourceIter.next();
				// False stops members from expanding again, since collectResources already
				// flattened the tree; otherwise nested members would be written repeatedly.
				createResourceResponse(lMemberResource, lWriter, false, pDescendReferencedResources);
			}
			
			if (pWriter == null) { //if this is the top call to this function then return the string
				lRet = lWriter.toString();
			}
			
			return lRet;
		}
		// The opening tag is written by hand to declare the resource's namespace prefix; the
		// closing tag at the end is the same either way.
		if (pResource.getNamespaceURL() != null) {
			lWriter.writeText("<" + DEFAULT_NAMESPACE + ":" + ELEM_RESPONSE + " xmlns:" + pResource.getNamespacePrefix() + "=\"" + pResource.getNamespaceURL() + "\">");
		} else {
			lWriter.writeElement(DEFAULT_NAMESPACE, ELEM_RESPONSE, XMLWriter.OPENING);
		}
		lWriter.writeElement(DEFAULT_NAMESPACE, ELEM_HREF, XMLWriter.OPENING);
		lWriter.writeText(pResource.getHRef());
		lWriter.writeElement(DEFAULT_NAMESPACE, ELEM_HREF, XMLWriter.CLOSING);
		

		Map propmap = organizeProperties(pResource);
		// HashMap order is unspecified, so propstat blocks come out in no fixed order.
		Iterator i = propmap.keySet().iterator();
		while(i.hasNext()) {
			IDAVProperty prop = null;
			lWriter.writeElement(DEFAULT_NAMESPACE, "propstat", XMLWriter.OPENING);
			lWriter.writeElement(DEFAULT_NAMESPACE, ELEM_PROP, XMLWriter.OPENING);
			List l = (List)propmap.get(i.next());
			Iterator props = l.iterator();
			while(props.hasNext()) {
				prop = (IDAVProperty)props.next();
				lWriter.writeText(createPropertyResponse(prop, pDescendReferencedResources));
			}
			lWriter.writeElement(DEFAULT_NAMESPACE, ELEM_PROP, XMLWriter.CLOSING);
			lWriter.writeElement(DEFAULT_NAMESPACE, "status", XMLWriter.OPENING);
			// Status and description come from the group's last property; all properties in a
			// group share one key, and no group is empty.
			lWriter.writeText(prop.getStatusString());
			lWriter.writeElement(DEFAULT_NAMESPACE, "status", XMLWriter.CLOSING);
			if(prop.getResponseDescription() != null) {
				lWriter.writeElement(DEFAULT_NAMESPACE, ELEM_RESPONSEDESCRIPTION, XMLWriter.OPENING);
				lWriter.writeText(prop.getResponseDescription());
				lWriter.writeElement(DEFAULT_NAMESPACE, ELEM_RESPONSEDESCRIPTION, XMLWriter.CLOSING);
			}
			lWriter.writeElement(DEFAULT_NAMESPACE, "propstat", XMLWriter.CLOSING);
		}

		lWriter.writeElement(DEFAULT_NAMESPACE, ELEM_RESPONSE, XMLWriter.CLOSING);
		
		if (pWriter == null) { //if this is the top call to this function then return the string
			lRet = lWriter.toString();
		}
		
		return lRet;
	}

	protected static String createPropertyResponse(IDAVProperty pProperty) {
		return createPropertyResponse(pProperty, true);
	}
	
	protected static String createPropertyResponse(IDAVProperty pProperty, boolean pDescendResources) {
		XMLWriter w = new XMLWriter();
		List data = new ArrayList();
		// Precedence: referenced resources when descending, else hrefs, else the plain value; with
		// descent off, resources fall back to hrefs.
		if(pProperty.getResources() != null && pDescendResources) {
			Iterator i = pProperty.getResources().iterator();
			while(i.hasNext()) {
				data.add(createResourceResponse((IDAVResource)i.next()));
			}
		} else if(pProperty.getHRefs() != null) {
			Iterator i = pProperty.getHRefs().iterator();
			while(i.hasNext()) {
				data.add("<" + DEFAULT_NAMESPACE + ":" + ELEM_HREF + ">" + ((String)i.next()) + "</" + DEFAULT_NAMESPACE + ":" + ELEM_HREF + ">");
			}
		} else if(pProperty.getValue() != null) {
			data.add(pProperty.getValue());
		}
		if(data.size() > 0) {
			w.writeElement(pProperty.getNamespacePrefix(), pProperty.getName(), XMLWriter.OPENING);
			Iterator i = data.iterator();
			while(i.hasNext()) {
				w.writeText((String)i.next());
			}
			w.writeElement(pProperty.getNamespacePrefix(), pProperty.getName(), XMLWriter.CLOSING);
		} else {
			// With no content, mode 2 replaces the open/close pair.
			w.writeElement(pProperty.getNamespacePrefix(), pProperty.getName(), XMLWriter.NO_CONTENT);
		}
		return w.toString();
	}
	
	/**
	 * This method simply takes a resource as the root in a recursive tree
	 * and returns a list of all its children.  The depth argument is used
	 * to limit the number of child levels included in the results.
	 * 
	 * @param pResource - A Resource from which to begin collecting children.
	 * @param pResourceList - The list that will hold all of the resources.
	 * @param pCurrDepth - The level deep that we are currently looking
	 * @param pMaxDepth - The maximum level deep that we want to look.
	 */
	protected static void collectResources(
		IDAVResource pResource,
		List pResourceList,
		int pCurrDepth,
		int pMaxDepth)
	{
		IDAVCollectionResource lCollection = null;
		Iterator lMemberIter = null;
		IDAVResource lMember = null;
		
		// Added before the depth check, so the root is always listed and depth 0 returns only it.
		pResourceList.add(pResource);
		
		if (pCurrDepth >= pMaxDepth) {
			return;
		}
		
		if (pResource instanceof IDAVCollectionResource) {
			lCollection = (IDAVCollectionResource)pResource;
			lMemberIter = lCollection.getResources();
			// A null iterator is treated as having no members.
			while (lMemberIter != null && lMemberIter.hasNext()) {
				lMember = (IDAVResource)lMemberIter.next();
				collectResources(lMember, pResourceList, pCurrDepth + 1, pMaxDepth);
			}
		}
	}

}
