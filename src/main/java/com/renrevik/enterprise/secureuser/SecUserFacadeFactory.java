package com.renrevik.enterprise.secureuser;

import com.renrevik.enterprise.secureuser.client.SecUserFacadeConfiguration;
import com.renrevik.exception.LoggableException;

/**
 * Factory class for creating the an implemenation of <CODE>ISecUserFacade</CODE>
 */
public class SecUserFacadeFactory {
  /**
   * Integer identifier for a <CODE>SecUserFacade</CODE> that can always be
   * used on the client.
   */
  public static final int CLIENT_SECUSER_FACADE = 1;

  /**
   * Integer identifier for a <CODE>SecUserFacade</CODE> that should only run on
   * the server.
   */
  public static final int SERVER_SECUSER_FACADE = 2;

  /**
   * Get an <CODE>ISecUserFacade</CODE> of the type specified.
   *
   * @param secUserFacadeType an integer identifier for an <CODE>ISecUserFacade</CODE>
   *
   * @return <CODE>ISecUserFacade</CODE> of the specified type. 
   *
   * @throws LoggableException if the <CODE>ISecUserFacade</CODE> can't be instantiated 
   */
  public static ISecUserFacade getSecUserFacade( int secUserFacadeType ) throws LoggableException {
    // Each call creates a new facade instance through the class's no-argument constructor, so the
    // configured class must provide one.
    ISecUserFacade loginContext = null;

    try {
      String loginContextClassname = null;
      // Any type other than the two constants leaves the class name null. Class.forName(null) then
      // throws NullPointerException, which is wrapped in a LoggableException like every other
      // failure here.
      switch ( secUserFacadeType ) {
        case CLIENT_SECUSER_FACADE:
          loginContextClassname = SecUserFacadeConfiguration.getInstance().getClientSecUserFacadeClassname();
          // Only null or empty names are rejected. A whitespace-only name passes this check and
          // fails at Class.forName.
          if ((loginContextClassname==null) || (loginContextClassname.equalsIgnoreCase("")) ) {
            throw new LoggableException("Missing property enterprise.clients-servers.secuserfacade.client.classname");
          }
          break;

        case SERVER_SECUSER_FACADE:
          loginContextClassname = SecUserFacadeConfiguration.getInstance().getServerSecUserFacadeClassname();
          if ((loginContextClassname==null) || (loginContextClassname.equalsIgnoreCase("")) ) {
            throw new LoggableException("Missing property enterprise.clients-servers.secuserfacade.server.classname");
          }
          break;
      }

      loginContext = (ISecUserFacade)Class.forName(loginContextClassname).newInstance();
    } catch (Exception e) {
      // The "Missing property" exceptions thrown above are caught here too and rewrapped. Their
      // message is kept through e.getMessage().
      LoggableException le = new LoggableException(e.getMessage(), e);
      le.log();
      throw le;
    }

    return loginContext;
  }
}
