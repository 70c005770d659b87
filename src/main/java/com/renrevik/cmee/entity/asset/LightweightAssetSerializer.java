/*
 * Converts an Asset to and from an XML document with base, data, lifecycle and taxonomy sections,
 * building the text by hand in a StringBuffer and reading it back with XQLTool path queries. Each
 * nested item (file info, SFID, submission file, relationship type, categorization type) goes
 * through its own lightweight serializer. Both directions use the database connection for type,
 * status, relationship and categorization lookups. Both also read options from the properties map,
 * which must be non-null because it is queried without a check.
 */
package com.renrevik.cmee.entity.asset;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.entity.serializer.LightweightCategorizationTypeSerializer;
import com.renrevik.cmee.entity.serializer.LightweightFileInfoSerializer;
import com.renrevik.cmee.entity.serializer.LightweightRelationshipTypeSerializer;
import com.renrevik.cmee.entity.serializer.LightweightSFIDSerializer;
import com.renrevik.cmee.entity.serializer.LightweightSubmissionFileSerializer;
import com.renrevik.cmee.entity.sfid.SFIDInfo;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.cmee.factory.RegistrationStatusFactory;
import com.renrevik.cmee.factory.RelationshipFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.util.formatter.Formatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LightweightAssetSerializer extends AssetSerializer
{
	/**
	 * Constructs an XML representation of the asset for transport.
	 * @param pAsset being serialized.
	 * @return an XML representation of the asset for transport.
	 */
	public String toXML(Asset pAsset, DBconnection pConn, Map pProps)
	{
		// Sections are appended in a fixed order, and fromXML reads them back by the same element
		// paths, so renaming an element here means changing the matching path there. The asset's
		// relationshipTypes map must be non-null because its values are iterated without a check.
		StringBuffer xml = new StringBuffer();
		String newline = "\r\n";
		xml.append("<asset xmlns=\"http://bea.com/aler/xsd/asset/3.0\" ID=\"" + pAsset.getID() + "\" " );
		// The type ID and the type name both come from _getType(pConn), which is called once for
		// each of them.
		xml.append("typeID=\"" + pAsset._getType(pConn).getID() + "\" " );
		xml.append("typeName=\"" + Formatter.formatForXML(pAsset._getType(pConn).getName()) + "\" " );
		// Dates are written in XML Schema date form with a null second argument; fromXML parses
		// them back the same way.
		xml.append("updatedDate=\"" + Formatter.formatXMLSchemaDate(pAsset.getUpdatedDate(), null) + "\" ");
		
		xml.append("loadedDate=\"" + Formatter.formatXMLSchemaDate(pAsset.getLoadedDate(), null) + "\" >");
		xml.append(newline);
		xml.append("<base>" + newline);
		xml.append("  <uuid>" + Formatter.formatForXML(pAsset.getUUID()) + "</uuid>" + newline);
		xml.append("  <name>" + Formatter.formatForXML(pAsset.getName()) + "</name>" + newline);
		xml.append("  <version>" + Formatter.formatForXML(pAsset.getVersion()) + "</version>" + newline);
		// The description goes inside CDATA, and formatForCDATA splits any "]]>" in it so the text
		// cannot end the section early.
		xml.append("  <description><![CDATA[" + formatForCDATA(pAsset.getDescription()) + "]]></description>" + newline);
		xml.append("  <fileInfos>" + newline);

		// Each list wrapper is written even when its list is null or empty, so fromXML finds zero
		// child nodes rather than a missing section. A new sub-serializer is created for each
		// item.
		if ((pAsset.files != null) && (pAsset.files.size() > 0))
		{
			xml.append(newline);
			for (int i=0; i<pAsset.files.size(); i++)
			{
				FileInfo fi = (FileInfo)pAsset.files.get(i);
				LightweightFileInfoSerializer lWeight = new LightweightFileInfoSerializer();
				xml.append(lWeight.toXML(pConn, fi));
			}
		}
		xml.append("</fileInfos>" + newline);
		xml.append("<sfids>" + newline);
		if ((pAsset.mSFIDs != null) && (pAsset.mSFIDs.size() > 0))
		{
			for (int i=0; i < pAsset.mSFIDs.size(); i++)
			{
				SFIDInfo hash = (SFIDInfo) pAsset.mSFIDs.get(i);
				LightweightSFIDSerializer lWeight = new LightweightSFIDSerializer();
				xml.append(lWeight.toXML(hash));
			}
		}
		xml.append("</sfids>" + newline);

		xml.append("  <submissionFiles>" + newline);
		if ((pAsset.submissionfiles != null) && (pAsset.submissionfiles.size() > 0))
		{
			xml.append(newline);
			for (int i=0; i<pAsset.submissionfiles.size(); i++)
			{
				SubmissionFileInfo sfi = (SubmissionFileInfo)pAsset.submissionfiles.get(i);
				LightweightSubmissionFileSerializer lWeight = new LightweightSubmissionFileSerializer();
				xml.append(lWeight.toXML(sfi));
			}
			xml.append(newline);
		}
		xml.append("</submissionFiles>" + newline);
		
		xml.append("</base>" + newline);
		xml.append("<data>" + newline);
        // Custom data is inserted as raw XML without escaping. Its root tag is renamed from
        // custom-data to customData so that fromXML's data/customData path finds it.
        String lCustomData = pAsset.getCustomData();
        lCustomData = Formatter.replaceStrings(lCustomData,"<custom-data>", "<customData>");
        lCustomData = Formatter.replaceStrings(lCustomData,"</custom-data>", "</customData>");
        xml.append(lCustomData).append(newline);
        xml.append("</data>" + newline);
		
		xml.append("<lifecycle>" + newline);
		// The active-status display name is lowercased. The registration status is looked up
		// through RegistrationStatusFactory twice, once for its name and once for its ID.
		xml.append("<activeStatus display=\"" + pAsset.getActiveStatusBaseName().toLowerCase() + "\" ID=\"" + pAsset.getActiveStatus() + "\" />" + newline);
		xml.append("<registrationStatus display=\"" + RegistrationStatusFactory.getInstance().get(pAsset.getRegistrationStatus()).getName().toLowerCase() + "\" ID=\"" + RegistrationStatusFactory.getInstance().get(pAsset.getRegistrationStatus()).getID() + "\" />" + newline);		
		xml.append("<created date=\"" + Formatter.formatXMLSchemaDate(pAsset.getCreatedDate(), null) + "\">" + newline );
		xml.append("  <user ID=\"" + pAsset.getCreatedByID() + "\" ");
		xml.append("email=\"" + Formatter.formatForXML(pAsset.getCreatedByEmail()) + "\" ");
		xml.append("username=\"" + Formatter.formatForXML(pAsset.getCreatedByName()) + "\"/>" + newline );
		xml.append("</created>" + newline);
            
		// The submitted, registered and accepted blocks are written only when both a positive user
		// ID and a non-null date exist; for example, a submitted-by ID of 0 omits the whole
		// submitted element.
		if( (pAsset.getSubmittedByID() > 0) && (pAsset.getSubmittedDate() != null) )
		{
			xml.append("<submitted date=\"" + Formatter.formatXMLSchemaDate(pAsset.getSubmittedDate(), null) + "\">" + newline );
			xml.append("  <user ID=\"" + pAsset.getSubmittedByID() + "\" ");
			xml.append("email=\"" + Formatter.formatForXML(pAsset.getSubmittedByEmail()) + "\" ");
			xml.append("username=\"" + Formatter.formatForXML(pAsset.getSubmittedByName()) + "\"/>" + newline );
			xml.append("</submitted>" + newline);
		}

		if( (pAsset.getRegisteredByID() > 0) && (pAsset.getRegisteredDate() != null) )
		{
			xml.append("<registered date=\"" + Formatter.formatXMLSchemaDate(pAsset.getRegisteredDate(), null) + "\">" + newline );
			xml.append("  <user ID=\"" + pAsset.getRegisteredByID() + "\" ");
			xml.append("email=\"" + Formatter.formatForXML(pAsset.getRegisteredByEmail()) + "\" ");
			xml.append("username=\"" + Formatter.formatForXML(pAsset.getRegisteredByName()) + "\"/>" + newline );
			xml.append("</registered>" + newline);
		}

		if( (pAsset.getAcceptedByID() > 0) && (pAsset.getAcceptedDate() != null) )
		{
			xml.append("<accepted date=\"" + Formatter.formatXMLSchemaDate(pAsset.getAcceptedDate(), null) + "\">" + newline );
			xml.append("  <user ID=\"" + pAsset.getAcceptedByID() + "\" ");
			xml.append("email=\"" + Formatter.formatForXML(pAsset.getAcceptedByEmail()) + "\" ");
			xml.append("username=\"" + Formatter.formatForXML(pAsset.getAcceptedByName()) + "\"/>" + newline );
			xml.append("</accepted>" + newline);
		}

		xml.append("</lifecycle>" + newline);
		xml.append("<taxonomy>" + newline);
		xml.append("  <assignedRelationships>" + newline );
        // Relationship types are written in the iteration order of the asset's map values.
        Iterator relationshipTypesIter = pAsset.relationshipTypes.values().iterator();
        while( relationshipTypesIter.hasNext() )
        {
            RelationshipType relationshipType = (RelationshipType)relationshipTypesIter.next();
            LightweightRelationshipTypeSerializer lS = new LightweightRelationshipTypeSerializer();
            xml.append( lS.toXML( relationshipType,
            pConn ) );
        }
		xml.append("  </assignedRelationships>" + newline);
		xml.append("  <assignedCategorizations>" + newline );
		
		  // A caller can supply a preloaded list of categorization types under
		  // AssignableCategorizationsKey. Without one, the assignable types are read through
		  // CategorizationFactory on this connection. Each type is serialized together with the
		  // asset.
		  List lCategorizationList = (List) pProps.get("AssignableCategorizationsKey");
		  if( lCategorizationList == null )
		  {
		      lCategorizationList = CategorizationFactory.getInstance().getAssetAssignableCategorizationTypes(pConn);
		  }
		  Iterator globalTypesIter = lCategorizationList.iterator();
		  while( globalTypesIter.hasNext() )
		  {
		      CategorizationType globalType = (CategorizationType)globalTypesIter.next();
		      LightweightCategorizationTypeSerializer lS = new LightweightCategorizationTypeSerializer();
		      xml.append( lS.toXML( globalType, pAsset, pConn ) );
		  }		
		  xml.append("  </assignedCategorizations>" + newline );
		xml.append("</taxonomy>" + newline);
		xml.append("</asset>");
		xml.append(newline);
		
		return xml.toString();
	}

	/**
	 * Rebuilds pAsset from pXML in the same section order that toXML writes. It returns true, or
	 * throws when the XML cannot be parsed or an asset type name has no entry in the supplied map.
	 */
	public boolean fromXML(DBconnection pConn, Asset pAsset, String pXML, Map pProps)
	throws Exception
	{
	  XQLTool xql = new XQLTool();
	  boolean lMatchByName=false;

	  xql.setXML(pXML);

	  // Clears the asset through its own reset before any field is set from the XML.
	  pAsset.reset();
	  pAsset.setID(xql.getLong("/asset/@ID"));
	  // When the properties hold an AssetTypeMapKey map from type name to Long ID, the type ID is
	  // taken from the entry for the typeName attribute, and relationship types are later looked
	  // up by name instead of ID. A name missing from the map throws. Without the map, the numeric
	  // typeID attribute is used.
	  Map lAssetTypeMap = (Map) pProps.get("AssetTypeMapKey");
          lMatchByName = (lAssetTypeMap != null);
          if(lMatchByName){
              String lTypeName = xql.getString("/asset/@typeName");
              Long lLong = (Long)lAssetTypeMap.get(lTypeName);
              if (lLong == null)
              {
                  throw new Exception("Unable to find asset type with name of " + lTypeName +
                  " in lightweight serializer");
              }
              
              pAsset.setTypeID(lLong.longValue());
          }
          else 
              pAsset.setTypeID(xql.getLong("/asset/@typeID"));
	  // An absent or empty loaded or updated date attribute leaves that date as reset left it.
	  String loadedDate = xql.getString("/asset/@loadedDate");
	  if(loadedDate != null && loadedDate.length() > 0)
		  pAsset.setLoadedDate(Formatter.parseXMLSchemaDate(loadedDate, null));
	  String updatedDate = xql.getString("/asset/@updatedDate");
	  if(updatedDate != null && updatedDate.length() > 0)
		  pAsset.setUpdatedDate(Formatter.parseXMLSchemaDate(updatedDate,null));

          // From here on, paths are relative to /asset; for example, base/uuid resolves to
          // /asset/base/uuid.
          xql.setBaseNode("/asset");
      	  pAsset.setUUID(xql.getString("base/uuid"));
		  pAsset.setName(xql.getString("base/name"));
		  // The version falls back to "" when the element is absent.
		  pAsset.setVersion(xql.getString("base/version",""));
		  pAsset.setDescription(xql.getString("base/description"));

		  // Each file info is parsed by the sub-serializer from the full pXML text and an indexed
		  // path, then added through addFile. The index i runs from 0 to the node count minus one.
		  LightweightFileInfoSerializer lFileSerializer = new LightweightFileInfoSerializer();
		  int len=xql.getNodeCount("base/fileInfos/fileInfo");
	    for(int i=0; i<len; i++){
	        FileInfo lFileInfo = new FileInfo();
	        lFileSerializer.fromXML(lFileInfo, "base/fileInfos/fileInfo["+i+"]", pXML);
	        pAsset.addFile(lFileInfo);
	    }

            LightweightSFIDSerializer lSerializer = null;
            // mSFIDs is replaced with a fresh list before the parsed SFIDs are added to it.
            pAsset.mSFIDs = new ArrayList();              
            int len1 = xql.getNodeCount("base/sfids/sfid");
            for(int i=0; i<len1; i++){
              SFIDInfo lSFIDInfo = new SFIDInfo();
              lSerializer = new LightweightSFIDSerializer();
              lSerializer.fromXML(lSFIDInfo, "base/sfids/sfid["+i+"]", pXML);
              pAsset.addSFIDInfo(lSFIDInfo);
        }

	    // The submission-file serializer takes the XML text before the path, the reverse of the
	    // file-info call above.
	    LightweightSubmissionFileSerializer lSubmissionFileSerializer = new
	                                                                       LightweightSubmissionFileSerializer();
	    int len2=xql.getNodeCount("base/submissionFiles/submissionFile");
	    for(int i=0; i<len2; i++){
	      SubmissionFileInfo lSubmissionFile = new SubmissionFileInfo();
	      lSubmissionFileSerializer.fromXML(lSubmissionFile, pXML, "base/submissionFiles/submissionFile["+i+"]");
	      pAsset.addSubmissionFile(lSubmissionFile);
	    }

	    /**
	     * Parse in the relationship types (if present) ...
	     */
	    long numRelationshipTypes = xql.getNodeCount( "taxonomy/assignedRelationships/relationshipType" );
	    // The TreeMap is keyed by relationship ID, so the stored types come out in ascending ID
	    // order. Types the factory cannot find are skipped, and the asset's map is replaced only
	    // when at least one relationshipType element exists.
	    Map lRelTypesMap = new TreeMap();
	    if( numRelationshipTypes > 0 )
	    {
	        for( int i = 0; i < numRelationshipTypes; i++ )
	        {
	        	RelationshipType lRelationship=null;
	        	if(!lMatchByName){
	    	    	  long lRelationshipID = xql.getLong( "taxonomy/assignedRelationships/relationshipType[" + i + "]/@ID");   	 
	    	    	  lRelationship = RelationshipFactory.getInstance().getRelationshipType(pConn, lRelationshipID);	
	        	}
	    	    else{
	    	    	    String lRelationshipName = 	xql.getString( "taxonomy/assignedRelationships/relationshipType[" + i + "]/@name");	    	    	   
	    	    	    lRelationship = RelationshipFactory.getInstance().getRelationshipType(pConn, lRelationshipName);	
	    	    }  
	    	    if(lRelationship ==null) {
	    	      continue;  
	    	    }
	            
	            LightweightRelationshipTypeSerializer lRelSerializer = new LightweightRelationshipTypeSerializer();
	            // The sub-serializer fills the object the factory returned, using the shared xql
	            // and a path prefix that ends in "/".
	            lRelSerializer.fromXML( lRelationship, xql, "taxonomy/assignedRelationships/relationshipType[" + i + "]/" );
	            lRelTypesMap.put( new Long(lRelationship.getID()), lRelationship );
	        }
	        
	        pAsset._setRelationshipTypes( lRelTypesMap );
	    }

			/**
			 * Parse in the categorizations (if present)
			 */
		  long numCategorizationTypes = xql.getNodeCount("taxonomy/assignedCategorizations/categorizationType");
			if( numCategorizationTypes > 0 )
			{
				for( int i=0; i<numCategorizationTypes; i++ )
				{
				  // Categorization types are always matched by ID, whether or not AssetTypeMapKey
				  // was given, and unknown types are skipped. A type with zero categorization
				  // elements is put into categorizationTypes but gets no entry in categorizations.
				  List assignedCats= new ArrayList(); 
				  CategorizationType lCategorizationType = null;  
					long lCategorizationTypeID = xql.getLong("taxonomy/assignedCategorizations/categorizationType[" + i + "]/@ID");
					lCategorizationType = CategorizationFactory.getInstance().getCategorizationType(pConn,lCategorizationTypeID);
					if(lCategorizationType!=null)
					{
					  pAsset.categorizationTypes.put( new Long(lCategorizationType.getID()), lCategorizationType);					  
					  
  					// load the categorizations for the type
  					int numCategorizations = xql.getNodeCount("taxonomy/assignedCategorizations/categorizationType[" + i + "]/categorization");
  					if( numCategorizations > 0 )
  					{
  						for( int j=0; j<numCategorizations; j++ )
  						{
  							Categorization lCat = CategorizationFactory.getInstance().getCategorization(pConn,
  							    xql.getLong("taxonomy/assignedCategorizations/categorizationType[" + i + "]/categorization[" + j + "]/@ID") );
  							assignedCats.add(lCat);
  						}
  						pAsset.categorizations.put(new Long(lCategorizationType.getID()), assignedCats);
  					}  					
					}
				}
			}
			
			/**
			 * parse the extensible data
			 */
            pAsset.setCustomData(xql.getXML("data/customData"));
			// Active and registration status are set only when their ID attribute exists;
			// otherwise they keep the values reset left.
			if(xql.getString("lifecycle/activeStatus/@ID") != null)
				pAsset.setActiveStatus(xql.getInt("lifecycle/activeStatus/@ID"));
			if(xql.getString("lifecycle/registrationStatus/@ID") != null)
				pAsset._setRegistrationStatus(xql.getInt("lifecycle/registrationStatus/@ID"));
			pAsset.setCreatedByName(xql.getString("lifecycle/created/user/@username"));
			pAsset.setCreatedByEmail(xql.getString("lifecycle/created/user/@email"));
			pAsset.setCreatedDate(Formatter.parseXMLSchemaDate(xql.getString("lifecycle/created/@date"), null));

			// The created-by ID becomes 0 when its attribute is missing. The registered-by ID
			// below does the same, which matches toXML omitting the registered block when the ID
			// is not positive.
			if(xql.getString("lifecycle/created/user/@ID") != null)
				pAsset.setCreatedByID(xql.getLong("lifecycle/created/user/@ID"));
			else
				pAsset.setCreatedByID(0L);

			pAsset.setSubmittedByName(xql.getString("lifecycle/submitted/user/@username"));
			pAsset.setSubmittedByEmail(xql.getString("lifecycle/submitted/user/@email"));
			pAsset.setSubmittedByID(xql.getLong("lifecycle/submitted/user/@ID"));
			pAsset.setSubmittedDate(Formatter.parseXMLSchemaDate(xql.getString("lifecycle/submitted/@date"), null));

			pAsset.setRegisteredByName(xql.getString("lifecycle/registered/user/@username"));
			pAsset.setRegisteredByEmail(xql.getString("lifecycle/registered/user/@email"));
			pAsset.setRegisteredDate(Formatter.parseXMLSchemaDate(xql.getString("lifecycle/registered/@date"), null));
			if(xql.getString("lifecycle/registered/user/@ID") != null)
				pAsset.setRegisteredByID(xql.getLong("lifecycle/registered/user/@ID"));
			else
				pAsset.setRegisteredByID(0L);

			pAsset.setAcceptedByName(xql.getString("lifecycle/accepted/user/@username"));
			pAsset.setAcceptedByEmail(xql.getString("lifecycle/accepted/user/@email"));
			pAsset.setAcceptedByID(xql.getLong("lifecycle/accepted/user/@ID"));
			pAsset.setAcceptedDate(Formatter.parseXMLSchemaDate(xql.getString("lifecycle/accepted/@date"), null));

		return true;
	}

	/**
	 * Returns null for null input. Otherwise each "]]>" is closed and reopened across two CDATA
	 * sections. For example, "a]]>b" finds the match at index 1, appends "a]]]]><![CDATA[>", moves
	 * the start to 4 and appends "b". Inside the outer CDATA this parses back to "a]]>b".
	 */
	private static String formatForCDATA(String pText)
	{
		if (pText == null)
		{
			return pText;
		}
		StringBuffer lResult = new StringBuffer();
		int lStart = 0;
		int lIndex;
		while ((lIndex = pText.indexOf("]]>", lStart)) >= 0)
		{
			lResult.append(pText.substring(lStart, lIndex)).append("]]]]><![CDATA[>");
			lStart = lIndex + 3;
		}
		lResult.append(pText.substring(lStart));
		return lResult.toString();
	}
	
}
