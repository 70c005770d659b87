/*
 * Backs a settings editing screen. It loads feature groups and their features from features.xml
 * once, then walks the added settings sections to pick the descriptors whose feature was loaded,
 * and caches each picked setting's current values from the settings broker. valueModified later
 * compares submitted values with that cache. Problems found while loading or matching are
 * collected as error strings rather than thrown. getVisibleSettings must run before valueModified
 * so the cache is filled, and clearKeysToSave must run before addKeyToSave.
 */
package com.renrevik.enterprise.settings;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.util.ConfigFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * This class represents the settings that are managed by a user through a
 * Marketplace UI. It holds the {@link SettingsSection}s whose
 * {@link SettingsDescriptor}s are shown, and caches their current values
 * so that edited values can be detected.<br><br>
 *
 * This class also maintains a list of groups and features, loaded from the
 * features.xml file. A captioned group of features is what appears as a
 * separate section in a Marketplace UI.
 */
public class SettingCollection
        implements IEntity {
    /**
     * Sections in the order addSettingsSection added them; getVisibleSettings walks them in this
     * order.
     */
    private List mSections = new ArrayList();
    private List mFeatureGroups = new ArrayList();
    private Map mGroupByName = new HashMap();
    /**
     * Maps a group name to its list of Feature objects; an accepted group with no valid features
     * still maps to an empty list.
     */
    private Map mGroupedFeatures = new HashMap();
    /**
     * Only stored and returned by the overwrite flag accessors; nothing else in this class reads
     * it.
     */
    private boolean mOverwrite;
    /**
     * loadFromConfigFile and getVisibleSettings only ever append to this list; nothing here
     * removes entries.
     */
    private List mConfigErrors = new ArrayList();
    private ConfigFile mConfigFile = null;

    // used to detect duplicate feature group and feature names
    private Set mGroupset = new HashSet();
    /**
     * Holds the names of all accepted features across every group. getVisibleSettings uses it to
     * decide whether a descriptor belongs to a known feature.
     */
    private Set mFeatset = null;
    /**
     * Maps a setting name to the String[] of values it had when shown; rebuilt on each
     * getVisibleSettings call.
     */
    private Map mValueCache = new HashMap();
    private SettingsBroker mSettingsBroker = null;
    /**
     * Stays null until clearKeysToSave runs; calling addKeyToSave before that throws
     * NullPointerException.
     */
    private List mKeysToSave = null;

    private Set getFeatureSet() {
        if (mFeatset == null) {
            mFeatset = new HashSet();
        }
        return mFeatset;
    }

    /**
     * loadFromConfigFile adds accepted feature names to whatever set is held here. A set given
     * before loading gets filled, and a set given after loading replaces the loaded names.
     */
    public void setFeatureSet(Set pSet) {
        mFeatset = pSet;
    }

    private List getFeatureGroups() {
        return mFeatureGroups;
    }

    /**
     * <p>Returns the configuration file for features.xml, creating it on
     * first use.</p>
     *
     * @throws FileNotFoundException if the file is not found
     */
    private ConfigFile getConfigFile()
            throws FileNotFoundException {
        if (mConfigFile == null) {
            // Built from the name features.xml only on first use; setConfigFile can supply a
            // different file before loading.
            mConfigFile = new ConfigFile("features.xml");
        }
        return mConfigFile;
    }

    public void setConfigFile(ConfigFile pConfigFile) {
        mConfigFile = pConfigFile;
    }

    /**
     * <p>Returns the features of the given group. The features are only
     * available after the feature groups have been loaded, e.g. by
     * {@link #getVisibleFeatureGroups()}.</p>
     *
     * @param group the name of the feature group
     * @return The list of features for the given feature group.
     */
    public List getFeatures(String group) {
        // Returns null for an unknown group or before loading, because nothing is loaded here.
        return (List) mGroupedFeatures.get(group);
    }

    /**
     * <p>Get an individual featuer.</p>
     *
     * @param groupname   the group of the feature.
     * @param featurename the name of the feature.
     * @return the feature.
     */
    public Feature getFeature(String groupname, String featurename) {
        // groupname must name a loaded group: getFeatures returns null otherwise, and the iterator
        // call then throws NullPointerException.
        Iterator i = getFeatures(groupname).iterator();
        while (i.hasNext()) {
            Feature f = (Feature) i.next();

            if (f.getName().equals(featurename)) {
                return f;
            }
        }

        // Reached when the group exists but none of its features has that name.
        return null;
    }

    /**
     * Returns the settings sections added to this collection.
     *
     * @return the list of {@link SettingsSection}s
     */
    public List getSettingsSections() {
        return mSections;
    }

    /**
     * <p>
     * This method returns the feature groups loaded from features.xml.
     * </p>
     *
     * @return List of visible groups
     */
    public List getVisibleFeatureGroups() {
        this.loadFromConfigFile();
        return mFeatureGroups;
    }

    public SettingsBroker getSettingsBroker() {
        // Falls back to the shared instance on every call while none is set, so
        // setSettingsBroker(null) restores the fallback.
        return mSettingsBroker == null ? SettingsBroker.getInstance() : mSettingsBroker;
    }

    public void setSettingsBroker(SettingsBroker pSettingsBroker) {
        mSettingsBroker = pSettingsBroker;
    }

    public List getVisibleSettings() {
        loadFromConfigFile();
        // Cleared before the loop so every shown setting's values are fetched again instead of
        // reusing an earlier call's.
        clearCachedValues();
        List ret = new ArrayList();
        Iterator sections = this.getSettingsSections().iterator();
        while (sections.hasNext()) {
            SettingsSection section = (SettingsSection) sections.next();
            Iterator descriptors = section.getSettingsDescriptors().iterator();
            while (descriptors.hasNext()) {
                SettingsDescriptor descriptor = (SettingsDescriptor) descriptors.next();
                // Descriptors whose feature name was not accepted from features.xml are reported
                // and left out.
                if (this.getFeatureSet().contains(descriptor.getFeature())) {
                    // The raw value is used here only to decide visibility; cacheValue fetches the
                    // values again on its own.
                    SettingValue settingsValue = getSettingsBroker().getSetting(descriptor.getName(), false); // disable macro expansion
                    // An undefined setting is hidden only when its descriptor asks for that;
                    // otherwise it is shown and cached with its default.
                    if (settingsValue == null && descriptor.isVisibleIfUndefined() == false) continue;
                    this.cacheValue(descriptor.getName());
                    ret.add(descriptor);
                } else {
                    mConfigErrors.add("Setting '" + descriptor.getName() + "' has a feature name of '" + descriptor.getFeature() + "' which does not exist");
                }
            }
        }

        return ret;
    }

    private void cacheValue(String name) {
        // A name is cached once per pass. If a second descriptor has the same name, the first
        // cached values are kept, only a message is printed, and the descriptor is still shown.
        if (mValueCache.get(name) == null) {
            String[] values = getValues(name);
            // An empty array becomes a one-element array holding the single value or default, e.g.
            // {"10"}. valueModified compares against this shape.
            if (values.length == 0) {
                values = new String[1];
                values[0] = getValue(name);
            }
            mValueCache.put(name, values);
        } else {
            System.out.println("Oh Hell!!!!!!");
        }
    }

    private void clearCachedValues() {
        mValueCache = new HashMap();
    }

    /**
     * Returns option keys for a PLUGIN descriptor, whose getValues must yield SettingValueOption
     * items, or the raw strings for a SELECT descriptor. Type names are matched case-sensitively,
     * and any other type gives an empty array.
     */
    public static String[] getChoiceKeys(DBconnection pConn, SettingsDescriptor desc) {
        String type = desc.getType();
        String[] ret = new String[0];

        if (type.equals("PLUGIN")) {
            List l = new ArrayList();

            Object[] choices = desc.getValues(pConn);

            for (int i = 0; i < choices.length; i++) {
                SettingValueOption svo = (SettingValueOption) choices[i];
                l.add(svo.getKey());
            }

            // toArray with a zero-length String[] returns a String[] sized to the list.
            ret = (String[]) l.toArray(new String[0]);
        } else if (type.equals("SELECT")) {
            Object[] o = desc.getValues(pConn);
            String[] s = new String[o.length];

            for (int i = 0; i < o.length; i++) {
                // Every SELECT value must be a String, or this cast throws ClassCastException.
                s[i] = (String) o[i];
            }

            ret = s;
        }

        return ret;
    }

    /**
     * Mirrors getChoiceKeys but returns PLUGIN display names. The two arrays pair up by index only
     * when desc.getValues returns the same items in the same order on both calls; for SELECT both
     * return the same strings.
     */
    public static String[] getChoiceValues(DBconnection pConn, SettingsDescriptor desc) {
        String type = desc.getType();
        String[] ret = new String[0];

        if (type.equals("PLUGIN")) {
            List l = new ArrayList();

            Object[] choices = desc.getValues(pConn);

            for (int i = 0; i < choices.length; i++) {
                SettingValueOption svo = (SettingValueOption) choices[i];
                l.add(svo.getDisplayName());
            }

            ret = (String[]) l.toArray(new String[0]);
        } else if (type.equals("SELECT")) {
            Object[] o = desc.getValues(pConn);
            String[] s = new String[o.length];

            for (int i = 0; i < o.length; i++) {
                s[i] = (String) o[i];
            }

            ret = s;
        }

        return ret;
    }

    public String getValue(String settingname) {
        SettingValue settingsValue = getSettingsBroker().getSetting(settingname, false);
        String value = "";

        if (settingsValue == null) {
            // With no stored value the descriptor default is used; findDescriptor must know the
            // name, or this throws NullPointerException.
            value = getSettingsBroker().findDescriptor(settingname).getDefault();
        } else {
            value = settingsValue.getValue();
        }

        return value;
    }

    //used for arrays
    public String[] getValues(String settingname) {
        return getSettingsBroker().getStringSettingArray(settingname);
    }

    /**
     * A copy in the order the errors were found.
     */
    public String[] getConfigErrors() {
        return (String[]) mConfigErrors.toArray(new String[0]);
    }

    public String[] getArrayValue(String settingname) {
        return getSettingsBroker().getStringSettingArray(settingname);
    }

    public FeatureGroup getGroupForFeature(String featureName) {
        this.loadFromConfigFile();

        // Searches each group's list in HashMap order and returns the group of the first match.
        // Loading rejects duplicate feature names across groups, so one feature name normally
        // appears in only one group.
        Iterator keys = mGroupedFeatures.keySet().iterator();

        while (keys.hasNext()) {
            String groupname = (String) keys.next();
            Iterator features = ((List) mGroupedFeatures.get(groupname)).iterator();

            while (features.hasNext()) {
                Feature feature = (Feature) features.next();

                if (feature.getName().equals(featureName)) {
                    return (FeatureGroup) mGroupByName.get(groupname);
                }
            }
        }

        return null;
    }


    /**
     * <p>Loads the feature groups and their features from features.xml,
     * unless they are already loaded.</p>
     */
    private void loadFromConfigFile() {
        // An empty group list is the only sign of "not loaded". If every group was rejected, the
        // next call parses the file again, and mGroupset then reports those names as not unique.
        if (this.getFeatureGroups().size() != 0) {
            return;
        }

        String FeatureGroupsDef = null;

        try {
            ConfigFile file = this.getConfigFile();
            FeatureGroupsDef = file.string();

            String xml = FeatureGroupsDef;
            StringReader sr = new StringReader(xml);
            SAXBuilder lBuilder = new SAXBuilder();
            // do not resolve external entities
            lBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            lBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Parses the file's whole text from memory, which was read by file.string() above.
            Document doc = lBuilder.build(sr);
            // Matches every child of any featureGroups element, whatever its tag. The feature
            // pattern below, though, looks only under a root featureGroups with featureGroup
            // children.
            XPath xpath = XPath.newInstance("//featureGroups/*");


            //first, lets get all the featureGroups
            Iterator groups = xpath.selectNodes(doc).iterator();
            Element e;
            String FeatureGroupName, FeatureGroupDisplay, FeatureGroupDesc;
            //now, we need to iterate over each featureGroup
            while (groups.hasNext()) {
                e = (Element) groups.next();

                //create featuregroup
                FeatureGroupName = e.getChildTextTrim("name");
                //check to see if FeatureGroupName is unique
                if (!mGroupset.add(FeatureGroupName)) {
                    mConfigErrors.add("Feature Group name '" + FeatureGroupName + "' is not unique.");
                    continue;
                }

                //check to see if FeatureGroupName contains legal characters.
                if (!FeatureGroupName.matches("[a-zA-Z0-9]*")) {
                    mConfigErrors.add("Feature Group name '" + FeatureGroupName + "' is illegal.  Only characters a-z, A-Z, and 0-9 or allowed.");
                    continue;
                }

                FeatureGroupDisplay = e.getChildTextTrim("displayName");
                FeatureGroupDesc = e.getChildTextTrim("description");

                //add it to the feature group list
                FeatureGroup group = new FeatureGroup(FeatureGroupName, FeatureGroupDisplay, FeatureGroupDesc);
                mFeatureGroups.add(group);

                mGroupByName.put(FeatureGroupName, group);

                //no we need to open this node and add all of the features
                String pattern = "/featureGroups/featureGroup[name=\"" + FeatureGroupName + "\"]/features/feature";
                XPath featXPath = XPath.newInstance(pattern);
                Iterator featureDefs = featXPath.selectNodes(doc).iterator();
                Element featdef;
                String featname, featdisp, featdesc;
                List features = new ArrayList();

                while (featureDefs.hasNext()) {
                    featdef = (Element) featureDefs.next();
                    featname = featdef.getChildTextTrim("name");
                    featdisp = featdef.getChildTextTrim("displayName");
                    featdesc = featdef.getChildTextTrim("description");

                    //check to see if featurename is unique
                    if (!(this.getFeatureSet()).add(featname)) {
                        mConfigErrors.add("Feature name '" + featname + "' is not unique.");
                        continue;
                    }

                    //check to see if featurename contains only legal characters
                    if (!featname.matches("[a-zA-Z0-9]*")) {
                        // Removed again so an illegal name does not count as a known feature in
                        // getVisibleSettings. A later feature with the same illegal name is then
                        // reported as illegal, not as a duplicate.
                        this.getFeatureSet().remove(featname);
                        mConfigErrors.add("Feature Group name '" + featname + "' is illegal.  Only characters a-z, A-Z, and 0-9 or allowed.");
                        continue;
                    }

                    Feature feature = new Feature(featname, featdisp, featdesc);
                    features.add(feature);
                }

                // Stored even when empty, so getFeatures returns an empty list, not null, for an
                // accepted group.
                mGroupedFeatures.put(FeatureGroupName, features);
            }
        } catch (FileNotFoundException e) {
            // Failures are only printed. Groups added before the failure stay loaded, and the size
            // check then treats the partial load as complete.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JDOMException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List getEditedKeys() {
        return mKeysToSave;
    }

    public void clearKeysToSave() {
        mKeysToSave = new ArrayList();
    }

    public void addKeyToSave(String key) {
        mKeysToSave.add(key);
    }

    public int getActiveStatus() {
        // None of the IEntity identity, status or date methods here has backing state; each one
        // throws UnsupportedOperationException.
        throw new UnsupportedOperationException("getActiveStatus() is unsupported");
    }

    public long getID() {
        throw new UnsupportedOperationException("getID() is unsupported");
    }

    public void setActiveStatus(int activeStatus) {
        throw new UnsupportedOperationException("setActiveStatus() is unsupported");
    }

    public void setID(long id) {
        throw new UnsupportedOperationException("setID() is unsupported");
    }

    public void setEntityType(String entitytype) {
        throw new UnsupportedOperationException("setEntityType() is unsupported");
    }

    public java.lang.String getEntityType() {
        throw new UnsupportedOperationException("getEntityType() is unsupported");
    }

    public Date getUpdatedDate() {
        throw new UnsupportedOperationException("getUpdatedDate() is unsupported");
    }

    public void setUpdatedDate(Date pDate) {
        throw new UnsupportedOperationException("setUpdatedDate() is unsupported");
    }

    public boolean getOverWriteFlag() {
        return this.mOverwrite;
    }

    public void setOverWriteFlag(boolean pFlag) {
        this.mOverwrite = pFlag;
    }

    public String getDisplayName() {
        throw new UnsupportedOperationException("getDisplayName() is unsupported");
    }

    public String getKey() {
        // Returns the same constant for every instance.
        return "all";
    }

    public void setKey(String pKey) {
        throw new UnsupportedOperationException("setKey() is unsupported");
    }

    public void addSettingsSection(SettingsSection section) {
        // There is no duplicate check. Adding the same section twice makes getVisibleSettings
        // visit its descriptors twice, and cacheValue finds their names already cached.
        mSections.add(section);
    }

    /**
     * Reports whether a submitted value differs from the one cached by getVisibleSettings. A name
     * whose last dot-separated part is an integer, such as "list.2", is treated as element 2 of an
     * array setting; any other name is compared as a single value.
     */
    public boolean valueModified(String name, String value) {
        String[] values = new String[1];
        values[0] = value;

        // lastIndexOf gives -1 when there is no dot, so the whole name becomes the suffix:
        // "timeout" stays "timeout" (not a number), and "list.3" gives "3".
        String suffix = name.substring(name.lastIndexOf(".") + 1);
        boolean isnum = true;
        int index = 0;

        try {
            index = Integer.parseInt(suffix);
        } catch (NumberFormatException e) {
            isnum = false;
        }

        if (isnum) {
            // The base name keeps its trailing dot, so "list.3" looks up "list." in the cache.
            // When no such entry exists, cachedVals is null and the length check throws
            // NullPointerException.
            String basename = name.substring(0, name.lastIndexOf(".") + 1);
            String[] cachedVals = (String[]) mValueCache.get(basename);

            // An index past the cached values counts as modified; e.g. cache {"a","b"} with
            // "list.2" returns true. A negative suffix such as "-1" also parses and reaches the
            // array access below, which throws ArrayIndexOutOfBoundsException.
            if (index >= cachedVals.length) {
                return true;
            }

            String cachedVal = cachedVals[index];

            if (cachedVal.equals(value)) {
                return false;
            } else {
                return true;
            }
        } else {
            String[] cached = (String[]) mValueCache.get(name);

            // A name that was never cached counts as modified only when the broker has a
            // descriptor for it; unknown names count as unchanged.
            if (cached == null) {
                if (this.getSettingsBroker().findDescriptor(name) != null) {
                    return true;
                } else {
                    return false;
                }
            }

            // values always has length 1, so a cached array of any other length counts as
            // modified. Otherwise the single elements are compared with equals, which throws if
            // the cached element is null.
            if (cached.length != values.length) {
                return true;
            } else {
                for (int i = 0; i < cached.length; i++) {
                    if (!cached[i].equals(values[i])) {
                        return true;
                    }
                }

                return false;
            }
        }
    }
}
