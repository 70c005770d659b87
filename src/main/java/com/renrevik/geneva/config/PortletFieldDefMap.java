package com.renrevik.geneva.config;

import java.util.LinkedHashMap;

/**
 * The list-view fields of a portlet definition, keyed by display name, in the order they were added.
 */
public class PortletFieldDefMap extends LinkedHashMap {
}
