/*
 * Keeps one shared instance, made when the class loads, that stores the VPM software level set
 * through it; the level starts at 0.
 */
package common;

/**
 * Settings shared by the whole console, held by one instance.
 */
public class ConsoleUtils {
	private static final ConsoleUtils instance_ = new ConsoleUtils();

	private int vpmSoftwareLevel_ = 0;

	/**
	 * Returns the one instance.
	 */
	public static ConsoleUtils getInstance() {
		return instance_;
	}

	/**
	 * Sets the VPM software level that the console works at; -1 when there is none.
	 */
	public void setVPMSoftwareLevel(int level) {
		vpmSoftwareLevel_ = level;
	}
}
