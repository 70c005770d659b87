package com.renrevik.cmee.formbuilder;

import com.renrevik.cmee.formbuilder.entities.SingleValueDateElement;
import com.renrevik.cmee.formbuilder.entities.SingleValueElement;
import com.renrevik.cmee.formbuilder.entities.SingleValueNumericElement;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class FormElementFactory {

	public FormElementFactory(){}
	
	/**
	 * Given an Element, this returns a FormElement type as parsed by it's name.
	 * @param elementNode
	 * @return FormElement, or null if the name is unknown or construction fails
	 */
    public static FormElement getFormElement( Element elementNode ){
	    FormElement formElement;
        String elementName = elementNode.getNodeName();
        try{
            // Names are matched exactly and case-sensitively against the editor XML tag names.
            if (elementName.equals("single-value")) {
            	formElement = new SingleValueElement(elementNode);
	        }else if (elementName.equals("single-value-numeric")) {
	            formElement = new SingleValueNumericElement(elementNode);
	        }else if (elementName.equals("single-value-date")) {
	        	formElement = new SingleValueDateElement(elementNode);
	        }
	        else{
	            formElement = null;
	        }
        }catch(Exception e){
            //the element could not be constructed; it is skipped
            formElement = null;
            e.printStackTrace();
        }
        
        return formElement;
    }
    
    
    /**
     * Returns the first element with that mapping, or null when none matches.
     */
    public static FormElement getFormElementByXMLMapping(FormElement[] elements, String xmlMapping){
        for (int j=0;j<elements.length;j++){
        	if (xmlMapping != null && xmlMapping.equals(elements[j].getXMLMapping()))
        		return elements[j];
        }
        return null;        
    }
    
    /**
     * Returns a top level element list, given an array of the tabs. 
     * @param tabs
     */
    public static FormElement[] getTopLevelElements(FormTab[] tabs){
    	ArrayList fes = new ArrayList();
		for (int i=0;i<tabs.length;i++){
			// Elements are listed tab by tab, in each tab's own order.
			for (int j=0;j<tabs[i].getFormElements().length;j++)
				fes.add(tabs[i].getFormElements()[j]);
		}
		FormElement[] elements = new FormElement[fes.size()];
		return (FormElement[])fes.toArray(elements);
    }
	
    /**
     * Returns the Element types which are requested, given the classname of that element
     * @param elements
     * @param className fully qualified class name of the wanted elements
     */
    public static FormElement[] getFormElements(FormElement[] elements, String className){

        ArrayList elementlist = new ArrayList();
        
        for (int j=0;j<elements.length;j++){
	        // Only the exact class matches. Subclasses of the named class are not included.
	        if (elements[j].getClass().getName().equals(className)){
	        	elementlist.add(elements[j]);
	        }
        }
        
        FormElement[] fe = new FormElement[elementlist.size()];
        
        return (FormElement[])elementlist.toArray(fe); 
        
        
    }
}
