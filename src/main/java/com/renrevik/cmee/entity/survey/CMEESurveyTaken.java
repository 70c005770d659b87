package com.renrevik.cmee.entity.survey;

import com.renrevik.cmee.entity.EntityID;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.survey.entity.SurveyTaken;

import java.util.Date;

/**
 * Used to join the CMEE Survey Taken to the ISecUser and the EntityID
 *
 */
public class CMEESurveyTaken implements IEntity{

    /**
     * Fields are package-private, so classes in this package can change them without going through
     * the setters.
     */
    long id;
    SurveyTaken taken;
    ISecUser user;
    EntityID entity;
    int activestatus = 0;
    
    public CMEESurveyTaken() {
        // Default constructor, use the setters
    }
    
    public CMEESurveyTaken(long id, ISecUser user, SurveyTaken taken, EntityID entity){
        setID(id);
        setUser(user);
        setSurveyTaken(taken);
        setEntity(entity);
    }
    
    /**
     * 
     * @param l
     */
    public void setID(long l){
        id = l;
    }
    
    /**
     * 
     * @param u Secuser which took the survey
     */
    public void setUser(ISecUser u){
        user = u;
    }
    
    /**
     * 
     * @param t Survey Taken
     */
    public void setSurveyTaken(SurveyTaken t){
        taken = t;
    }
    
    /**
     * @param e
     */
    public void setEntity(EntityID e){
        entity = e;
    }
    
    /**
     * 
     * @return the ID
     */
    public long getID(){
        return id;
    }
    
    /**
     * 
     * @return the secuser who took the survey
     */
    public ISecUser getUser(){
        return user;
    }
    
    /**
     * Gets the Survey Taken
     * @return survey
     */
    public SurveyTaken getSurveyTaken(){
        return taken;
    }
    
    /**
     * 
     * @return the entity the Survey was taken against
     */
    public EntityID getEntity(){
        return entity;
    }

    /**
     * @see com.renrevik.geneva.entity.IEntity#getActiveStatus()
     */
    public int getActiveStatus() {
        // Always 0 unless the field is set directly, because setActiveStatus ignores its argument.
        return activestatus;
    }

    /**
     * @see com.renrevik.geneva.entity.IEntity#setActiveStatus(int)
     */
    public void setActiveStatus(int activeStatus) {
    }

    /**
     * @see com.renrevik.geneva.entity.IEntity#setEntityType(String)
     */
    public void setEntityType(String entitytype) {
    }

    /**
     * @see com.renrevik.geneva.entity.IEntity#getEntityType()
     */
    public String getEntityType() {
        // Fixed name. setEntityType ignores its argument.
        return "CMEESurveyTaken";
    } 
    
    

    /**
     * @see com.renrevik.geneva.entity.IEntity#removeLinks(String)
     * 
     * @param pLinkedEntityType
     */
    public void removeLinks(String pLinkedEntityType) {
    }


    /**
     * @see com.renrevik.geneva.entity.IEntity#getKey()
     * 
     * @return String
     */
    public String getKey() {
        // Key and value are both the ID in decimal, e.g. ID 7 gives "7".
        return String.valueOf(getID());
    }

    /**
     * @see com.renrevik.geneva.entity.IEntity#setKey(String)
     * 
     * @param pKey
     */
    public void setKey(String pKey) {
        // A non-numeric key throws NumberFormatException before setID runs, so the ID is
        // unchanged.
        setID(Long.parseLong(pKey));
    }

    /**
     * @see com.renrevik.geneva.entity.IEntity#getValue()
     * 
     * @return String
     */
    public String getValue() {
        return String.valueOf(getID());
    }

    /**
     * @see com.renrevik.geneva.entity.IEntity#setValue(String)
     * 
     * @param pValue
     */
    public void setValue(String pValue) {
         // The value comes from the ID. Change it with setID or setKey.
         throw new UnsupportedOperationException(
                 getClass().getName()+"::setValue(String) is not supported");
    }

    /**
     * @see com.renrevik.geneva.entity.IEntity#setText(String)
     * 
     * @param pText
     */
    public void setText(String pText) {
         // Text is not stored, and every call throws.
         throw new UnsupportedOperationException(
                 getClass().getName()+"::setText(String) is not supported");
    }

    /**
     * @see com.renrevik.geneva.entity.IEntity#setUpdatedDate(Date)
     * 
     * @param pDate
     */
    public void setUpdatedDate(Date pDate) {
    }

    /**
     * @see com.renrevik.geneva.entity.IEntity#getUpdatedDate()
     * 
     * @return Date
     */
    public Date getUpdatedDate() {
        // Always null. setUpdatedDate discards its argument, so callers must allow for a missing
        // updated date.
        return null;
    }

    /**
     * @see com.renrevik.geneva.entity.IEntity#getOverWriteFlag()
     * 
     * @return boolean
     */
    public boolean getOverWriteFlag() {
        // Always true. setOverWriteFlag is ignored.
        return true;
    }

    /**
     * @see com.renrevik.geneva.entity.IEntity#setOverWriteFlag(boolean)
     * 
     * @param pFlag
     */
    public void setOverWriteFlag(boolean pFlag) {
    }

    /**
     * @see com.renrevik.geneva.entity.IEntity#getDisplayName()
     * 
     * @return String
     */
    public String getDisplayName() {
        // Always null, so callers building labels must handle a missing name.
        return null;
    }

    
    
}
