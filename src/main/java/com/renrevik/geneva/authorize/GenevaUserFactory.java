/*
 * Loads, creates, deactivates and saves Geneva users backed by the genusers table, through one
 * shared singleton. login authenticates through the enterprise login context, then reads the
 * user's entity type and entity ID from genusers. It resolves the entity through a portlet class
 * that is named by the type's PortletDef and instantiated by reflection. get, remove and
 * save(ISecUser) open and release their own connection, while the methods that take a DBconnection
 * leave it open for the caller.
 */
package com.renrevik.geneva.authorize;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.authentication.ILoginContext;
import com.renrevik.enterprise.authentication.LoginContextFactory;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.ISecUserFacade;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.SecUserFacadeFactory;
import com.renrevik.geneva.config.PortletDef;
import com.renrevik.geneva.config.PortletDefFactory;
import com.renrevik.geneva.entity.IPortlet;
import com.renrevik.geneva.util.GenevaResources;

import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class GenevaUserFactory {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static GenevaUserFactory instance = new GenevaUserFactory();

    private GenevaUserFactory() {
    }

    public static GenevaUserFactory getInstance() {
        return instance;
    }

    public ISecUser createLogin(GenevaUser user) throws Exception {
        return null;
    }

    /**
     * Loads the user through facade 1 with a fresh AuthToken. It returns false only when the
     * facade returns null, reports true whenever a user is loaded, and lets facade exceptions
     * propagate.
     */
    public boolean exists(DBconnection pConn, long id) throws Exception {
        ISecUserFacade facade = null;
        ISecUser u = null;

        try {
            facade = SecUserFacadeFactory.getSecUserFacade(1);
            ISecUser loaded = facade.load(pConn, new AuthToken(), id);
            if (loaded == null) {
                return false;
            }
            u = new GenevaUser(loaded);
            return u != null;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Builds an unsaved, active user with an empty permission list, whose base user comes from
     * loading ID 0 through facade 1. Its entity is the portlet's empty entity for the given type.
     * The type's PortletDef must name a class that implements IPortlet and has an accessible
     * no-argument constructor, which newInstance requires.
     */
    public ISecUser getEmptyEntity(DBconnection pConn, String entityType) throws Exception {
        ISecUserFacade facade = null;
        SecUser u = null;
        facade = SecUserFacadeFactory.getSecUserFacade(1);
        u = new GenevaUser(facade.load(pConn, new AuthToken(), 0));
        ((GenevaUser) u).setActive(true);
        ((GenevaUser) u).setPermissions(new Vector());
        ((GenevaUser) u).setEntityType(entityType);

        PortletDef portletdef = PortletDefFactory.getInstance().get(((GenevaUser) u).getEntityType());
        IPortlet portlet = (IPortlet) Class.forName(portletdef.getClassName()).newInstance();
        ((GenevaUser) u).setEntity(portlet.getEmptyEntity());
        return u;
    }
    /**
     * Reads the genusers row for id and returns null when no row matches; if several rows matched,
     * the last one fetched would win. The entity is loaded on this method's own connection before
     * finally closes it.
     */
    public ISecUser get(long id) throws Exception {
        ISecUserFacade facade = null;
        facade = SecUserFacadeFactory.getSecUserFacade(1);
        DBconnection conn = new DBconnection(this.getClass().getName(),
            GenevaResources.get("db.owner", "geneva"));
        DBcursorEx cursor = null;
        boolean rc = true;
        GenevaUser user = null;

        try {
            cursor = conn.getNewCursor("GenevaUserFactory.get(long)");
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT ");
            sql.append("id, certificate, entityid, entitytype, activestatus");
            sql.append(" FROM genusers");
            sql.append(" WHERE id=");
            sql.append(cursor.format(id));

            rc = cursor.doSelect(sql.toString());

            // rc guards fetch, so a failed select skips the loop and leaves user null.
            while (rc && cursor.fetch()) {
                user = new GenevaUser();
                // Any nonzero activestatus marks the user active.
                if (cursor.getInt("activestatus") != 0) {
                    user.setActive(true);
                }
                user.setID(cursor.getLong("id"));
                user.setEntityType(cursor.getString("entitytype"));
                PortletDef portletdef = PortletDefFactory.getInstance().get(user.getEntityType());

                IPortlet portlet = (IPortlet) Class.forName(portletdef.getClassName()).newInstance();
                user.setEntity(portlet.getEntity(conn, cursor.getLong("entityid")));
            }
            cursor.cleanup();
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
            if (conn != null) {
                conn.cleanup();
            }
        }
        return user;
    }

    /**
     * Passes a null request, which is still placed in the login map and handed to the portlet's
     * init.
     */
    public ISecUser login(DBconnection pConn, String alias, String password)
            throws Exception {
        return login(pConn, alias, password, null);
    }

    /**
     * Authentication runs before the try, so login failures propagate before genusers is read. The
     * caller owns pConn; only the cursor is released here.
     */
    public ISecUser login(DBconnection pConn, String pUsername, String pPassword, HttpServletRequest pRequest)
            throws Exception {

        //declare our main objects
        GenevaUser lGenevaUser = null;
        PortletDef lPortletDef = null;
        IPortlet lPortlet = null;

        //get a map to put the names in
        TreeMap lTm = new TreeMap();

        //we need a login context for logging in :-)
        ILoginContext lLc = null;

        //we need a secuser after authenticating and a token to
        //authenticate with...
        AuthToken lAt = null;
        ISecUser lSecUser = null;

        //get a cursor
        DBcursorEx lCursor = null;

        //set up our map
        lTm.put("username", pUsername);
        lTm.put("password", pPassword);
        lTm.put("enterprise.http.request", pRequest);

        // Get the vendor's login context
        lLc = null;
        lLc = LoginContextFactory.getLoginContext(LoginContextFactory.CLIENT_LOGIN_CONTEXT);

        // Login for AuthToken
        lAt = lLc.login(pConn, lTm);

        // Authenticate AuthToken to get ISecUser
        lSecUser = lLc.authenticateToken(lAt);

        //initialize our genevauser
        lGenevaUser = new GenevaUser(lSecUser);

        // any problems we'll kill inside this try
        try {
            // Get cursor
            lCursor = pConn.getNewCursor("GenevaUserFactory.login");

            //get everything out of the db for this user
            String sql = "select entitytype, entityid, activestatus from genusers where id=" +
                    lCursor.format(lGenevaUser.getID());
            // Defaults the entity ID to the authenticated user's own ID, which is used when
            // genusers has no row for this user.
            long lEntityId = lSecUser.getID();
            // A missing row and a null or empty entitytype both fall back to the login.entity
            // resource, whose default is "person". For example, a user with no genusers row gets
            // type "person" and an entity ID equal to its own ID.
            if (lCursor.selectOne(sql)) {
                lEntityId = lCursor.getLong("entityid");
                if (lCursor.getString("entitytype") != null && !lCursor.getString("entitytype").equals("")) {
                    lGenevaUser.setEntityType(lCursor.getString("entitytype"));
                } else {
                    lGenevaUser.setEntityType(GenevaResources.get("login.entity", "person"));
                }
            } else {
                lGenevaUser.setEntityType(GenevaResources.get("login.entity", "person"));
            }

            lPortletDef = PortletDefFactory.getInstance().get(lGenevaUser.getEntityType());

            // The portlet must receive its definition and be initialized with the connection and
            // request before getEntity is called.
            lPortlet = (IPortlet) Class.forName(lPortletDef.getClassName()).newInstance();
            lPortlet.setPortletDef(lPortletDef);
            lPortlet.init(pConn, pRequest);
            lGenevaUser.setEntity(lPortlet.getEntity(pConn, lEntityId));

            //cleanup the db objects
            lCursor.cleanup();

        } catch (Exception e) {
            throw e;
        } finally {
            if (lCursor != null) {
                lCursor.cleanup();
            }

        }
        //once we get here lGenevaUser should contain everything we want
        return lGenevaUser;
    }

    /**
     * Marks the user by setting activestatus to 10 instead of deleting the row; an id that matches
     * no row is not reported.
     */
    public void remove(long id) throws Exception {
        DBconnection conn = new DBconnection(this.getClass().getName(),
            GenevaResources.get("db.owner", "geneva"));
        DBcursorEx cursor = null;
        try {
            cursor = conn.getNewCursor("GenevaUserFactory.remove");
            String sql = "UPDATE genusers SET activestatus=10 WHERE id=" + cursor.format(id);
            cursor.doSQL(sql);
            cursor.cleanup();
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
            if (conn != null) {
                conn.cleanup();
            }
        }
    }

    /**
     * Wraps save(ISecUser, DBconnection) with a connection of its own, which is released even when
     * the save throws.
     */
    public ISecUser save(ISecUser user) throws Exception {

        DBconnection conn = new DBconnection(this.getClass().getName(),
            GenevaResources.get("db.owner", "geneva"));

        try {
            user = save(user, conn);
        } finally {
            conn.cleanup();
            conn = null;
        }
        return user;
    }

    /**
     * user must be a GenevaUser with a non-null entity, otherwise the cast or getEntity().getID()
     * throws. Only STATUS_ACTIVE in the enterprise maps to activestatus 1; every other status
     * writes 0.
     */
    public ISecUser save(ISecUser user, DBconnection conn) throws Exception {
        GenevaUser genevaUser = (GenevaUser) user;
        
        DBcursorEx cursor = null;

        try {
            cursor = conn.getNewCursor("GenevaUserFactory.save");
            int active = 0;
            if (user.getActiveStatusInEnterprise() == ISecUser.STATUS_ACTIVE) {
                active = 1;
            }
            // An ID of 0 means a new user: it takes an ID from conn.getNextID("users") and inserts
            // a row without activestatus. The UPDATE below runs for new and existing users alike,
            // so a new active user ends up with activestatus 1.
            if (user.getID() == 0) {
                StringBuffer sql = new StringBuffer();
                genevaUser.setID(conn.getNextID("users"));
                sql.append("INSERT INTO genusers (id, entityid, entitytype) VALUES (");
                sql.append(cursor.format(genevaUser.getID()));
                sql.append(",");
                sql.append(cursor.format(genevaUser.getEntity().getID()));
                sql.append(",");
                sql.append(cursor.format(genevaUser.getEntityType()));
                sql.append(")");
                cursor.doSQL(sql.toString());
            }
            StringBuffer sql = new StringBuffer();
            sql.append("UPDATE genusers set ");
            sql.append("entityid=");
            sql.append(cursor.format(genevaUser.getEntity().getID()));
            sql.append(",");
            sql.append("entitytype=");
            sql.append(cursor.format(genevaUser.getEntityType()));
            sql.append(",");
            sql.append("activestatus=");
            sql.append(cursor.format(active));
            sql.append(" WHERE id=");
            sql.append(cursor.format(genevaUser.getID()));
            cursor.doSQL(sql.toString());
        } catch (Exception e) {
            // The trace is printed and the exception rethrown, so callers still see the failure.
            e.printStackTrace();
            throw e;
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
        }
        return genevaUser;
    }

    /**
     * Manual check that logs in with a fixed alias and password on a default connection. It prints
     * only "starting" and any stack trace, then releases the connection.
     */
    public static void main(String[] args) {
        GenevaUserFactory gf = GenevaUserFactory.getInstance();

        DBconnection lConn = null;
        try {
            lConn = new DBconnection("GenevaUserFactory.main");
            System.out.println("starting");
            gf.login(lConn, "jdoe", "jdoe");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (lConn != null) {
                lConn.cleanup();
            }

        }
    }

}
