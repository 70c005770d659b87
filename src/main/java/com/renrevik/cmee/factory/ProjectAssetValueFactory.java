package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.EntityID;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetUsage;
import com.renrevik.cmee.entity.asset.AssetUsageType;
import com.renrevik.cmee.entity.extraction.Extraction;
import com.renrevik.cmee.entity.extraction.ProjectAssetValue;
import com.renrevik.cmee.entity.extraction.ProjectAssetValueSummary;
import com.renrevik.cmee.entity.extraction.ProjectAssetValueSummaryItem;
import com.renrevik.cmee.entity.survey.CMEESurveyTaken;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.survey.entity.Answer;
import com.renrevik.survey.entity.SurveyTaken;
import com.renrevik.survey.factory.SurveyTakenFactory;
import com.renrevik.util.Results;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds per-user ProjectAssetValue views from a project-asset extraction and its survey answers.
 * It also writes a lead's choice back and keeps the per-usage AssetUsage totals in step.
 */
public class ProjectAssetValueFactory {
	
	protected static ProjectAssetValueFactory instance = null;

	// Values used to differentiate between different extraction certified sources
	public static final String PREDICTED_SOURCE = "predicted" ;
	public static final String CONSUMER_SOURCE = "consumer" ;
	public static final String LEADER_SOURCE = "leader" ;
	
	public static final long UNSPECIFIED_USAGE_ID = 50004L;			// ID for Unspecified Usage in database
	
	static { 
		// Created once when the class loads; getInstance() returns this shared instance.
		instance = new ProjectAssetValueFactory();
	}

	public static ProjectAssetValueFactory getInstance() {
		return instance;
	}

	/**
	 * Returns an existing Project-Asset mapping for a particular user
	 * based on a project ID, asset ID, and user ID.
	 * 
	 * @param pConn
	 * @param projectID The ID of the project
	 * @param assetID The ID of the asset
	 * @param userID The key to identify the user
	 * @return A ProjectAssetValue object
	 */
	public ProjectAssetValue load(DBconnection pConn, long projectID, long assetID, long userID) {
		
		// Get Extraction based on ProjectID, AssetID and UserID
		Extraction extraction = ProjectFactory.getInstance().getExtraction(pConn, projectID, assetID, userID);
		
		// Create new object for returning to the UI
		ProjectAssetValue projectAssetValue = new ProjectAssetValue();
		
		// Read Survey

		// Find the ISecUser
		ISecUser user = extraction._getUserInfo(pConn);
		CMEESurveyTaken cmeeSurveyTaken = null;
		
		try {
			cmeeSurveyTaken = CMEESurveyTakenFactory.getInstance().getLatestCMEESurveyTaken( 
				user, new EntityID(extraction.getID(),"PROJECTSASSETS", "ID"), pConn);	
		} catch (Exception e) {
			// OK 
		}
		
		SurveyTaken surveyTaken = (cmeeSurveyTaken == null ) ? new SurveyTaken() : cmeeSurveyTaken.getSurveyTaken();

		// Get SurveyTaken based on the user and EntityID
		surveyTaken = readSurvey(pConn, extraction);

		// Read Answers
		Answer[] answers = readAnswers(pConn,surveyTaken);
		
		// Load properties for Asset Usage View
		projectAssetValue.setProjectID(projectID);
		projectAssetValue.setAssetID(assetID);
		projectAssetValue.setUserID(userID);
		projectAssetValue.setUserInfo(new RbacRegistrySecUserBean(extraction._getUserInfo(pConn)));
		projectAssetValue.setExtractionDate(extraction.getExtractionDate());
		projectAssetValue.setExtractionStatus(extraction.getStatus());
		
		// --------------- Asset Values ------------------
		// Predicted value:
		projectAssetValue.setPredictedValue(readPredictedValue(pConn, assetID));
      
		// Asset Value from Consumer Survey:
		projectAssetValue.setConsumerFoundValue(answers[0].getValue());
      
		// Asset Usage as specified by Consumer:
		if (answers.length == 3){
			// There are only 3 answers to the survey
			projectAssetValue.setConsumerUsage("-");
		} else {
			// The fourth answer's choice ID selects the consumer's usage type name.
			projectAssetValue.setConsumerUsage(readConsumerUsage(pConn,answers[3].getChoiceId()));
		}
      
		// Asset Value as interpreted by Consumer:
		projectAssetValue.setConsumerValue(readConsumerValue(answers));
      
		// Project Lead override usage:
		// This can be a bit tricky, if there are only 3 answers, then the user did not
		// answer the usage, so saveProjectAssetValue keeps the lead's usage on the 3rd answer;
		// without it the usage is unspecified
		if ( answers.length == 3 ){
			projectAssetValue.setProjectLeadUsage("".equals(answers[2].getOverrideValue()) ? readUnspecifiedConsumerUsage(pConn) : readConsumerUsage(pConn,Long.parseLong(answers[2].getOverrideValue())));
		} else  {
			// If the overrideValue is empty then get the unspecified value 
			// else get it based on the usages. 
			if ( "".equals(answers[3].getOverrideValue()) ){
				// Only an empty string counts as unset. Any other override text must parse as a
				// long, because saveProjectAssetValue stores the lead's usage as a survey choice
				// ID string, and that number is then used as the usage type key.
				projectAssetValue.setProjectLeadUsage(readUnspecifiedConsumerUsage(pConn));
			} else {
				projectAssetValue.setProjectLeadUsage(readConsumerUsage(pConn,Long.parseLong(answers[3].getOverrideValue())));
			}
		}
		
		// Project Lead override value:
		// If the overrideValue is empty then set the Project Lead value to 0 else read it
		if ( "".equals(answers[1].getOverrideValue()) ){
			projectAssetValue.setProjectLeadValue(0.0f);
		} else {
			// Save writes String.valueOf of a float, e.g. 12.5f becomes "12.5" and 0.0f becomes
			// "0.0". After one save this override is no longer empty, and it parses back to the
			// same float.
			projectAssetValue.setProjectLeadValue(Float.parseFloat(answers[1].getOverrideValue()));
		}
		
		// ---- Select state from extraction and conditionally chain method to view component
		// Certified asset source (fixed) = "predicted"
		if ( extraction.getCertifiedSource().equals(PREDICTED_SOURCE) ){
			// Each Select method changes the given object and returns it, so this reassignment
			// keeps the same instance.
			projectAssetValue = SelectPredictedValue(pConn, projectAssetValue);
		}
		// Certified asset source (fixed) = "consumer"
		if ( extraction.getCertifiedSource().equals(CONSUMER_SOURCE) ){
			projectAssetValue = SelectConsumerValue(projectAssetValue);
		}
		// Certified asset source (fixed) = "leader"
		if ( extraction.getCertifiedSource().equals(LEADER_SOURCE) ){
			projectAssetValue = SelectProjectLeadValue(projectAssetValue);
		}
      
		// Certified asset source (variable of extraction)
		projectAssetValue.setAssetValueSource(extraction.getCertifiedSource());     
	
		return projectAssetValue;
	}

	/**
	 * Returns the existing Project-Asset Values based on a project ID and an asset ID.
	 * 
	 * @param pConn
	 * @param projectID key to identify the project
	 * @param assetID key to identify the asset
	 * @return array of ProjectAssetValue objects
	 */
	public ProjectAssetValue[] load(DBconnection pConn, long projectID, long assetID) {
		
		// Get the existing extractions
		List extractionList = ProjectFactory.getInstance().getExtractionsByAsset(pConn, projectID, assetID,false);
		
		// Create array of ProjectAssetValue objects, based on the number of extractions
		ProjectAssetValue [] projectAssetValues = new ProjectAssetValue[extractionList.size()];
		
		for (int i =0; i<extractionList.size(); i++){
			Extraction extraction = (Extraction)extractionList.get(i);
			// Each element reloads its extraction by user ID and reads its survey. The array keeps
			// the order of the extraction list.
			projectAssetValues[i] = load( pConn, projectID, assetID, extraction.getUserID() );
		}
		
		return projectAssetValues;
	}

	/**
	 * Update the state of the extraction record, and update the survey
	 * 
	 * @param pConn the database connection
	 * @param projectAssetValue the ProjectAssetValue object to persist
	 * @return the given ProjectAssetValue object
	 */
	public ProjectAssetValue saveProjectAssetValue(DBconnection pConn, ProjectAssetValue projectAssetValue ) {
		// Read Extraction
		Extraction extraction = ProjectFactory.getInstance().getExtraction(pConn,
		projectAssetValue.getProjectID(),
		projectAssetValue.getAssetID(),
		projectAssetValue.getUserInfo().getID());
	
		// Update Extraction
		extraction.setCertifiedSource(projectAssetValue.getAssetValueSource());
		// The extraction is saved before the survey is read, and the survey is located by this
		// extraction's ID through the PROJECTSASSETS entity key.
		ProjectFactory.getInstance().saveExtraction(pConn, extraction);
	
		// Read Survey
		// Get SurveyTaken based on the user and EntityID
		SurveyTaken surveyTaken = readSurvey(pConn, extraction);

		// Read Answers with ID for read-write purpose
		Answer[] answers = readAnswers(pConn,surveyTaken);
	
		// Update Survey Answers 
		answers[1].setOverrideValue(String.valueOf(projectAssetValue.getProjectLeadValue()));
	
		// Again, need to keep in mind that answer array can have either 3 or 4 elements
		if ( answers.length == 3 ){
			// Only three answers to survey so update the 3rd 
			answers[2].setOverrideValue(readConsumerUsageID(pConn,projectAssetValue.getProjectLeadUsage()));
		} else {
			// Read and update the 4th survey answer
			answers[3].setOverrideValue(readConsumerUsageID(pConn,projectAssetValue.getProjectLeadUsage()));
		}
      
		// Update SurveyTaken with Answers
		surveyTaken.setAnswers(answers);
      
		// Save SurveyTaken
		SurveyTakenFactory.getInstance().saveSurveyTaken(pConn, surveyTaken);
		
		// Update overall Asset Usage
		updateAssetUsage(pConn, projectAssetValue.getProjectID(), projectAssetValue.getAssetID());
		
		return projectAssetValue;
	}
	
	/**
	 * Selects the predicted value and sets the asset value source to "predicted"
	 * 
	 * @param pConn
	 * @param projectAssetValue
	 * @return ProjectAssetValue object
	 */
   
	public ProjectAssetValue SelectPredictedValue( DBconnection pConn, ProjectAssetValue projectAssetValue ){
		// After each Select method exactly one of the three selected flags is true, and asset
		// value and usage come from the selected source.
		projectAssetValue.setPredictedValueSelected(true);
		projectAssetValue.setConsumerValueSelected(false);
		projectAssetValue.setProjectLeadValueSelected(false);
		// The predicted value has no usage of its own, so it is counted under the unspecified
		// usage.
		projectAssetValue.setAssetUsage(readUnspecifiedConsumerUsage(pConn));
		projectAssetValue.setAssetValue(projectAssetValue.getPredictedValue());	
		projectAssetValue.setAssetValueSource(PREDICTED_SOURCE);

		return projectAssetValue;
	}   

	/**
	 * Selects the consumer value and sets the asset value source to "consumer"
	 * 
	 * @param projectAssetValue
	 * @return ProjectAssetValue object
	 */   

	public ProjectAssetValue SelectConsumerValue( ProjectAssetValue projectAssetValue ){
		projectAssetValue.setPredictedValueSelected(false);
		projectAssetValue.setConsumerValueSelected(true);
		projectAssetValue.setProjectLeadValueSelected(false);
		projectAssetValue.setAssetUsage(projectAssetValue.getConsumerUsage());
		projectAssetValue.setAssetValue(projectAssetValue.getConsumerValue());	
		projectAssetValue.setAssetValueSource(CONSUMER_SOURCE);
		
		return projectAssetValue;
	}   


	/**
	 * Selects the project lead value and sets the asset value source to "leader"
	 * 
	 * @param projectAssetValue
	 * @return ProjectAssetValue object
	 */   

	public ProjectAssetValue SelectProjectLeadValue( ProjectAssetValue projectAssetValue ){
		projectAssetValue.setPredictedValueSelected(false);
		projectAssetValue.setConsumerValueSelected(false);
		projectAssetValue.setProjectLeadValueSelected(true);
		projectAssetValue.setAssetUsage(projectAssetValue.getProjectLeadUsage());
		projectAssetValue.setAssetValue(projectAssetValue.getProjectLeadValue());	
		projectAssetValue.setAssetValueSource(ProjectAssetValueFactory.LEADER_SOURCE);
		
		return projectAssetValue;
	}   

	// ---------------------- Asset Usage Views ---------------------------------

	public  ProjectAssetValueSummaryItem[] getSummaryItems(DBconnection pConn, long projectID, long assetID)  {
		// Get AssetUsages and AssetUsageTypes  
		List assetUsageList = null;
		List assetUsageTypeList = null;
		
		try {
			
			assetUsageList = AssetFactory.getInstance().assetUsageExists(pConn, assetID, projectID);
			assetUsageTypeList =  AssetFactory.getInstance().loadAssetUsageTypes(pConn);
		} catch ( Exception e) {
			
			DebugLog.getInstance().printStackTrace(e);
		}
		 
		//	Create array of ProjectAssetValueSummaryItem objects based on the # of AssetUsages
		ProjectAssetValueSummaryItem[] summaryItems = new ProjectAssetValueSummaryItem[assetUsageList.size()];
		
		for (int i = 0; i < assetUsageList.size() ; i++) {
			AssetUsage assetUsage = (AssetUsage)assetUsageList.get(i);
			summaryItems[i] = new ProjectAssetValueSummaryItem();
			summaryItems[i].setAssetID(assetUsage.getAssetID());		// Set Asset ID
			summaryItems[i].setProjectID(assetUsage.getProjectID());		// Set Project ID
			summaryItems[i].setAssetUsageTypeID(assetUsage.getAssetUsageTypeID());	
			// The item name comes from the usage type whose ID matches. If several match, the last
			// one wins; if none does, the name stays as the item was constructed.
			for (int j = 0; j < assetUsageTypeList.size() ; j++) {
				AssetUsageType assetUsageType = (AssetUsageType)assetUsageTypeList.get(j);
				if ( assetUsageType.getID() == assetUsage.getAssetUsageTypeID() ){
					summaryItems[i].setItemName(assetUsageType.getName());
				}
			}
			summaryItems[i].setItemValue(assetUsage.getUsageValue());			// Set value
			summaryItems[i].setItemQuantity(assetUsage.getQuantity());			// Set quantity
		}

		return summaryItems;
	}
   
	public  ProjectAssetValueSummary loadSummary(DBconnection pConn, long projectID, long assetID) {
		// Create new ProjectAssetValueSummary object
		ProjectAssetValueSummary projectAssetSummary = new ProjectAssetValueSummary();
		
		// Populate ProjectAssetValueSummaryItems
		ProjectAssetValueSummaryItem[] summaryItems = getSummaryItems(pConn, projectID,assetID);
      
		// Calculate totals
		float summaryTotal = 0;
		long  quantityTotal = 0;

		projectAssetSummary.setProjectID(projectID);
		projectAssetSummary.setAssetID(assetID);
		projectAssetSummary.setSummaryItems(summaryItems);
		
		for (int i = 0; i < summaryItems.length ; i++) {
			// Totals sum every item, e.g. values 10.0 and 2.5 with quantities 1 and 3 give 12.5
			// and 4.
			summaryTotal +=  summaryItems[i].getItemValue();
			quantityTotal += summaryItems[i].getItemQuantity();
		}
		projectAssetSummary.setTotalValue(summaryTotal);
		projectAssetSummary.setTotalQuantity(quantityTotal);

		return projectAssetSummary;
	}

	/**
	 * Validate to see if the given object is a valid <code>ProjectAssetValue</code> object
	 *
	 * @param pConn
	 * @param pObjectToValidate
	 * @param pStrict
	 * @return the validation results
	 */
	public Results validate(DBconnection pConn, Object pObjectToValidate, boolean pStrict) {
		Results lResults = new Results();
		DBcursorEx cursor = null;
      
		// Errors are collected in Results rather than thrown. Any exception below, including one
		// from the cast, is logged and added as another error.
		try {
			// Make sure this is a ProjectAssetValue object
			if (! (pObjectToValidate instanceof ProjectAssetValue)) {
				lResults.addError("Object", "Not instance of ProjectAssetValue");
			}
			ProjectAssetValue projectAssetValue = (ProjectAssetValue) pObjectToValidate;

			String lSql = null;
			// Try and find the PROJECTSASSETS record
			cursor = pConn.getNewCursor();
			// The record is identified by project, asset and the user who added it; cursor.format
			// renders each number for the SQL text.
			lSql = "SELECT ID FROM PROJECTSASSETS " +
			   "WHERE PROJECTID=" + cursor.format(projectAssetValue.getProjectID()) +
			   " AND ASSETID=" + cursor.format(projectAssetValue.getAssetID()) +
			   " AND ADDEDBYUSERID=" + cursor.format(projectAssetValue.getUserID());
			
			if (! cursor.selectOne(lSql)){
				lResults.addError("ProjectAssetValue", "The ProjectAssetValue does not exist"); 
			}
		} catch (Exception e) {
			DebugLog.getInstance().printStackTrace(e);
			lResults.addError("ProjectAssetValueFactory", "ProjectAssetValueFactory.validate() threw an exception: " + e.getMessage());
		} finally {
			// The cursor is released on every path, including after an exception.
			if (cursor != null) {
				cursor.cleanup();
				cursor = null;
			}
		}
		
		return lResults;
	}
   
	// --------------------------------- Private --------------------------------
	
	/*
	 * Returns the extractions associated with the project-asset.
	 */
	private Extraction[] readExtractions(DBconnection pConn, long projectID, long assetID){
			// Get the existing extractions
			List extractionList= ProjectFactory.getInstance().getExtractionsByAsset(pConn, projectID, assetID,false);
		
			// Create array of Extraction objects, based on the number of extractions
			Extraction [] extractions = new Extraction[extractionList.size()];
		
			for (int i =0; i<extractionList.size(); i++){
				extractions[i] = (Extraction)extractionList.get(i);
			}
			
			return extractions;
	}
	
	/*
	 * Returns the predicted value of specified AssetID from database.
	 */
	private float readPredictedValue(DBconnection pConn, long assetID) {
		String predictedValue = null;
		try {
			 Asset asset = AssetFactory.getInstance().get(pConn, assetID);

			// A missing attribute leaves predictedValue null, and an empty one becomes "0"; both
			// give 0.0f, and "40" gives 40.0f. The parse runs outside the try, so non-numeric text
			// throws NumberFormatException to the caller.
			if(asset.getCustomDataString("development-hours")!=null)

				predictedValue = (asset.getCustomDataString("development-hours").length() > 0)
											?		asset.getCustomDataString("development-hours") : "0";  
		}
		catch(Exception exception){
			DebugLog.getInstance().printStackTrace(exception);
		}
		     
		// No development hours means no predicted value
		return (predictedValue == null) ? 0.0f : Float.parseFloat(predictedValue);
	}
	/*
	 * Returns the survey based on the user and the Extraction. If there is no
	 * survey in the system the first time user enters it then need to return
	 * a default Survey in memory only
	 */
	private SurveyTaken readSurvey(DBconnection pConn, Extraction extraction){
		
		ISecUser user = extraction._getUserInfo(pConn);
		CMEESurveyTaken cmeeSurveyTaken = null;
		SurveyTaken surveyTaken = null;
		
		try {
			cmeeSurveyTaken = CMEESurveyTakenFactory.getInstance().getLatestCMEESurveyTaken( 
				user, new EntityID(extraction.getID(),"PROJECTSASSETS", "ID"), pConn);
			// When the user has no stored survey, a new SurveyTaken is returned in memory only. If
			// the lookup throws, the error is logged and null is returned.
			surveyTaken = (cmeeSurveyTaken == null ) ? new SurveyTaken() : cmeeSurveyTaken.getSurveyTaken();
		} catch (Exception e) {
			DebugLog.getInstance().printStackTrace(e);
		}
		
		return surveyTaken;
	}

	/*
	 * Read the information from data base
	 */
	private Answer[] readAnswers(DBconnection pConn, SurveyTaken surveyTaken){
		// Get the answers
     
		return SurveyTakenFactory.getInstance().getAnswers(pConn,surveyTaken);
	}
     
	/*
	 * Return consumer value, which is the difference between
	 * consumer value and consumer derived value
	 */
	private long readConsumerValue(Answer[] answers){
		if (answers[1].getValue().equals("-") ){
			return 0;
		} else {
			// Consumer value is answer two minus answer three, both parsed as longs, e.g. "100"
			// and "30" give 70. A "-" in answer two means no value and yields 0 without reading
			// answer three; a "-" in answer three takes nothing off.
			return (Long.parseLong(answers[1].getValue())-(answers[2].getValue().equals("-") ? 0 : Long.parseLong(answers[2].getValue())));
		}
	}
	
	/*
	 * Returns the corresponding usage based on the user selected value
	 * in the Adopt Asset Survey variable surveyChoiceID 
	 */
	
	private String readConsumerUsage(DBconnection pConn, long surveyChoiceID){
		AssetUsageType usageType = null;
		
		try {
			// The survey choice ID is passed as the key for loadAssetUsageType.
			usageType = AssetFactory.getInstance().loadAssetUsageType(pConn,surveyChoiceID);
		} catch (Exception e) {
			DebugLog.getInstance().printStackTrace(e);
		}
		
		return usageType.getName();
	}
   
	/*
	 * Retrieves the "unspecified" usage type from the database
	 * and returns its name.
	 */
	private String readUnspecifiedConsumerUsage(DBconnection pConn){
		List typeList = new ArrayList();
		AssetUsageType usageType = null;

		try {
			typeList = AssetFactory.getInstance().loadAssetUsageTypes(pConn);

			// The loop stops on the usage type whose ID equals UNSPECIFIED_USAGE_ID. If none
			// matches, usageType is left at the last type in the list and that name is returned.
			for(int i=0;i<typeList.size();i++) {
				usageType = (AssetUsageType)typeList.get(i);
				if (usageType.getID() == UNSPECIFIED_USAGE_ID){
					break;
				}
			}
		} catch (Exception e ) {
			DebugLog.getInstance().printStackTrace(e);
		}
			   
		return usageType.getName();
	}
   
	/*
	 * Returns the survey choice ID of the usage type with the given name
	 */
	private String readConsumerUsageID(DBconnection pConn, String usage ){
		List typeList = new ArrayList();
		AssetUsageType usageType = null;
		
		try {
			typeList = AssetFactory.getInstance().loadAssetUsageTypes(pConn);
			
			// This matches by exact name. If no name matches, the last type in the list is used.
			for (int i=0; i<typeList.size();i++){
				usageType = (AssetUsageType)typeList.get(i);
				if (usageType.getName().equals(usage)){
					break;
				}
			}
		} catch(Exception e){
			DebugLog.getInstance().printStackTrace(e);  
		}
		
		// Returns the survey choice ID as text, the form that load() parses back from the override
		// value.
		return String.valueOf(usageType.getSurveyChoiceID());
	}
	
	/*
	 * This method updates the Asset Usage for this Asset in this Project.
	 */
	private void updateAssetUsage(DBconnection pConn, long projectID, long assetID ){
		
		// Get all values for specified asset-project
		ProjectAssetValue [] projectAssetValues = load(pConn, projectID, assetID);
		
		ProjectAssetValueSummaryItem[] summaryItems = getSummaryItems(pConn, projectID, assetID);
		
		// Zero out all values
		for (int i =0; i< summaryItems.length; i++){
			summaryItems[i].setItemValue(0.0f);
			summaryItems[i].setItemQuantity(0);
		}
	
		for (int i = 0; i<projectAssetValues.length; i++){
			//get asset usage
			projectAssetValues[i].getAssetUsage();
			for (int j = 0; j<summaryItems.length; j++){
				// Values are matched to summary items by usage name, not by ID. A value whose
				// usage has no AssetUsage row for this project and asset adds nothing. Quantity
				// counts extractions, and value sums their asset values.
				if (summaryItems[j].getItemName().equals(projectAssetValues[i].getAssetUsage())){
					summaryItems[j].setItemValue(summaryItems[j].getItemValue()
												 + projectAssetValues[i].getAssetValue());
					summaryItems[j].setItemQuantity(summaryItems[j].getItemQuantity() + 1);			
				}
			 }
		}
		try {
			// Get existing AssetUsages
			List assetUsageList  = AssetFactory.getInstance().assetUsageExists( pConn, assetID, projectID );
		
			for (int i = 0; i < summaryItems.length; i++){
				for (int j = 0; j < assetUsageList.size(); j++){
					AssetUsage assetUsage = (AssetUsage)assetUsageList.get(j);
					// Each summary item came from this same list of AssetUsage rows, so rows are
					// matched back by usage type ID and saved one by one.
					if (summaryItems[i].getAssetUsageTypeID() == assetUsage.getAssetUsageTypeID()) {
					assetUsage.setUsageValue(summaryItems[i].getItemValue());
					assetUsage.setQuantity(summaryItems[i].getItemQuantity());
					AssetFactory.getInstance().saveAssetUsage(pConn, assetUsage);
					}
				}
			}
		} catch (Exception e) {
			DebugLog.getInstance().printStackTrace(e);
		}
	 }
}
