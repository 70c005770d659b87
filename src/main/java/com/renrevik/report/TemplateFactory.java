/*
 * Caches each .jod template file as one string under a key derived from its path. The singleton is
 * created on the first getInstance call, and its constructor loads all resources, so get serves
 * cached text.
 */
package com.renrevik.report;

import com.renrevik.geneva.util.interfaces.Singleton;
import com.renrevik.util.ResourceFactoryCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ServletContext;

/**
 * TemplateFactory reads resources that contain report templates
 * and caches their contents as strings.
 */
public class TemplateFactory extends ResourceFactoryCache implements Singleton {
    public static String EXTENSION = ".jod";
    public static String TEMPLATEINPUT_RESOURCE_DIR = "/WEB-INF/config/reports/";
    protected static TemplateFactory sInstance = null;

    private TemplateFactory(ServletContext pContext) {
        super(pContext);
        loadAllResources();
    }

    private TemplateFactory() {
        loadAllResources();
    }

    public static synchronized TemplateFactory getInstance() {
        if (sInstance == null) {
            sInstance = new TemplateFactory();
        }

        return sInstance;
    }

    public String get(String pKey) {
    	return (String)getResource(pKey);
    }

    public String getPathToResourceDirectory() {
        return TEMPLATEINPUT_RESOURCE_DIR;
    }

    public String getPathToUnloadedResource (String pKey) {
        // The key is appended as given, with no section or extension added.
        return (TEMPLATEINPUT_RESOURCE_DIR + pKey);
    	}
    
    protected boolean isResourceFile(String pPath) {
    	return ((pPath != null) && (pPath.endsWith(EXTENSION)));
    	}

	protected void processResourceFile(
		String pResourceFilePath,
		InputStream pInputStream) {
		int count = 0;
		String lKeyName = null;
		// the key is derived from the path
		String lKey = getHashkeyFromPath(pResourceFilePath);

		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(pInputStream));
			String line = null;
			StringBuffer xml = new StringBuffer();
			while ((line = in.readLine()) != null) {
				// Line breaks are dropped, so the lines "a" and "b" are stored as "ab".
				xml.append(line);
			}
			insertResourceEntry(lKey, pResourceFilePath, xml.toString());
		} catch (Exception e) {

			// Only the message is kept, and nothing is cached for a file that fails to read.
			throw new RuntimeException(e.getMessage());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ioe) {
			}
		}
	}

    public static void main(String[] args) {
    	ReportFactory.getInstance();         
    	}
}
