/*
 * Collects constants shared by the store commands: the request attribute that carries the store,
 * WebDAV and versioning method names, PROPFIND mode codes, the DAV: namespace, date formatters,
 * and standard servlet and container attribute names. The creation-date format writes a literal Z
 * after the time and applies no zone conversion of its own. The three US-locale formats give an
 * abbreviated weekday with a four-digit year, a full weekday with dashes and a two-digit year, and
 * a form with the year last. SERVER_INFO and the formatters are built when the interface
 * initializes.
 */
package com.renrevik.enterprise.deltav.command;

import com.renrevik.registry.resources.ProductBranding;

import java.text.SimpleDateFormat;
import java.util.Locale;

public interface Definitions {

  /**
   * AbstractStoreCommand reads the IStore from the request attribute with this name, and only a
   * non-null value replaces its current store.
   */
  public static final String ATTRIB_STORE = "com.renrevik.enterprise.deltav.attrib.STORE";

  // WebDAV methods
  public static final String METHOD_BASELINE_CONTROL = "BASELINE-CONTROL";
  /**
   * The method strings match the HTTP method tokens exactly, including the hyphen in
   * BASELINE-CONTROL and VERSION-CONTROL.
   */
  public static final String METHOD_CHECKIN = "CHECKIN";
  public static final String METHOD_CHECKOUT = "CHECKOUT";
  public static final String METHOD_COPY = "COPY";
  public static final String METHOD_DELETE = "DELETE";
  public static final String METHOD_GET = "GET";
  public static final String METHOD_HEAD = "HEAD";
  public static final String METHOD_LABEL = "LABEL";
  public static final String METHOD_LOCK = "LOCK";
  public static final String METHOD_MERGE = "MERGE";
  public static final String METHOD_MKACTIVITY = "MKACTIVITY";
  public static final String METHOD_MKCOL = "MKCOL";
  public static final String METHOD_MKWORKSPACE = "MKWORKSPACE";
  public static final String METHOD_MOVE = "MOVE";
  public static final String METHOD_OPTIONS = "OPTIONS";
  public static final String METHOD_POST = "POST";
  public static final String METHOD_PROPFIND = "PROPFIND";
  public static final String METHOD_PROPPATCH = "PROPPATCH";
  public static final String METHOD_PUT = "PUT";
  public static final String METHOD_REPORT = "REPORT";
  public static final String METHOD_UNCHECKOUT = "UNCHECKOUT";
  public static final String METHOD_UNLOCK = "UNLOCK";
  public static final String METHOD_UPDATE = "UPDATE";
  public static final String METHOD_VERSION_CONTROL = "VERSION-CONTROL";

  // PROPFIND constants
  public static final int PROPFIND_FIND_BY_PROPERTY = 0;
  /**
   * The four PROPFIND codes run from 0 to 3 in declaration order, so each mode has a distinct int.
   */
  public static final int PROPFIND_FIND_ALL_PROP = 1;
  public static final int PROPFIND_FIND_PROPERTY_NAMES = 2;
  public static final int PROPFIND_INFINITY = 3;

  // Namespace
  public static final String DEFAULT_NAMESPACE = "DAV:";
    
  // Formats for dates
  public static final SimpleDateFormat creationDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

  // time formatters
  public static final SimpleDateFormat[] formats = { 
    new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US),
    new SimpleDateFormat("EEEEEE, dd-MMM-yy HH:mm:ss zzz", Locale.US),
    new SimpleDateFormat("EEE MMMM d HH:mm:ss yyyy", Locale.US) };

  /**
   * Declared without public, but as an interface field it is still public, static and final like
   * the rest.
   */
  static final String mimeSeparation = "CATALINA_MIME_BOUNDARY";
  
  /**
   * The certificate, cipher-suite and key-size names are the standard servlet request attributes
   * that describe a secure connection.
   */
  public static final String CERTIFICATES_ATTR =
    "javax.servlet.request.X509Certificate";
  public static final String CIPHER_SUITE_ATTR =
    "javax.servlet.request.cipher_suite";
  /**
   * The org.apache.catalina names are container-specific attributes and are not part of the
   * servlet API.
   */
  public static final String CLASS_LOADER_ATTR =
    "org.apache.catalina.classloader";
  public static final String RESOURCES_ATTR =
    "org.apache.catalina.resources";
  public static final String CLASS_PATH_ATTR =
    "org.apache.catalina.jsp_classpath";
  /**
   * The javax.servlet.include names are the standard attributes a container sets on an included
   * request to expose the paths and query of the include target.
   */
  public static final String CONTEXT_PATH_ATTR =
    "javax.servlet.include.context_path";
  /**
   * The javax.servlet.error names are the standard attributes set when a request is dispatched to
   * an error page.
   */
  public static final String EXCEPTION_ATTR =
    "javax.servlet.error.exception";
  public static final String EXCEPTION_PAGE_ATTR =
    "javax.servlet.error.request_uri";
  public static final String EXCEPTION_TYPE_ATTR =
    "javax.servlet.error.exception_type";
  public static final String ERROR_MESSAGE_ATTR =
    "javax.servlet.error.message";
  public static final String INVOKED_ATTR =
    "org.apache.catalina.INVOKED";
  public static final String JSP_FILE_ATTR =
    "org.apache.catalina.jsp_file";
  public static final String KEY_SIZE_ATTR =
    "javax.servlet.request.key_size";
  public static final String NAMED_DISPATCHER_ATTR =
    "org.apache.catalina.NAMED";
  public static final String PATH_INFO_ATTR =
    "javax.servlet.include.path_info";
  public static final String QUERY_STRING_ATTR =
    "javax.servlet.include.query_string";
  public static final String REQUEST_URI_ATTR =
    "javax.servlet.include.request_uri";
  /**
   * Concatenated once when the interface initializes, so the branding text stays fixed for as long
   * as the class is loaded.
   */
  public static final String SERVER_INFO =
    ProductBranding.getString("product.name.long") + " WebDAV";
  public static final String SERVLET_NAME_ATTR =
    "javax.servlet.error.servlet_name";
  public static final String SERVLET_PATH_ATTR =
    "javax.servlet.include.servlet_path";
  /**
   * The standard servlet session cookie name; the lowercase form is the path parameter used when a
   * session id travels in the URL.
   */
  public static final String SESSION_COOKIE_NAME = "JSESSIONID";
  public static final String SESSION_PARAMETER_NAME = "jsessionid";
  public static final String STATUS_CODE_ATTR =
    "javax.servlet.error.status_code";
  public static final String WELCOME_FILES_ATTR =
    "org.apache.catalina.WELCOME_FILES";
  /**
   * The standard context attribute that names the temporary working directory a container gives
   * each web application.
   */
  public static final String WORK_DIR_ATTR =
    "javax.servlet.context.tempdir";
  
 }
