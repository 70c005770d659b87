/*
 * Holds one entity type definition, an id, a name and the class names of its entity and its
 * factory, and defines equality over all four. equals checks the id first and then each string in
 * turn, returning false at the first difference; two nulls count as equal.
 */
package com.renrevik.geneva.entity;

/**
 * EntityType definition implementation
 *
 * @see IEntityTypeDef
 */
public class EntityTypeDef implements IEntityTypeDef {
	protected long mID;     // id
	protected String mName; // name
	protected String mEntityClassname; // entity class name
	protected String mFactoryClassname; // factory class name

	public EntityTypeDef() {
	}

	public long getID() {
		return mID;
	}

	public void setID(long pId) {
		mID = pId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String pName) {
		mName = pName;
	}

	public String getEntityClassname() {
		return mEntityClassname;
	}

	public void setEntityClassname(String pEntityClassname) {
		mEntityClassname = pEntityClassname;
	}

	public String getFactoryClassname() {
		return mFactoryClassname;
	}

	public void setFactoryClassname(String pFactoryClassname) {
		mFactoryClassname = pFactoryClassname;
	}

	public boolean equals(Object pDef) {
		// Subclasses of EntityTypeDef also pass this check, so a subclass and a base object with
		// equal fields compare equal.
		boolean fail = !(pDef instanceof EntityTypeDef);
		if (fail) {
			return false;
		}

		EntityTypeDef lDef = (EntityTypeDef) pDef;

		// Check id
		fail = getID() != lDef.getID();
		if (fail) {
			return false;
		}

		// Check name
		fail = ((getName() == null) && (lDef.getName() != null)) ||
				((getName() != null) && (!getName().equals(lDef.getName()))) ||
				((lDef.getName() != null) && (!lDef.getName().equals(getName())));
		// The clauses above pass only when both names are null or both are equal strings, e.g.
		// null against "asset" fails the first clause and "asset" against null fails the third.
		if (fail) {
			return false;
		}

		// Check entity class name
		fail = ((getEntityClassname() == null) && (lDef.getEntityClassname() != null)) ||
				((getEntityClassname() != null) && (!getEntityClassname().equals(lDef.getEntityClassname()))) ||
				((lDef.getEntityClassname() != null) && (!lDef.getEntityClassname().equals(getEntityClassname())));
		if (fail) {
			return false;
		}

		// Check the factory class name
		fail = ((getFactoryClassname() == null) && (lDef.getFactoryClassname() != null)) ||
				((getFactoryClassname() != null) && (!getFactoryClassname().equals(lDef.getFactoryClassname()))) ||
				((lDef.getFactoryClassname() != null) && (!lDef.getFactoryClassname().equals(getFactoryClassname())));
		if (fail) {
			return false;
		}

		return true;
	}
}
