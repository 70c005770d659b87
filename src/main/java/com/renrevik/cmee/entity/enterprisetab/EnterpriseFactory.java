/*
 * Loads enterprise catalog entities (asset reviews, components, frameworks, domains and
 * categories) from the database through one shared, eagerly created instance. Every lookup takes a
 * connection owned by the caller, opens its own cursor on it, builds a select, and maps rows onto
 * entity objects. The cursor is released in a finally block whenever it was opened. Exceptions are
 * logged and swallowed, so callers see null, an empty collection or partial results, never a
 * thrown error. List lookups return iterators over fresh ArrayLists, and single-row lookups return
 * null when no row matches.
 */
package com.renrevik.cmee.entity.enterprisetab;

import com.renrevik.cmee.secureuser.CMEESecUserFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EnterpriseFactory {
	
	/**
	 * Created when the class loads. The private constructor below means this is the only instance.
	 */
	private static EnterpriseFactory instance = new EnterpriseFactory();
	
	public static EnterpriseFactory getInstance() {
		return instance;
	}
	
	private EnterpriseFactory() {};

	/**
	 * Same rows as the list form, in the same newest-first order, exposed only for iteration.
	 */
	public Iterator getAssetReviewsByAssetId(DBconnection pConn, long id) {
		return getAssetReviewsListByAssetId(pConn, id).iterator();
	}
	
	/**
	 * Returns the asset's reviews, newest created first. Each fetched row makes one user load call
	 * on the same connection, so a result of N reviews means N user loads.
	 */
	public List getAssetReviewsListByAssetId(DBconnection pConn, long id) {
        DBcursorEx cursor = null;
        List ret = new ArrayList();
        try {
            cursor = pConn.getNewCursor("EnterpriseFactory - getAssetReviewsByAssetId");
            String sql = "";
            sql = "select r.id, r.comments, r.rating, r.userid, r.createddate from reviews r "
            	+ "where r.assetid=" + id + " order by r.createddate desc";
            boolean rc = cursor.doSelect(sql);
            // When the select fails, rc is false, the loop never runs and an empty list is
            // returned.
            while (rc && cursor.fetch()) {
            	ret.add(new ComponentReview(cursor.getLong("id"),
            								cursor.getString("comments"),
            								cursor.getInt("rating"),
            								CMEESecUserFactory.getInstance().load(pConn, cursor.getLong("userid"), false)));
            }
        } catch (Exception ex) {
            // A failure partway through the loop ends fetching, but the reviews already added stay
            // in ret and are still returned.
            ex.printStackTrace();
            DebugLog.getInstance().printStackTrace(ex);
        } finally {
            // The cursor is still null here if getNewCursor itself threw, so there is nothing to
            // release.
            if (cursor != null){
                cursor.cleanup();
            }
        }
        return ret;
	}
	
	/**
	 * Returns null when no component row matches the id or when any exception occurs. Only the
	 * first fetched row is used.
	 */
	public Component getComponentById(DBconnection pConn, long id) {
        DBcursorEx cursor = null;
        Component ret = null;
        try {
            cursor = pConn.getNewCursor("EnterpriseFactory - component");
            String sql = "select id, name, version, assettypeid, "
            			  + "frameworkid, vendorid, registrarid, "
            			  + "submitterid, acceptedbyid, accepteddate, "
            			  + "registeredby, registereddate,"
            			  + "description, status, license, "
            			  + "developmenttime, granularity, coupling, "
            			  + "testresults, location, notificationemail, "
            			  + "inactive, notsupported, submitteddate, "
            			  + "submittedby, createddate, createdby, "
            			  + "updateddate, updatedby "
            			  + "from components where id = " + cursor.format(id);
            boolean rc = cursor.doSelect(sql);
            // If is used rather than while, so any rows after the first are ignored.
            if (rc && cursor.fetch()) {
	           		// Each column in the select above is copied by exactly one setter. A new
	           		// column needs both a select entry and a setter call, or it is silently
	           		// dropped.
	           		ret = new Component(cursor.getLong("id"), cursor.getString("name"),cursor.getString("version"));
	           		ret.setAssetTypeID(cursor.getLong("assettypeid"));
	           		ret.setFrameworkID(cursor.getLong("frameworkid"));
	           		ret.setVendorID(cursor.getLong("vendorid"));
	           		ret.setRegistrarID(cursor.getLong("registrarid"));
					ret.setSubmitterID(cursor.getLong("submitterid"));
					ret.setAcceptedByID(cursor.getLong("acceptedbyid"));
					ret.setAcceptedDate(cursor.getDate("accepteddate"));
					ret.setRegisteredBy(cursor.getLong("registeredby"));
					ret.setRegisteredDate(cursor.getDate("registereddate"));
	           		ret.setInactive(cursor.getBoolean("inactive"));
					ret.setNotSupported(cursor.getBoolean("notsupported"));
					ret.setDescription(cursor.getString("description"));
					ret.setStatus(cursor.getString("status")); 
					ret.setLicense(cursor.getString("license"));
					ret.setDevelopmentTime(cursor.getLong("developmenttime"));
					ret.setGranularity(cursor.getLong("granularity"));
					ret.setCoupling(cursor.getLong("coupling"));
					ret.setTestResults(cursor.getString("testresults"));
					ret.setLocation(cursor.getString("location"));
					ret.setNotificationEmail(cursor.getString("notificationemail"));
					ret.setSubmittedDate(cursor.getDate("submitteddate"));
					ret.setSubmittedBy(cursor.getString("submittedby"));
					ret.setCreatedDate(cursor.getDate("createddate"));
					ret.setCreatedBy(cursor.getString("createdby"));
					ret.setUpdatedDate(cursor.getDate("updateddate"));
					ret.setUpdatedBy(cursor.getString("updatedby"));
           	}
        } catch (Exception ex) {
        	// If a getter throws after ret was built, ret is returned with only the fields set so
        	// far.
        	DebugLog.getInstance().printStackTrace(ex);
        } finally {
            if (cursor != null){
                cursor.cleanup();
            }
        }
        return ret;
    }
    
	/**
	 * Looks up by id whatever the inactive flag. Returns null when missing or on any exception,
	 * which is logged.
	 */
	public Framework getFrameworkById(DBconnection pConn, long id) {
		DBcursorEx cursor = null;
		Framework ret = null;
		try {
			cursor = pConn.getNewCursor("EnterpriseFactory - frameworks");

			String sql = "select distinct id, name, inactive from frameworks"
					+ " where id =" + cursor.format(id);
			boolean rc = cursor.doSelect(sql);
			// Only the first matching row becomes the result.
			if (rc && cursor.fetch()) {
				ret = new Framework(cursor.getLong("id"), 
						cursor.getString("name"));
				ret.setInactive(cursor.getBoolean("inactive"));
			}
		} catch (Exception ex) {
			DebugLog.getInstance().printStackTrace(ex);
		} finally {
			if (cursor != null) {
				cursor.cleanup();
			}
		}
		return ret;
	}
    
    /**
     * By default only frameworks whose inactive column is 0 are returned.
     */
    public Iterator getFrameworks(DBconnection pConn) {
        return getFrameworks(pConn, false);
    }

	/**
	 * With includeInactive true no filter is added and every framework row is returned. With false
	 * the query gains "where inactive=0".
	 */
	public Iterator getFrameworks(DBconnection pConn, boolean includeInactive) {
		DBcursorEx cursor = null;
		ArrayList results = new ArrayList();
		try {
			cursor = pConn.getNewCursor("EnterpriseFactory - frameworks");
			
			String sql = "select distinct id, name, inactive from frameworks";
			if (!includeInactive) {
				sql += " where inactive=0";
			}
			boolean rc = cursor.doSelect(sql);
			while (rc && cursor.fetch()) {
				Framework data = new Framework(cursor.getLong("id"),
											   cursor.getString("name"));
				data.setInactive(cursor.getBoolean("inactive"));
				results.add(data);
			}
		} catch (Exception ex) {
			DebugLog.getInstance().printStackTrace(ex);
		} finally {
			if (cursor != null){
				cursor.cleanup();
			}
		}
		// On failure the iterator covers whatever rows were read before the exception, possibly
		// none.
		return results.iterator();
	}
	
	
    /**** Domains Factory Methods ****/
    public Iterator getDomains(DBconnection pConn) {
        // Both domain overloads run the same query.
        return getDomains(pConn, true);
    }

    /**
     * Returns all domains sorted case-insensitively by name, so "apple", "Banana", "cherry" come
     * out in that order rather than with capitalised names first.
     */
    public Iterator getDomains(DBconnection pConn, boolean showAll) {
        DBcursorEx cursor = null;
        ArrayList results = new ArrayList();
        try {
            cursor = pConn.getNewCursor("EnterpriseFactory - domains");
            
            // The lower-cased name is also selected because SQL requires ORDER BY expressions to
            // appear in the select list when DISTINCT is used.
            String sql = "select distinct id, name, {fn LCASE(name)} from domains";
            sql += " order by {fn LCASE(name)}";
            boolean rc = cursor.doSelect(sql);
            while (rc && cursor.fetch()) {
                Domain data = new Domain(cursor.getLong("id"),
                                               cursor.getString("name"));
                // No inactive column is read from domains, so every domain is marked active.
                data.setInactive(false);
                results.add(data);
            }
        } catch (Exception ex) {
            DebugLog.getInstance().printStackTrace(ex);
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
        }
        return results.iterator();
    }
    
    
    /**** Category Factory Methods ****/
    public Iterator getCategories(DBconnection pConn) {
        return getCategories(pConn, true);
    }

    /**
     * Mirrors getDomains against the categories table, with the same case-insensitive ordering and
     * the same distinct-plus-select-list requirement.
     */
    public Iterator getCategories(DBconnection pConn, boolean showAll) {
        DBcursorEx cursor = null;
        ArrayList results = new ArrayList();
        try {
            cursor = pConn.getNewCursor("EnterpriseFactory - categories");
            
            String sql = "select distinct id, name, {fn LCASE(name)} from categories";
            sql += " order by {fn LCASE(name)}";
            boolean rc = cursor.doSelect(sql);
            while (rc && cursor.fetch()) {
                Category data = new Category(cursor.getLong("id"),
                                               cursor.getString("name"));
                // Categories carry no inactive column in this query, so each one is marked active.
                data.setInactive(false);
                results.add(data);
            }
        } catch (Exception ex) {
            DebugLog.getInstance().printStackTrace(ex);
        } finally {
            if (cursor != null) {
                cursor.cleanup();
            }
        }
        return results.iterator();
    }

    
}
