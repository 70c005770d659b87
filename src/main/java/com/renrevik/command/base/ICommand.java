package com.renrevik.command.base;

import java.util.Map;

public interface ICommand
{
	/**
	 * This method initializes the command object.
	 */
	void init(Map pArgs);

	/**
	 * This method handles the execution of a command object. 
	 */
	Object execute(Object pArgs)
	throws Exception;

	/**
	 * This methods adds a progress monitor to the command which can be used to
	 * report progress for long or multiple steps.
	 */
	void addProgressMonitor(ICommandProgressMonitor pMonitor);

	/**
	 * This methods resets the command
	 */
	void reset();
	/**
	 * This methods gets the result of the command
	 */
	Object getResult();	

	/**
	 * AbstractCommand's default returns null without running anything.
	 */
	Object test(Object pTestArgs, Object pArgs);	
	
	/**
	 * AbstractCommand stores the name as given, and it is null until set.
	 */
	void setName(String pName);
	String getName();
}
