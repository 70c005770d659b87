package com.renrevik.geneva.cache.cluster.events;

import java.util.EventListener;

/**
 * <code>IPeerAddedListener</code> listens for peers being added.
 */
public interface IPeerAddedListener extends EventListener
{
	    /**
     * Fired when a peer is added.
     *
     * @param e
     *            Event.
     */
	public void peerAddedEventOccurred( final PeerAddedEvent e );

}
