/*
 * Names the permission strings; interface fields are implicitly public, static and final.
 */
package com.renrevik.util;

public interface IPermissionDefinitions
{
    //  Permission names
    public String PERM_EDIT_SELF = "editSelf";
    public String PERM_EDIT = "edit";
    public String PERM_CREATE = "create";
    public String PERM_DELETE = "delete";
    public String PERM_VIEW = "view";

}
