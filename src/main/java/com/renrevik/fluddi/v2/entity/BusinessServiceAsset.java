/*
 * Presents a stored asset as a business service. The constructor gets a business service mapper
 * from the factory, and binding templates, keys, category bag, names and descriptions are read
 * through it and cast to the API types. getServiceInfo reduces any BusinessService to a
 * ServiceInfo holding its business key, service key and names; BusinessEntityAsset.getBusinessInfo
 * calls it for each service. All setters throw a RuntimeException, and the no-argument constructor
 * leaves the mapper null.
 */
package com.renrevik.fluddi.v2.entity;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.fluddi.mapper.AbstractBusinessServiceMapper;
import com.renrevik.fluddi.mapper.MapperFactory;

import org.sellevan.apiv2.types.BindingTemplates;
import org.sellevan.apiv2.types.BusinessService;
import org.sellevan.apiv2.types.CategoryBag;
import org.sellevan.apiv2.types.Description;
import org.sellevan.apiv2.types.Name;
import org.sellevan.apiv2.types.ServiceInfo;

public class BusinessServiceAsset extends BusinessService
{
	protected AbstractBusinessServiceMapper mDelegate = null;
	
	public BusinessServiceAsset()
	{
	}
	
	public BusinessServiceAsset(  Asset pBackingAsset )
	{
		mDelegate = MapperFactory.getInstance().getBusinessServiceMapper( pBackingAsset, 2 );
	}	
	
	public ServiceInfo getServiceInfo()
	{
		return BusinessServiceAsset.getServiceInfo( this );
	}
	
	/**
	 * Static so it can summarize any BusinessService. Only the two keys and the name array are
	 * copied; description, category bag and bindings are left out.
	 */
	public static ServiceInfo getServiceInfo( BusinessService pService )
	{
		ServiceInfo lInfo = new ServiceInfo();
		lInfo.setBusinessKey( pService.getBusinessKey() );
		lInfo.setServiceKey( pService.getServiceKey() );
		lInfo.setName( pService.getName() );
		return lInfo;
	}
    
	public BindingTemplates getBindingTemplates() 
	{
		return (BindingTemplates)mDelegate.getBindingTemplates();    	    	
	}
    
	public String getBusinessKey() 
	{    	
		return (String)mDelegate.getBusinessKey();
    }
    
	public CategoryBag getCategoryBag() 
	{
		return (CategoryBag)mDelegate.getCategoryBag();
    }
    
	public String getServiceKey() 
	{
		return (String)mDelegate.getServiceKey();
    }
    
	public void setBindingTemplates(BindingTemplates bindings) 
	{
		throwNotImplementedException();
    }
    
	public void setBusinessKey(String key) 
	{
		throwNotImplementedException();
    }
    
	public void setCategoryBag(CategoryBag bag) 
	{
		throwNotImplementedException();
    }
    
	public void setServiceKey(String key) 
	{
		throwNotImplementedException();
    }    
	
    private void throwNotImplementedException()
    {
        throw new RuntimeException( "This method is not supported.");
    }
    
    public Description[] getDescription()
    {
    	return (Description[])mDelegate.getDescription();	
    }
    
    /**
     * Calls getDescription() afresh and indexes it, so every call goes to the mapper; an
     * out-of-range index throws ArrayIndexOutOfBoundsException.
     */
    public Description getDescription( int i )
    {
    	return getDescription()[i];    	
    }
    
    public Name[] getName()
    {
    	return (Name[])mDelegate.getName();	
    }
    
    public Name getName( int i )
    {
    	return getName()[i];
    }
    
    public void setDescription(org.sellevan.apiv2.types.Description[] description) 
    {
       	throwNotImplementedException();
    }

    public void setDescription( int i, org.sellevan.apiv2.types.Description _value)
    {
    	throwNotImplementedException();
    }

    public void setName( int i, org.sellevan.apiv2.types.Name _value )
    {
    	throwNotImplementedException();
    }
    
    public void setName( org.sellevan.apiv2.types.Name[] name ) 
    {
    	throwNotImplementedException();
    }    
}
