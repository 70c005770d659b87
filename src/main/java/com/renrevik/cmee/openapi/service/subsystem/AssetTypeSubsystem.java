/*
 * Exposes asset type create, clone, read, update, delete, query, schema, tab and artifact-rule
 * operations to OpenAPI callers by wrapping the shared AssetTypeFactory singleton. Each public
 * method first validates the auth token and then opens a connection with getConnection. Methods
 * that change data also check edit rights through validateCanEdit. Each then delegates to the
 * factory, or for tabs to a direct SQL query, and releases the connection with cleanupConnection
 * in a finally block. Update and delete wrap their saves in beginTransaction and commit. Most
 * failures are rethrown as OpenAPIException with a message specific to the operation.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.factory.ArcheTypeFactory;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.cmee.factory.schema.AssetSchemaGenerator;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.TabTypeBean;
import com.renrevik.cmee.openapi.query.AssetTypeCriteria;
import com.renrevik.cmee.rbac.CMEEChecker;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.exception.LoggableException;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.errors.FactoryValidationException;
import com.renrevik.geneva.query.terms.SearchTerm;
import com.oracle.entity.entityartifact.EntityArtifactRule;
import com.renrevik.cmee.openapi.messages.OAPIMessages;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AssetTypeSubsystem
   extends SubsystemBase
{
	/**
	 * Set once in the private constructor and shared by every call on the singleton, so it holds
	 * no per-request state.
	 */
	AssetTypeFactory assetTypeFactory = null;

	protected static AssetTypeSubsystem mInstance = null;
	/**
	 * Lazily creates the single instance; synchronized so that two threads making the first call
	 * concurrently still get the same object.
	 */
	public static synchronized AssetTypeSubsystem getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new AssetTypeSubsystem();
		}
		return mInstance;
	}

	private AssetTypeSubsystem()
	{
		assetTypeFactory = AssetTypeFactory.getInstance();
	}
	
	/**
	 * this method must be called within a transaction
	 * @param pAuthToken
	 * @param pBaseAssetTypeID
	 * @param pName
	 * @return
	 * @throws OpenAPIException
	 */
	public AssetType assetTypeCreateClone(AuthTokenBean pAuthToken, long pBaseAssetTypeID, String pName) 
		throws OpenAPIException
	{
		// Token validation and user lookup run outside the try block, so their exceptions reach
		// the caller as thrown and are not rewrapped as ERR_ASSET_TYPE_CREATE.
		validateAuthToken(pAuthToken);
		ISecUser user = getUser(pAuthToken);
		// Setup connection
		DBconnection lConn = null;
		try 
		{
			lConn = getConnection(pAuthToken);
			//Security
			validateCanEdit(lConn, user);
			// Passes both the new name and the id of the type to clone from; the factory decides
			// which data is copied.
			return assetTypeFactory.create(lConn, pName, pBaseAssetTypeID);
		} 
		catch (FactoryValidationException fve)
		{
		    // Convert for OpenAPI
			throw new OpenAPIException(OAPIMessages.ERR_ASSET_TYPE_CREATE, fve);
		}
		catch (Exception le)
		{
			// Any other failure is logged and wrapped. This includes the
			// ERR_ASSET_TYPE_CANNOT_EDIT OpenAPIException from validateCanEdit, which therefore
			// reaches the caller as ERR_ASSET_TYPE_CREATE with the permission error as its cause.
			DebugLog.getInstance().printStackTrace(le);
			throw new OpenAPIException(OAPIMessages.ERR_ASSET_TYPE_CREATE, le);
		}
		finally
		{
			// Runs on success and on failure; lConn is still null here if getConnection itself
			// threw.
			this.cleanupConnection(lConn);
		}
	}
	
	/**
	 * @param pAuthToken
	 * @param pName
	 * @return
	 * @throws OpenAPIException
	 */
	public AssetType assetTypeCreate(AuthTokenBean pAuthToken, String pName)
         throws OpenAPIException
	{
		validateAuthToken(pAuthToken);
	    ISecUser user = getUser(pAuthToken);
		// Setup connection
		DBconnection lConn = null;
		try
		{
			lConn = getConnection(pAuthToken);
			//Security
			validateCanEdit(lConn, user);
			// Same flow as the clone method, but the factory receives only the name, with no base
			// type.
			return assetTypeFactory.create(lConn, pName);
		} 
		catch (FactoryValidationException fve)
		{
		    // Convert for OpenAPI
			throw new OpenAPIException(OAPIMessages.ERR_ASSET_TYPE_CREATE, fve);
		}
		catch (Exception le)
		{
			DebugLog.getInstance().printStackTrace(le);
			throw new OpenAPIException(OAPIMessages.ERR_ASSET_TYPE_CREATE, le);
		}
		finally
		{
			this.cleanupConnection(lConn);
		}
	}
	
	/**
	 * @param pAuthToken
	 * @param pName
	 * @return
	 * @throws OpenAPIException
	 */
	public AssetType assetTypeCreateComplianceTemplate(AuthTokenBean pAuthToken, String pName)
         throws OpenAPIException
	{
		validateAuthToken(pAuthToken);
	    ISecUser user = getUser(pAuthToken);
		// Setup connection
		DBconnection lConn = null;
		// Passed to save as the id argument and then replaced by the id that save returns, which
		// is used to reload the type.
		long assettypeid = 0;
		
		try
		{
			lConn = getConnection(pAuthToken);
			//Security
			validateCanEdit(lConn, user);
			// Saves the type with its name, the icon "component.gif", a tab definition with
			// Overview and Taxonomy tabs, a display layout, an XML schema with no elements, the
			// connection, and an archetype array whose only entry is
			// ArcheTypeFactory.COMPLIANCE_TEMPLATE_ID.
			assettypeid = com.renrevik.cmee.factory.AssetTypeFactory.getInstance().save(assettypeid,pName,"component.gif",0,"<cmee name=\"DTD\" result=\"true\" version=\"1.0\">  <tabs>    <tab id=\"50000\" name=\"Overview\">      <single-value display-name=\"Name\" indexed=\"true\" max-length=\"250\" quick-submit=\"false\" required=\"true\" xml-mapping=\"/cmee/assets/asset/mandatory-data/name\"/>      <single-value display-name=\"Version\" indexed=\"true\" max-length=\"50\" quick-submit=\"false\" required=\"false\" xml-mapping=\"/cmee/assets/asset/mandatory-data/version\"/>      <single-value display-name=\"Description\" indexed=\"true\" max-length=\"4000\" quick-submit=\"false\" required=\"false\" xml-mapping=\"/cmee/assets/asset/mandatory-data/description\"/>      <plugin classname=\"com.renrevik.cmee.enterprise.plugin.samples.FileInfoPlugin\" display-name=\"File Information\" xml-mapping=\"/cmee/assets/asset/mandatory-data/file-informations\"/>      <single-value display-name=\"Notification Email\" indexed=\"true\" max-length=\"250\" quick-submit=\"true\" required=\"false\" xml-mapping=\"/cmee/assets/asset/mandatory-data/notification-email\"/>    </tab>    <tab id=\"50001\" name=\"Taxonomy\">      <multiple-value display-name=\"Keywords\" indexed=\"true\" quick-submit=\"false\" required=\"false\" xml-mapping=\"/cmee/assets/asset/mandatory-data/keywords\">        <multiple-value-item display-name=\"Keyword\" indexed=\"false\" max-length=\"100\" required=\"false\" xml-mapping=\"keyword\"/>      </multiple-value>    </tab>  </tabs></cmee>","<?xml version=\"1.0\" encoding=\"UTF-8\"?><cmee name=\"DTD\" result=\"true\" version=\"1.0\"><groups><group column=\"0\" force-display=\"true\" name=\"Overview\"><plugin classname=\"com.renrevik.formbuilder.plugins.AssetHeaderPlugin\" display-name=\"Asset Header\" xml-mapping=\"/cmee/assets/asset\"/><single-value display-name=\"Notification Email\" xml-mapping=\"/cmee/assets/asset/mandatory-data/notification-email\"/></group><group column=\"0\" force-display=\"false\" name=\"Taxonomy\"><single-value display-name=\"Asset Type\" xml-mapping=\"/cmee/assets/asset/asset-type\"/><multiple-value display-name=\"Keywords\" xml-mapping=\"/cmee/assets/asset/mandatory-data/keywords\"><single-value display-name=\"Keyword\" xml-mapping=\"keyword\"/></multiple-value></group><group classname=\"com.renrevik.cmee.servlet.enterprisetab.plugins.UsagesModule\" column=\"1\" force-display=\"false\" name=\"Usages\"/><group classname=\"com.renrevik.cmee.servlet.enterprisetab.plugins.ReviewsModule\" column=\"1\" force-display=\"true\" name=\"Reviews\"/><group classname=\"com.renrevik.cmee.servlet.enterprisetab.plugins.AffinityModule\" column=\"1\" force-display=\"false\" name=\"Affinity\"/></groups><not-displayed><plugin classname=\"com.renrevik.cmee.enterprise.plugin.samples.FileInfoPlugin\" display-name=\"File Information\" xml-mapping=\"/cmee/assets/asset/mandatory-data/file-informations\"/></not-displayed></cmee>","<?xml version=\"1.0\" encoding=\"UTF-8\"?><xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"></xs:schema>",lConn,(new long[] { ArcheTypeFactory.COMPLIANCE_TEMPLATE_ID }));
			// Reloads by the returned id so the caller gets the AssetType as the factory builds it
			// from storage, not the raw save arguments.
			return assetTypeFactory.get(lConn, assettypeid);
		} 
		catch (FactoryValidationException fve)
		{
		    // Convert for OpenAPI
			throw new OpenAPIException(OAPIMessages.ERR_ASSET_TYPE_CREATE, fve);
		}
		catch (Exception le)
		{
			DebugLog.getInstance().printStackTrace(le);
			throw new OpenAPIException(OAPIMessages.ERR_ASSET_TYPE_CREATE, le);
		}
		finally
		{
			this.cleanupConnection(lConn);
		}
	}
	
	/**
	 * @param pAuthToken
	 * @param pId
	 * @return
	 * @throws OpenAPIException
	 */
	public AssetType assetTypeRead(AuthTokenBean pAuthToken, long pId)
      throws OpenAPIException
	{
		// Validate arguments
		validateAuthToken(pAuthToken);

		DBconnection lConn = null;
		try
		{
			lConn = getConnection(pAuthToken);
			// Reading has no validateCanEdit check, so any token that passes validateAuthToken can
			// read a type by id.
			return assetTypeFactory.get(lConn, pId);
		}
		catch (Exception le)
		{
			DebugLog.getInstance().printStackTrace(le);
			throw new OpenAPIException(OAPIMessages.ERR_ASSET_TYPE_READ, le);
		}
		finally
		{
			this.cleanupConnection(lConn);
		}
	}
	
	
	/**
	 * @param pAuthToken
	 * @param pAssetType
	 * @return
	 * @throws OpenAPIException
	 */
	public AssetType assetTypeUpdate(AuthTokenBean pAuthToken, AssetType pAssetType)
	              throws OpenAPIException
	{
		validateAuthToken(pAuthToken);
		ISecUser user = getUser(pAuthToken);
		DBconnection lConn = null;
		try
		{
			lConn = getConnection(pAuthToken);
			validateCanEdit(lConn,user);
			// The transaction starts only after the permission check passes, so a denied user
			// never opens one.
			this.beginTransaction(lConn);
			long newID = assetTypeFactory.save(lConn,pAssetType);
			this.commit(lConn);
			// Reloads using the id returned by save, not the id carried by pAssetType, and does so
			// after commit so the result reflects the committed row.
			return assetTypeFactory.loadAssetType(lConn,newID);
		} 
		catch (FactoryValidationException fve)
		{
		    // Convert for OpenAPI
			throw new OpenAPIException(OAPIMessages.ERR_ASSET_TYPE_UPDATE, fve);
		}
		catch (Exception le)
		{
			DebugLog.getInstance().printStackTrace(le);
			throw new OpenAPIException(OAPIMessages.ERR_ASSET_TYPE_UPDATE, le);
		}
		finally
		{
			this.cleanupConnection(lConn);
		}
	}
	
	/**
	 * @param pAuthToken
	 * @param pId
	 * @throws OpenAPIException
	 */
	public void assetTypeDelete(AuthTokenBean pAuthToken, long pId)
         throws OpenAPIException
	{
		validateAuthToken(pAuthToken);
	    ISecUser user = getUser(pAuthToken);
		// Setup connection
		DBconnection lConn = null;
		try 
		{
			lConn = getConnection(pAuthToken);
			//Security.  
			validateCanEdit(lConn, user);
			this.beginTransaction(lConn);
			// Loads the stored type and saves it back with only the status changed, so all other
			// stored fields are kept as they are.
			AssetType lType = assetTypeFactory.get(lConn, pId);
			// deleting only marks the type as disabled
			lType.setActiveStatus(30);
			assetTypeFactory.save(lConn,lType);
			this.commit(lConn);
		}
		catch (Exception le)
		{
			DebugLog.getInstance().printStackTrace(le);
			throw new OpenAPIException(OAPIMessages.ERR_ASSET_TYPE_DELETE, le);
		}
		finally
		{
			this.cleanupConnection(lConn);

		}
	}
	
	/**
     * @param pAuthToken   authentication token
     * @param pCriteria    search criteria to find the object
     * @throws OpenAPIException
     */
	public AssetType[] assetTypeQuery(AuthTokenBean pAuthToken,
										AssetTypeCriteria pCriteria)
		   throws OpenAPIException
	{
		// Validate arguments
		validateAuthToken(pAuthToken);

		// Stays false unless a "filterDisabledTypes" term with the value "true" is present; once
		// set, a later term cannot reset it.
		boolean lFilterTypes = false;
		DBconnection lConn = null;
		try 
		{
			lConn = getConnection(pAuthToken);

			String name = null;
			String lArcheTypeID = null;
			String[] lUUIDs = null;

			// With null criteria, name and lArcheTypeID stay null and go to find as null. With
			// criteria present, missing values become "". For example, a criteria with name "Foo"
			// and no archetype passes "Foo" and "".
			if(pCriteria != null)
			{
				name = pCriteria.getNameCriteria();
				if(name == null)
				{
					name = "";
				}
				lArcheTypeID = pCriteria.getArcheTypeCriteria();
				if(lArcheTypeID == null)
				{
					lArcheTypeID = "";
				}
			}
			
			if(pCriteria != null)
			{
				if(pCriteria.getSearchTerms().length > 0)
				{
					SearchTerm[] lTerms = pCriteria.getSearchTerms();
					for(int i = 0; i < lTerms.length; i++)
					{
						SearchTerm lTerm = lTerms[i];
						// Keys and values are compared by calling equals on them. A term with a
						// null key, or a "filterDisabledTypes" term with a null value, throws
						// there, and the outer catch turns that into ERR_ASSET_TYPE_QUERY.
						if(lTerm.getKey().equals("filterDisabledTypes") && lTerm.getValue().equals("true"))
						{
							lFilterTypes = true;
						}
						// A later "uuid" term replaces an earlier one. A non-empty values array wins
						// over a single value. For example, values [] with value "x" gives
						// {"x"}.
						if(lTerm.getKey().equals("uuid") && (lTerm.getValue() != null || (lTerm.getValues() != null && lTerm.getValues().length > 0)))
						{
							if(lTerm.getValues() != null && lTerm.getValues().length > 0)
							{
								lUUIDs = lTerm.getValues();
							}
							else
							{
								if(lTerm.getValue() != null)
								{
									lUUIDs = new String[] { lTerm.getValue() };
								}
								
							}

						}
					}
				}
			}
			
			DebugLog.getInstance().log("AssetTypeSubsystem.AssetTypeQuery.Name: " + name);
			DebugLog.getInstance().log("AssetTypeSubsystem.AssetTypeQuery.ArcheTypeID: " + lArcheTypeID);
			// lUUIDs is null when no usable "uuid" term was given, so find receives no id
			// restriction in that case.
			List at = assetTypeFactory.find(lConn,name,lArcheTypeID, lFilterTypes,lUUIDs);
			DebugLog.getInstance().log("AssetTypeSubsystem.AssetTypeQuery.List: " + at);
			// Array is sized to the list, so toArray fills it in place and an empty result gives a
			// zero-length array, not null.
			AssetType[] assetTypes = new AssetType[at.size()];
			at.toArray(assetTypes);
			DebugLog.getInstance().log("AssetTypeSubsystem.AssetTypeQuery.AssetTypes: " + assetTypes);
			return assetTypes;
		}
		catch (Exception le)
		{
			// The message is logged separately before the stack trace, then wrapped as
			// ERR_ASSET_TYPE_QUERY.
			DebugLog.getInstance().log("AssetTypeSubsystem.AssetTypeQueryError: " + le.getMessage());
			DebugLog.getInstance().printStackTrace(le);
			throw new OpenAPIException(OAPIMessages.ERR_ASSET_TYPE_QUERY, le);
		}
		finally
		{
			this.cleanupConnection(lConn);

		}
	}
	
	/**
	 * @param pConn
	 * @param user
	 * @throws OpenAPIException
	 */
	private void validateCanEdit(DBconnection pConn,ISecUser user)
	throws OpenAPIException
	{
	
		// Shared edit gate for all mutating methods. Because callers invoke it inside their try
		// blocks, its OpenAPIException is normally caught and rewrapped with the caller's own
		// error message.
		if (CMEEChecker.canEditAssetTypes(pConn,user) == false)
		{
			throw new OpenAPIException(OAPIMessages.ERR_ASSET_TYPE_CANNOT_EDIT);
		}
	}
	
	/**
	 * @param pAuthToken 
	 * @param pId
	 * @return the schema of the asset type
	 * @throws OpenAPIException
	 */
	public String assetTypeSchemaRead (AuthTokenBean pAuthToken, long pId) throws OpenAPIException {
		String lSchema = null;
		AssetSchemaGenerator lAssetSchema = null;
		// Validate arguments
		validateAuthToken(pAuthToken);
		DBconnection lConn = null;
		try
		{
			lConn = getConnection(pAuthToken);
			// The schema is built for the given asset type id on the request's connection. Any
			// failure, including an unknown id raising an error inside the generator, is reported
			// as ERR_ASSET_TYPE_UNABLE_TO_RETRIEVE_SCHEMA.
			lAssetSchema = new AssetSchemaGenerator();
			if(lAssetSchema != null)
				lSchema = new AssetSchemaGenerator().getSchema(lConn,pId);
			
		}
		catch (Exception le)
		{
			DebugLog.getInstance().printStackTrace(le);
			throw new OpenAPIException(OAPIMessages.ERR_ASSET_TYPE_UNABLE_TO_RETRIEVE_SCHEMA, le);
		}
		finally
		{
			this.cleanupConnection(lConn);
		}
		// Returned after the finally block has released the connection; the value is whatever
		// getSchema produced.
		return lSchema;
	}
	
	/**
	 * @param pAuthTokenBean
	 * @param pAssetTypeId
	 * @return
	 * @throws OpenAPIException
	 */
	public TabTypeBean[] assetTypeTabsRead (AuthTokenBean pAuthTokenBean, long pAssetTypeId) throws OpenAPIException {
		TabTypeBean lTabTypeBeans[] = null;
		TabTypeBean lTabTypeBean = null;
		DBconnection lConn = null;
		DBcursorEx lCursor = null;
		String lSql = null;
		boolean lStatus = false;
		List lList = null;
		
		validateAuthToken(pAuthTokenBean);
		
		try {
			lList = new LinkedList();
			// Rows come ordered by sortorder, so the returned array is in display order. The asset
			// type id is bound as a parameter, not concatenated into the SQL.
			lSql = "select id, name, sortorder from registrarqueuetypes where assettypeid = ? order by sortorder";
			lConn = getConnection(pAuthTokenBean);
			lCursor = lConn.getNativeConnection().prepareCursor(lSql);
			lCursor.setLong(1,pAssetTypeId);
			// When doSelect reports false, the loop is skipped and the method returns an empty
			// array rather than failing.
			lStatus = lCursor.doSelect();
			while (lStatus && lCursor.fetch()) {
				lTabTypeBean = new TabTypeBean();
				lTabTypeBean.setId(lCursor.getLong("id"));
				lTabTypeBean.setName(lCursor.getString("name"));
				lTabTypeBean.setSortOrder(lCursor.getInt("sortorder"));
				lList.add(lTabTypeBean);
			}
		} catch (Exception e) {
			// Unlike the other methods, failures here are wrapped in LoggableException rather than
			// OpenAPIException with a message key.
			throw new LoggableException(e);
		} finally {
			// The cursor is released before the connection it was prepared on.
			if (lCursor != null) lCursor.cleanup();
			cleanupConnection(lConn);
		}
		// Converting the list with a zero-length TabTypeBean array yields an array of the right
		// runtime type and size.
		lTabTypeBeans = (TabTypeBean[])lList.toArray(new TabTypeBean[0]);
		return lTabTypeBeans;
	}
	
	
	/**
	 * Returns an array of all artifact rules for the specified asset type.
	 * 
	 * @param pAuthTokenBean
	 * @param pAssetTypeId
	 * @return
	 * @throws OpenAPIException
	 */
	public EntityArtifactRule[] assetTypeGetEntityArtifactRules(AuthTokenBean pAuthTokenBean,long pAssetTypeId) 
	throws OpenAPIException {
		validateAuthToken(pAuthTokenBean);
		DBconnection lConn = null;
		// Starts empty but is replaced by the type's own rule list, so the result is only as large
		// as that list.
		List<EntityArtifactRule> lList = new ArrayList<EntityArtifactRule>();
		try
		{
			lConn = getConnection(pAuthTokenBean);
			AssetType lType = assetTypeFactory.get(lConn,pAssetTypeId);
			lList = lType._getArtifactRules();
		}
		catch (Exception le)
		{
			DebugLog.getInstance().printStackTrace(le);
			throw new OpenAPIException(OAPIMessages.ERR_ASSET_TYPE_READ, le);
		}
		finally
		{
			this.cleanupConnection(lConn);
		}
		// Converted after the connection is released; the rules were already loaded with the type.
		return lList.toArray(new EntityArtifactRule[lList.size()]);
	}
	
	
}
