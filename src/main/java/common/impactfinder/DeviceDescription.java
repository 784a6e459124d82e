/*
 * Holds one device's discovery answer; the "ip:port" string it builds serves both as the check box
 * label and as the key for repeated replies.
 */
package common.impactfinder;

/**
 * One Vision Device that answered discovery: its IP address, HTTP port and
 * board ID.
 */
public class DeviceDescription {
	private String ipAddr_;
	private int httpPort_;
	private String boardID_;

	/**
	 * Constructor
	 */
	public DeviceDescription(String ipAddr, int httpPort, String boardID) {
		ipAddr_ = ipAddr;
		httpPort_ = httpPort;
		boardID_ = boardID;
	}

	/**
	 * Returns the board ID, which tells the kind of device.
	 */
	public String getBoardID() {
		return boardID_;
	}

	/**
	 * Returns "ip:port", the address that the device's HTTP server answers at.
	 */
	public String getIpAddrAndHttpPort() {
		return ipAddr_ + ":" + httpPort_;
	}
}
