/*
 * Turns a search query written as XML into a normalized query made of asset IDs. getAssetCriteria
 * checks the XML against a schema and builds an AssetCriteria from its parameter and criterion
 * elements. parseQuery runs an asset search with that criteria, using the handler's inherited
 * connection and user ID. It then builds a default query from the matching asset IDs. The
 * superclass parses that rebuilt query, never the original XML.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.factory.AssetSearch;
import com.renrevik.cmee.openapi.query.AssetCriteria;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.query.terms.DateRangeSearchTerm;
import com.renrevik.util.XmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class SearchQueryHandler extends DefaultQueryHandler
{
	/**
	 * Parse XML to Normalized Query.
	 */
	@Override
	public NormalizedQuery parseQuery(String pQuery) throws ImportExportException
	{
		AssetSearch lSearchObject = new AssetSearch();
		
		//first iteration of query check - to get assetIDs from AssetSearch
		AssetCriteria lAssetCriteria = getAssetCriteria(pQuery);
		List lAssetList = lSearchObject.assetSearch(getConnection(), lAssetCriteria, getUserID(), false);
        /**
         * Collect the IDs of every asset returned in the search and re-invoke
         * parseQuery with a default query built from them.
         */
		
       String[] lAssetIDList = new String[lAssetList.size()];

        // The array has the same size as the result list, so each index matches its asset. An
        // empty result gives an empty array.
        for(int i=0; i<lAssetList.size(); i++)
        {
        	// The cast assumes the search returns only Asset objects.
        	Asset lAsset = (Asset)lAssetList.get(i);
            lAssetIDList[i] = lAsset.getID() + "";
        }

        // The rebuilt query names the IDs as "asset" entities and tags them with the search
        // handler type.
        String lTransformedQuery = QueryHandlerUtil.createDefaultQuery(lAssetIDList, "asset", QueryHandlerFactory.QUERYHANDLER_SEARCH);
		return super.parseQuery(lTransformedQuery);
	}
		
	public AssetCriteria getAssetCriteria(String pQuery) throws ImportExportException
	{
		try {
			// The schema comes from the classpath. Any exception from validation is wrapped as an
			// ImportExportException.
			XmlUtil.validate(this.getClass().getResource("/search-query-format.xsd"), pQuery);
		} catch (Exception ex) {
			throw new ImportExportException(ex);
		}
		Document lOrigDoc = XmlUtil.createDocument(pQuery);
		// A null document is treated as a parse failure.
		if (lOrigDoc == null)
		{
			throw new ImportExportException(new Exception("Invalid query XML, unable to parse."));
		}
		String lPrefix = lOrigDoc.getRootElement().getNamespacePrefix();

		// The prefix must be non-blank because every XPath below is qualified with it. For
		// example, prefix "q" gives "//q:parameter" and "//q:criterion".
		if ((lPrefix == null) || (lPrefix.trim().equals("")))
		{
			throw new ImportExportException(new Exception("No default namespace prefix specified"));
		}

		//Check if parameter value is passed, if so, then search for exact match only.
		AssetCriteria lAssetCriteria = new AssetCriteria();
		try{
			// Any exception from the XPath lookup or from processParameters is wrapped.
			processParameters(XmlUtil.findAllXPathExpr(lOrigDoc, "//" + lPrefix + (lPrefix.trim().equals("") ? "" : ":") + "parameter", new ArrayList()),
			lAssetCriteria);
		}
		catch(Exception ex)
		{
			throw new ImportExportException(ex);
		}

		// If this returns null, the method fails below with "Unable to process XPath".
		List lCriteria = XmlUtil.findAllXPathExpr(lOrigDoc, "//" + lPrefix + (lPrefix.trim().equals("") ? "" : ":") + "criterion", new ArrayList());

		if (lCriteria != null)
		{
			String lOperator = null;
			String lKey = null;
			String lValue = null;
			String lType = null;
			Element lChild = null;
			for(Iterator i = lCriteria.iterator(); i.hasNext(); ) {
				Element lCriterion = (Element)i.next();
				// must/should be defaulted to null!!!!
				lOperator = null;
				lKey = null;
				lValue = null;
				lType = null;
				if (lCriterion != null) {
					List lChildren = lCriterion.getChildren();
					for (Iterator j = lChildren.iterator(); j.hasNext(); ) {
						lChild = (Element)j.next();
						// Child names are matched ignoring case. If a child name repeats, the last
						// one wins. The key and type are trimmed; the value is kept as given.
						if (lChild.getName().equalsIgnoreCase("key"))
						{
							lKey = lChild.getValue();
							lKey = (lKey == null ? null : lKey.trim());
						}
						else if (lChild.getName().equalsIgnoreCase("value"))
						{
							lValue = lChild.getValue();
							lValue = (lValue == null ? null : lValue);
							lType = lChild.getAttributeValue("type");
							lType = (lType == null ? null : lType.trim());
						}
						else if (lChild.getName().equalsIgnoreCase("operator"))
						{
							lOperator = lChild.getValue();
							lOperator = (lOperator == null ? null : lOperator.trim());
						}
					}
				}
				// A criterion needs both a key and a value. If only one is present it fails. If
				// neither is present the criterion is skipped without error.
				if ( (lKey != null) && (lValue != null) )
				{
					if (lOperator != null)
					{
						if (lType == null)
						{
							lAssetCriteria.addSearchTerm(lKey, lValue, lOperator);
						}
						else if (lType.equals("date"))
						{
							DateRangeSearchTerm lTerm = new DateRangeSearchTerm();
							lTerm.setBeginDate(lValue);
							lTerm.setBeginOperator(lOperator);
							lTerm.setDateField(lKey);
							lAssetCriteria.addSearchTerm(lTerm);
						}
						else
							lAssetCriteria.addSearchTerm(lKey, lValue, lOperator, lType);
					}
					else
					{
						if (lType == null)
						{
							lAssetCriteria.addSearchTerm(lKey, lValue);
						}
						else if (lType.equals("date"))
						{
							DateRangeSearchTerm lTerm = new DateRangeSearchTerm();
							lTerm.setBeginDate(lValue);
							lTerm.setBeginOperator(lOperator);
							lTerm.setDateField(lKey);
							lAssetCriteria.addSearchTerm(lTerm);
						}
						else
						{
							// A typed term with no operator defaults to "eq". For example, key
							// "name", value "x", type "string" becomes addSearchTerm("name", "x",
							// "eq", "string").
							lAssetCriteria.addSearchTerm(lKey, lValue, "eq", lType);
						}
					}
				}
				else if ((lKey != null) || (lValue != null))
				{
					throw new ImportExportException(new Exception("Invalid Search Term criteria: key=" + lKey + ", value=" + lValue));
				}


			}
		}
		else
		{
			throw new ImportExportException(new Exception("Unable to process XPath"));
		}
		// Every criteria gets this term, which keeps only statuses whose ID is below the DELETED
		// status ID.
		lAssetCriteria.addSearchTerm("status", ActiveStatus.DELETED.getID() + "", "lt");

		return lAssetCriteria;
	}
	
	/**
	 * For each parameter, the last name and value children win. Only a name equal to "exactMatch"
	 * (any case) sets the exact-match value; other names are ignored.
	 */
	private static void processParameters(List pParams, AssetCriteria pCriteria) throws Exception
	{
		for(Iterator i=pParams.iterator(); i.hasNext(); )
		{
			Element lParameter = (Element)i.next();
			List lChildren = lParameter.getChildren();
			String lValue=null;
			String lName = null;
			for(Iterator j = lChildren.iterator(); j.hasNext(); )
			{
				Element lChild = (Element)j.next();
				if (lChild.getName().equalsIgnoreCase("value"))
				{
					lValue = lChild.getValue().trim();
				}
				else if (lChild.getName().equalsIgnoreCase("name"))
				{
					lName = lChild.getValue().trim();
				}
			}
			if ( (lName != null) && (lValue != null) && (lName.equalsIgnoreCase("exactMatch")) )
			{
				pCriteria.setExactMatchCriteria(lValue);
			}
		}
	}
}
