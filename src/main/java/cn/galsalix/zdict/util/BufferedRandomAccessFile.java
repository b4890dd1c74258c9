/*
 * RandomAccessFile with a check for unread bytes.
 */
package cn.galsalix.zdict.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 读取词典索引文件
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

	public BufferedRandomAccessFile(String name, String mode) throws FileNotFoundException {
		super(name, mode);
	}

	/* 是否还有未读的内容 */
	public boolean hasMore() throws IOException {
		// Compares the pointer with the current length on each call, so it reflects the file
		// growing or shrinking.
		return getFilePointer() < length();
	}
}
