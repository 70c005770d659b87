/*
 * Stores a configuration as a tree in two tables: CONFIGURATIONS has one row per named
 * configuration pointing at its root element, and CONFIGURATIONELEMENTS has one row per element or
 * attribute, linked to its parent id and tagged by a type column. loadConfiguration finds the row
 * by the broker's name and rebuilds the tree with recursive queries. saveConfiguration writes a
 * fresh copy of the tree under new ids, repoints the configuration row, then deletes the old tree.
 * deleteConfiguration removes the tree and then the row. setConfigurationName must be called
 * before any of the three.
 */
package com.renrevik.enterprise.configuration.brokers;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.configuration.ConfigurationImpl;
import com.renrevik.enterprise.configuration.ElementImpl;
import com.renrevik.enterprise.configuration.IAttribute;
import com.renrevik.enterprise.configuration.IConfiguration;
import com.renrevik.enterprise.configuration.IElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBConfigurationBroker extends AbstractConfigurationBroker {
	/**
	 * Values of the type column that tell element rows from attribute rows, which share one table
	 * and the parentid link.
	 */
	public static final String TYPE_ATTRIBUTE 	= "attribute";
	public static final String TYPE_ELEMENT	 	= "element";

	/**
	 * Opens its own connection and reads the name, description and root id for the configured
	 * name. When no row matches, nothing is replaced and the configuration the broker already
	 * held, possibly null, is returned. Failures are printed and rethrown as a RuntimeException
	 * carrying only the message.
	 */
	public IConfiguration loadConfiguration() {
	  String sql = null;
      DBconnection conn = null;
      DBcursorEx cursor = null;
      
      if (mConfigurationName == null)
         throw new RuntimeException("This broker has not been associated with a configuration.  No call to setConfigurationName() was made before invoking loadConfiguration().");
      
      try {
         conn = new DBconnection("DBConfigurationBroker.load");
         cursor = conn.getNewCursor();
         
         sql = "select "
         	+ "name, description, rootelementid "
         	+ "from CONFIGURATIONS where name=" + cursor.format(mConfigurationName);
         boolean rc = cursor.doSelect(sql);
         if (rc && cursor.fetch()) {
         	long lRootElementID = 0l;
         	mConfiguration = new ConfigurationImpl();
         	mConfiguration.setName(cursor.getString("name"));
         	mConfiguration.setDescription(cursor.getString("description"));
         	lRootElementID = cursor.getLong("rootelementid");
         	// The first cursor is released and a fresh one is handed to loadElement, which runs
         	// many queries on it; the finally block then cleans up this second cursor.
         	cursor.cleanup();
         	cursor = conn.getNewCursor();
         	mConfiguration.setRootElement(loadElement(cursor, lRootElementID));
         }
      } catch (Exception e) {
         e.printStackTrace();
         throw new RuntimeException(e.getMessage());
      } finally {
         if (cursor != null) cursor.cleanup();
         if (conn != null)	conn.cleanup();
      }
		return mConfiguration;
	}
	
	
	/**
	 * Rebuilds one element and its subtree with a row lookup by id, one query for its attribute
	 * rows, one for its child ids and one recursive call per child, all on the single cursor
	 * passed in.
	 */
	private IElement loadElement(DBcursorEx cursor, long pElementID) {
		IElement lElement = new ElementImpl();
		long lParentID = 0;
		long lElementID = 0;
		List lChildIDs = new ArrayList();
      try {
			String sql = "select "
				+ "id, name, elementvalue, description, parentid "
				+ "from CONFIGURATIONELEMENTS where id=" + cursor.format(pElementID);
			boolean rc = cursor.doSelect(sql);
			if (rc && cursor.fetch()) {
				lElementID = cursor.getLong("id");
				lElement.setName(cursor.getString("name"));
				lElement.setValue(cursor.getString("elementvalue"));
				lElement.setDescription(cursor.getString("description"));
				lParentID = cursor.getLong("parentid");
			}
			
			// An id that matched no row leaves lElementID at 0, so an empty element is returned
			// without looking for attributes or children.
			if (lElementID == 0l)
				return lElement;
			
			sql = "select name, elementvalue from CONFIGURATIONELEMENTS where parentid=" + cursor.format(lElementID) + 
            	" and type=" + cursor.format(TYPE_ATTRIBUTE);
			rc = cursor.doSelect(sql);
			while (rc && cursor.fetch()) {
				lElement.setAttribute(cursor.getString("name"), cursor.getString("elementvalue"));
			}
			
			// All child ids are gathered before recursing, because each recursive call reuses this
			// cursor and would replace the open result set. Children arrive lowest id first, in saved order.
			sql = "select id from CONFIGURATIONELEMENTS where parentid=" + cursor.format(lElementID) + 
        		" and type=" + cursor.format(TYPE_ELEMENT) + " order by id";
			rc = cursor.doSelect(sql);
			while (rc && cursor.fetch()) {
				lChildIDs.add(new Long(cursor.getLong("id")));
			}
			Iterator it = lChildIDs.iterator();
			while (it.hasNext()) {
				lElement.addElement(loadElement(cursor, ((Long) it.next()).longValue()));
			}			
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
		return lElement;
	}
	
	/**
	 * All writes run in one transaction that is committed only at the end: the new tree is
	 * inserted first, then the configuration row is updated or inserted to point at it, and only
	 * then is the old tree removed. A failure skips the commit and surfaces as a RuntimeException
	 * carrying only the message.
	 */
	public void saveConfiguration() {
	  String sql = null;
	  DBconnection conn = null;
	  DBcursorEx cursor = null;
	  long lOldRootElementID = 0;
	  
	  IConfiguration lConfig = getConfiguration();
	  
	  if (mConfigurationName == null)
		 throw new RuntimeException("This broker has not been associated with a configuration.  No call to setConfigurationName() was made before invoking loadConfiguration().");
	  
	  try {
		 conn = new DBconnection("DBConfigurationBroker.save");
		 conn.getNativeConnection().beginTransaction();
		 cursor = conn.getNewCursor();
	
		 // The count is the number of rows saveElement will insert, one per element and one per
		 // attribute, numbered consecutively from the returned id. For a root with two attributes
		 // and one child holding one attribute, the count is 1+2+(1+1)=5 and the rows take ids N
		 // to N+4.
		 long lRootElementID = conn.getNextID("CONFIGURATIONELEMENTS", getElementNodeCount(lConfig.getRootElement()));
		 saveElement(cursor, lConfig.getRootElement(), lRootElementID, 0l);

		/*
		* Lets see if this configuration exists in the database.
		* Yes? Then update it. No? Then insert it.
		*/
		sql = "select id, rootelementid from CONFIGURATIONS where name=" + cursor.format(mConfiguration.getName());
		// An existing row is updated, and its old root id is kept so the replaced tree can be
		// deleted once the row points at the new one.
		if (cursor.selectOne(sql)) {
			long lConfigurationID = cursor.getLong("id");
			lOldRootElementID = cursor.getLong("rootelementid");
			sql = "update CONFIGURATIONS set ";
			sql += "name = " + cursor.format(lConfig.getName()) + ", ";
			sql += "description = " + cursor.format(lConfig.getDescription()) + ", ";
			sql += "rootelementid = " + cursor.format(lRootElementID) + " ";
			sql += "where id=" + cursor.format(lConfigurationID);
		} else {
			long lConfigurationID = conn.getNextID("CONFIGURATIONS");
			sql = "insert into CONFIGURATIONS (id, name, description, rootelementid) values (";
			sql += cursor.format(lConfigurationID) + ", ";
			sql += cursor.format(lConfig.getName()) + ", ";
			sql += cursor.format(lConfig.getDescription()) + ", ";
			sql += cursor.format(lRootElementID) + ")";
		}
		cursor.doSQL(sql);
		  
		 // Still 0 after the insert branch, so there is no earlier tree to remove.
		 if (lOldRootElementID != 0)  
			 deleteElement(cursor, lOldRootElementID);
		 conn.getNativeConnection().commit();
	  } catch (Exception e) {
		 throw new RuntimeException(e.getMessage());
	  } finally {
		 if (cursor != null) cursor.cleanup();
		 if (conn != null)   conn.cleanup();
	  }
   }
	   
		/**
		 * Counts one for the element, one per attribute and, recursively, the whole count of each
		 * child, matching the rows saveElement writes for the same tree; if the two drift apart,
		 * the count passed to getNextID will differ from the ids saveElement uses.
		 */
		public int getElementNodeCount(IElement pElement) {
			int lCount = 1; //counts the element itself
			Iterator lAttributes = pElement.getAttributes();
			while (lAttributes.hasNext()) {
				lAttributes.next();
				lCount++;
			}
			Iterator lElements = pElement.getElements().iterator();
			while (lElements.hasNext()) {
				IElement lSubElement = (IElement) (lElements.next());
				System.out.println(lSubElement.getName());
				lCount += getElementNodeCount(lSubElement);
			}
			return lCount;
		}



		/**
		 * Inserts the element at pElementID, its attributes at the following ids, then each child
		 * subtree in turn, and returns the first id after all it wrote, which the loop feeds to
		 * the next child. Example: id 10 for an element with one attribute and one bare child
		 * writes 10, 11 and 12 and returns 13.
		 */
		public long saveElement(DBcursorEx cursor, IElement pElement, long pElementID, long pParentID) {
			long lOriginalElementID = 0;
			String sql = null;
			boolean rc = false;
      
			try {
				lOriginalElementID = pElementID;
				sql = "insert into CONFIGURATIONELEMENTS (id, name, elementvalue, description, parentid, type) values (";
				sql += cursor.format(pElementID++) + ", ";
				sql += cursor.format(pElement.getName()) + ", ";
				sql += cursor.format(pElement.getValue()) + ", ";
				sql += cursor.format(pElement.getDescription()) + ", ";
				sql += cursor.format(pParentID) + ", ";
				sql += cursor.format(TYPE_ELEMENT) + ") ";
				cursor.doSQL(sql);
      		
				Iterator lAttributes = pElement.getAttributes();
				while (lAttributes.hasNext()) {
					IAttribute lAttribute = (IAttribute) (lAttributes.next());
      			
					sql = "insert into CONFIGURATIONELEMENTS (id, name, elementvalue, parentid, type) values (";
						sql += cursor.format(pElementID++) + ", ";
						sql += cursor.format(lAttribute.getName()) + ", ";
						sql += cursor.format(lAttribute.getValue()) + ", ";
						// Attributes and children point at lOriginalElementID, since pElementID
						// has already moved past the element's own id.
						sql += cursor.format(lOriginalElementID) + ", ";
						sql += cursor.format(TYPE_ATTRIBUTE) + ") ";
					cursor.doSQL(sql);
				}
      		
				Iterator lElements = pElement.getElements().iterator();
				while (lElements.hasNext()) {
					IElement lSubElement = (IElement) (lElements.next());
					pElementID = saveElement(cursor, lSubElement, pElementID, lOriginalElementID);
				}
      
			} catch (Exception e) {
				System.out.println(sql);
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
			return pElementID;
		}



	   /**
	    * Removes the element tree, then the configuration row, in one transaction. The row is
	    * found by the held configuration's name, so a configuration must have been set or loaded
	    * first; if no row matches, nothing is deleted and the transaction is still committed.
	    */
	   public void deleteConfiguration() {
	  String sql = null;
	  DBconnection conn = null;
	  DBcursorEx cursor = null;
	  
	  if (mConfigurationName == null)
		 throw new RuntimeException("This broker has not been associated with a configuration.  No call to setConfigurationName() was made before invoking loadConfiguration().");
	  
	  try {
		 conn = new DBconnection("DBConfigurationBroker.delete");
		 conn.getNativeConnection().beginTransaction();
		 cursor = conn.getNewCursor();
	
		 sql = "select "
			 + "id, rootelementid "
			 + "from CONFIGURATIONS where name=" + cursor.format(mConfiguration.getName());
		 boolean rc = cursor.doSelect(sql);
	
		 //lets make sure this configuration exists
		if (rc && cursor.fetch()) {
			long lConfigurationID = cursor.getLong("id");
			long lRootElementID = cursor.getLong("rootelementid");
			deleteElement(cursor, lRootElementID);
			sql = "delete from CONFIGURATIONS where id=" + cursor.format(lConfigurationID);
			cursor.doSQL(sql);		 
		 }
		 conn.getNativeConnection().commit();
	  } catch (Exception e) {
		 throw new RuntimeException(e.getMessage());
	  } finally {
		 if (cursor != null) cursor.cleanup();
		 if (conn != null)   conn.cleanup();
	  }
   }	
   
	/**
	 * Deletes bottom-up: every child subtree, then this element's attribute rows, then the element
	 * row. An id matching no row returns at once. Child ids are collected before recursing because
	 * each call reuses the cursor, and they are visited highest id first.
	 */
	private void deleteElement(DBcursorEx cursor, long pElementID) {
		IElement lElement = new ElementImpl();
		long lParentID = 0l;
		long lElementID = 0l;
		List lChildIDs = new ArrayList();
	  	try {
			String sql = "select "
				+ "id, name, elementvalue, description, parentid "
				+ "from CONFIGURATIONELEMENTS where id=" + cursor.format(pElementID);
			boolean rc = cursor.doSelect(sql);
			if (rc && cursor.fetch()) {
				lElementID = cursor.getLong("id");
				lElement.setName(cursor.getString("name"));
				lElement.setValue(cursor.getString("elementvalue"));
				lElement.setDescription(cursor.getString("description"));
				lParentID = cursor.getLong("parentid");
			}
			
			/*
			 * attributes don't have any children so there is no need to check for children or
			 * perform recursive delete.  We can just delete.
			 */
	
			if (lElementID == 0l)
				return;
	
			//now find all the children and call deleteElement on them.
			sql = "select id from CONFIGURATIONELEMENTS where parentid=" + cursor.format(lElementID) + 
				" and type=" + cursor.format(TYPE_ELEMENT) + " order by id desc";
			rc = cursor.doSelect(sql);
			while (rc && cursor.fetch()) {
				lChildIDs.add(new Long(cursor.getLong("id")));
			}
			Iterator it = lChildIDs.iterator();
			while (it.hasNext()) {
				deleteElement(cursor, ((Long) it.next()).longValue());
			} 		
			
			//children are gone, lets delete all the attributes.
			sql = "delete from CONFIGURATIONELEMENTS where parentid=" + cursor.format(lElementID) + 
				" and type=" + cursor.format(TYPE_ATTRIBUTE);
			cursor.doSQL(sql);
	
			//now delete element
			sql = "delete from CONFIGURATIONELEMENTS where id=" + cursor.format(lElementID);
			cursor.doSQL(sql);
	  
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}         
}
