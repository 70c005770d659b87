package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.EntityID;
import com.renrevik.cmee.entity.survey.CMEESurveyTaken;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.survey.entity.SurveyTaken;
import com.renrevik.survey.factory.SurveyTakenFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A Factory that handles storage and retrieval of CMEESurveyTaken objects.
 *
 */
public class CMEESurveyTakenFactory
{
	private static CMEESurveyTakenFactory instance;
	
	/**
	 * The SURVEYID is the unique id of the Survey being used.
	 */
	public static long SURVEYID = 100;

	/**
	 * Protected Constructor (singleton)
	 *
	 */
	protected CMEESurveyTakenFactory()
	{
	}

	/**
	 * Returns the static instance of the factory.
	 *
	 * @return the static instance of the factory.
	 */
	public static CMEESurveyTakenFactory getInstance()
	{
		// The first call creates the instance, and later calls return that same object.
		if (instance == null)
		{
			instance = new CMEESurveyTakenFactory();
		}

		return instance;
	}

	/**
	 * Retrieves a list of CMEESurveyTakens given a userid.
	 * 
	 * @param userid
	 * @param conn
	 * 
	 * @return list of CMEESurveyTakens 
	 * 
	 * @throws Exception
	 */
	public CMEESurveyTaken[] getCMEESurveyTakens(long userid, DBconnection conn) throws Exception
	{
		// Loads the user and returns their surveys for any entity.
		ISecUser user = CMEESecUserFactory.getInstance().load(conn, userid);

		return getCMEESurveyTakens(user, conn);
	}

	/**
	 * Retrieves a list of CMEESurveyTakens given a user.
	 * 
	 * @param user
	 * @param conn
	 * 
	 * @return list of CMEESurveyTakens 
	 * 
	 * @throws Exception
	 */
	public CMEESurveyTaken[] getCMEESurveyTakens(ISecUser user, DBconnection conn) throws Exception
	{
		// A null entity means no entity filter.
		return getCMEESurveyTakens(user, null, conn);
	}
	
	/**
	 * Retrieves a list of CMEESurveyTakens given a user and an entity.
	 * User and/or entity can be null.
	 * 
	 * @param user
	 * @param entity
	 * @param conn
	 * 
	 * @return list of CMEESurveyTakens
	 * 
	 * @throws Exception
	 */
	public CMEESurveyTaken[] getCMEESurveyTakens(ISecUser user, EntityID entity, DBconnection conn) throws Exception
	{
		DBcursorEx cursor = null;

		try
		{
			cursor = conn.getNewCursor("status");
			String sql = "select id, takenid, userid, entitypkvalue, entitytable, entitypkcolumn from cmeesurveys where ";
			
			if (user != null)
			{
				sql += " userid = " + user.getID() + " and ";
			}

			if (entity != null)
			{
				// Table and column names go through cursor.format, while the numeric key is
				// appended as is.
				sql += " entitypkvalue = " + entity.getID() + " and entitytable = " + cursor.format(entity.getTable()) +
									      " and entitypkcolumn = " + cursor.format(entity.getColumn()) + " and ";
			}
			
			// The fixed id>0 term closes the WHERE chain, so every optional filter above must end
			// with " and ". With a null user and a null entity the query reduces to "where id>0".
			sql += " id>0 order by id";
			
			boolean rc = cursor.doSelect(sql);
			ArrayList list = new ArrayList();
			// If the select returns false, the loop is skipped and an empty array is returned.
			while (rc && cursor.fetch())
			{
				long id = cursor.getLong("id");
				long takenid = cursor.getLong("takenid");
				// Every row loads its SurveyTaken separately on the same connection.
				SurveyTaken taken = SurveyTakenFactory.getInstance().getSurveyTaken(conn, takenid);
				// A filter object that was passed in is shared by every result. Only the
				// unfiltered fields are loaded per row.
				ISecUser takenUser = user;
				if (takenUser == null)
				{
					takenUser = CMEESecUserFactory.getInstance().load(conn, cursor.getLong("userid"));
				}
				EntityID takenEntity = entity;
				if (takenEntity == null)
				{
					takenEntity = new EntityID(cursor.getLong("entitypkvalue"), cursor.getString("entitytable"), cursor.getString("entitypkcolumn"));
				}
				
				CMEESurveyTaken cmeeTaken = new CMEESurveyTaken(id, takenUser, taken, takenEntity);
				list.add(cmeeTaken);
			}
			
			// No rows gives a zero-length array, never null.
			return (CMEESurveyTaken[]) list.toArray(new CMEESurveyTaken[list.size()]);
		}
		finally
		{
			// Runs on both return and exception, so the cursor is always released.
			if (cursor != null)
			{
				cursor.cleanup();
			}
		}
	}//getCMEESurveyTakens()
	
	
    /**
     * Retrieves a list of CMEESurveyTakens given criteria by user, entity, and additional questions and answers that
     * must exist for the given user and/or entity.
     * User and/or entity can be null.
     * 
     * @param pCriteriaList List of TreeMaps that contains additional criteria to filter the CMEESurveyTaken list by.
     *                      Each TreeMap holds the String values under the keys "questionid" and "answer".
     * @param user If provided then only those records for that user, else all.
     * @param entity If provided then only those records for that entity, else all.
     * @param pSecondaryId SecondaryId (not used).
     * @param pConn connection
     * 
     * @return list of CMEESurveyTakens
     * 
     * @throws Exception
     */
    public CMEESurveyTaken[] getCMEESurveyTakens(List pCriteriaList, ISecUser user, EntityID entity, String pSecondaryId, DBconnection pConn) throws Exception
    {
        DBcursorEx cursor = null;
        TreeMap lMap;

        try
        {
            cursor = pConn.getNewCursor("status");
            String sql = "SELECT id, takenid, userid, entitypkvalue, entitytable, entitypkcolumn FROM cmeesurveys WHERE ";
            
            // Each criterion adds its own IN subquery joined with AND, so a row must match every
            // question/answer pair. An empty list adds no condition, and a null list throws.
            for (int i = 0; i < pCriteriaList.size(); i++)
            {
                lMap = (TreeMap)pCriteriaList.get(i);
                // Both map values are cast to String, so a value of any other type raises
                // ClassCastException.
                sql += "takenid IN (SELECT takenid FROM entsurveyanswers WHERE questionid = " + 
                    cursor.format((String)lMap.get("questionid")) +
                    " AND value=" + cursor.format((String)lMap.get("answer")) +
                    ") AND ";    
            }
            
            if (user != null)
            {
                sql += " userid = " + user.getID() + " and ";
            }

            if (entity != null)
            {
                sql += " entitypkvalue = " + entity.getID() + " AND entitytable = " + cursor.format(entity.getTable()) +
                                             " AND entitypkcolumn = " + cursor.format(entity.getColumn()) + " AND ";
            }
            
            sql += " id>0 ORDER BY id";
            
            boolean rc = cursor.doSelect(sql);
            ArrayList list = new ArrayList();
            while (rc && cursor.fetch())
            {
                long id = cursor.getLong("id");
                long takenid = cursor.getLong("takenid");
                SurveyTaken taken = SurveyTakenFactory.getInstance().getSurveyTaken(pConn, takenid);
                ISecUser takenUser = user;
                if (takenUser == null)
                {
                    takenUser = CMEESecUserFactory.getInstance().load(pConn, cursor.getLong("userid"));
                }
                EntityID takenEntity = entity;
                if (takenEntity == null)
                {
                    takenEntity = new EntityID(cursor.getLong("entitypkvalue"), cursor.getString("entitytable"), cursor.getString("entitypkcolumn"));
                }
                
                CMEESurveyTaken cmeeTaken = new CMEESurveyTaken(id, takenUser, taken, takenEntity);
                list.add(cmeeTaken);
            }
            
            return (CMEESurveyTaken[]) list.toArray(new CMEESurveyTaken[list.size()]);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.cleanup();
            }
        }
    }//getCMEESurveyTakens()
    
	
	/**
	 * Retrieves the most recent CMEESurveyTaken given a user and an entity.
	 * 
	 * @param user
	 * @param entity
	 * @param conn
	 * 
	 * @return most recent CMEESurveyTaken or null if not found.
	 * 
	 * @throws Exception
	 */
	public CMEESurveyTaken getLatestCMEESurveyTaken(ISecUser user, EntityID entity, DBconnection conn)  throws Exception
	{
		CMEESurveyTaken[] takens = getCMEESurveyTakens(user, entity, conn);
		// Returns null, without throwing, when nothing matches.
		if (takens.length == 0)
		{
			return null;
		}
		
		// The query orders by id ascending, so the last element has the highest id. For ids 3, 7
		// and 12 this returns the row with id 12.
		return takens[takens.length -1];
	}

	/**
	 * Creates a new CMEESurvey or updates its contents.
	 *
	 * @param cmeeSurveyTaken the survey taken to store.
	 * @param conn connection
	 *
	 * @throws Exception
	 */
	public void saveCMEESurveyTaken(CMEESurveyTaken cmeeSurveyTaken, DBconnection conn) throws Exception
	{
		DBcursorEx cursor = null;

		try
		{
			cursor = conn.getNewCursor("status");
			String sql = "";

			if (cmeeSurveyTaken.getID() == 0)
			{
				// The id is set on the object before the insert runs, so the stored id and the
				// object's id match. If the insert fails, the object still carries the new id.
				cmeeSurveyTaken.setID(conn.getNextID("CMEESURVEYS"));
				sql += "insert into cmeesurveys (id, takenid, userid, entitypkvalue, entitytable, entitypkcolumn) values (";
				sql += cmeeSurveyTaken.getID() + ",";
				sql += cmeeSurveyTaken.getSurveyTaken().getId() + ",";
				sql += cmeeSurveyTaken.getUser().getID() + ",";
				sql += cmeeSurveyTaken.getEntity().getID() + ",";
				sql += cursor.format(cmeeSurveyTaken.getEntity().getTable()) + ",";
				sql += cursor.format(cmeeSurveyTaken.getEntity().getColumn());
				sql += ")";
			}
			else
			{
				// The update rewrites all five columns by id and leaves activestatus as it is.
				sql += "update cmeesurveys set ";
				sql += "takenid=" + cmeeSurveyTaken.getSurveyTaken().getId() + ",";
				sql += "userid=" + cmeeSurveyTaken.getUser().getID() + ",";
				sql += "entitypkvalue=" + cmeeSurveyTaken.getEntity().getID() + ",";
				sql += "entitytable=" + cursor.format(cmeeSurveyTaken.getEntity().getTable()) + ",";
				sql += "entitypkcolumn=" + cursor.format(cmeeSurveyTaken.getEntity().getColumn()) + " ";
				sql += "where id = " + cmeeSurveyTaken.getID();
			}

			// The deactivation below runs after this row is written and leaves out this row's id,
			// so it only changes other rows.
			cursor.doSQL(sql);

			// Mark every other active survey of the same project as inactive (activestatus=10)
			// so only one stays active per project
			sql = "";
			sql += "update cmeesurveys set ";
			sql += "activestatus = 10 where ";
			// Rows are matched only on entitypkvalue and the fixed table 'PROJECTSASSETS', not on
			// the saved entity's own table or column. This step runs on every save, and only rows
			// still at activestatus=0 change.
			sql += "entitypkvalue=" + cmeeSurveyTaken.getEntity().getID() + " and ";
			sql += "entitytable='PROJECTSASSETS' and activestatus=0 and ";
			sql += "id!=" + cmeeSurveyTaken.getID();
			cursor.doSQL(sql);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.cleanup();
			}
		}
	}//saveCMEESurveyTaken()
	
	
	/**
	 * Updates CMEESurveyTaken user owner.
	 * 
	 * @param pEntity - The entity for which we are updating the SurveyTaken owner
     * @param pUserId - The userId to set as the new assignee
     * @param conn
	 *
	 * @throws Exception
	 */
	public void updateCMEESurveyTaken(EntityID pEntity, long pUserId, DBconnection conn) throws Exception
	{
		DBcursorEx cursor = null;

		try
		{
			cursor = conn.getNewCursor("status");
			String sql = "";

			sql += "UPDATE cmeesurveys SET ";
			// Every row for this entity gets the new user, however many surveys were taken. No
			// matching rows is not an error.
			sql += "userid = " + cursor.format(pUserId) + " ";
			sql += "WHERE entitypkvalue=" + pEntity.getID() + " AND ";
			sql += "entitytable=" + cursor.format(pEntity.getTable()) + " AND ";
			sql += "entitypkcolumn=" + cursor.format(pEntity.getColumn());

			cursor.doSQL(sql);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.cleanup();
			}
		}
	}//updateCMEESurveyTaken()
}
