/*
 * Sets up the generic entity link helper for the ENTASSETCASLINKS table, pairing its assetid and
 * casid columns.
 */
package com.renrevik.cmee.factory;

import com.renrevik.geneva.rbac.base.GenericEntityCasLinkerImpl;

public class AssetCasLinker extends GenericEntityCasLinkerImpl {


    public AssetCasLinker() {
        super("ENTASSETCASLINKS", "assetid", "casid", 1000L);
    }

}
