package com.renrevik.geneva.rbac.base;

import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.rbac.base.sandbox.ISandbox;
import com.renrevik.geneva.rbac.base.sandbox.SandboxMap;
import com.renrevik.util.html.select.IHtmlSelectItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A named node in a dotted hierarchy of role types. A new instance is its own parent, and so
 * starts as a root. Children are held by their local names, and the full name is built from the
 * parents. Most setters only work while isModifiable() allows them, and each marks the object
 * modified.
 */
public class RoleType extends PersistentBase implements Comparable,
    IEntity, IHtmlSelectItem
{
    /**
     * Child RoleTypes, keyed by their local names.
     */
    protected Map mChildren = null;
    protected boolean mDefaultForNewUser = false;
    protected String mDesc = "";
    protected boolean mHidden = false;
    protected String mLocalName = "";
    /**
     * A self-reference marks a root. See isRoot() for how unsaved and saved types are told apart.
     */
    protected RoleType mParent = this;
    protected int mStatus = 0;
    protected Date mUpdatedDate = new Date();
    protected String type = RoleType.class.getName();
    /**
     * This starts as an empty list, so getUsers() only throws after addUsers(null).
     */
    private List mUsers = new ArrayList();
    protected boolean mOverWriteFlag = true;

    public RoleType(ISandbox pSandbox, String pName)
    {
        super(pSandbox);
        mChildren = new SandboxMap();
        mLocalName = pName;
    }

    protected RoleType(ISandbox pSandbox)
    {
        super(pSandbox);

        mChildren = new SandboxMap();
    }

    /**
     * Return the child RoleTypes for this RoleType.
     *
     * @return java.util.Map - A map keyed by the local name of the child
     *         RoleTypes.
     */
    public Map getChildren()
    {
        return Collections.unmodifiableMap(mChildren);
    }

    //The children should actually be immutable from the outside.
    protected void _setChildren(Map children)
    {
        mOverride = true;
        setChildren(children);
        mOverride = false;
    }

    /**
     * Set the child RoleTypes.
     *
     * @param children An immutable map containing the child RoleTypes.
     */
    private void setChildren(Map children)
    {
        if (isModifiable())
        {
            Iterator lIterator = null;
            RoleType lType = null;
            Object lKey = null;

            // A clone gets a fresh map that is filled below with clones of the children. Otherwise
            // the argument map itself becomes the child map.
            if(isClone())
            {
                mChildren = new SandboxMap();
            }
            else
            {
                mChildren = children;
            }
            markModified(true);

            // Make the all the children clones, too
            lIterator = children.keySet().iterator();
            while(lIterator.hasNext())
            {
                lKey = lIterator.next();
                lType = (RoleType)children.get(lKey);

                // If we are a clone, but the child isn't
                if(isClone() &&
                   !lType.isClone())
                {
                    // A clone parent must not hold an original child. It stores a modifiable clone
                    // under the same key and re-parents it by reference.
                    lType = (RoleType)RBACHelper.getInstance().modify(lType);
                    mChildren.put(lKey, lType);
                    lType.setParent(this);
                }
                else if(lType.isClone())
                {
                    lType.setParent(getName());
                }
                else
                {
                    lType.setParent(this);
                }
            }
        }
        else
        {
            throw new NotModifiableException("Can't set the children of an " +
                                             "unmodifiable RoleType.");
        }
    }

    /**
     * Add a child RoleType.  This is different from setChildren, which
     * actually creates a list of children.  This method adds the RoleType
     * to the child map and sets the RoleTypes parent.
     */
    protected void _addChild(String pChild)
    {
        RoleType lChild = null;

        // The lookup is by full name in this sandbox. This path does no isModifiable() check on
        // this RoleType.
        lChild = mSandbox.getRoleType(pChild);
        if(lChild != null)
        {
            if(!lChild.getParent().equals(this))
            {
                // This passes false so the child doesn't call back into this method and recurse.
                lChild._setParent(getName(), false);
            }
            // The map is keyed by local name, so this replaces any child with the same local name.
            mChildren.put(lChild.getLocalName(), lChild);
            markModified(true);
        }
        else
        {
            throw new NotModifiableException("Can't add null RoleType to the " +
                                             "RoleType [" + getName() + "].");
        }

    }

    /**
     * Add a child RoleType.  This is different from setChildren, which
     * actually creates a list of children.  This method adds the RoleType
     * to the child map and sets the RoleTypes parent.
     */
    public void addChild(String pChild)
    {
        if (isModifiable())
        {
            RoleType lChild = null;

            // Get a clone of the child
            lChild = (RoleType)RBACHelper.getInstance().modify(
                mSandbox.getRoleType(pChild));

            if(lChild != null)
            {
                if(lChild.isModifiable())
                {
                    if(lChild != null &&
                       !lChild.getParent().equals(this))
                    {
                        // This passes false so the child doesn't add itself back through
                        // addChild() and recurse.
                        lChild.setParent(getName(), false);
                    }
                    mChildren.put(lChild.getLocalName(), lChild);
                    markModified(true);
                }
                else
                {
                    throw new NotModifiableException("Can't add unmodifiable" +
                                                     " child RoleType [" +
                                                     lChild.getName() +
                                                     "] to the RoleType [" +
                                                     getName() +
                                                     "].  Need to " +
                                                     "able to set the parent " +
                                                     "of the child.");
                }
            }
            else
            {
                throw new NotModifiableException("Can't add null RoleType to the " +
                                                 "RoleType [" + getName() + "].");
            }
        }
        else
        {
            throw new NotModifiableException("Attempt to add a child " +
                                             "RoleType to an unmodifiable " +
                                             "RoleType");
        }
    }

    /**
     * Return the full name this RoleType would have if its local name
     * were pName.
     *
     * @param pName java.lang.String - The new local name.
     * @return java.lang.String
     */
    protected String _getName(String pName)
    {
        String lName = null;
        String lParentName = "";

        lName = getName();
        // This replaces only the last dotted segment. For example, "admin.ops.read" with pName
        // "write" gives "admin.ops.write", and a root "admin" gives "write". A local name
        // containing "." would be cut at that dot.
        int lIndex = lName.lastIndexOf(".");
        if(lIndex != -1)
        {
            lParentName = lName.substring(0, lIndex);
            lName = lParentName + "." + pName;
        }
        else
        {
            lName = pName;
        }

        return lName;
    }

    /**
     * Return the RoleType's full name, including the names of its parents.
     *
     * @return java.lang.String
     */
    public String getName()
    {
        String lName = null;

        // This recurses up to the root. For example, a parent "admin" with local name "ops" gives
        // "admin.ops".
        if(!isRoot())
        {
            lName = mParent.getName() + "." + mLocalName;
        }
        else
        {
            lName = mLocalName;
        }

        return lName;
    }

    /**
     * Return the RoleTypes local name--the name without the hierarchy.  See
     * getName().
     *
     * @return java.lang.String - The name of the RoleType, excluding the
     *         hierarchy.
     */
    public String getLocalName()
    {
        return mLocalName;
    }

    /**
     * Return the parent of this RoleType.
     *
     * @return com.renrevik.geneva.rbac.base.RoleType - The parent of this
     *         RoleType.
     */
    public RoleType getParent()
    {
        return mParent;
    }

    /**
     * Set the parent of the RoleType, and set the RoleType as a child of
     * the new parent.
     *
     * @param pParent java.lang.String - The name of the new parent.
     */
    public void setParent(String pParent)
    {
        this.setParent(pParent, true);
    }

    /**
     * Set the parent reference of the RoleType without any checks.
     *
     * @param pParent com.renrevik.geneva.rbac.base.RoleType
     */
    protected void _setParent(RoleType pParent)
    {
        // This only swaps the reference. It leaves both parents' child maps and the sandbox names
        // map untouched.
        mParent = pParent;
    }

    /**
     * Set the parent reference of the RoleType.
     *
     * @param pParent com.renrevik.geneva.rbac.base.RoleType
     */
    protected void setParent(RoleType pParent)
    {
        // Unlike the String overloads, this updates neither child map nor the sandbox names map.
        if (isModifiable())
        {
            _setParent(pParent);

            markModified(true);
        }
        else
        {
            throw new NotModifiableException("Can't set the parent of an " +
                                             "unmodifiable RoleType");
        }
    }
    /**
     * Set the parent of the RoleType, and set the RoleType as a child of
     * the new parent.
     *
     * @param parent java.lang.String - The name of the new parent.
     */
    protected void _setParent(String parent)
    {
        this._setParent(parent, true);
    }

    /**
     * Set the parent of the RoleType.  If pAddChild is true, this method will
     * also add this RoleType to the new parent's child list.
     *
     * @param parent java.lang.String - The name of the new parent.
     * @param pAddChild True to tell this method to add this RoleType to the
     *        new parent's child list.
     */
    protected void _setParent(String parent, boolean pAddChild)
    {
        RoleType lNewParent = null;

        lNewParent = mSandbox.getRoleType(parent);

        // If this RoleType already has a parent, remove it
        if(mParent != null)
        {
            // Remove this RoleType as a child of the old parent.
            mParent._removeChild(getLocalName());
        }

        // The old full name must be captured before mParent changes, because getName() derives
        // from mParent.
        String lOldName = getName();

        // Set the new parent
        mParent = lNewParent;

        // Change ourself in the names map
        mSandbox.changeRoleTypeParent(lOldName, this);

        // Add the RoleType to the new parent
        if(pAddChild)
        {
            // This adds under the new full name, which _addChild() resolves through the sandbox.
            lNewParent._addChild(getName());
        }

        markModified(true);
    }
    
    /**
     * Set the parent of the RoleType.  If pAddChild is true, this method will
     * also add this RoleType to the new parent's child list.
     *
     * @param parent java.lang.String - The name of the new parent.
     * @param pAddChild True to tell this method to add this RoleType to the
     *        new parent's child list.
     */
    public void setParent(String parent, boolean pAddChild)
    {
        if (isModifiable())
        {
            // New parent
            RoleType lNewParent = null;

            // Will be a modifiable clone of the actual parent
            if(isClone())
            {
                lNewParent = (RoleType)RBACHelper.getInstance().modify(
                    mSandbox.getRoleType(parent));
            }
            else
            {
                lNewParent = mSandbox.getRoleType(parent);
            }
                
            // If the parent is not modifiable
            if(lNewParent != null &&
               !lNewParent.isModifiable())
            {
                throw new NotModifiableException("Can't set the parent of a " +
                                                 "RoleType to a parent that " +
                                                 "is unmodifiable.");
            }
            
            // If this RoleType already has a parent, remove it
            if(mParent != null &&
               !isClone())
            {
                // Remove this RoleType as a child of the old parent.
                mParent.removeChild(getLocalName());
            }

            // This is read before mParent changes, because getName() derives from mParent.
            String lOldName = getName();

            // Set the new parent
            mParent = lNewParent;

            // Change ourself in the names map
            if(!isClone())
            {
                mSandbox.changeRoleTypeParent(lOldName, this);
            }

            // Add the RoleType to the new parent
            if(pAddChild)
            {
                if(!isClone())
                {
                    lNewParent.addChild(getName());
                }
                else
                {
                    // This writes straight into the parent clone's map. addChild() would look the
                    // name up and clone it again.
                    lNewParent.mChildren.put(getLocalName(), this);
                    lNewParent.setModified(true);
                }
            }

            markModified(true);
        }
        else
        {
            throw new NotModifiableException("Can't set the parent of an " +
                                             "unmodifiable RoleType");
        }
    }

    /**
     * Removes the RoleType with the given name from the child list.
     *
     * @param pName java.lang.String - The name of the RoleType to be removed.
     */
    protected void _removeChild(String pName)
    {
        this.mOverride = true;
        removeChild(pName);
        this.mOverride = false;
    }

    /**
     * Removes the RoleType with the given name from the child list.
     *
     * @param pName java.lang.String - The name of the RoleType to be removed.
     */
    public void removeChild(String pName)
    {
        if (isModifiable())
        {
            mChildren.remove(pName);
            markModified(true);
        }
        else
        {
            throw new NotModifiableException("Can't remove child of an " +
                                             "unmodifiable RoleType");
        }
    }

    /**
     * Set the local name of the RoleType.  This method will notify it's
     * parent so it can adjust the internal children map if necessary.
     *
     * @param pName java.lang.String
     */
    protected void _setLocalName(String pName)
    {
        String lOldName = null;

        // Only a non-root sits in a parent's child map, so only then does the parent need to
        // re-key it.
        if(!isRoot())
        {
            lOldName = mLocalName;
            mLocalName = pName;

            if(mParent != null)
            {
                mParent.childRenamed(this, lOldName);
            }
        }
        else
        {
            mLocalName = pName;
        }

        markModified(true);
    }

    /**
     * Set the local name of the RoleType.  This method will notify it's
     * parent so it can adjust the internal children map if necessary.
     *
     * @param name java.lang.String
     */
    public void setLocalName(String name)
    {
        String lTmpName = null;
        String lName = null;
        RoleType lOriginal = null;

        if (isModifiable())
        {
            // Check to make sure a RoleType with the given name doesn't already
            // exist.
            lTmpName = _getName(name);
            lOriginal = (RoleType)getOriginal();
            if((RBACHelper.getInstance().getRoleType(lTmpName) == null) ||
               ((lOriginal != null) &&
                 lOriginal.getName().equalsIgnoreCase(lTmpName)))
            {
                String lOldName = null;
                RoleType lParent = null;

                if(!isRoot())
                {
                    lOldName = mLocalName;
                    mLocalName = name;
                    lParent = mParent;

                    // Re-keying happens on a clone of the parent, never on the original parent.
                    if(!lParent.isClone())
                    {
                        lParent = (RoleType)RBACHelper.getInstance().modify(
                            mParent);
                    }
                    lParent.childRenamed(this, lOldName);
                }
                else
                {
                    mLocalName = name;
                }

                markModified(true);
            }
            else
            {
                throw new
                    NotModifiableException("RoleType already exists");
            }
        }
        else
        {
            throw new NotModifiableException("Can't set the name of an " +
                                             "unmodifiable RoleType");
        }
    }

    /**
     * This method is called by the child RoleType when it's name is changed.
     *
     * @param pType com.renrevik.geneva.rbac.base.RoleType - The RoleType that
     *        changed it's name.
     * @param pOldName java.lang.String - The old name of the RoleType.
     */
    protected void childRenamed(RoleType pType, String pOldName)
    {
        // Change this child's entry to the new name
        mChildren.remove(pOldName);
        mChildren.put(pType.getLocalName(), pType);
    }

    /**
     * Return true if the RoleType either equals the given role type, or if
     * one of it's parents equals the given RoleType.
     *
     * @param pType com.renrevik.geneva.rbac.base.RoleType
     * @return boolean - True false.
     */
    public boolean doesExtend(RoleType pType)
    {
        boolean lRet = false;

        // Full names are compared case-sensitively while walking up. For example, "a.b.c" extends
        // "a.b.c", "a.b" and "a".
        if(pType.getName().equals(getName()))
        {
            lRet = true;
        }
        else
        {
            if(!isRoot())
            {
                // See if the parent extends the given RoleType
                lRet = mParent.doesExtend(pType);
            }
        }

        return lRet;
    }

    /**
     * Return true if this RoleType is the root node, false otherwise.  A
     * RoleType is usually the root node if it has no parents, where the parent
     * is this RoleType.
     *
     * @return boolean true if the RoleType is the root node, false otherwise.
     */
    public boolean isRoot()
    {
        boolean lRet = false;

        // Every unsaved RoleType has id 0, so ids can't tell a root from an unsaved child, and
        // identity decides. Once saved, an equal id is enough. This lets a type whose parent is a
        // clone of itself still count as root, since clones keep the id.
        if(this.getId() == mParent.getId() && getId() == 0)
        {
            lRet = (mParent == this);
        }
        else
        {
            lRet = (this.getId() == mParent.getId());
        }

        return lRet;
    }

    public int getStatus()
    {
        return mStatus;
    }

    /**
     * Sets the status of this RoleType.
     *
     * @param pStatus int - The status of the object
     */
    protected void _setStatus(int pStatus)
    {
        this.mOverride = true;
        setStatus(pStatus);
        this.mOverride = false;
    }
    /**
     * Sets the status of this RoleType.
     *
     * @param pStatus int - The status of the object
     */
    public void setStatus(int pStatus)
    {
        if(isModifiable())
        {
            mStatus = pStatus;
            markModified(true);
        }
        else
        {
            throw new NotModifiableException("Can't set the status of an " +
                                             "unmodifiable RoleType."); 
        }
    }

    /**
     * Create's a clone of this RoleType and everything under it and
     * return's the clone.
     *
     * @return com.renrevik.geneva.rbac.base.RoleType
     * @param pSandbox com.renrevik.geneva.rbac.base.sandbox.ISandbox
     */
    public RoleType clone(ISandbox pSandbox)
    {
        RoleType lType = pSandbox.createRoleType(getLocalName());
        Iterator lIter = null;

        // The parent is set before the children are cloned, because each child's clone looks up
        // its parent by full name in pSandbox. The child clones attach themselves to this clone
        // through that lookup.
        lType.setClone(true);
        lType._setParent(getParent().getName());
        lType._setId(getId());
        lType._setStatus(getStatus());
        lType._setDefaultForNewUser(isDefaultForNewUser());
        
        lIter = getChildren().values().iterator();
        while(lIter.hasNext())
        {
            ((RoleType)lIter.next()).clone(pSandbox);
        }
        
        // This is copied last because the setters above all mark the clone modified.
        lType.setModified(isModified());
        
        return lType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        RoleType lRet = (RoleType)super.clone();

        // Now we copy our map of children
        lRet.mChildren = (Map)((SandboxMap)mChildren).clone();

        // If we are our own parent, then our parent's clone should also be
        // our own parent.
        if(mParent == this)
        {
            lRet.mParent = lRet;
        }

        return lRet;
    }

    public String getLockKey()
    {
        // The key is built from the full name, so renaming or re-parenting changes it.
        return "RoleType: [name=" + getName() + "]";
    }

    /**
     * Get the same object as this, but one level up the tree.  If this
     * object is not part of a tree, then this method returns itself.
     *
     * @return com.renrevik.geneva.rbac.base.IPersistable
     */
    public IPersistable getCommittableRoot()
    {
        // This climbs while the parent is a modified clone or transient. It stops at the first
        // parent that is not, and returns this for a root.
        IPersistable lRet = null;

        // Step up from here, not from the parent--we don't want the parent
        // to check whether it's modified.  Every time the RoleType is cloned
        // its parent is cloned, but we need to know whether the actual parent
        // is modified
        if(!isRoot() &&
           (mParent.isClone() || mParent.isTransient()) &&
           (mParent.isModified()))
        {
            lRet = mParent.getCommittableRoot();
        }
        else
        {
            lRet = this;
        }

        return lRet;
    }

    /**
     * This is the one-step form of getCommittableRoot(). It returns null when there is nothing to
     * climb to.
     */
    public IPersistable getCommittableParent()
    {
        IPersistable lRet = null;

        // Step up from here, not from the parent--we don't want the parent
        // to check whether it's modified.  Every time the RoleType is cloned
        // its parent is cloned, but we need to know whether the actual parent
        // is modified
        if(!isRoot() &&
           (mParent.isClone() || mParent.isTransient()) &&
           (mParent.isModified()))
        {
            lRet = mParent;
        }
        else
        {
            lRet = null;
        }

        return lRet;
    }

    /**
     * This iterates the live child map rather than the unmodifiable view that getChildren()
     * returns.
     */
    public Iterator getDeletableChildren()
    {
        return mChildren.values().iterator();
    }

    /**
     * Orders RoleTypes by their full name.
     *
     * @param o the RoleType to compare with
     * @return int
     */
    public int compareTo(Object o)
    {
        return this.getName().compareTo(((RoleType)o).getName());
    }


    // These methods are just here to make this an IEntity
    public int getActiveStatus()
    {
        return 0;
    }

    public String getEntityType()
    {
        return type;
    }

    public long getID()
    {
        return getId();
    }

    // Only the status values 0 and 10 are accepted.
    public void setActiveStatus(int activeStatus)
    {
        if (activeStatus == 0 ||
            activeStatus == 10)
        {
            mStatus = activeStatus;
        }
        else
        {
            throw new IllegalStateException("Attempt to set Department to an " +
                                            "unknown state in " +
                                            "Department.setActiveStatus");
        }
    }

    public void setEntityType(String entitytype)
    {
        type = entitytype;
    }

    public void setID(long id)
    {
        setId(id);
    }

    // Methods to act as an IHtmlSelectItem
    //
    /**
     * Returns the contents of the requested field.
     * @return The field contents.
     */
    public String getKey()
    {
        return String.valueOf(getId());
    }

    /**
     * Not supported.
     */
    public void setKey(String pKey)
    {
        throw new UnsupportedOperationException("setKey not implemented for " +
                                                this.getClass().getName());
    }

    /**
     * Returns the contents of the requested field.
     * @return The field contents.
     */
    public String _getText()
    {
        return getName();
    }
    /**
     * Returns the contents of the requested field.
     * @return The field contents.
     */
    public String _getValue()
    {
        return getKey();
    }
    /**
     * Not supported.
     */
    public void _setText(String pText)
    {
        throw new UnsupportedOperationException(this.getClass().getName() +
                                                "::setText(String) is not " +
                                                "supported");
    }
    /**
     * Not supported.
     */
    public void _setValue(String pValue)
    {
        throw new UnsupportedOperationException(this.getClass().getName() +
                                                "::setValue(String) is not " +
                                                "supported");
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
        if (isModifiable())
        {
            mDesc = pDesc;
            markModified(true);
        }
        else
        {
            throw new NotModifiableException("Can't set the description of an " +
                                             "unmodifiable RoleType.");
        }
    }

    public boolean isDefaultForNewUser()
    {
        return mDefaultForNewUser;
    }

    protected void _setDefaultForNewUser(boolean pDefaultForNewUser)
    {
        mOverride = true;
        setDefaultForNewUser(pDefaultForNewUser);
        mOverride = false;
    }

    public void setDefaultForNewUser(boolean pDefaultForNewUser)
    {
        if (isModifiable())
        {
            mDefaultForNewUser = pDefaultForNewUser;
            markModified(true);
        }
        else
        {
            throw new
                NotModifiableException("Can't set the DefaultForNewUser of an " +
                                       "unmodifiable RoleType.");
        }
    }


    /**
     * This replaces the list and stores the caller's reference, rather than appending.
     */
    public void addUsers(List pUsers)
    {
        mUsers = pUsers;
    }

    public List getUsers()
    {
		if (mUsers == null)
		{
	    	throw new IllegalStateException("RoleType.getUsers called without setting users first.");
	    }
        return mUsers;
    }

    protected void _setUpdatedDate(Date pDate)
    {
        mOverride = true;
        setUpdatedDate(pDate);
        mOverride = false;
    }

    public void setUpdatedDate(Date pDate)
    {
        if (isModifiable())
        {
            mUpdatedDate = pDate;
            markModified(true);
        }
        else
        {
            throw new
                NotModifiableException("Can't set the modified date of an " +
                                       "unmodifiable RoleType.");
        }

    }
	/**
	 * Returns the mUpdatedDate.
	 * @return Date
	 */
	public Date getUpdatedDate()
	{
		return mUpdatedDate;
	}

    public boolean getOverWriteFlag()
    {
        return mOverWriteFlag;
    }

    /**
     * This does no isModifiable() check and does not mark the object modified.
     */
    public void setOverWriteFlag(boolean pFlag)
    {
        mOverWriteFlag = pFlag;
    }

    public String getDisplayName()
    {
        return type;
    }


    public boolean isHidden()
    {
        return mHidden;
    }

}
