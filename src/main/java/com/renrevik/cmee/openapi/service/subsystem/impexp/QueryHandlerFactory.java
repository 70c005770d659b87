/*
 * Maps query type names to AbstractQueryHandler classes and creates a new handler on each lookup.
 * getInstance lazily builds one shared factory under synchronization, while the public constructor
 * can still create separate factories holding the same two entries.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.framework.exception.ImportExportException;

import java.util.Map;
import java.util.TreeMap;

public class QueryHandlerFactory {

	public static String QUERYHANDLER_DEFAULT = "default";
	public static String QUERYHANDLER_SEARCH = "search";

	/**
	 * Singleton instance of the factory
	 */
	private static QueryHandlerFactory sInstance = null;

	/**
	 * Map of AbstractQueryHandler classes keyed by their unique identifier
	 */
	private Map mQueryHandlers = null;
	
	/**
	 * Get the singleton instance
	 * 
	 * @return QueryHandlerFactory the instance
	 */
	public static synchronized QueryHandlerFactory getInstance() {

		if (sInstance == null) {
			sInstance = new QueryHandlerFactory();
		}
		return sInstance;
	}
	
	public QueryHandlerFactory() {
		this.mQueryHandlers=new TreeMap();
		// Classes rather than instances are stored, so each getHandler call returns a new handler
		// made through its no-argument constructor.
		mQueryHandlers.put(QUERYHANDLER_DEFAULT, DefaultQueryHandler.class);
		mQueryHandlers.put(QUERYHANDLER_SEARCH, SearchQueryHandler.class);
	}
	

	/**
	 * Names are matched exactly, case included; an unregistered name fails with 10200, and
	 * reflection or cast failures while creating the handler fail with 10201.
	 */
	public AbstractQueryHandler getHandler(String pQueryType) throws ImportExportException {
        //lookup the handler corresponding to the query type
    	if (mQueryHandlers.containsKey(pQueryType)) {
			Class lQueryHandlerClass = (Class)mQueryHandlers.get(pQueryType);
			AbstractQueryHandler lRet = null;
			try {
				lRet = (AbstractQueryHandler)lQueryHandlerClass.newInstance();
				return lRet;
			}
			catch (IllegalAccessException lIAEx) {
				throw new ImportExportException(10201,"ERROR",lIAEx);
			}
			catch (InstantiationException lIEx) {
				throw new ImportExportException(10201,"ERROR",lIEx);
			}
			catch (ClassCastException lCCEx) {
				throw new ImportExportException(10201,"ERROR",lCCEx);
			}
        }
        else {
        	throw new ImportExportException(10200,"ERROR","Unknown query handler");
		}
	}
	

}
