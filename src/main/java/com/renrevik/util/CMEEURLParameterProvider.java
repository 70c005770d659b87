/*
 * Exposes the query parameters of a URL through IParameterProvider. Each constructor parses the
 * URL once into an internal ParameterProviderImpl, and every interface method delegates to it.
 */
package com.renrevik.util;

import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.util.url.CMEEURL;

import java.util.Iterator;

public class CMEEURLParameterProvider implements IParameterProvider {

    ParameterProviderImpl mPP = new ParameterProviderImpl();


    /**
     * Constructor
     * @param cmeeurl The url object which should be parsed
     */
    public CMEEURLParameterProvider(CMEEURL cmeeurl) {
        parse(cmeeurl.getURL());
    }

    public CMEEURLParameterProvider(String url) {
        parse(url);
    }

    private void parse(String url) {
        // Only the piece after the first "?" is used as the query; a URL with no "?" yields no
        // parameters.
        String[] tokens = StringUtils.splitToArray(url,"\\?");
        String query = tokens.length>1?tokens[1]:"";
        tokens = StringUtils.splitToArray(query,"&");
        for (int i=0;i<tokens.length;i++) {
            // For "page?a=1&b" this gives a="1" and b="", since a token without "=" gets an empty
            // value. Names and values are trimmed before being added.
            String[] parts = StringUtils.splitToArray(tokens[i],"=");
            if (parts.length==0) continue;
            String name = StringUtils.trim(parts[0]);
            String value = parts.length>1?StringUtils.trim(parts[1]):"";
            mPP.addParameter(name,value);
        }
    }

    /***********************************************************
     ***  Implement the methods defined in the Interface
     ***********************************************************/

    public String getParameter(String keyname) {
        return mPP.getParameter(keyname);
    }

    public String getParameter(String keyname, String defaultval) {
        return mPP.getParameter(keyname, defaultval);
    }

    public String[] getParameterValues(String keyname) {
        return mPP.getParameterValues(keyname);
    }

    public Iterator getParameterNames() {
        return mPP.getParameterNames();
    }

    public boolean containsValue(String keyname, String value) {
        return mPP.containsValue(keyname, value);
    }
}
