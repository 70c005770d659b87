/*
 * Declares an empty marker interface; implementing it requires no methods.
 */
package com.bea.aler.framework.uuid;

public interface IUUIDFactory {
}
