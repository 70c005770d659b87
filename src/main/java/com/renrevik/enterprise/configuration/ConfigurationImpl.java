/*
 * Plain holder for a named configuration: a name, a description and a single root element from
 * which the element tree hangs. All three start as null, and the constructors differ only in how
 * many of them they fill.
 */
package com.renrevik.enterprise.configuration;

import java.util.List;

public class ConfigurationImpl implements IConfiguration
{

    protected String            mDescription = null;
    /**
     * For the bootstrap configuration, ConfigurationFactory expects this root to be named
     * configurations and to hold configuration children.
     */
    protected IElement          mRootElement = null;
    protected String            mName = null;


    public ConfigurationImpl()
    {
    }


    public ConfigurationImpl(String pName)
    {
        mName = pName;
    }


    public ConfigurationImpl(String pName, String pDescription)
    {
        mName = pName;
        mDescription = pDescription;
    }


    public ConfigurationImpl(String pName, String pDescription, IElement pRoot)
    {
        mName = pName;
        mDescription = pDescription;
        mRootElement = pRoot;
    }
    
    public IElement getRootElement() { return mRootElement; }
    public void setRootElement(IElement pRoot) { mRootElement = pRoot; }

    public String getName() { return mName; }
    public void setName(String pName) { mName = pName; }

    public IElement findElement(String pPath) { return null; }
    public List findElements(String pPath) { return null; }    


    public String getDescription() { return mDescription; }
    public void setDescription(String pDesc) { mDescription = pDesc; }
    
    
}
