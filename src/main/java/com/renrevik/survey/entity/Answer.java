/*
 * Holds one answer: the question and choice ids it belongs to, a text value, an override value, a
 * points score and its own id.
 */
package com.renrevik.survey.entity;

public class Answer {

	private long questionId;
	private String value;
	private String overrideValue;
	private int points;
	private long id;
	/**
	 * Stays 0 when the empty constructor is used and no setter is called.
	 */
	private long choiceId;

	/**
	 * Empty constructor
	 */
	public Answer() {

	}

	/**
	 * Constructor
	 */
	public Answer(long id, long questionId, String value, long choiceId, int points, String overrideValue) {

		// Assigns through the setters, so a setter overridden in a subclass also runs during
		// construction.
		setId(id);
		setQuestionId(questionId);
		setValue(value);
		setChoiceId(choiceId);
		setPoints(points);
		setOverrideValue(overrideValue);
	}

	public long getQuestionId() {
		return questionId;
	}

	public void setQuestionId(long newQuestionId) {
		questionId = newQuestionId;
	}

	public String getValue() {
		return value;
	}
	
	public String getOverrideValue(){
		return this.overrideValue;
	}

	public void setValue(String newValue) {
		value = newValue;
	}
	
	public void setOverrideValue(String newValue){
		this.overrideValue = newValue;
	}

	public int getPoints() {
		return points;
	}
	
	public void setPoints(int newPoints) {
		points = newPoints;
	}

	public long getId() {
		return id;
	}

	public void setId(long newId) {
		id = newId;
	}

	public long getChoiceId() {
		return choiceId;
	}

	public void setChoiceId(long newChoiceId) {
		choiceId = newChoiceId;
	}

}
