package beltador;

import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.I18NAccess;
import com.zerog.ia.api.pub.InstallerControl;
import com.zerog.ia.api.pub.ResourceAccess;
import com.zerog.ia.api.pub.VariableAccess;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A class used for Application loading. This object is a Thread Group, and
 * supervises the setup of the application after it has been loaded, as well as
 * handling any uncaught exceptions encountered during application execution.
 * This class should not be extended by clients, it should simply be called by a
 * main method.<br>
 * 
 * The device finder code panel is hosted in a plain frame here; when launched
 * with the "Nullsoft" argument, OK and Cancel buttons are added that close the
 * frame and set the exit code accordingly.
 */
public class ApplicationLoader extends ThreadGroup {
	/**
	 * Shared across the process because the window listener, the button handlers and setVariable
	 * all read or write these fields without an instance.
	 */
	static boolean doInstall = true;
	static String sInstallSuccess_ = null;
	static String sErrorDescription_ = null;
	static String sDeviceState_ = null;
	static DeviceFindCodePanel deviceFindCodePanel_ = null;
	static String boardTypes_ = null;
	/**
	 * Closing the window any way other than OK exits with 2, because only the OK button changes
	 * this before the close.
	 */
	static int exitcode_ = 2; // 2 means cancel, 0 is ok, otherwise error

	/**
	 * Protected constructor for the <code>ApplicationLoader</code>.
	 */
	protected ApplicationLoader() {
		super("ApplicationLoader");
	}

	/**
	 * The main method which should be called by any client's launching class.
	 * This method creates an instance of this class and begins the
	 * application's set up in a new thread belonging to it.
	 * 
	 * @param args
	 *            an array of all String arguments passed into the application.
	 */
	public static void main(String args[]) {
		// Running setup in a thread of this group makes uncaughtException below handle exceptions
		// that escape that thread.
		ApplicationLoader al = new ApplicationLoader();
		Runnable appStarter = new Runnable() {
			public void run() {
				emulateCustomCodePanelLaunch(args);
			}
		};
		new Thread(al, appStarter).start();
	}

	private static void emulateCustomCodePanelLaunch(String[] args) {
		try {
			// A failure to set the look and feel is ignored and the default one stays, so setup
			// always continues.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			Toolkit.getDefaultToolkit().setDynamicLayout(true);
		} catch (Exception e) {
		}
		// Board types are only taken when "Nullsoft" is followed by a second argument; "Nullsoft"
		// alone still shows the buttons but lists the default board IDs.
		if (args.length > 1 && "Nullsoft".equalsIgnoreCase(args[0])) {
			boardTypes_ = args[1];
		}
		final JFrame mainFrame = new JFrame();
		mainFrame.setSize(400, 300);

		mainFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				// okToContinue runs before every exit, whichever button or close was used, so the
				// selections are always handed to the proxy.
				if (deviceFindCodePanel_ != null)
					deviceFindCodePanel_.okToContinue();
				System.exit(exitcode_);
			}
		});

		/**
		 * Resource acccess to resources, resources are used to access images or
		 * custom classes which are added to the installation with Install Anywhere.
		 * Currently not used.
		 */
		ResourceAccess ra = new ResourceAccess() {
			public URL getResource(String name) {
				return null;
			}

			public File getTempDirectory() throws IOException {
				return null;
			}

			public File saveURLContentToFile(URL url) throws IOException {
				return null;
			}
		};

		/**
		 * VariableAccess to global and local variables
		 */
		VariableAccess va = new VariableAccess() {
			// Each known name returns a fixed value; any other name returns null.
			public Object getVariable(String name) {
				if ("DEVICE_IP_ADDRESS".equals(name)) {
					return "192.168.0.1";
				} else if ("DEVICE_BOARD_IDS".equals(name)) {
					return "3";
				} else if ("USER_TEMP_DIR".equals(name)) {
					return "$USER_MAGIC_FOLDER_8$$/$Device";
				}
				return null;
			}

			/**
			 * Resolves the known magic folder variable to a fixed path, e.g.
			 * $Device => C:\WINDOWS\Temp\Device; any other string is returned
			 * unchanged.
			 */
			public String substitute(String s) {
				// Only this exact string is resolved; strings that merely contain it come back
				// unchanged.
				if ("$USER_MAGIC_FOLDER_8$$/$Device".equals(s)) {
					return "C:\\WINDOWS\\Temp\\Device";
				}
				return s;
			}

			// Only these three names are stored and every call returns "". A value that is not a
			// String fails the cast with ClassCastException.
			public Object setVariable(String name, Object value) {
				if ("PPT_ERROR_DESCRIPTION".equals(name)) {
					sErrorDescription_ = (String) value;
				} else if ("PPT_DEVICE_STATE".equals(name)) {
					sDeviceState_ = (String) value;
				} else if ("PPT_INSTALL_SUCCESS".equals(name)) {
					sInstallSuccess_ = (String) value;
				}
				return "";
			}
		};

		I18NAccess ia = new I18NAccess() {
			public String getValue(String key, Locale locale) {
				return getValue(key);
			}

			// Unknown keys give "" rather than null, and the locale overload ignores its locale.
			public String getValue(String key) {
				if ("STR_InstallationProgress".equals(key)) {
					return "Installation Progress";
				}
				return "";
			}
		};

		InstallerControl ic = new InstallerControl() {

			public void abortInstallation(int error_code) {
			}
		};
		deviceFindCodePanel_ = new DeviceFindCodePanel();
		Container contentPane = mainFrame.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(deviceFindCodePanel_, BorderLayout.CENTER);

		if (args.length > 0 && "Nullsoft".equalsIgnoreCase(args[0])) {
			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			JButton okBut = new JButton("OK");
			okBut.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The code must be set before the close event, because windowClosing reads
					// exitcode_ when it exits.
					exitcode_ = 0; // 0 means continue processing
					mainFrame.dispatchEvent(new WindowEvent(mainFrame, WindowEvent.WINDOW_CLOSING));
				}
			});
			JButton canBut = new JButton("Cancel");
			canBut.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					exitcode_ = 2; // 2 means cancel
					mainFrame.dispatchEvent(new WindowEvent(mainFrame, WindowEvent.WINDOW_CLOSING));
				}
			});
			panel.add(Box.createHorizontalGlue());
			panel.add(okBut);
			panel.add(Box.createHorizontalStrut(15));
			panel.add(canBut);
			panel.add(Box.createHorizontalGlue());

			contentPane.add(panel, BorderLayout.SOUTH);
			// The frame is only centred in Nullsoft mode.
			mainFrame.setLocationRelativeTo(null);
		}

		final CustomCodePanelProxy p = new CustomCodePanelProxy(ra, va, ia, ic) {
			// The requested interface is ignored. Every call returns a new GUIAccess whose button
			// methods do nothing and whose frame is mainFrame.
			public Object getService(Class apiInterface) {
				return new GUIAccess() {
					public Frame getFrame() {
						return mainFrame;
					}

					public void setNextButtonEnabled(boolean enabled) {
					}

					public void setPreviousButtonEnabled(boolean enabled) {
					}

					public void setExitButtonEnabled(boolean enabled) {
					}

					public void goNext() {
					}

					public void goPrevious() {
					}

				};
			}

			public URL getResource(String name) {
				return null;
			}

			public File getTempDirectory() throws IOException {
				return null;
			}

			public File saveURLContentToFile(URL url) throws IOException {
				return null;
			}

			public void abortInstallation(int error_code) {
			}
		};

		// setupUI must run before the frame is shown, because windowClosing calls okToContinue,
		// which needs the proxy that setupUI stores.
		if (null == boardTypes_) {
			deviceFindCodePanel_.setupUI(p);
		} else {
			deviceFindCodePanel_.setupUI(p, boardTypes_);
		}

		/**
		 * Shows the frame
		 */
		mainFrame.setVisible(true);
		// This is called after setVisible, so the panel is already showing when it is notified.
		deviceFindCodePanel_.panelIsDisplayed();

	}

	/**
	 * A method which is called when uncaught exceptions are encountered. This
	 * method displays the stack trace for the uncaught <code>Exception</code>.
	 * 
	 * @param t
	 *            the thread which threw the <code>Exception</code>
	 * @param e
	 *            the <code>Exception</code> which was thrown
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		Object[] options = { "OK", "View Error" };

		JOptionPane pane = new JOptionPane("Unexpected Application Error", JOptionPane.ERROR_MESSAGE,
				JOptionPane.DEFAULT_OPTION, null, options, options[0]);
		pane.setInitialSelectionValue(options[0]);
		pane.setInitialValue(options[0]);

		// The dialog is modal, so getValue below is read only after the user closes it.
		JDialog dlg = pane.createDialog(null, "Uncaught Exception");
		dlg.setVisible(true);

		Object val = pane.getValue();

		if (options[1].equals(val)) {
			StringBuffer msg = new StringBuffer(e.toString());

			StackTraceElement[] trace = e.getStackTrace();

			int len;

			// The details are capped at 25 frames; for example, a 40-frame trace shows the message
			// plus its first 25 frames.
			if (trace.length > 25) {
				len = 25;
			} else {
				len = trace.length;
			}

			for (int i = 0; i < len; i++) {
				msg.append('\n');
				msg.append(trace[i].toString());
			}
			JOptionPane.showMessageDialog(null, msg, "Error Details", JOptionPane.DEFAULT_OPTION);
		}
		// Errors and RuntimeExceptions end the process with code 1; any other Throwable leaves the
		// application running.
		if (e instanceof Error || e instanceof RuntimeException) {
			// we better end this baby before more damage happens
			System.exit(1);
		}
	}

}
