/*
 * Holds ILink objects in a raw LinkedList; getLinkedEntities walks them in order and copies each
 * non-null secondary entity into a new list, leaving this list unchanged.
 */
package com.renrevik.geneva.relationships;

import com.renrevik.geneva.entity.IEntity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;


public class EntityLinksList
	extends LinkedList
{
	public EntityLinksList(List lList)
	{
		super();
		addAll(lList);
	}

	public EntityLinksList()
	{
	}

	public List getLinkedEntities()
	{
		LinkedList lLinkedEntities = new LinkedList();

		Iterator lIterator = iterator();

		while (lIterator.hasNext())
		{
			// An element that is not an ILink throws ClassCastException here.
			ILink lLink = (ILink)lIterator.next();
			IEntity lEntity = lLink.getSecondaryEntity();
			if (lEntity != null)
				lLinkedEntities.add(lEntity);
		}

		return lLinkedEntities;
	}



}
