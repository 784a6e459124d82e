/*
 * Stand-in for InstallAnywhere's custom code API, which no registry serves: only the members
 * that this project calls.
 */
package com.zerog.ia.api.pub;

import javax.swing.JPanel;

/**
 * The panel that the installer embeds in its wizard; a custom panel adds its own components to it.
 */
public abstract class CustomCodePanel extends JPanel {
}
