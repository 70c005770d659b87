/*
 * Declares an entity's creation and last-modification audit data, both as EntityAuditInfo objects
 * and as separate user and date fields, with getters and setters for each.
 */
package com.renrevik.geneva.entity;

import com.renrevik.geneva.audit.EntityAuditInfo;

public interface IEntityLifecycle 
{
	EntityAuditInfo getCreated();
	String getCreatedBy();
	java.util.Date getCreatedDate();
	void setCreated(EntityAuditInfo pEntityAuditInfo);
	void setCreatedBy(String pCreatedBy);
	void setCreatedDate(java.util.Date pCreatedDate);	
    void setLastModified(EntityAuditInfo pEntityAuditInfo);
    EntityAuditInfo getLastModified();

    String getModifiedBy();
	java.util.Date getModifiedDate();
	void setModifiedBy(String pModifiedBy);
	void setModifiedDate(java.util.Date pModifiedDate);
	
}
