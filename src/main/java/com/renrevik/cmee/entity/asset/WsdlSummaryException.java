package com.renrevik.cmee.entity.asset;

/**
 * Carries a numeric error code; the constructor always replaces the 10700 default.
 */
public class WsdlSummaryException extends Exception {

    private int OAPIError = 10700;
    
    public WsdlSummaryException(int error) {
        OAPIError = error;
    }
    
    public int getOAPIError() { return OAPIError; }

}
