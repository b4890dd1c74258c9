package cn.galsalix.ftp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

public class ZipUtil {
	
	private static final String password = "test123";
	
	/**
	 * 用法：unZipFileWithProgress(new File("/sdcard/giftext.zip"), "/sdcard/new/", handler, true);
	 * 概述：带进度的解压，并实时更新进度
	 * @param zipFile 要解压的zip文件
	 * @param filePath 解压目标目录
	 * @param handler 用于更新进度
	 * @param isDeleteZip 解压结束后是否删除zip文件
	 * @throws ZipException
	 */
	public static void unZipFileWithProgress(final File zipFile, final String filePath, final Handler handler, final boolean isDeleteZip) throws ZipException {
		// Entry names in this archive are decoded as GBK, so non-ASCII names come out in that
		// encoding.
		ZipFile zFile = new ZipFile(zipFile);
		zFile.setFileNameCharset("GBK");
		if (!zFile.isValidZipFile()) {
			throw new ZipException("exception!");
		}
		File destDir = new File(filePath);
		if(!destDir.exists()) {
			// mkdir creates only the last directory level, so the parent of filePath must already
			// exist.
			destDir.mkdir();
		}
		List fileHeaders = zFile.getFileHeaders();
		if (fileHeaders != null) {
			// Each entry's canonical path must stay inside destDir; an entry such as "../x.txt"
			// resolves outside it and aborts the whole extraction.
			String destPath = canonicalPath(destDir);
			// The trailing separator stops a sibling from matching: "/sdcard/new2/a" does not
			// start with "/sdcard/new/".
			String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
			for (Object header : fileHeaders) {
				String entryPath = canonicalPath(new File(destDir, ((FileHeader) header).getFileName()));
				if (!entryPath.equals(destPath) && !entryPath.startsWith(destPrefix)) {
					throw new ZipException("exception!");
				}
			}
		}
		if (zFile.isEncrypted()) {
			zFile.setPassword(password);
		}
		final ProgressMonitor progressMonitor = zFile.getProgressMonitor();
		// Polls the monitor every 50 ms and reports start, PERCENT progress, end, or ERROR through
		// the handler.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					if (handler == null) {
						// Nobody to report to: wait for the extraction so the archive is deleted after it.
						while (progressMonitor.getState() == ProgressMonitor.STATE_BUSY) {
							Thread.sleep(50);
						}
						return;
					}
					handler.sendEmptyMessage(10000);//开始
					while (true) {
						Thread.sleep(50); 
						// zip4j resets the monitor to ready (0 %) once the extraction has ended.
						int percentDone = progressMonitor.getState() == ProgressMonitor.STATE_READY ? 100
								: progressMonitor.getPercentDone();
						Bundle bundle = new Bundle();
						bundle.putInt("PERCENT", percentDone);
						Message msg = new Message();
						msg.what = 10001;
						msg.setData(bundle);
						handler.sendMessage(msg);
						if (percentDone >= 100) {
							// A failed extraction also ends in the ready state, so its result tells.
							if (progressMonitor.getResult() == ProgressMonitor.RESULT_ERROR) {
								throw new ZipException(progressMonitor.getException());
							}
							handler.sendEmptyMessage(10002);//结束
							break;
						}
					}
				} catch (InterruptedException | ZipException e) {
					Bundle bundle = new Bundle();
					bundle.putString("ERROR", e.getMessage());
					Message msg = new Message();
					msg.what = 10003;
					msg.setData(bundle);
					handler.sendMessage(msg);
					e.printStackTrace();
				}finally {
					if(isDeleteZip) {
						zipFile.delete();
					}
				}

			}
		});
		// Running in a thread makes extractAll return at once, busy, so the monitor above sees the
		// progress advance.
		zFile.setRunInThread(true);
		zFile.extractAll(filePath);
		thread.start();
	}

	private static String canonicalPath(File file) throws ZipException {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			throw new ZipException(e.getMessage());
		}
	}
}
