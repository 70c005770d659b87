package com.renrevik.geneva.entity;

/**
 * This interface defines the interface for simple login information in an
 * entity to access secure information.
 */
public interface ILoginEntity
{
    /**
     * @return first name
     */
    String getFirst();

    /**
     * @return last name
     */
    String getLast();

    /**
     * @return middle name
     */
    String getMiddle();

    /**
     * @return email
     */
    String getEmail();

    /**
     * set first name
     * @param value
     */
    void setFirst(String value);

    /**
     * set last name
     * @param value
     */
    void setLast(String value);

    /**
     * set middle name
     * @param value
     */
    void setMiddle(String value);
    
    /**
     * set the email
     * @param value
     */
    void setEmail(String value);
}
