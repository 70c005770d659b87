/*
 * Pairs a token name, which is matched against the text between <% and %> in email templates, with
 * a description of it.
 */
package com.renrevik.cmee.entity.systemconfig;

public class EmailMessageSubstitution
{
  
  private String substitution;
  private String description;
 
  public EmailMessageSubstitution(String substitution, String description)
  {
    this.substitution = substitution;
    this.description = description;
  }
  
  public String getDescription()
  {
    return description;
  }
  
  public String getSubstitution()
  {
    return substitution;
  }
}
