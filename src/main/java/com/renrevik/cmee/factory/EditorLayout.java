/*
 * Configures AssetTypeLayout with "tabs" as the name for its groups and "tab" as the name for each
 * group.
 */
package com.renrevik.cmee.factory;

class EditorLayout extends AssetTypeLayout
{
    public EditorLayout(String pXML)
    {
        super(pXML);
    }

    @Override
    protected String getGroupsName()
    {
        return "tabs";
    }

    @Override
    protected String getGroupName()
    {
        return "tab";
    }
}
