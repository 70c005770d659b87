package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.PolicyAssertionResult;
import com.renrevik.cmee.entity.asset.UniqueElement;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.entity.sfid.SFIDFactory;
import com.renrevik.cmee.event.EventThrowerID;
import com.renrevik.cmee.event.IEvent;
import com.renrevik.cmee.event.asset.AssetNewVersionEvent;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.log4j.Category;
import com.renrevik.util.PerformanceTimer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AssetFactory implements IAssetFactory
{
    private  static  Category  sLog;
    protected boolean saveOrUpdate_PolicyAssertionResults(DBconnection pCon,
                                                          Asset        pNewAsset,
                                                          Asset        pOldAsset) throws SQLException, Exception
    {
        PerformanceTimer lTimer = new PerformanceTimer();
        DBcursorEx cursor = null;
        String     sql    = null;

        lTimer.startTimer();
        try
        {
            // All existing results for the asset are deleted and the new ones reinserted, each
            // with a fresh ID, so result IDs change on every save. The old asset is not consulted.
            sql = "delete from policyassertionresults where assetid=?";
            cursor = pCon.getNativeConnection().prepareCursor(sql);
            cursor.setLong(1, pNewAsset.getID());
            cursor.doSQL();
            cursor.cleanup();

            PolicyAssertionResult[] results = pNewAsset.getPolicyAssertionResults();
            sql  = "insert into policyassertionresults(id, policyassertionid, assetid, evaluationdate, evaluationvalue, evaluationinformation)";
            sql += " values (?, ?, ?, ?, ?, ?)";
            cursor = pCon.getNativeConnection().prepareCursor(sql);

            for (int i=0; i < results.length; i++)
            {
                cursor.setLong(1, pCon.getNextID("POLICYASSERTIONRESULTS"));
                cursor.setLong(2, results[i].getAssertionID());
                cursor.setLong(3, pNewAsset.getID());
                // Bound as a SQL DATE. A null evaluation date throws here and is reported as the
                // wrapped error below.
                cursor.setDate(4, new java.sql.Date(results[i].getEvaluationDate().getTime()));
                cursor.setString(5, results[i].getEvaluationValue());
                cursor.setString(6, results[i].getEvaluationInformation());

                cursor.addBatch();
            }

            cursor.executeBatch();
        } catch (Exception e) {
            e.printStackTrace();
            // The cause is printed and then wrapped. The timer is logged only when the save
            // succeeds.
            throw new Exception("Error saving policy assertion results.", e);
        } finally {
            if (cursor != null) {cursor.cleanup();}
        }
        lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_PolicyAssertionResults");
        return true;
    }

    /**
     * Two results count as the same when their ID, asset ID and assertion ID agree. Evaluation
     * date, value and information are not compared, so a re-evaluated result still matches its old
     * copy.
     */
    protected boolean isSamePolicyAssertionResult(PolicyAssertionResult pNew,
                                                  PolicyAssertionResult pOld)
    {
        boolean lBaseEqual = true;

        lBaseEqual = pNew.getID() == pOld.getID() ? lBaseEqual : false;
        lBaseEqual = pNew.getAssetID() == pOld.getAssetID() ? lBaseEqual : false;
        lBaseEqual = pNew.getAssertionID() == pOld.getAssertionID() ? lBaseEqual : false;
            
        return lBaseEqual;
    }
    
    /**
     * Reports whether the policy assertion results differ between the two assets. Each loop
     * returns on its first decision, so the answer is false only when both arrays are empty. Any
     * old result without a match, or any new result at all, yields true.
     */
    protected boolean dirtyCheck_PolicyAssertionResults(Asset pNewAsset,
                                                        Asset pOldAsset) throws Exception
    {
        PolicyAssertionResult[] lNewResults = pNewAsset.getPolicyAssertionResults();
        PolicyAssertionResult[] lOldResults = pOldAsset.getPolicyAssertionResults();

        ArrayList lInsertList = new ArrayList();
        ArrayList lDeleteList = new ArrayList();
        ArrayList lUpdateList = new ArrayList();

        //determine the deletes
        try
        {
            //go through old results,
            //  for each, go through new results,
            //  for each, check for equality
            //  for same, then no need to delete, otherwise need to delete
            for (int i=0; i< lOldResults.length; i++)
            {
                PolicyAssertionResult lOldPolicyAssertionResult = lOldResults[i];

                List containsList = new ArrayList();
                for (int j=0; j< lNewResults.length; j++)
                {
                    PolicyAssertionResult lNewPolicyAssertionResult = lNewResults[j];

                    if (isSamePolicyAssertionResult(lNewPolicyAssertionResult, lOldPolicyAssertionResult))
                    {
                        containsList.add(lNewPolicyAssertionResult);
                        break;
                    }
                }
                
                if (containsList.size() <= 0)
                {
                    lDeleteList.add(lOldPolicyAssertionResult);
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            throw new Exception("Error determining delete list.", e);
        }
        
        //determine the updates and inserts
        try
        {
            //go through new results,
            //  for each, go through old results,
            //  for each, check for equality
            //  for same, then need update, otherwise need insert
            for (int i=0; i< lNewResults.length; i++)
            {
                PolicyAssertionResult lNewPolicyAssertionResult = lNewResults[i];
            
                List containsList = new ArrayList();
                for (int j=0; j< lOldResults.length; j++)
                {
                    PolicyAssertionResult lOldPolicyAssertionResult = lOldResults[j];
                    
                    if (isSamePolicyAssertionResult(lNewPolicyAssertionResult, lOldPolicyAssertionResult))
                    {
                        containsList.add(lNewPolicyAssertionResult);
                        break;
                    }
                }
            
                if (containsList.size() > 0)
                {
                    lUpdateList.add(lNewPolicyAssertionResult);
                    return true;
                }
                
                lInsertList.add(lNewPolicyAssertionResult);
                return true;
            }
        }
        catch (Exception e)
        {
            throw new Exception("Error determining update and insert lists.", e);
        }

        if (lInsertList.size() <= 0 &&
        	lUpdateList.size() <= 0 &&
        	lDeleteList.size() <= 0)
        {
        	return false;
        }
        
        // we are dirty
        return true;
    }
    
    protected boolean saveOrUpdate_SFIDInfos(DBconnection pCon, Asset pNewAsset, Asset pOldAsset)
    {
        PerformanceTimer lTimer = new PerformanceTimer();

        lTimer.startTimer();
        // There is no comparison with the old asset. The infos are passed on every save and true
        // is always returned.
        SFIDFactory.getInstance().addSFIDInfos(pCon, pNewAsset.getSFIDInfos(), pNewAsset.getID());
        lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_SFIDInfos");
        
        return true;
    }

    protected boolean saveOrUpdate_Categorizations(DBconnection pCon, Asset pNewAsset, Asset pOldAsset) throws SQLException, Exception
    {
        PerformanceTimer lTimer = new PerformanceTimer();
        DBcursorEx       cursor = null;
        String           sql    = null;

        lTimer.startTimer();
        try
        {
            // Categorizations are replaced wholesale: every row for the asset is deleted, then the
            // current ones are inserted. There is no dirty check, so this returns true whenever it
            // does not throw.
            cursor = pCon.getCursor();
            // remove all the old categorizations for this asset
            sql = "delete from assetcategorizations where assetid=" + cursor.format(pNewAsset.getID());
            cursor.doSQL(sql);
            cursor.cleanup();

            // get the categorization types on this asset
            Iterator lCategorizationTypes = pNewAsset._getCategorizations().keySet().iterator();

            // With no categorization types on the asset, only the delete runs.
            if (lCategorizationTypes.hasNext())
            {
                sql = "insert into assetcategorizations (assetid, catid) values (?, ?)";
                cursor = pCon.getNativeConnection().prepareCursor(sql);

                // we need to make sure that we are not trying to assign the same category
                // more than once
                List assignedCategorizations = new ArrayList();

                // now loop through each of the categorization types on this asset.
                // identical categories can be added from similar types, so care must
                // be taken to only insert unique records
                while (lCategorizationTypes.hasNext())
                {
                    // look up all categorizations of the given type on the asset
                    Long lCategorizationTypeID = (Long)lCategorizationTypes.next();
                    ArrayList lCategorizations = (ArrayList)pNewAsset._getCategorizations().get(lCategorizationTypeID);

                    // compile a list of categorizations to assign
                    if (lCategorizations != null && !lCategorizations.isEmpty())
                    {
                        Iterator cats = lCategorizations.iterator();
                        while (cats.hasNext())
                        {
                            Categorization cat = (Categorization) cats.next();

                            // Boxed so that List.contains compares IDs by value.
                            Long catID = new Long(cat.getID());
                            if (!assignedCategorizations.contains(catID))
                            {
                                assignedCategorizations.add(catID);

                                cursor.setLong(1, pNewAsset.getID());
                                cursor.setLong(2, cat.getID());

                                cursor.addBatch();
                            }
                        }
                    }
                    // The cached type is cleared for every type key on the asset, even when that
                    // type has no categorizations.
                    CategorizationFactory.getInstance().removeCategorizationTypeFromCache(pCon, lCategorizationTypeID);
                }

                cursor.executeBatch();
            }
        } catch (Exception e) {
            throw new Exception("Error saving categorizations.", e);
        } finally {
            if (cursor != null) {cursor.cleanup();}
        }
        lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_Categorizations");
        return true;
    }

    /**
     * Adds each entity ID as a Long to the given set and returns that same set, so IDs seen in
     * several arrays or calls are held once.
     */
    protected Set getUniqueIDs(Set pSet, IEntity[] pEntity)
    {
        for (int i=0; i< pEntity.length; i++)
        {
            pSet.add(new Long(pEntity[i].getID()));
        }

        return pSet;
    }

    public boolean saveOrUpdate_Relationships(DBconnection pCon,
    									      Asset 	   pNewAsset,
    										  Asset 	   pOldAsset,
    										  long         userid,
    										  List<Long>   pKnownRelationshipTypes) throws SQLException, Exception
    {
        PerformanceTimer lTimer = new PerformanceTimer();

        lTimer.startTimer();

        // IDs of the assets on the other side of every changed relationship
        Set<Long> modifiedRelatedAssets = new HashSet<Long>();

        DBcursorEx deleteCursor = null;
        DBcursorEx insertCursor = null;
        List insert = new ArrayList();
        List delete = new ArrayList();
        List update = new ArrayList();
        List oldData = null;
        List newData = null;
        // Text of every batched statement, printed only if saving fails.
        List<String> debuginfo = new ArrayList<String>();
        String deleteSQL = "delete from assetrelationships where primaryid=? and secondaryid=? and typeid=?";
        String insertSQL = "insert into assetrelationships (primaryid, secondaryid, typeid) values (?, ?, ?)";

        try
        {
            RelationshipType newType = null;
            RelationshipType oldType = null;

            // Type IDs from both assets are merged so that a type present only on the old asset is
            // still visited, with empty new ID lists. The TreeSet holds each ID once and visits
            // them in ascending order.
            TreeSet lRelTypes = new TreeSet();

	        getUniqueIDs(lRelTypes, pNewAsset.getRelationshipTypes());
            getUniqueIDs(lRelTypes, pOldAsset.getRelationshipTypes());

            Long     typeID = null;
            Iterator relationshipTypes = lRelTypes.iterator();
            while (relationshipTypes.hasNext())
            {
                typeID = (Long)relationshipTypes.next();

                newType = (RelationshipType)pNewAsset._getRelationshipTypes(pCon).get(typeID);
                oldType = (RelationshipType)pOldAsset._getRelationshipTypes(pCon).get(typeID);

                //check primary
                if (newType != null)
                {
                    // Rows for this pass bind the listed asset as primaryid and this asset as
                    // secondaryid. The secondary pass below binds them the other way round.
                    newData = Arrays.asList(newType.getPrimaryIDs());
                }
                else
                {
                    newData = new ArrayList();
                }

                if (oldType != null)
                {
                    oldData = Arrays.asList(oldType.getPrimaryIDs());
                }
                else
                {
                    oldData = new ArrayList();
                }

                partition(newData, oldData, insert, delete, update);

                if (delete.size() > 0)
                {
                    // Each cursor is prepared once, on first need, and collects rows for every
                    // type and both directions. Nothing reaches the table until the batches run
                    // after the loop.
                    if (deleteCursor == null)
                    {
                        deleteCursor = pCon.getNativeConnection().prepareCursor(deleteSQL);
                    }

                    Long temp = null;

                    for (int i=0, size=delete.size(); i<size; i++)
                    {
                        temp = (Long)delete.get(i);

                        // Null IDs in the lists are skipped and never reach the batch or the
                        // modified set.
                        if (temp != null)
                        {
                            deleteCursor.setLong(1, temp);
                            deleteCursor.setLong(2, pNewAsset.getID());
                            deleteCursor.setLong(3, typeID.longValue());
                            debuginfo.add("(1) delete from assetrelationships where secondaryid=" + pNewAsset.getID() + " and primaryid=" + temp.longValue() + " and typeid=" + typeID.longValue());

                            deleteCursor.addBatch();

                            // add to the modified set of relationships
                            modifiedRelatedAssets.add(temp);
                        }
                    }
                }

                if (insert.size() > 0)
                {
                    if (insertCursor == null)
                    {
                        insertCursor = pCon.getNativeConnection().prepareCursor(insertSQL);
                    }

                    Long temp = null;

                    for (int i=0, size=insert.size(); i<size; i++)
                    {
                        temp = (Long)insert.get(i);

                        if (temp != null)
                        {
                            insertCursor.setLong(1, temp);
                            insertCursor.setLong(2, pNewAsset.getID());
                            insertCursor.setLong(3, typeID.longValue());

                            insertCursor.addBatch();
                            debuginfo.add("(2) insert into assetrelationships (secondaryid, primaryid, typeid) values (" + pNewAsset.getID() + ", " + temp.longValue() + ", " + typeID.longValue() + ")");

                            // add to the modified set of relationships
                            modifiedRelatedAssets.add(temp);

                            // fire a new version event when a next-version relationship is added
                            // and this asset is not registered
                            if (pNewAsset.getRegisteredByID() == 0 &&
                            		newType.getName().equals("next-version"))
                            {
								// Thrower is the related asset and target is this asset. The event
								// fires before the insert batch executes after the loop, so the
								// new relationship row is not yet written when it is handled.
								IEvent event = new AssetNewVersionEvent(
                                										new EventThrowerID(
                                												temp,
                                												Asset.class.getName()),
                                										userid,
                                										null,
                                										pNewAsset.getID());
                            	event.fire(pCon);
                            }
                        }
                    }
                }

                //check secondary
                if (newType != null)
                {
                    newData = Arrays.asList(newType.getSecondaryIDs());
                }
                else
                {
                    newData = new ArrayList();
                }

                if (oldType != null)
                {
                    oldData = Arrays.asList(oldType.getSecondaryIDs());
                }
                else
                {
                    oldData = new ArrayList();
                }

                partition(newData, oldData, insert, delete, update);

                if (delete.size() > 0)
                {
                    if (deleteCursor == null)
                    {
                        deleteCursor = pCon.getNativeConnection().prepareCursor(deleteSQL);
                    }

                    Long temp = null;

                    for (int i=0, size=delete.size(); i<size; i++)
                    {
                        temp = (Long)delete.get(i);

                        if (temp != null)
                        {
                            deleteCursor.setLong(1, pNewAsset.getID());
                            deleteCursor.setLong(2, temp);
                            deleteCursor.setLong(3, typeID.longValue());
                            deleteCursor.addBatch();
                            debuginfo.add("(3) delete from assetrelationships where primaryid=" + pNewAsset.getID() + " and secondaryid=" + temp.longValue() + " and typeid=" + typeID.longValue());

                            // add to the modified set of relationships
                            modifiedRelatedAssets.add(temp);
                        }
                    }
                }

                if (insert.size() > 0)
                {
                    if (insertCursor == null)
                    {
                        insertCursor = pCon.getNativeConnection().prepareCursor(insertSQL);
                    }

                    Long temp = null;

                    for (int i=0, size=insert.size(); i<size; i++)
                    {
                        temp = (Long)insert.get(i);

                        if (temp != null)
                        {
                            insertCursor.setLong(1, pNewAsset.getID());
                            insertCursor.setLong(2, temp);
                            insertCursor.setLong(3, typeID.longValue());

                            insertCursor.addBatch();
                            debuginfo.add("(4) insert into assetrelationships (primaryid, secondaryid, typeid) values (" + pNewAsset.getID() + ", " + temp.longValue() + ", " + typeID.longValue() + ")");

                            // add to the modified set of relationships
                            modifiedRelatedAssets.add(temp);

                            // fire a new version event when a next-version relationship is added
                            // and the related asset is not registered
                            if (newType.getName().equals("next-version"))
                            {
                            	// On the secondary side the registration check is on the related
                            	// asset, so it is loaded here. The thrower is this asset and the
                            	// target is the loaded one. As above, the insert batch has not yet
                            	// run when the event fires.
                            	Asset nextVersion = get(pCon, temp.longValue());
                            	if (nextVersion.getRegisteredByID() == 0)
                            	{
    								IEvent event = new AssetNewVersionEvent(
                                    										new EventThrowerID(
                                    												pNewAsset.getID(),
                                    												Asset.class.getName()),
                                    										userid,
                                    										null,
                                    										nextVersion.getID());
                                	event.fire(pCon);
                            	}
                            }
                        }
                    }
                }
            }

	        // All batched deletes execute before any batched insert.
	        if (deleteCursor != null)
	        {
	            deleteCursor.executeBatch();
	            deleteCursor.cleanup();
	        }

	        if (insertCursor != null)
	        {
	            insertCursor.executeBatch();
	            insertCursor.cleanup();
	        }

            // relationships changed, so the cached related assets are stale
            modifiedRelatedAssets = getRelatedAssets(pCon, pNewAsset, modifiedRelatedAssets);

            // Only counterpart assets are evicted here. This asset's own cache entry is not
            // removed by this method.
            Iterator it = modifiedRelatedAssets.iterator();
            while (it.hasNext() )
            {
                Long lAssetID = (Long) it.next();

                // remove from the cache so that the related asset is refreshed.
                removeFromCache(pCon, lAssetID);
            }
        }
        catch (Exception e)
        {
            // Prints the batched statements and both assets as XML, then rethrows the original
            // exception unchanged.
            System.err.println("Error saving relationships ---------------------------------------------------------");

            for(int i=0; i< debuginfo.size(); i++)
            {
                System.err.println( (String)debuginfo.get(i));
            }
            System.err.println("New Asset");
            System.err.println(pNewAsset.toXML(pCon));
            System.err.println("Old Asset");
            System.err.println(pOldAsset.toXML(pCon));
            System.err.println("End Error saving relationships -----------------------------------------------------");

            throw e;
        }
        finally
        {
            if (deleteCursor != null)
            {
                deleteCursor.cleanup();
            }

            if (insertCursor != null)
            {
                insertCursor.cleanup();
            }
        }

        lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_Relationships");
        return true;
    }

    // When the asset is deleted, adds the IDs of all assets related to it to the given set.
    private Set<Long> getRelatedAssets( DBconnection pConn, Asset pAsset, Set<Long> pRelatedAssets )
    {
        // For a deleted asset, every asset on either end of any of its relationships is added, not
        // just those changed in this save, so each of them is evicted. For any other status the
        // set comes back as passed.
        if ( pAsset.getActiveStatus() == ActiveStatus.DELETED.getID() )
        {
            //gather the set of relationship type ids
            TreeSet     lRelationshipTypes   = new TreeSet();
            getUniqueIDs(lRelationshipTypes, pAsset.getRelationshipTypes());

            Iterator               lRelIterator         = lRelationshipTypes.iterator();
            while ( lRelIterator.hasNext() )
            {
                Long             typeID = (Long)lRelIterator.next();
                RelationshipType newType = (RelationshipType)pAsset._getRelationshipTypes(pConn).get(typeID);

                if ( newType != null )
                {
                    // for each related asset add it to the set
                    for ( int i = 0; i<newType.getPrimaryIDs().length; i++ )
                    {
                        if ( pRelatedAssets.contains( newType.getPrimaryIDs()[i] ) == false )
                        {
                            pRelatedAssets.add( newType.getPrimaryIDs()[i] );
                        }
                    }

                    for ( int i = 0; i<newType.getSecondaryIDs().length; i++ )
                    {
                        if ( pRelatedAssets.contains( newType.getSecondaryIDs()[i] ) == false )
                        {
                            pRelatedAssets.add( newType.getSecondaryIDs()[i] );
                        }
                    }
                }
            }
        }

        return pRelatedAssets;
    }

    protected boolean saveOrUpdate_Keywords(DBconnection pCon, Asset pNewAsset, Asset pOldAsset) throws SQLException, Exception
    {
        PerformanceTimer lTimer = new PerformanceTimer();
        DBcursorEx       cursor = null;

        lTimer.startTimer();
        try
        {
            // Keyword rows are rewritten only when dirtyCheck reports a change. Otherwise false is
            // returned before any SQL and the timer is not logged.
            if (!dirtyCheck(pNewAsset._getKeywords(), pOldAsset._getKeywords()))
            {
                return false;
            }

            cursor = pCon.getCursor();

            String sql = null;
            sql = "delete from assetkeywords where assetid=" + cursor.format(pNewAsset.getID());
            cursor.doSQL(sql);
            cursor.cleanup();

            Iterator keywords = pNewAsset._getKeywords().iterator();
            String   keyword  = null;

            sql = "insert into assetkeywords(id, assetid, keyword) values (?, ?, ?)";
            cursor = pCon.getNativeConnection().prepareCursor(sql);

            while (keywords.hasNext())
            {
                keyword = (String)keywords.next();
                // Each keyword row gets a fresh ID, so keyword IDs change whenever the keywords
                // are rewritten.
                cursor.setLong(1, pCon.getNextID("ASSETKEYWORDS"));
                cursor.setLong(2, pNewAsset.getID());
                cursor.setString(3, keyword);

                cursor.addBatch();
            }

            cursor.executeBatch();
        } catch (SQLException sqle) {
            throw sqle;
        } catch (Exception e) {
            throw new Exception("Error saving keywords.", e);
        } finally {
            if (cursor != null) {cursor.cleanup();}
        }

        lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_Keywords");
        return true;
    }

    protected boolean saveOrUpdate_UniqueElement(DBconnection pCon, Asset pNewAsset, Asset pOldAsset) throws Exception
    {
        PerformanceTimer lTimer    = new PerformanceTimer();
        DBcursorEx       cursor    = null;
        String           sql       = null;

        lTimer.startTimer();
        try
        {
            cursor = pCon.getCursor();

            UniqueElement lNewElem      = pNewAsset.getUniqueElement();
            UniqueElement lOldElem      = pOldAsset.getUniqueElement();
            long          lNewID        = 0;
            long          lOldID        = 0;
            String        lNewValue     = "";
            String        lOldValue     = "";

            if (lNewElem != null)
            {
                lNewID    = lNewElem.getID();
                lNewValue = lNewElem.getValue();
            }

            if (lOldElem != null)
            {
                lOldID    = lOldElem.getID();
                lOldValue = lOldElem.getValue();
            }

            // A missing element compares as ID 0 with value "". So no element and an element with
            // ID 0 and an empty value count as equal, and nothing is written. A null value equals
            // only another null value.
            boolean lAreSame = true;
            lAreSame = lNewID == lOldID ? lAreSame : false;
            lAreSame = (lNewValue == null ? lOldValue == null : lNewValue.equals(lOldValue)) ? lAreSame : false;
            if (lAreSame)
            {
               return false;
            }

            // A missing, null or empty value removes the asset's stored value. The next block
            // handles every other case, so exactly one of the two runs.
            if (pNewAsset.getUniqueElement() == null ||
                pNewAsset.getUniqueElement().getValue() == null ||
                pNewAsset.getUniqueElement().getValue().equals(""))
            {
                sql = "delete from uniqueelementvalues where assetid=" + cursor.format(pNewAsset.getID());
                cursor.doSQL(sql);
            }

            if (pNewAsset.getUniqueElement() != null &&
                pNewAsset.getUniqueElement().getValue() != null &&
                !pNewAsset.getUniqueElement().getValue().equals(""))
            {
                UniqueElement lUnique = pNewAsset.getUniqueElement();

                // release the previous cursor
                cursor.cleanup();

                // choose between updating or inserting an element value based on if it's
                // ID is 0 -- no ID means that the element hasn't been persisted
                if (lUnique.getID() == 0)
                {
                    // The new ID is written back into the asset's element, so a later save of the
                    // same object takes the update branch.
                    lUnique.setID(pCon.getNextID("UNIQUEELEMENTVALUES"));

                    sql = "insert into uniqueelementvalues (ID, ASSETID, ASSETTYPEID, VALUE) values (?, ?, ?, ?)";
                    cursor = pCon.getNativeConnection().prepareCursor(sql);
                    cursor.setLong(1,   lUnique.getID());
                    cursor.setLong(2,   pNewAsset.getID());
                    cursor.setLong(3,   pNewAsset.getTypeID());
                    cursor.setString(4, lUnique.getValue());

                    cursor.doSQL();

                } else {
                    // The update is keyed by the element ID and also rewrites the asset and type
                    // IDs on that row.
                    sql = "update uniqueelementvalues set ASSETID=?, ASSETTYPEID=?, VALUE=? where ID=?";
                    cursor = pCon.getNativeConnection().prepareCursor(sql);
                    cursor.setLong(1,   pNewAsset.getID());
                    cursor.setLong(2,   pNewAsset.getTypeID());
                    cursor.setString(3, lUnique.getValue());
                    cursor.setLong(4,   lUnique.getID());

                    cursor.doSQL();
                }
            }
        } catch (SQLException sqle) {
            throw sqle;
        } catch (Exception e) {
            throw new Exception("Error saving unique element.", e);
        } finally {
            if (cursor != null) {cursor.cleanup();}
        }

        lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_UniqueElement");
        return true;
    }

    protected boolean saveOrUpdate_CustomData(DBconnection pCon, Asset pNewAsset, Asset pOldAsset) throws Exception
    {
        PerformanceTimer lTimer = new PerformanceTimer();
        DBcursorEx       cursor = null;

        lTimer.startTimer();
        try
        {
            cursor = pCon.getCursor();

            // Unchanged data, including both being null, returns false before any SQL and without
            // logging the timer.
            if (pNewAsset.getCustomData() == null
                    ? pOldAsset.getCustomData() == null
                    : pNewAsset.getCustomData().equals(pOldAsset.getCustomData()))
            {
              return false;
            }

            String sql = null;

            // The old row is always removed first. A null or empty string leaves no row; anything
            // else is written as a blob.
            sql = "delete from assetxml where assetid=" + cursor.format(pNewAsset.getID());
            cursor.doSQL(sql);

            String xml = pNewAsset.getCustomData();

            if (xml != null && xml.length() > 0)
            {
                pCon.getNativeConnection().saveBlob("assetxml", "assetid", pNewAsset.getID(), "xml", xml);
            }
        } catch (Exception e) {
            throw new Exception("Error saving custom data.", e);
        } finally {
            if (cursor != null) {cursor.cleanup();}
        }

        lTimer.printTimeToLog(sLog, "-- AssetFactory.saveOrUpdate_CustomData");
        return true;
    }
}
