/*
 * Stand-in for InstallAnywhere's custom code API, which no registry serves: only the members
 * that this project calls.
 */
package com.zerog.ia.api.pub;

/**
 * The installer's services as a custom code panel sees them.
 */
public abstract class CustomCodePanelProxy {
	/**
	 * Keeps only the VariableAccess passed to the constructor, ignoring its other three arguments,
	 * and passes setVariable straight to it.
	 */
	private VariableAccess variableAccess_;

	/**
	 * Constructor.
	 */
	public CustomCodePanelProxy(ResourceAccess resourceAccess, VariableAccess variableAccess, I18NAccess i18nAccess,
			InstallerControl installerControl) {
		variableAccess_ = variableAccess;
	}

	/**
	 * Sets an installer variable through the installer's <code>VariableAccess</code>.
	 */
	public Object setVariable(String name, Object value) {
		return variableAccess_.setVariable(name, value);
	}
}
