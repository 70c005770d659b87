/*
 * Uploads asset types from local files to the save servlet. <id>.xml supplies the id, name and
 * icon, while <id>_editor.xml and <id>_viewer.xml supply the editor and viewer XML, all posted in
 * one submit. The server's type list is fetched first to compare names. main imports either the
 * single id given as argument or every id whose editor file is in the current directory.
 */
package com.renrevik.cmee.diag.assettype;

import com.quanevik.util.ServletResponseParser;
import com.quanevik.util.ServletSubmit;
import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.util.URLFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;

public class Importer
{
    public void run(String assetTypeID)
    {
        try
        {
            XQLTool xql = new XQLTool();
            xql.setFileName(assetTypeID + ".xml");
            
            ServletResponseParser loader = new ServletResponseParser();
            String urlstr = System.getProperty("cmee.servlet-url") 
                    + "/com.renrevik.cmee.servlet.udatxml.AssetTypeListServlet";
            loader.setURL(URLFactory.buildURLEx(urlstr));
            loader.verify();

            int count = loader.getNodeCount("/cmee/asset-types/asset-type");
            for(int i = 0; i < count; i++)
            {
                String id = loader.getString("/cmee/asset-types/asset-type[" + i + "]/@id");
                // The name check runs only when the server already lists this id; an unlisted id
                // goes straight on to the save. A mismatch throws, and the final catch stops this
                // type before anything is submitted.
                if(id.equals(assetTypeID))
                {
                    // Verify names.  Complain if the local name does not match the server's.
                    String name = loader.getString("/cmee/asset-types/asset-type[" + i + "]");
                    if(!name.equals(xql.getString("/asset-type")))
                    {
                        throw new Exception("Type Name does not match server");
                    }
                }
            }
            
            // Get File Contents
            BufferedReader in = new BufferedReader(new FileReader(assetTypeID + "_editor.xml"));
            String line = null;
            String editorxml = "";
            // readLine drops line breaks, so the file is joined without them: lines "<a>" and
            // "</a>" become "<a></a>".
            while ((line = in.readLine()) != null) 
            {
                editorxml += line;
            }
            in.close();
            
            in = new BufferedReader(new FileReader(assetTypeID + "_viewer.xml"));
            line = null;
            String viewerxml = "";
            while ((line = in.readLine()) != null) 
            {
                viewerxml += line;
            }
            in.close();
            
            ServletResponseParser parser = new ServletResponseParser();
            ServletSubmit xmlSubmit = new ServletSubmit(URLFactory.buildURL(System.getProperty("cmee.servlet-url", "") 
                    + "/com.renrevik.cmee.servlet.udatxml.AssetTypeSaveServlet"));
            
            // Id, name and icon come from the local <id>.xml rather than the server list, so the
            // file's /asset-type/@id is what the save uses.
            xmlSubmit.addElement("assettypeid", xql.getString("/asset-type/@id"));
            xmlSubmit.addElement("name", xql.getString("/asset-type"));
            xmlSubmit.addElement("icon", xql.getString("/asset-type/@icon"));
            xmlSubmit.addElement("editorxml", editorxml);
            xmlSubmit.addElement("viewerxml", viewerxml);
            xmlSubmit.submit();
            // The save reply is loaded into a parser and verified before the success message
            // prints.
            parser.setXML(xmlSubmit.getReturnData());
            parser.verify();
            System.out.println("Type ID " + assetTypeID + " saved to database");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public static void main(String[] args)
    {
        Importer me = new Importer();

        // Exactly one argument imports that id; zero or several arguments scan the current
        // directory instead.
        if (args.length == 1) {
            String assetTypeID = args[0];
            me.run(assetTypeID);
        } else {
               try {
                   File dir = new File(".");
    
                   String[] files = dir.list(new FilenameFilter() {
                       public boolean accept(File f, String name) {
                           return name.toLowerCase().endsWith("_editor.xml");
                       }
                   });
                   for(int i = 0; i < files.length; i++)
                   {
                       // The id is the name up to the first underscore: 42_editor.xml gives 42,
                       // my_type_editor.xml gives my. Each run catches its own errors, so one
                       // failing type doesn't stop the rest.
                       String assetTypeID = files[i].substring(0, files[i].indexOf("_"));
                       me.run(assetTypeID);
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }        
        
    }
}
