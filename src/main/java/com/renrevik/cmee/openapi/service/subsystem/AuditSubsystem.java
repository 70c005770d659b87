/*
 * Lazily created singleton on SubsystemBase that hands subclasses the audit factory, fetched from
 * AuditFactory.getInstance() on every call, and defines the ACTIVATE and DEACTIVATE codes.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.enterprise.audit.entity.AuditFactory;

/**
 * Used for interacting with the Audit engine
 * 
 */
public class AuditSubsystem
	extends SubsystemBase
{
	public static final int ACTIVATE = 0;
	public static final int DEACTIVATE = 10;
	
	AuditFactory mAuditFactory = null;

	protected static AuditSubsystem mInstance = null;
	public static synchronized AuditSubsystem getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new AuditSubsystem();
		}
		return mInstance;
	}
	
	private AuditSubsystem()
	{
	}
	
	/**
	 * @return the audit factory
	 */
	protected AuditFactory getAuditFactory()
	{
		return AuditFactory.getInstance();
	}
}
