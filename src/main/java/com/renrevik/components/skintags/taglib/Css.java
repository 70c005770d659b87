/*
 * Keeps the inherited normalized-path behaviour unchanged and only gives the tag its own class.
 */
package com.renrevik.components.skintags.taglib;

public class Css extends GenericSkinTag {

}
