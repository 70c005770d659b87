package com.renrevik.report;

import com.quanevik.xml.XQLTool;
import com.renrevik.db.ConnectionCatalog;
import com.renrevik.geneva.util.interfaces.Singleton;
import com.renrevik.log4j.Category;
import com.renrevik.util.ResourceFactoryCache;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ServletContext;

/**
 * A singleton access point for report info
 */
public class ReportFactory extends ResourceFactoryCache implements Singleton
{
	public static String DBTYPE_ORACLE = "ORACLE";
	public static String DBTYPE_MSSQL  = "MSSQL";
	public static String DBTYPE_UDB    = "UDB";

	/**
	 * The extension which XML resource files use.
	 */
	public static String EXTENSION = ".xml";

	/**
	 * Defines the directory name of where the resources files are stored.
	 */
	public static String REPORTINPUT_BASERESOURCE_DIR = "/WEB-INF/config/reports/";
	/**
	 * Internal singleton handle.
	 */
	protected static ReportFactory sInstance = null;

	/**
	 * The Log4j category for logging.
	 */
	public static Category log = Category.getInstance(ReportFactory.class.getName());

	/**
	 * The type of SQL to use during <code>ReportFactory</code> initialization
	 */
	protected String mCurrentSQLType = "";

	/**
		The type of database that is being used. 
	**/
	protected String databaseType = null;

	/**
	 * ctor;
	 * @param pContext The servlet context.
	 */
	private ReportFactory(ServletContext pContext)
	{
		super(pContext);

		// Now load all report definitions.		
		loadAllResources ( );
	}
	
	/**
	 * ctor; 
	 */
	private ReportFactory()
	{
		super();

		// Now load all report definitions.		
		loadAllResources ( );
	}

	private void checkMode()
	{
	}

	public String getDatabaseType()
	{
		if ( databaseType == null )
		{
			String driverName = ConnectionCatalog. getInstance (). get ( null ). driver ;
			if ( driverName.indexOf("Oracle") != - 1 )
				databaseType = DBTYPE_ORACLE;
			else
			if (driverName.indexOf("DB2") != -1)
				databaseType = DBTYPE_UDB;
			else
			if (driverName.indexOf("SQL") != -1)
				databaseType = DBTYPE_MSSQL;
		}
		return databaseType;
	}

	public void setDatabaseType( String dbtype )
	{
		databaseType = dbtype;
	}

	/**
	 * Gets this singleton's instance.
	 * @return The ReportFactory instance
	 */
	public static synchronized ReportFactory getInstance()
	{
		if ( sInstance == null )
		{
			sInstance = new ReportFactory( );
		}

		return ( sInstance );
	}
	

	/**
	 * Gets a copy of the report info for the given key.
	 **/
	public ReportInfo get(String pKey)
	{
		ReportInfo lInfo =  (ReportInfo) getResource(pKey);

		return(lInfo);
	}
	

	public String getPathToResourceDirectory() 
	{
		return (REPORTINPUT_BASERESOURCE_DIR);
	}

	public String getPathToUnloadedResource(String pKey)
	{
		return (REPORTINPUT_BASERESOURCE_DIR + pKey + EXTENSION);
	}

	protected boolean isResourceFile(String pPath)
	{
		return(pPath != null && pPath.endsWith(EXTENSION));
	}

	/**
	 * Parses a report definition file and registers each report it contains.
	 **/
	protected void processResourceFile(String pResourceFilePath, InputStream pInputStream)
	{
		int    count = 0;
		String lKeyName = null;

		getHashkeyFromPath(pResourceFilePath);

		BufferedReader in = null;
		try
		{
			XQLTool tool = new XQLTool();

			in = new BufferedReader(new InputStreamReader(pInputStream));
			String line = null;
			StringBuffer xml = new StringBuffer();

			while ((line = in.readLine())!=null)
			{
				xml.append(line).append('\n');
			}

			tool.setXML(xml.toString());

			count = tool.getNodeCount("/reports/report");

			// Process each report definition
			for ( int cur = 0; cur < count; cur++)
			{
				ReportInfo lReportInfo = new ReportInfo();

				// set xql mapping context to search within the scope of this particular node
				tool.setBaseNode("/reports/report[" + cur + "]");

				String externalLink = tool.getString("externalLink");
				if (externalLink != null && externalLink.length() > 0)
				{
					ExternalReportInfo lExternalReportInfo = new ExternalReportInfo();
					lExternalReportInfo.setExternalLink(externalLink);
					lReportInfo = lExternalReportInfo;
				}
				else
				{
					ActuateReportInfo lInfo = new ActuateReportInfo();

					// Let's get all the parameters
					long numParameters = tool.getNodeCount("parameters/parameter");

					for (int i = 0; i < numParameters; i++)
					{
						ReportParameter param = new ReportParameter();
						String paramRoot = "parameters/parameter[" + i + "]/";

						param.setName        ( tool.getString(  paramRoot + "@name"             ) );
						param.setValue       ( tool.getString(  paramRoot + "value"             ) );
						param.setType		 ( tool.getString(  paramRoot + "type"              ) );

						lInfo.addParameter(param);
					}

					lReportInfo = lInfo;
				}

				lReportInfo.setName				(tool.getString(  "@name"								));
				lReportInfo.setDisplayName		(tool.getString(  "displayName"                         ));
				lReportInfo.setDescription		(tool.getString(  "description"                         ));

				lReportInfo.setServerURL        (tool.getString(  "reportServerURL"                 ));
				
				if (lReportInfo != null)
				{
					insertResourceEntry ( lReportInfo.getName(), pResourceFilePath, lReportInfo );
				}
			}
		}
		catch (Exception e)
		{
			// we were unable to load the specific file
			System.err.println("Unable to load " + pResourceFilePath + ", " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception ohno){}
			}
		}
	}
	
	public static void main(String args[])
	{
		ReportFactory.getInstance();
	}

	public Object getResource(String pKey) 
	{
		ReportInfo newReportInfo = null;

		ReportInfo lReportinfo = (ReportInfo) super.getResource(pKey);

		if(lReportinfo != null)
		{
			try  {
				newReportInfo = (ReportInfo)lReportinfo.clone();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return newReportInfo;
	}
}
