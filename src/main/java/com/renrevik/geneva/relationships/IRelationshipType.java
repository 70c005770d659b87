package com.renrevik.geneva.relationships;

/**
 * A type of relationship between a primary and a secondary entity type
 *
 **/
public interface IRelationshipType
{

	/**
	 * SetID
	 * @param pID long
	 */
	void setID(long pID);

	/**
	 * GetID
	 */
	long getID();


	/**
	 * Set name
	 * @param pName java.lang.String
	 */
	void setName(String pName);

	/**
	 * Get name
	 */
	String getName();


	/**
	 * SetActiveStatus
	 * @param pStatus int
	 */
	void setActiveStatus(int pStatus);

	/**
	 * GetActiveStatus
	 */
	int getActiveStatus();


	/**
	 * Set the primary type of entity this relationship applies to
	 *
	 * @param pType java.lang.String
	 */
	void setPrimaryEntityType(String pType);

	/**
	 * Get the primary type of entity this relationship applies to
	 */
	String getPrimaryEntityType();


	/**
	 * Set the secondaryType of entity this relationship applies to
	 * @param pType java.lang.String
	 */
	void setSecondaryEntityType(String pType);

	/**
	 * GetSecondaryEntityType
	 */
	String getSecondaryEntityType();



	/**
	 * SetComplementaryType
	 * @param pRelationshipType IRelationshipType
	 */
	void setComplementaryType(IRelationshipType pRelationshipType);

	/**
	 * GetComplementaryType
	 */
	IRelationshipType getComplementaryType();


	/**
	 * isUnidirectional
	 */
	boolean isUnidirectional();


	/**
	 * isBidirectional
	 */
	boolean isBidirectional();


}
