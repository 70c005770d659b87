/*
 * Holds one categorization type (its flags, names, external IDs and a list of Categorization
 * children) and converts it to and from a categorizationtype XML element. Loading from XML always
 * resets first, then reads the attributes and names, and, when fulltree is set, reads each child
 * through Categorization.fromXML. toXML writes the same attributes and elements back and recurses
 * into the children. Queries for stored categorizations go to the CategorizationFactory singleton
 * with this type's ID, while _getFlattenedCategorizations walks only the in-memory list. Sorting
 * and toString both use the display plural, not the name.
 */
package com.renrevik.cmee.entity.categorization;

import com.quanevik.xml.TextNode;
import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.factory.CategorizationFactory;
import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.IPortable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CategorizationType implements IEntity, Cloneable, Comparable, IPortable
{
   /**
    * Zero until set; getKey and setKey expose it as its decimal string.
    */
   long       id = 0;
   String     name = "";
   boolean    custom = false;
   boolean    systemonly = false;
   boolean    assetassignable = true;
   boolean    projectassignable = false;
   boolean    flat = false;

   String     displaySingular = "";
   String     displayPlural = "";

   /**
    * Null only after the long-arg constructor, which skips reset; reset, fromXML and the no-arg
    * constructor leave an empty list, and the add, remove, iterator and flatten methods use this
    * field directly.
    */
   List       categorizations = null;

   boolean exclusiveAssign = false;
   int                 mActiveStatus = 0;
   String              mEntityType = "categorizationType";

   /**
    * fromXML drops blank entries, so IDs loaded from XML are never empty; toXML also skips empty
    * ones when writing.
    */
   String[]            mExternalIDs = null;           

   public CategorizationType()
   {
      reset();
   }

   /**
    * Sets only the ID and does not call reset, so the list and the external IDs stay null while
    * the other fields keep their declared defaults.
    */
   public CategorizationType(long id)
   {
      this.id = id;
   }
   
   /**
    * Active status and entity type are left as they are; every other field goes back to its
    * declared default, with a fresh list and a zero-length ID array.
    */
   public void reset()
   {
      this.id = 0;
      this.custom = false;
      this.systemonly = false;
      this.assetassignable = true;
      this.projectassignable = false;
      
      this.flat = false;

      name = "";
      displaySingular = "";
      displayPlural = "";
      categorizations = new ArrayList();
      exclusiveAssign = false;
      
      mExternalIDs = new String[0];
   }

   public long getID() { return id; }
   public String getName() { return name; }
   public String[] getExternalIDs() { return mExternalIDs; }
   public boolean isCustom() { return custom; }
   public boolean isSystemOnly() { return systemonly; }
   public boolean isAssetAssignable() { return assetassignable; }
   public boolean isProjectAssignable() { return projectassignable; }
   
   public boolean isFlat() { return flat; }
   public String getDisplaySingular() { return displaySingular; }
   public String getDisplayPlural() { return displayPlural; }
   public boolean isExclusiveAssign() { return exclusiveAssign; }
   public String getKey() {    return String.valueOf(getID()); }
   public int                 getActiveStatus() { return mActiveStatus; }
   public String              getEntityType() { return mEntityType; }
   
   public void setID(long id) { this.id = id; }
   public void setExternalIDs(String[] pIDs) { mExternalIDs = pIDs; }
   public void setName(String name) { this.name = name; }
   public void setCustom(boolean custom) { this.custom = custom; }
   public void setSystemOnly(boolean systemonly) { this.systemonly = systemonly; }
   public void setAssetAssignable(boolean assetassignable) { this.assetassignable = assetassignable; }
   public void setProjectAssignable(boolean projectassignable) { this.projectassignable = projectassignable; }
   
   public void setFlat(boolean flat) { this.flat = flat; }
   public void setDisplaySingular(String displaySingular) { this.displaySingular = displaySingular; }
   public void setDisplayPlural(String displayPlural) { this.displayPlural = displayPlural; }
   public void setExclusiveAssign(boolean exclusiveAssign) { this.exclusiveAssign = exclusiveAssign; }
   public void                   setActiveStatus(int pActiveStatus) { this.mActiveStatus = pActiveStatus; }
   public void                   setEntityType(String pEntityType) { this.mEntityType = pEntityType; }
   /**
    * Throws NumberFormatException when the key is not a decimal long, as Long.parseLong does.
    */
   public void     setKey(String pKey)
   {
      setID(Long.parseLong(pKey));
   }   

   //
   // XML INTERFACE:
   //

   /**
    * Loads the content of this instance from an XML string.
    */
   public boolean fromXML(DBconnection pConn, String xml, boolean fulltree) throws Exception
   {
      XQLTool xql = new XQLTool();
      xql.setXML(xml);
      return fromXML(pConn, xql, fulltree);
   }
   
   /**
    * Loads the content of this instance from an XQLTool whose tree's root is the requested node.
    */
   public boolean fromXML(DBconnection pConn, XQLTool xql, boolean fulltree) throws Exception
   {
      return fromXML(pConn, xql, "/categorizationtype/", fulltree);
   }

   /**
    * Loads the content of this instance from an XQLTool at a given prefix within the DOM.
    */
   public boolean fromXML(DBconnection pConn, XQLTool xql, String prefix, boolean fulltree) throws Exception
   {
      // Clearing first means that a load with fulltree off, or with no child elements, ends with
      // an empty list rather than children from an earlier load.
      reset();
      setID(xql.getLong(prefix+"@id"));
      // Only the exact lowercase text "true" counts; any other present value, "TRUE" included,
      // gives false, so asset-assignable's reset default of true is replaced by what the XML
      // holds.
      setCustom(xql.getString(prefix+"@custom").equals("true"));
      setSystemOnly(xql.getString(prefix+"@system-only").equals("true"));
      setAssetAssignable(xql.getString(prefix+"@asset-assignable").equals("true"));
      setProjectAssignable(xql.getString(prefix+"@project-assignable").equals("true"));
      setFlat(xql.getString(prefix+"@flat").equals("true"));

      setName(xql.getString(prefix+"name"));

      int     lExtCount = xql.getNodeCount(prefix+"externalids/externalid");
      List    lIDs = new ArrayList();
      String  lID;

      for(int i = 0; i < lExtCount; i++)
      {
         // The index in the path runs from zero up to the node count, reading one externalid
         // element per pass.
         lID = xql.getString(prefix+"externalids/externalid["+i+"]/@id");
         if(lID.length() > 0)
            lIDs.add(lID);
      }
      setExternalIDs((String[])(lIDs.toArray(new String[0])));
      setDisplaySingular(xql.getString(prefix+"displaysingular"));
      setDisplayPlural(xql.getString(prefix+"displayplural"));
      setExclusiveAssign(xql.getString(prefix+"@exclusive-assign").equals("true"));

      if(fulltree){
         int childCount = xql.getNodeCount(prefix+"categorizations/categorization");
         // With no child elements the empty list from reset is kept.
         if(childCount>0){
            // construct child elements
            categorizations = new ArrayList();
            for(int i=0; i<childCount; i++){
               Categorization cat = new Categorization();
               // Each child is read at its own indexed path, and fulltree is passed on so the
               // whole subtree loads.
               cat.fromXML(pConn, xql, prefix+"categorizations/categorization["+i+"]/",fulltree);
               categorizations.add(cat);
            }
         }
      }      
      return true;
   }

   
   /**
    * Returns an XML string representing this instance.
    */
   public String toXML(DBconnection pConn)
   {
      // Defaults to the full tree, children included.
      return toXML(pConn,true);
   }
   
   /**
    * Returns an XML string representing this instance.
    */
   public String toXML(DBconnection pConn,boolean fulltree)
   {
      StringBuffer xml = new StringBuffer();
      String newline = "\r\n";

      xml.append("<categorizationtype id=\""+getID()+"\" ");
      xml.append("custom=\""+(isCustom()?"true":"false")+"\" ");
      xml.append("system-only=\""+(isSystemOnly()?"true":"false")+"\" ");
      xml.append("asset-assignable=\""+(isAssetAssignable()?"true":"false")+"\" ");
      xml.append("project-assignable=\""+(isProjectAssignable()?"true":"false")+"\" ");
      xml.append("flat=\""+(isFlat()?"true":"false")+"\" ");
      // Written last and without a trailing space, so the closing bracket follows directly; these
      // attribute names are the same ones fromXML reads, so this output loads back through it.
      xml.append("exclusive-assign=\""+(isExclusiveAssign()?"true":"false")+"\"");
      xml.append(">").append(newline);
      
      xml.append("<name>").append(TextNode.escapeCharacters(getName())).append("</name>").append(newline);
      
      // The IDs are written on one line with no newline between them, and blank IDs are skipped.
      xml.append("<externalids>").append(newline);
      for(int i = 0; i < getExternalIDs().length; i++)
      {
         String lID = getExternalIDs()[i];
         if(lID.length() > 0)
            xml.append("<externalid id=\"" + TextNode.escapeCharacters(lID) + "\" />");
      }
      xml.append("</externalids>").append(newline);
      xml.append("<displaysingular>").append(TextNode.escapeCharacters(getDisplaySingular()))
         .append("</displaysingular>").append(newline);
      xml.append("<displayplural>").append(TextNode.escapeCharacters(getDisplayPlural())).
         append("</displayplural>").append(newline);

      // With fulltree off, the categorizations element is left out entirely rather than written
      // empty.
      if(fulltree){
         xml.append("<categorizations>").append(newline);      
         Iterator categorizationsIter = _getCategorizationsIter();
         while( categorizationsIter.hasNext() ) {
            Categorization cat = (Categorization) categorizationsIter.next();
            // Categorization.toXML takes the flag before the connection, the reverse of the order
            // used here.
            xml.append(cat.toXML(true,pConn));
         }
         xml.append("</categorizations>").append(newline);
      }      
      xml.append("</categorizationtype>").append(newline);

      return xml.toString();
   }   

   /**
    * Returns a tree containing Categorizations for a given categorization type
    * within a single depth of Categorization objects.
    */
   public Categorization[] returnCategorizationFullTree(DBconnection pConn)
   {
      // Passing false asks the factory for all categorizations; the active-only variant below
      // passes true.
      return CategorizationFactory.getInstance().getCategorizationsFullTree(pConn, this.getID(), false);
   }
   
   /**
    * Returns a tree containing only active Categorizations for a given categorization type
    * within a single depth of Categorization objects.
    */
   public Categorization[] returnActiveCategorizationFullTree(DBconnection pConn)
   {
      return CategorizationFactory.getInstance().getCategorizationsFullTree(pConn, this.getID(),true);
   }

   /**
    * Sets the list of categorization objects that belong to this cat type
    */
    public void _setCategorizations(List categorizations)
    {
        // Keeps the caller's list object itself, so later changes made on either side are shared.
        this.categorizations = categorizations;
    }

   /**
    * Sets the list of categorization objects that belong to this cat type
    */
    public void setCategorizations(Categorization[] categorizations)
    {
        // Does not replace the list reference; it hands the current list and the array to the
        // factory, which decides what to do with them.
        CategorizationFactory.getInstance().setCategorizations(this.categorizations, categorizations);
    }

    public List _getCategorizations()
    {
        return categorizations;
    }
    
   /**
    * Returns a list of Categorizations for a given categorization type.
    * This method returns a single depth of Categorization objects.
    */
    
    public Categorization[] returnCategorizations(DBconnection pConn)
    {
        return CategorizationFactory.getInstance().getAllCategorizations(pConn, this.getID(), false);
    }
   
   /**
    * Returns a list of active Categorizations for a given categorization type.
    * This method returns a single depth of Categorization objects.
    */
    
    public Categorization[] returnActiveCategorizations(DBconnection pConn)
    {
        return CategorizationFactory.getInstance().getAllCategorizations(pConn, this.getID(), true);
    }
    
   /**
    * Returns a list of categorizations where each child appears with its name
    * prefixed with the names of its ancestors in order of depth from
    * the categorization type root to the child categorization.
    */
    public List _getFlattenedCategorizations()
    {
        // Walks each top-level categorization in pre-order; top-level entries are the same objects
        // as in the list, and only deeper entries are copies.
        ArrayList flattened = new ArrayList();
        for( int i=0; i< _getCategorizations().size(); i++ ) {
            divvyUp(flattened, (Categorization) _getCategorizations().get(i),null);
        }
        return flattened;
        
    }
    
   /**
    * A child is listed as a copy carrying the prefixed name, so the tree itself keeps its names
    * and running this again gives the same list.
    */
   private void divvyUp(List list, Categorization cat, String parentName) {
        // The top-level call passes null, so roots keep their plain names.
        if( parentName != null ) {
            cat = (Categorization) cat.clone();
            // The prefixed name is what gets passed down, so a child B of root A becomes "A : B"
            // and B's child C becomes "A : B : C".
            cat.setName(parentName +" : "+cat.getName());
        }
        list.add(cat);
        for( int i=0; i<cat._getChildren().size(); i++){
            divvyUp(list, (Categorization)cat._getChildren().get(i), cat.getName());
        }
    }
   private Iterator _getCategorizationsIter()
   {
      return categorizations.iterator();
   }      
   
   public void addCategorizationItem(Object o)
   {
      categorizations.add(o);
   }
   public void removeCategorizationItem(Object o)
   {
      categorizations.remove(o);
   }

   // Method to clone the entire object
   public Object clone()
   {
      // The no-arg constructor resets, so the copy starts with an empty list; active status and
      // entity type are not copied and stay at 0 and "categorizationType".
      CategorizationType cattype = new CategorizationType();
      cattype.setID(this.getID());
      cattype.setName(this.getName());
      cattype.setDisplaySingular(this.getDisplaySingular());
      cattype.setDisplayPlural(this.getDisplayPlural());
      cattype.setCustom(this.isCustom());
      cattype.setSystemOnly(this.isSystemOnly());
      cattype.setAssetAssignable(this.isAssetAssignable());
      cattype.setProjectAssignable(this.isProjectAssignable());
      cattype.setFlat(this.isFlat());
      cattype.setExclusiveAssign(this.isExclusiveAssign());
      // The array reference is shared with the copy, not duplicated.
      cattype.setExternalIDs(getExternalIDs());

      // Each child is copied through Categorization.clone, so the two lists hold separate objects.
      if( this._getCategorizations() != null ) {
         cattype._setCategorizations( new ArrayList() );

         Iterator iter = _getCategorizationsIter();
         Categorization c;
         while( iter.hasNext() ) {
            c = (Categorization) iter.next();
            cattype.addCategorizationItem( (Categorization) (c.clone()) );
         }
      }
      return cattype;
   }

   public String toString()
   {
      // Sorting and list display use the plural label, whereas getDisplayName returns the name.
      return getDisplayPlural();
   }

   public int compareTo(Object o)
   {
      // Compares display plurals, ignoring case; this object ranks before anything that is not a
      // CategorizationType, null included.
      if(o instanceof CategorizationType)
         return toString().compareToIgnoreCase(((CategorizationType)o).toString());
      else
         return -1;
   }

    public boolean fromXML(DBconnection pConn, XQLTool xql) throws Exception
    {
        // Reads from the root prefix and loads the full tree.
        return( fromXML( pConn,xql,true ));
    }

    /**
     * The updated date is not stored: the setter discards its argument and the getter returns
     * null.
     */
    public void setUpdatedDate(Date pDate) {}
    public Date getUpdatedDate() { return null; }
    
    /**
     * Always reports true, and setOverWriteFlag has no effect.
     */
    public boolean getOverWriteFlag() { return true; }
    public void setOverWriteFlag(boolean pFlag) {}

    public String getDisplayName()  { return name; }
}
