package com.renrevik.geneva.rbac.base;

import java.util.Iterator;

public interface IPersistable extends IModifiable
{
	/**
	 * Method getId.
	 * @return long
	 */
	public long getId();
	
	/**
	 * Method setId.
	 * @param lId
	 */
	public void setId(long lId);
	
	/**
	 * @return whether the object is transient
	 */
	public boolean isTransient();

	/**
	 * @param pTransient
	 */
	public void setTransient(boolean pTransient);  
	
	public boolean isClone();
	
	public void setClone(boolean pClone);
	
	public Object getOriginal();
	
	public void setOriginal(Object pOriginal);
	
	public IPersistable getCommittableRoot();
	
	public IPersistable getCommittableParent();
	
	public Iterator getDeletableChildren();
}
