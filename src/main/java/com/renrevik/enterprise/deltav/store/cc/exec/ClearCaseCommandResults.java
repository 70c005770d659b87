package com.renrevik.enterprise.deltav.store.cc.exec;

import com.renrevik.command.exec.AbstractExecCommandResults;
import com.renrevik.enterprise.deltav.definitions.DAVDefinitions;

import org.apache.oro.text.perl.Perl5Util;

/**
 ********************************************************************************
 *
 * This is the abstract base class for ClearCase operation that generate results,
 * for WebDAV module.
 *
 *******************************************************************************/

public class ClearCaseCommandResults extends AbstractExecCommandResults
							         implements DAVDefinitions
{

    protected Perl5Util mRegExUtil = new Perl5Util();
    protected String	mPath = null;
 

    /**
     * call back for completed results
     * @param pResults general Object of results
     * @param pType results type (e.g., result = STDOUT, error = STDERR)
     */
    public void process(Object pResults, byte pType)
    {
		// The superclass processes the output first; the status set below then applies.
		super.process(pResults, pType);
		

        // IF - everything appears to be AOK
		if (pType == TYPE_STDOUT)
		{
			// Type 1 is standard output, which always counts as success.
			setStatus(0);
		}
		else        // something awry
		{
		    // Error is tested before Warning, so text with both gets status 1. Other error text
		    // keeps whatever status the superclass left.
		    this.mErrorMsg = pResults.toString();
		    
            // check the following error message patterns:
            //	"cleartool: Error: ... "
            //	"cleartool: Warning:..."
		    if (mRegExUtil.match("/cleartool:.*Error.*/", pResults.toString()))
		        setStatus(1);
		    else if (mRegExUtil.match("/cleartool:.*Warning.*/", pResults.toString()))
		        setStatus(2);
                
		} /* END ELSE - something awry */
    }
    
    
	// Take a full clearcase path, and strip off the view dir, so all that is left is the
	// relative part, for copying and such from within a view.

	protected static String  getRelativePath (String pViewDir, String pPath)
	{
		String lRelativePath = null;

		// Only an exact prefix is removed. A leading '.' is then dropped unless it is all that is
		// left: "./a" gives "/a", but "." stays ".".
		if (pPath.startsWith(pViewDir))
		{
			lRelativePath = pPath.substring(pViewDir.length());
		}
		else
		{
			lRelativePath  = pPath;
		}

		if (lRelativePath.startsWith(".") && (lRelativePath.length() > 1))
			lRelativePath = lRelativePath.substring(1);

		return (lRelativePath);
	}
	   
    
    /**
     * convert any Windows-specific "\\" in path into a "/"
     * @param pStr the path to scrub.
     * @return the scrubbed path.
     */
    protected static String normalizeSlashes(String pStr)
    {
        Perl5Util lRegExUtil = new Perl5Util();
        String    lStr = null;
        
        // Every backslash becomes a forward slash.
        lStr = lRegExUtil.substitute("s/\\\\/\\//g", pStr);
        return lStr;
    }
    
    
        
    
    /**
     * convert any "\r\n" EOL sequences to "\n"
     * @param pStr the text to scrub.
     * @return the scrubbed text.
     */
    protected static String normalizeEOL(String pStr)
    {
        Perl5Util lRegExUtil = new Perl5Util();
        String    lStr = null;
        
        // Only CRLF pairs are collapsed; a lone CR is kept.
        lStr = lRegExUtil.substitute("s/\\r\\n/\n/g", pStr);
        return lStr;
    }
    


} // END ClearCaseCommandResults.java
