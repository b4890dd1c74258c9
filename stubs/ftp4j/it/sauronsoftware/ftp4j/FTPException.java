/*
 * Stand-in for the ftp4j library, which no package registry serves: only the members that
 * cn.galsalix.ftp.FTPWordActivity calls, doing the real work over Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {
	private final int code;

	public FTPException(int code, String message) {
		super(code + " " + message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
