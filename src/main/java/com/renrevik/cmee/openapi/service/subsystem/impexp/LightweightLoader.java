package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.enterprise.metadata.MetadataEntryImpl;
import com.renrevik.util.ParameterParser;

import java.util.HashMap;
import java.util.Map;

public class LightweightLoader extends Loader implements ILoader
{  
   /**
    * Prepares any platform-specific Loaders used for this style of assets
    * during import/export
    * 
    * @return a Map of Loaders to be used for importing/exporting the assets
    */
   public Map setupLoaders()
   {
      Map lLoaders = new HashMap();
      
      lLoaders.put( MapOfEntities.calculateEntityHash( Asset.class ), 
                    new LightweightAssetLoader() );      
      lLoaders.put( MapOfEntities.calculateEntityHash( MetadataEntryImpl.class ), 
                    new MetadataLoader() );      
      
      return lLoaders;
   }

   /**
    * Always false, whatever the options say.
    */
   public boolean isLoadRelatedEntities( ParameterParser pOptionsParser )
   {
      return false;
   }
}
