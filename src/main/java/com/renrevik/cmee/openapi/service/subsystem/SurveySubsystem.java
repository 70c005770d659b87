/*
 * Exposes survey operations to the open API through one shared instance: reading the user's latest
 * survey taken for an extraction, reading the default survey's questions, and saving a survey
 * taken. Each public method opens a connection from the auth token, validates the token, then
 * checks through AssetChecker that the user may view assets, and only then does its work.
 * OpenAPIException passes through unchanged, any other exception is logged and wrapped as
 * ERR_UNKNOWN, and the finally block hands the connection to cleanupConnection on every path. The
 * three factories are fetched once in the constructor and shared by all calls.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.entity.EntityID;
import com.renrevik.cmee.entity.extraction.Extraction;
import com.renrevik.cmee.entity.survey.CMEESurveyTaken;
import com.renrevik.cmee.factory.CMEESurveyTakenFactory;
import com.renrevik.cmee.factory.ExtractionFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.rbac.AssetChecker;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.survey.entity.Answer;
import com.renrevik.survey.entity.Question;
import com.renrevik.survey.entity.SurveyTaken;
import com.renrevik.survey.factory.SurveyFactory;
import com.renrevik.survey.factory.SurveyTakenFactory;
import com.renrevik.util.Results;

import java.util.Date;

public class SurveySubsystem extends SubsystemBase {

	SurveyTakenFactory	surveyTakenFactory = null;
	SurveyFactory		surveyFactory = null;
	ExtractionFactory	extractionFactory = null;
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static SurveySubsystem	mInstance=null;
	/**
	 * Survey used both for reading questions and for the survey attached on update, so callers
	 * never choose a survey.
	 */
	public static final long DEFAULTSURVEYID = 100;
	
	/**
	 * Synchronized so two threads making the first call at once cannot build two instances.
	 */
	public static synchronized SurveySubsystem getInstance() {
        if(mInstance==null)
            mInstance = new SurveySubsystem();
        return mInstance;
	}
	
	private SurveySubsystem() {
		surveyTakenFactory = SurveyTakenFactory.getInstance();
		surveyFactory = SurveyFactory.getInstance();
		extractionFactory = ExtractionFactory.getInstance();
	}
	
	/**
	 * Returns the user from the token when AssetChecker grants view rights, so callers can use it
	 * for ownership lookups; otherwise logs and throws ERR_USER_NO_PERMISSION.
	 */
	private ISecUser validateAuthorization(DBconnection pConn,
			AuthTokenBean pAuthToken)
        throws OpenAPIException
    {
		// throw an exception if the user is not allowed to view assets
		if (!AssetChecker.getInstance().canView(pConn, getSecUser(pAuthToken))) {
			// throw Permission denied exception
			OpenAPIException e = new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
			DebugLog.getInstance().printStackTrace(e);
			throw e;
		}
		return getSecUser(pAuthToken);
	}

	/**
	 * display the latest survey results of the user for the given extraction (read from the CMEESurveyTaken table)
	 * a check is done to confirm that the user has permission to view the CMEESurveyTaken
	 */
	public SurveyTaken surveyTakenRead(AuthTokenBean pAuthToken, Extraction pExtraction)
		throws OpenAPIException 
	{

		DBconnection        lConn = null;
		ISecUser			user = null;
		
		try
		{
			// Taken before any validation so the finally block can release it even when validation
			// fails; if this call throws, lConn is still null when passed to cleanupConnection.
			lConn = this.getConnection(pAuthToken);
			
			try {
				// validate the Auth Token
				this.validateAuthToken(pAuthToken);
	        } catch (OpenAPIException e) {
	            DebugLog.getInstance().printStackTrace(e);
	            throw e;
	        }
	        
			try {
				user = validateAuthorization(lConn, pAuthToken);
	        } catch (OpenAPIException e) {
	            DebugLog.getInstance().printStackTrace(e);
	            throw e;
	        }

			// validate Extraction
			Results lVResults = extractionFactory.validate(lConn, pExtraction, false);
			
			// A failed extraction validation is reported as ERR_EXTRACTION_DOES_NOT_EXIST whatever
			// the reason in the Results.
			if (lVResults.isSuccess()) 
			{
				// The extraction's ID is wrapped as an EntityID on PROJECTSASSETS.ID, and only the
				// user's own latest record for it is looked up.
				CMEESurveyTaken cmeeSurveyTaken = CMEESurveyTakenFactory.getInstance().getLatestCMEESurveyTaken(user, new EntityID(pExtraction.getID(), "PROJECTSASSETS", "ID"), lConn);
				SurveyTaken surveyTaken=null;
								
				// With no record yet, an empty SurveyTaken is returned instead of null, so callers
				// always get an object.
				if (cmeeSurveyTaken == null)
					surveyTaken = new SurveyTaken();
				else
					surveyTaken = cmeeSurveyTaken.getSurveyTaken(); 

				return surveyTaken;
			}
			else 
			{
				throw new OpenAPIException(OAPIMessages.ERR_EXTRACTION_DOES_NOT_EXIST);				
			}
		} 
        catch (OpenAPIException e) 
		{
            // Rethrown here so the generic catch below does not rewrap it as ERR_UNKNOWN.
            throw e;
        } 
        catch (Exception e) 
		{
            DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);

            throw lExc;
        } finally {
            this.cleanupConnection(lConn);
        }		
	}

	/**
	 * read the questions associated with a survey
	 */
	public Question[] surveyReadQuestions(AuthTokenBean pAuthToken)
		throws OpenAPIException 
	{

		// The token only gates access; the questions returned are always those of DEFAULTSURVEYID.
		DBconnection        lConn = null;
		
		try
		{
			lConn = this.getConnection(pAuthToken);
			
			// validate the Auth Token
			ISecUser user = null;
	        try {
	            this.validateAuthToken(pAuthToken);
	        } catch (OpenAPIException e) {
	            DebugLog.getInstance().printStackTrace(e);
	            throw e;
	        }
	        
	        try {
				user = validateAuthorization(lConn, pAuthToken);
	        } catch (OpenAPIException e) {
	            DebugLog.getInstance().printStackTrace(e);
	            throw e;
	        }

			// for now the Default Survey ID is used. 
			return surveyFactory.getQuestions(lConn, DEFAULTSURVEYID); 

		} 
        catch (OpenAPIException e) 
		{
            throw e;
        } 
        catch (Exception e) 
		{
            DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);

            throw lExc;
        } finally {
            this.cleanupConnection(lConn);
        }
	}

	/**
	 * update a surveyTaken
	 */
	public SurveyTaken surveyTakenUpdate(AuthTokenBean pAuthToken, SurveyTaken pSurveyTaken)
		throws OpenAPIException 
	{
		DBconnection        lConn = null;
		
		try
		{
			lConn = this.getConnection(pAuthToken);
			
			// validate the Auth Token
			ISecUser user = null;
	        try {
	            this.validateAuthToken(pAuthToken);
	        } catch (OpenAPIException e) {
	            DebugLog.getInstance().printStackTrace(e);
	            throw e;
	        }
	        
	        try {
				user = validateAuthorization(lConn, pAuthToken);
	        } catch (OpenAPIException e) {
	            DebugLog.getInstance().printStackTrace(e);
	            throw e;
	        }
			
			// A null survey taken is rejected before any lookup, with
			// ERR_SURVEYTAKEN_DOES_NOT_EXIST.
			if (pSurveyTaken == null)
			{
				throw new OpenAPIException(OAPIMessages.ERR_SURVEYTAKEN_DOES_NOT_EXIST);
			}
			else
			{
				// Whatever survey the client sent is replaced by the default survey. An ID of 0
				// marks a new record, so only new records get the current time; existing ones keep
				// theirs.
				pSurveyTaken.setSurvey(surveyFactory.getSurvey(lConn, DEFAULTSURVEYID));
				
				// set the taken time for a new survey taken
				if (pSurveyTaken.getId() == 0)
					pSurveyTaken.setTakenTime(new Date());
			}
			
			
			// confirm that the surveyTaken exists in cmee
			CMEESurveyTaken[] cmeeSurveyTaken = CMEESurveyTakenFactory.getInstance().getCMEESurveyTakens(user.getID(),lConn);
			// A user with no records may only create a new survey taken (ID 0); any nonzero ID is
			// refused.
			if (cmeeSurveyTaken.length == 0 && pSurveyTaken.getId() != 0)
			{
				throw new OpenAPIException(OAPIMessages.ERR_SURVEYTAKEN_USER_DOES_NOT_HAVE_PERM);
			}
			// A nonzero ID must match one of the user's records; reaching the last record without a
			// match throws 3011.
			for (int i = 0; i < cmeeSurveyTaken.length; i++) {
				// Example: the user owns records 5 and 9. A request for 9 misses at i=0, which is
				// not the last index, then matches at i=1 and breaks. A request for 7 misses at
				// i=1, the last index, and throws. A request with ID 0 never throws here.
				if (cmeeSurveyTaken[i].getSurveyTaken().getId() == pSurveyTaken.getId()) {
					break;
				}
				if (i == cmeeSurveyTaken.length-1 && pSurveyTaken.getId() != 0)
				{
					throw new OpenAPIException(OAPIMessages.ERR_SURVEYTAKEN_USER_DOES_NOT_HAVE_PERM);					
				}
			}
			
			// confirm that all of the answers value have been set
			Answer[] answers = pSurveyTaken.getAnswers();
			// Every answer needs a non-empty value and a nonzero question ID; the first failure
			// throws ERR_ANSWER_INVALID before anything is saved.
			for (int i = 0; i < answers.length; i++) {
				if (answers[i].getValue()==null || answers[i].getValue().equals(""))
					throw new OpenAPIException(OAPIMessages.ERR_ANSWER_INVALID);

				if (answers[i].getQuestionId()==0)
					throw new OpenAPIException(OAPIMessages.ERR_ANSWER_INVALID);
			}

			// The caller gets back the survey taken exactly as saveSurveyTaken returns it.
			return surveyTakenFactory.saveSurveyTaken(lConn, pSurveyTaken);
		} 
        catch (OpenAPIException e) 
		{
            throw e;
        } 
        catch (Exception e) 
		{
            DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);

            throw lExc;
        } finally {
            this.cleanupConnection(lConn);
        }
	}
		
}
