/*
 * Loads surveys from the database together with their linked questions, each question's choice
 * list and that list's choices, and writes such object graphs back. Reading runs getSurvey, then
 * getQuestions, then getChoiceList, then getChoices for the list, with each step opening its own
 * cursor from the passed connection and releasing it in a finally block. Saving runs saveSurvey,
 * then saveQuestion (recursively for sub-questions, saving the choice list first), then
 * saveChoiceList, then saveChoice. An id of zero or less marks an object as new: it gets an id
 * from conn.getNextID, written back into the object, and is inserted; otherwise its row is
 * updated. Most failures surface as LoggableException, usually wrapping the original cause with a
 * short message.
 */
package com.renrevik.survey.factory;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.exception.LoggableException;
import com.renrevik.survey.entity.Choice;
import com.renrevik.survey.entity.ChoiceList;
import com.renrevik.survey.entity.LongTextQuestion;
import com.renrevik.survey.entity.MultipleChoiceNumericQuestion;
import com.renrevik.survey.entity.MultipleChoiceTextQuestion;
import com.renrevik.survey.entity.NumericQuestion;
import com.renrevik.survey.entity.Question;
import com.renrevik.survey.entity.ShortTextQuestion;
import com.renrevik.survey.entity.SingleChoiceNumericQuestion;
import com.renrevik.survey.entity.SingleChoiceTextQuestion;
import com.renrevik.survey.entity.Survey;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** The class knows how to build objects of type {@code Survey} from
 * the database and how to save them back.
 */
public class SurveyFactory {
    /** An instance of this class */
    private static SurveyFactory surveyFactory = null;

    /** The constructor is private */
    private SurveyFactory() { }

    /** Return the only instance of this class */
    public static SurveyFactory getInstance() {
        // The instance is created on the first call and the same object is returned afterwards;
        // the class keeps no other field, so every method works only on the connection and objects
        // passed to it.
        if (surveyFactory == null) {
            surveyFactory = new SurveyFactory();
        }
        return surveyFactory;
    }

    /** Return a survey with given ID */
    public Survey getSurvey(DBconnection conn, long id) throws LoggableException
    {
        Survey survey = null;
        DBcursorEx cursor = null;

        try {

            // The cursor stays open while getQuestions runs below, and getQuestions takes its own
            // cursor from the same connection for its nested reads.
            cursor = conn.getNewCursor();

            // The id is rendered by cursor.format and concatenated into the SQL text, so for id 42
            // the filter ends with the formatted 42.
            String sql = "select id, activestatus, name, description, surveytypeid from entsurveys where id ="+cursor.format(id);
            boolean rc = cursor.doSelect(sql);
            // Only the first fetched row is used; if the select fails or returns no row, a
            // LoggableException such as "Survey with id 42 does not exist" is thrown instead of
            // returning null.
            if (rc && cursor.fetch()) {  // found 
                survey = new Survey();
                survey.setId(cursor.getLong("id"));
                survey.setActiveStatus(cursor.getInt("activestatus"));
                survey.setName(cursor.getString("name"));
                survey.setDescription(cursor.getString("description"));
                survey.setDescription(cursor.getString("description"));
                survey.setTypeID(cursor.getLong("surveytypeid"));
                // The questions are read with the id argument, which equals the fetched row's id
                // because the select filters on it.
                survey.setQuestions(getQuestions(conn, id));
            } else
                throw new LoggableException("Survey with id "+id+" does not exist");

        } catch (LoggableException e) {
            // A LoggableException, including the not-found one raised above, passes through
            // unchanged so its message is kept; any other exception is wrapped on the next clause.
            throw e;
        } catch(Exception e) {
            throw new LoggableException(e);
        } finally {
            // Runs on success and on every exception path, so the cursor is released even when the
            // survey is not found.
            if (cursor != null) {
                cursor.cleanup();
                cursor = null;
            }
        }

        return(survey);
    }


    /** Save a survey */
    public void saveSurvey(DBconnection conn, Survey survey) throws LoggableException {
        /**
         * save Survey to DB. The main peculiarity of this activity is that Questions
         * are first class citizens. Therefore we need to:
         *   - insert Survey
         *   - save each question
         *   - disconnect all questions that are associated with survey, but currently missing from questions set
         */
        StringBuffer sql = new StringBuffer();
        // isNew records whether the survey row was inserted, which decides below whether
        // previously stored question links need to be checked.
        boolean isNew = false;
        DBcursorEx cursor = null;

        /** Begin with Survey itself */
        try {
            cursor = conn.getNewCursor();
            // A survey id of zero or less means it has never been stored; the id taken from the
            // ENTSURVEYS sequence is set on the object before the insert, so the question links
            // written below and the caller both see the new id.
            if (survey.getId() <= 0) { // it's new survey, so do inserts not updates

                isNew = true;

                survey.setId(conn.getNextID("ENTSURVEYS"));

                sql.append("insert into entsurveys ( id, activestatus, name, description, surveytypeid ) values (");
                // Values are formatted by the cursor and appended in the same order as the column
                // list: id, activestatus, name, description, surveytypeid.
                sql.append(cursor.format(survey.getId())).append(", ");
                sql.append(cursor.format(survey.getActiveStatus())).append(", ");
                sql.append(cursor.format(survey.getName())).append(", ");
                sql.append(cursor.format(survey.getDescription())).append(", ");
                sql.append(cursor.format(survey.getTypeID())).append(")");
                cursor.doSQL(sql.toString());
            } else {  // update
                // An existing survey has all four data columns overwritten from the object; the
                // row is matched by its id.
                sql.append("update entsurveys set ");
                sql.append("activestatus=").append(cursor.format(survey.getActiveStatus())).append(", ");
                sql.append("name=").append(cursor.format(survey.getName())).append(", ");
                sql.append("description=").append(cursor.format(survey.getDescription())).append(", ");
                sql.append("surveytypeid=").append(cursor.format(survey.getTypeID()));
                sql.append(" WHERE id=").append(cursor.format(survey.getId()));
                cursor.doSQL(sql.toString());
            }


            /**
             * Now the questions. Each one is saved and its association with the
             * survey is recreated; questions removed from the survey are only
             * disconnected, not deleted.
             */

            Map myQuestionsMap = new HashMap(survey.getQuestions().length);

            // myQuestionsMap, built in the loop, is keyed by question id as a Long and lists the
            // questions the survey still holds once saving is done.
            Question[] myQuestions = survey.getQuestions();

            for (int i=0; i < myQuestions.length; i++) {

                Question myQuestion = myQuestions[i];

                // Top-level questions are saved with no group id; saveQuestion assigns an id to a
                // new question, so the link and the map key below use the final id.
                saveQuestion(conn, myQuestion, null);

                // Deleting the link for this survey and question before inserting it avoids a
                // second link row for a question that was already connected and refreshes its sort
                // order; for a new question the delete matches nothing.
                disconnectQuestion(conn, myQuestion, survey);

                // Writes the link row with the survey id, the question id and the question's
                // current sort order.
                connectQuestion(conn, myQuestion, survey);

                // put it in the hash_map too, so that we can check for it later
                // if it needs to be disconnected
                myQuestionsMap.put(new Long(myQuestion.getId()),  myQuestion);                
            }


            // Only a survey that existed before can hold links to questions it no longer contains.
            // The links are read back after the loop, so they include the ones just written; any
            // id not in the map is disconnected. Example: stored links to questions 5, 7 and 9,
            // survey now holding 5 and 9, so only 7 is disconnected and its question row stays in
            // entsurveyquestions.
            if (!isNew) { 
                // disconnect each myDbQuestion that is not in myQuestionsMap
                Question[] myDbQuestions = getQuestions(conn, survey.getId());
                for (int i=0; i < myDbQuestions.length; i++) {

                    Question myDbQuestion = myDbQuestions[i];

                    if (!myQuestionsMap.containsKey(new Long(myDbQuestion.getId()))) {
                        disconnectQuestion(conn, myDbQuestion, survey);
                    }
                }
            }


        } catch (Exception e) {
            // Every failure, including a LoggableException from a helper, is wrapped again with
            // "Cannot save survey", so callers see this message with the helper's exception as the
            // cause.
            throw new LoggableException("Cannot save survey", e);
        } finally{
            if (cursor != null)
                cursor.cleanup();
        }

    }

    /** Delete survey and its question associations */
    public void deleteSurvey(DBconnection conn, Survey survey) throws LoggableException {
        StringBuffer sql = new StringBuffer();
        DBcursorEx cursor = null;

        try {


            cursor = conn.getNewCursor();

            // Link rows are removed before the survey row, so no link keeps pointing at the
            // deleted survey id; question rows and choices are left in place.
            disconnectQuestions(conn, survey);

            sql.append("delete from entsurveys where id=").append(cursor.format(survey.getId()));
            cursor.doSQL(sql.toString());

        } catch (Exception e) {
            throw new LoggableException("Cannot delete survey", e);
        } finally{
            if (cursor != null)
                cursor.cleanup();
        }

    }





    /** Save a question */
    private void saveQuestion(DBconnection conn, Question question, Long questionGroupID) throws LoggableException {
        String sql = "";
        boolean isNew = false;
        DBcursorEx cursor = null;

        try {

            /**
             * Save the ChoiceList
             */
            if (question.getChoiceList() != null && !question.getChoiceList().isEmpty()) {
                saveChoiceList(conn, question.getChoiceList());
            }


            if (question.getId() <= 0) { // it's new question, so do inserts not updates
                isNew = true;

                // A new question's id comes from the ENTSURVEYQUESTIONS sequence and is set on the
                // object first, so the insert, the sub-question loop and the caller's link row all
                // use it.
                question.setId(conn.getNextID("ENTSURVEYQUESTIONS"));

                sql = "insert into entsurveyquestions (id, typeid, activestatus, body, questiongroupid, choicelistid, label, description )"
                        + " values (?, ?, ?, ?, ?, ?, ?, ?)";

                // This statement uses placeholders; their indices follow the column list: 1 id, 2
                // typeid, 3 activestatus, 4 body, 5 questiongroupid, 6 choicelistid, 7 label, 8
                // description.
                cursor = conn.getNativeConnection().prepareCursor(sql);

                cursor.setLong(1, question.getId());
                cursor.setLong(2, question.getTypeID());
                cursor.setLong(3, question.getActiveStatus());
                cursor.setString(4, question.getBody());

                // The group id is null for top-level questions and becomes SQL NULL typed as
                // INTEGER; sub-questions receive their parent question's id.
                if (questionGroupID != null)
                    cursor.setLong(5, questionGroupID.longValue());                
                else
                    cursor.setNull(5,Types.INTEGER);

                // A question without a choice list stores NULL in choicelistid.
                if (question.getChoiceList() != null) {
                    cursor.setLong(6, question.getChoiceList().getID());                
                } else {
                    cursor.setNull(6,Types.INTEGER);
                }

                cursor.setString(7, question.getLabel());
                cursor.setString(8, question.getDescription());

                cursor.doSQL();
            } else {  // update

                // The id moves to the last placeholder because it appears in the WHERE clause, so
                // every other index is one lower than in the insert.
                sql = "update entsurveyquestions set typeid=?, activestatus=?, body=?, questiongroupid=?, choicelistid=?, label=?, description=?"
                        + " where id=?";

                cursor = conn.getNativeConnection().prepareCursor(sql);

                cursor.setLong(1, question.getTypeID());
                cursor.setLong(2, question.getActiveStatus());
                cursor.setString(3, question.getBody());

                if (questionGroupID != null) {
                    cursor.setLong(4, questionGroupID.longValue());                
                } else {
                    cursor.setNull(4,Types.INTEGER);
                }

                if (question.getChoiceList() != null) {
                    cursor.setLong(5, question.getChoiceList().getID());
                } else {
                    cursor.setNull(5,Types.INTEGER);
                }

                cursor.setString(6, question.getLabel());
                cursor.setString(7, question.getDescription());
                cursor.setLong(8, question.getId());

                cursor.doSQL();
            }


            /**
             * Now sub questions, grouped under this question.
             */

            Iterator subQuestions = question._getSubQuestions().iterator();

            // Sub-questions are saved after their parent so the parent's id is known, and each
            // recursive call passes that id as the group id; nesting of any depth is handled the
            // same way. Sub-questions get no link row to the survey here.
            while (subQuestions.hasNext()) {

                Question subQuestion = (Question)(subQuestions.next());

                saveQuestion(conn, subQuestion, new Long(question.getId()));
            }

        } catch (Exception e) {
            // Failures from a nested sub-question arrive already wrapped and are wrapped again, so
            // each nesting level adds one "Cannot save question" layer.
            throw new LoggableException("Cannot save question", e);
        } finally{
            if (cursor != null)
                cursor.cleanup();
        }

    }

    /** Return an array of questions associated with given survey */
    public Question[] getQuestions(DBconnection conn, long surveyId) throws LoggableException
    {
        Question question;
        List questions = new ArrayList();
        DBcursorEx cursor = null;

        try {

            cursor = conn.getNewCursor();

            // The join keeps only questions linked to the survey whose typeid exists in
            // entsurveyquestiontypes, ordered by sortorder and then id; questiongroupid is not
            // read, so no sub-questions are attached to the loaded questions.
            String sql = "select q.typeid, q.id as id, q.activestatus as activestatus, sortorder, body, label, q.description as description "
                    + "from entsurveys s, entsurveyquestions q, entsurveyquestiontypes qt, entsurveyquestionssurveys sqs "
                    + "where sqs.surveyid = s.id and sqs.questionid = q.id and qt.id = q.typeid and s.id ="+cursor.format(surveyId)
                    + " order by sortorder, id";
            boolean rc = cursor.doSelect(sql);
            while (rc && cursor.fetch()) {
                question = null;

                // The stored type id selects the concrete class; for example a typeid equal to
                // Question.NUMERIC yields a NumericQuestion. Any value not listed throws a
                // LoggableException, which the catch below rethrows unchanged.
                long typeId = cursor.getLong("typeid");

                if (typeId == Question.SHORT_TEXT)
                    question = new ShortTextQuestion();
                else if (typeId == Question.LONG_TEXT)
                    question = new LongTextQuestion();
                else if (typeId == Question.NUMERIC)
                    question = new NumericQuestion();
                else if (typeId == Question.SINGLE_CHOICE_TEXT)
                    question = new SingleChoiceTextQuestion();
                else if (typeId == Question.MULTIPLE_CHOICE_TEXT)
                    question = new MultipleChoiceTextQuestion();
                else if (typeId == Question.SINGLE_CHOICE_NUMERIC)
                    question = new SingleChoiceNumericQuestion();
                else if (typeId == Question.MULTIPLE_CHOICE_NUMERIC)
                    question = new MultipleChoiceNumericQuestion();
                else
                    throw new LoggableException("com.renrevik.survey.factory.SurveyFactory recieved a question type "
                            +"of \"" + typeId+"\" that it did not know how to process");

                question.setId(cursor.getLong("id"));
                question.setActiveStatus(cursor.getInt("activestatus"));
                question.setSortOrder(cursor.getInt("sortorder"));
                question.setBody(cursor.getString("body"));
                question.setLabel(cursor.getString("label"));
                question.setDescription(cursor.getString("description"));

                // One more query is made per question, plus one per choice list; the list is null
                // when the question has none.
                question.setChoiceList(getChoiceList(conn, question));

                questions.add(question);
            }

        } catch (LoggableException e) {
            throw e;
        } catch (Exception e) {
            throw new LoggableException(e);
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
        }

        // With no rows the result is a zero-length array, never null, which lets saveSurvey loop
        // over it directly.
        Question[] questionsArray = new Question[questions.size()];
        questions.toArray(questionsArray);
        return(questionsArray);
    }


    /** Disconnect survey from the question */
    private void disconnectQuestion(DBconnection conn, Question question, Survey survey) throws LoggableException {
        StringBuffer sql = new StringBuffer();
        DBcursorEx cursor = null;

        try {
            cursor = conn.getNewCursor();

            // Only the link between this survey and this question is removed; the question row and
            // its choices stay.
            sql.append("delete from entsurveyquestionssurveys where surveyid=").append(cursor.format(survey.getId()))
            .append(" and questionid=").append(cursor.format(question.getId()));
            cursor.doSQL(sql.toString());

        } catch (Exception e) {
            throw new LoggableException("Cannot disconnect survey from question", e);
        } finally{
            if (cursor != null)
                cursor.cleanup();
        }

    }



    /** Create the association between survey and question */
    private void connectQuestion(DBconnection conn, Question question, Survey survey) throws LoggableException {
        StringBuffer sql = new StringBuffer();
        DBcursorEx cursor = null;

        try {
            cursor = conn.getNewCursor();

            //Now insert values into association table

            sql.append("insert into entsurveyquestionssurveys (surveyid, questionid, sortorder) ")
            .append("values (");
            sql.append(cursor.format(survey.getId())).append(", ");
            sql.append(cursor.format(question.getId())).append(", ");
            // The sort order is stored on the link, so it belongs to the question's place in this
            // survey; getQuestions orders its results by sortorder.
            sql.append(cursor.format(question.getSortOrder())).append(")");
            cursor.doSQL(sql.toString());

        } catch (Exception e) {
            throw new LoggableException("Cannot connect question to survey", e);
        } finally{
            if (cursor != null) {
                cursor.cleanup();
                cursor = null;
            }
        }
    }


    /**
     * Removes every link row of the survey in one statement, leaving question rows untouched.
     */
    private void disconnectQuestions(DBconnection conn, Survey survey) throws LoggableException {
        StringBuffer sql = new StringBuffer();
        DBcursorEx cursor = null;

        try {
            cursor = conn.getNewCursor();

            sql.append("delete from entsurveyquestionssurveys where surveyid=").append(cursor.format(survey.getId()));
            cursor.doSQL(sql.toString());

        } catch (Exception e) {
            throw new LoggableException("Cannot delete survey", e);
        } finally{
            if (cursor != null)
                cursor.cleanup();
        }
    }



    /**
     * Deletes the choices of each question the survey object holds before issuing a single delete
     * on entsurveyquestions filtered by the survey id.
     */
    private void deleteQuestions(DBconnection conn, Survey survey) throws LoggableException {
        StringBuffer sql = new StringBuffer();
        DBcursorEx cursor = null;

        try {

            Question[] myQuestions = survey.getQuestions();

            for (int i=0; i < myQuestions.length; i++) {

                Question question = myQuestions[i];

                deleteChoices(conn, question);

            }

            cursor = conn.getNewCursor();

            sql.append("delete from entsurveyquestions where surveyid=").append(cursor.format(survey.getId()));
            cursor.doSQL(sql.toString());
        } catch (Exception e) {
            throw new LoggableException("Cannot delete survey", e);
        } finally{
            if (cursor != null)
                cursor.cleanup();
        }
    }


    /**
     * Removes the question's choices, then the question row itself; link rows in
     * entsurveyquestionssurveys are not touched.
     */
    private void deleteQuestion(DBconnection conn, Question question) throws LoggableException {
        StringBuffer sql = new StringBuffer();
        DBcursorEx cursor = null;

        try {


            deleteChoices(conn, question);

            cursor = conn.getNewCursor();

            sql.append("delete from entsurveyquestions where id=").append(cursor.format(question.getId()));
            cursor.doSQL(sql.toString());
        } catch (Exception e) {
            throw new LoggableException("Cannot delete question", e);
        } finally{
            if (cursor != null)
                cursor.cleanup();
        }
    }


    /**
     * Delegates to getChoices with an id, so a missing row yields an empty Choice rather than null
     * or an exception.
     */
    public Choice getChoice(DBconnection pConn, long pId) throws LoggableException
    {
        List choices = null;
        Choice lChoice = new Choice();
        try{
            // The Choice created above is replaced by the one returned here.
            lChoice = getChoices(pConn,pId);
        } catch(LoggableException e) {
            throw e;
        } catch(Exception e) {
            throw new LoggableException(e);
        }
        return lChoice;
    }

    /**
     * Reads every choice stored under the list's id, ordered by sortorder; with no rows an empty
     * array is returned.
     */
    public Choice[] getChoices(DBconnection conn, ChoiceList choiceList) throws LoggableException {

        Choice choice;
        List choices = new ArrayList();
        DBcursorEx cursor = null;

        try {

            cursor = conn.getNewCursor();

            String sql = "select id, choicelistid, activestatus, sortorder, value, points "
                    + "from entsurveychoices "
                    + "where choicelistid ="+cursor.format(choiceList.getID())
                    + " order by sortorder";

            boolean rc = cursor.doSelect(sql);

            while (rc && cursor.fetch()) {

                choice = new Choice();
                choice.setId(cursor.getLong("id"));
                choice.setActiveStatus(cursor.getInt("activestatus"));
                choice.setSortOrder(cursor.getInt("sortorder"));
                choice.setValue(cursor.getString("value"));
                choice.setPoints(cursor.getInt("points"));

                choices.add(choice);
            }

        } catch (Exception e) {
            throw new LoggableException(e);
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
        }

        Choice[] choicesArray = new Choice[choices.size()];
        choices.toArray(choicesArray);
        return(choicesArray);
    }


    /**
     * Reads one choice by id with selectOne; if no row is found the freshly constructed Choice is
     * returned with its default fields, so callers must inspect it to tell a missing row. The
     * selected choicelistid is not copied onto the object.
     */
    public Choice getChoices(DBconnection conn, long pId) throws LoggableException
    {

        Choice lChoice = new Choice();
        DBcursorEx cursor = null;

        try {

            cursor = conn.getNewCursor();

            String sql = "select id, choicelistid, activestatus, sortorder, value, points "
                    + "from entsurveychoices "
                    + "where id ="+cursor.format(pId)
                    + " order by sortorder";

            boolean rc = cursor.selectOne(sql);

            if(rc){
                lChoice.setId(cursor.getLong("id"));
                lChoice.setActiveStatus(cursor.getInt("activestatus"));
                lChoice.setSortOrder(cursor.getInt("sortorder"));
                lChoice.setValue(cursor.getString("value"));
                lChoice.setPoints(cursor.getInt("points"));
            }

        }catch (Exception e) {
            throw new LoggableException(e);
        } finally {
            if (cursor != null)
            {
                cursor.cleanup();
            }
        }
        return(lChoice);
    }


    /**
     * Reads the choice list referenced by the question's choicelistid together with its choices;
     * the result is null when the question has no list or no matching list row.
     */
    public ChoiceList getChoiceList(DBconnection conn, Question question) throws LoggableException {

        ChoiceList choicelist = null;
        DBcursorEx cursor = null;

        try {

            cursor = conn.getNewCursor();

            String sql = "select cl.id as id, cl.name as name, cl.activestatus as activestatus, cl.description as description "
                    + "from entsurveychoicelists cl, entsurveyquestions q "
                    + "where q.id ="+cursor.format(question.getId())
                    + " and q.choicelistid = cl.id";

            boolean rc = cursor.doSelect(sql);
            // The join on the question id should produce at most one row; if several appeared, the
            // last one fetched would be returned.
            while (rc && cursor.fetch()) {

                choicelist = new ChoiceList();
                choicelist.setID(cursor.getLong("id"));
                choicelist.setName(cursor.getString("name"));
                choicelist.setActiveStatus(cursor.getInt("activestatus"));
                choicelist.setDescription(cursor.getString("description"));

                // Choices are loaded on the same connection while this cursor is still open, using
                // their own cursor.
                choicelist.setChoices(getChoices(conn, choicelist));
            }

        } catch (LoggableException e) {
            throw e;
        } catch (Exception e) {
            throw new LoggableException(e);
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
        }

        return(choicelist);
    }


    /** Save a choice list */
    private void saveChoiceList(DBconnection conn, ChoiceList choiceList) throws LoggableException {
        StringBuffer sql = new StringBuffer();
        // isNew is set in each branch below, so its starting value never decides anything.
        boolean isNew = true;
        DBcursorEx cursor = null;

        try {
            cursor = conn.getNewCursor();
            // A list id of zero or less means a new list; its id from the ENTSURVEYCHOICELISTS
            // sequence is set on the object before the insert and before its choices are saved
            // with that id.
            if (choiceList.getID() <= 0) { // it's new choicelist, so do inserts not updates

                isNew = true;

                choiceList.setID(conn.getNextID("ENTSURVEYCHOICELISTS"));

                sql.append("insert into entsurveychoicelists (id, activestatus, name, description ) values (");
                sql.append(cursor.format(choiceList.getID())).append(", ");
                sql.append(cursor.format(choiceList.getActiveStatus())).append(", ");
                sql.append(cursor.format(choiceList.getName())).append(", ");
                sql.append(cursor.format(choiceList.getDescription())).append(")");
                cursor.doSQL(sql.toString());
            } else {  // update
                isNew = false;
                sql.append("update entsurveychoicelists set ");
                sql.append("activestatus=").append(cursor.format(choiceList.getActiveStatus())).append(", ");
                sql.append("name=").append(cursor.format(choiceList.getName())).append(", ");
                sql.append("description=").append(cursor.format(choiceList.getDescription()));
                sql.append(" WHERE id=").append(cursor.format(choiceList.getID()));
                cursor.doSQL(sql.toString());
            }

            /**
             * Save the choices.
             */

            Choice[] choices = choiceList.getChoices();

            Map myChoicesMap = new HashMap(choices.length);

            for (int i=0; i < choices.length; i++) {
                // For a new list each choice's id is reset to 0, so saveChoice inserts fresh rows
                // under the new list even if the choices were loaded from another list; those
                // source rows are left unchanged.
                if (isNew) 
                    choices[i].setId(0);

                saveChoice(conn, choices[i], choiceList);

                // Only an existing list needs the map, because only it can have stored choices
                // that the object no longer holds.
                if (!isNew) 
                    // put it in the hash_map too, so that we can check for it later
                    // if it needs to be deleted
                    myChoicesMap.put(new Long(choices[i].getId()),  choices[i]);

            }

            // Stored choices are read after saving, so ones just inserted are already in the map.
            // Example: stored choices 11, 12 and 13, object holding 11, 13 and a new choice that
            // received 14; only 12 is deleted.
            if (!isNew) {
                // delete all choices that are not in the myChoicesMap 
                Choice[] dBchoices = getChoices(conn, choiceList);

                for (int i=0; i < dBchoices.length; i++) {

                    if (!myChoicesMap.containsKey(new Long(dBchoices[i].getId())))
                        deleteChoice(conn, dBchoices[i]);
                }
            }


        } catch (Exception e) {
            throw new LoggableException("Cannot save choice", e);
        } finally{
            if (cursor != null)
                cursor.cleanup();
        }

    }



    /** Save a choice */
    private void saveChoice(DBconnection conn, Choice choice, ChoiceList choiceList) throws LoggableException {
        StringBuffer sql = new StringBuffer();
        DBcursorEx cursor = null;

        try {
            cursor = conn.getNewCursor();

            // A choice id of zero or less means a new row, whose id comes from the
            // ENTSURVEYCHOICES sequence and is set on the choice before the insert.
            if (choice.getId() <= 0) { // it's new choice, so do inserts not updates

                choice.setId(conn.getNextID("ENTSURVEYCHOICES"));

                sql.append("insert into entsurveychoices (id, choicelistid, activestatus, sortorder, value, points ) values (");
                sql.append(cursor.format(choice.getId())).append(", ");
                sql.append(cursor.format(choiceList.getID())).append(", ");
                sql.append(cursor.format(choice.getActiveStatus())).append(", ");
                sql.append(cursor.format(choice.getSortOrder())).append(", ");
                sql.append(cursor.format(choice.getValue())).append(", ");
                sql.append(cursor.format(choice.getPoints())).append(")");
                cursor.doSQL(sql.toString());
            } else {  // update

                sql.append("update entsurveychoices set ");
                // The update also rewrites choicelistid, so an existing choice passed with a
                // different list is moved to that list.
                sql.append("choicelistid=").append(cursor.format(choiceList.getID())).append(", ");
                sql.append("activestatus=").append(cursor.format(choice.getActiveStatus())).append(", ");
                sql.append("sortorder=").append(cursor.format(choice.getSortOrder())).append(", ");
                sql.append("value=").append(cursor.format(choice.getValue())).append(", ");
                sql.append("points=").append(cursor.format(choice.getPoints()));
                sql.append(" WHERE id=").append(cursor.format(choice.getId()));
                cursor.doSQL(sql.toString());
            }
        } catch (Exception e) {
            throw new LoggableException("Cannot save choice", e);
        } finally{
            if (cursor != null)
                cursor.cleanup();
        }

    }


    /**
     * Deletes all choice rows whose questionid equals the question's id in one statement.
     */
    private void deleteChoices(DBconnection conn, Question question) throws LoggableException {
        StringBuffer sql = new StringBuffer();
        DBcursorEx cursor = null;

        try {

            cursor = conn.getNewCursor();

            sql.append("delete from entsurveychoices where questionid=").append(cursor.format(question.getId()));
            cursor.doSQL(sql.toString());
        } catch (Exception e) {
            throw new LoggableException("Cannot delete choices", e);
        } finally{
            if (cursor != null)
                cursor.cleanup();
        }

    }


    /**
     * Deletes one choice row by its id; saveChoiceList uses it for stored choices missing from the
     * list object.
     */
    private void deleteChoice(DBconnection conn, Choice choice) throws LoggableException {
        StringBuffer sql = new StringBuffer();
        DBcursorEx cursor = null;

        try {
            cursor = conn.getNewCursor();

            sql.append("delete from entsurveychoices where id=").append(cursor.format(choice.getId()));
            cursor.doSQL(sql.toString());
        } catch (Exception e) {
            throw new LoggableException("Unable to delete choice", e);
        } finally{
            if (cursor != null)
                cursor.cleanup();
        }

    }
}
