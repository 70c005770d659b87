/*
 * Supplies defaults for a store that has none configured: a blank mountpoint and name, the first
 * suitable loaded store type and the first loaded security type, each stored through the
 * superclass setters so later calls reuse it.
 */
package com.renrevik.enterprise.deltav.store;

import java.util.Date;
import java.util.Iterator;

public class EmptyStore extends AbstractStore {

	public String getMountpoint() {
		String mp = super.getMountpoint();
		if (mp == null) {
			mp = "";
			super.setMountpoint(mp);
		}
		return mp;
	}

	public String getName() {
		String name = super.getName();
		if (name == null) {
			name = "";
			super.setName(name);
		}
		return name;
	}

	public IStoreType getStoreType() {
		IStoreType storetype = super.getStoreType();
		if (storetype != null) {
			return storetype;
		}
		// Takes the first type, in the order the factory lists them, that is not the mountpoint
		// marker; if none qualifies, nothing is cached and null is returned.
		Iterator i = StoreFactoryImpl.getInstance().loadAllStoreTypes().iterator();
		while (i.hasNext()) {
			storetype = (IStoreType)i.next();
			if (!storetype.getName().equals(IStoreFactory.MOUNTPOINT_STORETYPE)) {
				super.setStoreType(storetype);
				return storetype;
			}
		}
		
		return null;
	}
	public ISecurityType getSecurityType() {
		ISecurityType securitytype = super.getSecurityType();
		if (securitytype != null) {
			return mSecurityType;
		}
		// An empty security type list makes get(0) throw.
		securitytype = (ISecurityType)StoreFactoryImpl.getInstance().loadAllSecurityTypes().get(0);
		super.setSecurityType(securitytype);
		return securitytype;
		
	}
	public void setUpdatedDate(Date pDate) {
	}
	public Date getUpdatedDate() {
		return null; //we dont do updated/created dates on an empty store
	}
	
	public String getDisplayName() {
		return super.getName();
	}
}
