package com.renrevik.fluddi.mapper;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.fluddi.vx.entity.KeyGenerator;

import java.util.List;

/**
 * Maps a service asset to a UDDI BusinessService.
 */
public abstract class AbstractBusinessServiceMapper extends AbstractMapper
{
	public AbstractBusinessServiceMapper(Asset pAsset, int pVers)
	{
		super(pAsset, pVers);
	}

	public abstract Object getBindingTemplates();

	public Object getServiceKey()
	{
		return KeyGenerator.getKey(mVers, (Asset)mEntity, EntityUUID.TYPE_SERVICE);
	}

	/**
	 * Returns the business key of the first asset related to this service through the
	 * configured business/service relationship, or the key for no asset if none is related.
	 */
	public Object getBusinessKey()
	{
		Asset lAsset = null;
        DBconnection lConn = null;
		try
		{
            lConn = new DBconnection();
			// The relationship type is read from settings on every call.
			String relStr = SettingsBroker.getInstance().getStringSetting("cmee.uddi.business.service.relationship", "");
            List lAssets = ((Asset)mEntity).getRelatedAssets(lConn, relStr, "PRIMARY");
            // Only the first related asset is used; any others are ignored.
            if ((lAssets != null) && (lAssets.size() > 0)) {
                lAsset = (Asset)lAssets.get(0);
                return KeyGenerator.getKey(mVers, lAsset, EntityUUID.TYPE_BUSINESS);
			}
		}
		catch (Exception e)
		{
			// Any failure, including the lookup, is rethrown unchecked; the connection is still
			// released in finally.
			throw new RuntimeException(e);
		}
		finally
		{
            if (lConn != null) lConn.cleanup();
		}
		// Reached when nothing is related: the key is generated with a null asset.
		return KeyGenerator.getKey(mVers, null, EntityUUID.TYPE_BUSINESS);		
	}

	public abstract Object getDescription();

	public abstract Object getName();

	public abstract Object getCategoryBag();
}
