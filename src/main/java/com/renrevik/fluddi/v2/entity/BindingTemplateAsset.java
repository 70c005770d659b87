/*
 * Presents a binding template read from a stored asset through the BindingTemplate API. The
 * asset-based constructor asks the mapper factory for a binding template mapper. The access point,
 * binding key, service key and tModel instance details are then read from that mapper and cast to
 * the API types, while description and hosting redirector come from the inherited state. Every
 * setter throws a RuntimeException, so an instance is read-only once built. The no-argument
 * constructor leaves the mapper null, so the mapper-backed getters then fail with a
 * NullPointerException.
 */
package com.renrevik.fluddi.v2.entity;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.fluddi.mapper.AbstractBindingTemplateMapper;
import com.renrevik.fluddi.mapper.MapperFactory;

import org.sellevan.apiv2.types.AccessPoint;
import org.sellevan.apiv2.types.BindingTemplate;
import org.sellevan.apiv2.types.Description;
import org.sellevan.apiv2.types.HostingRedirector;
import org.sellevan.apiv2.types.TModelInstanceDetails;

public class BindingTemplateAsset extends BindingTemplate
{
	protected AbstractBindingTemplateMapper mDelegate = null;
	
	public BindingTemplateAsset()
	{
	}
	
	/**
	 * pInstanceNum is passed unchanged to the mapper factory together with the asset; the mapper
	 * is built once here and kept for the object's lifetime.
	 */
	public BindingTemplateAsset( Asset pAsset, int pInstanceNum )
	{
 		mDelegate = MapperFactory.getInstance().getBindingTemplateMapper( pAsset, pInstanceNum, 2 );
	}
	
    public org.sellevan.apiv2.types.AccessPoint getAccessPoint() 
    {
    	return (AccessPoint)mDelegate.getAccessPoint();
    }

    public String getBindingKey() 
    {
    	return (String)mDelegate.getBindingKey();
    }
    
    /**
     * Read from the superclass rather than the mapper; setDescription throws here, so this class
     * never stores a description itself.
     */
    public org.sellevan.apiv2.types.Description[] getDescription()
    {
		return super.getDescription();	
    }
    
    public org.sellevan.apiv2.types.Description getDescription( int i )
    {
    	return super.getDescription(i);
    }
    
    public HostingRedirector getHostingRedirector() 
    {
    	return super.getHostingRedirector();
    }

    public String getServiceKey() 
    {
        return (String)mDelegate.getServiceKey();
    }
    
    public TModelInstanceDetails getTModelInstanceDetails() 
    {
    	 return (TModelInstanceDetails)mDelegate.getTModelInstanceDetails();
    }
    
    public void setAccessPoint(org.sellevan.apiv2.types.AccessPoint accessPoint) 
    {
    	throwNotImplementedException();
    }
    
    public void setBindingKey(String bindingKey) 
    {
    	throwNotImplementedException();
    }
    
    public void setDescription( org.sellevan.apiv2.types.Description[] description ) 
    {
       	throwNotImplementedException();
    }
    
    public void setDescription( int i, org.sellevan.apiv2.types.Description _value)
    {
    	throwNotImplementedException();
    }
    
    public void setHostingRedirector(HostingRedirector hostingRedirector) 
    {
    	throwNotImplementedException();
    }
    
    public void setServiceKey(String serviceKey) 
    {
    	throwNotImplementedException();
    }
    
    public void setTModelInstanceDetails(TModelInstanceDetails tModelInstanceDetails) 
    {
    	throwNotImplementedException();
    }
    
    /**
     * Every setter calls this, so any attempted change fails at run time instead of being silently
     * ignored.
     */
    private void throwNotImplementedException()
    {
    	throw new RuntimeException( "This method is not supported.");
    }
}
