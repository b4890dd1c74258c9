package cn.galsalix.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Raising DATABASE_VERSION runs onUpgrade, which throws away all stored words and subtitles.
 */
public class AppDatabaseOpenHelper extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 1;
	public static final String UPGRADE_WORDLIBRARY = "drop table if exists " + WordLibraryTable.TABLENAME_WORDLIBRARY;
	public static final String UPGRADE_MEDIASUBTITLE = "drop table if exists " + MediaSubtitleTable.TABLENAME_MEDIASUBTITLE;
	public AppDatabaseOpenHelper(Context context) {  
		super(context, "GalsaLix.db", null, DATABASE_VERSION);
	}
	@Override  
	public void onCreate(SQLiteDatabase db) {  
		db.execSQL(WordLibraryTable.CREATETABLE_WORDLIBRARY);
		db.execSQL(MediaSubtitleTable.CREATETABLE_MEDIASUBTITLE);
		Log.i("creat table", "name = "+WordLibraryTable.TABLENAME_WORDLIBRARY);
		Log.i("creat table", "name = "+MediaSubtitleTable.TABLENAME_MEDIASUBTITLE);
	}  
	@Override  
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
		// The tables must be dropped before onCreate runs, because its create statements have no
		// "if not exists" and would fail on existing tables.
		db.execSQL(UPGRADE_WORDLIBRARY);
		db.execSQL(UPGRADE_MEDIASUBTITLE);
		onCreate(db);  
        Log.i("onUpgrade", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");  
	}
}
