/*
 * Builds a fresh project and an extraction of a newly registered asset for each test, answers the
 * extraction's survey over SOAP, and checks the project asset value derived from the answers.
 * Answers go to question ids 100 to 103. As the tests use them, 101 holds hours saved, 102 hours
 * spent, and 103 a usage choice from the fourth question's choice list. The consumer value is
 * hours saved less hours spent. projectAssetValueUpdate, given a selection string, decides whose
 * value and usage are kept.
 */
package com.renrevik.cmee.openapi.service;

import static com.renrevik.cmee.openapi.service.RexClient.call;
import static com.renrevik.cmee.openapi.service.RexClient.code;
import static com.renrevik.cmee.openapi.service.RexClient.value;
import static org.junit.Assert.assertEquals;

import com.renrevik.cmee.entity.asset.AssetUsageType;
import com.renrevik.cmee.entity.extraction.Extraction;
import com.renrevik.cmee.entity.extraction.ExtractionDownload;
import com.renrevik.cmee.entity.extraction.ProjectAssetValue;
import com.renrevik.cmee.entity.extraction.ProjectAssetValueSummary;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.survey.entity.Answer;
import com.renrevik.survey.entity.Question;
import com.renrevik.survey.entity.SurveyTaken;

import org.junit.Test;

/**
 * Surveys with answers on an extraction, and the project asset values built from them, over SOAP.
 */
public class RexAssetValueTest {

	@Test
	public void surveyAnswersGiveTheValueTheLeaderSelects() throws Exception {
		AuthTokenBean lToken = RexClient.admin();
		Extraction lExtraction = surveyedExtraction(lToken, "rex-value-");
		long lProject = lExtraction.getProjectID(), lAsset = lExtraction.getAssetID();

		Question[] lQuestions = call(Question[].class, "surveyReadQuestions", lToken);
		// There are four questions, so lQuestions[3] below is the last one, and its choice list
		// supplies the usage choice.
		assertEquals(4, lQuestions.length);
		SurveyTaken lTaken = call(SurveyTaken.class, "surveyTakenRead", lToken, lExtraction);
		lTaken.setAnswers(new Answer[] { new Answer(0, 100, "-", 0, 0, ""), new Answer(0, 101, "40", 0, 0, ""),
			new Answer(0, 102, "15", 0, 0, ""), new Answer(0, 103, "Modified", lQuestions[3].getChoiceList().getChoices()[1].getId(), 0, "") });
		call(SurveyTaken.class, "surveyTakenUpdate", lToken, lTaken);
		assertEquals("40", value("select value from entsurveyanswers where takenid = ? and questionid = 101", lTaken.getId()));
		// A survey holding one empty Answer is refused with 3005.
		assertEquals(3005, code("surveyTakenUpdate", lToken, new SurveyTaken(lTaken.getId(), null, new Answer[] { new Answer() }, null)));

		assertEquals(4, call(AssetUsageType[].class, "projectAssetValueReadTypes", lToken).length);
		ProjectAssetValue lValue = call(ProjectAssetValue[].class, "projectAssetValueRead", lToken, lProject, lAsset)[0];
		// 40 hours saved less 15 hours spent gives the consumer value 25.
		assertEquals(25f, lValue.getConsumerValue(), 0f);
		assertEquals("Modified", lValue.getConsumerUsage());
		lValue.setUserInfo(null); // read back by the user ID; a map-mode user bean does not serialize
		// "best_selected" is refused with 9018 for this value, while "consumer_selected" below is
		// accepted.
		assertEquals(9018, code("projectAssetValueUpdate", lToken, lValue, "best_selected"));
		call(ProjectAssetValue.class, "projectAssetValueUpdate", lToken, lValue, "consumer_selected");
		assertEquals("consumer", value("select certifiedsource from projectsassets where id = ?", lExtraction.getID()));
		// The consumer's 25 is written to assetusage, stored as the text "25.0", for this project
		// and asset under usage type 50002.
		assertEquals("25.0", value("select usagevalue from assetusage where projectid = ? and assetid = ? and assetusagetypeid = 50002",
			lProject, lAsset));
		ProjectAssetValueSummary lSummary = call(ProjectAssetValueSummary.class, "projectAssetValueReadSummary", lToken, lProject, lAsset);
		// There is one extraction of the asset in the project, so the total quantity is 1 and the
		// total value is that single 25.
		assertEquals(1, lSummary.getTotalQuantity());
		assertEquals(25f, lSummary.getTotalValue(), 0f);
	}

	/** A survey whose usage question is unanswered has three answers; the leader's usage is kept. */
	@Test
	public void theLeaderUsageOfAThreeAnswerSurveyIsKept() throws Exception {
		AuthTokenBean lToken = RexClient.admin();
		Extraction lExtraction = surveyedExtraction(lToken, "rex-lead-");
		long lProject = lExtraction.getProjectID(), lAsset = lExtraction.getAssetID();
		SurveyTaken lTaken = call(SurveyTaken.class, "surveyTakenRead", lToken, lExtraction);
		lTaken.setAnswers(new Answer[] { new Answer(0, 100, "-", 0, 0, ""), new Answer(0, 101, "40", 0, 0, ""),
			new Answer(0, 102, "15", 0, 0, "") });
		call(SurveyTaken.class, "surveyTakenUpdate", lToken, lTaken);

		ProjectAssetValue lValue = call(ProjectAssetValue[].class, "projectAssetValueRead", lToken, lProject, lAsset)[0];
		// With no usage answer the leader's usage reads "Unspecified".
		assertEquals("Unspecified", lValue.getProjectLeadUsage());
		lValue.setUserInfo(null);
		lValue.setProjectLeadUsage("As is");
		lValue.setProjectLeadValue(10f);
		// "leader_selected" keeps the leader's usage and value; after reading back, the leader's
		// "As is" is also the asset's usage.
		call(ProjectAssetValue.class, "projectAssetValueUpdate", lToken, lValue, "leader_selected");
		lValue = call(ProjectAssetValue[].class, "projectAssetValueRead", lToken, lProject, lAsset)[0];
		assertEquals("As is", lValue.getProjectLeadUsage());
		assertEquals("As is", lValue.getAssetUsage());
	}

	/** A blank answer is stored as "-"; blank hours spent take nothing off the hours saved. */
	@Test
	public void blankHoursSpentLeaveTheHoursSaved() throws Exception {
		AuthTokenBean lToken = RexClient.admin();
		Extraction lExtraction = surveyedExtraction(lToken, "rex-blank-");
		long lProject = lExtraction.getProjectID(), lAsset = lExtraction.getAssetID();
		Question[] lQuestions = call(Question[].class, "surveyReadQuestions", lToken);
		SurveyTaken lTaken = call(SurveyTaken.class, "surveyTakenRead", lToken, lExtraction);
		lTaken.setAnswers(new Answer[] { new Answer(0, 100, "-", 0, 0, ""), new Answer(0, 101, "40", 0, 0, ""),
			new Answer(0, 102, "-", 0, 0, ""), new Answer(0, 103, "Modified", lQuestions[3].getChoiceList().getChoices()[1].getId(), 0, "") });
		call(SurveyTaken.class, "surveyTakenUpdate", lToken, lTaken);

		ProjectAssetValue lValue = call(ProjectAssetValue[].class, "projectAssetValueRead", lToken, lProject, lAsset)[0];
		// The blank "-" for hours spent counts as nothing, so the value is the full 40 hours
		// saved.
		assertEquals(40f, lValue.getConsumerValue(), 0f);
	}

	/** A user who has survey results saves a new survey (ID 0) beside them. */
	@Test
	public void aNewSurveyIsSavedBesideEarlierResults() throws Exception {
		AuthTokenBean lToken = RexClient.admin();
		// Run only so that the admin user already has survey results before the new one is saved.
		surveyedExtraction(lToken, "rex-survey-");
		SurveyTaken lNew = call(SurveyTaken.class, "surveyTakenUpdate", lToken,
			new SurveyTaken(0, null, new Answer[] { new Answer(0, 101, "40", 0, 0, "") }, null));
		assertEquals("40", value("select value from entsurveyanswers where takenid = ? and questionid = 101", lNew.getId()));
	}

	/** A new project's extraction of a newly registered asset, with an empty survey. */
	private static Extraction surveyedExtraction(AuthTokenBean pToken, String pPrefix) throws Exception {
		Project lProject = RexProjectTest.create(pToken, pPrefix);
		// A newly registered asset, from the extraction tests' helper.
		long lAsset = RexExtractionTest.registeredAsset(pToken);
		call(ExtractionDownload[].class, "extractionCreate", pToken, lProject.getID(), new long[] { lAsset });
		Extraction lExtraction = call(Extraction.class, "extractionReadByProjectAndAsset", pToken, lProject.getID(), lAsset);
		// Attaches an empty SurveyTaken, which each test then reads back and fills with answers.
		call(Extraction.class, "extractionUpdateSurvey", pToken, lExtraction, new SurveyTaken());
		return lExtraction;
	}
}
