/*
 * Supplies the choices for a plugin setting that selects a repository host, hiding hosts whose
 * parser reports itself internal-only. getValues fetches all hosts and passes them through
 * stripInternalOnlyParsers. It then returns a "None" option with an empty value, followed by one
 * option per remaining host that uses the host name as both value and label.
 */
package com.renrevik.cmee.settings;

import com.renrevik.cmee.entity.systemconfig.RepositoryHost;
import com.renrevik.cmee.entity.systemconfig.RepositoryType;
import com.renrevik.cmee.factory.RepositoryFactory;
import com.renrevik.cmee.util.scm.GenericParser;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingValueOption;
import com.renrevik.enterprise.settings.SettingsDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RepositoryHostSettingsDescriptor extends SettingsDescriptor
{
	///////////////////////////////////////////////////////////////////
	// Construction
	///////////////////////////////////////////////////////////////////
	public RepositoryHostSettingsDescriptor(
	    String pName, 
	    String pDisplayName,
	    String pDescription,
	    String pSuggestedValue,
	    String pDefault, 
	    String pFeature,
		boolean pVisibleIfUndefined)
	{
		super(pName, pDisplayName, pDescription, pSuggestedValue,pFeature, "PLUGIN",null,pDefault,null, pVisibleIfUndefined);
	}
	
	/**
	 * @return Object[] is a list of Repository names
	 */	  
	@Override
	public Object[] getValues(DBconnection pConn)
 	{	
		// The filter removes entries from the very list the factory returned and hands back that
		// same list object.
		List repositoryHosts 		= stripInternalOnlyParsers(pConn, RepositoryFactory.getInstance().getRepositoryHosts(pConn));
		Object[] values 				= new Object[ repositoryHosts.size() + 1];
		Iterator repItr					= repositoryHosts.iterator();

		
		// Counting starts at 1 because slot 0 holds the "None" entry written next.
		int i = 1;
        values[0] = new SettingValueOption("","None");
		while( repItr.hasNext() )
		{
			RepositoryHost rep = (RepositoryHost) repItr.next();
			values[i++] = new SettingValueOption(rep.getName(), rep.getName());
        }
		
		if (i == 0) 
		{
			values = new Object[1];
			values[0] = new SettingValueOption("","None");
		}
		return values;			    	
 	}

	// Removes hosts whose parser is marked internal-only
	private List stripInternalOnlyParsers(DBconnection pConn, List repositoryHosts) 
	{
		// Matches are collected first and removed in a second pass, because removing from
		// repositoryHosts while its fail-fast iterator is open would throw
		// ConcurrentModificationException on the next step.
		List internalOnly = new ArrayList();
		
		Iterator repItr					= repositoryHosts.iterator();
		while( repItr.hasNext() )
		{
			RepositoryHost host = (RepositoryHost) repItr.next();
			
	        // Each host's type supplies a parser class name, which is loaded by reflection and
	        // instantiated through its no-argument constructor.
	        RepositoryType repositoryType = RepositoryFactory.getInstance().getRepositoryType(pConn, host.getType());
	        try
	        {
	        	// A failure to load, instantiate or cast the parser, or a null type, is printed
	        	// and the host stays in the list.
	        	GenericParser parser = (GenericParser)Class.forName(repositoryType.getParserClass()).newInstance();
	        	if (parser.isInternalOnly())
	        		internalOnly.add(host);
	        }
	        catch (Exception e) { e.printStackTrace(); }
			
		}

		Iterator internalIter = internalOnly.iterator();
		while( internalIter.hasNext() )
		{
			RepositoryHost host = (RepositoryHost) internalIter.next();
			// remove(Object) drops the first element equal to the host, so it relies on the list's
			// equals check.
			repositoryHosts.remove(host);		
		}
		
		return repositoryHosts;
	}
	

}
