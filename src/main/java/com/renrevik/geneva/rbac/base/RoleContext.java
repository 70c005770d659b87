/*
 * Holds one named context's permission types and roles, each in a SandboxMap, and answers
 * permission questions about a role holder. Permission types are keyed by name, and roles by
 * Role.calcHashKey of operator type and role type name. Each public mutator first checks
 * isModifiable and throws NotModifiableException if it fails; each mutator calls
 * markModified(true). The underscore variants either set mOverride around the public setter or
 * skip the modifiability check, and clone(ISandbox) and copyPropertiesTo use them to fill a new
 * context. Permission checks short-circuit for holders of the admin role type and otherwise hand
 * off to PermissionEvalutionEngine.
 */
package com.renrevik.geneva.rbac.base;

import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.geneva.rbac.base.sandbox.ISandbox;
import com.renrevik.geneva.rbac.base.sandbox.SandboxMap;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A RoleContext is a modifiable set of permission types and roles with
 * operators attached to them.
 * 
 */
public class RoleContext extends PersistentBase {

	/**
	 * Both getName and getLocalName return this value, and getLockKey is built from it, so two
	 * contexts with the same local name produce the same lock key.
	 */
	protected String mLocalName = "";
	/**
	 * Keys come from Role.calcHashKey(operatorType, roleTypeName), so one role type can be present
	 * once per operator type.
	 */
	protected Map mRoles = new SandboxMap();
	/**
	 * Keyed by PermissionType.getName(); copyPropertiesTo casts this field to SandboxMap in order
	 * to clone it.
	 */
	protected Map mPermissionTypes = new SandboxMap();
	protected boolean mPropagateRolesFromParent = true;

	protected String mDesc = null;
	protected String mDisplayName = null;
	protected Date mUpdatedDate = null;
	/**
	 * The public setter accepts a new value only for security-setting contexts, unless mOverride
	 * is set.
	 */
	protected boolean mApplyToNew = false;
	/**
	 * Starts as the type registered under 0. isSecuritySetting returns false only while this
	 * type's getValue() is 0.
	 */
	protected RoleContextType mRoleContextType = RoleContextTypes.getInstance().getRoleContextType(0);

	/**
	 * Create an unnamed RoleContext, for subclasses only.
	 * 
	 * @param pSandbox
	 */
	protected RoleContext(ISandbox pSandbox) {
		super(pSandbox);
	}

	/**
	 * Create a RoleContext with the given name.
	 * 
	 * @param pSandbox
	 * @param pName
	 */
	public RoleContext(ISandbox pSandbox, String pName) {
		super(pSandbox);

		mLocalName = pName;
	}

	/**
	 * The cast requires mRoles to still be a SandboxMap, so any map handed to setRoles must be
	 * one.
	 */
	protected SandboxMap getRolesSandboxMap() {
		return (SandboxMap) mRoles;
	}

	/**
	 * Return a copy of the map of Role objects.
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map getRoles() {
		// The copy is a fresh synchronized HashMap, so callers can add or remove entries without
		// touching mRoles, but the Role values in it are the same objects.
		Map lRoles = Collections.synchronizedMap(new HashMap());
		lRoles.putAll(Collections.synchronizedMap(mRoles));
		return (lRoles);
	}

	/**
	 * Set roles
	 * 
	 * @param pRoles
	 */
	private void _setRoles(Map pRoles) {
		// Sets mOverride for the length of the setter call and clears it once the call returns.
		mOverride = true;
		setRoles(pRoles);
		mOverride = false;
	}

	private void setRoles(Map pRoles) {
		if (!isModifiable()) {
			throw new NotModifiableException("Can't set roles on the unmodifiable RoleContext [" + getName() + "]  ");
		}
		// The caller's map is stored as is, so it becomes the live role map and later changes to
		// it show up here.
		mRoles = pRoles;
		markModified(true);
	}

	public Map getPermissionTypes() {
		return (getPermissionTypes(false));
	}

	/**
	 * Return the map of permission type objects.
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map getPermissionTypes(boolean localized) {
		Map retmap = null;

		// This is a live read-only view, so later changes to mPermissionTypes show through, except
		// in the filtered case below.
		retmap = Collections.unmodifiableMap(mPermissionTypes);

		// remove the editSecuritySettings permissionType if custom access settings are off
		if (!SettingsBroker.getInstance().getBooleanSetting("cmee.customaccesssettings.enabled")) {
			// When the setting is off, a snapshot copy without that one entry is returned instead.
			// For example, {read, write, editSecuritySettings} becomes {read, write}.
			Map newmap = new HashMap();

			for (java.util.Iterator itr = retmap.keySet().iterator(); itr.hasNext();) {
				String name = (String) itr.next();
				if (!name.equals("editSecuritySettings")) {
					newmap.put(name, retmap.get(name));
				}
			}
			retmap = Collections.unmodifiableMap(newmap);
		}

		return (retmap);
	}

	/**
	 * Return a permission type object.
	 * 
	 * @param pPermissionTypeName
	 * @return
	 */
	public PermissionType getPermissionType(String pPermissionTypeName) {
		return (getPermissionType(pPermissionTypeName, false));
	}

	/**
	 * Return a permission type object.
	 * 
	 * @param pPermissionTypeName
	 * @return
	 */
	public PermissionType getPermissionType(String pPermissionTypeName, boolean localized) {
		// Returns null when no permission type of that name is in this context.
		return (PermissionType) mPermissionTypes.get(pPermissionTypeName);
	}

	/**
	 * Set permission type objects map of this RoleContext.
	 * 
	 * @param pPermissionTypes
	 */
	private void _setPermissionTypes(Map pPermissionTypes) {
		mOverride = true;
		setPermissionTypes(pPermissionTypes);
		mOverride = false;
	}

	/**
	 * Replace the permission types of this RoleContext.
	 * 
	 * @param pPermissionTypes
	 *            a map of PermissionTypes for this RoleContext.
	 */
	private void setPermissionTypes(Map pPermissionTypes) {
		if (!isModifiable()) {
			throw new NotModifiableException("Can't set permission types on the unmodifiable RoleType [" + getName() + "].");
		}
		// Like setRoles, this stores the map reference itself rather than copying it.
		mPermissionTypes = pPermissionTypes;
		markModified(true);
	}

	/**
	 * Add a permission type name to this object.
	 * 
	 * @param pTypeName
	 * @throws NoSuchPermissionTypeException
	 */
	protected void _addPermissionType(String pTypeName) throws NoSuchPermissionTypeException {
		// Use mSandbox so retrieved object will be in the proper context.
		PermissionType lPermissionType = mSandbox.getPermissionType(pTypeName);
		// A null lookup means the sandbox defines no such name. The type is then added with the
		// modifiability check off, which lets clone(ISandbox) fill a newly created context.
		if (lPermissionType == null) {
			throw (new NoSuchPermissionTypeException("Permission with name " + pTypeName + " does not exist"));
		}
		_addPermissionType(mSandbox.getPermissionType(pTypeName), false);
	}

	/**
	 * Both adders end here. Adding a type whose name is already present replaces the earlier
	 * object under that key.
	 */
	private void _addPermissionType(PermissionType pPermissionType, boolean pObeyModifiability) {
		if (pObeyModifiability && !isModifiable()) {
			throw (new NotModifiableException("Can't add a permission type to the unmodifiable RoleContext [" + getName() + "]  "));
		}
		if (pPermissionType == null) {
			throw (new NoSuchPermissionTypeException("Can't add a null permission type."));
		}
		mPermissionTypes.put(pPermissionType.getName(), pPermissionType);
		markModified(true);
	}

	/**
	 * Add a permission type name to this object.
	 * 
	 * @param pTypeName
	 * @throws NoSuchPermissionTypeException
	 */
	public void addPermissionType(String pTypeName) throws NoSuchPermissionTypeException {
		if (!isModifiable()) {
			throw (new NotModifiableException("Can't add a permission type to the unmodifiable RoleContext [" + getName() + "]  "));
		}
		// The sandbox's type is passed through RBACHelper.modify before it is stored. The null
		// check in the private adder turns a null result into NoSuchPermissionTypeException.
		PermissionType lPermissionType = (PermissionType) RBACHelper.getInstance().modify(mSandbox.getPermissionType(pTypeName));
		_addPermissionType(lPermissionType, true);
		markModified(true);
	}

	/**
	 * Remove an existing role from the container.
	 * 
	 * @param pRoleTypeName
	 * @param pOperatorType
	 * @throws NoSuchRoleException
	 */
	protected void _removeRole(String pRoleTypeName, int pOperatorType) throws NoSuchRoleException {
		mOverride = true;
		// The finally block resets mOverride even when removeRole throws NoSuchRoleException.
		try {
			removeRole(pRoleTypeName, pOperatorType);
		} finally {
			mOverride = false;
		}
	}

	public void removeRole(String pRoleTypeName, int pOperatorType) throws NoSuchRoleException {
		if (!isModifiable()) {
			throw (new NotModifiableException("Can't remove a role from the unmodifiable RoleContext [" + getName() + "]  "));
		}
		// The operator type is part of the key. A role of type "editor" added with operator 1
		// cannot be removed by passing operator 2, and that call throws instead.
		Object lObject = mRoles.remove(Role.calcHashKey(pOperatorType, pRoleTypeName));
		if (lObject == null) {
			throw (new NoSuchRoleException("'" + pRoleTypeName + "' role, Operator: " + pOperatorType + " does not exist"));
		}
		markModified(true);
	}

	/**
	 * Remove an existing permission type.
	 * 
	 * @param pTypeName
	 * @throws NoSuchPermissionTypeException
	 */
	protected void _removePermissionType(String pTypeName) throws NoSuchPermissionTypeException {
		mOverride = true;
		// The finally block clears mOverride even when the named type is absent and
		// removePermissionType throws.
		try {
			removePermissionType(pTypeName);
		} finally {
			mOverride = false;
		}
	}

	public void removePermissionType(String pTypeName) throws NoSuchPermissionTypeException {
		if (!isModifiable()) {
			throw (new NotModifiableException("Can't remove a permission type to the unmodifiable RoleContext [" + getName() + "]  "));
		}

		Object lObject = mPermissionTypes.remove(pTypeName);
		if (lObject == null) {
			throw (new NoSuchPermissionTypeException("'" + pTypeName + "' PermissionType does not exist"));
		}
		markModified(true);
	}

	/**
	 * Add a role to the RoleContext.
	 * 
	 * @param pRoleTypeName
	 * @param pOperatorType
	 * @return
	 * @throws NoSuchRoleTypeException
	 */
	protected Role _addRole(String pRoleTypeName, int pOperatorType) throws NoSuchRoleTypeException {
		Role lRole = mSandbox.createRole(pRoleTypeName, this, pOperatorType);
		// Id 0 tells the private adder to leave the role's id unchanged, and false skips the
		// modifiability check.
		return (_addRole(lRole, 0, false));
	}

	public Role addRole(String pRoleTypeName, int pOperatorType) throws NoSuchRoleTypeException {
		Role lRole = mSandbox.createRole(pRoleTypeName, this, pOperatorType);
		return (_addRole(lRole, 0, true));
	}

	protected Role _addRole(String pRoleTypeName, int pOperatorType, long pId) {
		Role lRole = mSandbox.createRole(pRoleTypeName, this, pOperatorType);
		return (_addRole(lRole, pId, false));
	}
	
	/**
	 * A null role is tolerated: the context is still marked modified and null is returned. A role
	 * already stored under the same type-and-operator key is replaced.
	 */
	private Role _addRole(Role pRole, long pId, boolean pObeyModifiability) {
		if (pObeyModifiability && !isModifiable()) { throw (new NotModifiableException("Can't add a role to the unmodifiable RoleContext [" + getName() + "]  ")); }

		if (pRole != null) {
			pRole._setRoleContext(this);
			// A non-zero id is assigned through the checked setId on the public path and through
			// _setId on the internal path.
			if (pId != 0) {
				if (pObeyModifiability) {
					pRole.setId(pId);
				} else {
					pRole._setId(pId);
				}
			}
			mRoles.put(Role.calcHashKey(pRole), pRole);

			// Make this sticky.
			pRole.setClone(true);
			pRole.markModified(true);
		}

		markModified(true);
		return (pRole);
	}
	
	public Role addRole(String pRoleTypeName, int pOperatorType, long pId) {
		Role lRole = mSandbox.createRole(pRoleTypeName, this, pOperatorType);
		return (_addRole(lRole, pId, true));
	}

	/**
	 * Add a role to the RoleContext.
	 * 
	 * @param pRole
	 * @exception NoSuchRoleTypeException
	 */
	protected Role _addRole(Role pRole) throws NoSuchRoleTypeException {
		return (_addRole(pRole, 0, false));
	}
	
	/**
	 * Package-visible entry for adding an existing Role object while obeying modifiability.
	 */
	Role addRole(Role pRole) throws NoSuchRoleTypeException {
		return (_addRole(pRole, 0, true));
	}

	/**
	 * Clear all roles in this RoleContext.
	 */
	protected void _clearRoles() {
		mOverride = true;
		clearRoles();
		mOverride = false;
	}

	public void clearRoles() {
		if (!isModifiable()) {
			throw (new NotModifiableException("Can't clear roles in the unmodifiable RoleContext [" + getName() + "]  "));
		}
		// Removes every role but leaves the permission types and the other properties unchanged.
		mRoles.clear();
		markModified(true);
	}

	public boolean doesPropagateRolesFromParent() {
		return (mPropagateRolesFromParent);
	}

	/**
	 * Set role propogate property.
	 * 
	 * @param pPropagateFromParent
	 */
	protected void _setPropagateRolesFromParent(boolean pPropagateFromParent) {
		mOverride = true;
		setPropagateRolesFromParent(pPropagateFromParent);
		mOverride = false;
	}

	public void setPropagateRolesFromParent(boolean pPropagateFromParent) {
		if (!isModifiable()) {
			throw new NotModifiableException("Can't set role propogation on the unmodifiable RoleType [" + getName() + "].");
		}
		mPropagateRolesFromParent = pPropagateFromParent;
		markModified(true);
	}

	/**
	 * Check a permission without a list of contexts.
	 * 
	 * @param pUser
	 * @param pPermType
	 * @return
	 */
	public boolean hasPermission(IRoleHolder pUser, String pPermType) {
		return (hasPermission(null, pUser, pPermType));
	}

	/**
	 * A null holder or permission type name throws RuntimeException before anything else. A holder
	 * of the admin role type gets true whatever this context contains. Otherwise the engine
	 * decides, given this context, the context list (null from the two-argument overload), the
	 * holder and the type name.
	 */
	public boolean hasPermission(List pListCas, IRoleHolder pUser, String pPermType) {
		RoleType lRoleType = null;
		String lAdminRoleTypeName = null;

		if (pUser == null) {
			throw new RuntimeException("RoleContext::hasPermission(IRoleHolder, String) IRoleHolder is null");
		}
		if (pPermType == null) {
			throw new RuntimeException("RoleContext::hasPermission(IRoleHolder, String) PermissionType is null");
		}

		// ////////////////////////////////////////////////////////
		// AdminRole always has permission
		// ////////////////////////////////////////////////////////
		lAdminRoleTypeName = RBACHelper.getInstance().getAdminRole();

		lRoleType = pUser.getRoleType(lAdminRoleTypeName);

		if (lRoleType != null) { return (true); }

		// Delegate the evaluation to the permission engine.
		PermissionEvalutionEngine lPermissionEvalutionEngine = new PermissionEvalutionEngine(this, pListCas, pUser, pPermType);
		return (lPermissionEvalutionEngine.hasPermission());
	}

	public boolean hasPermissionType(String pPermType) {
		// Tests presence only. The permission type's status is not examined here.
		PermissionType lPermissionType = (PermissionType) mPermissionTypes.get(pPermType);
		return (lPermissionType != null);
	}

	public Role getRole(String pRoleName, int pOperatorType) {
		// Uses the same key scheme as addRole and removeRole, and returns null when no role
		// matches.
		return (Role) mRoles.get(Role.calcHashKey(pOperatorType, pRoleName));
	}

	public boolean hasRole(String pRoleName, int pOperatorType) {
		Role lRole = getRole(pRoleName, pOperatorType);

		// A role that is present but not ACTIVE counts as absent.
		if (lRole != null) { return (lRole.mStatus == Role.ACTIVE); }

		return (false);
	}
	
	/**
	 * This is a linear scan that matches on role type name only, whatever the operator type or
	 * status.
	 */
	public boolean hasRoleType(RoleType pRoleType) {
		Iterator lIter = null;
		Role lRole = null;
		
		lIter = mRoles.values().iterator();
		while(lIter.hasNext()) {
			lRole = (Role)lIter.next();
			if (lRole.getType().getName().equals(pRoleType.getName())) {
				return true;
			}
		}
		
		return (false);
	}

	public Permission getPermission(String pRoleName, int pOperatorType, String pPermissionType) {
		// A null name returns null rather than throwing, unlike hasPermission.
		if (pRoleName == null || pPermissionType == null) { return (null); }

		// hasRole already requires the role to be present and ACTIVE, and hasPermissionType
		// requires the type to be present. The checks below add the permission type's own ACTIVE
		// status.
		if (!hasRole(pRoleName, pOperatorType)) { return (null); }

		if (!hasPermissionType(pPermissionType)) { return (null); }

		Role lRole = getRole(pRoleName, pOperatorType);

		// Return null if Role doesn't exist or role is not active.
		if (lRole == null || (lRole != null && lRole.getStatus() != Role.ACTIVE)) { return (null); }

		PermissionType lPermissionType = getPermissionType(pPermissionType);

		// Return null if PermissionType doesn't exist or permission type is not active.
		if (lPermissionType == null || (lPermissionType != null && lPermissionType.getStatus() != PermissionType.ACTIVE)) { return (null); }

		Permission lPermission = lRole.getPermission(pPermissionType);

		// When the role has no explicit Permission for this type, a new one is created from the
		// sandbox and returned, and it is not stored on the role.
		if (lPermission == null) {
			lPermission = mSandbox.createPermission(pPermissionType);
		}

		return (lPermission);
	}

	/**
	 * Get a permission value without a list of contexts.
	 * 
	 * @param pUser
	 * @param pPermType
	 * @return
	 */
	public int getPermissionValue(IRoleHolder pUser, String pPermType) {
		return (getPermissionValue(null, pUser, pPermType));
	}

	/**
	 * This method's algorithm is similar to hasPermission above, the only
	 * difference is that it returns an integer that represents the access level
	 * for the corresponding perm type.
	 * 
	 * @param pListCas
	 * @param pUser
	 * @param pPermType
	 * @return
	 */
	public int getPermissionValue(List pListCas, IRoleHolder pUser, String pPermType) {
		RoleType lRoleType = null;
		String lAdminRoleTypeName = null;

		if (pUser == null) {
			throw new RuntimeException("RoleContext::getPermissionValue(IRoleHolder, String) IRoleHolder is null");
		}
		if (pPermType == null) {
			throw new RuntimeException("RoleContext::getPermissionsValue(IRoleHolder, String) PermissionType is null");
		}

		// ////////////////////////////////////////////////////////
		// AdminRole always has permission.
		// ////////////////////////////////////////////////////////
		lAdminRoleTypeName = RBACHelper.getInstance().getAdminRole();

		lRoleType = pUser.getRoleType(lAdminRoleTypeName);

		// Admin role holders get VALUE_GRANT without consulting the evaluation engine.
		if (lRoleType != null) { return (Permission.VALUE_GRANT); }

		// Delegate the evaluation to the permission engine.
		PermissionEvalutionEngine lPermissionEvalutionEngine = new PermissionEvalutionEngine(this, pListCas, pUser, pPermType);
		return lPermissionEvalutionEngine.getPermissionValue();
	}

	public String getName() {
		return (mLocalName);
	}

	/**
	 * Return the local name.
	 * 
	 * @return
	 */
	public String getLocalName() {
		return (mLocalName);
	}

	protected void _setLocalName(String pName) {
		mOverride = true;
		setLocalName(pName);
		mOverride = false;
	}
	
	public void setLocalName(String name) {
		if (!isModifiable()) {
			throw (new NotModifiableException("Can't set local name on the unmodifiable RoleContext [" + getName() + "]  "));
		}
		mLocalName = name;
		markModified(true);
	}


	/**
	 * Clone this instance for the given sandbox.
	 * 
	 * @param pSandbox
	 * @return
	 */
	public RoleContext clone(ISandbox pSandbox) {
		// The new context is created by name in the target sandbox, so its roles and permission
		// types resolve against that sandbox rather than this one.
		RoleContext lCntx = pSandbox.createRoleContext(getLocalName());
		Iterator lIter = null;

		PermissionType lPermType = null;
		Role lRole = null;
		Role lNewRole = null;

		lCntx.setClone(true);

		lCntx._setId(getId());
		// The type is looked up again by value in the RoleContextTypes registry, not shared by
		// reference.
		lCntx.setRoleContextType(RoleContextTypes.getInstance().getRoleContextType(getRoleContextType().getValue()));

		lIter = mPermissionTypes.values().iterator();
		while (lIter.hasNext()) {
			lPermType = (PermissionType) lIter.next();
			// Each type is looked up by name in the target sandbox. If one is missing there,
			// NoSuchPermissionTypeException aborts the clone.
			lCntx._addPermissionType(lPermType.getName());
		}

		lIter = mRoles.values().iterator();
		while (lIter.hasNext()) {
			lRole = (Role) lIter.next();
			// Each role is cloned into the target sandbox, then added with the modifiability check
			// off.
			lNewRole = lRole.clone(pSandbox);
			lCntx._addRole(lNewRole);
		}

		lCntx.mDesc = mDesc;
		lCntx.mDisplayName = mDisplayName;
		lCntx.mApplyToNew = mApplyToNew;
		lCntx.mPropagateRolesFromParent = mPropagateRolesFromParent;
		lCntx.mUpdatedDate = mUpdatedDate;

		// Each add above marked the new context as modified. Copying this object's flag last means
		// that cloning an unmodified context yields an unmodified clone.
		lCntx.setModified(isModified());
		return (lCntx);
	}

	public String getLockKey() {
		return ("RoleContext: [name=" + getName() + "]");
	}

	/**
	 * Return a clone that has the same sandbox as this object.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		RoleContext lRet = null;
		// The shallow copy shares this object's maps; copyPropertiesTo then gives the clone its
		// own maps so that changes to it leave this object alone.
		lRet = (RoleContext) super.clone();
		lRet.setClone(true);
		copyPropertiesTo(lRet);
		return (lRet);
	}

	/**
	 * Display name, updated date and the propagation flag are not copied here. For clone() they
	 * already come over in the shallow copy.
	 */
	public void copyPropertiesTo(RoleContext pRC) throws CloneNotSupportedException {

		Iterator lIter = null;
		Object lKey = null;
		Role lRole = null;
		Role lNewRole = null;
		SandboxMap lRoles = new SandboxMap();

		pRC.setPermissionTypes((Map) ((SandboxMap) mPermissionTypes).clone());

		lIter = mRoles.keySet().iterator();
		while (lIter.hasNext()) {
			lKey = lIter.next();
			lRole = (Role) mRoles.get(lKey);

			// Each role is cloned against the target context and kept under its original key, so
			// lookups by type and operator still work on the copy.
			lNewRole = lRole.clone(pRC);
			lRoles.put(lKey, lNewRole);
		}
		pRC.mDesc = mDesc;
		
		pRC.mRoleContextType = mRoleContextType;
		
		pRC.mApplyToNew = mApplyToNew;
		

		// The roles are installed last through setRoles, which also requires pRC to be modifiable.
		pRC.setRoles(lRoles);
	}

	public IPersistable getCommittableRoot() {
		return (this);
	}

	public IPersistable getCommittableParent() {
		return (null);
	}

	/**
	 * Returns null rather than an empty iterator, so callers must check for null.
	 */
	public Iterator getDeletableChildren() {
		return (null);
	}

	public String getDesc() {
		return mDesc;
	}

	protected void _setDesc(String pDesc) {
		mOverride = true;
		setDesc(pDesc);
		mOverride = false;
	}

	public void setDesc(String pDesc) {
		if (!isModifiable()) {
			throw new NotModifiableException("Can't set the description of an unmodifiable RoleContext.");
		}
		mDesc = pDesc;
		markModified(true);
	}
	
	public boolean isSecuritySetting() {
		return (mRoleContextType.getValue() != 0);
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	protected void _setDisplayName(String pDisplayName) {
		mOverride = true;
		setDisplayName(pDisplayName);
		mOverride = false;
	}

	public void setDisplayName(String pDisplayName) {
		if (!isModifiable()) {
			throw new NotModifiableException("Can't set the displayName of an unmodifiable RoleContext.");
		}
		// An empty string is stored as null, so getDisplayName never returns "".
		if (pDisplayName != null && pDisplayName.length() > 0) {
			mDisplayName = pDisplayName;
		} else {
			mDisplayName = null;
		}
		markModified(true);
	}

	public Date getUpdatedDate() {
		return mUpdatedDate;
	}

	protected void _setUpdatedDate(Date pUpdatedDate) {
		mOverride = true;
		setUpdatedDate(pUpdatedDate);
		mOverride = false;
	}

	public void setUpdatedDate(Date pUpdatedDate) {
		if (!isModifiable()) {
			throw new NotModifiableException("Can't set the updated date of an unmodifiable RoleContext.");
		}
		// A null date is replaced by the current time instead of clearing the field.
		if (pUpdatedDate != null) {
			mUpdatedDate = pUpdatedDate;
		} else {
			mUpdatedDate = new Date();
		}
		markModified(true);
	}
	
	public RoleContextType getRoleContextType() {
		return mRoleContextType;
	}
	
	public void _setRoleContextType(RoleContextType pRoleContextType) {
		mOverride = true;
		setRoleContextType(pRoleContextType);
		mOverride = false;
	}

	public void setRoleContextType(RoleContextType pRoleContextType) {
		if (!isModifiable()) {
			throw new NotModifiableException("Can't set the RoleContextType of an unmodifiable RoleContext.");
		}
		mRoleContextType = pRoleContextType;
		markModified(true);
	}

	public boolean doesApplyToNew() {
		return (mApplyToNew);
	}

	/**
	 * Set apply to new property.
	 * 
	 * @param pApplyToNew
	 */
	protected void _setApplyToNew(boolean pApplyToNew) {
		mOverride = true;
		setApplyToNew(pApplyToNew);
		mOverride = false;
	}

	public void setApplyToNew(boolean pApplyToNew) {
		if (!isModifiable()) {
			throw new NotModifiableException("Can't set apply to new on the unmodifiable RoleContext [" + getName() + "].");
		}
		// This is the one place in this class that reads mOverride directly. Through
		// _setApplyToNew, the value can be set on a context that is not a security setting.
		if (!isSecuritySetting() && !mOverride) {
			throw new NotAccessSettingException("RoleContext [" + getName() + "] is not an access setting");
		}
		mApplyToNew = pApplyToNew;
		markModified(true);
	}	
}
