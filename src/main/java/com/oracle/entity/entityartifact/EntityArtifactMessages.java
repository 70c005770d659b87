/*
 * Supplies MessagesBase with three integer message codes for entity artifact rules and, through
 * getPropertyFileName, the dotted property file name it asks for.
 */
package com.oracle.entity.entityartifact;

import com.renrevik.enterprise.messages.MessagesBase;

public class EntityArtifactMessages extends MessagesBase
{

	public final static int RULES_SERVICE_DEPLOYED = 100;
	public final static int RULES_SERVICE_INTERFACE = 101;
	public final static int RULES_BPEL_DEPLOYED = 102;
	
    public String getPropertyFileName()
    {
        return "com.oracle.entity.entityartifact.entityartifact_messages";
    }
}
