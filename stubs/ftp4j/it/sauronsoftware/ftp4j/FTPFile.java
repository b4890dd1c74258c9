/*
 * Stand-in for the ftp4j library, which no package registry serves: only the members that
 * cn.galsalix.ftp.FTPWordActivity calls, doing the real work over Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

public class FTPFile {
	public static final int TYPE_FILE = 0;
	public static final int TYPE_DIRECTORY = 1;
	public static final int TYPE_LINK = 2;

	private final String name;
	private final long size;
	private final int type;

	FTPFile(String name, long size, int type) {
		this.name = name;
		this.size = size;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public int getType() {
		return type;
	}
}
