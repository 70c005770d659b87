package com.renrevik.enterprise.deltav.store;

import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.security.ISecurityProvider;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keys for setStoreAttribute and getStoreAttribute. Each _DEFAULT constant is the value paired
 * with the key above it, for example 2048 for both buffer sizes.
 */
public interface IStore extends IParameterProvider, IEntity, Cloneable {
	public static final String ATTRIB_ALLOW_LISTINGS = "allowDirListings";
	public static final boolean ATTRIB_ALLOW_LISTINGS_DEFAULT = true;
	public static final String ATTRIB_ALLOW_RETRIEVE_CONTENT = "allowRetrieveContent";
	public static final boolean ATTRIB_ALLOW_RETRIEVE_CONTENT_DEFAULT = true;
	public static final String ATTRIB_DEBUG = "debug";
	public static final String ATTRIB_OUTPUT_BUFFER = "outputBufferSize";
	public static final int ATTRIB_OUTPUT_BUFFER_DEFAULT = 2048;
	public static final String ATTRIB_INPUT_BUFFER = "inputBufferSize";
	public static final int ATTRIB_INPUT_BUFFER_DEFAULT = 2048;
	/**
	 * Keys for the security user and its identifying values.
	 */
	public static final String ATTRIB_SECUSER = "secUser";
	public static final String ATTRIB_SECUSER_ID = "secUserId";
	public static final String ATTRIB_SECUSER_AUTH_TOKEN = "authToken";
	public static final String ATTRIB_SECUSER_USERNAME = "username";
	public static final String ATTRIB_SECUSER_PASSWORD = "password";
	
	
	/**
	 * Get the mount point for the defined instance of the store.
	 * @return The path name of the mountpoint (directory) for the instance
	 */
	public String getMountpoint();
	public void setMountpoint(String pMountpoint);

	public void init();

	/**
	 * Get the name of the dav store.   The name
	 * of the dav store is only a convenince mechanism
	 * for correlating business rules of a realm or dar file.
	 * Every instance of a dav store must have a name value.
	 * @return The name of the dav stor
	 */
	public String getName();
	public void setName(String pName);


	/**
	 * The single entry point into a store from the servlet.
	 * Every store will need to handle the HTTP method requests.
	 */
	  public void doMethod(String pMethod, ServletConfig pConfig, HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException, ServletException;
	  /**
	   * Same entry point as above, with the resource request type given by the caller.
	   */
	  public void doMethod(String pMethod, ServletConfig pConfig, HttpServletRequest pRequest, HttpServletResponse pResponse, int pResourceType) throws IOException, ServletException;

	public void setStoreAttribute(String pName, Object pValue);

	public Object getStoreAttribute(String pName);

	/**
	 * Lock tables kept per store, split into collection locks, resource locks and null-locked
	 * resources.
	 */
	public Map getCollectionLocks();

	public Map getResourceLocks();

	public Map getNullLockedResources();

	/**
	 * Security provider the store uses for requests.
	 */
	public ISecurityProvider getSecurityProvider();

	public void setParameter(String pName, String pValue);

	public IStoreType getStoreType();

	public void setStoreType(IStoreType pStoreType);

	public void setSecurityType(ISecurityType pSecurityType);

	public ISecurityType getSecurityType();

	/**
	 * Creates and returns a copy of this object.
	 */
	public Object clone()
				   throws CloneNotSupportedException;

}
