/*
 * Converts an Asset to a fixed XML layout and rebuilds an Asset from that layout. toXML walks the
 * asset's own fields, its links and several database-backed lookups in a set order. It writes an
 * asset root holding mandatory-data, raw custom data, optional metadata and admin-data. The string
 * fromXML wraps the text in an XQLTool and hands it to the XQLTool overload. That overload may
 * first validate against a schema picked by asset type, then resets the asset and fills it section
 * by section, moving the tool's base node between mandatory-data, admin-data and metadata. Both
 * directions use the same element and attribute names, so a name changed on one side must be
 * changed on the other.
 */
package com.renrevik.cmee.entity.asset;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.entity.sfid.SFIDInfo;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.cmee.factory.schema.AssetSchemaGenerator;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.metadata.MetadataEntityImpl;
import com.renrevik.geneva.metadata.IMetadataEntity;
import com.renrevik.geneva.relationships.ILink;
import com.renrevik.util.XmlUtil;
import com.renrevik.util.formatter.Formatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DefaultAssetSerializer extends AssetSerializer
{
	/**
	 * Splits any CDATA terminator across two CDATA sections so the text cannot close the section
	 * early. For example, "a]]>b" becomes "a]]]]><![CDATA[>b", which a parser reads back as
	 * "a]]>b". A null argument is returned as null.
	 */
	private static String escapeCDATA(String pText)
	{
		return pText == null ? null : pText.replace("]]>", "]]]]><![CDATA[>");
	}
	@Override
	public String toXML(Asset pAsset, DBconnection pConn, Map pProps)
	{
		StringBuffer xml = new StringBuffer();
		// Used only by the relationships and categorization sections; the other sections append
		// the same "\r\n" literally.
		String newline = "\r\n";

		xml.append("<asset id=\""+ pAsset.getID() + "\" load-date=\"" +
					Formatter.formatInternalDate(pAsset.getLoadedDate(), new Date()) + "\" >");
		xml.append("\r\n");

		// The asset-type element is written only when the type resolves and has a positive ID;
		// fromXML takes back only its id attribute.
		if(pAsset._getType(pConn) != null  && pAsset._getType(pConn).getID() > 0)
		{
			xml.append("<asset-type id=\"" + pAsset._getType(pConn).getID() + "\" icon=\"" + pAsset._getType(pConn).getIcon()
						+ "\" lastSavedDate=\"" + Formatter.formatInternalDate(pAsset.getAssetTypeLastSavedDate())
						+ "\" >");
			xml.append(Formatter.formatForXML(pAsset._getType(pConn).getName()));
			xml.append("</asset-type>");
			xml.append("\r\n");
		}

		xml.append("<mandatory-data>");
		xml.append("\r\n");

		xml.append("<uuid>" + Formatter.formatForXML(pAsset.getUUID()) + "</uuid>");
		xml.append("\r\n");
		xml.append("<name>" + Formatter.formatForXML(pAsset.getName()) + "</name>");
		xml.append("\r\n");
		xml.append("<version>" + Formatter.formatForXML(pAsset.getVersion()) + "</version>");
		xml.append("\r\n");
		// The description goes into CDATA rather than through formatForXML, so any markup in it is
		// kept as literal text; escapeCDATA keeps an embedded terminator from ending the section.
		xml.append("<description><![CDATA["+escapeCDATA(pAsset.getDescription())+"]]></description>");
		xml.append("\r\n");
		xml.append("<notification-email>" + Formatter.formatForXML(pAsset.getNotificationEmail()) + "</notification-email>");
		xml.append("\r\n");

		// Tests the raw vendorID field. On the way back, fromXML sets the vendor ID only when
		// vendor/@id is present.
		if(pAsset.vendorID != 0)
		{
			xml.append("<vendor id=\"" + pAsset.getVendorID() + "\">");
			xml.append(Formatter.formatForXML(pAsset.getVendorName()));
			xml.append("</vendor>");
			xml.append("\r\n");
		}
		if (pAsset.mUniqueElement != null)
		{
			xml.append("<unique-element id=\"" + pAsset.mUniqueElement.getID() + "\">");
			xml.append(Formatter.formatForXML(pAsset.mUniqueElement.getValue()));
			xml.append("</unique-element>");

		}

		// Each FileInfo serializes itself; fromXML reads file-information children of this element
		// by id, file-name, file-description, file-configfile, file-typeid, file-url and
		// security-settings.
		if(pAsset.files != null && pAsset.files.size() > 0)
		{
			xml.append("<file-informations>");
			xml.append("\r\n");
			for(int i=0; i<pAsset.files.size(); i++)
			{
				FileInfo fi = (FileInfo)pAsset.files.get(i);
				xml.append(fi.toXML());
			}
			xml.append("</file-informations>");
			xml.append("\r\n");
		}

		if(pAsset.submissionfiles != null && pAsset.submissionfiles.size() > 0)
		{
			xml.append("<submission-files>");
			xml.append("\r\n");
			for(int i=0; i<pAsset.submissionfiles.size(); i++)
			{
				SubmissionFileInfo sfi = (SubmissionFileInfo)pAsset.submissionfiles.get(i);
				xml.append(sfi.toXML());
			}
			xml.append("</submission-files>");
			xml.append("\r\n");
		}

		// Each link's secondary entity is resolved to a Project, and null projects are skipped,
		// but the wrapper is still written whenever the link list is non-empty. fromXML keeps only
		// each producing-projects/project/@id.
		List lProjects = pAsset._getProducingProjects(pConn);
		if(lProjects != null && lProjects.size() > 0)
		{
			xml.append("<producing-projects>");
			xml.append("\r\n");
			for(int i=0; i<lProjects.size(); i++)
			{
				ILink lEntity = (ILink)lProjects.get(i);
				Project proj = (Project)lEntity.getSecondaryEntity().getEntity();
				if (proj != null)
					xml.append(proj.toXML());
			}
			xml.append("</producing-projects>");
			xml.append("\r\n");
		}

		// fromXML reads back only applied-compliance-templates/project/@id into an ID array, not
		// the full project content.
		List lTemplates = pAsset._getAppliedComplianceTemplateProjects(pConn);
		if(lTemplates != null && lTemplates.size() > 0)
		{
			xml.append("<applied-compliance-templates>");
			xml.append("\r\n");
			for(int i=0; i<lTemplates.size(); i++)
			{
				ILink lEntity = (ILink)lTemplates.get(i);
				Project proj = (Project)lEntity.getSecondaryEntity().getEntity();
				xml.append(proj.toXML());
			}
			xml.append("</applied-compliance-templates>");
			xml.append("\r\n");
		}

		//
		// Always include <applied-policies>, even if the asset has no policies
		//

		xml.append("<applied-policies>");

		// Each summary is serialized together with the asset's assertion results. fromXML rebuilds
		// those results from the
		// applied-policy/policy-assertions/policy-assertion/assertion-result paths beneath this
		// element.
		List policies = pAsset.getPolicySummarys(pConn);
		for(int i=0; i<policies.size(); i++)
		{
			PolicySummary policy = (PolicySummary)policies.get(i);
			xml.append(policy.toXML(pAsset.mPolicyAssertionResults));
		}
		xml.append("</applied-policies>");
		xml.append("\r\n");

		if(pAsset.contacts != null && pAsset.contacts.length > 0)
		{
			xml.append("<contacts>");
			xml.append("\r\n");
			for(int i=0; i<pAsset.contacts.length; i++)
			{
				Contact contact = pAsset.contacts[i];
				xml.append(contact.toXML());
			}
			xml.append("</contacts>");
			xml.append("\r\n");
		}

		// fromXML looks for hashInfo children of hash-informations and has each SFIDInfo parse its
		// own node.
		if(pAsset.mSFIDs != null && pAsset.mSFIDs.size() > 0)
		{
			xml.append("<hash-informations>");
			xml.append("\r\n");
			for (int i = 0; i < pAsset.mSFIDs.size();i++)
			{
				SFIDInfo hash = (SFIDInfo)pAsset.mSFIDs.get(i);
				xml.append(hash.toXML());
			}
			xml.append("</hash-informations>");
			xml.append("\r\n");
		}


        // Relationships
        xml.append( "<relationships>" ).append( newline );

        // A relationship type is written only when it has primary or secondary links, so a type
        // with neither does not appear in the output and is not recreated on read.
        Iterator relationshipTypesIter = pAsset.relationshipTypes.values().iterator();
        while ( relationshipTypesIter.hasNext() )
        {
            RelationshipType relationshipType =  (RelationshipType) relationshipTypesIter.next();

            if ( relationshipType._getPrimaryList(pConn).size() > 0 || relationshipType._getSecondaryList(pConn).size() > 0 )
            	xml.append( relationshipType.toXML(pConn) );
        }

        xml.append( "</relationships>" ).append( newline );



        // Categorization Types
        xml.append( "<categorization-types>" ).append( newline );

        // Every asset-assignable categorization type known to the factory is written, even when
        // this asset has none of its categorizations, so the reader can rebuild the full type
        // table. Each type's name is used directly as its element name, and fromXML navigates by
        // that element name.
        Iterator globalTypesIter = CategorizationFactory.getInstance().getAssetAssignableCategorizationTypes(pConn).iterator();
        while ( globalTypesIter.hasNext() )
        {
            CategorizationType globalType = (CategorizationType) globalTypesIter.next();

            xml.append( "<" ).append( globalType.getName() );  // TODO worry about whitespace?
            xml.append( " id=\"" ).append( globalType.getID() ).append( "\"" );
            xml.append( " name=\"" ).append( Formatter.formatForXML( globalType.getName() ) ).append( "\"" );
            xml.append( " singular=\"" ).append(  Formatter.formatForXML( globalType.getDisplaySingular() ) ).append( "\"" );
            xml.append( " plural=\"" ).append( Formatter.formatForXML( globalType.getDisplayPlural() ) ).append( "\"" );
            xml.append( " custom=\"" ).append( globalType.isCustom() ? "true" : "false" ).append( "\"" );
            xml.append( ">" ).append( newline );

            // The map is keyed by the type ID boxed as a Long, which is the same key form fromXML
            // uses when it stores categorizations.
            List localCats = (List)pAsset.categorizations.get( new Long( globalType.getID() ) );
            if ( localCats != null && ! localCats.isEmpty() )
            {
                Iterator localCatsIter = localCats.iterator();
                while ( localCatsIter.hasNext() )
                {
                    Categorization cat = (Categorization) localCatsIter.next();
                    xml.append( cat.toXML( false,pConn ) );
                }
            }

            xml.append( "</" ).append( globalType.getName() ).append( ">" ).append( newline );
        }

        xml.append( "</categorization-types>" ).append( newline );




        if(pAsset.keywords != null && pAsset.keywords.size() > 0)
		{
			xml.append("<keywords>");
			xml.append("\r\n");
			for(int i=0; i< pAsset.keywords.size(); i++)
			{
				xml.append("<keyword>" + Formatter.formatForXML((String)pAsset.keywords.get(i)) + "</keyword>");
				xml.append("\r\n");
			}
			xml.append("</keywords>");
			xml.append("\r\n");
		}


		//
		// Policy assertion definitions
		//
		if(pAsset.mPolicyAssertionDefinitions != null && pAsset.mPolicyAssertionDefinitions.size() > 0)
		{
			// The operator attribute is fixed; fromXML ignores it and reads only the
			// policy-assertion children.
			xml.append("<policy-assertions operator=\"ALL\">");
			for(int i = 0; i < pAsset.mPolicyAssertionDefinitions.size(); i++)
			{
				PolicyAssertion item = (PolicyAssertion)pAsset.mPolicyAssertionDefinitions.get(i);
				xml.append(item.toXML());
			}
			xml.append("</policy-assertions>");
			xml.append("\r\n");
		}

		xml.append("</mandatory-data>");
		xml.append("\r\n");

		// Appended as-is between mandatory-data and admin-data with no escaping; fromXML takes it
		// back as the XML found at /asset/custom-data.
		xml.append(pAsset.getCustomData());


		//Metadata
		if(pProps.containsKey("includeMetadata") && pProps.get("includeMetadata").equals("true"))
		{
			IMetadataEntity lMetadataEntity = null;
			if (pConn == null)
            {
                lMetadataEntity = new MetadataEntityImpl(pConn, pAsset);
            }
            else
            {
                lMetadataEntity = new MetadataEntityImpl(pConn, pAsset);
            }
			xml.append(lMetadataEntity.toXML(pConn));
		}




		xml.append("<admin-data>");
		xml.append("\r\n");

		// Both statuses are written as id attributes on empty elements; fromXML reads them with
		// getInt and a default of 0.
		xml.append("<status id=\"" + pAsset.getActiveStatus() + "\">");
		xml.append("</status>");
		xml.append("\r\n");

		xml.append("<registrationstatus id=\"" + pAsset.getRegistrationStatus() + "\">");
		xml.append("</registrationstatus>");
		xml.append("\r\n");

		// The boolean is printed as true or false text; fromXML compares it case-insensitively and
		// defaults to false.
		xml.append("<quicksubmit>" + pAsset.isQuickSubmit());
		xml.append("</quicksubmit>");

		if(pAsset.getUpdatedDate() != null)
		 	xml.append("<updated date=\"" + Formatter.formatInternalDate(pAsset.getUpdatedDate(), null) + "\" />");

		// The created block needs both a positive user ID and a date; the submitted, registered
		// and accepted blocks below follow the same rule, and each nests one user element.
		if(pAsset.getCreatedByID() > 0 && pAsset.getCreatedDate() != null)
		{
			xml.append("<created date=\"" + Formatter.formatInternalDate(pAsset.getCreatedDate(), null) + "\">");
			xml.append("\r\n");
			xml.append("<user email=\""+ Formatter.formatForXML(pAsset.getCreatedByEmail()) + "\" id=\"" + pAsset.getCreatedByID());
			xml.append("\" username=\"" + Formatter.formatForXML(pAsset.getCreatedByName()) + "\" />");
			xml.append("\r\n");
			xml.append("</created>");
			xml.append("\r\n");
		}

		if(pAsset.getSubmittedByID() > 0 && pAsset.getSubmittedDate() != null)
		{
			xml.append("<submitted date=\"" + Formatter.formatInternalDate(pAsset.getSubmittedDate(), null) + "\">");
			xml.append("\r\n");
			xml.append("<user email=\""+ Formatter.formatForXML(pAsset.getSubmittedByEmail()) + "\" id=\"" + pAsset.getSubmittedByID());
			xml.append("\" username=\"" + Formatter.formatForXML(pAsset.getSubmittedByName()) + "\" />");
			xml.append("\r\n");
			xml.append("</submitted>");
			xml.append("\r\n");
		}

		if(pAsset.getRegisteredByID() > 0 && pAsset.getRegisteredDate() != null)
		{
			xml.append("<registered date=\"" + Formatter.formatInternalDate(pAsset.getRegisteredDate(), null) + "\">");
			xml.append("\r\n");
			xml.append("<user email=\""+ Formatter.formatForXML(pAsset.getRegisteredByEmail()) + "\" id=\"" + pAsset.getRegisteredByID());
			xml.append("\" username=\"" + Formatter.formatForXML(pAsset.getRegisteredByName()) + "\" />");
			xml.append("\r\n");
			xml.append("</registered>");
			xml.append("\r\n");
		}

		// fromXML restores only each assigned user's id and assigned-date attributes; the name and
		// emailAddress written here are not read back.
		if(pAsset.getAssignedUsers() != null && pAsset.getAssignedUsers().length > 0)
		{
			xml.append("<assigned-users>");
			xml.append("\r\n");
			for(int i=0; i<pAsset.getAssignedUsers().length; i++)
			{

				AssignedUser lUser = pAsset.getAssignedUsers()[i];

				xml.append("<assigned-user id=\"" + lUser.getUserID() + "\" ");
					xml.append("name=\"" + Formatter.formatForXML(lUser.getDisplayName()) + "\" ");
					xml.append("emailAddress=\"" + Formatter.formatForXML(lUser.getEmailAddress()) + "\" ");
					xml.append("assigned-date=\"" + lUser.getAssignedDate() + "\">");
				xml.append("</assigned-user>");
				xml.append("\r\n");
			}
			xml.append("</assigned-users>");
			xml.append("\r\n");
		}

		if(pAsset.getAcceptedByID() > 0 && pAsset.getAcceptedDate() != null)
		{
			xml.append("<accepted date=\"" + Formatter.formatInternalDate(pAsset.getAcceptedDate(), null) + "\">");
			xml.append("\r\n");
			xml.append("<user email=\""+ Formatter.formatForXML(pAsset.getAcceptedByEmail()) + "\" id=\"" + pAsset.getAcceptedByID());
			xml.append("\" username=\"" + Formatter.formatForXML(pAsset.getAcceptedByName()) + "\" />");
			xml.append("\r\n");
			xml.append("</accepted>");
			xml.append("\r\n");
		}

		// Each custom access setting is cast to String and escaped as element text.
		if(pAsset.customAccessSettings != null && pAsset.customAccessSettings.size() > 0)
		{
			xml.append("<security-settings>");
			xml.append("\r\n");
			for(int i=0; i< pAsset.customAccessSettings.size(); i++)
			{
				xml.append("<security-setting>" + Formatter.formatForXML((String)pAsset.customAccessSettings.get(i)) + "</security-setting>");
				xml.append("\r\n");
			}
			xml.append("</security-settings>");
			xml.append("\r\n");
		}

		xml.append("</admin-data>");
		xml.append("\r\n");

		xml.append("</asset>");
		xml.append("\r\n");

		return xml.toString();
	}

	@Override
	public boolean fromXML(DBconnection pConn, Asset pAsset, String pXML, Map pProps) throws Exception
    {
        XQLTool lXQL = new XQLTool();
        lXQL.setXML(pXML);
        return fromXML(pConn, pAsset, lXQL, pProps);
    }

    /**
     * pProps must not be null. Validation runs before reset, so if validation throws, the asset
     * still holds its earlier state. The method ends by returning true, and any failure surfaces
     * only as an exception.
     */
    public boolean fromXML(DBconnection pConn, Asset pAsset, XQLTool xql, Map pProps) throws Exception
    {
        if (pProps.containsKey("validateXML") && pProps.get("validateXML").equals("true"))
        {
            AssetSchemaGenerator lAssetSchema = pAsset.getAssetSchema();
            long lAssetTypeId = 0;
            String lSchema = null;
            // The asset type ID is read from the incoming document itself and used to choose the
            // schema; the whole document is re-serialized from the root for both the type lookup
            // and the validation.
            lAssetTypeId = XmlUtil.getAssetTypeId(new InputSource(new StringReader(xql.getXML("/"))));
            lSchema = lAssetSchema.getSchema(pConn, lAssetTypeId);
            XmlUtil.validate(new InputSource(new StringReader(lSchema)), new InputSource(new StringReader(xql.getXML("/"))));
        }

        // Reset comes first because later steps append through add methods such as addFile,
        // addKeyword and addCustomAccessSetting instead of replacing lists.
        pAsset.reset();

		// These three paths are absolute; setBaseNode below makes the following relative paths
		// resolve under /asset/mandatory-data.
		pAsset.setID(xql.getLong("/asset/@id"));
		pAsset.setLoadedDate(Formatter.parseInternalDate(xql.getString("/asset/@load-date"), null));
		pAsset.setTypeID(xql.getLong("/asset/asset-type/@id"));
		xql.setBaseNode("/asset/mandatory-data");
		pAsset.setUUID(xql.getString("uuid"));
		pAsset.setName(xql.getString("name"));
		// The version defaults to an empty string when the element is missing.
		pAsset.setVersion(xql.getString("version", ""));
		pAsset.setDescription(xql.getString("description"));
		pAsset.setNotificationEmail(xql.getString("notification-email"));
		if(xql.getString("vendor/@id") != null)
			pAsset.setVendorID(xql.getLong("vendor/@id", 0));
		pAsset.setVendorName(xql.getString("vendor"));
		if(xql.getString("unique-element") != null)
		{
			pAsset.mUniqueElement = new UniqueElement();
			pAsset.mUniqueElement.setID(xql.getLong("unique-element/@id", 0));
			pAsset.mUniqueElement.setValue(xql.getString("unique-element"));
		}

		FileInfo fileinfo;
		// Indexes in these generated paths run from 0 to count minus 1, exactly as the loops pass
		// them to XQLTool.
		int len = xql.getNodeCount("file-informations/file-information");
		for(int i=0; i<len; i++)
		{
			fileinfo = new FileInfo();
			fileinfo.ID = xql.getLong("file-informations/file-information["+ i +"]/@id");
			fileinfo.name = xql.getString("file-informations/file-information["+ i +"]/file-name");
			fileinfo.description = xql.getString("file-informations/file-information["+ i +"]/file-description");
			// Storage and type ID default to empty strings when absent, unlike the other file
			// fields.
			fileinfo.mFileStorage = xql.getString("file-informations/file-information["+ i +"]/file-configfile", "");
			fileinfo.mFileTypeId = xql.getString("file-informations/file-information["+ i +"]/file-typeid", "");

			fileinfo.URI = xql.getString("file-informations/file-information["+ i +"]/file-url");
			int len2 = xql.getNodeCount("file-informations/file-information["+ i +"]/security-settings/security-setting");
			for(int ii=0; ii<len2; ii++)
			{
				fileinfo.addSecuritySetting(xql.getString("file-informations/file-information["+ i +"]/security-settings/security-setting["+ ii +"]"));
			}

			pAsset.addFile(fileinfo);
		}
		//Submission files
		SubmissionFileInfo submissionfile;
		len = xql.getNodeCount("submission-files/submission-file");
		for(int i=0; i<len; i++)
		{
			submissionfile = new SubmissionFileInfo();
			submissionfile.fromXML(xql, "submission-files/submission-file[" + i + "]");
			pAsset.addSubmissionFile(submissionfile);
		}

		// add policy assertions
        PolicyAssertion info;
        len = xql.getNodeCount("policy-assertions/policy-assertion");
        for(int i=0; i<len; i++)
        {
            info = new PolicyAssertion();
            info.fromXML(xql, "policy-assertions/policy-assertion[" + i + "]");
            pAsset.addPolicyAssertion(info);
        }

        //Producing Projects
		pAsset.producingProjectsIDs = new long[xql.getNodeCount("producing-projects/project")];
		len = xql.getNodeCount("producing-projects/project");
		for(int i=0; i<len; i++)
		 {
			pAsset.producingProjectsIDs[i] = xql.getLong("producing-projects/project[" + i + "]/@id");
		 }

		//Applied compliance templates
		pAsset.appliedComplianceTemplateProjectsIDs = new long[xql.getNodeCount("applied-compliance-templates/project")];
		len = xql.getNodeCount("applied-compliance-templates/project");
		for(int i=0; i<len; i++)
		 {
			pAsset.appliedComplianceTemplateProjectsIDs[i] = xql.getLong("applied-compliance-templates/project[" + i + "]/@id");
		 }

		 // policy assertion results
		List policyResults = new ArrayList();
		// Walks every applied policy and each of its assertions. One PolicyAssertionResult is
		// created only for an assertion that has at least one assertion-result child.
		long numPolicies = xql.getNodeCount("applied-policies/applied-policy");
	     for (int i = 0; i < numPolicies; i++)
	     {
			long numAssertions = xql.getNodeCount("applied-policies/applied-policy[" + i + "]/policy-assertions/policy-assertion");
			for (int j = 0; j < numAssertions; j++)
			{
				long numResults = xql.getNodeCount("applied-policies/applied-policy[" + i + "]/policy-assertions/policy-assertion[" + j + "]/assertion-result");

				if (numResults > 0)
				{
					PolicyAssertionResult result = new PolicyAssertionResult();
					// Relies on the asset ID already set from /asset/@id near the top, so that
					// assignment must stay ahead of this loop.
					result.setAssetID(pAsset.getID());
					// create result here
					result.setAssertionID(xql.getLong("applied-policies/applied-policy[" + i + "]/policy-assertions/policy-assertion[" + j + "]/@id"));
					result.setEvaluationDate(Formatter.parseInternalDate(xql.getString("applied-policies/applied-policy[" + i + "]/policy-assertions/policy-assertion[" + j + "]/assertion-result/evaluation-date"), null));
					result.setEvaluationValue(xql.getString("applied-policies/applied-policy[" + i + "]/policy-assertions/policy-assertion[" + j + "]/assertion-result/evaluation-value"));
					result.setEvaluationInformation(xql.getString("applied-policies/applied-policy[" + i + "]/policy-assertions/policy-assertion[" + j + "]/assertion-result/evaluation-information"));
					policyResults.add(result);
				}
			}
		}

		pAsset.addPolicyAssertionResults(policyResults);

		//Contacts
		Contact[] contactsArray = new Contact[xql.getNodeCount("contacts/contact")];
		len = xql.getNodeCount("contacts/contact");
		for(int i=0; i<len; i++)
		 {
			contactsArray[i] = new Contact();
			contactsArray[i].fromXML(xql, "contacts/contact[" + i + "]");
		 }
		pAsset.setContacts(contactsArray);

		//hashInfo information
		pAsset.mSFIDs = new ArrayList();
		len = xql.getNodeCount("hash-informations/hashInfo");
		for(int i=0; i<len; i++)
		 {
			SFIDInfo hashInfo = new SFIDInfo();
			hashInfo.fromXML(xql, "hash-informations/hashInfo[" + i + "]");
			pAsset.addSFIDInfo(hashInfo);
		 }


		// relationships
        NodeList typeKids = null;
		// Any exception while locating the relationships element is swallowed, which leaves
		// typeKids null and skips the section.
		try
        {
			if ( xql.getNode( "relationships" ) != null )
			{
				typeKids = xql.getNode( "relationships" ).getChildNodes();
			}
		}
		catch ( NullPointerException npe ) {}
		catch ( Exception e ) {}

        if ( typeKids != null )
		{
			List lRelationshipTypes = new ArrayList(typeKids.getLength());

        	for ( int i = 0, len7 = typeKids.getLength(); i < len7; i++ )
			{
				Node node = typeKids.item(i);
		        String typeName = node.getNodeName();
		        // DOM names text nodes "#text"; skipping them ignores the whitespace between the
		        // type elements.
		        if (! typeName.equals("#text"))
				{
					RelationshipType relationshipType = new RelationshipType();
					// The trailing slash makes the path a prefix that RelationshipType.fromXML
					// extends with its own child paths.
					relationshipType.fromXML(xql, "relationships/" + typeName + "/");

					lRelationshipTypes.add( relationshipType );
				}
			}

			// Replaces the asset's relationship types with exactly the types parsed here, in
			// document order.
			pAsset.setRelationshipTypes( (RelationshipType[]) lRelationshipTypes.toArray( new RelationshipType[0] ) );
		}

		// Categorization Types
        NodeList typeKids1 = null;
		try
        {
			// A missing categorization-types element, or any other exception here, leaves
			// typeKids1 null and skips the section.
			typeKids1 = xql.getNode( "categorization-types" ).getChildNodes();
		}
		catch ( Exception e ) {}

        if ( typeKids1 != null )
		{
        	for ( int i = 0, len7 = typeKids1.getLength(); i < len7; i++ )
			{
				CategorizationType type = new CategorizationType();
				Node node = typeKids1.item(i);
		        String catTypeName = node.getNodeName();
		        if (! catTypeName.equals("#text"))
				{
					type.setID( xql.getLong("categorization-types/" + catTypeName + "/@id") );

					String custom = xql.getString("categorization-types/" + catTypeName + "/@custom");
					// custom is true only for the exact lowercase string "true".
					type.setCustom( custom.equals("true") );

					type.setName( xql.getString("categorization-types/" + catTypeName + "/@name") );
					type.setDisplaySingular( xql.getString("categorization-types/" + catTypeName + "/@singular") );
					type.setDisplayPlural( xql.getString("categorization-types/" + catTypeName + "/@plural") );

					// Every type is recorded in the type table, even one that ends up with no
					// categorizations.
					pAsset.categorizationTypes.put( new Long(type.getID()), type );



					List cats = new ArrayList();
					for ( int j = 0, len21 = xql.getNodeCount("categorization-types/" + catTypeName + "/categorization"); j < len21; j++ )
					{
						String prefix = "categorization-types/" + catTypeName + "/categorization[" + j + "]/";

						long catID = xql.getLong(prefix + "@id");
						// The locally stored categorization with this ID is used first; only when
						// the factory returns null is one built from the name and description in
						// the XML.
						Categorization cat = CategorizationFactory.getInstance().getCategorization( pConn, catID );

						if ( cat != null )
						{
							cats.add( cat );
						}
						else
						{
							// no local version seemingly, use data in XML
							String name = xql.getString(prefix + "name");
							String desc = xql.getString(prefix + "description");

							cats.add( new Categorization( catID, name, desc, 0, type.getID() ) );
						}
					}


					// A type with no categorizations gets no entry in the categorizations map, so
					// lookups for it return null rather than an empty list.
					if ( ! cats.isEmpty() )
					{
						pAsset.categorizations.put( new Long(type.getID()), cats );
					}
				}
			}
		}

		//Keywords
		len = xql.getNodeCount("keywords/keyword");
		for(int i=0; i< len; i++)
			pAsset.addKeyword(xql.getString("keywords/keyword["+ i +"]"));

		//Custom data
		pAsset.setCustomData(xql.getXML("/asset/custom-data"));

		// Relative paths from here on resolve under admin-data.
		xql.setBaseNode("/asset/admin-data");
		pAsset.setActiveStatus(xql.getInt("status/@id", 0));
		pAsset._setRegistrationStatus(xql.getInt("registrationstatus/@id", 0));
		pAsset.setQuickSubmit(xql.getString("quicksubmit", "false").equalsIgnoreCase("true"));
		pAsset.setCreatedByName(xql.getString("created/user/@username"));
		pAsset.setCreatedByEmail(xql.getString("created/user/@email"));
		// The created and registered user IDs are set to 0 explicitly when their attribute is
		// absent.
		if(xql.getString("created/user/@id") != null)
			pAsset.setCreatedByID(xql.getLong("created/user/@id"));
		else
			pAsset.setCreatedByID(0);
		pAsset.setCreatedDate(Formatter.parseInternalDate(xql.getString("created/@date"), null));
		pAsset.setUpdatedDate(Formatter.parseInternalDate(xql.getString("updated/@date"), null));
		pAsset.setSubmittedByName(xql.getString("submitted/user/@username"));
		pAsset.setSubmittedByEmail(xql.getString("submitted/user/@email"));
		pAsset.setSubmittedByID(xql.getLong("submitted/user/@id"));
		pAsset.setSubmittedDate(Formatter.parseInternalDate(xql.getString("submitted/@date"), null));
		pAsset.setRegisteredByName(xql.getString("registered/user/@username"));
		pAsset.setRegisteredByEmail(xql.getString("registered/user/@email"));
		if(xql.getString("registered/user/@id") != null)
			pAsset.setRegisteredByID(xql.getLong("registered/user/@id"));
		else
			pAsset.setRegisteredByID(0);
		pAsset.setRegisteredDate(Formatter.parseInternalDate(xql.getString("registered/@date"), null));
		pAsset.setAcceptedByName(xql.getString("accepted/user/@username"));
		pAsset.setAcceptedByEmail(xql.getString("accepted/user/@email"));
		pAsset.setAcceptedByID(xql.getLong("accepted/user/@id"));
		pAsset.setAcceptedDate(Formatter.parseInternalDate(xql.getString("accepted/@date"), null));

		len = xql.getNodeCount("assigned-users/assigned-user");
		// The array is replaced and sized to the node count, so an asset without assigned users
		// ends up with a zero-length array.
		pAsset.assignedUsers = new AssignedUser[len];

		for(int i=0; i<len; i++)
		{
			AssignedUser lUser = new AssignedUser();
			lUser.setUserID(xql.getLong("assigned-users/assigned-user["+ i +"]/@id"));
			lUser.setAssignedDate(Formatter.parseInternalDate(xql.getString("assigned-users/assigned-user["+ i +"]/@assigned-date")));
			pAsset.assignedUsers[i] = lUser;
		}

		//Security Settings
		len = xql.getNodeCount("security-settings/security-setting");
		for(int i=0; i<len; i++)
		{
			pAsset.addCustomAccessSetting(xql.getString("security-settings/security-setting["+ i +"]"));
		}

		// Metadata
        xql.setBaseNode("/asset/metadata");
		int leng = xql.getNodeCount("metadataentry");
		for(int i=0; i<leng; i++)
		{
			String addToFileInfo = xql.getString("metadataentry["+ i +"]/addToFileInfo");
			if(addToFileInfo != null && addToFileInfo.equalsIgnoreCase("true"))
			{
				fileinfo = new FileInfo();
				fileinfo.ID = 0;
				fileinfo.name = xql.getString("metadataentry[" + i + "]/name");
				fileinfo.description = xql.getString("metadataentry[" + i + "]/entryTypeName");
				long entryID = xql.getLong("metadataentry[" + i + "]/id");
				fileinfo.URI = FileInfo.buildUrlMetadataEntry(pAsset.getID(), entryID);

				pAsset.addFile(fileinfo);
			}
		}

		return true;
	}
}
