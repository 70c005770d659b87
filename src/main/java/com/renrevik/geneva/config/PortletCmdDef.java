package com.renrevik.geneva.config;

/**
 * a structure to hold information about a command exposed by a portlet.
 */
public class PortletCmdDef {
	private String _CmdName;
	private String _CmdClassName;

	/**
	 * The name becomes the key in PortletDef.setCommand. Renaming later does not re-key that map.
	 */
	public PortletCmdDef(String theCmdName, String theCmdClassName){
		_CmdName = theCmdName;
		_CmdClassName = theCmdClassName;
	}
	public String getCmdClassName() {
		return _CmdClassName;
	}

	/**
	 * @return the command name
	 */
	public String getCmdName() {
		return _CmdName;
	}

	/**
	 * @param CmdClassName the command class name to set
	 */
	public void setCmdClassName(String CmdClassName) {
		this._CmdClassName = CmdClassName;
	}
	/**
	 * @param CmdName the command name to set
	 */
	public void setCmdName(String CmdName) {
		this._CmdName = CmdName;
	}
}
