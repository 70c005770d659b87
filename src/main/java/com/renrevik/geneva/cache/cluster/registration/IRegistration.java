/*
 * Contract for registering, removing and listing cluster servers; RegistrationFactory loads an
 * implementation such as DBRegistration.
 */
package com.renrevik.geneva.cache.cluster.registration;

import com.renrevik.geneva.cache.cluster.ServerInfo;

import java.util.List;

public interface IRegistration {
    public boolean updateRegistration(ServerInfo pInfo, boolean pNewRegistration);
    public boolean removeRegistration(String pUrl);
    public List getRegisteredServers(long pTimeout);
}
