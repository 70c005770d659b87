package com.renrevik.enterprise.deltav.store.dummy;

import com.renrevik.enterprise.deltav.store.AbstractStore;

/**
 * A minimal store; all of its behaviour comes from AbstractStore.
 * 
 * @see AbstractStore
 */
public class DummyStore extends AbstractStore {
}
