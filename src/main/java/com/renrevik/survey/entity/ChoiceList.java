/*
 * Named, described list of Choice objects with an id and active status. Choices start as an empty
 * array, so isEmpty returns true before setChoices is called.
 */
package com.renrevik.survey.entity;

public class ChoiceList {

	private int activeStatus;
	private String name;
	private String description;
	private Choice[] choices = new Choice[0];
	private long ID;

	public int getActiveStatus() {
		return activeStatus;
	}

	public void setActiveStatus(int newActiveStatus) {
		activeStatus = newActiveStatus;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		name = newName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newDescription) {
		description = newDescription;
	}

	public Choice[] getChoices() {
		return choices;
	}

	public void setChoices(Choice[] newChoices) {
		// Stores the array as given; passing null makes isEmpty throw NullPointerException.
		choices = newChoices;
	}

	public boolean isEmpty() {
		return choices.length == 0;
	}

	public long getID() {
		return ID;
	}

	public void setID(long newID) {
		ID = newID;
	}
}
