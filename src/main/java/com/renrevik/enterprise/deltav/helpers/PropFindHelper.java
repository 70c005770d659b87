package com.renrevik.enterprise.deltav.helpers;

import com.renrevik.enterprise.deltav.definitions.DAVDefinitions;
import com.renrevik.enterprise.deltav.model.IDAVResource;
import com.renrevik.enterprise.deltav.model.IStoreResponse;
import com.renrevik.enterprise.deltav.util.XMLWriter;

/**
 * Builds the multistatus body of a PROPFIND response.
 */
public class PropFindHelper implements DAVDefinitions {

	/**
	 * Writes the response's model and, for a collection, its members down to pDepth (0 the
	 * collection only, 1 its members, DEPTH_INFINITY all levels) into one multistatus element.
	 */
	public static void createRetrievePropertiesResponse(IStoreResponse pStoreResp, XMLWriter pWriter, int pDepth) {
		pWriter.writeElement(DEFAULT_NAMESPACE, ELEM_MULTISTATUS + " xmlns:" + DEFAULT_NAMESPACE + "=\"DAV:\"", XMLWriter.OPENING);
		pWriter.writeText(HelperUtils.createResourceResponse((IDAVResource) pStoreResp.getModel(), null, true, true, pDepth));
		pWriter.writeElement(DEFAULT_NAMESPACE, ELEM_MULTISTATUS, XMLWriter.CLOSING);
	}
}
