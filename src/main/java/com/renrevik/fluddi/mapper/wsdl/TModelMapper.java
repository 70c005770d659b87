/*
 * Builds the UDDI tModel fields (overview document, description, name, category bag and identifier
 * bag) for one WSDL binding or portType of an asset, reading from the wsdl-summary section of the
 * XML returned by getCustomDataDoc(). mType chooses between the binding and portType branches,
 * mInstanceNum picks which binding or porttype element is read, and mVers picks the apiv2 or apiv3
 * description array. getCategoryBag is the busiest path: it adds canonical tModels, then the
 * type-specific references from the two populate helpers, then one keyed reference per asset
 * categorization looked up through a database connection.
 */
package com.renrevik.fluddi.mapper.wsdl;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.fluddi.mapper.AbstractTModelMapper;
import com.renrevik.fluddi.util.EntityUtil;
import com.renrevik.fluddi.vx.entity.EntityUUID;
import com.renrevik.fluddi.vx.entity.IDefines;
import com.renrevik.fluddi.vx.entity.KeyGenerator;
import com.renrevik.fluddi.vx.entity.tmodel.CanonicalTModelFactory;
import com.renrevik.log4j.Category;
import com.renrevik.util.XmlUtil;

import java.sql.SQLException;

import javax.xml.namespace.QName;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;
import org.sellevan.apiv2.types.Description;

/**
 * Uses mEntity, mType, mInstanceNum and mVers from the superclass, and casts mEntity to Asset
 * wherever the asset is needed.
 */
public class TModelMapper
   extends AbstractTModelMapper
{
   /**
    * XPath failures are logged here at debug level only, and the calling method carries on with a
    * null element.
    */
   private static Category sLog = Category.getInstance(TModelMapper.class);
   
   /**
    *  Constructor
    */
   public TModelMapper( Asset pAsset, int pType, int pInstanceNum, int pVers )
   {
      super( pAsset, pType, pInstanceNum, pVers );
   }
   
   
   /*
    * @see com.renrevik.fluddi.mapper.AbstractTModelMapper#getOverviewDoc()
    */
   @Override
   public Object getOverviewDoc()
   {
      Document lDoc = getCustomDataDoc();
      XPath lFindServiceXPath = null;
      Element lServiceElm = null;

      try
      {
         // selectSingleNode returns only the first matching service, so the WSDL location of any
         // later service is never used.
         lFindServiceXPath = XPath.newInstance("/custom-data/wsdl-summary/services/service");
         
         lServiceElm = (Element)lFindServiceXPath.selectSingleNode(lDoc);
      }
      catch (JDOMException e)
      {
         sLog.debug("no service found", e);
      }
      
      // When no service is found or the XPath fails, a null location is passed on; the other two
      // arguments are null in every case.
      return constructOverviewDoc(
            lServiceElm != null ? lServiceElm.getChildTextTrim("service-wsdlLocation") : null,
                                  null, null);
   }
   
   

   /**
    * @see com.renrevik.fluddi.mapper.AbstractTModelMapper#getDescription()
    */
   @Override
   public Object getDescription()
   {
      Object lDesc = constructDescription("Location of WSDL.");
   
      // Binding and portType tModels get a constructed description. Any other type keeps the
      // default text.
      if (mType == IDefines.TYPE_TMODEL_BINDING)
         lDesc = constructDescription("Representation of a service binding.");
      else if (mType == IDefines.TYPE_TMODEL_PORTTYPE)
         lDesc = constructDescription("Representation of a service porttype.");
         
      // mVers 2 yields an apiv2 array and any other value yields an apiv3 array, so the cast
      // assumes constructDescription already built the type that matches mVers.
      if (mVers == 2)
         return new Description[] { (Description) lDesc };
      else   
         return new org.sellevan.apiv3.types.Description[] 
            { (org.sellevan.apiv3.types.Description) lDesc }; 
   }
   
   

   /**
    * @see com.renrevik.fluddi.mapper.AbstractTModelMapper#getName()
    */
   @Override
   public Object getName()
   {
      Document lDoc = getCustomDataDoc();

      // Only the portType type reads a porttype element; every other type, not just binding, reads
      // the binding element's localname.
      if (mType == IDefines.TYPE_TMODEL_PORTTYPE)
      {
         Element lPortTypeElm = null;
         XPath lFindPortsXPath = null;

         try
         {
            // XPath positions start at 1 and mInstanceNum starts at 0, so mInstanceNum 0 selects
            // porttype[1], mInstanceNum 2 selects porttype[3], and so on.
            lFindPortsXPath = XPath.newInstance("/custom-data/wsdl-summary/porttypes/porttype[" +
                  (mInstanceNum + 1) + "]");

            lPortTypeElm = (Element)lFindPortsXPath.selectSingleNode(lDoc);
         }
         catch (JDOMException e)
         {
            sLog.debug("no port found", e);
         }

         return constructName(lPortTypeElm.getChildTextTrim("porttype-localname"));
      }
      else
      {
         XPath lFindBindingXPath = null;
         Element lBindingElm = null;

         try
         {
            lFindBindingXPath = XPath.newInstance("/custom-data/wsdl-summary/bindings/binding[" +
                  (mInstanceNum + 1) + "]");

            lBindingElm = (Element)lFindBindingXPath.selectSingleNode(lDoc);
         }
         catch (JDOMException e)
         {
            sLog.debug("no port found", e);
         }

         return constructName(lBindingElm.getChildTextTrim("binding-localname"));
      }
   }
   

   
   
   /**
    * @see com.renrevik.fluddi.mapper.AbstractTModelMapper#getCategoryBag()
    */
   @Override
   public Object getCategoryBag()
   {
      // Entries are appended in a fixed order: canonical tModels, then the type-specific
      // references, then the categorizations.
      Object lRet = constructCategoryBag();

      DBconnection lConn = null;
      
      try
      {
         // One connection serves every categorization lookup in the loop and is released in the
         // finally block whether the loop succeeds or fails.
         lConn = new DBconnection();
         
         //
         // Canonical categories
         //
         addRegistryCanonicalTModels( (Asset) mEntity, lRet );

         // Only portType and binding mappers add type-specific references; any other type gets
         // only the canonical and categorization entries.
         if (mType == IDefines.TYPE_TMODEL_PORTTYPE)
         {
            populateCatBagWithPortTypeTModel(lRet);
         }
         else if (mType == IDefines.TYPE_TMODEL_BINDING)
         {
            populateCatBagWithBindingTModel(lRet);
         }

         //
         // Categorizations
         //
         Categorization[] lCategorizations = ((Asset) mEntity).getCategorizations();
         
         // An asset with an empty categorization array adds nothing here.
         for (int i=0; i < lCategorizations.length; i++)
         {
            CategorizationType lCatType =
               CategorizationFactory.getInstance().getCategorizationType(
                  lConn, 
                  lCategorizations[i].getTypeID());

            // Each categorization becomes one keyed reference: the key comes from its
            // categorization type, the key name is that type's singular display name, and the
            // value is the categorization's recursive name.
            Object lKeyedRef = constructKeyedReference(
               KeyGenerator.getKey(mVers, lCatType, EntityUUID.TYPE_TMODEL_CAT_TYPE),
               lCatType.getDisplaySingular(),
               lCategorizations[i].getRecursiveName(lConn));

            EntityUtil.addToIndexedProperty(lRet, "keyedReference", lKeyedRef);
         }
         
      }
      
      catch (SQLException sqle)
      {
         sqle.printStackTrace();
         // A database failure is rethrown unchecked, so a partial bag is never returned.
         throw new RuntimeException(sqle);
      }
      
      finally
      {
         // lConn is null here only when the DBconnection constructor itself failed, so there is
         // nothing to release.
         if (lConn != null)
            lConn.cleanup();
      }
      
      return lRet;
   }

   
   /**
    * Adds the namespace, protocol, transport, portType and WSDL type
    * references of the current binding to the category bag.
    */
   private void populateCatBagWithBindingTModel(Object pCategoryBag)
   {
      Document lDoc = getCustomDataDoc();
      XPath lFindBindingXPath = null;
      Element lBindingElm = null;

      try
      {
         // This is the same binding lookup getName uses, so both read the binding at position
         // mInstanceNum + 1.
         lFindBindingXPath = XPath.newInstance("/custom-data/wsdl-summary/bindings/binding[" +
               (mInstanceNum + 1) + "]");

         lBindingElm = (Element)lFindBindingXPath.selectSingleNode(lDoc);
      }
      catch (JDOMException e)
      {
         sLog.debug("no port found", e);
      }

      String lBindingNamespace = 
         lBindingElm != null ? lBindingElm.getChildTextTrim("binding-namespace") : null;

      // The namespace reference is added only when the binding exists and has non-null
      // binding-namespace text.
      if (lBindingNamespace != null)
      {
         Object lKeyedRef = constructKeyedReference(
            CanonicalTModelFactory.TMODEL_XML_NAMESPACE_V2,
            "binding namespace",
            lBindingNamespace);

         EntityUtil.addToIndexedProperty(pCategoryBag, "keyedReference", lKeyedRef);
      }

      if (lBindingElm != null)
      {
         String lProtocol = lBindingElm.getChildTextTrim("binding-protocol");

         // Protocol matching ignores case, so "SOAP" and "soap" both match. The transport is
         // checked only for SOAP bindings.
         if (lProtocol != null && lProtocol.equalsIgnoreCase("soap"))
         {
            Object lProtocolKeyedRef = constructKeyedReference(
               CanonicalTModelFactory.TMODEL_PROTOCOL_CATEGORIZATION_V2,
               "SOAP protocol",
               CanonicalTModelFactory.TMODEL_SOAP_PROTOCOL_V2.toString());

            EntityUtil.addToIndexedProperty(pCategoryBag, "keyedReference", lProtocolKeyedRef);

            // decodeTransport returns null for an absent or unrecognised transport, and then no
            // transport reference is added.
            String lTransportKey = decodeTransport( lBindingElm.getChildTextTrim("binding-transport") );
            
            if (lTransportKey != null)
            {
               Object lTransportKeyedRef = constructKeyedReference(
                  CanonicalTModelFactory.TMODEL_TRANSPORT_CATEGORIZATION_V2,
                  "HTTP transport",
                  lTransportKey);

               EntityUtil.addToIndexedProperty(pCategoryBag, "keyedReference", lTransportKeyedRef);
            
            }
            
         }
         else if (lProtocol != null && lProtocol.equalsIgnoreCase("http"))
         {
            Object lKeyedRef = constructKeyedReference(
               CanonicalTModelFactory.TMODEL_PROTOCOL_CATEGORIZATION_V2,
               "SOAP protocol",
               CanonicalTModelFactory.TMODEL_HTTP_PROTOCOL_V2.toString());

            EntityUtil.addToIndexedProperty(pCategoryBag, "keyedReference", lKeyedRef);
         }
      }

      if (lBindingElm != null)
      {
         XPath lFindPortXPath = null;
         Element lPortElm = null;

         try
         {
            // binding-porttype text is parsed in "{namespace}local" form, so "{urn:a}Quote" gives
            // local part "Quote" and namespace "urn:a", while plain "Quote" gives an empty
            // namespace. Null text makes valueOf throw IllegalArgumentException, which is caught
            // below.
            QName lQN = QName.valueOf(lBindingElm.getChildTextTrim("binding-porttype"));

            // The name and namespace are bound as XPath variables rather than spliced into the
            // expression, so quotes in them cannot change the query.
            lFindPortXPath = XPath.newInstance("/custom-data/wsdl-summary/porttypes/porttype[porttype-localname=$localName" +
                  " and porttype-namespace=$namespace]");
            lFindPortXPath.setVariable("localName", lQN.getLocalPart());
            lFindPortXPath.setVariable("namespace", lQN.getNamespaceURI());

            lPortElm = (Element)lFindPortXPath.selectSingleNode(lDoc);
         }
         catch (JDOMException e)
         {
            sLog.debug("no port found", e);
         }
         catch (IllegalArgumentException e)
         {
            sLog.debug("no port found", e);
         }

         if (lPortElm != null)
         {
            // XmlUtil.getElementInstance turns the matched porttype into a position within its
            // parent's content, and KeyGenerator combines that position with the asset and the
            // portType entity type to form the referenced key.
            int lPortPos = XmlUtil.getElementInstance(lPortElm.getParent().getContent(), lPortElm);
            Object lPortKey = KeyGenerator.getKey(mVers, (Asset) mEntity, EntityUUID.TYPE_TMODEL_PORTTYPE, lPortPos);

            Object lKeyedRef = constructKeyedReference(
               CanonicalTModelFactory.TMODEL_PORTTYPE_REFERENCE_V2,
               "portType reference",
               lPortKey.toString());

            EntityUtil.addToIndexedProperty(pCategoryBag, "keyedReference", lKeyedRef);
         }

         // The "binding" WSDL type reference is added whenever the binding element exists, even if
         // no matching porttype was found.
         Object lWsdlEntityKeyedRef = constructKeyedReference(
            CanonicalTModelFactory.TMODEL_WSDL_ENTITY_TYPE_V2,
            "WSDL type",
            "binding");

         EntityUtil.addToIndexedProperty(pCategoryBag, "keyedReference", lWsdlEntityKeyedRef);
      }

      // The wsdlSpec type reference is appended for every binding mapper, even when the binding
      // element itself was not found.
      Object lWsdlLocKeyedRef = constructKeyedReference(
         CanonicalTModelFactory.TMODEL_UDDI_ORG_TYPES,
         "uddi-org:types",
         "wsdlSpec");

      EntityUtil.addToIndexedProperty(pCategoryBag, "keyedReference", lWsdlLocKeyedRef);
   }
   
   
   /**
    * Maps a uddi.org transport name to its canonical tModel key,
    * or null if the transport is unknown.
    */
   private String decodeTransport(String pTransportString)
   {
      // Matching is exact and case-sensitive, so "uddi:uddi.org:transport:HTTP" falls through and
      // returns null.
      if (pTransportString == null)
         return null;
      if (pTransportString.equals("uddi:uddi.org:transport:http"))
         return CanonicalTModelFactory.TMODEL_UDDI_ORG_TRANSPORT_HTTP.toString();
      else if (pTransportString.equals("uddi:uddi.org:transport:smtp"))
         return CanonicalTModelFactory.TMODEL_UDDI_ORG_TRANSPORT_SMTP.toString();
      else if (pTransportString.equals("uddi:uddi.org:transport:ftp"))
         return CanonicalTModelFactory.TMODEL_UDDI_ORG_TRANSPORT_FTP.toString();
      else if (pTransportString.equals("uddi:uddi.org:transport:fax"))
         return CanonicalTModelFactory.TMODEL_UDDI_ORG_TRANSPORT_FAX.toString();
      else if (pTransportString.equals("uddi:uddi.org:transport:telephone"))
         return CanonicalTModelFactory.TMODEL_UDDI_ORG_TRANSPORT_TELEPHONE.toString();
      else 
         return null;
   }


   /**
    * Adds the namespace and WSDL type references of the current
    * portType to the category bag.
    */
   private void populateCatBagWithPortTypeTModel(Object pCategoryBag)
   {
      String lPortTypeNamespace = null;
      Element lPortTypeElm = null;
      Document lDoc = getCustomDataDoc();
      XPath lFindPortTypeXPath = null;

      try
      {
         // This is the same one-based porttype lookup that getName uses for the portType branch.
         lFindPortTypeXPath = XPath.newInstance("/custom-data/wsdl-summary/porttypes/porttype[" +
               (mInstanceNum + 1) + "]");

         lPortTypeElm = (Element)lFindPortTypeXPath.selectSingleNode(lDoc);
      }
      catch (JDOMException e)
      {
         sLog.debug("no port found", e);
      }

      if (lPortTypeElm != null)
         lPortTypeNamespace = lPortTypeElm.getChildTextTrim("porttype-namespace");

      // The namespace reference needs both the porttype element and non-null porttype-namespace
      // text.
      if (lPortTypeNamespace != null)
      {
         Object lKeyedRef = constructKeyedReference(
            CanonicalTModelFactory.TMODEL_XML_NAMESPACE_V2,
            "portType namespace",
            lPortTypeNamespace);

         EntityUtil.addToIndexedProperty(pCategoryBag, "keyedReference", lKeyedRef);
      }

      // The "portType" WSDL type reference is added unconditionally, even when the porttype
      // element was not found.
      Object lKeyedRef = constructKeyedReference(
         CanonicalTModelFactory.TMODEL_WSDL_ENTITY_TYPE_V2,
         "WSDL type",
         "portType");

      EntityUtil.addToIndexedProperty(pCategoryBag, "keyedReference", lKeyedRef);
   }


   /**
    * @see com.renrevik.fluddi.mapper.AbstractTModelMapper#getIdentifierBag()
    */
   @Override
   public Object getIdentifierBag()
   {
      // No identifiers are added; the bag is returned exactly as the superclass built it.
      return constructIdentifierBag();
   }

}
