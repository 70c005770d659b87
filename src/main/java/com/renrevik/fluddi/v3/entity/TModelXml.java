package com.renrevik.fluddi.v3.entity;

import com.renrevik.fluddi.mapper.AbstractTModelMapper;
import com.renrevik.fluddi.mapper.MapperFactory;
import com.renrevik.fluddi.mapper.TModelXMLMapper;
import com.renrevik.fluddi.vx.entity.IDefines;
import com.renrevik.log4j.Category;

import java.util.Map;

import org.apache.axis.types.URI;
import org.jdom.Document;
import org.sellevan.apiv3.types.CategoryBag;
import org.sellevan.apiv3.types.Description;
import org.sellevan.apiv3.types.IdentifierBag;
import org.sellevan.apiv3.types.Name;
import org.sellevan.apiv3.types.OverviewDoc;
import org.sellevan.apiv3.types.TModel;
import org.w3.xmldsig.SignatureType;

/**
 * Implementation of the v3 TModel interface that is backed by Xml.
 * <P><I>This implementation delegates to the TModelXmlMapper for the actual 
 * data retrieval. Setters are not supported and throw a RuntimeException.</I></P>
 */
public class TModelXml extends TModel
{
    /**
     * TModelMapper that can return and store TModel data in an xml document.
     */
    protected AbstractTModelMapper mDelegate = null;
    
    private static Category sLog = Category.getInstance(TModelXml.class);

    /**
     * No mapper is created here, so mDelegate stays null and every getter that reads the xml needs
     * an instance built from a Document.
     */
    public TModelXml()
        
    { }

	/**
	 * This constructor creates a wrapper for the xml document specified.
	 * @param pDoc the xml document to wrap
	 */
    public TModelXml(Document pDoc)
    {
        // The factory is asked for a v3 mapper, which is what this class's casts to v3 UDDI types
        // rely on.
        mDelegate = MapperFactory.getInstance().getTModelMapper(pDoc,
                IDefines.API_VERSION_3);
    }

    /**
     * This method returns the backing xml document.
     * @return Document the backing xml document
     */
    public Document backingDocument()
    {
        return (Document)mDelegate.getEntity();
    }

    /**
     * This method returns the MethodDisplayName of the backing xml document.
     * @return String the MethodDisplayName of the backing xml document.
     */
    public String getMethodDisplayName()
    {
        // This cast only succeeds when the factory returned a TModelXMLMapper; any other
        // AbstractTModelMapper throws ClassCastException here and in getAcceptableValues.
        return ((TModelXMLMapper)mDelegate).getMethodDisplayName();
    }

    /**
     * This method returns the Acceptable values of the backing xml document.
     * @return Map the Acceptable values of the backing xml document.
     */
    public Map getAcceptableValues()
    {
        return ((TModelXMLMapper)mDelegate).getAcceptableValues();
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

    public OverviewDoc[] getOverviewDoc()
    {
        return (OverviewDoc[])mDelegate.getOverviewDoc();
    }

    public URI getTModelKey()
    {
        return (URI)mDelegate.getTModelKey();
    }

    public void setCategoryBag(CategoryBag CategoryBag)
    {
        throwNotImplementedException();
    }

    public void setIdentifierBag(IdentifierBag IdentifierBag)
    {
        throwNotImplementedException();
    }

    public void setName(Name Name)
    {
        throwNotImplementedException();
    }
    
    /**
     * Every setter ends here, so this wrapper is read-only and changes must go through the
     * mapper's document.
     */
    private void throwNotImplementedException() 
    {
        throw new RuntimeException ("This method is not supported.");
    }

    /**
     * Deleted and signature values come from the TModel superclass state, not from the xml
     * document.
     */
    public Boolean getDeleted()
    {
        return super.getDeleted();
    }

    public Description[] getDescription()
    {
        // The mapper yields a single description, so the array always has exactly one element. It
        // holds null if the mapper has no description.
        return (new Description[] {
            (Description)mDelegate.getDescription()
        });
    }

    public Description getDescription(int i)
    {
        // Since getDescription() always has length 1, any index other than 0 throws
        // ArrayIndexOutOfBoundsException.
        return ((getDescription())[i]);
    }

    public OverviewDoc getOverviewDoc(int i)
    {
        return ((getOverviewDoc())[i]);
    }

    public SignatureType[] getSignature()
    {
        return super.getSignature();
    }

    public SignatureType getSignature(int i)
    {
        return super.getSignature(i);
    }

    public void setDeleted(Boolean Deleted)
    {
        throwNotImplementedException();
    }

    public void setDescription(Description[] Description)
    {
        throwNotImplementedException();
    }

    public void setDescription(int i, Description _value)
    {
        throwNotImplementedException();
    }

    public void setOverviewDoc(int i, OverviewDoc _value)
    {
        throwNotImplementedException();
    }

    public void setOverviewDoc(OverviewDoc[] OverviewDoc)
    {
        throwNotImplementedException();
    }

    public void setSignature(int i, SignatureType _value)
    {
        throwNotImplementedException();
    }

    public void setSignature(SignatureType[] Signature)
    {
        throwNotImplementedException();
    }

    public void setTModelKey(URI pTModelKey)
    {
        throwNotImplementedException();
    }

    
    
    /**
     * Returns a comparable tModelInfo implementation
     */
    public TModelInfoComparable getTModelInfo()
    {
       // The summary carries the same name, key and one-element description as this tModel's
       // getters.
       TModelInfoComparable lInfo = new TModelInfoComparable();
       lInfo.setDescription(new Description[] {
            (Description)mDelegate.getDescription()
        });
        lInfo.setName((Name)mDelegate.getName());
        lInfo.setTModelKey((URI)mDelegate.getTModelKey());
       
        return lInfo;
    }
}
