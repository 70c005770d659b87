/*
 * Listener interface that receives CommandProgressEvent progress updates from a command.
 */
package com.renrevik.command.base;

public interface ICommandProgressMonitor {

	void progressUpdated(CommandProgressEvent pEvent);

}
