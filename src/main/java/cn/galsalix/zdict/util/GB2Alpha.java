/*
 * Maps a Chinese character to a lowercase letter by its GB2312 code; ASCII and characters outside
 * every range come back unchanged.
 */
package cn.galsalix.zdict.util;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母（按GB2312编码区间），其他字符原样返回
 */
public class GB2Alpha {

	/* 各声母首个汉字的GB2312编码，最后一项为区间终点 */
	private static final int[] TABLE = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
			0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	/**
	 * One letter fewer than TABLE has entries: letter i covers the codes from TABLE[i] up to but
	 * not including TABLE[i + 1], so the last entry only closes the final range.
	 */
	private static final char[] ALPHA = "abcdefghjklmnopqrstwxyz".toCharArray();

	public static char Char2Alpha(char ch) {
		if (ch < 0x80) {
			return ch;
		}
		byte[] bytes = String.valueOf(ch).getBytes(Charset.forName("GB2312"));
		// A character GB2312 cannot encode becomes a single replacement byte and is returned as
		// is.
		if (bytes.length < 2) {
			return ch;
		}
		// The two bytes form a 16-bit code, high byte first, in the same form as the TABLE
		// entries.
		int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
		for (int i = 0; i < ALPHA.length; i++) {
			if (code >= TABLE[i] && code < TABLE[i + 1]) {
				return ALPHA[i];
			}
		}
		return ch;
	}
}
