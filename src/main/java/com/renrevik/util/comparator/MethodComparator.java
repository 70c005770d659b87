package com.renrevik.util.comparator;

/**
 * Comparator of a portlet field, named by class in the field's method-comparator attribute and
 * created through its no-argument constructor.
 */
public class MethodComparator
{
}
