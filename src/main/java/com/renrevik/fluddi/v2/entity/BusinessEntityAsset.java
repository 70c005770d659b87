/*
 * Presents a stored asset as a business entity. The constructor obtains a business mapper from the
 * mapper factory, and keys, bags, contacts, discovery URLs, names, descriptions and services are
 * read through it and cast to the API types. Authorized name and operator come from the asset
 * behind the mapper. getBusinessInfo condenses any BusinessEntity into a BusinessInfo, calling
 * BusinessServiceAsset.getServiceInfo for each service. All setters throw, and with the
 * no-argument constructor the mapper stays null, so the delegating getters fail.
 */
package com.renrevik.fluddi.v2.entity;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.fluddi.mapper.AbstractBusinessMapper;
import com.renrevik.fluddi.mapper.MapperFactory;
import com.renrevik.log4j.Category;

import org.sellevan.apiv2.types.BusinessEntity;
import org.sellevan.apiv2.types.BusinessInfo;
import org.sellevan.apiv2.types.BusinessService;
import org.sellevan.apiv2.types.BusinessServices;
import org.sellevan.apiv2.types.CategoryBag;
import org.sellevan.apiv2.types.Contacts;
import org.sellevan.apiv2.types.Description;
import org.sellevan.apiv2.types.DiscoveryURLs;
import org.sellevan.apiv2.types.IdentifierBag;
import org.sellevan.apiv2.types.Name;
import org.sellevan.apiv2.types.ServiceInfo;
import org.sellevan.apiv2.types.ServiceInfos;

public class BusinessEntityAsset extends BusinessEntity 
{
	private static Category sLog = Category.getInstance( BusinessEntityAsset.class );
	
	protected AbstractBusinessMapper mDelegate = null;		
	
	public BusinessEntityAsset()
	{
	}
	
	public BusinessEntityAsset( Asset pBackingAsset )
	{
		mDelegate = MapperFactory.getInstance().getBusinessMapper( pBackingAsset, 2 );
	}
	
    private void throwNotImplementedException()
    {
        throw new RuntimeException( "This method is not supported.");
    }    
    
	/**
	 * The mapper's entity is cast to Asset, and its submitted-by name serves as the authorized
	 * name; getOperator uses the created-by name instead.
	 */
	public String getAuthorizedName() 
	{
		return ((Asset)mDelegate.getEntity()).getSubmittedByName();
    }
    
	public String getBusinessKey() 
	{
    	return (String)mDelegate.getBusinessKey();    	    	
	}
    
    public CategoryBag getCategoryBag() 
    {
    	return (CategoryBag)mDelegate.getCategoryBag();
    }
    
    public Contacts getContacts() 
    {
		return (Contacts)mDelegate.getContacts();    	
    }
    
	public DiscoveryURLs getDiscoveryURLs() 
	{
		return (DiscoveryURLs)mDelegate.getDiscoveryURLs();
	}
    
	public IdentifierBag getIdentifierBag() 
	{
		return (IdentifierBag)mDelegate.getIdentifierBag();
    }
    
	public String getOperator() 
	{
		return ((Asset)mDelegate.getEntity()).getCreatedByName();
    }
    
	public void setAuthorizedName(String name) 
	{
		throwNotImplementedException();
    }
    
	public void setBusinessKey(String key) 
	{
		throwNotImplementedException();
    }
    
	public void setBusinessServices(BusinessServices services) 
	{
		throwNotImplementedException();
    }
    
	public void setCategoryBag(CategoryBag bag) 
	{
		throwNotImplementedException();
    }
    
	public void setContacts(Contacts contacts) 
	{
		throwNotImplementedException();
    }
    
	public void setDiscoveryURLs(DiscoveryURLs urls) 
	{
		throwNotImplementedException();
    }
    
	public void setIdentifierBag(IdentifierBag bag) 
	{
		throwNotImplementedException();
    }
    
	public void setOperator(String operator) 
	{
		throwNotImplementedException();
    }
    
    public BusinessServices getBusinessServices() 
    {
    	return (BusinessServices)mDelegate.getBusinessServices();
    }
	    
	public BusinessInfo getBusinessInfo()
	{
		return BusinessEntityAsset.getBusinessInfo( this );
	}
	
	/**
	 * Works on any BusinessEntity, not only this class, by calling its public getters; for a
	 * BusinessEntityAsset those go through the mapper. Key, description array and name array are
	 * copied as returned.
	 */
	public static BusinessInfo getBusinessInfo( BusinessEntity pA )
	{
		BusinessInfo lRet = new BusinessInfo();
		ServiceInfos lServInfos = new ServiceInfos();
		ServiceInfo[] lServInfoArr = null;
		// set key		
		lRet.setBusinessKey( pA.getBusinessKey() );
		
		// set description
		lRet.setDescription( pA.getDescription() );
		
		// set name
		lRet.setName( pA.getName() );
		
		// populate service info
		BusinessServices lServices = pA.getBusinessServices();
		BusinessService[] lServiceArr = null;
		
		// Either a missing BusinessServices or a null array inside it leaves lServiceArr null, so
		// the loop below is skipped.
		if( lServices != null )
		{
			lServiceArr = lServices.getBusinessService();
		}	
		
		if( lServiceArr != null )
		{
			lServInfoArr = new ServiceInfo[ lServiceArr.length ];
			// Produces one ServiceInfo per service, in the same order; for example, three services
			// give a three-element array. A null element would fail inside getServiceInfo.
			for( int i = 0; i < lServInfoArr.length; i++ )
			{
				lServInfoArr[i] = BusinessServiceAsset.getServiceInfo( lServiceArr[i] );
			}
			lServInfos.setServiceInfo( lServInfoArr );
		}
	
		// ServiceInfos is set even when no services were found, so callers get an empty container
		// rather than null.
		lRet.setServiceInfos( lServInfos );
		
		return lRet;
	}

	public Description[] getDescription()
    {
    	return (Description[])mDelegate.getDescription();	
    }
    
    public Name[] getName()
    {
    	return (Name[])mDelegate.getName();	
    }
    
    /**
     * Fetches the full array from the mapper on each call, then indexes it. An index outside the
     * array throws ArrayIndexOutOfBoundsException, and a null array throws NullPointerException.
     */
    public Description getDescription( int i )
    {
    	return getDescription()[i];
    }
    
    public Name getName( int i )
    {
    	return getName()[i];
    }
    
    public void setDescription( org.sellevan.apiv2.types.Description[] description ) 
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
