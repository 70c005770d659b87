package com.renrevik.enterprise.deltav.store.cc.exec;

import com.renrevik.command.exec.AbstractExecCommand;
import com.renrevik.enterprise.deltav.store.IStore;
import com.renrevik.registry.resources.ProductBranding;

/**
 ********************************************************************************
 *  Most derived classes will be calling ClearCase CLI. This abstract base class
 *  ensures they all include a mount point root (mRoot) and view directory
 *  (mViewDir) in the execution class.
 *
 *******************************************************************************/


public abstract class ClearCaseCommand extends AbstractExecCommand
{
	protected String 		mCleartoolPath = null;
	protected String		mViewDir	= null;
	protected String		mRoot		= null;
	protected CCPath		mCCPath		= null;
	protected IStore		mStore		= null;
	
	/**
	 *  Constructor - default
	 */
	public ClearCaseCommand() { }
	
	/**
	 *  Constructor
	 * 
	 * @param pStore the repository that contains the element of interest
	 * @param pPath the versioned URL path of element of interest
	 */
	public ClearCaseCommand(IStore pStore, String pPath)
	{
		// Store parameters are read once here. The CCPath built below can throw for a '..' segment
		// or a path without the mount point, and that aborts every command constructor.
		mStore		= pStore;
		mViewDir 	= mStore.getParameter("view.dir");
		mRoot   	= mStore.getParameter("vob.path");
		mCCPath 	= new CCPath(mStore, pPath);
		
		// The shown subclasses put this executable first on each command line they build; an
		// "-exec" may use it again.
		mCleartoolPath = mStore.getParameter("cleartool.path");	
	}
    
    
    /**
     * get the cleartool path
     * @return  the cleartool path
     */
    public String getCleartoolPath()
	{
		return mCleartoolPath;
	}
    
	/**
	 *  Return a standard comment to be used with modifying commands, associated with this product
	 * 
	 * @return the standard comment
	 */
	public String getStandardComment()
	{ 
		return "Accessed by " + ProductBranding.getString("product.name.long") + " WebDAV integration module.";
	}

	/**
	 * Overridden by derived - an event signaling that input from STDIN is 
	 *  	available (ignored here)
	 */
	public void inputAvailable(String pInput)
	{
		// Standard input is not used by these commands.
		;
	}
    
    /**
     * get the vob-relative path to the version
     * @return  vob-relative path to the version
     */
    public String getPath() { return mCCPath.getStoreRelatveVersionPath(); }
    
    /**
     * get the clearcase view dir
     * @return  clearcase view dir
     */
    public String getViewDir() 
    { 
		// Either separator is accepted. Otherwise a "/" is added so callers can append a relative
		// path directly. A null view.dir fails here.
		if (mViewDir.endsWith("\\") || mViewDir.endsWith("/"))
        	return mViewDir;
        else
        	return (mViewDir + "/");
    }
    
    /**
     * set the clearcase view dir
     * @param viewDir the clearcase view dir
     */
    public void setViewDir(String viewDir) { mViewDir = viewDir; }
    
    /**
     * get the mount point root
     * @return  mount point root
     */ 
    public String getRoot() { 
	// Same rule as getViewDir, applied to vob.path.
	if (mRoot.endsWith("\\") || mRoot.endsWith("/"))
		return mRoot;
	else
		return (mRoot + "/");
    }
    
    /**
     * set the mount point root
     * @param pRoot the mount point root
     */
    public void setRoot(String pRoot) { mRoot = pRoot; }
    
    
    /**
     * get the entire full path of the resource
     * @return the Full Path of the resource.
     */
    protected String getFullPath() { return mCCPath.getCleartoolPath(); }


	/**
	 * return the physical path of the mounted ClearCase view
	 *
	 * @return	the physical path of the mounted ClearCase view
	 */
	protected String getPhysicalRootPath() { return mCCPath.getBackingRootPath(); }
    
}

/********************************************************************************
 * END ClearCaseCommand.java
 *******************************************************************************/
