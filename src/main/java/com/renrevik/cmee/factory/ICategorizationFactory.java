package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.db.DBconnection;
import com.renrevik.util.Results;

import java.util.List;

/**
 * Serves as the interface for the CategorizationFactory
 */
public interface ICategorizationFactory {
    /** Removes a single object from the cache.
      * @param connection An initialized DBconnection object which is used to
      * control what to remove.
      * @param candidate Either a long which is the primary key
      * of the object in the cache to remove, or an object of the type
      * which is the type being cached.
      */
    public void removeCategorizationFromCache(DBconnection connection, Object candidate);

    /** Removes everything from the Categorization cache.
      */
    public void clearCategorizationCache();

    /** Retrieves a categorization either from the cache or from the database and
      * adds the categorization to the cache, if necessary.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param primaryKey The primary key of the categorization in the database.
      * @return the specified <code>Categorization</code> or <code>null</code> if
      * the <code>Categorization</code> doesn't exists in the cahce or database.
      */
    public Categorization getCategorization(DBconnection connection,
        long primaryKey);

    /** Retrieves a categorization directly from the database and adds the
      * categorization to the cache, if necessary.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param primaryKey The primary key of the categorization in the database.
      * @return the specified <code>Categorization</code> or <code>null</code> if
      * the <code>Categorization</code> doesn't exists in the database.
      */
    public Categorization loadCategorization(DBconnection connection,
        long primaryKey);

    /** Saves a <code>Categorization</code> to the database.  If the object has
      * been already saved, this call will not do anything unless the objects'
      * state is dirty.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param candidate The object to be saved.
      * @return <code>true</code> if the object was successfully saved; <code>false</code>
      * if the object is not <code>Cmeeable</code> or if there was an error.
      */
    public boolean saveCategorization(DBconnection connection, Categorization candidate);

    /** Saves a <code>Categorization</code> to the database.  If the object has
      * already been saved, this call will not do anything unless the objects'
      * state is dirty.  If <code>fulltree</code> is set to <code>true</code>, the children
      * are saved as well.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param candidate The object to be saved.
      * @param fulltree Whether the children of the categorization are saved too.
      * @return <code>true</code> if the object was successfully saved; <code>false</code>
      * if the object is not <code>Cmeeable</code> or if there was an error.
      */
    public boolean saveCategorization(DBconnection connection, Categorization candidate,
        boolean fulltree);

    /** Removes a single object from the cache.
      * @param connection An initialized DBconnection object which is used to
      * control what to remove.
      * @param candidate Either a long which is the primary key
      * of the object in the cache to remove, or an object of the type
      * which is the type being cached.
      */
    public void removeCategorizationTypeFromCache(DBconnection connection,
        Object candidate);

    /** Removes everything from the CategorizationType cache.
      */
    public void clearCategorizationTypeCache();

    /** Retrieves a CategorizationType either from the cache or from
      * the database and adds it to the cache, if necessary.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param primaryKey The primary key of the CategorizationType in the database.
      * If set to {@link CategorizationType#TEMP_ID CategorizationType.TEMP_ID},
      * then a new <code>CategorizationType</code> will be returned.
      * @return the specified <code>CategorizationType</code> or <code>null</code> if
      * the <code>CategorizationType</code> doesn't exists in the database.
      */
    public CategorizationType getCategorizationType(DBconnection connection,
        long primaryKey);

    /** Retrieves a CategorizationType directly from the database and adds it
      * to the cache, if necessary.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param primaryKey The primary key of the CategorizationType in the database.
      * If set to {@link CategorizationType#TEMP_ID CategorizationType.TEMP_ID},
      * then a new <code>CategorizationType</code> will be returned.
      * @return the specified <code>CategorizationType</code> or <code>null</code> if
      * the <code>Categorization</code> doesn't exists in the database.
      */
    public CategorizationType loadCategorizationType(DBconnection connection,
        long primaryKey);

    /** Retrieves a CategorizationType directly from the database and adds it
      * to the cache, if necessary.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param primaryKey The primary key of the CategorizationType in the database.
      * If set to {@link CategorizationType#TEMP_ID CategorizationType.TEMP_ID},
      * then a new <code>CategorizationType</code> will be returned.
      * @param fulltree Whether the full Categorization tree is loaded with it.
      * @return the specified <code>CategorizationType</code> or <code>null</code> if
      * the <code>Categorization</code> doesn't exists in the database.
      */
    public CategorizationType loadCategorizationType(DBconnection connection,
        long primaryKey, boolean fulltree);

    /** Finds a single instance of CategorizationType.
      * @param name The CategorizationType's name.  This will be an exact match. This argument
      * must not be <code>null</code> or an empty string.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @return the specified <code>CategorizationType</code> or <code>null</code> if
      * the <code>Categorization</code> doesn't exists in the database.
      */
    public CategorizationType findCategorizationType(DBconnection connection, String name);

    /** Finds the CategorizationType's using the name
      * specified.
      * @param name The CategorizationType's name.
      * @param exact Whether the name must match exactly rather than as a part of the name.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @return the matching <code>CategorizationType</code>s.
      */
    public CategorizationType[] findCategorizationType(DBconnection connection, String name,
        boolean exact);

    /** Finds a single instance of Categorization.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param categorizationType The CategorizationType primary key of the searched Categorization
      * tree.
      * @param path The String array containing the full path of the Categorization.
      * @return the specified <code>Categorization</code> or <code>null</code> if
      * the <code>Categorization</code> doesn't exists in the database.
      */
    public Categorization findCategorization(DBconnection connection, long categorizationType,
        String[] path);

    /** Saves a CategorizationType to the database.  If the object has been
      * already saved, this call will not do anything unless the objects state
      * is dirty.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param categorizationType The object to be saved.
      * @throws Exception Throws the validate error.
      */
    public void saveCategorizationType(DBconnection connection,
        CategorizationType categorizationType) throws Exception;

    /** Saves a CategorizationType to the database.  If the object has been
      * already saved, this call will not do anything unless the objects state
      * is dirty.  If <code>fulltree</code> is set to <code>true</code>, the Categorization
      * tree is saved as well.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param categorizationType The object to be saved.
      * @param fulltree Whether the Categorization tree of the CategorizationType is saved too.
      * @throws Exception Throws the validate error.
      */
    public void saveCategorizationType(DBconnection connection,
        CategorizationType categorizationType, boolean fulltree) throws Exception;

    /** Loads the full Categorization tree for the specified CategorizationType.
      * This call with load the full tree (all Categorization at all levels)
      * directly from the database.  This call can be memory intensive if there
      * are lot of categorizations to load.  Additionally, it will modify the
      * state of the associated CategorizationType to have been loaded.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param categorizationType The primary key of the CategorizationType to
      * get the Categorization tree for.
      * @return A list containing all the direct children of the base
      * Categorization for the specified CategorizationType.  An empty list
      * will be returned if there are no Categorization rooted to the
      * parent object (will never be <code>null</code>).  Each child
      * <code>Categorization</code> returned will have its children set
      * (which are it children, and it children's children, etc).
      */
    public List loadCategorizationsFullTree(DBconnection connection, long categorizationType);

    /** Loads the full Categorization tree for the specified CategorizationType.
      * This call with load the full tree rooted to the specified Categorization
      * directly from the database.  This call can be memory intensive if there
      * are lot of categorizations to load.  Additionally, it will modify the
      * state of the associated CategorizationType to have been loaded.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param categorizationType The primary key of the CategorizationType to
      * get the Categorization tree for.
      * @param primaryKey The primary key of the Categorization to
      * get the children of.  If set to Categorization.TEMP_ID, assume root
      * Categorization.
      * @return A list containing all the direct children of the specified
      * parent Categorization.  An empty list will be returned if there are
      * no Categorization rooted to the parent object (will never be
      * <code>null</code>).  Each child <code>Categorization</code>
      * returned will have its children set (which are it children, and it
      * children's children, etc).
      */
    public List loadCategorizationsFullTree(DBconnection connection, long categorizationType,
        long primaryKey);

    /** Loads the full Categorization tree for the specified Categorization.
      * This call with load the full tree directly from the database.  This call
      * can be memory intensive if there are lot of categorizations to load.
      * Additionally, it will modify the  state of the associated
      * CategorizationType to have been loaded.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param categorizationType The primary key of the CategorizationType to
      * get the Categorization tree for.
      * @param primaryKey The primary key of the Categorization to get the
      * children of.  If set to Categorization.TEMP_ID, assume root
      * Categorization.
      * @param assignedOnly Whether the direct children are limited to the
      * Categorization assigned to assets.
      * @return A list containing all the direct children of the specified
      * base Categorization.  An empty list will be returned if there are
      * no Categorization rooted to the parent object (will never be
      * <code>null</code>).  Each child <code>Categorization</code>
      * returned will have its children set (which are it children, and it
      * children's children, etc).
      */
    public List loadCategorizationsFullTree(DBconnection connection, long categorizationType,
        long primaryKey, boolean assignedOnly);

    /** Retrieves a list of CategorizationType entities from the cache or the database
      * and adds them to the cache (if necessary).  Upon retrieval a list of the
      * Categorization are also retrieved and added to the cache (if necessary).  This list
      * is only the first level children of each <code>CategorizationType</code>
      * (can result in an empty list).
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @return the specified <code>List</code>.
      */
    public List getCategorizationTypes(DBconnection connection);

    /** Retrieves a list of CategorizationType entities from the cache or
      * the database and adds them to the cache (if necessary).  Upon
      * retrieval a list of the Categorization are also retrieved and added
      * to the cache (if necessary).  This list is only the first level
      * children of each <code>CategorizationType</code> (can return an
      * empty list).  Additionally, this method will only retrieve the
      * <code>CategorizationType</code> which are asset assignable.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @return the specified <code>List</code>.
      */
    public List getAssetAssignableCategorizationTypes(DBconnection connection);

    /** Retrieves a list of CategorizationType entities from the cache or
      * the database and adds them to the cache (if necessary).  Upon
      * retrieval a list of the Categorization are also retrieved and added
      * to the cache (if necessary).  This list is only the first level
      * children of each <code>CategorizationType</code> (can return an
      * empty list).  Additionally, this method will only retrieve the
      * <code>CategorizationType</code> which are project assignable.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @return the specified <code>List</code>.
      */
    public List getProjectAssignableCategorizationTypes(DBconnection connection);

    /** Retrieves a list of CategorizationType entities from the cache or
      * the database and adds them to the cache (if necessary).  Upon
      * retrieval a list of the Categorization are also retrieved and added
      * to the cache (if necessary).  This list is only the first level
      * children of each <code>CategorizationType</code> (can return an
      * empty list).  Additionally, this method will only retrieve the
      * <code>CategorizationType</code> which are project assignable and/or
      * asset assignable.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param isAssetAssignable Is the CategorizationType supposed to be assigned
      * to assets.
      * @param isProjectAssignable Is the CategorizationType supposed to be assigned
      * to projects.
      * @return the specified <code>List</code>.  Can return an empty
      * list (always returns non null).
      */
    public List getCategorizationTypes(DBconnection connection,
        boolean isAssetAssignable, boolean isProjectAssignable);

    /** Retrieves a specific CategorizationType entity either from the cache
      * or from the database.  If retrieved it is added to the cache (if
      * necessary).  Upon retrieval a list of the Categorization are also
      * retrieved and added to the cache (if necessary).  This list is
      * only the first level children of each <code>CategorizationType</code>
      * (can result in an empty list).
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param categorizationTypeName the requested CategorizationType.
      * @return the requested <code>CategorizationType</code> or <code>null</code>
      * if there are none to found.
      */
    public CategorizationType getCategorizationType(DBconnection connection,
        String categorizationTypeName);

    /** Gets a list of Categorization.  The <code>categorizationType</code>
      * parameter is used to indicate a type to limit the scope to.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param categorizationType The scope to query.  If it is
      * Categorization.TEMP_ID, then the entire tree is included.
      * @return Return the list (will be <code>null</code> if there are no
      * <code>Categorization</code>).
      */
    public List getCategorizations(DBconnection connection,
        long categorizationType);

    /** Gets a list of Categorization.  The <code>categorizationType</code>
      * parameter is used to indicate a type to limit the scope to.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param categorizationType The scope to query.  If it is
      * Categorization.TEMP_ID, then the entire tree is included.
      * @param assignedOnly This flags indicates that only the categorization
      * assigned to assets should be returned.
      * @return Return the list (will be <code>null</code> if there are no
      * <code>Categorization</code>).
      */
    public List getCategorizations(DBconnection connection, long categorizationType,
        boolean assignedOnly);

    /** Gets a list of Categorization.  The <code>categorizationType</code>
      * parameter is used to indicate a type to limit the scope to.  The
      * <code>primaryKey</code> can be specifed which indicates the parent
      * <code>Categorization</code> to get all the children for.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param categorizationType The scope to query.  If it is
      * Categorization.TEMP_ID, then the entire tree is included.
      * @param primaryKey The Categorization ID to start with.  If it is
      * Categorization.TEMP_ID, then use the first level
      * <code>Categorization</code> of the <code>categorizationType</code>
      * parameter.
      * @param assignedOnly This flags indicates that only the categorization
      * assigned to assets should be returned.
      * @return Return the list (will be <code>null</code> if there are no
      * <code>Categorization</code>).
      */
    public List getCategorizations(DBconnection connection, long categorizationType,
        long primaryKey, boolean assignedOnly);


     /** Gets a list of Categorization.  The <code>categorizationType</code>
       * parameter is used to indicate a type to limit the scope to.  The
       * <code>primaryKey</code> can be specifed which indicates the parent
       * <code>Categorization</code> to get all the children for.  The
       * <code>assettypeid</code> will be used to limit the assigned
       * categorizations to assets of that type.
       * @param connection An initialized DBconnection object which is used to
       * access the database.
       * @param categorizationType The scope to query.  If it is
       * Categorization.TEMP_ID, then the entire tree is included.
       * @param primaryKey The Categorization ID to start with.  If it is
       * Categorization.TEMP_ID, then use the first level
       * <code>Categorization</code> of the <code>categorizationType</code>
       * parameter.
       * @param assettypeid The asset type id, or 0 for any asset type.
       * @param assignedOnly This flags indicates that only the categorization
       * assigned to assets should be returned.
       * @return Return the list (will be <code>null</code> if there are no
       * <code>Categorization</code>).
       */
    public List getCategorizations(DBconnection connection, long categorizationType,
        long primaryKey, long assettypeid, boolean assignedOnly);

    /** Gets a list of <code>Categorization</code> which the assigned will have
      * was set to true.  The <code>cattypeid</code>
      * parameter is used to indicate a type to limit the scope to.  The
      * <code>assettypeid</code> indicates the asset type to get the assigned
      * categorizations for.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param cattypeid The scope to query.  If it is
      * Categorization.TEMP_ID, then the entire tree is included.
      * @param assettypeid The asset type ID whose assets' assigned categorizations
      * will be returned, or 0 for any asset type.
      * @return Return the list containing only assigned Categorizations
      * of the specified <code>cattypeid</code>.
      */
    public List getAssignedCategorizationsFullTree(DBconnection connection, long cattypeid,
        long assettypeid);

    /** Deletes a CategorizationType entity, if possible.  That is, a
      * CategorizationType cannot be deleted if it is used by another entity.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param primaryKey the specified <code>CategorizationType</code> primary key.
      * @return <code>true</code> if the specified <code>CategorizationType</code> is
      * deleted.
      * @throws Exception Throws general exceptions.
      */
    public boolean deleteCategorizationType(DBconnection connection, long primaryKey)
        throws Exception;

    /** Deletes Categorization within a <code>CategorizationType</code> if they
      * are no sub-categorization.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @param categorizations The categorizations to be deleted.
      * @return <code>true</code> if the <code>Categorizations</code> are successfully
      * deleted.  If the specified objects are not in the database, then this
      * will return <code>false</code>.
      * @throws Exception Throws general exceptions.
      */
    public boolean deleteCategorizations(DBconnection connection, Categorization[] categorizations)
        throws Exception;

    /** Puts the specified categorizations into the targets.  The categorizations
      * will be added to the categorization hierarchy.
      * @param targets The targets being assigned to.
      * @param categorizations These are the categorizations to assign to the
      * target.
      */
    public void setCategorizations(List targets, Categorization[] categorizations);


    /** Retrieves all the categorizations in a correct depth-order structure.
      * @param connection An initialized DBconnection object which is used to
      * access the database.  This object must have the autoCommit property
      * set to true.  Changing this object while in this method can
      * corrupt the information returned.
      * @param categorizationTypeID The type id to retrieve the categorizations for.
      * @param active Deleted categorizations should be left out.
      * @return Returns the full tree of categorizations for the given type id.
      */
    public Categorization[] getAllCategorizations(
        DBconnection connection, long categorizationTypeID, boolean active);

    /** Gets the list of all the categorization type id.
      * @param connection An initialized DBconnection object which is used to
      * access the database.
      * @return Returns an empty list if there are no categorization types.
      */
    public List getAllCategorizationTypeIDs(DBconnection connection);

    /** Retrieves the full tree of categorizations given a category type id.
      * @param connection An initialized DBconnection object which is used to
      * access the database.  This object must have the autoCommit property
      * set to true.  Changing this object while in this method can
      * corrupt the information returned.
      * @param categorizationTypeID The categorization type id.
      * @param active Deleted categorizations should be left out.
      * @return Returns the full tree of categorization as array in depth order.
      */
    public Categorization[] getCategorizationsFullTree(
        DBconnection connection, long categorizationTypeID,
        boolean active);

    /** Retrieves the first level children of the given parent categorization.
      * @param connection An initialized DBconnection object which is used to
      * access the database.  This object must have the autoCommit property
      * set to true.  Changing this object while in this method can
      * corrupt the information returned.
      * @param parent The parent categorization to retrieve the children
      * categorization for.
      * @param active Leave out deleted categorizations.
      * @return Returns all the first level children categorizations.  If there
      * are none, then a zero length array is returned.
      */
    public Categorization[] getChildren(
        DBconnection connection, Categorization parent, boolean active);

    /** Validates a Categorization Type.
      * @param candidate The object being validated.
      * @param strict A flag asking for strict validation; not used by the
      * implementation.
      * @return Returns the Results object indicated success or failure.
      */
    public Results validateCategorizationType(Object candidate, boolean strict);

    /** Validates a Categorization.
      * @param connection An initialized DBconnection object which is used to
      * access the database.  This object must have the autoCommit property
      * set to true.  Changing this object while in this method can
      * corrupt the information returned.
      * @param candidate The object being validated.
      * @param strict A flag asking for strict validation; not used by the
      * implementation.
      * @return Returns the Results object indicated success or failure.
      */
    public Results validateCategorization(DBconnection connection,
        Object candidate, boolean strict);
}
