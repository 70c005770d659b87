/*
 * A JSP tag that prints a skin path for its element into the page and skips the tag body;
 * subclasses change only how determinePath builds that path.
 */
package com.renrevik.components.skintags.taglib;

import com.renrevik.components.skintags.Skin;
import com.renrevik.components.skintags.SkinFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class GenericSkinTag extends TagSupport {

    String mElement = null;

    /**
     * Fetched from SkinFactory once, when the tag instance is created.
     */
    Skin skin = SkinFactory.getSkin();

    public int doStartTag() throws JspException {

        try {
            String lPath = determinePath();
            pageContext.getOut().print(lPath);
        }
        catch( Exception e ) {
            e.printStackTrace();
            // Only the message is carried into the JspException; the stack trace goes to standard
            // error.
            throw new JspException(e.getMessage());
        }

        return TagSupport.SKIP_BODY;
    }


    protected String determinePath() {
        return skin.normalizePath((HttpServletRequest) pageContext.getRequest(), mElement);
    }

    public String getElement() {
        return mElement;
    }

    public void setElement(String element) {
        mElement = element;
    }
}
