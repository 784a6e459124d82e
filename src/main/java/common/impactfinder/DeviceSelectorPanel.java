/*
 * Finds supported devices by sending the query word over UDP and collecting "httpPort boardID"
 * replies for one second, then shows each as a check box labelled ip:port that carries its
 * DeviceDescription. refreshList searches the broadcast address, or the impactfinder.address
 * system property, and lists what it finds unchecked; addAddress searches one typed address and
 * adds what it finds checked. Box changes and typed-address finds both reach the registered
 * ChangeListeners through fireChange, and the getters join the checked boxes' data in list order.
 */
package common.impactfinder;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Lists, one check box each, the Vision Devices on the network whose board ID
 * is supported, and lets the user add the devices at a typed address.
 * Devices are found by sending the query word to the discovery port; each
 * device answers "&lt;httpPort&gt; &lt;boardID&gt;" from its own address.
 */
public class DeviceSelectorPanel extends JPanel {
	/** The UDP port that Vision Devices listen on for the query. */
	public static final int DISCOVERY_PORT = 5151;
	/** The query word that Vision Devices answer. */
	public static final String QUERY = "VDFIND";
	/** How long replies are collected, in milliseconds. */
	private static final int REPLY_WAIT_MS = 1000;

	/**
	 * findDevices keeps only replies whose board ID is in this list.
	 */
	private List<String> boardIDs_;
	/**
	 * The boxes in the order they were added, the same order as in listPanel_; findCheckBox and
	 * the getters walk this list, not the panel.
	 */
	private List<JCheckBox> checkBoxes_ = new ArrayList<JCheckBox>();
	private List<ChangeListener> listeners_ = new ArrayList<ChangeListener>();
	private JPanel listPanel_ = new JPanel();
	private JTextField addressField_ = new JTextField(10);
	/**
	 * Hands a box's selection changes to the listeners.
	 */
	private ItemListener itemListener_ = new ItemListener() {
		// The event source here is the JCheckBox, whereas addAddress fires with a
		// DeviceDescription, so a listener can get either type.
		public void itemStateChanged(ItemEvent e) {
			fireChange(e.getSource());
		}
	};

	/**
	 * Constructor; with <code>searchNow</code> the devices are searched for at
	 * once.
	 */
	public DeviceSelectorPanel(boolean searchNow, String[] boardIDs) {
		boardIDs_ = Arrays.asList(boardIDs);
		setLayout(new BorderLayout());
		listPanel_.setLayout(new BoxLayout(listPanel_, BoxLayout.Y_AXIS));
		add(new JScrollPane(listPanel_), BorderLayout.CENTER);
		// The field's Enter key and the Add button share one action, and the text is trimmed so
		// that a blank entry is ignored by addAddress.
		ActionListener addAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addAddress(addressField_.getText().trim());
			}
		};
		addressField_.addActionListener(addAction);
		JButton addButton = new JButton("Add");
		addButton.addActionListener(addAction);
		JPanel addressPanel = new JPanel(new BorderLayout());
		addressPanel.add(addressField_, BorderLayout.CENTER);
		addressPanel.add(addButton, BorderLayout.EAST);
		add(addressPanel, BorderLayout.SOUTH);
		if (searchNow) {
			refreshList();
		}
	}

	/**
	 * Searches the network again and rebuilds the list.
	 */
	public void refreshList() {
		// Every box is dropped before searching, checked or not, so a device added by address is
		// lost unless it also answers the new search.
		listPanel_.removeAll();
		checkBoxes_.clear();
		try {
			for (DeviceDescription dd : findDevices(
					InetAddress.getByName(System.getProperty("impactfinder.address", "255.255.255.255")))) {
				addCheckBox(dd, false);
			}
		} catch (IOException ex) {
			// An unknown host or a failed send leaves the list empty; the error is only printed.
			ex.printStackTrace();
		}
		listPanel_.revalidate();
		listPanel_.repaint();
	}

	/**
	 * Adds, checked, the supported devices that answer at the given address, and
	 * announces each to the listeners with its <code>DeviceDescription</code>.
	 */
	void addAddress(String address) {
		if (address.isEmpty()) {
			return;
		}
		List<DeviceDescription> found = new ArrayList<DeviceDescription>();
		try {
			// An unknown host or a failed send is printed and leaves found empty, which leads to
			// the no-answer message below.
			found = findDevices(InetAddress.getByName(address));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (found.isEmpty()) {
			JOptionPane.showMessageDialog(this, "No supported Vision Device answered at " + address + ".");
			return;
		}
		for (DeviceDescription dd : found) {
			JCheckBox box = findCheckBox(dd.getIpAddrAndHttpPort());
			if (box == null) {
				addCheckBox(dd, true);
			} else {
				// The box is checked quietly: the device is announced below.
				box.removeItemListener(itemListener_);
				box.setSelected(true);
				box.addItemListener(itemListener_);
			}
		}
		listPanel_.revalidate();
		listPanel_.repaint();
		// Listeners hear of every device found, new or already listed, only after the panel is
		// updated, and each event carries its DeviceDescription.
		for (DeviceDescription dd : found) {
			fireChange(dd);
		}
	}

	/**
	 * Sends the query to the address and collects the replies of the supported
	 * devices, without repeats, in the order they came.
	 */
	List<DeviceDescription> findDevices(InetAddress address) throws IOException {
		// Keyed by ip:port, so a device that answers twice keeps one entry, in the place of its
		// first reply.
		Map<String, DeviceDescription> found = new LinkedHashMap<String, DeviceDescription>();
		DatagramSocket socket = new DatagramSocket();
		try {
			// This lets the query be sent to a broadcast address such as 255.255.255.255.
			socket.setBroadcast(true);
			byte[] query = QUERY.getBytes(StandardCharsets.US_ASCII);
			socket.send(new DatagramPacket(query, query.length, address, DISCOVERY_PORT));
			// One deadline covers all replies: each receive waits only for the time left, so if
			// the first reply comes after 300 ms, the next wait is 700 ms.
			long end = System.currentTimeMillis() + REPLY_WAIT_MS;
			byte[] buf = new byte[256];
			// The loop stops before left reaches 0, which setSoTimeout would take as waiting
			// forever.
			for (long left = REPLY_WAIT_MS; left > 0; left = end - System.currentTimeMillis()) {
				DatagramPacket reply = new DatagramPacket(buf, buf.length);
				socket.setSoTimeout((int) left);
				try {
					socket.receive(reply);
				} catch (SocketTimeoutException ex) {
					break;
				}
				// A reply such as "8080 19" splits into two fields; whitespace around or between
				// them is ignored.
				String[] fields = new String(buf, 0, reply.getLength(), StandardCharsets.US_ASCII).trim().split("\\s+");
				// Limiting the port to five digits keeps Integer.parseInt from overflowing;
				// malformed or unsupported replies are skipped without notice.
				if (fields.length == 2 && fields[0].matches("\\d{1,5}") && boardIDs_.contains(fields[1])) {
					DeviceDescription dd = new DeviceDescription(reply.getAddress().getHostAddress(),
							Integer.parseInt(fields[0]), fields[1]);
					found.put(dd.getIpAddrAndHttpPort(), dd);
				}
			}
		} finally {
			socket.close();
		}
		return new ArrayList<DeviceDescription>(found.values());
	}

	/**
	 * Adds a box for the device, labelled with its address and HTTP port.
	 */
	private void addCheckBox(DeviceDescription dd, boolean selected) {
		JCheckBox box = new JCheckBox(dd.getIpAddrAndHttpPort(), selected);
		// The description rides on the box so that joinSelected can read the board ID, which the
		// label does not show.
		box.putClientProperty(DeviceDescription.class, dd);
		box.addItemListener(itemListener_);
		checkBoxes_.add(box);
		listPanel_.add(box);
	}

	/**
	 * Returns the box with the given text, or null.
	 */
	private JCheckBox findCheckBox(String address) {
		for (JCheckBox box : checkBoxes_) {
			if (box.getText().equals(address)) {
				return box;
			}
		}
		return null;
	}

	/**
	 * Sends a ChangeEvent with the given source to every listener.
	 */
	private void fireChange(Object source) {
		ChangeEvent ce = new ChangeEvent(source);
		// Iterating over a copy lets a listener add listeners during the event without a
		// ConcurrentModificationException.
		for (ChangeListener l : new ArrayList<ChangeListener>(listeners_)) {
			l.stateChanged(ce);
		}
	}

	/**
	 * Adds a listener that is told each time a box is checked or unchecked, and
	 * of each device added by address.
	 */
	public void addCheckboxListener(ChangeListener l) {
		listeners_.add(l);
	}

	/**
	 * Checks or unchecks the box of the device at the given address.
	 */
	public void setIPSelectedState(String address, boolean selected) {
		JCheckBox box = findCheckBox(address);
		if (box != null) {
			// setSelected fires the item listener only when the state changes, and listeners then
			// get the box as source; an address with no box is ignored.
			box.setSelected(selected);
		}
	}

	/**
	 * Returns the checked devices' addresses, comma-separated in list order.
	 */
	public String getSelectedDeviceAddresses() {
		return joinSelected(false);
	}

	/**
	 * Returns the checked devices' board IDs, comma-separated in list order.
	 */
	public String getSelectedDeviceBoardIDs() {
		return joinSelected(true);
	}

	/**
	 * Joins the board IDs or the addresses of the checked devices with commas.
	 */
	private String joinSelected(boolean boardIDs) {
		List<String> values = new ArrayList<String>();
		for (JCheckBox box : checkBoxes_) {
			if (box.isSelected()) {
				DeviceDescription dd = (DeviceDescription) box.getClientProperty(DeviceDescription.class);
				values.add(boardIDs ? dd.getBoardID() : dd.getIpAddrAndHttpPort());
			}
		}
		// With no box checked the result is an empty string.
		return String.join(",", values);
	}
}
