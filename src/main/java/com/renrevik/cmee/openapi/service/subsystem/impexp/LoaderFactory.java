/*
 * Chooses the export loader by format name: "lightweight" gets a LightweightLoader and sets
 * xmlFormat to lightweight in the given provider, and any other name gets a Loader.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.util.CommandLineParameterProvider;

/**
 * Returns the loader matching the requested export format.
 */
public class LoaderFactory {
    
    protected static LoaderFactory instance = new LoaderFactory();
    
    protected LoaderFactory(){}

    public static LoaderFactory getInstance(){
        return instance;
    }
    
    public ILoader getLoader(String pExportFormat, CommandLineParameterProvider pProvider) throws ImportExportException {
    	ILoader loader = null;
    	// equals is called on pExportFormat, so the format must not be null.
    	if(pExportFormat.equals("lightweight")) {
            pProvider.addParameter("xmlFormat", "lightweight");
    		loader = new LightweightLoader();
    	} else {
    		loader = new Loader();
    	}
    	
    	return loader;
    }
    
}
