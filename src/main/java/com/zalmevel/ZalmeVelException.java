package com.zalmevel;

/**
 * A simple Exception wrapper for Exceptions thrown by ZalmeVel.
 */
public class ZalmeVelException extends Exception {
	/**
	 * Fixed serialization id for this exception type.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new ZalmeVelException.
	 * 
	 * @param cause the original cause of the Exception.
	 */
	public ZalmeVelException(Throwable cause) {
		// The message is taken from the cause's toString.
		super(cause);
	}
}
