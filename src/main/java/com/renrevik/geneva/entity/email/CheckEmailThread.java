package com.renrevik.geneva.entity.email;

import com.renrevik.geneva.util.GenevaResources;
import com.renrevik.log4j.Category;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.search.FlagTerm;

public class CheckEmailThread extends Thread {
	
	static int MINUTE_SECONDS = 60;
	static int HOUR_SECONDS = 60 * MINUTE_SECONDS;
	static long DAY_MILLISECONDS = HOUR_SECONDS * 24 * 1000;
	
	long delayseconds = 0;
  boolean do_updates = true;
  long iterations = 0;
  Date lastCheck = null;
  static Category log = Category.getInstance(CheckEmailThread.class.getName());
  protected Map brokenAccounts = new TreeMap();
  protected Map workingAccounts = new TreeMap();
  protected Map parameters = new TreeMap();
  
  
	public Map getBrokenAccounts() {
		return brokenAccounts;
	}




  public Map getWorkingAccounts() {
		return workingAccounts;
	}




	public long getIteration() {
		return iterations;
	}
  
  
	public Date getLastCheck() {
		return lastCheck;
	}




  public Map getParameters() {
    return parameters;
  }




  public CheckEmailThread() {
    super();
  }


  public void init() {
  }


  @Override
  public void run() {
  	// get configuration
  	try {
  	  parameters.put("email.SMTPServer", GenevaResources.get("email.SMTPServer"));
  	  parameters.put("email.genevaMailAddress", GenevaResources.get("email.genevaMailAddress"));
  	  parameters.put("email.intervalseconds", GenevaResources.get("email.intervalseconds"));
  		
      if (delayseconds == 0) {
        delayseconds = Long.parseLong(GenevaResources.get("email.intervalseconds", "0"));
      }
    } catch (Exception e) {
    	delayseconds = MINUTE_SECONDS;
    }
    while (delayseconds > 0) {
	    iterations++;
      try {
        log.debug("Checking Email");
        
        List accounts = EmailFactory.getInstance().getAccounts();
        for (int i=0; i<accounts.size(); i++) {
          Map accountValues = null;
          try {
            long accountid = 0;
            accountValues = (Map)accounts.get(i);
            try {
              accountid = ((BigDecimal)accountValues.get("ID")).longValue();
            } catch (Exception e) {
              log.error("Invalid email account - " + e.getMessage());
              continue;
            }
            if (!brokenAccounts.containsKey(accountValues.get("ID"))) {
              checkMessageCount((Map)accounts.get(i));
              workingAccounts.put(accountValues.get("ID"), new Date());
            }
          } catch (Exception e) {
            brokenAccounts.put(accountValues.get("ID"), e.getMessage());
            log.warn(e.getMessage());
          }
        }
      } catch (Exception e) {
        log.warn(e.getMessage());
      } finally {
	      lastCheck = new Date();
        try {
          Thread.sleep(delayseconds * 1000);
        } catch (InterruptedException ie) {
          return;
        }
      }
    }
  }

  public void checkMessageCount(Map accountValues) throws Exception {
    String server = (String)accountValues.get("SERVER");
    String user = (String)accountValues.get("USERNAME");
    String pass = (String)accountValues.get("PASSWORD");
    String foldername = "INBOX";
    long accountid = 0;
    Folder folder = null;
    Store store = null;
    try {
      accountid = ((BigDecimal)accountValues.get("ID")).longValue();
    } catch (Exception e) {
      log.warn("Invalid email account - " + e.getMessage());
      return;
    }

    try {
      Properties props = System.getProperties();
      Session session = Session.getDefaultInstance(props, null);
      store = session.getStore("imap");
      store.connect(server, user, pass);
      folder = store.getFolder(foldername);
      if (folder == null || !folder.exists()) {
        System.out.println("Invalid folder");
        return;
      }
      folder.open(folder.READ_WRITE);
      if (folder.getUnreadMessageCount() > 0) {
        Message[] msgs = folder.search(new FlagTerm(new Flags(Flags.Flag.SEEN), false));
        log.debug("Got " + msgs.length + " new messages");

        for (int i=0; i<msgs.length; i++) {
          log.debug("Flags for msg " + i);
          log.debug(" seen = " + msgs[i].isSet(Flags.Flag.SEEN));

          EmailFactory.getInstance().saveMessage(accountid, msgs[i]);

          msgs[i].setFlag(Flags.Flag.SEEN, true);
        }
        folder.expunge();
      } else {
        log.debug(folder.getUnreadMessageCount() + " unread/"+folder.getMessageCount()+" total");
      }

    } catch (Exception ex) {
      log.warn("Error getting mail (" + accountid + ")- " + ex.getMessage());
      log.warn(" USER=" + user);
      log.warn(" SERVER=" + server);
      throw ex;
    } finally {
      try {
        if (folder != null) {
          folder.close(false);
        }
      } catch (Exception e) {
      }
      try {
        if (store != null) {
          store.close();
        }
      } catch (Exception e) {
      }
    }
  }




	public static void usage() {
    System.out.println("Usage: com.renrevik.cmee.servlet.SystemEmailThread [delayseconds] [do_updates(true/false)]");
  }

	public static void main(String[] args){
    CheckEmailThread me = new CheckEmailThread();
    try {
      me.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
