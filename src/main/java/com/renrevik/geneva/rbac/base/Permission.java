package com.renrevik.geneva.rbac.base;

import com.renrevik.geneva.rbac.base.sandbox.ISandbox;

import java.util.Iterator;

/**
 * <P>An Permission not only has a value but also a title defined by a PermissionType.
 * The PermissionType define the context for an Access Permission.</p>
 *
 */
public class Permission extends PersistentBase
{
	//
	//  CONSTANTS
	//
	
    /**
     * Used as the default value of an Permission if never explicitly
     * specified by the user and defers or lets other permission values decide
     * what the effective value will be.  Any parent permissions of the same
     * PermisisonType decide what the value will be.
     */
    public final static int VALUE_INHERIT = 10;
    
    /**
     * Indicates that the user, or any of the user's group or parent roles
     * does not have the Access Permission.
     */
    public final static int VALUE_DENY = 20;
    
    /**
     * Used when the user, or any of the user's User Group or parent role has
     * access to the Access Permission.
     */
    public final static int VALUE_GRANT = 30;
    
    /**
     * Indicates that the user does NOT have the Access Permission and furthermore
     * denial is forced by the user directly or ANY of his or her parent roles 
     * meaning a User Group or inherited role Access Permission.
     */
    public final static int VALUE_OVERRIDE_DENY = 40;


	//
	//  MEMBERS
	//
    
    /**
     * The type of this permission.
     */
    protected PermissionType mType = null; 
    
    /**
     * Defines the value of a specific Access Permission belonging to a role.
     */
    protected int mValue = VALUE_INHERIT;
    
    /**
     * The Role this permission belongs to.
     */
    protected Role mRole = null;
    
    protected Permission()
    {   
    }
    
    /**
     * A sandbox and a resolved type are required; the value is stored unchecked.
     */
    public Permission(ISandbox pSandbox, PermissionType pType, int pValue)
    {
        if (pType == null)
            throw new IllegalArgumentException("Unknown PermissionType: '" + pType + "'");
        if (pSandbox == null)
            throw new IllegalArgumentException("Must specify a sandbox: '" + pSandbox + "'");
        mSandbox = pSandbox;
        mType = pType;
        mValue= pValue;
    }
    
    /**
     * The type is resolved by name in the sandbox; an unknown name yields a null type, which the
     * delegated constructor rejects.
     */
    public Permission(ISandbox pSandbox, String pPermissionTypeStr, int pValue)
    {
        this(pSandbox, pSandbox.getPermissionType(pPermissionTypeStr), pValue);
    }
	
    public PermissionType getType()
    {
        return mType;
    }
    
    /**
     * mOverride makes isModifiable return true for the nested setter call, so internal loading
     * bypasses the role's modifiable state.
     */
    protected void _setType(String pType)
    {
        mOverride = true;
        try { setType(pType); } finally { mOverride = false; }
    }
    
    /**
     * Fails with NoSuchPermissionTypeException if the sandbox has no type of that name; mType is
     * left unchanged.
     */
    public void setType(String pType)
    {
        if (!isModifiable())
            throw new NotModifiableException("Can't set the type of an " +
                                             "unmodifiable Permission.");        
        
        PermissionType lType = null;
        
        lType  = mSandbox.getPermissionType(pType);    
        if (lType  == null)
            throw new NoSuchPermissionTypeException("Can't find PermissionType [" + pType + "]");
        mType = lType;
        markModified(true);
    }
    
    public int getValue()
    {
        return mValue;
    }
    
    protected void _setValue(int pValue)
    {
        mOverride = true;
        setValue(pValue);
        mOverride = false;
    }
    
    public void setValue(int pValue)
    {
        if (!isModifiable())
            throw new NotModifiableException("Can't set the value of an " +
                                             "unmodifiable Permission.");        

        // Any int is accepted, but the evaluation engine only recognises VALUE_INHERIT,
        // VALUE_DENY, VALUE_GRANT and VALUE_OVERRIDE_DENY.
        mValue = pValue;
        markModified(true);

    }

    public Role getRole()
    {
        return mRole;
    }
    
    protected void _setRole(Role pRole)
    {
        mOverride = true;
        setRole(pRole);
        mOverride = false;
    }
    
    public void setRole(Role pParentRole)
    {
        if (!isModifiable())
            throw new NotModifiableException("Can't set the Role of an " +
                                             "unmodifiable Permission.");        

        mRole = pParentRole;
        markModified(true);
    }
    
    /**
     * 
     * @param pContRole - The Role the cloned permission belongs to
     * @return the cloned permission
     */
    protected Permission clone(Role pContRole)
    {
        Permission lPerm = null;
        try{ lPerm = (Permission) super.clone(); }catch(CloneNotSupportedException e){ lPerm = new Permission(); }
        lPerm.mIsClone = true;
        lPerm.mRole = pContRole;
        lPerm.mValue = mValue;
        lPerm.mType = mType;
        return lPerm;
    }
   
    /**
     * Built by type name in the target sandbox, so the type resolves there; the id and modified
     * flag are carried over.
     */
    public Permission clone(ISandbox pNewSandbox)
    {
        Permission lPerm = null;
             
        Permission lNewPerm            = null;
        
            lPerm = pNewSandbox.createPermission(mType.getName(), mValue);
            lPerm.mIsClone = true;
            lPerm.setId(mId);
            lPerm.setModified(mModified);
        
        return lPerm;

    }

    /**
     * Setting the flag also marks the owning role modified; clearing it leaves the role untouched.
     */
    protected void markModified(boolean pMod)
    {
        mModified = pMod;
        if (pMod && mRole != null)
            mRole.setModified(pMod);
    }

    /**
     * Needs an attached role with a context and a type; the key names all three levels.
     */
    public String getLockKey()
    {
        return "Permission: " + 
                 "[RoleContext=" + mRole.getRoleContext().getName() + "]" +
                 ":[RoleType=" + mRole.getType().getName() + "]" +              
                 ":[PermissionType=" + mType.getName() + "]"; 
    }

    public IPersistable getCommittableRoot()
    {
        return this;
    }

    /**
     * A detached permission is always modifiable; an attached one follows its role.
     */
    public boolean isModifiable()
    {
        if (mRole == null || mOverride)
            return true;
        
        return (mRole != null && mRole.isModifiable());
    }

    public IPersistable getCommittableParent()
    {
        return null;
    }

    /**
     * Returns null, not an empty iterator, so callers must check before iterating.
     */
    public Iterator getDeletableChildren()
    {
        return null;
    }
}
