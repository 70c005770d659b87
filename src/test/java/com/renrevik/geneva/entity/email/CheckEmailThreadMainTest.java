/*
 * Starts GreenMail with IMAP on a dynamic port and delivers one message to a user. It points the
 * default JavaMail session's IMAP port at GreenMail and inserts an account row with activestatus
 * 0. CheckEmailThread.main is then run as from the command line, and genemailmessages is polled
 * until the subject appears. Cleanup happens in finally. The checker's non-daemon threads are
 * stopped and the account's status is set to 1. The session port property is removed and GreenMail
 * is stopped.
 */
package com.renrevik.geneva.entity.email;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.renrevik.db.DBconnection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * The mail checker's main, as run from the command line, polls the IMAP accounts of
 * genemailaccounts (GreenMail on loopback) and stores their unread messages.
 */
public class CheckEmailThreadMainTest {

    @Test
    public void mainStoresTheUnreadMessagesOfAnAccount() throws Exception {
        // A dynamic port keeps this server from clashing with any fixed IMAP port.
        GreenMail lServer = new GreenMail(ServerSetupTest.IMAP.dynamicPort());
        lServer.start();
        MimeMessage lMail = new MimeMessage((Session) null);
        lMail.setFrom(new InternetAddress("sender@example.com"));
        lMail.setRecipient(Message.RecipientType.TO, new InternetAddress("inbox@example.com"));
        lMail.setSubject("Polled by the checker's main");
        lMail.setText("text");
        // setUser creates the mailbox with its login and password; the message goes to the
        // recipient address given there.
        lServer.setUser("inbox@example.com", "mainchecker", "secret").deliver(lMail);
        // the checker connects to an account's server on the IMAP port of the default mail session
        Properties lMailProps = Session.getDefaultInstance(System.getProperties(), null).getProperties();
        lMailProps.setProperty("mail.imap.port", String.valueOf(lServer.getImap().getPort()));
        DBconnection lConn = new DBconnection("CheckEmailThreadMainTest");
        // Plain JDBC on the native connection runs the insert and the polling query.
        Connection lJdbc = lConn.getNativeConnection().getConnection();
        try {
            lJdbc.createStatement().executeUpdate("insert into genemailaccounts (id, server, username, password, activestatus)"
                + " values (990301, '127.0.0.1', 'mainchecker', 'secret', 0)");
            // main returns before the message is necessarily stored, so the result is polled
            // below.
            CheckEmailThread.main(new String[0]);
            String lSubject = null;
            // Up to 100 polls of 100 ms, about ten seconds.
            for (int i = 0; i < 100 && lSubject == null; i++) {
                Thread.sleep(100);
                ResultSet lRs = lJdbc.createStatement().executeQuery("select subject from genemailmessages where emailaccountid=990301");
                lSubject = lRs.next() ? lRs.getString(1) : null;
            }
            assertEquals("Polled by the checker's main", lSubject);
        } finally {
            // main's checker threads are found by type among all live threads; non-daemon threads
            // would keep the JVM running after the tests.
            for (Thread lThread : Thread.getAllStackTraces().keySet())
                if (lThread instanceof CheckEmailThread && !lThread.isDaemon()) {
                    ((CheckEmailThread) lThread).delayseconds = 0;
                    lThread.interrupt();
                }
            // Sets the 0 inserted above to 1.
            lJdbc.createStatement().executeUpdate("update genemailaccounts set activestatus=1 where id=990301");
            lConn.cleanup();
            // Removing the port restores the default session for later tests.
            lMailProps.remove("mail.imap.port");
            lServer.stop();
        }
    }
}
