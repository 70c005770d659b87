package com.renrevik.enterprise.authentication.server;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.enterprise.secureuser.exception.SecUserException;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.errors.EntityException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * @hidden
 */
public class AuditLog 
{
  /**
   * Created eagerly. The constructor is private, so this is the only instance.
   */
  private final static AuditLog instance = new AuditLog();
  
  public static AuditLog getInstance()
  {
    return instance;
  }

  private AuditLog() {}

  /**
   * Determines how many times a user has failed at login attempts.
   *
   * @param userId the user in question
   * @return the number of times the user has failed
   * @throws LoggableException chains up exceptions
   */
  public int getFailureCount(DBconnection conn, long userId) throws LoggableException
  {
    // Stays 0 when the count query returns no row.
    int failures = 0;

    StringBuffer sql = new StringBuffer();
    DBcursorEx cursor = null;

    try
    {
      // A null conn is not replaced here. The resulting exception is caught below and rethrown as
      // LoggableException.
      cursor = conn.getNewCursor("1");

      int resCount = 0;
      boolean resBool = false;

      // get last successful login
      long lastSuccess = -1;
      // The failure window starts at the newest LOGIN/SUCCESS or LOCKOUT/REINSTATEMENT row, so a
      // reinstatement resets the count just as a good login does. Rows are ordered by id, not by
      // eventdate.
      sql.append("select max(id) as id from entusersaudit where userid=").append(cursor.format(userId));
      sql.append(" and ((class='LOGIN' and event='SUCCESS') or (class='LOCKOUT' and event='REINSTATEMENT'))");
      resBool = cursor.selectOne(sql.toString());
      // When selectOne finds no row, lastSuccess stays -1 and every recorded failure (id above -1)
      // is counted.
      if (resBool) lastSuccess = cursor.getLong("id");

      // get fails since last successful login
      sql = new StringBuffer();
      sql.append("select count(*) as failures from entusersaudit where userid=").append(cursor.format(userId));
      // Example: last success at id 40 and failures at ids 38, 41 and 45 give a count of 2.
      sql.append(" and class='LOGIN' and event='FAILURE' and id > ").append(cursor.format(lastSuccess));
      resBool = cursor.selectOne(sql.toString());
      if (resBool) failures = cursor.getInt("failures");
    } catch (Exception ex)
    {
      // The SQL text is added to the message so the logged error shows the statement that failed.
      LoggableException le = new LoggableException(ex.getMessage()+" ["+sql+"]", ex);
      le.log();
      throw le;
    } finally
    {
      if (cursor != null) cursor.cleanup();
    }
    return failures;
  }

  /**
   * Inserts a record in the user audit table to indicate a successful login.
   *
   * @param userId the user in question
   * @param address the client address
   * @throws LoggableException chains up exceptions
   */
  public void logSuccessfulLogin(long userId, String address) throws LoggableException
  {
    // Enactor and subject are both the user, since the users act on their own accounts.
    log("LOGIN", "SUCCESS", address, userId, userId);
  }

  /**
   * Inserts a record in the user audit table to indicate an unsuccessful login.
   *
   * @param userId the user in question
   * @param address the client address
   * @throws LoggableException chains up exceptions
   */
  public void logInvalidPassword(long userId, String address) throws LoggableException
  {
    log("LOGIN", "FAILURE", address, userId, userId);
  }

  /**
   * Inserts a record in the user audit table to indicate a successful password change.
   *
   * @param userId the user in question
   * @throws LoggableException chains up exceptions
   */
  public void logPasswordChange(long userId) throws LoggableException
  {
    log("PASSWORD", "CHANGE", "", userId, userId);
  }

/**
   * Inserts a record in the user audit table to indicate successful lockout.
   *
   * @param userId the user in question
   * @throws LoggableException chains up exceptions
   */
  public void logIntrusionLockout(long userId) throws LoggableException
  {
    log("LOCKOUT", "INTRUSION", "", userId, userId);
  }

    /**
   * Inserts a record in the user audit table to indicate successful grace login.
   *
   * @param userId the user in question
   * @throws LoggableException chains up exceptions
   */
  public void logGraceLogin(long userId) throws LoggableException
  {
    log("PASSWORD", "GRACELOGIN", "", userId, userId);
  }

/**
   * Inserts a record in the user audit table to indicate successful lockout.
   *
   * @param userId the user in question
   * @throws EntityException chains up exceptions
   * @throws SecUserException chains up exceptions
   * @throws LoggableException chains up exceptions
   */
  public void logExpirationLockout(DBconnection pConn, long userId) throws EntityException, SecUserException, LoggableException
  {
    try
    {
      // set the mustChangePassword flag to true so they must change
      // pwd after reinstatement
      SecUser user = SecUserFactory.getInstance().load(pConn, userId);
      // The flag is saved before the audit row is written. If load or save throws, no
      // LOCKOUT/EXPIRATION row is recorded.
      user.setMustChangePassword(true);
      // The audit call that follows passes no connection, so it opens its own and is not part of
      // pConn's work.
      user = SecUserFactory.getInstance().save(pConn, user);

      // audit the event
      log("LOCKOUT", "EXPIRATION", "", userId, userId);
    } catch (LoggableException le)
    {
      // Only LoggableException is logged here. EntityException and SecUserException pass up
      // without being logged.
      le.log();
      throw le;
    }
  }

  /**
   * Inserts a record in the user audit table to indicate successful lockout reinstatement.
   *
   * @param userId the user in question
   * @throws LoggableException chains up exceptions
   */
  public void logReinstatement(long userId) throws SecUserException, LoggableException
  {
    try
    {
      log("LOCKOUT", "REINSTATEMENT", "", userId, userId);
    } catch (LoggableException le)
    {
      le.log();
      throw le;
    }
  }

  /**
   * Inserts a record in the user audit table
   *
   * @param logClass the class of event to be logged
   * @param logEvent the event to be logged
   * @param logDetail information specific to the event instance
   * @param enactor the user performing the action against the subject
   * @param subject the user on which the action is performed
   *
   * @throws LoggableException indicates that a database transaction failure
   */
  public void log(String logClass, String logEvent, String logDetail, long enactor, long subject) throws LoggableException
  {
    // A null connection makes the overload open its own DBconnection and close it when done.
    log(null, logClass, logEvent, logDetail, enactor, subject);
  }

  /**
   * Inserts a record in the user audit table
   *
   * @param logClass the class of event to be logged
   * @param logEvent the event to be logged
   * @param logDetail information specific to the event instance
   * @param enactor the user performing the action against the subject
   * @param subject the user on which the action is performed
   *
   * @throws LoggableException indicates that a database transaction failure
   */
  public void log(DBconnection conn, String logClass, String logEvent, String logDetail, long enactor, long subject) throws LoggableException
  {
    // Tracks whether the connection was opened here. A connection passed in by the caller is never
    // cleaned up by this method.
    boolean ownConnection = false;

    StringBuffer sql = new StringBuffer();
    DBcursorEx cursor = null;

    try
    {
      if (conn == null)
      {
        conn = new DBconnection("AuditLog");
        ownConnection = true;
      }
      cursor = conn.getNewCursor("1");
      int resCount = 0;
      boolean resBool = false;

      // The id-based max/min queries in this class treat a larger id as a later event.
      long auditlogId = conn.getNextID("ENTUSERSAUDIT");

      sql.append("insert into entusersaudit (id, userid, class, event, detail, sourceuserid, eventdate) values (");
      sql.append(cursor.format(auditlogId)).append(", ");
      sql.append(cursor.format(subject)).append(", ");
      sql.append(cursor.format(logClass)).append(", ");
      sql.append(cursor.format(logEvent)).append(", ");
      sql.append(cursor.format(logDetail)).append(", ");
      sql.append(cursor.format(enactor)).append(", ");
      // The timestamp comes from the database clock through the JDBC NOW() escape, not from the
      // application server.
      sql.append("{fn NOW()}");
      sql.append(")");
      resCount = cursor.doSQL(sql.toString());

      // Exactly one row must be inserted. Any other count becomes an SQLException, which is logged
      // and rethrown as LoggableException below.
      if (resCount != 1)
        throw new SQLException("failed to insert a entusersaudit row: "+sql.toString());
    } catch (SQLException e)
    {
      LoggableException le = new LoggableException(e.getMessage()+" ["+sql+"]", e);
      le.log();
      throw le;
    } finally
    {
      if (cursor != null) cursor.cleanup();

      // Only a connection opened in this method is closed.
      if ((ownConnection) && (conn != null))
        conn.cleanup();
    }
  }

  /**
   * Determines the date of the last password change for the user,
   * or null if the password has not been changed.
   *
   * @param userId the user in question
   * @throws LoggableException chains up exceptions
   */
  public Date getLastPasswordChangeDate(DBconnection conn, long userId) throws LoggableException
  {
    Date ret = null;
    boolean ownConnection = false;

    StringBuffer sql = new StringBuffer();
    DBcursorEx cursor = null;

    try
    {
      if (conn == null)
      {
        conn = new DBconnection("SecUserFactory");
        ownConnection = true;
      }
      cursor = conn.getNewCursor("getLastPasswordChangeDate");
      boolean rcBool = false;

      // Ordered by id descending, so the newest password change comes first.
      sql.append("select eventdate from entusersaudit where class='PASSWORD' and EVENT='CHANGE' and userid=").append(cursor.format(userId)).append(" order by id desc");
      rcBool = cursor.selectOne(sql.toString());
      // Stays null when the user has no PASSWORD/CHANGE row.
      if (rcBool) ret = cursor.getDate("eventdate");
    } catch (Exception e)
    {
      LoggableException le = new LoggableException(e.getMessage()+" ["+sql+"]", e);
      le.log();
      throw le;
    } finally
    {
      if (cursor != null) cursor.cleanup();

      if ((ownConnection) && (conn != null))
        conn.cleanup();
    }
    return ret;
  }

  /**
   * Returns the number of grace logins the user has consumed since last password change.
   *
   * @param userId the user in question
   * @throws LoggableException chains up exceptions
   */
  public int getGraceLogins(DBconnection conn, long userId) throws LoggableException
  {
    int ret = 0;
    StringBuffer sql = new StringBuffer();
    DBcursorEx cursor = null;

    try
    {
      cursor = conn.getNewCursor("getGraceLogins-1");
      boolean rcBool = false;

      // Reuses the caller's connection, so conn must not be null here.
      Date lastPasswordChange = getLastPasswordChangeDate(conn, userId);

      sql.append("select count(*) as c from entusersaudit where class='PASSWORD' and EVENT='GRACELOGIN' and userid=").append(cursor.format(userId));
      // With no password change on record, every grace login ever logged counts. The comparison is
      // strict, so a grace login stamped at the same instant as the change is not counted.
      if (lastPasswordChange != null)
      {
        sql.append(" and EVENTDATE>").append(cursor.format(lastPasswordChange));
      }
      rcBool = cursor.selectOne(sql.toString());
      if (rcBool) ret = cursor.getInt("c");

    } catch (Exception e)
    {
      LoggableException le = new LoggableException(e.getMessage()+" ["+sql+"]", e);
      le.log();
      throw le;
    } finally
    {
      if (cursor != null) cursor.cleanup();
    }
    return ret;
  }

  public Date getLastSuccess(DBconnection conn, long userId) throws LoggableException
  {
    Date ret = null;

    StringBuffer sql = new StringBuffer();
    DBcursorEx cursor = null;

    try
    {
      cursor = conn.getNewCursor("1");

      int resCount = 0;
      boolean resBool = false;

      // get last successful login
      long lastSuccess = -1;
      // Only LOGIN/SUCCESS rows count here; a reinstatement does not. The result is null when the
      // user has never logged in successfully.
      sql.append("select eventdate from entusersaudit where id=");
      sql.append("(select max(id) from entusersaudit where userid=").append(cursor.format(userId));
      sql.append(" and class='LOGIN' and event='SUCCESS')");

      resBool = cursor.selectOne(sql.toString());
      if (resBool) ret = cursor.getDate("eventdate");
    } catch (Exception ex)
    {
      LoggableException le = new LoggableException(ex.getMessage()+" ["+sql+"]", ex);
      le.log();
      throw le;
    } finally
    {
      if (cursor != null) cursor.cleanup();
    }
    return ret;
  }

  public Date getFirstSuccess(DBconnection conn, long userId) throws LoggableException
  {
    Date ret = null;

    StringBuffer sql = new StringBuffer();
    DBcursorEx cursor = null;

    try
    {
      cursor = conn.getNewCursor("1");

      int resCount = 0;
      boolean resBool = false;

      // get first successful login
      sql.append("select eventdate from entusersaudit where id=");
      // min(id) selects the earliest successful login.
      sql.append("(select min(id) from entusersaudit where userid=").append(cursor.format(userId));
      sql.append(" and class='LOGIN' and event='SUCCESS')");

      resBool = cursor.selectOne(sql.toString());
      if (resBool) ret = cursor.getDate("eventdate");
    } catch (Exception ex)
    {
      LoggableException le = new LoggableException(ex.getMessage()+" ["+sql+"]", ex);
      le.log();
      throw le;
    } finally
    {
      if (cursor != null) cursor.cleanup();
    }
    return ret;
  }

  public Date[] getFailureDates(DBconnection conn, long userId) throws LoggableException
  {
    List ret = new ArrayList();

    StringBuffer sql = new StringBuffer();
    DBcursorEx cursor = null;

    try
    {
      cursor = conn.getNewCursor("1");

      int i = 0;
      boolean resBool = false;

      // get last successful login
      long lastSuccess = -1;
      // Uses the same window as getFailureCount, so the dates returned match that count.
      sql.append("select max(id) as id from entusersaudit where userid=").append(cursor.format(userId));
      sql.append(" and ((class='LOGIN' and event='SUCCESS') or (class='LOCKOUT' and event='REINSTATEMENT'))");
      resBool = cursor.selectOne(sql.toString());
      if (resBool) lastSuccess = cursor.getLong("id");

      sql = new StringBuffer();
      sql.append("select eventdate from entusersaudit where userid=").append(cursor.format(userId));
      sql.append(" and class='LOGIN' and event='FAILURE' and id > ").append(cursor.format(lastSuccess));
      // Newest failure first.
      sql.append(" order by id desc");

      resBool = cursor.doSelect(sql.toString());
      while ((resBool) && (cursor.fetch())) ret.add(cursor.getDate("eventdate"));
    } catch (Exception ex)
    {
      LoggableException le = new LoggableException(ex.getMessage()+" ["+sql+"]", ex);
      le.log();
      throw le;
    } finally
    {
      if (cursor != null) cursor.cleanup();
    }
    // Returns an empty array, never null, when there are no failures.
    return (Date[])ret.toArray(new Date[ret.size()]);
  }

}
