/*
 * Saves an asset, reloads it and wraps it in BusinessServiceAsset to check its UDDI v3 view. The
 * service and binding keys decode back to the asset's ID and to their own key types. The names and
 * description come from the asset, and the first binding's tModel instance points back at the
 * asset.
 */
package com.renrevik.fluddi.mapper;

import static org.junit.Assert.assertEquals;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.fluddi.v3.entity.BusinessServiceAsset;
import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.fluddi.vx.entity.KeyGenerator;

import org.junit.Test;
import org.sellevan.apiv3.types.BindingTemplate;
import org.sellevan.apiv3.types.BusinessService;

/**
 * An asset seen as a UDDI v3 business service through the mappers.
 */
public class ServiceMappingTest {

    @Test
    public void assetMapsToItsBusinessService() throws Exception {
        Asset lAsset = new Asset();
        // The nanoTime suffix keeps the asset name unique across runs.
        lAsset.setName("Order Service " + System.nanoTime());
        lAsset.setVersion("2.1");
        lAsset.setTypeID(1);
        lAsset.setDescription("<p>Takes <b>orders</b></p>");
        DBconnection lConn = new DBconnection();
        try {
            AssetFactory.getInstance().saveAsset(lConn, lAsset, 1);
            // The reloaded asset is used, so the mapping works from stored values, including the
            // long name.
            lAsset = AssetFactory.getInstance().get(lConn, lAsset.getID());
        } finally {
            lConn.cleanup();
        }

        BusinessService lService = new BusinessServiceAsset(lAsset);
        EntityUUID lKey = KeyGenerator.getEntityUUID(3, lService.getServiceKey());
        assertEquals(lAsset.getID(), lKey.getEntityID());
        assertEquals(EntityUUID.TYPE_SERVICE, lKey.getKeyType());
        // Name 0 is the asset's long name and name 1 its plain name.
        assertEquals(lAsset.getLongName(), lService.getName(0).get_value());
        assertEquals(lAsset.getName(), lService.getName(1).get_value());
        // The markup is stripped: "<p>" and "</p>" become newlines and "<b>" tags vanish, leaving
        // "\nTakes orders\n".
        assertEquals("\nTakes orders\n", lService.getDescription(0).get_value());
        // no business is related to the service
        assertEquals(0, KeyGenerator.getEntityUUID(3, lService.getBusinessKey()).getEntityID());

        BindingTemplate lBinding = lService.getBindingTemplates().getBindingTemplate(0);
        assertEquals(lService.getServiceKey(), lBinding.getServiceKey());
        assertEquals(EntityUUID.TYPE_BINDING_TEMPLATE, KeyGenerator.getEntityUUID(3, lBinding.getBindingKey()).getKeyType());
        // The key of the first tModel instance decodes to the asset's own ID.
        assertEquals(lAsset.getID(), KeyGenerator.getEntityUUID(3, lBinding.getTModelInstanceDetails().getTModelInstanceInfo(0).getTModelKey()).getEntityID());
    }
}
