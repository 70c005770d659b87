package com.renrevik.geneva.relationships;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.config.PortletDefFactory;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.util.EntityImpl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Wraps an IEntity and keeps, per secondary entity type, a list of links together with the name of
 * the broker that serves them. setLinkedEntities only changes this map; LinkBroker.saveLinks is
 * what passes the lists on to the brokers.
 */
public class LinkedEntityImpl
	extends EntityImpl
	implements ILinkedEntity
{
	//Stores the linked entities.
	//The key (String) is the entity type
	//The value (BrokerEntityList) is the list of contained entities and
	//the name of the broker to use when asking for the entities
	protected Map mLinkedEntities = new TreeMap();

	protected long mEntityUserID = 0L;
	protected Date mEntityDate = new Date();


	/**
	 * Protected, so code outside the package reaches it through LinkBroker.getLinkedEntity.
	 */
	protected LinkedEntityImpl(IEntity pEntity)
	{
		super(pEntity);
	}


	/**
	 * Removes all of the links
	 */
	public void clearLinks()
	{
		// Swaps in a new map instead of clearing the old one. A later saveLinks then finds no
		// types and passes nothing to the brokers. An iterator from getKnownLinkedEntityTypes
		// taken before this call still walks the old keys.
		mLinkedEntities = new TreeMap();
	}


	/**
	 * Removes all of the links of type entityType
	 */
	public void clearLinks(String entityType)
	{
		// Drops the type entirely, so saveLinks skips it rather than writing an empty list.
		mLinkedEntities.remove(entityType);
	}

	/**
	 * Retrieve the list of entities linked to this entity
	 * @param	secondaryEntityType		The type of entity in question
	 */
	public List getLinkedEntities(DBconnection pConn, String secondaryEntityType)
	{
		BrokerEntityList entitylist = (BrokerEntityList)mLinkedEntities.get(secondaryEntityType);

		if (entitylist != null)
		{
			List lLinkedEntities = entitylist.getEntityList();

			if (lLinkedEntities != null)
			{
				return lLinkedEntities;
  		}
  	}

		// Goes to a broker only when nothing is held for the type. The null broker name makes the
		// next overload read the broker from the portlet definition.
		return getLinkedEntities(pConn, secondaryEntityType, (String) null);
	}

	/**
	 * Retrieve the list of entities linked to this entity
	 * Use the broker to retrieve the data
	 */
	public List getLinkedEntities(DBconnection pConn, String secondaryEntityType, String brokerName)
	{
		List lLinkedEntities = null;

		BrokerEntityList entitylist = (BrokerEntityList)mLinkedEntities.get(secondaryEntityType);

		if (entitylist != null)
			lLinkedEntities = entitylist.getEntityList();

		// An entry whose list is null counts as not loaded, so setting a null list forces a reload
		// on the next read.
		if (lLinkedEntities == null)
		{
			// The "linkBroker" parameter of the portlet definition must hold a fully qualified
			// ILinkBroker class name.
			if (brokerName == null ||
				brokerName.length() == 0)
			{
				//Need to get it from the portlet definition
				brokerName = PortletDefFactory.getInstance().get(secondaryEntityType).getParameter("linkBroker");
			}

			ILinkBroker broker = LinkBroker.getBroker(brokerName);
			lLinkedEntities = broker.getLinkedEntities(pConn, mEntity, secondaryEntityType);
			// The broker's result is stored under the type even when it is null, together with the
			// broker name that was used.
			mLinkedEntities.put(secondaryEntityType, new BrokerEntityList(lLinkedEntities, brokerName));
		}
		return lLinkedEntities;
	}

	/**
	 * This method takes the full list of linked entities by the specified entityType and filters it.
	 * The list retrieved are those links using the specified relationship type.
	 *
	 */
	public List getLinkedEntities(DBconnection pConn, String entityType, IRelationshipType relationshipType)
	{
		// The default broker is used only if nothing is held for entityType yet.
		return getLinkedEntities(pConn, entityType, relationshipType, ILinkBroker.DEFAULT_BROKER);
	}

	/**
	 * This method takes the full list of linked entities by the specified entityType and filters it.
	 * The list retrieved are those links using the specified relationship type and broker.
	 *
	 */
	public List getLinkedEntities(DBconnection pConn, String entityType, IRelationshipType relationshipType, String brokerName)
	{
		List lLinkedEntities = getLinkedEntities(pConn, entityType, brokerName);
		List relatedEntities = new ArrayList();

		// A null result from the broker throws NullPointerException here. relationshipType must
		// not be null.
		for (Iterator it = lLinkedEntities.iterator(); it.hasNext(); )
		{
			RelatedEntity entity = (RelatedEntity)it.next();
			if (entity.getRelationshipType().getID() == relationshipType.getID())
			{
				relatedEntities.add(entity);
			}
		}
		return relatedEntities;
	}

	/**
	 * Sets the list of links for linked entity type pLinkedEntityType
	 * will use the broker that was set if it is availabe.
	 * defaults to ILinkBroker.DEFAULT_BROKER
	 */
	public void setLinkedEntities(String pLinkedEntityType, List pLinks)
	{
		String brokerName = null;

		BrokerEntityList brokerlist = (BrokerEntityList)mLinkedEntities.get(pLinkedEntityType);
		if (brokerlist != null)
		{
			brokerName = brokerlist.getBrokerName();
		}
		setLinkedEntities(pLinkedEntityType, pLinks, brokerName);
	}

	/**
	 * Sets the list of links for a relationship type for linked entity type pLinkedEntityType.
	 * Will use the broker that was set if it is available.
	 * Defaults to ILinkBroker.DEFAULT_BROKER
	 */
	public void setLinkedEntities(String pLinkedEntityType, IRelationshipType pRelationshipType, List pLinks)
	{
		String brokerName = null;

		BrokerEntityList brokerlist = (BrokerEntityList)mLinkedEntities.get(pLinkedEntityType);
		if (brokerlist != null)
		{
			brokerName = brokerlist.getBrokerName();
		}
		setLinkedEntities(pLinkedEntityType, pRelationshipType, pLinks, brokerName);

	}


	/**
	 * Sets the list of links for linked entity type pLinkedEntityType
	 *
	 * @param	pLinkedEntityType		The type of entity in question (ie "subscription", "document", etc)
	 * @param	pLinks 		List of ILink objects to be associated/persisted
	 * @param	brokerName	Defines the link broker
	 *
	 **/
	public void setLinkedEntities(String pLinkedEntityType, List pLinks, String brokerName)
	{
		// Only null selects the default broker; an empty name is kept as it is.
		if (brokerName == null)
		{
			brokerName = ILinkBroker.DEFAULT_BROKER;
		}
		mLinkedEntities.put(pLinkedEntityType, new BrokerEntityList(pLinks, brokerName));
	}


	/**
	 * Sets the list of links for linked entity type pLinkedEntityType
	 * of relationship type pRelationshipType
	 * Any other links of pLinkedEntityType that do NOT match pRelationshipType
	 * remain unaffected.
	 *
	 * @param	pLinkedEntityType		The type of entity in question (ie "subscription", "document", etc)
	 * @param	pRelationshipType		The type of relationship
	 * @param	pLinks 		List of ILink objects to be associated/persisted
	 * @param	brokerName	Defines the link broker
	 *
	 **/
	public void setLinkedEntities(String pLinkedEntityType, IRelationshipType pRelationshipType, List pLinks, String brokerName)
	{
		if (brokerName == null)
		{
			brokerName = ILinkBroker.DEFAULT_BROKER;
		}

		//Need to see if the entity list exists already - the links contained in it may be
		//of other relationship types that should be retained

		BrokerEntityList brokerlist = (BrokerEntityList) mLinkedEntities.get(pLinkedEntityType);
		List entities = new ArrayList();
		if (brokerlist == null)
		{
			// Not loaded yet: the stored links are loaded first, so that those of other
			// relationship types are kept.
			DBconnection lConn = null;
			try
			{
				lConn = new DBconnection("LinkedEntityImpl::setLinkedEntities");
				getLinkedEntities(lConn, pLinkedEntityType, brokerName);
			}
			catch (SQLException e)
			{
				throw new RuntimeException(e.getMessage());
			}
			finally
			{
				if (lConn != null)
					lConn.cleanup();
			}
			brokerlist = (BrokerEntityList) mLinkedEntities.get(pLinkedEntityType);
		}
		if (brokerlist != null)
		{
			// For an existing entry the list must not be null, and it must support removal through
			// its iterator.
			entities = brokerlist.getEntityList();
			//Remove all elements that are of this relationship type
			for(ListIterator lit = entities.listIterator(); lit.hasNext();)
			{
				RelatedEntity entity = (RelatedEntity)lit.next();

				// Types are matched by ID, so distinct IRelationshipType objects with the same ID
				// count as one type.
				if (entity.getRelationshipType().getID() == pRelationshipType.getID())
				{
					lit.remove();
				}
			}
		}

		// pLinks must not be null. Links of other relationship types are kept: those held, or
		// those stored when nothing was held for the type.
		entities.addAll(pLinks);
		mLinkedEntities.put(pLinkedEntityType, new BrokerEntityList(entities, brokerName));

	}



	/**
	 * Returns the object types this entity knows about
	 */
	public Iterator getKnownLinkedEntityTypes()
	{
		// Keys come back in sorted order because the map is a TreeMap.
		return mLinkedEntities.keySet().iterator();
	}


	/**
	 * Returns the name of the broker class for
	 * ILinkedEntities of type entityType
	 */
	public String getBrokerName(String entityType)
	{
		// Returns null for a type that has no entry.
		String brokerName = null;

		BrokerEntityList brokerlist = (BrokerEntityList)mLinkedEntities.get(entityType);

		if (brokerlist != null)
		{
			brokerName = brokerlist.getBrokerName();
		}

		return brokerName;
	}


	public void setEntity(IEntity pEntity)
	{
		// Unwraps one level so the stored entity is the inner entity, not another wrapper.
		if (pEntity instanceof ILinkedEntity)
			super.setEntity(((ILinkedEntity)pEntity).getEntity());
		else
			super.setEntity(pEntity);
	}

	/**
	 * Returns the UserID for the user over which this
	 * entity is qualified.  For example in a Search
	 * for documents in a customer book, this will return
	 * the customer ID associated with the document.
	 *
	 */
	public long getEntityUserID()
	{
		return mEntityUserID;
	}

	/**
	 * Sets the UserID for the user over which this
	 * entity is qualified.  For example in a Search
	 * for documents in a customer book, this will return
	 * the customer ID associated with the document.
	 *
	 */
	public void setEntityUserID(long pUserID)
	{
		mEntityUserID = pUserID;
	}

	/**
	 * Returns the date associcated with the entity.
	 * In many cases this is the same as the createdate, but
	 * in some cases, like a link, this is the date associated
	 * with the relationship
	 */
	public Date getEntityDate()
	{
		return mEntityDate;
	}

	/**
	 * Sets the date for the entity
	 * In many cases this is the same as the createdate, but
	 * in some cases, like a link, this is the date associated
	 * with the relationship
	 */
	public void setEntityDate(Date pEntityDate)
	{
		mEntityDate = pEntityDate;
	}


}
