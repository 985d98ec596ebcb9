/*
 * Checked throwable that carries only a message describing an SSL verification failure.
 */
package com.sl.project.midas.dataAccess.net.exception;

public class SSLVerifyException extends Throwable {

	private static final long serialVersionUID = 1L;

	public SSLVerifyException(String string) {
		super(string);
	}

}
