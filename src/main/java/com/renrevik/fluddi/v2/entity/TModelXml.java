/*
 * Presents a JDOM XML document as a tModel. The mapper factory builds a tModel mapper from the
 * document, and name, key, category bag, identifier bag, overview doc and description are read
 * through it. getMethodDisplayName and getAcceptableValues cast the mapper to TModelXMLMapper to
 * reach data the general mapper type does not expose. getTModelInfo wraps name and key in a
 * TModelInfoComparable for sorting. All setters, including setTModelKey, throw a RuntimeException,
 * and the no-argument constructor leaves the mapper null.
 */
package com.renrevik.fluddi.v2.entity;

import com.renrevik.fluddi.mapper.AbstractTModelMapper;
import com.renrevik.fluddi.mapper.MapperFactory;
import com.renrevik.fluddi.mapper.TModelXMLMapper;
import com.renrevik.log4j.Category;

import java.util.Map;

import org.jdom.Document;
import org.sellevan.apiv2.types.CategoryBag;
import org.sellevan.apiv2.types.Description;
import org.sellevan.apiv2.types.IdentifierBag;
import org.sellevan.apiv2.types.Name;
import org.sellevan.apiv2.types.OverviewDoc;
import org.sellevan.apiv2.types.TModel;
import org.sellevan.apiv2.types.TModelInfo;

public class TModelXml extends TModel
{
	protected AbstractTModelMapper mDelegate = null;
	
	private static Category sLog = Category.getInstance(TModelXml.class);
	
	public TModelXml()
	{
	}
	
	public TModelXml( Document pDoc )
	{
		mDelegate = MapperFactory.getInstance().getTModelMapper( pDoc, 2 );
	}
	
  	/**
  	 * the XML document backing this tModel.
  	 */
  	public Document backingDocument()
  	{
  		// The mapper's entity is cast to Document; a ClassCastException results if that entity is
  		// of another type.
  		return (Document)mDelegate.getEntity();
  	}
  	
  	/**
  	 * get method display name
  	 */
	public String getMethodDisplayName()
	{
    	// Requires the factory to have returned a TModelXMLMapper; any other mapper type makes
    	// this cast throw ClassCastException.
    	return( ((TModelXMLMapper)mDelegate).getMethodDisplayName() );
	}

	/**
	 * get acceptable values to limit selection for this method.
	 */
	public Map getAcceptableValues()
	{
    	// Uses the same cast as getMethodDisplayName, and the map is returned exactly as the
    	// mapper gives it.
    	return( ((TModelXMLMapper)mDelegate).getAcceptableValues() );
	}

  	/**
  	 * allow more meaningful name to describe this entity.
  	 */
	public TModelInfo getTModelInfo()
	{
		// Both values are read through the mapper on each call, and the result sorts
		// case-insensitively by name.
		TModelInfo lInfo = new TModelInfoComparable();

        lInfo.setName( getName() );
        lInfo.setTModelKey( this.getTModelKey() );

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

    public String getTModelKey()          
    {
    	return (String)mDelegate.getTModelKey();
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

      public Description[] getDescription()
      {
    	  // Wraps the mapper's single Description in a one-element array, so getDescription(int)
    	  // accepts only index 0.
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
       * Read from the superclass; the matching setter throws, so this class stores none itself.
       */
      @Override
      public String getAuthorizedName() {
        return super.getAuthorizedName();
    }

    @Override
    public String getOperator() {
        return super.getOperator();
    }

    @Override
    public void setAuthorizedName(String authorizedName) {
        throwNotImplementedException();
    }

    @Override
    public void setOperator(String operator) {
        throwNotImplementedException();
    }

    public void setOverviewDoc(OverviewDoc overviewDoc) 
    {
        throwNotImplementedException();
    }

    /**
     * Throws, unlike TModelCategorization, so the key always comes from the mapper.
     */
    @Override
    public void setTModelKey(String tModelKey) {
        throwNotImplementedException();
    }
}
