/*
 * Downloads every asset type from the servlet at the base URL in the cmee.servlet-url system
 * property and saves each as three local files. <id>.xml holds the type's entry from the list
 * response, and <id>_editor.xml and <id>_viewer.xml hold the full editor and viewer load
 * responses. The list is fetched once, then each type triggers two more requests.
 */
package com.renrevik.cmee.diag.assettype;

import com.quanevik.util.ServletResponseParser;
import com.renrevik.cmee.util.URLFactory;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class Exporter
{
    public void run()
    {
        try
        {
            ServletResponseParser parser = new ServletResponseParser();
            String urlstr = System.getProperty("cmee.servlet-url") 
                    + "/com.renrevik.cmee.servlet.udatxml.AssetTypeListServlet";
            parser.setURL(URLFactory.buildURLEx(urlstr));
            // Called before any node is read; if it throws, the outer catch ends the export before
            // any file is written.
            parser.verify();
            
            int count = parser.getNodeCount("/cmee/asset-types/asset-type");
            for(int i = 0; i < count; i++)
            {
                try
                {
                    // Types are addressed by position i, from 0 to count - 1, and this id names
                    // all three files, e.g. id 7 gives 7.xml, 7_editor.xml and 7_viewer.xml.
                    String id = parser.getString("/cmee/asset-types/asset-type[" + i + "]/@id");
                    System.out.println("Writing " + id + ".xml");
                    // The prolog is written by hand ahead of the fragment from getXML, so each
                    // saved file starts with an XML declaration.
                    Writer out = new OutputStreamWriter(new FileOutputStream(id + ".xml"), "UTF-8");
                    out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                    out.write(parser.getXML("/cmee/asset-types/asset-type[" + i + "]"));
                    out.close();

                    
                    ServletResponseParser xml = new ServletResponseParser();
                    urlstr = System.getProperty("cmee.servlet-url", "") 
                            + "/com.renrevik.cmee.servlet.udatxml.AssetTypeLoadServlet"
                            + "?type=editor&assettypeid=" + id;
                    xml.setURL(URLFactory.buildURLEx(urlstr));
                    xml.verify();
                    System.out.println("Writing " + id + "_editor.xml");
                    out = new FileWriter(id + "_editor.xml");
                    out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                    out.write(xml.getXML("/"));
                    out.close();

                    xml = new ServletResponseParser();
                    urlstr = System.getProperty("cmee.servlet-url", "") 
                    + "/com.renrevik.cmee.servlet.udatxml.AssetTypeLoadServlet"
                    + "?type=viewer&assettypeid=" + id;
                    xml.setURL(URLFactory.buildURLEx(urlstr));
                    xml.verify();
                    System.out.println("Writing " + id + "_viewer.xml");
                    out = new FileWriter(id + "_viewer.xml");
                    out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                    out.write(xml.getXML("/"));
                    out.close();
                }
                catch(Exception e)
                {
                    // Errors are caught per type, so a failure prints its trace and the loop moves
                    // on to the next type; files already written for it stay.
                    e.printStackTrace(); 
                }
            }
            System.out.println("Done");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void main(String[] args)
    {
        Exporter me = new Exporter();
        me.run();
    }
}
