/*
 * Holds one node of a category tree: its ID, name, description, type, level, status and parent ID,
 * plus an optional in-memory list of children. Parent and ancestor lookups go through the
 * CategorizationFactory singleton with a DBconnection. The no-argument getSuper, getRecursiveName
 * and isDeleted open their own connection, delegate, and clean it up in a finally block. The fully
 * qualified name is cached in a field and built on demand by walking parent IDs upward. Two XML
 * formats exist: a full one read and written by the fulltree methods, and a short one carrying
 * only ID and name under a chosen base element.
 */
package com.renrevik.cmee.entity.categorization;

import com.quanevik.xml.TextNode;
import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.IPortable;
import com.renrevik.log4j.Category;
import com.renrevik.util.StringUtils;
import com.renrevik.util.formatter.Formatter;
import com.renrevik.util.html.select.IHtmlSelectItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Categorization implements IEntity, Cloneable, Comparable, IHtmlSelectItem, IPortable {
    /**
     * Logger used only to warn when an ancestor ID cannot be resolved while building the fully
     * qualified name.
     */
    Category sLog = Category.getInstance(Categorization.class);
    
    /*------------------------------------------------- constants -------------------------------------------------*/
    public final static long ACTIVESTATUS_ACTIVE = 0;
    /**
     * isDeleted compares activeStatus against this value; any other status, including
     * ACTIVESTATUS_ACTIVE, counts as not deleted.
     */
    public final static long ACTIVESTATUS_DELETED = 10;
    /**
     * Separator placed between ancestor names in the fully qualified name, and the one toString
     * swaps out when another delimiter is given.
     */
    public static final String DEFAULT_DELIMETER = " : ";
    
    /*------------------------------------------ interface variables ----------------------------------------------*/
    long id = 0;
    String name = "";
    String description = "";
    /**
     * Cache for the ancestor-qualified name; empty means not yet built, and getRecursiveName fills
     * it.
     */
    private String fullyQualifiedName = "";
    /**
     * Zero means no parent, which ends every upward walk.
     */
    private long parentID = 0;
    long typeID = 0;
    /**
     * Stays null only after the ID-only constructor, so child methods on such an object need
     * _setChildren first; the other constructors and reset give an empty list.
     */
    private List children = null;
    long level = 0;
    int activeStatus = 0;
    
    public Categorization() {
        reset();
    }
    
    /**
     * Unlike the no-argument constructor this skips reset, leaving the field defaults and a null
     * children list.
     */
    public Categorization(long id) {
        this.id = id;
    }

    /**
     * superCat must be non-null since its ID is read directly; use the long overload for a root.
     */
    public Categorization(long id, String name, String description, Categorization superCat, long typeID) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.parentID = superCat.getID();
        this.typeID = typeID;
        children = new ArrayList();
        
        activeStatus = 0;
    }
    
    public Categorization(long id, String name, String description, long parentID, long typeID) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.parentID = parentID;
        this.typeID = typeID;
        children = new ArrayList();
        
        activeStatus = 0;
    }

    /**
     * Orders case-insensitively by toString(), which is the plain name, so "alpha" sorts before
     * "Beta"; a non-Categorization argument always yields -1.
     */
    public int compareTo(Object o) {
        if (o instanceof Categorization)
            return toString().compareToIgnoreCase(((Categorization)o).toString());
        else
            return -1;
    }
    
    /**
     * Returns every field to its default and gives a fresh empty children list; fromXML calls this
     * first so values absent from the XML do not linger.
     */
    public void reset() {
        id = 0;
        name = "";
        description = "";
        fullyQualifiedName = "";
        parentID = 0;
        typeID = 0;
        children = new ArrayList();
        level = 0;
        activeStatus = 0;
    }
    
    /*---------------------------------------------------------------------------------------------------------------
     *                                                   gets and sets
     *---------------------------------------------------------------------------------------------------------------*/
    
    public long getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns null for a root without touching the database; otherwise the factory loads the
     * parent by ID.
     */
    public Categorization getSuper(DBconnection pConn) {
        if (parentID == 0)
            return null;
        return CategorizationFactory.getInstance().getCategorization(pConn, parentID);
    }
    
    /**
     * Opens its own connection even for a root, returns null on any exception, and cleans the
     * connection up in every case.
     */
    public Categorization getSuper() {
    	DBconnection lConn = null;
    	
    	try {
	    	lConn = new DBconnection("Categorization.getSuper");
	
	        if (parentID == 0)
	            return null;
	        return CategorizationFactory.getInstance().getCategorization(lConn, parentID);
    	}
    	catch(Exception e) {
    		return null;
    	}
    	finally {
    		if (lConn != null)
    			lConn.cleanup();
    	}    		
    }

    public long getParentID() {
        return parentID;
    }
    
    public long getTypeID() {
        return typeID;
    }
    
    public long getLevel() {
        return level;
    }
    
    public int getActiveStatus() {
        return activeStatus;
    }
    
    /**
     * @return Returns the fully qualified name, built from the ancestors' names when not yet set.
     */
    public String getRecursiveName(DBconnection pConn) {
        Categorization cat;
        
        // An empty cache is seeded with the plain name, which the next test takes as the sign that
        // ancestors still need prepending.
        if ((fullyQualifiedName == null) || (fullyQualifiedName.length() == 0))
            setRecursiveName( new String( name ) );
        
        // A cached name that differs from the plain name, such as one loaded from XML, is kept and
        // no lookup runs. Example: Leaf under Mid under Root becomes Mid : Leaf, then Root : Mid :
        // Leaf, and the loop ends at Root's parent ID 0.
        if ( (parentID > 0) && (fullyQualifiedName.equals(name)) ) {
            long lParentID = parentID;
            
            while (lParentID > 0) {
                cat = CategorizationFactory.getInstance().getCategorization(pConn, lParentID);
                
                if (cat != null) {
	                setRecursiveName( cat.getName() + DEFAULT_DELIMETER + fullyQualifiedName );
	                lParentID = cat.getParentID();
                }
                else {
                	// A missing ancestor ends the walk, keeping the partial name built so far.
                	sLog.warn("Unable to find Categorization where ID=" + lParentID);
	                lParentID = 0;
                }
            }
        }
        
        return fullyQualifiedName;
    }
    
	/**
	 * Returns null if opening the connection fails with SQLException.
	 */
	public String getRecursiveName() {
		DBconnection lConn = null;
		
		try {
	    	lConn = new DBconnection("Categorization.getRecursiveName");
	
	        return getRecursiveName(lConn);
		}
		catch(SQLException e) {
			return null;
		}
		finally {
			if (lConn != null)
				lConn.cleanup();
		}
	}

	/**
	 * Reports false when any exception occurs while opening or using the connection.
	 */
	public boolean isDeleted() {
		DBconnection lConn = null;
		
		try {
	    	lConn = new DBconnection("Categorization.isDeleted");
	
	        return isDeleted(lConn);
		}
		catch(Exception e) {
			return false;
		}
		finally {
			if (lConn != null)
				lConn.cleanup();
		}
	}

	public boolean isDeleted(DBconnection pConn) {
		 return isDeleted(pConn, false);
	 }
	
	/**
	 * With parentOnly false only this node's own status is checked and no query runs; with true
	 * only the ancestors are checked, nearest first.
	 */
	public boolean isDeleted(DBconnection pConn, boolean parentOnly) {
        boolean ret = false;
        Categorization parent;
        
    	if (parentOnly == true) {
	        long parentID = getParentID();
	        
	        // Stops at the first deleted ancestor or at a root; a parent the factory cannot find
	        // yields parent ID 0 and also ends the loop.
	        while ((ret == false) && (parentID > 0)) {
	            parent = CategorizationFactory.getInstance().getCategorization(pConn, parentID);
	            if ((parent != null) && (parent.isDeleted(pConn, false))) 
	                ret = true;
	            parentID = (parent != null) ? parent.getParentID() : 0;
	        }
    	}
    	else
    		ret = (getActiveStatus() == ACTIVESTATUS_DELETED);
        
        return ret;
    }
/*---------------------------------------------------------------------------------------------------------------
 *                                                  sets 
 *---------------------------------------------------------------------------------------------------------------*/
    
    public void setID(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSuper(Categorization superCat) {
        // A null argument makes this a root.
        parentID = (superCat == null) ? 0 : superCat.getID();
    }
    
    public void setParentID(long parentID) {
        this.parentID = parentID;
    }
    
    public void setTypeID(long typeID) {
        this.typeID = typeID;
    }
    
    public void setLevel(long level) {
        this.level = level;
    }
    
    public void setActiveStatus(int activeStatus) {
        this.activeStatus = activeStatus;
    }
    
	/**
	* @param recursiveName The fully qualified name to set.
	*/
	public void setRecursiveName(String recursiveName) {
		fullyQualifiedName = recursiveName;
	}
	
    /*---------------------------------------------------------------------------------------------------------------
     *                                                     XML
     *---------------------------------------------------------------------------------------------------------------*/
    public boolean fromXML(DBconnection pConn, String xml, boolean fulltree) throws Exception {
        XQLTool xql = new XQLTool();
        xql.setXML(xml);
        return fromXML(pConn, xql, fulltree);
    }
    
    public boolean fromXML(DBconnection pConn, XQLTool xql, boolean fulltree) throws Exception {
        return fromXML(pConn, xql, "/categorization/", fulltree);
    }
    
    public boolean fromXML(DBconnection pConn, XQLTool xql, String prefix, boolean fulltree) throws Exception {
        System.currentTimeMillis();
        reset();
        
        setID(xql.getLong(prefix+"@id"));
        setTypeID(xql.getLong(prefix+"@typeid", 0));
        setLevel(xql.getLong(prefix+"@level"));
        setActiveStatus(xql.getInt(prefix+"@activestatus"));
        
        // Without the full tree, the nested type element supplies the type ID; a
        // NullPointerException from a missing type is swallowed, leaving the @typeid value.
        if (!fulltree) {
	        try {
	            CategorizationType type = new CategorizationType();
	            type.fromXML(pConn, xql, prefix + "type/categorizationtype/", fulltree);
	            setTypeID(type.getID());
	        }
	        catch (NullPointerException npe) {}
        }
        
        setName(xql.getString(prefix + "name"));
        setDescription(xql.getString(prefix + "description"));
        setRecursiveName(xql.getString(prefix + "fullyqualifiedname"));
        // The parent comes from super/@id, defaulting to 0; when that is 0, a nested super
        // categorization is parsed recursively and its ID used instead.
        setParentID(xql.getLong(prefix + "super/@id", 0));
        // For bc with nested categorization in super
        if(getParentID() == 0) {
            if(xql.getNodeCount(prefix + "super/categorization") > 0) {
	            Categorization s = new Categorization();
	            s.fromXML(pConn, xql, prefix + "super/categorization/", fulltree);
	            setParentID(s.getID());
            }
        }
            
        // get children
        if (fulltree) {
	        // Children are read only for a full tree, by zero-based index, each parsed recursively
	        // with the same flag; with none, the empty list from reset stays.
	        int childCount = xql.getNodeCount(prefix + "children/categorization");
            if (childCount > 0) {
                children = new ArrayList();
                for (int i = 0; i < childCount; i++) {
		            Categorization cat = new Categorization();
		            cat.fromXML(pConn, xql, prefix + "children/categorization[" + i + "]/", fulltree);
		            children.add(cat);
                }
            } 
        }
        
        
        return true;
        
    }

    /**
     * Writes the format the prefix-based fromXML reads: the parent as a super element holding only
     * its id attribute, and either the child subtree or the type, never both.
     */
    public String toXML(boolean fulltree,DBconnection pConn) {
        StringBuffer xml = new StringBuffer();
        String newline = "\r\n";
        xml.append("<categorization id=\"").append(getID()).append("\" ");
        xml.append("typeid=\"").append(getTypeID()).append("\" ");
        xml.append("level=\"").append(getLevel()).append("\" ");
        xml.append("activestatus=\"").append(getActiveStatus()).append("\" ");
        xml.append(">").append(newline);
        xml.append("<name>").append(TextNode.escapeCharacters(getName())).append("</name>").append(newline);
        xml.append("<description>").append(TextNode.escapeCharacters(getDescription())).append("</description>").append(newline);
		// May query the database through getRecursiveName when the qualified name is not yet
		// cached.
		xml.append("<fullyqualifiedname>").append(TextNode.escapeCharacters(getRecursiveName(pConn))).append("</fullyqualifiedname>").append(newline);
        xml.append("<super id=\"").append(parentID).append("\" ");
        xml.append(">").append(newline);
        xml.append("</super>").append(newline);
        

        
        if (fulltree) {
	    	// Insert Children
            xml.append("<children>").append(newline);
            // Needs a non-null children list; each child writes its own full subtree.
            Iterator childrenIter = _getChildrenIter();
            while(childrenIter.hasNext()) {
                Categorization cat = (Categorization) childrenIter.next();
                xml.append(cat.toXML(true,pConn));
            }
            xml.append("</children>").append(newline);
        }
        
        
        if (!fulltree) {
		
		   xml.append("<type>").append(newline);
		
   			// A type ID of 0 gives an empty type element; otherwise the factory loads the type and
   			// its XML is nested.
   			if( typeID != 0 ) {
	  			CategorizationType catType = CategorizationFactory.getInstance().getCategorizationType(pConn, typeID);
	  			xml.append( catType.toXML(pConn, false) ).append(newline);
   			}
   			
   			xml.append("</type>").append(newline);
   			
        }
        xml.append("</categorization>").append(newline);
        return xml.toString();
    }
    
    
    
    /*---------------------------------------------------------------------------------------------------------------
     *                                                 children access
     *---------------------------------------------------------------------------------------------------------------*/
    public void _setChildren(List children) {
        this.children = children;
    }
    
    public List _getChildren() {
        return children;
    }
    
    public Iterator _getChildrenIter() {
        return children.iterator();
    }
    
    public void addChildItem(Object o) {
        children.add(o);
    }
    
    public void removeChildItem(Object o) {
        children.remove(o);
    }
    
    /*---------------------------------------------------------------------------------------------------------------
     *                                            methods / engines
     *---------------------------------------------------------------------------------------------------------------*/
    public Object clone() {
        // The copy starts from reset, so its qualified name and level stay at their defaults; only
        // ID, name, description, status, type and parent are carried over.
        Categorization cat = new Categorization();
        cat.setID(getID());
        cat.setName(getName());
        cat.setDescription(getDescription());
        cat.setActiveStatus(getActiveStatus());
        cat.setTypeID(getTypeID());
        cat.setParentID(getParentID());
        
        // setup children
        if (_getChildren() != null) {
            // Children are deep-copied recursively; each original child first gets its parent ID
            // set to the copy's ID, which equals this node's ID.
            cat._setChildren(new ArrayList());
		    Iterator iter = _getChildrenIter();
		    while (iter.hasNext()) {
		    	Categorization c = (Categorization)iter.next();
		        c.setParentID(cat.getID());
		        cat.addChildItem((Categorization)c.clone());
		    }
        }
        
        return cat;
    }
    
	public Categorization[] returnChildren(DBconnection pConn) {
        // Asks the factory for direct children from the database, ignoring the in-memory list;
        // returnActiveChildren passes true instead of false.
        Categorization[] catList = 
            CategorizationFactory.getInstance().getChildren(pConn, this, false);
        return catList;
    }
    
    public Categorization[] returnActiveChildren(DBconnection pConn) {
        Categorization[] catList = 
            CategorizationFactory.getInstance().getChildren(pConn, this, true);
        return catList;
    }
    
    public String toString(boolean recursive) {
    	return toString(recursive, DEFAULT_DELIMETER);
    }
    
    public String toString(boolean recursive, String delimeter) {
        // Non-recursive returns the plain name. Recursive builds the cached name with its own
        // connection, then swaps the default separator, so Root : Leaf with "/" gives Root/Leaf.
        String ret = "";
        if (!recursive) {
			ret = name;
        }
        else {
			getRecursiveName();
            if (delimeter.equals(DEFAULT_DELIMETER))
                ret = fullyQualifiedName;
            else
                ret = StringUtils.replaceString(fullyQualifiedName, DEFAULT_DELIMETER, delimeter);
        }
        return ret;
    }
    public String toString() {
        return toString(false);
    }
    
	public void setEntityType(String entitytype) {}
	public String getEntityType() { return "categorization"; }
	/**
	 * Equality and hash rest on the ID alone, so two loaded copies of the same row are equal
	 * whatever their names.
	 */
	public boolean equals(Object obj) {
	    if (!(obj instanceof Categorization))
	        return false;
	    Categorization otherEntity = (Categorization)obj;
	    return otherEntity.getID() == getID();
	}
	public int hashCode() {
	    // Folds the 64-bit ID into an int by XORing its halves: ID 5 hashes to 5, and ID
	    // 4294967297 (high 1, low 1) hashes to 0.
	    return (int)(getID() ^ (getID() >>> 32));
	}
	public String getKey() { return String.valueOf(getID()); }
	public void setKey(String pKey) {}
	public Object getComparatorValue(String pComparisonCategory) {
	    return getName();
	}
	
	public boolean fromXML(String xml) throws Exception {
        return fromXML(xml, null);
    }
    
    public boolean fromXML(String xml, String baseName) throws Exception {
        XQLTool xql = new XQLTool();
        xql.setXML(xml);
        return fromXML(xql, baseName);
    }
    
    /**
     * The connection is unused; this reads the short format under the default base.
     */
    public boolean fromXML(DBconnection pConn, XQLTool xql) throws Exception {
        return fromXML(xql, null);
    }

    public boolean fromXML(XQLTool xql, String baseName) throws Exception {
        // Reads the short format, only ID and name, after reset. setBaseNode moves the tool's
        // base, so name is read relative to it and later reads on the same tool are affected.
        reset();
        if (baseName == null || baseName.equals(""))
            baseName = "categorization";
        setID(xql.getLong(baseName + "/@id"));
        xql.setBaseNode(baseName);
        setName(xql.getString("name"));
        
        return true;
    }
    
    public String toXML(DBconnection pConn) { return toXML((String)null); }
    /**
     * Writes the short format fromXML(xql, baseName) reads: an element named baseName, default
     * categorization, with the id attribute and an escaped name child.
     */
    public String toXML(String baseName) {
        // setup output
        new Formatter();
        StringBuffer xml = new StringBuffer();
        String newline = "\r\n";
        if (baseName == null || baseName.equals(""))
            baseName = "categorization";
        
        // build the xml
        xml.append("<").append(baseName).append(" id=\"").append(getID()).append("\">").append(newline);
        xml.append("  <name>").append(TextNode.escapeCharacters(getName())).append("</name>").append(newline);
        xml.append("</").append(baseName).append(">").append(newline);
        
        
        return xml.toString();
    }
    
    public String _getValue() {
	    // For HTML select lists the option value is the ID and the text is the fully qualified
	    // name, which opens a database connection.
	    return String.valueOf(getID());
	}
	public String _getText() {
	    return toString(true);
	}
	public void _setValue(String pValue) {
	    // Changing value or text is not supported; the call only prints a stack trace and changes
	    // nothing.
	    try { throw new Exception(".setValue not supported on Categorization!"); } catch(Exception e) { e.printStackTrace(); }
	}
	public void _setText(String pText) {
	    try { throw new Exception(".setText not supported on Categorization!"); } catch(Exception e) { e.printStackTrace(); }
	}
	/**
	 * No update date is kept, and the overwrite flag always reads true.
	 */
	public void setUpdatedDate(Date pDate) { }
	public Date getUpdatedDate() { return null; }
	public boolean getOverWriteFlag() { return true; }
	public void setOverWriteFlag(boolean pFlag) { }

	public String getDisplayName() {
		return name;
	}
    
}
