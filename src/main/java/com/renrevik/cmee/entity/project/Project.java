/*
 * Represents a project entity: department, dates, estimated hours, status flags, attached project
 * assets and categorizations grouped by type. fromXML resets the object and then fills it from
 * elements under a base node that defaults to "project". toXML writes the same elements back, but
 * assets, categorizations and closedStorage are neither written nor read. Equality and hashing use
 * only the id, while ordering compares display names case-insensitively, so two projects with
 * different ids but the same name compare as 0. Categorizations live in a map from a Long type id
 * to a List of Categorization objects, and the add, remove and type-listing methods all rely on
 * that layout.
 */
package com.renrevik.cmee.entity.project;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.department.Department;
import com.renrevik.enterprise.department.DepartmentFactory;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.util.StringUtils;
import com.renrevik.util.formatter.Formatter;
import com.renrevik.util.html.select.IHtmlSelectItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Project implements IEntity, Cloneable, IHtmlSelectItem, Comparable
{

  // -------------------------------------------------------------
  // Static fields
  // -------------------------------------------------------------

  public final static String ENTITY_TYPE = "project";

  /**
   * Upper bound on name length for callers to check; nothing in this class enforces it.
   */
  public static final int NAME_MAXLENGTH = 250;

  // -------------------------------------------------------------
  // Member variables
  // -------------------------------------------------------------

  long id = 0L;
  long departmentID = 0L;
  String name = null;
  String description = null;
  Date startDate = null;
  Date endDate = null;
  Date updatedDate = null;
  long estimatedHours = 0L;
  boolean closed = false;
  boolean closedStorage = false;
  boolean inactive = false;
  boolean addByDefault = false;
  /**
   * Starts as an empty array rather than null, so getAssets yields length 0 until setAssets runs.
   * reset does not clear it.
   */
  ProjectAsset[] assets = new ProjectAsset[0];
  /**
   * setActiveStatus leaves this field alone, so within this class it stays 0.
   */
  int activestatus = 0;

  /**
   * Maps a categorization type id, boxed as Long, to the List of Categorization objects of that
   * type. It has no initializer; reset is what creates it as an empty TreeMap.
   */
  protected Map categorizations;

  /**
   * Starts true. reset does not touch it and clone does not copy it, so a clone always starts with
   * true.
   */
  boolean mOverWriteFlag = true;

  /**
   * Like mOverWriteFlag, it is neither reset nor copied by clone, so it is true on every new or
   * cloned project.
   */
  boolean mSettleHiddenAssets = true;
  
  // -------------------------------------------------------------
  // Constructor
  // -------------------------------------------------------------

  public Project()
  {
    // reset must run here because it is the only place the categorizations map is created;
    // addCategorization would fail on a null map.
    reset();
  }

  public Project(long id)
  {
    reset();
    // The id is assigned after reset, because reset would set it back to 0.
    this.id = id;
  }

  public Project(long id, long departmentID, String name, String description,
      Date startDate, Date endDate, long estimatedHours, boolean closed,
      boolean inactive, boolean addByDefault)
  {
    // reset runs first so that the categorizations map exists; the arguments then overwrite the
    // defaults it set.
    reset();
    this.id = id;
    this.departmentID = departmentID;
    this.name = name;
    this.description = description;
    this.startDate = startDate;
    this.endDate = endDate;
    this.estimatedHours = estimatedHours;
    this.closed = closed;
    this.inactive = inactive;
    this.addByDefault = addByDefault;
  }

  /**
   * Returns the core fields to their defaults and replaces categorizations with a fresh map.
   * assets, activestatus, mOverWriteFlag and mSettleHiddenAssets keep their current values.
   */
  public void reset()
  {
    id = 0L;
    departmentID = 0L;
    name = null;
    description = null;
    startDate = null;
    endDate = null;
    estimatedHours = 0L;
    closed = false;
    closedStorage = false;
    inactive = false;
    addByDefault = false;
    categorizations = new TreeMap();
    updatedDate = null;
  }

  // -------------------------------------------------------------
  // Getters and Setters
  // -------------------------------------------------------------

  public long getID()
  {
    return id;
  }

  public long getDepartmentID()
  {
    return departmentID;
  }

  public String getName()
  {
    return name;
  }

  public String getDescription()
  {
    return description;
  }

  public Date getStartDate()
  {
    return startDate;
  }

  public Date getEndDate()
  {
    return endDate;
  }

  public Date getUpdatedDate()
  {
    return updatedDate;
  }

  public long getEstimatedHours()
  {
    return estimatedHours;
  }

  public boolean isClosed()
  {
    return closed;
  }

  public boolean getClosedStorage()
  {
    return closedStorage;
  }

  public boolean isInactive()
  {
    return inactive;
  }

  public boolean isAddByDefault()
  {
    return addByDefault;
  }

  public ProjectAsset[] getAssets()
  {
    return assets;
  }

  public int getActiveStatus()
  {
    return activestatus;
  }

  /**
   * Opens its own connection and delegates to the connection-taking overload, then cleans the
   * connection up in finally once it was opened. An SQLException while opening is printed and the
   * method yields null.
   */
  public String getDepartmentName()
  {
    DBconnection lConn = null;
    try
    {
      lConn = new DBconnection();
      return getDepartmentName(lConn);
    }
    catch (java.sql.SQLException sqle)
    {
      sqle.printStackTrace();
    }
    finally
    {
      if (lConn != null)
      {
        lConn.cleanup();
      }
    }
    return null;
  }

  public String getDepartmentName(DBconnection pConn)
  {
    // Returns null when the lookup finds no department for departmentID.
    Department department = DepartmentFactory.getInstance().getDepartment(pConn, departmentID);
    if (department != null)
    {
      return department.getName();
    }
    return null;
  }

  public String getStatusString()
  {
    // These are the same "Open" and "Closed" labels MyStuffFactory uses as keys when grouping a
    // user's projects.
    return (isClosed() ? "Closed" : "Open");
  }

  public void setID(long id)
  {
    this.id = id;
  }

  public void setDepartmentID(long id)
  {
    this.departmentID = id;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public void setStartDate(Date startDate)
  {
    this.startDate = startDate;
  }

  public void setEndDate(Date endDate)
  {
    this.endDate = endDate;
  }

  public void setUpdatedDate(Date updatedDate)
  {
    this.updatedDate = updatedDate;
  }

  public void setEstimatedHours(long hours)
  {
    this.estimatedHours = hours;
  }

  public void setClosed(boolean closed)
  {
    this.closed = closed;
  }

  public void setClosedStorage(boolean closedStorage)
  {
    this.closedStorage = closedStorage;
  }

  public void setInactive(boolean inactive)
  {
    this.inactive = inactive;
  }

  public void setAddByDefault(boolean addByDefault)
  {
    this.addByDefault = addByDefault;
  }

  public void setAssets(ProjectAsset[] pcs)
  {
    this.assets = pcs;
  }

  /**
   * Unlike getDepartmentName(), an SQLException from opening the connection reaches the caller.
   * The connection is still cleaned up in finally.
   */
  public CategorizationType[] getCategorizationTypes() throws java.sql.SQLException
  {
    DBconnection lConn = null;
    try
    {
      lConn = new DBconnection("Project.getCategorizationTypes()");
      return getCategorizationTypes(lConn);
    }
    finally
    {
      if (lConn != null)
      {
        lConn.cleanup();
      }
    }
  }

  /**
   * Yields one CategorizationType per map entry, looked up from the type id of the first
   * Categorization in each list. This needs every list to be non-empty, which removeCategorization
   * keeps true by dropping emptied keys. With the default TreeMap, the result is in ascending type
   * id order.
   */
  public CategorizationType[] getCategorizationTypes(DBconnection pConn)
  {
    Iterator categorizationsItr = categorizations.values().iterator();
    List catTypeList = new ArrayList();

    while (categorizationsItr.hasNext())
    {
      List cats = (List) categorizationsItr.next();
      Categorization cat = new Categorization();
      cat = (Categorization) cats.get(0);
      catTypeList.add(CategorizationFactory.getInstance().getCategorizationType(pConn, cat.getTypeID()));
    }

    CategorizationType[] categorizationTypesArray = new CategorizationType[catTypeList.size()];
    catTypeList.toArray(categorizationTypesArray);
    return categorizationTypesArray;
  }

  public Map _getCategorizations()
  {
    return categorizations;
  }

  /**
   * Stores the given map itself, not a copy; clone passes a freshly copied map here.
   */
  public void _setCategorizations(Map categorizations)
  {
    this.categorizations = categorizations;
  }

  /**
   * Clears the current map and regroups the array by type id, so an empty array leaves no
   * categorizations at all.
   */
  public void setCategorizations(Categorization[] categorizationsArray)
  {
    categorizations.clear();
    for (int i = 0; i < categorizationsArray.length; i++)
    {
      Categorization cat = categorizationsArray[i];
      addCategorization(cat);
    }
  }

  /**
   * Needs a list for the categorization's type to exist already. It removes every entry in that
   * list whose id matches, then drops the type key if the list is now empty.
   */
  public void removeCategorization(Categorization cat)
  {
    List catList = (List) categorizations.get(new Long(cat.getTypeID()));
    // The loop runs backwards so that removing index i does not shift entries the loop has not
    // visited yet.
    for (int i = catList.size() - 1; i >= 0; i--)
    {
      if (((Categorization) catList.get(i)).getID() == cat.getID())
      {
        catList.remove(i);
      }
    }
    if (catList.isEmpty())
    {
      categorizations.remove(new Long(cat.getTypeID()));
    }
  }

  /**
   * Creates the list for a type id on first use. For example, adding categorizations of types 5, 5
   * and 7 yields keys 5 and 7, holding lists of two and one.
   */
  public void addCategorization(Categorization cat)
  {
    List catList = (List) categorizations.get(new Long(cat.getTypeID()));
    if (catList == null)
    {
      catList = new ArrayList();
      categorizations.put(new Long(cat.getTypeID()), catList);
    }
    catList.add(cat);
  }

  public boolean fromXML(String xml) throws Exception
  {
    return fromXML(xml, null);
  }

  public boolean fromXML(String xml, String baseName) throws Exception
  {
    XQLTool xql = new XQLTool();
    xql.setXML(xml);
    return fromXML(xql, baseName);
  }

  public boolean fromXML(XQLTool xql) throws Exception
  {
    return fromXML(xql, null);
  }

  /**
   * reset runs first, so no earlier field values or categorizations survive. The boolean flags
   * become true only for the text "true" in any letter case; any other text, or no value, gives
   * false.
   */
  public boolean fromXML(XQLTool xql, String baseName) throws Exception
  {
    reset();
    // A null or empty base name falls back to the entity type "project".
    if (baseName == null || baseName.equals(""))
    {
      baseName = ENTITY_TYPE;
    }

    // The id attribute is read with the full path because the base node is only set on the next
    // line; the later reads are relative to it.
    setID(xql.getLong(baseName + "/@id"));
    xql.setBaseNode(baseName);
    setDepartmentID(xql.getLong("departmentID"));
    setName(xql.getString("name"));
    setDescription(xql.getString("description"));
    setStartDate(xql.getDate("startDate"));
    setEndDate(xql.getDate("endDate"));
    setUpdatedDate(xql.getDate("updatedDate"));
    setEstimatedHours(xql.getLong("estimatedHours"));
    setClosed(Boolean.valueOf(xql.getString("closed")).booleanValue());
    setInactive(Boolean.valueOf(xql.getString("inactive")).booleanValue());
    setAddByDefault(Boolean.valueOf(xql.getString("addByDefault")).booleanValue());

    return true;
  }

  public String toXML()
  {
    return toXML(null);
  }

  /**
   * Writes an element named after baseName with an id attribute, one child per field, and CRLF
   * line endings. For id 42 with the default name it starts with <project id="42">. The name is
   * escaped for XML, and the description goes inside CDATA, written empty when it is null.
   */
  public String toXML(String baseName)
  {

    StringBuffer xml = new StringBuffer();
    String newline = "\r\n";

    if (baseName == null || baseName.equals(""))
    {
      baseName = ENTITY_TYPE;
    }

    // Build XML From Here

    xml.append("<").append(baseName).append(" id=\"").append(getID()).append("\">").append(newline);

    xml.append("  <departmentID>").append(getDepartmentID()).append("</departmentID>").append(newline);
    xml.append("  <name>").append(Formatter.formatForXML(getName())).append("</name>").append(newline);
    xml.append("  <description><![CDATA[").append(getDescription() == null ? "" : StringUtils.formatForCDATA(getDescription())).append("]]></description>").append(newline);
    xml.append("  <startDate>").append(Formatter.formatInternalDate(getStartDate(), null)).append("</startDate>").append(newline);
    xml.append("  <endDate>").append(Formatter.formatInternalDate(getEndDate(), null)).append("</endDate>").append(newline);
    xml.append("  <updatedDate>").append(Formatter.formatInternalDate(getUpdatedDate())).append("</updatedDate>").append(newline);
    xml.append("  <estimatedHours>").append(getEstimatedHours()).append("</estimatedHours>").append(newline);
    xml.append("  <closed>").append(isClosed()).append("</closed>").append(newline);
    xml.append("  <inactive>").append(isInactive()).append("</inactive>").append(newline);
    xml.append("  <addByDefault>").append(isAddByDefault()).append("</addByDefault>").append(newline);

    xml.append("</").append(baseName).append(">").append(newline);
    return xml.toString();
  }

  // -------------------------------------------------------------
  // Other functionality
  // -------------------------------------------------------------

  @Override
  public Object clone()
  {

    // Builds a new Project through the setters rather than Object.clone. As a result, assets,
    // activestatus and the two flags are not copied: the copy has an empty assets array and both
    // flags true. The Date objects are shared references. The categorizations map and its lists
    // are copied, but the Categorization objects in them are shared.
    Project project = new Project();

    project.setID(getID());
    project.setDepartmentID(getDepartmentID());
    project.setName(getName());
    project.setDescription(getDescription());
    project.setStartDate(getStartDate());
    project.setEndDate(getEndDate());
    project.setUpdatedDate(getUpdatedDate());
    project.setEstimatedHours(getEstimatedHours());
    project.setClosed(isClosed());
    project.setClosedStorage(getClosedStorage());
    project.setInactive(isInactive());
    project.setAddByDefault(isAddByDefault());
    project._setCategorizations(copyCategorizations(_getCategorizations()));

    return project;
  }

  /**
   * Makes a new TreeMap and a new ArrayList per key holding the same elements, so adding or
   * removing categorizations on a clone leaves the original's lists unchanged.
   */
  private static Map copyCategorizations(Map source)
  {
    Map copy = new TreeMap();
    Iterator entryItr = source.entrySet().iterator();
    while (entryItr.hasNext())
    {
      Map.Entry entry = (Map.Entry) entryItr.next();
      copy.put(entry.getKey(), new ArrayList((List) entry.getValue()));
    }
    return copy;
  }

  /**
   * Ignores its argument, so getActiveStatus keeps returning the current activestatus.
   */
  public void setActiveStatus(int activeStatus)
  {

  }

  /**
   * Ignores its argument; the entity type is fixed at "project".
   */
  public void setEntityType(String entitytype)
  {

  }

  public String getEntityType()
  {
    return ENTITY_TYPE;
  }

  // -------------------------------------------------------------
  @Override
  public boolean equals(Object obj)
  {
    // must be a Project object

    if (!(obj instanceof Project))
    {
      return false;
    }

    Project otherProject = (Project) obj;

    // Only the ids are compared, so two projects with the same id are equal even if every other
    // field differs.
    return (otherProject.getID() == getID());
  }

  @Override
  public int hashCode()
  {
    // Folds the 64-bit id into an int by XORing its high and low halves, consistent with equals
    // using only the id. For example, id 1 gives 1, and id 4294967297 (2^32 + 1) gives 4294967297
    // ^ 1 = 4294967296, which truncates to 0.
    return (int) (getID() ^ (getID() >>> 32));
  }

  // -------------------------------------------------------------
  public void removeLinks(String pLinkedEntityType)
  {
    // nothing to do since we don't maintain any links
  }

  // -------------------------------------------------------------
  // IHtmlSelectItem
  // -------------------------------------------------------------
  public String getKey()
  {
    return String.valueOf(getID());
  }

  public void setKey(String pKey)
  {
    // A key that is not a decimal long throws NumberFormatException.
    setID(Long.parseLong(pKey));
  }

  public String _getText()
  {
    return getName();
  }

  public String _getValue()
  {
    return String.valueOf(getID());
  }

  public void _setValue(String pValue)
  {
    // not settable
  }

  public void _setText(String pText)
  {
    // not settable
  }

  public String getRealIcon()
  {
    if (isClosed())
    {
      return "project_closed.gif";
    }
    else
    {
      return "project_open.gif";
    }
  }

  public String getIcon()
  {
    // A closed project, for example, gives "/images/tree/project/project_closed.gif".
    return "/images/tree/project/" + getRealIcon();
  }

  public boolean getOverWriteFlag()
  {
    return mOverWriteFlag;
  }

  public void setOverWriteFlag(boolean pFlag)
  {
    mOverWriteFlag = pFlag;
  }

  public boolean getSettleHiddenAssets()
  {
    return mSettleHiddenAssets;
  }

  public void setSettleHiddenAssets(boolean pSettle)
  {
    mSettleHiddenAssets = pSettle;
  }

  
  // Compare 2 Projects
  public int compareTo(Object o)
  {
    // Both projects need a non-null name, and o must be a Project. Lowercasing both names puts
    // "alpha" before "Beta", even though uppercase letters come before lowercase ones in plain
    // String order.
    return getDisplayName().toLowerCase().compareTo(((Project) o).getDisplayName().toLowerCase());
  }

  public String getDisplayName()
  {
    // Returns only the name; compareTo orders projects by this value.
    return name;
  }

  // -------------------------------------------------------------
} // class Project
