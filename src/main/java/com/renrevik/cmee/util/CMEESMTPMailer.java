/*
 * Adds a single delivery pass and an optional liveness message to QueuedSMTPMailer. mainloop opens
 * its own database connection and reads the SMTP server and format settings. When the senddiag
 * setting is on it calls cmeeDiag, then hands the same connection to the inherited sendMessages,
 * and releases the connection afterwards. main either runs one pass or passes a delay to the
 * inherited setDelay and start.
 */
package com.renrevik.cmee.util;

import com.quanevik.net.smtp.QueuedSMTPMailer;
import com.quanevik.net.smtp.QueuedSMTPMessage;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.settings.SettingsBroker;

import java.util.Calendar;
import java.util.Date;

/**
 * Delivers queued SMTP messages and optionally sends
 * a diagnostic message.
 */
public class CMEESMTPMailer extends QueuedSMTPMailer {
  SettingsBroker settingsBroker = SettingsBroker.getInstance();

  /**
   * Sends out a diagnostic message as one method
   * of confirming that the cmee system is up and running.
   *
   * If no diagnostic messages have been queued in the last
   * 30 days, one is sent out.
   *
   * @param conn  used to query the queue and the users
   *
   */
  public void cmeeDiag(DBconnection conn){
    int diagcount = 0;
    DBcursorEx select = null;
    try {
      select = conn.getNewCursor("QueuedSMTPMailer - diag");

      Calendar objCalendar = Calendar.getInstance();
      objCalendar.setTime(new Date());
      // The window starts 30 days before the current date and time.
      objCalendar.add(Calendar.DATE, -30);
      String sqlstmt = "select count(*) as c from smtpqueue where datequeued > "
                       + select.format(objCalendar.getTime())
                       + " and program = 'diag'";
       // If no row comes back the count stays 0, and a diagnostic is sent.
       boolean rc = select.selectOne(sqlstmt);
       if(rc){
         diagcount = select.getInt("c");
       }
       if(diagcount == 0){
         int usercount = -1;
         // Active, unapproved and password-locked users all count toward the reported total.
         int[] activeStates = {ISecUser.STATUS_ACTIVE, ISecUser.STATUS_UNAPPROVED, ISecUser.STATUS_PASSWORD_LOCKED_OUT};
         CMEESecUser[] users =
           CMEESecUserFactory.getInstance().getAllUsers(conn, activeStates);
         usercount = users.length;

         QueuedSMTPMessage msg = new QueuedSMTPMessage();
         msg.init(conn);
         msg.addRecipient("diag-inbox@support.example");
         msg.setProgram("diag");
         // The subject carries the configured company name, so messages from different servers can
         // be told apart.
         msg.setSubject("diag: " + settingsBroker.getStringSetting("cmee.server.companyname"));
         msg.setMessage("");
         msg.appendMessageCR("database connectivity confirmed");
         msg.appendMessageCR("active users: " + usercount);
         msg.setSender(settingsBroker.getStringSetting("cmee.registrar.email"));
         msg.send();
         // Cleanup runs only after a successful send; an exception skips it and falls through to
         // the catch.
         msg.cleanup();
       }
    } catch (Exception e) {
      // Errors are printed, not rethrown, so mainloop still goes on to deliver the queue.
      e.printStackTrace();
    }
    finally{
      if(select != null){
        select.cleanup();
      }
    }
  }

  /**
   * Runs one delivery pass, sending the diagnostic
   * message first if that is enabled.
   */
  public void mainloop(){
    com.renrevik.db.DBconnection conn = null;
    try{
      // The class name labels the connection, and the finally block releases it.
      conn = new com.renrevik.db.DBconnection(this.getClass().getName());
      int count = 0;
      DebugLog.getInstance().log("Starting delivery run... ");
      System.out.flush();
      boolean sendHtml = false;
      String server = SettingsBroker.getInstance().getStringSetting("cmee.server.smtp");
      DebugLog.getInstance().log("server='" + server + "' ");
      System.out.flush();
      sendHtml = SettingsBroker.getInstance().getBooleanSetting("cmee.server.smtp.send.format-html");
      DebugLog.getInstance().log("send html='" + sendHtml + "' ");
      System.out.flush();
      boolean replyToRequired = settingsBroker.getBooleanSetting("cmee.server.smtp.send.replyto-required");
      if(SettingsBroker.getInstance().getBooleanSetting("cmee.server.smtp.senddiag")){
        this.cmeeDiag(conn);
      }
      // The diagnostic runs before this call, so a message it queues can go out in this same run.
      count = sendMessages(conn, server, replyToRequired, sendHtml);
      DebugLog.getInstance().log(count + " sent.");

    }catch(Exception e){
      e.printStackTrace();
    }finally{
      if(conn != null){
        conn.cleanup();
      }
    }
  }


  public static void usage(){
    System.out.println("Usage: " + com.renrevik.cmee.util.CMEESMTPMailer.class.getName() + " [delay]");
  }

  public static void main(String[] args){
    // Defaults to 60 when no argument is given or the argument is not a number.
    int delay = 60;

    if(args.length > 0){
      try{
        delay = Integer.parseInt(args[0]);
      }catch(Exception e){
        // ignore
      }
    }

    CMEESMTPMailer qsm = new CMEESMTPMailer();
    // Zero or a negative delay runs one pass in this thread and returns.
    if(delay > 0){
      qsm.setDelay(delay);
      qsm.start();
    }else{
      qsm.mainloop();
    }


  }

}
