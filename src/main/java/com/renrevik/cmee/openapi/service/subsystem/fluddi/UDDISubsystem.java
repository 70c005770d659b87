package com.renrevik.cmee.openapi.service.subsystem.fluddi;

import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.AssetSearch;
import com.renrevik.cmee.factory.SearchItem;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.openapi.service.subsystem.AuthenticationSubsystem;
import com.renrevik.cmee.openapi.service.subsystem.SubsystemBase;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.crypto.StringCryptography;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.entity.BaseEntity;
import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.geneva.query.terms.SearchTerm;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks up UDDI entities, which are stored as assets. This is
 * a shared instance class.
 */
public class UDDISubsystem extends SubsystemBase {

		// Factories
		AssetFactory                   assetFactory                  = null;
	
		// Instance
		protected static UDDISubsystem    mInstance                     = null;
	
		/*****************************************************************
		* Public Constants
		******************************************************************/
		public static final String CUSTOM_DATA_SERVICE_KEY  = "uddi-data/service/servicekey";
		/**
		 * Both keys are matched as a custom-data path after "/custom-data/", e.g.
		 * "/custom-data/uddi-data/business/businesskey".
		 */
		public static final String CUSTOM_DATA_BUSINESS_KEY = "uddi-data/business/businesskey";
	

	
		/**
			* Returns the shared instance, creating it on first use.
			**/
		public static synchronized UDDISubsystem getInstance() {
				if ( mInstance == null ) {
						mInstance = new UDDISubsystem();
				}
				return mInstance;
		}
	
		/**
			* Private Constructor - client's must use <CODE>UDDISubsystem.getInstance()</CODE>
			**/
		private UDDISubsystem() {
				// The factory is fetched once here, so every call on the shared instance uses this
				// same factory.
				assetFactory = AssetFactory.getInstance();
		}
	
		/**
			* This method retrieves a list of entities given the auth token, a criteria (where search), and
			* the entity type. The search criteria fields must be properly qualified.
			* @param pAuthTokenInfo ID of the user's authenticated session.
			* @param pCriteria The where search criteria give the details of the query.
			* @param pEntityTypeID The archetype ID the entities must have.
			* @return the list of entities that match the criteria. Each entity is represented by an Asset.
			* @throws OpenAPIException thrown if errors are encountered.
			*/
		public List findEntity( String pAuthTokenInfo, SearchTermGroup pCriteria,
														String pEntityTypeID ) throws OpenAPIException {
				AuthTokenBean         lAuthToken = null;
				List                  lSearchItems	 = new ArrayList();
				DBconnection                    lConn  = null;
        
				try {
						lConn = new DBconnection();
					
						// -- resolve the auth token
						lAuthToken = getAuthToken(pAuthTokenInfo);
          
						// -- run the query
						// default to not retired, deleted or purged
						// -- if asset in-progress isn't enabled yet, only allow registered assets
						pCriteria.addSearchTerm( "archetypeid", pEntityTypeID, "eq" );
						// The archetype term above and the terms below are added to the caller's
						// group itself, so a group reused across calls gathers duplicate terms.
						// Without a caller term whose key contains "regfield:status", only status
						// IDs below RETIRED are kept.
						if ( ! hasStatusSearch( pCriteria ) ) {
								pCriteria.addSearchTerm( "status", String.valueOf( ActiveStatus.RETIRED.getID() ), "lt" );
						}
						// In-progress assets show only when both settings are true. Otherwise
						// "registered = true" is added, unless the caller already has a term whose
						// key contains "registrationstatus".
						boolean aip_visible = SettingsBroker.getInstance().getBooleanSetting("cmee.asset.in-progress.visible")
			          		&& SettingsBroker.getInstance().getBooleanSetting("cmee.asset.in-progress");
						if ( ! aip_visible ) {
							if ( ! hasRegistrationSearch( pCriteria ) ) {
									pCriteria.addSearchTerm("registered",
																                  "true", "eq");
							}
						}
						// Each value of each term becomes its own SearchItem with the group's
						// qualifier, so a term with three values yields three items and a term
						// with no values yields none.
						for (int i = 0; i < pCriteria.getSearchTerms().length; i++) {
								SearchTerm st = pCriteria.getSearchTerms()[i];
            
								//
								// String Key
								//
								for ( int j = 0; j < st.getValues().length; j++ ) {
										SearchItem  si = new SearchItem( st.getKey(),
										st.getOperator(),
										st.getValues()[j], pCriteria.getQualifier() );
										lSearchItems.add(si);
								}
						}    
          
						// Only one level of nested groups is flattened, and each nested value
						// takes its own group's qualifier. Groups nested deeper are not read.
						if (pCriteria.getSearchTermGroups() != null) {
								for ( int i = 0; i < pCriteria.getSearchTermGroups().length; i++) {
										SearchTermGroup  lGroup = pCriteria.getSearchTermGroups()[i];
                
										for (int j = 0; j < lGroup.getSearchTerms().length; j++) {
												SearchTerm  st = lGroup.getSearchTerms()[j];                                          
												//
												// String Key
												//
												for ( int x = 0; x < st.getValues().length; x++ ) {
														SearchItem  si = new SearchItem( st.getKey(), st.getOperator(), st.getValues()[x], lGroup.getQualifier() );
														lSearchItems.add(si);
												}
										}
								}
						}
          
						return new AssetSearch().assetSearch(lConn, lSearchItems, lAuthToken._getUserID(), false);          
      
				} catch (Exception e) {
						// Every failure, including an OpenAPIException 1001 from resolving the
						// token, leaves here as OpenAPIException 7015.
						DebugLog.getInstance().printStackTrace(e);
						throw new OpenAPIException(OAPIMessages.ERR_ASSET_QUERY, e);
				} finally {
						// Runs on both return and throw, so the connection is released whether or
						// not the search succeeds.
						if (lConn != null) {
								lConn.cleanup();
						}
				}
		}
  

		/**
			* This method retrieves an entity given the the entity ID. The ID is
			* the unique identifier for the entity being retrieved.
			* @param pID numeric ID of the asset to retrieve.
			* @return the entity as an Asset.
			* @throws OpenAPIException thrown if errors are encountered.
			*/
		public Asset getEntity( String pID ) throws OpenAPIException {
				Asset       lAsset = new Asset();
				DBconnection  lConn  = null;
        
				try {
           
						lConn = new DBconnection();
						// pID must parse as a long; non-numeric input raises
						// NumberFormatException, which becomes OpenAPIException 7015.
						lAsset = assetFactory.get(lConn, Long.parseLong( pID ) );
           
				} catch (Exception e) {
						DebugLog.getInstance().printStackTrace(e);
						throw new OpenAPIException(OAPIMessages.ERR_ASSET_QUERY, e);
				} finally {
						if (lConn != null) {
								lConn.cleanup();
						}
				}
				return lAsset;
		}
  
		/**
		 * Returns one BaseEntity per key, in key order, carrying only the created and modified
		 * dates. Every key must be a String. A key that can't be parsed or loaded is printed and
		 * still yields an entry built from a new Asset. An SQLException is printed and thrown
		 * as OpenAPIException 7015.
		 */
		public BaseEntity[] getEntityByKey( List pKeyList) throws OpenAPIException {
				List lEntities = new ArrayList();
				DBconnection lConn = null;
					try {
						lConn = new DBconnection();
						for(int i=0; i< pKeyList.size(); i++){
							BaseEntity lBaseEntity = new BaseEntity();
							String lKey = (String)pKeyList.get(i);
							Asset lAsset = new Asset();
							try{
							  lAsset = AssetFactory.getInstance().get( lConn ,Long.parseLong(lKey) );	
							}catch(Exception e){
									e.printStackTrace();
							}
							lBaseEntity.setCreatedDate(lAsset.getCreatedDate());
							lBaseEntity.setModifiedDate(lAsset.getUpdatedDate());
							lEntities.add(lBaseEntity);
						}//for
					}catch (SQLException sqle) {				
						 sqle.printStackTrace();	
						 throw new OpenAPIException(OAPIMessages.ERR_ASSET_QUERY, sqle);
					}finally {
							if (lConn != null) {
									lConn.cleanup();
							}
					}
				return (BaseEntity[]) lEntities.toArray( new BaseEntity[0] );
		}


		/**
		 * Looks up the asset whose business-key custom data equals pID.
		 */
		public Asset getBusinessEntity(String pID) throws OpenAPIException {
				return getEntityV2(pID, CUSTOM_DATA_BUSINESS_KEY);
		}
		/**
		 * Looks up the asset whose service-key custom data equals pID.
		 */
		public Asset getServiceEntity(String pID) throws OpenAPIException {
				return getEntityV2(pID, CUSTOM_DATA_SERVICE_KEY);
		}
	
  
		public Asset getEntityV2( String pID, String pEntityString ) throws OpenAPIException {
				Asset       lAsset = new Asset();
				DBconnection  lConn  = null;
        
				try {
						lConn = new DBconnection("UDDISubsystem.getEntityV2");
						SearchItem   si = null;
						List       lSearchItems =  new ArrayList();
            
						si = new SearchItem("/custom-data/" + pEntityString,"eq", pID);
						lSearchItems.add(si);
            
						SecUser lUser = null;
						if ( lUser != null ) {
								List lList = new AssetSearch().assetSearch(lConn, lSearchItems, lUser.getID(), false );
								// Only the first match is used; with none, the new Asset created
								// above is returned.
								if ( lList.size() > 0 ) {
										lAsset = ( Asset ) lList.get( 0 );
								}
						}
           
				} catch (Exception e) {
						DebugLog.getInstance().printStackTrace(e);
						throw new OpenAPIException(OAPIMessages.ERR_ASSET_QUERY, e);
				} finally {
						if (lConn != null) {
								lConn.cleanup();
						}
				}
				return lAsset;
		}
  
  
		public AuthTokenBean getAuthToken(String pAuthTokenString) throws OpenAPIException {
				AuthTokenBean  lAuthToken = null;
				DBconnection     lConn 	= null;				
  
				try{
						lConn = new DBconnection("UDDISubsystem.getAuthToken");	  
						// A non-empty token string is wrapped as is; any failure here surfaces as
						// OpenAPIException 1001.
						if (pAuthTokenString != null && pAuthTokenString.length()>0){
								lAuthToken = new AuthTokenBean(pAuthTokenString);
						}else{
								SecUser lUser = null;	  		
								StringCryptography lCrypto = new StringCryptography();
								String     lPassword = null;
								lAuthToken = AuthenticationSubsystem.getInstance().authTokenCreateWithLicense( lUser.getUserName(), lPassword, "valid");
						}
				}catch(Exception ex){
						throw new OpenAPIException( OAPIMessages.ERR_AUTH_UNABLE_TO_RETRIEVE_USER , ex);    
				}finally {
						if (lConn != null) {
								lConn.cleanup();
						}
				}	
				return lAuthToken; 
		}

		/**
		 * A key counts if it contains "registrationstatus" anywhere. The test sits inside the
		 * value loop, so a term with no values is never counted.
		 */
		private boolean hasRegistrationSearch( SearchTermGroup pGroup ) {
	      boolean lHasRegistration = false;
			  //
			  // Base Search Items
			  //
				for (int i = 0; i < pGroup.getSearchTerms().length; i++) {	
							SearchTerm st = pGroup.getSearchTerms()[i];				
							//
							// String Key
							//
							for ( int j = 0; j < st.getValues().length; j++ ) {
							    if ( st.getKey().indexOf( "registrationstatus" ) >= 0 ) {
								      lHasRegistration = true;
							    }
							}
				}
				
				return lHasRegistration;
		}

		/**
		 * A key counts if it contains "regfield:status" anywhere; null keys and terms with no
		 * values are skipped.
		 */
		private boolean hasStatusSearch( SearchTermGroup pGroup ) {
				//
				// Base Search Items
				//
				for (int i = 0; i < pGroup.getSearchTerms().length; i++) {	
						SearchTerm st = pGroup.getSearchTerms()[i];				
						//
						// String Key
						//
						for ( int j = 0; j < st.getValues().length; j++ ) {
								if ( ( st.getKey() != null ) && ( st.getKey().indexOf( "regfield:status" ) >= 0 ) ) {
										return true;
								}
						}
				}
				
				return false;
		}
	
}
