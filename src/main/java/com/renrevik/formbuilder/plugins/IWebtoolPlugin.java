package com.renrevik.formbuilder.plugins;

import javax.servlet.http.HttpServletRequest;

/**
 * Contract for viewer plugins: configuration comes from the web request, and the rendered markup
 * is returned as a string.
 */
public interface IWebtoolPlugin {
    
    /**
     * The plugin should take the data that is in the XQLTool and convert
     * that into the desired HTML string. 
     * 
     * @return The html string.
     */
    public String getHTMLValue();
    /**
     * Get the display name for this plugin
     * @return the display name
     */
    public String getDisplayName();
    /**
     * Initialize data for the plugin from values set in the web request.
     * @param request
     * @throws Exception
     */
    public void initFromRequest(HttpServletRequest request) throws Exception;
}
