/*
 * Picks the DataObject subclass for a form-definition node and creates it by reflection from this
 * package. Known value tags map to fixed class names, and plugin nodes use the last segment of
 * their classname attribute.
 */
package com.renrevik.registry.xls.formbuilder.entities;

import org.w3c.dom.Node;

/**
 * Factory to generate classes that extend DataObject
 *
 */
public class ExcelElementGeneratorFactory{

    /**
     * A single instance is created eagerly when the class loads and is returned to every caller.
     */
    protected static ExcelElementGeneratorFactory instance = new ExcelElementGeneratorFactory();
    /**
     * Every class name is resolved in this package, so a plugin classname "x.y.AssetHeaderPlugin"
     * loads this package's AssetHeaderPlugin.
     */
    protected static String basePackage = ExcelElementGeneratorFactory.class.getPackage().getName();

    public static ExcelElementGeneratorFactory getInstance(){
        return instance;
    }

    public DataObject getElementGenerator(Node pNode) {
        Class mClass;
        DataObject inst = null;
        String className = null;

        
        String lNodeName = pNode.getNodeName();
        // Tags are matched case-insensitively; any other tag leaves className null.
        if(lNodeName.equalsIgnoreCase("single-value")){
            className = "SingleValue";
        } else if(lNodeName.equalsIgnoreCase("single-value-date")){
            className = "SingleValueDate";
        } else if(lNodeName.equalsIgnoreCase("multiple-value")){
            className = "MultipleValue";
        } else if(lNodeName.equalsIgnoreCase("multiple-structure")){
            className = "MultipleStructure";
        } else if(lNodeName.equalsIgnoreCase("plugin")){
            String fullClassname = pNode.getAttributes().getNamedItem("classname").getNodeValue();
            int lastDotPos = fullClassname.lastIndexOf('.');
            className = fullClassname.substring(lastDotPos + 1);
        }
        
        //construct the fully qualified name
        String qualifiedClassname = basePackage + "." + className;

        try {
            // Needs an accessible no-argument constructor. On failure it prints the error and
            // returns null, or stays silent when the class is not found.
            mClass = Class.forName(qualifiedClassname);
            inst = (DataObject)mClass.newInstance();
        } catch (ClassNotFoundException cnfe) {
            // unknown element types yield null
        }catch (InstantiationException ie){
            System.err.println("error instantiating class " +  qualifiedClassname);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return inst;
    }

}
