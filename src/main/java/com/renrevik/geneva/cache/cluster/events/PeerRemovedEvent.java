package com.renrevik.geneva.cache.cluster.events;

import java.util.EventObject;

/**
 * <code>PeerRemovedEvent</code> is fired when a peer is removed.
 */
public class PeerRemovedEvent extends EventObject
{
	/**
	 * Construct a <code>PeerRemovedEvent</code>.
	 *
	 * @param source
	 */
	public PeerRemovedEvent(Object source)
	{
		// EventObject rejects a null source with IllegalArgumentException, so a source is
		// required.
		super(source);
	}
}
