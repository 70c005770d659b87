/*
 * Holds one relationship type: its id, name, primary and secondary entity types, active status and
 * a link to its complementary type. It serves as both an IRelationshipType and an IEntity.
 * RelationshipTypeFactory fills an instance field by field from a database row and then sets the
 * complement, which may be the instance itself. As an IEntity, the key comes from the id, while
 * the entity type and overwrite flag are fixed. The IEntity setters change nothing. Direction is
 * derived from whether a complement is set.
 */
package com.renrevik.geneva.relationships;

import com.renrevik.geneva.entity.IEntity;

import java.util.Date;

public class RelationshipTypeImpl  implements IRelationshipType, IEntity
{
    protected long id = 0L ;
    protected String name = "" ;
    protected String primaryEntityType;
    protected String secondaryEntityType;
    protected int activeStatus = 0;
    /**
     * A null complement makes the type unidirectional. The factory sets a type as its own
     * complement when its complementid equals its id.
     */
    protected IRelationshipType complementaryType = null ;

    /**
     * Resets only id, name and active status. The entity types and the complement keep whatever
     * values they had, so calling clear on a populated instance leaves those three fields in
     * place.
     */
    public void clear()
    {
        this.id = 0L ;
        this.name = "" ;
        this.activeStatus = 0 ;
    }

    public RelationshipTypeImpl()
    {
        clear();
    }

    /**
	 * @see com.renrevik.geneva.relationships.IRelationshipType#setID(long)
	 */
    public void setID(long id)
    {
        this.id = id ;
    }

    /**
	 * @see com.renrevik.geneva.relationships.IRelationshipType#getID()
	 */
    public long getID()
    {
        return this.id ;
    }

    /**
	 * @see com.renrevik.geneva.relationships.IRelationshipType#setName(String)
	 */
    public void setName(String name)
    {
        this.name = name ;
    }

    /**
	 * @see com.renrevik.geneva.relationships.IRelationshipType#getName()
	 */
    public String getName()
    {
        return this.name ;
    }

    /**
	 * @see com.renrevik.geneva.relationships.IRelationshipType#setActiveStatus(int)
	 */
    public void setActiveStatus(int activeStatus)
    {
        this.activeStatus = activeStatus ;
    }

    /**
	 * @see com.renrevik.geneva.relationships.IRelationshipType#getActiveStatus()
	 */
    public int getActiveStatus()
    {
        return this.activeStatus ;
    }

    /**
	 * @see com.renrevik.geneva.relationships.IRelationshipType#isDeleted()
	 */
    public boolean isDeleted()
    {
        // Active status 10 marks a deleted entity
        return getActiveStatus() == 10 ;
    }

	/**
	 * @see com.renrevik.geneva.relationships.IRelationshipType#getSecondaryEntityType()
	 */
	public String getSecondaryEntityType()
	{
		return this.secondaryEntityType ;
	}

	/**
	 * @see com.renrevik.geneva.relationships.IRelationshipType#getPrimaryEntityType()
	 */
	public String getPrimaryEntityType()
	{
		return this.primaryEntityType ;
	}

	/**
	 * @see com.renrevik.geneva.relationships.IRelationshipType#setSecondaryEntityType(String)
	 */
	public void setSecondaryEntityType(String secondaryEntityType)
	{
		this.secondaryEntityType = secondaryEntityType ;
	}

	/**
	 * @see com.renrevik.geneva.relationships.IRelationshipType#setPrimaryEntityType(String)
	 */
	public void setPrimaryEntityType(String primaryEntityType)
	{
		this.primaryEntityType = primaryEntityType ;
	}

    /**
     * @see com.renrevik.geneva.relationships.IRelationshipType#setComplementaryType(IRelationshipType)
     */
    public void setComplementaryType(IRelationshipType complementaryType)
    {
        this.complementaryType = complementaryType ;
    }

    /**
     * @see com.renrevik.geneva.relationships.IRelationshipType#getComplementaryType()
     */
    public IRelationshipType getComplementaryType()
    {
        return this.complementaryType ;
    }

	/**
	 * @see com.renrevik.geneva.relationships.IRelationshipType#isUnidirectional()
	 */
	public boolean isUnidirectional()
	{
        // Direction depends only on whether a complement is set. A type that is its own complement
        // counts as bidirectional, and so does one with a different complement.
        return this.complementaryType == null ;
    }

	/**
	 * @see com.renrevik.geneva.relationships.IRelationshipType#isBidirectional()
	 */
	public boolean isBidirectional()
	{
        return this.complementaryType != null ;
    }

    /** To string prints RelationshipType information */
    public String toString()
    {
        // Unset entity types print as null, so a type with no primary entity type gives text
        // starting with "PE=null;".
        String out = "" ;
        out += "PE=" + this.getPrimaryEntityType() + ";";
        out += "LE=" + this.getSecondaryEntityType() + ";";
        out += "name=" + this.getName() + ";" ;
        return out ;
    }

    public String getDisplayName()
    {
        return name;    
    }

    public String getKey()
    {
        // The key is the id as text, so id 108 gives key "108". The key changes whenever setID
        // changes the id.
        return "" + id;
    }

    public String getEntityType()
    {
        // Fixed for every instance. The setEntityType method below ignores its argument, so this
        // value cannot be changed.
        return "GenevaRelationshipType";  
    }

    public boolean getOverWriteFlag()
    {
        return true;
    }
    //**********************************
    //  Over write method for IEntity
    //**********************************
    public void setKey(String pKey)
    {
    }

    /**
     * Like setKey and setOverWriteFlag, this discards its argument. The key, entity type and
     * overwrite flag are derived values or constants.
     */
    public void setEntityType(String pEntityType)
   {
   }

   public void setOverWriteFlag(boolean pFlag)
   {
   }

   public java.util.Date getUpdatedDate()
   {
       // No updated date is kept, so this returns null and setUpdatedDate stores nothing.
       return null;
   }

   public void setUpdatedDate(java.util.Date pUpdatedDate)
   {
       return;
   }
}
