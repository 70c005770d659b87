/*
 * Exercises the factories behind an asset's descriptive data, each test on its own. Most objects
 * are built with an ID of 0, saved through their factory, and then used by the ID the save
 * assigns; several are attached to a new asset saved with AssetFactory and read back with get.
 * Some checks read tables directly with CoreDb.first to see what was stored. The last test shows a
 * repository host's password read back as given while the stored column differs from it, and that
 * host names are unique regardless of case.
 */
package com.renrevik.cmee.factory;

import static com.renrevik.cmee.CoreDb.asset;
import static com.renrevik.cmee.CoreDb.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrevik.cmee.entity.acceptablevalue.AcceptableValue;
import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.Contact;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.entity.requiredmaterial.RequiredMaterial;
import com.renrevik.cmee.entity.sfid.SFIDFactory;
import com.renrevik.cmee.entity.sfid.SFIDInfo;
import com.renrevik.cmee.entity.systemconfig.RepositoryHost;
import com.renrevik.cmee.entity.vendor.Vendor;
import com.renrevik.db.DBconnection;

import org.junit.After;
import org.junit.Test;

/**
 * The data an asset is described with, each through its factory and onto an asset where it
 * belongs: vendors, contacts, acceptable value lists, categorizations, relationships, required
 * materials, SFIDs.
 */
public class RegistryDataTest {
    private final AssetFactory mAssets = AssetFactory.getInstance();
    private final DBconnection mConn;

    public RegistryDataTest() throws Exception {
        mConn = new DBconnection("RegistryDataTest");
    }

    @After
    public void cleanup() {
        mConn.cleanup();
    }

    @Test
    public void vendorsAndContactsDescribeAnAsset() throws Exception {
        // Built with ID 0; save assigns the ID that is then used for lookup and on the asset.
        Vendor lVendor = new Vendor(0, "Data vendor");
        assertTrue(VendorFactory.getInstance().save(mConn, lVendor));
        assertEquals(lVendor.getID(), ((Vendor) VendorFactory.getInstance().find(mConn, "Data vendor", true).get(0)).getID());
        Contact lContact = new Contact();
        lContact.setName("Data contact");
        lContact.setEmail("contact@example.org");
        // The contact save returns the stored contact with its ID.
        lContact = ContactFactory.getInstance().save(mConn, lContact);

        Asset lAsset = asset(mConn, "Data described");
        lAsset.setVendorID(lVendor.getID());
        // The type is set on the contact after it is saved and reads back as "Owner" from the
        // asset, so it is kept with the asset's link to the contact.
        lContact.setType("Owner");
        lAsset.setContacts(new Contact[] { lContact });
        mAssets.saveAsset(mConn, lAsset, 1);
        Asset lRead = mAssets.get(mConn, lAsset.getID());
        // The vendor name comes back on read although only the vendor ID was set.
        assertEquals("Data vendor", lRead.getVendorName());
        assertEquals("contact@example.org", lRead.getContacts()[0].getEmail());
        assertEquals("Owner", lRead.getContacts()[0].getType());
    }

    @Test
    public void acceptableValueListsKeepTheirValues() throws Exception {
        // Two values with ID 0 and different boolean flags; the save returns the list with its ID.
        AcceptableValueList lList = new AcceptableValueList(0, "Data colours", new AcceptableValue[] {
            new AcceptableValue(0, 0, "red", true), new AcceptableValue(0, 0, "blue", false) });
        lList = AcceptableValueFactory.getInstance().save(mConn, lList);
        AcceptableValueList lRead = AcceptableValueFactory.getInstance().get(mConn, lList.getID());
        assertEquals(2, lRead.getAcceptableValues().length);
        // A single value is found by its text within a given list.
        assertNotNull(AcceptableValueFactory.getInstance().findAcceptableValue(mConn, "blue", lList.getID()));
        assertEquals(lList.getID(), AcceptableValueFactory.getInstance().findAcceptableValueList(mConn, "Data colours").getID());
    }

    @Test
    public void categorizationsAreAssignedToAssets() throws Exception {
        CategorizationFactory lFactory = CategorizationFactory.getInstance();
        CategorizationType lType = new CategorizationType();
        lType.setName("DataDomain");
        lType.setDisplaySingular("Domain");
        lType.setDisplayPlural("Domains");
        lType.setAssetAssignable(true);
        lFactory.saveCategorizationType(mConn, lType);
        // A top-level categorization ("Finance") of the type saved just above, which now has its
        // ID.
        Categorization lCat = new Categorization(0, "Finance", "", 0, lType.getID());
        assertTrue(lFactory.saveCategorization(mConn, lCat));
        // The lookup takes a path of names, here one level deep.
        assertEquals(lCat.getID(), lFactory.findCategorization(mConn, lType.getID(), new String[] { "Finance" }).getID());

        Asset lAsset = asset(mConn, "Data categorized");
        lAsset.addCategorization(lCat);
        mAssets.saveAsset(mConn, lAsset, 1);
        // The categorization added before the save is found on the reloaded asset.
        assertTrue(mAssets.get(mConn, lAsset.getID())._hasCategorization(lCat.getID()));
    }

    @Test
    public void aNewCategorizationTypeKeepsItsExternalIDsAndTree() throws Exception {
        CategorizationType lType = new CategorizationType();
        lType.setName("DataRegion");
        lType.setDisplaySingular("Region");
        lType.setDisplayPlural("Regions");
        lType.setExternalIDs(new String[] { "region-ext" });
        lType.setCategorizations(new Categorization[] { new Categorization(0, "North", "", 0, 0) });
        // The true flag saves the type together with its external IDs and its categorizations,
        // both checked below in their tables.
        CategorizationFactory.getInstance().saveCategorizationType(mConn, lType, true);
        assertEquals("region-ext", first(mConn, "select externalid from cattypeexternalidindex where cattypeid = ?", lType.getID()));
        assertEquals("North", first(mConn, "select name from categorizations where typeid = ?", lType.getID()));
    }

    @Test
    public void relationshipsJoinTwoAssets() throws Exception {
        RelationshipType lType = new RelationshipType();
        lType.setName("datauses");
        lType.setDisplayPrimary("Used by");
        lType.setDisplaySecondary("Uses");
        lType.setDirection(RelationshipType.DIRECTION_BIDIRECTIONAL);
        // The save returns true once the type is stored.
        assertTrue(RelationshipFactory.getInstance().saveRelationshipType(mConn, lType));

        Asset lUser = asset(mConn, "Data user");
        Asset lUsed = asset(mConn, "Data used");
        RelationshipType lOnAsset = RelationshipFactory.getInstance().getRelationshipType(mConn, "datauses");
        // The used asset is set as secondary on the user's copy of the type, and the relationship
        // is saved with the user.
        lOnAsset.setSecondaryIDs(new Long[] { lUsed.getID() });
        lUser.setRelationshipTypes(new RelationshipType[] { lOnAsset });
        mAssets.saveAsset(mConn, lUser, 1);
        assertEquals(1, mAssets.get(mConn, lUser.getID()).getRelatedAssets(mConn, "datauses", "SECONDARY").size());
        // The same relationship is seen from both ends: secondary from the user, primary from the
        // used asset.
        assertEquals(1, mAssets.get(mConn, lUsed.getID()).getRelatedAssets(mConn, "datauses", "PRIMARY").size());
    }

    @Test
    public void aRenamedRelationshipTypeIsNoLongerFoundByItsOldName() throws Exception {
        RelationshipFactory lFactory = RelationshipFactory.getInstance();
        RelationshipType lType = new RelationshipType();
        lType.setName("dataold");
        lType.setDisplayPrimary("Old of");
        lType.setDisplaySecondary("Old");
        lType.setDirection(RelationshipType.DIRECTION_BIDIRECTIONAL);
        assertTrue(lFactory.saveRelationshipType(mConn, lType));
        // Reloaded to work on the stored type with its ID; renaming it then keeps the ID.
        lType = lFactory.getRelationshipType(mConn, "dataold");
        lType.setName("datanew");
        assertTrue(lFactory.saveRelationshipType(mConn, lType));
        assertEquals(lType.getID(), lFactory.getRelationshipType(mConn, "datanew").getID());
        // After the rename the old name finds nothing.
        assertNull(lFactory.getRelationshipType(mConn, "dataold"));
    }

    @Test
    public void requiredMaterialsBelongToAnAssetType() throws Exception {
        RequiredMaterial lMaterial = new RequiredMaterial();
        lMaterial.setName("Data licence");
        lMaterial.setXMLMapping("/cmee/assets/asset/custom-data/licence");
        // The material belongs to asset type 1 and is looked up by its mapping and that type id.
        lMaterial.setAssetTypeID(1);
        RequiredMaterialFactory.getInstance().save(mConn, lMaterial);
        assertEquals("Data licence", RequiredMaterialFactory.getInstance()
            .getRequiredMaterialByXmlMapping(mConn, "/cmee/assets/asset/custom-data/licence", 1).getName());
    }

    @Test
    public void sfidsFindTheirAsset() throws Exception {
        Asset lAsset = asset(mConn, "Data fingerprinted");
        // A hash is attached to the asset, then used both to check it exists and to find the
        // asset.
        SFIDFactory.getInstance().addSFIDInfo(mConn, new SFIDInfo("0123456789abcdef", "MD5"), lAsset.getID());
        assertTrue(SFIDFactory.getInstance().sfidExists(mConn, "0123456789abcdef"));
        assertEquals(lAsset.getID(), ((Asset) mAssets.getAssetsByHash(mConn, "0123456789abcdef").get(0)).getID());
        // Removing all of the asset's hashes makes the hash unknown again.
        SFIDFactory.getInstance().removeAllSFIDs(mConn, lAsset.getID());
        assertFalse(SFIDFactory.getInstance().sfidExists(mConn, "0123456789abcdef"));
    }

    @Test
    public void repositoryHostsKeepTheirPasswordEncrypted() throws Exception {
        RepositoryFactory lFactory = RepositoryFactory.getInstance();
        RepositoryHost lHost = new RepositoryHost(0, "data store", 0, 0, null, "localhost", "/repo", "scm", "secret", "", false);
        lFactory.saveRepositoryHost(mConn, lHost);
        // The host was saved as "data store" and is found as "Data Store", so lookup ignores case.
        RepositoryHost lRead = lFactory.getRepositoryHost(mConn, "Data Store");
        assertEquals("secret", lRead.getPassword());
        assertEquals("localhost", lRead.getHostname());
        // The password reads back as "secret" but the stored column holds some other value.
        assertFalse("secret".equals(first(mConn, "select password from scmhosts where id = ?", lRead.getID())));
        try {
            // A name differing only in case counts as the same name and is refused with "already
            // exists".
            lFactory.saveRepositoryHost(mConn, new RepositoryHost(0, "DATA STORE", 0, 0, null, "other", "/", "", "", "", false));
            fail("a second host of that name");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("already exists"));
        }
    }
}
