/*
 * Wraps a File so that wrapped files sort by name: compareTo maps the String comparison of the two
 * names to -1, 0 or 1, so "a.txt" sorts before "b.txt".
 */
package cn.galsalix.model.word;

import java.io.File;

class FileWrapper implements Comparable {

	public FileWrapper(File file) {

		this.file = file;

	}
	
	@Override	
	public int compareTo(Object o) {

		assert o instanceof FileWrapper;	
		
		FileWrapper f = (FileWrapper) o;      
		
		if (this.file.getName().compareTo(f.getFile().getName()) > 0) {

			return 1;

		}else if(this.file.getName().compareTo(f.getFile().getName()) < 0){

			return -1;

		}else{

			return 0;

		}
	
	}
	
	public File getFile() {  
		return file;  
	}   
	
	private File file;
}
