/*
 * Reads an import bundle delivered as a zip stream and rebuilds its entities into a MapOfEntities,
 * rewriting asset XML on the way. decode first copies the stream to a temporary file and then
 * walks the zip entries. META-INF entries carry the version check and the bundle properties, and
 * every other entry is parsed into an IPortable chosen from its folder name. Asset entries that
 * take the XQLTool path go through processAssetXML, which stamps a zero-filled version built from
 * the iterations field and can add a name_version keyword. main runs the same asset rewrite over a
 * directory of XML files.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.cmee.util.ProductVersionConstants;
import com.renrevik.db.DBconnection;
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
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QAXmlTranslator extends XMLTranslator {
	private static Category sLog = Category.getInstance(QAXmlTranslator.class);
	/**
	 * Number used as the asset version and keyword suffix; decode replaces it with the
	 * import.iterations parameter before any entry is read, so the constructor value only holds
	 * for direct processAssetXML calls.
	 */
	private int iterations = 1;
	/**
	 * When true, processAssetXML overwrites the first version element with the zero-filled
	 * iterations value.
	 */
	private boolean increment_version = true;
	/**
	 * When true, processAssetXML appends a keyword built from the asset name and the zero-filled
	 * version.
	 */
	private boolean add_assetname_to_keywords = true;

	public QAXmlTranslator() {
		super();
	}
	public QAXmlTranslator(int iterations, boolean increment_version, boolean add_assetname_to_keywords)
	{
		this.iterations = iterations;
		this.increment_version = increment_version;
		this.add_assetname_to_keywords = add_assetname_to_keywords;
	}

	
	 /**
	  * Returns a map of the entities found in the bundle. A META-INF registry.properties entry
	  * whose database version matches the current one is required, otherwise the import fails with
	  * error 10301. Cancellation is polled once per entity entry and ends the import with
	  * ImportExportCanceledException.
	  */
	 public MapOfEntities decode(DBconnection pConn, InputStream pInputStream
             , JobBean pJobBean, ParameterProviderImpl pParams,
             IImportSaver pSaver)
		throws ImportExportCanceledException, ImportExportException
	{
		MapOfEntities lMap = new MapOfEntities();

		InputStream lInputStream = pInputStream;
		File lTempFile = null;
		// The parameter must hold an integer string, since Integer.valueOf throws
		// NumberFormatException otherwise, before any stream work starts.
		iterations = Integer.valueOf(pParams.getParameter("import.iterations"));
		
		
	    try {		 
	      // The payload is copied to a temp file and reopened, so the zip is read from disk; if
	      // the copy throws, the exception is only printed and lInputStream stays the caller's
	      // stream.
	      lTempFile = File.createTempFile("qa-xmltranslator-", ".zip");
	      
	      FileOutputStream fos = new FileOutputStream(lTempFile);
	      try {
	      byte[] lBuffer = new byte[32768];
	      int lRead = 0;
	      while ((lRead = pInputStream.read(lBuffer)) >= 0)
	      {
	          fos.write(lBuffer,0,lRead);
	      }     
	      } finally {
	          fos.close();
	      }
	      // The caller's stream is closed here once it has been copied, so callers must not reuse
	      // it.
	      pInputStream.close();
	      lInputStream = new FileInputStream(lTempFile);
	      sLog.debug("redirected import payload to " + lTempFile.getAbsolutePath());
	    } catch (Exception e)  {
	      e.printStackTrace();
	    }

		ZipInputStream lZipInput = new ZipInputStream(lInputStream);
		BufferedReader lInputReader = null;
		boolean lVersionOK = false;
		boolean lIsLightweightImport = ImpExpUtil.useLightweightXml(pParams);
		Map<String, Long> lLightweightAssetTypeMap = null;

		try
		{
			// if we're doing a lightweight import and we're matching by name, we'll need to
			// look up asset type IDs based on name
			if ((lIsLightweightImport) && (LightweightImpExpUtil.matchByName(pParams)))
			{
				// Keyed by asset type name; a later type with the same name replaces the earlier
				// ID.
				lLightweightAssetTypeMap = new HashMap<String, Long>();
				List lAssetTypes = AssetTypeFactory.getInstance().getAll(pConn);
				Iterator i = lAssetTypes.iterator();
				while (i.hasNext())
				{
					AssetType lType = (AssetType)i.next();
					lLightweightAssetTypeMap.put(lType.getName(), new Long(lType.getID()));
				}
			}

			ZipEntry lEntry;
			while ((lEntry = lZipInput.getNextEntry()) != null)
			{
				if (lEntry.isDirectory())
					continue;

				String lFileName = lEntry.getName();

				// Metadata entries never become entities; the two property checks run
				// independently and the continue skips the path parsing below.
				if (lFileName.toLowerCase().startsWith("meta-inf"))
				{
					if (lFileName.toLowerCase().endsWith("registry.properties"))
					{
						Properties lVersionProps = new Properties();
						// Properties.load reads from the zip stream only up to the end of the
						// current entry.
						lVersionProps.load(lZipInput);
						lZipInput.closeEntry();
						String lPayloadProductVersion = (String) lVersionProps.get("registry.product.version");
						String lPayloadDatabaseVersion = (String) lVersionProps.get("registry.database.version");
						// Only the database version is compared; the product versions serve only
						// as message arguments for error 10301.
						if (!ProductVersionConstants.CURRENT_DATABASE_VERSION.equals(lPayloadDatabaseVersion))
						{
							throw new ImportExportException(10301, "FATAL"
									, new Object[]
									{lPayloadProductVersion, ProductVersionConstants.CURRENT_PRODUCT_VERSION}
									, null);
						}

						// Marks the version entry as seen; the flag is checked after the loop, so
						// a bundle without it is rejected.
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

				// derive entity type and key from the entry path
				try
				{
					// Example: 'export/asset/123.xml' drops text up to the first separator to give
					// 'asset/123.xml', then yields type 'asset' and key '123', cut at the first
					// dot. An entry with no separator fails the type substring and is reported as
					// a LoggableException.
					lDir = lFileName.substring(Math.max(lFileName.indexOf("\\"),lFileName.indexOf("/")) + 1);
					lEntityType = lDir.substring(0,Math.max(lDir.indexOf("\\"),lDir.indexOf("/")));
					lID = lDir.substring(Math.max(lDir.indexOf("\\"),lDir.indexOf("/")) + 1, lDir.indexOf("."));
				}
				catch (Exception e)
				{
					sLog.error("trouble parsing file in import bundle: " + lFileName);
					throw new LoggableException("trouble parsing file in import bundle: " + lFileName, e);
				}

				// The folder name selects the entity class; the file name up to its first dot
				// becomes the key.
				IPortable lPortable = EntityFactory.getInstance().getPortable(lEntityType);
				lPortable.setKey(lID);

				// Cancellation is checked once per entity, before its XML is read.
				pJobBean.refresh();
				if (pJobBean._isCancelled())
				{
					throw new ImportExportCanceledException();
				}

				// read the string XML from the import stream
				lInputReader = new BufferedReader(new InputStreamReader(lZipInput, "UTF-8"));
				String line = null;
				StringBuffer xml = new StringBuffer();
				while ((line = lInputReader.readLine()) != null)
				{
					xml.append(line);
				}

				// create an XQLTool from that stream
				// parse the file into subclass
				if (lPortable instanceof IPluggableSerializer)
				{
					// Lightweight imports bypass XQLTool and processAssetXML, handing the raw XML
					// to the named serializer along with the categorization types and, when
					// matching by name, the asset type map.
					if (lIsLightweightImport)
					{
						Properties lProperties = new Properties();
						lProperties.put(
								"AssignableCategorizationsKey"
								, CategorizationFactory.getInstance().getAssetAssignableCategorizationTypes(pConn));
						if (lLightweightAssetTypeMap != null)
						{
							lProperties.put(
									"AssetTypeMapKey", lLightweightAssetTypeMap);
						}
						((IPluggableSerializer)lPortable).fromXMLWithSerializer(pConn
								, "com.renrevik.cmee.entity.asset.LightweightAssetSerializer", xml.toString(), lProperties);
					}
					else
					{
						XQLTool lTool = new XQLTool();
						lTool.setXML(xml.toString());
						
						// Only entries in an 'asset' folder, in any case, are rewritten before
						// fromXML.
						if(lEntityType.toLowerCase().equals("asset"))
							lTool = processAssetXML(lTool);
						
						lPortable.fromXML(pConn, lTool);
					}
				}
				else
				{
					XQLTool lTool = new XQLTool();
					lTool.setXML(xml.toString());
					
					if(lEntityType.toLowerCase().equals("asset"))
						lTool = processAssetXML(lTool);
					
					lPortable.fromXML(pConn, lTool);
				}

				lMap.addEntity((IEntity)lPortable);
				lZipInput.closeEntry();


			} // end while

			// Reached after the last entry; a bundle with no registry.properties reports 'Unknown'
			// as its product version.
			if (!lVersionOK)
			{
				throw new ImportExportException(10301, "FATAL"
						, new Object[]{"Unknown", ProductVersionConstants.CURRENT_PRODUCT_VERSION}
						, null);
			}
		}
		catch (ImportExportException e)
		{
			// Import and cancel exceptions pass through unchanged; anything else, including the
			// LoggableException from path parsing, is wrapped in ImportExportException.
			throw e;
		}
		catch (ImportExportCanceledException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ImportExportException(e);
		}
		finally
		{

			try
			{
				// The zip stream wraps the FileInputStream on the temp file, so it is closed
				// before the file is deleted.
				lZipInput.close();
				if (lInputReader != null)
				{
					lInputReader.close();
				}
				if (lTempFile != null)
				{
					lTempFile.delete();
				}
				
			}
			catch (Exception ex)
			{
				throw new ImportExportException(ex);
			}
		}

		return lMap;
	}
	
	/**
	 * Left-pads value with zeros to total_length characters: zeroFill(6, "4") gives "000004",
	 * while a value already that long or longer, such as "1234567", is returned unchanged.
	 */
	public String zeroFill(int total_length, String value)
	{
		StringBuffer sb = new StringBuffer();
		
		if(value.length() >= total_length)
			return value;
		
		for(int i = value.length(); i < total_length; i++)
			sb.append("0");
		
		sb.append(value);
		
		return sb.toString();
	}
	
	/**
	 * Edits the parsed asset document in place and returns the same XQLTool it received. It
	 * expects name, version and mandatory-data elements and uses the first of each in document
	 * order; any failure is wrapped in ImportExportException.
	 */
	public XQLTool processAssetXML(XQLTool lTool) throws ImportExportException
	{
		try{
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transform = factory.newTransformer();
	           
	        transform.setOutputProperty(OutputKeys.INDENT, "yes");
	            	
			Document doc = lTool.getDocument();
			

			NodeList name_list = doc.getElementsByTagName("name");
			NodeList version_list = doc.getElementsByTagName("version");
			NodeList mandatory_data_list = doc.getElementsByTagName("mandatory-data");
			
			Node mandatory_data = mandatory_data_list.item(0);
			Node version_node = version_list.item(0);
			Node keywords = null;
			
			// Only direct children of mandatory-data are searched for keywords, matched
			// case-insensitively, and the first match is used.
			for(int i = 0; i < mandatory_data.getChildNodes().getLength(); i++)
			{
				if(mandatory_data.getChildNodes().item(i).getNodeName().equalsIgnoreCase("keywords"))
				{
					keywords = mandatory_data.getChildNodes().item(i);
					break;
				}
			}

			String asset_name = name_list.item(0).getTextContent();
			// With iterations 4 this is "000004"; the same string serves as keyword suffix and as
			// new version.
			String new_version = zeroFill(6, String.valueOf(iterations));
			
			System.out.println("Asset name (getString()): " + asset_name);
			
			if(this.add_assetname_to_keywords)
			{
				String new_asset_name = asset_name;
				// Text after the first '}' is kept when that brace is not the first character:
				// '{x}Pump' becomes 'Pump', while '}Pump' stays whole.
				int start = asset_name.indexOf('}');
				if(start > 0)
				{
					new_asset_name = asset_name.substring(start+1, asset_name.length());
					sLog.debug("Trimmed asset name for keyword field to: " + new_asset_name);
				}
				
					
				sLog.debug("Adding keyword: " + new_asset_name + "_" + new_version);


				// A keywords container is created under mandatory-data when none exists, so the
				// new keyword always has a parent.
				if(keywords == null)
				{
					keywords = doc.createElement("keywords");
					mandatory_data.appendChild(keywords);
				}
				
				Node keyword = doc.createElement("keyword");
				keyword.setTextContent(new_asset_name +"_"+ new_version);
				keywords.appendChild(keyword);
			}
			
			
			if(this.increment_version)
			{
				sLog.debug("Setting asset version: " + new_version);
				// Replaces the whole text content of the first version element.
				version_node.setTextContent(new_version);
			}
			
			// The transformer is used only here, to echo the edited document to standard output
			// when debug logging is on.
			if(sLog.isDebugEnabled())
			{
				Source src = new DOMSource(doc);
				Result dest = new StreamResult(System.out);
	            transform.transform(src, dest);
			}

		 }
		 catch (Exception e)
		 {
			 throw new ImportExportException(e);
		 }
				
		return lTool;
	}

    /**
     * Runs processAssetXML over each .xml file in the directory named by the first argument and
     * prints the result; with no argument it exits with status 99, and a path that is not a
     * directory does nothing.
     */
    public static void main (String [] args)
    {
    	if(args.length == 0)
    	{
    		System.err.println("java QAXmlTranslator <directory_containing_asset_xml files>");
    		System.exit(99);
    	}

    	// Fixed options: every file gets version 000004 and a name_000004 keyword.
    	int iterations = 4;
    	boolean increment_version = true;
    	boolean add_assetname_to_keywords = true;
    	QAXmlTranslator translator = new QAXmlTranslator(iterations, increment_version, add_assetname_to_keywords);
    	File dir = new File(args[0]);

    	if(dir.isDirectory())
    	{
    		FilenameFilter filter = new FilenameFilter() {
    	         public boolean accept(File dir, String name) {
    	              return name.endsWith(".xml");
    	         }
    	    };

    		String [] children = dir.list(filter);

    		for(String file : children)
    		{
	    		StringBuilder contents = new StringBuilder();
				try {
			       //use buffering, reading one line at a time
			       //FileReader always assumes default encoding is OK!
					BufferedReader input =  new BufferedReader(new FileReader(args[0] + File.separatorChar + file));
			       try {
			    	   String line =  null; //not declared within while loop
			    	   /*
			    	   * readLine is a bit quirky :
			    	   * it returns the content of a line MINUS the newline.
			    	   * it returns null only for the END of the stream.
			    	   * it returns an empty String if two newlines appear in a row.
			    	   */
			    	   while (( line = input.readLine()) != null){
			    		   // Unlike decode, this keeps the line separators.
			    		   contents.append(line);
			    		   contents.append(System.getProperty("line.separator"));
				       }
			       }
			       finally {
			    	   input.close();
			    	   // Empty files are skipped; a failure in one file is printed and the loop
			    	   // goes on to the next.
			    	   if(contents.length() > 0)
			    	   {
				    		XQLTool xql = new XQLTool();
				    		try
				    		{
								xql.setXML(contents.toString());
								xql = translator.processAssetXML(xql);
								System.out.println(xql.getXML("/"));
							} catch (Exception se) {
								se.printStackTrace();
							}
					   }
			       }
				} catch (IOException ex){
					ex.printStackTrace();
				}
		    }
    	}
    }

}
