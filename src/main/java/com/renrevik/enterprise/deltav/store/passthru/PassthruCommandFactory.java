package com.renrevik.enterprise.deltav.store.passthru;

import com.renrevik.enterprise.deltav.store.AbstractStoreCommandFactory;

/**
 * Sets up the command factory for the passthru store
 */
public class PassthruCommandFactory extends AbstractStoreCommandFactory {

	/**
	 * Adds nothing; all setup comes from AbstractStoreCommandFactory.
	 */
	public PassthruCommandFactory() {
	}
}
