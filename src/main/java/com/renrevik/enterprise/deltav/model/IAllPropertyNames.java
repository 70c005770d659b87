/*
 * Marker type: PropertyNameMapImpl.hasAllProps returns true when a map holds one.
 */
package com.renrevik.enterprise.deltav.model;

public interface IAllPropertyNames extends IPropertyName
{
}
