package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.db.DBconnection;
import com.renrevik.util.Results;

import java.util.List;

/**
 * Serves as the interface for the AssetTypeFactory
 */
public interface IAssetTypeFactory {
    /** Used if no asset type ID is provided.
      */
    public final static long BLANK_ID = 0;

    /** Used if no icon URL is provided.
      */
    public final static String BLANK_ICON = "component.gif";

    /** Used if no editor XML is provided.
      */
    public static final String BLANK_EDITOR_XML = "<cmee name=\"DTD\""
        + " result=\"true\" version=\"1.0\">"
        + "  <tabs>"
        + "    <tab id=\"50000\" name=\"Overview\">"
        + "      <single-value display-name=\"Name\" indexed=\"true\""
        + " max-length=\"250\" quick-submit=\"false\" required=\"true\""
        + " xml-mapping=\"/cmee/assets/asset/mandatory-data/name\"/>"
        + "      <single-value display-name=\"Version\""
        + " indexed=\"true\" max-length=\"50\" quick-submit=\"false\""
        + " required=\"false\""
        + " xml-mapping=\"/cmee/assets/asset/mandatory-data/version\"/>"
        + "      <single-value display-name=\"Description\""
        + " indexed=\"true\" max-length=\"4000\" quick-submit=\"false\""
        + " required=\"false\""
        + " xml-mapping=\"/cmee/assets/asset/mandatory-data/description\"/>"
        + "      <plugin classname=\"com.renrevik.cmee.enterprise.plugin.samples.FileInfoPlugin\""
        + " display-name=\"File Information\""
        + " xml-mapping=\"/cmee/assets/asset/mandatory-data/file-informations\"/>"
        + "      <single-value display-name=\"Notification Email\""
        + " indexed=\"true\" max-length=\"250\" quick-submit=\"true\""
        + " required=\"false\""
        + " xml-mapping=\"/cmee/assets/asset/mandatory-data/notification-email\"/>"
        + "    </tab>"
        + "    <tab id=\"50001\" name=\"Taxonomy\">"
        + "      <multiple-value display-name=\"Keywords\""
        + " indexed=\"true\" quick-submit=\"false\" required=\"false\""
        + " xml-mapping=\"/cmee/assets/asset/mandatory-data/keywords\">"
        + "        <multiple-value-item display-name=\"Keyword\""
        + " indexed=\"false\" max-length=\"100\" required=\"false\""
        + " xml-mapping=\"keyword\"/>"
        + "      </multiple-value>"
        + "    </tab>"
        + "  </tabs>"
        + "</cmee>";

    /** Used if no viewer XML is provided.
      */
    public static final String BLANK_VIEWER_XML
        = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<cmee name=\"DTD\" result=\"true\" version=\"1.0\">"
        + "<groups>"
        + "<group column=\"0\" force-display=\"true\" name=\"Overview\">"
        + "<plugin classname=\"com.renrevik.formbuilder.plugins.AssetHeaderPlugin\" display-name=\"Asset Header\" xml-mapping=\"/cmee/assets/asset\"/>"
        + "<single-value display-name=\"Notification Email\" xml-mapping=\"/cmee/assets/asset/mandatory-data/notification-email\"/>"
        + "</group>"
        + "<group column=\"0\" force-display=\"false\" name=\"Taxonomy\">"
        + "<single-value display-name=\"Asset Type\" xml-mapping=\"/cmee/assets/asset/asset-type\"/>"
        + "<multiple-value display-name=\"Keywords\" xml-mapping=\"/cmee/assets/asset/mandatory-data/keywords\">"
        + "<single-value display-name=\"Keyword\" xml-mapping=\"keyword\"/>"
        + "</multiple-value>"
        + "</group>"
        + "<group classname=\"com.renrevik.cmee.servlet.enterprisetab.plugins.UsagesModule\" column=\"1\" force-display=\"false\" name=\"Usages\"/>"
        + "<group classname=\"com.renrevik.cmee.servlet.enterprisetab.plugins.ReviewsModule\" column=\"1\" force-display=\"true\" name=\"Reviews\"/>"
        + "<group classname=\"com.renrevik.cmee.servlet.enterprisetab.plugins.AffinityModule\" column=\"1\" force-display=\"false\" name=\"Affinity\"/>"
        + "</groups>"
        + "<not-displayed>"
        + "<plugin classname=\"com.renrevik.cmee.enterprise.plugin.samples.FileInfoPlugin\" display-name=\"File Information\""
        + " xml-mapping=\"/cmee/assets/asset/mandatory-data/file-informations\"/>"
        + "</not-displayed>"
        + "</cmee>";

    /** Used if no asset schema is provided.
      */
    public static final String BLANK_ASSET_SCHEMA
        = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"></xs:schema>";


    /** Used if no active status is provided.
      */
    public final static int BLANK_ACTIVESTATUS = 0;

    /** Used to return specific asset type XML.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param id The primary key ID of the asset type.
      * @param specifier A flag to indicate that type of information to return.
      * @return Returns the requested specification for this asset type,
      * in XML format.
      */
    public String getAssetTypeSpec(DBconnection connection, long id,
                            String specifier);

    /** Retrieves an AssetType either from the cache or from the database and
      * adds the AssetType to the cache, if necessary.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param assetTypeID The AssetType ID (primary key).
      * @return Returns the specified entity.
      */
    public AssetType get(DBconnection connection, long assetTypeID);

    /** Saves an asset type to the database.
      * @param assetType The asset type to be saved.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @return Returns the ID of the saved instance.
      * @exception Throws Excpetions.
      */
    public long save(DBconnection connection, AssetType assetType)
        throws Exception;

    /** Creates and saves a new asset type to the database.
      * @param id The asset type's ID.
      * @param name The asset type's name.
      * @param icon The asset type's icon.
      * @param activeStatus The asset type's active status.
      * @param editorXML The asset type's editor XML.
      * @param viewerXML The asset type's viewer XML.
      * @param assetSchema The asset type's asset schema.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param archetypeid The asset type's archetype IDs
      * @return Returns the ID of the saved instance.
      * @exception Throws Excpetions.
      */
    public long save(long id, String name, String icon,
                     int activeStatus, String editorXML,
                     String viewerXML, String assetSchema,
                     DBconnection connection, long[] archetypeid)
        throws Exception;

    /** Deletes an asset type and all its versions when there are no associated assets.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param assetTypeID The AssetType ID (primary key).
      * @return Returns true if the specified asset type is deleted.
      * @exception Throws Exceptions.
      */
    public boolean delete(DBconnection connection, long assetTypeID)
        throws Exception;

    /** Retrieves an AssetType directly from the database and adds the
      * AssetType to the cache, if necessary.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param assetTypeID The AssetType ID (primary key).
      * @return Returns the specified entity.
      */
    public AssetType loadAssetType(DBconnection connection, long assetTypeID);

    /** Retrieves all the unique IDs of AssetType from the database.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @return Returns a list of all the AssetType IDs from the database.
      */
    public List getAllIDs(DBconnection connection);

    /**
     * Returns a raw List, so the compiler does not check its element type and callers must cast
     * each entry. Unlike getAllIDs, which the docs above say returns only the AssetType IDs, the
     * name here suggests whole entries. Nothing shown says whether this goes through the cache
     * that get() uses.
     */
    public List getAll(DBconnection connection);

    /**
     * Returns a List because a name lookup may match several asset types, or none. When exactly
     * one type is needed by its full name, use findExactMatch instead. The shown code does not say
     * whether a null or empty name is accepted.
     */
    public List find(DBconnection connection, String Name);

    /**
     * Returns a single AssetType rather than a list, matching the exact-match name. Nothing shown
     * says what comes back when no type has that name, so callers should not assume a non-null
     * result.
     */
    public AssetType findExactMatch(DBconnection connection, String assetTypeName);

    /**
     * Unlike getAll, this narrows the result by active status, the value that save() takes as
     * activeStatus and that defaults to BLANK_ACTIVESTATUS. The list is raw, so entries must be
     * cast by the caller.
     */
    public List getActive(DBconnection connection);

    /**
     * The extra assetTypeID argument is the only difference from getActive. It lets a caller name
     * the type that is currently selected so it can be listed along with the active ones. That way
     * a form does not lose an existing choice.
     */
    public List getActiveOrCurrent(DBconnection connection, long assetTypeID);

    /** Removes a single object from the cache.
      * @param connection An initialized DBconnection object which is used to
      * control what to remove.
      * @param candidate Either a long which is the primary key
      * of the object in the cache to remove, or an object of the type
      * which is the type being cached.
      */
    public void removeFromCache(DBconnection connection, Object candidate);

    /** Removes everything from the cache.
      */
    public void clearCache();

    /**
     * Checks whether the given name is already used by any asset type. Use this form when creating
     * a type, where no existing record should be left out of the comparison.
     */
    public boolean assetTypeExists(DBconnection connection,
        String name);

    /**
     * Same check as above, but the type whose ID is excludeID is skipped. This lets an existing
     * type be saved again, renamed or not, without colliding with its own stored name.
     */
    public boolean assetTypeExists(DBconnection connection,
        String name, long excludeID);

    /** Validates an assetType to ensure that required data is set and correct.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param candidate The object to be validated.
      * @param strict A flag asking for strict validation; not used by the
      * implementation.
      * @return Returns the Results of validating the object.
      */
    public Results validate(DBconnection connection, Object candidate,
        boolean strict);

    /** Creates a new instance of the AssetType entity.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param typeName The asset type's name.
      * @return Returns a new instance of AssetType.
      * @exception Throws Exceptions.
      */
    public AssetType create(DBconnection connection, String typeName)
        throws Exception;

    /** Creates a new instance of the AssetType entity.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param typeName The asset type's name.
      * @param templateID The ID of the asset type to copy.
      * @return Returns a new instance of AssetType.
      * @exception Throws Exceptions.
      */
    public AssetType create(DBconnection connection, String typeName,
        long templateID) throws Exception;

}
