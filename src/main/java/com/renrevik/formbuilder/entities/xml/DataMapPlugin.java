package com.renrevik.formbuilder.entities.xml;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.jsp.CMEESession;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.formbuilder.entities.DataObject;
import com.renrevik.formbuilder.entities.DataPlugin;
import com.renrevik.formbuilder.plugins.AbstractPlugin;

/**
 * Mapping of a plugin object.
 */
public class DataMapPlugin extends DataMapObject {

    ///////////////////////// Members  ///////////////////////////////////////////////////////////
    
    /**
     * The class that will be used to provide the data for this plugin,
     * i.e. 'com.company.FooPlugin'.  Plugin classname will be instantiated
     * via Class.forName(classname).newInstance().
     */
    String classname = "";    

    ///////////////////////// Setters & Getters  /////////////////////////////////////////////////
    
    /**
     * Get the classname
     * @return classname
     */
    public String getClassname()
    {
    	return classname;
    }
    
    /**
     * Set the classname
     * @param classname
     */
    public void setClassname(String classname)
    {
        this.classname = classname;
    }
    
    ///////////////////////// Constructors  //////////////////////////////////////////////////////
    
    /**
     * Constructor of this class
     */
    public DataMapPlugin()
    {
        super();
    }
    
    /**
     * Constructor of DataMapPlugin class
     */    
    public DataMapPlugin(String displayName, String xmlMapping, String classname, String conditionalMapping)
    {
        setDisplayName(displayName);
        setXMLMapping(xmlMapping);
        setClassname(classname);
        setConditionalMapping(conditionalMapping);
    }

    ///////////////////////// Public methods  ////////////////////////////////////////////////////

    /**
     * Get the data object
     * @param pConn
     * @param cmeeSession
     * @param xql
     * @param xmlPrefix
     * @return DataObject
     */
    public DataObject getDataObject(DBconnection pConn, CMEESession cmeeSession, XQLTool xql, String xmlPrefix)
    {
        String value = "";
        AbstractPlugin plugin = null;
        try {
            // classname must name a class with an accessible no-argument constructor. The three
            // reflection failures below are logged and leave plugin null. A class that is not
            // an AbstractPlugin throws ClassCastException, which is not caught here.
            plugin = (AbstractPlugin)Class.forName(classname).newInstance();
        } 
        catch(java.lang.ClassNotFoundException cnf) { DebugLog.getInstance().printStackTrace(cnf); } 
        catch(java.lang.IllegalAccessException iae) { DebugLog.getInstance().printStackTrace(iae); }
        catch(java.lang.InstantiationException iae) { DebugLog.getInstance().printStackTrace(iae); }
        
        // Without a plugin, a DataPlugin is still built, with an empty value.
        if (plugin != null) {
            try {
                plugin.setCMEESession(cmeeSession);
                plugin.setDisplayName(getDisplayName());
                // The plugin is given the mapping with xmlPrefix, like the mapping stored on
                // the result below.
                plugin.setNode(pConn, xql, xmlPrefix + getXMLMapping());
                value = plugin.getHTMLValue();
            } 
            catch (Exception e) { 
                // Any plugin failure is logged and the value stays empty. A failing plugin does
                // not stop the rest of the form from being mapped.
                DebugLog.getInstance().printStackTrace(e);
            }
        }
        DataObject ret = new DataPlugin(getDisplayName(), value);
        ret.setVisible(isVisible(xql));
        ret.setXMLMapping(xmlPrefix + getXMLMapping());        
        // The classname is carried onto the data object along with the rendered value.
        ret.setClassname(getClassname());
        ret.setCMEESession(cmeeSession);
        ret.setAssetID(xql.getLong("/cmee/assets/asset/@id"));
        return ret;
    }

}
