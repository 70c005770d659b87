/*
 * Renders an asset's metadata through an XSLT stylesheet chosen by viewer UUID. getViewerDef
 * searches the common.metadata.viewer entries for the matching UUID and stores its metadata type
 * and stylesheet in fields. toHTML then takes the asset's first entry of that type and transforms
 * its XML. The result is wrapped in a table row. Empty inputs give "", and errors are logged at
 * info or error level.
 */
package com.renrevik.formbuilder.entities;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.metadata.IMetadataEntryType;
import com.renrevik.geneva.metadata.IMetadataFactory;
import com.renrevik.log4j.Category;
import com.renrevik.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import javax.xml.XMLConstants;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.JDOMException;

public class DataXSLTCMViewer extends DataObject {

   private String mDispName;
   /**
    * Matched against the string form of each viewer entry's UUID.
    */
   private String mViewerUUID;
   /**
    * Set by getViewerDef, not by a caller. Together with mXSLT, it keeps values from earlier calls
    * when no viewer matches.
    */
   private String mMDType;
   private String mXSLT;
   private Category mLog;

   public DataXSLTCMViewer(String displayName, String vieweruuid)
   {
      mLog = Category.getInstance(getClass());
      mDispName = displayName;
      mViewerUUID = vieweruuid;
   }


   public String toHTML( DBconnection pConn )
   {
      // Returned only when the outer catch fires. If the viewer lookup failed first, "---" is
      // returned instead.
      String result = "<b>XSLT Error</b>";
      String xml;
      IMetadataFactory fac  = MetadataFactory.getInstance();
      IMetadataEntry[] items;
      Asset asset;

      try {
         xml = null;
         asset = AssetFactory.getInstance().get(pConn, getAssetID());
         try
         {
            // A lookup failure is logged at info level and rendering continues. Without an earlier
            // successful lookup, mMDType is then null and the method returns "".
            getViewerDef(pConn, mViewerUUID);
         }
         catch(Exception e) 
         {
            mLog.info(e);
            result = "---";
         }

         if ((mMDType == null) || (mMDType.length() == 0)) {
            return "";
         }
         items = fac.getMetadata(pConn, asset);
         for (int i=0; i < items.length; i++)
         {
            // Only the first entry whose type name equals mMDType is used; later entries of the
            // same type are ignored.
            if (items[i]._getEntryType().getName().equals(mMDType)) {
               xml = items[i].getBlobAsString();
               break;
            }
         }
         if ((xml == null) || xml.trim().equals("")) 
         {
            return "";
         }
         try {
            // A transform failure that throws gives "". Errors handled inside transform instead
            // return its own error markup.
            result = "<tr><td>" + transform(mXSLT, xml) + "</td></tr>";
         } catch(Exception e) {
            mLog.info(e);
            result = "";
         }
         mLog.debug("XSLT: " + mXSLT);
         mLog.debug("Metadata: " + xml);
         mLog.debug("HTML: " + result);
         return result;
      }
      catch(SQLException e)
      {
         mLog.error(e);
      }
      catch(Exception e)
      {
         mLog.error(e);
      }
      return result;
   }

   /**
    * Reads every viewer entry and does not stop at the first match, so if several share the UUID
    * the last one wins. Within a match, only the first metadata-type and the first xslt string are
    * kept.
    */
   private void getViewerDef(DBconnection cxn, String viewerUUID)
         throws JDOMException, IOException
   {
      IMetadataFactory fac      = MetadataFactory.getInstance();
      IMetadataEntryType viewermdtype   = fac.getMetadataEntryType(cxn, "common.metadata.viewer");
      IMetadataEntry[] items    = fac.getMetadata(cxn, viewermdtype);
      String[] Types;
      String[] XSLTs;
      for (int i=0; i < items.length; i++)
      {
         if (items[i].getUUID("").toString().equals(viewerUUID))
         {
            String data = items[i].getBlobAsString();
            mMDType = null;
            mXSLT = null;
            Types = XmlUtil.findStringsWithXPath(data, "//viewer/metadata-type");
            XSLTs = XmlUtil.findStringsWithXPath(data, "//viewer/xslt");
            if (Types.length > 0) mMDType = Types[0];
            if (XSLTs.length > 0) mXSLT = XSLTs[0];
         }
      }
   }

   private String transform(String xslt, String xml)
   {
      // With no stylesheet in the viewer definition, nothing is rendered.
      if (xslt == null) 
      {
         return "";
      }
      // Returned when a transformer error is caught below, because result is reassigned only after
      // a successful transform.
      String result = "<b>xslt error</b>";
      Source xslt_source = new StreamSource(new StringReader(xslt));
      Source xml_source = new StreamSource(new StringReader(xml));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Result xml_result = new StreamResult (out);
      try 
      { 
         TransformerFactory factory = TransformerFactory.newInstance();
         // keep metadata documents from pulling in external DTDs and entities
         try
         {
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
         }
         catch(IllegalArgumentException e)
         {
            // A factory that rejects the attribute throws IllegalArgumentException; it is logged
            // and the transform goes ahead without that setting.
            mLog.info(e);
         }
         Transformer t = factory.newTransformer(xslt_source);
         t.transform(xml_source, xml_result);
         // The output bytes are decoded as UTF-8.
         result = out.toString("UTF-8");
      }
      catch(TransformerConfigurationException e)
      {
         e.printStackTrace();
      }
      catch(TransformerFactoryConfigurationError e)
      {
         e.printStackTrace();
      }
      catch(TransformerException e)
      {
         e.printStackTrace();
      }
      catch(UnsupportedEncodingException e)
      {
         e.printStackTrace();
      }
      return result;
   }

}
