/*
 * Checked exception that carries an OAPIMessages error code, set by its constructor and read back
 * through getOAPIError.
 */
package com.renrevik.cmee.entity.asset;

import com.renrevik.cmee.openapi.messages.OAPIMessages;

public class WsdlSummaryException extends Exception {

    private int OAPIError = OAPIMessages.ERR_WSDLIMPORT_UNKNOWN;
    
    public WsdlSummaryException(int error) {
        OAPIError = error;
    }
    
    public int getOAPIError() { return OAPIError; }

}
