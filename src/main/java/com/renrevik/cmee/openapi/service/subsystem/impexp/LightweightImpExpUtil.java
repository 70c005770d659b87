/*
 * Reads caller parameters to decide whether import/export uses the lightweight XML format and
 * whether entities are matched by name. The String-array form parses command-line-style arguments
 * into a parameter provider and delegates to the provider form. A null array, a null provider or a
 * missing parameter gives false.
 */
package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.util.CommandLineParameterProvider;

public class LightweightImpExpUtil
{
   public static final String LIGHTWEIGHT_FORMAT = "lightweight";
   public static final String DEFAULT_FORMAT = "default";
   
   public static boolean useLightweightXml( String[] pParams )
         throws ImportExportException
   {
      if( pParams != null )
      {
         CommandLineParameterProvider lExportFormatQualProvider = null;
         
         try
         {
            lExportFormatQualProvider = new CommandLineParameterProvider
                  ( pParams );
         }
         catch( Exception ex )
         {
            // A parse failure is wrapped so that callers handle only ImportExportException.
            throw new ImportExportException( ex );
         }
         
         return useLightweightXml( lExportFormatQualProvider );
      }
      else
      {
         return false;
      }
   }
   
   public static boolean useLightweightXml( IParameterProvider 
         pExportFormatQualProvider )
         throws ImportExportException
   {
      if( pExportFormatQualProvider != null )
      {
         String lFormat = pExportFormatQualProvider.getParameter( 
               "xmlFormat" );
         
         // The comparison ignores case, so "LightWeight" gives true, "Default" or an absent value
         // gives false, and any other value, such as "xml", throws.
         if( lFormat != null && 
               lFormat.equalsIgnoreCase( LIGHTWEIGHT_FORMAT ) )
         {
            return true;
         }
         else if( lFormat != null &&
               lFormat.equalsIgnoreCase( DEFAULT_FORMAT ) ||
               lFormat == null )
         {
            return false;
         }
         else
         {
            throw new ImportExportException( new Exception(
                  "Invalid export format: " + lFormat ) );
         }
      }
      
      return false;
   }

   public static boolean matchByName( IParameterProvider
   pExportFormatQualProvider )
   throws ImportExportException
   {
   if( pExportFormatQualProvider != null )
   {
      String lFormat = pExportFormatQualProvider.getParameter(
            "matchByName" );

      // Only "true" in any case matches; values such as "yes" or "1" give false.
      if( lFormat != null &&
            lFormat.equalsIgnoreCase( "true" ) )
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   return false;
   }
}
