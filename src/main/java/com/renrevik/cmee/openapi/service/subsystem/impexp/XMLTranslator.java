/*
 * Converts between a MapOfEntities and a zip bundle that holds one XML file per entity. encode
 * writes META-INF/registry.properties with the product and database versions, then a commented
 * META-INF/parameters.properties template, then one entry per entity named
 * entities/<type>/<key>.xml, and returns the temporary zip file. decode first copies the incoming
 * stream to a temporary file and then walks its entries. It rejects the bundle unless a registry
 * entry carries the current database version, loads the parameters entry into the map, and
 * rebuilds every other entry through a portable from EntityFactory. In both directions,
 * lightweight mode sends IPluggableSerializer entities through the named lightweight serializer,
 * and the job bean is polled for cancellation.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.cmee.util.ProductVersionConstants;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.IPluggableSerializer;
import com.renrevik.geneva.entity.IPortable;
import com.renrevik.log4j.Category;
import com.renrevik.util.ParameterProviderImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class XMLTranslator implements IPayloadTranslator
{
    
    /**
     * Key under which decode hands the lightweight serializer its asset-type name-to-ID map; that
     * map exists only when name matching is on.
     */
    public static final String ASSET_TYPE_MAP_KEY = "AssetTypeMapKey";
    /**
     * Key under which decode hands the lightweight serializer the asset-assignable categorization
     * types read from the database.
     */
    public static final String ASSIGNABLE_CATEGORIZATIONS_KEY = "AssignableCategorizationsKey";
    
    /**
     * Set by the second constructor; left null by the no-argument one.
     */
    protected String mStringFormatQualifiers[] = null;
    
    private static Category sLog = Category.getInstance(XMLTranslator.class);
    
    public boolean mIsCompressed = true;
    
    public XMLTranslator()
    {
        super();
    }
    
    public XMLTranslator(String[] pStringFormatQualifiers)
    {
        super();
        mStringFormatQualifiers = pStringFormatQualifiers;
    }
 
    /*
     * input decoder - takes the zip payload stream and writes its entities to a MapOfEntities
     */
   public MapOfEntities decode(DBconnection pConn, InputStream pInputStream, JobBean pJobBean, ParameterProviderImpl pParams,
            IImportSaver pSaver) throws ImportExportCanceledException, ImportExportException
    {
        // Filled as entries are read: entities through addEntity, bundle parameters through
        // setProperties.
        MapOfEntities lMap = new MapOfEntities();
        // 1.  Open a zipstream from the input stream
        InputStream lInputStream = pInputStream;

        //  Dump the inputstream to a tempfile on the local filesystem and
        //  use that to decode and parse instead

        File lTempFile = null;
        try
        {
            // The payload is first spooled to a temporary file, and decoding then reads from that
            // file; the file is deleted in the finally block.
            lTempFile = File.createTempFile("xmltranslator-", ".zip");
            FileOutputStream fos = new FileOutputStream(lTempFile);
            byte[] lBuffer = new byte[1024*32];
            int lRead = 0;
            // read returns -1 only at end of stream, so the loop also accepts a read of 0 bytes
            // and simply writes nothing for it.
            while((lRead = pInputStream.read(lBuffer)) >= 0)
            {
                fos.write(lBuffer, 0, lRead);
            }
            fos.close();
            pInputStream.close();
            // If anything in this try throws before this assignment, the catch only prints the
            // trace and decoding carries on with the original stream.
            lInputStream = new FileInputStream(lTempFile);
            sLog.debug("redirected import payload to " + lTempFile.getAbsolutePath());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        ZipInputStream lZipInput = new ZipInputStream(lInputStream);
        BufferedReader lInputReader = null;
        boolean lVersionOK = false;

        // The same lightweight decision, taken from the job parameters, controls the serializer
        // choice in encode.
        boolean lIsLightweightImport = ImpExpUtil.useLightweightXml(pParams);
        Map<String,Long> lLightweightAssetTypeMap = null;
        try
        {
            // The cache is built only for a lightweight import that matches by name; if two asset
            // types share a name, the one listed later wins because put overwrites.
            if ( lIsLightweightImport &&
                 LightweightImpExpUtil.matchByName ( pParams ) )
            {
                // Cache all assetTypes
                lLightweightAssetTypeMap = new HashMap<String,Long>();
                List lAssetTypes = AssetTypeFactory.getInstance().getAll(pConn);                               
                for (Iterator i = lAssetTypes.iterator(); i.hasNext(); )
                {
                    AssetType lType = (AssetType)i.next();
                    lLightweightAssetTypeMap.put(lType.getName(), new Long(lType.getID()));            
                }
            }
            ZipEntry lEntry;
    
            // 2.  Iterate over the zip file and process each entry in turn.
            while ((lEntry = lZipInput.getNextEntry()) != null)
            {
    
                // 2(a).  Only interrogate file entries, not directory entries.
                if (lEntry.isDirectory()) continue;
    
                // 2(b).  Parse entry name for type and ID.  Switch parser response accordingly.
                String lFileName = lEntry.getName();
                // Matching is case-insensitive, and every entry under meta-inf is skipped from
                // entity decoding even when it is neither of the two known property files.
                if (lFileName.toLowerCase().startsWith("meta-inf"))
                {
                    //read the zip file properties for further inspection
                    if (lFileName.toLowerCase().endsWith("registry.properties"))
                    {
                        Properties lVersionProps = new Properties();
                        // ZipInputStream reports end of stream at the end of the current entry, so
                        // load reads just this entry.
                        lVersionProps.load(lZipInput);
                        lZipInput.closeEntry();
                        String lPayloadProductVersion = (String) lVersionProps.get("registry.product.version");
                        String lPayloadDatabaseVersion = (String) lVersionProps.get("registry.database.version");
                        // Only the database version must match; the product version is used only
                        // in the error message. If the key is missing, the value is null, equals
                        // fails and the import is rejected.
                        if (!ProductVersionConstants.CURRENT_DATABASE_VERSION.equals(lPayloadDatabaseVersion))
                            throw new ImportExportException(10301, "FATAL", new Object[] { lPayloadProductVersion,
                                    ProductVersionConstants.CURRENT_PRODUCT_VERSION }, null);
                        // Checked after the loop, so a bundle with no registry entry fails even
                        // after all its entities have been decoded.
                        lVersionOK = true;
                    }
    
                    if (lFileName.toLowerCase().endsWith("parameters.properties"))
                    {
                        Properties lProps = new Properties();
                        lProps.load(lZipInput);
                        lZipInput.closeEntry();
                        lMap.setProperties(lProps);
                    }
                    continue;
                }
    
                String lDir = null;
                String lEntityType = null;
                String lID = null;
                try
                {
                    // Example: "entities/asset/ABC.xml" has '/' at index 8 and no '\\', so lDir is
                    // "asset/ABC.xml", lEntityType is "asset" and lID is "ABC", the text between
                    // the slash and the first dot. A name without a second separator makes
                    // substring throw, which is reported here.
                    lDir = lFileName.substring(Math.max(lFileName.indexOf("\\"), lFileName.indexOf("/")) + 1);
                    lEntityType = lDir.substring(0, Math.max(lDir.indexOf("\\"), lDir.indexOf("/")));
                    lID = lDir.substring(Math.max(lDir.indexOf("\\"), lDir.indexOf("/")) + 1, lDir.indexOf("."));
                }
                catch (Exception e)
                {
                    sLog.error("trouble parsing file in import bundle: " + lFileName);
                    throw new LoggableException("trouble parsing file in import bundle: " + lFileName, e);
                }
    
                // 2(c).  Get a portable of the entry's entity type from the entity factory.
                IPortable lPortable = EntityFactory.getInstance().getPortable(lEntityType);
                // The key comes from the file name, which encode builds from getKey, so an
                // exported entity keeps its key on import.
                lPortable.setKey(lID);
    
                // 2(d).  Refresh and interrogate the jobbean for canceled status
                pJobBean.refresh();
                // Cancellation is checked once per entity entry, before that entry's XML is read.
                if (pJobBean._isCancelled())
                {
                    throw new ImportExportCanceledException();
                }
    
                // 2(e).  Read the entry xml and pass it to its entity
    
                lInputReader = new BufferedReader(new InputStreamReader(lZipInput, "UTF-8"));
    
                String line = null;
                StringBuffer xml = new StringBuffer();
                while ((line = lInputReader.readLine()) != null)
                {
                    xml.append(line);
                }
    
                // if the object supports pluggable serializers, check whether to
                // deserialize with the lightweight serializer or with regular objects
                if (lPortable instanceof IPluggableSerializer)
                {
                    // The categorization types are fetched again from the database for every
                    // entity in a lightweight import.
                    if (lIsLightweightImport)
                    {
                        Properties lProperties = new Properties();
                        lProperties.put(ASSIGNABLE_CATEGORIZATIONS_KEY, CategorizationFactory.getInstance()
                                .getAssetAssignableCategorizationTypes(pConn));
                        // Present only when the name-matching cache was built above.
                        if (lLightweightAssetTypeMap != null)
                            lProperties.put(ASSET_TYPE_MAP_KEY, lLightweightAssetTypeMap);
    
                        ((IPluggableSerializer) lPortable).fromXMLWithSerializer(pConn, "com.renrevik.cmee.entity.asset.LightweightAssetSerializer", xml.toString(), lProperties);
                    }
                    else
                    {
                        XQLTool lTool = new XQLTool();
                        lTool.setXML(xml.toString());
                        lPortable.fromXML(pConn, lTool);
                    }                
                }
                else
                {       
                    XQLTool lTool = new XQLTool();
                    lTool.setXML(xml.toString());
                    lPortable.fromXML(pConn, lTool);
                }
    
                // The portable from EntityFactory must also be an IEntity, or this cast fails and
                // the error is wrapped as an ImportExportException.
                lMap.addEntity((IEntity)lPortable);
                lZipInput.closeEntry();
            }
            // Reported as an unknown payload version against the current product version.
            if (!lVersionOK)
                throw new ImportExportException(10301, "FATAL", new Object[] { "Unknown",
                        ProductVersionConstants.CURRENT_PRODUCT_VERSION }, null);
        }
        catch (ImportExportException e)
        {
            // Both checked exceptions are rethrown unchanged so the generic catch below does not
            // wrap them a second time.
            throw (e);
        }
        catch (ImportExportCanceledException e)
        {
            throw (e);
        }
        catch (Exception e)
        {
            // Any other failure, including IO and parsing errors, is wrapped as an
            // ImportExportException.
            throw new ImportExportException(e);
        }
        finally
        {
            // The reader wraps the same zip stream, so closing both is harmless; the temporary
            // copy is removed here on success and on failure.
            try
            {
                lZipInput.close();
                if (lInputReader != null)
                    lInputReader.close();
                lTempFile.delete();
            }
            catch (Exception ex)
            {
                throw new ImportExportException(ex);
            }
        }
        return lMap;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renrevik.cmee.openapi.service.subsystem.impexp.IPayloadTranslator#encode(com.renrevik.db.DBconnection,MapOfEntities,JobBean,ParameterProviderImpl)
     */
    public File encode(DBconnection pConn, MapOfEntities pMap, JobBean pJobBean, ParameterProviderImpl pParams)
            throws ImportExportCanceledException, ImportExportException
    {
        //iterate over the entity types in the MapOfEntities
        //run the toXML on each entity of the type
        //add it to the zipfile with a consistent naming scheme

        Set lEntityTypes = pMap.getEntityTypes();
        // Entity types are written in the iteration order of the set returned by getEntityTypes.
        Iterator lEntityTypesIter = lEntityTypes.iterator();

        File zipfile = null;
        FileOutputStream fos = null;
        ZipOutputStream lZout = null;
        OutputStreamWriter lWriter = null;
        try
        {
            // When this setting is absent, the zip goes to the JVM's default temporary directory.
            String lDir = SettingsBroker.getInstance().getStringSetting("cmee.extframework.export.tempfile");
            
            if(lDir != null)
                zipfile = File.createTempFile("ALERExport", ".zip", new File(lDir));
            else
                zipfile = File.createTempFile("ALERExport", ".zip");
            fos = new FileOutputStream(zipfile);
            lZout = new ZipOutputStream(fos);
            // One UTF-8 writer is shared by every entry; each entry is flushed before closeEntry,
            // or buffered characters would end up inside the next entry.
            lWriter = new OutputStreamWriter(lZout, "UTF-8");
            // The two META-INF entries are written before any entity; decode does not depend on
            // this order, because it checks the version only after the loop.
            addRegistryPropertiesFile(lZout, lWriter);
            // add the parameters file
            addParametersPropertiesFile(lZout, lWriter);
    
            IPortable lPortable;
            String lType;
            while (lEntityTypesIter.hasNext())
            {
                // Cancellation is checked once per entity type, so every entity of the current
                // type is written before the next check.
                pJobBean.refresh();
    
                if (pJobBean._isCancelled())
                {
                    throw new ImportExportCanceledException(102);
                }
                lType = (String)lEntityTypesIter.next();
                List lEntities = pMap.getEntities(lType);
                for (int i = 0; i < lEntities.size(); i++)
                {
                    lPortable = (IPortable)lEntities.get(i);
                    // decode parses this path back as type and key and takes the key up to the
                    // first dot. For example, type "asset" with key "a.b" is read back as key "a".
                    ZipEntry lEntry = new ZipEntry("entities/" + lType + "/" + lPortable.getKey() + ".xml");
                    try
                    {
                        lZout.putNextEntry(lEntry);
                        String lXMLResult = null;
                        if (lPortable instanceof IPluggableSerializer)
                        {
                            // Export passes the lightweight serializer an empty Properties, while
                            // import passes the categorization and asset-type entries.
                            if ( ImpExpUtil.useLightweightXml(pParams) )
                            {
                                lXMLResult = ((IPluggableSerializer)lPortable).toXMLWithSerializer( pConn,
                                                                                                    "com.renrevik.cmee.entity.asset.LightweightAssetSerializer",
                                                                                                    new Properties() );
                            }
                            else
                            {
                                lXMLResult = lPortable.toXML(pConn);
                            }
                        }
                        else
                        {
                            lXMLResult = lPortable.toXML(pConn);
                        }

                        lWriter.write(lXMLResult);
                        lWriter.flush();
                        lZout.closeEntry();
                        lZout.flush();
                    }
                    catch (IOException io)
                    {
                        // IO failures on a single entry abort the whole export.
                        throw new ImportExportException(io);
                    }
                } // for i
            } // while
        } // try
        catch (ImportExportException ie)
        {
            throw ie;
        }
        catch (ImportExportCanceledException iec)
        {
            throw iec;
        }
        catch (FileNotFoundException fe)
        {
            throw new ImportExportException(fe);
        }
        catch (Exception e)
        {
            throw new ImportExportException(e);
        }
        finally
        {
            try
            {
                // Closing the writer also closes the ZipOutputStream under it, which writes the
                // zip's central directory; fos is then closed directly.
                lWriter.close();
                fos.close();
            }
            catch (IOException io)
            {
                throw new ImportExportException(io);
            }
        }
        // The temporary zip is not deleted here; the caller owns it.
        return zipfile;

    }

    /*
     * add a property file to zipfile specifying versions of product
     */
    protected void addRegistryPropertiesFile(ZipOutputStream pZout, OutputStreamWriter pWriter) throws IOException
    {
        // decode reads back exactly these two keys, registry.product.version and
        // registry.database.version, and compares only the second.
        ZipEntry lVersionEntry = new ZipEntry("META-INF/registry.properties");
        pZout.putNextEntry(lVersionEntry);
        pWriter.write("registry.product.version=" + ProductVersionConstants.CURRENT_PRODUCT_VERSION + "\n");
        pWriter.write("registry.database.version=" + ProductVersionConstants.CURRENT_DATABASE_VERSION + "\n");
        pWriter.flush();
        pZout.closeEntry();
        pZout.flush();
    }

    /*
     * add a property file to zipfile documenting the import parameters
     */
    protected void addParametersPropertiesFile(ZipOutputStream pZout, OutputStreamWriter pWriter) throws IOException
    {
        ZipEntry lVersionEntry = new ZipEntry("META-INF/parameters.properties");
        pZout.putNextEntry(lVersionEntry);
        // Every line of this template starts with '#', which Properties treats as a comment, so
        // decoding an unedited export yields an empty properties set.
        pWriter.write("\n");
        pWriter.write("##Name: parameters.properties\n");
        pWriter.write("##Location: import_bundle.zip/META_INF/\n");
        pWriter.write("##Legend:\n");
        pWriter.write("## a double ## indicates a comment\n");
        pWriter.write("## a single # indicates a command which can be used in an import bundle\n");
        pWriter
                .write("## the text between []'s is the set of valid values for the parameter with comma separating individual values\n");
        pWriter.write("\n");
        pWriter.write("## for assets:\n");
        pWriter
                .write("## This parameter will retain the UUIDs of assets in the bundle rather than randomly generating new UUIDs\n");
        // Deleting the single leading '#' turns a line into a real property, for example
        // PreserveUUIDs=true, which decode then passes on through setProperties.
        pWriter.write("#PreserveUUIDs=[true,false]\n");
        pWriter
                .write("#Standard.saver.asset.props.duplicate.handling=[Create New Version, Ignore, Overwrite]\n");
        pWriter
                .write("#Standard.saver.asset.props.duplicate.matching=[UUID, NameVersion]\n");

        pWriter.write("\n");
        pWriter.write("## for assettypes:\n");
        pWriter
                .write("#Standard.saver.assettype.props.duplicate.handling=[Create New Version, Ignore, Merge, Overwrite]\n");
        pWriter
                .write("#Standard.saver.assettype.props.duplicate.matching=[UUID, Name]\n");

        pWriter.write("\n");
        pWriter.write("## for relationship types:\n");
        pWriter
                .write("#Standard.saver.relationshiptype.props.duplicate.handling=[Ignore, Overwrite]\n");
        pWriter.write("\n");
        pWriter.write("## For CMF metadata\n");
        pWriter
                .write("#Standard.saver.metadata.props.duplicate.handling=[Ignore, Overwrite]\n");

        pWriter.write("\n");
        pWriter.write("## For CMF metadata entry types\n");
        pWriter
                .write("#Standard.saver.metadataentrytype.props.duplicate.handling=[Ignore, Overwrite]\n");

        pWriter.write("\n");
        pWriter.write("\n");

        pWriter.flush();
        pZout.closeEntry();
        pZout.flush();
    }

}
