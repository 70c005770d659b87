package com.renrevik.enterprise.authentication;

import com.renrevik.log4j.Category;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class EnterpriseSessionListener implements HttpSessionBindingListener {

    private ISecLogin secLogin = null;

    private boolean loggedOut = false;

    private static Category sLog = Category.getInstance(EnterpriseSessionListener.class);

    /**
     * Instantiates a new enterprise session listener.
     * 
     * @param secLogin the sec login
     */
    public EnterpriseSessionListener(ISecLogin secLogin) {
        this.secLogin = secLogin;
    }

    /**
     * Called when the session attribute is added to the http session. Registers the login with the enterprise session manager.
     * 
     * @param event the event
     */
    public void valueBound(HttpSessionBindingEvent event) {
        EnterpriseSessionManager.getInstance().registerLogin(secLogin);
    }

    /**
     * Called when the session attribute is being removed from the http session. Removes the login object from the enterprise session manager.
     * 
     * @param event the event
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
        sLog.debug("EnterpriseSessionListener::valueUnbound(" + event.getName() + "=" + event.getValue().toString() + ")");
        if (!loggedOut) {
            loggedOut = true;
            EnterpriseSessionManager.getInstance().unregisterLogin(secLogin);
        }
    }
}
