/*
 * Builds the list shown when browsing word libraries. It starts with two fixed header entries,
 * then the library files and subfolders of a chosen directory; files are matched by the suffixes
 * in the wordlibrary_eiy resource array. At the library root it also adds entries from a fixed
 * list of other storage mount paths. A comma-separated flag string kept in shared preferences
 * under WordLibraryFlag decides whether getView shows ic_exist or ic_lost for each library, and
 * getView asks AppDatabaseApi for each row's word count. refresh must run before the list is
 * shown; refreshFlags re-reads the flags after they change elsewhere.
 */
package cn.galsalix.model.word;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galsalix.R;
import cn.galsalix.sqlite.AppDatabaseApi;
import cn.galsalix.tool.FileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class WordLibraryDirectoryAdapter extends BaseAdapter{
	
	/**
	 * Absolute paths checked during a root refresh; an entry equal to the folder being shown is
	 * skipped.
	 */
	private static final String[] DIRECTORYS = new String[] {
		"/mnt/extSdCard/GalsaLix/WordLibrary", 
		"/mnt/sdcard/external_sd/GalsaLix/WordLibrary", 
		"/mnt/sdcard/ext_sd/GalsaLix/WordLibrary", 
		"/mnt/external_sd/GalsaLix/WordLibrary", 
		"/mnt/sdcard-ext/GalsaLix/WordLibrary", 
		"/mnt/ext_card/GalsaLix/WordLibrary", 
		"/mnt/sdcard2/PerfectEnglish/WordLibrary", 
		"/mnt/extsd/GalsaLix/WordLibrary", 
		"/storage/sdcard1/PerfectEnglish/WordLibrary", 
		"/storage/extSdCard/GalsaLix/WordLibrary", 
		"/sdcard1/PerfectEnglish/WordLibrary", 
		"/sdcard/GalsaLix/WordLibrary", 
		"/mnt/sdcard1/PerfectEnglish/WordLibrary", 
		"/mnt/ext_sdcard/GalsaLix/WordLibrary"
	};

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ArrayList<WordItem> datas = null;
	private String[] arrayEiy = null;
	private File currentFile = null;
	
	private SharedPreferences mSharedPreferences = null;
	/**
	 * Names, each followed by a comma, for example "A,B,"; stays null until refresh or
	 * refreshFlags runs.
	 */
	private String flags = null;
	
	public WordLibraryDirectoryAdapter(Context context) {
		super();
		mContext = context;
		if(mInflater == null)
			mInflater = LayoutInflater.from(mContext);
		
		if (datas == null)
			datas = new ArrayList<WordItem>();
	}

	public void refreshFlags() {
		flags = getWordLibraryFlag();
		notifyDataSetChanged();
	}
	
	private void saveWordLibraryFlag(String flag) {
		if (mSharedPreferences == null)
			mSharedPreferences = mContext.getSharedPreferences("GalsaLix", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("WordLibraryFlag", flag);
		editor.commit();
	}
	
	/**
	 * Uses the same SD card root plus GalsaLix/WordLibrary path that WordFile creates.
	 */
	public void refresh() {
		refresh(new File(FileTool.getSdcardFile() + File.separator + 
					"GalsaLix" + File.separator + WordFile.FILE_FOLDER_NAME));
	}
	
	public void refresh(File file) {
		currentFile = new File(file.getAbsolutePath());
		
		if (datas.size() > 0)
			datas.clear();
		
		ArrayList<String> names = new ArrayList<String>();
		
		flags = getWordLibraryFlag();
		
		// Type codes used here and in getView are 1 for the subtitle header, 3 for the new-word
		// entry, 2 for a library file and 4 for a folder.
		WordItem subtitle = new WordItem(mContext, 1);
		subtitle.setSource(mContext.getString(R.string.wordlibrary_subtitle));
		datas.add(subtitle);
		
		// Wrapping both sides in commas matches whole names only. With flags "A,B,", ",A,B,"
		// contains ",B," but would not match "AB". The subtitle name is therefore added and saved
		// only once.
		if (("," + flags).indexOf("," + subtitle.getSource() + ",") == -1) {
			flags += subtitle.getSource() + ",";
			saveWordLibraryFlag(flags);
		}
		
		WordItem newword = new WordItem(mContext, 3);
		newword.setSource(mContext.getString(R.string.wordlibrary_newword));
		datas.add(newword);
		
		int i = 0;
		// listSortedFiles needs file to be a readable directory.
		File[] files = listSortedFiles(file);
		int length = files.length;
		for(i = 0; i < length; i++) {
			Log.i(getClass().toString(), files[i].getName());
			if (!files[i].isDirectory()) {
				if (checkEndingWith(files[i].getName(), getArrayEiy())) {
					WordItem word = new WordItem(mContext, 2);
					// The source name is the text before the first dot, so "Unit1.eiy" becomes
					// "Unit1" and "a.b.eiy" becomes "a".
					String source = files[i].getName().split("\\.")[0];
					word.setSource(source);
					// Local files record their folder as the path, while files found under mount
					// paths record their own full path.
					word.setDirectoryPath(file.getAbsolutePath());
					datas.add(word);
					// names collects every local source so the mount scan below can skip
					// duplicates.
					names.add(source);
				}
			} else {
				WordItem word = new WordItem(mContext, 4);
				String source = files[i].getName();
				word.setSource(source);
				word.setDirectoryPath(file.getAbsolutePath() + 
											File.separator + source);
				datas.add(word);
				names.add(source);
			}
		}
		
		// 位于词库根目录时，再遍历其他可能的存储卡挂载点下的词库目录
		if (currentFile.getAbsolutePath().equals(FileTool.getSdcardFile() + 
					File.separator + "GalsaLix" + File.separator +
					WordFile.FILE_FOLDER_NAME) ||
				currentFile.getName().equals(WordFile.FILE_FOLDER_NAME)) {
			// The scan runs at the default root, or in any folder named WordLibrary.
			for (i = 0; i < DIRECTORYS.length; i++) {
				if (!currentFile.getAbsolutePath().equals(DIRECTORYS[i])) {
					File tempFile = new File(DIRECTORYS[i]);
					if (tempFile.exists()) {
						// The mount directory is listed through its own File, so currentFile
						// stays the folder shown.
						File mountFile = new File(DIRECTORYS[i]);
						if (mountFile.exists()) {
							files = listSortedFiles(mountFile);
							length = files.length;
							for(int j = 0; j < length; j++) {
								if (!files[j].isDirectory()) {
									if (checkEndingWith(files[j].getName(), getArrayEiy())) {
										WordItem word = new WordItem(mContext, 2);
										String source = files[j].getName().split("\\.")[0];
										word.setSource(source);
										word.setDirectoryPath(files[j].getAbsolutePath());
										// Names already listed are skipped, so local entries win
										// over mount entries, and the first mount path that lists
										// a name wins over later ones.
										if (!names.contains(source)) {
											datas.add(word);
											names.add(source);
										}
									}
								} else {
									WordItem word = new WordItem(mContext, 4);
									String source = files[j].getName();
									word.setSource(source);
									word.setDirectoryPath(files[j].getAbsolutePath());
									if (!names.contains(source)) {
										datas.add(word);
										names.add(source);
									}
								}
							}
						}
					}
				}
			}
		}

		notifyDataSetChanged();
	}
	
	/**
	 * Wraps each File in a FileWrapper, sorts with FileWrapper's ordering, and unwraps the result.
	 * listFiles returns null for a non-directory or on an I/O error, and the length read below
	 * then throws.
	 */
	public static File[] listSortedFiles(File dirFile) {
		assert dirFile.isDirectory();

		File[] files = dirFile.listFiles();
		FileWrapper[] fileWrappers = new FileWrapper[files.length];
		int i;
		for (i = 0; i < files.length; i++) {
			fileWrappers[i] = new FileWrapper(files[i]);
		}
		Arrays.sort(fileWrappers);
		File[] sortedFiles = new File[files.length];
		for (i = 0; i < files.length; i++) {
			sortedFiles[i] = fileWrappers[i].getFile();
		}
		return sortedFiles;
	}
	
	public File getCurrentFile() {
		return currentFile;
	}
	
	public ArrayList<WordItem> getDatas() {
		return datas;
	}
	
	/**
	 * Returns "" when nothing has been saved yet; the preferences object is created lazily here or
	 * in saveWordLibraryFlag.
	 */
	private String getWordLibraryFlag() {
		if (mSharedPreferences == null)
			mSharedPreferences = mContext.getSharedPreferences("GalsaLix", Context.MODE_PRIVATE);
		
		return mSharedPreferences.getString("WordLibraryFlag", "");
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.wordlibrarydirector_item, null);
			
			holder = new ViewHolder();
			holder.ivWordLibraryType = (ImageView) convertView.findViewById(R.id.iv_wordlibrarytype);
			holder.tvWordLibraryName = (TextView) convertView.findViewById(R.id.tv_wordlibrarysource);
			holder.ivWordLibraryLost = (ImageView) convertView.findViewById(R.id.iv_wordlibrarylost);
			holder.tvWordLibraryNum = (TextView) convertView.findViewById(R.id.tv_wordlibrarynum);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WordItem item = datas.get(position);
		int fileType = item.getType();
		switch(fileType) {
		case 2:
			holder.ivWordLibraryType.setImageResource(R.drawable.ic_wordlibraryword);
			// Uses the same comma-bounded match as refresh; the check is skipped while flags is
			// still null.
			if (flags != null && ("," + flags).indexOf("," + item.getSource() + ",") != -1) {
				holder.ivWordLibraryLost.setImageResource(R.drawable.ic_exist);
			} else {
				holder.ivWordLibraryLost.setImageResource(R.drawable.ic_lost);
			}
			break;
			
		case 1:
			holder.ivWordLibraryType.setImageResource(R.drawable.ic_wordlibrarysubtitle);
			// The status icon is cleared because a recycled view may still show the previous row's
			// icon.
			holder.ivWordLibraryLost.setImageDrawable(null);
			break;
			
		case 3:
			holder.ivWordLibraryType.setImageResource(R.drawable.ic_wordlibrarysubtitle);
			holder.ivWordLibraryLost.setImageDrawable(null);
			break;
			
		case 4:
			holder.ivWordLibraryType.setImageResource(R.drawable.ic_folder);
			holder.ivWordLibraryLost.setImageDrawable(null);
			break;
			
		default:
			holder.ivWordLibraryType.setImageDrawable(null);
			break;
		}
		
		holder.tvWordLibraryName.setText(item.getSource());
		// Runs one database query per bound row on the calling thread and closes the cursor
		// straight after counting. Folders are queried too, but their count is blanked below.
		Cursor cursor = AppDatabaseApi.getInstance(mContext).getWordLibrary(item.getSource(), null);
		int count = cursor.getCount();
		cursor.close();

		if (fileType != 4)
			holder.tvWordLibraryNum.setText(String.valueOf(count));
		else
			holder.tvWordLibraryNum.setText("");
		
		return convertView;
	}
	
	/**
	 * Returns true when the name ends with any of the suffixes; an empty suffix array gives false.
	 */
	private boolean checkEndingWith(String ending, String[] endings){
		boolean match=false;
		for(String e : endings){
			if(ending.endsWith(e)){
				match=true;
				break;
			}
		}
		return match;
	}
	
	/**
	 * Loaded from resources on first use and cached for later calls.
	 */
	public String[] getArrayEiy() {
		if (arrayEiy == null)
			arrayEiy = mContext.getResources().getStringArray(R.array.wordlibrary_eiy);
		return arrayEiy;
	}


	static class ViewHolder {
		ImageView ivWordLibraryType = null;
		ImageView ivWordLibraryLost = null;
		TextView tvWordLibraryName = null;
		TextView tvWordLibraryNum = null;
	}
	
}
