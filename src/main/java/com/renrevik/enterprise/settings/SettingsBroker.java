package com.renrevik.enterprise.settings;

import com.renrevik.cmee.util.DebugLog;
import com.renrevik.crypto.EncryptedPassword;
import com.renrevik.crypto.StringCryptography;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * Singleton holding all settings sections, their descriptors and current values. Values come from
 * the entsettings table and from each section's properties file; observers are notified after
 * saveSection.
 */
public class SettingsBroker extends Observable implements ISettingsBroker {
	private static SettingsBroker mInstance = null;
	ICache mSections = null;
	ICache mHiddenSettings = null;
	/**
	 * Section names in the order they were added; this drives the order of getSections.
	 */
	List mSectionNameList = null;
	/**
	 * Section class names read from entsettingssections, plus mandatory ones inserted by
	 * verifySections.
	 */
	List mSectionClassList = null;
	/**
	 * Keyed by setting name with underscores turned into spaces, and sorted by that name.
	 */
	Map mSettings = null;
	Map mSettingsDescriptorsMap;
	// key: setting name, value: set of features
	protected MapOfSets mSettingsDefs = null;
	protected boolean mSettingsDefsLoadOK = false;

	
	// Constructors

	protected SettingsBroker() {
		// Loads every section at construction, so the first getInstance call reads the database.
		this.init();
	}
	
/**
 * Uses its own connection. Errors are printed, not thrown, and may leave the broker partly loaded.
 */
public void init(){

		DBconnection lConn = null;
		try {
			lConn = new DBconnection("SettingsBroker.init");
			init(lConn);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (lConn != null) {
				lConn.cleanup();
			}
		}
	}
	
public void init(DBconnection pConn) {
		
		// Removing and recreating the caches, along with every list and map, makes a repeated init
		// start from scratch.
		CacheFactory.getInstance().remove("settings.sections");
		mSections = CacheFactory.getInstance().getNewCache("settings.sections");
		CacheFactory.getInstance().remove("hidden.settings");
		mHiddenSettings = CacheFactory.getInstance().getNewCache("hidden.settings");
		mSectionNameList = new ArrayList();
		mSectionClassList = new ArrayList();
		mSettings = new TreeMap();
		
		mSettingsDescriptorsMap = new HashMap();
		mSettingsDefs = new MapOfSets();
		
		DBcursorEx lCursor = null;
		
		try {
			lCursor =  pConn.getNewCursor("settingsBroker.init");	
			String lSql = "SELECT id, classname FROM entsettingssections";
			boolean lRc;
			lRc = lCursor.doSelect(lSql);
	
			while ((lRc) && (lCursor.fetch()))
			{
				String lSectionName = "";
				lSectionName = lCursor.getString("classname");
				// The class name is recorded before instantiation, so a class that fails to load
				// still counts as existing for verifySections and reloadSection.
				mSectionClassList.add(lSectionName);
				SettingsSection lNewSection = null;
				try {
					lNewSection = (SettingsSection) Class.forName(lSectionName).newInstance();
					 this.addSection(lNewSection,pConn);
				} 
				 
				catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			// Shares the try with verifySections: if loading hidden settings throws, mandatory
			// sections are not checked.
			addHiddenSettings();
			
			// Runs after reading existing rows, so only sections missing from the table are
			// inserted.
			this.verifySections(pConn);//here if the settings are implemented post earlier install
      }
        catch(Exception e){
			e.printStackTrace();
        } finally {
			if (lCursor != null) {
				lCursor.cleanup();
			}
		}
	}

    /*
     * This method verifies if the list of sections provided exists in the database If not, then it creates and inserts one otherwise it does nothing
     */
	
	private void verifySections(DBconnection pConn) throws Exception{
	       
		//The sections that get added to the database programmatically is done here
		String[] lMandatorySections = new String[]{
		    "com.renrevik.cmee.settings.ImpExpSection",
		    "com.renrevik.geneva.rbac.base.RbacSection",
		    "com.renrevik.cmee.settings.WsdlUddiSection",
		    "com.renrevik.enterprise.deltav.settings.FileStoreSection",
		    "com.renrevik.cmee.openapi.settings.OpenAPISection",
		    "com.renrevik.geneva.settings.SkinSection",
		    "com.renrevik.enterprise.def.AuthenticationSection",
		    "com.renrevik.cmee.settings.SecuritySection",
		    "com.renrevik.cmee.settings.GeneralSection",
		    "com.renrevik.enterprise.authentication.server.loginmodule.LDAPSection",
		    "com.renrevik.enterprise.def.ContainerAuthSection",
		    "com.renrevik.ext.wsaa.impexp.settings.WsaaSection",
		    "com.bea.infra.event.facade.aler.EventingSection"//Event Service Section
		};
		String lSql = null;
		
		for(int i =0; i<lMandatorySections.length; i++){
		   String lSectionClass = lMandatorySections[i];
		   if (this.sectionExistsByClass(lSectionClass) == false){
		    DBcursorEx lCursorInsert = null;
		    try 
		    {
			// Instantiates before inserting, so a class not on the classpath is logged and no row
			// is written. Any other exception leaves the method and skips the remaining sections.
			SettingsSection lNewSection = (SettingsSection) Class.forName(lSectionClass).newInstance();
			
			lCursorInsert =  pConn.getNewCursor("SettingsBundleHandler.importSettingsFromXML");
			long lId = pConn.getNextID("ENTSETTINGSSECTIONS");
			
			lSql = "INSERT INTO entsettingssections (id, classname) VALUES("+lId+", "+ lCursorInsert.format(lSectionClass)+") ";
			lCursorInsert.doSQL(lSql);
			// Recorded so later existence checks treat the class as present.
			mSectionClassList.add(lSectionClass);
			this.addSection(lNewSection,pConn);

		    }
		    catch (ClassNotFoundException cnf){
			DebugLog.getInstance().log("SettingsBroker: could not load '" + lSectionClass + "'");
		    }
		    finally {
			if (lCursorInsert != null){
			    lCursorInsert.cleanup();
			}
		    }//end try-catch
		   }//end if 
		
		}//end for loop
   }
	/**
	 * Re-creates the named section from the known section classes and caches it again.
	 * 
	 * @param pSectionName
	 * @return the reloaded section, or null if no known class provides it
	 */
	private SettingsSection reloadSection(String pSectionName) {
		SettingsSection retval = null;
		String lSectionClassName = "";
		// Each known class is instantiated in turn until one reports the wanted name, compared
		// ignoring case.
		Iterator lSectionClasses = mSectionClassList.iterator();
		while (lSectionClasses.hasNext()) {
			lSectionClassName = (String) lSectionClasses.next();
			SettingsSection lNewSection = null;
			try {
				lNewSection = (SettingsSection) Class.forName(lSectionClassName).newInstance();
			} catch (ClassNotFoundException cnf) {
				cnf.printStackTrace();
			} catch (IllegalAccessException iae) {
				iae.printStackTrace();
			} catch (InstantiationException ie) {
				ie.printStackTrace();
			}
			if (lNewSection != null && lNewSection.getName().equalsIgnoreCase(pSectionName)) {
				this.loadSectionSettings(lNewSection);
				// only if section does not already exist in global List
				if (!mSectionNameList.contains(pSectionName)) {
					mSectionNameList.add(pSectionName);
				}
				mSections.put(null, pSectionName, lNewSection);
				// store descriptors
				Iterator lDescriptorIter = lNewSection.getSettingsDescriptors().iterator();
				while (lDescriptorIter.hasNext()) {
					SettingsDescriptor lIterDescriptor = (SettingsDescriptor) lDescriptorIter.next();
					mSettingsDescriptorsMap.put(lIterDescriptor.getName(), lIterDescriptor);
				}
				retval = lNewSection;				
				break;
			}
		}
		return retval;
	}

	/**
	 * Created lazily; the first call runs init.
	 */
	public static SettingsBroker getInstance() {
		if (mInstance == null){
			mInstance = new SettingsBroker();
		}
		return mInstance;
	}

	/**
	 * Marks all visible settings as stored in the database and saves each section.
	 */
	public void moveSectionsToDatabase() {
		// Only visible sections are moved; hidden ones keep their current storage.
		Iterator sections = getSections(false);
		while (sections.hasNext()) {
			SettingsSection thisSection = (SettingsSection) sections.next();
			Iterator descriptors = thisSection.getSettingsDescriptors().iterator();
			while (descriptors.hasNext()) {
				SettingsDescriptor thisDescriptor = (SettingsDescriptor) descriptors.next();
				// CHAR_ARRAY settings are stored as indexed entries (name0, name1, ...), so each
				// one is flagged.
				if (thisDescriptor.getType().equals("CHAR_ARRAY")) {
					SettingValue thisRawValue = null;
					for (int valueIndex = 0; (thisRawValue = getSetting(thisDescriptor.getName() + valueIndex, false)) != null; valueIndex++) {
						// Clearing the flag routes the value to the database on the save below.
						thisRawValue.setLoadedFromPropertiesFile(false);
					}
				}
				else {					
					SettingValue thisValue = getSetting(thisDescriptor.getName(), false);
					if (thisValue != null) {thisValue.setLoadedFromPropertiesFile(false);}
				}
			}
			this.saveSection(thisSection.getName());
		}
	}

	/**
	 * @return
	 * @roseuid 3C7A8B610383
	 */
	public Iterator getSections() {
		return this.getSections(true);
	}

	public boolean isSectionLoaded(String pSectionName){
		return getSectionByName(pSectionName) != null;
	}
	
	
	/**
	 * get iterator of sections
	 */
	public Iterator getSections(boolean pShowAll) {
		// Order follows mSectionNameList. Sections evicted from the cache are rebuilt, and names
		// without a known class are skipped.
		List lOrderedSections = new ArrayList();
		Iterator lOrderedSectionNames = mSectionNameList.iterator();
		while (lOrderedSectionNames.hasNext()) {
			String lSectionName = (String) lOrderedSectionNames.next();
			SettingsSection lSection = (SettingsSection) mSections.get(null, lSectionName);
			if (lSection == null) {
				if ((lSection = reloadSection(lSectionName)) == null) {
					// not a predefined section! skip over it
					continue;
				}
			}
			lOrderedSections.add(lSection);
		}
		if (pShowAll) {
			return lOrderedSections.iterator();
		} else {
			// only show visible ones
			List lVisibleOrderedSections = new ArrayList();
			Iterator lIter = lOrderedSections.iterator();
			while (lIter.hasNext()) {
				SettingsSection lSection = (SettingsSection) lIter.next();
				if (lSection.isVisible()) {
					lVisibleOrderedSections.add(lSection);
				}
			}
			return lVisibleOrderedSections.iterator();
		}
	}

	public Iterator getDisplayedSections() {
		List lDisplayedSections = new ArrayList();
		Iterator lSections = getSections(false);
		while (lSections.hasNext()) {
			SettingsSection section = (SettingsSection) lSections.next();
			Iterator settingsDescriptors = section.getSettingsDescriptors().iterator();
			while (settingsDescriptors.hasNext()) {
				SettingsDescriptor settingsDescriptor = (SettingsDescriptor) settingsDescriptors.next();
				// Sometimes we need to display dynamic settings even if there
				// values are not in the database, If the section contains any
				// of these types of
				// settings we display the section and let the section itself
				// sort out what to display
				if (settingsDescriptor.getType().equals("CHAR_ARRAY")) {
					lDisplayedSections.add(section);
					break;
				}
				else {
					SettingValue settingsValue = getInstance().getSetting(settingsDescriptor.getName(), false);
					// Expansion is off, so a setting holding an unresolved reference still counts
					// as defined.
					if (settingsValue != null || settingsDescriptor.isVisibleIfUndefined()) {
						lDisplayedSections.add(section);
						break;
					}
				}
			}
		}

		return lDisplayedSections.iterator();
	}

	/**
	 * @return
	 * @roseuid 3C7B4EEA0092
	 */
	public SettingsSection getSectionByName(String pName) {
		SettingsSection lSelected = null;

		Iterator it = getSections();
		while (it.hasNext()) {
			SettingsSection lCurrent = (SettingsSection) it.next();
			// Case-insensitive, and the first section in list order wins. May rebuild evicted
			// sections as a side effect.
			if (lCurrent.getName().equalsIgnoreCase(pName)) {
				lSelected = lCurrent;
				break;
			}
		}

		return lSelected;
	}

	public boolean sectionExistsByClass(String pClass) {
		Iterator it = mSectionClassList.iterator();
		while (it.hasNext()) {
			String lClass = (String) it.next();
			if (lClass.equalsIgnoreCase(pClass)) {

				return true;
			}
		}
		return false;
	}

	/**
	 * This method will return the SettingValue assoicated with the setting name and expand it. If no SettingValue exists then NULL is returned.
	 * 
	 * @param pName
	 * @return
	 */
	public SettingValue getSetting(String pName) {
		return this.getSetting(pName,true);
	}

	/**
	 * With expansion off, the raw SettingValue is returned, reference text included.
	 */
	public SettingValue getSetting(String pName, boolean pPerformExpansion) {
		SettingValue lRet = null;
		lRet = getSettingValue(pName,pPerformExpansion);
		return lRet;
	}

	/**
	 * This method will return a setting's value. It will do the following: 1. Check for a value in the db and perform any macro substitution. 2. If no db value exists then we check if the
	 * descriptor is enabled for a default. 3. If there is a value for a default then we perform any macro substitution.
	 * 
	 * If a value can not be found after looking through all the above cases we return NULL.
	 */
	public String getStringSetting(String pName) {
		String lRet = null;

		// A stored value always wins over the descriptor default. Stored references were already
		// expanded by getSettingValue, so only the default is expanded here.
		SettingsDescriptor lDescriptor = this.findDescriptor(pName);
		if (lDescriptor != null) {
			if (lDescriptor.getDefault() != null) {
				lRet = lDescriptor.getDefault();
			}
		}

		SettingValue lValue = this.getSettingValue(pName);
		if (lValue != null) {
			lRet = lValue.getValue();
		} else {
			lRet = this.getReferencedSettingValue(lRet);
		}

		return lRet;
	}

	/**
	 * This method will return a collection of settings value that match the name and index pair (starting at 0). It will stop at the first non-existing setting -- lack of gaps in indexing is
	 * required. This method is useful when a setting has multiple values associated with it.
	 */
	public String[] getStringSettingArray(String pName) {
		int i = 0;
		List settings = new ArrayList();
		String thisSetting = null;
		do {
			// Reads pName+"0", pName+"1", and so on, e.g. "host0", "host1". A missing or
			// null-valued entry ends the scan, so with host0 and host2 set only host0 is returned;
			// the array is empty when index 0 is missing.
			thisSetting = this.getStringSetting(pName + i, null);
			if (thisSetting != null) {
				settings.add(thisSetting);
			}
			i = i + 1;
		} while (thisSetting != null);
		String[] settingsArray = new String[settings.size()];
		settings.toArray(settingsArray);
		return settingsArray;
	}

	/**
	 * This method will return a collection of settings value that match the name and index pair (starting at 0). It will stop at the first non-existing setting -- lack of gaps in indexing is
	 * required. This method is useful when a setting has multiple values associated with it.
	 */
	public SettingValue[] getSettingValueArray(String pName) {
		int i = 0;
		List settings = new ArrayList();
		SettingValue thisSetting = null;
		do {
			// Same indexed scan on the expanded SettingValue; an entry whose reference cannot be
			// resolved also ends the array.
			thisSetting = this.getSettingValue(pName + i);
			if (thisSetting != null) {
				settings.add(thisSetting);					
			}
			i = i + 1;
		} while (thisSetting != null);

		SettingValue[] settingValueArray = new SettingValue[settings.size()];
		settings.toArray(settingValueArray);
		return settingValueArray;
	}
	
	SettingValue getSettingValue(String pName) {
		return getSettingValue(pName,true);
	}
	
	SettingValue getSettingValue(String pName,boolean pPerformExpansion) {
		return getSettingValue(pName,pPerformExpansion,1);
	}

	
	
	SettingValue getSettingValue(String pName,boolean pPerformExpansion,int pRecursionCount) {

		SettingValue lValue = null;
		// First makes sure the owning section's values are current. saveSection and
		// saveTheseSettings drop a section from mSections, and the next read reloads its values
		// from the database or properties file.
		if (mSettings.containsKey(pName)) {
			String lSectionName = null;
			SettingValue lSetting = (SettingValue) mSettings.get(pName);
			if (lSetting.getSection() == null) {
				System.out.println("Missing settings section for: " + pName);
			} else {
				lSectionName = lSetting.getSection().getName();
				if (!mSections.containsKey(null, lSectionName)) {
					loadSectionSettings(this.getSectionByName(lSectionName));
				}
			}
		} 
		// Read again after the possible reload, because loadSectionSettings puts fresh
		// SettingValue objects into mSettings.
		lValue = (SettingValue) mSettings.get(pName);

		if (pPerformExpansion && lValue != null) {
			lValue = getSettingValue(lValue,pRecursionCount);				
		}
		
		return lValue;
	}

	/**
	 * Static, so setRecursionCountMax changes the limit for every caller, not just this instance.
	 */
	static int lRecursionCountMax = 10;
	
	public void setRecursionCountMax(int pRecursionCountMax){
		lRecursionCountMax = pRecursionCountMax;
	}
	
	private SettingValue getSettingValue(SettingValue pValue) {			
		return getSettingValue(pValue,1);
	} 
	
	/**
	 * Resolves a value of the form "{%name%}" as a reference to another setting, following chains
	 * up to lRecursionCountMax hops. A plain value, or one that only starts or only ends with the
	 * markers, is returned unchanged; a null value gives null.
	 */
	private SettingValue getSettingValue(SettingValue pValue,int pRecursionCount) {	
		if (pValue != null) {			
			String lStrValue = pValue.getValue();
			if (lStrValue == null){
				return null;
			}else if(lStrValue.startsWith("{%") && lStrValue.endsWith("%}")) {
				// The first lookup runs with count 1 and each hop adds one. With the default of
				// 10, a chain of ten references is followed and the eleventh gives null, so a
				// cycle such as a -> b -> a ends in null instead of looping.
				if (pRecursionCount > lRecursionCountMax){
					try {
						throw new Exception("Maximum recursion count reached looking for: "+(pValue.getDescriptor() != null ? pValue.getDescriptor().getName() : "<unknown>") + "='" + lStrValue+ "'");
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				// Strips the two-character markers and surrounding blanks. For example, "{%
				// mail.host %}" (length 15) becomes substring(2, 13), trimmed to "mail.host".
				String lActualSettingName = lStrValue.substring(2,lStrValue.length() - 2).trim();				
				pValue = getSettingValue(lActualSettingName,true,pRecursionCount + 1);																				
			}		
		}
		return pValue;
	}
	
	private String getReferencedSettingValue(String pDefault) {
		// Only a default written as a "{%name%}" reference is resolved. If the referenced setting
		// has no value, the reference text itself is returned unchanged.
		if (pDefault != null && pDefault.startsWith("{%") && pDefault.endsWith("%}")){
			SettingValue lValue = new SettingValue();
			lValue.setValue(pDefault);
			lValue = getSettingValue(lValue,1);		
			if (lValue != null){				
				pDefault = lValue.getValue();
			}
		}
		
		return pDefault;
	}
	


	/**
	 * This method will return a setting's value. If no value is not found then PDefault is returned.
	 */
	public String getStringSetting(String pName, String pDefault) {
		String lRet = pDefault;

		SettingValue lValue = this.getSettingValue(pName);
		if (lValue != null) {
			lRet = lValue.getValue();
		}else{
			lRet = this.getReferencedSettingValue(pDefault);
		}

		return lRet;
	}
	/**
	 * This method will return a float setting's value. It will do the following: 1. Check for a value in the db and perform any macro substitution. 2. If no db value exists then we check if the
	 * descriptor is enabled for a default. 3. If there is a value for a default then we perform any macro substitution.
	 * 
	 * If a value can not be found after looking through all the above cases we return 0.
	 */
	public float getFloatSetting(String pName) {
		float lRet = 0;

		// A default that does not parse, including a "{%name%}" reference, leaves 0. Unlike
		// getStringSetting, the numeric getters never expand a default.
		SettingsDescriptor lDescriptor = this.findDescriptor(pName);
		if (lDescriptor != null) {
			if (lDescriptor.getDefault() != null) {
				try {
					lRet = Float.parseFloat(lDescriptor.getDefault());
				} catch (NumberFormatException nfe) {
				}
			}
		}

		SettingValue lValue = this.getSettingValue(pName);
		if (lValue != null) {
			lRet = lValue.getFloatValue();
		}

		return lRet;
	}

	/**
	 * This method will return a float setting's value. If no value is found then PDefault is returned.
	 */
	public float getFloatSetting(String pName, float pDefault) {
		float lRet = pDefault;
		SettingValue lValue = this.getSettingValue(pName);
		if (lValue != null) {
			lRet = lValue.getFloatValue();
		}

		return lRet;
	}

	/**
	 * This method will return a double setting's value. It will do the following: 1. Check for a value in the db and perform any macro substitution. 2. If no db value exists then we check if the
	 * descriptor is enabled for a default. 3. If there is a value for a default then we perform any macro substitution.
	 * 
	 * If a value can not be found after looking through all the above cases we return 0.
	 */
	public double getDoubleSetting(String pName) {
		double lRet = 0;

		SettingsDescriptor lDescriptor = this.findDescriptor(pName);
		if (lDescriptor != null) {
			if (lDescriptor.getDefault() != null) {
				try {
					lRet = Double.parseDouble(lDescriptor.getDefault());
				} catch (NumberFormatException nfe) {
				}
			}
		}

		SettingValue lValue = this.getSettingValue(pName);
		if (lValue != null) {
			lRet = lValue.getDoubleValue();
		}

		return lRet;
	}

	/**
	 * This method will return a double setting's value. If no value is found then PDefault is returned.
	 */
	public double getDoubleSetting(String pName, double pDefault) {
		double lRet = pDefault;
		SettingValue lValue = this.getSettingValue(pName);
		if (lValue != null) {
			lRet = lValue.getDoubleValue();
		}

		return lRet;
	}

	/**
	 * In order to ALWAYS distinguish between booleanSetting checks and String checks (aka "enabled" settings) we are adding an alias for booleanSetting checks. Ideally, we'd prefer to call
	 * this method everywhere where getBooleanSetting is called.
	 * 
	 * @param pName
	 * @return
	 */
	public boolean isEnabled(String pName) {
		return this.getBooleanSetting(pName);
	}

	/**
	 * This method will return a boolean setting's value. It will do the following: 1. Check for a value in the db and perform any macro substitution. 2. If no db value exists then we check if the
	 * descriptor is enabled for a default. 3. If there is a value for a default then we perform any macro substitution.
	 * 
	 * If a value can not be found after looking through all the above cases we return false.
	 */
	public boolean getBooleanSetting(String pName) {
		boolean lRet = false;

		SettingsDescriptor lDescriptor = this.findDescriptor(pName);
		if (lDescriptor != null) {
			if (lDescriptor.getDefault() != null) {
				// Only the exact lower-case default "true" gives true; "TRUE" or "yes" give false.
				lRet = lDescriptor.getDefault().equals("true");
			}
		}

		SettingValue lValue = this.getSettingValue(pName);
		if (lValue != null) {
			lRet = lValue.getBooleanValue();
		}

		return lRet;
	}

	/**
	 * This method will return a boolean setting's value. If no value is found then PDefault is returned.
	 */
	public boolean getBooleanSetting(String pName, boolean pDefault) {
		boolean lRet = pDefault;
		SettingValue lValue = this.getSettingValue(pName);
		if (lValue != null) {
			lRet = lValue.getBooleanValue();
		}

		return lRet;
	}

	/**
	 * This method will return an int setting's value. It will do the following: 1. Check for a value in the db and perform any macro substitution. 2. If no db value exists then we check if the
	 * descriptor is enabled for a default. 3. If there is a value for a default then we perform any macro substitution.
	 * 
	 * If a value can not be found after looking through all the above cases we return 0.
	 */
	public int getIntSetting(String pName) {
		int lRet = 0;

		SettingsDescriptor lDescriptor = this.findDescriptor(pName);
		if (lDescriptor != null) {
			if (lDescriptor.getDefault() != null) {
				try {
					lRet = Integer.parseInt(lDescriptor.getDefault());
				} catch (NumberFormatException nfe) {
				}
			}
		}

		SettingValue lValue = this.getSettingValue(pName);
		if (lValue != null) {
			lRet = lValue.getIntValue();
		}

		return lRet;
	}

	/**
	 * This method will return an int setting's value. If no value is found then PDefault is returned.
	 */
	public int getIntSetting(String pName, int pDefault) {

		int lRet = pDefault;
		SettingValue lValue = this.getSettingValue(pName);
		if (lValue != null) {
		    
			lRet = lValue.getIntValue();
		}

		return lRet;
	}

	/**
	 * This method will return a long setting's value. It will do the following: 1. Check for a value in the db and perform any macro substitution. 2. If no db value exists then we check if the
	 * descriptor is enabled for a default. 3. If there is a value for a default then we perform any macro substitution.
	 * 
	 * If a value can not be found after looking through all the above cases we return 0.
	 */
	public long getLongSetting(String pName) {
		long lRet = 0;

		SettingsDescriptor lDescriptor = this.findDescriptor(pName);
		if (lDescriptor != null) {
			if (lDescriptor.getDefault() != null) {
				try {
					lRet = Long.parseLong(lDescriptor.getDefault());
				} catch (NumberFormatException nfe) {
				}
			}
		}

		SettingValue lValue = this.getSettingValue(pName);
		if (lValue != null) {
			lRet = lValue.getLongValue();
		}

		return lRet;
	}

	/**
	 * This method will return a long setting's value. If no value is found then PDefault is returned.
	 */
	public long getLongSetting(String pName, long pDefault) {
		long lRet = pDefault;
		SettingValue lValue = this.getSettingValue(pName);
		if (lValue != null) {
			lRet = lValue.getLongValue();
		}

		return lRet;
	}

	
	/**
	 * This method will load up the values for all of the settings in this section.
	 * 
	 * @param pSection
	 * @roseuid 3C7A8B6200E5
	 */
	
	private boolean loadSectionSettings(SettingsSection pSection) {
		return loadSectionSettings(null,pSection);
	}
	
	/**
	 * Two passes: database rows for the section, then its properties file. A file entry with the
	 * same name replaces the database entry because it is put later. The result is that of the
	 * last pass that ran, and false when neither runs.
	 */
	private boolean loadSectionSettings(DBconnection pConn, SettingsSection lSection) {
		boolean lRet = false;
		boolean lOwnConnection = false;
		
		String lPropertyFileName = lSection.getPropertyFile();

		DBcursorEx lCursor = null;		
		StringCryptography lCryptography = new StringCryptography();
		
		if (!lSection.isAlwaysStoreInPropertyFile()) {
			try {
				// A connection opened here is owned and closed in finally; a connection passed in
				// by the caller is left open.
				if (pConn == null){
					pConn = new DBconnection("settingsbroker.loadsection");
					lOwnConnection = true;
				}
				
				lCursor =  pConn.getCursor();
				boolean lRc;
				StringBuffer lSQLBuffer = new StringBuffer();
				lSQLBuffer.append("select name, value from entsettings");
				lSQLBuffer.append(" where section=").append(lCursor.format(lSection.getName()));
			
				lRc = lCursor.doSelect(lSQLBuffer.toString());
	
				while ((lRc) && (lCursor.fetch())) {
					String lSettingName = lCursor.getString("name");
					String lSettingValue = lCursor.getString("value");
					// Stored names use underscores for spaces, so "smtp_server_name" is kept under
					// "smtp server name"; saving converts back.
					String lRealName = lSettingName.replace('_', ' ');
					
					// get descriptor from section
					SettingsDescriptor lDescriptor = null;
					try {
						lDescriptor = lSection.getDescriptorByName(lRealName);
					}
					// the descriptor is null
					catch (NullPointerException npe) {
						// A name with no descriptor of its own may be a dynamic child of a
						// descriptor registered under the prefix up to and including the last dot:
						// "repo.path.alpha" looks up "repo.path.". The child copies the parent's
						// attributes under its full name. A name with no dot, or whose only dot is
						// first, keeps a null descriptor.
						if (lRealName.lastIndexOf('.') > 0 && lRealName.lastIndexOf('.') < lRealName.length()) {
							String parentKey = lRealName.substring(0, lRealName.lastIndexOf('.') + 1);
							try {
								SettingsDescriptor parent = this.findDescriptor(parentKey);
								if (parent != null) {
									lDescriptor = new SettingsDescriptor(lRealName, parent.getDisplayName(),
											parent.getDescription(), parent.getSuggestedValue(), parent.getFeature(),
											parent.getType(), parent.getValues(pConn), parent.getDefault(), parent
													.getValidator(), true);
								}
							}
							// that wasn't a dynamic one after all
							catch (NullPointerException npe2) {
							}
						}
					}
					
	
					SettingValue lSetting = new SettingValue();
					lSetting.setSection(lSection);
					lSetting.setDescriptor(lDescriptor);
					// Encrypted settings are held decrypted in memory; a value that cannot be
					// decrypted is logged and becomes "". Without a descriptor the value is kept
					// as stored.
					if (lDescriptor != null && lDescriptor.isEncrypted()) {
						try {
							lSetting.setValue(lCryptography.decrypt(lSettingValue));
						} catch (StringCryptography.CryptographyException seee) {
							DebugLog.getInstance().log(
									"SettingsBroker: setting[" + lDescriptor.getName() + "] must be encrypted");
							lSetting.setValue("");
						}
					} else {
	
						lSetting.setValue(lSettingValue);
					}
					// Marks the origin so saves write this value back to the database.
					lSetting.setLoadedFromPropertiesFile(false);
					mSettings.put(lRealName, lSetting);
				}			
				lRet = true;
			} catch (SQLException pSqe) {
				pSqe.printStackTrace();
				lRet = false;
			} catch (Exception e) {
				e.printStackTrace();
				lRet = false;
			} finally {
				if (lCursor != null) {
					lCursor.cleanup();
				}
				if (lOwnConnection && pConn != null){
					pConn.cleanup();
				}
			}
		}
		if (!lSection.isAlwaysStoreInDatabase() && (lPropertyFileName != null) && (!lPropertyFileName.equals(""))) {
			try {
				Properties lProps = new Properties();
				java.net.URL lUrl = null;
				// Looks the file up from the classpath root first, then relative to this class's
				// package.
				lUrl = this.getClass().getResource("/" + lPropertyFileName);				
				if (lUrl == null){
					lUrl = this.getClass().getResource(lPropertyFileName);
				}
				if (lUrl != null) {
					java.io.InputStream lStream = lUrl.openStream();
					try {
						lProps.load(lStream);
					} finally {
						lStream.close();
					}
					Enumeration lKeys = lProps.keys();
					while (lKeys.hasMoreElements()) {
						String lSettingName = (String) lKeys.nextElement();
						String lSettingValue = (String) lProps.get(lSettingName);
						String lRealName = lSettingName.replace('_', ' ');

						// get descriptor from section
						SettingsDescriptor lDescriptor = null;
						try {
							lDescriptor = lSection.getDescriptorByName(lRealName);
						}
						// the descriptor is null
						catch (NullPointerException npe) {
							if (lSettingName.lastIndexOf('.') > 0
									&& lSettingName.lastIndexOf('.') < lSettingName.length()) {
								String parentKey = lSettingName.substring(0, lSettingName.lastIndexOf('.') + 1);
								try {
									SettingsDescriptor parent = this.findDescriptor(parentKey);
									if (parent != null) {
										lDescriptor = new SettingsDescriptor(lSettingName, parent.getDisplayName(),
												parent.getDescription(), parent.getSuggestedValue(), parent.getFeature(),
												parent.getType(), parent.getValues(pConn), parent.getDefault(), parent
														.getValidator(), true);
									}
								}
								// that wasn't a dynamic one after all
								catch (NullPointerException npe2) {
								}
							}
						}

						SettingValue lSetting = new SettingValue();
						lSetting.setSection(lSection);
						lSetting.setDescriptor(lDescriptor);
						if (lDescriptor != null && lDescriptor.isEncrypted()) {
							try {
								lSetting.setValue(lCryptography.decrypt(lSettingValue));
							} catch (StringCryptography.CryptographyException seee) {
								DebugLog.getInstance().log(
										"SettingsBroker: setting[" + lDescriptor.getName() + "] must be encrypted");
								lSetting.setValue("");
							}
						} else {

							lSetting.setValue(lSettingValue);
						}
						// Marks the origin so saves write this value back to the same properties
						// file.
						lSetting.setLoadedFromPropertiesFile(true);
						mSettings.put(lRealName, lSetting);
					}
				}
				lRet = true;
			} catch (Exception e) {
				// Any failure here returns false even if the database pass succeeded.
				System.err.println("Error loading: " + lPropertyFileName);
				e.printStackTrace();
				lRet = false;
			}
		}
		
		return lRet;
	}

	/**
	 * Exceptions are printed and reported as false; saveSectionWithExceptions lets them through.
	 */
	public boolean saveSection(String pSectionName) {
		try {
			return this.saveSection(null,pSectionName);
		}catch (Exception pEx){
			pEx.printStackTrace();
			return false;
		}
	}
	
	public boolean saveSectionWithExceptions(String pSectionName) throws Exception{
		return this.saveSection(null,pSectionName);
	}
	
	
	

	/**
	 * This method will save the current settings back to the appropriate resource.
	 * 
	 * @param pSectionName
	 * @roseuid 3C7A8B6201DB
	 */
	public boolean saveSection(DBconnection pConn,String pSectionName) throws Exception{
		boolean lRet = false;
		boolean lOwnConnection = false;
		SettingsSection lSection = this.getSectionByName(pSectionName);
		List lSettingsForDatabase = new ArrayList();
		List lSettingsForFile = new ArrayList();
		StringCryptography lCryptography = new StringCryptography();
	
		DBcursorEx lCursor = null;
		
		try {
			
			if (pConn == null){
				pConn = new DBconnection(this.getClass().getName());
				lOwnConnection = true;
			}
			
			Iterator lSettings = this.mSettings.values().iterator();
			while (lSettings.hasNext()) {
				SettingValue lValue = (SettingValue) lSettings.next();	
				if(lValue.getSection() == null){
					System.out.println("Setting does not have an associated Section: " + lValue.getDescriptor().getName());
					continue;
				}
				if (lValue.getSection().getName().equals(pSectionName)) {
					if (lValue.getDescriptor() != null) {
						if (lValue.isLoadedFromPropertiesFile()) {
							lSettingsForFile.add(lValue);
						} else {
							lSettingsForDatabase.add(lValue);
						}
					}				
				}
			}
			
			if (!lSettingsForFile.isEmpty()) {

				java.net.URL lUrl = this.getPropertiesFileURL(lSection);
				if (lUrl != null) {
					// The whole file is reread and only this section's keys are overwritten, so
					// other entries in the file keep their values.
					Properties lProps = loadProperties(lUrl);
					Iterator lSettingsForFileIter = lSettingsForFile.iterator();
					while (lSettingsForFileIter.hasNext()) {
						SettingValue lValue = (SettingValue) lSettingsForFileIter.next();
						if (lValue.getDescriptor() != null) {
							String lPropName = lValue.getDescriptor().getName().replace(' ', '_');
							if (lValue.getDescriptor().isEncrypted()) {
								lProps.put(lPropName, lCryptography.encrypt(lValue.getValue()));
							} else {
								lProps.put(lPropName, lValue.getValue());
							}
						}
					}
						try {
							saveProperties(lProps, lUrl);
						} catch (java.io.FileNotFoundException lFNFEx) {
							// When the resource path cannot be opened for writing, the file
							// settings go to the database instead. They stay flagged as file
							// values, so the next save tries the file again.
							lSettingsForDatabase.addAll(lSettingsForFile);
						}
					// True once the URL was found, whether the file or the database fallback took
					// the values. With no URL, file values are written nowhere.
					lRet = true;
				}
			}
	
			if (!lSettingsForDatabase.isEmpty()) {
				lCursor =  pConn.getCursor();
				boolean lRc;
				int lIntRc;
				StringBuffer lSQLBuffer = new StringBuffer();
				Iterator lSettingsForDatabaseIter = lSettingsForDatabase.iterator();
				while (lSettingsForDatabaseIter.hasNext()) {
					SettingValue lValue = (SettingValue) lSettingsForDatabaseIter.next();
					String finalValue = null;
					String lPropName = lValue.getDescriptor().getName().replace(' ', '_');
					if (lValue.getDescriptor().isEncrypted()) {
						finalValue = lCryptography.encrypt(lValue.getValue());
					} else {
						finalValue = lValue.getValue();
					}	
					// Update-or-insert: count the row first, then update it or insert it with a
					// new id. A zero row count from either statement throws, after earlier
					// settings in the loop were already written.
					lSQLBuffer = new StringBuffer();
					lSQLBuffer.append("select count(*) as c from entsettings");
					lSQLBuffer.append(" where section=").append(lCursor.format(lSection.getName()));
					lSQLBuffer.append(" and name=").append(lCursor.format(lPropName));
					lRc = lCursor.selectOne(lSQLBuffer.toString());
					if (lRc && lCursor.getLong("c") > 0) {
						lSQLBuffer = new StringBuffer();
						lSQLBuffer.append("update entsettings set value=").append(lCursor.format(finalValue));
						// {fn ...} are JDBC escape functions evaluated by the database.
						lSQLBuffer.append(", updateddate={fn NOW()}, updatedby={fn USER()}");
						lSQLBuffer.append(" where section=").append(lCursor.format(lSection.getName()));
						lSQLBuffer.append(" and name=").append(lCursor.format(lPropName));
						lIntRc = lCursor.doSQL(lSQLBuffer.toString());
						if (lIntRc <= 0) {
							throw new Exception("Error updating existing property in database: "
									+ lSQLBuffer.toString());
						}
					} else {
						long lID;
						lID = pConn.getNextID("ENTSETTINGS");
		
						lSQLBuffer = new StringBuffer();
						lSQLBuffer.append(
								"insert into entsettings (id, updateddate, createddate, createdby, updatedby, section, name, value) values (");
						lSQLBuffer.append(lCursor.format(lID)).append(", ");
						lSQLBuffer.append("{fn NOW()}, ");
						lSQLBuffer.append("{fn NOW()}, ");
						// The section name fills createdby and updatedby as well as section;
						// updates instead set updatedby from {fn USER()}.
						lSQLBuffer.append(lCursor.format(lSection.getName())).append(", ");
						lSQLBuffer.append(lCursor.format(lSection.getName())).append(", ");
						lSQLBuffer.append(lCursor.format(lSection.getName())).append(", ");
						lSQLBuffer.append(lCursor.format(lPropName)).append(", ");
						lSQLBuffer.append(lCursor.format(finalValue));
						lSQLBuffer.append(")");
		
						lIntRc = lCursor.doSQL(lSQLBuffer.toString());
						if (lIntRc <= 0) {
							throw new Exception("Error inserting new property in database: " + lSQLBuffer.toString());
						}
					}
				}
		
				lRet = true;
			}
			
			if (lSettingsForFile.isEmpty() && lSettingsForDatabase.isEmpty()){
				lRet = true;
			}
		
			// Evicts the section so the next getSettingValue or getSections reloads it from
			// storage.
			mSections.remove(pConn == null ? null : pConn.getTransaction(), pSectionName);
		
		} finally {
			if (lCursor != null) {
				lCursor.cleanup();
			}
			if (lOwnConnection && pConn != null){
				pConn.cleanup();
			}
		}
		
		
		// Observers hear of every save that completes, even one returning false; an exception
		// skips this.
		this.setChanged();
		this.notifyObservers();
		
		return lRet;
	}
	
	public MapOfSets getSettingsDefinition(){
		return mSettingsDefs;
	}
	
    public Set getSettingsFeatures(String pSettingName){
        return mSettingsDefs.getInnerSet(pSettingName);
    }
    
    public boolean isDefinedInSettingsDefs(String pSettingName){
        return mSettingsDefs.keyExists(pSettingName);        
    }
    
	public boolean isRestrictedSetting(String pSettingName){
		return this.isDefinedInSettingsDefs(pSettingName);
	}

	public boolean isSettingsDefsLoadOK(){
		return mSettingsDefsLoadOK;
	}
	
	private void saveProperties(java.util.Properties lProps, java.net.URL lUrl) throws java.io.IOException,
			java.io.FileNotFoundException {
		// false truncates the file. A path that cannot be opened raises FileNotFoundException,
		// which callers treat as "use the database".
		java.io.FileOutputStream stream = new java.io.FileOutputStream(lUrl.getFile(), false);
		// Properties.store writes this comment line and a timestamp line before the entries.
		lProps.store(stream, "Last Modified on");
		stream.close();
	}

	private java.util.Properties loadProperties(java.net.URL lUrl) throws java.io.IOException {
		java.util.Properties lProps = new java.util.Properties();
		java.io.InputStream lStream = lUrl.openStream();
		try {
			lProps.load(lStream);
		} finally {
			lStream.close();
		}
		return lProps;
	}

    private java.net.URL getPropertiesFileURL(SettingsSection lSection) {
    	java.net.URL lUrl = null;
    	String lPropertyFileName = lSection.getPropertyFile();
    	lUrl = this.getClass().getResource("/" + lPropertyFileName);				
    	if (lUrl == null){
    		lUrl = this.getClass().getResource(lPropertyFileName);
    	}
    	return lUrl;
    }
    
	/**
	 * This method will add a new section to the settings collection. It will also load the values for all of the settings in this section.
	 * 
	 * 
	 * @param pSection
	 * @roseuid 3C7A8CF00241
	 */
	boolean addSection(SettingsSection pSection) {
		
		DBconnection lConn = null;
		try {
			lConn = new DBconnection("SettingsBroker.init");
			return addSection(pSection,lConn);
		} catch (Exception e) {
			e.printStackTrace();		
			return false;
		} finally {
			if (lConn != null) {
				lConn.cleanup();
			}
		}
	
	}

	boolean addSection(SettingsSection pSection,DBconnection pConn) {
		boolean lRet = false;
		// A section already cached is neither re-added nor reloaded, and false is returned.
		// Otherwise its name is appended, which fixes display order, and its descriptors replace
		// any with the same name.
		if (!mSections.containsKey(pConn == null ? null : pConn.getTransaction(), pSection.getName())) {
			this.mSectionNameList.add(pSection.getName());
			mSections.put(pConn == null ? null : pConn.getTransaction(), pSection.getName(), pSection);
			// store descriptors
			Iterator lDescriptorIter = pSection.getSettingsDescriptors().iterator();
			while (lDescriptorIter.hasNext()) {
				SettingsDescriptor lIterDescriptor = (SettingsDescriptor) lDescriptorIter.next();
				mSettingsDescriptorsMap.put(lIterDescriptor.getName(), lIterDescriptor);
			}
			lRet = this.loadSectionSettings(pConn,pSection);
		}
		return lRet;
	}

	public boolean isHiddenSetting(String pSetting) throws Exception{
		boolean lHidden = false;
		EncryptedPassword lEnc = new EncryptedPassword();		
		// The lookup key is the digest of the name, while the cache keys are the name column as
		// stored, so that column must hold names in the same digest form.
		if (mHiddenSettings.get(null,lEnc.digest(pSetting)) != null) {		     
			return true;
		} 
		return lHidden;
	}

	private void addHiddenSettings() throws Exception {
		// Cleared first so rows removed from the table stop hiding settings.
		this.mHiddenSettings.clear();
		DBconnection lConn = null;
		DBcursorEx lCursor = null;

		String lSql = "";

		boolean lRc = false;

		try {
			lConn = new DBconnection(this.getClass().getName());
			lCursor = lConn.getNewCursor();
			lSql = "SELECT id, name FROM hiddensystemsettings";
			lRc = lCursor.doSelect(lSql);

			while (lRc && lCursor.fetch()) {
				mHiddenSettings.put(lConn == null ? null : lConn.getTransaction(), lCursor.getString("name"),new Long(lCursor.getLong("id")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The cause is printed, then replaced by an exception carrying the query.
			throw new Exception("Error selecting setting from database: " + lSql);
		} finally {
			if (lCursor != null) {
				lCursor.cleanup();
			}
			if (lConn != null) {
				lConn.cleanup();
			}
		}
	}

	/**
	 * This method will set the value of a setting.
	 * 
	 * @param pValue
	 */
	public void addValue(SettingValue pValue) {
		// Keyed like loaded values, with underscores turned to spaces, so a later read by real
		// name finds it. Requires a descriptor.
		String lRealName = pValue.getDescriptor().getName().replace('_', ' ');
		mSettings.put(lRealName, pValue);
	}

	/**
	 * This method will find a matching descriptor based on the supplied name
	 * 
	 * @param pName
	 * @return
	 */
	public SettingsDescriptor findDescriptor(String pName) {
		if (mSettingsDescriptorsMap != null && pName == null) {
		}
		return (SettingsDescriptor) mSettingsDescriptorsMap.get(pName);
	}

	public SettingsSection findSectionForSetting(String pSettingName) {
		SettingsSection lRet = null;

		// Only sections currently in the cache are searched; one evicted after a save is not found
		// until reloaded. A NullPointerException from the lookup counts as no match.
		Iterator lSectionIter = this.mSections.values().iterator();
		while (lSectionIter.hasNext()) {
			SettingsSection lSection = (SettingsSection) lSectionIter.next();
			SettingsDescriptor lDescriptor = null;
			try {
				lDescriptor = lSection.getDescriptorByName(pSettingName);
				if (lDescriptor != null) {
					lRet = lSection;
					break;
				}
			} catch (NullPointerException e) {
			}
		}
		return lRet;
	}

	public SettingsSection findSectionByName(String pSectionName) {
		return this.getSectionByName(pSectionName);
	}

	public List getVisibleSettings() {
		List ret = new ArrayList();
		Iterator sections = getSections();
		while (sections.hasNext()) {
			SettingsSection section = (SettingsSection) sections.next();
			Iterator descriptors = section.getSettingsDescriptors().iterator();
			while (descriptors.hasNext()) {
				SettingsDescriptor descriptor = (SettingsDescriptor) descriptors.next();
				SettingValue settingsValue = getSetting(descriptor.getName(), false);
				if (settingsValue != null || descriptor.isVisibleIfUndefined()) {
					ret.add(descriptor.getName());
				}
			}
		}
		return ret;
	}

	public List getAllSettings() {
		List ret = new ArrayList();
		Iterator itr = getSections();
		while (itr.hasNext()) {
			SettingsSection ss = (SettingsSection) itr.next();
			Iterator sds = ss.getSettingsDescriptors().iterator();
			while (sds.hasNext()) {
				SettingsDescriptor sd = (SettingsDescriptor) sds.next();
				String settingname = sd.getName();
				ret.add(settingname);
			}
		}
		return ret;
	}

	public void setSettingValue(String pKey, String pValue) {
		SettingValue lSettingValue = this.getSetting(pKey, false);
		if (lSettingValue != null) {
			lSettingValue.setValue(pValue);
			mSettings.put(pKey,lSettingValue);
		} else {
			throw new RuntimeException(this.getClass().getName() + "::setSettingValue(String, String) - Unable to find descriptor [" + pKey + "]");
		}
	}

	public SettingsDescriptor getSettingsDescriptor(String settingname) {
		SettingsDescriptor ret_sd = null;
		Iterator itr = getSections(true);
		while (itr.hasNext()) {
			SettingsSection ss = (SettingsSection) itr.next();
			SettingsDescriptor sd = null;
			try {
				sd = ss.getDescriptorByName(settingname);
			} catch (Exception e) {
			}
			if (sd != null) {
				ret_sd = sd;
				break;
			}
		}
		return ret_sd;
	}

	/**
	 * Creates an in-memory value from the descriptor default, flagged for the database; nothing is
	 * stored until a save. An existing value is left alone.
	 */
	public SettingsDescriptor enableSetting(String name) {
		SettingsDescriptor sd = null;
		if (name != null) {
			sd = this.findDescriptor(name);
			if (sd != null) {
				SettingValue settingsValue = this.getSetting(sd.getName(), false);
				SettingsSection ss = this.findSectionForSetting(name);
				if (settingsValue == null) {
					// No value has been defined yet, so create one from the descriptor default
					settingsValue = new SettingValue();
					settingsValue.setValue(sd.getDefault());
					settingsValue.setDescriptor(sd);
					settingsValue.setSection(ss);
					settingsValue.setLoadedFromPropertiesFile(false);
					addValue(settingsValue);
				}
			}
		}
		return sd;
	}

/**
 * Keys must be real names present in mSettings. Unlike saveSection, observers are not notified.
 */
public boolean saveTheseSettings(DBconnection pConn, List keys) throws Exception{
		
		List<String> lModifiedSections = new ArrayList<String>();		
		boolean lRet = true;
		boolean lOwnConnection = false;
		List lSettingsForDatabase = new ArrayList();
		MapOfLists lSettingsForFile = new MapOfLists();		

		Iterator keysitr = keys.iterator();
		while (keysitr.hasNext()) {
			String key = (String) keysitr.next();
			SettingValue lValue = (SettingValue) mSettings.get(key);
			String lSectionName = lValue.getSection() == null ? null : lValue.getSection().getName();
			if(lSectionName == null){
				System.out.println("Setting does not have an associated Section: " + lValue.getDescriptor().getName());
				continue;
			}else if (!lModifiedSections.contains(lSectionName)){
				lModifiedSections.add(lSectionName);
			}
			
			if (lValue.getDescriptor() != null) {
				if (lValue.isLoadedFromPropertiesFile()) {					
					lSettingsForFile.add(lValue.getSection().getName(),lValue);
				} else {
					lSettingsForDatabase.add(lValue);
				}				
			}
		}
		
		// Files are written first so that settings whose file cannot be written are moved into the
		// database list before that pass.
		if (!lSettingsForFile.isEmpty()) {
			lRet = writeSettingsToFile(lSettingsForDatabase,lSettingsForFile);
		}

		if (!lSettingsForDatabase.isEmpty()) {
			DBcursorEx lCursor = null;			
			try {			
				
				if (pConn == null){
					pConn = new DBconnection(this.getClass().getName());
					lOwnConnection = true;
				}
				
				lCursor =  pConn.getCursor();
				boolean lRc;
				int lIntRc;
				StringBuffer lSQLBuffer = new StringBuffer();
				Iterator lSettingsForDatabaseIter = lSettingsForDatabase.iterator();
				while (lSettingsForDatabaseIter.hasNext()) {
					SettingValue lValue = (SettingValue) lSettingsForDatabaseIter.next();
					String SectionName = lValue.getSection().getName();
					String finalValue = null;
					String lPropName = lValue.getDescriptor().getName().replace(' ', '_');
					if (lValue.getDescriptor().isEncrypted()) {
						StringCryptography lCryptography = new StringCryptography();
						finalValue = lCryptography.encrypt(lValue.getValue());
					} else {
						finalValue = lValue.getValue();
					}	
					lSQLBuffer = new StringBuffer();
					lSQLBuffer.append("select count(*) as c from entsettings");
					lSQLBuffer.append(" where section=").append(lCursor.format(SectionName));
					lSQLBuffer.append(" and name=").append(lCursor.format(lPropName));
					lRc = lCursor.selectOne(lSQLBuffer.toString());
					if (lRc && lCursor.getLong("c") > 0) {
						lSQLBuffer = new StringBuffer();
						lSQLBuffer.append("update entsettings set value=").append(lCursor.format(finalValue));
						lSQLBuffer.append(", updateddate={fn NOW()}, updatedby={fn USER()}");
						lSQLBuffer.append(" where section=").append(lCursor.format(SectionName));
						lSQLBuffer.append(" and name=").append(lCursor.format(lPropName));
						lIntRc = lCursor.doSQL(lSQLBuffer.toString());
						if (lIntRc <= 0) {
							throw new Exception("Error updating existing property in database: "
									+ lSQLBuffer.toString());
						}
					} else {
						long lID;
						lID = pConn.getNextID("ENTSETTINGS");
		
						lSQLBuffer = new StringBuffer();
						lSQLBuffer.append(
								"insert into entsettings (id, updateddate, createddate, createdby, updatedby, section, name, value) values (");
						lSQLBuffer.append(lCursor.format(lID)).append(", ");
						lSQLBuffer.append("{fn NOW()}, ");
						lSQLBuffer.append("{fn NOW()}, ");
						lSQLBuffer.append(lCursor.format(SectionName)).append(", ");
						lSQLBuffer.append(lCursor.format(SectionName)).append(", ");
						lSQLBuffer.append(lCursor.format(SectionName)).append(", ");
						lSQLBuffer.append(lCursor.format(lPropName)).append(", ");
						lSQLBuffer.append(lCursor.format(finalValue));
						lSQLBuffer.append(")");
		
						lIntRc = lCursor.doSQL(lSQLBuffer.toString());
						if (lIntRc <= 0) {
							throw new Exception("Error inserting new property in database: " + lSQLBuffer.toString());
						}
					}
				}
				lRet = true;
			}finally {
				if (lCursor != null) {
					lCursor.cleanup();
				}
				if (lOwnConnection && pConn != null){
					pConn.cleanup();
				}
			}
		}		
		
		// Evicts every touched section so later reads reload it.
		for(int i = 0; i < lModifiedSections.size();i++){
			mSections.remove(pConn == null ? null : pConn.getTransaction(), lModifiedSections.get(i));
		}		
		return lRet;
	}

	/**
	 * Per section: reread its properties file, overlay the given values and write it back.
	 * Sections without a resolvable file are skipped. On FileNotFoundException the settings are
	 * appended to the caller's database list and the result is false.
	 */
	private boolean writeSettingsToFile(List lSettingsForDatabase,MapOfLists lSettingsForFile) throws IOException,StringCryptography.CryptographyException {
		boolean lRet = true;
		StringCryptography lCryptography = new StringCryptography();
		Iterator sectionsItr = lSettingsForFile.getKeys().iterator();
		while(sectionsItr.hasNext()){
			String sectionName = (String)sectionsItr.next();
			SettingsSection section = this.getSectionByName(sectionName);
			java.net.URL lUrl = getPropertiesFileURL(section);
			if (lUrl != null) {
				Properties lProps = loadProperties(lUrl);
				List settings = lSettingsForFile.getList(sectionName);
				Iterator settingsItr = settings.iterator();
				while(settingsItr.hasNext()){
					SettingValue value = (SettingValue)settingsItr.next();
					if (value.getDescriptor() != null) {
						String lPropName = value.getDescriptor().getName().replace(' ', '_');
						if (value.getDescriptor().isEncrypted()) {
							lProps.put(lPropName, lCryptography.encrypt(value.getValue()));
						} else {
							lProps.put(lPropName, value.getValue());
						}
					}					
				}
				try {
					saveProperties(lProps, lUrl);
				} catch (java.io.FileNotFoundException lFNFEx) {
					lRet = false;
					lSettingsForDatabase.addAll(settings);
				}
			}
		}
		return lRet;
	}
}
