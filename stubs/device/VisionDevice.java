/*
 * Stand-in for Vision Devices, which are hardware: each argument is one device, a board ID with
 * ":secured" for one whose security is enabled. Everything listens on 127.0.0.1 only.
 */
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import common.impactfinder.DeviceSelectorPanel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in Vision Devices: each has an HTTP server at a free port that answers
 * GET /logon with 200 and GET /security with whether its security is enabled;
 * one UDP socket on the discovery port answers each query with
 * "&lt;httpPort&gt; &lt;boardID&gt;" for every device.
 */
public class VisionDevice {
	/**
	 * Binds one UDP socket to the discovery port, read by a background thread that answers each
	 * exact query word with one "httpPort boardID" line per device. Each device gets an HTTP
	 * server on a system-chosen port that answers /logon and /security with 200. close shuts the
	 * socket, which ends the thread, and stops every server.
	 */
	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	private DatagramSocket discovery_;
	private List<HttpServer> servers_ = new ArrayList<HttpServer>();
	private List<String> replies_ = new ArrayList<String>();

	/**
	 * Starts one device for each "boardID" or "boardID:secured".
	 */
	public VisionDevice(String[] devices) throws IOException {
		discovery_ = new DatagramSocket(new InetSocketAddress(LOOPBACK, DeviceSelectorPanel.DISCOVERY_PORT));
		for (String device : devices) {
			String boardID = device.split(":")[0];
			final boolean secured = device.endsWith(":secured");
			HttpServer server = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
			server.createContext("/logon", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					answer(ex, "ok");
				}
			});
			server.createContext("/security", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					answer(ex, String.valueOf(secured));
				}
			});
			server.start();
			servers_.add(server);
			int port = server.getAddress().getPort();
			replies_.add(port + " " + boardID);
			System.out.println("Vision Device " + LOOPBACK.getHostAddress() + ":" + port + " board " + boardID
					+ (secured ? " (security enabled)" : ""));
		}
		new Thread(new Runnable() {
			public void run() {
				answerQueries();
			}
		}, "VisionDevice discovery").start();
	}

	/**
	 * Answers each query with one reply per device, until closed.
	 */
	private void answerQueries() {
		byte[] buf = new byte[256];
		while (!discovery_.isClosed()) {
			try {
				DatagramPacket query = new DatagramPacket(buf, buf.length);
				discovery_.receive(query);
				if (!DeviceSelectorPanel.QUERY.equals(new String(buf, 0, query.getLength(), StandardCharsets.US_ASCII))) {
					continue;
				}
				for (String reply : replies_) {
					byte[] data = reply.getBytes(StandardCharsets.US_ASCII);
					discovery_.send(new DatagramPacket(data, data.length, query.getSocketAddress()));
				}
			} catch (IOException ex) {
				// closed, or one reply lost: the loop condition decides
			}
		}
	}

	/**
	 * Sends a 200 answer with the given body.
	 */
	private static void answer(HttpExchange ex, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.US_ASCII);
		ex.sendResponseHeaders(200, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	/**
	 * Stops every device.
	 */
	public void close() {
		discovery_.close();
		for (HttpServer server : servers_) {
			server.stop(0);
		}
	}

	/**
	 * Starts the devices named by the arguments and runs until killed.
	 */
	public static void main(String[] args) throws IOException {
		new VisionDevice(args);
		System.out.println("Answering discovery on " + LOOPBACK.getHostAddress() + ":"
				+ DeviceSelectorPanel.DISCOVERY_PORT);
	}
}
