/*
 * Holds one named group of settings: its display name, property-file name, visibility, storage
 * preference and setting descriptors, with a name index for lookups. It implements IEntity, but
 * its only real identity comes from the name: the ID and key derive from it, and most link, status
 * and type mutators throw. Descriptors must be loaded through setSettingsDescriptors before
 * lookups by name succeed.
 */
package com.renrevik.enterprise.settings;

import com.renrevik.geneva.entity.IEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SettingsSection implements IEntity {

	protected String mName;
	protected String mDisplayName;
	protected String mPropertyFile;
	protected boolean mAlwaysStoreInPropertyFile;
	protected boolean mAlwaysStoreInDatabase;
	/**
	 * Descriptors in the order given. setSettingsDescriptors keeps this list and the name map
	 * below in step, so adding to the list returned by getSettingsDescriptors does not make that
	 * entry findable by name.
	 */
	protected List mSettingsDescriptors;
	protected Map mSettingsDescriptorsMap;
	protected boolean mVisible = true;

	public SettingsSection() {
		mSettingsDescriptors = new ArrayList();
		mSettingsDescriptorsMap = new HashMap();
	}

	public String getName() {
		return mName;
	}

	/**
	 * Equality rests on the display name alone, matching hashCode. Two sections with null display
	 * names are equal, one null and one non-null are not, and the internal name is ignored.
	 */
	public boolean equals(Object pObj) {
		boolean retVal = true;
		if (!(pObj instanceof SettingsSection))
			return false;
		SettingsSection lSettingsSection = (SettingsSection) pObj;
		if (pObj == null)
			return false;
		if ((lSettingsSection.getDisplayName() == null && getDisplayName() != null)
				|| (lSettingsSection.getDisplayName() != null && getDisplayName() == null))
			return false;
		else if (lSettingsSection.getDisplayName() != null
				&& getDisplayName() != null)
			retVal &= lSettingsSection.getDisplayName().equals(getDisplayName());
		return retVal;

	}

	public int hashCode() {
		return getDisplayName() == null ? 0 : getDisplayName().hashCode();
	}

	public void setName(String pName) {
		mName = pName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String pDisplayName) {
		mDisplayName = pDisplayName;
	}

	public String getPropertyFile() {
		return mPropertyFile;
	}

	public void setPropertyFile(String pPropertyFile) {
		mPropertyFile = pPropertyFile;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean pVisible) {
		mVisible = pVisible;
	}

	public boolean isAlwaysStoreInPropertyFile() {
		return mAlwaysStoreInPropertyFile;
	}

	public void setAlwaysStoreInPropertyFile(boolean pAlwaysStoreInPropertyFile) {
		// The two storage flags are kept mutually exclusive. Turning this one on clears the
		// database flag, while turning it off leaves the other flag untouched.
		if (pAlwaysStoreInPropertyFile && mAlwaysStoreInDatabase) {
			mAlwaysStoreInDatabase = false;
		}
		mAlwaysStoreInPropertyFile = pAlwaysStoreInPropertyFile;
	}

	public boolean isAlwaysStoreInDatabase() {
		return mAlwaysStoreInDatabase;
	}

	public void setAlwaysStoreInDatabase(boolean pAlwaysStoreInDatabase) {
		if (pAlwaysStoreInDatabase && mAlwaysStoreInPropertyFile) {
			mAlwaysStoreInPropertyFile = false;
		}
		mAlwaysStoreInDatabase = pAlwaysStoreInDatabase;
	}

	public List getSettingsDescriptors() {
		return mSettingsDescriptors;
	}

	public void setSettingsDescriptors(SettingsDescriptor[] pSettingsDescriptors) {
		// When descriptor names repeat, the list keeps every entry but the map keeps only the
		// later one. A null array makes Arrays.asList throw after the list has already been
		// cleared.
		mSettingsDescriptors.clear();
		mSettingsDescriptors.addAll(Arrays.asList(pSettingsDescriptors));
		mSettingsDescriptorsMap = new HashMap();
		for (Iterator lDescriptorIter = mSettingsDescriptors.iterator(); lDescriptorIter
				.hasNext();) {
			SettingsDescriptor lIterDescriptor = (SettingsDescriptor) lDescriptorIter
					.next();
			mSettingsDescriptorsMap.put(lIterDescriptor.getName(),
					lIterDescriptor);
		}
	}

	public SettingsDescriptor getDescriptorByName(String pName) {
		SettingsDescriptor lDescriptor = (SettingsDescriptor) mSettingsDescriptorsMap
				.get(pName);
		// An unknown name is reported as a NullPointerException rather than a null return, so
		// callers must only ask for names that were loaded.
		if (lDescriptor == null) {
			throw new NullPointerException(
					"SettingsDescriptor does not exist: " + pName);
		}
		return lDescriptor;
	}

	public int getActiveStatus() {
		return 0;
	}

	public long getID() {
		// The ID is the name's hash, so different names can share an ID, and a null name throws.
		// setID cannot change it.
		return getName().hashCode();
	}

	public void setActiveStatus(int activeStatus) {
		throw new RuntimeException("SetActiveStatus is not supported for SettingsSections");
	}

	public void setID(long id) {
		throw new RuntimeException("SetID is not supported for SettingsSections");		
	}

	public void setEntityType(String entitytype) {
		throw new RuntimeException("setEntityType is not supported for SettingsSections");		
	}

	/**
	 * Returns the class name of this entity.
	 */
	public String getEntityType() {
		return "com.renrevik.enterprise.settings.SettingsSection";
	}

	public Map getAllLinks() {
		throw new RuntimeException("getAllLinks is not supported for SettingsSections");				
	}

   public List getLinks(String pLinkedEntityType) {
		throw new RuntimeException("getLinks is not supported for SettingsSections");				
   }

   public void setLinks(String pLinkedEntityType, List pLinks){
		throw new RuntimeException("setLinks is not supported for SettingsSections");					   	
   }

   public void removeLinks(String pLinkedEntityType) {
		throw new RuntimeException("removeLinks is not supported for SettingsSections");					   	   	
   }

   public List getLinks(String pEntityType, String pLinkedEntityType) {
   	// Unlike the other link methods, this overload returns null instead of throwing.
   	return null;
   }

   public String getKey() {
       return mName;
   }
   
   public void setKey(String pKey){
       mName = pKey;
   }

    
    public void setUpdatedDate(Date pDate) {}
    public Date getUpdatedDate(){return null;}

    public boolean getOverWriteFlag(){return false;}
    public void setOverWriteFlag(boolean pFlag){}

}
