/*
 * Wraps AppDatabaseHelper so the rest of the app works through one object. Most methods hand their
 * arguments straight to the helper and return its result. The compound word and subtitle methods
 * first run a lookup query, read the row id from the cursor through the helper, close the cursor,
 * and then update or delete by that row id. getInstance creates one shared instance on demand. A
 * transaction is opened with beginTransaction and must be closed with finishTransaction.
 */
package cn.galsalix.sqlite;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class AppDatabaseApi {
	/**
	 * volatile is needed for the double-checked locking below, so that other threads never see a
	 * partly constructed instance.
	 */
	private static volatile AppDatabaseApi uniqueAppDatabaseApi = null;
	/**
	 * Each instance owns its own helper, created in the constructor. Every method below goes
	 * through it.
	 */
	private AppDatabaseHelper appDatabaseHelper = null;

	// 采取双重锁防止多线程情况下获取多个实例
	public static AppDatabaseApi getInstance(Context context) {
		if (uniqueAppDatabaseApi == null) {
			synchronized (AppDatabaseApi.class) {
				if (uniqueAppDatabaseApi == null) {
					// Only the context from the call that actually builds the instance is kept.
					// Contexts passed on later calls are ignored.
					uniqueAppDatabaseApi = new AppDatabaseApi(context);
				}
			}
		}
		return uniqueAppDatabaseApi;
	}

	/**
	 * The constructor is public, so calling it directly creates a separate instance with its own
	 * helper, outside the shared one from getInstance.
	 */
	public AppDatabaseApi(Context ctx) {
		if (appDatabaseHelper == null) {
			appDatabaseHelper = new AppDatabaseHelper(ctx);
		}
		// The database is opened right away, so queries work without an explicit open(). It stays
		// open until close() or onDestroy() is called.
		open();
	}

	public void onDestroy() {
		close();
	}

	public void open() {
		appDatabaseHelper.open();
	}

	public void close() {
		appDatabaseHelper.close();
	}

	public void beginTransaction() {
		appDatabaseHelper.beginTransaction();
	}

	/**
	 * Marks the transaction successful before ending it, so work done since beginTransaction is
	 * committed. The finally block still ends the transaction if marking it throws.
	 */
	public void finishTransaction() {
		try {
			appDatabaseHelper.setTransactionSuccessful();
		} finally {
			appDatabaseHelper.endTransaction();
		}
	}
	/**
	 * Returns the helper's result unchanged. This class adds no error handling for batch SQL.
	 */
	public boolean execSQLs(ArrayList<String> sqls){
		return appDatabaseHelper.execSQLs(sqls);
	}
	public void execSQL(String sql){
		appDatabaseHelper.execSQL(sql);
	}
	/*************************************获取生词本数据*********************************************************************/
	public Cursor getWordLibrary(String Source,String orderBy) {
		return appDatabaseHelper.getWordLibrary(Source,orderBy);
	}
	public Cursor getWordLibraryByFileSource(String filesource, String orderBy) {
		return appDatabaseHelper.getWordLibraryByFileSource(filesource,orderBy);
	}
	public Cursor getWordLibraryByFileSourceAndDifficultDegree(String filesource,int difficultDegree, String orderBy) {
		return appDatabaseHelper.getWordLibraryByFileSourceAndDifficultDegree(filesource,difficultDegree,orderBy);
	}
	public Cursor getWordLibrary(String Source,int difficultDegree,String orderBy) {
		return appDatabaseHelper.getWordLibrary(Source,difficultDegree,orderBy);
	}
	public Cursor getWordLibrary(String Source) {
		return appDatabaseHelper.getWordLibrary(Source);
	}
	public Cursor getWordLibrary(String Source,int difficultDegree) {
		return appDatabaseHelper.getWordLibrary(Source,difficultDegree);
	}	
	
	/**
	 * Only forwards the call. Table name, source, prefix and row limit are all interpreted by the
	 * helper.
	 */
	public Cursor queryAutoComplete(String tableName,String source,String word,int limit) {
		return appDatabaseHelper.queryAutoComplete(tableName,source,word,limit);
	}
	public boolean isWordExists(String Source, String key, String value,String orderBy){
		return appDatabaseHelper.isWordExists(Source,key, value ,orderBy);
	}
	public Cursor getWordLibrary(String Source,String key, String value,String orderBy) {
		return appDatabaseHelper.getWordLibrary(Source,key, value,orderBy);
	}
	public Cursor getWordLibraryAll(String Source,String key, String value,String orderBy) {
		return appDatabaseHelper.getWordLibraryAll(Source,key, value,orderBy);
	}
	public Cursor getWordLibraryNeedSync(String Source,String orderBy) {
		return appDatabaseHelper.getWordLibraryNeedSync(Source,orderBy);
	}
	public Cursor getWordLibraryLike(String Source,String key, String LikeValue,String orderBy) {
		return appDatabaseHelper.getWordLibraryLike(Source,key, LikeValue,orderBy);
	}
	public Cursor getWordLibraryPositionNull(String Source, String orderBy) {
		return appDatabaseHelper.getWordLibraryPositionNull(Source,orderBy);
	}
	
	public Cursor getWordLibraryPositionUnNull(String Source, String orderBy) {
		return appDatabaseHelper.getWordLibraryPositionUnNull(Source,orderBy);
	}
	public Cursor getWordLibraryLevelNull(String Source, String orderBy) {
		return appDatabaseHelper.getWordLibraryLevelNull(Source,orderBy);
	}
	
	public Cursor getWordLibrarySource() {
		return appDatabaseHelper.getWordLibrarySource();
	}
	public Cursor getWordLibraryLevelUnNull(String Source, String orderBy) {
		return appDatabaseHelper.getWordLibraryLevelUnNull(Source,orderBy);
	}	
	public boolean addWordLibrary(String Source,String English, String Chinese, String DifficultDegree, String EnglishSentence,String ChineseSentence,String StudyTimes,String Level,String Position,String FileSource,String PositionBegin,String PositionEnd ,String isSync,String isDelete,String Remark) {
		return appDatabaseHelper.addWordLibrary(Source,English, Chinese, DifficultDegree, EnglishSentence, ChineseSentence, StudyTimes, Level, Position,FileSource, PositionBegin,PositionEnd, isSync, isDelete,Remark);
	}
	public boolean delWordLibrary(String key, String value) {
		boolean ret = appDatabaseHelper.delWordLibrary(key, value);
		return ret;
	}
	public boolean delWordLibrary(long rowId) {
		boolean ret = appDatabaseHelper.delWordLibrary(rowId);
		return ret;
	}
	public boolean delWordLibrary(long rowId,String isSync) {
		boolean ret = appDatabaseHelper.delWordLibrary(rowId,isSync);
		return ret;
	}
	public boolean delWordLibrary() {
		boolean ret = appDatabaseHelper.delWordLibrary();
		return ret;
	}
	/**
	 * Finds the word by Source and English, then deletes it by the row id the helper reads from
	 * the cursor. If no row matches, or the cursor is null, it returns true, so a missing word
	 * counts as a successful delete. The cursor is closed on both paths before any delete runs.
	 */
	public boolean delWordLibraryByEnglish(String Source,String English) {
		boolean ret = false;
		Cursor cursor = getWordLibrary(Source,"English", English,null);
		if (cursor != null && cursor.getCount()>0) {
			long rowId =  appDatabaseHelper.getWordLibraryRowId(cursor);
			cursor.close();
			ret = delWordLibrary(rowId);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			ret = true;
		}
		return ret;
	}
	/**
	 * Same lookup-then-delete as the overload above, but it passes isSync on to the row-id delete.
	 * A missing word also returns true here.
	 */
	public boolean delWordLibraryByEnglish(String Source,String English,String isSync) {
		boolean ret = false;
		Cursor cursor = getWordLibrary(Source,"English", English,null);
		if (cursor != null && cursor.getCount()>0) {
			long rowId =  appDatabaseHelper.getWordLibraryRowId(cursor);
			cursor.close();
			ret = delWordLibrary(rowId,isSync);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Unlike the delete methods, this does not check for a null or empty cursor. Reading the row
	 * id and calling close assume the lookup returned a cursor.
	 */
	public boolean updateWordLibraryDifficultDegree(String Source,String English, String DifficultDegree) {
		Cursor cursor = getWordLibrary(Source,"English", English,null);
		long rowId =  appDatabaseHelper.getWordLibraryRowId(cursor);
		cursor.close();
		return appDatabaseHelper.updateWordLibrary(rowId, "DifficultDegree", DifficultDegree);
	}

	/**
	 * Looks the word up with getWordLibraryAll instead of getWordLibrary, then marks that row
	 * through updateWordLibraryNotSync. If nothing is found it returns true.
	 */
	public boolean updateWordLibraryNotSync(String Source,String English, String isSync) {
		boolean ret = false;
		Cursor cursor = getWordLibraryAll(Source,"English", English,null);
		if (cursor != null && cursor.getCount()>0) {
			long rowId =  appDatabaseHelper.getWordLibraryRowId(cursor);
			cursor.close();
			ret =  appDatabaseHelper.updateWordLibraryNotSync(rowId);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			ret = true;
		}
		return ret;
	}


	/**
	 * The lookup must use oldenglish, because the row is renamed afterwards. Both updates use the
	 * same row id. The result of the English update is discarded, and only the Chinese update's
	 * result is returned.
	 */
	public boolean updateWordLibraryChinese(String Source,String oldenglish,String English, String Chinese) {
		Cursor cursor = getWordLibrary(Source,"English", oldenglish,null);
		long rowId =  appDatabaseHelper.getWordLibraryRowId(cursor);
		cursor.close();
		appDatabaseHelper.updateWordLibrary(rowId, "English", English);
		return appDatabaseHelper.updateWordLibrary(rowId, "Chinese", Chinese);
	}

	/**
	 * Uses the same unchecked lookup as updateWordLibraryDifficultDegree. It writes only the
	 * StudyTimes column of the matched row.
	 */
	public boolean updateWordLibraryStudyTimes(String Source,String English, String studyTimes) {
		Cursor cursor = getWordLibrary(Source,"English", English,null);
		long rowId =  appDatabaseHelper.getWordLibraryRowId(cursor);
		cursor.close();
		return appDatabaseHelper.updateWordLibrary(rowId, "StudyTimes", studyTimes);
	}
	/**
	 * Sets study times, level and position in one helper call on the matched row, rather than in
	 * three separate column updates.
	 */
	public boolean updateWordLibraryStudyTimesAndLevelAndPosition(String Source,String English, String studyTimes,String Level,String Position) {
		Cursor cursor = getWordLibrary(Source,"English", English,null);
		long rowId =  appDatabaseHelper.getWordLibraryRowId(cursor);
		cursor.close();
		return appDatabaseHelper.updateWordLibrary(rowId, studyTimes,Level, Position);
	}

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public Cursor getMediaSubtitle(String Source,String orderBy) {
		return appDatabaseHelper.getMediaSubtitle(Source,orderBy);
	}

	public boolean addMediaSubtitle(String File, String MarkLine) {
		return appDatabaseHelper.addMediaSubtitle(File, MarkLine);
	}

	/**
	 * Looks up the subtitle row by passing File as the source argument of getMediaSubtitle. It
	 * then rewrites MarkLine by that row id, without checking for an empty cursor.
	 */
	public boolean updateMediaSubtitleMarkLine( String File, String MarkLine) {
		Cursor cursor = getMediaSubtitle(File,null);
		long rowId =  appDatabaseHelper.getMediaSubtitleRowId(cursor);
		cursor.close();
		return appDatabaseHelper.updateMediaSubtitle(rowId, MarkLine);
	}
	/**
	 * Any exception from the helper is caught and dropped, and null is returned. Callers must
	 * check for null before using the array.
	 */
	public long[] queryTable(String tableName,String word) {
		long[] ls = null;
		try {
			ls = appDatabaseHelper.queryTable(tableName, word);
		} catch (Exception e) {
		}
		return ls;
	}
}
