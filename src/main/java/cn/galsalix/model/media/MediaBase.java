/*
 * Abstract base for one list entry: a File plus a kind (VIDEO, VOICE or DIRECTORY). Setting the
 * kind also picks a default file ending, and getName gives the display name that rows show and
 * that the directory adapter uses to drop duplicates.
 */
package cn.galsalix.model.media;

import android.content.Context;

import java.io.File;

public abstract class MediaBase {
	public static final int VIDEO = 1;
	public static final int VOICE = 2;
	public static final int DIRECTORY = 3;
	
	private File file = null;
	private int type = 0;
	private String fileEnding = null;
	
	public MediaBase(Context context, int type){
		setType(type);
	}
	
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public int getFileType() {
		return type;
	}

	/**
	 * An unknown kind leaves fileEnding as it was, because the default branch does not touch it.
	 */
	public void setType(int type) {
		this.type = type;
		switch (type) {
		case MediaBase.VIDEO:
			this.fileEnding = "mp4";
			break;
		case MediaBase.VOICE:
			this.fileEnding = "mp3";
			break;
		case MediaBase.DIRECTORY:
			this.fileEnding = "directory";			
			break;
		default:
			break;
		}
	}

	public String getFileEnding() {
		return fileEnding;
	}

	public void setFileEnding(String fileEnding) {
		this.fileEnding = fileEnding;
	}

	public String getName() {
		String name;
		if (type == MediaBase.DIRECTORY) {
			name = file.getName();
		} else {
			// Files lose everything from the last dot onward, so "clip.part.mp4" gives
			// "clip.part". A name with no dot gives -1 here, and substring then throws.
			int pointPos = file.getName().lastIndexOf(".");
			name = file.getName().substring(0, pointPos);
		}
		return name;
	}
	
	public String getParentPath(){
		return file.getParent();
	}
	
	// @return absolute path
	public String getPath(){
		return file.getAbsolutePath();
	}
}
