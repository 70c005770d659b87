/*
 * Turns a submitted survey form into a stored SurveyTaken. createSurveyTaken reads "surveyid" and
 * an optional "oldsurveytakenid", then loads the survey's questions. It collects each question's
 * "question<id>" parameter values into Answer objects and checks that numeric answers parse.
 * Validation errors are put in the session under "errorList" and thrown together. Otherwise the
 * new taking is saved through SurveyTakenFactory, unless it repeats an earlier taking's answers
 * unchanged. One shared instance is handed out by getInstance.
 */
package com.renrevik.survey.factory;

import com.renrevik.db.DBconnection;
import com.renrevik.survey.entity.Answer;
import com.renrevik.survey.entity.MultipleChoiceNumericQuestion;
import com.renrevik.survey.entity.MultipleChoiceTextQuestion;
import com.renrevik.survey.entity.NumericQuestion;
import com.renrevik.survey.entity.Question;
import com.renrevik.survey.entity.SingleChoiceNumericQuestion;
import com.renrevik.survey.entity.SingleChoiceTextQuestion;
import com.renrevik.survey.entity.Survey;
import com.renrevik.survey.entity.SurveyTaken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class SurveyHttpRequestHandler {

  private static SurveyHttpRequestHandler instance=null;

	protected SurveyHttpRequestHandler() {
	}

	public static SurveyHttpRequestHandler getInstance() {
		if (instance==null) {
			instance = new SurveyHttpRequestHandler();
		}	
		return instance;
	}
  public SurveyTaken createSurveyTaken(HttpServletRequest request,DBconnection pConn) throws Exception {

    //check the id
    String surveyIDStr = request.getParameter("surveyid");

    SurveyTaken oldSurveyTaken = new SurveyTaken();
    // With no survey id there is nothing to build, so the caller gets null rather than an
    // exception.
    if (surveyIDStr==null) return null;
    long surveyID=0;
    try {
      surveyID=Long.parseLong(surveyIDStr);
    } catch (NumberFormatException nfe) {
      throw new Exception("'surveyid' must be a numeric value");
    }
    String oldSurveyTakenStr = request.getParameter("oldsurveytakenid");
    long oldSurveyTakenID = 0;
    try {
      // A missing or non-numeric old id makes parseLong throw, which is ignored. The id stays 0,
      // so no earlier taking is looked up.
      oldSurveyTakenID=Long.parseLong(oldSurveyTakenStr);
    } catch (NumberFormatException nfe) {
    }
    if (oldSurveyTakenID != 0) oldSurveyTaken=SurveyTakenFactory.getInstance().getSurveyTaken(pConn, oldSurveyTakenID);
    // An id that matches no stored taking is treated like no id at all, leaving an empty
    // SurveyTaken to compare against.
    if (oldSurveyTaken == null) {
      oldSurveyTaken = new SurveyTaken();
      oldSurveyTakenID = 0;
    }
    Survey survey = SurveyFactory.getInstance().getSurvey(pConn, surveyID);
    Question[] questions = survey.getQuestions();
    //answers 
    String lErrors="";
    List lErrorsList = (List) new ArrayList();
    List lAnswerList = (List) new ArrayList();
    for (int i=0;i<questions.length;i++) {
      Question q=questions[i];
      String[] answer = request.getParameterValues("question"+q.getId());
      //Are there any old answers
      List lOldAnswers = oldSurveyTaken._getAnswers(q.getId());
      String lOverrideValue = "";
      // The override value of the first earlier answer to this question is carried into every new
      // answer for it.
      if (lOldAnswers.size()>0) {
        Answer lOldAnswer=(Answer)lOldAnswers.get(0);
        lOverrideValue = lOldAnswer.getOverrideValue();
      }
      //if new answer is null we dont have an answer yet
      for (int j=0;(answer!=null) && j<answer.length;j++) {
        if (q instanceof MultipleChoiceNumericQuestion
            || q instanceof MultipleChoiceTextQuestion
            || q instanceof SingleChoiceNumericQuestion
            || q instanceof SingleChoiceTextQuestion) {
              // Choice answers arrive as "choiceid;value;points". For example, "12;Yes;5" gives
              // choice 12, value "Yes" and 5 points.
              StringTokenizer st = new StringTokenizer(answer[j],";");
              long choiceid = Long.parseLong(st.nextToken());
              String value=st.nextToken();
              int points = Integer.parseInt(st.nextToken());
              lAnswerList.add(new Answer(0,q.getId(),value,choiceid,points,lOverrideValue));
        } else {
          if (answer[j].length()>0) {
            if (q instanceof NumericQuestion) {
              try {
                Float.parseFloat(answer[j]);
              } catch (NumberFormatException nfe) {
                lErrors+="The answer to the question \""+q.getLabel()+"\" must be a number.<BR>";
                lErrorsList.add(String.valueOf(q.getId()));
                // Skipping this answer without stopping the loop lets every bad numeric question
                // be reported in one message.
                continue;  
              }
            }
          } else {
            // An empty text answer is stored as "-" so the question still gets an answer row.
            answer[j] = "-";
          }
          lAnswerList.add(new Answer(0,q.getId(),answer[j],0,0,lOverrideValue));
        }
      }
    }
    if (lErrors.length()>0) {
      request.getSession().setAttribute("errorList",lErrorsList);
      throw new Exception(lErrors);
    }else{
      request.getSession().setAttribute("errorList",null);
    }

    Answer[] answers = new Answer[lAnswerList.size()];
    lAnswerList.toArray(answers);
    // Id 0 makes saveSurveyTaken insert a new row with a fresh id rather than update an existing
    // one.
    SurveyTaken surveyTaken = new SurveyTaken(
      0,
      survey,
      answers,
      new Date());
    // Resubmitting an earlier taking with the same answers returns null and saves nothing.
    if ((oldSurveyTakenID!=0) && (!oldSurveyTaken.areAnswersDifferent(surveyTaken))) {
      return null;
    }

    //save surveyTaken
    SurveyTakenFactory.getInstance().saveSurveyTaken(pConn,surveyTaken);

    return surveyTaken;
  }


}
