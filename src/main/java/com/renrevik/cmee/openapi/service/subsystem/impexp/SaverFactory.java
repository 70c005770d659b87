package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.entity.requiredmaterial.RequiredMaterial;
import com.renrevik.cmee.entity.systemconfig.RepositoryHost;
import com.renrevik.cmee.entity.vendor.Vendor;
import com.renrevik.enterprise.metadata.MetadataEntryImpl;
import com.renrevik.enterprise.metadata.MetadataEntryType;
import com.renrevik.geneva.util.interfaces.Factory;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.geneva.util.interfaces.Singleton;
import com.renrevik.util.ParameterParser;
import com.renrevik.util.ParameterProviderImpl;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to get the savers for an entity type.
 * For each value of ("saver." + entity type + ".class") an instance of the named class is created. Name-value pairs
 * that start with ("saver." + entity type + ".props.") are passed to the saver's IParameterProvider constructor, if it has one.
 * Otherwise a default saver is instantiated:
 * <ul>
 * <li>RelationshipTypeSaver for RelationshipType.
 * <li>CategorizationTypesSaver for CategorizationType.
 * <li>AcceptableValueListSaver for AcceptableValueList.
 * <li>AssetSaver for Asset.
 * <li>AssetTypeSaver for AssetType.
 * <li>VendorSaver for Vendor.
 * <li>MetadataTypeSaver for MetadataEntryType.
 * <li>MetadataSaver for MetadataEntryImpl.
 * <li>RequiredMaterialSaver for RequiredMaterial.
 * <li>ArtifactStoreSaver for RepositoryHost.
 * </ul>
 */
public class SaverFactory implements Factory, Singleton {

	/**
	 * Created eagerly when the class loads; the factory holds no per-call state.
	 */
	protected static SaverFactory instance = new SaverFactory();
	private static com.renrevik.log4j.Category sLog = com.renrevik.log4j.Category.getInstance(SaverFactory.class);

	/**
	 * Gets the instance of this Factory object.
	 * 
	 * @return an instance of this SaverFactory.
	 */
	public static SaverFactory getInstance() {
		return instance;
	}

	public List getSaver(String entityType) {
		// With empty parameters no class is configured, so this always yields the default saver.
		return getSaver(entityType, new ParameterProviderImpl());
	}

	/**
	 * Returns one saver per configured class. If none is configured, or the first one fails, the
	 * type's default saver is added instead. If a later class fails, the savers built before it
	 * are kept, the rest are skipped, and no default is added.
	 */
	public List getSaver(String pTypeName, IParameterProvider pParms) {
		AbstractEntityTypeSaver lRet = null;
        String lClassName = null;
        String[] lClassNames = null;
		Class lClass = null;
        List lAbstractSavers = new ArrayList();
		try {
            // The key may hold several class names, all used for the same type.
            lClassNames = pParms.getParameterValues("saver." + pTypeName + ".class");
            if (lClassNames != null) {
                for(int i=0; i< lClassNames.length; i++) {
        			lClassName = lClassNames[i];
        			lClass = Class.forName(lClassName);
                    
                    // Gather the values for the Saver properties
                    ParameterParser lParser = new ParameterParser(pParms);
                    // Every class configured for this type gets the same property set.
                    IParameterProvider lProps = lParser.getParameterSet("saver." + pTypeName + ".props.", true);
        			
                    Constructor lConst = null;
        			
                    // try to get the constructor with the IParameterProvider parameter
                    try { 
                        // The IParameterProvider constructor is preferred; the no-argument
                        // constructor is the fallback.
                        lConst = lClass.getConstructor(new Class[] { IParameterProvider.class });
                    } catch (NoSuchMethodException nsme) {
                        // just use the empty constructor
                    }
        			
                    if (lConst != null) {
                        // The class must extend AbstractEntityTypeSaver; otherwise the cast throws
                        // and the catch below handles it.
                        lRet = (AbstractEntityTypeSaver)lConst.newInstance(new Object[] { lProps });
                    } else {
                        lRet = (AbstractEntityTypeSaver) lClass.newInstance();
                    }
        			 
                    lAbstractSavers.add(lRet);
        			
                    sLog.debug("Created Saver class [" + lClassName + "] for entity type [" + pTypeName + "]");
                }
            }
		} catch (Exception e) {
			// Logged, not thrown, so the default fallback below can still apply.
			sLog.error("Error instantiating Saver for [" + pTypeName + "]", e);
		}

		if (lRet == null) {
			sLog.debug("Instantiating default Saver class for entity type [" + pTypeName + "]");
			// Type hashes are compared case-insensitively. Default savers are built with no
			// parameters.
			if (pTypeName.equalsIgnoreCase(MapOfEntities.calculateEntityHash(RelationshipType.class))) {
				lRet = new RelationshipTypeSaver();
			} else if (pTypeName.equalsIgnoreCase(MapOfEntities.calculateEntityHash(CategorizationType.class))) {
				lRet = new CategorizationTypesSaver();
			} else if (pTypeName.equalsIgnoreCase(MapOfEntities.calculateEntityHash(AcceptableValueList.class))) {
				lRet = new AcceptableValueListSaver();
			} else if (pTypeName.equalsIgnoreCase(MapOfEntities.calculateEntityHash(Asset.class))) {
				lRet = new AssetSaver();
			} else if (pTypeName.equalsIgnoreCase(MapOfEntities.calculateEntityHash(AssetType.class))) {
				lRet = new AssetTypeSaver();
			} else if (pTypeName.equalsIgnoreCase(MapOfEntities.calculateEntityHash(Vendor.class))) {
				lRet = new VendorSaver();
			} else if (pTypeName.equalsIgnoreCase(MapOfEntities.calculateEntityHash(RelationshipType.class))) {
				lRet = new RelationshipTypeSaver();
			} else if (pTypeName.equalsIgnoreCase(MapOfEntities.calculateEntityHash(MetadataEntryType.class))) {
				lRet = new MetadataTypeSaver();
			} else if (pTypeName.equalsIgnoreCase(MapOfEntities.calculateEntityHash(MetadataEntryImpl.class))) {
				lRet = new MetadataSaver();
            } else if (pTypeName.equalsIgnoreCase(MapOfEntities.calculateEntityHash(RequiredMaterial.class))) {
                lRet = new RequiredMaterialSaver();
            } else if (pTypeName.equalsIgnoreCase(MapOfEntities.calculateEntityHash(RepositoryHost.class))) {
                lRet = new ArtifactStoreSaver();
			}
            lAbstractSavers.add(lRet);
		}
        return lAbstractSavers;
	}
}
