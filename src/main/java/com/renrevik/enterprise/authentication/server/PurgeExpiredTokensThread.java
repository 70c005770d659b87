/*
 * Runs an endless background loop that asks the token manager singleton to delete expired tokens,
 * logs the returned message with a timestamp, then sleeps for the set delay. A failed purge is
 * printed and logged but does not stop the loop; only an interrupt during sleep ends the thread,
 * after restoring the interrupt flag.
 */
package com.renrevik.enterprise.authentication.server;

import com.renrevik.exception.LoggableException;
import com.renrevik.log4j.Category;

import java.text.DateFormat;
import java.util.Date;

public class PurgeExpiredTokensThread extends Thread {

	public final static long DAY_SECONDS = 60*60*24;
	public final static long SECOND_MILLISECONDS = 1000;
	private long delayseconds = 0;
	static Category log = Category.getInstance(PurgeExpiredTokensThread.class.getName()); 
	public PurgeExpiredTokensThread() {
	}
	public void setDelay(long seconds) {
		delayseconds = seconds;
	}
	public void run() {
		String message = "";
		while (true) {
			message = "";
			try {
				try {
					AuthTokenManager atManager = AuthTokenManager.getInstance();
					message = atManager.deleteExpired();
				} catch (java.lang.Exception e) {
					e.printStackTrace();
					LoggableException le = new LoggableException("Encountered a fatal exception.", e);
					le.log();
				}
			} finally {
				// A delay of zero or less, including the default, becomes one day (86400 seconds),
				// and the field itself is overwritten with it.
				if (delayseconds <= 0)
					delayseconds = DAY_SECONDS;
				message = "PurgeExpiredTokensThread - "+message+" at "+DateFormat.getInstance().format(new Date())+"; Next (seconds): "+delayseconds;
				log.info(message);
				try {
					Thread.sleep(delayseconds * SECOND_MILLISECONDS);
				} catch (InterruptedException ie)  {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
}
