/*
 * Question subtype whose constructor fixes typeID to SINGLE_CHOICE_TEXT (103).
 */
package com.renrevik.survey.entity;

public class SingleChoiceTextQuestion extends Question {

	/**
	 * Constructor for SingleChoiceTextQuestion
	 */
	public SingleChoiceTextQuestion() {
		typeID = SINGLE_CHOICE_TEXT;
	}

}
