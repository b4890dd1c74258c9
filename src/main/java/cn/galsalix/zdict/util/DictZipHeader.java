/*
 * Reads and checks a gzip header that must carry a random-access subfield with id "RA", leaving
 * the stream at the compressed data. Each byte read goes through readUByte, which feeds the shared
 * CRC32, so a header CRC can be checked at the end.
 */
package cn.galsalix.zdict.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * dictzip文件头：带"RA"随机访问扩展字段的gzip文件头
 */
public class DictZipHeader {
	/**
	 * The gzip magic bytes 1f 8b as readUShort builds them, little-endian.
	 */
	private static final int GZIP_MAGIC = 0x8b1f;
	private static final int FHCRC = 2;
	private static final int FEXTRA = 4;
	private static final int FNAME = 8;
	private static final int FCOMMENT = 16;

	/* 读取并校验文件头，读后in位于压缩数据开头；crc累计文件头的字节 */
	public static void readHeader(DictZipHeader header, InputStream in, CRC32 crc) throws IOException {
		// The CRC passed in should be fresh for the FHCRC check to compare with the right value.
		if (readUShort(in, crc) != GZIP_MAGIC) {
			throw new IOException("Not in GZIP format");
		}
		// 8 is deflate, the only method gzip defines.
		if (readUByte(in, crc) != 8) {
			throw new IOException("Unsupported compression method");
		}
		// Flag bits not tested below, such as the text flag, are read but ignored.
		int flags = readUByte(in, crc);
		// 修改时间(4)、额外标志(1)、操作系统(1)
		for (int i = 0; i < 6; i++) {
			readUByte(in, crc);
		}
		// A plain gzip file without the extra field, or one whose extra field lacks RA, is
		// rejected.
		if ((flags & FEXTRA) != FEXTRA || !readRandomAccessField(in, crc)) {
			throw new IOException("Not in dictzip format");
		}
		if ((flags & FNAME) == FNAME) {
			// The name and the comment are zero-terminated strings, skipped byte by byte.
			while (readUByte(in, crc) != 0) {
			}
		}
		if ((flags & FCOMMENT) == FCOMMENT) {
			while (readUByte(in, crc) != 0) {
			}
		}
		if ((flags & FHCRC) == FHCRC) {
			// Taken before the stored value is read, so it covers exactly the bytes before it; the
			// stored value is the low 16 bits.
			int v = (int) crc.getValue() & 0xffff;
			if (readUShort(in, crc) != v) {
				throw new IOException("Corrupt GZIP header");
			}
		}
	}

	/* 扩展字段中是否有"RA"子字段 */
	private static boolean readRandomAccessField(InputStream in, CRC32 crc) throws IOException {
		// Total bytes of all subfields; each subfield has a 2-byte id, a 2-byte length and its
		// data.
		int length = readUShort(in, crc);
		boolean found = false;
		// Each pass takes 4 + subLength. A 10-byte field with one RA subfield of 6 data bytes ends
		// at 10 - (4 + 6) = 0.
		while (length >= 4) {
			int si1 = readUByte(in, crc);
			int si2 = readUByte(in, crc);
			int subLength = readUShort(in, crc);
			// Subfields other than RA are skipped, but the search continues through all of them.
			found |= si1 == 'R' && si2 == 'A';
			for (int i = 0; i < subLength; i++) {
				readUByte(in, crc);
			}
			length -= 4 + subLength;
		}
		// A subfield that runs past the declared total leaves length negative and fails here, as
		// do 1 to 3 stray bytes at the end.
		return found && length == 0;
	}

	private static int readUShort(InputStream in, CRC32 crc) throws IOException {
		int b = readUByte(in, crc);
		// The low byte comes first, so bytes 1f 8b give 0x8b1f.
		return (readUByte(in, crc) << 8) | b;
	}

	private static int readUByte(InputStream in, CRC32 crc) throws IOException {
		// A premature end of stream throws EOFException instead of returning -1 as a value.
		int b = in.read();
		if (b == -1) {
			throw new EOFException();
		}
		// Every header byte is added to the CRC in the order it is read.
		crc.update(b);
		return b;
	}
}
