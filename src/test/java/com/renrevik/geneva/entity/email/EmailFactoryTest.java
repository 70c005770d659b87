/*
 * Builds a MIME message whose only text lies inside a multipart body and saves it through
 * EmailFactory under a freshly drawn account id. It then looks up the newest stored message for
 * that account and checks that the map read back carries the text in its CONTENT entry.
 */
package com.renrevik.geneva.entity.email;

import static org.junit.Assert.assertTrue;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.util.Map;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;

/**
 * A saved message keeps its body in emailcontent.
 */
public class EmailFactoryTest
{
	@Test
	public void theTextOfAMultipartMessageIsStored() throws Exception
	{
		DBconnection lConn = new DBconnection("EmailFactoryTest");
		try {
			// A new id from the GENEMAILACCOUNTS sequence, so the max(id) lookup below finds the
			// message saved here rather than one stored earlier under another account.
			long lAccount = lConn.getNextID("GENEMAILACCOUNTS");
			MimeMessage lMessage = new MimeMessage(Session.getInstance(new Properties()));
			lMessage.setSubject("multipart");
			MimeBodyPart lText = new MimeBodyPart();
			lText.setText("hello in parts");
			MimeMultipart lParts = new MimeMultipart();
			lParts.addBodyPart(lText);
			lMessage.setContent(lParts);
			// Updates the message headers from the multipart content before the factory reads it.
			lMessage.saveChanges();
			EmailFactory.getInstance().saveMessage(lAccount, lMessage);

			DBcursorEx lCursor = lConn.getNewCursor();
			assertTrue(lCursor.selectOne("select max(id) from genemailmessages where emailaccountid = " + lAccount));
			Map lStored = EmailFactory.getInstance().getMessageMap(lCursor.getLong(1));
			lCursor.cleanup();
			// The stored content doubles as the failure message, so a failing run shows what was
			// actually kept.
			assertTrue((String) lStored.get("CONTENT"), ((String) lStored.get("CONTENT")).contains("hello in parts"));
		} finally {
			lConn.cleanup();
		}
	}
}
