package com.renrevik.survey.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base question. Each subclass constructor only sets typeID to one of the codes 100 to 106 below.
 * Choice questions take their options from choiceList.
 */
public class Question {

	/**
	 * Constants for the type of a question.
	 * 
	 * @see Question#getTypeID()
	 */

	public static final long SHORT_TEXT = 100;
	public static final long LONG_TEXT = 101;
	public static final long NUMERIC = 102;
	public static final long SINGLE_CHOICE_TEXT = 103;
	public static final long MULTIPLE_CHOICE_TEXT = 104;
	public static final long SINGLE_CHOICE_NUMERIC = 105;
	public static final long MULTIPLE_CHOICE_NUMERIC = 106;

	protected long id;
	protected long surveyID;
	/**
	 * The default 2 is none of the type codes, so a plain Question reports a code outside 100 to
	 * 106.
	 */
	protected long typeID = 2;
	protected int activeStatus;
	protected int sortOrder;
	protected String body;
	protected ChoiceList choiceList;
	protected String label;
	protected String description;

	/**
	 * Starts empty. _setSubQuestions stores the given list itself, not a copy.
	 */
	private List subQuestions = new ArrayList();

	/**
	 * Returns the id.
	 */
	public long getId() {
		return id;
	}

	/**
	 * Sets the id.
	 */
	public void setId(long newId) {
		id = newId;
	}

	/**
	 * Returns the surveyID.
	 */
	public long getSurveyID() {
		return surveyID;
	}

	/**
	 * Sets the surveyID.
	 */
	public void setSurveyID(long newSurveyID) {
		surveyID = newSurveyID;
	}

	/**
	 * Returns the typeID.
	 */
	public long getTypeID() {
		return typeID;
	}

	/**
	 * Returns the activeStatus.
	 */
	public int getActiveStatus() {
		return activeStatus;
	}

	/**
	 * Sets the activeStatus.
	 */
	public void setActiveStatus(int newActiveStatus) {
		activeStatus = newActiveStatus;
	}

	/**
	 * Returns the sortOrder.
	 */
	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * Sets the sortOrder.
	 */
	public void setSortOrder(int newSortOrder) {
		sortOrder = newSortOrder;
	}

	/**
	 * Returns the body.
	 */
	public String getBody() {
		return body;
	}

	/**
	 * Sets the body.
	 */
	public void setBody(String newBody) {
		body = newBody;
	}

	/**
	 * Returns the choiceList.
	 */
	public ChoiceList getChoiceList() {
		return choiceList;
	}

	/**
	 * Sets the choiceList.
	 */
	public void setChoiceList(ChoiceList newChoiceList) {
		choiceList = newChoiceList;
	}

	/**
	 * Returns the label.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets the label.
	 */
	public void setLabel(String newLabel) {
		label = newLabel;
	}

	/**
	 * Returns the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 */
	public void setDescription(String newDescription) {
		description = newDescription;
	}


	/**
	 * Gets the subQuestions.
	 */
	public List _getSubQuestions() {
		// Returns the live list, so changes made by callers show up in this question.
		return subQuestions;
	}

	/**
	 * Sets the subQuestions.
	 */
	public void _setSubQuestions(List newSubQuestions) {
		this.subQuestions = newSubQuestions;
	}

}
