/*
 * Holds a project's id, name and closed flag, fixed at construction; the no-argument form keeps id
 * -1, an empty name and an open state.
 */
package com.renrevik.cmee.entity.mystufftab;

public class Project
{

  long id = -1L;
  String name = "";
  boolean closed = false;

  public Project()
  {
  }

  public Project(long id, String name, boolean closed)
  {
    this.id = id;
    this.name = name;
    this.closed = closed;
  }

  public long getID()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  public boolean getClosed()
  {
    return closed;
  }
}
