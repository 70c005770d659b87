package com.renrevik.components.skintags;

import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.util.formatter.Formatter;

import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Container for Geneva skin information
 */
public final class Skin {

	protected String mName = null;
	protected Skin mParent = null;
	protected Map mProps = new TreeMap();

	protected Skin(String pName, Skin pParentSkin, Map pCustomProps)
	{
		this.mParent = pParentSkin;
		this.mName = pName;
		// The map is kept as given, not copied, so the caller's later changes show through.
		this.mProps = pCustomProps;
	}
	
	protected Skin(String pName, Skin pParentSkin) {
		this(pName, pParentSkin, new TreeMap());
	}
	
	public Skin(String pName) {
		this(pName, null, new TreeMap());
	}
	
	public String get(String key)
	{
		String lRet = null;

		// Looks only in this skin's own properties, then in global settings; the parent skin is
		// not consulted.
		lRet = (String)mProps.get(key);
		if (lRet == null) {
			lRet = SettingsBroker.getInstance().getStringSetting(key);
		}
		
		return lRet;
	}

	public String get(String key, String dflt)
	{
		String lRet = get(key);
		if (lRet == null)
		{
			lRet = dflt;
		}

		return lRet;
	}

	/**
	 * Example: base "/app", skin.path "skins", skin.name.org "blue", path "img/a.gif" gives
	 * "/app/skins/blue/img/a.gif", then HTML-formatted. skin.path must resolve to a value.
	 */
	public String normalizePath(HttpServletRequest pReq, String pPath)
	{
		String lRet = null;
		String lSkinPath = null;
		
		lRet = getBasePath(pReq);
		int lBaseLen = lRet.length();
		
		lSkinPath = get("skin.path");

		if (lRet.endsWith("/") || lSkinPath.startsWith("/"))
		{
		    //do nothing
		}
		else
		{
			lRet = lRet + "/";
		}
		
		lRet = lRet + lSkinPath + "/" + get("skin.name.org");

		if (!pPath.startsWith("/"))
		{
			lRet = lRet + "/";
		}

		lRet = lRet + pPath;
		
		return lRet.substring(0, lBaseLen) + Formatter.formatForHTML(lRet.substring(lBaseLen));
	}
	
	public String normalizePath(String pPath) {
		// With no request, the base is skin.base.url, or "/" if that is unset.
		return this.normalizePath(null, pPath);
	}

	/**
	 * Returns the name.
	 * @return String
	 */
	public String getName()
	{
		return mName;
	}

	/**
	 * Returns the parent.
	 * @return Skin
	 */
	public Skin getParent()
	{
		return mParent;
	}

	/**
	 * Sets the name.
	 * @param name The name to set
	 */
	public void setName(String name)
	{
		mName = name;
	}
	

	/**
	 * Sets the parent.
	 * @param parent The parent to set
	 */
	public void setParent(Skin parent)
	{
		mParent = parent;
	}


	/**
	 * Returns the props.
	 * @return Map
	 */
	public Map getProperties()
	{
		return mProps;
	}

	/**
	 * Sets the properties
	 * @param props The props to set
	 */
	public void setProperties(Map props)
	{
		mProps = props;
	}

	public String getBasePath(HttpServletRequest pReq) {
		String lRet = null;

		lRet = get("skin.base.url"); // overrides any context path
		// A blank value counts as unset, so the context path is used instead.
		if (lRet == null || lRet.trim().equals("")) {
			if (pReq != null) {
				lRet = pReq.getContextPath();
			} else {
				lRet = "/";
			}
		}
		
		return Formatter.formatForHTML(lRet);
	}

}
