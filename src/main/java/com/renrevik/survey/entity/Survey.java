package com.renrevik.survey.entity;

public class Survey {

	private long id;
	private int activeStatus;
	private String name;
	private String description;
	/**
	 * Stays null until setQuestions is called.
	 */
	private Question[] questions;
	protected long typeID = 0;
	
	/**
	 * Returns the id.
	 */
	public long getId(){
		return id;
	}

	/**
	 * Sets the id.
	 */
	public void setId(long newId){
		id = newId;
	}

	/**
	 * Returns the activeStatus.
	 */
	public int getActiveStatus(){
		return activeStatus;
	}

	/**
	 * Sets the activeStatus.
	 */
	public void setActiveStatus(int newActiveStatus){
		activeStatus = newActiveStatus;
	}

	/**
	 * Returns the name.
	 */
	public String getName(){
		return name;
	}

	/**
	 * Sets the name.
	 */
	public void setName(String newName){
		name = newName;
	}

	/**
	 * Returns the description.
	 */
	public String getDescription(){
		return description;
	}

	/**
	 * Sets the description.
	 */
	public void setDescription(String newDescription){
		description = newDescription;
	}

	/**
	 * Returns the questions.
	 */
	public Question[] getQuestions(){
		return questions;
	}

	/**
	 * Sets the questions.
	 */
	public void setQuestions(Question[] newQuestions){
		questions = newQuestions;
	}
	
	/**
	 * Scans in order and returns the first question with this id, or null if none has it. Throws
	 * NullPointerException while questions is null or holds a null entry.
	 */
	public Question getQuestion(long questionId) {
		for (int i = 0; i < questions.length; i++) {
			Question question = questions[i];
			
			if (question.getId() == questionId) {
				return question;
			}
		}
		
		return null;
	}

	/**
	 * Returns the typeID.
	 */
	public long getTypeID() {
		return typeID;
	}

	/**
	 * @param typeID The surveyTypeID to set.
	 */
	public void setTypeID(long typeID) {
		this.typeID = typeID;
	}

}
