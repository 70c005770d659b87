/*
 * Adds to an entity a permission check for a user id and permission name.
 */
package com.renrevik.geneva.entity;

import com.renrevik.db.DBconnection;

public interface ISecureEntity extends IEntity
{
    public boolean hasPermission(DBconnection con,long userid,String permission);
}
