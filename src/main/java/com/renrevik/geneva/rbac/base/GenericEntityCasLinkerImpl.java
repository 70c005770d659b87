package com.renrevik.geneva.rbac.base;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.exception.LoggableException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GenericEntityCasLinkerImpl implements IEntityCasLinker
{
    //undefined value
    private static final long UNDEFINED = -99;

    //the link table which will hold the cas links
    private String mLinkTableName = null;

    //the entity id column name
    private String mEntityIdColName = null;

    //the cas id column name
    private String mCasIdColName = null;

    private long mBasId = UNDEFINED;

    /**
     * Constructor for GenericEntityCasLinkerImpl
     *
     * @param pLinkTableName
     * @param pEntityIdColName
     * @param pCasIdColName
     */
    public GenericEntityCasLinkerImpl( String pLinkTableName,
                                       String pEntityIdColName,
                                       String pCasIdColName )
    {
        this( pLinkTableName, pEntityIdColName, pCasIdColName, UNDEFINED );
    }

    /**
     * Constructor for GenericEntityCasLinkerImpl
     */
    public GenericEntityCasLinkerImpl( String pLinkTableName,
                                       String pEntityIdColName,
                                       String pCasIdColName,
                                       long pBasId )
    {
        mLinkTableName = pLinkTableName;
        mEntityIdColName = pEntityIdColName;
        mCasIdColName = pCasIdColName;
        mBasId = pBasId;
    }

    /**
     * All fields must be set
     *
     * @return boolean
     */
    private boolean isSet()
    {
        boolean lIsSet = false;

        //are the names set?
        if (mLinkTableName != null && mLinkTableName.length() > 0
                && mEntityIdColName != null && mEntityIdColName.length() > 0
                && mCasIdColName != null && mCasIdColName.length() > 0)
        {
            lIsSet = true;
        }
        else
        {
            //names missing, fail
            throw new RuntimeException( this.getClass().getName()
                                        + " names are not set" );
        }

        return lIsSet;
    }

    /*
    * @see com.renrevik.geneva.rbac.base.IEntityCasLinker#removeAllCas(DBconnection, long)
    */
    public void removeAllCas( DBconnection pConn,
                              long pEntityId )
    {
        DBcursorEx lCursor = null;
        String lSQL = "delete from " + mLinkTableName +
                        " where " + mEntityIdColName + " = ?";

        if (isSet())
        {
            try
            {
                //perpare the cursor
                lCursor = pConn.getNativeConnection().prepareCursor( lSQL );
                //populate stament bind variable
                lCursor.setLong( 1, pEntityId );

                //gooooooooo!
                lCursor.doSQL();
            }
            catch (Exception e)
            {
                //wrap and rethrow
                throw new LoggableException( e );
            }
            finally
            {
                if (lCursor != null)
                {
                    lCursor.cleanup();
                }
            }
        }

    }

    /*
    * @see com.renrevik.geneva.rbac.base.IEntityCasLinker#removeCas(DBconnection, long, String)
    */
    public void removeCas( DBconnection pConn,
                           long pEntityId,
                           String pCasName )
    {
        removeCas( pConn, pEntityId, getCasId( pConn, pCasName ) );
    }

    /*
    * @see com.renrevik.geneva.rbac.base.IEntityCasLinker#removeCas(DBconnection, long, long)
    */
    public void removeCas( DBconnection pConn,
                           long pEntityId,
                           long pCasId )
    {
        DBcursorEx lCursor = null;
        String lSQL = "delete from " + mLinkTableName +
                        " where " + mEntityIdColName + " = ?" +
                        " and " + mCasIdColName + " = ?";

        if (isSet())
        {
            try
            {
                lCursor = pConn.getNativeConnection().prepareCursor( lSQL );
                lCursor.setLong( 1, pEntityId );
                lCursor.setLong( 2, pCasId );

                lCursor.doSQL();
            }
            catch (Exception e)
            {
                //wrap and rethrow
                throw new LoggableException( e );
            }
            finally
            {
                if (lCursor != null)
                {
                    lCursor.cleanup();
                }
            }
        }

    }

    /*
    * @see com.renrevik.geneva.rbac.base.IEntityCasLinker#addCas(DBconnection, long, String)
    */
    public void addCas( DBconnection pConn,
                        long pEntityId,
                        String pCasName )
    {
        addCas( pConn, pEntityId, getCasId( pConn, pCasName ) );
    }

    /*
    * @see com.renrevik.geneva.rbac.base.IEntityCasLinker#addCas(DBconnection, long, long)
    */
    public void addCas( DBconnection pConn,
                        long pEntityId,
                        long pCasId )
    {
        DBcursorEx lCursor = null;
        String lSQL = "insert into " + mLinkTableName +
                        " (" + mEntityIdColName + ", " + mCasIdColName + ") values(?, ?)";

        if (isSet())
        {
            try
            {
                lCursor = pConn.getNativeConnection().prepareCursor( lSQL );
                lCursor.setLong( 1, pEntityId );
                lCursor.setLong( 2, pCasId );

                lCursor.doSQL();
            }
            catch (Exception e)
            {
                //wrap and rethrow
                throw new LoggableException( e );
            }
            finally
            {
                if (lCursor != null)
                {
                    lCursor.cleanup();
                }
            }
        }
    }

    /*
    * @see com.renrevik.geneva.rbac.base.IEntityCasLinker#addMultipleCas(DBconnection, long, List)
    */
    public void addMultipleCas( DBconnection pConn,
                                long pEntityId,
                                List pCasIds )
    {
        DBcursorEx lCursor = null;
        String lSQL = "insert into " + mLinkTableName +
                        " (" + mEntityIdColName + ", " + mCasIdColName + ") values(?, ?)";
        Iterator lIterator = null;
        Long lId = null;
        String lCasName = null;
        Object lObj = null;

        if (isSet())
        {
            try
            {
                lCursor = pConn.getNativeConnection().prepareCursor( lSQL );

                //get iterator from the cas names list
                lIterator = pCasIds.iterator();

                while (lIterator.hasNext())
                {
                    lObj = lIterator.next();
                    lId = null;

                    if (lObj != null)
                    {
                        if (lObj instanceof String)
                        {
                            //cast to String
                            lCasName = (String)lObj;

                            //look up id
                            lId = new Long( getCasId( pConn, lCasName ) );
                        }
                        else if (lObj instanceof Long)
                        {
                            //cast to Long
                            lId = (Long)lObj;
                        }
                        else
                        {
                            throw new RuntimeException( "List items were not cas names nor cas ids" );
                        }
                    }

                    //test lookup
                    if (lId != null)
                    {
                        //set the entity id
                        lCursor.setLong( 1, pEntityId );
                        //set the cas id
                        lCursor.setLong( 2, lId.longValue() );
                        //go
                        lCursor.doSQL();
                    }
                }
            }
            catch (Exception e)
            {
                //wrap and rethrow
                throw new LoggableException( e );
            }
            finally
            {
                if (lCursor != null)
                {
                    lCursor.cleanup();
                }
            }
        }

    }

    /**
     * Returns the cas id paired with the given cas name
     * 
     * @return long
     */
    private long getCasId( DBconnection pConn,
                           String pCasName )
    {
        DBcursorEx lCursor = null;
        String lSQL = "select id from entsecrolecontexts" +
                            " where name=? and id=parentid";
        long lId = UNDEFINED;
        boolean lStatus = false;

        try
        {
            lCursor = pConn.getNativeConnection().prepareCursor( lSQL );
            lCursor.setString(1, pCasName);

            //do select
            lStatus = lCursor.doSelect();

            //if goood, get id
            if (lStatus == true)
            {
                //fetch the first row
                if (lCursor.fetch())
                    //get the id from the
                    //result set
                    lId = lCursor.getLong("id");
            }
        }
        catch (Exception e)
        {
            //rethrow with the cas name
            throw new LoggableException( "Unable to lookup id for cas name["
                                            + pCasName + "]" );
        }
        finally
        {
            if (lCursor != null)
            {
                //cleanup
                lCursor.cleanup();
            }
        }

        //did we really find a valid id?
        if (lId == UNDEFINED)
        {
            throw new LoggableException( "Unable to lookup id for cas name["
                                            + pCasName + "]" );
        }

        return lId;
    }

    /**
     * Calls getCasSummaryList( DBconnection, long, boolean ) with includeBAS set to false
     * 
     * @see #getCasSummaryList(DBconnection, long, boolean)
     * 
     * @param pConn
     * @param pEntityId
     * @return List
     */
    public List getCasSummaryList( DBconnection pConn,
                                   long pEntityId )
    {
        return getCasSummaryList( pConn, pEntityId, false );
    }

    /**
     * Returns a list of RoleContextSummary objects for the cas linked to the entity.
     * 
     * @param pConn
     * @param pEntityId
     * @param pIncludeBas get the BAS in the result set
     * @return List
     */
    public List getCasSummaryList( DBconnection pConn,
                                   long pEntityId,
                                   boolean pIncludeBas )
    {
        //create list to hold the summaries
        List lListCasIds = new LinkedList();
        DBcursorEx lCursor = null;
        String lSQL = "select entsecrolecontexts.name casname, entsecrolecontexts.description casdescription, entsecrolecontexts.rolecontexttypeid rolecontexttypeid, " +
                                        "entsecrolecontexts.APPLYTONEW isdefault, " + mCasIdColName + " casid from " + mLinkTableName + " linktable, " +
                                        "entsecrolecontexts entsecrolecontexts where " + mEntityIdColName + "=? and entsecrolecontexts.id=entsecrolecontexts.parentid and " +
                                        "entsecrolecontexts.id=linktable."+ mCasIdColName;
        boolean lStatus = false;

        try
        {
            //if pIncludeBAS is false and the BAS is an actual id,
            //then exclude the BAS
            if (pIncludeBas == false && mBasId != UNDEFINED)
            {
                lSQL += " and " + mCasIdColName + " != " + mBasId;
            }

            lCursor = pConn.getNativeConnection().prepareCursor( lSQL );
            lCursor.setLong( 1, pEntityId );

            //do select
            lStatus = lCursor.doSelect();

            //if goood, get id
            while (lStatus == true && lCursor.fetch())
            {
                lListCasIds.add( new RoleContextSummary( lCursor.getLong("casid"), lCursor.getString("casname"), lCursor.getString("casdescription"), lCursor.getBoolean("isdefault") , lCursor.getInt("rolecontexttypeid")));
            }
        }
        catch (Exception e)
        {
            //rethrow with table and entity id
            throw new LoggableException( "Unable to get cas list from table ["
                                            + mLinkTableName
                                            + "] for entityid [" + pEntityId + "]" );
        }
        finally
        {
            //close that disgusting cursor!
            if (lCursor != null)
            {
                lCursor.cleanup();
            }
        }

        //hand the client its CAS
        return lListCasIds;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renrevik.geneva.rbac.base.IEntityCasLinker#deleteCas(com.renrevik.db.DBconnection,
     * long)
     */
    public void deleteCas( DBconnection pConn,
                           long pCasId )
    {
        DBcursorEx lCursor = null;
        String lSQL = "delete from " + mLinkTableName +
                        " where " + mCasIdColName + " = ?";

        if (isSet())
        {
            try
            {
                lCursor = pConn.getNativeConnection().prepareCursor( lSQL );
                lCursor.setLong( 1, pCasId );

                lCursor.doSQL();
            }
            catch (Exception e)
            {
                //wrap and rethrow
                throw new LoggableException( e );
            }
            finally
            {
                if (lCursor != null)
                {
                    lCursor.cleanup();
                }
            }
        }

    }
}
