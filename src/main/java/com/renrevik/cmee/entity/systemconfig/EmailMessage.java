/*
 * Holds one editable email template: its subject, sender and body text, plus the list of
 * substitution tokens those texts may use, an id, a database name, a display name, a description
 * and an active flag. The portlet builds it through the full constructor and changes subject,
 * sender, body and status through the setters during an edit. As an IEntity it is keyed by its
 * numeric id. The key and entity-type setters throw, and the updated date and overwrite flag are
 * fixed values.
 */
package com.renrevik.cmee.entity.systemconfig;

import com.renrevik.geneva.entity.IEntity;

import java.util.Date;

public class EmailMessage implements IEntity
{
  String databaseName;
  String subject;
  String mailfrom;
  String message; 
  String displayName;
  String description;
  long id;
  /**
   * Kept as the array the caller passed in. The portlet reads each element's getSubstitution()
   * name to decide which <%name%> tokens are allowed.
   */
  EmailMessageSubstitution[] substitutions;
  int activeStatus;
  String activeStatusDisplay;
 
  /**
   * Arguments run id, status, database name, display name, description, subject, sender, body,
   * then substitutions, which is not the field order. activeStatusDisplay is not set here.
   */
  public EmailMessage( long id, 
                       int activeStatus,
                       String databaseName,
                       String displayName,
                       String description,
                       String subject, 
                       String mailfrom, 
                       String message,
                       EmailMessageSubstitution[] substitutions
                     )
  {
    this.id = id;
    this.databaseName = databaseName;
    this.subject=subject;
    this.mailfrom=mailfrom;
    this.message=message;
    this.displayName = displayName;
    this.description = description;
    this.substitutions=substitutions;
    this.activeStatus = activeStatus;
  }

  public void setDatabaseName( String pDatabaseName)
  {
    databaseName = pDatabaseName;
    
  }
  
  public void setSubject( String pSubject)
  {
    subject = pSubject;
    
  }
  
  public void setMailFrom( String pMailFrom)
  {
    mailfrom = pMailFrom;
    
  }
  
  public void setMessage( String pMessage)
  {
    message = pMessage;
    
  }
  
  public void setID( long pID)
  {
     id = pID;
  }
  
  public void setActiveStatus(int pActiveStatus)
  {
    activeStatus = pActiveStatus;
  }
  
  public long getID()
  {
    return id;
  }
  
  public String getDatabaseName()
  {
    return databaseName;
  }
  
  /**
   * Delegates to getDisplayName, so the generic name and the display name are always the same
   * value.
   */
  public String getName()
  {
    return getDisplayName();
  }
  
  public String getDisplayName()
  {
    return displayName;
  }
  
  public String getDescription()
  {
    return description;
  }
  
  public String getSubject()
  {
    return subject;
  }
  
  public String getMailFrom()
  {
    return mailfrom;
  }
  
  public String getMessage()
  {
    return message;
  }
 
  public EmailMessageSubstitution[] getSubstitutions()
  {
    return substitutions;
  }
  
  public int getActiveStatus()
  {
    return activeStatus;
  }
  
  /**
   * The text is derived from activeStatus on each call. Only 0 gives "Active"; any other value,
   * for example 1 or -1, gives "Inactive".
   */
  public String getActiveStatusDisplay()
  {
    // status 0 means active
    if(activeStatus==0)
    {
      return "Active";
    }
    else
    {
      return "Inactive";
    }
  }
  
  /**
   * Not supported for this entity; always throws a RuntimeException.
   */
  public void setEntityType(String entitytype)
  {
    throw new RuntimeException("setEntityType is not supported for EmailMessage");
  }
  
  /**
   * Returns the Geneva identifier for the entity's type.
   */
  public String getEntityType()
  {
    return "com.renrevik.cmee.entity.systemconfig.EmailMessage";
  }
  
  /**
   * Returns a key for this entity.
   */
  public String getKey()
  {
    // The key is the id as decimal text, for example 42 becomes "42".
    // EmailMessagePortlet.getEntity(Object) parses this form back with Long.parseLong.
    return id + "";
  }
  
  /**
   * Not supported for this entity; always throws a RuntimeException.
   */
  public void setKey( String pKey)
  {
    throw new RuntimeException("setKey is not supported for EmailMessage");
  }
  
  /**
   * Does nothing; this entity keeps no updated date.
   */
  public void setUpdatedDate(Date pDate) { }
  
  /**
   * Always returns null; this entity keeps no updated date.
   */
  public Date getUpdatedDate() { return null; }
  
  /**
   * Always returns true.
   */
  public boolean getOverWriteFlag(){ return true; }
  
  /**
   * Does nothing; the overwrite flag is always true.
   */
  public void setOverWriteFlag( boolean pFlag ) { }

}
