package com.renrevik.geneva.rbac.base;

/**
 * A role context type identified by its numeric value, which is stored in ROLECONTEXTTYPEID. It
 * also carries the permission type names that contexts of this type may be given.
 */
public class RoleContextType {
    private String mDesc = null;
    private String mName = null;
    private int mValue = 0;
    String[] mPermissionTypeNames = null;

    /*
    * constructor
    */
    protected RoleContextType(int pValue, String pName, String pDesc, String[] pPermssionTypeNames) {
        mValue = pValue;
        mName = pName;
        mDesc = pDesc;
        mPermissionTypeNames = pPermssionTypeNames;
    }
    
    /**
     *  Gets the description of the role context type.  Typically this
     *  value describes the specific role context type.
     *  
     *  @return The dsecription of the role context type.
     */
    public String getDesc() { return mDesc; }


    /**
     *  Sets the description of the role context type
     *  
     *  @param pDesc  The role context type’s description
     */
    public void setDesc(String pDesc) { mDesc = pDesc; }


    /**
     *  Gets the numeric value associated with the role context type.
     *  
     *  @return The value for the role context type.
     */
    public int getValue() { return mValue; }


    /**
     *  Tests for equality with a role context type.
     *  
     *  @param pType The role context type to compare to.
     *  @return A value of true is returned if the role context types are equal,
     *  otherwise false is returned.  Two role types are equal if their values
     *  equal.
     */
    public boolean equals(RoleContextType pType) {
        if(pType.getValue() == mValue)
            return true;

        return false;
    }


    /**
     *  Gets the role context type’s name.
     *  
     *  @return The name of the role context type.
     */
    public String getName() {
        return mName;
    }


    /**
     *  Sets the role context type’s name.
     *  
     *  @param name The role context type’s name to set.
     */
    public void setName(String name) {
        mName = name;
    }


    /**
     *  Gets the permission type names allowed to be assigned to this role context type.
     *  
     *  @return The list of permission type names.
     */
    public String[] getPermissionTypeNames() {
        return mPermissionTypeNames;
    }


    /**
     *  Sets the permission type names to be assigned to this role context type.
     *  
     *  @param permissionTypeNames The list of permission type names to set.
     */
    public void setPermissionTypeNames(String[] permissionTypeNames) {
        mPermissionTypeNames = permissionTypeNames;
    }


    /**
     *  Gets a hash code based on the object’s value.  Equal objects
     *  return the same hashcode.  The numeric value associated with the
     *  object is returned as the hash code.
     *  
     *  @return The hash code value.
     */
    @Override
    public int hashCode() {
        return mValue;
    }


    /**
     *  Gets the string representation of this role context type.
     *  The name of this role context type is returned.
     *  
     *  @return The role context type’s name.
     */
    @Override
    public String toString() {
        return mName;
    }
}
