package com.renrevik.enterprise.deltav.store.cc.exec;

import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.enterprise.deltav.store.IStore;
import com.renrevik.log4j.Category;

import java.util.Date;

/**
 ********************************************************************************
 *
 *  Runs the ClearCase describe command on an element and parses its output.
 *
 *******************************************************************************/

public class DescCommand extends ClearCaseCommand
{
    
    /**
     * Log output goes under the ClearCaseCommand category, not DescCommand.
     */
    private static Category sLog = Category.getInstance(ClearCaseCommand.class);

	/**
	 *  Command tag
	 */
    public static final String CMD = "describe";
    
    /** regex for object type */
    private static final String REGEX_TYPE = "/type\\[(.+)\\]/";
    
    /** regex for object name */
    private static final String REGEX_NAME = "/name\\[(.+)\\]/";

    /** regex for object version */
    private static final String REGEX_VERSION_ID = "/verid\\[(.+)\\]/";
    
    /** regex for object comment */
    private static final String REGEX_COMMENT = "/comment\\[(.+)\\]/";
                      
    /** regex for object's last modified date */
    private static final String REGEX_DATE = "/date\\[(\\d\\d\\d\\d)(\\d\\d)(\\d\\d)\\.(\\d\\d)(\\d\\d)(\\d\\d)\\]/";
     
    /** regex for object id */
    private static final String REGEX_OID = "/oid\\[(.+)\\]/";
                        
                
	/**
	 *  Constructor
	 * 
	 * @param pStore the repository that contains the element of interest
	 * @param pPath the ClearCase URL path of element of interest
	 */
	public DescCommand(IStore pStore, String pPath)
	{
		super(pStore, pPath);
	}	

	/**
	 * Clear the comman's internal data.
	 */
	public void reset()
	{
	}
	
	/**
	 * construct the command line
	 * 
	 * @param pArgs objects pertinent to building the command line (not used by this command)
	 * @return the command line
	 */
	public String[][] constructCommandLines(Object pArgs)
	{
		// Nothing is built for a command without a parsed path.
		if (mCCPath == null || !mCCPath.isPathSet())		
		{
			throw new IllegalArgumentException("path is not set");
		}
		else
		{

			// Each field is printed on its own line as key[value], which the REGEX_ constants
			// match. Renaming a key here means changing its regex too. The "\\n" is a literal
			// backslash-n that cleartool expands in its -fmt string.
			String[][] lCmds = {{getCleartoolPath(), CMD, "-fmt",				
			
														"\"" +
														"type[%m]\\n" +
														"name[%En]\\n" +
														"verid[%Sn]\\n" +
														"comment[%Nc]\\n" +
														"date[%Nd]\\n" +
														"oid[%On]\\n" +
														" " +
														"\"" ,PathHelper.decode(PathHelper.encode(mCCPath.getCleartoolPath())) }};
			
			return lCmds;
		}

	}


	/**
	 * Called when the command's error output is complete; parses it.
	 * @param pError the error output.
	 */
	public void errorComplete(String pError)
	{
		CommandResults lResults = new CommandResults();
		// Byte 2 marks error output, so only the status is set and no fields are parsed.
		lResults.process(pError, ClearCaseCommandResults.TYPE_STDERR);
		setResult(lResults);
	}
	
	/**
	 * Called when the command's standard output is complete; parses it.
	 * @param pInput the standard output.
	 */
	public void inputComplete(String pInput)
	{
		CommandResults lResults = new CommandResults();
		// Byte 1 marks standard output, which is parsed into the fields below.
		lResults.process(pInput, ClearCaseCommandResults.TYPE_STDOUT);
		setResult(lResults);
	}

	/********************************************************************************
	 *
	 *  Derived class to parse the results from the describe command.
	 *
	 *******************************************************************************/
	public class CommandResults extends ClearCaseCommandResults
	{
	
        
        // the object kind
        public static final int KIND_UNSPECIFIED = -99;
        /**
         * These codes come from the type[] line. Text that is not recognized leaves
         * KIND_UNSPECIFIED.
         */
        public static final int KIND_DIRECTORY_ELEMENT = 0;
        public static final int KIND_BRANCH = 1;
        public static final int KIND_DIRECTORY_VERSION = 2;
        public static final int KIND_FILE_ELEMENT = 3;
        public static final int KIND_VERSION = 4;
        private int mKind = KIND_UNSPECIFIED;
        
		// the name of the object
		private String mName = null;
        
        // the object's verid
        private String mVerId = null;
        
        // the object's comment
        private String mComment = null;
        
        // the object's last modified date
        private Date mLastModifiedDate = null;
        
        // the object's oid
        private String mOid = null;
                                    
        
        /**
         * is this type of object a "version"?  (e.g. returns true if KIND_DIRECTORY_VERSION or KIND_VERSION)
         * @return true if this object is a "version".
         */
        public boolean isVersion()
        {
            // Both file and directory versions count as versions.
            return mKind == KIND_DIRECTORY_VERSION || mKind == KIND_VERSION;
        }
        
        /**
         * get the object's kind
         * @return the object's kind
         */
        public int getKind()
        {
            return mKind;
        }
        
        /**
         * set the object's kind
         * @param kind the object's kind
         */
        public void setKind(int kind)
        {
            mKind = kind;
        }
        
        /**
         * set the object's kind
         * @param pKind representation of the object's kind (e.g., "branch")
         */
        protected void setKind(String pKind)
        {
            // The whole kind text is matched, ignoring case.
            if (pKind.equalsIgnoreCase("directory element"))
                setKind(KIND_DIRECTORY_ELEMENT);
            else if (pKind.equalsIgnoreCase("branch"))
                setKind(KIND_BRANCH);
            else if (pKind.equalsIgnoreCase("directory version"))
                setKind(KIND_DIRECTORY_VERSION);
            else if (pKind.equalsIgnoreCase("file element"))
                setKind(KIND_FILE_ELEMENT);
            else if (pKind.equalsIgnoreCase("version"))
                setKind(KIND_VERSION);
            else
                setKind(KIND_UNSPECIFIED);
                
        }
        
		
		/**
		 * get the name of the object
		 * @return the name of the object
		 */
		public String getName()
		{
			return mName;
		}
		
		/**
		 * set the name of the object
		 * @param name the name of the object
		 */
		public void setName(String name)
		{
			mName = name;
		}
        
        /**
         * get the object's verid
         * @return the object's verid
         */
        public String getVerId()
        {
            return mVerId;
        }
        
        /**
         * set the object's verid
         * @param verId the object's verid
         */
        public void setVerId(String verId)
        {
            mVerId = verId;
        }
                
		
                
        /**
         * get the object's comment
         * @return the object's comment
         */
        public String getComment()
        {
            return mComment;
        }
        
        /**
         * set the object's comment
         * @param comment the object's comment
         */
        public void setComment(String comment)
        {
            mComment = comment;
        }
        
        /**
         * get the object's last modified date
         * @return the object's last modified date
         */
        public Date getLastModifiedDate()
        {
            return mLastModifiedDate;
        }
        
        /**
         * get the object's last modified date in HTTP format
         * 
         * @return the object's last modified date in HTTP format
         */
        public String getFormattedLastModifiedDate()
        {
			// The date is null unless a date[] line was parsed.
			return FORMAT_HTTP_DATE.format(mLastModifiedDate);  
        }
        
        
        /**
         * set the object's last modified date
         * @param lastModifiedDate the object's last modified date
         */
        public void setLastModifiedDate(Date lastModifiedDate)
        {
            mLastModifiedDate = lastModifiedDate;
        }
        
        /**
         * get the object's oid
         * @return the object's oid
         */
        public String getOid()
        {
            return mOid;
        }
        
        /**
         * set the objects' oid
         * @param oid the objects' oid
         */
        public void setOid(String oid)
        {
            mOid = oid;
        }
                                                                              
                
		/**
		 *  parse the command results
		 * 
		 * @param pResults the commmand results
		 * @param pType the result type (1 = STDOUT, 2 = STDERR)
		 */
		public void process(Object pResults, byte pType)
		{

			// Fields are parsed only when the superclass left status 0, which happens only for
			// standard output.
			super.process(pResults,pType);
			
			sLog.debug(pResults.toString());
						   
			// IF - the command succeeded
			if (this.getStatus() == 0)
			{
            
				// normalize EOL sequence
				pResults = normalizeEOL(pResults.toString());

				// normalize slashes
				pResults = normalizeSlashes(pResults.toString());

                
                // EXTRACT the object kind
				if(mRegExUtil.match(REGEX_TYPE, pResults.toString()))
				{
					// Each match scans the whole output. A field whose line is absent keeps null,
					// or the unspecified kind.
					String lKind = mRegExUtil.group(1);
                    this.setKind(lKind);
				}

				//EXTRACT the name (version or object name)
				if(mRegExUtil.match(REGEX_NAME, pResults.toString()))
				{
					// Slashes were normalized above, so a name with backslashes still splits on
					// '/'.
					String lName = mRegExUtil.group(1);
					// Only the last path segment is kept: "C:/v/vob/dir/a.txt" gives "a.txt". A
					// name with no '/' is kept whole.
					mName = lName.substring(lName.lastIndexOf("/")+1); 
				}
                
                // EXTRACT the object's verid
                if(mRegExUtil.match(REGEX_VERSION_ID, pResults.toString()))
                {
                    String lVerId = mRegExUtil.group(1);
                    mVerId = lVerId;
                }
                
                // extract the last modified date
                if(mRegExUtil.match(REGEX_DATE, pResults.toString()))
                {
                    
                    // Date(int...) takes the year minus 1900 and a month counted from 0, so "mm"
                    // is reduced by 1. The time is taken in the JVM's default zone.
                    mLastModifiedDate =
                        new Date(
                            Integer.parseInt(mRegExUtil.group(1)) - 1900,           // year
                            Integer.parseInt(mRegExUtil.group(2)) - 1,              // month
                            Integer.parseInt(mRegExUtil.group(3)),                  // day
                            Integer.parseInt(mRegExUtil.group(4)),                  // hour
                            Integer.parseInt(mRegExUtil.group(5)),                  // minute
                            Integer.parseInt(mRegExUtil.group(6)));                 // second

                }
					                                
				// EXTRACT THE comment
				if(mRegExUtil.match(REGEX_COMMENT, pResults.toString() ))
				{
					// '.' does not cross a newline, so a comment with no ']' on its first line
					// does not match and stays null. Greedy (.+) runs to the last ']' on the line.
					String lComment = mRegExUtil.group(1);
					mComment = lComment;
				} 
                                
                // EXTRACT THE OID
				if(mRegExUtil.match(REGEX_OID, pResults.toString() ))
				{
					String lOid = mRegExUtil.group(1);
					mOid = lOid;
				}

                                
				
			} /* END IF - the command succeeded */
		
		} /*** END process method ***/
		
	
	} /*** END CommandResults class ***/
	

}
/********************************************************************************
 * END DescCommand.java
 *******************************************************************************/
