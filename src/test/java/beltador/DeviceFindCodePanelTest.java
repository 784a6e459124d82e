/*
 * Starts four devices on the loopback address before each test, with boards 8, 10 (security
 * enabled), 19 and 3, and stops them after each test. The tests drive DeviceFindCodePanel and
 * DeviceSelectorPanel through their components, which are found by a recursive search of the
 * container tree. They read the installer variables that the panel sets through a proxy whose
 * VariableAccess records them in a map.
 */
package beltador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.VariableAccess;

import common.impactfinder.DeviceDescription;
import common.impactfinder.DeviceSelectorPanel;

import device.VisionDevice;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import vdcomm.LogonManager;
import vdm.ErrorType;
import vdm.ErrorTypeHolder;

/**
 * The panel's jobs against stand-in Vision Devices on 127.0.0.1.
 */
public class DeviceFindCodePanelTest {
	private VisionDevice devices_;
	private Map<String, Object> variables_ = new HashMap<String, Object>();
	/**
	 * Every setVariable call lands in variables_, where the assertions read it.
	 */
	private CustomCodePanelProxy proxy_ = new CustomCodePanelProxy(null, new VariableAccess() {
		public Object setVariable(String name, Object value) {
			return variables_.put(name, value);
		}
	}, null, null) {
	};

	@Before
	public void startDevices() throws Exception {
		devices_ = new VisionDevice(new String[] { "8", "10:secured", "19", "3" });
	}

	@After
	public void stopDevices() {
		devices_.close();
	}

	/**
	 * Lists the supported devices, and hands the checked ones to the installer.
	 */
	@Test
	public void findsSupportedDevicesAndHandsOnTheChecked() {
		// With no board IDs given, the panel is expected to list three of the four devices.
		DeviceFindCodePanel defaultPanel = new DeviceFindCodePanel();
		defaultPanel.setupUI(proxy_);
		assertEquals(3, find(defaultPanel, JCheckBox.class).size());

		DeviceFindCodePanel panel = new DeviceFindCodePanel();
		// The board list may carry spaces; the expected DEVICE_BOARD_IDS value is still "8,19".
		panel.setupUI(proxy_, " 8, 19");
		List<String> addresses = new ArrayList<String>();
		for (JCheckBox box : find(panel, JCheckBox.class)) {
			box.setSelected(true);
			addresses.add(box.getText());
		}
		assertTrue(panel.okToContinue());
		assertEquals("8,19", variables_.get("DEVICE_BOARD_IDS"));
		// The addresses are expected in box order, joined by commas.
		assertEquals(String.join(",", addresses), variables_.get("DEVICE_IP_ADDRESS"));
	}

	/**
	 * A typed address adds its supported devices checked, once, and announces
	 * each by its description; an empty field does nothing.
	 */
	@Test
	public void addsTheDevicesAtATypedAddress() {
		DeviceSelectorPanel panel = new DeviceSelectorPanel(false, new String[] { "8", "19" });
		final List<Object> sources = new ArrayList<Object>();
		panel.addCheckboxListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				sources.add(ce.getSource());
			}
		});
		JTextField field = find(panel, JTextField.class).get(0);
		// An empty field must send no event.
		field.postActionEvent();
		assertTrue(sources.isEmpty());

		field.setText("127.0.0.1");
		// The same address is posted twice. The first pass adds boxes for boards 8 and 19, since
		// 10 and 3 are not in this panel's list; the second pass only re-checks them. Each pass
		// announces both devices, hence four events and two boxes.
		field.postActionEvent();
		field.postActionEvent();
		assertEquals(4, sources.size());
		for (Object source : sources) {
			assertTrue(source instanceof DeviceDescription);
		}
		assertEquals(2, find(panel, JCheckBox.class).size());
		assertEquals("8,19", panel.getSelectedDeviceBoardIDs());
	}

	/**
	 * Logging on tells a secured device from another, and fails for one that is
	 * gone.
	 */
	@Test
	public void logonReportsSecurity() {
		DeviceSelectorPanel panel = new DeviceSelectorPanel(true, new String[] { "8", "10" });
		for (JCheckBox box : find(panel, JCheckBox.class)) {
			ErrorTypeHolder eh = new ErrorTypeHolder();
			// Each listed device is logged on to through its box label, ip:port.
			boolean secured = LogonManager.getLogonManager(box.getText(), new StringBuffer()).isSecurityEnabled(eh);
			assertSame(ErrorType.kOk, eh.value);
			// Only board 10 was started with security enabled.
			assertEquals(((DeviceDescription) box.getClientProperty(DeviceDescription.class)).getBoardID().equals("10"),
					secured);
		}
		// Once the devices are stopped, logon must return null and leave a reason in err.
		devices_.close();
		StringBuffer err = new StringBuffer();
		assertNull(LogonManager.getLogonManager(find(panel, JCheckBox.class).get(0).getText(), err));
		assertFalse(err.length() == 0);
	}

	/**
	 * Returns the components of the given class inside the container, in order.
	 */
	private static <T> List<T> find(Container container, Class<T> type) {
		// The search is depth-first, and a component that matches the type is not searched inside,
		// even if it is a container.
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			} else if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}
}
