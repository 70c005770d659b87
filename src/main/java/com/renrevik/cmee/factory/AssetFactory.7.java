package com.renrevik.cmee.factory;
import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.event.EventThrowerID;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.asset.AssetAcceptEvent;
import com.renrevik.cmee.event.asset.AssetRegisterEvent;
import com.renrevik.cmee.event.asset.AssetStatusChangedEvent;
import com.renrevik.cmee.event.asset.AssetSubmissionEvent;
import com.renrevik.cmee.event.asset.AssetSubmissionRejectedNotificationEvent;
import com.renrevik.cmee.event.asset.AssetSubmitEvent;
import com.renrevik.cmee.event.asset.AssetUnAcceptEvent;
import com.renrevik.cmee.event.asset.AssetUnSubmissionEvent;
import com.renrevik.cmee.event.asset.AssetUnregisterEvent;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.audit.Audit;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.geneva.entity.EntityTypeDefFactory;
import com.renrevik.util.formatter.Formatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AssetFactory implements IAssetFactory
{
	/**
	 * Unset the registered by property to unregister the asset.
	 */
	public void unregister (DBconnection pConn, long assetid) throws Exception
	{
		// Passes zero as both the user and the updater, so the asset is unregistered and no audit
		// entry is written.
		register (pConn, assetid, 0,true);
	}
		
	/**
	 * Unset the registered by property to unregister the asset.
	 */
	public void unregister (DBconnection conn, long assetid, boolean pFireEvents) throws Exception
	{
		register (conn, assetid, 0,pFireEvents);
	}

	/**
	 * Set the registered by property so that it is registered.  Fires AssetRegisterEvent.
	 */
	public void register (DBconnection conn, long assetid, long userid) throws Exception
	{
		register (conn, assetid, userid,true);
	}

	/**
	 * Set the registered by property so that it is registered.
	 */
	public void register (DBconnection conn, long assetid, long userid, boolean pFireEvents) throws Exception
	{
		register(conn,assetid,userid,userid,pFireEvents);
	}

	/**
	 * Set the registered by property so that it is registered.
	 */
	public void register (DBconnection conn, long assetid, long userid, long pUpdatedByID, boolean pFireEvents) throws Exception
	{
		DBcursorEx	cursor = null;

		try
		{
			cursor = conn.getNewCursor ("register");

			//Register
			String sql = "";
			// A positive userid registers the asset and zero unregisters it; all the public
			// register and unregister overloads funnel into this one method.
			if (userid > 0)
			{
				sql = "select registeredbyid, acceptedbyid, submittedbyid from assets where id="+assetid;
				if (! cursor.selectOne (sql))
				{
					throw new Exception ("Asset "+assetid+" does not exist.");
				}
				// Registration is refused rather than overwritten when any user already holds it.
				if (cursor.getLong ("registeredbyid") > 0)
				{
					SecUser	user = CMEESecUserFactory.getInstance ().load (conn, cursor.getLong ("registeredbyid"),false);
					throw new Exception ("Asset "+assetid+" is already registered by user "+user.getFullName ());
				}
				long lSubmittedById = cursor.getLong ("submittedbyid");
				long lAcceptedById = cursor.getLong ("acceptedbyid");
				sql = "update assets set registeredbyid="+userid+", registereddate = {fn NOW()} ";
				
				//Add in a submit if we didn't perform one already.
				if(lSubmittedById == 0)
					sql += ", submittedbyid="+userid+", submitteddate = {fn NOW()} ";
				
				//Add in the accept if we didn't perform one already.
				if(lAcceptedById == 0)
					sql += ", acceptedbyid="+userid+", accepteddate = {fn NOW()} ";
				
				sql += "where id="+assetid;
			}
			// Unregister
			else
			{
				sql = "select registeredbyid from assets where id="+assetid;
				if (! cursor.selectOne (sql))
				{
					throw new Exception ("Asset "+assetid+" does not exist.");
				}
				if (cursor.getLong ("registeredbyid") == 0)
				{
					throw new Exception ("Asset "+assetid+" is not registered and therefore cannot be unregistered.");
				}
				sql = "update assets set registeredbyid = null, registereddate = null where id = "+assetid;
			}

			// Exactly one row must change; any other count is treated as a failure.
			if (cursor.doSQL (sql) != 1)
			{
				throw new Exception ("Database error.");
			}
			// The cache is cleared before events fire, so listeners that load the asset see the
			// new values.
			removeFromCache(conn,new Long(assetid));

			if (pFireEvents)
			{
				if(userid > 0)
				{
					//Fire register event
					IEvent	event = new AssetRegisterEvent (new EventThrowerID (assetid, Asset.class.getName()), userid, null);
					event.fire (conn);
				}
				else
				{
					//Fire unregister event
					IEvent	event = new AssetUnregisterEvent (new EventThrowerID (assetid, Asset.class.getName()));
					event.fire (conn);
				}
			}

			// An audit entry is written only when an updater is known; 1303 records a register and
			// 1304 an unregister.
			if(pUpdatedByID > 0)
			{
				Asset	asset = get (conn, assetid);
				Audit lAudit = asset._getAudit(conn, "Audit Log");
				// Declare variable to hold audit
				int lLogSum = 9999;
				if(userid > 0)
				{
					lLogSum = 1303;
				}
				else
				{
					lLogSum = 1304;
				}
				lAudit.log(conn, 1, 0, lLogSum, null,"",pUpdatedByID);
			}

		}
		finally
		{
			if (cursor != null)
			{
				cursor.cleanup ();
			}
		}

	}
	
	/**
	 * Unset the submitted by property to unsubmit the asset.
	 */
	public void unsubmit (DBconnection conn, long assetid, long pUpdatedByID) throws Exception
	{
		submit (conn, assetid, 0, pUpdatedByID,true);

	}
	
	/**
	 * Unset the submitted by property to unsubmit the asset.
	 */
	public void unsubmit (DBconnection conn, long assetid, long pUpdatedByID, boolean pFireEvents) throws Exception
	{
		submit (conn, assetid, 0, pUpdatedByID, pFireEvents);

	}	
	
	/**
	 * Set the submitted by property so the asset is submitted.  Fires AssetSubmitEvent.
	 */
	public void submit (DBconnection conn, long assetid, long userid) throws Exception
	{
		submit (conn, assetid, userid, userid, true);

	}

	/**
	 * Set the submitted by property so the asset is submitted.
	 */
	public void submit (DBconnection conn, long assetid, long userid, long pUpdatedByID, boolean pFireEvents) throws Exception
	{
		long lSubmittedByID = 0;
		DBcursorEx	cursor = null;

		try
		{
			cursor = conn.getNewCursor ("submit");

			//Submit
			String sql = "";
			if (userid > 0)
			{
				// The where clause makes this a guarded update: it changes nothing when the asset
				// is already submitted, and the zero row count then raises the "already submitted"
				// error below.
				sql = "update assets set submittedbyid="+userid+", submitteddate = {fn NOW()} where id="+assetid + " and (submittedbyid is null or submittedbyid=0)";
			}
			// Unsubmit
			else
			{
				sql = "select submittedbyid from assets where id="+assetid;
				if (! cursor.selectOne (sql))
				{
					throw new Exception ("Asset "+assetid+" does not exist.");
				}
				// The previous submitter is kept so the unsubmission event can still report who
				// had submitted the asset.
				lSubmittedByID = cursor.getLong ("submittedbyid");
				if (lSubmittedByID == 0)
				{
					throw new Exception ("Asset "+assetid+" is not submitted and therefore cannot be unsubmitted.");
				}
				sql = "update assets set submittedbyid = null, submitteddate = null where id = "+assetid + " and submittedbyid>0";
			}

			// A count other than one here means the guard in the where clause matched no row, or
			// the asset id does not exist.
			if (cursor.doSQL (sql) != 1)
			{
			  	if (userid > 0) 
			  	{
			  		throw new Exception ("Asset "+assetid+" is already submitted by another user.");
			  	}
			  	else
			  	{
			  		throw new Exception ("Asset "+assetid+" is not submitted and therefore cannot be unsubmitted.");
			  	}
			}

			removeFromCache(conn,new Long(assetid));

			if (pFireEvents)
			{
				if(userid > 0)
				{
					//Fire submit event
					IEvent	event = new AssetSubmitEvent (new EventThrowerID (assetid, Asset.class.getName()));
					event.fire (conn);
					Asset asset = get (conn, assetid);
					// Quick-submitted assets get only the submit event; the submission
					// notification is skipped for them.
					if (!asset.isQuickSubmit ())
					{
						//Fire submission event
						event = new AssetSubmissionEvent (asset, new EventThrowerID (assetid, Asset.class.getName()), "notify_submission_registrar");
						event.fire (conn);    
					}
				}
				else
				{
					IEvent	event = new AssetSubmitEvent (new EventThrowerID (assetid, Asset.class.getName()));
					event.fire (conn);
					Asset asset = get (conn, assetid);
					if (!asset.isQuickSubmit ())
					{
						//Fire un-submission event
						event = new AssetUnSubmissionEvent (asset, new EventThrowerID (assetid, Asset.class.getName()), pUpdatedByID, lSubmittedByID, null);
						event.fire (conn);    
					}					
				}
			}
			
			// Audit code 1300 records a submit and 1301 an unsubmit.
			if(pUpdatedByID > 0)
			{
				Asset	asset = get (conn, assetid);
				Audit lAudit = asset._getAudit(conn, "Audit Log");
				// Declare variable to hold audit
				int lLogSum = 9999;
				if(userid > 0)
				{
					lLogSum = 1300;
				}
				else
				{
					lLogSum = 1301;
				}
				lAudit.log(conn, 1, 0, lLogSum, null,"",pUpdatedByID);
			}

		}
		finally
		{
			if (cursor != null)
			{
				cursor.cleanup ();
			}
		}



	}

	/**
	 * Unset the accepted by property to un accept the asset.
	 */
	public void unaccept (DBconnection conn, long assetid, long pUpdatedByID, boolean pFireEvents) throws Exception
	{
		accept (conn, assetid, 0, pUpdatedByID,pFireEvents);

	}
	
	/**
	 * Set the accepted by property so the asset is accepted.  Fires AssetAcceptEvent.
	 */
	public void accept (DBconnection conn, long assetid, long userid) throws Exception
	{
		accept (conn, assetid, userid, userid,true);

	}

	/**
	 * Set the accepted by property so the asset is accepted.
	 */
	public void accept (DBconnection conn, long assetid, long userid, boolean pFireEvents) throws Exception
	{
		accept(conn,assetid,userid, userid,pFireEvents);
	}
	
	/**
	 * Set the accepted by property so the asset is accepted.
	 */
	public void accept (DBconnection conn, long assetid, long userid, long pUpdatedByID, boolean pFireEvents) throws Exception
	{
		DBcursorEx	cursor = null;

		try
		{
			cursor = conn.getNewCursor ("accept");

			//Accept
			String sql = "";
			if (userid > 0)
			{
				sql = "select acceptedbyid, submittedbyid from assets where id="+assetid;
				if (! cursor.selectOne (sql))
				{
					throw new Exception ("Asset "+assetid+" does not exist.");
				}
				if (cursor.getLong ("acceptedbyid") > 0)
				{
					throw new Exception ("Asset "+assetid+" is already accepted by user "+cursor.getLong ("acceptedbyid"));
				}
				// Accepting also clears the quicksubmit flag, and submits the asset as this user
				// when nobody has submitted it yet.
				sql = "update assets set quicksubmit=0, acceptedbyid="+userid+", accepteddate = {fn NOW()} ";
				
				//Try to grab the submitter if possible, otw submit first.
				long lSubmittedById = cursor.getLong ("submittedbyid");
				if(lSubmittedById == 0)
					sql += ", submittedbyid="+userid+", submitteddate = {fn NOW()} ";
				
				sql += "where id="+assetid;
			}
			// Unaccept
			else
			{
				sql = "select acceptedbyid from assets where id="+assetid;
				if (! cursor.selectOne (sql))
				{
					throw new Exception ("Asset "+assetid+" does not exist.");
				}
				if (cursor.getLong ("acceptedbyid") == 0)
				{
					throw new Exception ("Asset "+assetid+" is not accepted and therefore cannot be unaccepted.");
				}
				sql = "update assets set acceptedbyid = null, accepteddate = null where id = "+assetid; 
			}

			if (cursor.doSQL (sql) != 1)
			{
				throw new Exception ("Database error.");
			}

			// On accept, one queue row is added for each active queue type of the asset's type,
			// taken in sortorder and assigned to the accepting user.
			if(userid > 0)
			{
				ArrayList queues = new ArrayList ();
				sql = "select id, sortorder from registrarqueuetypes where inactive=0 and assettypeid="+ (get (conn, assetid))._getType(conn).getID() + " order by sortorder";
				boolean rc = cursor.doSelect (sql);
				while (rc && cursor.fetch ())
				{
					queues.add (cursor.getString ("id"));
				}
	
				for (int i=0; i<queues.size(); i++)
				{
					long registrarqueuesid = conn.getNextID("REGISTRARQUEUES");
					sql = "insert into registrarqueues (id, assetid, queuetype, entereddate, assignedto) values (";
					sql += cursor.format (registrarqueuesid)+", ";
					sql += cursor.format (assetid) +", ";
					// The queue type id is appended as it was read, without formatting.
					sql += queues.get(i) +", ";
					sql += "{fn NOW()}, ";
					sql += cursor.format (userid) +") ";
	
					if (cursor.doSQL (sql) != 1)
					{
						throw new Exception ("Database error.");
					}
	
				}
			}
			else
			{
				sql = "delete from registrarqueues where assetid=" + cursor.format(assetid);
				// Only a negative count is an error, since an asset with no queue rows deletes
				// zero rows.
				if (cursor.doSQL (sql) < 0)
				{
					throw new Exception ("Database error.");					
				}	
			}
			removeFromCache(conn,new Long(assetid));

			if (pFireEvents)
			{
				IEvent	event = null;
				if(userid > 0)
				{
					event = new AssetAcceptEvent(new EventThrowerID(assetid, Asset.class.getName()), pUpdatedByID, null);
				}
				else
				{
					event = new AssetUnAcceptEvent(new EventThrowerID(assetid, Asset.class.getName()), pUpdatedByID, null);
				}
				event.fire(conn);   
			}
			
			// Audit code 1305 records an accept and 1306 an unaccept.
			if(pUpdatedByID > 0)
			{
				Asset	asset = get (conn, assetid);
				Audit lAudit = asset._getAudit(conn, "Audit Log");
				// Declare variable to hold audit
				int lLogSum = 9999;
				if(userid > 0)
				{
					lLogSum = 1305;
				}
				else
				{
					lLogSum = 1306;
				}
				lAudit.log(conn, 1, 0, lLogSum, null,"",pUpdatedByID);
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.cleanup ();
			}
		}

	}

	/**
	 * Set the status on the asset.
	 */
	public void setStatus (DBconnection pConn, long assetid, ActiveStatus status, long pUpdatedByID) throws Exception
	{
		setStatus (pConn, assetid, status, pUpdatedByID, true);
	}

	/**
	 * Set the status on the asset.
	 */
	public void setStatus (DBconnection pConn, long assetid, ActiveStatus status, long pUpdatedByID, boolean pFireEvents) throws Exception
	{
		DBcursorEx	cursor = null;
		DBcursorEx lUUIDCursor = null;
		try
		{
			String lUUIDUpdate = "";
			cursor = pConn.getNewCursor ("status");
			//Determine if asset is being deleted
			if(status.getName().toUpperCase().equals ("DELETED"))
			{
				int lCount = 0;
				lUUIDCursor = pConn.getNewCursor("UUID-status");
				// Determine if another asset has been deleted with same uuid, obtain all the uuid's.
				String lSql = "SELECT uuid FROM assets WHERE id = " + assetid;
				boolean lRc = cursor.selectOne(lSql);
				if(lRc)
				{
					String lUUID = cursor.getString("uuid");
					String lUUIDSql = "SELECT uuid FROM assets where uuid like " + cursor.format ("%"+lUUID+"DELETED-%") + " ";
					// Declare variable to hold execute success
					boolean lUUIDRC = false;
					lUUIDRC = lUUIDCursor.doSelect(lUUIDSql);
					// Retrieve each of the current UUID's
					while (lUUIDRC && lUUIDCursor.fetch ())
					{
						String lDeletedUUID = lUUIDCursor.getString ("uuid");
						//Grab the last DELETED number
						int index = Integer.parseInt(lDeletedUUID.substring(lDeletedUUID.indexOf("DELETED-")+8));// skip past "DELETED-" to the number
						//See if the current number is greater then the stored number
						lCount = Math.max(lCount,index);
					}
					//append DELETED-n to uuid.
					lUUIDUpdate += ", uuid=" + cursor.format (lUUID+"DELETED-" + (lCount + 1));
				}
				
				//Remove the associated Metadata values
				MetadataFactory.getInstance().deleteMetadataEntries(pConn,EntityTypeDefFactory.getInstance().getEntityTypeDef("asset"),assetid);
			}
			
			// lUUIDUpdate stays empty unless the asset is being deleted and its row was found, so
			// the uuid changes only in that case.
			String sql = "update assets set activestatus="+status.getID ()+lUUIDUpdate+" where id="+assetid;
			if (cursor.doSQL (sql) != 1)
			{
				throw new Exception ("Database error.");
			}
			
			removeFromCache (pConn,new Long(assetid));
			if (pFireEvents)
			{
				IEvent	event = new AssetStatusChangedEvent (new EventThrowerID (assetid, Asset.class.getName()), pUpdatedByID, null);
				event.fire (pConn);    
			}
			
			Asset	asset = get (pConn, assetid);
			Audit lAudit = asset._getAudit(pConn, "Audit Log");
			// Declare variable to hold audit
			String lLogSum = status.getName();
			// Unlike the register, submit and accept paths, a status change is always audited,
			// with code 1307 and the status name as its argument.
			lAudit.log(pConn, 1, 0, 1307, new String[]{lLogSum}, "", pUpdatedByID);
			
			// Related assets may hold cached copies that refer to this asset, so their cache
			// entries are dropped as well.
			Set<Long> lRelatedAssets = new HashSet<Long>(); 
			getRelatedAssets(pConn, asset, lRelatedAssets);
			for (Iterator it = lRelatedAssets.iterator(); it.hasNext(); )
			{
				Long lAssetID = (Long) it.next();
				removeFromCache(pConn, lAssetID);
			}

		}
		finally
		{
			// The cache is cleared again here so that a failure partway through still leaves no
			// stale copy.
			removeFromCache (pConn,new Long(assetid));
			if (cursor != null)
			{
				cursor.cleanup ();
			}
			if (lUUIDCursor != null)
			{
				lUUIDCursor.cleanup ();
			}
		}

	}

	/**
	 * Sets the asset's submission as accepted.  Comments ( if specified ) are stored as a registrar note.
	 * If isFullSubmit is false, the submission location ( if specified ) is added to the asset as a file link.
	 */
	public void	acceptSubmission (DBconnection pConn, long assetid, long userid) throws Exception
	{
		acceptSubmission (pConn, assetid, userid, false);

	}

	/**
	 * Sets the asset's submission as accepted.  Comments ( if specified ) are stored as a registrar note.
	 * If isFullSubmit is false, the submission location ( if specified ) is added to the asset as a file link.
	 */
	public void	acceptSubmission (DBconnection pConn, long assetid, long userid, boolean isFullSubmit) throws Exception
	{
		acceptSubmission(pConn,assetid,userid,isFullSubmit,true);
	}

	/**
	 * Sets the asset's submission as accepted.  Comments ( if specified ) are stored as a registrar note.
	 * If isFullSubmit is false, the submission location ( if specified ) is added to the asset as a file link.
	 */
	public void	acceptSubmission (DBconnection pConn, long assetid, long userid, boolean isFullSubmit, boolean pFireEvents) throws Exception
	{
		DBcursorEx	cursor = null;
		DBcursorEx	specialCursor = null;

		try
		{
			long	noteid;
			long	createdbyid;
			String	location;
			String	comments;
			String	sql;

			cursor = pConn.getNewCursor ("accept");

			//------------------------------
			// Accept the asset
			//------------------------------
			sql = "update assets set acceptedbyid="+(userid==0 ? "null" : ""+userid)+", accepteddate = {fn NOW()}, quicksubmit = 0 where id="+assetid;
			if (cursor.doSQL (sql) != 1)
			{
				throw new Exception ("Database error.");
			}
			removeFromCache (pConn,new Long(assetid));

			// get the id of the user who created the asset; the registrar note is recorded under that user
			sql = "select createdbyid from assets where id = "+assetid;
			// The note belongs to the asset's creator; when the row or creator is missing, the
			// accepting user is used instead.
			createdbyid = cursor.selectOne (sql) ? cursor.getLong ("createdbyid") : 0;
			Asset	asset = get (pConn, assetid);

			//------------------------------------------------------
			// If there are comments, store the comments to an internal note
			//------------------------------------------------------
			comments = asset.getCustomDataString ("/custom-data/comments");
			if (comments != null && comments.length() > 0)
			{
				noteid = pConn.getNextID ("REGISTRARNOTES");
				// The note row is inserted first and its comments are set afterwards through a
				// bound parameter, so the comment text is never spliced into SQL.
				sql = "insert into registrarnotes(id, assetid, userid) values ("+cursor.format (noteid)+", ";
				sql += cursor.format (assetid)+", ";
				sql += (createdbyid==0 ? cursor.format (userid)+") " : cursor.format (createdbyid)+") ");
				if (cursor.doSQL (sql) != 1)
				{
					throw new Exception ("Database error");
				}
				sql = "UPDATE registrarnotes SET comments = ? WHERE id = ?";
				specialCursor = pConn.getNativeConnection().prepareCursor(sql);
				specialCursor.setString(1, comments);
				specialCursor.setLong(2, noteid);
				if(specialCursor.doSQL() != 1)
				{
					throw new Exception ("Database error");
				}

			}

			//------------------------------------------------------
			// If there is a submission location, add it to the asset
			//------------------------------------------------------
			if(!isFullSubmit)
			{
				// The location is attached only for partial submissions, and the asset is saved
				// right away so the new file link is stored.
				location = asset.getCustomDataString ("/custom-data/location");
				if (location != null && location.length() > 0)
				{
					FileInfo	f = new FileInfo ();
					f.addDefaultCustomAccessSetting();
					f.setDescription ("Submission Location");
					f.setURI (location);
					asset.addFile (f);
					saveAsset (pConn, asset, userid);
				}
			}

			//------------------------------------------------------
			// Determine all the registrar queues this asset belongs in
			// based on its type.
			//------------------------------------------------------
			ArrayList queues = new ArrayList ();
			// The asset is loaded again here rather than reusing the copy above, because saveAsset
			// may have changed it.
			sql = "select id, sortorder from registrarqueuetypes where inactive=0 and assettypeid="+ (get (pConn, assetid))._getType(pConn).getID() + " order by sortorder";
			boolean rc = cursor.doSelect (sql);
			while (rc && cursor.fetch ())
			{
				queues.add (cursor.getString ("id"));
			}
			//------------------------------------------------------
			// Create the registrarQueue entries
			//------------------------------------------------------
			for (int i=0; i<queues.size(); i++)
			{
				long registrarqueuesid = pConn.getNextID("REGISTRARQUEUES");
				sql = "insert into registrarqueues (id, assetid, queuetype, entereddate, assignedto) values (";
				sql += cursor.format (registrarqueuesid)+", ";
				sql += cursor.format (assetid) +", ";
				sql += queues.get(i) +", ";
				sql += "{fn NOW()}, ";
				sql += cursor.format (userid) +") ";

				if (cursor.doSQL (sql) != 1)
				{
					throw new Exception ("Database error.");
				}

			}


			//------------------------------
			// Notify listeners of action
			//------------------------------
			if (pFireEvents)
			{
				// This event fires whenever events are on, even when userid is zero.
				IEvent	event = new AssetAcceptEvent (new EventThrowerID (assetid, Asset.class.getName()), userid, null);
				event.fire (pConn);    
			} 

			Audit lAudit = asset._getAudit(pConn, "Audit Log");
			// Declare variable to hold audit        
			int lLogSum = 9999;
			if(userid > 0)
			{
				lLogSum = 1305;
			}
			else
			{
				lLogSum = 1306;
			}
			// Here the accepting user is also recorded as the updater in the audit entry.
			lAudit.log(pConn, 1, 0, lLogSum, null,"",userid); 
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if (specialCursor != null)
				specialCursor.cleanup();
			if (cursor != null)
			{
				cursor.cleanup ();
			}
		}
	}

	/**
	 * Sets the asset as rejected. Marks it deleted, records the rejection date and reason in its custom data and saves it.
	 */
	public void	rejectSubmission (DBconnection pConn, long assetid, long userid, String rejectionReason, long pUpdatedByID)
	throws Exception
	{
		rejectSubmission(pConn,assetid,userid,rejectionReason,pUpdatedByID,true);
	}
	/**
	 * Sets the asset as rejected. Marks it deleted, records the rejection date and reason in its custom data and saves it.
	 */
	public void	rejectSubmission (DBconnection pConn, long assetid, long userid, String rejectionReason, long pUpdatedByID, boolean pFireEvents)
	throws Exception
	{
		//------------------------------
		// Reject the asset
		//------------------------------
		setStatus (pConn, assetid, ActiveStatus.DELETED, pUpdatedByID, false);

		//------------------------------
		// Save the rejection reason to the asset
		//------------------------------
		if (rejectionReason == null)
		{
			rejectionReason = "";
		}
		
		Asset	asset = get (pConn, assetid);
		String customData = asset.getCustomData();
		// The rejection element goes directly after the opening custom-data tag, so the custom
		// data must contain that tag.
		int i = customData.indexOf("<custom-data>") + "<custom-data>".length();
		customData = customData.substring(0, i) +
		"<rejection><rejection-date>" + Formatter.formatInternalDate(new Date()) + "</rejection-date>" + 
		"<rejection-reason>" + Formatter.formatForXML(rejectionReason) + "</rejection-reason></rejection>" + 
		customData.substring(i);
		asset.setCustomData(customData);
			
		saveAsset (pConn, asset, userid);

		//------------------------------
		// Notify listeners of action
		//------------------------------
		try
		{
			// A failing notification is only logged, because the rejection itself is already
			// saved.
			if (pFireEvents)
			{
				IEvent	event = new AssetSubmissionRejectedNotificationEvent (new EventThrowerID (assetid, Asset.class.getName()), pUpdatedByID, null);
				event.fire (pConn);
			}
		}
		catch(Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
		}
	}

	/**
	 * Return all the assets for a given user.
	 */
	public List	getAssetsByUser(DBconnection conn, long userID)
	{
		List submissions = new ArrayList();
		try
		{
			// This method never throws; on any failure it logs the error and returns an empty
			// list.
			AssetSearch searcher = new AssetSearch(); 
			ArrayList list = new ArrayList(); 
			list.add(new SearchItem ("createdbyid", "eq", String.valueOf(userID))); 
			
			//Check to see if we want to show 'in-progress' assets that have been submitted or not.
			boolean interruptSetting = SettingsBroker.getInstance().getBooleanSetting("cmee.asset.in-progress.visible") && SettingsBroker.getInstance().getBooleanSetting("cmee.asset.in-progress");
			
			//Display in progress only if they've submitted them in some prior session...
			if(!interruptSetting)
				list.add(new SearchItem ("submittedbyid", "is not", null));

			//Search for the assets
			submissions = searcher.assetSearch(conn, list, userID, false);
		}
		catch(Exception e)
		{
			DebugLog.getInstance().printStackTrace (e);
		}
		
		return submissions;
	}

}//END AssetFactory
