/*
 * Stand-in for InstallAnywhere's custom code API, which no registry serves: only the members
 * that this project calls.
 */
package com.zerog.ia.api.pub;

/**
 * Access to the installer's localised strings.
 */
public interface I18NAccess {
}
