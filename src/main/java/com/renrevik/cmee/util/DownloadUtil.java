package com.renrevik.cmee.util;

import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.cmee.entity.systemconfig.RepositoryHost;
import com.renrevik.cmee.entity.systemconfig.RepositoryType;
import com.renrevik.cmee.factory.RepositoryFactory;
import com.renrevik.cmee.util.scm.GenericParser;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DownloadUtil {

  /**
   * Gets a parser for a given repositoryhost
   */
  public static GenericParser getParser(DBconnection pConn, String hostName){
    RepositoryFactory repositoryFactory = RepositoryFactory.getInstance();
    RepositoryHost repositoryHost = repositoryFactory.getRepositoryHost(pConn, hostName);
    // These lookups run outside the handler below, so their exceptions reach the caller.
    RepositoryType repositoryType = repositoryFactory.getRepositoryType(pConn, repositoryHost.getType());
    GenericParser parser = null;
    try{
      // Failure to load, instantiate or initialise the parser class is logged, and null is
      // returned.
      parser = (GenericParser)Class.forName(repositoryType.getParserClass()).newInstance();
      parser.init(repositoryHost.getName(),
                  repositoryHost.getHostname(),
                  repositoryHost.getPath(),
                  repositoryHost.getUsername(),
                  repositoryHost.getPassword(),
                  SettingsBroker.getInstance().getStringSetting("cmee.server.paths.servlet", ""));
      parser.setUseProxy(true);
    }catch(Exception e){
      DebugLog.getInstance().printStackTrace(e);
    }
    return parser;
  }

  /**
   * Parses a requested path to use with the parser
   * WITHOUT authentication
   */
  public static String getDownloadPath(DBconnection pConn, String requestedPath){
    return getDownloadPath( pConn, requestedPath, null );
  }

  /**
   * Parses a requested path to use with the parser
   * WITH authentication
   */
  public static String getDownloadPath(DBconnection pConn, String requestedPath, String pAuthToken ){
    String downloadPath = "";
    if(requestedPath.toLowerCase().startsWith(FileInfo.PROTOCOL)){
      // Strips the first six characters as the protocol prefix. The rest is split at the first
      // '/', e.g. "host/a/b.txt" gives host "host" and path "a/b.txt". A remainder with no '/'
      // makes substring throw.
      String temp = requestedPath.substring(6);
      String host = temp.substring(0, temp.indexOf('/'));
      String path = temp.substring(temp.indexOf('/') + 1);
      GenericParser parser = getParser(pConn, host);
      RepositoryHost lRepositoryHost = null;
      lRepositoryHost = RepositoryFactory.getInstance().getRepositoryHost( pConn, host );

      // The base path is joined to the path as-is, with no separator added between them.
      if(( lRepositoryHost.getDownloadBasePath() != null )
                         && ( lRepositoryHost.getDownloadBasePath().length() > 0 )) {
            // Use the downloadbasepath and the path provided
            downloadPath = lRepositoryHost.getDownloadBasePath() + path;
      } else if (parser != null) {
          // Get the path using generic parser
          downloadPath = parser.getURL(path);
      }

      if(( lRepositoryHost.getChildTypeURI() != null )
                    && ( lRepositoryHost.getChildTypeURI().length() > 0 )){
        // Append the child type URI to the end of the URL
        if( downloadPath.indexOf("?") >= 0 ) {
            downloadPath += "&";
        } else {
            downloadPath += "?";
        }
        downloadPath += lRepositoryHost.getChildTypeURI();
      }
    } else {
      // Non-repository paths pass through unchanged but can still receive the token below.
      downloadPath = requestedPath;
    }

    //Append authentication token if given AND this url starts with the servlet path
    if((pAuthToken != null)
        && downloadPath.startsWith(SettingsBroker.getInstance().getStringSetting( "cmee.server.paths.servlet"))) {
         if( downloadPath.indexOf("?") >= 0 ) {
            downloadPath += "&";
         } else {
            downloadPath += "?";
         }
        try{
        downloadPath += "framework.authtoken=" + URLEncoder.encode( pAuthToken, "UTF-8" );
        }catch( UnsupportedEncodingException usee ) {
            //we should never recieve this exception, but if we do, the auth token param just won't be added
        }

    }
    return downloadPath;
  }
}
