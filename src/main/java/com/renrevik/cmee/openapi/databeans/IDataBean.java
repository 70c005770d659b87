/*
 * Contract for beans carrying a long ID; RoleTypeBean implements it.
 */
package com.renrevik.cmee.openapi.databeans;

public interface IDataBean {

   public abstract long getID();

   public abstract void setID(long pID);
}
