package com.renrevik.geneva.cache.cluster.events;

import java.util.EventListener;

/**
 * <code>IPeerRemovedListener</code> listens for peers being removed.
 */
public interface IPeerRemovedListener extends EventListener
{
	/**
     * Fired when a peer is removed.
     *
     * @param e
     *            Event.
     */
	public void peerRemovedEventOccurred( final PeerRemovedEvent e );
}
