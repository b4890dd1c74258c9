/*
 * Chooses a charset name for a subtitle file from its bytes: UTF-16 by byte-order mark, else UTF-8
 * if every byte decodes strictly, else GB18030.
 */
package cn.galsalix.tool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * 判断字幕文件的编码，返回Java字符集名称
 */
public class EncodingDetect {

	public static String getJavaEncode(String filePath) throws IOException {
		byte[] bytes;
		try (InputStream in = new FileInputStream(filePath)) {
			// Reads the whole file into memory, so memory use grows with file size.
			bytes = in.readAllBytes();
		}
		// Either byte-order mark maps to UTF-16, whose Java decoder reads the mark to pick the
		// byte order.
		if (bytes.length >= 2 && ((bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE)
				|| (bytes[0] == (byte) 0xFE && bytes[1] == (byte) 0xFF))) {
			return "UTF-16";
		}
		try {
			// REPORT makes any invalid sequence throw instead of being replaced; an empty file
			// decodes cleanly and yields UTF-8.
			StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return "GB18030";
		}
	}
}
