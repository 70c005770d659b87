/*
 * Reads and writes survey takings and their answers in the entsurveystaken and entsurveyanswers
 * tables. Every method takes its own cursor from the given connection, releases it in a finally
 * block and rethrows failures as LoggableException. Saving first writes the taking row, inserting
 * it with a new id or updating it by id. It then deletes all answer rows for that taking, inserts
 * each current answer and reloads the taking. Loading reads the taking row and then its answers
 * through getAnswers.
 */
package com.renrevik.survey.factory;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.exception.LoggableException;
import com.renrevik.survey.entity.Answer;
import com.renrevik.survey.entity.SurveyTaken;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to connect with the data base in order to modify the
 * surveys taken and their answers
 * 
 */

public class SurveyTakenFactory {

  private static SurveyTakenFactory surveyTakenFactory = null;

	private SurveyTakenFactory() {
	}

  public static SurveyTakenFactory getInstance() {
    if (surveyTakenFactory==null){
      surveyTakenFactory = new SurveyTakenFactory();
    }  
	
    return surveyTakenFactory;
  }


  /**
   * Returns null when no row has the given id; the survey itself is loaded through SurveyFactory.
   */
  public SurveyTaken getSurveyTaken(DBconnection conn,long id) throws LoggableException {
    SurveyTaken surveyTaken = null;
    DBcursorEx cursor = null;
    try {
      cursor = conn.getNewCursor();
      String sql = "select id, surveyid, takentime from entsurveystaken where id =" + cursor.format(id);
      boolean rc = cursor.doSelect(sql);
      if (rc && cursor.fetch()) {
        surveyTaken = new SurveyTaken();
        surveyTaken.setId(cursor.getLong("id"));
        surveyTaken.setSurvey(SurveyFactory.getInstance().getSurvey(conn, cursor.getLong("surveyid")));
        surveyTaken.setTakenTime(cursor.getDate("takentime"));
        // getAnswers selects by the taking's id, so setId has to run before this call.
        surveyTaken.setAnswers(getAnswers(conn, surveyTaken));
      }
    } catch (Exception e) {
      
      throw new LoggableException(e);
    } finally {
      if (cursor!=null) cursor.cleanup();
    }
    return surveyTaken;
  }

  public Answer[] getAnswers(DBconnection conn,SurveyTaken surveyTaken) throws LoggableException{
		List answers =  new ArrayList();
    DBcursorEx cursor = null;
    try {

      cursor = conn.getNewCursor();
      // Answers come back sorted by question id, one Answer per row.
      String sql = "select questionid, takenid, overridevalue, value, points, choiceid from entsurveyanswers where takenid ="
                  + cursor.format(surveyTaken.getId()) 
                  + " order by questionid";
  		boolean rc = cursor.doSelect(sql);
      while(rc && cursor.fetch()) {
      	Answer answer = new Answer();
      	answer.setQuestionId(cursor.getLong("questionid"));
      	answer.setPoints(cursor.getInt("points"));
      	try {
      		//if the choice can't be read there is no choice associated
					answer.setChoiceId(cursor.getLong("choiceid"));
				} catch (Exception e) {
					// Zero is the same marker saveAnswer uses to write a null choiceid, so answers
					// without a choice read back as 0.
					answer.setChoiceId(0);
				}
				answer.setValue(cursor.getString("value"));
				answer.setOverrideValue(cursor.getString("overridevalue"));
        answers.add(answer);
      }
    } catch (Exception e) {
      
      throw new LoggableException(e);
    } finally {
      if (cursor!=null) cursor.cleanup();
    }
		Answer[] answersArray = new Answer[answers.size()];
		answers.toArray(answersArray);
		return answersArray;		
	}
	
  public SurveyTaken saveSurveyTaken(DBconnection conn, SurveyTaken surveyTaken) throws LoggableException {
      StringBuffer sql = new StringBuffer();
    DBcursorEx cursor = null;
    long lId = 0;
    try {

      cursor = conn.getNewCursor();
      lId = surveyTaken.getId();
      // An id of zero or less marks a taking not yet stored. It gets the next ENTSURVEYSTAKEN id,
      // which is also written back into the passed object. In both branches takentime is set from
      // the database's current time, not from the object's date.
      if (lId <= 0) {
        lId = conn.getNextID("ENTSURVEYSTAKEN");
        surveyTaken.setId(lId);
        sql.append("insert into entsurveystaken (id, surveyid, takentime) values (");
        sql.append(cursor.format(surveyTaken.getId())).append(", ");
        sql.append(cursor.format(surveyTaken.getSurvey().getId())).append(", ");
        sql.append("{fn now()}");
        sql.append(")");
        cursor.doSQL(sql.toString());
      }
      else {
        sql.append("update entsurveystaken set ");
        sql.append("surveyid=").append(cursor.format(surveyTaken.getSurvey().getId())).append(", ");
        sql.append("takentime={fn now()}");
        sql.append(" WHERE id=").append(cursor.format(surveyTaken.getId()));
        cursor.doSQL(sql.toString());
      }
      // Deleting before reinserting makes the stored answers match the object exactly, so answers
      // dropped from the object disappear from the table.
      deleteAnswers(conn, surveyTaken);
			Answer[] myAnswers = surveyTaken.getAnswers();
			for (int i=0 ; i < myAnswers.length ; i++) {
				saveAnswer(conn, myAnswers[i], surveyTaken);
			}  
			// The caller gets a freshly loaded copy rather than the object passed in.
			return getSurveyTaken(conn, lId);
    } catch (Exception e) {

      throw new LoggableException("Cannot save surveyTaken", e);
    } finally {
      if(cursor!=null) cursor.cleanup();
    }
  }

  
  /**
   * Answer rows are removed first, then the taking row itself.
   */
  public void deleteSurveyTaken(DBconnection conn, SurveyTaken surveyTaken) throws LoggableException{
    StringBuffer sql = new StringBuffer();
    DBcursorEx cursor = null;
    try {

      cursor = conn.getNewCursor();

      // Delete the answers
      deleteAnswers(conn, surveyTaken);

			// Delete the surveyTaken.
      sql.append("delete from entsurveystaken where id=").append(cursor.format(surveyTaken.getId()));
      cursor.doSQL(sql.toString());
    } catch (Exception e) {

      throw new LoggableException("Cannot delete surveyTaken", e);
    } finally {
      if(cursor!=null) {
        cursor.cleanup();
      }
    }
  }

	private void deleteAnswers(DBconnection conn,SurveyTaken surveyTaken) throws LoggableException {
    StringBuffer sql = new StringBuffer();
    DBcursorEx cursor = null;
    try {

      cursor = conn.getNewCursor();
      sql.append("delete from entsurveyanswers where takenid=").append(cursor.format(surveyTaken.getId()));
      cursor.doSQL(sql.toString());
    }catch (Exception e) {
      try {
        // The native connection is rolled back. Any error from the rollback is swallowed, so the
        // delete failure is what gets thrown.
        conn.getNativeConnection().rollback();
      }catch (Exception sqe) {
      }
      throw new LoggableException("Cannot delete Answers", e);
    } finally {
      if(cursor!=null) {
        cursor.cleanup();
        cursor=null;
      }
    }
  }
	
  private void saveAnswer(DBconnection conn, Answer answer, SurveyTaken surveyTaken) throws LoggableException {
    StringBuffer sql = new StringBuffer();
    DBcursorEx cursor = null;
    try {

      cursor = conn.getNewCursor();
      //Do insert
      if (answer.getId() <= 0) {
        // Answers that already carry an id keep it, so after deleteAnswers has removed their old
        // rows they are reinserted under the same id.
        answer.setId(conn.getNextID("ENTSURVEYANSWERS"));
      }
      sql.append("insert into entsurveyanswers (id, questionid, takenid, value, choiceid, points, overridevalue) values (");
      sql.append(cursor.format(answer.getId())).append(", ");
      sql.append(cursor.format(answer.getQuestionId())).append(", ");
      sql.append(cursor.format(surveyTaken.getId())).append(", ");
			// An empty value is written as "-", matching the placeholder the request handler uses
			// for blank answers.
			if (answer.getValue().equals("")) {
				sql.append(cursor.format("-")).append(", ");
			}
			else {
				sql.append(cursor.format(answer.getValue())).append(", ");
			}
			if (answer.getChoiceId() == 0) {
				//if there is no choiceId store null
				sql.append(cursor.format((String)null)).append(", ");
			}
			else {
				sql.append(cursor.format(answer.getChoiceId())).append(", ");
			}
			sql.append(cursor.format(answer.getPoints())).append(", ");
			sql.append(cursor.format(answer.getOverrideValue())).append(") ");
			
      cursor.doSQL(sql.toString());
    } catch (Exception e) {

      throw new LoggableException("Cannot save Answer", e);
    } finally {
      if(cursor!=null) cursor.cleanup();
    }
  }
}
