/*
 * A mutable holder through which a call hands back its ErrorType beside its return value.
 */
package vdm;

/**
 * Holds the <code>ErrorType</code> that a request sets.
 */
public class ErrorTypeHolder {
	public ErrorType value;
}
