/*
 * Stand-in for InstallAnywhere's custom code API, which no registry serves: only the members
 * that this project calls.
 */
package com.zerog.ia.api.pub;

/**
 * Access to the installer's variables.
 */
public interface VariableAccess {
	/**
	 * Sets the installer variable <code>name</code> to <code>value</code>.
	 */
	Object setVariable(String name, Object value);
}
