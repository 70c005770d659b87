/*
 * Holds display metadata for system configuration properties: a description, a label and a page
 * order for each property key. The constructor fills two maps with the same 25 keys, one of
 * descriptions and one of labels, and builds an ordered list of keys. Two further maps, for values
 * from properties and from the database, stay null until their setters are called. Every getter
 * returns the stored map or list itself rather than a copy, so a caller's changes affect this
 * instance.
 */
package com.renrevik.cmee.entity.systemconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class General
{
  /**
   * Null until setPropConfigVars is called, so getPropConfigVars returns null before that.
   */
  TreeMap propConfigVars = null;
  /**
   * Null until setDBConfigVars is called, and the getter returns null before then.
   */
  TreeMap dbConfigVars = null;
  /**
   * A TreeMap keeps keys in string order, so iterating getPropDescs gives alphabetical order, not
   * page order. Use displayOrder for page order.
   */
  TreeMap propDescs = null;
  TreeMap propNames = null;
  /**
   * The only structure here that keeps an explicit order.
   */
  List displayOrder = null;

  public General()
  {
    // Key lookup is exact and case-sensitive. A property shown on the page needs an entry here and
    // in propNames, or getPropDesc and getPropName return null for it.
    propDescs = new TreeMap();
    propDescs.put("cmee.assettab.affinity.threshold",
        "The threshold value to use when determining which affinity assets should be displayed on an asset detail page.");
    propDescs.put("cmee.assettab.affinity.minimum",
        "Minimum number of projects to require inclusion in for Assets to appear in Affinity section on Asset detail page.");
    propDescs.put("cmee.assettab.default-categorization",
        "The categorization type initially used to group items in the CMEE navigation tree.");
    propDescs.put("cmee.enterprisetab.homepage", 
        "The URL used to display CMEE's right frame (default's to CMEE home page).");

    propDescs.put("cmee.extraction.initial.delay", 
        "The number of days to wait after a user uses an asset before sending a reminder to update that usage's status.");
    propDescs.put("cmee.extraction.subsequent.delay", 
        "The number of days to wait after sending the initial usage status reminder message before subsequent reminders are sent.");
    propDescs.put("cmee.extraction.user-projects.enable",
          "Enable the user created projects feature during Asset Usage.");

    propDescs.put("cmee.extraction.user-projects.prefix",
          "Prefix user created projects with this string followed by their name.  (Useful for visual grouping in reports.)");
    propDescs.put("cmee.tool.show-marketplace", 
        "When set to Yes, allows users to access the Marketplace tab within CMEE.");
    propDescs.put("cmee.tool.marketplace.url", 
        "Specifies a custom URL for the Marketplace tab within CMEE.");
    propDescs.put("cmee.registrar.email", 
        "Registrar's email address, to be used in auto-generated email messages.");
    propDescs.put("cmee.registrar.stickyqueues", 
        "The currently displayed tab in the registrar tool remains " +
        "selected when browsing from one asset to another.");    
    propDescs.put("cmee.tool.show-resource", 
        "When set to Yes, allows users to access the Resources tab within CMEE.");
    propDescs.put("cmee.security-admin.email",
          "The email address to which user and security related auto-generated emails " +
          "are sent.  This includes notifications sent when unapproved LDAP users are " +
          "added to the CMEE user directory.");
    propDescs.put("cmee.server.cache.assets",
          "Enable the server-side caching of Asset objects.");
    propDescs.put("cmee.server.companyname",
          "The name of your company, used when reporting usage information to Renrevik.");
    propDescs.put("cmee.server.paths.image",
          "The Web server path to the location in which CMEE images are stored.");
    propDescs.put("cmee.server.paths.jnlp-tool",
        "The Web server path to the location in which JNLP tool jars are stored.  This path " +
        "cannot point to an SSL enabled service due to compatibility issues with Java Web Start.");
    propDescs.put("cmee.server.paths.jsp",
            "The application server path to the location in which JSPs are stored.");
    propDescs.put("cmee.server.paths.resource",
              "The Web server path to the location in which web resources are stored.");
    propDescs.put("cmee.server.paths.servlet",
                "The application server path to the location in which CMEE servlets are stored.");
    propDescs.put("cmee.server.paths.upload",
        "The directory used to store files uploaded via the asset " + 
        "submission tool.  If left blank, users will not be able to " +
        "upload files in this manner.");
    propDescs.put("cmee.server.paths.upload-registrar",
        "Directory path for Registrar browsing.  Ususally a UNC path which allows " +
          "direct access to the filestore.");
    propDescs.put("cmee.server.paths.upload-repository",
        "Artifact store which allows direct public access to the submitted files.  Used " +
          "for one-step acceptance of submitted files by Registrar.");
    propDescs.put("cmee.server.smtp",
        "The IP Address of the SMTP server to be used for auto-generated email messages.");

    // Labels use the same 25 keys as propDescs.
    propNames = new TreeMap();
    propNames.put("cmee.server.companyname", "Company Name");
    propNames.put("cmee.server.paths.resource", "Web Resource Path");
    propNames.put("cmee.server.paths.image", "Web Image Path");
    propNames.put("cmee.server.paths.jnlp-tool", "Web JNLP Path");
    propNames.put("cmee.server.paths.jsp", "WebApp JSP Path");
    propNames.put("cmee.server.paths.servlet", "WebApp Servlet Path");
    propNames.put("cmee.enterprisetab.homepage", "Homepage");
    propNames.put("cmee.server.smtp", "SMTP Server");
    propNames.put("cmee.tool.show-marketplace", "Show Marketplace Tab");
    propNames.put("cmee.tool.marketplace.url", "Custom Marketplace URL");
    propNames.put("cmee.tool.show-resource", "Show Resource Tab");

    propNames.put("cmee.server.paths.upload", "Submission Upload Path");
    propNames.put("cmee.server.paths.upload-registrar", "Registrar Submission Upload Path");
    propNames.put("cmee.server.paths.upload-repository", "Submission Upload Repository");

    propNames.put("cmee.assettab.default-categorization",
        "Default display Categorization");
    propNames.put("cmee.assettab.affinity.threshold",
        "Affinity Threshold");
    propNames.put("cmee.assettab.affinity.minimum",
        "Affinity Minimum Project Count");

    propNames.put("cmee.registrar.email", 
        "Registrar Email Address");
    propNames.put("cmee.security-admin.email", 
        "Security Administrator Email Address");
    propNames.put("cmee.extraction.initial.delay",
        "Reminder Delay");
    propNames.put("cmee.extraction.subsequent.delay",
        "Reminder Delay - Subsequent");
    propNames.put("cmee.extraction.user-projects.enable",
        "Enable User Defined Projects");
    propNames.put("cmee.extraction.user-projects.prefix",
        "String prefix for user defined projects");
    propNames.put("cmee.registrar.stickyqueues",
        "Sticky Registrar Queues");
    propNames.put("cmee.server.cache.assets",
        "Cache Assets");
    
    
     // Holds 22 of the 25 keys. cmee.extraction.user-projects.enable,
     // cmee.extraction.user-projects.prefix and cmee.server.cache.assets have labels and
     // descriptions but are not listed, so anything that walks only this list skips them.
     displayOrder = new ArrayList();
     displayOrder.add("cmee.server.companyname");
     displayOrder.add("cmee.server.paths.resource");
     displayOrder.add("cmee.server.paths.image");
     displayOrder.add("cmee.server.paths.jnlp-tool");
     displayOrder.add("cmee.server.paths.jsp");
     displayOrder.add("cmee.server.paths.servlet");
     displayOrder.add("cmee.enterprisetab.homepage");
     displayOrder.add("cmee.server.smtp");
     displayOrder.add("cmee.tool.show-marketplace");
     displayOrder.add("cmee.tool.marketplace.url");
     displayOrder.add("cmee.tool.show-resource");
     displayOrder.add("cmee.server.paths.upload");
     displayOrder.add("cmee.server.paths.upload-registrar");
     displayOrder.add("cmee.server.paths.upload-repository");
     displayOrder.add("cmee.assettab.default-categorization");
     displayOrder.add("cmee.assettab.affinity.threshold");
     displayOrder.add("cmee.assettab.affinity.minimum");
     displayOrder.add("cmee.registrar.email");
     displayOrder.add("cmee.security-admin.email");
     displayOrder.add("cmee.extraction.initial.delay");
     displayOrder.add("cmee.extraction.subsequent.delay");
     displayOrder.add("cmee.registrar.stickyqueues");
    
  }

  /**
   * Stores the caller's map reference as given.
   */
  public void setPropConfigVars(TreeMap propConfigVars)
  {
    this.propConfigVars = propConfigVars;
  }

  public TreeMap getPropConfigVars()
  {
    return propConfigVars;
  }

  public void setDBConfigVars(TreeMap dbConfigVars)
  {
    this.dbConfigVars = dbConfigVars;
  }

  public TreeMap getDBConfigVars()
  {
    return dbConfigVars;
  }

  public TreeMap getPropDescs()
  {
    return propDescs;
  }

  /**
   * Gets the description for the property, or null if none is registered.
   */
  public String getPropDesc( String prop)
  {
    // Casts the stored value. An unregistered key, for example "cmee.unknown", gives null.
    return (String)propDescs.get( prop);
  }

  public TreeMap getPropNames()
  {
    return propNames;
  }

  /**
   * Gets the name for the property
   */
  public String getPropName( String prop)
  {
    // Like getPropDesc, returns null for a key with no registered label.
    return (String)propNames.get( prop);
  }

  /**
   * Returns the list object itself, so adding to or removing from it changes the order for every
   * later caller.
   */
  public List getDisplayOrder()
  {
    return displayOrder;
  }

}
