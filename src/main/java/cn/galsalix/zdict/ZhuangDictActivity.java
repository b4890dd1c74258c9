/*
 * Reads a StarDict-style index file entry by entry and appends each word, with the two 4-byte
 * big-endian numbers after it, as a line to a text file. loadDictIndex reads a window of up to
 * IDX_BUFFER_LENGTH bytes at the current entry start. It parses a NUL-terminated UTF-8 word and
 * two numbers through ByteConverter, then seeks to the next entry using currentPos. writeFile
 * reopens the output file for every entry. SearchDict reads a fixed 26-byte span at a fixed
 * position in the dict file.
 */
package cn.galsalix.zdict;

import cn.galsalix.zdict.util.BufferedRandomAccessFile;
import cn.galsalix.zdict.util.ByteConverter;
import cn.galsalix.zdict.util.FileAccessor;
import cn.galsalix.zdict.util.GB2Alpha;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZhuangDictActivity {
	/**
	 * The window fits a word of up to 256 bytes, its NUL terminator and the two 4-byte fields: 256
	 * + 1 + 4 + 4.
	 */
	public static final int IDX_BUFFER_LENGTH = 256 + 9;

	public static void main(String[] args) {
		loadDictIndex();
	}

	private static void loadDictIndex() {
		long startTime = System.currentTimeMillis();

		BufferedRandomAccessFile idxRaf = null;
		int sum = 0;
		try {
			idxRaf = new BufferedRandomAccessFile("E:\\stardict\\stardict3.idx", "r");
			byte[] buf = new byte[IDX_BUFFER_LENGTH];
			String word = "";
			boolean isWord = true;
			boolean isOffset = false;
			boolean isIdx = false;
			long offsetIndex = 0;
			long sizeIndex = 0;
			int currentPos = 0;
			while (idxRaf.hasMore()) {
				// The last entries are shorter than the buffer, so only what is left is read.
				idxRaf.readFully(buf, 0, (int) Math.min(buf.length, idxRaf.length() - idxRaf.getFilePointer()));
				int stringIndex = 0;
				isWord = true;
				isOffset = false;
				isIdx = false;
				offsetIndex = 0;
				sizeIndex = 0;
				int wordLen = 0;
				for (int i = 0; i < buf.length; i++) {
					byte b = buf[i];
					if (isWord) {
						if (b == 0) {
							// stringIndex starts at 0, so i here equals the word's byte length,
							// which the seek step below relies on.
							wordLen = i;
							word = new String(buf, stringIndex, i - stringIndex, "UTF-8");
							stringIndex = i;
							isWord = false;
							isOffset = true;
						}
					} else if (isOffset) {
						// stringIndex still points at the NUL, so it is moved one byte forward to
						// the first offset byte. Adding 3 to i, plus the loop's own increment,
						// leaves i past the 4 offset bytes.
						i += 3;
						stringIndex++;// Skip NULL
						if (i >= buf.length) {
							i = buf.length - 1;
						}
						// The bytes are big-endian, so 00 00 01 00 gives 256.
						offsetIndex = ByteConverter.unsigned4BytesToInt(buf, stringIndex);
						stringIndex = i + 1;
						isOffset = false;
						isIdx = true;
					} else {
						if (isIdx) {
							i += 3;
							if (i >= buf.length) {
								i = buf.length - 1;
							}
							// stringIndex was set just past the offset, so these are the 4 size
							// bytes.
							sizeIndex = ByteConverter.unsigned4BytesToInt(buf, stringIndex);
							stringIndex = i + 1;
						}
						if (word.length() > 0) {
							char c = word.charAt(0);
							c = GB2Alpha.Char2Alpha(c);
							System.out.println("word:" + word + ",offsetIndex:" + offsetIndex + ",sizeIndex:" + sizeIndex);
							try {
								writeFile("E:\\stardict\\test.txt", word + "|" + offsetIndex + "|" + sizeIndex + "\r\n");
								sum++;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Seek ahead to the next term.
						int indexLength = wordLen + 1 + 4 + 4;// 1 is the NULL byte that terminated the word
						idxRaf.seek(indexLength + currentPos);
						currentPos = currentPos + indexLength;
						break;
					}

				}

			}
			idxRaf.close();

		} catch (FileNotFoundException e1) {
			System.out.println("对不起，没有找到索引文件");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (idxRaf != null) {
				try {
					idxRaf.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}

		long stopTime = System.currentTimeMillis();
		System.out.println("共导入词条[" + sum + "]耗时[" + (stopTime - startTime) + "]毫秒");
	}

	private static String SearchDict(String word) {
		FileAccessor dictRaf = null;
		char c = word.charAt(0);
		c = GB2Alpha.Char2Alpha(c);
		try {
			dictRaf = new FileAccessor(new File("E:\\stardict\\stardict3.dict"), "r");
			byte[] bytes = new byte[26];
			dictRaf.seek(1474476L);
			dictRaf.read(bytes);
			String definition = new String(bytes, "UTF-8");
			System.out.println("查询单词的解释是:" + definition);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void writeFile(String filePath, String out) throws IOException {
		File f = new File(filePath);
		if (!f.exists()) {
			f.createNewFile();
		}
		// The file is opened in append mode, so each call adds to what earlier calls and runs
		// wrote.
		FileOutputStream fos = new FileOutputStream(f, true);
		StringBuffer sb = new StringBuffer();
		sb.append(out);
		try {
			fos.write(sb.toString().getBytes("utf-8"));
		} finally {
			fos.close();
		}
	}
}
