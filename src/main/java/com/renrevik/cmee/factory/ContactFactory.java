/*
 * Loads, caches, validates, saves, searches and deletes contact records in the contacts table,
 * with asset links read through assetcontacts. get is the cached read path: it checks a cache
 * scoped by the connection's transaction, falls back to load, and hands back a clone. save runs
 * validate first, writes with an insert or an update, evicts the cache entry, then rereads through
 * get so the returned object reflects the stored row. find builds a name-keyed list that can be
 * widened with users and vendors, and delete evicts the cache entry after the row is removed.
 */
package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.asset.Contact;
import com.renrevik.cmee.secureuser.CMEESecUser;
import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.cache.base.CacheFactory;
import com.renrevik.geneva.cache.base.ICache;
import com.renrevik.geneva.errors.FactoryValidationException;
import com.renrevik.geneva.util.interfaces.Validation;
import com.renrevik.util.Results;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ContactFactory implements Validation
{
	/**
	 * Created once in the static initializer when the class loads, so getInstance needs no null
	 * check or locking and never returns null.
	 */
	protected static ContactFactory instance = null;
	/**
	 * Keyed by the boxed Long contact ID; every access passes the connection's transaction, or
	 * null when no connection is given.
	 */
	protected ICache contactCache;
	
	/*
	 * Field maximum lengths
	 */
	public int MAXLENGTH_FULLNAME = 250;
	/**
	 * These limits are instance fields read by validate; each check rejects only a non-null value
	 * longer than its limit, so null optional fields always pass.
	 */
	public int MAXLENGTH_EMAIL = 100;
	public int MAXLENGTH_PHONENUMBER = 25;
	public int MAXLENGTH_COMPANY = 250;
	public int MAXLENGTH_STREET1 = 250;
	public int MAXLENGTH_STREET2 = 250;
	public int MAXLENGTH_CITY = 150;
	public int MAXLENGTH_STATE = 50;
	public int MAXLENGTH_ZIP = 25;
	public int MAXLENGTH_COUNTRY = 250;
	public int MAXLENGTH_FAXNUMBER = 25;

	/*
	 *  Constructor (Singleton)
	 */
	static
	{
		instance = new ContactFactory();
	}
	
	public static ContactFactory getInstance()
	{
		return instance;
	}
	
	
	protected ContactFactory()
	{
		// Each ContactFactory obtains its cache from CacheFactory under this fixed name.
		contactCache = CacheFactory.getInstance().getNewCache("com.renrevik.cmee.factory.ContactFactory.Contacts");	
	}
	
	
	/*
	 * Cache
	 */
	public synchronized void removeContactFromCache(DBconnection pConn, Object key)
	{
		// Called after save and delete so the next get rereads the row from the database instead
		// of returning the old cached values.
		contactCache.remove(pConn == null ? null : pConn.getTransaction(), key);
	}

	
	protected synchronized void addContactToCache(DBconnection pConn, Object key, Object value)
	{
		// Caching happens only when both the contact and the system-wide cache settings are on;
		// null keys and null values, such as a load that found no row, are never stored.
		if (key != null &&
			value != null && 
			SettingsBroker.getInstance().getBooleanSetting("cmee.server.cache.contacts") &&
			SettingsBroker.getInstance().getBooleanSetting("cmee.server.cache.systemwide"))
		{
			// An existing entry is left in place rather than overwritten, so stale data is only
			// replaced after an explicit remove.
			if (!contactCache.containsKey(pConn == null ? null : pConn.getTransaction(), key))
			{
				contactCache.put(pConn == null ? null : pConn.getTransaction(), key, value);
			}
		}
	}

	public synchronized void clearContactCache()
	{
		contactCache.clear();
	}
	
	
	//Contacts
	public Contact get(DBconnection conn, long id)
	{
		Contact contact = null;
		// Boxed so the key matches the Long keys that save and delete pass when they evict.
		Long contactid = new Long(id);
		
		// On a miss the contact is loaded and offered to the cache; if the settings block caching,
		// every call goes back to the database.
		if (!contactCache.containsKey(conn == null ? null : conn.getTransaction(), contactid))
		{
			contact = load(conn, id);
			addContactToCache(conn, contactid, contact);
		}
		else
		{
			contact = (Contact) contactCache.get(conn == null ? null : conn.getTransaction(), contactid);
			// The key can be present with a null value; that case reloads from the database but
			// does not recache, since addContactToCache is not called here.
			if (contact == null)
			{
				contact = load(conn, id);
			}
		}
		
		if (contact == null)
		{
			return null;
		}
		else
		{
			// A clone is returned instead of the cached instance itself; a contact that was not
			// found stays null.
			return (Contact) contact.clone();
		}
	}
	
	

    /**
     * Load all of the specified asset's contacts.
     * @param pConn The DB connection.
     * @param pAssetId The id of the asset for which contacts are to be loaded.
     * 
     * @return Array of contacts for the specified asset, or an empty array if none.     
     * 
     * @throws LoggableException 
     */
    public Contact[] loadAssetContacts(DBconnection pConn, long pAssetId)
        throws LoggableException
    {
        DBcursorEx lCursor = null;
        Contact lContact;
        String lSql;
        List lContactList = new ArrayList();

        try
        {
        		// Joins each assetcontacts row to its contact by id=contactid; contacttype comes
        		// from the link row, so a contact linked to the asset more than once appears once
        		// per link, each with that link's type.
        		lSql = "select contacttype, contactid, fullname, email, phonenumber, company, street1, street2, city, state, zip, country, faxnumber " +
        			"from contacts, assetcontacts where id=contactid and assetid=?";
            lCursor = pConn.getNativeConnection().prepareCursor(lSql);
            lCursor.setLong(1, pAssetId);

            boolean rc = lCursor.doSelect();

            while (rc && lCursor.fetch())
            {
                lContact = new Contact();
                lContact.setID(lCursor.getLong( "contactid"));
                lContact.setName(lCursor.getString( "fullname"));
                lContact.setType(lCursor.getString( "contacttype"));
                lContact.setEmail(lCursor.getString( "email"));
                lContact.setPhoneNumber(lCursor.getString( "phonenumber"));
                lContact.setCompany(lCursor.getString( "company"));
                lContact.setStreet1(lCursor.getString( "street1"));
                lContact.setStreet2(lCursor.getString( "street2"));
                lContact.setCity(lCursor.getString( "city"));
                lContact.setState(lCursor.getString( "state"));
                lContact.setZip(lCursor.getString( "zip"));
                lContact.setCountry(lCursor.getString( "country"));
                lContact.setFaxNumber(lCursor.getString( "faxnumber"));
                lContactList.add(lContact);
            }

            Contact[] lContactArray = new Contact[lContactList.size()]; 
            lContactList.toArray(lContactArray);
            
            return lContactArray;
        }
        catch (Exception e)
        {
            // Any failure is logged and rethrown as LoggableException carrying the asset ID; the
            // finally block still cleans up the cursor.
            DebugLog.getInstance().printStackTrace(e);
            throw new LoggableException("Unable to load contacts when assetID=" + pAssetId, e);
        }
        finally
        {
            if (lCursor != null)
                lCursor.cleanup();
        }       
    }


    /**
     * Load a contact.
     * 
     * @param pConn
     * @param ContactID id of the contact to load
     * @return Contact object. Null if not found.
     */
	public Contact load(DBconnection pConn, long ContactID)
	{
		Contact lContact = null;
		DBcursorEx cursor = null;
		String sql;
		
		try
		{
			// The ID is bound as a parameter; contacttype is not selected, so a contact loaded
			// here has no type set, unlike those from loadAssetContacts.
			sql = "select id, fullname, email, phonenumber, company, street1, street2, city, state, zip, country, faxnumber from contacts where id=?";

			cursor = pConn.getNativeConnection().prepareCursor(sql);
			cursor.setLong(1, ContactID);
			
			boolean rc = cursor.doSelect();
			
			// If more than one row matched, the last one read wins; with no row, lContact stays
			// null.
			while (rc && cursor.fetch())
			{
				
				lContact = new Contact();
				
				// The ID is taken from the argument rather than from the fetched row.
				lContact.setID(ContactID);
				lContact.setName(cursor.getString("fullname"));
				lContact.setEmail(cursor.getString("email"));
				lContact.setPhoneNumber(cursor.getString("phonenumber"));
				lContact.setCompany(cursor.getString("company"));
				lContact.setStreet1(cursor.getString("street1"));
				lContact.setStreet2(cursor.getString("street2"));
				lContact.setCity(cursor.getString("city"));
				lContact.setState(cursor.getString("state"));
				lContact.setZip(cursor.getString("zip"));
				lContact.setCountry(cursor.getString("country"));
				lContact.setFaxNumber(cursor.getString("faxnumber"));

			}
		}
		catch (Exception e)
		{
			// Errors are logged and swallowed, so a caller sees null both for a missing contact
			// and for a query that failed before any row was read.
			DebugLog.getInstance().printStackTrace(e);
		}
		finally
		{
			if (cursor != null) cursor.cleanup();
		}
		return lContact;
	}//load()
	
	
	public Contact save(DBconnection pConn, Contact pContact)
		throws FactoryValidationException, LoggableException
	{
        // Validation runs before any write, and a failed Results is thrown as
        // FactoryValidationException without touching the database; with a nonzero ID, validate
        // calls get, so an ID that has no row is rejected here before any update.
        Results lResults = validate(pConn, pContact, false);
        
        if (!lResults.isSuccess())
            throw new FactoryValidationException(lResults);
        
        DBcursorEx cursor = null;
        try
        {
            // An ID of zero or below means a new contact: the next CONTACTS ID is assigned to the
            // passed object before the insert, so the caller's object keeps that ID afterwards.
            if (pContact.getID() <= 0)
            {
                long contactID = pConn.getNextID("CONTACTS");
                pContact.setID(contactID);
                String sql = "insert into contacts (id, fullname, email, phonenumber, company, street1, street2, city, "+
                    "state, zip, country, faxnumber) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                
                cursor = pConn.getNativeConnection().prepareCursor(sql);
                cursor.setLong(1, pContact.getID());
                cursor.setString(2, pContact.getName());
                cursor.setString(3, pContact.getEmail());
                cursor.setString(4, pContact.getPhoneNumber());
                cursor.setString(5, pContact.getCompany());
                cursor.setString(6, pContact.getStreet1());
                cursor.setString(7, pContact.getStreet2());
                cursor.setString(8, pContact.getCity());
                cursor.setString(9, pContact.getState());
                cursor.setString(10, pContact.getZip());
                cursor.setString(11, pContact.getCountry());
                cursor.setString(12, pContact.getFaxNumber());
                
                cursor.doSQL();
            }
            else
            {
            	// The update binds the ID last, as parameter 12, after the eleven column values.
            	String sql = "update contacts set fullname=?, email=?, phonenumber=?, company=?, street1=?, street2=?, city=?, state=?, "+
            	    "zip=?, country=?, faxnumber=? where id=?";

            	cursor = pConn.getNativeConnection().prepareCursor(sql);
                cursor.setString(1, pContact.getName());
                cursor.setString(2, pContact.getEmail());
                cursor.setString(3, pContact.getPhoneNumber());
                cursor.setString(4, pContact.getCompany());
                cursor.setString(5, pContact.getStreet1());
                cursor.setString(6, pContact.getStreet2());
                cursor.setString(7, pContact.getCity());
                cursor.setString(8, pContact.getState());
                cursor.setString(9, pContact.getZip());
                cursor.setString(10, pContact.getCountry());
                cursor.setString(11, pContact.getFaxNumber());
                cursor.setLong(12, pContact.getID());
            	
            	cursor.doSQL();
            }//if
            // Eviction happens only after the write succeeds, so the get below reloads the new
            // values rather than a cached copy.
            removeContactFromCache(pConn, new Long(pContact.getID()));
        } 
        catch (Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
            // Database errors become LoggableException; validation errors were already thrown
            // earlier as FactoryValidationException.
            throw new LoggableException("Unable to save contact", e);
        } 
        finally
        {
            if (cursor != null)
                cursor.cleanup();
        }
        // Returns a fresh clone read through get, not pContact itself; when caching is enabled
        // this reread also puts the saved contact into the cache.
        return get(pConn,pContact.getID());        
	}//save()


	/**
     * Returns contacts whose full-names contain the given name as a substring.
     * If no name is provided, then returns all contacts and optionally includes
     * users and vendors as contacts as well.
     * 
     * @param conn A DB connection.
     * @param name String to use in searching for contacts based on their full-name.
     * @param includeVendors Boolean flag indicating whether to include vendors in the search 
     * results or not.
     * @param includeUsers Boolean flag indicating whether to include users in the search results 
     * or not.
     * 
     * @return Contact array of all contacts found.
     */
    public Contact[] find(DBconnection conn, String name, boolean includeVendors, boolean includeUsers)
    {
    	DBcursorEx cursor = null;
        String sql;
        TreeMap contacts = new TreeMap();
        boolean getFullList = false;
        
        try
        {
            // A null or empty name selects the full list, and only the full list can be extended
            // with users and vendors; with a search term both flags are ignored.
            if (name == null || name.equals("")) 
            {
                sql = "select id, fullname, email, phonenumber, company, street1, street2, city, state, zip, country, faxnumber from contacts order by {fn LCASE(fullname)}";
                getFullList = true;
                cursor = conn.getNativeConnection().prepareCursor(sql);
            } //if
            else
            {
                sql = "select id, fullname, email, phonenumber, company, street1, street2, city, state, zip, country, faxnumber from contacts where {fn LCASE(fullname)} like ? order by {fn LCASE(fullname)}";
                cursor = conn.getNativeConnection().prepareCursor(sql);
                // The term is lowercased and wrapped in wildcards to match LCASE(fullname) as a
                // substring, so "Smi" becomes "%smi%" and matches any full name containing smi in
                // any case.
                cursor.setString(1, "%"+name.toLowerCase()+"%");
            }

            
            boolean rc = cursor.doSelect();
            
            while (rc && cursor.fetch())
            {
                Contact contact = new Contact();
                contact.setID(cursor.getLong("id"));
                contact.setName(cursor.getString("fullname"));
                contact.setEmail(cursor.getString("email"));
                contact.setPhoneNumber(cursor.getString("phonenumber"));
                contact.setCompany(cursor.getString("company"));
                contact.setStreet1(cursor.getString("street1"));
                contact.setStreet2(cursor.getString("street2"));
                contact.setCity(cursor.getString("city"));
                contact.setState(cursor.getString("state"));
                contact.setZip(cursor.getString("zip"));
                contact.setCountry(cursor.getString("country"));
                contact.setFaxNumber(cursor.getString("faxnumber"));
                // Results are keyed by exact full name, so two contacts with the same name keep
                // only the later row, and the TreeMap's case-sensitive ordering, not the SQL LCASE
                // order, decides the final array order.
                contacts.put(cursor.getString("fullname"), contact);
            }
            
            if (getFullList && includeUsers)
            {
                String[] orderby = { "{fn LCASE(last)}" };
                // The orderby only affects the order users are fetched in; the TreeMap reorders
                // everything by name anyway.
                CMEESecUser[] users = CMEESecUserFactory.getInstance().getAllUsers(conn, false, orderby);
                for (int i = 0; i < users.length; i++)
                {
                    name = users[i].getFullName();
                    // Users without a full name fall back to their login name.
                    if (name == null || name.length() == 0)
                    {
                        name = users[i].getUserName();
                    }
                    
                    // A stored contact with the same name takes precedence over a user entry, and
                    // users added first take precedence over vendors below.
                    if (!contacts.containsKey(name))
                    {
                        Contact contact = new Contact();
			            // ID 0 marks an entry that is not a stored contact; only name and email
			            // are filled from the user.
			            contact.setID(0);
			            contact.setName(name);
			            contact.setEmail(users[i].getEmailAddress());
			            contacts.put(name, contact);
                    }
                }
            }


            if (getFullList && includeVendors)
            {
                sql = "select name from vendors order by {fn LCASE(name)}";
                // Reuses the same cursor for a second, unparameterized select over the vendors
                // table.
                rc = cursor.doSelect(sql);
                while (rc && cursor.fetch())
                {
                    name = cursor.getString("name");
                    if (contacts.containsKey(name))
                    {
                        continue;
                    }
                    
                    Contact contact = new Contact();
                    // Vendor entries likewise get ID 0 and only a name.
                    contact.setID(0);
                    contact.setName(name);
                    contacts.put(name, contact);
                }
            }//if
        }//try 
        catch (Exception e)
        {
            // Errors are logged and swallowed; whatever was collected before the failure is still
            // returned as the array.
            DebugLog.getInstance().printStackTrace(e);
        } 
        finally
        {
            if (cursor != null) cursor.cleanup();
        }

        Contact[] contactArray = new Contact[contacts.size()];
        contacts.values().toArray(contactArray);
        return contactArray;
        
    }//find()
    
	public void delete(DBconnection pConn, long ContactID) throws Exception
	{
		DBcursorEx cursor = null;
		String sql;
		
		try
		{
			
			
			sql = "delete from contacts where id=?";

			cursor = pConn.getNativeConnection().prepareCursor(sql);
			cursor.setLong(1, ContactID);
			
			// The cache is evicted only after the delete succeeds; on failure the exception is
			// logged and rethrown with the cache untouched.
			cursor.doSQL();
			removeContactFromCache(pConn, new Long(ContactID));
		}
		catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
			throw e;
		}
		finally
		{
			if (cursor != null) cursor.cleanup();
		}
	}//delete()


    /**
     * Collects every failing check into one Results rather than stopping at the first, so a caller
     * sees all field errors at once.
     */
    public Results validate(DBconnection pConn, Object pObjectToValidate, boolean pStrict)
    {
        Results lResults = new Results();
        
        try
        {
            if (!(pObjectToValidate instanceof Contact))
                lResults.addError("Object", "Not instance of Contact");
            
            Contact lContact = (Contact)pObjectToValidate;
            // A missing or empty name is an error; every other field is optional and is only
            // checked against its length limit.
            if (lContact.getName() == null || lContact.getName().length() == 0)
                lResults.addError("Name", "not specified.");
            if ( (lContact.getName() != null) && (lContact.getName().length() > MAXLENGTH_FULLNAME) )
                lResults.addError("Name", "length is too large for field.");
            if ( (lContact.getEmail() != null) && (lContact.getEmail().length() > MAXLENGTH_EMAIL) )
                lResults.addError("Email", "length is too large for field.");
            if ( (lContact.getPhoneNumber() != null) && (lContact.getPhoneNumber().length() > MAXLENGTH_PHONENUMBER) )
                lResults.addError("Phonenumber", "length is too large for field.");
            if ( (lContact.getCompany() != null) && (lContact.getCompany().length() > MAXLENGTH_COMPANY) )
                lResults.addError("Company", "length is too large for field.");
            if ( (lContact.getStreet1() != null) && (lContact.getStreet1().length() > MAXLENGTH_STREET1) )
                lResults.addError("Street1", "length is too large for field.");
            if ( (lContact.getStreet2() != null) && (lContact.getStreet2().length() > MAXLENGTH_STREET2) )
                lResults.addError("Street2", "length is too large for field.");
            if ( (lContact.getCity() != null) && (lContact.getCity().length() > MAXLENGTH_CITY) )
                lResults.addError("City", "length is too large for field.");
            if ( (lContact.getState() != null) && (lContact.getState().length() > MAXLENGTH_STATE) )
                lResults.addError("State", "length is too large for field.");
            if ( (lContact.getZip() != null) && (lContact.getZip().length() > MAXLENGTH_ZIP) )
                lResults.addError("Zip", "length is too large for field.");
            if ( (lContact.getCountry() != null) && (lContact.getCountry().length() > MAXLENGTH_COUNTRY) )
                lResults.addError("Country", "length is too large for field.");
            if ( (lContact.getFaxNumber() != null) && (lContact.getFaxNumber().length() > MAXLENGTH_FAXNUMBER) )
                lResults.addError("FaxNumber", "length is too large for field.");
            // A nonzero ID must resolve through get, from the cache or the database; ID 0 is
            // treated as a new contact and skips this check.
            if ( (lContact.getID() != 0) && (this.get(pConn, lContact.getID()) == null) )
                lResults.addError("ID", "'" + lContact.getID() + "' does not exist.");
            
        }//try
        catch (Exception e)
        {
            DebugLog.getInstance().printStackTrace(e);
            // Any exception during checking becomes an error entry instead of propagating, so
            // callers get a Results back and save reports it as a validation failure.
            lResults.addError("ContactFactory", "ContactFactory.validate() threw an exception: " + e.getMessage());
        }//catch
        
        return lResults;
    }//validate()
    

}//class
