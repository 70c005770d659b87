package com.renrevik.fluddi.vx.entity.tmodel;

import com.renrevik.fluddi.util.EntityUtil;
import com.renrevik.fluddi.v3.entity.TModelXml;
import com.renrevik.fluddi.vx.entity.IDefines;
import com.renrevik.fluddi.vx.entity.Qualifiers;
import com.renrevik.log4j.Category;
import com.renrevik.util.XmlUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.axis.AxisFault;
import org.apache.axis.types.URI;
import org.apache.oro.text.perl.Perl5Util;
import org.jdom.Document;
import org.jdom.Element;
import org.sellevan.apiv3.types.CategoryBag;
import org.sellevan.apiv3.types.Find_tModel;
import org.sellevan.apiv3.types.IdentifierBag;
import org.sellevan.apiv3.types.KeyedReference;
import org.sellevan.apiv3.types.TModel;

/**
 * Loads the canonical tModels once from "canonical.zip", which is resolved relative to this
 * class's package. The v2 map holds v2 tModels under "v2_" keys. The v3 map holds v3 tModels under
 * "v3_" keys and v3 views of the v2 tModels under "v2_" keys.
 */
public class CanonicalTModelFactory 
{
    private static CanonicalTModelFactory mInstance = null;
    private static Category sLog = Category.getInstance(CanonicalTModelFactory.class);

    // v2 canonical tModels, keyed by their prefixed v2 key
    protected Map mV2KeyMap = new HashMap();

    // v3 canonical tModels, plus v3 views of the v2 canonical tModels
    protected Map mV3KeyMap = new HashMap();
    
    public static final CanonicalKey TMODEL_WSDL_ENTITY_TYPE_V2 = 
        new CanonicalKey("uuid:6e090afa-33e5-36eb-81b7-1ca18373f457", "uddi:uddi.org:wsdl:types");
    public static final CanonicalKey TMODEL_XML_NAMESPACE_V2 = 
        new CanonicalKey("uuid:d01987d1-ab2e-3013-9be2-2a66eb99d824", "uddi:uddi.org:xml:namespace");
    public static final CanonicalKey TMODEL_XML_LOCALNAME_V2 = 
        new CanonicalKey("uuid:2ec65201-9109-3919-9bec-c9dbefcaccf6", "uddi:uddi.org:xml:localname");
    public static final CanonicalKey TMODEL_PORTTYPE_REFERENCE_V2 = 
        new CanonicalKey("uuid:082b0851-25d8-303c-b332-f24a6d53e38e", "uddi:uddi.org:wsdl:porttypereference");
    public static final CanonicalKey TMODEL_SOAP_PROTOCOL_V2 = 
        new CanonicalKey("uuid:aa254698-93de-3870-8df3-a5c075d64a0e", "uddi:uddi.org:protocol:soap");
    public static final CanonicalKey TMODEL_HTTP_PROTOCOL_V2 = 
        new CanonicalKey("uuid:6e10b91b-babc-3442-b8fc-5a3c8fde0794", "uddi:uddi.org:protocol:http");
    public static final CanonicalKey TMODEL_PROTOCOL_CATEGORIZATION_V2 = 
        new CanonicalKey("uuid:4dc74177-7806-34d9-aecd-33c57dc3a865", "uddi:uddi.org:wsdl:categorization:protocol");
    public static final CanonicalKey TMODEL_TRANSPORT_CATEGORIZATION_V2 = 
        new CanonicalKey("uuid:e5c43936-86e4-37bf-8196-1d04b35c0099", "uddi:uddi.org:wsdl:categorization:transport");
    public static final CanonicalKey TMODEL_WSDL_ADDRESS_V2 = 
        new CanonicalKey("uuid:ad61de98-4db8-31b2-a299-a2373dc97212", "uddi:uddi.org:wsdl:address");
    
    public static final CanonicalKey TMODEL_UDDI_ORG_TYPES = 
        new CanonicalKey("uuid:c1acf26d-9672-4404-9d70-39b756e62ab4", "uddi:uddi.org:categorization:types");
    public static final CanonicalKey TMODEL_UDDI_ORG_TRANSPORT_HTTP = 
        new CanonicalKey("uuid:68DE9E80-AD09-469D-8A37-088422BFBC36", "uddi:uddi.org:transport:http");
    public static final CanonicalKey TMODEL_UDDI_ORG_TRANSPORT_SMTP = 
        new CanonicalKey("uuid:93335D49-3EFB-48A0-ACEA-EA102B60DDC6", "uddi:uddi.org:transport:smtp");
    public static final CanonicalKey TMODEL_UDDI_ORG_TRANSPORT_FTP = 
        new CanonicalKey("uuid:5FCF5CD0-629A-4C50-8B16-F94E9CF2A674", "uddi:uddi.org:transport:ftp");
    public static final CanonicalKey TMODEL_UDDI_ORG_TRANSPORT_FAX = 
        new CanonicalKey("uuid:1A2B00BE-6E2C-42F5-875B-56F32686E0E7", "uddi:uddi.org:transport:fax");
    public static final CanonicalKey TMODEL_UDDI_ORG_TRANSPORT_TELEPHONE = 
        new CanonicalKey("uuid:38E12427-5536-4260-A6F9-B5B530E63A07", "uddi:uddi.org:transport:telephone");
    public static final CanonicalKey TMODEL_UDDI_ORG_CAT_GENERAL_KEYWORD = 
        new CanonicalKey("uuid:A035A07C-F362-44dd-8F95-E2B134BF43B4", "uddi:uddi.org:categorization:general_keywords");
    public static final CanonicalKey TMODEL_UDDI_ORG_CAT_NODES = 
        new CanonicalKey("uuid:327A56F0-3299-4461-BC23-5CD513E95C55", "uddi:uddi.org:categorization:nodes");

    public static final CanonicalKey TMODEL_UDDI_API_INQUIRY_V1 = 
        new CanonicalKey("uuid:4CD7E4BC-648B-426D-9936-443EAAC8AE23", "uddi:4CD7E4BC-648B-426D-9936-443EAAC8AE23");
    public static final CanonicalKey TMODEL_UDDI_API_INQUIRY_V2 = 
        new CanonicalKey("uuid:AC104DCC-D623-452F-88A7-F8ACD94D9B2B", "uddi:AC104DCC-D623-452F-88A7-F8ACD94D9B2B");
        
    // renrevik categorization uddi identifier
    public static final CanonicalKey TMODEL_RENREVIK_CAT_ID =
        new CanonicalKey("uuid:00a2a800-0020-a800-8022-b3239aa2a800", "uddi:renrevik.com:id:categorizationtype");

    private static final String CATEGORYBAG = "CategoryBag";
    private static final String IDENTIFIERBAG = "IdentifierBag";
    
    private static final String PREFIX_V2 = "v2_";
    private static final String PREFIX_V3 = "v3_";

    /**
     * Singleton
     */
    public static synchronized CanonicalTModelFactory getInstance()
    {
        // The method is synchronized, so concurrent first calls build and load only one instance.
        if (mInstance == null) 
        {
            mInstance = new CanonicalTModelFactory();
        }
        return mInstance;
    }
    
    private CanonicalTModelFactory()
    {
        // load the canonical tModels and their mappings from the bundled archive
        initKeyMap();
    }
    
    private void initKeyMap()
    {
        InputStream lIS = getClass().getResourceAsStream("canonical.zip");
        BufferedInputStream lBIS = new BufferedInputStream(lIS);
        ZipInputStream lZIS = new ZipInputStream(lBIS);
        ZipEntry lZipEntry = null;
        byte[] lBuf = new byte[32 * 1024];
        int lLen = 0;
        StringBuffer lXmlContents = new StringBuffer();
        Document lXmlDoc = null;
        Map lFLRIDMap = new HashMap();
        try
        {            
            // Each archive entry is read completely into a string before parsing; read returns -1
            // at the end of the current entry, not the whole archive.
            while ((lZipEntry = lZIS.getNextEntry()) != null)
            {
                lXmlContents = new StringBuffer();
                lXmlDoc = null;
                ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
                while ((lLen = lZIS.read(lBuf)) != -1)
                {
                    lBytes.write(lBuf, 0, lLen);
                }
                lXmlContents.append(new String(lBytes.toByteArray(), "UTF-8"));
                lXmlDoc = XmlUtil.createDocument(lXmlContents.toString());
                // The mappings descriptor is parsed here, but nothing is applied yet, because the
                // tModels it refers to may appear later in the archive.
                if (lZipEntry.getName().endsWith("mappings.xml"))
                {
                    // first determine the FLR id's for these tModels
                    lFLRIDMap = mapTModelsToFLRCategorizations(lXmlDoc);
                }
                // Only entries whose name contains "tmodel" are loaded as tModels.
                if (lZipEntry.getName().indexOf("tmodel") == -1)
                {
                    // a mapping descriptor - don't load this as a tmodel!
                    continue;
                }
                // now create the canonical tmodel objects
                TModelXml lV3TModel = null;
                com.renrevik.fluddi.v2.entity.TModelXml lV2TModel = null;
                // A root tModelKey starting with "uddi" (for example
                // "uddi:uddi.org:xml:namespace") marks a v3 tModel; anything else, such as
                // "uuid:...", is read as v2.
                if (XmlUtil.findXPathExpr(lXmlDoc, "/tModel[starts-with(@tModelKey, \"uddi\")]") != null)
                {
                    // this is a v3 tModel - map it to the v3 key map
                    lV3TModel = new TModelXml(lXmlDoc); 
                    mV3KeyMap.put(PREFIX_V3 + lV3TModel.getTModelKey().toString(), lV3TModel);
                }
                else
                {
                    // a v2 tModel, add this to the v2 key map and the v3 key map
                    lV2TModel = new com.renrevik.fluddi.v2.entity.TModelXml(lXmlDoc);
                    mV2KeyMap.put(PREFIX_V2 + lV2TModel.getTModelKey().toString(), lV2TModel);
                    
                    // now create a v3 version of the v2 object
                    lV3TModel = new TModelXml(lXmlDoc);
                    // The same XML is stored again as a v3 view under the v2 prefix, so v3 callers
                    // asking with a v2 key still find it through the fallback in
                    // getCanonicalTModel.
                    mV3KeyMap.put(PREFIX_V2 + lV2TModel.getTModelKey().toString(), lV3TModel);
                }
            }
            // Identifiers are added only after every entry is loaded, since addCustomIdentifiers
            // finds its targets through the key maps.
            if (lFLRIDMap.size() > 0)
            {
                // we have custom identifier bag items that need to be added to the tmodels
                addCustomIdentifiers(lFLRIDMap);
            }
        }
        catch (Exception ex)
        {
            // Failures are logged, not rethrown, so the singleton stays usable with whatever
            // entries were loaded before the error.
            sLog.fatal("Unable to initialize canonical tModel factory.", ex);
        }
        finally
        {
            try
            {
                lZIS.close();
            }
            catch (Exception ex)
            {
                sLog.debug("Unable to close canonical archive.", ex);
            }
        }
    }
    
    /**
     * Maps each lower-cased v2 and v3 key of a mapping to its registry-key as a Long. Mappings
     * without a registry-key are ignored, and a non-numeric registry-key throws
     * NumberFormatException out to initKeyMap's catch.
     */
    private Map mapTModelsToFLRCategorizations(Document pDoc)
    {
        Element lRoot = pDoc.getRootElement();
        
        List lMappings = lRoot.getChildren("mapping");
        Iterator lIter = lMappings.iterator();
        Map lFLRMappings = new HashMap();
        while (lIter.hasNext())
        {
            Element lMapping = (Element)lIter.next();
            String lV2Key = lMapping.getAttributeValue("tmodel-keyv2");
            String lV3Key = lMapping.getAttributeValue("tmodel-keyv3");
            String lFLRID = lMapping.getAttributeValue("registry-key");
            if (lFLRID != null)
            {                
                if (lV2Key != null)
                {
                    lFLRMappings.put(lV2Key.toLowerCase(), new Long(lFLRID));
                }
                if (lV3Key != null)
                {
                    lFLRMappings.put(lV3Key.toLowerCase(), new Long(lFLRID));
                }
            }
        }
        return lFLRMappings;
    }
    
    /**
     * Each mapped key is looked up in both versions. A v2 key can match both the v2 tModel and its
     * v3 view, so both documents receive the identifier.
     */
    private void addCustomIdentifiers(Map pMapping)
    {
        Iterator lIter = pMapping.keySet().iterator();
        while (lIter.hasNext())
        {
            String lKey = (String)lIter.next();
            Long lFLRID = (Long)pMapping.get(lKey);
            com.renrevik.fluddi.v2.entity.TModelXml lTModelV2 = 
                (com.renrevik.fluddi.v2.entity.TModelXml)getCanonicalTModel(lKey, IDefines.API_VERSION_2);
            TModelXml lTModelV3 = 
                (TModelXml)getCanonicalTModel(lKey, IDefines.API_VERSION_3);
                
            if (lTModelV2 != null)
            {
                Document lDoc = lTModelV2.backingDocument();
                lDoc.getRootElement();
                // add the identifier bag
                addIdentifierXMLToDocument(lDoc, lFLRID, IDefines.API_VERSION_2);                
            }
            if (lTModelV3 != null)
            {
                Document lDoc = lTModelV3.backingDocument();
                lDoc.getRootElement();
                addIdentifierXMLToDocument(lDoc, lFLRID, IDefines.API_VERSION_3);
            }
        }
    }
    
    private void addIdentifierXMLToDocument(Document pDoc, Long pFLRID, int pVers)
    {
        // An existing identifierBag is reused; otherwise a new one is appended as the last child
        // of the root.
        Element lIdBag = pDoc.getRootElement().getChild("identifierBag");
        if (lIdBag == null)
        {
            lIdBag = new Element("identifierBag");
            pDoc.getRootElement().addContent(lIdBag);
        }
        Element lKeyedRef = new Element("keyedReference");
        if (pVers == IDefines.API_VERSION_2)
        {
            // The tModelKey of the added reference uses the key form that matches the document's
            // version.
            lKeyedRef.setAttribute("tModelKey", TMODEL_RENREVIK_CAT_ID.getV2Key().toString());
        }
        else
        {
            lKeyedRef.setAttribute("tModelKey", TMODEL_RENREVIK_CAT_ID.getV3Key().toString());
        }
        lKeyedRef.setAttribute("keyName", "com.renrevik:id:categorization");
        // The id is written in decimal, e.g. 42 becomes "42".
        lKeyedRef.setAttribute("keyValue", "" + pFLRID);
        lIdBag.addContent(lKeyedRef);        
    }

    /**
     * Get the tModel that is canonical given the key passed in.  Returns null if no canonical
     * tModel is known for the key.
     *          
     * @param pKey The uddi key for the canonical tModel
     * @param pVers The UDDI version of the caller, 2 or 3
     * 
     */
    public Object getCanonicalTModel(Object pKey, int pVers)
    {
        Object lRet = null;
        // Any version other than 2 is handled as a v3 lookup. The key is lower-cased before
        // lookup, and a null key throws NullPointerException.
        if (pVers == IDefines.API_VERSION_2)
        {
            return mV2KeyMap.get(PREFIX_V2 + pKey.toString().toLowerCase());
        }
        // A native v3 tModel takes precedence over the v3 view of a v2 tModel with the same key.
        lRet = mV3KeyMap.get(PREFIX_V3 + pKey.toString().toLowerCase());
        if (lRet == null)
        {
            // this might be a v2 tModel - search for it in the v3 map
            lRet = mV3KeyMap.get(PREFIX_V2 + pKey.toString().toLowerCase());
        }
        return lRet;
    }

    /**
     * Tells whether the Key id is a canonical tModel key.  In other words, whether we are to locate an implementation,
     * or to create one from the backing XML.
     * 
     * @param pKey
     * @return Whether this key is for a canonical tModel
     */
    public boolean isCanonicalTModel(Object pKey)
    {
        // this is a canonical tModel if its key is in the v2 key map, or in the v3 key map
        if ((pKey == null) || ((!mV2KeyMap.keySet().contains(
                PREFIX_V2 + pKey.toString().toLowerCase()))
            && (!mV3KeyMap.keySet().contains(
                PREFIX_V2 + pKey.toString().toLowerCase())) 
            && (!mV3KeyMap.keySet().contains(
                PREFIX_V3 + pKey.toString().toLowerCase())))) 
        {
            return false;
        }
        return true;
    }
    
    /**
     * Tells whether the Key id is a registry canonical tModel key.
     * 
     * @param pKey
     * @return Whether this key is for a registry canonical tModel
     */
    public boolean isRegistryCanonicalTModel(Object pKey)
    {
        // this is a registry canonical tModel if its key has the RegField string in it
        
        if (pKey != null && pKey.toString().toLowerCase().indexOf("regfield:") >= 0)
        {
            return true;
        }
        return false;
    }
    
    /**
     * This function gets a List of the canonical tModel keys, without their version prefix,
     * for the version specified.
     * @param pVers The UDDI version, 2 or 3
     * @return List of key strings
     */
    public List getCanonicalKeys(int pVers)
    {
        List lKeys = new ArrayList();
        // Any version other than 2 reads the v3 map, but only version 3 adds keys, so other values
        // return an empty list.
        if (pVers == IDefines.API_VERSION_2)
        {
            lKeys.addAll(mV2KeyMap.keySet());
        }
        else
        {
            lKeys.addAll(mV3KeyMap.keySet());
        }
        Perl5Util lUtil = new Perl5Util();
        Iterator lIter = lKeys.iterator();
        List lRet = new ArrayList();
        while (lIter.hasNext())
        {
            String lKey = (String)lIter.next();
            // The v3 list excludes the v3 views of v2 tModels, because those carry the v2 prefix.
            if (pVers == IDefines.API_VERSION_3 && lKey.startsWith(PREFIX_V3))
            {
                // Strips the prefix, e.g. "v3_uddi:uddi.org:xml:namespace" becomes
                // "uddi:uddi.org:xml:namespace". The order follows the HashMap and is not fixed.
                String lModifiedKey = lUtil.substitute("s/(" + PREFIX_V3 + ")(.*)/$2/", lKey);
                lRet.add(lModifiedKey);
            }
            else if (pVers == IDefines.API_VERSION_2 && lKey.startsWith(PREFIX_V2))
            {
                String lModifiedKey = lUtil.substitute("s/(" + PREFIX_V2 + ")(.*)/$2/", lKey);
                lRet.add(lModifiedKey);
            }
        }
        return lRet;
    }

    public TModel[] findCanonicalTModels(Find_tModel pQuery)
        throws AxisFault
    {
        return (TModel[])findTModels(pQuery).toArray(new TModel[0]);
    }

    public org.sellevan.apiv2.types.TModel[] findCanonicalTModels(org.sellevan.apiv2.types.Find_tModel pQuery)
        throws AxisFault
    {
        return (org.sellevan.apiv2.types.TModel[])findTModels(pQuery).toArray(new org.sellevan.apiv2.types.TModel[0]);
    }

    /** 
     * 
     * @param pFindSpec Either a v3 find tmodel or a v2 find_tModel specification
     * @return List of the matching canonical tModels
     * @throws AxisFault
     */
    private List findTModels(Object pFindSpec)
        throws AxisFault
    {
        String lName = null;
        try
        {
            // When the query has no name, the toString call fails; the failure is only logged at
            // debug level.
            lName = EntityUtil.get(pFindSpec, "name").toString();
        }
        catch (Exception ex)
        {
            sLog.debug("no name specified", ex);
        }
        KeyedReference[] lCatBagRefs = getKeyedRefs(EntityUtil.get(pFindSpec, "categoryBag"));
        KeyedReference[] lIdentBagRefs = getKeyedRefs(EntityUtil.get(pFindSpec, "identifierBag"));
        
        // Get the version of the query
        int lVers = IDefines.API_VERSION_2;
        Map lKeyMap = mV2KeyMap;
        // The query version is chosen from the request class's package name: "apiv3" means v3, and
        // anything else is treated as v2.
        if (pFindSpec.getClass().getName().indexOf("apiv3") != -1)
        {
                    // this is a v3 find_tModel object, the type of taxonomy searched over is as specified
            lVers = IDefines.API_VERSION_3;
            lKeyMap = mV3KeyMap;
        }
        
        // Retrieve the qualifiers in the find body
        Qualifiers lQualifiers = new Qualifiers(pFindSpec);
        
        // maps of results
        Map lCatMatches = null;
        Map lIdentMatches = null;
        List lNameMatches = null;
        
        // Each filter narrows the previous result map, so a tModel must pass the category bag,
        // then the identifier bag, then the name test.
        lCatMatches = findKeyedRefMatches(lQualifiers, lKeyMap, lCatBagRefs, CATEGORYBAG, lVers);
        lIdentMatches = findKeyedRefMatches(lQualifiers, lCatMatches, lIdentBagRefs, IDENTIFIERBAG, lVers);
        
        // todo - paging or limiting or truncation?
        lNameMatches = findNameMatches(lQualifiers, lIdentMatches, EntityUtil.get(pFindSpec, "name"));
        lNameMatches = sortResults(lQualifiers, lNameMatches);

        return lNameMatches;
    }
    
    private List sortResults(Qualifiers pQualifiers, List pList)
    {
        // todo - sort the results
        return pList;
    }
    
    private List findNameMatches(Qualifiers pQualifiers, Map pKeyMap, Object pName)
    {
        // now iterate over what results are left and throw out names that don't match
        Iterator lKeyIter = pKeyMap.keySet().iterator();
        List lRet = new ArrayList();
        // Without a name in the query, every tModel left after the bag filters is returned.
        if (pName == null)
        {
            lRet.addAll(pKeyMap.values());
            return lRet;
        }
                    
        while (lKeyIter.hasNext())
        {
            String lKey = (String)lKeyIter.next();
            Object lTModel = pKeyMap.get(lKey);
            String lName = null;
            try
            {
                lName = EntityUtil.get(lTModel, "name").toString();
            }
            catch (Exception ex)
            {
                sLog.debug("no name to compare with", ex);
            }
            // A tModel whose name could not be read is compared with a null name.
            if (pQualifiers.compareStrings(pName.toString(), lName))
            {
                lRet.add(lTModel);
            }
        }
        return lRet;
    }
    
    private Map findKeyedRefMatches(Qualifiers pQualifiers, Map pKeyMap, KeyedReference[] pRefsToFind, String pBagType, int pVers)
    {
        Object lBag = null;
        Iterator lKeyIter = pKeyMap.keySet().iterator();
        Map lRet = new HashMap();
        // Without requested references, only entries carrying the prefix of the query's version
        // are returned. For v3 this leaves out the v3 views of v2 tModels.
        if (pRefsToFind == null)
        {
            // if there are no keyed references to find, then we will return all tModels for the
            // version specified
            Iterator lIter = pKeyMap.keySet().iterator();
            while (lIter.hasNext())
            {
                String lKey = (String)lIter.next();
                if (pVers == IDefines.API_VERSION_2 && lKey.startsWith(PREFIX_V2))
                {
                    lRet.put(lKey, pKeyMap.get(lKey));
                }
                if (pVers == IDefines.API_VERSION_3 && lKey.startsWith(PREFIX_V3))
                {
                    lRet.put(lKey, pKeyMap.get(lKey));
                }
            }
            return lRet;
        }
        while (lKeyIter.hasNext())
        {
            String lKey = (String)lKeyIter.next();
            if (pVers == IDefines.API_VERSION_2 && !lKey.startsWith(PREFIX_V2))
            {
                // skipping a v3 key because this is a v2 search
                continue;
            }
            if (pVers == IDefines.API_VERSION_3 && !lKey.startsWith(PREFIX_V3))
            {
                // skipping a v2 key because this is a v3 search
                continue;
            }
            Object lTModel = pKeyMap.get(lKey);
            boolean lMatched = true;
            if (pBagType.equals(CATEGORYBAG))
            {
                lBag = EntityUtil.get(lTModel, "categoryBag");
            }
            else
            {
                lBag = EntityUtil.get(lTModel, "identifierBag");
            }
                        
            // get the keyed refs for this tModel's tModelBag, end loop if found or if !AndAll
            Object lKeyedRefs = EntityUtil.get(lBag, "keyedReference");
            // For each requested reference, scanning stops at the first tModel reference that
            // matches. lMatched ends up holding the outcome for the last requested reference
            // examined.
            for (int j = 0; j < pRefsToFind.length; j++)
            {
                lMatched = false;
                if (lKeyedRefs != null)
                {
                    for (int i = 0; i < Array.getLength(lKeyedRefs); i++)
                    {
                        Object lKeyedRef = Array.get(lKeyedRefs, i);
                        lMatched = pQualifiers.compareKeyedReferences(pRefsToFind [j], lKeyedRef);
                        if (lMatched)
                        {
                            break;
                        }
                    }
                    // The loop stops early once the outcome is settled. Under AND (andAllKeys 1 or
                    // 0) that is the first requested reference with no match; under OR it is the
                    // first that matches.
                    if ((((pQualifiers.andAllKeys() == 1) || (pQualifiers.andAllKeys() == 0)) && !lMatched) || (pQualifiers.orAllKeys() == 1 && lMatched))
                    {
                        break;
                    }
                }
            }
            if (lMatched)
            {
                lRet.put(lKey, lTModel);
            }
        }
        return lRet;
    }
    
    private KeyedReference[] getKeyedRefs(Object pCategoryBag)
    {
        if (pCategoryBag == null)
        {
            return null;
        }
        
        // first case, this is a v3 CategoryBag
        if (pCategoryBag instanceof CategoryBag)
        {
            return ((CategoryBag)pCategoryBag).getKeyedReference();
        }
        else if (pCategoryBag instanceof IdentifierBag)
        {
            return ((IdentifierBag)pCategoryBag).getKeyedReference();
        }

        // returning a v3 keyedreference
        // the find_tModel request spec was a v2 request
        org.sellevan.apiv2.types.KeyedReference[] lV2Refs = null;
        // Any other object is cast to a v2 IdentifierBag or, failing that test, to a v2
        // CategoryBag; any other type throws ClassCastException.
        if (pCategoryBag instanceof org.sellevan.apiv2.types.IdentifierBag)
        {
            lV2Refs = ((org.sellevan.apiv2.types.IdentifierBag)pCategoryBag).getKeyedReference();
        }
        else
        {
            lV2Refs = ((org.sellevan.apiv2.types.CategoryBag)pCategoryBag).getKeyedReference();
        }

        // convert the v2 keyed references to v3 keyed references
        if (lV2Refs == null)
        {
            return null;
        }
        KeyedReference[] lRet = new KeyedReference [lV2Refs.length];
        for (int i = 0; i < lV2Refs.length; i++)
        {
            lRet[i] = new KeyedReference();
            lRet[i].setKeyName(lV2Refs[i].getKeyName());
            lRet[i].setKeyValue(lV2Refs[i].getKeyValue());
            try
            {
                // If the v2 tModelKey is not a valid URI, the converted reference keeps only its
                // name and value, and the failure is logged.
                URI lURI = new URI(lV2Refs[i].getTModelKey());
                lRet[i].setTModelKey(lURI);
            }
            catch (Exception ex)
            {
                sLog.debug("didn't set the uri on the keyed reference", ex);
            }
        }
        return lRet;
    }
}
