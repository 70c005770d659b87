/*
 * Question subtype whose constructor fixes typeID to LONG_TEXT (101).
 */
package com.renrevik.survey.entity;

public class LongTextQuestion extends Question {

	/**
	 * Constructor.
	 */
	public LongTextQuestion() {
		typeID = LONG_TEXT;
	}
}
