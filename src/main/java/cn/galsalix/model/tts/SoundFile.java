package cn.galsalix.model.tts;

import android.content.Context;
import android.content.res.AssetManager;

import cn.galsalix.model.CopyDataTask;
import cn.galsalix.tool.FileTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Prepares GalsaLix/Sound on external storage and copies the Sound asset tree into it. The
 * static arrays are parallel: entry i is an asset path, and its target is relative to that folder.
 */
public class SoundFile {
	
	public static String[] ASSET_FILES_FORCOPY = null;
	public static String[] FILENAMES_FORCOPYTO = null;
	
	public static final String FILE_FOLDER_NAME = "Sound";
	private CopyDataTask mCopyDataTask = null;
	private File mFile = null;
	
	/**
	 * 
	 * 返回文件夹所建情况。1为已存在或成功创建，3为外部存储设备不存在/不支持，4为创建失败
	 */
	public int initFile() {
		int ret = 4;   
		// Reset first, so getFile() returns null when storage is absent (code 3).
		mFile = null;
		if (FileTool.isSdcardExists()) {
			// 获取外部存储设备目录
			mFile = FileTool.getSdcardFile();
			// The Sound folder sits under a GalsaLix folder, which is created first when
			// missing; both branches below then create or accept Sound.
			mFile = new File(mFile.getAbsoluteFile() + File.separator + 
								"GalsaLix");

			if (mFile != null) {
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
	
	/**
	 * Needs initFile to have set mFile. Collects files one folder deep, e.g. asset Sound/d/f gives
	 * source "Sound/d/f" and target "d/f"; the matching folder d is created under mFile.
	 */
	public void initFiles(Context context){
		AssetManager assetManager = context.getAssets();
		ArrayList<String> forCopyTemp = new ArrayList<String>();
		ArrayList<String> forCopyToTemp = new ArrayList<String>();
		
		try {
			//列出 Sound 目录下的所有文件夹
			String[] fileDirs = assetManager.list(FILE_FOLDER_NAME);

			int dirLength = fileDirs.length;
			for(int i = 0; i < dirLength; i++){//循环遍历，在SDCard上创建对应的文件夹
				File file = new File(mFile.getAbsoluteFile() + File.separator + fileDirs[i]);
				if(!file.exists()){
					file.mkdir();
				}
				//列出文件夹fileDirs[i]目录下的所有文件
				String[] files = assetManager.list(FILE_FOLDER_NAME + File.separator + fileDirs[i]);
				
				int length = files.length;
				for(int j = 0; j < length; j++){//循环遍历赋值到数组
					forCopyTemp.add(FILE_FOLDER_NAME + File.separator + fileDirs[i] + File.separator + files[j]);
					forCopyToTemp.add(fileDirs[i] + File.separator + files[j]);

				}
				
			}
			
		} catch (IOException e) {
			// After an IOException, the pairs gathered so far are still turned into the arrays
			// below.
			e.printStackTrace();
		}
		
		ASSET_FILES_FORCOPY = new String[forCopyTemp.size()];
		FILENAMES_FORCOPYTO = new String[forCopyToTemp.size()];
		forCopyTemp.toArray(ASSET_FILES_FORCOPY);
		forCopyToTemp.toArray(FILENAMES_FORCOPYTO);
		
		//集合清理
		forCopyTemp.clear();
		forCopyToTemp.clear();
	}
	
	public File getFile() {
		return mFile;
	}
	
	/**
	 * 将assets中的文件拷贝到SD卡，准备使用
	 * @param context
	 * @param onCopyDataListener
	 */
	public void copyData(Context context, 
			CopyDataTask.OnCopyDataListener onCopyDataListener){
		// A copy task starts only when none exists on this instance, so only the first call
		// copies.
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
