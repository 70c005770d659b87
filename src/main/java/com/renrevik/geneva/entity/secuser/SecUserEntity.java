/*
 * Wraps a single SecUser as a Geneva entity and forwards id and active-status reads and writes to
 * it. Every accessor except getSecUser and setSecUser dereferences the wrapped user, so a null
 * user makes them throw NullPointerException.
 */
package com.renrevik.geneva.entity.secuser;

import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.geneva.entity.BaseEntity;

public class SecUserEntity extends BaseEntity {

	SecUser mSecUser = null;

	public SecUserEntity(SecUser pUser) {
		mSecUser = pUser;
	}

	public SecUser getSecUser() {
		return mSecUser;
	}

	public void setSecUser(SecUser secUser) {
		mSecUser = secUser;
	}

	public int getActiveStatus() {
		return mSecUser.getActiveStatusInEnterprise();
	}

	public long getID() {
		return mSecUser.getID();
	}

	/**
	 * Only 0 marks the user active; any other value, such as 1 or -1, marks it inactive.
	 */
	public void setActiveStatus(int activeStatus) {
		if( activeStatus == 0 ) {
			mSecUser.setStatusActiveInEnterprise();
		}
		else {
			mSecUser.setStatusInactiveInEnterprise();
		}
	}

	public void setID(long id) {
		mSecUser.setID(id);
	}

}
