/*
 * Holds one editor tab: its numeric id, its display name and the form elements placed on it, in
 * the order they were added.
 */
package com.renrevik.cmee.formbuilder;

import java.util.ArrayList;

public class FormTab{
	public static String PARENTNODEPATH = "/cmee/assets/asset/custom-data/";	
	long id;
	String name;
	ArrayList elements = new ArrayList();


	public FormTab(){}
	
	public void setName(String s){
		this.name = s;
	}
	
	public void setID(long l){
		this.id = l;
	}
	
	public void addFormElement(FormElement e){
		elements.add(e);
	}
	
	public void setFormElements(FormElement[] e){
		elements.clear();
		for (int i=0;i<e.length;i++){
			addFormElement(e[i]);
		}
	}
	
	public String getName(){
		return name;
	}
	
	public long getID(){
		return id;
	}
	
	public FormElement[] getFormElements(){
		FormElement[] fe = new FormElement[elements.size()];
		
		// Returns a fresh array on each call, so changing the array does not change the tab's own
		// list.
		return (FormElement[])elements.toArray(fe);		
	}
	
	public String toString(){
		return getName();
	}
}
