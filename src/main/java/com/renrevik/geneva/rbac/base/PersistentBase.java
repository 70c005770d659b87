package com.renrevik.geneva.rbac.base;

import com.renrevik.geneva.rbac.base.lock.ILockable;
import com.renrevik.geneva.rbac.base.sandbox.ISandbox;

/**
 * This classes purpose is to facilitate the persistence functions found with in the
 * <code>IPersistable</code>. The resolution is general because the object needs very little
 * intimate knowledge of the object other than the data associated with it.
 *
 * This class is also used to control the mutable state of an object. By default the object is not
 * modifiable; it becomes modifiable when it is a clone or while its override flag is set.
 */
public abstract class PersistentBase implements IPersistable, ILockable {

    /**
     * Sentinel that identifies whether the object needs to be marked modified
     * in the persist store or if it is clean.
     */
    protected boolean mModified = false;

    /**
     * Owning sandbox containing state objects associated with this one.
     */
    protected ISandbox mSandbox = null;

    /** The id of this persistable */
    protected long mId = 0;

    /**
     * Sentinel that identifies whether the object is persisted or not.
     */
    protected boolean mTransient = false;

    /**
     * Flag identifying whether or not this persistable is a clone. Only clones are
     * modifiable, so new and updated objects are worked on as clones and handed
     * to the persistence engine to be saved.
     */
    protected boolean mIsClone = false;

    /** 
     * Temporarily allows modification of an instance that is not a clone,
     * e.g. while its id is being set.
     */
    protected boolean mOverride = false;
    
    /** A clone of a IPersistable always needs a reference point to it's original copy. */
    protected Object mOriginal = null;


    /**
     * Constructor that takes in a reference to the parent <code>ISandbox</code>.
     * @param pSandbox
     */
    public PersistentBase(ISandbox pSandbox) {
        mSandbox  = pSandbox;
    }

    /**
     * Standard protected constructor.
     */
    protected PersistentBase() {
    }

	public long getId() {
		return mId;
	}

	/**
	 * Sets the id on this persistable.  Temporarily overrides the modifiability status
	 * of this persistable while setting the id. 
	 * @param pId
	 */
	protected void _setId(long pId) {
		// setId cannot throw while mOverride is true, so the flag is always reset afterwards.
		mOverride = true;
		setId(pId);
		mOverride = false;		
	}
	
	/**
	 * Sets the id on this persistable.
	 * Throws a NotModifiableException if this persistable is not modifiable.
	 * @param pId
	 */
	public void setId(long pId) {
		if(!isModifiable())
		{
			throw new NotModifiableException("Can't set the id of an unmodifiable [" + this.getClass().getName() + "].");
		}
		mId = pId;
		// Setting an id always marks the object dirty, even through _setId, so loaders must clear
		// the flag afterwards.
		markModified(true);
	}

	/**
	 *
	 * @see com.renrevik.geneva.rbac.base.IPersistable#isTransient()
	 */
    public boolean isTransient() {
        return mTransient;
    }

	/**
	 *
	 * @see com.renrevik.geneva.rbac.base.IPersistable#setTransient(boolean)
	 */
    public void setTransient(boolean pTrans) {
        mTransient = pTrans;
    }

   	/**
   	 * @see com.renrevik.geneva.rbac.base.IPersistable#isModifiable()
   	 */
    public boolean isModifiable() {
    	// Only clones, or an instance inside an override window, are modifiable; plain cached
    	// instances are read-only.
    	if(!mIsClone && !mOverride)
    	{
    		return false;
    	}
    	else 
    	{
    		return true;
    	}
    }

	/**
	 * Determine whether the internal state of the IPersistable has been invalidated (modified) or is still considered
	 * clean.
	 * @return Whether this IPersistable is dirty or not
	 * @see com.renrevik.geneva.rbac.base.IPersistable#setModified(boolean)
	 */
	public boolean isModified() {
		return this.mModified;
	}

	/**
	 *
	 * @see com.renrevik.geneva.rbac.base.IPersistable#setModified(boolean)
	 */
	public void setModified(boolean pModified) {
		// Unlike setId, this has no modifiability check, so any instance can be marked clean or
		// dirty.
		markModified(pModified);
	}
	    
	/**
	 * Clones this object.  marks the clone as isClone = true, keeps reference
	 * to original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies the fields as they are, including mModified, mId and mSandbox;
		// referenced objects are shared, not copied.
		IPersistable lPers = (IPersistable) super.clone();
		lPers.setClone(true);
		// The original is always the object cloned, so cloning a clone makes that first clone the
		// original.
		lPers.setOriginal(this);
		return lPers;
	}

	/* (non-Javadoc)
	 * @see com.renrevik.geneva.rbac.base.IPersistable#getOriginal()
	 */
	public Object getOriginal() {
		return mOriginal;
	}
	
	/* (non-Javadoc)
	 * @see com.renrevik.geneva.rbac.base.IPersistable#isClone()
	 */
	public boolean isClone() {
		return mIsClone;
	}

	/**
	 * Set this objects internal clone state.
	 */	
	public void setClone(boolean pIsClone) {
		mIsClone = pIsClone;
	}

	/**
	 * Set this persistable object's state shadow.
	 */
	public void setOriginal(Object pOrig) {
		mOriginal = pOrig;
	}
	
	/**
	 * @return Returns the sandbox.
	 */
	public ISandbox getSandbox()
	{
		return mSandbox;
	}
    
	/**
	 * Sets the internal flag indicating whether or not this IPersistable has been modified.
	 * @param pMod
	 */
	protected void markModified(boolean pMod)
	{
		mModified = pMod;
	}
	
	public void setSandbox(ISandbox pSandbox) {
		mSandbox = pSandbox;
	}
}
