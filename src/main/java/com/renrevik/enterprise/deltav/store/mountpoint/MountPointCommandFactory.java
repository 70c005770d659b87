package com.renrevik.enterprise.deltav.store.mountpoint;

import com.renrevik.enterprise.deltav.store.AbstractStoreCommandFactory;

/**
 * Sets up the command factory for the mount point store.
 * 
 * @see com.renrevik.enterprise.deltav.store.IStoreCommand
 */
public class MountPointCommandFactory extends AbstractStoreCommandFactory {

    /**
     * This method builds the foundation for the Command factory.
     */
    @Override
    public void configure() {
    }
}
