package com.renrevik.geneva.authorize;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.util.GenevaResources;

/**
 * Password management class for Geneva
 */
public class PasswordManager {
    public static final int USERNAME = 0;
    public static final int PASSWORD = 1;

    /**
     * Looks up a username and password by their email address
     * @param email - The email address to find
     * @return String[] - The array of [username, password] strings
     * @throws Exception - If anything goes wrong
     */
    public String[] lookupByEmail(String email) throws Exception {
        DBconnection conn = null;
        DBcursorEx cursor = null;
        boolean result = false;
        long personid = 0;
        String cert = null;
        String username = null;
        String password = null;
        String uidpwd[] = {"", ""};

        if (email == null) return null;

        try {

            // Open the connection and cursor
            conn = new DBconnection(this.getClass().getName(),
                    GenevaResources.get("db.owner", "geneva"));
            cursor = conn.getNewCursor("PasswordLookup.exists");

            // Get the person id from the email address
            result = cursor.selectOne(
                    "SELECT " +
                            "id " +
                            "FROM " +
                            GenevaResources.get("email.table", "people") +
                            " WHERE {fn LCASE(email)}=" +
                            cursor.format(email.toLowerCase()));

            // If we got a row back, then
            // grab the entity ID from the record.
            if (result) personid = cursor.getLong("id");

            // If we couldn't get the ID, then the lookup
            // cannot go on.
            if (personid == 0) {
                throw new Exception("Email address not found");
            }

            // Get the certificate from users with the person id
            result = cursor.selectOne(
                    "select certificate from users where entityid=" +
                            cursor.format(personid));

            // Get the certificate if we got a result, otherwise
            // leave it null
            if (result)
                cert = cursor.getString("certificate");

            // Get the alias and password for the certificate
            result = cursor.selectOne(
                    "select username, password from secusers where certificate=" +
                            cursor.format(cert));

            // Get the alias and password if we got them
            if (result) {
                username = cursor.getString("username");
                password = cursor.getString("password");
            }

            // Place the password data in a String array
            uidpwd[USERNAME] = username;
            uidpwd[PASSWORD] = password;

        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
            if (conn != null) {
                conn.cleanup();
            }
        }

        return uidpwd;
    }

    /**
     * Matches a password to a user
     * @param user - A GenevaUser object
     * @param password - the password to match
     * @return boolean - true if the password matches, false otherwise
     * @throws Exception - If anything goes wrong
     */
    public boolean matchPassword(GenevaUser user, String password) throws Exception {
        DBconnection conn = null;
        DBcursorEx cursor = null;
        boolean result = false;
        String cert = null;
        String sql = null;

        if (user == null) throw new Exception("Invalid user (null)");

        try {
            // Open the connection and cursor
            conn = new DBconnection(this.getClass().getName(),
                    GenevaResources.get("db.owner", "geneva"));
            cursor = conn.getNewCursor("PasswordManager.matchPassword");

            // Get the certificate for the user
            result = cursor.selectOne("select certificate from users where id=" +
                    cursor.format(user.getID()));

            if (result) {
                cert = cursor.getString("certificate");
            } else {
                throw new Exception("Invalid certificate for user with id " +
                        user.getID());
            }

            // Check and see if the user's password matches the given one
            sql = "select id from secusers where certificate=" +
                    cursor.format(cert) +
                    " and password=" +
                    cursor.format(password);

            // Return the results of the select
            return cursor.selectOne(sql);

        } catch (Exception e) {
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
     * Changes a password for the given user/password
     * @param user - The existing user account
     * @param newPassword - The new password to change to
     * @throws Exception - If anything goes wrong
     */
    public void changePassword(GenevaUser user, String newPassword) throws Exception {
        DBconnection conn = null;
        DBcursorEx cursor = null;
        boolean result = false;
        String cert = null;
        String sql = null;

        if (user == null) throw new Exception("Invalid user (null)");

        try {
            // Open the connection and cursor
            conn = new DBconnection(this.getClass().getName(),
                    GenevaResources.get("db.owner", "geneva"));
            cursor = conn.getNewCursor("PasswordManager.changePassword");

            // Get the certificate for the user
            result = cursor.selectOne("select certificate from users where id=" +
                    cursor.format(user.getID()));

            if (result) {
                cert = cursor.getString("certificate");
            } else {
                throw new Exception("Invalid certificate for user with id " +
                        user.getID());
            }

            // Change the user's password
            sql = "update secusers set password=" +
                    cursor.format(newPassword) +
                    " where certificate=" +
                    cursor.format(cert);

            // Update the user's password
            if (cursor.doSQL(sql) < 1) {
                throw new Exception("No password changed for user with id " +
                        user.getID());
            }

        } catch (Exception e) {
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
}
