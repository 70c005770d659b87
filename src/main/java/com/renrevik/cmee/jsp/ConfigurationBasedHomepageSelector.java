package com.renrevik.cmee.jsp;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.cmee.openapi.databeans.RoleTypeBean;
import com.renrevik.enterprise.department.Department;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.log4j.Category;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class encapsulates the logic for choosing a user's homepage
 * based on the user's roles or departments.
 * 
 */
public class ConfigurationBasedHomepageSelector {

	public static Category log =
		Category.getInstance(ConfigurationBasedHomepageSelector.class.getName());

	/**
	 * Built eagerly when the class loads; the constructor loads the configuration, and a failure
	 * is only printed.
	 */
	protected static ConfigurationBasedHomepageSelector instance =
		new ConfigurationBasedHomepageSelector();


	/**
	 * mKeys keeps the option order from the file, which sets match priority; mOptions maps each
	 * lower-cased key to its page.
	 */
	protected List			mKeys			= new ArrayList();
	protected Map			mOptions		= new TreeMap();
	protected String		mDefaultPage	= "home.jsp";
	protected String		mCriteria		= null;

	protected boolean		enabled = false;
	protected boolean		configured = false;



	/**
	 * Creates an instance of the class.  This is a singleton and one should 
	 * pull the instance from the static method.
	 */
	protected ConfigurationBasedHomepageSelector() {
		try {
			loadXMLConfiguration();		

		}
		catch( Exception e ){
			e.printStackTrace();
		}
	}


	/**
	 * This static method retrieves the singleton instance of this class.
	 */
	public static ConfigurationBasedHomepageSelector getInstance() {
		return instance;
	}


	public boolean isConfigured() {
		return configured;
	}


		/**
		 * Brings the loaded state in line with the setting on every call. When the setting is on
		 * but nothing is loaded, it reloads, and a reload failure is swallowed. When the setting
		 * is off, loaded options are dropped.
		 */
		public synchronized boolean isEnabled() {
			if( SettingsBroker.getInstance().isEnabled("cmee.enterprisetab.homepageselection.enabled")) {
				if( !enabled ) {	
					//	The setting is on but the configuration was loaded while it was off,
					//	so reload it now.
					try {
						loadXMLConfiguration();	
					}
					catch( Exception e ) { }	
				}
			}
			else {
				if( enabled ) {
					
					mKeys			= new ArrayList();
					mOptions		= new TreeMap();
					
					enabled = false;
				}
			}
			return enabled;
		}
	
		
		/**
		 * Accepts "roles" or "departments" in any case; anything else throws. A null argument
		 * throws from equalsIgnoreCase.
		 */
		public void setCriteria(String pCriteria) throws Exception {

			if (! (  !pCriteria.equalsIgnoreCase("roles") && 
					   !pCriteria.equalsIgnoreCase("departments"))) {
				mCriteria = pCriteria;
				log.debug("criteria set as "+mCriteria);
			}	else {
				log.error("Invalid criteria value selected: "+pCriteria);
				throw new Exception("Only 'Roles' and 'Departments' are acceptable criteria. (not '"+pCriteria+"')");				
			}

		}

		public String getCriteria() {
			return mCriteria;
		}

		public String getDefaultPage() {
			return mDefaultPage;
		}

		public void setDefaultPage(String pDefaultPage) {
			mDefaultPage = pDefaultPage;
			log.debug("default page selected as "+mDefaultPage);
		}

		public List getKeys() {
			return mKeys;
		}

		public Map getOptions() {
			return mOptions;
		}
		
		
		
		/**
		 * All state is reset before loading, so a failure part way through leaves whatever options
		 * were read so far, but clears enabled and configured. enabled becomes true once the setting
		 * is on, even without the file; configured becomes true only when the file is found.
		 */
		public synchronized void loadXMLConfiguration() throws Exception {
			enabled = false;
			configured = false;
			
			BufferedReader in = null;
			InputStream configFileStream = null;
			URL url = getClass().getClassLoader().getResource("homepages.xml");

			mKeys			= new ArrayList();
			mOptions		= new TreeMap();
			mCriteria		= null;
			mDefaultPage	= "home.jsp";
			
			
			if( !SettingsBroker.getInstance().isEnabled("cmee.enterprisetab.homepageselection.enabled")) {
				System.err.println("Homepage selection is not enabled.");
				log.error("Homepage selection is not enabled.");
				return;
			}
			
			// If we get here, homepage selection is enabled, so we check to see
			// if we have a config file

			enabled = true;
			
			if( url == null ) {	
				System.err.println("homepages.xml file not found.");
				log.error("homepages.xml not found in classpath.  Unable to load configuration.");
				return;				
			}
			
			// If we get here then we are loading the file
			configured = true;

			log.debug("loading new homepage selection configuration");
			
			// get the xml file
			try {
												
				// Read the file from the url
				configFileStream = url.openStream();
				XQLTool tool	 = new XQLTool();

				// load the contents into a temporary string
				in = new BufferedReader(new InputStreamReader(configFileStream));
				String line = null;
				StringBuffer xml = new StringBuffer();

				// Lines are joined with no separator, so line breaks inside text values are lost.
				while ((line = in.readLine()) != null) {
					xml.append(line);
				}

				// load the string into the XQLTool wrapper
				tool.setXML(xml.toString());
				setCriteria(tool.getString("/HomepageSelector/select/@criteria"));

				int count = tool.getNodeCount("/HomepageSelector/select/option");
				for (int i=0; i<count; i++) {
					// Keys are lower-cased so they match the lower-cased department or role names.
					String key   = tool.getString("/HomepageSelector/select/option["+i+"]/@value").toLowerCase();
					String value = tool.getString("/HomepageSelector/select/option["+i+"]");
					mKeys.add(key);
					mOptions.put(key, value);
					log.debug("added "+key+" -> "+value+" mapping");
				}

				setDefaultPage(tool.getString("/HomepageSelector/select/defaultLocation"));
				
			} catch (Exception e) {
				enabled = false;
				configured = false;
				throw e;

			} finally {
				if (in != null) 
					try { in.close(); } catch (Exception ohno) {;}

				if (configFileStream != null) 
					try { configFileStream.close(); } catch (Exception ohno) {;}
			}

		}



		/**
		 * Returns an empty list unless a configuration file was loaded.
		 */
		protected List getMatchingCriteria(RbacRegistrySecUserBean pUserInfo) {
			List matches = new ArrayList();

			if (isConfigured()) {
				if (mCriteria.equalsIgnoreCase("departments")) {
					Department[] departments = pUserInfo.getDepartments();

					for (int i=0; i<departments.length; i++) {
						matches.add(departments[i].getDisplayName().toLowerCase());
					}

				} else if (mCriteria.equalsIgnoreCase("roles")) {
					RoleTypeBean[] roles = pUserInfo.getRoleTypes();

					for (int i=0; i<roles.length; i++ ) {
						matches.add(roles[i].getName().toLowerCase());
					}
				}
			}
			
			return matches;
		}


		/**
		 * With homepage selection disabled, this returns a one-element array holding null.
		 * Otherwise it returns matches in file order with the default page always added last. With
		 * keys [admin, dev] and a user holding both, the result is [admin page, dev page,
		 * default]; with pBreakAtFirst it is [admin page, default].
		 */
		protected synchronized String[] getAvailableHomepages(RbacRegistrySecUserBean pUserInfo, boolean pBreakAtFirst) {
			List homepages = new ArrayList();
			List userMatchedCriteria = getMatchingCriteria(pUserInfo);
			
			if( !isEnabled() ) {

				//	Homepage selection is not enabled so we simply return an array whose
				//	length is one (just so we don't get an array index out of range)
				
				return new String[1];
			}

			try {

				String key = null;
				for (Iterator it=mKeys.iterator(); it.hasNext();) {
					String key_orig = (String)it.next();
					key = key_orig.toLowerCase();
	
					if (userMatchedCriteria.contains(key)) {
						homepages.add(mOptions.get(key_orig));

						if (pBreakAtFirst)
							break;
						
					}
				}

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				homepages.add(mDefaultPage);
			}		
			
			return (String[])homepages.toArray(new String[0]);
		}

		public String[] getAvailableHomepages(RbacRegistrySecUserBean pUserInfo) {
			return getAvailableHomepages(pUserInfo, false);
		}

		/**
		 * Gives the first matching option in file order, else the default page, or null when
		 * selection is disabled.
		 */
		public String getPrimaryHomepage(RbacRegistrySecUserBean pUserInfo) {
			return getAvailableHomepages(pUserInfo, true)[0];
		}

}
