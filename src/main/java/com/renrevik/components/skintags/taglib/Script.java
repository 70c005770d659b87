/*
 * Writes a URL made from the skin's base path and the element, instead of the inherited normalized
 * path.
 */
package com.renrevik.components.skintags.taglib;

import javax.servlet.http.HttpServletRequest;

public class Script  extends GenericSkinTag {


    @Override
    protected String determinePath() {
        String lRet = skin.getBasePath((HttpServletRequest)pageContext.getRequest());
        // Adds one slash only when neither side has one, so "/skins/a" and "x.js" give
        // "/skins/a/x.js".
        if( !lRet.endsWith("/") && !mElement.startsWith("/") ) {
            lRet = lRet + "/";
        }
        lRet = lRet + mElement;
        return lRet;
    }
}
