/*
 * Creates and upgrades the SQLite database used by AppDatabaseHelper. On first creation it runs
 * the word and subtitle create statements, then builds 26 dictionary index tables, a_t through
 * z_t, and fills them from a bundled asset index file. Raising DATABASE_VERSION makes onUpgrade
 * drop the word and subtitle tables and call onCreate again.
 */
package cn.galsalix.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.galsalix.model.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AppDatabaseOpenHelper extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 1;
	public static final String UPGRADE_WORDLIBRARY = "drop table if exists " + WordLibraryTable.TABLENAME_WORDLIBRARY;
	public static final String UPGRADE_MEDIASUBTITLE = "drop table if exists " + MediaSubtitleTable.TABLENAME_MEDIASUBTITLE;
	/* 词典索引（assets中每行 word|offset|size），与GalsaLix.dict对应 */
	public static final String DICT_INDEX = "WordLibrary/GalsaLix.idx";
	/**
	 * Kept so onCreate can open the asset index.
	 */
	private Context mContext = null;
	public AppDatabaseOpenHelper(Context context) {  
		super(context, Constants.DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}
	@Override  
	public void onCreate(SQLiteDatabase db) {  
		db.execSQL(WordLibraryTable.CREATETABLE_WORDLIBRARY);
		db.execSQL(MediaSubtitleTable.CREATETABLE_MEDIASUBTITLE);
		Log.i("creat table", "name = "+WordLibraryTable.TABLENAME_WORDLIBRARY);
		Log.i("creat table", "name = "+MediaSubtitleTable.TABLENAME_MEDIASUBTITLE);
		createDictionaryTables(db);
	}  
	/**
	 * 词典索引表 a_t 至 z_t(WORD, OFFSET, SIZE)，按单词首字母由词典索引填入
	 */
	private void createDictionaryTables(SQLiteDatabase db) {
		for (char c = 'a'; c <= 'z'; c++) {
			db.execSQL("create table " + c + "_t (WORD text, OFFSET integer, SIZE integer)");
		}
		// Each line is split on "|" into word, offset and size. A line is stored only when it has
		// exactly three fields and its first character lowercases to a letter from a to z, so
		// "Apple|10|20" goes into a_t and other lines are skipped. An IOException is printed, and
		// the tables keep only the rows read before it.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(DICT_INDEX), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\\|");
				char c = Character.toLowerCase(fields[0].charAt(0));
				if (fields.length == 3 && c >= 'a' && c <= 'z') {
					db.execSQL("insert into " + c + "_t (WORD, OFFSET, SIZE) values (?, ?, ?)", new Object[] { fields[0], fields[1], fields[2] });
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override  
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
		// Drops only the word and subtitle tables, losing their data, before onCreate rebuilds
		// them.
		db.execSQL(UPGRADE_WORDLIBRARY);
		db.execSQL(UPGRADE_MEDIASUBTITLE);
		onCreate(db);  
        Log.i("onUpgrade", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");  
	}
}
