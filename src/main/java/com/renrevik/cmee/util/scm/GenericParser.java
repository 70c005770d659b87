package com.renrevik.cmee.util.scm;

/**
 * Turns the path of a file kept on a repository host (a row of scmhosts) into the URL it is
 * downloaded from. scmtypes.parserclass names this class or a subclass with a no-argument
 * constructor; init hands it the host's settings. This one joins host, base path and file path
 * into a plain URL (http when the host names no protocol); subclasses for particular stores
 * override getURL and may use the credentials, the servlet path and the proxy flag.
 */
public class GenericParser {
  protected String mName;
  protected String mHostname;
  protected String mPath;
  protected String mUsername;
  protected String mPassword;
  protected String mServletPath;
  protected boolean mUseProxy = false;

  public void init(String pName, String pHostname, String pPath, String pUsername, String pPassword, String pServletPath) {
    mName = pName;
    mHostname = pHostname;
    mPath = pPath;
    mUsername = pUsername;
    mPassword = pPassword;
    mServletPath = pServletPath;
  }

  /** Whether downloads should go through the application rather than straight to the host. */
  public void setUseProxy(boolean pUseProxy) {
    mUseProxy = pUseProxy;
  }

  /**
   * For example host "scm.local", base path "/repo/" and path "lib/a.jar" give
   * "http://scm.local/repo/lib/a.jar".
   */
  public String getURL(String pPath) {
    String lURL = (mHostname.indexOf("://") >= 0) ? mHostname : "http://" + mHostname;
    return join(join(lURL, mPath), pPath);
  }

  /** True hides hosts of this type where users pick a host; this parser serves everyone. */
  public boolean isInternalOnly() {
    return false;
  }

  /** The boolean setting that must be true for this type to be offered; null means always. */
  public String getSettingsName() {
    return null;
  }

  /** Joins two URL parts with exactly one '/' between them; an empty part adds nothing. */
  protected static String join(String pBase, String pPart) {
    if (pPart == null || pPart.length() == 0) {
      return pBase;
    }
    boolean lSlash = pBase.endsWith("/");
    if (pPart.startsWith("/")) {
      return lSlash ? pBase + pPart.substring(1) : pBase + pPart;
    }
    return lSlash ? pBase + pPart : pBase + "/" + pPart;
  }
}
