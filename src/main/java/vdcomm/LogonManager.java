/*
 * Builds an http base URL from "ip" or "ip:port", takes a 200 answer to GET /logon as a logon, and
 * then asks GET /security for the security state. Every request goes through get, which throws
 * HttpStatusException for any status but 200 and other IOExceptions for network errors or
 * time-outs; isSecurityEnabled maps these to ErrorType values.
 */
package vdcomm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import vdm.ErrorType;
import vdm.ErrorTypeHolder;

/**
 * A logon to one Vision Device over HTTP, through which the device is asked
 * about its settings.
 */
public class LogonManager {
	/** Connect and read time-out, in milliseconds: callers wait on the event thread. */
	private static final int TIMEOUT_MS = 3000;

	private String baseURL_;

	/**
	 * Constructor
	 */
	private LogonManager(String baseURL) {
		baseURL_ = baseURL;
	}

	/**
	 * Logs on to the device at "ip" or "ip:httpPort". Returns null, with the
	 * reason appended to <code>err</code>, when the device can't be reached or
	 * refuses.
	 */
	public static LogonManager getLogonManager(String address, StringBuffer err) {
		LogonManager logonMan = new LogonManager("http://" + address);
		try {
			// The answer body is ignored; a 200 status is all the logon needs.
			logonMan.get("/logon");
			return logonMan;
		} catch (IOException ex) {
			err.append("Logon to ").append(address).append(" failed: ").append(ex.getMessage());
			return null;
		}
	}

	/**
	 * Asks the device whether its security is enabled. Sets <code>eh.value</code>
	 * to <code>ErrorType.kOk</code> and returns the answer; on a failure sets it
	 * to the <code>ErrorType</code> that names it and returns false.
	 */
	public boolean isSecurityEnabled(ErrorTypeHolder eh) {
		String answer;
		try {
			// trim removes the newline that get adds after each line, so a body of "true" compares
			// equal.
			answer = get("/security").trim();
		} catch (HttpStatusException ex) {
			eh.value = ErrorType.kInvalidResponse;
			return false;
		} catch (IOException ex) {
			eh.value = ErrorType.kCommunicationError;
			return false;
		}
		// Anything else, such as "TRUE" or an empty body, is rejected rather than read as false by
		// parseBoolean.
		if (!answer.equals("true") && !answer.equals("false")) {
			eh.value = ErrorType.kInvalidResponse;
			return false;
		}
		eh.value = ErrorType.kOk;
		return Boolean.parseBoolean(answer);
	}

	/**
	 * Sends a GET for the path and returns the body of a 200 answer.
	 */
	private String get(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(baseURL_ + path).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new HttpStatusException("HTTP " + status);
			}
			StringBuilder body = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
			try {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					body.append(line).append('\n');
				}
			} finally {
				in.close();
			}
			return body.toString();
		} finally {
			// disconnect runs on every path, including when the status exception is thrown.
			conn.disconnect();
		}
	}

	/**
	 * The device answered with a status other than 200.
	 */
	private static class HttpStatusException extends IOException {
		HttpStatusException(String message) {
			super(message);
		}
	}
}
