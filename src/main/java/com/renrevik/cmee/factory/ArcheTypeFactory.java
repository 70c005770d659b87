/*
 * Keeps the active archetypes in a cache. The cache is filled from the database when the shared
 * instance is created and again whenever a lookup misses. Loading reads archetypes with
 * activestatus 0 and drops the asset-policy and compliance-template types when their settings are
 * off. It attaches each archetype's action names from a join of two action tables, then adds the
 * archetypes to the cache. addToCache skips keys already present, so a changed archetype reaches
 * the cache only after removeFromCache or clearCache. A separate static map lists prohibited
 * plugin class names per archetype id.
 */
package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.asset.ArcheType;
import com.renrevik.cmee.entity.asset.ArcheTypeComparator;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.util.HashMapList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ArcheTypeFactory {

    protected ICache cache = CacheFactory.getInstance().getNewCache("com.renrevik.cmee.factory.ArcheTypes");
        
    /**
     * Built during class initialization, before mProhibitedPlugins is assigned. The constructor
     * path must therefore not use the prohibited-plugin map.
     */
    protected static ArcheTypeFactory instance = new ArcheTypeFactory();

    public static long COMPLIANCE_TEMPLATE_ID = 101;

    /**
     * Built once when the class loads. getProhibitedPlugins returns this same map, so any change
     * made through it is seen by all callers.
     */
    protected static HashMapList mProhibitedPlugins = buildProhibitedPlugins();
    
    public static ArcheTypeFactory getInstance(){
        return instance;
    }
    
    /**
     * Preloading lets the first get normally hit the cache. A failed preload only prints a trace,
     * leaving the cache empty, and the next miss retries the load.
     */
    protected ArcheTypeFactory(){
        cache.setAlwaysAdditive(true);
        
        //Preload the cache
        loadAllArcheTypes();
    }
    
    public ArcheType get(long id) {
        return get(id,true);
    }

    /**
     * On a miss with loadAllOnNull, every archetype is reloaded and the cache is checked again. An
     * id that is inactive, switched off by settings or absent still returns null, after a full
     * database read on each request.
     */
    public ArcheType get(long id,boolean loadAllOnNull){
        ArcheType archeType = null;
        Long longID = new Long(id);
        archeType = (ArcheType) cache.get(null,longID);
        if( archeType == null && loadAllOnNull) {
            loadAllArcheTypes();
            archeType = (ArcheType) cache.get(null,longID);
        }
        return archeType;
    }

    /**
     * Sorts the freshly loaded list with ArcheTypeComparator rather than reading the cache, so
     * each call queries the database.
     */
    public List getAll(){
        List values = loadAllArcheTypes();
        Collections.sort(values,new ArcheTypeComparator());
        return values;
    }
    
    /**
     * Reads only the cache, under the connection's transaction, and never reloads on a miss.
     */
    public ArcheType loadArcheType(DBconnection conn, long id) {
        ArcheType archeType = null;
        archeType = (ArcheType) cache.get(conn.getTransaction(),new Long(id));
        return archeType;
    }
    
    
    /**
     * Ignores both arguments and returns a new empty list.
     */
    public List load(DBconnection conn, Map criteria) {
        List results = new ArrayList();
        return results;
    }
    
    /**
     * Synchronized with the cache methods, so two reloads cannot interleave. It opens and closes
     * its own connection. If a query fails, the cache loop is never reached, and the method
     * returns the archetypes gathered so far without caching them.
     */
    public synchronized List loadAllArcheTypes() {
        ArcheType archeType = null;
        DBcursorEx cursor = null;
        DBconnection conn = null;
        Map lAllTypes = new HashMap();
        try {
            conn = new DBconnection(getClass().getName());
            cursor = conn.getNewCursor("archeTypeFactory.load");
            String sql = "select id, name, activestatus from archetypes where activestatus=0";
            boolean rc = cursor.doSelect(sql);
            while (rc && cursor.fetch()) {
                archeType = new ArcheType(cursor.getLong("id"), cursor.getString("name"), cursor.getInt("activestatus"));
                // A skipped type never enters the map, so it gets no actions and stays out of the
                // cache on this load.
                if((archeType.getID()==ArcheType.TYPE_ASSETPOLICY && !SettingsBroker.getInstance().isEnabled("cmee.asset-policy.enable"))||
                    (archeType.getID()==ArcheType.TYPE_COMPLIANCETEMPLATE && !SettingsBroker.getInstance().isEnabled("cmee.compliance-template.enable"))){
	        		continue;
                }
	            lAllTypes.put(new Long(archeType.getID()),archeType);
            }
            
            sql = "select archetypeid, actionname from archetypesactions, archetypeavailableactions where archetypesactions.actionid=archetypeavailableactions.id ";
            rc = cursor.doSelect(sql);
            while(rc && cursor.fetch()){
                long archetypeid = cursor.getLong("archetypeid");
                ArcheType archetype = (ArcheType)lAllTypes.get(new Long(archetypeid));
                if( archetype != null ){
                    archetype.addAvailableAction(cursor.getString("actionname"));
                }
            }
            
            // Existing cache entries are left as they are. Actions read on this pass therefore
            // reach the cache only for archetypes that were not cached yet.
            Iterator it = lAllTypes.keySet().iterator();
            while(it.hasNext()){
	            Long key = (Long)it.next();
		        ArcheType at = (ArcheType)lAllTypes.get(key);
		        addToCache(conn, key, at);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.cleanup();
            if (conn != null)
                conn.cleanup();
        }
        List lValues = new ArrayList();
        lValues.addAll(lAllTypes.values());
        return lValues;
    }

    /**
     * Removes the key and associated value from the ArcheType cache.
     * 
     * @param pConn The DB Connection to use. Can be <code>null</code>.
     * @param key Identifies the value to be removed from the cache.
     */
    public synchronized void removeFromCache(DBconnection pConn, Object key) {
        cache.remove(pConn == null ? null : pConn.getTransaction(), key);
    }

    ///////////////////////////////////////////////////// 
    // Methods to manipulate the ArcheType cache
    ///////////////////////////////////////////////////// 

    /**
     * Adds a value to the ArcheTypeFactory object cache using the 
     * specified key. Nothing is stored if the key or value is null or
     * the cache already holds an entry under the specified key.
     * 
     * @param pConn The DB Connection to use. Can be <code>null</code>.
     * @param key The key to associate the value with.
     * @param value The value to store.
     */
    protected synchronized void addToCache(DBconnection pConn, Object key, Object value) {
        
    	if (key != null && value != null && !cache.containsKey(pConn == null ? null : pConn.getTransaction(), key)) {
            cache.put(pConn == null ? null : pConn.getTransaction(), key, value);
        }
    }
    
    /**
     * After this, the next get miss reloads everything from the database.
     */
    public synchronized void clearCache(){
    	cache.clear();
    }
        
    /**
     * Several class names are put under the same archetype id, and the lookup by id reads that
     * entry back as a List.
     */
    private static HashMapList buildProhibitedPlugins() {
        HashMapList lProhibitedPluginMapList = new HashMapList();

        // Asset Plugins
        lProhibitedPluginMapList.put(new Long(ArcheType.TYPE_ASSET), "com.renrevik.cmee.enterprise.plugin.samples.PolicyAssertionPlugin");
        lProhibitedPluginMapList.put(new Long(ArcheType.TYPE_ASSET), "com.renrevik.cmee.enterprise.plugin.samples.AppliedComplianceTemplatePlugin");

        // Compliance Template Plugins
        lProhibitedPluginMapList.put(new Long(ArcheType.TYPE_COMPLIANCETEMPLATE), "com.renrevik.cmee.enterprise.plugin.samples.PolicyAssertionPlugin");
        
        // Asset Policy Plugins
        lProhibitedPluginMapList.put(new Long(ArcheType.TYPE_ASSETPOLICY), "com.renrevik.cmee.enterprise.plugin.samples.AppliedAssetPolicyPlugin");
        lProhibitedPluginMapList.put(new Long(ArcheType.TYPE_ASSETPOLICY), "com.renrevik.cmee.enterprise.plugin.samples.AppliedComplianceTemplatePlugin");        

        return lProhibitedPluginMapList;
    }
    
    public static HashMapList getProhibitedPlugins() {
        return mProhibitedPlugins;
    }
    
    public static List getProhibitedPlugins(long pArcheTypeId) {
        return (List) mProhibitedPlugins.get(new Long(pArcheTypeId));
    }       
}
