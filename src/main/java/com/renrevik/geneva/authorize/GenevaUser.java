/*
 * Holds an authenticated enterprise user together with Geneva-specific state: an active flag, an
 * entity type name, the loaded domain entity and a list of permission strings. GenevaUserFactory
 * builds these objects from the genusers table and writes them back to it.
 */
package com.renrevik.geneva.authorize;

import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.geneva.entity.IEntity;

import java.util.Iterator;
import java.util.Vector;

public class GenevaUser extends SecUser {
    private boolean _active;
    private String _entityClass;
    private Vector _permissions;
    private ISecUser _secUser;
    private IEntity _entity;

    public GenevaUser() {
        super();
    }

    /**
     * Copies the wrapped user's ID so that genusers lookups keyed by this object's ID find the
     * same row; isu must be non-null.
     */
    public GenevaUser(ISecUser isu) {
        super();
        _secUser = isu;
        //use the same id as the system
        setID(isu.getID());
    }

    /**
     * Produces "type;entity", for example "null;null" before either setter has run.
     */
    public String toString() {
        return _entityClass + ";" + _entity;
    }

    public IEntity getEntity() {
        return _entity;
    }

    public String getEntityType() {
        return _entityClass;
    }

    public Vector getPermissions() {
        return _permissions;
    }

    public ISecUser getSecUser() {
        return _secUser;
    }

    /**
     * Matches case-insensitively, so "ADMIN" matches a stored "admin". Returns false when no
     * permission list has been set, and every element of the list must be a String.
     */
    public boolean hasPermission(String permission) {
        boolean result = false;
        if (_permissions == null) {
            return result;
        }
        for (Iterator i = _permissions.iterator(); i.hasNext();) {
            if (((String) i.next()).equalsIgnoreCase(permission)) {
                result = true;
            }
        }
        return result;
    }

    public boolean isActive() {
        return _active;
    }

    public void setActive(boolean active) {
        _active = active;
    }

    public void setEntity(IEntity entity) {
        _entity = entity;
    }

    public void setEntityType(String entityClass) {
        _entityClass = entityClass;
    }

    public void setPermissions(Vector permissions) {
        _permissions = permissions;
    }
}
