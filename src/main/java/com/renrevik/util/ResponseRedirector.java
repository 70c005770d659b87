package com.renrevik.util;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Wraps HttpServletResponse.sendRedirect so that, when asked, the application context path is
 * removed from the URL before redirecting.
 */
public class ResponseRedirector
{


  /**
   * <p>System property 'com.renrevik.websphere.sendredirect.compatibility=true' activates servlet 2.3 compatibility</p>
   * <p>This property allows you to specifiy a boolean on the command line</p>
   * <p>When the compatibility is turned on, the code uses HttpServletRequest.getContextPath() to evaluate if the url begins with the context path and remove it.</p>
   */
  public static final String PROP_SENDREDIRECT_COMPATIBILITY  = "com.renrevik.websphere.sendredirect.compatibility";


  /**
   * <p>Acts the same as <code>javax.servlet.http.HttpServletResponse.sendRedirect(String pUrl)</code>.</p>
   * <p>This call should be used in place of <code>javax.servlet.http.HttpServletResponse.sendRedirect(String pUrl)</code>.</p>
   * <p><ul><li>Checks system property 'com.renrevik.websphere.sendredirect.compatibility' to determine if the redirect url be checked for the context path.  If it contains the context path the context path should be stripped.</li>
   * <li>References system variable <code>PROP_SENDREDIRECT_COMPATIBILITY</code></li></ul></p>
   * <p><strong>The method is intended to be used in place of <code>javax.servlet.http.HttpServletResponse.sendRedirect(String pUrl)</code></strong>
   * @param pReq
   * @param pResp
   * @param pUrl
   */
  public static final void sendRedirect(HttpServletRequest pReq, HttpServletResponse pResp, String pUrl ) throws java.io.IOException, ServletException
  {
    boolean lNonComformantTo23Spec = false;
    try
    {
      // Only the text "true", in any case, turns compatibility on. A missing property, any other
      // value, or an exception while reading it leaves the default of false.
      lNonComformantTo23Spec = Boolean.valueOf( System.getProperty(PROP_SENDREDIRECT_COMPATIBILITY, "false")).booleanValue();
    }
    catch ( Exception e )
    {
    }
    sendRedirect( pReq, pResp, pUrl, lNonComformantTo23Spec );
  }


  /**
   * <p>Redirects to the given url, optionally stripping the context path first.</p>
   * <p><ul><li>accepts boolean as to whether the context path should be stripped from the url</li>
   * <li>related to constant <code>PROP_SENDREDIRECT_COMPATIBILITY</code></li></ul></p>
   * @param pReq
   * @param pResp
   * @param pUrl
   * @param pNonConformantTo23Spec
   */
  public static final void sendRedirect( HttpServletRequest pReq, HttpServletResponse pResp, String pUrl, boolean pNonConformantTo23Spec ) throws java.io.IOException, ServletException
  {
    String lUrl = pUrl;
    if ( pNonConformantTo23Spec )
    {
      // The check is a prefix match that must end at a path segment boundary, applied only in
      // compatibility mode, where a null pUrl throws NullPointerException.
      String lContext = pReq.getContextPath();
      if ( pUrl.startsWith( lContext ) && ( lContext.length() == 0 || pUrl.length() == lContext.length()
          || "/?#".indexOf( pUrl.charAt( lContext.length() ) ) >= 0 ))
      {
        lUrl = pUrl.substring(lContext.length() );
        // Stripping can leave a relative remainder. With context "/app", the URL "/app" becomes ""
        // and then "/", and "/app/home" becomes "/home".
        if ( !lUrl.startsWith("/"))
        {
          lUrl = "/"+lUrl;
        }
      }
    }
    pResp.sendRedirect(lUrl);
  }



}
