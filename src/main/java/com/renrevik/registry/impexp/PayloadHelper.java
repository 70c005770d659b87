/*
 * Wraps raw import bytes as a stream and builds the XML import payloads for BPEL, WSDL and UDDI
 * sources as plain strings. Each builder appends fixed, newline-terminated elements to a
 * StringBuffer in a set order, inserting each argument's text as given with no escaping, so a null
 * String shows up as the text null. The shorter BPEL and WSDL overloads pass a source asset id of
 * 0, which the longer ones treat as absent. Policy arrays are optional: null drops the policies
 * element, while an empty array still writes an empty one.
 */
package com.renrevik.registry.impexp;

import com.renrevik.log4j.Category;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Helper class for decoding and building payload XML
 * 
 */
public class PayloadHelper
{
    private static Category sLog = Category.getInstance(PayloadHelper.class);

    /**
     * No decoding happens here: the bytes are read as they are. Only null is rejected; an empty
     * array gives a stream that ends at once.
     */
    public static InputStream decodePayload(byte[] pPayload) throws Exception
    {
        if (pPayload != null)
        {
            return new ByteArrayInputStream(pPayload);
        }
        throw new Exception("Unable to perform an import because no import payload was found.");
    }
    
   	/**
   	 * Same payload without a sourceAssetId element, since 0 fails the positive-id test in the full
   	 * overload.
   	 */
   	public static String buildBpelPayload(String pBpelUrl,  String pBpelRegStatus, String pBpelType,
   		String[] pBpelPolicies, String[] pWsdlPolicies, String[] pWsdlUrls, 
   		String pWsdlType, String pXsdType, String pDtdType, String pWsdlRegStatus)
   	{
   		return buildBpelPayload(pBpelUrl,  pBpelRegStatus, pBpelType,
   		   	   		pBpelPolicies, pWsdlPolicies, pWsdlUrls, 
   		   	   		pWsdlType, pXsdType, pDtdType, pWsdlRegStatus, 0L);
   	}
    
	/**
	 * Lays out one bpel block for the process itself, then a resources/wsdls block that lists each
	 * WSDL inquiry URL; both blocks carry their own asset type names, registration status and
	 * optional policies.
	 */
	public static String buildBpelPayload(String pBpelUrl,  String pBpelRegStatus, String pBpelType,
		String[] pBpelPolicies, String[] pWsdlPolicies, String[] pWsdlUrls, 
		String pWsdlType, String pXsdType, String pDtdType, String pWsdlRegStatus, long pSourceAssetId)
	{
		StringBuffer lXml = new StringBuffer();
		
		lXml.append("<import>\n");
		lXml.append("  <bpel>\n");
		lXml.append("    <inquiryURL>").append(pBpelUrl).append("</inquiryURL>\n");
		// Only a positive id is written; for example 42 yields a sourceAssetId line holding 42
		// right after the inquiryURL, while 0 or a negative id leaves the element out.
		if ( pSourceAssetId > 0L ) {
		    lXml.append("    <sourceAssetId>").append(pSourceAssetId).append("</sourceAssetId>\n");
		}
		lXml.append("    <bpelServiceAssetTypeName>").append(pBpelType).append("</bpelServiceAssetTypeName>\n");
		lXml.append("    <registrationStatus>").append(pBpelRegStatus).append("</registrationStatus>\n");
		// BPEL policies sit inside the bpel block; for two names the loop writes two policy lines
		// in array order.
		if ( pBpelPolicies != null ) {
            lXml.append("      <policies>\n");
             for (int j = 0; j < pBpelPolicies.length; j++)
           	{
	        	lXml.append("        <policy>" +pBpelPolicies[j] +"</policy>\n");
           	}
            lXml.append("      </policies>\n");
		}		
		lXml.append("  </bpel>\n");
		lXml.append("  <resources>\n");
		lXml.append("    <wsdls>\n");
		lXml.append("        <wsdlServiceAssetTypeName>").append(pWsdlType).append("</wsdlServiceAssetTypeName>\n");
		lXml.append("        <xsdAssetTypeName>").append(pXsdType).append("</xsdAssetTypeName>\n");
		lXml.append("        <dtdAssetTypeName>").append(pDtdType).append("</dtdAssetTypeName>\n");
		lXml.append("        <registrationStatus>").append(pWsdlRegStatus).append("</registrationStatus>\n");
		if ( pWsdlPolicies != null ) {
            lXml.append("        <policies>\n");
             for (int j = 0; j < pWsdlPolicies.length; j++)
           	{
	        	lXml.append("          <policy>" +pWsdlPolicies[j] +"</policy>\n");
           	}
            lXml.append("        </policies>\n");
		}
		lXml.append("        <inquiryURLs>\n");  

   		// pWsdlUrls has no null guard, unlike the policy arrays, so it must be non-null; a
   		// zero-length array writes an inquiryURLs element with nothing inside.
   		for (int i = 0; i < pWsdlUrls.length; i++){
   			lXml.append("          <inquiryURL>").append(pWsdlUrls[i]).append("</inquiryURL>\n");
   		}
   		lXml.append("        </inquiryURLs>\n");

		lXml.append("    </wsdls>\n");
		lXml.append("  </resources>\n");
		lXml.append("</import>\n");
   		
   		return lXml.toString();
   	}

	/**
	 * Delegates with source asset id 0, so the result carries no sourceAssetId element.
	 */
	public static String buildWsdlPayload(String[] pPolicies, String pDefUrl, 
		String pWsdlTypeService, String pTypeXsd, String pTypeDtd, String pRegistrationStatus)
	{
	    return buildWsdlPayload(pPolicies, pDefUrl, 
	   			pWsdlTypeService, pTypeXsd, pTypeDtd, pRegistrationStatus, 0L); 
		
	}
	
	/**
	 * Builds a WSDL import payload string.
	 */
	public static String buildWsdlPayload(String[] pPolicies, String pDefUrl, 
		String pWsdlTypeService, String pTypeXsd, String pTypeDtd, String pRegistrationStatus, long pSourceAssetId)
	{
		StringBuffer lXml = new StringBuffer();
		
		// Unlike the BPEL form, every element sits directly under import.
		lXml.append("<import>\n");
		lXml.append("  <inquiryURL>").append(pDefUrl).append("</inquiryURL>\n");
		if ( pSourceAssetId > 0L ) {
		    lXml.append("  <sourceAssetId>").append(pSourceAssetId).append("</sourceAssetId>\n");
		}
		lXml.append("  <wsdlServiceAssetTypeName>").append(pWsdlTypeService).append("</wsdlServiceAssetTypeName>\n");
		lXml.append("  <xsdAssetTypeName>").append(pTypeXsd).append("</xsdAssetTypeName>\n");
		lXml.append("  <dtdAssetTypeName>").append(pTypeDtd).append("</dtdAssetTypeName>\n");
		lXml.append("  <registrationStatus>").append(pRegistrationStatus).append("</registrationStatus>\n");
		if ( pPolicies != null ) {
            lXml.append("  <policies>\n");
             for (int i = 0; i < pPolicies.length; i++)
          	{
	        	lXml.append("    <policy>" +pPolicies[i] +"</policy>\n");
          	}
            lXml.append("  </policies>\n");
		}
		lXml.append("</import>\n");
		
		return lXml.toString();
	}

	/**
	 * Builds a UDDI import payload string.
	 */
	public static String buildUddiPayload(String[] pPolicies, String pDefUrl, 
		String pUddiTypeService, String pWsdlTypeService, String pTypeXsd, String pTypeDtd, String pRegistrationStatus, boolean pContinueOnFailure)
	{
		// This form takes no source asset id, so no sourceAssetId element can appear.
		StringBuffer lXml = new StringBuffer();
		
		lXml.append("<import>\n");
		lXml.append("  <inquiryURL>").append(pDefUrl).append("</inquiryURL>\n");
		lXml.append("  <uddiServiceAssetTypeName>").append(pUddiTypeService).append("</uddiServiceAssetTypeName>\n");
		lXml.append("  <wsdlServiceAssetTypeName>").append(pWsdlTypeService).append("</wsdlServiceAssetTypeName>\n");
		lXml.append("  <xsdAssetTypeName>").append(pTypeXsd).append("</xsdAssetTypeName>\n");
		lXml.append("  <dtdAssetTypeName>").append(pTypeDtd).append("</dtdAssetTypeName>\n");
		lXml.append("  <registrationStatus>").append(pRegistrationStatus).append("</registrationStatus>\n");
		// The flag is written as the text true or false through StringBuffer.append(boolean).
		lXml.append("  <continueOnFailure>").append(pContinueOnFailure).append("</continueOnFailure>\n");
		if ( pPolicies != null ) {
            lXml.append("  <policies>\n");
             for (int i = 0; i < pPolicies.length; i++)
            {
                lXml.append("    <policy>" +pPolicies[i] +"</policy>\n");
            }
            lXml.append("  </policies>\n");
		}
		lXml.append("</import>\n");
		
		return lXml.toString();
	}
}
