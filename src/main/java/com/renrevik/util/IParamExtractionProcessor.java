/*
 * Callback that receives each request parameter name and first value.
 */
package com.renrevik.util;

public interface IParamExtractionProcessor
{
    public void process(String pName, String pValue);
}
