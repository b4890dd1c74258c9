/*
 * Recursive deletion of a file or folder tree, plus the memory-card root as a path ending in a
 * separator.
 */
package cn.galsalix.tool;

import java.io.File;

/**
 * 文件删除与存储卡路径
 */
public class FileUtils {

	/* 存储卡根目录，带路径分隔符 */
	public String getSDPATH() {
		return FileTool.getSdcardFile().getAbsolutePath() + File.separator;
	}

	/* 删除文件或整个文件夹，成功返回true */
	public boolean DeleteFolder(String path) {
		return delete(new File(path));
	}

	private boolean delete(File file) {
		if (!file.exists()) {
			return false;
		}
		// Depth first: children are deleted before their folder. A child's failure is not
		// reported, but it makes the folder's own delete fail.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}
}
