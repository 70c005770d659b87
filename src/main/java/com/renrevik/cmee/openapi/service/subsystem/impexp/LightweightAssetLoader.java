package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.util.ParameterParser;

public class LightweightAssetLoader extends AssetLoader
{

   /**
    * For lightweight assets, only the "metadata" entity type is loaded. A null or any other type
    * returns false.
    */
   public boolean loadRelatedEntities( ParameterParser pOptionsParser, String pEntityType )
   {
      // only relate metadata related to this asset for lightweight..
      if( pEntityType != null && pEntityType.equals( "metadata" ) )
      {
         return true;
      }
      else
      {
         return false;
      }
   }
}
