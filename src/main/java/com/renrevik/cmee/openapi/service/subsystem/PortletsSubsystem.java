package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.entity.portlets.ReuseDTO;
import com.renrevik.cmee.factory.portlets.ReusePortletFactory;
import com.renrevik.db.DBconnection;

/**
 * Singleton wrapper that reads reuse portlet data through ReusePortletFactory.
 */
public class PortletsSubsystem extends SubsystemBase
{
  
  protected ReusePortletFactory mFactory = null;
  
  protected static PortletsSubsystem mInstance = null;

  /**
   * @return an instance of this Subsystem object.
   */
  public static synchronized PortletsSubsystem getInstance()
  {
    if (mInstance == null)
      mInstance = new PortletsSubsystem();
    return mInstance;
  }

  /**
   * Construct a PortletsSubsystem object.
   */
  private PortletsSubsystem()
  {
  	this.mFactory = ReusePortletFactory.getInstance();
  }

  /**
   * Loads the reuse portlet data.
   *
   * @return the loaded data, or null if loading fails.
   */
  public ReuseDTO reuseDTORead() {
    DBconnection lConn = null;
    try
    {	
      // This opens its own connection without an auth token, so no token or permission check
      // happens here.
      lConn = new DBconnection();
      return this.mFactory.get(lConn);
    } catch (Exception e)
    {
      // Failures are printed and reported as null, so callers must handle a null result.
      e.printStackTrace();
      
      return null;
    } finally
    {
      if (lConn != null) {
        lConn.cleanup();
      }
    }
  }
}
