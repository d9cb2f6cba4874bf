package com.prilaren.utility;

import java.io.IOException;

/**
 * Signals that a command file has been packaged in an invalid format.
 */

public class InvalidIniFormatException extends IOException {

	/**
	 * Extends IOException so format errors pass through existing IOException signatures.
	 */
	private static final long serialVersionUID = 1L;
	
	public InvalidIniFormatException(String str) {
		super(str);
	}
	
	/**
	 * Only the cause is set, so getMessage returns null.
	 */
	public InvalidIniFormatException(Throwable e) {
		initCause(e);
	}
}
