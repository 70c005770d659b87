/*
 * Each test opens a DBconnection against the database and cleans it up in finally. The first saves
 * a survey with two questions, reads it back through SurveyFactory, then saves one taking of it
 * through SurveyTakenFactory and reads that back. The second saves a survey twice, checks that its
 * question keeps its id and description, adds a choice to the read copy and saves again.
 */
package com.renrevik.survey.factory;

import static org.junit.Assert.assertEquals;

import com.renrevik.db.DBconnection;
import com.renrevik.survey.entity.Answer;
import com.renrevik.survey.entity.Choice;
import com.renrevik.survey.entity.ChoiceList;
import com.renrevik.survey.entity.NumericQuestion;
import com.renrevik.survey.entity.Question;
import com.renrevik.survey.entity.ShortTextQuestion;
import com.renrevik.survey.entity.SingleChoiceTextQuestion;
import com.renrevik.survey.entity.Survey;
import com.renrevik.survey.entity.SurveyTaken;

import java.util.Date;

import org.junit.Test;

/**
 * A survey is saved with its questions in order, then taken: the answers are kept per question.
 */
public class SurveyFactoryTest {

    @Test
    public void aSurveyIsSavedAndTaken() throws Exception {
        DBconnection lConn = new DBconnection("SurveyFactoryTest");
        try {
            Question lHours = new NumericQuestion();
            lHours.setLabel("Hours saved");
            lHours.setSortOrder(2);
            Question lComment = new ShortTextQuestion();
            lComment.setLabel("Comment");
            // The sort orders are the reverse of the array order, so reading Comment first shows
            // that questions come back by sortOrder, not by insertion.
            lComment.setSortOrder(1);
            Survey lSurvey = new Survey();
            lSurvey.setName("Reuse survey");
            lSurvey.setQuestions(new Question[] { lHours, lComment });
            // Saving gives lSurvey the id used to read it back.
            SurveyFactory.getInstance().saveSurvey(lConn, lSurvey);

            Survey lRead = SurveyFactory.getInstance().getSurvey(lConn, lSurvey.getId());
            assertEquals("Reuse survey", lRead.getName());
            assertEquals(2, lRead.getQuestions().length);
            assertEquals("Comment", lRead.getQuestions()[0].getLabel());
            // The numeric question, sort order 2, must come back second and keep its type.
            assertEquals(Question.NUMERIC, lRead.getQuestions()[1].getTypeID());

            // Answers refer to questions by the ids assigned on save, so those ids are taken from
            // the read survey, not from the unsaved objects. The numeric answer is still passed as
            // the string "12".
            SurveyTaken lTaken = new SurveyTaken(0, lRead, new Answer[] {
                new Answer(0, lRead.getQuestions()[0].getId(), "fine", 0, 0, null),
                new Answer(0, lRead.getQuestions()[1].getId(), "12", 0, 0, null) }, new Date());
            // The returned taking replaces the local one, because its id is the one read back.
            lTaken = SurveyTakenFactory.getInstance().saveSurveyTaken(lConn, lTaken);
            SurveyTaken lReadTaken = SurveyTakenFactory.getInstance().getSurveyTaken(lConn, lTaken.getId());
            assertEquals(2, lReadTaken.getAnswers().length);
            // _getAnswers gives the answers of one question as a list, and its first entry must
            // hold the numeric value.
            assertEquals("12", ((Answer) lReadTaken._getAnswers(lRead.getQuestions()[1].getId()).get(0)).getValue());
        } finally {
            // Runs on every path, so a failing assertion still cleans up the connection.
            lConn.cleanup();
        }
    }

    /** A saved survey is saved again, read, given one more choice and saved back. */
    @Test
    public void aSurveyIsSavedAgainAndKeepsItsQuestionsAndChoices() throws Exception {
        DBconnection lConn = new DBconnection("SurveyFactoryTest");
        try {
            Choice lAsIs = new Choice();
            lAsIs.setValue("As is");
            ChoiceList lList = new ChoiceList();
            lList.setName("Usage");
            lList.setChoices(new Choice[] { lAsIs });
            Question lUsage = new SingleChoiceTextQuestion();
            lUsage.setLabel("Usage");
            lUsage.setDescription("How the asset was used");
            lUsage.setChoiceList(lList);
            Survey lSurvey = new Survey();
            lSurvey.setName("Usage survey");
            lSurvey.setQuestions(new Question[] { lUsage });
            SurveyFactory.getInstance().saveSurvey(lConn, lSurvey);
            // The question's id is only known after the first save, so it is read from the
            // database.
            long lUsageId = SurveyFactory.getInstance().getSurvey(lConn, lSurvey.getId()).getQuestions()[0].getId();
            // The same unchanged object is saved a second time.
            SurveyFactory.getInstance().saveSurvey(lConn, lSurvey);

            Survey lRead = SurveyFactory.getInstance().getSurvey(lConn, lSurvey.getId());
            Question lReadUsage = lRead.getQuestions()[0];
            // The second save must update the existing question rather than add a new one, so its
            // id stays the same.
            assertEquals(lUsageId, lReadUsage.getId());
            assertEquals("How the asset was used", lReadUsage.getDescription());

            Choice lModified = new Choice();
            lModified.setValue("Modified");
            lModified.setSortOrder(1);
            // The stored choice is kept first, and a new one with sort order 1 is added after it.
            lReadUsage.getChoiceList().setChoices(new Choice[] { lReadUsage.getChoiceList().getChoices()[0], lModified });
            SurveyFactory.getInstance().saveSurvey(lConn, lRead);

            Question lSaved = SurveyFactory.getInstance().getSurvey(lConn, lSurvey.getId()).getQuestions()[0];
            assertEquals(2, lSaved.getChoiceList().getChoices().length);
            // Both choices must be stored, and the new one must read back in second place.
            assertEquals("Modified", lSaved.getChoiceList().getChoices()[1].getValue());
        } finally {
            lConn.cleanup();
        }
    }
}
