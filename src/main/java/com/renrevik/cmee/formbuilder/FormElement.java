package com.renrevik.cmee.formbuilder;

import com.renrevik.cmee.util.MultipartMimeDecoder;
import com.renrevik.db.DBconnection;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspWriter;

import org.w3c.dom.Element;

/**
 * A form field bound to the asset XML. loadValue reads its value from the document, and the
 * saveValue methods take it from a plain or multipart request.
 */
public abstract class FormElement{

	private String xmlMapping;
	private String label;
	private Element root;
	private boolean quickSubmit;
	
	public abstract void printHTMLControl(DBconnection conn, JspWriter out)throws Exception;
	public abstract void loadValue(Element root)throws Exception;
	public abstract void saveValue(ServletRequest r)throws Exception;
	public abstract void saveValue(MultipartMimeDecoder r)throws Exception;
	
	public FormElement(){}
	public Element getRoot(){
		return root;
	}
	
	public void setRoot(Element d){
		root = d;
		// the mapping is the xml-mapping attribute of the editor XML element
		xmlMapping = d.hasAttribute("xml-mapping") ? d.getAttribute("xml-mapping") : null;
	}
	
	public String getXMLMapping(){
		return xmlMapping;
	}
	
	public boolean isQuickSubmit(){
		return quickSubmit;
	}
	
	public String getLabel(){
		return label;	
	}
	
	public void setLabel(String s){
		label = s;
	}

	public String toString(){
		return getLabel();

	}
	
	/**
	 * Equality depends only on the XML mapping, whatever the concrete class or label; an element without a mapping equals only itself.
	 */
	public boolean equals(Object obj){
		return obj == this || (obj instanceof FormElement && this.getXMLMapping() != null && this.getXMLMapping().equals(((FormElement)obj).getXMLMapping()));
	}
}
