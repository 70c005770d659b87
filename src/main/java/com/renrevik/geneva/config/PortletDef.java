package com.renrevik.geneva.config;

import com.renrevik.geneva.entity.IPortlet;
import com.renrevik.geneva.util.GenevaResources;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.util.PortletDefResourceResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletContext;

/**
 * Definition of a resource to a Portlet Instance. The Portlet is
 * the 'instance' of a resource, in combination with Parameters that
 * are used to define it.
 */
public class PortletDef implements IParameterProvider, Cloneable {
  protected String name;
  protected String type;
  protected Map parameters;
  protected String classname;
  protected String daoname;
  protected String rolecontext;
  protected Map mModes =  new HashMap();
  protected Map mCommands =  new HashMap();
  protected Map filters;
  protected String mEntityType = null;
  protected PortletDef mParent = null;
  protected List mResources = new ArrayList();
  protected Map fields;

  /**
   * constructor
   */
  public PortletDef() {
    // TreeMaps keep parameter and filter keys sorted for iteration. Null keys are rejected.
    parameters = new TreeMap();
    filters = new TreeMap();
    mModes = new HashMap();
    fields = new PortletFieldDefMap();

  }

  /**
   * accessor
   */
  public String getName() {
    return name;
  }

  /**
   * accessor
   */
  public void setName(String s) {
    name = s;
  }

  /**
   * accessor
   */
  public String getClassName() {
    return classname;
  }

  /**
   * accessor
   */
  public void setClassName(String s) {
    classname = s;
  }

  /**
   * creates a new instance of the portlet based on the definition
   */
  public IPortlet getPortlet() {
    // Each call makes a new instance. It returns null when no class name is set, or when loading,
    // instantiating or casting fails, and the exception is swallowed.
    IPortlet ep = null;

    if (getClassName() == null) {
      return null;
    }

    // Create new instances of the specified class
    try {
      ep = (IPortlet) Class.forName(getClassName()).newInstance();
      ep.setPortletDef(this);
    } catch (Exception e) {
      ep = null;
    }

    return ep;
  }

  /**
   * accessor
   */
  public String getType() {
    return type;
  }

  /**
   * accessor
   */
  public void setType(String s) {
    type = s;
  }

  /**
   * Set an Parameter by name
   *
   * @param key  the key
   * @param value the value
   *
   * @see #getParameter(String)
   */
  public void setParameter(String key, String value) {
    // Null or empty values remove the key, so a parameter is never stored empty and reads back as
    // null.
    if ((value == null) || (value.length() == 0)) {
      parameters.remove(key);
    } else {
      parameters.put(key, value);
    }
  }

  /**
   * Return an Parameter by name
   *
   * @see #setParameter(String, String)
   */
  public String getParameter(String key, String dflt) {
    // dflt also applies to a parameter that was set to "".
    String value = getParameter(key);

    if (value == null) {
      value = dflt;
    }

    return value;
  }

  /**
   * Return an Parameter by name
   *
   * @see #setParameter(String, String)
   */
  public String getParameter(String key) {
    return (String)parameters.get(key);
  }

  /**
   * Return an Iterator of Parameter keys
   *
   * @see #getParameter(String)
   */
  public Iterator getParameterNames() {
    return parameters.keySet().iterator();
  }

  public String[] getParameterValues(String keyname) {
  	// Returns at most one value, and null rather than an empty array when absent.
  	String value = (String)parameters.get(keyname);
	String[] a = null;

  	if (value != null) {
		a = new String[1];
		a[0] = value;
  	}

  	return a;
  }

  /**
   * Return an Iterator of Parameter keys
   *
   * @see #getParameter(String)
  */
  public Iterator getParameters() {
    return parameters.keySet().iterator();
  }

  /**
   * Add all of the given filters
   *
   * @param filters the filters to add
   */
  public void setFilters(Map filters) {
    // Merges into the existing filters instead of replacing them.
    this.filters.putAll(filters);
  }

  /**
   * Set an filter
   *
   * @param key  the key
   * @param value the match pattern
   *
   * @see #getFilters()
   */
  public void setFilter(String key, String value) {
    if ((value == null) || (value.length() == 0)) {
      filters.remove(key);
    } else {
      filters.put(key, value);
    }
  }

  /**
   * Return the filters
   *
   * @return filters
   * @see #setFilter(String, String)
   */
  public Map getFilters() {
    return filters;
  }

  /**
   * get a new copy of this object
   *
   */
  public Object clone() {
    // Built through the constructor, not super.clone(), so the copy is always a plain PortletDef.
    // Maps and the resource list are new containers, but their entries and mParent are shared with
    // this definition.
    PortletDef newdef = new PortletDef();
    newdef.name = name;
    newdef.type = type;
    newdef.classname = classname;
    newdef.daoname = daoname;
    newdef.rolecontext = rolecontext;
    newdef.parameters = new TreeMap();
    newdef.parameters.putAll(parameters);
    newdef.filters.putAll(filters);
    newdef.mModes = new HashMap();
    newdef.mModes.putAll(mModes);
    newdef.mCommands = new HashMap();
    newdef.mCommands.putAll(mCommands);
    newdef.mResources.addAll(mResources);
    newdef.mEntityType = mEntityType;
    newdef.mParent = mParent;
    newdef.fields.putAll(fields);

    return newdef;
  }

  /**
   * Get a command definition by name
   *
   * @param pCmdName the command name.
   * @return the command definition, or null if none is registered.
   */
  public PortletCmdDef getCommand(String pCmdName) {
	Object lRet = null;

	lRet = mCommands.get(pCmdName);

	if (lRet != null) {
		return (PortletCmdDef) lRet;
	}

	return null;
  }

  /**
   * Add a command definition to this portletdef
   *
   * @param command a portlet command definition.
   */
  public void setCommand(PortletCmdDef command) {
	// A command with the same name replaces the earlier one.
	mCommands.put(command.getCmdName(), command);
  }

  /**
   * Get a reference to the map containing Commands.
   *
   * @return mCommands a Map contains commands for the portlet instance.
   */
  public Map getCommands() {
	return mCommands;
  }

  /**
   * Set rolecontext for this portletdef
   *
   * @param rc a rolecontext name string.
   */
  public void setRoleContextName(String rc) {
    rolecontext = rc;
  }

  /**
   * Get entity rolecontext
   */
  public String getRoleContextName() {
    return rolecontext;
  }

  /**
   * Add a mode definition to this portletdef
   *
   * @param pMode a portlet mode definition.
   */
  public void setMode(PortletModeDef pMode) {
    // The key is "portletset.mode", for example "_" and "view" give "_.view". getMode must build
    // the same key.
    mModes.put(pMode.getPortletsetName()+"."+pMode.getName(), pMode);
  }

  /**
   * Get a reference to the map containing Modes.
   *
   * @return mModes a Map contains modes for the portlet instance.
   */
  public Map getModes() {
    return mModes;
  }


  /**
   * Get a PortletModeDef for the default "_" portletset.
   *
   * @param pModeName the name of a portlet mode in which to find the definition.
   * @return a reference to the Portlet Mode definition.
   */
  public PortletModeDef getMode(String pModeName) {
	// "_" is the default portletset.
	return getMode("_",pModeName);
  }

  /**
   * Get a PortletModeDef for the given portletset.
   *
   * @param pPortletsetName the name of the portletset.
   * @param pModeName the name of a portlet mode in which to find the definition.
   * @return a reference to the Portlet Mode definition.
   */
  public PortletModeDef getMode(String pPortletsetName, String pModeName) {
    return (PortletModeDef) mModes.get(pPortletsetName+"."+pModeName);
  }

  public String normalizePath(String pPath) {
	String lRet = null;

	// pPath must not be null. Paths starting with "/", "http:" or "https:" (any case) are returned
	// unchanged. Others go under jsproot and the portlet name. For example, "/portlets", "search"
	// and "edit.jsp" give "/portlets/search/edit.jsp".
	if (pPath.startsWith("/") || pPath.toLowerCase().startsWith("http:") || pPath.toLowerCase().startsWith("https:")) {
		lRet = pPath;
	} else {
		lRet = GenevaResources.get("portlets.jsproot", "");

		if (!lRet.endsWith("/")) {
			lRet += "/";
		}

		lRet += getName()+"/"+pPath;
	}

	return lRet;
  }

  public String normalizePath(ServletContext pContext, String pPath) {
	String lRet = null;

	PortletDefResourceResolver lResolver = new PortletDefResourceResolver(pContext, this);

	lRet = lResolver.resolveResource(pPath);

	return lRet;
  }

  public String getEntityType() {
		// A null, empty or whitespace-only entity type falls back to the portlet name.
		if ((mEntityType != null) && !(mEntityType.trim().equals(""))) {
			return mEntityType;
		}

		return name;
  }

  public void setEntityType(String pType) {
	mEntityType = pType;
  }


  /**
   * Get the parent of this portlet definition.
   *
   * @return the parent of this portlet definition.
   */
  public PortletDef getParent() {
	return mParent;
  }

  /**
   * Set the parent of this portlet definition.
   *
   * @param pParent the parent of this portlet definition.
   */
  public void setParent(PortletDef pParent) {
	mParent = pParent;
  }


  /**
   * Add a resource to this portlet definition.
   *
   * @param pResource the resource to add.
   */
  public void addResource(PortletResourceDef pResource) {
	  // Recreates the list if the field has been set to null.
	  if (mResources == null) {
	  	mResources = new ArrayList();
	  }

	  mResources.add(pResource);
  }


  /**
   * Get list of resource of this portlet definition.
   *
   * @return resource of this portlet definition.
   */
  public List getResources() {
	return mResources;
  }

  public boolean containsValue(String keyname, String value) {
    // Always throws. Callers must not rely on this method.
    throw new UnsupportedOperationException(getClass().getName() + "::containsValue(String keyname, String value) is not supported");
  }


  public void addField(PortletFieldDef field) {
	  // Fields are keyed by display name, so a duplicate display name replaces the earlier field.
	  fields.put(field.getDisplayName(), field);
  }

  public Map getFields() {
	  return fields;
  }

  public PortletFieldDef getField(String displayName) {

	  // Returns null for an unknown display name.
	  if (!fields.containsKey(displayName)) {
		  return null;
	  }

	  return (PortletFieldDef)fields.get(displayName);
  }
}
