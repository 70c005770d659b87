package com.renrevik.enterprise.deltav.store.mountpoint;

import com.renrevik.enterprise.deltav.store.AbstractStore;

/**
 * Store derived from the AbstractStore class that presents
 * the mount points of other stores as a directory hierarchy.
 */
public class MountPointStore extends AbstractStore {
}
