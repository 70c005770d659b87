/*
 * Presents a categorization type as a tModel. A TModelCategorizationMapper built directly from the
 * type supplies the name, key, category bag, identifier bag, overview doc and description. Unlike
 * the asset- and XML-backed tModel views, setTModelKey works here: it stores a key that then
 * overrides the mapper's in getTModelKey and getTModelInfo. Every other setter throws a
 * RuntimeException. Authorized name and operator come from the inherited state.
 */
package com.renrevik.fluddi.v2.entity;

import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.fluddi.mapper.AbstractTModelMapper;
import com.renrevik.fluddi.mapper.TModelCategorizationMapper;

import org.sellevan.apiv2.types.CategoryBag;
import org.sellevan.apiv2.types.Description;
import org.sellevan.apiv2.types.IdentifierBag;
import org.sellevan.apiv2.types.Name;
import org.sellevan.apiv2.types.OverviewDoc;
import org.sellevan.apiv2.types.TModel;
import org.sellevan.apiv2.types.TModelInfo;

public class TModelCategorization extends TModel
{   	
	/**
	 * Package-private, and never null after construction because the only constructor builds it.
	 */
	AbstractTModelMapper mDelegate = null;
	/**
	 * Null until setTModelKey is called; while non-null it replaces the mapper's key, and setting
	 * it back to null restores the mapper's key.
	 */
	String mTModelKey = null;
	
	/**
	 * Builds the mapper directly instead of through MapperFactory, so no asset is involved.
	 */
	public TModelCategorization( CategorizationType pType )
	{        
		mDelegate = new TModelCategorizationMapper( pType, 2 );
	}	
	
	public TModelInfo getTModelInfo()
	{
		// Typed as TModelInfo but built as TModelInfoComparable, so the result still sorts by
		// name.
		TModelInfo lInfo = new TModelInfoComparable();

        lInfo.setName( getName() );
        // Same precedence as getTModelKey: a stored key wins, otherwise the mapper's key is used.
        if( mTModelKey != null )
        {
            lInfo.setTModelKey( mTModelKey );
        } else
        {
            lInfo.setTModelKey( this.getTModelKey() );
        }

        return lInfo;
	}	

    public CategoryBag getCategoryBag()          
    {
    	return (CategoryBag)mDelegate.getCategoryBag();
    }

    public IdentifierBag getIdentifierBag()
    {
    	return (IdentifierBag)mDelegate.getIdentifierBag();
    }    

    public Name getName()          
    {
        return (Name)mDelegate.getName();    	
    }

    public OverviewDoc getOverviewDoc()          
    {
    	return (OverviewDoc)mDelegate.getOverviewDoc();    	
    }

    /**
     * Returns the explicitly set key if there is one, otherwise the mapper's key.
     */
    public String getTModelKey()          
    {
        if( mTModelKey != null )
        {
            return mTModelKey;
        } else
        {
    	    return (String)mDelegate.getTModelKey();
        }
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

      private void throwNotImplementedException()
      {
          throw new RuntimeException( "This method is not supported.");
      }
      

      /**
       * The mapper yields a single Description, so the array always has exactly one element, which
       * is null if the mapper returns none; only index 0 is valid in getDescription(int).
       */
      public Description[] getDescription()
      {
    	  return new Description[] { (Description)mDelegate.getDescription() };	
      }
      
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
      
      public void setOverviewDoc( int i, org.sellevan.apiv2.types.OverviewDoc _value)
      {
    	  throwNotImplementedException();
      }
      
      public void setOverviewDoc( org.sellevan.apiv2.types.OverviewDoc[] overviewDoc)
      {
    	  throwNotImplementedException();
      }

      /**
       * Read from the superclass; both setters throw, so this class never fills these values.
       */
      public String getAuthorizedName() {
        return super.getAuthorizedName();
    }

    public String getOperator() {
        return super.getOperator();
    }

    public void setAuthorizedName(String authorizedName) {
        throwNotImplementedException();
    }

    public void setOperator(String operator) {
        throwNotImplementedException();
    }

    public void setOverviewDoc(OverviewDoc overviewDoc) 
    {
        throwNotImplementedException();
    }

    /**
     * The only setter that does not throw. For example, after setTModelKey("k1"), getTModelKey
     * returns "k1" whatever the mapper holds.
     */
    public void setTModelKey(String tModelKey) 
    {
        mTModelKey = tModelKey;
    }

}
