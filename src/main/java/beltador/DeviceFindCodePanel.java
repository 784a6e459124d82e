package beltador;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.util.StringTokenizer;

/**
 * A custom panel class for selecting and finding attached devices.
 */
public class DeviceFindCodePanel extends CustomCodePanel {

	private boolean isInited_ = false;

	/**
	 * These are static, so the last panel to finish setupUI decides what every instance's
	 * okToContinue uses.
	 */
	public static DeviceFindPanel deviceFindPanel_ = null;
	public static CustomCodePanelProxy customCodePanelProxy_ = null;

	/**
	 * Constructor.
	 */
	public DeviceFindCodePanel() {
		super();
	}

	/**
	 * Setup for the UI of this panel
	 */
	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {
		// Both overloads share this flag, so only the first setupUI call on an instance has any
		// effect and later proxies or board types are ignored.
		if (isInited_)
			return true;
		isInited_ = true;

		customCodePanelProxy_ = customCodePanelProxy;

		deviceFindPanel_ = new DeviceFindPanel(customCodePanelProxy_);
		add(deviceFindPanel_);

		return true;
	}

	/**
	 * Setup for the UI of this panel, limited to the given comma separated
	 * board types
	 */
	boolean setupUI(CustomCodePanelProxy customCodePanelProxy, String boardTypes) {
		if (isInited_)
			return true;
		isInited_ = true;

		customCodePanelProxy_ = customCodePanelProxy;

		// StringTokenizer skips empty fields and trim runs after splitting: "8, ,10" gives {"8",
		// "", "10"}, and "" gives an empty array.
		StringTokenizer st = new StringTokenizer(boardTypes, ",");
		String[] types = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			types[i++] = st.nextToken().trim();
		}
		deviceFindPanel_ = new DeviceFindPanel(customCodePanelProxy_, types);
		add(deviceFindPanel_);

		return true;
	}

	/**
	 * This method is called every time the panel is made visible.
	 */
	public void panelIsDisplayed() {
	}

	/**
	 * This method is called before the next panel in the install is displayed,
	 * thus allowing for final checks and actions.
	 */
	public boolean okToContinue() {
		// This dereferences both statics, so setupUI must have run first.
		customCodePanelProxy_.setVariable("DEVICE_IP_ADDRESS", deviceFindPanel_.getSelectedDeviceAddresses());
		customCodePanelProxy_.setVariable("DEVICE_BOARD_IDS", deviceFindPanel_.getSelectedDeviceBoardIDs());
		return true;
	}

	/**
	 * Retrieves the title that should be displayed with this panel.
	 * 
	 * @return the String title for this panel
	 */
	public String getTitle() {
		return "Enter Device Address(es)";
	}
}
