package cn.galsalix.model.media;

import android.content.Context;

import cn.galsalix.model.CopyDataTask;
import cn.galsalix.tool.FileTool;

import java.io.File;

public class MediaFile {
	public static final String FILE_FOLDER_NAME = "MediaLibrary";
	public static final String ASSET_FILES_FORCOPY[] = {
		FILE_FOLDER_NAME+"/XinGaiNianYingYu(PianDuan).mp3",
		FILE_FOLDER_NAME+"/XinGaiNianYingYu(PianDuan).eiy",
		FILE_FOLDER_NAME+"/GuoJiaBaoZang(PianDuanYanShi).mp4",
		FILE_FOLDER_NAME+"/GuoJiaBaoZang(PianDuanYanShi).mp3",
		FILE_FOLDER_NAME+"/GuoJiaBaoZang(PianDuanYanShi).eiy",
		FILE_FOLDER_NAME+"/I Still Believe.mp3",
		FILE_FOLDER_NAME+"/I Still Believe.eiy"
	};
	/**
	 * Entry i is the name the asset at index i of ASSET_FILES_FORCOPY is copied to, so both
	 * arrays must keep the same length and order.
	 */
	public static final String FILENAMES_FORCOPYTO[] = {
		"新概念英语(片断).mp3",
		"新概念英语(片断).eiy",
		"国家宝藏(片段演示).mp4",
		"国家宝藏(片段演示).mp3",
		"国家宝藏(片段演示).eiy",
		"I Still Believe.mp3",
		"I Still Believe.eiy"
	};
	private CopyDataTask mCopyDataTask = null;
	public File mFile = null;
	
	public MediaFile() {

	}

	/**
	 * Returns 1 when GalsaLix/MediaLibrary on the SD card exists or was created, 3 when
	 * there is no card, and 4 when either folder cannot be made. mFile is left at the last path
	 * tried.
	 */
	public int initFile() {
		int ret = 4;
		mFile = null;
		// check sd card
		if (FileTool.isSdcardExists()) {
			// (1) get sd card
			mFile = FileTool.getSdcardFile();
			// (2)add root dir
			mFile = new File(mFile.getAbsoluteFile() + File.separator
					+ "GalsaLix");
			// (3)create dir root dir
			if (mFile.exists() || mFile.mkdir()) {
				mFile = new File(mFile.getAbsoluteFile() + File.separator
						+ FILE_FOLDER_NAME);
				if (mFile.exists() || mFile.mkdir()) {
					ret = 1;
				}
			}
		} else {
			ret = 3;
		}
		return ret;
	}

	public File getFile() {
		return mFile;
	}

	public void copyData(Context context, CopyDataTask.OnCopyDataListener listener) {
		// the copy task is only started once
		if (mCopyDataTask == null) {
			// mFile comes from initFile, so that must run first. A listener passed on a later call
			// is ignored.
			mCopyDataTask = new CopyDataTask(context, ASSET_FILES_FORCOPY,
					FILENAMES_FORCOPYTO, mFile.getAbsolutePath(), listener);
			mCopyDataTask.execute();
		}
	}
}
