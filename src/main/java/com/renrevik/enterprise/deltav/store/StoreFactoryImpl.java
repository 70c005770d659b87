/*
 * Builds and caches store definitions from the FlashDav configuration, and looks them up by name,
 * by type or by path. init reads the configuration root and rebuilds four caches: store types and
 * security types by name, stores by name (mStoreCache) and the same stores by mountpoint
 * (mStoreMap). Stores are built last because each one refers to a store type and a security type
 * by name. Load and resolve methods hand out clones, so callers never change the cached objects.
 * Save and remove methods edit the in-memory configuration, write it back, and then rebuild or
 * prune the caches.
 */
package com.renrevik.enterprise.deltav.store;

import com.renrevik.enterprise.configuration.ConfigurationFactory;
import com.renrevik.enterprise.configuration.ElementImpl;
import com.renrevik.enterprise.configuration.IAttribute;
import com.renrevik.enterprise.configuration.IConfiguration;
import com.renrevik.enterprise.configuration.IElement;
import com.renrevik.enterprise.deltav.helpers.PathHelper;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.log4j.Category;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.oro.text.perl.Perl5Util;

public class StoreFactoryImpl implements IStoreFactory {
	private static Category sLog = Category.getInstance(StoreFactoryImpl.class);
	/**
	 * Store by store name; kept in step with mStoreMap, which holds the same instances keyed by
	 * mountpoint.
	 */
	ICache mStoreCache = CacheFactory.getInstance().getNewCache("ent.deltav.StoreCache");
	ICache mStoreMap = CacheFactory.getInstance().getNewCache("ent.deltav.StoreMap");
	ICache mStoreTypeMap = CacheFactory.getInstance().getNewCache("ent.deltav.StoreTypeMap");
	ICache mSecurityTypeMap = CacheFactory.getInstance().getNewCache("ent.deltav.SecurityTypeMap");

	/**
	 * Set on each init and kept afterwards; saveStore and removeStore edit this tree in place
	 * before saving it.
	 */
	IConfiguration mConfiguration = null;
	public static final String CONFIG_FLASHDAV = "com.renrevik.config.FlashDav";

	private StoreFactoryImpl() {
		super();
	}
	private static volatile StoreFactoryImpl mInstance = null;
	private static Object mLock = new Object();
	/**
	 * Double-checked locking: init runs on a local instance before it is assigned to the volatile
	 * field, so other threads never see a half-built factory.
	 */
	public static StoreFactoryImpl getInstance() {
		if (mInstance == null) {
			synchronized (mLock) {
				if (mInstance == null) {
					StoreFactoryImpl lInstance = new StoreFactoryImpl();
					lInstance.init(null);
					mInstance = lInstance;
				} else {
					return (mInstance);
				}
			}
		}

		return mInstance;
	}

	/**
	 * On a cache miss the whole configuration is reloaded once before giving up, so stores added
	 * to the file since the last load can still be found. Returns null for an unknown name,
	 * otherwise a clone.
	 */
	public synchronized IStore loadStore(String pStoreName) {
		IStore lRet = null;

		lRet = (IStore) mStoreCache.get(null, pStoreName);

		if (lRet == null) {
			init(null);
			lRet = (IStore) mStoreCache.get(null,pStoreName);
		}

		try {
			if (lRet != null)
				lRet = (IStore) lRet.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (lRet);
	}

	/**
	 * All four caches are cleared first. If no store types or no security types are defined, the
	 * method returns before filling anything, so every cache stays empty.
	 */
	protected synchronized void init(Object pArgs) {
		ConfigurationFactory lFact = ConfigurationFactory.getInstance();

		mConfiguration = lFact.loadConfiguration(CONFIG_FLASHDAV);

		IElement lNamespaceElement = mConfiguration.getRootElement();

		List lStores = null, lStoreTypeList = null, lSecurityTypeList = null;
		Iterator lStoreTypeIter = null;
		Iterator lSecurityTypeIter = null;
		Iterator lStoreIter = null;

		mSecurityTypeMap.clear();
		mStoreTypeMap.clear();
		mStoreMap.clear();
		mStoreCache.clear();

		lStores = lNamespaceElement.getElements("stores/store");
		lStoreTypeList = lNamespaceElement.getElements("types/storetypes/storetype");
		lSecurityTypeList = lNamespaceElement.getElements("types/securitytypes/securitytype");

		if ((lStoreTypeList == null) || (lStoreTypeList.size() == 0)) {
			sLog.error("--> No <storetype> elements are defined in the FlashDAV Configuration!");
			return;
		}

		if ((lSecurityTypeList == null) || (lSecurityTypeList.size() == 0)) {
			sLog.error("--> No <securitytype> elements are defined in the FlashDAV Configuration!");
			return;
		}

		// Store types
		lStoreTypeIter = lStoreTypeList.iterator();

		// Types must be in their maps before any store is built, because createStoreFromElem looks
		// them up by name.
		while (lStoreTypeIter.hasNext()) {
			IElement lElem = (IElement) lStoreTypeIter.next();

			IStoreType lStoreType = createStoreTypeFromElem(lElem);

			mStoreTypeMap.put(null,lStoreType.getName(), lStoreType);
		}

		// Security types
		lSecurityTypeIter = lSecurityTypeList.iterator();

		while (lSecurityTypeIter.hasNext()) {
			IElement lElem = (IElement) lSecurityTypeIter.next();

			ISecurityType lSecType = createSecurityTypeFromElem(lElem);

			mSecurityTypeMap.put(null,lSecType.getName(), lSecType);
		}

		// Stores, indexed by name and by mountpoint
		lStoreIter = lStores.iterator();
		IElement lStoreDef = null;
		IStore lStore = null;

		while (lStoreIter.hasNext()) {
			lStoreDef = (IElement) lStoreIter.next();
			lStore = createStoreFromElem(lStoreDef);

			// A null means the store class could not be created; that store is left out, and the
			// rest still load.
			if (lStore == null) {
				continue;
			}

			mStoreCache.put(null,lStore.getName(), lStore);
			// Two stores with the same mountpoint keep only the later one here, while both stay in
			// mStoreCache.
			mStoreMap.put(null,lStore.getMountpoint(), lStore);
		}
	}

	/**
	 * An unknown type name gives a null store type. The NullPointerException that follows is
	 * caught at the class-loading step, so the store is logged and skipped. Failures on the name,
	 * mountpoint or security element throw instead, which aborts the whole init.
	 */
	private IStore createStoreFromElem(IElement pStoreDef) {
		IStore lRet = null;
		IStoreCommandFactory lCommandFactory = null;
		Iterator lIter = null;
		IElement lParam = null;
		IStoreType lStoreType = null;

		try {
			lStoreType = (IStoreType) mStoreTypeMap.get(null,pStoreDef.getAttribute("type").getValue());
		} catch (Exception e) {
			e.printStackTrace();

			throw new RuntimeException("Trouble determining store type, where type=" + pStoreDef.getAttribute("type"));
		}

		try {
			// Both classes are created through their no-argument constructors. If only the factory
			// class fails, the store is still returned, but without a command factory.
			lRet = (IStore) Class.forName(lStoreType.getStoreClassName()).newInstance();
			lCommandFactory = (IStoreCommandFactory) Class.forName(lStoreType.getStoreFactoryClassName()).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (lRet == null) {
			sLog.error("--> Unable to create store [" + pStoreDef.getAttributeValue("name") + "], it is skipped.");
			return (null);
		}

		lRet.setStoreType(lStoreType);

		if ((lCommandFactory != null) && (lRet instanceof AbstractStore)) {
			((AbstractStore) lRet).setCommandFactory(lCommandFactory);
		}

		try {
			lRet.setName(pStoreDef.getAttributeValue("name"));
		} catch (Exception e) {
			e.printStackTrace();

			throw new RuntimeException("Unable to set mountpoint for store ["
				+ lRet.getName() + "].");
		}

		try {
			lRet.setMountpoint(pStoreDef.getElement("mountpoint").getValue());
		} catch (Exception e) {
			e.printStackTrace();

			throw new RuntimeException("Unable to set mountpoint for store ["
				+ lRet.getName() + "].");
		}

		// Store parameters are applied before the security type is set and before init, so init
		// sees the full configuration.
		lIter = pStoreDef.getElements("params/param").iterator();

		while (lIter.hasNext()) {
			lParam = (IElement) lIter.next();
			lRet.setParameter(lParam.getAttributeValue("name"), lParam.getAttributeValue("value"));
		}

		try {
			IElement lSecElem = pStoreDef.getElement("security");
			IAttribute lSecTypeAtt = lSecElem.getAttribute("type");
			// An unknown security type name is not an error at this point; null is passed to
			// setSecurityType.
			ISecurityType lSecType = (ISecurityType) mSecurityTypeMap.get(null,lSecTypeAtt.getValue());

			lRet.setSecurityType(lSecType);
		} catch (Exception e) {
			e.printStackTrace();

			throw new RuntimeException(
				"Can't find security provider class definition for store [" + lRet.getName() + "].");
		}

		// Security parameters are applied only when setting the security type produced a provider.
		if (lRet.getSecurityProvider() != null) {
			lIter = pStoreDef.getElements("security/params/param").iterator();

			while (lIter.hasNext()) {
				lParam = (IElement) lIter.next();
				lRet.getSecurityProvider().setParameter(lParam.getAttributeValue("name"), lParam.getAttributeValue("value"));
			}
		}

		lRet.init();

		return (lRet);
	}

	/**
	 * Each expected parameter is recorded as a "string" type, and its other details are left null.
	 * Expected parameters that share a name collapse into one entry.
	 */
	private IStoreType createStoreTypeFromElem(IElement pElem) {
		String lName = pElem.getAttributeValue("name");
		String lStoreClass = pElem.getElement("storeclass").getValue();
		String lFactoryClass = pElem.getElement("factoryclass").getValue();
		StoreTypeImpl lRetStoreType = new StoreTypeImpl(lName, lStoreClass, lFactoryClass);

		IElement lParamsElem = pElem.getElement("params");

		if (lParamsElem != null) {
			Iterator lParams = lParamsElem.getElements("expectedparam").iterator();

			while (lParams.hasNext()) {
				String lParamName = ((IElement) lParams.next()).getAttributeValue("name");


				lRetStoreType.addParameterType(new ParameterTypeImpl(lParamName, "string", null));
			}
		}

		return (lRetStoreType);
	}

	private ISecurityType createSecurityTypeFromElem(IElement pElem) {
		String lName = pElem.getAttributeValue("name");
		String lSecurityClass = pElem.getElement("securityclass").getValue();
		ISecurityType lRetSecType = new SecurityTypeImpl(lName, lSecurityClass);
		IElement lParamsElem = pElem.getElement("params");

		if (lParamsElem != null) {
			Iterator lParams = lParamsElem.getElements("expectedparam").iterator();

			while (lParams.hasNext()) {
				String lParamName = ((IElement) lParams.next()).getAttributeValue("name");

				lRetSecType.addParameterType(new ParameterTypeImpl(lParamName,"string",null));
			}
		}

		return (lRetSecType);
	}

	/**
	 * Builds the same element shape that createStoreFromElem reads (name and type attributes,
	 * mountpoint, params/param, security/params/param), so a saved store loads back the same way.
	 */
	private IElement createElementFromStore(IStore pStore) {
		IElement lRet = new ElementImpl("store");
		lRet.setAttribute("name", pStore.getName());
		lRet.setAttribute("type", pStore.getStoreType().getName());
		lRet.addElement("mountpoint", pStore.getMountpoint());

		IElement lParams = new ElementImpl("params");
		IElement lParam = null;
		Iterator lIter = pStore.getParameterNames();

		while (lIter.hasNext()) {
			String lKey = (String) lIter.next();

			lParam = new ElementImpl("param");
			lParam.setAttribute("name", lKey);
			lParam.setAttribute("value",pStore.getParameter(lKey));

			lParams.addElement(lParam);
		}

		lRet.addElement(lParams);

		IElement lSecurity = new ElementImpl("security");
		IElement lSecParams = new ElementImpl("params");
		lSecurity.setAttribute("type", pStore.getSecurityType().getName());

		// Needs a security provider; stores built without one cannot be written back this way.
		lIter = pStore.getSecurityProvider().getParameterNames();

		while (lIter.hasNext()) {
			String lKey = (String) lIter.next();

			lParam = new ElementImpl("param");
			lParam.setAttribute("name", lKey);
			lParam.setAttribute("value",pStore.getSecurityProvider().getParameter(lKey));

			lSecParams.addElement(lParam);
		}

		lSecurity.addElement(lSecParams);

		lRet.addElement(lSecurity);

		return (lRet);
	}

	/**
	 * Walks up the path until a mountpoint matches. Each level is tried as given and, if it has no
	 * trailing slash, with one added. For example "/docs/a/b" tries "/docs/a/b", "/docs/a/b/",
	 * then "/docs/a", and so on. Returns null when no ancestor matches.
	 */
	public synchronized IStore resolveStore(String pPath) {
		IStore lRet = null;
		String lPath = pPath;

		lPath = PathHelper.removeCommandFromStorePath(lPath);

		while (lPath != null) {
			lRet = (IStore) mStoreMap.get(null,PathHelper.normalize(lPath));

			if ((lRet == null) && !lPath.endsWith("/")) {
				lRet = (IStore) mStoreMap.get(null,PathHelper.normalize(lPath + "/"));
			}

			if (lRet != null) {
				break;
			}

			lPath = PathHelper.getParent(lPath);
		}

		try {
			lRet = (IStore) lRet.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (lRet);
	}

	/**
	 * Matching is a string prefix test on normalized paths. The store mounted exactly at pPath is
	 * excluded, so only stores strictly below it are returned. The cached instances are returned
	 * without cloning.
	 */
	public synchronized List findSubStores(String pPath) {
		List lRetList = new ArrayList();
		Iterator lIter = null;
		IStore lStore = null;

		lIter = mStoreMap.values().iterator();

		while (lIter.hasNext()) {
			lStore = (IStore) lIter.next();

			if (!lStore.getMountpoint().equals(PathHelper.normalize(pPath))
			    && lStore.getMountpoint().startsWith(PathHelper.normalize(pPath))) {
				// This store is mounted below pPath
				lRetList.add(lStore);
			}
		}

		return (lRetList);
	}

	public synchronized IStore resolveStoreFromUrl(String pUrl) {
		String lRelativeURL = null;
		Perl5Util lPerl = new Perl5Util();
		lRelativeURL = lPerl.substitute("s/(.*\\/flashdav)(.*)/$2/", pUrl);
		return resolveStore(lRelativeURL);
	}

	/**
	 * Reloads the configuration first, unlike loadAllStoreTypes and loadAllSecurityTypes. Stores
	 * are read from the mountpoint map, so only one store per mountpoint is listed.
	 */
	public synchronized List loadAllStores() {
		List lRet = new ArrayList();
		Object[] lSorted = null;
		Iterator lIter = null;

		init(null);

		lIter = mStoreMap.values().iterator();

		while (lIter.hasNext()) {
			try {
				lRet.add(((IStore) lIter.next()).clone());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return (lRet);
	}

	/**
	 * Same pattern as loadStore: one reload on a miss, then a clone.
	 */
	public synchronized IStoreType loadStoreType(String pTypeName) {
		IStoreType lRet = null;

		lRet = (IStoreType) mStoreTypeMap.get(null,pTypeName);

		if (lRet == null) {
			init(null);
			lRet = (IStoreType) mStoreTypeMap.get(null, pTypeName);
		}

		try {
			lRet = (IStoreType) lRet.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (lRet);
	}

	/**
	 * Works on the in-memory configuration loaded by init, then writes it back. The caches are then
	 * rebuilt from the updated configuration.
	 */
	public synchronized void saveStore(IStore pStore) {
		IStore lPrevStore = null;
		IElement lStoreElem = null;
		// Fails if init has never loaded a configuration or if it has no "stores" element.
		IElement lStoresElem = mConfiguration.getRootElement().getElement("stores");

		lStoreElem = createElementFromStore(pStore);

		// Any existing element with the same name is dropped, so saving a store replaces it rather
		// than adding a duplicate.
		List lStoreElems = lStoresElem.getElements("store");

		// If necessary then delete any same-named <store></store> elements in Stores list
		if (lStoreElems != null) {
			Iterator lIter = lStoreElems.iterator();
			IElement lElem = null;

			while (lIter.hasNext()) {
				lElem = (IElement) lIter.next();

				if (lElem.getAttribute("name") == null) {
					continue;
				}

				if ((lElem.getAttribute("name").getValue() == null)) {
					continue;
				}

				if (lElem.getAttribute("name").getValue().equals(pStore.getName())) {
					lStoresElem.removeElement(lElem);
				}
			}
		}

		// Remove previous from cache
		lPrevStore = (IStore) mStoreCache.remove(null,pStore.getName());

		if (lPrevStore != null) {
			mStoreMap.remove(null, lPrevStore.getMountpoint());
		}

		// Add store element to stores element
		lStoresElem.addElement(lStoreElem);

		// Save configuration
		ConfigurationFactory.getInstance().saveConfiguration(mConfiguration);

		// The rebuild re-reads the saved file, so the caches reflect exactly what was written.
		init(null);
	}

	public synchronized void saveStoreType(IStoreType pType) {
	}

	/**
	 * Same pattern as loadStore: one reload on a miss, then a clone.
	 */
	public synchronized ISecurityType loadSecurityType(String pTypeName) {
		ISecurityType lRet = null;

		lRet = (ISecurityType) mSecurityTypeMap.get(null,pTypeName);

		if (lRet == null) {
			init(null);
			lRet = (ISecurityType) mSecurityTypeMap.get(null, pTypeName);
		}

		try {
			lRet = (ISecurityType) lRet.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (lRet);
	}

	public synchronized void saveSecurityType(ISecurityType pType) {
	}

	/**
	 * Reads the current caches without reloading.
	 */
	public synchronized List loadAllSecurityTypes() {
		List lRet = new ArrayList();
		Iterator lIter = null;

		lIter = mSecurityTypeMap.values().iterator();

		while (lIter.hasNext()) {
			try {
				lRet.add(((ISecurityType) lIter.next()).clone());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return (lRet);
	}

	public synchronized List loadAllStoreTypes() {
		List lRet = new ArrayList();
		Iterator lIter = null;

		lIter = mStoreTypeMap.values().iterator();

		while (lIter.hasNext()) {
			try {
				lRet.add(((IStoreType) lIter.next()).clone());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return (lRet);
	}

	public synchronized void removeSecurityType(String pSecurityTypeName) {
	}

	/**
	 * Throws when no store elements exist. The configuration is saved before the caches are
	 * updated. The mountpoint entry is removed only when the store was cached.
	 */
	public synchronized void removeStore(String pStoreName) {
		IElement lStoresElem = mConfiguration.getRootElement().getElement("stores");
		List lStores = lStoresElem.getElements("store");

		if ((lStores == null) || (lStores.size() == 0)) {
			throw new RuntimeException("A store named [" + pStoreName + "] was not found and therefor can't be deleted.");
		}

		Iterator lIter = lStores.iterator();
		IElement lElem = null;

		while (lIter.hasNext()) {
			lElem = (IElement) lIter.next();

			if (lElem.getAttribute("name") == null) {
				continue;
			}

			if (lElem.getAttribute("name").getValue() == null) {
				continue;
			}

			// Removes every element with this name. A name with no match is not reported and still
			// causes a save.
			if (lElem.getAttribute("name").getValue().equals(pStoreName)) {
				lStoresElem.removeElement(lElem);
			}
		}

		ConfigurationFactory.getInstance().saveConfiguration(mConfiguration);

		IStore lStore = (IStore) mStoreCache.remove(null,pStoreName);

		if (lStore != null) {
			mStoreMap.remove(null,lStore.getMountpoint());
		}
	}

	public synchronized void removeStoreType(String pStoreTypeName) {
	}
}
