/*
 * Describes a repository type: its id, its name, the name of its parser class, and whether a
 * username and a password are required. Values are set only by the constructor. clone copies them
 * into a new instance, and toXML writes them as a single empty element with attributes.
 */
package com.renrevik.cmee.entity.systemconfig;

import com.renrevik.util.formatter.Formatter;

public class RepositoryType implements Cloneable
{
  long id;
  String name;
  String parserclass;
  boolean requsername;
  boolean reqpassword;
  
  public RepositoryType(long id, String name, String parserclass, boolean requsername, boolean reqpassword)
  {
    this.id = id;
    this.name = name;
    this.parserclass = parserclass;
    this.requsername = requsername;
    this.reqpassword = reqpassword;
  }
  
  public long getID()
  {
    return id;
  }
  
  public String getName()
  {
    return name;
  }
  
  public String getParserClass()
  {
    return parserclass;
  }
  
  public boolean isReqUsername()
  {
    return requsername;
  }
  
  public boolean isReqPassword()
  {
    return reqpassword;
  }
  
  public Object clone()
  {
    // Because there are no setters, the copy matches the original field for field.
    return new RepositoryType(id, name, parserclass, requsername, reqpassword);
  }
  
  public String toXML()
  {
    // The flags are written as "true" or "false", and the id as a plain number. Name and parser
    // class go through Formatter.formatForXML because they sit inside quoted attributes.
    return "<repository-type id=\"" + getID() + "\" name=\"" + Formatter.formatForXML(getName()) + "\" parser-class=\"" + Formatter.formatForXML(getParserClass())
         + "\" username-required=\"" + isReqUsername() + "\" password-required=\"" + isReqPassword() + "\"/>";
  }
  
}
