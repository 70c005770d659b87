/*
 * Question subtype whose constructor fixes typeID to MULTIPLE_CHOICE_TEXT (104).
 */
package com.renrevik.survey.entity;

public class MultipleChoiceTextQuestion extends Question {

	/**
	 * Constructor for MultipleChoiceTextQuestion
	 */
	public MultipleChoiceTextQuestion() {
		typeID = MULTIPLE_CHOICE_TEXT;
	}

}
