/*
 * Factory for the plain file system store whose configure has an empty body, so it adds nothing
 * beyond what AbstractStoreCommandFactory provides.
 */
package com.renrevik.enterprise.deltav.store.pfs;

import com.renrevik.enterprise.deltav.store.AbstractStoreCommandFactory;

/******************************************************************************
 * PlainFileSystemCommandFactory
 *****************************************************************************/
public class PlainFileSystemCommandFactory extends AbstractStoreCommandFactory {
	public void configure() {
	}
} // PlainFileSystemCommandFactory
