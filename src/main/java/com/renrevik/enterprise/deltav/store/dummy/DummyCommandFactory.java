package com.renrevik.enterprise.deltav.store.dummy;

import com.renrevik.enterprise.deltav.store.AbstractStoreCommandFactory;

/**
 * Command factory for the dummy store.
 * 
 * @see DummyStore
 *
 */
public class DummyCommandFactory extends AbstractStoreCommandFactory {

    /**
     * This method is required by the base class.
     * @see AbstractStoreCommandFactory
     */
    public void configure()
    {
    }

}
