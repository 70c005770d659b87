/*
 * Reads and writes acceptable value lists and their values through a caller's DBconnection, using
 * two tables: acceptablevaluelists holds each list's id and name, and acceptablevalues holds the
 * values, each tied to a list by listid. get builds a full AcceptableValueList from both tables,
 * and loadAll and findAcceptableValueList first find matching list ids, then call get once per id.
 * Saving a list runs validate first. It then inserts or renames the list row, saves each value
 * through the per-value save, and deletes stored values whose ids were not among those just saved.
 * Every method that opens a cursor releases it in a finally block.
 */
package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.acceptablevalue.AcceptableValue;
import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.errors.FactoryValidationException;
import com.renrevik.geneva.util.interfaces.Validation;
import com.renrevik.util.Results;

import java.util.ArrayList;
import java.util.List;

public class AcceptableValueFactory implements IAcceptableValueFactory, Validation {

    /**
     * Longest name, in characters, that validate accepts. It is a public, non-final instance
     * field, so a change made on the shared instance affects every later check.
     */
    public int NAME_LENGTH_MAX = 250;

        
    protected static AcceptableValueFactory instance = null;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static AcceptableValueFactory getInstance() {
        if (instance == null)
            instance = new AcceptableValueFactory();
        return instance;
    }

    /**
     * Returns null when no list row has this id. Otherwise it reads the name, then the values
     * sorted case-insensitively by their text. One cursor serves both queries, so the name must be
     * read before the second select replaces the result. A list with no values comes back with an
     * empty array.
     */
    public AcceptableValueList get(DBconnection pConn, long id) throws Exception {
        DBcursorEx cursor = null;
        try {
            cursor = pConn.getNewCursor(getClass().getName());
            String sql = "select name from acceptablevaluelists where id = " + id;
            if( !cursor.selectOne(sql) ) return null;
            String name = cursor.getString("name");
            sql = "select id, value, {fn lcase(value)}, defaultvalue from acceptablevalues where listid = " + id + " order by {fn lcase(value)}";
            boolean rc = cursor.doSelect(sql);
            ArrayList values = new ArrayList();
            while (rc && cursor.fetch()) {
                AcceptableValue value =
                    new AcceptableValue(cursor.getLong("id"), id, cursor.getString("value"), cursor.getBoolean("defaultvalue"));
                values.add(value);                    
            }
            return new AcceptableValueList(id, name, (AcceptableValue[])values.toArray(new AcceptableValue[values.size()]));
        }
        catch (Exception e) {
            DebugLog.getInstance().log("Unable to get an AcceptableValueList based on ID");
            DebugLog.getInstance().printStackTrace(e);
            throw(e);
        }
        finally {
            if (cursor != null)
                cursor.cleanup();
        }
    }
    
    /**
     * Returns every list id as a Long in database order, including lists whose name is null.
     * Unlike the other lookups it does not rethrow: on an exception it prints the trace and
     * returns the ids gathered so far, which may be none.
     */
    public List getAllListIDs(DBconnection pConn) {
        DBcursorEx cursor = null;
        List lValueListIDs = new ArrayList();
        try {
            cursor = pConn.getNewCursor();
            String sql = "select id from acceptablevaluelists";
            boolean rc = cursor.doSelect(sql);
            while (rc && cursor.fetch()) {
                long lID = cursor.getLong("id");
                lValueListIDs.add(new Long(lID));
            }   
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.cleanup();
        }
        return lValueListIDs;
    }
    
    /**
     * Counts values in one list whose lowercased text matches the lowercased input, so the check
     * ignores case. The value's own id plays no part, so a value that is already stored counts as
     * existing. Returns false when the count query yields no row.
     */
    public boolean exists(DBconnection pConn, AcceptableValue pValue, long pListID) throws Exception {
        boolean lExists = false;
        DBcursorEx cursor = null;
        try {
            cursor = pConn.getNewCursor(getClass().getName());
            String sql = "select count(*) as c from acceptablevalues " + 
                         "where listid=" + cursor.format(pListID);
            sql += " and {fn lcase(value) } like " + 
                    cursor.format(pValue.getValue().toLowerCase());
            if (cursor.selectOne(sql))
                lExists = cursor.getInt("c")>0;
        } catch (Exception e) {
            DebugLog.getInstance().log("Unable to search for AcceptableValueLists");
            DebugLog.getInstance().printStackTrace(e);
            throw(e);
        }
        finally {
            if (cursor != null)
                cursor.cleanup();
        }
        
        return lExists;
    }
    
    /**
     * Same case-insensitive name check, but across all lists and regardless of id.
     */
    public boolean exists(DBconnection pConn,AcceptableValueList pValueList) throws Exception {
        boolean lExists = false;
        DBcursorEx cursor = null;
        try {
            cursor = pConn.getNewCursor(getClass().getName());
            String sql = "select count(*) as c from acceptablevaluelists " + 
                         "where {fn lcase(name) } like " +
                            cursor.format(pValueList.getName().toLowerCase());
            if (cursor.selectOne(sql))
                lExists = cursor.getInt("c")>0;
        } catch (Exception e) {
            DebugLog.getInstance().log("Unable to search for AcceptableValueLists");
            DebugLog.getInstance().printStackTrace(e);
            throw(e);
        }
        finally {
            if (cursor != null)
                cursor.cleanup();
        }
        return lExists;
        
    }
    
    /**
     * Skips lists with a null name and returns the rest sorted by lowercased name, each fully
     * loaded through get. get opens a second cursor on pConn while this one is still iterating, so
     * two cursors are open at once.
     */
    public AcceptableValueList[] loadAll(DBconnection pConn) throws Exception {
        DBcursorEx cursor = null;
        try {
            cursor = pConn.getNewCursor(getClass().getName());
            String sql = "select id, {fn lcase(name)} lname from acceptablevaluelists where name is not null order by lname";
            boolean rc = cursor.doSelect(sql);
            ArrayList lists = new ArrayList();
            while (rc && cursor.fetch()) {
                AcceptableValueList value = get(pConn, cursor.getLong("id"));
                lists.add(value);
            }
            AcceptableValueList[] acceptableValueListsArray = new AcceptableValueList[lists.size()];
            lists.toArray(acceptableValueListsArray);
            return acceptableValueListsArray;
        }
        catch (Exception e) {
            DebugLog.getInstance().log("Unable to search for AcceptableValueLists");
            DebugLog.getInstance().printStackTrace(e);
            throw(e);
        }
        finally {
            if (cursor != null)
                cursor.cleanup();
        }
    }

    /**
     * Exact, case-insensitive lookup by name. Returns the first match in lowercased-name order, or
     * null when nothing matches.
     */
    public AcceptableValueList findAcceptableValueList(DBconnection pConn,String pName) throws Exception {
        AcceptableValueList[] ret = findAcceptableValueList(pConn,pName,true);
        if (ret!=null && ret.length>0)
            return ret[0];
        else return null;
    }

    /**
     * With pExact true, it matches names equal to the input, ignoring case. Otherwise it matches
     * any name that contains it; for example, color finds both Color and Primary Colors. Returns
     * an empty array, never null, when nothing matches.
     */
    public AcceptableValueList[] findAcceptableValueList(DBconnection pConn,String name,boolean pExact) throws Exception {
        DBcursorEx cursor = null;
        try {
            cursor = pConn.getNewCursor(getClass().getName());
            String sql = "select id, {fn lcase(name)} lname from acceptablevaluelists where {fn lcase(name) } ";
            if (pExact)
                sql += "= " + cursor.format(name.toLowerCase());
            else
                sql += "like " + cursor.format("%" + name.toLowerCase() + "%");
            sql += " order by lname";
            boolean rc = cursor.doSelect(sql);
            ArrayList lists = new ArrayList();
            while (rc && cursor.fetch()) {
                AcceptableValueList value = get(pConn,cursor.getLong("id"));
                lists.add(value);
            }

            AcceptableValueList[] acceptableValueListsArray = new AcceptableValueList[lists.size()];
            lists.toArray(acceptableValueListsArray);
            return acceptableValueListsArray;
        }
        catch (Exception e) {
            DebugLog.getInstance().log("Unable to search for AcceptableValueLists");
            DebugLog.getInstance().printStackTrace(e);
            e.printStackTrace();
            throw(e);
        }
        finally {
            if (cursor != null)
                cursor.cleanup();
        }
    }

    /**
     * Searches one list for values whose text contains pValue, ignoring case. With values Red and
     * Dark Red, searching red matches both, and dark red sorts first. A miss still returns the new
     * AcceptableValue built above, with only the constructor's defaults, so the result is never
     * null. The listid column is selected but not copied into the result.
     */
    public AcceptableValue findAcceptableValue(DBconnection pConn,String pValue, long pListID) throws Exception {
        DBcursorEx cursor = null;
        AcceptableValue lValue = new AcceptableValue();
        try {
            cursor = pConn.getNewCursor(getClass().getName());
            String sql = "select id, value, {fn lcase(value)}, defaultvalue, listid";
            sql += " from acceptablevalues where {fn lcase(value) } ";
            sql += "like " + cursor.format("%" + pValue.toLowerCase() + "%");
            sql += " and listid = " + pListID;
            sql += " order by {fn lcase(value)}";
            if( cursor.selectOne(sql) ){
                lValue.setID(cursor.getLong("id"));
                lValue.setValue(cursor.getString("value"));
                lValue.setDefaultValue(cursor.getBoolean("defaultvalue"));
            }
            return lValue;
        }
        catch (Exception e) {
            DebugLog.getInstance().log("Unable to search for AcceptableValueLists");
            DebugLog.getInstance().printStackTrace(e);
            throw(e);
        }
        finally {
            if (cursor != null)
                cursor.cleanup();
        }
    }

    /**
     * An id of 0 marks a new value. It takes the next id from the ACCEPTABLEVALUES counter, writes
     * that id back into the object and inserts a row. Any other id updates that row and also moves
     * it to pListID. The written-back id matters because the list save builds its delete of stale
     * values from these ids.
     */
    public void save(DBconnection pConn,AcceptableValue value, long pListID) throws Exception {
        DBcursorEx cursor = null;
        try {
            cursor = pConn.getNewCursor(getClass().getName());
            String sql;
            if (value.getID() == 0) {
                value.setID(pConn.getNextID("ACCEPTABLEVALUES"));
                sql = "insert into acceptablevalues (id, listid, value, defaultvalue) values ("
                    + value.getID() + ","
                    + pListID + ","
                    + cursor.format(value.getValue()) + ","
                    + cursor.format(value.isDefaultValue()) + ")";
            } else {
                sql =
                "update acceptablevalues set listid = " + pListID + ", value = " + cursor.format(value.getValue())
                    + ", defaultvalue = " + cursor.format(value.isDefaultValue())
                    + " where id = " + value.getID();

            }
            cursor.doSQL(sql);
        } catch (Exception e) {
            throw (e);
        }
        finally {
            if (cursor != null)
                cursor.cleanup();
        }
    }
    
        
    /*
     *  Get the acceptable value list name corresponding to the given acceptable value list id
     */
    private String getAvlNameFromDb(DBconnection pConn, long pAvlId){
        
        // Binds the id through a prepared cursor and yields an empty string when the row is
        // missing or the query fails, so the caller always gets a non-null name to compare.
        DBcursorEx lCursor = null;
        String lSql = null;
        boolean lStatus = false;
        String lAvlName = "";
        try {
            lSql = "select name from acceptablevaluelists where id = " + "?" ;
            lCursor = pConn.getNativeConnection().prepareCursor(lSql);
            lCursor.setLong(1, pAvlId);
            
            lStatus = lCursor.doSelect();
            if( lStatus  && lCursor.fetch() ) { 
                lAvlName = lCursor.getString("name");
            }
        } catch (Exception e) {
            // Failures are not rethrown here. The empty result makes the list save see the name as
            // changed and write it, since validate has already rejected empty names.
            return lAvlName;
        } finally {
            if( lCursor != null ) {
                lCursor.cleanup();
            }
        }

        return lAvlName;
    }
    
    public AcceptableValueList save(DBconnection pConn,AcceptableValueList pList) throws Exception {
        
        // A failed validation throws before any database work. validate runs with pStrict set to
        // false.
        Results lResults = validate(pConn, pList, false);
        if (!lResults.isSuccess()) {
            throw new FactoryValidationException(lResults);
        }
        
        boolean  isNewList = false;
        String   lSql = null;
        if (pList.getID() <= 0) {
            // The acceptable value list is new
            isNewList = true;
        }
        
        DBcursorEx cursor = null;
        try {
            cursor = pConn.getNewCursor(getClass().getName());
            // check if there is another value list with the same name.
	        lSql = "select count(id) rowtotal from acceptablevaluelists where id <> " + cursor.format(pList.getID()) + " AND {fn lcase(name) } = " +
	                    cursor.format(pList.getName().toLowerCase().trim());
	            
	        // Counts other lists whose name equals this one's trimmed, lowercased name. Any match
	        // aborts with a LoggableException before anything is written.
	        cursor.selectOne(lSql);
	        
	        if(cursor.getInt("rowtotal") > 0) {        
	            throw new LoggableException("An AcceptableValueList already exists with the name " + pList.getName());
	        }  
            // A new list gets its id from the ACCEPTABLEVALUELISTS counter and a row holding only
            // that id. The name is left to the rename step below.
            if (isNewList) {
                pList.setID(pConn.getNextID("ACCEPTABLEVALUELISTS"));                
                lSql = "insert into acceptablevaluelists (id) values (" + pList.getID() + ")";
                cursor.doSQL(lSql);
            }
            // The name is written only when it differs from the stored one, ignoring case. For
            // example, stored Colors and given COLORS compare equal, so no update runs and the
            // stored letter case stays.
            if (getAvlNameFromDb(pConn, pList.getID()).compareToIgnoreCase(pList.getName()) != 0) {
                // The acceptable value List name has been modified. Time to update
                lSql = "update acceptablevaluelists set name = " + cursor.format(pList.getName()) + " where id = " + pList.getID();
                cursor.doSQL(lSql);
            }
            // A null value array is replaced with an empty one and stored back on the list. The
            // loop and the delete below then treat the list as having no values.
            if (pList.getAcceptableValues() == null)
                pList.setAcceptableValues(new AcceptableValue[] {});
            AcceptableValue[] lValues = pList.getAcceptableValues();
            // For a new list, every value is reset to id 0 so save inserts it under the new list.
            // Otherwise save would update an existing row, and that update also moves the row's
            // listid.
            for (int i = 0; i < lValues.length; i++) {
                // For new List creation, set the AcceptableValue ID to 0 to force new DB record creation
                if (isNewList)
                    lValues[i].setID(0);

                // save each AcceptableValue under this list
                save(pConn,lValues[i], pList.getID());
            }
                
            // delete acceptable values that no longer exist with this list
            StringBuffer sb = new StringBuffer("delete from acceptablevalues where listid = ").append(cursor.format(pList.getID()));
            // This must run after the loop, because new values only get ids inside save. With
            // saved ids 5 and 9 the statement becomes delete ... where listid = X and id not in
            // (5,9). With no values, every row of the list is deleted.
            if (lValues.length > 0) {
                sb.append(" and id not in (");
                for (int i = 0; i < lValues.length; i++) {
                    sb.append(lValues[i].getID());
                    if (i < lValues.length - 1)
                        sb.append(",");
                }
                sb.append(")");
            }
            String sql = sb.toString();
            cursor.doSQL(sql);
            
            // Reloads from the database, so the caller gets the values sorted and with their
            // stored ids.
            return get(pConn,pList.getID());
        } 
        catch (Exception e) {
            throw (e);
        }
        finally {
            if (cursor != null)
                cursor.cleanup();
        }
    }
    
    /**
     * Deletes the list's values first, then the list row. If no list row was removed, it throws
     * reporting the id as missing, but the value delete has already been issued by then.
     */
    public void delete(DBconnection pConn,long pID) throws Exception {
        DBcursorEx cursor = null;
        try {
            cursor = pConn.getNewCursor(getClass().getName());
            String sql = "delete from acceptablevalues where listid = " + cursor.format(pID);
            cursor.doSQL(sql);
            String sql2 = "delete from acceptablevaluelists where id = " + cursor.format(pID);
            int count = cursor.doSQL(sql2);
            if(count < 1)
                throw new Exception("Unable to delete AcceptableValueList with id " + pID + " because it did not exist");   
        } 
        catch (Exception e) {
            throw (e);
        }
        finally {
            if (cursor != null)
                cursor.cleanup();
        }
    }
    
    /**
     * Collects problems in a Results instead of throwing. Any exception raised during the checks,
     * including a failed database lookup, is caught and recorded as an error entry.
     */
    public Results validate(DBconnection pConn, Object pObjectToValidate, boolean pStrict) {
        Results lResults = new Results();
        try {
            if ( !(pObjectToValidate instanceof AcceptableValueList) ) {
                lResults.addError("Object", "Not instance of AcceptableValueList");
            }
        
            AcceptableValueList lAcceptableValueList = (AcceptableValueList) pObjectToValidate;
            
            if (lAcceptableValueList.getName() == null || lAcceptableValueList.getName().trim().length() == 0) {
                lResults.addError("Name", "Cannot be empty");
            }
            
            if(lAcceptableValueList.getName().length() > NAME_LENGTH_MAX ) {
                lResults.addError("Name","length is too large for field.");
            }
            // A zero id means a new list, so any stored list whose trimmed name equals this one,
            // ignoring case, is a clash. The substring search only narrows the candidates: for
            // Colors it also returns Primary Colors, which the equality test then discards.
            if (lAcceptableValueList.getID() == 0) {
                // New value lists have no id yet
                AcceptableValueList [] possibleMatches = findAcceptableValueList(pConn,lAcceptableValueList.getName(),false);
                boolean found = false;
                for (int i=0;i<possibleMatches.length;i++){
                    if (possibleMatches[i].getName().trim().equalsIgnoreCase(lAcceptableValueList.getName().trim()))
                        found = true;
                }
                if (found)
                    lResults.addError("Name","'"+lAcceptableValueList.getName()+"' is not unique.");
            } else {
                // For an existing list, a same-named list clashes only if its id differs, so
                // re-saving a list under its own name passes. The list must also still exist,
                // which the get call below checks.
                AcceptableValueList [] possibleMatches = findAcceptableValueList(pConn,lAcceptableValueList.getName(),false);
                boolean found = false;
                for (int i=0;i<possibleMatches.length;i++){
                    if( (possibleMatches[i].getID()!=lAcceptableValueList.getID()) && (possibleMatches[i].getName().trim().equalsIgnoreCase(lAcceptableValueList.getName())) )
                            found = true;
                }
                if (found)
                    lResults.addError("Name","'"+lAcceptableValueList.getName()+"' is not unique.");
                if( null == get(pConn,lAcceptableValueList.getID()) ){
                    lResults.addError("ID","'"+lAcceptableValueList.getID()+"' does not exist.");
                }
            }    
        }
        catch(Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            lResults.addError("AcceptableValueFactory","AcceptableValueFactory.validate() threw an exception: " + e.getMessage());
        }
        return lResults;
    }
}
