package cn.galsalix.zdict.util;

public class ByteConverter {

	/**
	 * Convert unsigned byte to integer.
	 * 
	 * @param b
	 *            the byte
	 * @return the converted value
	 */
	public static int unsignedByteToInt(byte b) {
		// Masking drops sign extension: (byte) 0xF0 gives 240, not -16.
		return b & 0xFF;
	}

	/**
	 * Convert byte to a hex string.
	 * 
	 * @param b
	 *            the byte
	 * @return the hex string
	 */
	public static String byteToHex(byte b) {
		int i = b & 0xFF;
		// No leading zero is added, so 0x0A gives "a".
		return Integer.toHexString(i);
	}

	/**
	 * Convert 4 unsigned bytes to long integer.
	 * 
	 * @param buf
	 *            the source bytes
	 * @param pos
	 *            the position
	 * @return the converted value
	 */
	public static long unsigned4BytesToInt(byte[] buf, int pos) {
		int byte0 = unsignedByteToInt(buf[pos++]);
		int byte1 = unsignedByteToInt(buf[pos++]);
		int byte2 = unsignedByteToInt(buf[pos++]);
		int byte3 = unsignedByteToInt(buf[pos++]);
		// Big-endian: bytes 00 00 01 02 at pos give 258.
		return ((long) byte0 << 24 | byte1 << 16 | byte2 << 8 | byte3 << 0);
	}
}
