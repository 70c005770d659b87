package com.renrevik.cmee.openapi.decision;

/**
 * Base class for decisions provided by the user. A decision is of a pattern
 * such that "When this information is needed, we need to know what user to
 * assign it to"
 */
public class Decision {
}
