/*
 * Approves or unapproves one registrarqueues row, a tab of an asset, then records and announces
 * the change. save updates the row on the caller's connection and reads back the tab name and
 * asset id. It then checks whether any row of that asset is still unapproved, writes audit entries
 * and fires events. A non-zero approvedbyid approves the tab. Zero clears the approval and logs
 * and fires only when callinguserid is non-zero. Any failure is rethrown as LoggableException
 * naming the queue and asset ids.
 */
package com.renrevik.cmee.util;

import com.quanevik.util.CMException;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.event.EventHandlerFactory;
import com.renrevik.cmee.event.EventThrowerID;
import com.renrevik.cmee.event.MultiUseEvent;
import com.renrevik.cmee.event.asset.AssetTabApprovedEvent;
import com.renrevik.cmee.event.asset.AssetTabUnapprovedEvent;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.audit.Audit;
import com.renrevik.enterprise.audit.messages.AuditMessages;
import com.renrevik.exception.LoggableException;

public class RegistrarQueueUtil {

	/**
	 * pApprovedById of 0 selects unapproval, and pCallingUserId is the user reported for an
	 * unapproval.
	 */
	public static void save(DBconnection connection,long pId, long pApprovedById, long pCallingUserId) {
		DBcursorEx cursor = null;
		String sql, lTabName = "";
		long lAssetID = 0;
		boolean lAllApproved = false;
		long id = pId;
		long approvedbyid = pApprovedById;
		long callinguserid = pCallingUserId;
		int count;
		Asset lAsset = null;
		Audit lAudit = null;
		boolean lApprove = false;

		try {
			cursor = connection.getNewCursor("RegistrarQueueSaveServlet::save");
			if (approvedbyid != 0) {
				sql = "update registrarqueues set approveddate={fn NOW()}, updateddate={fn NOW()}, approvedbyid=" + approvedbyid + " where id=" + id;
				lApprove = true;
			} else {
				sql = "update registrarqueues set approveddate = null, updateddate={fn NOW()}, approvedbyid = null where id=" + id;
				lApprove = false;
			}
			count = cursor.doSQL(sql);
			// Exactly one row must change; a count of 0 means no row has that id.
			if (count != 1) {
				throw new CMException("Database error.", CMException.MEDIUM_PRIORITY, 10);
			}
			// if the update was successful, find out if this tab was the last one needing approval
			sql = "SELECT name, assetid FROM registrarqueues r, registrarqueuetypes t WHERE t.id = r.queuetype ";
			sql += "AND r.id = " + id;
			if (cursor.selectOne(sql)) {
				lTabName = cursor.getString("name");
				lAssetID = cursor.getLong("assetid");
			} else {
				throw new CMException("Database error.", CMException.MEDIUM_PRIORITY, 10);
			}
			lAsset = AssetFactory.getInstance().get(connection,lAssetID);
			if (lAsset != null)
				lAudit = lAsset._getAudit(connection,"Audit Log");
			sql = "SELECT * FROM registrarqueues WHERE assetid = " + lAssetID;
			sql += " AND approvedbyid IS NULL";
			// No row with a null approvedbyid means every tab of the asset is approved, counting
			// the one just updated.
			if (!cursor.selectOne(sql)) {
				lAllApproved = true;
			}
			if (approvedbyid != 0) {
				// log message and fire event
				if (lAudit != null)
					lAudit.log(1, 0, AuditMessages.MSG_TAB_APPROVED,new String[]{lTabName}, "", approvedbyid);

				// The tab event carries lAllApproved, so listeners see whether this approval
				// completed the asset.
				EventHandlerFactory.getInstance().eventFired(connection, new AssetTabApprovedEvent(new EventThrowerID(lAssetID, Asset.class.getName()), approvedbyid, lTabName, lAllApproved));
				if (lAllApproved) {
					// log message and fire event that all fields approved
					if (lAudit != null)
						lAudit.log(1, 0, AuditMessages.MSG_ALL_TABS_APPROVED, new String[]{lAsset.getName()}, "", approvedbyid);
					EventHandlerFactory.getInstance().eventFired(connection,new MultiUseEvent(new EventThrowerID(lAssetID, Asset.class.getName()), "allTabsApproved", pCallingUserId));
				}
			} else if (callinguserid != 0) {
				// log unapproved message
				if (lAudit != null)
					lAudit.log(1, 0, AuditMessages.MSG_TAB_UNAPPROVED,new String[]{lTabName},"", callinguserid);
				EventHandlerFactory.getInstance().eventFired(connection, new AssetTabUnapprovedEvent(new EventThrowerID(lAssetID, Asset.class.getName()), callinguserid, lTabName,null));
			}
		} catch (Exception e) {
			// The original exception is replaced. lAssetID is still 0 when the failure happened
			// before the lookup.
			if( lApprove )
				throw new LoggableException("Unable to approve tab["+id+"] for assetid["+lAssetID+"]");
			else
				throw new LoggableException("Unable to unapprove tab["+id+"] for assetid["+lAssetID+"]");
		} finally {
			if (cursor != null)
				cursor.cleanup();
		}
	}
}
