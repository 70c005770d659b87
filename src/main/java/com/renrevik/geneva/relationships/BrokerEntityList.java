/*
 * Pairs a broker name with an entity list, and the constructor routes both through the setters,
 * which keep the given references as they are.
 */
package com.renrevik.geneva.relationships;

import java.util.List;

public class BrokerEntityList
{
	protected String brokerName = null;
	protected List   entityList = null;
	
	public BrokerEntityList(List pEntityList, String pBrokerName)
	{
		setEntityList(pEntityList);
		setBrokerName(pBrokerName);
	}
	
	public String getBrokerName()
	{
		return brokerName;
	}

	public List getEntityList()
	{
		return entityList;
	}

	public void setBrokerName(String brokerName)
	{
		this.brokerName = brokerName;
	}

	public void setEntityList(List entityList)
	{
		// Null is accepted here and is returned unchanged by the getter.
		this.entityList = entityList;
	}

}
