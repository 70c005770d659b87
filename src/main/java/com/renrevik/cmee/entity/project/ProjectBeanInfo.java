package com.renrevik.cmee.entity.project;

import com.renrevik.util.XmlBeanInfo;

/**
 * The <code>ProjectBeanInfo</code> class contains the description for the 
 * attributes of the <code>Project</code> class.
 * <p>
 * @see Project the described class
 */
public class ProjectBeanInfo extends XmlBeanInfo {

    /**
     * Constructs a ProjectBeanInfo object.
     */
    public ProjectBeanInfo() {
        // Adds nothing beyond the XmlBeanInfo constructor; no extra properties are described here.
        super();
    }
}
