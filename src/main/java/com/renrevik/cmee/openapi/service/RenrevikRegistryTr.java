/*
 * Adds transaction control to the registry by handing each call, unchanged, to the shared
 * REXTransactionSubsystem singleton; this class keeps no fields of its own, and any
 * OpenAPIException from the subsystem reaches the caller unwrapped.
 */
package com.renrevik.cmee.openapi.service;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.NameValue;
import com.renrevik.cmee.openapi.service.subsystem.REXTransactionSubsystem;
import com.renrevik.framework.exception.OpenAPIException;

/**
 * RenrevikRegistry with the transaction methods i.e.
 * beginTransaction, commit, rollback, transactionNOOP
 * 
 */
public class RenrevikRegistryTr extends RenrevikRegistry {

    /**
     * Only this entry point takes extra name/value arguments, which are forwarded as given with
     * the token.
     */
    public void beginTransaction(AuthTokenBean pAuthToken, NameValue[] pArgs) throws OpenAPIException {
        REXTransactionSubsystem.getInstance().beginTransaction(pAuthToken, pArgs);
    }

    /**
     * Commit, rollback and the no-op call pass just the auth token, so the subsystem has only the
     * token to go on.
     */
    public void commit(AuthTokenBean pAuthToken) throws OpenAPIException {
        REXTransactionSubsystem.getInstance().commit(pAuthToken);
    }

    public void rollback(AuthTokenBean pAuthToken) throws OpenAPIException {
        REXTransactionSubsystem.getInstance().rollback(pAuthToken);
    }

    public void transactionNOOP(AuthTokenBean pAuthToken) throws OpenAPIException {
        REXTransactionSubsystem.getInstance().transactionNOOP(pAuthToken);
    }

}
