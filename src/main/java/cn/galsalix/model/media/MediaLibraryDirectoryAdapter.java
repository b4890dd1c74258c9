/*
 * Builds the list of media entries for one folder and binds each one to a row showing a type icon
 * and a name. refresh(File) lists the folder sorted by name and adds video files first, then audio
 * files, then subfolders, skipping any entry whose display name is already taken. When the folder
 * is a MediaLibrary folder, it also merges in the same three passes from each fixed external card
 * path that exists. getView reads the datas list by position, and getCurrentFile reports the
 * folder last passed to refresh.
 */
package cn.galsalix.model.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galsalix.R;
import cn.galsalix.tool.FileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MediaLibraryDirectoryAdapter extends BaseAdapter {
	/**
	 * Fixed external card locations searched in addition to the folder being shown. Each ends in
	 * the MediaLibrary folder, and any entry equal to the shown folder's path is skipped.
	 */
	private final static String DIRECTORYS[] = {
		"/mnt/extSdCard/GalsaLix/"+MediaFile.FILE_FOLDER_NAME,
	    "/mnt/sdcard/external_sd/GalsaLix/"+MediaFile.FILE_FOLDER_NAME,
	    "/mnt/sdcard/ext_sd/GalsaLix/"+MediaFile.FILE_FOLDER_NAME,
	    "/mnt/external_sd/GalsaLix/"+MediaFile.FILE_FOLDER_NAME,
	    "/mnt/sdcard-ext/GalsaLix/"+MediaFile.FILE_FOLDER_NAME,
	    "/mnt/ext_card/GalsaLix/"+MediaFile.FILE_FOLDER_NAME,
	    "/mnt/sdcard2/PerfectEnglish/"+MediaFile.FILE_FOLDER_NAME,
	    "/mnt/extsd/GalsaLix/"+MediaFile.FILE_FOLDER_NAME,
	    "/storage/sdcard1/PerfectEnglish/"+MediaFile.FILE_FOLDER_NAME,
	    "/storage/extSdCard/GalsaLix/"+MediaFile.FILE_FOLDER_NAME, 
	    "/sdcard1/PerfectEnglish/"+MediaFile.FILE_FOLDER_NAME,
	    "/sdcard/GalsaLix/"+MediaFile.FILE_FOLDER_NAME,
	    "/mnt/sdcard1/PerfectEnglish/"+MediaFile.FILE_FOLDER_NAME,
	    "/mnt/ext_sdcard/GalsaLix/"+MediaFile.FILE_FOLDER_NAME
	};

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Entries in display order, rebuilt from scratch on every refresh(File) and read by position
	 * in getCount, getItem and getView.
	 */
	private ArrayList<MediaBase> datas = null;
	private String[] arrayVideo = null;
	private String[] arrayVoice = null;
	// 当前文件夹
	private File currentFile = null;
	// 旧的当前文件夹
	private File tempCurrentFile = null;

	public MediaLibraryDirectoryAdapter(Context mContext) {
		this.mContext = mContext;
		if (mInflater == null) {
			mInflater = LayoutInflater.from(this.mContext);
		}
		if (datas == null) {
			datas = new ArrayList<MediaBase>();
		}
	}

	/**
	 * Shows the MediaLibrary folder under GalsaLix on the primary SD card.
	 */
	public void refresh() {
		// 根目录
		File rootFile = FileTool.getSdcardFile();
		this.refresh(new File(rootFile.getAbsoluteFile() + File.separator
				+ "GalsaLix" + File.separator
				+ MediaFile.FILE_FOLDER_NAME));
	}

	/**
	 * file must be an existing directory, because listSortedFiles uses its listing without a null
	 * check.
	 */
	public void refresh(File file) {
		currentFile = new File(file.getAbsolutePath());
		// Keeps the requested folder, because currentFile is reassigned to each external card path
		// during the merge below.
		tempCurrentFile = new File(file.getAbsolutePath());
		if (datas.size() > 0) {
			datas.clear();
		}
		File[] files = listSortedFiles(file);
		int length = files.length;
		File f = null;
		MediaBase item = null;
		// Display names already added. With "clip.mp4" and "clip.mp3", the audio file is skipped
		// because "clip" is already taken, so only the video row appears.
		ArrayList<String> array = new ArrayList<String>();
		// 先加载媒体
		for (int i = 0; i < length; i++) {
			f = files[i];
			if (f.isDirectory()) {
				continue;
			}
			if (checkEndingWith(f.getName(), getArrayVideo())) {
				item = new VideoItem(mContext, MediaBase.VIDEO);
				item.setFile(f);
				datas.add(item);
				array.add(item.getName());
			}
		}
		// 再加载声音
		for (int i = 0; i < length; i++) {
			f = files[i];
			if (f.isDirectory()) {
				continue;
			}
			if (checkEndingWith(f.getName(), getArrayVoice())) {
				item = new VoiceItem(mContext, MediaBase.VOICE);
				item.setFile(f);
				if (!array.contains(item.getName())) {
					datas.add(item);
					array.add(item.getName());
				}
			}
		}
		// 再加载文件夹
		for (int i = 0; i < length; i++) {
			f = files[i];
			if (f.isDirectory()) {
				// The DIRECTORY kind, not the item class, makes getName keep the full folder name
				// and makes getView pick the folder icon.
				item = new VoiceItem(mContext, MediaBase.DIRECTORY);
				item.setFile(f);
				if (!array.contains(item.getName())) {
					datas.add(item);
					array.add(item.getName());
				}
			}
		}
		// file是当前根目录的mediaLibrary
		if (currentFile.getAbsolutePath().equals(
				FileTool.getSdcardFile() + File.separator
						+ "GalsaLix" + File.separator
						+ MediaFile.FILE_FOLDER_NAME)
				|| currentFile.getName().equals(MediaFile.FILE_FOLDER_NAME)) {
			// 加载其他盘存储卡
			for (int i = 0; i < DIRECTORYS.length; i++) {
				// Reached only when the shown folder is the primary card's MediaLibrary or any
				// folder named MediaLibrary. The shown path itself is skipped so its files are not
				// listed twice.
				if (currentFile.getAbsolutePath().equals(DIRECTORYS[i])) {
					continue;
				} else {
					File tempFile = new File(DIRECTORYS[i]);
					if (tempFile.exists()) {
						// Each existing card path repeats the video, audio and folder passes
						// against the same name set, so a name already found on the primary card
						// wins over the same name on an external card.
						currentFile = new File(DIRECTORYS[i]);
						if (currentFile.exists()) {
							files = listSortedFiles(currentFile);
							length = files.length;
							// 先加载媒体
							for (int j = 0; j < length; j++) {
								f = files[j];
								if (f.isDirectory()) {
									continue;
								}
								if (checkEndingWith(f.getName(),
										getArrayVideo())) {
									item = new VideoItem(mContext,
											MediaBase.VIDEO);
									item.setFile(f);
									if (!array.contains(item.getName())) {
										datas.add(item);
										array.add(item.getName());
									}
								}
							}
							// 再加载声音
							for (int j = 0; j < length; j++) {
								f = files[j];
								if (f.isDirectory()) {
									continue;
								}
								if (checkEndingWith(f.getName(),
										getArrayVoice())) {
									item = new VoiceItem(mContext,
											MediaBase.VOICE);
									item.setFile(f);
									if (!array.contains(item.getName())) {
										datas.add(item);
										array.add(item.getName());
									}
								}
							}
							// 再加载文件夹
							for (int j = 0; j < length; j++) {
								f = files[j];
								if (f.isDirectory()) {
									item = new VoiceItem(mContext,
											MediaBase.DIRECTORY);
									item.setFile(f);
									if (!array.contains(item.getName())) {
										datas.add(item);
										array.add(item.getName());
									}
								}
							}
						}
					}
				}
			}
		}
		this.notifyDataSetChanged();
		// 如果没有数据
		if (datas.size() == 0) {
			Toast.makeText(
					mContext,
					mContext
							.getString(R.string.infomation_nomedialibrarydata)
							+ file.getAbsolutePath() + File.separator, Toast.LENGTH_SHORT)
					.show();	
		}
	}

	/**
	 * Orders the folder's entries by name through FileWrapper, since listFiles gives no defined
	 * order. Names compare by char code, so "B" sorts before "a".
	 */
	public static File[] listSortedFiles(File dirFile) {
		assert dirFile.isDirectory();
		// listFiles returns null when dirFile is not a readable directory, and files.length then
		// throws; the assert above only helps when assertions are enabled.
		File[] files = dirFile.listFiles();
		FileWrapper[] fileWrappers = new FileWrapper[files.length];
		// 存入文件
		for (int i = 0; i < files.length; i++) {
			fileWrappers[i] = new FileWrapper(files[i]);
		}
		Arrays.sort(fileWrappers);
		File[] sortedFiles = new File[files.length];
		for (int i = 0; i < files.length; i++) {
			sortedFiles[i] = fileWrappers[i].getFile();
		}
		return sortedFiles;
	}

	public ArrayList<MediaBase> getDatas() {
		return datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the row view and its ViewHolder when one is passed back, so only the icon and the
	 * name are set on each call. An unknown kind clears the icon.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.medialibrarydirector_item, null);
			holder = new ViewHolder();
			// 绑定xml元素
			holder.ivMediaType = (ImageView) convertView
					.findViewById(R.id.iv_mediatype);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_medianame);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MediaBase item = datas.get(position);
		int type = item.getFileType();
		switch (type) {
		case MediaBase.VIDEO:
			holder.ivMediaType.setImageResource(R.drawable.ic_video);
			break;
		case MediaBase.VOICE:
			holder.ivMediaType.setImageResource(R.drawable.ic_voice);
			break;
		case MediaBase.DIRECTORY:
			holder.ivMediaType.setImageResource(R.drawable.ic_folder);
			break;
		default:
			holder.ivMediaType.setImageDrawable(null);
			break;
		}
		holder.tvName.setText(item.getName());
		return convertView;
	}

	/**
	 * True when the file name passed as ending ends with any entry of endings. For example, the
	 * entry "mp4" matches "clip.mp4" and also "clipmp4". An empty array gives false.
	 */
	private boolean checkEndingWith(String ending, String[] endings) {
		boolean ret = false;
		for (String str : endings) {
			if (ending.endsWith(str)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	static class ViewHolder {
		ImageView ivMediaType = null;
		TextView tvName = null;
	}

	/**
	 * Loads the video endings from resources on the first call and keeps them for later refreshes;
	 * getArrayVoice does the same for audio.
	 */
	public String[] getArrayVideo() {
		if (arrayVideo == null) {
			arrayVideo = mContext.getResources().getStringArray(
					R.array.media_video);
		}
		return arrayVideo;
	}

	public String[] getArrayVoice() {
		if (arrayVoice == null) {
			arrayVoice = mContext.getResources().getStringArray(
					R.array.media_voice);
		}
		return arrayVoice;
	}

	/**
	 * Changes only currentFile, which the next refresh(File) overwrites. getCurrentFile reads
	 * tempCurrentFile, so its result is not affected.
	 */
	public void setCurrentFile(File currentFile) {
		this.currentFile = currentFile;
	}

	/*
	 * 获取最新目录
	 */
	public File getCurrentFile() {
		// Returns the folder last passed to refresh(File), not the external card path that
		// currentFile may end on.
		return tempCurrentFile;
	}
}
