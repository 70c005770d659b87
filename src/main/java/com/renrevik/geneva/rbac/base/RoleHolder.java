package com.renrevik.geneva.rbac.base;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.rbac.base.sandbox.ISandbox;
import com.renrevik.geneva.rbac.base.sandbox.SandboxMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Represents an association between SecUser and one or more RoleTypes.
 *
 * @see RoleType
 *
 */
public class RoleHolder extends PersistentBase implements IRoleHolder 
{
	protected static final String DATABASE_ID = "RoleHolder";
	
	/**
	 * Keyed by RoleType name, so adding a name that is already present replaces that entry instead
	 * of adding a duplicate.
	 */
	protected Map mRoleTypes = new SandboxMap();

	/**
	 * Constructor
	 *
	 * @param pSandbox
	 * @param pSecUserId  long Id of the SecUser 
	 */
	public RoleHolder(ISandbox pSandbox, long pSecUserId)
	{
		super(pSandbox);	
		// The holder's id is the SecUser id, so there is one holder per user.
		mId = pSecUserId;
	}
	
	/**
	 * @param pSecUserId
	 * @param rolesTypes Map whose values are the RoleTypes to add
	 * 
	 */
	public RoleHolder(ISandbox pSandbox, long pSecUserId, Map rolesTypes)
	{
		this(pSandbox, pSecUserId);
		Iterator rolesItr = rolesTypes.values().iterator();
		while( rolesItr.hasNext())
		{
			String thisRoleTypeName = ((RoleType)rolesItr.next()).getName();
			_addRoleType(thisRoleTypeName);
		}
	}		

	RoleHolder(ISandbox pSandbox)
	{
		super(pSandbox);
	}

	/**
	 * Runs addRoleType with mOverride raised and lowers it afterwards. The persist broker uses
	 * this form when loading rows from the database.
	 */
	protected void _addRoleType(String pRoleTypeName)
	{	
		mOverride = true;
		addRoleType(pRoleTypeName);
		mOverride = false;	
	}

	/**
	 * Add a role to the set of roles associated with this RoleHolder.
	 *
	 * @param pRoleTypeName  String Name of the role to add.
	 *
	 * @throws NotModifiableException Thrown if this RoleHolder is not modifiable.
	 * @throws NoSuchRoleTypeException Thrown if the named role type is not defined.
	 */
	public void addRoleType(String pRoleTypeName)
	{
		if (!isModifiable())
		{
			throw new NotModifiableException("Can't add a RoleType to a RoleHolder that is not modifiable");
		}

		RoleType lRoleType = null;
		
		// The name is resolved through this holder's sandbox, so only role types known to it can
		// be added. The stored key is the RoleType's own name, not pRoleTypeName.
		lRoleType = mSandbox.getRoleType(pRoleTypeName);
		
		if (lRoleType == null) 
		{	
			throw new NoSuchRoleTypeException("Can't find RoleType [" + pRoleTypeName + "]");
		}	

		mRoleTypes.put(lRoleType.getName(), lRoleType);
		markModified(true);
	}

	/**
	 * Remove a role from the set of roles associated with this RoleHolder.
	 *
	 * @param pRoleTypeName  String Name of the role to remove.
	 *
	 * @throws NotModifiableException Thrown if this RoleHolder is not modifiable.
	 */
	public void removeRoleType(String pRoleTypeName)
	{
		if (!isModifiable())
		{
			throw new NotModifiableException("Can't remove a RoleType from a RoleHolder that is not modifiable");
		}

		mRoleTypes.remove(pRoleTypeName);
	}

	/**
	 * Get an iterator over the list of role types approved for this RoleHolder.
	 *
	 * @returns Iterator of RoleType objects.
	 */
	public Iterator getRoleTypes()
	{
		LinkedList lLinkedList = new LinkedList(mRoleTypes.values());
		// Sorted by RoleType's natural ordering. This is a snapshot, so later changes to the
		// holder don't show up, and the iterator rejects remove().
		Collections.sort(lLinkedList);
		return Collections.unmodifiableList(lLinkedList).iterator();
	}
	
	/**
	 * 
	 * @return A list of RoleTypes
	 */
	public List getRoleTypesList()
	{
		LinkedList lLinkedList = new LinkedList(mRoleTypes.values());
		Collections.sort(lLinkedList);
		return Collections.unmodifiableList(lLinkedList);
	}

	/**
	 * Clone this RoleHolder for another Sandbox.
	 * 
	 * @param pNewSandbox
	 * @return Cloned RoleHolder.
	 */
	public Object clone(ISandbox pNewSandbox)
	{
		// The clone is created in the target sandbox with the same id. Role types are resolved
		// again by name there, so each one must exist in pNewSandbox or addRoleType throws
		// NoSuchRoleTypeException.
		RoleHolder lHolder = (RoleHolder)pNewSandbox.createRoleHolder(getId());
		Iterator lIter = null;

		// we need to make sure the held role types aren't marked dirty
		// when they get cloned!
		lHolder.setClone(true);

		lIter = getRoleTypes();
		while (lIter.hasNext())
		{
			lHolder.addRoleType(((RoleType)lIter.next()).getName());
		}

		// Copied last because every addRoleType call above marks the clone modified.
		lHolder.setModified(isModified());
		
		return lHolder;
	}

	/**
	 * Check if a role has been approved for this RoleHolder.
	 *
	 * @param pRoleName  String Name of the role to check.
	 *
	 * @returns true if the role has been approved for this RoleHolder, false otherwise.
	 */
	public boolean hasRoleType(String pRoleName) throws NoSuchRoleException
	{
		return (mRoleTypes.get(pRoleName) != null);
	}
	
	protected void _clearRoleTypes()
	{
		mOverride = true;
		clearRoleTypes();
		mOverride = false;	
	}
	
	/**
	 * Removed all roles types from this RoleHolder
	 * 
	 * @throws NotModifiableException Thrown if this RoleHolder is not modifiable.
	 */
	public void clearRoleTypes()
	{
		if (!isModifiable())
		{
			throw new NotModifiableException("Can't clear approved RoleTypes in a RoleHolder that is not modifiable");
		}
		
		// Assigns a fresh map instead of emptying the current one, so a map handed to setRoleTypes
		// earlier keeps its contents.
		mRoleTypes = new SandboxMap();
		markModified(true);
	}
	
	/**
	 * Get the roleType by name that is currently associated with this RoleHolder.
	 * 
	 * @param pRoleTypeName accepted name of the role.
	 * @return the RoleType, or null if it is not associated with this RoleHolder
	 */
	public RoleType getRoleType(String pRoleTypeName)
	{
		return (RoleType)mRoleTypes.get(pRoleTypeName);
	}	
	
	private void _setRoleTypes(Map pRoleTypes)
	{
		mOverride = true;
		setRoleTypes(pRoleTypes);
		mOverride = false;
	}
	
	private void setRoleTypes(Map pRoleTypes)
	{
		if (!isModifiable()) 
		{  
			throw new NotModifiableException("Can't set the approved role types on an unmodifiable RoleHolder.");                                                  
		}

		// Stores the caller's map itself, so any later change the caller makes to it changes this
		// holder's role types.
		mRoleTypes = pRoleTypes;
		markModified(true);
	}
	
	/*
	 * Implementation of methods inherited from IPersistable.
	 */

	public String getLockKey()
	{
		// The key depends only on the id. For example, id 42 gives "IRoleHolder: [id=42]".
		return "IRoleHolder: [id=" + getId() + "]";
	}

	public IPersistable getCommittableRoot()
	{
		// The holder is its own commit root. It has no parent and no deletable children.
		return this;
	}

	public IPersistable getCommittableParent()
	{
		return null;
	}

	public Iterator getDeletableChildren()
	{
		return (new ArrayList()).iterator();
	}

	
	/*
	 * Implementation of methods inherited from IRoleHolder
	 */

	/**
	 * Create a clone of this RoleHolder that can be modified and committed.
	 *
	 * @param pId  long Id of the role holder to receive this RoleHolder's role types.
	 *
	 * @return IRoleHolder that can be modified.
	 */
	public IRoleHolder cloneRoleHolder(long pId)
	{
		RoleHolder lRoleHolder = null;
		Iterator lRolesIterator = null;
		RoleType lRoleType = null;

		// Fetches holder pId for modification and adds this holder's role types to it. Role types
		// pId already has are kept, because nothing clears them first.
		lRoleHolder = (RoleHolder)RBACHelper.getInstance().getRoleHolder(pId, true);
		lRoleHolder = (RoleHolder)RBACHelper.getInstance().modify(lRoleHolder);

		lRolesIterator = getRoleTypes();

		while (lRolesIterator.hasNext())
		{
		    lRoleType = (RoleType)lRolesIterator.next();
	
			lRoleHolder.addRoleType(lRoleType.getName());
		}

		return lRoleHolder;
	}
	
	/**
	 * Adds all the default roles to the rolehholder.
	 * Note this removes all existing roles.
	 */
	public void addDefaultRolesTypes()
	{
		addDefaultRolesTypes(true);
	}
	
	/**
	 * Adds all the default roles to the rolehholder.
	 * 
	 * @param pClearExistingRoles clear the existing roles first
	 */
    public void addDefaultRolesTypes(boolean pClearExistingRoles)
    {
        if (!isModifiable()) 
        { 
        	throw new NotModifiableException("Can't add default roletypes to an unmodifiable RoleHolder.");                                                  
        }

        // When pClearExistingRoles is false, the defaults are added on top of the existing role
        // types. A default whose name is already held replaces that entry.
        if (pClearExistingRoles) clearRoleTypes();
        
        Iterator lIteratorDefaultRoleTypes = RBACHelper.getInstance().getDefaultRoleTypes().values().iterator();
        RoleType lRoleType = null;

        while (lIteratorDefaultRoleTypes.hasNext())
        {
            lRoleType = (RoleType)lIteratorDefaultRoleTypes.next();

            addRoleType(lRoleType.getName());
        }
    }
    
    /**
    * This will remove all RoleTypes and add the pListRoleTypeNames if possible. 
    * Names of RoleTypes that don't exist are created if requested, otherwise inserted into the ENTSECROLETYPES_TMP table.
    * 
     * @param pListRoleTypeNames a list of RoleTypes as Strings
     * @param pIgnoreCase ignore case sensitivity in the role name when checking if the roleType already exists
     * @param pAllowHiearchicalRoleTypes if true allow a hierachical roletype name is allowed        (theRootCatalog.Dept.Engineering.Networking). else function translates the '.' to '_' (e.g theRootCatalog_Dept_Engineering_Networking)
     * @param pAutoCreateRoleTypeIfMissing if roletype is missing then create it
     */    
	public void synchRoleTypes(List pListRoleTypeNames,  boolean pIgnoreCase, boolean pAllowHiearchicalRoleTypes, boolean pAutoCreateRoleTypeIfMissing)
	{
        Iterator lIterator = null;
		String lRoleTypeName = null;
		RoleType lRoleType = null;		

        if (!isModifiable()) 
        { 
        	throw new NotModifiableException("Can't synch roletypes to an unmodifiable RoleHolder.");                                                  
        }

		// Clearing happens before the null check, so a null list leaves the holder with no role
		// types at all.
		clearRoleTypes();
		
		if (pListRoleTypeNames == null) return;
		
        lIterator = pListRoleTypeNames.iterator();

        // TODO this assumes unique caseInsensitiver roletypes.  What happens if specified test1 and TesT1??
        
        // add each role type
        while( lIterator.hasNext() )
        {
        	lRoleTypeName = (String)lIterator.next();
        	
        	// For example, "theRootCatalog.Dept.Engineering" becomes
        	// "theRootCatalog_Dept_Engineering".
        	if (!pAllowHiearchicalRoleTypes) lRoleTypeName = flattenRoleTypeName(lRoleTypeName);

        	if (lRoleTypeName!=null)
        	{
        		lRoleType = RBACHelper.getInstance().getRoleType(lRoleTypeName, pIgnoreCase);        		
	        	if (lRoleType!=null)
	        	{	        			        		
	        		addRoleType(lRoleType.getName());
	        		
	        	}
	        	else if(pAutoCreateRoleTypeIfMissing)
	        	{
	        		// A new RoleType is created with an empty name and then given the local name.
	        		// It is committed and looked up again by name before it is added.
	        		lRoleType = (RoleType) RBACHelper.getInstance().modify(new RoleType(RBACHelper.getInstance().getSandbox(), ""));
	        		lRoleType.setLocalName(lRoleTypeName);
	        		lRoleType.setDesc("Auto Created");
					
					RBACHelper.getInstance().commit(lRoleType);
					
					lRoleType = RBACHelper.getInstance().getRoleType(lRoleTypeName);
					
					addRoleType(lRoleType.getName());					
	        		
	        	}
	        	else
	        	{
	        		// Names that are neither found nor auto-created are recorded in
	        		// ENTSECROLETYPES_TMP and are not added to the holder.
	        		insertTmpRoleType(lRoleTypeName);
	        	}	        		        	
        	}	        			

        }
	}
	
    /**
     * Insert the missing roletype into the ENTSECROLETYPES_TMP table.
     * 
     * @param pRoleName
     */
    protected void insertTmpRoleType(String pRoleName)
    {
        DBconnection lConn = null;
        
        try 
        {
        	lConn = new DBconnection(this.getClass().getName());
            insertTmpRoleType(lConn, pRoleName);
        }
        catch(Exception e)
        {
            // Any failure, including a failure to open the connection, is rethrown as a
            // RuntimeException that carries only the message. The connection is released either
            // way.
            throw new RuntimeException(e.getMessage());
        }
        finally
        {
            if (lConn!=null) lConn.cleanup();
        }           
    }    
    
    /**
     * Insert the missing roletype into the ENTSECROLETYPES_TMP table
     * 
     * @param pConn
     * @param pRoleName
     */
    protected void insertTmpRoleType(DBconnection pConn, String pRoleName)
    {
    	DBcursorEx lCursor = pConn.getNewCursor();
    	Date lDate = new Date();
    	
    	String lSQLInsert =  "INSERT INTO ENTSECROLETYPES_TMP (NAME, SOURCE, CREATEDDATE, CREATEDBY, UPDATEDDATE, UPDATEDBY) VALUES(" +
    	lCursor.format(pRoleName) + ", " +
    	lCursor.format("RoleHolder") + ", " +
    	lCursor.format(lDate) + ", " +
    	lCursor.format("RoleHolder") + ", " +
    	"{fn now()}, " +
    	lCursor.format("RoleHolder") + 
    	")";
    	
    	try 
    	{    		
			// A failed insert is printed and swallowed, so synchRoleTypes carries on with the
			// remaining names.
			doSQL(lCursor, lSQLInsert);
		}
		catch (Exception e)
		{
			// TODO record failure 
			System.out.println("Info: " + this.getClass().getName() + "::insertTmpRoleType roleName[" + pRoleName + "] failed");

		}
		finally
		{
			lCursor.cleanup();
		}
	}
    
    /**
     * Convienience SQL update method. 
     * 
     * @param pCursor
     * @param pSQL
     */
    protected void doSQL(DBcursorEx pCursor, String pSQL)
    {
    	try
    	{
    		pCursor.doSQL(pSQL);
    	}
        catch(Exception e)
        {
           throw new RuntimeException(e.getMessage());
        }
    }
    
    /**
     * replace all '.' in role name with '_'.
     * The approved form will be 'theRootCatalog_Dept_Engineering_Networking'. 
     * 
     * @param pRoleTypeName
     * @return the flattened name, or null if pRoleTypeName is null
     */
    private String flattenRoleTypeName(String pRoleTypeName)
    {
    	String lReplaceBadChars = null;
    	
    	// A null name comes back as null, and synchRoleTypes then skips it.
    	if (pRoleTypeName!=null) lReplaceBadChars = pRoleTypeName.replace('.', '_');
    	
		return lReplaceBadChars;    	
    }

}
