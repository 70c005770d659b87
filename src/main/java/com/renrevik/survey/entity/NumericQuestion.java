/*
 * Question subtype whose constructor fixes typeID to NUMERIC (102).
 */
package com.renrevik.survey.entity;

public class NumericQuestion extends Question {

	/**
	 * Constructor for NumericQuestion
	 */
	public NumericQuestion() {
		typeID = NUMERIC;
	}

}
