package com.renrevik.geneva.cache.cluster.command;

import com.renrevik.command.base.ICommand;

import java.util.HashMap;
import java.util.Map;

/**
 * Thread to manage the registration servlet command.
 * 
 */
class RegistrationThread extends Thread {

	/**
	 * Default interval between registrations. 
	 */
	public static final long DEFAULT_INTERVAL_SECONDS = 60;

	/**
	 * Number of mSeconds between registrations.
	 */
	long mIntervalMSeconds = (DEFAULT_INTERVAL_SECONDS * 1000);

	/**
	 * The number of time the RegisterServer command has been executed. 
	 */
	static long numRegistrations = 0;

	/**
	 * Constructs the RegistrationThread object and initializes the call interval. 
	 * 
	 * @param pProperties
	 * @see ServletComm#init()
	 */
	public RegistrationThread (Map pProperties) {
		String secs = (String) pProperties.get ("registrationIntervalSeconds");
		if (secs != null && secs.length() != 0) {
			try {
				mIntervalMSeconds = Long.parseLong(secs) * 1000;
			} catch (Exception e) {}
		}
	}

	/**
	 * Returns the number of times the RegisterServer command has been executed.
	 *
	 */
	public static long getNumRegistrations () {
		return numRegistrations ;
	}

	/**
	 * @see java.lang.Thread#run()
	 */
	public void run () {
		while (true) {
			Map lProperties = new HashMap(); 
			lProperties.putAll (ServletComm.getProperties());
			lProperties.put ("newRegistration", new Boolean (numRegistrations == 0));
			ICommand cmd = ServletCacheCommand.getCommandObject ("RegisterServer", lProperties);
			try {
				cmd.execute (null);
				numRegistrations ++; 
				if (numRegistrations == Long.MAX_VALUE) {
					numRegistrations = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				sleep (mIntervalMSeconds);
			} catch (Exception e) {}
		}
	}
}
