package com.renrevik.cmee;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.settings.SettingValue;
import com.renrevik.enterprise.settings.SettingsBroker;

/**
 * Test helpers on the shared in-memory database: a first value of a query, and an asset made
 * by the admin (user 1) in the seeded asset type 1.
 */
public final class CoreDb {
    private CoreDb() {}

    /** The first column of the first row of pSql (bound to pArgs), null when there is none. */
    public static String first(DBconnection pConn, String pSql, Object... pArgs) throws Exception {
        DBcursorEx lCursor = pConn.getNativeConnection().prepareCursor(pSql);
        try {
            for (int i = 0; i < pArgs.length; i++) {
                if (pArgs[i] instanceof Long)
                    lCursor.setLong(i + 1, (Long) pArgs[i]);
                else
                    lCursor.setString(i + 1, (String) pArgs[i]);
            }
            return lCursor.doSelect() && lCursor.fetch() ? lCursor.getString(1) : null;
        } finally {
            lCursor.cleanup();
        }
    }

    /** Sets a setting for this JVM, also one that no settings file names. */
    public static void setting(String pName, String pValue) {
        SettingsBroker lBroker = SettingsBroker.getInstance();
        if (lBroker.getSetting(pName) != null)
            lBroker.setSettingValue(pName, pValue);
        else
            lBroker.addValue(new SettingValue(lBroker.findSectionForSetting(pName), lBroker.findDescriptor(pName), pValue));
    }

    /** A committed new asset: pName, version 1.0, asset type 1, created by the admin. */
    public static Asset asset(DBconnection pConn, String pName) throws Exception {
        pConn.getNativeConnection().beginTransaction();
        Asset lAsset = AssetFactory.getInstance().assetCreate(pConn, 1, pName, "1.0", 1);
        pConn.getNativeConnection().commit();
        return lAsset;
    }
}
