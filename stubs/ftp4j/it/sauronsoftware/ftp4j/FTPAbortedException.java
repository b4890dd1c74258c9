/*
 * Stand-in for the ftp4j library, which no package registry serves: only the members that
 * cn.galsalix.ftp.FTPWordActivity calls, doing the real work over Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception {
	public FTPAbortedException() {
	}

	public FTPAbortedException(Throwable cause) {
		super(cause);
	}
}
