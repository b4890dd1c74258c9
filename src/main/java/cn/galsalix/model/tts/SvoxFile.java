/*
 * Creates a svox folder at the external storage root and copies two bundled binary files from
 * assets into it in the background. initFile must run first, because copyData builds its target
 * path from the folder that initFile leaves in mFile. The two static arrays are parallel: entry i
 * of the asset list is copied to entry i of the target names.
 */
package cn.galsalix.model.tts;

import android.content.Context;

import cn.galsalix.model.CopyDataTask;
import cn.galsalix.tool.FileTool;

import java.io.File;

public class SvoxFile {
	
	public static final String FILE_FOLDER_NAME = "svox";
	public static final String[] ASSET_FILES_FORCOPY = { 
		FILE_FOLDER_NAME + "/en-US_lh0_sg.bin",
		FILE_FOLDER_NAME + "/en-US_ta.bin"
	};
	public static final String[] FILENAMES_FORCOPYTO = {
		"en-US_lh0_sg.bin", "en-US_ta.bin"
	};
	
	private CopyDataTask mCopyDataTask = null;
	private File mFile = null;
	
	/**
	 * 
	 * 返回文件夹所建情况。1为已存在或成功创建，3为外部存储设备不存在/不支持，4为创建失败
	 */
	public int initFile() {
		// The result starts at 4, so a null storage root also reports a creation failure.
		int ret = 4;   
		mFile = null;
		if (FileTool.isSdcardExists()) {
			// 获取外部存储设备目录
			mFile = FileTool.getSdcardFile();
			// Here the folder sits directly under the storage root, with no GalsaLix level.
			if (mFile != null) {
				// When the storage root is missing, it is created first and svox is then created
				// inside it; if the root cannot be made, 4 is returned and mFile still points at
				// the root.
				if (!mFile.exists()) {
					if (mFile.mkdir()) {
						// 文件夹创建成功
						mFile = new File(mFile.getAbsoluteFile() + File.separator + FILE_FOLDER_NAME);

						if (mFile != null) {
							if (!mFile.exists()) {
								if (mFile.mkdir()) {
									// 文件夹创建成功
									ret = 1;
								} else {
									// 文件夹创建失败
									ret = 4;
								}
							} else {
								// 文件夹已存在
								ret = 1;
							}
						}
					} else {
						// 文件夹创建失败
						ret = 4;
					}
				} else {
					mFile = new File(mFile.getAbsoluteFile() + File.separator + FILE_FOLDER_NAME);

					if (mFile != null) {
						if (!mFile.exists()) {
							if (mFile.mkdir()) {
								// 文件夹创建成功
								ret = 1;
							} else {
								// 文件夹创建失败
								ret = 4;
							}
						} else {
							// 文件夹已存在
							ret = 1;
						}
					}
				}
			}
		} else {
			// sdcard不存在或者不支持
			ret = 3;
		}

		return ret;
	}
	
	public File getFile() {
		return mFile;
	}
	
	/**
	 * 将assets中的svox语音数据文件拷贝到SD卡，准备使用
	 * @param context
	 * @param onCopyDataListener
	 */
	public void copyData(Context context, 
			CopyDataTask.OnCopyDataListener onCopyDataListener){
		// Only the first call starts a task; later calls do nothing once mCopyDataTask is set.
		if(mCopyDataTask == null 
				&& (mCopyDataTask == null 
						|| mCopyDataTask.getStatus() != CopyDataTask.Status.RUNNING)){
			mCopyDataTask = new CopyDataTask(context, 
					ASSET_FILES_FORCOPY, 
					FILENAMES_FORCOPYTO, 
					mFile.getAbsolutePath(),
					onCopyDataListener);
			mCopyDataTask.execute();
		}
	}
}
