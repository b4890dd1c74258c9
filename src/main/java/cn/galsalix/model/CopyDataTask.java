/*
 * Copies assets into one directory on a background thread. Before each copy it sends the
 * destination path to the listener, and it reports the outcome once at the end. Entry i of
 * assetFilesForCopy goes to entry i of fileNamesForCopyTo, so the name array must be at least as
 * long as the asset array. If any array or the directory is null, nothing is copied and success is
 * still reported.
 */
package cn.galsalix.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.galsalix.tool.FileTool;

import java.io.File;

/**
 * 用法：new CopyDataTask(context, assetFiles, fileNames, directory, listener).execute();
 * 概述：从assets目录下，拷贝文件至指定目录
 *
 */
public class CopyDataTask extends AsyncTask<Void, String, Boolean>{

	/* 初始化对象 */
	private OnCopyDataListener onCopyDataListener = null;
	private Context context = null;
	private String[] assetFilesForCopy = null;
	private String[] fileNamesForCopyTo = null;
	private String fileDirectoryForCopyTo = null;
	
	public CopyDataTask(Context context, String[] assetFilesForCopy, String[] fileNamesForCopyTo, 
			String fileDirectoryForCopyTo, OnCopyDataListener onCopyDataListener){
		this.context = context;
		this.assetFilesForCopy = assetFilesForCopy;
		this.fileNamesForCopyTo = fileNamesForCopyTo;
		this.fileDirectoryForCopyTo = fileDirectoryForCopyTo;
		// The listener must not be null, because every callback calls it without a check.
		this.onCopyDataListener = onCopyDataListener;
		
	}
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	


	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean ret = true;
		if(assetFilesForCopy != null && fileNamesForCopyTo != null && fileDirectoryForCopyTo != null){
			String copyTo = "";
			for(int i = 0, len = assetFilesForCopy.length; i < len; i++){
				// For example, directory "dir" and name "a.db" give "dir/a.db".
				copyTo = fileDirectoryForCopyTo + File.separator + fileNamesForCopyTo[i];
				publishProgress(copyTo);
				File fileCopyTo = new File(copyTo);
				// Any existing target is deleted first, so each copy starts from an empty file.
				if(fileCopyTo.exists()){
					fileCopyTo.delete();
				}
				if(!FileTool.copyFile(context, assetFilesForCopy[i], copyTo)){
					// Cancelling does not end the loop, so later files are still copied. AsyncTask
					// then calls onCancelled in place of onPostExecute, and the listener gets
					// false.
					cancel(true);
				}
			}
		}	
		// This is always true, so a failure shows only through cancellation.
		return ret;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// Runs on the UI thread; values[0] is the path passed to publishProgress.
		onCopyDataListener.onStart(values[0]);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		Log.i(getClass().toString(), "onPostExecute");
		if(result == null){
			onCopyDataListener.onComplete(false);
		}else{
			onCopyDataListener.onComplete(result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.i(getClass().toString(), "onCancelled");
		onCopyDataListener.onComplete(false);
	}

	/**
	 * 拷贝数据接口类
	 *
	 */
	public interface OnCopyDataListener{
		public void onStart(String fileName);
	    public void onComplete(boolean isSuccess);
	}
}
