/*
 * Extracts the asset or file id embedded in a dotted role context name.
 */
package com.renrevik.cmee.rbac;

import java.util.StringTokenizer;

public class RoleContextName{

  /**
   * Splits on dots and returns the rest of the first token that starts with "assets=", compared
   * case-insensitively; e.g. "x.Assets=42.file=7" gives "42". Returns "" when no token matches.
   */
  public static String getAssetIDFromName(String pRoleContextName){
    StringTokenizer lTokens=new StringTokenizer(pRoleContextName, ".");
    String lTok=null;
    String lKey="assets=";

    while (lTokens.hasMoreTokens()){
      lTok=lTokens.nextToken();
      if (lTok.toLowerCase().startsWith(lKey)){
        return lTok.substring(lKey.length());
      }
    }
    return "";
  }

  /**
   * The same scan with the key "file="; "x.FILE=9" gives "9", and the text after the key keeps its
   * case.
   */
  public static String getFileIDFromName(String pRoleContextName){
    StringTokenizer lTokens=new StringTokenizer(pRoleContextName, ".");
    String lTok=null;
    String lKey="file=";

    while (lTokens.hasMoreTokens()){
      lTok=lTokens.nextToken();
      if (lTok.toLowerCase().startsWith(lKey)){
        return lTok.substring(lKey.length());
      }
    }
    return "";
  }
}
