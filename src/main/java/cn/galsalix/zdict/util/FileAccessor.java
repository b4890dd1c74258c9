/*
 * RandomAccessFile opened from a File, adding no behaviour of its own.
 */
package cn.galsalix.zdict.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * 随机读取词典文件
 */
public class FileAccessor extends RandomAccessFile {

	public FileAccessor(File file, String mode) throws FileNotFoundException {
		super(file, mode);
	}
}
