/*
 * Hands out mappers that turn an Asset, a parsed XML document or a categorization type into UDDI
 * tModel, business, service and binding data. Each Asset-based getter first calls isWsdlAsset,
 * which opens a database connection and checks whether the asset carries metadata of the
 * "internal.wsdl.summary" entry type. A true result selects the same-named mapper from the wsdl
 * package; otherwise the legacy package's class is used. The Document and CategorizationType
 * overloads of getTModelMapper skip that check. The factory itself is a lazily created singleton
 * reached through getInstance.
 */
package com.renrevik.fluddi.mapper;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.fluddi.mapper.wsdl.BindingTemplateMapper;
import com.renrevik.fluddi.mapper.wsdl.BusinessMapper;
import com.renrevik.fluddi.mapper.wsdl.BusinessServiceMapper;
import com.renrevik.fluddi.mapper.wsdl.TModelMapper;
import com.renrevik.geneva.metadata.IMetadataEntryType;
import com.renrevik.log4j.Category;

import java.sql.SQLException;

import org.jdom.Document;

/**
 * A factory for getting entity mappers that map FLR Asset objects
 * to UDDI entity instances.
 */

public class MapperFactory
{
//////////////////////////////////////////////////////////////////////
// Public constants
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Protected constants
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Private constants
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Variables
////////////////////////////////////////////////////////////////////// 
  private static MapperFactory sInstance = null;

  /**
   * Shared logger; in this class only isWsdlAsset writes to it, when the metadata lookup throws.
   */
  private static Category sLog = Category.getInstance(MapperFactory.class);

//////////////////////////////////////////////////////////////////////
// Static initializers/finalizers
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Main
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////////// 

  private MapperFactory()
  {
  }


//////////////////////////////////////////////////////////////////////
// Private methods
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Protected methods
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Public methods
////////////////////////////////////////////////////////////////////// 

  public static synchronized MapperFactory getInstance()
  {
    // The method is synchronized, so concurrent first calls still create only one instance.
    if (sInstance == null)
      sInstance = new MapperFactory();

    return sInstance;
  }

  /**
   * Every Asset-based getter runs isWsdlAsset, so each call costs a database lookup even for an
   * asset already checked. The instance number and version are passed through unchanged.
   */
  public AbstractBindingTemplateMapper getBindingTemplateMapper(Asset pAsset, int pInstanceNum, int pVers)
  {
    if (isWsdlAsset(pAsset))
    {
      return new BindingTemplateMapper(pAsset, pInstanceNum, pVers);
    }
    // The legacy class is fully qualified because the imported wsdl BindingTemplateMapper already
    // holds the simple name; the other legacy fallbacks below follow the same pattern.
    return new com.renrevik.fluddi.mapper.legacy.BindingTemplateMapper(pAsset, pInstanceNum, pVers);
  }


  public AbstractBusinessMapper getBusinessMapper(Asset pAsset, int pVers)
  {
    if (isWsdlAsset(pAsset))
    {
      return new BusinessMapper(pAsset, pVers);
    }
    return new com.renrevik.fluddi.mapper.legacy.BusinessMapper(pAsset, pVers);
  }

  public AbstractBusinessServiceMapper getBusinessServiceMapper(Asset pAsset, int pVers)
  {
    if (isWsdlAsset(pAsset))
    {
      return new BusinessServiceMapper(pAsset, pVers);
    }
    return new com.renrevik.fluddi.mapper.legacy.BusinessServiceMapper(pAsset, pVers);
  }


  public AbstractTModelMapper getTModelMapper(Asset pAsset, int pType, int pInstanceNum, int pVers)
  {
    if (isWsdlAsset(pAsset))
    {
      return new TModelMapper(pAsset, pType, pInstanceNum, pVers);
    }
    return new com.renrevik.fluddi.mapper.legacy.TModelMapper(pAsset, pType, pInstanceNum, pVers);
  }

  /**
   * No WSDL check here: a parsed tModel document always goes to TModelXMLMapper, whatever its
   * content.
   */
  public AbstractTModelMapper getTModelMapper(Document pDoc, int pVers)
  {
    return new TModelXMLMapper(pDoc, pVers);
  }

  public AbstractTModelMapper getTModelMapper(CategorizationType pType, int pVers)
  {
    // Categorization types always get TModelCategorizationMapper, again without a database lookup.
    return new TModelCategorizationMapper(pType, pVers);
  }
  
  /**
   * @return true if the asset carries WSDL summary metadata
   */
  public static boolean isWsdlAsset(Asset pAsset)
  {
    DBconnection lConn = null;
    boolean lHasWsdlSummary = false;
    IMetadataEntryType lEntryType = null;
    try
    {
      // A fresh connection is opened on each call and released in the finally block below.
      lConn = new DBconnection("MapperFactory.isWsdlAsset");
      // The entry type is resolved first so that hasMetadata can test the asset against it on the
      // same connection.
      lEntryType = MetadataFactory.getInstance().getMetadataEntryType(lConn, "internal.wsdl.summary");
      lHasWsdlSummary = MetadataFactory.getInstance().hasMetadata(lConn, pAsset, lEntryType);
    }
    catch (SQLException e)
    {
      // On an SQLException the flag stays false, so callers fall back to the legacy mappers
      // instead of seeing the error.
      sLog.error("Error determining metadata status.", e);
    }	
    finally
    {
      // lConn is null only when the DBconnection constructor itself threw; in every other case the
      // connection is cleaned up, even after a failed query.
      if(lConn != null)
    	  lConn.cleanup();
    }
    return lHasWsdlSummary;
  }

//////////////////////////////////////////////////////////////////////
// Package methods
////////////////////////////////////////////////////////////////////// 


//////////////////////////////////////////////////////////////////////
// Inner classes
////////////////////////////////////////////////////////////////////// 



} // End MapperFactory
