package com.renrevik.cmee.openapi.service.subsystem.impexp;

import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.rbac.CMEEChecker;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.framework.exception.OpenAPIException;

import java.lang.reflect.Constructor;

/**
 * The Class PayloadTranslatorFactory returns the correct IPayloadTranslator given
 * the particular payload type.
 */
public class PayloadTranslatorFactory
{

  private static PayloadTranslatorFactory mFactory = null;

  /**
   * Currently supported payload formats. Different types may be supported with
   * optional module installation.
   */
  public static String PAYLOADTRANSLATOR_DEFAULT      = "default";
  public static String PAYLOADTRANSLATOR_RENREVIK    = "renrevik";
  public static String PAYLOADTRANSLATOR_LIGHTWEIGHT  = "lightweight";
  private static final String PAYLOADTRANSLATOR_WSAA  = "wsaa";
  public static final String PAYLOADTRANSLATOR_EXCEL = "excel";
  public static final String PAYLOADTRANSLATOR_VISIO = "visio";
  public static final String PAYLOADTRANSLATOR_GENERIC_DEMO = "generic";
  public static final String PAYLOADTRANSLATOR_QA = "oer_qa";

  /**
   * Instantiates a new payload translator factory.
   */
  private PayloadTranslatorFactory()
  {
  }

  /**
   * Gets the single instance of PayloadTranslatorFactory.
   * 
   * @return the singleton instance of this class
   */
  public static PayloadTranslatorFactory getInstance()
  {
    // The instance is created on the first call and reused afterwards.
    if (mFactory == null)
    {
      mFactory = new PayloadTranslatorFactory();
    }

    return mFactory;
  }

  /**
   * Returns an IPayloadTranslator that knows how to translate the encoding used
   * in the payload file into internal entities.
   * 
   * @param pConn the active database connection
   * @param pFormat the payload format (i.e. PAYLOADTRANSLATOR_WSAA, 
   * PAYLOADTRANSLATOR_RENREVIK, PAYLOADTRANSLATOR_DEFAULT, 
   * PAYLOADTRANSLATOR_LIGHTWEIGHT)
   * @param pStringFormatQualifiers qualifiers passed on to the translator, may be null
   * @param pAuthToken the token of the requesting user
   * 
   * @return the payload translator, or null if none is available
   * 
   * @throws OpenAPIException if a non-admin user requests a full XML translator
   */
  public IPayloadTranslator getPayloadTranslator(DBconnection pConn,
                                                 String pFormat,
                                                 String[] pStringFormatQualifiers,
                                                 AuthTokenBean pAuthToken)
    throws OpenAPIException
  {
    // This stays null for a null or unknown format, and when an optional translator fails to load.
    IPayloadTranslator lRet = null;

    // currently the standard XML translator
    if (((pFormat != null) && (pFormat.equalsIgnoreCase(PAYLOADTRANSLATOR_RENREVIK))) ||
        ((pFormat != null) && (pFormat.equalsIgnoreCase(PAYLOADTRANSLATOR_DEFAULT))) ||
        ((pFormat != null) && (pFormat.equalsIgnoreCase(PAYLOADTRANSLATOR_LIGHTWEIGHT))))
    {
      // The user is loaded only for the XML formats. No other format checks admin rights.
      ISecUser lUser =
                        SecUserFactory.getInstance()
                                      .load(pConn, pAuthToken._getUserID());
      
      // only admins may use the full formats
      if ((!CMEEChecker.isAdmin(lUser)) && (!pFormat.equalsIgnoreCase(PAYLOADTRANSLATOR_LIGHTWEIGHT))) {
        // The error is thrown before any translator is built, so a non-admin caller gets nothing
        // back for renrevik or default.
        throw new OpenAPIException(OAPIMessages.ERR_IMPEXP_PERMISSION_DENIED);
      }
      
      lRet = new XMLTranslator(pStringFormatQualifiers);
    }
    // optional WSAA translator
    else if ((pFormat != null) && (pFormat.equalsIgnoreCase(PAYLOADTRANSLATOR_WSAA)))
    {
      try
      {
        // The translator is loaded by name, so its module may be absent. Any exception, including
        // ClassNotFoundException, is swallowed and null is returned.
        Class lCl =
                    Class.forName("com.renrevik.ext.wsaa.impexp.WsaaTranslator");
        Constructor lConst =
                             lCl.getConstructor(new Class[] { String[].class });
        // Wrapping the qualifiers in Object[] passes the String[] as one constructor argument
        // instead of spreading it into arguments.
        lRet = (IPayloadTranslator) lConst.newInstance(new Object[] { pStringFormatQualifiers });

      }
      catch (Exception e)
      {
      }
    }
    // optional excel format
    else if ((pFormat != null) && (pFormat.equalsIgnoreCase(PAYLOADTRANSLATOR_EXCEL))) {
      try  {
        Class lCl =
              Class.forName("com.renrevik.registry.xls.ExcelTranslator");
        // This takes the first public constructor and calls it with no arguments. If that
        // constructor needs parameters, newInstance() throws and null is returned.
        Constructor[] constructors = lCl.getConstructors();
        Constructor lConst =  
              constructors[0];           
        lRet = (IPayloadTranslator) lConst.newInstance(new Object[] {  });
      }
      catch (Exception e)
      {
      }
    }
    // optional generic format
    else if ((pFormat != null) && (pFormat.equalsIgnoreCase(PAYLOADTRANSLATOR_GENERIC_DEMO))) {
      try  {
        Class lCl =
              Class.forName("com.renrevik.registry.generic.GenericTranslator");
        Constructor lConst =
              lCl.getConstructor(new Class[] { String[].class });
        lRet = (IPayloadTranslator) lConst.newInstance(new Object[] { pStringFormatQualifiers });
      }
      catch (Exception e)
      {
      }
    }
    // optional visio format
    else if ((pFormat != null) && (pFormat.equalsIgnoreCase(PAYLOADTRANSLATOR_VISIO))) {
      try  {
        Class lCl =
              Class.forName("com.renrevik.registry.visio.VisioTranslator");
        Constructor lConst =
              lCl.getConstructor(new Class[] { String[].class });
        lRet = (IPayloadTranslator) lConst.newInstance(new Object[] { pStringFormatQualifiers });
      }
      catch (Exception e)
      {
      }
    }
    // optional generic format
    else if ((pFormat != null) && (pFormat.equalsIgnoreCase(PAYLOADTRANSLATOR_GENERIC_DEMO))) {
      try  {
        Class lCl =
              Class.forName("com.renrevik.registry.generic.GenericTranslator");
        Constructor lConst =
              lCl.getConstructor(new Class[] { String[].class });
        lRet = (IPayloadTranslator) lConst.newInstance(new Object[] { pStringFormatQualifiers });
      }
      catch (Exception e)
      {
      }
    }
    // optional QA format
    else if ((pFormat != null) && (pFormat.equalsIgnoreCase(PAYLOADTRANSLATOR_QA))) {
      try  {
        // Built directly rather than by reflection, so this class is always present.
        lRet = (IPayloadTranslator) new QAXmlTranslator();
      }
      catch (Exception e)
      {
      }
    }

    return (lRet);
  }
}
