package com.renrevik.enterprise.deltav.store;

import com.renrevik.command.base.AbstractCommandFactory;
import com.renrevik.command.servlet.AbstractServletCommand;
import com.renrevik.enterprise.deltav.command.Definitions;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractStoreCommandFactory extends AbstractCommandFactory implements IStoreCommandFactory, Definitions {
	/**
	 * Maps each HTTP or DeltaV method name to a simple class name that getCommand joins to a
	 * package. Keys are case-sensitive, so "get" finds nothing. The map is static and shared by
	 * every factory.
	 */
	public static final Map sCommandMap = new HashMap();
	static {
		sCommandMap.put("BASELINE-CONTROL", "BaselineControlCommand");
		sCommandMap.put("CHECKIN", "CheckinCommand");
		sCommandMap.put("CHECKOUT", "CheckoutCommand");
		sCommandMap.put("COPY", "CopyCommand");
		sCommandMap.put("DELETE", "DeleteCommand");
		sCommandMap.put("GET", "GetCommand");
		sCommandMap.put("HEAD", "HeadCommand");
		sCommandMap.put("LABEL", "LabelCommand");
		sCommandMap.put("LOCK", "LockCommand");
		sCommandMap.put("MERGE", "MergeCommand");
		sCommandMap.put("MKACTIVITY", "MkActivityCommand");
		sCommandMap.put("MKCOL", "MkColCommand");
		sCommandMap.put("MKWORKSPACE", "MkWorkspaceCommand");
		sCommandMap.put("MOVE", "MoveCommand");
		sCommandMap.put("OPTIONS", "OptionsCommand");
		sCommandMap.put("POST", "PostCommand");
		sCommandMap.put("PROPFIND", "PropFindCommand");
		sCommandMap.put("PROPPATCH", "PropPatchCommand");
		sCommandMap.put("PUT", "PutCommand");
		sCommandMap.put("REPORT", "ReportCommand");
		sCommandMap.put("UNCHECKOUT", "UncheckoutCommand");
		sCommandMap.put("UNLOCK", "UnlockCommand");
		sCommandMap.put("UPDATE", "UpdateCommand");
		sCommandMap.put("VERSION-CONTROL", "VersionControlCommand");

	}
	protected Map mCommandMap = new HashMap();
	/**
	 * Construct an instance of AbstractStoreCommandFactory.
	 */
	public AbstractStoreCommandFactory() {
		// configure runs inside the superclass constructor, so an override runs before the
		// subclass's own field initializers.
		configure();
	}
	
	/**
	 * Any subclass wishing to customize/modify the command<br>
	 * classes used by this factory class, should do<br>
	 * so in this method.<br>
	 */
	public void configure() {
		
		
	}
    /**
     * Get the instance of a command object that corresponds
     * to the HTTP method passed in.  If no command object is
     * mapped to the HTTP method passed in, the null
     * will be returned.
     */
    public AbstractServletCommand getCommand(String pHTTPMethod) {
    	// An unmapped method returns null before any class loading is tried.
    	if (sCommandMap.get(pHTTPMethod) == null) {
    		return null;
    	}
    	String lPackagePrefix = getPackageName();
    	String lClassName = null;
        AbstractServletCommand lRet = null;
        
        if (lPackagePrefix == null || lPackagePrefix.trim().equals("")) {
        	// With no package name given, the concrete factory's own package is used. For example,
        	// a.b.MyFactory gives "a.b." and GET loads a.b.GetCommand.
        	lPackagePrefix = getClass().getName();
        	if (lPackagePrefix.indexOf(".") != -1) {
        		lPackagePrefix = lPackagePrefix.substring(0, lPackagePrefix.lastIndexOf(".") + 1);
        	} else {
        		//this class is in the default package
        		lPackagePrefix = "";
        	}
        } else {
        	// getPackageName returns the name without a trailing dot.
        	lPackagePrefix = lPackagePrefix + ".";
        }
        lClassName = lPackagePrefix + sCommandMap.get(pHTTPMethod);
		try {
			// The command class needs a public no-arg constructor. A class that is missing, fails
			// to instantiate or does not cast is printed and yields null, the same as an unmapped
			// method.
			lRet = (AbstractServletCommand)Class.forName(lClassName).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return lRet;
    }
    
	/**
	 * Accessor to get at the name of the package in which
	 * the store command classes are contained.
	 */
	public String getPackageName() {
		// Returning null makes getCommand look for commands beside the concrete factory class.
		return null;
	}

}
