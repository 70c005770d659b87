/*
 * Question subtype whose constructor fixes typeID to SHORT_TEXT (100).
 */
package com.renrevik.survey.entity;

public class ShortTextQuestion extends Question {

	/**
	 * Constructor for ShortTextQuestion
	 */
	public ShortTextQuestion() {
		typeID = SHORT_TEXT;
	}

}
