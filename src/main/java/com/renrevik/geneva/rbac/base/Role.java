package com.renrevik.geneva.rbac.base;

import com.renrevik.geneva.rbac.base.sandbox.ISandbox;
import com.renrevik.geneva.rbac.base.sandbox.SandboxMap;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents an assignable role for a {@link com.renrevik.geneva.rbac.base.RoleHolder RoleHolder}. 
 * The permissions map returned by {@link #getPermissions()} is <code>unmodifiable</code>.
 *
 */
public class Role extends PersistentBase
{
    /**
     * These are the values for mStatus, but setStatus accepts any int, not only these two.
     */
    public static int ACTIVE = 0;
    public static int INACTIVE = 10;
    
    /** 
     * Constant property for EQUAL Role matching.
     * @see #doesRelateToRoleHolder(IRoleHolder) */
    public static final int EQ = 1;
    
    /** 
     * Constant property for NOT Role matching.
     * @see #doesRelateToRoleHolder(IRoleHolder) */
    public static final int NOT = 2;
    
    /** 
     * Constant property for EXTENDS Role matching.
     * @see #doesRelateToRoleHolder(IRoleHolder) */
    public static final int EXT = 4;
    
    /** 
     * Constant property for NOT EXTENDS Role matching.
     * @see #doesRelateToRoleHolder(IRoleHolder) */
    public static final int NOT_EXT = 8;
    
    /** 
     * Constant property for ANCESTOR Role matching.
     * @see #doesRelateToRoleHolder(IRoleHolder) */
    public static final int ANC = 22;
    
    /** The {@link com.renrevik.geneva.rbac.base.RoleType RoleType} this Role represents 
     * @vsi pattribute
     * @vsi type="RoleType"
     **/
    protected RoleType mType = null;

	/** Map of {@link com.renrevik.geneva.rbac.base.Permission Permissions}
	 * @vsi pattribute
	 * @vsi type="Map"
	 **/
	protected Map mPermissions = new SandboxMap();

    /** Status (ACTIVE or INACTIVE)
     * @vsi pattribute
     * @vsi type="int"
     **/
    protected int mStatus = Role.ACTIVE;

    /** RoleContext for this Role
     * @vsi pattribute
     * @vsi type="RoleContext"
     **/
    protected RoleContext mRoleContext = null;

	/** Description of this Role 
	 * @vsi type="String"
	 * @vsi pattribute 
	 */
	protected String mDesc = null;
    
	/**
	 * Defaults to EQ; the three-argument public constructor leaves it at this value.
	 */
	protected int mOperatorType = EQ;
	

	
    /**
     * No-argument constructor.
     */
    protected Role()
    {
    }
	/**
	 * Constructor, pass a {@link com.renrevik.geneva.rbac.base.RoleContext} and a {@link com.renrevik.geneva.rbac.base.Sandbox}
	 * for the Role to play in.
	 * 
	 * @param pSandbox the {@link com.renrevik.geneva.rbac.base.Sandbox} in which this operation will take place
     * @param pType the name of a preinitialized {@link com.renrevik.geneva.rbac.base.RoleType RoleType}
     * @param pContext the {@link com.renrevik.geneva.rbac.base.RoleContext RoleContext}
	 * @param pOp defines the match type. must be one of {@link #EQ}, {@link #ANC}, {@link #EXT},{@link #NOT},{@link #NOT_EXT}
	 * @throws NoSuchRoleTypeException if the pType does not represent an existing RoleType (Nomenclature).
	 */
 	protected Role(ISandbox pSandbox, String pType, RoleContext pContext, int pOp)
    {
 		super(pSandbox);
 		
        if(pType == null)
        {
            throw new IllegalArgumentException("pRoleType cannot be null");
        }

        if(pContext == null)
        {
            throw new IllegalArgumentException("pContext cannot be null");
        }

        RoleType lType = null;
        
        lType = mSandbox.getRoleType(pType);
        if(lType == null)
        {
            throw new NoSuchRoleTypeException("Can't set RoleType to [" + pType + "]");
        }
        else
        {
            mType = lType;
        }

        mRoleContext = pContext;
		// pOp is stored without a range check. A value other than the five operator constants
		// makes doesRelateToRoleHolder always return false.
		mOperatorType = pOp;
    }

	/**
	 * Constructor, pass the name of a {@link com.renrevik.geneva.rbac.base.RoleContext} and a {@link com.renrevik.geneva.rbac.base.Sandbox}
	 * for the Role to play in.
	 * 
	 * @param pSandbox the {@link com.renrevik.geneva.rbac.base.Sandbox} in which this operation will take place
     * @param pType the name of a preinitialized {@link com.renrevik.geneva.rbac.base.RoleType RoleType}
     * @param pContext the name of the {@link com.renrevik.geneva.rbac.base.RoleContext RoleContext}
	 * @throws NoSuchRoleTypeException if the pType does not represent an existing RoleType (Nomenclature).
     * @throws NoSuchRoleContextException if the pContext does not represent an existing RoleContext
	 */
 	public Role(ISandbox pSandbox, String pType, String pContext)
    {
 		super(pSandbox);
 		
        if(pType == null)
        {
            throw new IllegalArgumentException("pRoleType cannot be null");
        }

        if(pContext == null)
        {
            throw new IllegalArgumentException("pContext cannot be null");
        }

        RoleType lType = null;
        RoleContext lCntx = null;
        
        lType = mSandbox.getRoleType(pType);
        if(lType == null)
        {
            throw new NoSuchRoleTypeException("Can't set RoleType to [" + pType + "]");
        }
        else
        {
            mType = lType;
        }

        // The RoleType is resolved before the RoleContext, so when both names are unknown,
        // NoSuchRoleTypeException is the one thrown.
        lCntx = mSandbox.getRoleContext(pContext);
        if(lCntx == null)
        {
            throw new NoSuchRoleContextException("Can't set RoleContext to [" + pContext + "]");
        }
        else
        {
            mRoleContext = lCntx;
        }
    }
    
    /**
     * Constructor which also takes an operator
     * @param pSandbox
     * @param pType
     * @param pContext
     * @param pOperator
     * @throws NoSuchRoleTypeException if the pType does not represent an existing RoleType (Nomenclature).
     * @throws NoSuchRoleContextException if the pContext does not represent an existing RoleContext
     * @throws IllegalArgumentException if pType or pContext are null
     */
    public Role(ISandbox pSandbox, String pType, String pContext, int pOperator) {
    	this(pSandbox, pType, pContext);
    	// Set after the delegated constructor, so its null checks and lookups run first. The
    	// operator itself is not checked.
    	this.mOperatorType = pOperator;
    }

	/**
	 * Returns an unmodifiable <code>Map</code> of {@link com.renrevik.geneva.rbac.base.Permission Permissions} associated with this Role.
     * @return an unmodifiable <code>Map</code> of {@link com.renrevik.geneva.rbac.base.Permission Permissions} associated with this Role
	 */
	public Map getPermissions()
	{
		// make sure we can't be tampered with.
		return(Collections.unmodifiableMap(mPermissions));
	}
    
	/**
	 * GetterFunc
	 * @return the internal map representation of the Permission persistent fields
	 */
	protected SandboxMap getPermissionsSandboxMap()
	{
		// The cast relies on mPermissions currently holding a SandboxMap.
		return((SandboxMap)mPermissions);
	}

    /**
     * Returns a Permission with the given type or null.
     * @param pPermissionTypeName the name of the permission type
     * @return Returns a Permission with the given type or null.
     */
    public Permission getPermission(String pPermissionTypeName)
    {
        // Keyed by permission type name. Returns null when this Role has no permission of that
        // type.
        return((Permission)mPermissions.get(pPermissionTypeName));
    }
    
   
	/**
	 * Sets the permissions for this Role. Throws NotModifiableException if 
     * {@link com.renrevik.geneva.rbac.base.PersistenceTag#isModifiable isModifiable} return false.
     * @see PersistenceTag
	 * @param pPermissions a Map of {@link com.renrevik.geneva.rbac.base.Permission Permissions}
	 */
   	
	private void _setPermissions(Map pPermissions)
    {
        // mOverride makes isModifiable return true whatever the RoleContext says, so the public
        // setter works on an unmodifiable Role. It is cleared again afterwards.
        mOverride = true;
        setPermissions(pPermissions);
        mOverride = false;
    }

	private void setPermissions(Map pPermissions)
	{
		if(!isModifiable())
		{
			throw new NotModifiableException("Can't reset the permissions of an unmodifiable Role.");
		}
        
        Iterator lIter = null;
        Permission lPerm = null;

		// Every permission is validated before the map is replaced, so one invalid entry leaves
		// the existing permissions untouched. An empty map passes and clears all permissions.
		lIter = pPermissions.values().iterator();
        while(lIter.hasNext())
        {
          	lPerm = (Permission)lIter.next();
        	
           	// validate the passed-in permission
			validatePermission(lPerm);
        }

		// mark this modified
		this.mPermissions = Collections.synchronizedMap(pPermissions);
		markModified(true);
	}
	
	
	/**
	 * Sets a permission for this role. This method throws a {@link com.renrevik.geneva.rbac.base.NoSuchPermissionTypeException NoSuchPermissionTypeException}
     * if the pName does not represent an existing PermissionsType (Nomenclature).
	 * 
	 * @param pPermissionType the permission type to add
	 * @param pValue the permission value to add
     * @throws NoSuchPermissionTypeException if the pName does not represent an existing PermissionsType (Nomenclature).
	 * @see com.renrevik.geneva.rbac.base.Permission Permission
	 */

    // non public method that doesn't obey the modifiable rule
	protected void _addPermission(String pPermissionType, int pValue)
		throws NoSuchPermissionTypeException
    {
		// Skips the modifiable check, but the permission must still pass validatePermission
		// against the RoleContext.
		Permission lPerm = new Permission(
            mSandbox,
            pPermissionType,
            pValue);
		
		_addPermission(lPerm, false);
    }

	// public method that obeys the modifiable rule.
	public void addPermission(String pPermissionType, int pValue)
		throws NoSuchPermissionTypeException
	{
		// Checked before the Permission is built, so an unmodifiable Role fails with
		// NotModifiableException whatever type name is passed.
		if(!isModifiable())
		{
			throw new NotModifiableException("Can't add a permission to an unmodifiable Role.");
		}
        
		Permission lPerm = new Permission(
            mSandbox,
            pPermissionType,
            pValue);
		
		_addPermission(lPerm, true);
	}

	// adds a permission to this Role, optionally enforcing the modifiability constraint
	private void _addPermission(Permission pPerm, boolean pObeyModifiability)
	{
		// Repeats the check for callers such as addPermission(Permission) that reach here without
		// a prior check.
		if(pObeyModifiability && !isModifiable())
        {
            throw new NotModifiableException("Can't add a permission to an unmodifiable Role.");
        }
	
		// check to see if this is a valid permission
		validatePermission(pPerm);
		
		// if we're obeying modifiability, set the new permission to the same mode.
		if(pObeyModifiability)
        {
            // The Permission's role is set through the setter that matches this call, so it
            // follows the same modifiability rule.
            pPerm.setRole(this);
        }
        else
        {
            pPerm._setRole(this);
        }

		// Keyed by permission type name, so adding a second permission of the same type replaces
		// the first.
		mPermissions.put(pPerm.getType().getName(), pPerm);

        // Also marks the RoleContext modified; see markModified.
        markModified(true);
	}

	/**
	 * Sets a permission for this role. This method throws a {@link com.renrevik.geneva.rbac.base.NoSuchPermissionTypeException NoSuchPermissionTypeException}
     * if the pName does not represent an existing PermissionsType (Nomenclature). This method doesn't obey modifiability.
	 * 
	 * @param pPerm - Permission
     * @throws NoSuchPermissionTypeException if the pName does not represent an existing PermissionsType (Nomenclature).
	 * @see com.renrevik.geneva.rbac.base.Permission Permission
	 */
	protected void _addPermission(Permission pPerm)
		throws NoSuchPermissionTypeException
    {
		_addPermission(pPerm, false);
    }

   	/**
	 * Sets a permission for this role. This method throws a {@link com.renrevik.geneva.rbac.base.NoSuchPermissionTypeException NoSuchPermissionTypeException}
     * if the pName does not represent an existing PermissionsType (Nomenclature).
	 * 
	 * @param pPerm - Permission
     * @throws NoSuchPermissionTypeException if the pName does not represent an existing PermissionsType (Nomenclature).
	 * @see com.renrevik.geneva.rbac.base.Permission Permission
	 */
	void addPermission(Permission pPerm)
		throws NoSuchPermissionTypeException
	{
		_addPermission(pPerm, true);
	}

	/**
	 * 
	 * @param pPermission the permission to verify
	 * @throws NoSuchPermissionTypeException if the pPermission does not correspond
	 *                  with an active permission type in this Role's RoleContext.
	 */
	protected void validatePermission(Permission pPermission)
	{
		// The type must exist and be ACTIVE in this Role's own RoleContext. So mRoleContext must
		// be set before any permission is added or validated.
		String lPermissionTypeStr = pPermission.getType().getName();

		PermissionType lPermissionType = mRoleContext.getPermissionType(lPermissionTypeStr);

		if((
			lPermissionType != null) && 
				(lPermissionType.getStatus() == PermissionType.ACTIVE))
		{
			// valid permission
		}
		else
		{
			throw new NoSuchPermissionTypeException(
				"PermissionType [" + lPermissionTypeStr + 
				"] does not exist or is not active in RoleContext[" + mRoleContext.getName() + "] Role[" + getType().getName() + "]");
		}
	}

	/**
	 * Removes all of the {@link com.renrevik.geneva.rbac.base.Permission Permissions} from the role without
     * obeying the modifiability constraint.
	 */
	protected void _resetPermissions()
	{
        // Same override pattern as _setPermissions.
        mOverride = true;
        resetPermissions();
        mOverride = false;
    }

	/**
	 * Removes all of the {@link com.renrevik.geneva.rbac.base.Permission Permissions} from the role. This method
     * throws a {@link com.renrevik.geneva.rbac.base.NotModifiableException NotModifiableException}
     * if the Role is not modifiable.
	 */
	public void resetPermissions()
	{
		if(!isModifiable())
		{
			throw new NotModifiableException("Can't reset the permissions of an unmodifiable Role.");
		}
        
		// A new map is assigned instead of clearing the old one, so maps returned earlier by
		// getPermissions keep showing the old permissions.
		mPermissions = new SandboxMap();

        markModified(true);
	}

    /**
     * Returns the {@link com.renrevik.geneva.rbac.base.RoleType RoleType} for this Role or null if this doesn't represent a valid RoleType object.
     * @return Returns the {@link com.renrevik.geneva.rbac.base.RoleType RoleType} for this Role or null if this doesn't represent a valid RoleType object.
     */
    public RoleType getType()
    {
        return(mType);
    }

    /** 
     * Private Setter
     * @param pType the name of an existing {@link com.renrevik.geneva.rbac.base.RoleType RoleType}
     */
    protected void _setType(String pType)
    {
        // Same override pattern as _setPermissions.
        mOverride = true;
        setType(pType);
        mOverride = false;
    }

    /**
     * Sets the {@link com.renrevik.geneva.rbac.base.RoleType RoleType} for this Role.
     * @param pType the name of an existing {@link com.renrevik.geneva.rbac.base.RoleType RoleType}
     * @throws NoSuchRoleTypeException if there is no such RoleType.
     */
    public void setType(String pType)
    {
        if(!isModifiable())
        {
            throw new NotModifiableException("Can't set the type of an unmodifiable Role.");
        }
        
		RoleType lType = null;
		
		// Looked up by name in this Role's sandbox. An unknown name throws and leaves the current
		// type unchanged.
		lType = mSandbox.getRoleType(pType);
        if(lType == null)
        {
            throw new NoSuchRoleTypeException("Can't find RoleType [" + pType + "]");
        }

		mType = lType;
        markModified(true);
    }
    
    /**
     * Returns the operator type
     * @return int 
     */
    public int getOperatorType()
    {
        return(mOperatorType);
    }

    /** 
     * Private Setter
     * @param operatorType int that sets the RoleOperator for the role
     */
    protected void _setOperatorType(int operatorType)
    {
        // Same override pattern as _setPermissions.
        this.mOverride = true;
        setOperatorType(operatorType);
        this.mOverride = false;
    }

    /**
     * Sets the Role Operator value, one of {@link #EQ}, {@link #NOT},
     * {@link #EXT}, {@link #NOT_EXT} or {@link #ANC}.
     * @param operatorType
     */
    public void setOperatorType(int operatorType)
    {
        if(!this.isModifiable())
        {
            throw new NotModifiableException(
                "Can't reset the permissions of an unmodifiable Role.");
        }
        
        // Not range-checked. Values other than EQ, NOT, EXT, NOT_EXT and ANC make
        // doesRelateToRoleHolder return false.
        this.mOperatorType = operatorType;
        this.markModified(true);
    }    

    /**
     * Returns true if the passed-in RoleHolder "has" this role, false otherwise.
     * @param pUser IRoleholder
     * @return true if the passed-in RoleHolder "has" this role, false otherwise.
     */
    public boolean doesRelateToRoleHolder(IRoleHolder pUser) {
        boolean lRetVal = false;
        // Operators are matched by exact value, not as bit flags. A combined value such as EQ plus
        // NOT (3) falls to the default and returns false.
        switch (this.mOperatorType) {
	        case EQ:
	            lRetVal = this.evaluateEQ(pUser);
	            break;
	        case NOT:
	        	lRetVal = this.evaluateNOT(pUser);
	            break;
	        case EXT:
	            lRetVal = this.evaluateEXT(pUser);
	            break;
	        case NOT_EXT:
	            lRetVal = this.evaluateNOT_EXT(pUser);
	            break;
	        case ANC:
	            lRetVal = this.evaluateANC(pUser);
	            break;
	        default:
	            lRetVal = false;
        }
        return lRetVal;
    }

    /* Evaluate strict equality of role.
     */
    private boolean evaluateEQ(IRoleHolder pUser) {
        Iterator lIt = null;
        RoleType lType = null;
        boolean lRet = false;
        
        // Role types are matched by name, not by identity. A holder with no role types yields
        // false.
        lIt = pUser.getRoleTypes();
        while (lIt.hasNext()) {
            lType = (RoleType)lIt.next();
            if (lType.getName().equals(this.mType.getName())) {
                lRet = true;
                break;
            }
        }
        
        return lRet;
    }
    
    /** Evaluate non-equality of Role 
     * @param pUser the {@link com.renrevik.geneva.rbac.base.IRoleHolder RoleHolder} to evaluate
     * @return true if the RoleHolder does not have the Role set, false otherwise
     */
    private boolean evaluateNOT(IRoleHolder pUser) {
    	Iterator lIt = null;
        RoleType lType = null;
        // Starts true, so a holder with no role types passes NOT.
        boolean lRet = true;
        
        lIt = pUser.getRoleTypes();
        while (lIt.hasNext()) {
            lType = (RoleType)lIt.next();
            if (lType.getName().equals(this.mType.getName())) {
                lRet = false;
                break;
            }
        }
        return lRet;
    }

    /**
     * Evaluates whether any RoleType of the RoleHolder "extends" this Role's RoleType
     * @param pUser
     * @return true if one of the assigned RoleTypes "extends" this Role's RoleType
     */
    private boolean evaluateEXT(IRoleHolder pUser) {
        Iterator lIt = null;
        RoleType lType = null;
        boolean lRet = false;
        
        lIt = pUser.getRoleTypes();
        while (lIt.hasNext()) {
            lType = (RoleType)lIt.next();
            // The holder's type must extend this Role's type; evaluateANC tests the reverse
            // direction.
            if (lType.doesExtend(this.mType)) {
                lRet = true;
                break;
            }
        }

        return lRet;
    }
    
    /**
     * Evaluates whether this Role's RoleType "extends" any RoleType of the RoleHolder
     * @param pUser
     * @return true if this Role's RoleType "extends" one of the assigned RoleTypes, false otherwise
     */
    private boolean evaluateANC(IRoleHolder pUser) {
        Iterator lIt = null;
        RoleType lType = null;
        boolean lRet = false;
        
        lIt = pUser.getRoleTypes();
        while (lIt.hasNext()) {
            lType = (RoleType)lIt.next();
            // The reverse of evaluateEXT: this Role's type must extend one of the holder's types.
            if (this.mType.doesExtend(lType)) {
                lRet = true;
                break;
            }
        }

        return lRet;
    }

    /**
     * Evaluates whether no RoleType of the RoleHolder "extends" this Role's RoleType
     * @param pUser
     * @return true if none of the assigned RoleTypes "extends" this Role's RoleType, false otherwise
     */
    private boolean evaluateNOT_EXT(IRoleHolder pUser) {
        // True for a holder with no role types.
        return !this.evaluateEXT(pUser);
    }
    
	/**
	 * Returns the {@link com.renrevik.geneva.rbac.base.RoleContext RoleContext} for this Role.
	 * @return the {@link com.renrevik.geneva.rbac.base.RoleContext RoleContext} for this Role
	 */
	public RoleContext getRoleContext()
	{
		return mRoleContext;
	}

    /** 
     * Private Setter
     * @param pRoleContext the name of the {@link com.renrevik.geneva.rbac.base.RoleContext RoleContext}
     */
    protected void _setRoleContext(String pRoleContext)
    {
        mOverride = true;
        setRoleContext(pRoleContext);
        mOverride = false;
    }

    /**
     * Sets the {@link com.renrevik.geneva.rbac.base.RoleContext RoleContext} for this Role.
     * @param pRoleContext the name of an existing {@link com.renrevik.geneva.rbac.base.RoleContext RoleContext}
     * @throws NoSuchRoleContextException if there is no such RoleContext.
     */
    public void setRoleContext(String pRoleContext)
    {
        if(!isModifiable())
        {
            throw new NotModifiableException("Can't set the RoleContext of an unmodifiable Role.");
        }
        
		RoleContext lCntx = null;
		
		lCntx = mSandbox.getRoleContext(pRoleContext);
        if(lCntx == null)
        {
            throw new NoSuchRoleContextException("RoleContext [" + pRoleContext + "] not found.");
        }

		mRoleContext = lCntx;
        markModified(true);
    }

    /** 
     * Private Setter
     * @param pCntx
     */
    protected void _setRoleContext(RoleContext pCntx)
    {
        // Assigns directly, with no lookup, null check or modified marking.
        mRoleContext = pCntx;
    }

    /**
     * Returns the status of the Role.
     * @return Returns the status of the Role.
     */
    public int getStatus()
    {
        return(mStatus);
    }
    
    /** 
     * Private Setter
     * @param pStatus int representing the status of the Role
     */
    protected void _setStatus(int pStatus)
    {
        mOverride = true;
        setStatus(pStatus);
        mOverride = false;
    }

    /**
     * Sets the status attribute of the Role.
     * @param pStatus int
     */
    public void setStatus(int pStatus)
    {
    	if(!isModifiable())
    	{
    		throw new NotModifiableException("Can't set the status of an unmodifiable Role.");
    	}
        
    	mStatus = pStatus;
        markModified(true);
    }

	/**
	 * EQ, the same value that mOperatorType starts with.
	 */
	public static int getDefaultOperaterType() {
		return(EQ);
	}

	public static String calcHashKey(Role pRole) {
		// Joins the operator and the type name with "_". For example, operator 4 with type "Admin"
		// gives "4_Admin", so the same type under different operators gets distinct keys. The Role
		// must have a type set.
		return(String.valueOf(pRole.getOperatorType()) 
                + "_" 
				+ pRole.getType().getName());
	}
	
	public static String calcHashKey(int pOperator, String pName) {
		// Produces the same key as calcHashKey(Role) for a Role with this operator and type name.
		return(String.valueOf(pOperator) 
                + "_" 
				+ pName);
	}

    protected Role clone(RoleContext pContContext) {
        Iterator lIter = null;
        Permission lPerm = null;
        Permission lNewPerm = null;
        Role lRole = null;

		try
		{
			// super.clone copies fields shallowly, so the permissions map is replaced below to
			// stop the copy sharing it. If cloning is unsupported, a bare Role is used and the
			// fields are copied next.
			lRole = (Role)super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			lRole = new Role();
		}

		lRole.setClone(true);
        // Set before permissions are added, because addPermission validates each one against this
        // context and checks its modifiability. An unmodifiable pContContext makes the copy throw
        // NotModifiableException.
        lRole.mRoleContext = pContContext;

        lRole.mOperatorType = this.mOperatorType;
        lRole.mStatus = this.mStatus;
        lRole.mType = this.mType;
        
        lRole.mPermissions = new SandboxMap();
        lIter = this.mPermissions.values().iterator();
        while(lIter.hasNext()) {
            lPerm = (Permission)lIter.next();
            lNewPerm = lPerm.clone(lRole);
            lRole.addPermission(lNewPerm);
        }
        
        return lRole;
    }
    

	/**
	 * Perform a deep copy of this Role, including any children (namely 
     * {@link com.renrevik.geneva.rbac.base.Permission Permissions})
     *
	 * @param pNewSandbox the {@link com.renrevik.geneva.rbac.base.Sandbox Sandbox} into which to place
     * the new object.
	 * @return a copy of this Role
	 */
	public Role clone(ISandbox pNewSandbox)
	{
		Role lRole = null;
		Iterator lIter = null;
		Permission lPerm = null;
		Permission lNewPerm = null;

		// need to use specific factory method to build this;
		lRole = pNewSandbox.createRole(
			mType.getName(),
			pNewSandbox.getRoleContext(mRoleContext.getName()),
			mOperatorType);

		lRole.setClone(true);

		// set our id, and status
		lRole.setId(mId);
		// setStatus obeys modifiability, so the new sandbox's RoleContext must be modifiable at
		// this point.
		lRole.setStatus(mStatus);

		// go through the Permission list and clone them
		lIter = mPermissions.values().iterator();
		while(lIter.hasNext())
		{
			lPerm = (Permission)lIter.next();
			
			lNewPerm = lPerm.clone(pNewSandbox);

			// Added without the modifiability check, but still validated against the new
			// RoleContext.
			lRole._addPermission(lNewPerm);
		}

		// Must come last, because setStatus and _addPermission mark the copy modified; this
		// restores the source's flag.
		lRole.setModified(mModified);

		return(lRole);
	}

	@Override
	protected void markModified(boolean pMod)
	{
		mModified = pMod;

		// Only true is passed on to the RoleContext. Clearing this Role's flag leaves the
		// context's flag as it was.
		if(pMod == true)
		{
            if(mRoleContext != null)
            {
                mRoleContext.setModified(pMod);
            }
		}
	}

    /*****************************
     * START OF LOCKABLE
     *****************************/

    public String getLockKey()
    {
        String lRet = null;

        // Built from the context and type names only, for example "Role:
        // [RoleContext=Main]:[RoleType=Admin]". The operator is not part of it, so Roles that
        // differ only by operator share a lock key. Needs mRoleContext and mType to be set.
        lRet = 
            "Role: [RoleContext=" + mRoleContext.getName() +
            "]:[RoleType=" + getType().getName() + "]";

        return(lRet);
    }

    public IPersistable getCommittableRoot()
    {
        return(this);
    }    

    @Override
    public boolean isModifiable()
    {
        // A Role without a RoleContext is always modifiable. Otherwise the context decides, unless
        // an underscore setter has set mOverride.
        if(mRoleContext != null && (mOverride == false))
        {
            return(mRoleContext.isModifiable());
        }
        return(true);
    }

    /*****************************
     * END OF LOCKABLE
     *****************************/


    /*****************************
     * START OF PERSISTABLE
     *****************************/

    public IPersistable getCommittableParent()
    {
        // we have no parent so return null;
        return(null);
    }

    /**
     * This is null, not an empty Iterator, so callers must check for null.
     */
    public Iterator getDeletableChildren()
    {
        // we have no deletable children
        return(null);
    }

    /*****************************
     * END OF PERSISTABLE
     *****************************/

    
   /**
	 * Returns the description of this Role.
     * @return the description of this Role
	 */
	public String getDesc()
	{
	   return(mDesc);
	}

   	/**
	 * Private setter for the description.
	 */
	protected void _setDesc(String pDesc)
	{
        // Same override pattern as _setPermissions.
        mOverride = true;
        setDesc(pDesc);
        mOverride = false;
    }
	
	/**
	 * Set the description of this Role. Throw <code>NotModifiableException</code> if
     * the Role is NOT modifiable.
	 */
	public void setDesc(String pDesc)
	{
	   if(!isModifiable())
	   {
	      throw new NotModifiableException(
	              "Can't set the description of an unmodifiable Role.");
	   }

	   this.mDesc = pDesc;
	   markModified(true);
    }
    
	public static int getOperatorType(String pOperator) {
		int lValue = -1;
		
		// Only "eq" and "not" are recognised, ignoring case, so EXT, NOT_EXT and ANC cannot be
		// parsed from text. Any other name throws, and a null name throws NullPointerException.
		if (pOperator.equalsIgnoreCase("eq"))
			lValue = EQ;
		else if (pOperator.equalsIgnoreCase("not"))
			lValue = NOT;
		else
			throw new RuntimeException("Unable to look up role operator [" + pOperator + "]"); 
		
		return(lValue);
	}
}
