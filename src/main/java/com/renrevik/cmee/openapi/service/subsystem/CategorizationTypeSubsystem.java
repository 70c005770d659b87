/*
 * Manages categorization types and the categorizations under each type, which form a tree of named
 * entries, as a singleton service that the open API calls into. Every public method opens a
 * connection from the auth token and then validates the token. Each method that writes also checks
 * the user's right to edit asset types before doing anything else, and every method releases the
 * connection in a finally block. Writes go through CategorizationFactory inside beginTransaction
 * and commit, and most of them read the result back by ID or name so callers receive the stored
 * form. Deactivation and reactivation also walk the chosen categorization's descendants through
 * changeActivation. OpenAPIExceptions pass through unchanged; any other failure is logged and
 * rethrown as an OpenAPIException, usually with ERR_UNKNOWN.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.openapi.query.CategorizationTypeCriteria;
import com.renrevik.cmee.rbac.CMEEChecker;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.query.terms.SearchTerm;
import com.renrevik.util.Results;

import java.util.ArrayList;
import java.util.List;

/**
 * There is one shared instance, created by getInstance on first use. The methods keep no per-call
 * state in fields: each call works only with its own local connection and objects, and the only
 * instance field is the factory.
 */
public class CategorizationTypeSubsystem extends SubsystemBase {
    /**
     * Values stored as a categorization's active status.
     */
    public static final int ACTIVATE = 0;
    /**
     * Deactivation pushes this status to every descendant, and categorizationChildCreate refuses
     * to add a child under a parent whose passed status equals this value.
     */
    public static final int DEACTIVATE = 10;

    /**
     * Set in the private constructor and used by most methods. categorizationTypeCreate and
     * categorizationTypeQuery also call CategorizationFactory.getInstance() directly to fetch the
     * full type list.
     */
    CategorizationFactory categorizationFactory = null;

    /**
     * Created lazily by getInstance. Because it is static, every caller shares the one instance
     * and the factory it holds.
     */
    protected static CategorizationTypeSubsystem mInstance = null;
    /**
     * Synchronized so that two concurrent first calls cannot each build an instance; later calls
     * return the stored one.
     */
    public static synchronized CategorizationTypeSubsystem getInstance() {
        if (mInstance == null){
            mInstance = new CategorizationTypeSubsystem();
        }
        return mInstance;
    }

    private CategorizationTypeSubsystem() {
        // Takes the factory from its own singleton accessor when the subsystem is constructed.
        categorizationFactory = CategorizationFactory.getInstance();
    }

    private void validateAuthorization(DBconnection pConn, AuthTokenBean pAuthToken) throws OpenAPIException {
        // Type writes and categorization writes both require this same asset-type edit right. The
        // exception is logged here and then logged again by each caller's catch before it is
        // rethrown.
        if (!CMEEChecker.canEditAssetTypes(pConn, getSecUser(pAuthToken))) {
            OpenAPIException e = new OpenAPIException(OAPIMessages.ERR_USER_NO_PERMISSION);
            DebugLog.getInstance().printStackTrace(e);
            throw e;
        }
    }

    /*
     * Recursively sets the active status of all descendants
     * 0 - reactivate
     * 10 - deactivate
     */
    private void changeActivation(
        DBconnection pConn, 
        Categorization cat, 
        int pActiveStatus) {
        // The list only ever holds the single children array of cat, so the outer loop runs once.
        // Each child is marked, saved and then recursed into, which gives a depth-first walk where
        // a node is stored before its own descendants. Example: for A with child B, and B with
        // child C, the saves run B and then C.
        List ret = new ArrayList();
        ret.add(cat.returnChildren(pConn));
        for (int i = 0; i < ret.size(); i++) {
            Categorization[] kid = (Categorization[]) ret.get(i);
            for (int j = 0; j < kid.length; j++) {
                // cat itself is not changed here; the callers set and save its status before they
                // start the walk.
                kid[j].setActiveStatus(pActiveStatus);
                categorizationFactory.saveCategorization(pConn, kid[j]);
                changeActivation(pConn, kid[j], pActiveStatus);
            }
        }
    }

    /**
     * create a categorization type
     */
    public CategorizationType categorizationTypeCreate(
        AuthTokenBean pAuthToken, 
        String pName, 
        String pSingularDisplay, 
        String pPluralDisplay, 
        boolean pExclusiveAssign, 
        boolean pProjectAssign) throws OpenAPIException {

        DBconnection lConn = null;
        CategorizationType categorizationType;
        try {
            // The connection is opened before any validation. Whatever is thrown after this point,
            // the finally block passes the connection to cleanupConnection.
            lConn = getConnection(pAuthToken);

            try {
                // The token is checked before the permission, so an invalid token is reported
                // ahead of a missing right.
                validateAuthToken(pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            try {
                validateAuthorization(lConn, pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            // exception if an asset assignable cat type with this name already exists
            List catTypeList = new ArrayList();
            // The name match ignores case, so a new 'Region' clashes with an asset-assignable
            // 'REGION'. A type of that name that is not asset-assignable does not block the
            // create.
            catTypeList = CategorizationFactory.getInstance().getCategorizationTypes(lConn);
            for (int i = 0; i < catTypeList.size(); i++) {
                if (((CategorizationType)catTypeList.get(i)).isAssetAssignable()) {
                    if (((CategorizationType)catTypeList.get(i)).getName().equalsIgnoreCase(pName)) {
                        OpenAPIException e = new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_TYPE_AREADY_EXISTS);
                        // This is thrown outside the inner database try, so it reaches the outer
                        // catch and is rethrown as ERR_CATEGORIZATION_TYPE_AREADY_EXISTS rather
                        // than being wrapped as a create error.
                        throw e;
                    }
                }
            }

            // entity stuff
            CategorizationType catType = new CategorizationType();
            catType.setName(pName);
            catType.setDisplayPlural(pPluralDisplay);
            catType.setDisplaySingular(pSingularDisplay);

            // The two flags are set only when true; a false argument leaves whatever default a new
            // CategorizationType carries.
            if (pExclusiveAssign) {
                catType.setExclusiveAssign(true);
            }
            if (pProjectAssign) {
                catType.setProjectAssignable(true);
            }
            // DB stuff
            try {
                beginTransaction(lConn);
                categorizationFactory.saveCategorizationType(lConn, catType);
                commit(lConn);
                // After commit the type is reloaded by name, not by ID. Because this lookup sits
                // in the same try, a failure here is also reported as
                // ERR_CATEGORIZATION_TYPE_CREATE even though the row was already committed.
                categorizationType = categorizationFactory.getCategorizationType(lConn, pName);
            } catch (Exception e) {
                DebugLog.getInstance().printStackTrace(e);
                OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_TYPE_CREATE, e);
                throw lExc;
            }
        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        } finally {
            cleanupConnection(lConn);
        }
        // Reached only when no exception escaped, so the value returned is the type read back by
        // name.
        return categorizationType;
    }

    /**
     * A read needs only a valid token; the asset-type edit right is not checked.
     */
    public CategorizationType categorizationTypeRead(AuthTokenBean pAuthToken, long pCategorizationTypeID) throws OpenAPIException {
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);

            try {
                validateAuthToken(pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }
            CategorizationType catType = categorizationFactory.loadCategorizationType(lConn, pCategorizationTypeID, true);
            // A null load result means no type has this ID.
            if (catType == null) {
                OpenAPIException e = new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_TYPE_DOES_NOT_EXIST);
                throw e;
            }
            return catType;

        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        } finally {
            cleanupConnection(lConn);
        }
    }

    /**
     * Saves the caller's type and returns the stored version, read back by ID after commit.
     */
    public CategorizationType categorizationTypeUpdate(AuthTokenBean pAuthToken, CategorizationType pCategorizationType) throws OpenAPIException {
        DBconnection lConn = null;
        try {

            lConn = getConnection(pAuthToken);

            try {
                validateAuthToken(pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            try {
                validateAuthorization(lConn, pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            // Every validation failure, whatever its cause, is reported as the type not existing.
            Results lResults = categorizationFactory.validateCategorizationType(pCategorizationType, false);
            if (!lResults.isSuccess()) {
                throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_TYPE_DOES_NOT_EXIST);
            }

            // keep the stored asset assignable flag
            try {
                // When no stored row is found, the caller's flag is saved as given. Otherwise the
                // stored flag overwrites the flag on the caller's object before the save, so the
                // caller's object changes too.
                CategorizationType lOldCatType = categorizationFactory.loadCategorizationType(lConn, pCategorizationType.getID());
                if (lOldCatType != null) {
                    pCategorizationType.setAssetAssignable(lOldCatType.isAssetAssignable());
                }

                beginTransaction(lConn);
                categorizationFactory.saveCategorizationType(lConn, pCategorizationType, true);
                commit(lConn);
                // The reload by ID means the returned object reflects what was stored, not the
                // object that was passed in.
                pCategorizationType = categorizationFactory.getCategorizationType(lConn, pCategorizationType.getID());
            } catch (Exception e) {
                DebugLog.getInstance().printStackTrace(e);

                OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_TYPE_DOES_NOT_EXIST, e);
                throw lExc;
            }

        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        } finally {
            cleanupConnection(lConn);
        }

        return pCategorizationType;

    }

    /**
     * Validates the passed object and deletes by its ID; nothing is reloaded or returned.
     */
    public void categorizationTypeDelete(AuthTokenBean pAuthToken, CategorizationType pCategorizationType) throws OpenAPIException {
        DBconnection lConn = null;
        try {

            lConn = getConnection(pAuthToken);

            try {
                validateAuthToken(pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            try {
                validateAuthorization(lConn, pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            Results lResults = categorizationFactory.validateCategorizationType(pCategorizationType, false);
            if (!lResults.isSuccess()) {

                throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_TYPE_DOES_NOT_EXIST);

            }

            try {
                beginTransaction(lConn);
                categorizationFactory.deleteCategorizationType(lConn, pCategorizationType.getID());
                commit(lConn);
            } catch (Exception e) {
                OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_TYPE_DOES_NOT_EXIST, e);
                throw lExc;
            }

        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        } finally {
            cleanupConnection(lConn);
        }
    }

    public CategorizationType[] categorizationTypeQuery(AuthTokenBean pAuthToken, CategorizationTypeCriteria pCriteria) throws OpenAPIException {
        DBconnection lConn = null;
        try {

            lConn = getConnection(pAuthToken);

            try {
                validateAuthToken(pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }
            String name = null;
            String projectAssignable = null;
            CategorizationType[] categorizationTypes = null;

            // A null criteria is rejected with the same error as an unknown search key.
            if (pCriteria == null) {
                throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_QUERY_SEARCH_TERM);
            }
            SearchTerm[] lSearchTerms = pCriteria.getSearchTerms();
            // Only the keys 'name' and 'projectAssign' are accepted, and they are matched
            // case-sensitively; any other key throws. If a key repeats, the last value wins: for
            // example, name=A followed by name=B searches for B.
            for (int y = 0; y < lSearchTerms.length; y++) {
                if (lSearchTerms[y].getKey().equals("name")) {
                    name = lSearchTerms[y].getValue();
                } else if (lSearchTerms[y].getKey().equals("projectAssign")) {
                    projectAssignable = lSearchTerms[y].getValue();
                } else {
                    OpenAPIException e = new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_QUERY_SEARCH_TERM);
                    throw e;
                }
            }

            // A missing or empty name returns every type. Otherwise the factory's name search is
            // used, with false as its flag.
            if (((name == null) || (name.equals("")))) {
                categorizationTypes = (CategorizationType[])CategorizationFactory.getInstance().getCategorizationTypes(lConn).toArray(new CategorizationType[0]);
            } else {
                categorizationTypes = categorizationFactory.findCategorizationType(lConn, name, false);
            }

            // The project filter applies only when a non-empty value was given. 'true', 'yes' and
            // '1', in any case, select project-assignable types. Every other value, such as 'no'
            // or 'maybe', selects the types that are not project-assignable.
            if ((projectAssignable != null) && !projectAssignable.equals("")) {
                boolean lDesiredProjectAssignableState = false;

                if (projectAssignable.equalsIgnoreCase("true") || projectAssignable.equalsIgnoreCase("yes") || projectAssignable.equalsIgnoreCase("1")) {
                    lDesiredProjectAssignableState = true;
                }

                List lResults = new ArrayList();

                // Filtering keeps the order of the earlier result. When nothing matches, the
                // result is a zero-length array, not null.
                for (int x = 0; x < categorizationTypes.length; x++) {
                    if (categorizationTypes[x].isProjectAssignable() == lDesiredProjectAssignableState) {
                        lResults.add(categorizationTypes[x]);
                    }
                }
                categorizationTypes = (CategorizationType[])lResults.toArray(new CategorizationType[0]);
            }

            return categorizationTypes;

        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        } finally {
            cleanupConnection(lConn);
        }
    }

    /*  Creates a top level categorization
     *  for the passed categorization type
    */
    public Categorization categorizationCreate(AuthTokenBean pAuthToken, String pCategorizationName, CategorizationType pCategorizationType) throws OpenAPIException {
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);

            try {
                validateAuthToken(pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            try {
                validateAuthorization(lConn, pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            // Here the type is validated before the name is checked for null, which is the reverse
            // of the order in categorizationChildCreate. So a bad type combined with a null name
            // reports the type error.
            Results lResults = categorizationFactory.validateCategorizationType(pCategorizationType, false);
            if (!lResults.isSuccess()) {
                throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_TYPE_DOES_NOT_EXIST);
            }

            if (pCategorizationName == null) {
                throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_NULL_ARG);
            }

            long catTypeID = pCategorizationType.getID();
            // The type is reloaded by ID and its categorizations are read back. Names are compared
            // case-sensitively, so 'East' and 'east' can both be created.
            CategorizationType catType = categorizationFactory.getCategorizationType(lConn, catTypeID);
            Categorization[] cats = catType.returnCategorizations(lConn);
            for (int i = 0; i < cats.length; i++) {
                if (pCategorizationName.equals(cats[i].getName())) {
                    throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_AREADY_EXISTS);
                }
            }

            // No parent ID is set here; categorizationChildCreate is the path that sets one.
            Categorization cat = new Categorization();
            cat.setName(pCategorizationName);
            cat.setTypeID(catTypeID);

            // The save, the commit and the reload by the ID left on cat all run in the outer try.
            // Any non-OpenAPI failure among them is reported as ERR_UNKNOWN.
            beginTransaction(lConn);
            categorizationFactory.saveCategorization(lConn, cat);
            commit(lConn);
            cat = categorizationFactory.getCategorization(lConn, cat.getID());
            return cat;

        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        } finally {
            cleanupConnection(lConn);
        }
    }

    /**
     * creates a child categorization for the passed catType with pSuper as its parent categorization
     * @param pAuthToken
     * @param pCategorizationName
     * @param pCategorizationType
     * @param pSuper
     * @return
     * @throws OpenAPIException
     */
    public Categorization categorizationChildCreate(AuthTokenBean pAuthToken, String pCategorizationName, CategorizationType pCategorizationType, Categorization pSuper) throws OpenAPIException {
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);

            try {
                validateAuthToken(pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            try {
                validateAuthorization(lConn, pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            // The null name is caught before any validation of the type or the parent.
            if (pCategorizationName == null) {
                throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_NULL_ARG);
            }

            Results lResults = categorizationFactory.validateCategorizationType(pCategorizationType, false);
            if (!lResults.isSuccess()) {
                throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_TYPE_DOES_NOT_EXIST);
            }

            lResults = categorizationFactory.validateCategorization(lConn, pSuper, false);
            if (!lResults.isSuccess()) {
                throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_DOES_NOT_EXIST);
            }

            //check deactivate status
            if (pSuper.getActiveStatus() == DEACTIVATE) {
                throw new OpenAPIException(OAPIMessages.ERR_CATEGORY_UNABLE_TO_ADD_CHILD);
            }

            CategorizationType catType = categorizationFactory.getCategorizationType(lConn, pCategorizationType.getID());
            // The parent is found in the type's full tree by ID. Only its direct children, fetched
            // with false, are compared with the new name, case-sensitively. If no node in the tree
            // has the parent's ID, the name check does not run and the save goes ahead.
            Categorization[] cats = catType.returnCategorizationFullTree(lConn);
            for (int i = 0; i < cats.length; i++) {
                if (pSuper.getID() == cats[i].getID()) {
                    Categorization[] superChildren = categorizationFactory.getChildren(lConn, cats[i], false);
                    for (int j = 0; j < superChildren.length; j++) {
                        if (superChildren[j].getName().equals(pCategorizationName)) {
                            throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_AREADY_EXISTS);
                        }
                    }
                }
            }

            Categorization cat = new Categorization();
            cat.setName(pCategorizationName);
            cat.setTypeID(pCategorizationType.getID());
            // The type ID and the parent ID are taken straight from the passed objects.
            cat.setParentID(pSuper.getID());

            beginTransaction(lConn);
            categorizationFactory.saveCategorization(lConn, cat);
            commit(lConn);
            cat = categorizationFactory.getCategorization(lConn, cat.getID());
            return cat;
        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        } finally {
            cleanupConnection(lConn);
        }
    }
    

    /**
     * Read and return the categorization with the passed id
     * @param pAuthToken
     * @param pCategorizationID
     * @return
     */
    public Categorization categorizationRead(AuthTokenBean pAuthToken, long pCategorizationID) throws OpenAPIException {
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);

            try {
                validateAuthToken(pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }
            // A null result and a type ID of 0 both count as no such categorization.
            Categorization categorization = categorizationFactory.getCategorization(lConn, pCategorizationID);

            if (categorization == null || categorization.getTypeID() == 0) {
                throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_DOES_NOT_EXIST);
            }

            return categorization;
        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        } finally {
            cleanupConnection(lConn);
        }
    }

    /**
     * Returns the type's categorizations, where active and fullTree decide which factory fetch
     * runs.
     */
    public Categorization[] categorizationReadByType(AuthTokenBean pAuthToken, CategorizationType pCategorizationType, boolean active, boolean fullTree) throws OpenAPIException {
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);

            try {
                validateAuthToken(pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            Results lResults = categorizationFactory.validateCategorizationType(pCategorizationType, false);
            if (!lResults.isSuccess()) {
                throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_TYPE_DOES_NOT_EXIST);
            }

            Categorization[] categorizations = null;

            // The four branches cover every combination of the two flags, so exactly one factory
            // call runs. active is passed through as the factory's flag, and fullTree picks
            // getCategorizationsFullTree over getAllCategorizations. Example: active=false with
            // fullTree=true calls getCategorizationsFullTree with false.
            if (active && fullTree) {
                categorizations = categorizationFactory.getCategorizationsFullTree(lConn, pCategorizationType.getID(), true);
            }

            if (active && !fullTree) {
                categorizations = categorizationFactory.getAllCategorizations(lConn, pCategorizationType.getID(), true);
            }

            if (!active && fullTree) {
                categorizations = categorizationFactory.getCategorizationsFullTree(lConn, pCategorizationType.getID(), false);
            }

            if (!active && !fullTree) {
                categorizations = categorizationFactory.getAllCategorizations(lConn, pCategorizationType.getID(), false);
            }

            return categorizations;

        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        } finally {
            cleanupConnection(lConn);
        }
    }

    public Categorization[] categorizationChildRead(AuthTokenBean pAuthToken, CategorizationType pCategorizationType, Categorization pCategorization, boolean active) throws OpenAPIException {
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);

            try {
                validateAuthToken(pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            Results lResults = categorizationFactory.validateCategorizationType(pCategorizationType, false);
            if (!lResults.isSuccess()) {
                throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_TYPE_DOES_NOT_EXIST);
            }

            lResults = categorizationFactory.validateCategorization(lConn, pCategorization, false);
            if (!lResults.isSuccess()) {
                throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_DOES_NOT_EXIST);
            }

            Categorization[] categorizations = null;
            CategorizationType catType = categorizationFactory.getCategorizationType(lConn, pCategorizationType.getID());
            // The parent is matched in the full tree by name, not by ID as in
            // categorizationChildCreate, and the first match wins. If two nodes share a name under
            // different parents, the one that comes first in the tree's order supplies the
            // children.
            Categorization[] cats = catType.returnCategorizationFullTree(lConn);

            // The two loops differ only in the flag passed to getChildren. If no node's name
            // matches, the method returns null.
            if (active) {
                for (int i = 0; i < cats.length; i++) {
                    if (pCategorization.getName().equals(cats[i].getName())) {
                        categorizations = categorizationFactory.getChildren(lConn, cats[i], true);
                        break;
                    }
                }
            }

            if (!active) {
                for (int i = 0; i < cats.length; i++) {
                    if (pCategorization.getName().equals(cats[i].getName())) {
                        categorizations = categorizationFactory.getChildren(lConn, cats[i], false);
                        break;
                    }
                }
            }

            return categorizations;
        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        } finally {
            cleanupConnection(lConn);
        }
    }

    /**
     * Saves the passed categorization under the passed categorization type
     * and returns the reloaded categorization
     * @param pAuthToken
     * @param pCategorization
     * @param pCategorizationType
     * @return
     */
    public Categorization categorizationUpdate(AuthTokenBean pAuthToken, Categorization pCategorization, CategorizationType pCategorizationType) throws OpenAPIException {
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);

            try {
                validateAuthToken(pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            try {
                validateAuthorization(lConn, pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            Results lResults = categorizationFactory.validateCategorizationType(pCategorizationType, false);
            if (!lResults.isSuccess()) {
                throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_TYPE_DOES_NOT_EXIST);
            }

            lResults = categorizationFactory.validateCategorization(lConn, pCategorization, false);
            if (!lResults.isSuccess()) {
                throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_DOES_NOT_EXIST);
            }

            // The categorization is moved to the passed type before saving, whatever type ID it
            // carried, and the caller's object keeps that new type ID.
            pCategorization.setTypeID(pCategorizationType.getID());

            beginTransaction(lConn);
            categorizationFactory.saveCategorization(lConn, pCategorization);
            commit(lConn);
            // The returned object is the stored row read back by ID after commit.
            pCategorization = categorizationFactory.getCategorization(lConn, pCategorization.getID());

        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        } finally {
            cleanupConnection(lConn);
        }
        return pCategorization;
    }

    public Categorization[] categorizationUpdateArray(AuthTokenBean pAuthToken, Categorization[] pCategorization, CategorizationType pCategorizationType) throws OpenAPIException {
        DBconnection lConn = null;
        try {

            lConn = getConnection(pAuthToken);

            try {
                validateAuthToken(pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            try {
                validateAuthorization(lConn, pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            Results lResults = categorizationFactory.validateCategorizationType(pCategorizationType, false);
            if (!lResults.isSuccess()) {
                throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_TYPE_DOES_NOT_EXIST);
            }

            // Each element is validated, saved and committed in its own transaction before the
            // next element is checked. So if element 2 fails validation, elements 0 and 1 are
            // already stored and already replaced by their reloaded forms. A null array fails here
            // and surfaces as ERR_UNKNOWN.
            for (int i = 0; i < pCategorization.length; i++) {
                lResults = categorizationFactory.validateCategorization(lConn, pCategorization[i], false);
                if (!lResults.isSuccess()) {
                    throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_DOES_NOT_EXIST);
                }

                pCategorization[i].setTypeID(pCategorizationType.getID());

                beginTransaction(lConn);
                categorizationFactory.saveCategorization(lConn, pCategorization[i]);
                commit(lConn);
                // The reloaded object replaces the entry in the caller's array, and that same
                // array is what the method returns.
                pCategorization[i] = categorizationFactory.getCategorization(lConn, pCategorization[i].getID());
            }
        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        } finally {
            cleanupConnection(lConn);
        }

        return pCategorization;

    }

    public Categorization categorizationDeactivate(AuthTokenBean pAuthToken, Categorization pCategorization, CategorizationType pCategorizationType) throws OpenAPIException {
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);

            try {
                validateAuthToken(pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            try {
                validateAuthorization(lConn, pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            Results lResults = categorizationFactory.validateCategorizationType(pCategorizationType, false);
            if (!lResults.isSuccess()) {
                throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_TYPE_DOES_NOT_EXIST);
            }

            lResults = categorizationFactory.validateCategorization(lConn, pCategorization, false);
            if (!lResults.isSuccess()) {
                throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_DOES_NOT_EXIST);
            }

            // The status and the type are set on the caller's object before the save, so the
            // caller's object carries them even if the save then fails.
            pCategorization.setActiveStatus(DEACTIVATE);
            pCategorization.setTypeID(pCategorizationType.getID());

            beginTransaction(lConn);
            categorizationFactory.saveCategorization(lConn, pCategorization);
            commit(lConn);
            pCategorization = categorizationFactory.getCategorization(lConn, pCategorization.getID());
            Categorization[] categorizations = null;
            CategorizationType catType = categorizationFactory.getCategorizationType(lConn, pCategorizationType.getID());
            // The reloaded categorization is found in the type's full tree by ID, and
            // changeActivation then sets and saves its descendants with DEACTIVATE. These
            // descendant saves run after the commit above. If no node matches, only the
            // categorization itself is changed.
            Categorization[] cats = catType.returnCategorizationFullTree(lConn);
            for (int i = 0; i < cats.length; i++) {
                if (pCategorization.getID() == cats[i].getID()) {
                    changeActivation(lConn, cats[i],  DEACTIVATE);
                }
            }
        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);

            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        } finally {
            cleanupConnection(lConn);
        }

        return pCategorization;
    }

    /**
     * Mirrors categorizationDeactivate, but uses ACTIVATE for both the categorization and its
     * descendants.
     */
    public Categorization categorizationReactivate(AuthTokenBean pAuthToken, Categorization pCategorization, CategorizationType pCategorizationType) throws OpenAPIException {
        DBconnection lConn = null;
        try {
            lConn = getConnection(pAuthToken);

            try {
                validateAuthToken(pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            try {
                validateAuthorization(lConn, pAuthToken);
            } catch (OpenAPIException e) {
                DebugLog.getInstance().printStackTrace(e);
                throw e;
            }

            Results lResults = categorizationFactory.validateCategorizationType(pCategorizationType, false);
            if (!lResults.isSuccess()) {
                throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_TYPE_DOES_NOT_EXIST);
            }

            lResults = categorizationFactory.validateCategorization(lConn, pCategorization, false);
            if (!lResults.isSuccess()) {
                throw new OpenAPIException(OAPIMessages.ERR_CATEGORIZATION_DOES_NOT_EXIST);
            }

            // The status and the type are set on the caller's object before the save is attempted.
            pCategorization.setActiveStatus(ACTIVATE);
            pCategorization.setTypeID(pCategorizationType.getID());

            beginTransaction(lConn);

            categorizationFactory.saveCategorization(lConn, pCategorization);
            commit(lConn);
            pCategorization = categorizationFactory.getCategorization(lConn, pCategorization.getID());
            Categorization[] categorizations = null;
            CategorizationType catType = categorizationFactory.getCategorizationType(lConn, pCategorizationType.getID());
            // Every descendant the walk reaches is set back to ACTIVATE. This includes a
            // descendant that had been deactivated on its own before its ancestor was.
            Categorization[] cats = catType.returnCategorizationFullTree(lConn);
            for (int i = 0; i < cats.length; i++) {
                if (pCategorization.getID() == cats[i].getID()) {
                    changeActivation(lConn, cats[i], ACTIVATE);
                }
            }

        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);

            OpenAPIException lExc = new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
            throw lExc;
        } finally {
            cleanupConnection(lConn);
        }

        return pCategorization;
    }


}
