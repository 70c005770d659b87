package com.renrevik.cmee.entity.sfid;

/**
 * @see com.renrevik.cmee.entity.sfid.SFIDCandidate
 */
public class SFIDAttribute implements Cloneable {
    private long mID = 0;
    private long mCandidateID = 0;
    private String mName = null;
    private String[] mValues = null;

    /**
     * Gets the name of Attribute
     * 
     * @return String Name
     */

    public String getName() {
        return mName;
    }
    /**
    * Sets the name of Attribute
     * 
     * @param name String
     */
    public void setName(String name) {
        mName = name;
    }
    
    /**
     * Gets the values of Attribute
     * 
     * @return String[] Values
     */
    public String[] getValues() {
        // Returns the stored array itself, so changes made to it also change this attribute.
        return mValues;
    }

    /**
     * Sets the values of Attribute
     * 
     * @param values String[]
     */
    public void setValues(String[] values) {
        mValues = values;
    }
    
    
    /**
     * Gets the first value of array of values
     * 
     * @return String Value
     */
    public String getValue() {
        // Null values and an empty array both give null, so callers cannot tell the two apart
        // here.
        if (mValues != null && mValues.length > 0) {
            return mValues[0];
        }
        return null;
    }
    
    /**
    * Puts the Value into an array of values
    * 
     * @param pVal String Value
     */
    public void setValue(String pVal) {
        // Null or empty input is ignored and the previous values stay. Any other value replaces
        // all earlier values with a one-element array.
        if (pVal != null && !pVal.equals("")) {
            mValues = new String[] { pVal };
        }
    }

    /**
     * Gets the ID of Attribute
     * 
     * @return long ID
     */
    public long getID() {
        return mID;
    }

    /**
     * Sets the ID of Attribute
     * 
     * @param id long
     */
    public void setID(long id) {
        mID = id;
    }

    /**
     * Gets the ID of the Candidate
     * 
     * @return long ID
     */
    public long getCandidateID() {
        return mCandidateID;
    }

    /**
     * Sets the ID of the Candidate
     * 
     * @param candidateID long
     */
    public void setCandidateID(long candidateID) {
        mCandidateID = candidateID;
    }
}
