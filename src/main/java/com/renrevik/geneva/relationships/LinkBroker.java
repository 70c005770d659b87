/*
 * Turns stored link data into live objects and saves them again. An entity is loaded by type and
 * ID through the portlet configured for that type, and plain entities are adapted to
 * ILinkedEntity, either as they are or wrapped in a LinkedEntityImpl. buildLinks uses that loading
 * to make a LinkImpl from each LinkData. saveLinks goes the other way: for each linked type the
 * primary entity holds, it fetches that type's links and passes them to the broker class named for
 * it, which getBroker creates by reflection.
 */
package com.renrevik.geneva.relationships;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.config.PortletDef;
import com.renrevik.geneva.config.PortletDefFactory;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.IPortlet;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Static helpers for loading entities, building links
 * and obtaining ILinkBroker instances.
 *
**/
public abstract class LinkBroker
{


	/**
	 * Loads an entity through the portlet defined for its entity type.
	 * Returns null if the entity cannot be retrieved.
	 **/
	public static IEntity getEntity(DBconnection pConn, String pEntityType, long pEntityID)
	{
		IEntity lEntity = null;

		try
		{
			PortletDef portletDef =  PortletDefFactory.getInstance().get(pEntityType);

			IPortlet portlet = portletDef.getPortlet();
			portlet.setPortletDef(portletDef);
			// The portlet gets its definition and is initialised before getEntity is called on it.
			portlet.init(pConn, null);
			lEntity = portlet.getEntity(pConn, pEntityID);
		} catch (Exception e)
		{
			// Any exception, including a type with no portlet definition, is only printed, and the
			// method returns null.
			System.out.println("Unable to retrieve [" + pEntityType + "]:[" + pEntityID + "]");
		}

		return lEntity;
	}


	/**
	 * Builds a list of ILinks objects from a list of LinkData objects.
	 * Links whose secondary entity cannot be loaded are skipped.
	 *
	 **/
	public static List buildLinks(DBconnection pConn, IEntity pPrimaryEntity, String pLinkEntityType, List pLinkData)
	{
		LinkedList lLinkedEntities = null;
		Iterator lIteratrorLinkData = null;

		// Null or empty input returns null, not an empty list, so callers must check for null.
		if (pLinkData == null || pLinkData.size() == 0)
		{
			return null;
		}

		lIteratrorLinkData = pLinkData.iterator();

		lLinkedEntities = new LinkedList();

		while (lIteratrorLinkData.hasNext())
		{
			try
			{
				com.renrevik.geneva.relationships.LinkData lLinkData = (com.renrevik.geneva.relationships.LinkData)lIteratrorLinkData.next();
				// A non-numeric ID throws NumberFormatException, which is caught below, so that
				// entry is skipped and the loop goes on.
				long lsecondaryEntityID = Long.parseLong(lLinkData.getLinkedEntityId());

				ILink lLink = new LinkImpl();
				lLink.setRelationshipType(lLinkData.getRelationshipType());
				lLink.setPrimaryEntity(pPrimaryEntity);
				lLink.setSecondaryEntity(getEntity(pConn, pLinkEntityType, lsecondaryEntityID));
				// A failed load leaves the secondary entity null, because getLinkedEntity maps
				// null to null, so links to entities that could not be loaded are dropped.
				if (lLink.getSecondaryEntity() != null)
				{
					lLinkedEntities.add(lLink);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}


		return lLinkedEntities;
	}


	public static ILinkBroker getBroker()
	{
		return getBroker(ILinkBroker.DEFAULT_BROKER);
	}


	public static ILinkBroker getBroker(String brokerName)
	{
		ILinkBroker broker = null;

		try
		{
			Class cls = Class.forName(brokerName);
			// The class needs a public no-argument constructor; any failure to load or create it
			// becomes a RuntimeException that carries only the message.
			broker = (ILinkBroker)cls.newInstance();
		} catch (Exception e)
		{
			e.printStackTrace();
	    	throw new RuntimeException(e.getMessage());
		}

		return broker;
	}


	public static ILinkedEntity getLinkedEntity(IEntity entity)
	{
		// Null stays null, an ILinkedEntity is returned as it is, and any other entity gets a new
		// LinkedEntityImpl wrapper.
		if (entity == null)
		{
			return null;
		}
		else if (entity instanceof ILinkedEntity)
		{
			return (ILinkedEntity)entity;
		}
		else
		{
			return new LinkedEntityImpl(entity);
		}
	}





	public static void saveLinks(DBconnection conn, ILinkedEntity pPrimaryEntity)
	{
		// Only types the primary entity already holds are saved, and for each the stored broker
		// name is used both to fetch the list and to persist it.
		for(Iterator it = pPrimaryEntity.getKnownLinkedEntityTypes(); it.hasNext();)
		{
			String linkedEntityType = (String)it.next();
			String brokerName = pPrimaryEntity.getBrokerName(linkedEntityType);
			List linkedEntities = pPrimaryEntity.getLinkedEntities(conn, linkedEntityType, brokerName);

			ILinkBroker linkBroker = getBroker(brokerName);
			linkBroker.setLinkedEntities(conn, pPrimaryEntity, linkedEntityType, linkedEntities);
		}
	}


}
