package vdm;

/**
 * The outcome of a request to a Vision Device.
 */
public enum ErrorType {
	/** The request succeeded. */
	kOk,
	/** The device could not be reached or did not answer in time. */
	kCommunicationError,
	/** The device answered with an error status or an answer that can't be read. */
	kInvalidResponse
}
