package com.renrevik.cmee.factory;

/**
 * This class provides metadata for displaying assets in viewable form.
 */
class ViewerLayout extends AssetTypeLayout
{

   /**
    * Creates the layout from the given XML.
    *
    * @param pXML layout XML
    */
   public ViewerLayout(String pXML)
   {
      // Parsing is left to AssetTypeLayout. This class only supplies the tag names used for
      // groups.
      super(pXML);
   }


   /**
    * Use custom XML tag name for groups.
    *
    * @return String
    */
   @Override
   protected String getGroupsName()
   {
      return "groups";
   }


   /**
    * Use custom XML tag name for group.
    *
    * @return String
    */
   @Override
   protected String getGroupName()
   {
      return "group";
   }


}
