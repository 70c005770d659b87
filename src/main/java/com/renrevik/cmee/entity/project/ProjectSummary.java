package com.renrevik.cmee.entity.project;

/**
 * A light copy of a project (id and name) that queries return in place of the full bean; the ID
 * is what a later read of the full project needs.
 */
public class ProjectSummary
{
  long   id;
  String name;

  /** For the SOAP bean serializer. */
  public ProjectSummary()
  {
  }

  /** Copies the id and name of the project. */
  public ProjectSummary(Project pProject)
  {
    id = pProject.getID();
    name = pProject.getName();
  }

  public long getID()
  {
    return id;
  }

  public void setID(long pID)
  {
    id = pID;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String pName)
  {
    name = pName;
  }
}
