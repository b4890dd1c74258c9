/*
 * Media download screen that reuses the word download flow, changing only the user suffix, the
 * target folder and which list is refreshed.
 */
package cn.galsalix.ftp;

import cn.galsalix.model.media.MediaFile;
import cn.galsalix.model.media.MediaLibraryDirectoryAdapter;

/**
 * 媒体资源下载：与单词资源下载相同，登录媒体用户，下载到MediaLibrary并刷新媒体列表
 */
public class FTPActivity extends FTPWordActivity {
	/**
	 * Must be assigned by the media library before a download finishes, because refreshLibrary
	 * uses it without a check.
	 */
	public static MediaLibraryDirectoryAdapter mediaLibraryDirectoryAdapter = null;

	@Override
	protected String getUserSuffix() {
		return "media";
	}

	@Override
	protected String getDownloadFolder() {
		return MediaFile.FILE_FOLDER_NAME;
	}

	@Override
	protected void refreshLibrary() {
		mediaLibraryDirectoryAdapter.refresh();
	}
}
