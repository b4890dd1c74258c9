/*
 * Helpers for the external storage state and for copying an asset or a file to a destination path,
 * reporting success as a boolean.
 */
package cn.galsalix.tool;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 存储卡与文件拷贝工具
 */
public class FileTool {

	/* 外部存储设备根目录 */
	public static File getSdcardFile() {
		return Environment.getExternalStorageDirectory();
	}

	/* 外部存储设备是否可用 */
	public static boolean isSdcardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/* 系统根目录 */
	public static File getRootFile() {
		return Environment.getRootDirectory();
	}

	/* 从assets拷贝文件，成功返回true */
	public static boolean copyFile(Context context, String assetPath, String destPath) {
		try {
			// IOException, including FileNotFoundException for a missing asset, becomes false.
			return copy(context.getAssets().open(assetPath), destPath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/* 拷贝文件，成功返回true */
	public static boolean copyFile(String srcPath, String destPath) {
		try {
			// A missing source throws FileNotFoundException, which is an IOException, so it also
			// returns false.
			return copy(new FileInputStream(srcPath), destPath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static boolean copy(InputStream in, String destPath) throws IOException {
		// Both the given input and the new output are closed here, so callers must not reuse the
		// input stream; the destination is created or truncated.
		try (InputStream is = in; OutputStream os = new FileOutputStream(destPath)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
		}
		// Reached only after the whole stream was copied; failures leave through the exception.
		return true;
	}
}
