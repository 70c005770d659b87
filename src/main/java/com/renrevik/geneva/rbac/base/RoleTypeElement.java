/*
 * Adapts a RoleType to a hierarchical element, returning its children as a new list and treating
 * it as root only when it is its own parent.
 */
package com.renrevik.geneva.rbac.base;

import com.renrevik.geneva.util.interfaces.IHierarchicalElement;

import java.util.ArrayList;
import java.util.List;

class RoleTypeElement implements IHierarchicalElement
{
    private RoleType roletype;

    public RoleTypeElement(RoleType r)
    {
        roletype = r;
    }

    public List getChildren()
    {
        return new ArrayList(roletype.getChildren().values());
    }

    public Object getObject()
    {
        return roletype;
    }

    public boolean isRoot()
    {
        // Compares references, unlike RoleType.isRoot, which compares ids.
        return roletype.getParent() == roletype;
    }
}
