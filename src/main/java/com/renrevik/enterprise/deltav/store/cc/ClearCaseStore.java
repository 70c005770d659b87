package com.renrevik.enterprise.deltav.store.cc;

import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.store.AbstractStore;
import com.renrevik.enterprise.deltav.store.cc.exec.CCPath;

import java.util.Date;
import java.util.StringTokenizer;

/** 
 * Delta-V Store for Rational ClearCase
 */
public class ClearCaseStore extends AbstractStore {
 
    /** 
     * Context parameter <b>vob.path</b> containing the path of the ClearCase
     * vob managed by this store.
     */
    public static final String PARAM_CLEARCASE_DIR  = "vob.path";
    
    /** 
     * Context parameter <b>view.dir</b> containing the path of the ClearCase
     * view directory.
     */
	public static final String PARAM_ROOT_VIEW_DIR  = "view.dir";
    
	
    /** 
     * Context parameter <b>tmp.dir</b> containing the path of a temporary
     * directory used for intermediate operations.
     */
	public static final String PARAM_TMP_DIR = "tmp.dir";
    
	
	/** 
     * Context parameter <b>cleartool.path</b> containing the full path to the
     * ClearCase cleartool executable.
     */
	public static final String PARAM_CLEARTOOL_PATH = "cleartool.path";
	
	
    private static final String ELEMENT = "element";
    private static final String LOAD = "load";
    private static final String EOL = "\n";
    
    
    // assigned via context parameters
    protected String mClearCaseDir = null;
    protected String mRootViewDir = null;
    protected String mTmpDir = null;
    protected String mCleartoolPath = null;

    
    
    /**
     * @see com.renrevik.enterprise.deltav.store.IStore#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        // The four configuration values are copied onto the clone explicitly, so a clone made
        // after init() carries the same vob, view, temp and cleartool settings.
        ClearCaseStore lRet = (ClearCaseStore) super.clone();
        
        lRet.mClearCaseDir = mClearCaseDir;
        lRet.mRootViewDir = mRootViewDir;
        lRet.mTmpDir = mTmpDir;
        lRet.mCleartoolPath = mCleartoolPath;
        
        return lRet;
    }

    
    /**
     * @see com.renrevik.enterprise.deltav.store.IStore#init()
     */
    public void init() {        
        // Each field takes its context parameter as given; until init() runs, the getters below
        // return null.
        mClearCaseDir = getParameter(PARAM_CLEARCASE_DIR);
        mRootViewDir = getParameter(PARAM_ROOT_VIEW_DIR);
        mTmpDir = getParameter(PARAM_TMP_DIR);
        mCleartoolPath = getParameter(PARAM_CLEARTOOL_PATH);
    }

    
    /**
     * @return the configured vob path
     */
    public String getClearCaseDir() {
        return mClearCaseDir;
    }
    
    
    /**
     * @return String representing the path to the ClearCase cleartool executable
     */
    public String getCleartoolPath() {
        return mCleartoolPath;
    }
    
    
    public String getRootViewDir() {
        return mRootViewDir;
    }    

    
    public String getTmpDir() {
        return mTmpDir;
    }
    
    
    /**
     * @see IStore#setUpdatedDate(Date)
     */
    public void setUpdatedDate(Date pDate) {
    }

    
    /**
     * @see IStore#getUpdatedDate()
     */
    public Date getUpdatedDate() {
        // This store keeps no update date: the setter ignores its argument and this always returns
        // null.
        return null;
    }    


    public String generateConfigSpecElementRule(String pPath) {
        
        CCPath lCCPath = null;
        String lStoreRelativepath = null;
        StringTokenizer lStringTokenizer = null;
        String lPathSegment = null;
        StringBuffer lElementRules = null;
        String lElementPath = null;
        String lVersionSpecifier = null;
        
        
        lCCPath = new CCPath(this, pPath);
        lStoreRelativepath = PathHelper.getStoreRelativePath(this, pPath);
        lElementRules = new StringBuffer();
        lStringTokenizer = new StringTokenizer(lStoreRelativepath, "/");
        
        
        // A leading version specifier produces the element rule for the vob root
        lElementPath = getElementPath(getParameter(PARAM_CLEARCASE_DIR));
        if (lStringTokenizer.hasMoreTokens()) {
            lPathSegment = lStringTokenizer.nextToken();

            if (isVersionSpecifierDecodeOnly(lPathSegment)) {
                lElementRules.append("element \"" + lElementPath + "\" " + getVersionSpecifierDecodeOnly(lPathSegment)+ "\n");
            } else {
                lStringTokenizer = new StringTokenizer(lStoreRelativepath, "/");
            }
        }

        
        // Expect path segment, then version specifier
        while (lStringTokenizer.hasMoreTokens()) {
            lPathSegment = lStringTokenizer.nextToken();
            // A segment that decodes to "@@..." where a name is expected is passed over without
            // producing a rule.
            if (!isVersionSpecifierDecodeOnly(lPathSegment)) {
                
                // Names accumulate, so each rule names the full element path from the vob root
                // rather than only this segment.
                lElementPath += getElementPath(PathHelper.decode(lPathSegment));
                
                // There must be more elements
                if (lStringTokenizer.hasMoreTokens()) {
                    lPathSegment = lStringTokenizer.nextToken();
                    
                    // This element specifier must be a version specifier
                    if (isVersionSpecifierDecodeOnly(lPathSegment)) {
                        lVersionSpecifier = getVersionSpecifierDecodeOnly(lPathSegment);
                        lElementRules.append("element \"" + lElementPath + "\" " + lVersionSpecifier+ "\n");
                    } else {
                        throw new RuntimeException(getClass().getName() + "::generateConfigSpecElementRule(String) invalid path (must be version/directory/version[/directory/vesion]/file/version");
                    }
                } else {
                    // A name as the last segment has no version to pair with, so the path is
                    // rejected.
                    throw new RuntimeException(getClass().getName() + "::generateConfigSpecElementRule(String) unable to retrieve version specifier for element path");
                }
            }
        }   // end while 
        return lElementRules.toString();
    }   // end generateConfigSpecElementRule(String)    

    
    /**
     * Builds a single load rule from the same path format. It holds vob.path with a leading "/",
     * followed by each name segment, and drops every version segment. The example path above gives
     * load "/vobs/p/src/a.c". An empty path gives load "" with nothing between the quotes.
     */
    public String generateLoadRule(String pPath) {
        String lStoreRelativepath = null;
        StringTokenizer lStringTokenizer = null;
        String lPathSegment = null;
        StringBuffer lLoadRule = null;
        String lElementPath = null;
        String lVersionSpecifier = null;

        
        lLoadRule = new StringBuffer();
        lStoreRelativepath = PathHelper.getStoreRelativePath(this, pPath);
        lStringTokenizer = new StringTokenizer(lStoreRelativepath, "/");
        
        
        // Must have root name followed by @@ for the load rule
        if (lStringTokenizer.hasMoreTokens()) {
            lPathSegment = lStringTokenizer.nextToken();

            // Unlike the element rule, a path that does not start with a version segment is
            // rejected here.
            if (!isVersionSpecifierDecodeOnly(lPathSegment)) {
                throw new RuntimeException(getClass().getName() + "::generateLoadRule(String) invalid path (must be version/directory/version[/directory/vesion]/file/version");
            }
            
            lLoadRule.append(getElementPath(getParameter(PARAM_CLEARCASE_DIR)));
        }
            
        
        // Expect path segment, then version specifier
        while (lStringTokenizer.hasMoreTokens()) {
            lPathSegment = lStringTokenizer.nextToken();
            
            if (!isVersionSpecifierDecodeOnly(lPathSegment)) {
                // Here the "/" is added before decoding, the reverse of the order used for element
                // rules.
                lLoadRule.append(PathHelper.decode(getElementPath(lPathSegment)));
                
                // There must be more elements
                if (lStringTokenizer.hasMoreTokens()) {
                    lPathSegment = lStringTokenizer.nextToken();
                    
                    // This element specifier must be a version specifier
                    if (isVersionSpecifierDecodeOnly(lPathSegment)) {
                        // The version is checked for form but does not appear in the load rule,
                        // which names only the path.
                        lVersionSpecifier = getVersionSpecifierDecodeOnly(lPathSegment);
                    } else {
                        throw new RuntimeException(getClass().getName() + "::generateLoadRule(String) invalid path (must be version/directory/version[/directory/vesion]/file/version");
                    }
                } else {
                    throw new RuntimeException(getClass().getName() + "::generateLoadRule(String) unable to retrieve element path");
                }
            }
        }   // end while
        

        return LOAD + " \"" + lLoadRule.toString() + "\"";
    }    // end generateLoadRule(String)      
    
    
    /**
     * Determines if the path segment is a version specifier
     * @param pPathSegment String representing a clear case store path segment
     * @return true if the segment starts with "@@", which indicates a version specifier
     */
    protected static boolean isVersionSpecifier(String pPathSegment) {
        return PathHelper.decode(PathHelper.encode(pPathSegment)).startsWith("@@");
    }
    
    
    /**
     * @param pPathSegment a version specifier
     * @return String representing the version specified by the path segment
     */
    protected static String getVersionSpecifier(String pPathSegment) {
        // The two leading characters are removed without checking that they are "@@".
        return PathHelper.decode(PathHelper.encode(pPathSegment)).substring(2);
    }

    
    /**
     * Decodes the segment once and tests for the "@@" prefix that marks a version segment.
     */
    protected static boolean isVersionSpecifierDecodeOnly(String pPathSegment) {
        return PathHelper.decode(pPathSegment).startsWith("@@");
    }
    
    
    /**
     * Call only after isVersionSpecifierDecodeOnly returns true. Otherwise two real characters are
     * lost, and a decoded segment shorter than two characters throws
     * StringIndexOutOfBoundsException.
     */
    protected static String getVersionSpecifierDecodeOnly(String pPathSegment) {
        return PathHelper.decode(pPathSegment).substring(2);
    }
    
    
    /**
     * Prefixes "/" unless it is already present, so "src" and "/src" both give "/src" and "" gives
     * "/". A null argument throws NullPointerException.
     */
    protected static String getElementPath(String pElementPath) {
        String lElementPath = null;

        lElementPath = pElementPath.startsWith("/") ? pElementPath :  "/" + pElementPath;
        
        return lElementPath;
    }
    
}   // end ClearCaseStore
