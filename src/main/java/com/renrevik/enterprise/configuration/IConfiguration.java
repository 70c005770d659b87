/*
 * Named, described configuration whose content is a tree of IElement nodes hanging from one root;
 * the factory loads, saves and deletes it through a broker chosen by that name.
 */
package com.renrevik.enterprise.configuration;

import java.util.List;

public interface IConfiguration
{
    public IElement getRootElement();
    
    public void setRootElement(IElement pRoot);

    public String getName();
    
    public void setName(String pName);
    
    public String getDescription();
    
    public void setDescription(String pDesc);

    public IElement findElement(String pPath);

    public List findElements(String pPath);
}
