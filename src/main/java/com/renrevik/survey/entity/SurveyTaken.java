/*
 * One completed survey with its answers. setAnswers stores the array and rebuilds answersMap,
 * grouping answers by question id; _getAnswers reads that map and areAnswersDifferent compares two
 * instances through it. The empty constructor leaves the map null until setAnswers runs.
 */
package com.renrevik.survey.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SurveyTaken {

	private long id;
	private Survey survey;
	private Date takenTime;
	private Answer[] answers = new Answer[0];
	private Map answersMap;

	/**
	 * Empty constructor
	 */
	public SurveyTaken() {
	}

	/**
	 * Constructor
	 */
	public SurveyTaken(long id, Survey survey, Answer[] answers, Date takenTime) {
		setId(id);
		setSurvey(survey);
		setAnswers(answers);
		setTakenTime(takenTime);
	}

	public long getId() {
		return id;
	}
	
	public void setId(long newId) {
		id = newId;
	}

	public Survey getSurvey() {
		return survey;
	}

	public void setSurvey(Survey newSurvey) {
		survey = newSurvey;
	}

	public Date getTakenTime() {
		return takenTime;
	}

	public void setTakenTime(Date newTakenTime) {
		takenTime = newTakenTime;
	}
	
	public Answer[] getAnswers() {
		return answers;
	}
	
	public void setAnswers(Answer[] newAnswers) {
		answers = newAnswers;

		// Rebuilt on each call, so earlier groupings are dropped; a null array throws
		// NullPointerException here.
		answersMap = new HashMap();
		for (int i = 0; i < answers.length; i++) {
			Long questionId = new Long(answers[i].getQuestionId());

			// Example: answers for questions 5, 7, 5 give {5=[a0,a2], 7=[a1]}.
			if (!answersMap.containsKey(questionId)) {
				answersMap.put(questionId, new ArrayList());
			}

			List listForQuestion = (List) answersMap.get(questionId);
			listForQuestion.add(answers[i]);
		}
	}

	public Map _getAnswersMap() {
		return answersMap;
	}

	public List _getAnswers(long questionId) {
		Long questionIdLong = new Long(questionId);
		if (answersMap != null && answersMap.containsKey(questionIdLong)) {
			return (List) answersMap.get(questionIdLong);
		}

		// Unknown ids get a fresh empty list, so callers can take its size without null checks.
		return new ArrayList();
	}

	public boolean areAnswersDifferent(SurveyTaken otherSurveyTaken) {
		Map otherAnswersMap = otherSurveyTaken._getAnswersMap();
		
		// Differing counts of answered questions mean different; a null map counts as size 0.
		if ((otherAnswersMap == null ? 0 : otherAnswersMap.size()) != (answersMap == null ? 0 : answersMap.size())) {
			return true;
		}
		if (answersMap == null) {
			return false;
		}
		
		Iterator questionIds = answersMap.keySet().iterator();
		while (questionIds.hasNext()) {
			Long questionId = (Long) questionIds.next();
			
			List myAnswers = _getAnswers(questionId.longValue());
			List otherAnswers = otherSurveyTaken._getAnswers(questionId.longValue());
			
			if (myAnswers.size() != otherAnswers.size()) {
				return true;
			}
			
			// Only answer values are compared, not ids or points; duplicate values collapse to one
			// key.
			Map otherAnswersForThisQuestionMap = new HashMap();
			Iterator otherAnswersItr = otherAnswers.iterator();
			
			while (otherAnswersItr.hasNext()) {
				Answer otherAnswer = (Answer) otherAnswersItr.next();
				otherAnswersForThisQuestionMap.put(otherAnswer.getValue(), otherAnswer);
			}
			
			Iterator myAnswersItr = myAnswers.iterator();
			while (myAnswersItr.hasNext()) {
				Answer myAnswer = (Answer) myAnswersItr.next();
				
				// Example: mine [x,y] against other [x,x] gives true since y is missing, but mine
				// [x,x] against [x,y] gives false.
				if (! otherAnswersForThisQuestionMap.containsKey(myAnswer.getValue())) {
					return true;
				}
			}
		}
		
		return false;
	}

}
