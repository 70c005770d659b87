package com.quanevik.reports;

/**
 * Base class for reports.
 */
public class GenericReport {
}
