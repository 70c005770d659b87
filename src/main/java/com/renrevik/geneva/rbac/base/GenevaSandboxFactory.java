/*
 * Hands out one shared factory that builds sandboxes, each wired to its own new persistence
 * engine.
 */
package com.renrevik.geneva.rbac.base;

import com.renrevik.geneva.rbac.base.sandbox.DefaultSandboxImpl;
import com.renrevik.geneva.rbac.base.sandbox.ISandbox;
import com.renrevik.geneva.rbac.base.sandbox.ISandboxFactory;

/**
 * A factory that returns implemetations of ISandbox
 *
 */
public class GenevaSandboxFactory implements ISandboxFactory
{
	public static ISandboxFactory mSingleton = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ISandboxFactory getInstance()
	{
		if(mSingleton == null)
		{
			mSingleton = new GenevaSandboxFactory();	
		}
		
		return mSingleton;	
	}
	
	private GenevaSandboxFactory()
	{}
	

	/**
	 * @see com.renrevik.geneva.rbac.base.sandbox.ISandboxFactory#createSandbox()
	 */
	public ISandbox createSandbox()
	{
		ISandbox lSandbox = null;
		PersistenceEngine lPersEng = null;
		
		//create a new sandbox and persistence engine
		lSandbox = new DefaultSandboxImpl();
		// The engine gets the sandbox and the sandbox gets the engine, so each refers to the
		// other; the sandbox is returned only after both links are set.
		lPersEng = new PersistenceEngine(lSandbox);
		lSandbox.setPersistenceEngine(lPersEng);
		
		//return sandbox
		return lSandbox;
	}

}
