/*
 * Presents a stored asset as a tModel. A tModel mapper from the factory, chosen by asset, type and
 * instance number, supplies the key, name, category bag, overview doc and descriptions, and the
 * asset behind it supplies the authorized name and operator. getTModelInfo wraps name and key in a
 * TModelInfoComparable so summaries can be sorted by name. The identifier bag comes from the
 * inherited state. All setters throw a RuntimeException, and the no-argument constructor leaves
 * the mapper null.
 */
package com.renrevik.fluddi.v2.entity;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.fluddi.mapper.AbstractTModelMapper;
import com.renrevik.fluddi.mapper.MapperFactory;
import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.log4j.Category;

import org.sellevan.apiv2.types.CategoryBag;
import org.sellevan.apiv2.types.Description;
import org.sellevan.apiv2.types.IdentifierBag;
import org.sellevan.apiv2.types.Name;
import org.sellevan.apiv2.types.OverviewDoc;
import org.sellevan.apiv2.types.TModel;
import org.sellevan.apiv2.types.TModelInfo;

public class TModelAsset extends TModel
{
	private static Category sLog = Category.getInstance( TModelAsset.class );
	
	protected AbstractTModelMapper mDelegate = null;
	
	public TModelAsset()
	{
	}	
	
	/**
	 * Defaults to the binding tModel type and instance 1.
	 */
	public TModelAsset( Asset pAsset )
	{
		this( pAsset, EntityUUID.TYPE_TMODEL_BINDING, 1 );
	}
	
	public TModelAsset( Asset pAsset, int pType, int pInstanceNum )
	{
 		mDelegate = MapperFactory.getInstance().getTModelMapper( pAsset, pType, pInstanceNum, 2 );
	}

	
	/**
	 * Uses TModelInfoComparable rather than a plain TModelInfo so lists of these summaries sort
	 * case-insensitively by name; both values are read through the mapper at call time.
	 */
	public TModelInfo getTModelInfo()
	{
		TModelInfoComparable lInfo = new TModelInfoComparable();

        lInfo.setName( getName() );
        lInfo.setTModelKey( this.getTModelKey() );

        return lInfo;
	}

	public String getAuthorizedName()          
    {
		return ((Asset)mDelegate.getEntity()).getSubmittedByName();
	}
    
    public CategoryBag getCategoryBag()          
    {
    	return (CategoryBag)mDelegate.getCategoryBag();
    }

    /**
     * Not taken from the mapper; since setIdentifierBag throws, this class stores no identifier
     * bag of its own.
     */
    public IdentifierBag getIdentifierBag()
    {
        return super.getIdentifierBag();
    }    

    public Name getName()          
    {
        return (Name)mDelegate.getName();    	
    }

    public String getOperator()          
    {
    	return ((Asset)mDelegate.getEntity()).getSubmittedByName();
    }

    public OverviewDoc getOverviewDoc()          
    {
    	return (OverviewDoc)mDelegate.getOverviewDoc();    	
    }

    public String getTModelKey()          
    {
    	return (String)mDelegate.getTModelKey();
    }

      public void setAuthorizedName(String name)          
      {
    	  throwNotImplementedException();
      }
      
      public void setCategoryBag(CategoryBag bag)          
      {
    	  throwNotImplementedException();
      }

      public void setIdentifierBag(IdentifierBag bag)          
      {
    	  throwNotImplementedException();
      }

      public void setName(Name name)          
      {
    	  throwNotImplementedException();
      }

      public void setOperator(String operator)          
      {
    	  throwNotImplementedException();
      }

      public void setOverviewDoc(OverviewDoc doc)          
      {
    	  throwNotImplementedException();
      }

      public void setTModelKey(String key)          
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
       * Each call refetches the array from the mapper before indexing; an index outside it throws
       * ArrayIndexOutOfBoundsException.
       */
      public Description getDescription( int i )
      {
    	  return getDescription()[i];
      }
      
      public void setDescription(org.sellevan.apiv2.types.Description[] description) 
      {
    	  throwNotImplementedException();
      }
      
      public void setDescription( int i, org.sellevan.apiv2.types.Description _value)
      {
          throwNotImplementedException();
      }
}
