/*
 * Question subtype whose constructor fixes typeID to SINGLE_CHOICE_NUMERIC (105).
 */
package com.renrevik.survey.entity;

public class SingleChoiceNumericQuestion extends Question {

	/**
	 * Constructor.
	 */
	public SingleChoiceNumericQuestion() {
		typeID = SINGLE_CHOICE_NUMERIC;
	}
}
