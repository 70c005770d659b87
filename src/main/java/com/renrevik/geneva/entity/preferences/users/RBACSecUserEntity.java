/*
 * Adapts a secure-user record to the entity model. Identity, status, names, update date and the
 * overwrite flag are all read from and written to the wrapped CMEESecUser, so the entity keeps no
 * copy of those values. Its only state of its own is the role holder, which is built on first
 * request and then cached. It also serves as an HTML select item that shows the display name as
 * its text and the entity key as its value.
 */
package com.renrevik.geneva.entity.preferences.users;

import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.geneva.entity.BaseEntity;
import com.renrevik.geneva.rbac.base.IRoleHolder;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.rbac.base.RoleHolder;
import com.renrevik.util.html.select.IHtmlSelectItem;

import java.util.Date;

public class RBACSecUserEntity extends BaseEntity implements IHtmlSelectItem
{
	/**
	 * Every delegating method dereferences this field, so an entity built with null throws
	 * NullPointerException the first time any of them is used.
	 */
	private CMEESecUser mCMEESecUser = null;

	/** IRoleHolder */
	private IRoleHolder mRoleHolder = null;

	public RBACSecUserEntity(CMEESecUser pCMEESecUser)
	{
			mCMEESecUser = pCMEESecUser;
	}

	public IRoleHolder getRoleHolder()
	{
		// lazily create the role holder: a fresh sandbox one for new users,
		//  the stored one for existing users
		if ( mRoleHolder == null )
		{
			// An id of 0 marks an unsaved user. Its roles start in the sandbox with the default
			// role types under id 0, and the factory's save later clones this holder with the
			// assigned id.
			if ( mCMEESecUser.getID() == 0 )
			{
				mRoleHolder = new RoleHolder(
					RBACHelper.getInstance().getSandbox(),
					mCMEESecUser.getID(),
					RBACHelper.getInstance().getDefaultRoleTypes()
				);
			}
			else
			{
				mRoleHolder = RBACHelper.getInstance().getRoleHolder( mCMEESecUser.getID(), true );
			}
		}

		return mRoleHolder;
	}

	/**
	 * Replaces the cached holder, so later getRoleHolder calls return this one instead of building
	 * or loading a new one.
	 */
	protected void setRoleHolder(IRoleHolder pRoleHolder)
	{
		mRoleHolder = pRoleHolder;
	}

	public CMEESecUser getCMEESecUser()
	{
		return mCMEESecUser;
	}

	@Override
	public int getActiveStatus()
	{
		return mCMEESecUser.getActiveStatus();
	}

	public String getActiveStatusDisplay()
	{
		return mCMEESecUser.getDisplayNameForStatus(getActiveStatus());
	}

	/**
	 * returns the id of the baseentity
	 */
	@Override
	public long getID()
	{
		return mCMEESecUser.getID();
	}

	@Override
	public void setActiveStatus(int activeStatus)
	{
		mCMEESecUser.setActiveStatus(activeStatus);
	}
	/**
	 * set the id of the baseentity
	 * @param id
	 */
	@Override
	public void setID(long id)
	{
		mCMEESecUser.setID(id);
	}



	public String getUserName()
	{
		return mCMEESecUser.getUserName();
	}

	@Override
	public String getDisplayName()
	{
		return mCMEESecUser.getDisplayName();
	}


	@Override
	public Date getUpdatedDate()
	{
		return mCMEESecUser.getUpdatedDate();
	}

	public String _getText()
	{
		return getDisplayName();
	}

	public String _getValue()
	{
		return ( getKey() );
	}

	//set methods added for IHtmlSelectItem
	//just fillers no action takes place if called
	public void _setText(String pText)
	{
	}

	public void _setValue(String pValue)
	{
	}

	@Override
	public void setOverWriteFlag(boolean pFlag) {
		getCMEESecUser().setOverWriteFlag( pFlag );
	}
	
	@Override
	public boolean getOverWriteFlag() {
		return getCMEESecUser().getOverWriteFlag();
	}
}
