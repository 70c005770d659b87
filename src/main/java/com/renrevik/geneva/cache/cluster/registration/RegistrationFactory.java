/*
 * Holds one shared registration helper and the measured database clock offset. The single instance
 * is built when the class loads, and its constructor loads DBRegistration by reflection. If that
 * load fails, the error is only printed and the helper stays null. setRegistrationClass can later
 * swap in another IRegistration, and DBRegistration.getRegisteredServers stores the offset through
 * setTimeDiff.
 */
package com.renrevik.geneva.cache.cluster.registration;

public class RegistrationFactory {
    protected static RegistrationFactory instance = new RegistrationFactory();
    protected IRegistration mRegistrationHelper = null;
    /**
     * Database clock minus local clock in milliseconds; a database clock 5 s ahead gives 5000. It
     * stays 0 until a server list has been read.
     */
    protected long mTimeDiff = 0;

    protected RegistrationFactory() {
        try {
            String regClassName = "com.renrevik.geneva.cache.cluster.registration.DBRegistration";
            instantiateRegistrationClass(regClassName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static RegistrationFactory getInstance() {
        return instance;
    }

    public void setRegistrationClass(String pClassName) throws Exception {
        instantiateRegistrationClass(pClassName);
    }

    protected void instantiateRegistrationClass(String pClassName) throws Exception {
        IRegistration lRegClass = null;
        Class cls;
        cls = Class.forName(pClassName);
        // Needs a public no-argument constructor. A class that is not an IRegistration throws
        // ClassCastException here, and on any failure the previous helper stays because the field
        // is assigned last.
        lRegClass = (IRegistration) cls.newInstance();
        mRegistrationHelper = lRegClass;
    }

    public IRegistration getRegistrationHelper() {
        return mRegistrationHelper;
    }
    public void setTimeDiff(long pDiff) {
        mTimeDiff = pDiff;
    }
    public long getTimeDiff() {
        return mTimeDiff;
    }
}
