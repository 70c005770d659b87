/*
 * Holds a parameter's name, type and description as plain mutable fields, with TYPE_STRING and
 * TYPE_INT offered as type values.
 */
package com.renrevik.enterprise.deltav.store;

/**
 * This is a convenience class that implements the
 * IParameterType interface.
 */
public class ParameterTypeImpl implements IParameterType {
	private String mName;
	private String mType;
	private String mDesc;
	public static final String TYPE_STRING = "string";
	public static final String TYPE_INT = "integer";

	/**
	 * No argument is checked, so any field may be null.
	 */
	public ParameterTypeImpl(String name, String type, String desc) {
		mName = name;
		mType = type;
		mDesc = desc;
	}

	public String getName() {
		return mName;
	}

	public String getType() {
		return mType;
	}

	public String getDescription() {
		return mDesc;
	}

	public void setDescription(String pDesc) {
		mDesc = pDesc;
	}
	public void setName(String pName) {
		mName = pName;
	}
	public void setType(String pType) {
		mType = pType;
	}

}
