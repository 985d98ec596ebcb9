/*
 * Integer error codes, each one more than the previous, so TIMEOUT through PERMISSION run 1 to 4.
 */
package com.sl.project.midas.dataAccess.net.exception;

public interface ExceptionConstants {
	

	public static final int TIMEOUT = 1;

	public static final int IOEXCEPTION = 1+TIMEOUT;

	public static final int NETWORKDISABLE = 1+IOEXCEPTION;

	public static final int PERMISSION = 1+NETWORKDISABLE;
	
}
