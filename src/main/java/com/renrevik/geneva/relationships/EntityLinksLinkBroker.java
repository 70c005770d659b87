/*
 * Reads and writes rows of the entitylinks table, each row linking a primary entity (type and ID)
 * to a secondary entity under a relationship type. The read methods select rows for a primary
 * entity, load each secondary entity and its relationship type, and wrap them in LinkImpl objects
 * that carry the audit fields. The write methods insert or delete rows. For a bidirectional
 * relationship type they also write or remove a mirrored row, with primary and secondary swapped,
 * under the complementary type. setLinkedEntities ties these together: it reads the current links,
 * copies their audit data onto the incoming list, deletes every link of the type, then reinserts
 * the list.
 */
package com.renrevik.geneva.relationships;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.entity.IEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Only the list-based addLinks, the type-wide removeLinks and removeLink are synchronized; they
 * lock on this broker instance, so they are serialized only against each other on the same object.
 * Each method with a try block prints the stack trace of any exception it catches and rethrows a
 * RuntimeException holding only that exception's message.
 */
public class EntityLinksLinkBroker extends LinkBroker implements ILinkBroker{
	/**
	 * Gets a sorted list of all links for a primaryEntity and a certain secondary entity type.
	 * Links whose secondary entity can't be loaded are skipped.
	 */
	public List getLinkedEntities(DBconnection conn, IEntity primaryEntity, String secondaryEntityType){
		String sql = null;
		List linkedEntities = new ArrayList();
		DBcursorEx cursor = null;
		try{
			// The primary entity's type and ID and the requested secondary type are bound as
			// parameters, so every returned row has that secondary type.
			sql = "select id, secondaryEntityType, secondaryEntityID, relationshiptypeid, createddate, createdby, modifieddate, modifiedby, entityuserid, entitydate ";
			sql += " from entitylinks ";
			sql += " where primaryentitytype = ?";
			sql += " and primaryentityid= ?";			
			sql += " and secondaryEntityType= ?";			
			cursor = conn.getNativeConnection().prepareNewCursor(sql);
			cursor.setString(1,primaryEntity.getEntityType());			
			cursor.setLong(2,primaryEntity.getID());
			cursor.setString(3,secondaryEntityType);
			
			boolean rc = cursor.doSelect();
			// When doSelect returns false, the loop body never runs and an empty list is returned.
			while(rc && cursor.fetch()){

				long lID = cursor.getLong("id");
				String lsecondaryEntityType = cursor.getString("secondaryEntityType");
				long lSecondaryEntityID = cursor.getLong("secondaryEntityID");
				long lRelationshipTypeID = cursor.getLong("relationshiptypeid");

				// getEntity is inherited from the parent broker. A null result causes the row to
				// be dropped instead of producing a link with a null secondary.
				IEntity lSecondaryEntity = this.getEntity(conn, lsecondaryEntityType, lSecondaryEntityID);
				if (lSecondaryEntity != null) {
				ILink lLink = new LinkImpl();
				lLink.setPrimaryEntity(primaryEntity);
				lLink.setID(lID);
				lLink.setSecondaryEntity(lSecondaryEntity);
				// The relationship type is looked up for each row through the shared factory, so n
				// links mean n factory calls.
				lLink.setRelationshipType(RelationshipTypeFactory.getInstance().get(conn,lRelationshipTypeID));

				lLink.setCreateddate(cursor.getDate("createddate"));
				lLink.setCreatedby(cursor.getString("createdby"));
				lLink.setUpdateddate(cursor.getDate("modifieddate"));
				lLink.setUpdatedby(cursor.getString("modifiedby"));
				lLink.setEntityDate(cursor.getDate("entitydate"));
				lLink.setEntityUserID(cursor.getLong("entityuserid"));

				linkedEntities.add(lLink);
				}

			}
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}finally{
			// cleanup runs on both the normal and the failing path. cursor stays null if an
			// exception is thrown before it is assigned, hence the check.
			if(cursor != null) cursor.cleanup();
		}	
		// Sorting happens after the cursor is released and uses the elements' natural ordering, so
		// the link objects must be Comparable or Collections.sort throws ClassCastException.
		Collections.sort(linkedEntities);
		return linkedEntities;
	}

	/**
	 * Gets a list of all links for a primaryEntity and a certain relationship type
	 */
	public List getLinkedEntities(DBconnection conn, IEntity primaryEntity, long relationshipTypeID){
		String sql = null;
		List linkedEntities = new ArrayList();
		DBcursorEx cursor = null;
		try{
			sql = "select id, secondaryEntityType, secondaryEntityID, relationshiptypeid, createddate, createdby, modifieddate, modifiedby, entitydate, entityuserid ";
			sql += " from entitylinks ";
			sql += " where primaryentitytype = ?";
			sql += " and primaryentityid= ?";			
			sql += " and relationshiptypeid = ?";			
			// Rows are filtered by relationship type ID instead of secondary type, so one result
			// can hold secondaries of several entity types.
			cursor = conn.getNativeConnection().prepareCursor(sql);
			cursor.setString(1,primaryEntity.getEntityType());			
			cursor.setLong(2,primaryEntity.getID());
			cursor.setLong(3,relationshipTypeID);
			
			boolean rc = cursor.doSelect();
			while(rc && cursor.fetch()){

				long lID = cursor.getLong("id");
				String lsecondaryEntityType = cursor.getString("secondaryEntityType");
				long lSecondaryEntityID = cursor.getLong("secondaryEntityID");
				long lRelationshipTypeID = cursor.getLong("relationshiptypeid");

				ILink lLink = new LinkImpl();
				lLink.setPrimaryEntity(primaryEntity);
				lLink.setID(lID);
				// This overload has no null check, so a link whose secondary entity does not load
				// is added with a null secondary. The result is returned unsorted.
				lLink.setSecondaryEntity(this.getEntity(conn,lsecondaryEntityType, lSecondaryEntityID));
				lLink.setRelationshipType(RelationshipTypeFactory.getInstance().get(conn,lRelationshipTypeID));
				lLink.setCreateddate(cursor.getDate("createddate"));
				lLink.setCreatedby(cursor.getString("createdby"));
				lLink.setUpdateddate(cursor.getDate("modifieddate"));
				lLink.setUpdatedby(cursor.getString("modifiedby"));
				lLink.setEntityDate(cursor.getDate("entitydate"));
				lLink.setEntityUserID(cursor.getLong("entityuserid"));
				linkedEntities.add(lLink);
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}finally{
			if(cursor != null) cursor.cleanup();
		}	
		return linkedEntities;
	}
	
	
	
	/**
	 * Gets a list of all links for a primaryEntity and a certain secondary entity
	 */
	public List getLinkedEntity(DBconnection pConn, IEntity pPrimaryEntity, String pSecondaryEntityType, long pSecondaryEntityID){
		String sql = null;
		List linkedEntities = new ArrayList();
		DBcursorEx cursor = null;
		try{
			// This overload builds literal SQL. cursor.format renders the type strings as SQL
			// values, while the numeric IDs are concatenated directly.
			cursor = pConn.getNewCursor();
			sql = "select id, secondaryEntityType, secondaryEntityID, relationshiptypeid, createddate, createdby, modifieddate, modifiedby, entityuserid, entitydate ";
			sql += " from entitylinks ";
			sql += " where primaryentitytype = " + cursor.format(pPrimaryEntity.getEntityType());			
			sql += " and primaryentityid= " + pPrimaryEntity.getID();			
			sql += " and secondaryEntityType= " + cursor.format(pSecondaryEntityType);			
			// With both secondary type and ID fixed, the result holds one link per matching row.
			// Several entries appear when the pair is linked under more than one relationship
			// type.
			sql += " and secondaryEntityID = " + pSecondaryEntityID;
			
			boolean rc = cursor.doSelect(sql);
			while(rc && cursor.fetch()){

				long lID = cursor.getLong("id");
				String lsecondaryEntityType = cursor.getString("secondaryEntityType");
				long lSecondaryEntityID = cursor.getLong("secondaryEntityID");
				long lRelationshipTypeID = cursor.getLong("relationshiptypeid");

				IEntity lSecondaryEntity = this.getEntity(pConn, lsecondaryEntityType, lSecondaryEntityID);
				if (lSecondaryEntity != null) {
					ILink lLink = new LinkImpl();
					lLink.setPrimaryEntity(pPrimaryEntity);
					lLink.setID(lID);
					lLink.setSecondaryEntity(lSecondaryEntity);
					lLink.setRelationshipType(RelationshipTypeFactory.getInstance().get(pConn,lRelationshipTypeID));
	
					lLink.setCreateddate(cursor.getDate("createddate"));
					lLink.setCreatedby(cursor.getString("createdby"));
					lLink.setUpdateddate(cursor.getDate("modifieddate"));
					lLink.setUpdatedby(cursor.getString("modifiedby"));
					lLink.setEntityDate(cursor.getDate("entitydate"));
					lLink.setEntityUserID(cursor.getLong("entityuserid"));
	
					linkedEntities.add(lLink);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}finally{
			if(cursor != null) cursor.cleanup();
		}	
		return linkedEntities;
	}
	
	
	
	
	
	
	
	
	/**
	 * Replaces every link of pSecondaryEntityType on pMainEntity with relatedEntities, keeping the
	 * audit data of links that already exist. Example: the database holds a link to secondary 7
	 * under type T, and the input holds 7/T and 9/T. The 7/T entry receives the stored createdby,
	 * dates and user ID. The 9/T entry receives the main entity's entity date and user ID. Both
	 * are then inserted after the delete.
	 */
	public void setLinkedEntities(DBconnection conn, ILinkedEntity pMainEntity, String pSecondaryEntityType, List relatedEntities){
        List lSavedEntities = new ArrayList();
		try{
            if (relatedEntities != null){
                for (int i = 0; i < relatedEntities.size(); i++){
                    RelatedEntity entity = (RelatedEntity)relatedEntities.get(i);
                    // The current links are read again for each incoming entry. This happens
                    // before removeLinks runs below, so the stored audit data is still there to
                    // copy.
                    List lEntities = this.getLinkedEntities(conn, pMainEntity, pSecondaryEntityType);
                    boolean lHasLink = false;
                    for (int j = 0; j < lEntities.size(); j++){
                        ILink lLink = (ILink)lEntities.get(j);
                        // A match needs equal secondary IDs and the very same relationship type
                        // object, compared with ==. The secondary type is not compared because
                        // every loaded link already has pSecondaryEntityType.
                        if ( entity.getSecondaryEntity().getID() == lLink.getSecondaryEntity().getID() && entity.getRelationshipType() == lLink.getRelationshipType()){
                            // Keep the audit data of the existing link
                            entity.setCreatedby(lLink.getCreatedby());
                            entity.setCreateddate(lLink.getCreateddate());
                            entity.setUpdatedby(lLink.getUpdatedby());
                            entity.setUpdateddate(lLink.getUpdateddate());
                            entity.setEntityDate(lLink.getEntityDate());
                            entity.setEntityUserID(lLink.getEntityUserID());					
                            
                            lHasLink = true;
                            break;
                        }
                    }
                    if (!lHasLink){
                        // An unmatched entry takes its entity date and user from the main entity,
                        // so its inserted row carries the owner's values.
                        entity.setEntityDate(pMainEntity.getEntityDate());
                        entity.setEntityUserID(pMainEntity.getEntityUserID());					
                    }
                    // Every entry is kept in input order, matched or not. Duplicate entries in
                    // relatedEntities are passed through unchanged.
                    lSavedEntities.add(entity);
                }
            }
            // Every link of this secondary type is deleted, then the collected list is inserted. A
            // null or empty relatedEntities therefore leaves the primary entity with no links of
            // this type. Exceptions from either step are printed here and rethrown.
            removeLinks(conn, pMainEntity, pSecondaryEntityType);
            // addLinks chooses its insert form from each entry's createddate. Matched entries
            // whose stored createddate is set are therefore reinserted with their original
            // createdby and createddate.
            addLinks(conn, pMainEntity, pSecondaryEntityType, lSavedEntities);
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Returns a new list holding the first occurrence of each combination of relationship type ID,
	 * secondary ID and secondary type, in input order; the input list is not modified. Example:
	 * entries (type 1, doc 5), (type 1, doc 5), (type 2, doc 5) give the first and third entries.
	 * Each entry scans the kept list, so the cost grows with the square of the list size.
	 */
	public List discardDuplicates(List relatedEntities) {
		List uniqueEntities = new ArrayList();
		for (int i = 0; i < relatedEntities.size(); i++) {
			RelatedEntity original = (RelatedEntity) relatedEntities.get(i);
			boolean duplicate = false;
			for (int j = 0; j < uniqueEntities.size(); j++) {
				RelatedEntity cur = (RelatedEntity) uniqueEntities.get(j);
				// Relationship types are compared by ID and secondary types with equals. A null
				// relationship type or secondary entity on any entry throws NullPointerException.
				if (original.getRelationshipType().getID() == cur.getRelationshipType().getID() && 
						original.getSecondaryEntity().getID() == cur.getSecondaryEntity().getID() &&
						original.getSecondaryEntity().getEntityType().equals(cur.getSecondaryEntity().getEntityType())) {
					duplicate = true;
					break;
				}
			}
			if (!duplicate)
				uniqueEntities.add(original);
		}
		return uniqueEntities;
	}
	
    /**
     * Deletes links from one primary entity to each secondary ID in the set under one relationship
     * type, batched through a single prepared statement. Each set element is cast to Long. An
     * empty set returns before the relationship type is loaded.
     */
    public void removeLinks(DBconnection conn, String pPrimaryEntityType, long pPrimaryEntityID, String pSecondaryEntityType, Set pSecondaryEntityIDs, long pRelationshipTypeID) {
        String sql = null;
        DBcursorEx cursor = null;
        if (pSecondaryEntityIDs.size() == 0)
            return;
		try {
            IRelationshipType rel = RelationshipTypeFactory.getInstance().get(conn, pRelationshipTypeID);
            long lComplementaryRelationshipID = 0;
            // The complementary ID is fetched only for bidirectional types. Otherwise it stays 0
            // and is never bound.
            if (rel.isBidirectional())
                lComplementaryRelationshipID = rel.getComplementaryType().getID();
			sql = "delete from entitylinks where primaryentitytype=? and primaryentityid=? and secondaryentitytype=? and secondaryentityid=? and relationshiptypeid=?";
			cursor = conn.getNativeConnection().prepareCursor(sql); 
            Iterator it = pSecondaryEntityIDs.iterator();
            while (it.hasNext()){
                long lSecondaryEntityID = ((Long) it.next()).longValue();
                cursor.setString(1,pPrimaryEntityType);
                cursor.setLong(2,pPrimaryEntityID);
                cursor.setString(3,pSecondaryEntityType);
                cursor.setLong(4,lSecondaryEntityID);
                cursor.setLong(5,rel.getID());
                cursor.addBatch();
                
                // For a bidirectional type, a second batch entry deletes the mirrored row, with
                // primary and secondary swapped and the complementary type ID bound. Example:
                // deleting doc 3 to person 8 also queues a delete of person 8 to doc 3.
                if (rel.isBidirectional()){
                    cursor.setString(1,pSecondaryEntityType);
                    cursor.setLong(2,lSecondaryEntityID);
                    cursor.setString(3,pPrimaryEntityType);
                    cursor.setLong(4,pPrimaryEntityID);
                    cursor.setLong(5,lComplementaryRelationshipID);
                    cursor.addBatch();
                }
            }
            // All queued deletes run together in one batch after the loop.
            cursor.executeBatch();
	 	}catch(Exception e){
			e.printStackTrace();			
			throw new RuntimeException(e.getMessage());
 		}finally{
			if(cursor != null) cursor.cleanup();
 		}
    }

    /**
     * Inserts links from one primary entity to each secondary ID in the set. entitydate is filled
     * by the JDBC now() escape and createdby is left out of the insert. An empty set returns
     * before anything is loaded.
     */
    public void addLinks(DBconnection conn, String pPrimaryEntityType, long pPrimaryEntityID, String pSecondaryEntityType, Set pSecondaryEntityIDs, long pRelationshipTypeID, long pUserID) {
        String sql = null;
        DBcursorEx cursor = null;
        int numids = 0;
        if (pSecondaryEntityIDs.size() == 0)
            return;
		try {
            IRelationshipType rel = RelationshipTypeFactory.getInstance().get(conn, pRelationshipTypeID);
            long lComplementaryRelationshipID = 0;
            numids = pSecondaryEntityIDs.size();
            if (rel.isBidirectional()){
                lComplementaryRelationshipID = rel.getComplementaryType().getID();
                // IDs are reserved as one block sized to the number of rows, and the returned
                // value is used as the first ID. Example: three secondary IDs under a
                // bidirectional type need six IDs. If getNextID returns 100, the rows get 100 to
                // 105, with forward and mirrored rows alternating.
                numids += pSecondaryEntityIDs.size();
            }
			
			sql = "insert into entitylinks (id, primaryentitytype, primaryentityid, secondaryEntityType, secondaryEntityID, relationshiptypeid, entityuserid, entitydate) ";
			sql += " values (?, ?, ?, ?, ?, ?, ?, {fn now()} ) ";
			cursor = conn.getNativeConnection().prepareCursor(sql); 
			long currid = conn.getNextID("entitylinks", numids);
            Iterator it = pSecondaryEntityIDs.iterator();
			while(it.hasNext()){
                long lSecondaryEntityID = ((Long) it.next()).longValue();
                // currid is advanced on each bind, so every batch entry gets its own ID from the
                // reserved block.
                cursor.setLong(1, currid++);
                cursor.setString(2,pPrimaryEntityType);
                cursor.setLong(3,pPrimaryEntityID);
                cursor.setString(4,pSecondaryEntityType);
                cursor.setLong(5,lSecondaryEntityID);
                cursor.setLong(6,rel.getID());
                cursor.setLong(7,pUserID);
                cursor.addBatch();				
                
                // The mirrored row swaps primary and secondary, uses the complementary type ID and
                // keeps the same user.
                if (rel.isBidirectional()){
                    cursor.setLong(1, currid++);
                    cursor.setString(2,pSecondaryEntityType);
                    cursor.setLong(3,lSecondaryEntityID);
                    cursor.setString(4,pPrimaryEntityType);
                    cursor.setLong(5,pPrimaryEntityID);
                    cursor.setLong(6,lComplementaryRelationshipID);
                    cursor.setLong(7,pUserID);
                    cursor.addBatch();	
                }
            }
            cursor.executeBatch();
	 	}catch(Exception e){
			e.printStackTrace();			
			throw new RuntimeException(e.getMessage());
 		}finally{
			if(cursor != null) cursor.cleanup();
 		}
    }
    
	/**
	 * Inserts one row per list entry, plus a mirrored row when the entry's relationship type is
	 * bidirectional. Each row is a separate statement built from formatted literals, and elements
	 * must be RelatedEntity. An entry with a null createddate is inserted without createdby and
	 * createddate; otherwise both stored values are written, which is how setLinkedEntities keeps
	 * audit data.
	 */
	public synchronized void addLinks(DBconnection conn, ILinkedEntity primaryEntity, String pSecondaryEntityType, List relatedEntities){
		String primaryEntityType = primaryEntity.getEntityType();
		long primaryEntityID = primaryEntity.getID();
		String sql = null;		
		DBcursorEx cursor = null;
		try{
			
			int numEntities = relatedEntities.size();
			if (numEntities > 0){
				// With an empty list, no cursor is opened and no ID is reserved.
				cursor = conn.getNewCursor();
				
				// Reserve ids for both directions of every link
				int numids = numEntities*2;
				// The reservation assumes a mirrored row for every entry. Example: 4 entries of
				// which 2 are bidirectional reserve 8 IDs and use 6.
				long currid = conn.getNextID("entitylinks", numids);

				for (int i = 0; i < numEntities; i++){
					RelatedEntity relatedEntity = (RelatedEntity) relatedEntities.get(i);			
					// A null createddate marks an entry with no stored audit data, such as one
					// that setLinkedEntities did not match to an existing link.
					if (relatedEntity.getCreateddate() == null){
						sql = "insert into entitylinks (id, primaryentitytype, primaryentityid, secondaryEntityType, secondaryEntityID, relationshiptypeid, entityuserid, entitydate) values ( ";					
						sql += cursor.format(currid++) + ", ";
						sql += cursor.format(primaryEntityType) + ", ";
						sql += cursor.format(primaryEntityID) + ", ";
						sql += cursor.format(pSecondaryEntityType) + ", ";
						sql += cursor.format(relatedEntity.getSecondaryEntity().getID()) + ", ";
						sql += cursor.format(relatedEntity.getRelationshipType().getID()) + ", ";
						sql += cursor.format(relatedEntity.getEntityUserID()) + ", ";
						sql += cursor.format(relatedEntity.getEntityDate()) + ") ";
						
						cursor.doSQL(sql);
						if (relatedEntity.getRelationshipType() != null) {
							if (relatedEntity.getRelationshipType().isBidirectional() ){
								sql = "insert into entitylinks (id, primaryentitytype, primaryentityid, secondaryEntityType, secondaryEntityID, relationshiptypeid, entityuserid, entitydate) values ( ";					
								sql += cursor.format(currid++) + ", ";
								sql += cursor.format(pSecondaryEntityType)+ ", ";
								sql += cursor.format(relatedEntity.getSecondaryEntity().getID())+ ", ";
								sql += cursor.format(primaryEntityType) + ", ";
								sql += cursor.format(primaryEntityID) + ", ";
								// The mirrored row swaps primary and secondary and uses the
								// complementary type's ID, with the same user and entity date as
								// the forward row.
								sql += cursor.format(relatedEntity.getRelationshipType().getComplementaryType().getID()) + ", ";
								sql += cursor.format(relatedEntity.getEntityUserID()) + ", ";
								sql += cursor.format(relatedEntity.getEntityDate()) + ") ";
								cursor.doSQL(sql);
							}
						}
									
					}else{
						// This form also writes createdby and createddate, so a link that is
						// deleted and reinserted keeps its original creator and creation date.
						sql = "insert into entitylinks (id, primaryentitytype, primaryentityid, secondaryEntityType, secondaryEntityID, relationshiptypeid, createdby, createddate, entityuserid, entitydate) values ( ";					
						sql += cursor.format(currid++)+ ", ";
						sql += cursor.format(primaryEntityType) + ", ";
						sql += cursor.format(primaryEntityID) + ", ";
						sql += cursor.format(pSecondaryEntityType) + ", ";
						sql += cursor.format(relatedEntity.getSecondaryEntity().getID()) + ", ";
						sql += cursor.format(relatedEntity.getRelationshipType().getID()) + ", ";
						sql += cursor.format(relatedEntity.getCreatedby()) + ", ";
						sql += cursor.format(relatedEntity.getCreateddate()) + ", ";
						sql += cursor.format(relatedEntity.getEntityUserID()) + ", ";
						sql += cursor.format(relatedEntity.getEntityDate()) + ") ";
						cursor.doSQL(sql);
						if (relatedEntity.getRelationshipType() != null) {

							if (relatedEntity.getRelationshipType().isBidirectional() ){
								sql = "insert into entitylinks (id, primaryentitytype, primaryentityid, secondaryEntityType, secondaryEntityID, relationshiptypeid, createdby, createddate, entityuserid, entitydate) values ( ";					
								sql += cursor.format(currid++)+ ", ";
								sql += cursor.format(pSecondaryEntityType)+ ", ";
								sql += cursor.format(relatedEntity.getSecondaryEntity().getID())+ ", ";
								sql += cursor.format(primaryEntityType) + ", ";
								sql += cursor.format(primaryEntityID) + ", ";
								sql += cursor.format(relatedEntity.getRelationshipType().getComplementaryType().getID()) + ", ";
								sql += cursor.format(relatedEntity.getCreatedby()) + ", ";
								sql += cursor.format(relatedEntity.getCreateddate()) + ", ";
								sql += cursor.format(relatedEntity.getEntityUserID()) + ", ";
								sql += cursor.format(relatedEntity.getEntityDate()) + ") ";
								cursor.doSQL(sql);
							}
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();			
			throw new RuntimeException(e.getMessage());
		}finally{
			if(cursor != null) cursor.cleanup();
		}
		
	}
	
	/**
	 * Deletes every link from primaryEntity to entities of secondaryEntityType, plus the mirrored
	 * rows of its bidirectional links. Mirrors are found only through links that getLinkedEntities
	 * can load, and when that list is empty nothing is deleted.
	 */
	public synchronized void removeLinks(DBconnection conn, ILinkedEntity primaryEntity, String secondaryEntityType){		
		String sql = null;		
		String primaryEntityType = primaryEntity.getEntityType();
		long primaryEntityID = primaryEntity.getID();
		DBcursorEx cursor = null;
		// Any exception in this block is printed and rethrown.
		try{
			cursor = conn.getNewCursor();
			List linkedEntities = new ArrayList();
			// The list comes from the overload that drops links whose secondary does not load, and
			// that list is sorted, so which link is first depends on the sort order.
			linkedEntities = this.getLinkedEntities(conn, primaryEntity, secondaryEntityType);
			if (linkedEntities != null && linkedEntities.size() > 0) {
				ILink link = (ILink)linkedEntities.get(0);
				if (link.getRelationshipType() != null) {
					// Mirrored rows are removed only when the first loaded link is bidirectional.
					if (link.getRelationshipType().isBidirectional()) {
						for (int i = 0; i < linkedEntities.size(); i++) {
							ILink lLink = (ILink)linkedEntities.get(i);
							IRelationshipType lType = lLink.getRelationshipType();
							// Each link is checked again inside the branch, so a non-bidirectional
							// link is skipped instead of getting a mirror delete.
							if (lType == null || !lType.isBidirectional()) continue;
							sql = "delete from entitylinks where ";
							// This removes the mirrored row of each loaded bidirectional link.
							sql += " secondaryEntityType = " + cursor.format(primaryEntityType);
							sql += " and secondaryEntityID = " + cursor.format(primaryEntityID);
							sql += " and primaryentitytype = " + cursor.format(secondaryEntityType);
							// Each mirror delete targets one secondary entity's row pointing back
							// at primaryEntity under the complementary type.
							sql += " and primaryentityid = " + cursor.format(lLink.getSecondaryEntity().getID());
							sql += " and relationshiptypeid = " + cursor.format(lType.getComplementaryType().getID());
							cursor.doSQL(sql);
						}
					}
				}
				// The forward delete removes all rows of this secondary type for the primary
				// entity in one statement, including rows whose secondary failed to load.
				sql = "delete from entitylinks where ";		  	    
					sql += " primaryentitytype = " + cursor.format(primaryEntityType);
					sql += " and primaryentityid = " + cursor.format(primaryEntityID);
					sql += " and secondaryEntityType = " + cursor.format(secondaryEntityType);
					cursor.doSQL(sql);
			}
		
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}finally{
			if(cursor != null)	cursor.cleanup();
		}
	}
	

	/**
	 * Deletes a single link described by relatedEntity in one statement. For a bidirectional type,
	 * the WHERE clause adds the mirrored row with OR, so both directions are removed together. The
	 * secondary type is taken from the secondary entity itself.
	 */
	public synchronized void removeLink(DBconnection conn, ILinkedEntity primaryEntity, RelatedEntity relatedEntity){		
		String sql = null;		
		String primaryEntityType = primaryEntity.getEntityType();
		long primaryEntityID = primaryEntity.getID();
		DBcursorEx cursor = null;
		try{
			cursor = conn.getNewCursor();
		  sql = "delete from entitylinks where ";
		  sql += " (primaryEntityType = " + cursor.format(primaryEntityType);
		  sql += " and primaryEntityID = " + cursor.format(primaryEntityID);
		  sql += " and secondaryEntityType = " + cursor.format(relatedEntity.getSecondaryEntity().getEntityType());
		  sql += " and secondaryEntityID = " + cursor.format(relatedEntity.getSecondaryEntity().getID());
		  sql += " and relationshiptypeid = " + cursor.format(relatedEntity.getRelationshipType().getID());
		  // The closing parenthesis groups the forward condition, so the appended OR applies to
		  // the whole group.
		  sql += " ) ";
		  if (relatedEntity.getRelationshipType().isBidirectional()) {
			  sql += " or ";
			  sql += " (secondaryEntityType = " + cursor.format(primaryEntityType);
			  sql += " and secondaryEntityID = " + cursor.format(primaryEntityID);
			  sql += " and primaryEntityType = " + cursor.format(relatedEntity.getSecondaryEntity().getEntityType());
			  sql += " and primaryEntityID = " + cursor.format(relatedEntity.getSecondaryEntity().getID());
			  sql += " and relationshiptypeid = " + cursor.format(relatedEntity.getRelationshipType().getComplementaryType().getID());
			  sql += " ) ";
		  }
			cursor.doSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}finally{
			if(cursor != null)	cursor.cleanup();
		}
	}
		
	/**
	 * Replaces each entity in pSortedList, in place, with an existing link or a new unsaved link.
	 * List size and order are kept, and the same list object is returned.
	 */
	public List replaceSortedEntity(DBconnection pConn, IEntity pPrimaryEntity, List pSortedList, IRelationshipType pRelationshipType) {
		EntityLinksLinkBroker lBroker = new EntityLinksLinkBroker();
		for (int i = 0; i < pSortedList.size(); i++){
			IEntity lEntity = (IEntity)pSortedList.get(i);
			LinkBroker.getLinkedEntity(pPrimaryEntity);
			// The entity's type is overwritten with the relationship's primary type before the
			// lookup. The change stays on the entity, including when the entity becomes a new
			// link's secondary.
			lEntity.setEntityType(pRelationshipType.getPrimaryEntityType());
			// The lookup uses lEntity as the primary and its own ID as the secondary ID, under the
			// relationship's secondary type. Only the first matching link is used.
			List lEntities = lBroker.getLinkedEntity(pConn, lEntity, pRelationshipType.getSecondaryEntityType(), lEntity.getID());
			if (lEntities.size() > 0) {
				// remove followed by add at the same index replaces the element without shifting
				// later entries, so the loop index stays aligned.
				pSortedList.remove(i);
				pSortedList.add(i,lEntities.get(0));
			} else {
				// The fallback link has no ID, no audit data and no database row. It only pairs
				// pPrimaryEntity with lEntity under pRelationshipType.
				ILink lLink = new LinkImpl();
				lLink.setPrimaryEntity(pPrimaryEntity);
				lLink.setSecondaryEntity(lEntity);
				lLink.setRelationshipType(pRelationshipType);
				pSortedList.remove(i);
				pSortedList.add(i,lLink);	
			}
		}
		return pSortedList;
	}	
}
