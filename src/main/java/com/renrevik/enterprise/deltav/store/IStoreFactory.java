package com.renrevik.enterprise.deltav.store;

import java.util.List;

/**
 * Define the base methods of a factory
 * that would be responsible for creating
 * and returning the store objects used by
 * delta-v.
 */
public interface IStoreFactory {
	/**
	 * a string to symbolize the name of the
	 * mountpoint store type.  A mountpoint store
	 * type is a place-marker to allow addition/removal
	 * of additional stores from the ui without using
	 * an implemented store.
	 */
	public static final String MOUNTPOINT_STORETYPE = "NOT_VERSIONED_MOUNTPOINT";

	/**
	 * Get an instance of the store defined by
	 * the store name passed in.  If no store with
	 * the name given is found a null object is returned.
	 * @param pName The name of the store to find
	 * @return The store instance matching the name passed in or null if not found
	 */
	public IStore loadStore(String pName);
	/**
	 * Get an instance of the store mounted at
	 * the path passed in or at its nearest parent.  If no store
	 * is mounted there a null object is returned.
	 * @param pPath The path of the resource whose store is to be found
	 * @return The store instance mounted at the path passed in or null if not found
	 */
	public IStore resolveStore(String pPath);

	/**
	 * Save the definition of a given store.  This
	 * should be idempotent  to the round trip load/modify/save.
	 * In other words,   load then save should
	 * leave the underlying data store retaining
	 * the same state as it started.
	 * @param pStore The store to be written to
	 * the persisted mechanism.
	 */
	public void saveStore(IStore pStore);


	/**
	 * Obtain the definition of the store type
	 * by name.  If there is not a store type
	 * for the name given, null is returned.
	 * @param pName The name of the store type to obtain
	 * @return The store type that matches the name passed in
	 */
	public IStoreType loadStoreType(String pName);

	/**
	 * Save the store type to the persistence framework.
	 * @param pStoreType The store type to save
	 */
	public void saveStoreType(IStoreType pStoreType);

	/**
	 * Get the instance defined of a security type.
	 * @param pName The securty type name
	 * @return The security type that matches the name given to
	 * this method.
	 */
	public ISecurityType loadSecurityType(String pName);

	/**
	 * Save the security type.  Note that saving a new instance
	 * with a pre-existing name will overwrite any previously
	 * saved id.  Care should be taken when using the name
	 * value for security types.
	 * @param pSecurityType The security type to save
	 */
	public void saveSecurityType(ISecurityType pSecurityType);

	/**
	 * Find all stores within the defined scope.
	 * The scope is specified as a url to find all
	 * mountpoints that are contained witin.
	 * @param pUrl The scope to match against
	 * @return A list of the stores that have a mountpoint
	 * that is contained within the url passed in.
	 */
	public List findSubStores(String pUrl);

	/**
	 * Looks up a store from a URL rather than from a store name. findSubStores gives the stores
	 * whose mountpoints lie within a URL. Note that this interface's MOUNTPOINT_STORETYPE,
	 * "NOT_VERSIONED_MOUNTPOINT", is not the same string as IStoreType.MOUNTPOINT_STORETYPE,
	 * "mountpoint". EmptyStore compares against this one.
	 */
	public IStore resolveStoreFromUrl(String pUrl);

	/**
	 * Load all the stores that are available for this store factory.
	 * @return A list of IStore objects hydrated and available for
	 * use from the store factory.
	 */
	public List loadAllStores();

	/**
	 * Loads all of the current store types that this
	 * factory knows about.
	 * @return A list of IStoreType objects.
	 */
	public List loadAllStoreTypes();

	/**
	 * Load all the security types that are avaialbe for this store factory.
	 * @return A list of ISecurityType objects hydrated and available for
	 * use with the store factory.
	 */
	public List loadAllSecurityTypes();

	/**
	 * Remove a store from persistence
	 * @param pName The name of the store to be deleted.
	 */
	public void removeStore(String pName);

	/**
	 * remove a store type from persistence
	 * @param pName The name of the store type to be deleted
	 */
	public void removeStoreType(String pName);

	/**
	 * remove a security type from persistence
	 * @param pName The name of the security type to be removed.
	 */
	public void removeSecurityType(String pName);

}
