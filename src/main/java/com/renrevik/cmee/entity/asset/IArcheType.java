/*
 * Contract for an archetype with an ID, a name and an active flag, plus three fixed archetype
 * codes.
 */
package com.renrevik.cmee.entity.asset;

public interface IArcheType
{
	public static final int ASSET_TYPE = 100;
	public static final int COMPLIANCE_TEMPLATE = 101;
	public static final int POLICY = 102;

	public long getID();
	public String getName();
	public boolean isActive();
}
