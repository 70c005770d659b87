/*
 * Turns one display-map element into a DataMapObject subtype chosen by the element's name,
 * recursing into nested structures. Names starting with "single" give single-value variants,
 * "multiple-structure" gives a group wrapping its item element, and "plugin", "XPathCMViewer" and
 * "XSLTCMViewer" give their own types. Any other name is read as a multiple value. Required
 * attributes are read without null checks, so a missing one throws NullPointerException, while
 * conditional-mapping is optional and comes through getConditionalMappingString.
 */
package com.renrevik.formbuilder.factories;

import com.renrevik.formbuilder.entities.xml.DataMapGroup;
import com.renrevik.formbuilder.entities.xml.DataMapMultipleGroup;
import com.renrevik.formbuilder.entities.xml.DataMapMultipleValue;
import com.renrevik.formbuilder.entities.xml.DataMapObject;
import com.renrevik.formbuilder.entities.xml.DataMapPlugin;
import com.renrevik.formbuilder.entities.xml.DataMapSingleDateValue;
import com.renrevik.formbuilder.entities.xml.DataMapSingleURLValue;
import com.renrevik.formbuilder.entities.xml.DataMapSingleValue;
import com.renrevik.formbuilder.entities.xml.DataMapXPathCMViewer;
import com.renrevik.formbuilder.entities.xml.DataMapXSLTCMViewer;

import java.util.ArrayList;

import org.w3c.dom.NodeList;

public class DataMapObjectFactory {


public static DataMapObject getDataMapObject(org.w3c.dom.Node node){

	DataMapObject dobj = null;

	// The prefix test is case-sensitive and matches names such as "single-value" and
	// "single-value-date".
	if(node.getNodeName().startsWith("single")){ //this is a single value object

		String name = node.getAttributes().getNamedItem("display-name").getNodeValue();
		String value = node.getAttributes().getNamedItem("xml-mapping").getNodeValue();
		String conditionalMapping = getConditionalMappingString(node);

		String url_mapping = null;
		if(node.getAttributes().getNamedItem("url-mapping") != null){
			url_mapping = node.getAttributes().getNamedItem("url-mapping").getNodeValue();
		}

		// A non-empty url-mapping takes precedence over the date check, so a "single-value-date"
		// element with url-mapping becomes DataMapSingleURLValue; an empty url-mapping is ignored.
		if((url_mapping != null) && (!url_mapping.equals(""))){
			dobj = new DataMapSingleURLValue(name,value,url_mapping, conditionalMapping);
		}
		else{

			// Unlike the prefix test above, this comparison ignores case.
			if(node.getNodeName().equalsIgnoreCase("single-value-date")){
				dobj = new DataMapSingleDateValue(name,value, conditionalMapping);
			}
			else{

				dobj = new DataMapSingleValue(name,value, conditionalMapping);
			}
		}


	}else if(node.getNodeName().equals("multiple-structure")){


		org.w3c.dom.Node multipleStructureItem= null;
		NodeList list = node.getChildNodes();
		// Only the first child named multiple-structure-item (in any case) is used and later ones
		// are ignored; without one, multipleStructureItem stays null and the next line throws
		// NullPointerException.
		for(int i = 0; i < list.getLength(); i++){
			if(list.item(i).getNodeName().toLowerCase().equals("multiple-structure-item")){

				multipleStructureItem = list.item(i);
				break;

			}
		}

		NodeList kids = multipleStructureItem.getChildNodes();
		ArrayList children = new ArrayList();
		// Each element child is converted by a recursive call, so structures can nest to any
		// depth.
		for(int i = 0; i < kids.getLength(); i++){
			if(!kids.item(i).getNodeName().toLowerCase().equals("#text") && kids.item(i).getNodeType() != org.w3c.dom.Node.COMMENT_NODE){
				children.add(DataMapObjectFactory.getDataMapObject(kids.item(i)));
			}
		}

		DataMapObject[] dmos = (DataMapObject[]) children.toArray(new DataMapObject[0]);

    	// Column, force-display and classname come from the item element, not the outer one, with
    	// the same defaults as in AssetFactory: 0, false and the empty string.
    	int column = 0;
    	try{
    		column = Integer.parseInt(multipleStructureItem.getAttributes().getNamedItem("column").getNodeValue());
    	}catch(Exception e){

    	}

		boolean forceDisplay = false;
		try{
			if(multipleStructureItem.getAttributes().getNamedItem("force-display").getNodeValue().toLowerCase().equals("true")){
				forceDisplay = true;
			}
		}catch(NullPointerException npe){

		}

    	String classname = "";
		try{
			classname = multipleStructureItem.getAttributes().getNamedItem("classname").getNodeValue();
		}catch(NullPointerException npe){

		}

		// The item's display-name and xml-mapping describe the inner group, while the outer
		// element's own display-name and xml-mapping label the DataMapMultipleGroup built below.
		DataMapGroup dmg = new DataMapGroup(multipleStructureItem.getAttributes().getNamedItem("display-name").getNodeValue(),
											column,
											forceDisplay,
											classname,
											multipleStructureItem.getAttributes().getNamedItem("xml-mapping").getNodeValue(),
											dmos
		);

		String conditionalMapping = getConditionalMappingString(node);

		dobj = new DataMapMultipleGroup(node.getAttributes().getNamedItem("display-name").getNodeValue(), node.getAttributes().getNamedItem("xml-mapping").getNodeValue(), dmg, conditionalMapping);
		return dobj;

	}else if(node.getNodeName().equals("plugin")){

		String name = node.getAttributes().getNamedItem("display-name").getNodeValue();
		String value = node.getAttributes().getNamedItem("xml-mapping").getNodeValue();
		String classname = node.getAttributes().getNamedItem("classname").getNodeValue();
		String conditionalMapping = getConditionalMappingString(node);

		dobj = new DataMapPlugin(name,value,classname, conditionalMapping);

	}else if(node.getNodeName().equals("XPathCMViewer")){

		String name = node.getAttributes().getNamedItem("display-name").getNodeValue();
		String mapping = node.getAttributes().getNamedItem("xml-mapping").getNodeValue();
		String mdtype =node.getAttributes().getNamedItem("metadata-type").getNodeValue();
		String xpath = node.getAttributes().getNamedItem("xpath").getNodeValue();

		// The two viewer branches never read conditional-mapping and so pass none to their
		// objects.
		dobj = new DataMapXPathCMViewer(name,mapping,mdtype,xpath);

	}else if(node.getNodeName().equals("XSLTCMViewer")){

		String name = node.getAttributes().getNamedItem("display-name").getNodeValue();
		String mapping = node.getAttributes().getNamedItem("xml-mapping").getNodeValue();
		String vieweruuid = node.getAttributes().getNamedItem("viewer-uuid").getNodeValue();
		dobj = new DataMapXSLTCMViewer(name,mapping,vieweruuid);

	}else{ //any other element is treated as a multiple value

		// The first child that is neither text nor a comment supplies the item mapping. An element without one throws at the
		// constructor call.
		org.w3c.dom.Node kid = null;
		NodeList list = node.getChildNodes();
		for(int i = 0; i < list.getLength(); i++){
			if(!list.item(i).getNodeName().toLowerCase().equals("#text") && list.item(i).getNodeType() != org.w3c.dom.Node.COMMENT_NODE){

				kid = list.item(i);
				break;

			}
		}

		String conditionalMapping = getConditionalMappingString(node);
		// The outer and child mappings are joined with a slash, for example "authors" and "author"
		// give "authors/author"; attributes of the child other than xml-mapping are not read.
		dobj = new DataMapMultipleValue(node.getAttributes().getNamedItem("display-name").getNodeValue(), node.getAttributes().getNamedItem("xml-mapping").getNodeValue() + "/" + kid.getAttributes().getNamedItem("xml-mapping").getNodeValue(), conditionalMapping);

	}

	return dobj;
}

/**
 * Returns null when conditional-mapping is absent, and the attribute's value as given, even an
 * empty one, when it is present.
 */
private static String getConditionalMappingString(org.w3c.dom.Node node) {

	String conditionalMapping = null;
	if(node.getAttributes().getNamedItem("conditional-mapping") != null){
		conditionalMapping = node.getAttributes().getNamedItem("conditional-mapping").getNodeValue();
	}

	return conditionalMapping;
}

}
