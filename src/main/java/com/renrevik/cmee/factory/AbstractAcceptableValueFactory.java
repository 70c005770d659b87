/*
 * Stub base for IAcceptableValueFactory in which every method body throws NotImplementedException
 * without reading its arguments or touching the database. The class is not abstract, so it can be
 * instantiated directly, and calling any method it does not override then fails at run time rather
 * than at compile time. NotImplementedException must be unchecked, because getAllListIDs and both
 * validate methods throw it without declaring a throws clause.
 */
package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.acceptablevalue.AcceptableValue;
import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.db.DBconnection;
import com.renrevik.util.Results;
import com.mockobjects.util.NotImplementedException;

import java.util.List;

/**
 * Minimal implementation of the <code>IAcceptableValueFactory</code> interface.
 * Subclasses should override the methods they need to implement.
 * This class was created as a convenience.
 */
public class AbstractAcceptableValueFactory implements IAcceptableValueFactory {
    /*
     * @see IAcceptableValueFactory
     */
    public void delete(DBconnection pConn, long pID) throws Exception {
        // Overloads fail independently: a subclass that overrides only this connection-taking
        // delete still gets the exception from delete(long).
        throw new NotImplementedException();
    }

    /*
     * @see IAcceptableValueFactory
     */
    public void delete(long pID) throws Exception {
        // Throws before pID is used, so no row is removed and no connection is opened.
        throw new NotImplementedException();
    }

    /*
     * @see IAcceptableValueFactory
     */
    public boolean exists(AcceptableValue pValue, long pListID)
            throws Exception {
        // pValue is never read, so a null value fails the same way as a real one.
        throw new NotImplementedException();
    }

    /*
     * @see IAcceptableValueFactory
     */
    public boolean exists(DBconnection pConn, AcceptableValueList pValueList)
            throws Exception {
        // The list-level exists and the two value-level forms are separate methods, and each must
        // be overridden on its own.
        throw new NotImplementedException();
    }

    /*
     * @see IAcceptableValueFactory
     */
    public boolean exists(DBconnection pConn, AcceptableValue pValue, long pListID)
            throws Exception {
        // Same result as the connectionless form above; pConn is unused.
        throw new NotImplementedException();
    }

    /*
     * @see IAcceptableValueFactory
     */
    public AcceptableValue findAcceptableValue(
            DBconnection pConn,
            String pValue,
            long pListID)
            throws Exception {
        // Never returns, so a caller that expects null for a missing value gets an exception
        // instead.
        throw new NotImplementedException();
    }

    /*
     * @see IAcceptableValueFactory
     */
    public AcceptableValue findAcceptableValue(
            String pValue,
            long pListID)
            throws Exception {
        // The connectionless lookup needs its own override even if the form above is implemented.
        throw new NotImplementedException();
    }

    /*
     * @see IAcceptableValueFactory
     */
    public AcceptableValueList[] findAcceptableValueList(
            DBconnection pConn,
            String name,
            boolean pExact)
            throws Exception {
        // pExact is never consulted; every name and flag combination throws.
        throw new NotImplementedException();
    }

    /*
     * @see IAcceptableValueFactory
     */
    public AcceptableValueList findAcceptableValueList(
            DBconnection pConn,
            String pName)
            throws Exception {
        // The single-result lookup by name shares the exception behaviour of the array-returning
        // forms.
        throw new NotImplementedException();
    }

    /*
     * @see IAcceptableValueFactory
     */
    public AcceptableValueList[] findAcceptableValueList(
            String name,
            boolean pExact)
            throws Exception {
        // Connectionless variant of the exact or partial name search; it fails the same way.
        throw new NotImplementedException();
    }

    /*
     * @see IAcceptableValueFactory
     */
    public AcceptableValueList[] findAcceptableValueList(String name)
            throws Exception {
        // The name-only search throws as well, so subclasses needing any name search must override
        // the right overload.
        throw new NotImplementedException();
    }

    /*
     * @see IAcceptableValueFactory
     */
    public AcceptableValueList get(DBconnection pConn, long id)
            throws Exception {
        // No list is loaded for id, including ids that do not exist.
        throw new NotImplementedException();
    }

    /* 
     * @see com.renrevik.cmee.factory.IAcceptableValueFactory#getAllListIDs(DBconnection)
     */
    public List getAllListIDs(DBconnection pConn) {
        // The interface method can omit throws Exception here only because the thrown type is
        // unchecked.
        throw new NotImplementedException();
    }

    /*
     * @see IAcceptableValueFactory
     */
    public AcceptableValueList[] loadAll(DBconnection pConn)
            throws Exception {
        // Returns no array, empty or otherwise.
        throw new NotImplementedException();
    }

    /*
     * @see IAcceptableValueFactory
     */
    public void save(
            DBconnection pConn,
            AcceptableValue value,
            long pListID)
            throws Exception {
        // Nothing is written; value and pListID are ignored.
        throw new NotImplementedException();
    }

    /*
     * @see IAcceptableValueFactory
     */
    public AcceptableValueList save(
            DBconnection pConn,
            AcceptableValueList pList)
            throws Exception {
        // No saved list is returned, so callers relying on the returned copy must use an
        // overriding subclass.
        throw new NotImplementedException();
    }

    /*
     * @see IAcceptableValueFactory
     */
    public Results validate(
            DBconnection pConn,
            Object pObjectToValidate,
            boolean pStrict) {
        // No Results object is built, and pStrict has no effect.
        throw new NotImplementedException();
    }

    /*
     * @see IAcceptableValueFactory
     */
    public Results validate(Object pObjectToValidate, boolean pStrict) {
        // The connectionless validate throws too, so both validate overloads need overriding
        // before validation works.
        throw new NotImplementedException();
    }
}
