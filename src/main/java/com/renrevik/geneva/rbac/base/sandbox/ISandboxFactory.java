/*
 * Supplies a new sandbox instance to each caller that asks.
 */
package com.renrevik.geneva.rbac.base.sandbox;

public interface ISandboxFactory
{
	public ISandbox createSandbox();
}
