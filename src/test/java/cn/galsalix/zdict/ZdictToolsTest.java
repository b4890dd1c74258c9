/*
 * Tests two dictionary tools. ZhuangDictActivity.main, called with no arguments, turns a
 * StarDict-style index file at a fixed path into word|offset|size lines in another fixed file.
 * DictZipInputStream must parse a dictzip gzip header with its RA extra field and inflate the data
 * that follows, and it must reject a gzip header that lacks the RA field.
 */
package cn.galsalix.zdict;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.Deflater;

import cn.galsalix.zdict.util.DictZipInputStream;

public class ZdictToolsTest {
	/**
	 * main is given no arguments, so the test writes and reads these fixed paths, and tearDown
	 * deletes both files.
	 */
	private final File idx = new File("E:\\stardict\\stardict3.idx");
	private final File out = new File("E:\\stardict\\test.txt");

	@After
	public void tearDown() {
		idx.delete();
		out.delete();
	}

	/**
	 * Each entry is the UTF-8 word, a zero byte, then offset and size as 32-bit big-endian
	 * integers. The size 70000 needs a third byte, which checks that all four bytes are read.
	 */
	private static void entry(ByteArrayOutputStream b, String word, int offset, int size) throws IOException {
		b.write(word.getBytes(StandardCharsets.UTF_8));
		b.write(0);
		for (int v : new int[] { offset, size }) {
			b.write(new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v });
		}
	}

	@Test
	public void idxBecomesWordOffsetSizeLinesUpToTheLastEntry() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		entry(b, "a", 0, 10);
		entry(b, "book", 10, 300);
		entry(b, "书", 310, 70000);
		try (FileOutputStream f = new FileOutputStream(idx)) {
			b.writeTo(f);
		}
		ZhuangDictActivity.main(new String[0]);
		// Lines end in CRLF, and the last entry is written as well.
		assertEquals("a|0|10\r\nbook|10|300\r\n书|310|70000\r\n",
				new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void dictzipHeaderIsReadAndDataInflated() throws Exception {
		byte[] text = "apple n. 苹果\n".repeat(50).getBytes(StandardCharsets.UTF_8);
		Deflater deflater = new Deflater(9, true);
		deflater.setInput(text);
		deflater.finish();
		// n must fit the two bytes the chunk table gives it; fifty short repeated lines deflate
		// far below 65536.
		byte[] data = new byte[4096];
		int n = deflater.deflate(data);
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		// magic, deflate, FEXTRA|FNAME, mtime, xfl, os
		gz.write(new byte[] { 0x1f, (byte) 0x8b, 8, 4 | 8, 0, 0, 0, 0, 2, 3 });
		// extra field: "RA" subfield of 10 bytes (version 1, chunk length, one chunk)
		gz.write(new byte[] { 14, 0, 'R', 'A', 10, 0, 1, 0, (byte) 0xff, 0x7f, 1, 0, (byte) n, (byte) (n >> 8), 0, 0 });
		// Setting FNAME in the flags requires a zero-terminated file name before the compressed
		// data.
		gz.write("x.dict\0".getBytes(StandardCharsets.US_ASCII));
		gz.write(data, 0, n);
		DictZipInputStream in = new DictZipInputStream(new ByteArrayInputStream(gz.toByteArray()));
		in.readHeader();
		byte[] read = new byte[text.length];
		in.readFully(read);
		assertArrayEquals(text, read);
	}

	@Test(expected = IOException.class)
	public void plainGzipWithoutRandomAccessFieldIsRefused() throws Exception {
		// The flags byte is 0, so there is no extra field and no RA subfield, and readHeader must
		// throw.
		byte[] gz = { 0x1f, (byte) 0x8b, 8, 0, 0, 0, 0, 0, 0, 3, 3, 0 };
		new DictZipInputStream(new ByteArrayInputStream(gz)).readHeader();
	}
}
