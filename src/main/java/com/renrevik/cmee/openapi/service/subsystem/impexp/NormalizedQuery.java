package com.renrevik.cmee.openapi.service.subsystem.impexp;

import java.util.List;
import java.util.Map;

/**
 * The Class NormalizedQuery holds the parsed options and entity specifications
 * Both maps are keyed off the entity type
 */
public class NormalizedQuery
{
  protected Map mOptions = null;
  protected Map mEntities = null;
  
  public NormalizedQuery (Map pOptions, Map pEntities)  {
    // A null options map leaves mOptions null, and getOptions(String) then returns null for every
    // type.
    if (pOptions != null)  {
      mOptions = pOptions;
    }

    mEntities = pEntities;
  }
  
  public Map getOptions () {
    return mOptions;
  }
  
  public Map getEntities () {
    return mEntities;
  }
  
  public QueryOptionParameterProvider getOptions (String pEntityType)  {
    // no options means return null
    if (mOptions == null)  {
      return null;
    }
    
    // Values must be QueryOptionParameterProvider. A type with no entry gives null.
    return (QueryOptionParameterProvider)mOptions.get(pEntityType);
  }
  
  public List getEntities (String pEntityType)  {
    // no entities means return null
    if (mEntities == null)  {
      return null;
    }
    
    return (List)mEntities.get(pEntityType);
  }
}
