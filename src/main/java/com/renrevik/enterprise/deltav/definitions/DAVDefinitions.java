/*
 * Shared names and values for building WebDAV XML: element and property local names, integer depth
 * codes and date formatters. HelperUtils implements this interface to use them unqualified, puts
 * DEFAULT_NAMESPACE in front of each element name it writes, and turns DEPTH_INFINITY into an
 * unbounded recursion limit.
 */
package com.renrevik.enterprise.deltav.definitions;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 *
 * Holds all Strings and Constants used at multiple places of the application
 * */
public interface DAVDefinitions {

	public static final String HDR_DEPTH = "Depth";
	/**
	 * HelperUtils uses the depth as its recursion limit, so DEPTH_0 collects only the resource
	 * itself and DEPTH_1 also collects its direct members.
	 */
	public static final int DEPTH_0 = 0;
	public static final int DEPTH_1 = 1;
	/**
	 * HelperUtils reads any depth equal to this value, 2, as unlimited and replaces it with
	 * Integer.MAX_VALUE, so these codes cannot express a limit of exactly two levels.
	 */
	public static final int DEPTH_INFINITY = 2;

	public static final String PROP_CREATIONDATE = "creationdate";
	public static final String PROP_DISPLAYNAME = "displayname";
	public static final String PROP_GETCONTENTLANGUAGE = "getcontentlanguage";
	public static final String PROP_GETCONTENTLENGTH = "getcontentlength";
	public static final String PROP_GETCONTENTTYPE = "getcontenttype";
	public static final String PROP_GETETAG = "getetag";
	public static final String PROP_GETLASTMODIFIED = "getlastmodified";
	public static final String PROP_GETLOCKDISCOVERY = "getlockdiscovery";
	public static final String PROP_RESOURCETYPE = "resourcetype";
	public static final String PROP_SOURCE = "source";
	public static final String PROP_SUPPORTEDLOCK = "supportedlock";

	public static final String VAL_RESOURCETYPE_DEFAULT = "";
	public static final String VAL_RESOURCETYPE_COLLECTION = "<d:collection/>";
	public static final String VAL_RESOURCETYPE_VERSION_HISTORY = "<d:version-history/>";

	/**
	 * These are local names without a prefix; writers join them as prefix:name, so
	 * DEFAULT_NAMESPACE with ELEM_HREF gives d:href.
	 */
	public static final String ELEM_ACTIVELOCK = "activelock";
	public static final String ELEM_DEPTH = "depth";
	public static final String ELEM_LOCKTOKEN = "locktoken";
	public static final String ELEM_TIMEOUT = "timeout";
	
	public static final String ELEM_COLLECTION = "collection";
	public static final String ELEM_HREF = "href";
	
	public static final String ELEM_LINK = "link";
	public static final String ELEM_DST = "dst";
	public static final String ELEM_SRC = "src";
	
	public static final String ELEM_LOCKENTRY = "lockentry";
	public static final String ELEM_LOCKINFO = "lockinfo";
	public static final String ELEM_LOCKSCOPE = "lockscope";
	public static final String ELEM_EXCLUSIVE = "exclusive";
	public static final String ELEM_SHARED = "shared";
	public static final String ELEM_LOCKTYPE = "locktype";
	public static final String ELEM_WRITE = "write";
	
	public static final String ELEM_MULTISTATUS = "multistatus";
	public static final String ELEM_RESPONSE = "response";
	public static final String ELEM_RESPONSEDESCRIPTION = "responsedescription";
	public static final String ELEM_OWNER = "owner";
	
	public static final String ELEM_PROP ="prop";
	public static final String ELEM_PROPERTYBEHAVIOR = "propertybehavior";	
	public static final String ELEM_KEEPALIVE = "keepalive";
	public static final String ELEM_OMIT = "omit" ;
	public static final String ELEM_PROPERTYUPDATE = "propertyupdate";
	public static final String ELEM_REMOVE = "remove";
	public static final String ELEM_SET = "set";
	
	public static final String ELEM_PROPFIND = "propfind";
	public static final String ELEM_ALLPROP = "allprop";
	public static final String ELEM_PROPNAME = "propname";
	
	/**
	 * The trailing Z is literal text and no time zone is set, so dates come out in the JVM default
	 * zone unless the caller sets UTC. Each formatter is one shared instance and SimpleDateFormat
	 * is not synchronized, so callers must guard concurrent use.
	 */
	public static final SimpleDateFormat FORMAT_CREATION_DATE_ISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	/**
	 * Locale.US keeps day and month names in English whatever the default locale is.
	 */
	public static final SimpleDateFormat FORMAT_HTTP_DATE = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
	
	/**
	 * HelperUtils writes this prefix before every element name it emits, as in d:response.
	 */
	public static final String DEFAULT_NAMESPACE = "d";
}
