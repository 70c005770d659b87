/*
 * Builds the report table of contents: the singleton reloads its resource cache, then reads
 * /reports.properties from the classpath and collects the sections named by reports.section.0,
 * reports.section.1 and so on, in that order. Each .toc stream given to processResourceFile is
 * parsed as XML, and every reportSection element becomes a ReportSection holding its name,
 * summary, description and the reports that ReportFactory returns for each report name. The
 * current section set with setSection is shared state that changes every resource path built after
 * it is set.
 */
package com.renrevik.report;

import com.quanevik.xml.XQLTool;
import com.renrevik.geneva.util.interfaces.Singleton;
import com.renrevik.log4j.Category;
import com.renrevik.util.ResourceFactoryCache;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContext;

public class ReportTOCFactory extends ResourceFactoryCache implements Singleton {
    public static String EXTENSION = ".toc";
    public static String REPORTINPUT_BASERESOURCE_DIR = "/WEB-INF/config/reports/";
    /**
     * Created eagerly when the class loads, so the constructor, and with it init, runs before the
     * first getInstance call.
     */
    protected static ReportTOCFactory sInstance = new ReportTOCFactory();
    public static final String PROPS_ROOT = "reports.section.";

    public static Category log = Category.getInstance( ReportTOCFactory.class.getName() );
    protected String mCurrentSQLType = "";
    /**
     * An empty value keeps paths directly under the base directory, and a name adds one
     * subdirectory level.
     */
    protected String mCurrentSection = "";
    protected String databaseType = null;

    /**
     * Holds sections in properties key order and is emptied on each init, so a reload never
     * duplicates entries.
     */
    protected List mSections = new ArrayList();
    
    private ReportTOCFactory(ServletContext pContext) {
        super(pContext);
        init();
    }

    private ReportTOCFactory() {
        init();
    }

    /**
     * Initializes and reloads all ReportSections
     */
    public void init() {
    	int index = 0;
    	String name = "";
    	mSections.clear();
        loadAllResources();
        try {
            Properties reportProps = new Properties();
            URL url = getClass().getResource("/reports.properties");
            
            // With no properties file the property set stays empty, the first lookup yields "" and
            // no sections are collected.
            if(url != null) {
                InputStream in = url.openStream();
                try {
                    reportProps.load(in);
                } finally {
                    in.close();
                }
            }
            
            name = reportProps.getProperty(PROPS_ROOT + index, "");
            
	        // Stops at the first missing or empty key; with keys .0, .1 and .3 set, only the
	        // sections from .0 and .1 are read.
	        while ((name != null) && (name.length() > 0)) {
	        	ReportSection lSection = (ReportSection)getResource(name);
	        	if (lSection != null) {
	        		// A name that has no cached section is skipped without stopping the scan.
	        		mSections.add(lSection);
	        	}
	        	name = reportProps.getProperty(PROPS_ROOT + ++index, "");
	        }
        }
        catch (Exception e) {
        	// Any failure ends the scan, but sections added before it stay in the list.
        	e.printStackTrace();
        }
    }
    
    private void checkMode() {
    	}
    
    public static synchronized ReportTOCFactory getInstance() {
        if (sInstance == null) {
            sInstance = new ReportTOCFactory();
        }

        return sInstance;
    }
    
    public void setSection(String section) {
    	mCurrentSection = section;
    }
    
    public String getSection() {
    	return mCurrentSection;
    }

    public List getSections() {
    	return mSections;
    }

    public String getPathToResourceDirectory() {
    	// With section "sales" this gives "/WEB-INF/config/reports/sales/", and with an empty
    	// section "/WEB-INF/config/reports/".
    	return REPORTINPUT_BASERESOURCE_DIR + (getSection().length() > 0 ? getSection() + "/" : "");
    }

    public String getPathToUnloadedResource (String pKey) {
    	StringBuffer lPath = new StringBuffer(255);
    	lPath.append(REPORTINPUT_BASERESOURCE_DIR);
    	if (getSection().length() > 0) {
    		lPath.append(getSection()).append("/");
    	}
    	// For key "q1" and section "sales" the path becomes
    	// "/WEB-INF/config/reports/sales/q1.toc".
    	lPath.append(pKey);
    	lPath.append(EXTENSION);
        return (lPath.toString());
    	}
    
    protected boolean isResourceFile(String pPath) {
    	return ((pPath != null) && (pPath.endsWith(EXTENSION)));
    	}

    protected void processResourceFile(String pResourceFilePath, InputStream pInputStream) {
    	int count = 0;
    	String lKeyName = null;
    	// the key is derived from the path
    	String lKey = getHashkeyFromPath(pResourceFilePath);
    	ReportSection lReportSection = null;
    	
    	BufferedReader in = null;
        try {
			XQLTool tool = new XQLTool();
			in = new BufferedReader (new InputStreamReader (pInputStream));
			String line = null;
			StringBuffer xml = new StringBuffer();
			// readLine drops line terminators, so a newline is appended after each line.
			while ( (line = in.readLine()) != null ) {
				xml.append(line).append('\n');
			}
            tool.setXML( xml.toString() );
            count = tool.getNodeCount( "/reportSections/reportSection" );
            for (int cur = 0; cur < count; cur ++) {
                tool.setBaseNode("/reportSections/reportSection[" + cur + "]");
                lReportSection = new ReportSection();
                lReportSection.setName(tool.getString("@name"));
                lReportSection.setSummary(tool.getString("summary"));
                lReportSection.setDescription(tool.getString("description"));
                long numReports = tool.getNodeCount("report");
                for(int j = 0; j < numReports; j++) {
                    String reportRoot = "report[" + j + "]/";
                    // the key is the name of report
                    String reportName = tool.getString(reportRoot + "@name");
                    // Reports are keyed by name in the section's TreeMap, so a repeated name keeps
                    // only the last one read.
                    lReportSection.addReport(reportName, ReportFactory.getInstance().get(reportName));
                }
                // a file may hold several sections: each is kept under its own name, the file's key
                // below holds only the last
                if (lReportSection.getName() != null) {
                    insertResourceEntry(lReportSection.getName(), pResourceFilePath, lReportSection);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing this keeps the file key out of the cache after a failure, while sections
            // already cached under their own names remain.
            lReportSection = null;
        } finally {
            try {
                if( in != null ) {
                    in.close();
                }
            } catch (Exception ohno) {}
        }
        
        // Also false when the file holds no reportSection elements, so nothing is cached under the
        // file key.
        if (lReportSection != null) {
			insertResourceEntry(lKey, pResourceFilePath, lReportSection);
        }
        
    }

    public static void main(String[] args) {
    	ReportTOCFactory.getInstance();         
    	}
}
