package com.renrevik.geneva.cache.cluster.registration;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.cache.cluster.ServerInfo;
import com.renrevik.log4j.Category;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class is used to register a local instance of the cache with a DB as part of the cluster.<br>
 * Peer servers that are also using caching will be able to find and connect to this server through this registration.
 *
 */

public class DBRegistration implements IRegistration {
    Category log = Category.getInstance(DBRegistration.class);

    //Returns every server registered in the clusterinfo table.
    //Also reads the DB's 'now' and stores the difference between the DB clock and the local clock.
    public List getRegisteredServers(long pTimeout) {
        DBconnection conn = null;
        DBcursorEx cursor = null;
        String sql = null;
        List lPeerList = new ArrayList();
        try {
            conn = new DBconnection("cache.DBRegistration");
            cursor = conn.getNewCursor();

            sql = "select id, alias, serverip, servername, cachesyncurl, lastactivedate, firstactivedate, {fn now()} as currentdate from clusterinfo";
            boolean rc = cursor.doSelect(sql);
            while (rc && cursor.fetch()) {
                ServerInfo info = new ServerInfo();
                info.setID(cursor.getLong("id"));
                info.setAlias(cursor.getString("alias"));
                info.setServerIP(cursor.getString("serverip"));
                info.setServerName(cursor.getString("servername"));
                info.setCacheSyncURL(cursor.getString("cachesyncurl"));

                info.setLastActive(cursor.getDate("lastactivedate"));
                info.setFirstActive(cursor.getDate("firstactivedate"));
                lPeerList.add(info);
            }
            sql = "select id, {fn now()} as currentdate from clusterinfo";
            //we are not interested in all of this data, we just want the current date
            if (cursor.selectOne(sql)) {
                //record how far the DB clock is ahead of the local clock
                RegistrationFactory.getInstance().setTimeDiff(cursor.getDate("currentdate").getTime() - new Date().getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.cleanup();
            if (conn != null) conn.cleanup();
        }
        return lPeerList;
    }

    public boolean updateRegistration(ServerInfo pInfo, boolean pNewRegistration) {

        boolean regOk = true;
        DBconnection conn = null;
        DBcursorEx cursor = null;
        String sql = null;
        long lServerID = 0;

        try {
            conn = new DBconnection("ServletComm");
            cursor = conn.getNewCursor();
            //see if server is already registered
            sql = "select id from clusterinfo where cachesyncurl = " + cursor.format(pInfo.getCacheSyncURL());

            if (cursor.selectOne(sql)) {
                lServerID = cursor.getLong("id");
                //off to the update
                sql = "update clusterinfo set lastactivedate = {fn now()} ";

                sql += ", alias=" + cursor.format(pInfo.getAlias());
                sql += ", serverip=" + cursor.format(pInfo.getServerIP());
                sql += ", servername=" + cursor.format(pInfo.getServerName());
                sql += ", cachesyncurl=" + cursor.format(pInfo.getCacheSyncURL());

                if (pNewRegistration) {
                    sql += ", firstactivedate = {fn now()} ";
                }

                sql += " where cachesyncurl=" + cursor.format(pInfo.getCacheSyncURL());
            } else {
                lServerID = conn.getNextID("CLUSTERINFO");
                sql = "insert into clusterinfo (id, alias, serverip, servername, cachesyncurl, firstactivedate, lastactivedate) values (";
                sql += (cursor.format(lServerID) + ", ");
                sql += (cursor.format(pInfo.getAlias()) + ", ");
                sql += (cursor.format(pInfo.getServerIP()) + ", ");
                sql += (cursor.format(pInfo.getServerName()) + ", ");
                sql += (cursor.format(pInfo.getCacheSyncURL()) + ", ");
                sql += "{fn now()}, ";
                sql += "{fn now()} ";
                sql += ")";
            }
            cursor.doSQL(sql);
            log.debug(pInfo.getServerName() + "[" + pInfo.getServerIP() + "] registered as a server");
        } catch (Exception e) {
            e.printStackTrace();
            regOk = false;
        } finally {
            if (cursor != null) cursor.cleanup();
            if (conn != null) conn.cleanup();
        }
        return regOk;
    }

    public boolean removeRegistration(String pUrl) {
        boolean regOk = true;
        DBconnection conn = null;
        DBcursorEx cursor = null;
        String sql = null;
        try {
            conn = new DBconnection("ServletComm");
            cursor = conn.getNewCursor();
            sql = "delete from clusterinfo where cachesyncurl=" + cursor.format(pUrl);
            cursor.doSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            regOk = false;
        } finally {
            if (cursor != null) cursor.cleanup();
            if (conn != null) conn.cleanup();
        }
        return regOk;
    }
}
