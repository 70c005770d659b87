/*
 * Turns an XML import or export query into a NormalizedQuery holding, for each entity type, its
 * option provider and its list of EntityProxy objects built from entity ids. The document must
 * have an entitytypes top element; options directly under it fill a global
 * QueryOptionParameterProvider, which becomes the parent of each entitytype's own provider. Each
 * entitytype element needs a type attribute and may contain options and entities children.
 * Malformed input surfaces as an ImportExportException whose code depends on the kind of problem,
 * and a query naming no entity type at all is rejected.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.quanevik.xml.XQLTool;
import com.renrevik.framework.exception.ImportExportException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The basic query handler for Import / Export.
 *
 */
public class DefaultQueryHandler
    extends AbstractQueryHandler
{
    public DefaultQueryHandler()
    {
        super();
    }

    /**
	 * Parses the import / export query into a normalized query.
	 *
	 * {param} pQuery This parameter is the XML query
	 */
    @Override
    public NormalizedQuery parseQuery(String pQuery) throws ImportExportException
    {
        // We want to build a normalized list of the entity names so we can validate them
        NormalizedQuery lRet = null;

        // The XQL tool is used to parse the XML
        XQLTool lXql = null;

        // TreeMaps keep the results ordered by type name; a repeated entity type replaces the
        // options and entities of an earlier one with the same name.
        Map lOptionsMap = new TreeMap();
        Map lEntitiesMap = new TreeMap();

        try
        {
            lXql = new XQLTool();
            lXql.setXML(pQuery);

			// The global provider has no parent; it is created before the loop so that providers
			// built for each entitytype can point to it.
			QueryOptionParameterProvider lGlobalOptionsPP = new QueryOptionParameterProvider(null);

			// Get the list of top level nodes
			NodeList lTopNodes = lXql.getNodeList("/");

			for (int lTopNodesIndex = 0; lTopNodesIndex < lTopNodes.getLength(); lTopNodesIndex++)
			{
				Node lTopNode = lTopNodes.item(lTopNodesIndex);

				// Ignore  all top-level text
				if (lTopNode.getNodeName().equalsIgnoreCase("#text"))
				{
					continue;
				}

				// The only name acceptable is entitytypes
				if (lTopNode.getNodeName().equalsIgnoreCase("entitytypes"))
				{
					// Element names are compared ignoring case, so EntityTypes or ENTITYTYPE are
					// accepted too; children of this node other than options and entitytype are
					// passed over without error.
					NodeList lEntityTypes = lTopNode.getChildNodes();

					for (int lEntityTypesIndex = 0; lEntityTypesIndex < lEntityTypes.getLength(); lEntityTypesIndex++)
					{
						Node lEntityTypesNode = lEntityTypes.item(lEntityTypesIndex);

						// Ignore  all text
						if (lEntityTypesNode.getNodeName().equalsIgnoreCase("#text"))
						{
							continue;
						}
						else if (lEntityTypesNode.getNodeName().equalsIgnoreCase("options"))
						{
							// Get all options and add them to the global parameter provider
							NodeList lGlobalOptions = lEntityTypesNode.getChildNodes();
							for (int lGlobalOptionsIndex = 0; lGlobalOptionsIndex < lGlobalOptions.getLength(); lGlobalOptionsIndex++)
							{
								Node lGlobalOption = lGlobalOptions.item(lGlobalOptionsIndex);
								// Unlike the element names around it, option is matched
								// case-sensitively, and any other child of options, including
								// whitespace text, is ignored.
								if (lGlobalOption.getNodeName().equals("option"))
								{
                                    Node lOptionName = lGlobalOption.getAttributes().getNamedItem("name");
                                    Node lOptionValue = lGlobalOption.getAttributes().getNamedItem("value");

									// An option missing either its name or its value attribute
									// fails the whole parse with code 10202.
									if(lOptionName != null && lOptionValue != null)
									{
										lGlobalOptionsPP.addParameter(lOptionName.getNodeValue(), lOptionValue.getNodeValue());
									}
									else
									{
										throw new ImportExportException(10202,
                                        "ERROR", "");
									}
								}
							}							
						}
						else if (lEntityTypesNode.getNodeName().equalsIgnoreCase("entitytype"))
						{
							String lType = null;

							// Get the type of this entity
							Node lAttributeTypeNode = lEntityTypesNode.getAttributes().getNamedItem("type");

							if(lAttributeTypeNode != null)
							{
								// Each type gets its own provider with the global provider as its
								// parent.
								QueryOptionParameterProvider lEntityTypeOptionsPP = new QueryOptionParameterProvider(lGlobalOptionsPP);
								List lEntityTypeEntities = new ArrayList();
								lType = lAttributeTypeNode.getNodeValue();
								
								NodeList lEntityTypesNodeEntities = lEntityTypesNode.getChildNodes();
								for (int lEntityTypesNodeEntitiesIndex = 0; lEntityTypesNodeEntitiesIndex < lEntityTypesNodeEntities.getLength(); lEntityTypesNodeEntitiesIndex++)
								{
									Node lEntityTypesNodeEntity = lEntityTypesNodeEntities.item(lEntityTypesNodeEntitiesIndex);

									if (lEntityTypesNodeEntity.getNodeName().equalsIgnoreCase("#text"))
									{
										continue;
									}
									else if (lEntityTypesNodeEntity.getNodeName().equalsIgnoreCase("options"))
									{
										NodeList lOptions = lEntityTypesNodeEntity.getChildNodes();
										for (int lOptionsIndex = 0; lOptionsIndex < lOptions.getLength(); lOptionsIndex++)
										{
											Node lOption = lOptions.item(lOptionsIndex);
											
											if (lOption.getNodeName().equals("option"))
											{
												Node lOptionName = lOption.getAttributes().getNamedItem("name");
												Node lOptionValue = lOption.getAttributes().getNamedItem("value");

												if(lOptionName != null && lOptionValue != null)
												{
													lEntityTypeOptionsPP.addParameter(lOptionName.getNodeValue(), lOptionValue.getNodeValue());
												}
												else
												{
													// A per-type option lacking name or value fails with
													// code 10203, naming the type.
													throw new ImportExportException(10203,
                                                    "ERROR", lType);
												}
											}
										}									
									}
									else if (lEntityTypesNodeEntity.getNodeName().equalsIgnoreCase("entities"))									
									{
										NodeList lEntities = lEntityTypesNodeEntity.getChildNodes();

										for (int lEntitiesIndex = 0; lEntitiesIndex < lEntities.getLength(); lEntitiesIndex++)
										{
											Node lEntitiesEntity = lEntities.item(lEntitiesIndex);

											// Only entity elements count; text and other children
											// of entities are skipped.
											if (lEntitiesEntity.getNodeName().equalsIgnoreCase("entity"))
											{
												Node lEntitiesEntityId = lEntitiesEntity.getAttributes().getNamedItem("id");											

												if(lEntitiesEntityId != null)
												{
													// A non-numeric id makes parseLong throw
													// NumberFormatException, which the generic catch
													// below turns into code 10200; an id of 12 yields a
													// proxy with type lType and ID 12.
													long lEntitiesEntityIdLong = Long.parseLong(lEntitiesEntityId.getNodeValue());

													lEntityTypeEntities.add(new EntityProxy(lType, lEntitiesEntityIdLong));
												}
												else
												{
													throw new ImportExportException(10204, 
                                                    "ERROR", lType);
												}
											}
										}
									}
									else
									{
										// Under an entitytype, any element other than options or
										// entities is an error carrying that element's name.
										throw new ImportExportException(10208, 
                                        "ERROR", 
                                        lEntityTypesNodeEntity.getNodeName());
									}						
								}

								// A type is recorded even without an entities element, so an
								// entitytype with only options still counts as present.
								lOptionsMap.put(lType, lEntityTypeOptionsPP);
								lEntitiesMap.put(lType, lEntityTypeEntities);
							}
							else
							{
								throw new ImportExportException(10205,
								"ERROR", "");
							}
						}
					}
				}
				else
				{
					// A top-level element other than entitytypes is rejected with its name.
					throw new ImportExportException(10208, 
				    "ERROR", 
				    lTopNode.getNodeName());
				}
			}
        }
		catch (ImportExportException lIEEx)
        {
            // Rethrown unchanged so the catch-all below does not rewrap codes chosen above.
            throw lIEEx;
        }
        catch ( IOException lIOEx )
		{
            throw new ImportExportException(10200, lIOEx);
        }
		catch (SAXException lSAXEx)
		{
			// XML that fails to parse gets its own code, 10209, distinct from other failures.
			throw new ImportExportException(10209, lSAXEx);
		}
        catch (Exception lXNFEx)
		{
            throw new ImportExportException(10200, lXNFEx);
        }
		
		// With no entitytype element at all, even if options were given, the query is rejected
		// with code 10207.
		if(lEntitiesMap.keySet().size() == 0)
		{
            throw new ImportExportException(10207, 
            "ERROR", 
			"");
		}

		lRet = new NormalizedQuery(lOptionsMap, lEntitiesMap);

        return lRet;
    }
}
