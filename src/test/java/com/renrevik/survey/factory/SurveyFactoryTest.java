package com.renrevik.survey.factory;

import static org.junit.Assert.assertEquals;

import com.renrevik.db.DBconnection;
import com.renrevik.survey.entity.Answer;
import com.renrevik.survey.entity.NumericQuestion;
import com.renrevik.survey.entity.Question;
import com.renrevik.survey.entity.ShortTextQuestion;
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
            lComment.setSortOrder(1);
            Survey lSurvey = new Survey();
            lSurvey.setName("Reuse survey");
            lSurvey.setQuestions(new Question[] { lHours, lComment });
            SurveyFactory.getInstance().saveSurvey(lConn, lSurvey);

            Survey lRead = SurveyFactory.getInstance().getSurvey(lConn, lSurvey.getId());
            assertEquals("Reuse survey", lRead.getName());
            assertEquals(2, lRead.getQuestions().length);
            assertEquals("Comment", lRead.getQuestions()[0].getLabel());
            assertEquals(Question.NUMERIC, lRead.getQuestions()[1].getTypeID());

            SurveyTaken lTaken = new SurveyTaken(0, lRead, new Answer[] {
                new Answer(0, lRead.getQuestions()[0].getId(), "fine", 0, 0, null),
                new Answer(0, lRead.getQuestions()[1].getId(), "12", 0, 0, null) }, new Date());
            lTaken = SurveyTakenFactory.getInstance().saveSurveyTaken(lConn, lTaken);
            SurveyTaken lReadTaken = SurveyTakenFactory.getInstance().getSurveyTaken(lConn, lTaken.getId());
            assertEquals(2, lReadTaken.getAnswers().length);
            assertEquals("12", ((Answer) lReadTaken._getAnswers(lRead.getQuestions()[1].getId()).get(0)).getValue());
        } finally {
            lConn.cleanup();
        }
    }
}
