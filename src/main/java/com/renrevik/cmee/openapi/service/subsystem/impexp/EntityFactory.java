/*
 * Returns a new, empty portable entity for an entity type name, so import code can create an
 * object of the right class before filling it. One shared instance is created lazily on the first
 * getInstance call and reused afterwards. Names are matched exactly and case-sensitively against a
 * fixed list; an unknown name yields null, and a null name throws NullPointerException at the
 * first equals call.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.acceptablevalue.AcceptableValue;
import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.entity.requiredmaterial.RequiredMaterial;
import com.renrevik.cmee.entity.systemconfig.RepositoryHost;
import com.renrevik.cmee.entity.vendor.Vendor;
import com.renrevik.enterprise.metadata.MetadataEntryImpl;
import com.renrevik.enterprise.metadata.MetadataEntryType;
import com.renrevik.geneva.entity.IPortable;
import com.renrevik.geneva.util.interfaces.Singleton;

/**
 * Creates empty portable entities by entity type name.
 *
 */
public class EntityFactory
    implements Singleton
{
    /**
     * Stays null until getInstance first runs.
     */
    protected static EntityFactory sInstance = null;

    public static EntityFactory getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new EntityFactory();
        }

        return sInstance;
    }

    /**
     * Each call constructs a fresh object; "categorizationType" gives a new CategorizationType,
     * while "CategorizationType" matches nothing and gives null.
     */
    public IPortable getPortable(String pEntityType)
    {
        IPortable lPortable = null;

        if (pEntityType.equals("asset"))
        {
            lPortable = new Asset();
        }
        else if (pEntityType.equals("vendor"))
        {
            lPortable = new Vendor();
        }
        else if (pEntityType.equals("assetType"))
        {
            lPortable = new AssetType();
        }
        else if (pEntityType.equals("categorization"))
        {
            lPortable = new Categorization();
        }
        else if (pEntityType.equals("categorizationType"))
        {
            lPortable = new CategorizationType();
        }
        else if (pEntityType.equals("acceptableValue"))
        {
            lPortable = new AcceptableValue();
        }
        else if (pEntityType.equals("acceptableValueList"))
        {
            lPortable = new AcceptableValueList();
        }
        else if (pEntityType.equals("relationshipType"))
        {
            lPortable = new RelationshipType();
        }
        else if (pEntityType.equals("metadataentryType"))
        {
            lPortable = new MetadataEntryType();
        }
        else if (pEntityType.equals("metadataentry"))
        {
            lPortable = new MetadataEntryImpl();
        }
        else if (pEntityType.equals("requiredMaterial"))
        {
            lPortable = new RequiredMaterial();
        }
		else if (pEntityType.equals("repositoryHost"))
		{
			lPortable = new RepositoryHost();
		}

        return lPortable;
    }

    /**
     * Only creates the shared instance and discards it; it prints and returns nothing.
     */
    public static void main(String[] args)
    {
        EntityFactory.getInstance();
    }
}
