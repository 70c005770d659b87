/*
 * A named framework grouping; everything it has comes from ComponentGrouping.
 */
package com.renrevik.cmee.entity.enterprisetab;

public class Framework extends ComponentGrouping {

	public Framework(long id, String name) {
		super(id, name);
	}
	
}
