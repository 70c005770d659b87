/*
 * Answers open-API queries for system settings held by the shared SettingsBroker, after the
 * application token is validated. With no search terms it returns every visible setting. Otherwise
 * a "section" parameter limits results to that section's descriptors, optionally narrowed by name,
 * and a "name" parameter on its own fetches one setting. In all branches an undefined setting is
 * built from its descriptor's default when the descriptor is visible-if-undefined, hidden settings
 * are dropped, and a setting whose descriptor default is present but not "true" is also dropped
 * when its value is "false". Adding bundles always fails after token validation.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.openapi.query.SystemSettingsCriteria;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.enterprise.settings.SettingValue;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.enterprise.settings.SettingsDescriptor;
import com.renrevik.enterprise.settings.SettingsSection;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.query.CriteriaParameterProvider;
import com.renrevik.geneva.query.terms.SearchTerm;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.ArrayList;
import java.util.List;

public class SystemSettingsSubsystem extends SubsystemBase {
    /**
     * Fetched once in the constructor and shared by every query.
     */
    SettingsBroker         mSettingsBroker = null;
    protected static SystemSettingsSubsystem  mInstance=null;
    
    /**
     * Synchronized so concurrent first calls build only one instance.
     */
    public static synchronized SystemSettingsSubsystem getInstance() {
        if(mInstance==null)
            mInstance = new SystemSettingsSubsystem();
        return mInstance;
    }

    private SystemSettingsSubsystem() {
        mSettingsBroker = SettingsBroker.getInstance();
    }

    public void systemSettingsAddBundle(AuthTokenBean pAuthToken,  String pXml)
        throws OpenAPIException
    {  
        // adding bundles is not supported; always throws
        this.validateApplicationToken(pAuthToken); // throws exception if invalid

        throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN);
    }

    public SettingValue[] systemSettingsQuery(AuthTokenBean pAuthToken, SystemSettingsCriteria pCriteria)
        throws OpenAPIException 
	{
	    // Raw lists: lSettings holds setting names as strings, while lRet collects the
	    // SettingValue objects to return.
	    List lSettings = new ArrayList(); //all settings
   		List lRet = new ArrayList(); // settings that have to be returned
   		IParameterProvider lSearchCriteria = null;
   		// check auth token
   		this.validateApplicationToken(pAuthToken); // throws exception if invalid
 	  
   		// create a criteria parameter provider
   		lSearchCriteria = new CriteriaParameterProvider(pCriteria);
   		// Whether any search terms exist decides between returning everything and filtering by
   		// parameters.
   		SearchTerm[] lTerms = pCriteria.getSearchTerms();
   		// no terms found. return all of the setting array
   		if(lTerms==null || lTerms.length==0)
   		{
   			lSettings = mSettingsBroker.getVisibleSettings();
   			for(int i = 0; i < lSettings.size(); i++)
   		    {
   		        try{
   		            // Null names are skipped rather than failing the query.
   		            if(lSettings.get(i)!=null)
   		            {
   		                String lName = (String)lSettings.get(i);
   		                SettingValue lSettingValue = mSettingsBroker.getSetting(lName);
   		                // No stored value: a value carrying the descriptor's default is built, but
   		                // only when the descriptor says it shows while undefined.
   		                if(lSettingValue==null)
   		                {
   		                    SettingsDescriptor lSd = mSettingsBroker.getSettingsDescriptor(lName);
   		                    if(lSd!=null && lSd.isVisibleIfUndefined())
   		                    {
   		                        lSettingValue = new SettingValue();
   		                        lSettingValue.setValue(lSd.getDefault());
   		                        lSettingValue.setDescriptor(lSd);
   		                    }
   		                }
   		            
   		                // Example: descriptor default "false" with value "false" is left out,
   		                // while default "true" with value "false" is kept, as is any value other
   		                // than "false".
   		                if(lSettingValue!=null && !mSettingsBroker.isHiddenSetting(lName)) 
   		                    if(lSettingValue.getDescriptor()==null || lSettingValue.getDescriptor().getDefault()==null ||lSettingValue.getDescriptor().getDefault().equals("true") || (!lSettingValue.getValue().equals("false")))
   		                        lRet.add(lSettingValue);
   		            }
   		        }catch(Exception e){
   		            // A failure on any one setting aborts the whole query with ERR_UNKNOWN instead
   		            // of skipping that setting.
   		            DebugLog.getInstance().printStackTrace(e);
   		            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN);
   		        }
   		        
   		    }
   		}
   		else
   		{
   			// Both parameters come from the criteria; when a section is given it takes precedence,
   			// and the name only narrows within that section.
   			String lSectionParam = lSearchCriteria.getParameter("section");
   			String lNameParam = lSearchCriteria.getParameter("name");

   			// check if section criteria set
   			if(lSectionParam!=null )
   			{
   			    // An unknown section returns an empty array at once.
   			    SettingsSection lSection = mSettingsBroker.getSectionByName(pCriteria.getSectionCriteria());
   			    if(lSection==null)
   			    	return (SettingValue[])lRet.toArray(new SettingValue[lRet.size()]);
   			    List lList = lSection.getSettingsDescriptors();
   			    for(int i=0;i<lList.size();i++)
   			    {
   			        SettingsDescriptor lDes = (SettingsDescriptor)lList.get(i);
   			        
   			        SettingValue lSettingValue = mSettingsBroker.getSetting(lDes.getName());
   			        if(lSettingValue==null)
   			        {
   			            SettingsDescriptor lSd = mSettingsBroker.getSettingsDescriptor(lDes.getName());
   			            if(lSd!=null && lSd.isVisibleIfUndefined())
   			            {
   			                lSettingValue = new SettingValue();
   			                lSettingValue.setValue(lSd.getDefault());
   			                lSettingValue.setDescriptor(lSd);
   			            }
   			        }
   			        try{
   			            if(!mSettingsBroker.isHiddenSetting(lDes.getName()))
   			            {
   			                if(lSettingValue!=null)
   			                {
   			                    if(lSettingValue.getDescriptor()==null || lSettingValue.getDescriptor().getDefault()==null || lSettingValue.getDescriptor().getDefault().equals("true") || (!lSettingValue.getValue().equals("false")))
   			                    {
   			                        if(lNameParam!=null)
   								    {
   								        // The name filter inside a section ignores case.
   								        if(lNameParam.equalsIgnoreCase(lDes.getName()))
   								            lRet.add(lSettingValue);
   								    }
   								    else
   								        lRet.add(lSettingValue);
   			                    }   
   			                }
   			            }
   			        }
   			        catch(Exception e){
	   					DebugLog.getInstance().printStackTrace(e);
	   					// Failures in the filtered branches are reported as
	   					// ERR_INVALID_SYSTEM_SETTING, not ERR_UNKNOWN.
	   					throw new OpenAPIException(OAPIMessages.ERR_INVALID_SYSTEM_SETTING);
	   			    }
   			    }
   			}
   			else if(lNameParam!=null)
   			{
   			    SettingValue lSettingValue = mSettingsBroker.getSetting(pCriteria.getNameCriteria());
   			    if(lSettingValue==null)
   			    {
   			        SettingsDescriptor lSd = mSettingsBroker.getSettingsDescriptor(pCriteria.getNameCriteria());
   			        if(lSd!=null && lSd.isVisibleIfUndefined())
   			        {
   			            lSettingValue = new SettingValue();
   			            lSettingValue.setValue(lSd.getDefault());
   			            lSettingValue.setDescriptor(lSd);
   			        }
   			    }
     	        // Unlike the other branches, a value without a descriptor is left out here,
     	        // because its name comes from the descriptor.
     	        if (lSettingValue != null && lSettingValue.getDescriptor() != null) {
                    String lName = lSettingValue.getDescriptor().getName();
                    try{
                        if(!mSettingsBroker.isHiddenSetting(lName) &&(lSettingValue.getDescriptor()==null || lSettingValue.getDescriptor().getDefault()==null || lSettingValue.getDescriptor().getDefault().equals("true") || (!lSettingValue.getValue().equals("false")))) {
                            lRet.add(lSettingValue);
                        }
                    }catch(Exception e){
                        DebugLog.getInstance().printStackTrace(e);
                        throw new OpenAPIException(OAPIMessages.ERR_INVALID_SYSTEM_SETTING);
                    }
       		    }
     	    }
   		}
		// When terms exist but give neither a section nor a name, lRet is still empty and an empty
		// array is returned.
		return (SettingValue[])lRet.toArray(new SettingValue[lRet.size()]);
    }
}
