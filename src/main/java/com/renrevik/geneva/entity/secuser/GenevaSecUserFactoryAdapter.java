/*
 * Supplies a second set of BaseEntityFactory methods for secure users, which can be named in the
 * portlet's factoryadapter parameter. As written, every lookup returns false or null and every
 * mutating method returns without effect. Nothing is read from or written to the database
 * connection passed in.
 */
package com.renrevik.geneva.entity.secuser;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.BaseEntityFactory;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.errors.EntityException;

import java.util.List;

public class GenevaSecUserFactoryAdapter extends BaseEntityFactory {

	public void addToIndex(IEntity pEntity) throws EntityException {

	}

	public boolean exists(DBconnection pConn, long id) throws Exception {
		return false;
    }

	/**
	 * The overloads without a DBconnection (get, getAllEntities, remove and save) sit beside the
	 * connection-taking ones. SecUserPortlet calls only the connection-taking forms and
	 * getEmptyEntity.
	 */
	public IEntity get(long pID) throws EntityException {
		return null;
	}

	public List getAllEntities() throws EntityException {
		return null;
	}

	public IEntity getEmptyEntity() {
		return null;
	}

	public void remove(long pID) throws EntityException {

	}

	public void removeFromIndex(long pID) throws EntityException {

	}

	public void replaceInIndex(IEntity pEntity) throws EntityException {

	}

	public IEntity save(IEntity pEntity) throws EntityException {
		return null;
	}

	@Override
	public void remove(DBconnection pConn, long id) throws EntityException {
		
	}

	public IEntity save(DBconnection pConn, IEntity pEntity) throws EntityException {
		return null;
	}

}
