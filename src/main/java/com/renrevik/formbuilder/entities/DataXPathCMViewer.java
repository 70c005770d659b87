/*
 * Loads the asset identified by the inherited asset id, fetches all of its metadata entries, and
 * runs an XPath query on each entry's XML. Every matched string becomes an escaped list item under
 * a bold heading. Any failure discards the partial output.
 */
package com.renrevik.formbuilder.entities;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.metadata.IMetadataFactory;
import com.renrevik.util.XmlUtil;
import com.renrevik.util.formatter.Formatter;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DataXPathCMViewer extends DataObject {

   /**
    * Heading text kept apart from DataObject's display name. The constructor does not call
    * setDisplayName, so getDisplayName stays null.
    */
   private String mDispName;
   private String mXMLPath;
   /**
    * Set only through setXPath, so setXPath must be called before toHTML. The constructor's path
    * argument goes to mXMLPath, which toHTML does not read.
    */
   private String mXPath;
   private String mMDType;

   public DataXPathCMViewer(String displayName, String path)
   {
      mDispName = displayName;
      mXMLPath = path;
   }


   public String toHTML( DBconnection pConn )
   {
      StringBuffer html = new StringBuffer();
      Formatter formatter = new Formatter();
      List itemvalues = new ArrayList();
      IMetadataFactory fac  = MetadataFactory.getInstance();
      IMetadataEntry[] items;
      String[] strs;
      Asset asset;

      // Any exception is printed, and an empty string is returned.
      try {
         asset = AssetFactory.getInstance().get(pConn, getAssetID());
         items = fac.getMetadata(pConn, asset);
         html.append("<br><b>" + formatter.formatForHTML(mDispName) + "</b>");
         html.append("<ul>");
         // Entries of every metadata type are queried. An entry with no matches adds no list
         // items, but the heading and an empty list still appear.
         for (int i=0; i < items.length; i++) 
         {
            strs = XmlUtil.findStringsWithXPath(items[i].getBlobAsString(), mXPath);
            for (int j=0; j < strs.length; j++)
            {
               html.append("<li>" + formatter.formatForHTML(strs[j]) + "</li>");
            }
         }
         html.append("</ul>");
      }
      catch(SQLException e)
      {
         // Clearing the buffer keeps a heading or partial list from being returned after a
         // failure.
         html.setLength(0);
         e.printStackTrace();
      }
      catch(IOException e)
      {
         html.setLength(0);
         e.printStackTrace();
      }
      catch(Exception e)
      {
         html.setLength(0);
         e.printStackTrace();
      }
      return html.toString();
   } 

   public void setXPath(String path)
   {
      mXPath = path;
   }

   public void setMetadataType(String type)
   {
      mMDType = type;
   }
}
