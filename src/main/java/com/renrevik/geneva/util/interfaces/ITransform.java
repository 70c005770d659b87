package com.renrevik.geneva.util.interfaces;

/**
 * The returned element is the root of the tree built from pObject.
 */
public interface ITransform {

	/**
	 * Construct a Hierarchical transformation of an object.
	 * @param pObject an object whose values make up the tree hierarchy
	 * @return the transformed hierarchy as a Hierarchical object
	 */
	public IHierarchicalElement transform(Object pObject);
}
