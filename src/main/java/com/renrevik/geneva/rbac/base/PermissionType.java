package com.renrevik.geneva.rbac.base;

import com.renrevik.geneva.rbac.base.sandbox.ISandbox;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The <code>PermissionType</code> object defines a named permission which can be 
 * attached to a <code>Role</code>.  The <code>PermissionType</code> is used to 
 * determine the set of displayed permissions when attaching permissions to a 
 * <code>Role</code>.
 * 
 */
public class PermissionType extends PersistentBase
        implements IPermissionType
{
    /**
     * Specifies the <code>PermissionType</code> status with a value of <code>Active</code>.
     */
    public static int ACTIVE = 0;
    
    /**
     * Specifies the <code>PermissionType</code> status with a value of <code>Inactive</code>.
     */
    public static int INACTIVE = 10;
 
    //
    //  MEMBERS
    //
	
    /**
     * The current state of the <code>PermissionType</code>.
     */
    protected int mStatus = ACTIVE;
    
    /**
     * The unique name of the <code>PermissionType</code>.
     */
    protected String mName = null;

    /**
     * A free-form description of the <code>PermissionType</code>.
     */
    protected String mDesc = null;
    
    /**
     * A value description of the the cardiality of this <code>PermissionType</code>
     */
    
    protected int mCardinality = -1;
  
    /**
     * Creates an unnamed instance of <code>PermissionType</code>.
     * 
     * @param pSandbox The modification context in which this <code>PermissionType</code> exists.
     */
    protected PermissionType(ISandbox pSandbox) 
    {
        // Leaves the name null; the public constructors require one.
        super(pSandbox);
    }

	/**
     * Creates a new instance of <code>PermissionType</code>.
     * 
     * @param pSandbox The modification context in which this <code>PermissionType</code> exists.
	 * @param pName A String specifying the name of the <code>PermissionType</code>
	 * 
	 */
	public PermissionType(ISandbox pSandbox, String pName) 
	{
        this(pSandbox, pName, null); 
	}
	
	/**
     * Creates a new instance of <code>PermissionType</code>.
     * 
     * @param pSandbox The modification context in which this <code>PermissionType</code> exists.
     * @param pName A String specifying the name of the <code>PermissionType</code>
     * @param pDesc A String specifying the description of the <code>PermissionType</code>
	 * 
	 */
	public PermissionType(ISandbox pSandbox, String pName, String pDesc) 
	{
        // A name is required; the description may be null.
        super(pSandbox);
		if (pName == null)
			throw new IllegalArgumentException("pName can not be null");

		mName = pName;
		mDesc = pDesc;
	}
	
	
	public String getName()
    {
        return mName;
    }
    
	/**
	 * mOverride lets isModifiable pass for this one nested setter call, so internal loading
	 * ignores the modifiable state.
	 */
	protected void _setName(String pName)
    {
        mOverride = true;
        setName(pName);
        mOverride = false;
    }
    
    public void setName(String pName)
    {
        if (!isModifiable())
            throw new NotModifiableException("Can't set the name of an " +
                                             "unmodifiable PermissionType.");        
        
        mName = pName;
        markModified(true);
    }
    
	public int getStatus()
    {
        return mStatus;
    }
    
    /**
     * Internal method for setting the status of this <code>PermissionType</code>.  This
     * method bypasses modification status exceptions.
     *  
     *  @param pStatus The status of this permission type.
     */
    protected void _setStatus(int pStatus) 
    {
        mOverride = true;
        setStatus(pStatus);
        mOverride = false;
    }
    
    public void setStatus(int pStatus) 
    {
        if (!isModifiable())
            throw new NotModifiableException("Can't set the status of an " +
                                             "unmodifiable PermissionType.");        

        mStatus = pStatus;
        markModified(true);
    }
    
    public int getCardinality()
    {
        return mCardinality;
    }
    
    protected void _setCardinality(int cardinality)
    {
        mOverride = true;
        setCardinality(cardinality);
        mOverride = false;
    }
    
    /**
     * The default of -1 stays until a value is set; the setter does no range check.
     */
    public void setCardinality(int cardinality)
    {
        if (!isModifiable())
            throw new NotModifiableException("Can't set the cardinality of an " +
                                             "unmodifiable PermissionType.");        
        
        mCardinality = cardinality;
        markModified(true);
    }
        

	public String getDesc()
    {
        return mDesc;
    }
    
	protected void _setDesc(String pDesc)
    {
        mOverride = true;
        setDesc(pDesc);
        mOverride = false;
    }
    
    public void setDesc(String pDesc)
    {
        if (!isModifiable())
            throw new NotModifiableException("Can't set the description of an " +
                                             "unmodifiable PermissionType.");        

        mDesc = pDesc;
        markModified(true);
    }
    
    /**
     * Created by name in the target sandbox and then filled through the public setters, so the new
     * type must be modifiable there. The id and modified flag come from the source.
     */
    public Object clone(ISandbox pNewSandbox)
    {
        PermissionType lType = pNewSandbox.createPermissionType(getName());
        lType.mIsClone = true;
        lType.setCardinality(getCardinality());
        lType.setDesc(getDesc());
        lType.setId(getId());
        lType.setModified(isModified());
        lType.setStatus(getStatus());   
        return lType;
    }

    /**
     * The lock is keyed by name alone, so renaming a type changes which lock it takes.
     */
    public String getLockKey()
    {
        return "PermissionType: [name=" + getName() + "]";
    }

    public IPersistable getCommittableRoot()
    {
        return this;
    }

    public IPersistable getCommittableParent()
    {
        return null;
    }

    /**
     * Permission types have no deletable children; this returns an empty iterator rather than
     * null.
     */
    public Iterator getDeletableChildren()
    {
        return (new ArrayList()).iterator();
    }

}
