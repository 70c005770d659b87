/*
 * Describes a connection to an external repository: host, path, credentials, proxy flag, download
 * base path, child type id and URI, and a type number, which toXML writes as the id of a
 * repository-type element. Through IEntity it has fixed answers: status 0, key equal to the id,
 * and setters that do nothing. Through IPortable it writes itself as a <repository-host> element
 * and reads the same element shape back through XQLTool. clone rebuilds the object through the
 * full constructor.
 */
package com.renrevik.cmee.entity.systemconfig;

import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.IPortable;
import com.renrevik.util.formatter.Formatter;

import java.util.Date;

public class RepositoryHost implements IEntity, Cloneable, IPortable
{
  long id;
  String name;
  long type;
  String hostname;
  String path;
  String username;
  String password;
  /**
   * Stays false when the no-argument constructor is used and nothing sets it.
   */
  boolean useProxy = false;
  long mChildTypeID;
  String mChildTypeURI;
  /**
   * Null until it is set by the constructor, setDownloadBasePath or fromXML.
   */
  String mDownloadBasePath = null;
  
  /**
   * Returned by getEntityType. setEntityType does not change it.
   */
  public static final String ENTITYTYPE = "repositoryHost";

  /**
   * Leaves every field at its default (0, null, false) so fromXML can fill them afterwards.
   */
  public RepositoryHost()
  {
  }
  
  /**
   * The parameter order differs from the field order. The child type id and URI come right after
   * type, and downloaduri comes just before useProxy. Callers must match this order.
   */
  public RepositoryHost(long id, String name, long type, long pChildTypeID, String pChildTypeURI, String hostname, String path, String username, String password, String downloaduri, boolean useProxy)
  {
    this.id = id;
    this.name = name;
    this.type = type;
    this.hostname = hostname;
    this.path = path;
    this.username = username;
    this.password = password;
    this.mDownloadBasePath = downloaduri;
    this.useProxy = useProxy;
    this.mChildTypeID = pChildTypeID;
    this.mChildTypeURI = pChildTypeURI;
  }
  
  public long getID()
  {
    return id;
  }
  
  public String getName()
  {
    return name;
  }
  
  public long getType()
  {
    return type;
  }
  
  public String getHostname()
  {
    return hostname;
  }
  
  public String getPath()
  {
    return path;
  }
  
  public String getUsername()
  {
    return username;
  }
  
  public String getPassword()
  {
    return password;
  }
  
  public boolean isUseProxy()
  {
    return useProxy;
  }
  
  public long getChildTypeID()
  {
    return mChildTypeID;
  }
  
  public String getChildTypeURI()
  {
    return mChildTypeURI;
  }
  
  public void setID(long l)
  {
    id = l;
  }
  
  public Object clone()
  {
    // Field values are passed through the constructor, so the new object shares the same String
    // instances. Setting the download path again afterwards stores the same value.
    RepositoryHost lClone = new RepositoryHost(id, name, type, mChildTypeID, mChildTypeURI,
          hostname, path, username, password, mDownloadBasePath, useProxy);
    lClone.setDownloadBasePath( mDownloadBasePath);
    return lClone;
  }
  
  /**
   * Builds the same element as toXML(DBconnection). The ids and childtypeid are written as plain
   * numbers, and the text fields go through Formatter.formatForXML.
   */
  public String toXML()
  {
    String tag;
    
    tag = "<repository-host id=\"" + getID() + "\">";
    tag += "<name>" + Formatter.formatForXML(getName()) + "</name>";
    tag += "<repository-type id=\"" + getType() + "\"/>";
    tag += "<hostname>" + Formatter.formatForXML(getHostname()) + "</hostname>";
    tag += "<path>" + Formatter.formatForXML(getPath()) + "</path>";
    tag += "<username>" + Formatter.formatForXML(getUsername()) + "</username>";
    tag += "<password>" + Formatter.formatForXML(getPassword()) + "</password>";
    tag += "<downloaduri>" + Formatter.formatForXML(getDownloadBasePath()) + "</downloaduri>";
    // Writes "true" or "false". fromXML reads this back with Boolean.valueOf, which gives true
    // only for "true" in any letter case.
    tag += "<useproxy>" + Formatter.formatForXML(isUseProxy() + "") + "</useproxy>";
    // Concatenating "" turns a null URI into the text "null", so the element is still written when
    // the URI is unset.
    tag += "<childtypeuri>" + Formatter.formatForXML(getChildTypeURI() + "") + "</childtypeuri>";
    tag += "<childtypeid>" + getChildTypeID() + "</childtypeid>";
    tag += "</repository-host>";

    return tag;
  }

  public void setDownloadBasePath(String pDownloadBasePath)
  {
    this.mDownloadBasePath = pDownloadBasePath;
  }

  public String getDownloadBasePath()
  {
    return mDownloadBasePath;
  }

  public void setChildTypeURI(String pChildTypeUri)
  {
    this.mChildTypeURI = pChildTypeUri;
    
  }

  // IEntity interface
  
  public int getActiveStatus() {return 0;}

  public String getDisplayName() {return name;}
  
  public String getEntityType() {return ENTITYTYPE;}
  
  /**
   * The id as decimal text, for example 7 gives "7".
   */
  public String getKey() {return String.valueOf( getID());}
  
  public boolean getOverWriteFlag(){return true;}
  
  public Date getUpdatedDate() {return null;}

  public void setActiveStatus(int activeStatus) {}

  public void setEntityType(String entitytype) {}

  public void setKey(String pKey) {}

  public void setOverWriteFlag(boolean pFlag) {}

  public void setUpdatedDate(Date pDate) {}
  
  // IPortable interface

  public boolean fromXML(DBconnection pConn, XQLTool xql) throws Exception 
  {
    // Expects the root element to be repository-host, the shape that toXML writes. Each field is
    // read from a path under it, and the method always returns false.
    String baseName = "/repository-host";

    setID(xql.getLong(baseName+"/@id"));
    this.name = xql.getString(baseName+"/name");	
    this.type = xql.getLong(baseName+"/repository-type/@id");
    this.hostname = xql.getString(baseName+"/hostname");
    this.path = xql.getString(baseName+"/path");
    this.username = xql.getString(baseName+"/username");
    this.password = xql.getString(baseName+"/password");
    this.mDownloadBasePath = xql.getString(baseName+"/downloaduri");
    // Any text other than a case-insensitive "true", including a missing value, gives false.
    this.useProxy = Boolean.valueOf(xql.getString(baseName+"/useproxy")).booleanValue();
    this.mChildTypeID = xql.getLong(baseName+"/childtypeid");
    this.mChildTypeURI = xql.getString(baseName+"/childtypeuri");
    return false;
  }

  /**
   * Does not use the connection. The output is identical to toXML().
   */
  public String toXML(DBconnection pConn) 
  {
    String tag;
    
    tag = "<repository-host id=\"" + getID() + "\">";
    tag += "<name>" + Formatter.formatForXML(getName()) + "</name>";
    tag += "<repository-type id=\"" + getType() + "\"/>";
    tag += "<hostname>" + Formatter.formatForXML(getHostname()) + "</hostname>";
    tag += "<path>" + Formatter.formatForXML(getPath()) + "</path>";
    tag += "<username>" + Formatter.formatForXML(getUsername()) + "</username>";
    tag += "<password>" + Formatter.formatForXML(getPassword()) + "</password>";
    tag += "<downloaduri>" + Formatter.formatForXML(getDownloadBasePath()) + "</downloaduri>";
    tag += "<useproxy>" + Formatter.formatForXML(isUseProxy() + "") + "</useproxy>";
    tag += "<childtypeuri>" + Formatter.formatForXML(getChildTypeURI() + "") + "</childtypeuri>";
    tag += "<childtypeid>" + getChildTypeID() + "</childtypeid>";
    tag += "</repository-host>";

    return tag;
  }
    
}
