/*
 * Sets up the GalsaLix/WordLibrary folder on external storage and then copies bundled assets into
 * it. initFile must run first and return 1 before copyData is called, because copyData reads the
 * path held in mFile. initFile returns 1 on success, 3 when no SD card is present, and 4 when
 * either folder level could not be made.
 */
package cn.galsalix.model.word;

import android.content.Context;
import android.os.AsyncTask;

import cn.galsalix.model.CopyDataTask;
import cn.galsalix.tool.FileTool;

import java.io.File;

/**
 * Prepares the GalsaLix/WordLibrary folder on the SD card and copies bundled assets into it.
 */
public class WordFile {
	public static final String FILE_FOLDER_NAME = "WordLibrary";
	
	/**
	 * Both arrays have two entries in matching order and are passed together to CopyDataTask as
	 * the assets to read and the names to write.
	 */
	public static final String[] ASSET_FILES_FORCOPY = new String[] {
		"WordLibrary/YanShiCiKu.eiy", "WordLibrary/GalsaLix.dict"
	};
	
	public static final String[] FILENAMES_FORCOPYTO = new String[] {
		"演示词库.eiy", "GalsaLix.dict"
	};
	
	private CopyDataTask mCopyDataTask = null;
	private File mFile = null;
	
	public int initFile() {
		mFile = null;
		// The result stays 4 unless both folder levels end up existing (1) or there is no SD card
		// (3).
		int ret = 4;
		
		if (FileTool.isSdcardExists()) {
			mFile = FileTool.getSdcardFile();
			mFile = new File(mFile.getAbsoluteFile() + File.separator + "GalsaLix");
			if (mFile != null) {
				// mkdir creates one level only, so the GalsaLix parent must exist before
				// WordLibrary is made.
				if (mFile.exists() || mFile.mkdir()) {
					mFile = new File(mFile.getAbsoluteFile() + File.separator + FILE_FOLDER_NAME);
					if (mFile != null) {
						if (mFile.exists() || mFile.mkdir()) {
							ret = 1;
						}
					}
				}
			}
		} else {
			ret = 3;
		}
		
		return ret;
	}
	
	/**
	 * Returns null before initFile runs or when no SD card was found. After a failed mkdir it
	 * holds the last path that was built, which is not an existing folder.
	 */
	public File getFile() {
		return mFile;
	}
	
	public void copyData(Context context, CopyDataTask.OnCopyDataListener onCopyDataListener) {
		// A task is started only while mCopyDataTask is still null, so each WordFile starts at
		// most one copy; later calls do nothing, even after that task has finished.
		if (mCopyDataTask == null && 
			(mCopyDataTask == null || mCopyDataTask.getStatus() != AsyncTask.Status.RUNNING)) {
			mCopyDataTask = new CopyDataTask(context, ASSET_FILES_FORCOPY, 
					FILENAMES_FORCOPYTO, mFile.getAbsolutePath(), onCopyDataListener);
			mCopyDataTask.execute();
		}
	}
}
