package com.renrevik.enterprise.authentication.server;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.license.Application;
import com.renrevik.enterprise.license.IApplication;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.exception.LoggableException;

import java.sql.SQLException;

import javax.servlet.http.Cookie;

/**
 * Handles all database access for methods related to logging cookies
 * for users (the "rememeber me" functionality in the demo app).  No
 * cookie information is stored in the session on the web application
 * server.  All information is derived by the cookie stored on the current
 * user's browser and their associated database record.
 *
 * @hidden  
 */
public class CookieFactory
{
  private static final String _classname = "CookieFactory";

  /**
   * Static and shared by all callers. addCookie sets it on first use to an Application with ID
   * 100.
   */
  protected static volatile IApplication app = null;

  /* Singleton for this class.  This should be set in declarations */
  static CookieFactory instance = new CookieFactory();

  /**
   * Returns the singleton instance of this factory
   */
  public static CookieFactory getInstance()
  {
    return instance;
  }

  /**
   * Loads a user based off of a passed cookie.
   * @param usercookie Users current cookie they are using.
   */
  public ISecUser loadByCookie(DBconnection conn, Cookie usercookie)
  {
    // Returns null when no cookie row matches or the user id is not positive. It also returns null
    // on any error, which is logged and not thrown.
    ISecUser user = null;
    DBcursorEx cursor = null;

    try
    {
      cursor = conn.getNewCursor("loadByCookie");

      String sql = "select userid from entusercookies where cookie=" + cursor.format(usercookie.getValue());
      boolean rc = cursor.doSelect(sql);
      long userid = 0;

      // If several rows match the cookie value, the userid of the last row fetched is used.
      while (rc && cursor.fetch())
      {
        userid = cursor.getLong("userid");
      }

      // Ids of 0 or below count as no match.
      if (userid > 0)
      {
        user = SecUserFactory.getInstance().load(conn, userid);
      }
    } catch (Exception e)
    {
      LoggableException le = new LoggableException(e);
      le.log();
    } finally
    {
      if (cursor != null) cursor.cleanup();
    }
    return user;
  }

  /**
   * Determines if a user is using a cookie we have stored or not.
   */
  public boolean hasLoginCookie(Cookie usercookie)
  {
    boolean hascookie = false;
    DBconnection conn = null;
    DBcursorEx cursor = null;
    boolean ownConnection = false;

    try
    {
      // conn is always null at this point, so a new connection is always opened here and closed in
      // the finally block.
      if (conn == null)
      {
        conn = new DBconnection(getClass().getName());
        ownConnection = true;
      }
      cursor = conn.getNewCursor("loadByCookie");
      String sql = "select userid from entusercookies where cookie=" + cursor.format(usercookie.getValue());
      boolean rc = cursor.doSelect(sql);
      long userid = 0;

      while (rc && cursor.fetch())
      {
        userid = cursor.getLong("userid");
      }

      if (userid > 0)
      {
        hascookie = true;
      }
    } catch (Exception e)
    {
      LoggableException le = new LoggableException(e);
      le.log();
    } finally
    {
      if (cursor != null) cursor.cleanup();

      if (ownConnection)
      {
        conn.cleanup();
        conn = null;
      }
    }
    return hascookie;
  }

  /**
   * Removes all users cookies from the database.
   * @param id A users id
   */
  public boolean removeCookie(long id)
  {
    return removeCookie(null, id);
  }

  /**
   * Removes all users cookies from the database using a given id
   * and connection.
   * @param conn A DBConnection object (can be null and new one will obtain in that
   *     case.
   * @param id A users id
   */
  public boolean removeCookie(DBconnection conn, long id)
  {
    // This bare cursor is only used to format the id as an SQL literal.
    DBcursorEx cursor = new DBcursorEx();

    return removeCookie(conn, "where userid=" + cursor.format(id));
  }

  /**
   * Removes a given cookie link from a given user.
   * @param usercookie A given cookie to use
   */
  public boolean removeCookie(Cookie usercookie)
  {
    return removeCookie(null, usercookie);
  }

  /**
   * Removes a given cookie link from a given user using a given connection.
   * @param conn A DBConnection instance
   * @param usercookie A given cookie to use
   */
  public boolean removeCookie(DBconnection conn, Cookie usercookie)
  {
    DBcursorEx cursor = new DBcursorEx();

    // The cookie value is formatted by the cursor before it goes into the WHERE clause.
    return removeCookie(conn, "where cookie=" + cursor.format(usercookie.getValue()));
  }

  /**
   * Removes a cookie being passed by the web controller.
   * @param conn A connection object
   * @param where DB SQL WHERE clause
   */
  private boolean removeCookie(DBconnection conn, String where)
  {
    boolean ret = false;
    DBcursorEx cursor = null;
    boolean ownConnection = false;

    try
    {
      if (conn == null)
      {
        conn = new DBconnection(getClass().getName());
        ownConnection = true;
      }
      cursor = conn.getNewCursor("removeCookie");

      int rows = cursor.doSQL("delete from entusercookies " + where);

      // Returns true when at least one row was deleted. No match returns false, just as an error
      // does.
      if (rows >= 1)
      {
        ret = true;
      }
    } catch (SQLException sqe)
    {
      LoggableException le = new LoggableException(sqe);
      le.log();
      ret = false;
    } catch (Exception e)
    {
      LoggableException le = new LoggableException(e);
      le.log();
      ret = false;
    } finally
    {
      if (cursor != null) cursor.cleanup();

      if (ownConnection)
      {
        conn.cleanup();
        conn = null;
      }
    }
    return ret;
  }

  /**
   * Stores a cookie for a given user in the database.
   * @param userid The id of a given user
   * @param usercookie A given cookie to use
   */
  public boolean addCookie(long userid, Cookie usercookie)
  {
    return addCookie(null, userid, usercookie);
  }

  /**
   * Stores a cookie for a given user in the database using a
   * given database connection
   * @param conn A given DBConnection instance
   * @param userid The id of a given user
   * @param usercookie A given cookie to use
   */
  public boolean addCookie(DBconnection conn, long userid, Cookie usercookie)
  {
    final String _methodname = "CookieFactory" + ".addCookie()";
    boolean ret = false;
    StringBuffer sql = new StringBuffer();
    DBcursorEx cursor = null;
    boolean ownConnection = false;

    try
    {
      if (conn == null)
      {
        conn = new DBconnection(getClass().getName());
        ownConnection = true;
      }
      cursor = conn.getNewCursor("addCookie");

      // When no valid application is set, the shared app becomes ID 100 and is reused by all later
      // calls.
      IApplication curApp = app;
      if (curApp == null || curApp.getID() < 1)
      {
        IApplication newApp = new Application();
        newApp.setID(100);
        app = newApp;
        curApp = newApp;
      }

      // The id is drawn before the argument checks below, so a call those checks reject still uses
      // up an id.
      long id = conn.getNextID("entusercookies");
      if (id < 1)
      {
        throw new SQLException(_methodname + " - Error getting next ID for entusercookies from idliststorage.");
      }

      if (userid < 1)
      {
        throw new Exception(_methodname + " - Missing or invalid userID passed to method.");
      }

      // A null cookie, a null value or an empty value is rejected.
      if (usercookie == null || usercookie.getValue() == null || usercookie.getValue().length() == 0)
      {
        throw new Exception(_methodname + " - Missing or invalid usercookie passed to method.");
      }

      if (curApp == null || curApp.getID() < 1)
      {
        throw new Exception(_methodname + " - Missing or invalid applicationID found in method.");
      }

      sql.append("insert into entusercookies (id, userid, cookie, cookiedate, entapplicationid) values (");
      sql.append(cursor.format(id)).append(", ").append(cursor.format(userid)).append(", ");
      // cookiedate comes from the database clock through the JDBC NOW() escape.
      sql.append(cursor.format(usercookie.getValue())).append(", ").append("{fn NOW()}").append(", ").append(cursor.format(curApp.getID()));
      sql.append(")");

      int rows = cursor.doSQL(sql.toString());
      // Succeeds only when exactly one row was inserted.
      if (rows == 1)
      {
        ret = true;
      }
    } catch (SQLException sqe)
    {
      System.out.println(sql.toString());
      sqe.printStackTrace();
      LoggableException le = new LoggableException(sqe);
      le.log();
      ret = false;
    } catch (LoggableException le)
    {
      le.printStackTrace();
      le.log();
      ret = false;
    } catch (Exception e)
    {
      e.printStackTrace();
      LoggableException le = new LoggableException(e);
      le.log();
      ret = false;
    } finally
    {
      if (cursor != null) cursor.cleanup();

      // Only a connection opened in this method is closed.
      if ((ownConnection) && (conn != null))
        conn.cleanup();
    }
    return ret;
  }
}
