/*
 * Stores and reads email data through the database: a single shared instance lists email accounts,
 * saves a javax.mail Message as one genemailmessages row plus its text content, reads one message
 * back with that content, and lists the messages of one account. Each method that touches the
 * database opens its own DBconnection and cursor and releases both in finally, so no connection
 * state is shared between calls. The read methods print the failing SQL and return whatever they
 * have gathered so far, while saveMessage rethrows.
 */
package com.renrevik.geneva.entity.email;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.db.Record;
import com.renrevik.geneva.util.GenevaResources;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;

public class EmailFactory {
  
  /**
   * Created once when the class loads and handed out by getInstance.
   */
  protected static EmailFactory instance = new EmailFactory();

  protected EmailFactory() {
    super();
  }

  
  public static EmailFactory getInstance() {
    return instance;
  }
  
  public List getAccounts() {
    DBconnection conn = null;
    DBcursorEx cursor = null;
    String sql = null;
    boolean rc = false;
    List accounts = new ArrayList();
    try {
      // Connects as the owner named by the "db.owner" resource, falling back to "geneva" when it
      // is not set.
      conn = new DBconnection(getClass().getName(), GenevaResources.get("db.owner","geneva"));
      cursor = conn.getNewCursor("EmailFactory.getAccounts()");
      Record record = conn.getTabledef("genemailaccounts").getNewRecord();
      sql = record.getSelectStatement();
      // Only rows whose activestatus is 0 are returned; each row's field map becomes one entry of
      // the list.
      rc = cursor.doSelect(sql + " where activestatus=0");
      while (rc && cursor.fetch()) {
        Map values = null;
        values = cursor.getFields();
        accounts.add(values);
      }
    } catch (Exception e) {
      // On failure the SQL text is printed and the accounts fetched so far are returned instead of
      // throwing.
      System.out.println(sql);
      e.printStackTrace();
      return accounts;
    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
      if (conn != null) {
        conn.cleanup();
      }
    }
    return accounts;
  }

  public void saveMessage(long accountid, Message msg) throws Exception {
    DBconnection conn = null;
    DBcursorEx cursor = null;
    String sql = null;
    try {
      conn = new DBconnection(getClass().getName(), GenevaResources.get("db.owner","geneva"));
      cursor = conn.getNewCursor("CheckEmailThread.saveMessage(Message)");
      Record rec = conn.getTabledef("genemailmessages").getNewRecord();
      // The ID is drawn before the insert so that the same value can key the content blob saved
      // afterwards.
      rec.setValue("ID", new BigDecimal(conn.getNextID("genemailmessages")));
      rec.setValue("EMAILACCOUNTID", new BigDecimal(accountid));

      // Addresses are joined with ";" and no trailing separator, so two recipients become "a;b". A
      // null array leaves the column unset.
      Address[] recipients = msg.getRecipients(Message.RecipientType.TO);
  		if (recipients != null) {
        String toaddr = "";
        for (int i=0; i< recipients.length; i++) {
          toaddr += recipients[i].toString();
          if (i < recipients.length-1) {
            toaddr += ";";
          }
        }

        rec.setValue("TOADDR", toaddr);
      }
      recipients = msg.getRecipients(Message.RecipientType.CC);
      if (recipients != null) {
        String ccaddr = "";
        for (int i=0; i< recipients.length; i++) {
          ccaddr += recipients[i].toString();
          if (i < recipients.length-1) {
            ccaddr += ";";
          }
        }
        rec.setValue("CCADDR", ccaddr);
      }
      recipients = msg.getRecipients(Message.RecipientType.BCC);
      if (recipients != null) {
        String bccaddr = "";
        for (int i=0; i< recipients.length; i++) {
          bccaddr += recipients[i].toString();
          if (i < recipients.length-1) {
            bccaddr += ";";
          }
        }
        rec.setValue("BCCADDR", bccaddr);
      }

      recipients = msg.getFrom();
      if (recipients != null) {
        String fromaddr = "";
        for (int i=0; i< recipients.length; i++) {
          fromaddr += recipients[i].toString();
          if (i < recipients.length-1) {
            fromaddr += ";";
          }
        }
        rec.setValue("FROMADDR", fromaddr);
      }
      rec.setValue("SUBJECT", msg.getSubject());
      rec.setValue("SENTDATE", msg.getSentDate());
      rec.setValue("RECEIVEDDATE", msg.getReceivedDate());

      recipients = msg.getReplyTo();
      if (recipients != null) {
        String replytoaddr = "";
        for (int i=0; i< recipients.length; i++) {
          // Appending the Address itself calls its toString, which gives the same text as the
          // other address loops.
          replytoaddr += recipients[i];
          if (i < recipients.length-1) {
            replytoaddr += ";";
          }
        }
        rec.setValue("REPLYTOADDR", replytoaddr);
      }

      sql = rec.getInsertStatement(cursor);
      // Exactly one row must be inserted; any other count throws before the content blob is
      // written.
      if (cursor.doSQL(sql) != 1) {
        throw new SQLException("Could not insert the message");
      }
      // The content is stored in EMAILCONTENT under the message ID read back from the record, as
      // text built by contentText.
      conn.getNativeConnection().saveBlob("EMAILCONTENT", 
        "EMAILMESSAGEID", 
        ((BigDecimal)rec.getValue("ID")).longValue(), 
        "CONTENT", 
        contentText(msg.getContent()));
    } catch (Exception e) {
      System.out.println(sql);
      e.printStackTrace();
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
   * Recurses through nested Multiparts and concatenates only parts whose content is a String or
   * another Multipart, so parts with any other content type are dropped. Content that is not
   * multipart is returned through toString.
   */
  private static String contentText(Object content) throws Exception {
    if (content instanceof Multipart) {
      Multipart mp = (Multipart) content;
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < mp.getCount(); i++) {
        Object part = mp.getBodyPart(i).getContent();
        if (part instanceof String || part instanceof Multipart) {
          sb.append(contentText(part));
        }
      }
      return sb.toString();
    }
    return content.toString();
  }

  public Map getMessageMap(long id) {
    DBconnection conn = null;
    DBcursorEx cursor = null;
    String sql = null;
    boolean rc = false;
    Map values = null;
    try {
      conn = new DBconnection(getClass().getName(), GenevaResources.get("db.owner","geneva"));
      cursor = conn.getNewCursor("CheckEmailThread.saveMessage(Message)");
      Record record = conn.getTabledef("genemailmessages").getNewRecord();
      sql = record.getSelectStatement();
      rc = cursor.doSelect(sql + " where id=" + cursor.format(id));
      // values stays null when no message row matches, and the method then returns null.
      if (rc && cursor.fetch()) {
        values = cursor.getFields();
      }

      // The body is fetched separately from emailcontent and added to the row's map under the key
      // "CONTENT".
      sql = "select content from emailcontent where emailmessageid=" + cursor.format(id);
      if (cursor.selectOne(sql)) {
        values.put("CONTENT", cursor.getLongString("content"));
      }
    } catch (Exception e) {
      System.out.println(sql);
      e.printStackTrace();
      return values;
    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
      if (conn != null) {
        conn.cleanup();
      }
    }
    return values;
  }


  public List getMessages(long emailaccountid, int count, String sortfield, boolean ascending) {
    DBconnection conn = null;
    DBcursorEx cursor = null;
    String sql = null;
    boolean rc = false;
    List messages = new ArrayList();
    int nummsgs = 0;
    // sortfield goes into the SQL text as is, so only plain column lists are accepted
    if (sortfield == null || !sortfield.matches("[\\w., ]+")) {
      return messages;
    }
    try {
      conn = new DBconnection(getClass().getName(), GenevaResources.get("db.owner","geneva"));
      cursor = conn.getNewCursor("CheckEmailThread.saveMessage(Message)");
      Record record = conn.getTabledef("genemailmessages").getNewRecord();
      sql = record.getSelectStatement();
      sql += " where emailaccountid=" + cursor.format(emailaccountid);
      sql += " order by " + sortfield;
      // ASC or DESC follows the whole list, so in SQL it applies only to the last column named in
      // sortfield.
      sql += " " + (ascending ? "ASC" : "DESC");
      rc = cursor.doSelect(sql);
      while (rc && cursor.fetch()) {
        // The counter is raised before the test, so with count 3 the fourth fetch makes it 4 and
        // stops the loop, which leaves at most count messages. A count of zero or less yields an
        // empty list.
        if (++nummsgs > count) {
          break;
        }
        Map values = cursor.getFields();
        messages.add(values);
      }
    } catch (Exception e) {
      System.out.println(sql);
      e.printStackTrace();
      return messages;
    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
      if (conn != null) {
        conn.cleanup();
      }
    }
    return messages;
  }
}
