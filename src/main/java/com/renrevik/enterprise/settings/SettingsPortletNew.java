/*
 * Portlet for editing SettingsBroker settings. modify works out which submitted parameters differ
 * from the SettingCollection, widens array elements to their whole numbered group, validates each
 * value, records its key on the collection, and updates or registers SettingValues with the
 * broker. Validation errors go into the session map "SettingsErrors". save, which needs that map
 * from an earlier modify in the same session, saves nothing while errors exist; otherwise it hands
 * the collection's edited keys and the connection to the broker in a single saveTheseSettings
 * call. An element is recognised by a numeric last segment after the final dot.
 */
package com.renrevik.enterprise.settings;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.GenericPortlet;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.errors.ErrorItem;
import com.renrevik.geneva.errors.ErrorsMap;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingsPortletNew extends GenericPortlet {

    public static final String NAME = "selectedEntity";
    
    private SettingsBroker settingsBroker = null;
    
    public SettingsPortletNew() {}
    
    public SettingsBroker getSettingsBroker() {
        // Falls back to the shared SettingsBroker instance when none was injected.
        return (settingsBroker != null) ? settingsBroker : SettingsBroker.getInstance(); 
    }
    
    public void setSettingsBroker(SettingsBroker pSettingsBroker) {
        settingsBroker = pSettingsBroker;
    }
    
    /**
     * These entry points throw; the portlet is driven through getEntity(DBconnection, Object),
     * modify and save(DBconnection, IEntity).
     */
    public List getEntities(DBconnection pConn) 
    throws EntityException {
        throw new UnsupportedOperationException("getEntities() is unsupported");
    }
    
    /**
     * Settings have no blank form, so null is returned.
     */
    public IEntity getEmptyEntity() throws EntityException {
        return null;
    }
    
    public IEntity getEntity(DBconnection pConn, long id) throws EntityException {
        
        throw new UnsupportedOperationException("getEntity(long id) is unsupported");
    }
    
    public IEntity save(IEntity entity) throws EntityException {
        
        throw new UnsupportedOperationException("save() is unsupported");
    }
    
	/**
	 * Key for every save-failure message placed in the thrown ErrorsMap.
	 */
	public static final String SAVE_ERROR = "saveError";
	
	 // modifies entity with parameters
	public IEntity modify(DBconnection pConn, ILinkedEntity pLinkedEntity,
		                    IParameterProvider parameters) throws
		    EntityException {
		
		// Requires the SettingCollection produced by getEntity; any other entity type fails the
		// cast.
		SettingCollection col = (SettingCollection)pLinkedEntity.getEntity();
		// Drops keys recorded by any earlier call, so only this submission's edits are recorded.
		col.clearKeysToSave();
              // Group prefixes already widened, so each numbered group is queued only once.
              Set SavedArrays = new HashSet();
              
              //  Create ErrorMap, and set it in the Session
              ErrorsMap lErrorsMap = new ErrorsMap();
              // A fresh map on each call; save reads it back from the session.
              request.getSession().setAttribute("SettingsErrors", lErrorsMap);
              
              Iterator parametersItr = parameters.getParameterNames();
              
              List editted = new ArrayList();
              
              //  Determine which parameters are different from the original values
              //  and store those in a List
              while (parametersItr.hasNext()) {
                  String key = (String) parametersItr.next();
                  if (col.valueModified(key, parameters.getParameter(key))) {
                      // True only when the text after the last dot parses as an int, e.g.
                      // "mail.servers.2".
                      if (isArraySetting(key)) {
                         // For "mail.servers.2" this gives "mail.servers.", the prefix shared by
                         // all elements of the group.
                         String parentKey = key.substring(0, key.lastIndexOf('.')+1);
                         if (SavedArrays.contains(parentKey)) {
                             continue;                   
                         }
                         SavedArrays.add(parentKey);
                         
                         //  Arrays of multi-valued settings are only stored as a unit
                         //  so need to determine the original settings
                         Iterator itr = parameters.getParameterNames();
                         while (itr.hasNext()) {
                             String candidate = (String) itr.next();
                             if (candidate.startsWith(parentKey)) {
                                 editted.add(candidate);
                             }
                         }
                                                  
                      }
                      else {
                          editted.add(key);
                      }
                  }
              }                            

              parametersItr = editted.iterator();
              while (parametersItr.hasNext()) {
              	    String key = (String)parametersItr.next();
              	    // The key is recorded before validation, so invalid keys are recorded too;
              	    // save still writes nothing because the error map is then non-empty.
              	    col.addKeyToSave(key);
              	    SettingValue value = 
              	         getSettingsBroker().getSetting(key,false);
              	    if (value != null) {
              	        SettingsDescriptor sd = value.getDescriptor();
              	        if (sd == null) {
              	            sd = getSettingsBroker().getSettingsDescriptor(key);
              	            // The broker's descriptor is attached to the value so later lookups
              	            // find it on the value itself.
              	            value.setDescriptor(sd);
              	        }
              	        ISettingValidator validator = sd.getValidator();
              	        // An invalid value gets an error entry and keeps its previous content.
              	        if (validator != null 
              	            && ! validator.validate(parameters.getParameter(key))) {
              	            lErrorsMap.put(key, 
              	               new ErrorItem(key,validator.getErrorText()));
              	            continue;                  
              	        }                	 
              	        value.setValue(parameters.getParameter(key));
              	    }
              	    else {
              	        // this setting does not exist in this set
              	        // get this setting's Descriptor and get section
              	        // for this setting
              	        SettingsDescriptor sd = 
              	            getSettingsBroker().findDescriptor(key);
              	        // A descriptor exists for a key with no value yet: the new value is
              	        // validated, placed in the broker's section for that key and registered.
              	        if (sd != null) {
                            value = new SettingValue();
                            String Setting = parameters.getParameter(key);
                            ISettingValidator validator = sd.getValidator();
                            if (validator != null && 
                                ! validator.validate(Setting)) {
                                lErrorsMap.put(key,
                                   new ErrorItem(key,validator.getErrorText()));  
                                 continue;                      
                            }
                            
                            value.setValue(Setting);                   
                            SettingsSection section = 
                                getSettingsBroker().findSectionForSetting(key);
                            value.setDescriptor(sd);
                            value.setSection(section);
                            value.setLoadedFromPropertiesFile(false);
              	          getSettingsBroker().addValue(value);
              	        }
              	        else {
              	            // With no descriptor for the full key, a numbered element falls back
              	            // to the descriptor of its group prefix.
              	            if (isArraySetting(key)) {
              	                String parentKey = key.substring(0,key.lastIndexOf('.')+1);
              	                sd =
              	                 getSettingsBroker().findDescriptor(parentKey);
              	                if (sd != null) {
                                   value = new SettingValue();
                                   String val = parameters.getParameter(key);
                                   // Empty element fields add no value.
                                   if (val.length() == 0) {
                                       continue;
                                   }
                                   value.setValue(val);                   
                                   SettingsSection section = 
                                   getSettingsBroker().findSectionForSetting(parentKey);
                                   // The element descriptor takes the group's fields, the
                                   // element's own key as its name, and visible-if-undefined true;
                                   // its encryption flag is false.
                                   value.setDescriptor(new SettingsDescriptor(key,sd.getDisplayName(),sd.getDescription(),
                                     sd.getSuggestedValue(),sd.getFeature(),sd.getType(),sd.getValues(pConn),
                                     sd.getDefault(),sd.getValidator(),true));
                                   value.setSection(section);         
                                   value.setLoadedFromPropertiesFile(false);                           
                                   getSettingsBroker().addValue(value);  
                                }  
              	          }
              	        }
              	    }
              	}
              	
              	// New values live in the broker, not the collection, which is returned as is.
              	return col;
	}
	
	public List getEntities(Map criteria) throws EntityException {
	    throw new UnsupportedOperationException("getEntities() is unsupported");
	}

	/**
	 * Neither argument is used; the collection always holds every section the broker returns.
	 */
	public IEntity getEntity(DBconnection pConn, Object key)  throws EntityException {

		Iterator sections = getSettingsBroker().getSections(false);
		SettingCollection col = new SettingCollection();
		while (sections.hasNext()) {
		    SettingsSection section = (SettingsSection)sections.next();
	        col.addSettingsSection(section);		    
		}
		
		return col;
	}
	
	public IEntity save(DBconnection pConn, IEntity pEntity) throws EntityException {
	

	    SettingCollection coll = (SettingCollection) pEntity;
	    
          //  Check the ErrorsMap, return if anything there
	    ErrorsMap emap = (ErrorsMap)(request.getSession().getAttribute("SettingsErrors"));
          // Any validation error left by modify makes save return without writing anything.
          if (emap.size() > 0)
              return pEntity;

	    boolean saveWorked = true;
	    List errormsgs = new ArrayList();
			    try {
			        // One broker call with the connection and the collection's edited keys decides
			        // success; false is treated like a thrown exception.
			        saveWorked = getSettingsBroker().saveTheseSettings(pConn,coll.getEditedKeys());
			    }
			    catch (Exception e) {
			        saveWorked = false;
			        errormsgs.add("Warning - Settings could not be saved.  Changes will be lost when " +
			            "server is restarted.");
			        e.printStackTrace();
			    }
	   
      if (saveWorked == false) {
    	    ErrorsMap errors = new ErrorsMap();
    	    		    
    		  // Messages are put under SAVE_ERROR and thrown inside an EntityException.
    		  for (int i = 0; i < errormsgs.size(); i++)
    				  errors.put(SAVE_ERROR, new ErrorItem(SAVE_ERROR, (String)(errormsgs.get(i)), ""));
    		  throw new EntityException(errors);
    	  }
      
      	return coll;
	}
	
	/**
	 * Saves each section of the collection by name through the broker, turning SQLException and
	 * other failures into warnings that are thrown together as an EntityException.
	 */
	private IEntity old_save(DBconnection pConn, IEntity pEntity) throws EntityException {
		

	    SettingCollection coll = (SettingCollection) pEntity;
	    
          //  Check the ErrorsMap, return if anything there
	    ErrorsMap emap = (ErrorsMap)(request.getSession().getAttribute("SettingsErrors"));
          if (emap.size() > 0)
              return pEntity;

	    Iterator itr = coll.getSettingsSections().iterator();
	    boolean saveWorked = true;
	    List errormsgs = new ArrayList();
        while (itr.hasNext()) {
                
	        SettingsSection section = (SettingsSection) itr.next();
		    try {
		        saveWorked = getSettingsBroker().saveSectionWithExceptions(section.getName());
		    }
		    catch (SQLException e) {
		        errormsgs.add("Warning - Database problems are preventing changes from being saved.  " +
		            "Changes will be lost when server is restarted.");
		        saveWorked = false;
		        e.printStackTrace();
		    }
		    catch (Exception e) {
		        errormsgs.add("Warning - " + section.getPropertyFile() +
		    	    " is read only or could not be modified.  Changes will be lost when " +
		            "server is restarted.");
		        saveWorked = false;
		        e.printStackTrace();
		    }
	    
	    }
	   
      if (saveWorked == false) {
    	    ErrorsMap errors = new ErrorsMap();
    	    		    
    		  for (int i = 0; i < errormsgs.size(); i++)
    				  errors.put(SAVE_ERROR, new ErrorItem(SAVE_ERROR, (String)(errormsgs.get(i)), ""));
    		  throw new EntityException(errors);
    	  }
      
      	return coll;
	}
	
	// Remove entity for ref before modification
	public void removeEntityFromCache(String pId) {

    }

          /**
           * Element test: the text after the last dot must parse as an int. "a.b.3" gives true and
           * "a.host" gives false; with no dot the whole name is tested, so "42" gives true.
           */
          private boolean isArraySetting(String name) {
          	String last = name.substring(name.lastIndexOf('.')+1);
          	try {
          	    Integer.parseInt(last);
          	    return true;
          	}
          	catch (NumberFormatException e) {
          	    return false;
          	}
          }

}
