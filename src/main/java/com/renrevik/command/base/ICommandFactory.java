package com.renrevik.command.base;

import java.util.Map;

/**
 * This is the main interface for a command factory.
 * 
 */
public interface ICommandFactory extends Map
{
	/**
	 * Fills the key-to-class-name table; AbstractCommandFactory's no-argument constructor calls
	 * it.
	 */
	void configure();
}
