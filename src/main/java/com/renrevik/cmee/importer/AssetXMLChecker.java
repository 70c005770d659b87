/*
 * Reconciles an asset import document against a data-check document by looking up referenced
 * vendors, categorization types and categorizations, relationship types and related assets, file
 * information entries and acceptable values. Each section of the check document chooses how items
 * are matched (by name, id, or name and version) and what happens to an item with no match: throw,
 * create a new record, or remove the item from the import document. An action it does not
 * recognise leaves the item unchanged. Matches write database ids back as "id" attributes, so the
 * asset document is changed in place. The sections run in a fixed order: vendor, categorizations,
 * relationships, file information, acceptable values.
 */
package com.renrevik.cmee.importer;

import com.quanevik.xml.XQLHelper;
import com.renrevik.cmee.entity.acceptablevalue.AcceptableValue;
import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.entity.vendor.Vendor;
import com.renrevik.cmee.factory.AcceptableValueFactory;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.cmee.factory.RelationshipFactory;
import com.renrevik.cmee.factory.VendorFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 *  Verifies whether certain data contained in an asset import file
 *   really does exist, or finds the needed values and if they're lacking,
 *   can take some corrective action.
 */
public class AssetXMLChecker
{
	/**
	 * XQL paths into the asset document; the two prefixes get a type name appended, and
	 * FILEINFOXQL points at the container of the file-information entries.
	 */
	public static String VENDORXQL = "/cmee/assets/asset/mandatory-data/vendor";
	public static String CATTYPES_PREFIX = "/cmee/assets/asset/mandatory-data/categorization-types/";
	public static String RELTYPES_PREFIX = "/cmee/assets/asset/mandatory-data/relationships/";
	public static String FILEINFOXQL = "/cmee/assets/asset/mandatory-data/file-informations/";

	/**
	 * pConn.cleanup() is called in the finally block on every exit, normal or exceptional, so the
	 * caller hands the connection over to this method.
	 */
	public static void checkData(DBconnection pConn, Document assetDocument, Document dataCheckDocument) throws Exception
	{
		DBcursorEx cursor = null;
		try
		{
			cursor = pConn.getNewCursor();
			// Takes the check document's first child as its root; a leading comment or processing
			// instruction there would make this cast throw ClassCastException.
			Element dataCheckRoot = (Element)dataCheckDocument.getFirstChild();
			// check vendor
			Element vendorCheck = getChild(dataCheckRoot,"vendor");
			if (vendorCheck!=null)
			{
				// Only match-on="name" is handled; any other value skips the vendor check
				// entirely.
				if (vendorCheck.getAttribute("match-on").equals("name"))
				{
					Element vendorElement = XQLHelper.getElement(VENDORXQL,assetDocument);
					if (vendorElement.getFirstChild()==null)
						throw new Exception("'"+VENDORXQL+"' has no value");
					String vendorname = vendorElement.getFirstChild().getNodeValue();
					List vendorList = VendorFactory.getInstance().find(pConn, vendorname, true);
					// Exactly one match is required, so both zero vendors and several vendors with
					// that name fall through to the absence handling.
					if (vendorList.size()==1)
					{
						Vendor v = (Vendor)vendorList.get(0);
						vendorElement.setAttribute("id",String.valueOf(v.getID()));
					}
					else
					{
						// doesn't exist; act according to "action-on-absence"
						String action = vendorCheck.getAttribute("action-on-absence");
						if (action.equals("exception"))
						{
							throw new Exception(vendorname + " is not a valid value for '" + VENDORXQL + "'");
						}
						else if (action.equals("create"))
						{
							// attempt to create
							Vendor newVendor = new Vendor(0,vendorname);
							// The new vendor is saved with id 0, and the id it reports after save
							// is written onto the vendor element.
							VendorFactory.getInstance().save(pConn,newVendor);
							vendorElement.setAttribute("id",String.valueOf(newVendor.getID()));
						}
						else if (action.equals("discard"))
						{
							vendorElement.getParentNode().removeChild(vendorElement);
						}
					}
				}
			}
			// check categorizations
			Element categorizationsCheck = getChild(dataCheckRoot,"categorizations");
			if (categorizationsCheck!=null)
			{
				// getElementsByTagName searches all descendants, so nested categorization-type
				// elements are checked too.
				NodeList typeElements = categorizationsCheck.getElementsByTagName("categorization-type");
				for (int i=0; i<typeElements.getLength(); i++)
				{
					Element typeCheck = (Element)typeElements.item(i);
					String typeName = typeCheck.getAttribute("name");

					Element catTypeElement = XQLHelper.getElement(CATTYPES_PREFIX+typeName, assetDocument);

					CategorizationType catType = null;
					// A match-on value other than name or id leaves catType null, which then
					// throws below just like a missing type.
					if (typeCheck.getAttribute("match-on").equals("name"))
					{
						// verify if the categorization type exists by name
						catType = CategorizationFactory.getInstance().findCategorizationType(pConn, typeName);
					}
					else if (typeCheck.getAttribute("match-on").equals("id"))
					{
						// verify if the categorization type exists by ID
						catType = CategorizationFactory.getInstance().loadCategorizationType(pConn, Long.parseLong(catTypeElement.getAttribute("id")));
					}
					
					if (catType==null)
					{
						throw new Exception(typeName+" is not a valid categorization type");
					}
					catTypeElement.setAttribute("id",String.valueOf(catType.getID()));

					// now do the categorizations
					NodeList catList = catTypeElement.getElementsByTagName("categorization");
					for (int j=0; j<catList.getLength(); j++)
					{
						Element catElement = (Element)catList.item(j);
						// getElementsByTagName also returns categorization elements nested inside
						// super chains; this test keeps only direct children of the type element.
						if (catElement.getParentNode().equals(catTypeElement))
						{
							ArrayList names = new ArrayList();
							Categorization cat = null;
							if (typeCheck.getAttribute("children-match-on").equals("id"))
							{
								// verify if the categorization exists by ID
								cat = CategorizationFactory.getInstance().loadCategorization(pConn, Long.parseLong(catElement.getAttribute("id")));
							}
							else if (typeCheck.getAttribute("children-match-on").equals("name"))
							{
								// verify if the categorization exists by name
								names.add(getChild(catElement, "name").getFirstChild().getNodeValue()); // selected cat

								// Names are collected leaf first and each ancestor is inserted at
								// index 0. Leaf "Java" under "Languages" under "Software"
								// therefore yields ["Software", "Languages", "Java"], a
								// root-to-leaf path.
								Element superElement = getChild(catElement, "super"); // parent names are prepended, walking up the chain
								while (null!=superElement && superElement.hasChildNodes())
								{
									Element superCatElement = getChild(superElement, "categorization");
									names.add(0, getChild(superCatElement, "name").getFirstChild().getNodeValue());
									superElement = getChild(superCatElement, "super");
								}
								cat = CategorizationFactory.getInstance().findCategorization(pConn, catType.getID(), (String[])names.toArray(new String[names.size()]));
							}
							
							if (cat!=null)
							{
								catElement.setAttribute("id",String.valueOf(cat.getID()));
							}
							else
							{
								// doesn't exist; act according to "action-on-absence"
								if (typeCheck.getAttribute("children-action-on-absence").equals("exception"))
								{
									throw new Exception(getChild(catElement, "name").getFirstChild().getNodeValue()+" is not a valid categorization");
								}
								else if (typeCheck.getAttribute("children-action-on-absence").equals("discard"))
								{
									catElement.getParentNode().removeChild(catElement);
									// The NodeList is live, so removing the current element shifts
									// the next one into index j; decrementing j keeps that element
									// from being skipped.
									j--;
								}
							}
						}
					}
				}
			}			
			// check relationships
			Element relationshipsCheck = getChild(dataCheckRoot,"relationships");
			if (relationshipsCheck!=null)
			{
				NodeList typeElements = relationshipsCheck.getElementsByTagName("relationship-type");
				for (int i=0; i<typeElements.getLength(); i++)
				{
					Element typeCheck = (Element)typeElements.item(i);
					String typeName = typeCheck.getAttribute("name");

					Element relTypeElement = XQLHelper.getElement(RELTYPES_PREFIX+typeName, assetDocument);

					// verify if the relationship type exists by name
					RelationshipType relType = RelationshipFactory.getInstance().getRelationshipType(pConn, typeName);
					if (relType==null)
					{
						throw new Exception(typeName+" is not a valid relationship type");
					}
					relTypeElement.setAttribute("id",String.valueOf(relType.getID()));

					// now do the asset elements
					NodeList primaryList = ((Element)relTypeElement.getElementsByTagName("primary").item(0)).getElementsByTagName("asset");
					for (int j=0; j<primaryList.getLength(); j++)
					{						
						Element relatedAssetElement = (Element)primaryList.item(j);
						// With asset-match-on="id" an existing asset leaves the element untouched;
						// only the name-version path writes the found id back.
						if (typeCheck.getAttribute("asset-match-on").equals("id"))
						{
							// verify if the asset exists by ID
							if (AssetFactory.getInstance().get(pConn, Long.parseLong(relatedAssetElement.getAttribute("id")))==null)
							{
								// does not exist; act according to "action-on-absence"
								if (typeCheck.getAttribute("asset-action-on-absence").equals("exception"))
								{
									throw new Exception("asset ID "+relatedAssetElement.getAttribute("id")+" does not exist");
								}
								else if (typeCheck.getAttribute("asset-action-on-absence").equals("discard"))
								{
									relatedAssetElement.getParentNode().removeChild(relatedAssetElement);
									// Same live-list adjustment as for categorizations: the
									// following asset moves into index j.
									j--;
								}
							}
						}
						else if (typeCheck.getAttribute("asset-match-on").equals("name-version"))
						{
							// verify if the asset exists by name and version
							Asset ass = AssetFactory.getInstance().findAsset(pConn, relatedAssetElement.getAttribute("name"), relatedAssetElement.getAttribute("version"));							
							if (ass==null)
							{
								// does not exist; act according to "action-on-absence"
								if (typeCheck.getAttribute("asset-action-on-absence").equals("exception"))
								{
									throw new Exception("asset '"+relatedAssetElement.getAttribute("name")+" ("+relatedAssetElement.getAttribute("version")+")' does not exist");
								}
								else if (typeCheck.getAttribute("asset-action-on-absence").equals("discard"))
								{
									relatedAssetElement.getParentNode().removeChild(relatedAssetElement);
									j--;
								}
							}
							else
							{								
								relatedAssetElement.setAttribute("id",String.valueOf(ass.getID()));
							}
						}
					}
				}
			}

			// check file-informations
			Element fileInfoCheck = getChild(dataCheckRoot, "file-information");
			if (fileInfoCheck!=null)
			{				
				Element fileInfoParentElement = XQLHelper.getElement(FILEINFOXQL,assetDocument);				
				// create strips the id attribute from every file-information entry, while discard
				// removes the whole container element.
				if (fileInfoCheck.getAttribute("action").equals("create"))
				{
					// remove IDs
					NodeList fileInfoElements = fileInfoParentElement.getElementsByTagName("file-information");
					for (int i=0; i<fileInfoElements.getLength(); i++)
					{
						((Element)fileInfoElements.item(i)).removeAttribute("id");
					}
				}
				else if (fileInfoCheck.getAttribute("action").equals("discard"))
				{
					// remove all file informations
					fileInfoParentElement.getParentNode().removeChild(fileInfoParentElement);
				}
			}
		
			// check acceptable values
			NodeList acceptableValueList = dataCheckRoot.getElementsByTagName("acceptable-value");
			Map acceptableValueMap = null;
			for (int i=0; i<acceptableValueList.getLength(); i++)
			{
				Element checkElement = (Element)acceptableValueList.item(i);
				String xmlMapping = checkElement.getAttribute("xml-mapping");			
				// The asset type's editor spec is fetched and indexed once, on the first
				// acceptable-value check, and reused for the rest; with no such checks it is never
				// read.
				if (acceptableValueMap==null)
				{
					// find the acceptable value lists
					long assettypeid = Long.parseLong(
										getChild(getChild(getChild((Element)assetDocument.getFirstChild(),"assets"), "asset"), "asset-type").
											getAttribute("id"));
					InputSource in = new InputSource(new StringReader(AssetTypeFactory.getInstance().getAssetTypeSpec(pConn,assettypeid,"editor")));
					DOMParser parser = new DOMParser();
					// do not resolve external entities
					parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
					parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					XQLHelper.setIncludeIgnorableWhitespace(parser,false);
					parser.parse(in);
					Document assetTypeDocument = parser.getDocument();

					acceptableValueMap = new HashMap();
					NodeList sing = assetTypeDocument.getElementsByTagName("single-value-list");
					for (int j=0; j<sing.getLength(); j++)
					{
						Element el = (Element)sing.item(j);
						acceptableValueMap.put(el.getAttribute("xml-mapping"),el);
					}
					NodeList multi = assetTypeDocument.getElementsByTagName("multiple-value-list");
					for (int j=0; j<multi.getLength(); j++)
					{
						Element el = (Element)multi.item(j);
						// Multiple-value lists are put after single-value lists, so when both
						// share an xml-mapping the multiple-value entry replaces the single-value
						// one.
						acceptableValueMap.put(el.getAttribute("xml-mapping"),el);
					}
				}
				// The check element's xml-mapping serves both as the key into the spec map and as
				// the XQL path into the asset document.
				Element element = (Element)acceptableValueMap.get(xmlMapping);
				AcceptableValueList accList = AcceptableValueFactory.getInstance().get(
												pConn,Long.parseLong(element.getAttribute("acceptable-values-id")));

				if (element.getNodeName().equals("single-value-list"))
				{
					// single value
					Element listElement = XQLHelper.getElement(xmlMapping, assetDocument);

					if (checkElement.getAttribute("match-on").equals("id"))
					{
						// find by id
						String id = listElement.getAttribute("id");
						boolean exists = false;
						// The comparison is on strings, so an id attribute of "007" does not match
						// a stored id 7; the loop stops at the first match.
						for (int j=0; (!exists && j<accList.getAcceptableValues().length); j++)
						{
							exists = id.equals(String.valueOf(accList.getAcceptableValues()[j].getID()));
						}
						if (!exists)
						{
							// not found
							if (checkElement.getAttribute("action-on-absence").equals("create"))
							{
								// create a new value
								AcceptableValue val = new AcceptableValue(0,accList.getID(),
															listElement.getFirstChild().getNodeValue(),false);
								// The new value is saved under the list's id, and the id it then
								// reports is written onto the list element.
								AcceptableValueFactory.getInstance().save(pConn,val,accList.getID());							
								
								listElement.setAttribute("id",String.valueOf(val.getID()));
							}
							else if (checkElement.getAttribute("action-on-absence").equals("exception"))
							{
								throw new Exception("acceptable value ID "+listElement.getAttribute("id")+" does not exist");
							}
							else if (checkElement.getAttribute("action-on-absence").equals("discard"))
							{

								listElement.getParentNode().removeChild(listElement);
							}
						}
					}
					else if (checkElement.getAttribute("match-on").equals("name"))
					{
						// find by name
						String text = (listElement.getFirstChild().getNodeValue());
						boolean exists = false;
						for (int j=0; (!exists && j<accList.getAcceptableValues().length); j++)
						{
							
							// Matching by name compares the element's first text node with each
							// value's text exactly, case included.
							exists = text.equals(accList.getAcceptableValues()[j].getValue());
						}
						if (!exists)
						{
							// not found
							if (checkElement.getAttribute("action-on-absence").equals("create"))
							{
								// create a new entry
								AcceptableValue val = new AcceptableValue(0,accList.getID(),
															text,false);
								AcceptableValueFactory.getInstance().save(pConn,val,accList.getID());

							}
							else if (checkElement.getAttribute("action-on-absence").equals("exception"))
							{
								throw new Exception("acceptable value '"+text+"' does not exist");
							}
							else if (checkElement.getAttribute("action-on-absence").equals("discard"))
							{
								listElement.getParentNode().removeChild(listElement);
							}
						}
					}
				}
				else if (element.getNodeName().equals("multiple-value-list"))
				{
					// multiple values
					String kidMapping = ((Element)element.getElementsByTagName("multiple-value-list-item").item(0)).getAttribute("xml-mapping");
					Element listElement = XQLHelper.getElement(xmlMapping, assetDocument);
					NodeList kids = listElement.getElementsByTagName(kidMapping);
					for (int k=0; k<kids.getLength(); k++)
					{
						Element kidElement = (Element)kids.item(k);
						if (checkElement.getAttribute("match-on").equals("id"))
						{
							// find by id
							String id = kidElement.getAttribute("id");
							boolean exists = false;
							for (int j=0; (!exists && j<accList.getAcceptableValues().length); j++)
							{
								exists = id.equals(String.valueOf(accList.getAcceptableValues()[j].getID()));
							}
							if (!exists)
							{
								// not found
								if (checkElement.getAttribute("action-on-absence").equals("create"))
								{
									// create a new entry
									AcceptableValue val = new AcceptableValue(0,accList.getID(),
																kidElement.getFirstChild().getNodeValue(),false);
									AcceptableValueFactory.getInstance().save(pConn,val,accList.getID());

									kidElement.setAttribute("id",String.valueOf(val.getID()));
								}
								else if (checkElement.getAttribute("action-on-absence").equals("exception"))
								{
									throw new Exception("acceptable value ID "+kidElement.getAttribute("id")+" does not exist");
								}
								else if (checkElement.getAttribute("action-on-absence").equals("discard"))
								{
									kidElement.getParentNode().removeChild(kidElement);
									// k is decremented after removal because the kids NodeList is
									// live and the next item moves into the current index.
									k--;
								}
							}
						}
						else if (checkElement.getAttribute("match-on").equals("name"))
						{
							// find by name
							String text = kidElement.getFirstChild().getNodeValue();
							boolean exists = false;
							for (int j=0; (!exists && j<accList.getAcceptableValues().length); j++)
							{
								exists = text.equals(accList.getAcceptableValues()[j].getValue());
							}
							if (!exists)
							{
								if (checkElement.getAttribute("action-on-absence").equals("create"))
								{
									// create a new entry
									AcceptableValue val = new AcceptableValue(0,accList.getID(),
																text,false);
									AcceptableValueFactory.getInstance().save(pConn,val,accList.getID());

								}
								else if (checkElement.getAttribute("action-on-absence").equals("exception"))
								{
									throw new Exception("acceptable value '"+text+"' does not exist");
								}
								else if (checkElement.getAttribute("action-on-absence").equals("discard"))
								{
									kidElement.getParentNode().removeChild(kidElement);
									k--;
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			// Runs whether checkData returns or throws, releasing the cursor and the caller's
			// connection.
			if (cursor!=null)
				cursor.cleanup();
			if (pConn!=null)
				pConn.cleanup();
		}
	}

	/**
	 * Returns the first direct child whose node name equals nodename, or null if none does. Deeper
	 * descendants are not searched, and text nodes never match because their name is "#text".
	 */
	private static Element getChild(Element parent, String nodename)
	{
		NodeList kids = parent.getChildNodes();
		for (int i=0; i<kids.getLength(); i++)
		{
			if (kids.item(i).getNodeName().equals(nodename))
				return (Element)kids.item(i);
		}
		return null;
	}

}
