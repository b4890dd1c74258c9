/*
 * Wraps a File so an array of files can be sorted by name alone, turning String order of getName()
 * into -1, 0 or 1.
 */
package cn.galsalix.model.media;

import java.io.File;

class FileWrapper implements Comparable
{
	private File file;

	public FileWrapper(File file){
		this.file = file;
	}

	public int compareTo(Object obj){
		assert obj instanceof FileWrapper;
		FileWrapper castObj = (FileWrapper) obj;
		return (file.getName().compareTo(castObj.getFile().getName()) > 0 ) ? 1: ((file.getName().compareTo(castObj.getFile().getName()) < 0 ) ? 
		-1 : 0) ;
	}

	public File getFile(){
		return file;
	}
}
