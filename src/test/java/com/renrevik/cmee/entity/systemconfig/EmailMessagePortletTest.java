/*
 * Checks that saving the same new form letter twice through EmailMessagePortlet updates one row
 * instead of adding a second one.
 */
package com.renrevik.cmee.entity.systemconfig;

import static com.renrevik.cmee.CoreDb.first;
import static org.junit.Assert.assertEquals;

import com.renrevik.db.DBconnection;

import org.junit.Test;

/**
 * Form letters saved through their portlet.
 */
public class EmailMessagePortletTest {

    @Test
    public void aNewLetterSavedTwiceIsStoredOnce() throws Exception {
        DBconnection lConn = new DBconnection("EmailMessagePortletTest");
        try {
            // The nanoTime suffix keeps each run's letter apart from those of earlier runs in the
            // shared database.
            String lName = "letter" + System.nanoTime();
            // The letter starts as one that is not yet stored, and its subject is "first".
            EmailMessage lLetter = new EmailMessage(-1, 0, lName, lName, "", "first", "admin@localhost", "text",
                new EmailMessageSubstitution[0]);
            EmailMessagePortlet lPortlet = new EmailMessagePortlet();
            lPortlet.save(lConn, lLetter);
            lLetter.setSubject("second");
            lPortlet.save(lConn, lLetter);
            // One row with the second subject shows that the second save updated the row made by
            // the first.
            assertEquals("1", first(lConn, "select count(*) from formletters where name = ?", lName));
            assertEquals("second", first(lConn, "select subject from formletters where name = ?", lName));
        } finally {
            lConn.cleanup();
        }
    }
}
