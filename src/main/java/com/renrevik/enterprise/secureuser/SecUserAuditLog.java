package com.renrevik.enterprise.secureuser;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.exception.LoggableException;

/**
 * Use this class to log SecUser activity to the USERSAUDIT table. Examples of
 * SecUser activity are failed login attempts, login failures, and password changes.
 */
public class SecUserAuditLog {
  private static SecUserAuditLog instance = null;

  private SecUserAuditLog( ) {
    return;
  }
  
  /**
   * Get a singleton instance of SecUserAudit log.
   * 
   * @return a SecUserAudit log that can be used to log login activity.
   */
  public static synchronized SecUserAuditLog getInstance() throws LoggableException {
    // The method is synchronized, so concurrent first calls still create only one instance.
    if (SecUserAuditLog.instance == null) {
      SecUserAuditLog.instance = new SecUserAuditLog();
    }
    return SecUserAuditLog.instance;
  }

  /**
   * Get the total number of failed logins since the last successful login
   * or reinstatement.
   *
   * @param userId the id of the <CODE>SecUser</CODE> to retrieve the count for.
   *
   * @return the number of failed login attempts since the last successful
   * attempt.
   *
   * @throws LoggableException when there is a problem getting the list of
   * errors from the database.
   */
  public int getFailureCount(long userId) throws LoggableException {
    // Each audit read or write opens its own "AuditLog" connection. It is independent of any
    // connection the caller holds, and the finally block always cleans it up.
    DBconnection conn = null;
    int failures = 0;
    DBcursorEx cursor = null;
    try {
      conn = new DBconnection("AuditLog");
      cursor = conn.getNewCursor("1");
      StringBuffer sql = new StringBuffer();
      int resCount = 0;
      boolean resBool = false;
      // If no reset row is read, lastSuccess stays -1, and the id filter below excludes no failure
      // with a non-negative id.
      long lastSuccess = -1;
      // The latest successful login or lockout reinstatement resets the count. "Latest" means the
      // highest id, not the newest eventdate, so this relies on USERSAUDIT ids being issued in
      // increasing order.
      sql.append("select max(id) as id from usersaudit where userid=");
      sql.append(cursor.format(userId));
      sql.append(" and ((class='LOGIN' and event='SUCCESS')");
      sql.append(" or (class='LOCKOUT' and event='REINSTATEMENT'))");

      resBool = cursor.selectOne(sql.toString());
      if (resBool) {
        lastSuccess = cursor.getLong("id");
      }

      sql = new StringBuffer();
      sql.append("select count(*) as failures from usersaudit where userid=");
      sql.append(cursor.format(userId));
      sql.append(" and class='LOGIN' and event='FAILURE'");
      // Only failures after the reset count. Example: with a success at id 10 and failures at ids
      // 7, 12 and 15, the count is 2.
      sql.append(" and id > "+cursor.format(lastSuccess));
      
      resBool = cursor.selectOne(sql.toString());
      if (resBool) {
        failures = cursor.getInt("failures");
      }
    } catch (Exception e) {
      // Any failure, including SQL errors, is logged here and rethrown as LoggableException, so
      // callers see only that type.
      LoggableException le = new LoggableException(e);
      le.log();
      throw le;
    } finally {
      // The cursor is released before the connection it was obtained from.
      if (cursor != null) {
        cursor.cleanup();
      }
      if (conn != null) {
        conn.cleanup();
      }
    }
    return failures;
  }

  /**
   * Log that user successfully logged in.
   *
   * @param userId  the id of the <CODE>SecUser</CODE> that logged in.
   * @param address the address of the computer that user used to log in.
   * @throws LoggableException if the entry can't be written to the USERSAUDIT table.
   */
  public void logSuccessfulLogin(long userId, String address)
      throws LoggableException {
  	// The user acts on their own account, so enactor and subject are the same id.
  	log("LOGIN", "SUCCESS", address, userId, userId);
  }

  /**
   * Log that user failed to log in because he entered an invalid password.
   *
   * @param userId the id of the <CODE>SecUser</CODE> that failed to log in.
   * @param address  the address of the computer that user used to log in.
   * @throws LoggableException  if the entry can't be written to the USERSAUDIT table.
   */
  public void logInvalidPassword( long userId, String address) throws LoggableException {
  	log("LOGIN", "FAILURE", address, userId, userId);
  }

  /**
   * Log that user changed her password.
   *
   * @param userId the id of the <CODE>SecUser</CODE> that changed the password.
   * @exclude
   * @throws LoggableException  if the entry can't be written to the USERSAUDIT table.
   */
  public void logPasswordChange(long userId) throws LoggableException {
  	// Events with no source address store an empty detail string.
  	log("PASSWORD", "CHANGE", "", userId, userId);
  }
  
  /**
   * Log that user was locked out due to an intrusion.
   *
   * @param userId the id of the <CODE>SecUser</CODE> that was locked out.
   * @exclude
   * @throws LoggableException  if the entry can't be written to the USERSAUDIT table.
   */
  public void logIntrusionLockout(long userId) throws LoggableException {
  	log("LOCKOUT", "INTRUSION", "", userId, userId);
  }
  
  /**
   * Log that user logged in with a grace login.
   *
   * @param userId the id of the <CODE>SecUser</CODE> that logged in.
   * @exclude
   * @throws LoggableException  if the entry can't be written to the USERSAUDIT table.
   */
  public void logGraceLogin(long userId) throws LoggableException {
  	log("PASSWORD", "GRACELOGIN", "", userId, userId);
  }
  
  /**
   * Log that user was locked out due to password expiration.
   *
   * @param userId the id of the <CODE>SecUser</CODE> that was locked out.
   * @exclude
   * @throws LoggableException  if the entry can't be written to the USERSAUDIT table.
   */
  public void logExpirationLockout(long userId) throws LoggableException {
    log("LOCKOUT", "EXPIRATION", "", userId, userId);
  }

  /**
   * Inserts a new entry to the user audit log with the specified parameters. 
   *
   * @exclude
   * @param logClass a <CODE>String</CODE> holding the class column value.
   * @param logEvent a <CODE>String</CODE> holding the event column value.
   * @param logDetail a <CODE>String</CODE> holding the detail column value.
   * @param enactor a <CODE>long</CODE> holding the enactor's id.
   * @param subject a <CODE>long</CODE> holding the subject's id.
   * @throws LoggableException if the entry can't be written to the
   * USERSAUDIT table.
   */
  public void log(String logClass, String logEvent, String logDetail,
      long enactor, long subject) throws LoggableException {
    DBconnection conn = null;
    DBcursorEx cursor = null;
    try {
      conn = new DBconnection("AuditLog");
      cursor = conn.getNewCursor("1");
      StringBuffer sql = new StringBuffer();
      int resCount = 0;
      boolean resBool = false;
      // The id comes from conn.getNextID rather than the database. getFailureCount compares these
      // ids to order events.
      long auditlogId = conn.getNextID("USERSAUDIT");

      sql.append("insert into usersaudit (id, userid, class, event, detail, sourceuserid, eventdate) values (");
      sql.append(cursor.format(auditlogId)).append(", ");
      // The parameter order is enactor, subject, but the columns are userid then sourceuserid. The
      // subject goes to userid and the enactor to sourceuserid.
      sql.append(cursor.format(subject)).append(", ");
      sql.append(cursor.format(logClass)).append(", ");
      sql.append(cursor.format(logEvent)).append(", ");
      sql.append(cursor.format(logDetail)).append(", ");
      sql.append(cursor.format(enactor)).append(", ");
      // This is the JDBC escape for the database's current time, so eventdate uses the database
      // clock, not the application server's.
      sql.append("{fn NOW()}");
      sql.append(")");
      resCount = cursor.doSQL(sql.toString());
    } catch (Exception e) {
      LoggableException le = new LoggableException(e);
      le.log();
      throw le;
    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
      if (conn != null) {
        conn.cleanup();
      }
    }
  }
}
