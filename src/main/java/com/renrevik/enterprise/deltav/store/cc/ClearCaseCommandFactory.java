package com.renrevik.enterprise.deltav.store.cc;

import com.renrevik.enterprise.deltav.store.AbstractStoreCommandFactory;

/**
 * Command factory for the ClearCase store.
 */
public class ClearCaseCommandFactory extends AbstractStoreCommandFactory {
}
