package com.renrevik.geneva.util.interfaces;

/**
 * A null result means the name cannot be resolved, so callers must check for it before downloading
 * anything.
 */
public interface IResourceResolver
{
	/**
	 * Given a URL resource name resolve it to a URL. The URL can then be used 
	 * to download the resource.
	 * 
	 * The Resolver must ensure that only resources accessable to the Asset
	 * server can be resolved.
	 *  
	 * @param pResourceName URL of the resource
	 * @return valid URL exposing resource or null if the resource cannot be resolved
	 */
	public String resolveResource(String pResourceName);
}
