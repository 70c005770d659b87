/*
 * Starts an in-process GreenMail SMTP server on a free port, points the cmee.server.smtp setting
 * at it, queues one message through QueuedSMTPMessage, then runs one mailer pass and sorts the
 * received mails by subject. The finally block releases the connection, restores the saved setting
 * and stops the server.
 */
package com.renrevik.cmee.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.quanevik.net.smtp.QueuedSMTPMessage;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;

import java.sql.ResultSet;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * One delivery pass of the mailer's main sends the queued mail through the SMTP server of the
 * settings (GreenMail on loopback), with the monthly diagnostic mail when none went out lately.
 */
public class CMEESMTPMailerTest {

    @Test
    public void mainDrainsTheQueueAndSendsTheDiagnostic() throws Exception {
        GreenMail lServer = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        lServer.start();
        SettingsBroker lSettings = SettingsBroker.getInstance();
        String lSmtp = lSettings.getStringSetting("cmee.server.smtp");
        // The setting takes host and port joined by a colon; the old value is saved just before so
        // it can be put back.
        lSettings.setSettingValue("cmee.server.smtp", "127.0.0.1:" + lServer.getSmtp().getPort());
        DBconnection lConn = new DBconnection("CMEESMTPMailerTest");
        try {
            // With every diag row removed, the mailer finds no recent diagnostic mail and so sends
            // one in this pass.
            lConn.getNativeConnection().getConnection().createStatement().executeUpdate("delete from smtpqueue where program='diag'");
            QueuedSMTPMessage lMsg = new QueuedSMTPMessage();
            lMsg.init(lConn);
            lMsg.addRecipient("reader@example.com");
            lMsg.setSender("registrar@localhost");
            lMsg.setProgram("CMEESMTPMailerTest");
            lMsg.setSubject("Queued for the mailer");
            lMsg.setMessage("body");
            // The message is queued under its program name, which the datesent query below uses to
            // find its row again.
            assertTrue(lMsg.send());

            CMEESMTPMailer.main(new String[] {"0"});

            MimeMessage lQueued = null, lDiag = null;
            for (MimeMessage lMail : lServer.getReceivedMessages()) {
                if (lMail.getSubject().equals("Queued for the mailer"))
                    lQueued = lMail;
                else if (lMail.getSubject().startsWith("diag:"))
                    lDiag = lMail;
            }
            assertEquals("reader@example.com", lQueued.getAllRecipients()[0].toString());
            assertEquals("diag-inbox@support.example", lDiag.getAllRecipients()[0].toString());
            // A non-null datesent on the queued row shows the mailer recorded its delivery.
            ResultSet lRs = lConn.getNativeConnection().getConnection().createStatement()
                .executeQuery("select datesent from smtpqueue where program='CMEESMTPMailerTest'");
            assertTrue(lRs.next());
            assertNotNull(lRs.getTimestamp(1));
        } finally {
            lConn.cleanup();
            lSettings.setSettingValue("cmee.server.smtp", lSmtp);
            lServer.stop();
        }
    }
}
