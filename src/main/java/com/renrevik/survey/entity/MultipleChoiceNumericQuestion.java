/*
 * Question subtype whose constructor fixes typeID to MULTIPLE_CHOICE_NUMERIC (106).
 */
package com.renrevik.survey.entity;

public class MultipleChoiceNumericQuestion extends Question {

	/**
	 * Constructor.
	 */
	public MultipleChoiceNumericQuestion() {
		typeID = MULTIPLE_CHOICE_NUMERIC;
	}
}
