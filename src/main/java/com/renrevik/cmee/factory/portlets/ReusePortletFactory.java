package com.renrevik.cmee.factory.portlets;

import com.renrevik.cmee.entity.portlets.ReuseDTO;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.relationships.ILinkedEntity;
import com.renrevik.geneva.relationships.IRelationshipType;
import com.renrevik.geneva.relationships.LinkBroker;
import com.renrevik.geneva.relationships.LinkData;
import com.renrevik.geneva.relationships.LinkImpl;
import com.renrevik.geneva.relationships.RelationshipTypeFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stateless singleton. Every query method takes the caller's connection and opens and cleans up
 * its own cursors.
 */
public class ReusePortletFactory
{
    protected static ReusePortletFactory instance = null;

    public static ReusePortletFactory getInstance()
    {
        return instance;
    }

    static
    {
        // Runs when the class loads, so getInstance returns this object from then on.
        instance = new ReusePortletFactory();
    }

    protected ReusePortletFactory()
    {
    }

   /**
    * Returns an int containing a counts of how many assets
    * are in the portfolio.
    *
    * @param conn connection to use.
    * @throws LoggableException if a program error occurs.
    * @return number of active assets with development hours recorded.
    */
    public int getAssetPortfolioInvestmentCount(DBconnection conn)
    {
    	// Counts only the rows kept by the detail query, those with hours above zero, not every
    	// active asset.
    	return getAssetPortfolioInvestmentDetail(conn).length;
    }
    
   /**
    * Returns a list of sum efforts invested in the asset.
    *
    * @param conn connection to use.
    * @throws LoggableException if a program error occurs.
    * @return List of Floats of values from active assets.
    */
    private Float[] getAssetPortfolioInvestmentDetail(DBconnection conn)
    {
        DBcursorEx cursor = null;
        try
        {
            List totals = new ArrayList();
            cursor = conn.getNewCursor();

            // Investment figures take assets with activestatus below 30. The portfolio value
            // queries below use the narrower bound of 20.
            String sql = "  select a.id as assetid, axi.stringvalue as GrandTotalHoursExpended" +
                            " from assets a, assetxmlindex axi, assetxmlindexmappings axim" + 
                            " where a.activestatus < 30" + 
                            " and axim.fieldname = '/custom-data/total-development-hours'" + 
                            " and axi.fieldid = axim.id"+ 
                            " and axi.assetid = a.id";

            boolean rc = cursor.doSelect(sql);

            while(rc && cursor.fetch() )
            {
            	// Zero and negative hours are dropped, so they affect neither the count nor the
            	// sum.
            	float hoursExpended = cursor.getFloat("GrandTotalHoursExpended");
                // remove bad data
                if(hoursExpended > 0)
                    totals.add(new Float(hoursExpended));
            }

            Float[] assetPortfolioInvestmentDetail = new Float[totals.size()]; 
            totals.toArray(assetPortfolioInvestmentDetail);
            return assetPortfolioInvestmentDetail; 
        }
        catch(LoggableException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
            throw new LoggableException("Unable to count projects that have produced or consumed assets", e);
        }
        finally
        {
            if (cursor != null)
                cursor.cleanup();
        }
    }

   /**
    * Returns an int containing a counts of the sum
    * of the development efforts tied to all assets
    * in the portfolio.
    *
    * @param conn connection to use.
    * @throws LoggableException if a program error occurs.
    * @return total development hours of the active assets.
    */
    public long getAssetPortfolioInvestmentValue(DBconnection conn)
    {
        double total = 0;
        // Runs the same query as getAssetPortfolioInvestmentCount, so get() scans these rows
        // twice.
        Float[] details = getAssetPortfolioInvestmentDetail(conn);
    	for (int i=0; i<details.length; i++) {
			// The running sum is kept in double, so fractions are kept until the return.
			// For example, {2.5, 2.5} gives 5.
			total += details[i];
		}
        return (long) total;
    }

    /**
     * Returns the count of the assets used on one or more projects.
     * 
     * This value is based on the # of certified and uncerified assets that have been identified as participating
     * in the value proposition of a project.
     * 
     * @return number of assets
     */
    public int getAssetPortfolioValueCount(DBconnection pConn)
    {
    	// A minimum project id of 0 keeps every project whose id is not negative.
    	return getAssetPortfolioValueCount(pConn,0);
    }
    
    /**
     * Returns the count of the assets used on one or more projects.
     * 
     * This value is based on the # of certified and uncerified assets that have been identified as participating
     * in the value proposition of a project.
     * 
     * @return number of assets
     */
    public int getAssetPortfolioValueCount(DBconnection pConn,long pMinID)
    {
		DBcursorEx lCursor = null;
    	int lCount = 0;
    	// Stays 0 when the mapping row is missing. Uncertified rows are then never counted.
    	long lFieldID = 0;
        try
        {
        	lCursor = pConn.getNewCursor();
        	// used below
			String lSql = "SELECT axmi.id AS FieldID FROM Assetxmlindexmappings axmi WHERE fieldname = '/custom-data/development-hours' ";
			if (lCursor.selectOne(lSql))
				lFieldID = lCursor.getLong("FieldID");
			
			// get a count of all assets "active", on a project "active"
			lSql = "SELECT pa.id, assetid, pa.status, certifiedsource FROM projectsassets pa, assets a, projects p ";
			lSql += "WHERE a.activestatus < 20 AND p.inactive = 0 AND pa.inactive = 0 AND status NOT IN ('REJECTED') ";
			// The lower bound is inclusive. It is concatenated as a long, so no quoting is needed.
			lSql += "AND a.id = pa.assetid AND pa.projectid = p.id AND pa.projectid >= " + pMinID;

			boolean rc = lCursor.doSelect(lSql);
			// Counts one per projectsassets row, so an asset used on two projects counts twice.
			while (rc && lCursor.fetch()) {
				// if certified, then we remove from all other checks
				if (lCursor.getString("certifiedsource") != null)
					lCount++;
				// if not certified, we need to check for other indicators...
				else
				{
					// placed at the top to eliminate unnecessary database calls
					if (lFieldID > 0) {
						// One extra query per uncertified row, which is why the field id is looked
						// up only once, above.
						lSql = "SELECT stringvalue FROM assetxmlindex WHERE fieldid = " + lFieldID + " ";
						lSql += "AND assetid = " + lCursor.getLong("assetid");
						DBcursorEx lCursor2 = null;
						try
						{
							lCursor2 = pConn.getNewCursor();
							if (lCursor2.selectOne(lSql)) {
								// Leader, Consumer and predicted are handled in certified source
								
								// check for predicted assets
								if (!lCursor2.getString("stringvalue").equals("0"))
									lCount++;
									
							}
						}
						catch(LoggableException ex)
			    		{
			    			throw ex;
			    		}
			    		catch(Exception exc)
			    		{
			    			DebugLog.getInstance().printStackTrace(exc);
			    			throw new LoggableException("Unable to count number of asset usages", exc);
			    		}
			    		finally
			    		{
			    			// The inner cursor is released on every row, so cursors do not pile up
			    			// across the loop.
			    			if (lCursor2 != null) lCursor2.cleanup();
			    		}
					}
				}
			}

        	return lCount;
    	}
        catch(LoggableException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
            throw new LoggableException("Unable to count number of asset usages", e);
        }
        finally
        {
            if (lCursor != null) lCursor.cleanup();
        }
    }

    /**
     * Returns the number of hours of effort saved based on project co-participation
     * 
     * Leader: last overridevalue of survey answer 101.
     * Consumer: ANSW101 - ANSW102, each only if it contains data.
     * Empty or predicted: the asset's development hours.
     * 
     * @return number of hours of effort saved
     */
    public long getAssetPortfolioValueValue(DBconnection pConn)
    {
    	return getAssetPortfolioValueValue(pConn,0);
    }

    /**
     * Returns the number of hours of effort saved based on project co-participation
     * 
     * Leader: last overridevalue of survey answer 101.
     * Consumer: ANSW101 - ANSW102, each only if it contains data.
     * Empty or predicted: the asset's development hours.
     * 
     * @return number of hours of effort saved
     */
    public long getAssetPortfolioValueValue(DBconnection pConn,long pMinID)
    {
		DBcursorEx lCursor = null;
    	// Declared but never updated. The method returns the rounded total.
    	int lCount = 0;
    	// Accumulated in double and rounded once at the end, so per-row fractions are kept until
    	// the return.
    	double lTotal = 0;
    	long lFieldID = 0;
        try
        {
        	lCursor = pConn.getNewCursor();
        	// used below
			String lSql = "SELECT axmi.id AS FieldID FROM Assetxmlindexmappings axmi WHERE fieldname = '/custom-data/development-hours' ";
			if (lCursor.selectOne(lSql))
				lFieldID = lCursor.getLong("FieldID");
			
			// get a count of all assets "active", on a project "active"
			lSql = "SELECT pa.id, assetid, pa.status, certifiedsource FROM projectsassets pa, assets a, projects p ";
			lSql += "WHERE a.activestatus < 20 AND p.inactive = 0 AND pa.inactive = 0 AND status NOT IN ('REJECTED') ";
			lSql += "AND a.id = pa.assetid AND pa.projectid = p.id AND pa.projectid >= " + pMinID;

			boolean rc = lCursor.doSelect(lSql);
			while (rc && lCursor.fetch()) {
				// must have a variable in aninner cursor scope
				DBcursorEx lCursor2 = null;
				// Reset for every row, so a row that matches no branch adds 0.
				float lGross = 0;
				float lReuse = 0;
				try
				{
					lCursor2 = pConn.getNewCursor();
					// discounted value of Nontrivial Effort Saved by Adopting and Certifying
					if ("leader".equals(lCursor.getString("certifiedsource")))
					{
						lSql = "SELECT overridevalue FROM entsurveyanswers a, cmeesurveys cs, entsurveystaken t ";
						lSql += "WHERE a.questionid = 101 AND entitytable = 'PROJECTSASSETS' AND entitypkcolumn = 'ID' ";
						lSql += "AND entitypkvalue = " + lCursor.getString("id") + " AND t.id = a.takenid AND t.id = cs.takenid ";

						// Ordering by answer id makes the last fetched value the latest answer,
						// which is the one used below.
						lSql += "ORDER BY a.id";

						lCursor2.cleanup();
						lCursor2 = pConn.getNewCursor();
						boolean rc2 = lCursor2.doSelect(lSql);
						List lResults = new ArrayList();
						while (rc2 && lCursor2.fetch()) { lResults.add(lCursor2.getString("overridevalue")); }
						if (lResults.size() > 0)
						{
							// A value that does not parse aborts the whole total through the catch
							// below.
							lGross = Float.parseFloat((String)lResults.get(lResults.size()-1));
						} 
					}
					else if (lCursor.getString("certifiedsource") != null && !lCursor.getString("certifiedsource").equals("") && !lCursor.getString("certifiedsource").equals("predicted"))
					{
						// check for completed surveys for consumer stuff
						if (lCursor.getString("certifiedsource").equals("consumer"))
						{
							lSql = "SELECT value FROM entsurveyanswers a, cmeesurveys cs, entsurveystaken t ";
							lSql += "WHERE a.questionid = 101 AND entitytable = 'PROJECTSASSETS' AND entitypkcolumn = 'ID' ";
							lSql += "AND entitypkvalue = " + lCursor.getString("id") + " AND t.id = a.takenid AND t.id = cs.takenid ";

							boolean rc2 = lCursor2.doSelect(lSql);
							List lResults = new ArrayList();
							while (rc2 && lCursor2.fetch()) { lResults.add(lCursor2.getString("value")); }
							// Null, empty and "-" answers are ignored and leave lGross at 0.
							if (lResults.size() > 0 && (String)lResults.get(lResults.size()-1) != null && ((String)lResults.get(lResults.size()-1)).length() > 0 && !((String)lResults.get(lResults.size()-1)).equals("-"))
							{
								lGross = Float.parseFloat((String)lResults.get(lResults.size()-1));
							}
							
							// get the other value
							lSql = "SELECT value FROM entsurveyanswers a, cmeesurveys cs, entsurveystaken t ";
							lSql += "WHERE a.questionid = 102 AND entitytable = 'PROJECTSASSETS' AND entitypkcolumn = 'ID' ";
							lSql += "AND entitypkvalue = " + lCursor.getString("id") + " AND t.id = a.takenid AND t.id = cs.takenid ";

							rc2 = lCursor2.doSelect(lSql);
							lResults = new ArrayList();
							while (rc2 && lCursor2.fetch()) { lResults.add(lCursor2.getString("value")); }
							if (lResults.size() > 0 && (String)lResults.get(lResults.size()-1) != null && ((String)lResults.get(lResults.size()-1)).length() > 0 && !((String)lResults.get(lResults.size()-1)).equals("-"))
							{
								// Example: answer 101 = 40 and answer 102 = 15 adds 25 hours for
								// this row.
								lReuse = Float.parseFloat((String)lResults.get(lResults.size()-1));
							}
						}
					}
					else
					{
						// no one takes a survey on this value, so use the value stored
					    lSql = "SELECT stringvalue FROM assetxmlindex WHERE fieldid = " + lFieldID + " ";
					    lSql += "AND assetid = " + lCursor.getLong("assetid");
					    if (lCursor2.selectOne(lSql)) {
					        // Predicted or empty sources fall back to the asset's development
					        // hours as the gross value.
					        lGross = Float.parseFloat(lCursor2.getString("stringvalue"));
					    }
					}
				}
	    		catch(LoggableException ex)
	    		{
	    			throw ex;
	    		}
	    		catch(Exception exc)
	    		{
					System.out.println(exc.getMessage());
	    			DebugLog.getInstance().printStackTrace(exc);
	    			throw new LoggableException("Unable to get value from ENTSURVEYANSWERS", exc);
	    		}
	    		finally
	    		{
	    			// Released per row, like the cursor in getAssetPortfolioValueCount.
	    			if (lCursor2 != null) lCursor2.cleanup();
	    		}

				// leader = ANSW 101 - 0 = Gross
				// consumer = ANSW 101 - 102 = Reuse
				// predicted or empty = development hours = Gross
				// other = 0
				lTotal += (lGross - lReuse);
			}
        	// Math.round(double) returns a long and rounds halves up, so 67.5 becomes 68.
        	return Math.round(lTotal);
    	}
        catch(LoggableException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
            throw new LoggableException("Unable to count number of asset usages", e);
        }
        finally
        {
            if (lCursor != null) lCursor.cleanup();
        }
    }

   /**
    * Returns an int containing a counts of how many projects
    * that have produced or consumed assets within the repo.
    *
    * @param conn connection to use.
    * @throws LoggableException if a program error occurs.
    * @return number of participating projects.
    */
    public int getProjectsParticipatingCount(DBconnection conn)
    {
        DBcursorEx cursor = null;
        try
        {
            // Keyed by project id, so a project found by both queries is counted once.
            Map activeProjects = new HashMap();
            cursor = conn.getNewCursor();

            // add projects that consume assets
            String sql = "  select distinct projectid" +
                    "   from projectsassets pa, projects p, assets a" +
                    "   where  pa.projectid = p.id" +
                    "  and pa.assetid = a.id" +
                    "  and a.activestatus < 30" +
                    "   and p.inactive = 0";

            boolean rc = cursor.doSelect(sql);

            while(rc && cursor.fetch() )
            {
                Long projectID = new Long(cursor.getLong("projectid"));
                activeProjects.put(projectID, projectID);
            }

            // add projects that have produced assets
            sql = "    select distinct p.id as ProjectID" +
                    "   from entitylinks el, projects p, assets a" +
                    "   where  el.secondaryentityid = a.id" +
                    "   and el.secondaryentitytype = 'asset'" +
                    "   and el.primaryentityid = p.id" +
                    "   and el.primaryentitytype = 'project'" +
                    "   and a.activestatus < 30" +
                    "   and p.inactive = 0" +
                    "  and el.relationshiptypeid = 105";

            // Reuses the same cursor. This is safe because the first result set has been fully
            // read by this point.
            rc = cursor.doSelect(sql);

            while(rc && cursor.fetch() )
            {
                Long projectID = new Long(cursor.getLong("projectid"));
                activeProjects.put(projectID, projectID);
            }

            // The result is the union of consuming and producing projects.
            return activeProjects.size();
        }
        catch(LoggableException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
            throw new LoggableException("Unable to count projects that have produced or consumed assets", e);
        }
        finally
        {
            if (cursor != null)
                cursor.cleanup();
        }
    }

   /**
    * Returns an int containing a counts of how many registered assets
    * are in the repo.
    *
    * @param conn connection to use.
    * @throws LoggableException if a program error occurs.
    * @return number of registered assets in the repo.
    */
    public int getAssetsRegisteredCount(DBconnection conn) throws LoggableException
    {
        DBcursorEx cursor = null;
        try
        {
            cursor = conn.getNewCursor();
            String sql = "select count(*) as registered from assets " +
                        "where activestatus <30 and registeredbyid is not null";

            boolean rc = cursor.doSelect(sql);

            // count(*) always returns one row, so this branch is reached only when the select
            // itself fails.
            if(!rc || !cursor.fetch() )
            {
                throw new LoggableException("Unable to count number of registered assets");
            }
            else
            {
                // Together with getAssetsInProgressCount this splits assets below status 30 by
                // whether registeredbyid is set, so the two counts sum to all of them.
                return cursor.getInt("registered");
            }
        }
        catch(LoggableException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
            throw new LoggableException("Unable to count number of registered assets", e);
        }
        finally
        {
            if (cursor != null)
                cursor.cleanup();
        }
    }

   /**
    * Returns an int containing a counts of how many assets are in progress within the repo.
    *
    * @param conn connection to use.
    * @throws LoggableException if a program error occurs.
    * @return number of in-progress assets in the repo.
    */
    public int getAssetsInProgressCount(DBconnection conn)
    {
        DBcursorEx cursor = null;
        try
        {
            cursor = conn.getNewCursor();
            // The alias "registered" is reused, but this counts assets whose registeredbyid is
            // null.
            String sql = "select count(*) as registered from assets " +
                        "where activestatus <30 and registeredbyid is null";
            boolean rc = cursor.doSelect(sql);
            if(!rc || !cursor.fetch() )
            {
                throw new LoggableException("Unable to count number of registered assets");
            }
            else
            {
                return cursor.getInt("registered");
            }
        }
        catch(LoggableException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
            throw new LoggableException("Unable to count number of registered assets", e);
        }
        finally
        {
            if (cursor != null)
                cursor.cleanup();
        }
    }

    public ReuseDTO get(DBconnection pConn)
            throws LoggableException
    {
        try
        {

            // Seven independent queries on one connection. The figures are not read as one
            // snapshot and can disagree if data changes between them.
            return new ReuseDTO(getAssetPortfolioInvestmentCount(pConn),
                    getAssetPortfolioInvestmentValue(pConn),
                    
                    getAssetPortfolioValueCount(pConn),
                    getAssetPortfolioValueValue(pConn),
                    
                getProjectsParticipatingCount(pConn),
                getAssetsRegisteredCount(pConn),
                getAssetsInProgressCount(pConn));
        }
        catch (LoggableException e)
        {
            throw e;
        }
    }

    /**
     * Filters LinkImpls by RelationshipType and puts the Entities into a List.
     * @param pLinkImpls IN LinkImpls to filter
     * @param pRelType IN filtered by RelationshipType; a negative value keeps all.
     * @return ArrayList of secondary Entities of the RelationshipType.
     */
    public List processLinks(List pLinkImpls, long pRelType) throws Exception {
        List lEntities = new ArrayList();
        try {
            // Any exception is logged and swallowed, so the caller gets the entities collected up
            // to that point.
            for(int i = 0; i < pLinkImpls.size(); i++) {
                LinkImpl lLinkImpl = (LinkImpl)pLinkImpls.get(i);
                IRelationshipType lRelType = null;
                if (lLinkImpl.getRelationshipType()!= null)
                    lRelType = lLinkImpl.getRelationshipType();

                // A negative pRelType keeps every link, including links with no relationship type.
                if ((lRelType != null && lRelType.getID() == pRelType)|| pRelType < 0 )
                    lEntities.add(lLinkImpl.getSecondaryEntity().getEntity());
            }
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            e.printStackTrace();
        }
        return lEntities;
    }

    /**
     * Not implemented; always returns null.
     * @param pConn IN DBConnection
     * @param pEntity IN IEntity to link to another asset.
     * @return null
     */
    public List getLinkedEntities(DBconnection pConn, IEntity pEntity,
        String pEntityType)
    {
        return null;
    }

    /**
     * Being used to process assetlinks coming in.
     * lEntities is an arrayList of TreeMaps as follows: {	{TreeMap1},{TreeMap2},...,{TreeMapN} }
     * where {TreeMapX} = {	{IDs, ArrayList},{RelationshipID, String},{entityType, String},{entity, IEntity} }
     * @param pConn IN DBConnection
     * @param pEntities IN List of linkinfo coming from request/session
     * @param pLinkedEntity IN  IEntity to build links from. ( PARENT OF THE LINK )
     */
    public void processLinks(DBconnection pConn, List pEntities, ILinkedEntity pLinkedEntity)
        throws Exception {
        try {          
            for (int i=0; i < pEntities.size(); i++) {
                List lLinkedEntitiesList = new ArrayList();
                List lListLinkData = new ArrayList();
                // Each entry must be a TreeMap with the keys IDs, RelationshipID, entityType and
                // entity, holding the types cast here.
                TreeMap lMap = (TreeMap) pEntities.get(i);
                List lIDs = (ArrayList) lMap.get("IDs");
                // A missing or non-numeric RelationshipID throws here. The outer catch then skips
                // saveLinks for every entry.
                long lRelID = Long.parseLong((String) lMap.get("RelationshipID"));
                String lEntityType = (String) lMap.get("entityType");
                Project lProject = (Project) lMap.get("entity");

                // With no IDs, the empty list is set under the entry's entityType.
                if (lIDs != null && lIDs.size() > 0) {
                    for (int j = 0; j < lIDs.size(); j++) {
                        lListLinkData.add(
                            new LinkData((String)lIDs.get(j),
                            RelationshipTypeFactory.getInstance().get(pConn, lRelID)));
                    }

                    // Build up links.
                    lLinkedEntitiesList = LinkBroker.buildLinks(pConn, lProject, lEntityType, lListLinkData);

                    // Set the linked assets
                    if (lLinkedEntitiesList != null && lLinkedEntitiesList.size() > 0)
                        pLinkedEntity.setLinkedEntities(
                            lEntityType,
                            RelationshipTypeFactory.getInstance().get(pConn, lRelID),
                            lLinkedEntitiesList);
                    else
                        pLinkedEntity.setLinkedEntities(
                            lEntityType,
                            RelationshipTypeFactory.getInstance().get(pConn, lRelID),
                            new ArrayList());
                }
                else
                    pLinkedEntity.setLinkedEntities(
                        lEntityType,
                        RelationshipTypeFactory.getInstance().get(pConn, lRelID),
                        new ArrayList());
            }
            // Saved once, after all entries are set. An exception in any entry means nothing is
            // saved.
            LinkBroker.saveLinks(pConn, pLinkedEntity);
        } catch (Exception e) {
            // Exceptions are printed and rethrown, so callers can tell that the links were not
            // saved.
            e.printStackTrace();
            throw e;
        }
    }
}
