package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.acceptablevalue.AcceptableValue;
import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.db.DBconnection;
import com.renrevik.util.Results;

import java.util.List;

/**
 * Loads, finds, saves, deletes and validates acceptable value lists and the values in them.
 */
public interface IAcceptableValueFactory {

  AcceptableValueList get(DBconnection pConn, long pAcceptableValueListId) throws Exception;

  List getAllListIDs(DBconnection pConn);
 
  /**
   * Checks for the value only within the list identified by pListID.
   */
  boolean exists(DBconnection pConn, AcceptableValue pValue, long pListID) throws Exception;
 
  boolean exists(DBconnection pConn, AcceptableValueList pList) throws Exception;
 
  AcceptableValueList[] loadAll(DBconnection pConn) throws Exception;

    /**
     * Find the AcceptableValueList matching the given <code>pName</code>
     * and return it.
     * 
     * @param pConn the DBconnection to use
     * @param pName the name to look up
     * @return the AcceptableValueList found, or null if it was not found
     * @throws Exception if anything goes wrong
     */
  AcceptableValueList findAcceptableValueList(DBconnection pConn, String pName) throws Exception;

    /**
     * Find the AcceptableValuesList with the given <code>pName</code> and
     * return it.  Depending on the value passed in for pExactMatch, this lookup
     * can be done using either an exact match or by using the "like" operator.
     * 
     * @param pConn the DBconnection to use
     * @param pName the name of the AcceptableValuesList to find
     * @param pExactMatch whether to perform an exact match lookup
     * @return the AcceptableValuesList found, or null if it was not found
     * @throws Exception if anything goes wrong
     */
  AcceptableValueList[] findAcceptableValueList(DBconnection pConn, String pName, boolean pExactMatch) throws Exception;
 
    /**
     * Find the AcceptableValue with the given <code>pValue</code> in 
     * the AcceptableValueList with id of <code>pListID</code>, and return it.
     * 
     * @param pConn the DBconnection to use
     * @param pValue the value of the AcceptableValue to find
     * @param pListID The ID of the AcceptableValueList in which to search
     * @return the AcceptableValue found, or null if it was not found
     * @throws Exception if anything goes wrong
     */
  AcceptableValue findAcceptableValue(DBconnection pConn, String pValue, long pListID) throws Exception;

  /**
   * The value is stored under the list identified by pListID.
   */
  void save(DBconnection pConn, AcceptableValue pValue, long pListID) throws Exception;

  /**
   * Returns an AcceptableValueList as well as taking one, so callers can use the returned object.
   */
  AcceptableValueList save(DBconnection pConn, AcceptableValueList pList) throws Exception;

  void delete(DBconnection pConn, long pID) throws Exception;

  /**
   * Reports problems through Results rather than an exception. pStrict asks for strict
   * validation.
   */
  Results validate(DBconnection pConn, Object pObj, boolean pStrict);
}
