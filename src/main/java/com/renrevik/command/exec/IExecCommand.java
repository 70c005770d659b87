package com.renrevik.command.exec;

import com.renrevik.command.base.ICommand;

/**
 * Interface definition for extensions to Core Execute Command
 */
public interface IExecCommand extends ICommand
{
	/**
	 * Lets a caller choose blocking mode; waitForCompletion is the explicit wait for a command.
	 */
	public boolean isBlocking();
	public void setBlocking(boolean pBlocking);
	public void waitForCompletion();
}
