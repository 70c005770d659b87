/*
 * Adapts the CMEE secure-user factory to the Geneva entity-factory contract so that SecUserPortlet
 * can list and load users. Reads go through the CMEESecUserFactory singleton. Each SecUser it
 * returns is wrapped in a new SecUserEntity, so callers only see IEntity objects. The index
 * maintenance methods throw instead of doing any work.
 */
package com.renrevik.geneva.entity.secuser;

import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.geneva.entity.BaseEntityFactory;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.errors.EntityException;

import java.util.LinkedList;
import java.util.List;

public class CMEESecUserFactoryAdapter extends BaseEntityFactory
{

	/**
	 * Throws an unchecked RuntimeException rather than EntityException, so a caller that catches
	 * only EntityException will not intercept it. removeFromIndex and replaceInIndex behave the
	 * same way.
	 */
	public void addToIndex(IEntity pEntity) throws EntityException {
		throw new RuntimeException("Method not supported");

	}

	public boolean exists(DBconnection pConn, long id) throws Exception {
		return false;
    }

	/**
	 * Loads the user by id through the shared factory instance and wraps the result without
	 * inspecting it.
	 */
	public IEntity get(DBconnection pConn, long id) throws EntityException {
        SecUser user = CMEESecUserFactory.getInstance().load(pConn, id);
        return new SecUserEntity(user);
	}

	/**
	 * Each element of the factory's array is cast to SecUser, so an element of any other type ends
	 * the call with ClassCastException. An empty array gives an empty list.
	 */
	@Override
	public List getAllEntities(DBconnection pConn) throws EntityException {
		LinkedList lRet = new LinkedList();
		
		Object[] lCMEEUsers = CMEESecUserFactory.getInstance().getAllUsers(pConn);
		
		for( int i = 0; i < lCMEEUsers.length ; i++ ) {
			lRet.add( new SecUserEntity( (SecUser)lCMEEUsers[i] ));
		}

		return lRet;
	}

	/**
	 * Wraps a freshly constructed CMEESecUser, so each call returns a new object.
	 */
	@Override
	public IEntity getEmptyEntity() {
		return new SecUserEntity(new CMEESecUser());
	}

	public void removeFromIndex(long pID) throws EntityException {
		throw new RuntimeException("Method not supported");
	}

	public void replaceInIndex(IEntity pEntity) throws EntityException {
		throw new RuntimeException("Method not supported");
	}

	public IEntity save(DBconnection pConn, IEntity pEntity) throws EntityException {
		return null;
	}

	@Override
	public void remove(DBconnection pConn, long id) throws EntityException {
		
	}

}
