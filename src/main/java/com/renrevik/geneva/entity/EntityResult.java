package com.renrevik.geneva.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sort of value object for returning the result of a query, which
 * may be limited to a maximum number of results. If so, it keeps track
 * of the size of the full result along with the query results. It is fully
 * serializable.
 */
public class EntityResult implements Serializable
{
    /**
     * Constant to indicate there is no limit specified.
     */
    public static final int NO_LIMIT = -1;

    private static final long serialVersionUID = 1L;    
    private List entities;
    private int available;
    
    /**
     * Construct an empty result object.
     */
    public EntityResult()
    {
        // The default result holds Collections.EMPTY_LIST, which is immutable, and reports 0
        // available.
        this(Collections.EMPTY_LIST, NO_LIMIT);
    }
    
    /**
     * Construct with the specified result query. We assume
     * that the number of possible results is equal to the passed in
     * entities size.
     *  
     * @param entities the results of the query
     */    
    public EntityResult(List entities)
    {        
        this(entities, NO_LIMIT);
    }
    
    /**
     * Construct with the specified result query and maximum possible
     * results. This constructor should be used when placing a limit
     * on the number of retrieved items.
     * 
     * @param entities the full results of the query
     * @param maxResults the maximum number of results to keep, or a value
     *        of zero or less for no limit
     */
    public EntityResult(List entities, int maxResults)
    {   
       // entities must be non-null; size() is read below.
       this.entities = entities;
       
       // Counted before any truncation, so it always reflects the full list.
       available = entities.size();
       
       // For example, 50 entities with maxResults 10 keep the first 10 and report 50 available; 0,
       // a negative value or a value of 50 or more keeps the whole list.
       if (maxResults > 0 && maxResults < available)
           this.entities = new ArrayList(entities.subList(0, maxResults));
    }
    
    /**
     * Return the queried results.
     * 
     * @return the results
     */
    public List getEntities()
    {
        return entities;
    }
    
    /**
     * Return the number of available entities to match the query.
     * NOTE: this return the available possible results and not 
     * the number of results returns, which is given by 
     * {@link #getEntities}.{@link List#size}.
     * 
     * @return number of possible results
     */
    public int getAvailable()
    {
        return available;
    }
}
