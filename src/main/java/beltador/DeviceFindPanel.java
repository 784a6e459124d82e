/*
 * A Swing panel that shows a short instruction text, a Refresh button and a device selector list,
 * and reacts when the user selects a device in that list. Both constructors set the console
 * software level to -1, build the selector with a board ID filter, register this panel as its
 * checkbox listener and then lay out the components in jbInit. Each selection queues a logon check
 * on the event thread that warns about and deselects a secured device unless its board ID is "19".
 * The selected addresses and board IDs are read back from the selector as strings when the hosting
 * code panel continues.
 */
package beltador;

import com.zerog.ia.api.pub.CustomCodePanelProxy;

import common.ConsoleUtils;
import common.impactfinder.DeviceDescription;
import common.impactfinder.DeviceSelectorPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import vdcomm.LogonManager;

import vdm.ErrorType;
import vdm.ErrorTypeHolder;

/**
 * The <code>DeviceFindPanel</code> is one <code>JPanel</code> in the
 * <code>DeviceFindCodePanel</code> that displays all Vision Devices found on
 * the Network.
 * 
 */

public class DeviceFindPanel extends JPanel implements ChangeListener {
	private GridBagLayout gridBagLayout_ = new GridBagLayout();
	private TitledBorder titledBorder_;
	private JTextArea infoTextArea_ = new JTextArea();
	private DeviceSelectorPanel deviceListPanel_ = null;
	private JButton jRefreshButton_ = new JButton();
	/**
	 * Board ID filter used only by the one-argument constructor; the two-argument constructor
	 * passes the caller's list instead.
	 */
	private String[] supportedBoardIDs_ = { "8", "10", "11", "12", "13", "15", "16", "17", "18", "19" };

	/**
	 * Constructor
	 */
	public DeviceFindPanel(CustomCodePanelProxy customCodePanelProxy) {
		try {
			ConsoleUtils.getInstance().setVPMSoftwareLevel(-1);
			// The selector must exist before jbInit, which adds it to the layout; if anything here
			// throws, the exception is only printed and the panel is left without its components.
			deviceListPanel_ = new DeviceSelectorPanel(true, supportedBoardIDs_);
			deviceListPanel_.addCheckboxListener(this);
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Constructor
	 */
	public DeviceFindPanel(CustomCodePanelProxy customCodePanelProxy, String[] supportedBoardIDs) {
		try {
			ConsoleUtils.getInstance().setVPMSoftwareLevel(-1);
			deviceListPanel_ = new DeviceSelectorPanel(true, supportedBoardIDs);
			deviceListPanel_.addCheckboxListener(this);
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This method is called whenever a
	 * <code>Device Selector Panel</code> List of detected devices is selected
	 * by the user. The security logon check is deferred with
	 * <code>SwingUtilities.invokeLater</code>.
	 */
	public void stateChanged(ChangeEvent ce) {
		String ipAddr = null;
		boolean ocvVerticalApp = false;
		// Events come either from a checkbox, whose text is the address and whose
		// DeviceDescription is stored as a client property, or from a DeviceDescription itself,
		// which supplies address and HTTP port; an unchecked box leaves ipAddr null, so no check
		// runs.
		if (ce.getSource() instanceof JCheckBox) {
			JCheckBox checkbox = (JCheckBox) ce.getSource();
			if (checkbox.isSelected()) {
				ipAddr = checkbox.getText();
				DeviceDescription dd = (DeviceDescription) checkbox.getClientProperty(DeviceDescription.class);
				ocvVerticalApp = dd.getBoardID().equals("19");
			}
		} else if (ce.getSource() instanceof DeviceDescription) {
			DeviceDescription dd = (DeviceDescription) ce.getSource();
			if (dd.getBoardID().equals("19")) {
				ocvVerticalApp = true;
			}
			ipAddr = dd.getIpAddrAndHttpPort();
		}
		// Final copies let the deferred Runnable read the values after this method returns.
		if (null != ipAddr) {
			final String fipAddr = ipAddr;
			final boolean focvVerticalApp = ocvVerticalApp;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					StringBuffer logonErr = new StringBuffer();
					// A null logon manager skips the check entirely, so an unreachable device
					// stays selected.
					LogonManager logonMan = LogonManager.getLogonManager(fipAddr, logonErr);
					if (logonMan != null) {
						// but does it have security enabled
						ErrorTypeHolder eh = new ErrorTypeHolder();
						boolean secured = logonMan.isSecurityEnabled(eh);
						// The secured flag is acted on only when the security query reports kOk;
						// any other error leaves the selection unchanged.
						if (eh.value == ErrorType.kOk) {
							// we should at this point inform the user that a
							// selected device is secured.
							// if it is a smart camera then the user has to
							// disable it to proceed
							if (secured && !focvVerticalApp) {
								Object[] okoptions = { "OK" };

								JOptionPane pane = new JOptionPane("Device " + fipAddr
										+ " has security enabled.  Cannot install new software.\n"
										+ "Please disable security prior to software installation.",
										JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, okoptions,
										okoptions[0]);

								JDialog dlg = pane.createDialog(DeviceFindPanel.this, "Device Security Enabled");
								dlg.setVisible(true);
								// deselect this box
								deviceListPanel_.setIPSelectedState(fipAddr, false);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * UI Component initialization.
	 */
	void jbInit() throws Exception {
		// Column 0 holds the text in row 0 and the Refresh button across rows 1 and 2; column 1
		// holds the device list across all three rows and takes all extra width through weightx
		// 1.0.
		setLayout(gridBagLayout_);
		titledBorder_ = new TitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, new Color(239, 231, 218),
				new Color(239, 231, 218), Color.darkGray, new Color(239, 231, 218)), "Choose Vision Device(s)");
		titledBorder_.setTitleFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		setBackground(Color.white);
		setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		setBorder(titledBorder_);

		infoTextArea_.setBackground(Color.white);
		// Disabled and non-editable so the text area acts as a wrapped label; the black disabled
		// text color keeps it readable.
		infoTextArea_.setEnabled(false);
		infoTextArea_.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		infoTextArea_.setMinimumSize(new Dimension(70, 200));
		infoTextArea_.setPreferredSize(new Dimension(70, 200));
		infoTextArea_.setRequestFocusEnabled(false);
		infoTextArea_.setDisabledTextColor(Color.black);
		infoTextArea_.setEditable(false);
		infoTextArea_.setText(
				"If networked to a Vision Device select it or enter its IP address. If not, select Next to continue.");
		infoTextArea_.setLineWrap(true);
		infoTextArea_.setWrapStyleWord(true);
		jRefreshButton_.setActionCommand("jRefreshButton_");
		jRefreshButton_.setText("Refresh");
		jRefreshButton_.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRefreshButton__actionPerformed(e);
			}
		});

		add(infoTextArea_, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		add(jRefreshButton_, new GridBagConstraints(0, 1, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		add(deviceListPanel_, new GridBagConstraints(1, 0, 1, 3, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		deviceListPanel_.setBackground(Color.white);
	}

	/**
	 * Returned unchanged from the selector; DeviceFindCodePanel.okToContinue stores it as
	 * DEVICE_IP_ADDRESS.
	 */
	String getSelectedDeviceAddresses() {
		return deviceListPanel_.getSelectedDeviceAddresses();
	}

	String getSelectedDeviceBoardIDs() {
		return deviceListPanel_.getSelectedDeviceBoardIDs();
	}

	void jRefreshButton__actionPerformed(ActionEvent e) {
		// Asks the selector to search for devices again; the current selections are handled by the
		// selector, not here.
		deviceListPanel_.refreshList();
	}
}
