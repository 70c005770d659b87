package com.renrevik.cmee.email;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.rbac.AssetChecker;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.settings.SettingsBroker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This is a wrapper class that will contain email address and users (CMEE ISecUser). 
 * ISecUser objects will be used in order to filter the users emails based on permissions. 
 *
 */
public class CarbonCopyList 
{
	/**
	 * Plain addresses and ISecUser objects are kept in separate sets. getEmails casts every entry
	 * that is not an ISecUser to String, so the email set must hold only strings.
	 */
	Set mEmailSet = null;
	Set mUserSet = null;
	
	public CarbonCopyList()
	{
		mEmailSet = new HashSet();
		mUserSet = new HashSet();
	}
	
	/**
	 * Gets the set of emails that this object contains
	 * 
	 * @return	Set 	The set of emails
	 */
	public Set getEmailSet()
	{
		return mEmailSet;
	}
	
	/**
	 * Sets the set of emails this object contains
	 * 
	 * @param emailSet Set The set of emails this object will contain
	 */
	protected void setEmailSet( Set emailSet )
	{
		mEmailSet = emailSet;
	}
	
	/**
	 * Gets the set of users this object contains
	 * 
	 * @return Set The set of ISecUser objects
	 */
	public Set getUserSet()
	{
		return mUserSet;
	}
	
	/**
	 * Sets the set of users this object contains
	 * 
	 * @param userSet Set The set of ISecUser objects
	 */
	protected void setUserSet( Set userSet )
	{
		mUserSet = userSet;
	}

	/**
	 * Adds the email address to the group
	 * @param pEmail	String 	The email to be added
	 */
	public void addEmail(String pEmail)
	{
		getEmailSet().add( pEmail );
	}

	/**
	 * Removes the email address from the CC list
	 * @param pEmail	String	The email to be removed
	 */
	public void removeEmail(String pEmail)
	{
		getEmailSet().remove( pEmail );
	}

	/**
	 * Adds the user address to the group
	 * @param pUser	ISecUser 	The user to be added
	 */
	public void addUser(ISecUser pUser)
	{
		getUserSet().add( pUser );
	}

	/**
	 * Removes the user address from the CC list
	 * @param pUser		ISecUser	The user to be removed
	 */
	public void removeUser(ISecUser pUser)
	{
		getUserSet().remove( pUser );
	}

	/**
	 * Gets the collection of email address
	 * This method will redact the user set based on permissions associated with the asset passed in
	 * 
	 * @param pAsset Asset	The asset used to validate permissions on.
	 * @return String[] 	The array of Strings that represent email address
	 */
	public String[] getEmails(DBconnection pConn, Asset pAsset)
	{
		String[] lRet = null;
		long lAssetID = -1;
		
		// A null asset becomes id -1, which makes getEmails skip the permission check and return
		// every collected address.
		if(pAsset != null) lAssetID  = pAsset.getID(); 

		lRet = getEmails( pConn, lAssetID );
		return lRet;
	}

	/**
	 * Gets the collection of email address. 
	 * This method will redact the user set based on permissions associated with the asset id passed in
	 * 
	 * @param pAsset long	The id of the asset used to validate permissions on, negative to skip the check.
	 * @return String[] 	The array of Strings that represent email address
	 */
	public String[] getEmails(DBconnection pConn, long pAsset)
	{
		Set lUnion = new HashSet();
		
		// With the cc setting off the result is an empty array. Plain addresses are added only
		// when both settings are on.
		if( SettingsBroker.getInstance().getBooleanSetting("cmee.email.cc") )
		{
			lUnion.addAll( getUserSet() );
			
			if( SettingsBroker.getInstance().getBooleanSetting("cmee.email.nonuser.cc") )
			{
				lUnion.addAll( getEmailSet() );
			}
		}

		// Collecting strings into a set means an address that comes from a user and from the email
		// set, or from two users, appears only once.
		Set lRedactedSet = new HashSet();
	
		// filter back emails based on Asset visibility
		
		int i = 0;		
		Iterator it = lUnion.iterator();
		while( it.hasNext() )
		{
			Object lObj = it.next();
			
			if( lObj instanceof ISecUser )
			{
				ISecUser lUser = (ISecUser) lObj;
				
				try
				{
					// A negative asset id skips the check. If canView throws, that user is left
					// out just as when it returns false.
					if( pAsset < 0 || AssetChecker.getInstance().canView(pConn, lUser, pAsset) )
						lRedactedSet.add( lUser.getEmailAddress() );
				}
				catch(Exception pEx) {} // not an entitled user- just ignore
			}
			else
				lRedactedSet.add( (String)lObj ); // no FK involved with emails - no need for permission checks

			i++;
		}
		
		//take the collection and create one big string array of emails
		String[] lEmails = new String[lRedactedSet.size()];
		// The order of the returned array follows HashSet iteration, so callers cannot rely on it.
		List lList = new ArrayList(lRedactedSet);
		for(int j = 0; j < lEmails.length; j++) {
			lEmails[j] = (String)lList.get(j);
		}
		
		return lEmails;
	}

	public String[] getEmails(DBconnection pConn) {
		// A null argument resolves to the Asset overload, so this returns every configured address
		// without any permission check.
		return getEmails(pConn, null);
	}
}
