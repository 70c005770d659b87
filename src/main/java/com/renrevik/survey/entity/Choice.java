package com.renrevik.survey.entity;

public class Choice {
	private long id;
	private int activeStatus;
	private String value;
	private int sortOrder;
	private int points;
		
	public long getId(){
		return id;
	}

	public void setId(long newId){
		id = newId;
	}

	public int getActiveStatus(){
		return activeStatus;
	}

	public void setActiveStatus(int newActiveStatus){
		activeStatus = newActiveStatus;
	}

	public String getValue(){
		return value;
	}

	public void setValue(String newValue){
		value = newValue;
	}

	public int getSortOrder(){
		return sortOrder;
	}

	public void setSortOrder(int newSortOrder){
		sortOrder = newSortOrder;
	}

	public int getPoints(){
		return points;
	}

	public void setPoints(int newPoints) {
		points = newPoints;
	}

	/**
	 * Tests to see if input Object is equal to this Object.
	 * 
	 * @param obj Object to test equality of this Object to
	 * @return if equal, true; else false
	 */
	public boolean equals(Object obj) {
		// Also false for null, since instanceof fails on null.
		if (!(obj instanceof Choice)) {
			return false;
		}
		
		Choice otherChoice = (Choice) obj;
		// A choice whose id is 0 equals nothing, not even itself. Otherwise only ids are compared.
		return otherChoice.getId() != 0 && otherChoice.getId() == this.id;
	}
}
