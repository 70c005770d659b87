package com.renrevik.registry.impexp;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.RegistrationStatusFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.log4j.Category;

import java.sql.SQLException;

/**
 * Static helpers that merge an imported asset into the existing one.
 */
public class AssetSaverHelper
{
	private static Category sLog = Category.getInstance(AssetSaverHelper.class);

	/**
	 * This method takes an integer registration status and attempts to put
	 * the existing asset's workflow state in-line with that registration status.
	 * @param pConn the DBConnection
	 * @param pExisting the existing Asset meta data
	 * @param pNewRegistrationStatus a registration status (integer) as defined by 
	 * the RegistrationStatusFactory
	 * @param pUserId the User ID to assign in workflow actions
	 */
	public static void mergeRegistrationStatus(DBconnection pConn, Asset pExisting, int pNewRegistrationStatus, long pUserId)
	{
		try
		{
			// Kept false, so none of the workflow steps below fire events.
			boolean lFireEvents = false;

			// Each branch walks the workflow one step at a time. The < checks assume status values
			// rise in workflow order: unsubmitted, pending review, under review, registered.
			if (pNewRegistrationStatus == RegistrationStatusFactory.UNSUBMITTED.intValue())
			{
				if (pExisting.getRegistrationStatus() == RegistrationStatusFactory.REGISTERED.intValue())
				{
					// unregister it & set to accepted
					AssetFactory.getInstance().unregister(pConn, pExisting.getID(), lFireEvents);
				}
				if (pExisting.getRegistrationStatus() == RegistrationStatusFactory.UNDER_REVIEW.intValue()
					|| pExisting.getRegistrationStatus() == RegistrationStatusFactory.REGISTERED.intValue())
				{
					// unaccept it
					AssetFactory.getInstance().unaccept(pConn, pExisting.getID(), pExisting.getID(), lFireEvents);
				}
				AssetFactory.getInstance().unsubmit(pConn, pExisting.getID(), pExisting.getID(), lFireEvents);
			}
			else if (pNewRegistrationStatus == RegistrationStatusFactory.PENDING_REVIEW.intValue())
			{
				// Below pending review, a single submit is enough; from any higher status the
				// asset is stepped back down instead.
				if (pExisting.getRegistrationStatus() < RegistrationStatusFactory.PENDING_REVIEW.intValue())
				{
					// it is at a lower state.
					AssetFactory.getInstance().submit(pConn, pExisting.getID(), pUserId, pUserId, lFireEvents);
				}
				else
				{
					// we put this asset down to pending review.  regardless of the status above we need to do this
					if (pExisting.getRegistrationStatus() == RegistrationStatusFactory.REGISTERED.intValue())
					{
						// unregister it & set to accepted
						AssetFactory.getInstance().unregister(pConn, pExisting.getID(), lFireEvents);
					}

					// unaccept it
					AssetFactory.getInstance().unaccept(pConn, pExisting.getID(), pExisting.getID(), lFireEvents);
				}
			}
			else if (pNewRegistrationStatus == RegistrationStatusFactory.UNDER_REVIEW.intValue())
			{
				// From unsubmitted this submits and then accepts; from pending review it only
				// accepts.
				if (pExisting.getRegistrationStatus() < RegistrationStatusFactory.UNDER_REVIEW.intValue())
				{
					// it is at a lower state.
					// but there are intermediate steps....submit that is.
					if (pExisting.getRegistrationStatus() < RegistrationStatusFactory.PENDING_REVIEW.intValue())
					{
						AssetFactory.getInstance().submit(pConn, pExisting.getID(), pUserId, pUserId, lFireEvents);
					}
					// accept it.
					AssetFactory.getInstance().accept(pConn, pExisting.getID(), pUserId, pUserId, lFireEvents);
				}
				else
				{
					// it is at the same, or higher registration status
					// unregister it & leave as "Accepted"
					AssetFactory.getInstance().unregister(pConn, pExisting.getID(), lFireEvents);
				}
			}
			else if (pNewRegistrationStatus == RegistrationStatusFactory.REGISTERED.intValue())
			{
				// Example: an unsubmitted asset is submitted, accepted and registered; an under
				// review one is only registered; a registered one is registered again.
				if (pExisting.getRegistrationStatus() < RegistrationStatusFactory.PENDING_REVIEW.intValue())
				{
					// it is at a lower state.
					// but there are intermediate steps....execute all
					AssetFactory.getInstance().submit(pConn, pExisting.getID(), pUserId, pUserId, lFireEvents);
				}

				if (pExisting.getRegistrationStatus() < RegistrationStatusFactory.UNDER_REVIEW.intValue())
				{
					// it is at a lower state.
					AssetFactory.getInstance().accept(pConn, pExisting.getID(), pUserId, pUserId, lFireEvents);
				}

				// allow it to fall to this state anyway.  It will reregister once.
				AssetFactory.getInstance().register(pConn, pExisting.getID(), pUserId, lFireEvents);
			}
		}
		catch (SQLException sqle)
		{
			// Errors are printed and swallowed, so the caller gets no sign that the merge stopped
			// part way.
			sqle.printStackTrace();
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		}
		finally
		{
		}
	}

	/**
	 * Copies up the importedAsset description to the existing asset description
	 * if it does not already exist.
	 * @param pExisting the existing Asset wrapper
	 * @param pImportedEntity the imported Asset wrapper
	 */
	public static void mergeDescription(Asset pExisting, Asset pImportedEntity)
	{
		// Both descriptions must be non-null. The trimmed text is what gets compared and, when
		// written, stored.
		String lExistingDescription = pExisting.getDescription().trim();
		String lImportedDescription = pImportedEntity.getDescription().trim();
		// An empty imported description never changes the existing one.
		if (lImportedDescription.length() > 0)
		{
			if (lExistingDescription.length() == 0)
			{
				// no existing description, overwrite with inbound description
				pExisting.setDescription(lImportedDescription);
			}
			else
			{
				// there is a description existing.  Does it contain the new description in it?
				if (lExistingDescription.indexOf(lImportedDescription) == -1)
				{
					// it doesn't, append the inbound to the existing (<br><br> delimited)
					pExisting.setDescription(lExistingDescription + "<br><br>" + lImportedDescription);
				}
				else
				{
					// it does, no operation required.
				}
			}
		}
	}

}
