/*
 * Marker subclass of PropertyNameImpl, which hasAllProps detects by its interface.
 */
package com.renrevik.enterprise.deltav.model;

public class AllPropertyNamesImpl extends PropertyNameImpl
  implements IAllPropertyNames
{
}
