/*
 * A tree node exposing a root test, its children and its object.
 */
package com.renrevik.geneva.util.interfaces;

import java.util.List;

public interface IHierarchicalElement
{
	public boolean isRoot();
	public List getChildren();
	public Object getObject();
}
