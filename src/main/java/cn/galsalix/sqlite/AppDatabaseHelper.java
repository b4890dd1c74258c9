/*
 * Wraps one SQLite database for the word library and subtitle tables. open() must run first to set
 * db. After that, the query methods return cursors already moved to the first row, and the update
 * and delete methods return whether any row changed. Word rows are soft-deleted through IsDelete,
 * and most edits set IsSync to "1" so getWordLibraryNeedSync can collect them later;
 * updateWordLibraryNotSync clears that flag. The projection order here must match the column index
 * constants in WordLibraryTable and MediaSubtitleTable, and queryAutoComplete and queryTable read
 * the dictionary index tables built by AppDatabaseOpenHelper.
 */
package cn.galsalix.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

public class AppDatabaseHelper {
	/**
	 * Null until open() runs; every method except the constructor and close() dereferences it, so
	 * calling them earlier throws NullPointerException.
	 */
	public SQLiteDatabase db = null;
	public AppDatabaseOpenHelper dbOpenHelper = null;
	/**
	 * Only builds the open helper; no database file is opened until open() is called.
	 */
	public AppDatabaseHelper(Context context){
		dbOpenHelper = new AppDatabaseOpenHelper(context);
	}
	/**
	 * If getWritableDatabase throws SQLiteException, the readable handle still allows queries, but
	 * later writes through it will fail.
	 */
	public void open() {
		try {
			db = dbOpenHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbOpenHelper.getReadableDatabase();
		}
	}
	/**
	 * Closes the database through the helper while db keeps its old reference, so open() must run
	 * again before any further call.
	 */
	public void close() {
		dbOpenHelper.close();
	}
	/**
	 * Manual transaction trio: call beginTransaction, do the work, call setTransactionSuccessful
	 * only if every step succeeded, then always call endTransaction; ending without the success
	 * mark rolls back everything done since begin.
	 */
	public void beginTransaction(){
		db.beginTransaction();
	}
	public void setTransactionSuccessful(){
		db.setTransactionSuccessful();
	}
	public void endTransaction(){
		db.endTransaction();
	}
	/**
	 * Runs the statements in list order inside one transaction, all or nothing. Example: with
	 * three statements where the second throws, the loop stops and setTransactionSuccessful is
	 * skipped, so endTransaction rolls back the first statement and the method returns false. An
	 * empty list commits nothing and returns true.
	 */
	public boolean execSQLs(ArrayList<String> sqls){
		boolean ret = true;
    	db.beginTransaction();  
    	try{
    		int size = sqls.size();
    		for(int i=0;i<size;i++){
    			db.execSQL(sqls.get(i));
    		}
    	    // Must stay the last step in the try, so it is reached only after every statement has
    	    // succeeded.
    	    db.setTransactionSuccessful(); //事务已经执行成功
    	}catch(Exception e){
    		ret = false;
    	}finally{
    	    db.endTransaction();
    	}
		return ret;
	}
	/**
	 * Runs a single statement outside any transaction opened here; errors propagate to the caller.
	 */
	public void execSQL(String sql){
		db.execSQL(sql);
	}
	/**
	 * 得到单词RowId的值
	 */
	public long getWordLibraryRowId(Cursor cursor){
		// Reads column 0 of the cursor's current row as text and parses it, so the cursor must sit
		// on a row whose first column is _id, as every word query here puts KEY_ROWID first. Any
		// failure, such as a null or non-numeric value or a cursor past the last row, leaves the
		// result at 0, so 0 also signals failure.
		long ret = 0;  
        try {  
            String StrRowId = cursor.getString(WordLibraryTable.ROWID_COLUMNS);
            ret = Long.parseLong(StrRowId);  
        } catch (Exception e) {  
        	
        }
    	return ret;
	}
	/**
	 * 得到所有的单词
	 */
	public Cursor getWordLibrary(String source, String orderBy){
		// Column order matches WordLibraryTable's *_COLUMNS indices 0 to 15, so callers can read
		// fields with those constants.
		String[] col = {
				WordLibraryTable.KEY_ROWID,
				WordLibraryTable.KEY_SOURCE,
				WordLibraryTable.KEY_ENGLISH,
				WordLibraryTable.KEY_CHINESE,
				WordLibraryTable.KEY_DIFFICULTDEGREE,
				WordLibraryTable.KEY_ENGLISHSENTENCE,
				WordLibraryTable.KEY_CHINESESENTENCE,
				WordLibraryTable.KEY_STUDYTIMES,
				WordLibraryTable.KEY_LEVEL,
				WordLibraryTable.KEY_POSITION,
				WordLibraryTable.KEY_FILE,
				WordLibraryTable.KEY_BEGINPOSITION,
				WordLibraryTable.KEY_ENDPOSITION,
				WordLibraryTable.KEY_ISSYNC,
				WordLibraryTable.KEY_ISDELETE,
				WordLibraryTable.KEY_REMARK
		};
		// Non-deleted words (IsDelete = "0") of one source; orderBy is passed as a raw ORDER BY
		// clause, or null for the default order.
		Cursor ret = db.query(
				WordLibraryTable.TABLENAME_WORDLIBRARY, 
				col, 
				WordLibraryTable.KEY_SOURCE + " = ? and " + WordLibraryTable.KEY_ISDELETE + " = ?", 
				new String[]{source, "0"}, 
				null, null, orderBy);
		// Moving to the first row lets callers read it at once. On an empty result, moveToFirst
		// returns false and leaves the cursor past the end, so callers should check getCount() or
		// isAfterLast(). The caller owns the cursor and must close it.
		if(ret != null){
			ret.moveToFirst();
		}
		return ret;
	}
	/**
	 * 根据来源名字得到所有的单词
	 */
	public Cursor getWordLibraryByFileSource(String filesource, String orderBy){
		String[] col = {
				WordLibraryTable.KEY_ROWID,
				WordLibraryTable.KEY_SOURCE,
				WordLibraryTable.KEY_ENGLISH,
				WordLibraryTable.KEY_CHINESE,
				WordLibraryTable.KEY_DIFFICULTDEGREE,
				WordLibraryTable.KEY_ENGLISHSENTENCE,
				WordLibraryTable.KEY_CHINESESENTENCE,
				WordLibraryTable.KEY_STUDYTIMES,
				WordLibraryTable.KEY_LEVEL,
				WordLibraryTable.KEY_POSITION,
				WordLibraryTable.KEY_FILE,
				WordLibraryTable.KEY_BEGINPOSITION,
				WordLibraryTable.KEY_ENDPOSITION,
				WordLibraryTable.KEY_ISSYNC,
				WordLibraryTable.KEY_ISDELETE,
				WordLibraryTable.KEY_REMARK
		};
		// Same as the source query, but filters on the File column instead of Source.
		Cursor ret = db.query(
				WordLibraryTable.TABLENAME_WORDLIBRARY, 
				col, 
				WordLibraryTable.KEY_FILE + " = ? and " + WordLibraryTable.KEY_ISDELETE + " = ?", 
				new String[]{filesource, "0"}, 
				null, null, orderBy);
		if(ret != null){
			ret.moveToFirst();
		}
		return ret;
	}
	/**
	 * 根据难度值和来源名字得到所有的单词
	 */
	public Cursor getWordLibraryByFileSourceAndDifficultDegree(String filesource, int difficultDegree, String orderBy){
		String[] col = {
				WordLibraryTable.KEY_ROWID,
				WordLibraryTable.KEY_SOURCE,
				WordLibraryTable.KEY_ENGLISH,
				WordLibraryTable.KEY_CHINESE,
				WordLibraryTable.KEY_DIFFICULTDEGREE,
				WordLibraryTable.KEY_ENGLISHSENTENCE,
				WordLibraryTable.KEY_CHINESESENTENCE,
				WordLibraryTable.KEY_STUDYTIMES,
				WordLibraryTable.KEY_LEVEL,
				WordLibraryTable.KEY_POSITION,
				WordLibraryTable.KEY_FILE,
				WordLibraryTable.KEY_BEGINPOSITION,
				WordLibraryTable.KEY_ENDPOSITION,
				WordLibraryTable.KEY_ISSYNC,
				WordLibraryTable.KEY_ISDELETE,
				WordLibraryTable.KEY_REMARK
		};
		// difficultDegree is bound as its decimal string (3 becomes "3") and compared by equality
		// with the text DifficultDegree column.
		Cursor ret = db.query(
				WordLibraryTable.TABLENAME_WORDLIBRARY, 
				col, 
				WordLibraryTable.KEY_FILE + " = ? and " + WordLibraryTable.KEY_DIFFICULTDEGREE + " = ? and " + WordLibraryTable.KEY_ISDELETE + " = ?", 
				new String[]{filesource, String.valueOf(difficultDegree), "0"}, 
				null, null, orderBy);
		if(ret != null){
			ret.moveToFirst();
		}
		return ret;
	}
	/**
	 * 获取指定难度等级的单词
	 */
	public Cursor getWordLibrary(String source, int difficultDegree, String orderBy){
		String[] col = {
				WordLibraryTable.KEY_ROWID,
				WordLibraryTable.KEY_SOURCE,
				WordLibraryTable.KEY_ENGLISH,
				WordLibraryTable.KEY_CHINESE,
				WordLibraryTable.KEY_DIFFICULTDEGREE,
				WordLibraryTable.KEY_ENGLISHSENTENCE,
				WordLibraryTable.KEY_CHINESESENTENCE,
				WordLibraryTable.KEY_STUDYTIMES,
				WordLibraryTable.KEY_LEVEL,
				WordLibraryTable.KEY_POSITION,
				WordLibraryTable.KEY_FILE,
				WordLibraryTable.KEY_BEGINPOSITION,
				WordLibraryTable.KEY_ENDPOSITION,
				WordLibraryTable.KEY_ISSYNC,
				WordLibraryTable.KEY_ISDELETE,
				WordLibraryTable.KEY_REMARK
		};
		// Same equality filter on difficulty, but scoped to Source rather than File.
		Cursor ret = db.query(
				WordLibraryTable.TABLENAME_WORDLIBRARY, 
				col, 
				WordLibraryTable.KEY_SOURCE + " = ? and " + WordLibraryTable.KEY_DIFFICULTDEGREE + " = ? and " + WordLibraryTable.KEY_ISDELETE + " = ?",
				new String[]{source, String.valueOf(difficultDegree), "0"}, 
				null, null, orderBy);
		if(ret != null){
			ret.moveToFirst();
		}
		return ret;
	}
	/**
	 * 获取该来源下所有未删除的单词(只取前几列)
	 */
	public Cursor getWordLibrary(String source){
		// Only five columns are fetched, so only indices ROWID_COLUMNS through
		// DIFFICULTDEGREE_COLUMNS (0 to 4) are valid on this cursor. No orderBy is given, so rows
		// come in the database's default order.
		String[] col = {
				WordLibraryTable.KEY_ROWID,
				WordLibraryTable.KEY_SOURCE,
				WordLibraryTable.KEY_ENGLISH,
				WordLibraryTable.KEY_CHINESE,
				WordLibraryTable.KEY_DIFFICULTDEGREE,
		};
		Cursor ret = db.query(
				WordLibraryTable.TABLENAME_WORDLIBRARY, 
				col, 
				WordLibraryTable.KEY_SOURCE + " = ? and " + WordLibraryTable.KEY_ISDELETE + " = ?", 
				new String[]{source, "0"}, 
				null, null, null);
		if(ret != null){
			ret.moveToFirst();
		}
		return ret;
	}
	/**
	 * 获取大于difficultDegree等级的单词
	 */
	public Cursor getWordLibrary(String source, int difficultDegree){
		String[] col = {
				WordLibraryTable.KEY_ROWID,
				WordLibraryTable.KEY_SOURCE,
				WordLibraryTable.KEY_ENGLISH,
				WordLibraryTable.KEY_CHINESE,
				WordLibraryTable.KEY_DIFFICULTDEGREE,
		};
		// Strictly greater than: with difficultDegree 2, rows of degree 2 are left out.
		Cursor ret = db.query(
				WordLibraryTable.TABLENAME_WORDLIBRARY, 
				col, 
				WordLibraryTable.KEY_SOURCE + " = ? and " + WordLibraryTable.KEY_DIFFICULTDEGREE + " > ? and " + WordLibraryTable.KEY_ISDELETE + " = ?",
				new String[]{source, String.valueOf(difficultDegree), "0"}, 
				null, null, null);
		if(ret != null){
			ret.moveToFirst();
		}
		return ret;
	}
	/**
	 * Case-insensitive prefix search for autocomplete, with the pattern built as word plus "%"
	 * ("app" becomes "app%"); it returns null for the table "_t". With an empty source it searches
	 * a dictionary index table's WORD column. Otherwise it searches English in the given table for
	 * that source and skips deleted rows. A limit of 0 or less adds no LIMIT clause. tableName is
	 * spliced into the SQL and must be an existing table, and source must not be null because
	 * equals is called on it. This cursor is not moved to the first row.
	 */
	public Cursor queryAutoComplete(String tableName,String source,String word,int limit){
		Cursor ret = null;
		if(tableName.equals("_t")){
			// 该表不做自动补全
		}else{
			String sql = "";
			if(source.equals("")){
				// The constant "0 as _id" gives the cursor an _id column, which Android's
				// CursorAdapter requires.
				sql = "select 0 as _id,[WORD]  from " + tableName + " where  [WORD] like ? COLLATE NOCASE";
				if(limit > 0){
					sql += " limit "+limit+"";
				}
				ret = db.rawQuery(sql, new String[] { word + "%" });
			}else{
				sql = "select _id,English  from "+
						tableName + " where "+
						WordLibraryTable.KEY_SOURCE+"= ? "+
						" and "+WordLibraryTable.KEY_ISDELETE+" = ?"+
						" and [English] like ? COLLATE NOCASE";
				if(limit > 0){
					sql += " limit "+limit+"";
				}
				ret = db.rawQuery(sql, new String[] {source, "0", word + "%" });
			}
		}
		return ret;
	}
	/**
	 * Returns true only if at least one non-deleted row of the source has column key equal to
	 * value; the finally block closes the cursor on every path. key is spliced into the SQL and
	 * must be a column name, and orderBy has no effect on the answer.
	 */
	public boolean isWordExists(String source, String key, String value, String orderBy){
		Cursor ret = null;
		try{
			String[] col = {
					WordLibraryTable.KEY_ROWID,
					WordLibraryTable.KEY_SOURCE,
					WordLibraryTable.KEY_ENGLISH,
					WordLibraryTable.KEY_CHINESE,
					WordLibraryTable.KEY_DIFFICULTDEGREE,
					WordLibraryTable.KEY_ENGLISHSENTENCE,
					WordLibraryTable.KEY_CHINESESENTENCE,
					WordLibraryTable.KEY_STUDYTIMES,
					WordLibraryTable.KEY_LEVEL,
					WordLibraryTable.KEY_POSITION,
					WordLibraryTable.KEY_FILE,
					WordLibraryTable.KEY_BEGINPOSITION,
					WordLibraryTable.KEY_ENDPOSITION,
					WordLibraryTable.KEY_ISSYNC,
					WordLibraryTable.KEY_ISDELETE,
					WordLibraryTable.KEY_REMARK
			};
			ret = db.query(
					WordLibraryTable.TABLENAME_WORDLIBRARY, 
					col, 
					WordLibraryTable.KEY_SOURCE + " = ? and " + key + " = ? and " + WordLibraryTable.KEY_ISDELETE + " = ?", 
					new String[]{source, value, "0"}, 
					null, null, orderBy);
			if(ret == null){
				return false;
			}
			if(ret.getCount() <= 0){
				return false;
			}			
		}finally{
			if(ret!= null){
				ret.close();
			}
		}
		return true;
	}
	/**
	 * 根据key,value得到所有的单词
	 */
	public Cursor getWordLibrary(String source, String key, String value, String orderBy){
		String[] col = {
				WordLibraryTable.KEY_ROWID,
				WordLibraryTable.KEY_SOURCE,
				WordLibraryTable.KEY_ENGLISH,
				WordLibraryTable.KEY_CHINESE,
				WordLibraryTable.KEY_DIFFICULTDEGREE,
				WordLibraryTable.KEY_ENGLISHSENTENCE,
				WordLibraryTable.KEY_CHINESESENTENCE,
				WordLibraryTable.KEY_STUDYTIMES,
				WordLibraryTable.KEY_LEVEL,
				WordLibraryTable.KEY_POSITION,
				WordLibraryTable.KEY_FILE,
				WordLibraryTable.KEY_BEGINPOSITION,
				WordLibraryTable.KEY_ENDPOSITION,
				WordLibraryTable.KEY_ISSYNC,
				WordLibraryTable.KEY_ISDELETE,
				WordLibraryTable.KEY_REMARK
		};
		// Same filter as isWordExists, but the cursor is returned; key must be a WordLibraryTable
		// column name because it is concatenated into the SQL, while value is bound.
		Cursor ret = db.query(
				WordLibraryTable.TABLENAME_WORDLIBRARY, 
				col, 
				WordLibraryTable.KEY_SOURCE + " = ? and " + key + " = ? and " + WordLibraryTable.KEY_ISDELETE + " = ?", 
				new String[]{source, value, "0"}, 
				null, null, orderBy);
		if(ret != null){
			ret.moveToFirst();
		}
		return ret;
	}
	/**
	 * 根据key,value得到所有的单词(包括已删除的)
	 */
	public Cursor getWordLibraryAll(String source, String key, String value, String orderBy){
		String[] col = {
				WordLibraryTable.KEY_ROWID,
				WordLibraryTable.KEY_SOURCE,
				WordLibraryTable.KEY_ENGLISH,
				WordLibraryTable.KEY_CHINESE,
				WordLibraryTable.KEY_DIFFICULTDEGREE,
				WordLibraryTable.KEY_ENGLISHSENTENCE,
				WordLibraryTable.KEY_CHINESESENTENCE,
				WordLibraryTable.KEY_STUDYTIMES,
				WordLibraryTable.KEY_LEVEL,
				WordLibraryTable.KEY_POSITION,
				WordLibraryTable.KEY_FILE,
				WordLibraryTable.KEY_BEGINPOSITION,
				WordLibraryTable.KEY_ENDPOSITION,
				WordLibraryTable.KEY_ISSYNC,
				WordLibraryTable.KEY_ISDELETE,
				WordLibraryTable.KEY_REMARK
		};
		// No IsDelete filter, so soft-deleted rows are included.
		Cursor ret = db.query(
				WordLibraryTable.TABLENAME_WORDLIBRARY, 
				col, 
				WordLibraryTable.KEY_SOURCE + " = ? and " + key + " = ?", 
				new String[]{source, value}, 
				null, null, orderBy);
		if(ret != null){
			ret.moveToFirst();
		}
		return ret;
	}
	/**
	 * 获取需要同步的单词
	 */
	public Cursor getWordLibraryNeedSync(String source, String orderBy){
		String[] col = {
				WordLibraryTable.KEY_ROWID,
				WordLibraryTable.KEY_SOURCE,
				WordLibraryTable.KEY_ENGLISH,
				WordLibraryTable.KEY_CHINESE,
				WordLibraryTable.KEY_DIFFICULTDEGREE,
				WordLibraryTable.KEY_ENGLISHSENTENCE,
				WordLibraryTable.KEY_CHINESESENTENCE,
				WordLibraryTable.KEY_STUDYTIMES,
				WordLibraryTable.KEY_LEVEL,
				WordLibraryTable.KEY_POSITION,
				WordLibraryTable.KEY_FILE,
				WordLibraryTable.KEY_BEGINPOSITION,
				WordLibraryTable.KEY_ENDPOSITION,
				WordLibraryTable.KEY_ISSYNC,
				WordLibraryTable.KEY_ISDELETE,
				WordLibraryTable.KEY_REMARK
		};
		// Selects rows with IsSync = "1" whatever their IsDelete value, so words removed by
		// delWordLibrary(rowId) also appear here.
		Cursor ret = db.query(
				WordLibraryTable.TABLENAME_WORDLIBRARY, 
				col, 
				WordLibraryTable.KEY_SOURCE + " = ? and " + WordLibraryTable.KEY_ISSYNC + " = ?",
				new String[]{source, "1"}, 
				null, null, orderBy);
		if(ret != null){
			ret.moveToFirst();
		}
		return ret;
	}
	/**
	 * 获取位置为0的单词
	 */
	public Cursor getWordLibraryPositionNull(String source, String orderBy){
		String[] col = {
				WordLibraryTable.KEY_ROWID,
				WordLibraryTable.KEY_SOURCE,
				WordLibraryTable.KEY_ENGLISH,
				WordLibraryTable.KEY_CHINESE,
				WordLibraryTable.KEY_DIFFICULTDEGREE,
				WordLibraryTable.KEY_ENGLISHSENTENCE,
				WordLibraryTable.KEY_CHINESESENTENCE,
				WordLibraryTable.KEY_STUDYTIMES,
				WordLibraryTable.KEY_LEVEL,
				WordLibraryTable.KEY_POSITION,
				WordLibraryTable.KEY_FILE,
				WordLibraryTable.KEY_BEGINPOSITION,
				WordLibraryTable.KEY_ENDPOSITION,
				WordLibraryTable.KEY_ISSYNC,
				WordLibraryTable.KEY_ISDELETE,
				WordLibraryTable.KEY_REMARK
		};
		// The 0 for Position is a literal in the SQL; only the source and the IsDelete value are
		// bound.
		Cursor ret = db.query(
				WordLibraryTable.TABLENAME_WORDLIBRARY, 
				col, 
				WordLibraryTable.KEY_SOURCE + " = ? and " + WordLibraryTable.KEY_POSITION + " = 0" + " and " + WordLibraryTable.KEY_ISDELETE + " = ?",
				new String[]{source, "0"}, 
				null, null, orderBy);
		if(ret != null){
			ret.moveToFirst();
		}
		return ret;
	}	
	/**
	 * 获取位置大于等于1且等级不超过6的单词
	 */
	public Cursor getWordLibraryPositionUnNull(String source, String orderBy){
		String[] col = {
				WordLibraryTable.KEY_ROWID,
				WordLibraryTable.KEY_SOURCE,
				WordLibraryTable.KEY_ENGLISH,
				WordLibraryTable.KEY_CHINESE,
				WordLibraryTable.KEY_DIFFICULTDEGREE,
				WordLibraryTable.KEY_ENGLISHSENTENCE,
				WordLibraryTable.KEY_CHINESESENTENCE,
				WordLibraryTable.KEY_STUDYTIMES,
				WordLibraryTable.KEY_LEVEL,
				WordLibraryTable.KEY_POSITION,
				WordLibraryTable.KEY_FILE,
				WordLibraryTable.KEY_BEGINPOSITION,
				WordLibraryTable.KEY_ENDPOSITION,
				WordLibraryTable.KEY_ISSYNC,
				WordLibraryTable.KEY_ISDELETE,
				WordLibraryTable.KEY_REMARK
		};
		// Position at least 1, Level at most 6, and the row not deleted.
		Cursor ret = db.query(
				WordLibraryTable.TABLENAME_WORDLIBRARY, 
				col, 
				WordLibraryTable.KEY_SOURCE + " = ? and " + WordLibraryTable.KEY_POSITION + " >= 1" + " and " + WordLibraryTable.KEY_LEVEL + " <= 6" + " and " + WordLibraryTable.KEY_ISDELETE + " = ?",
				new String[]{source, "0"}, 
				null, null, orderBy);
		if(ret != null){
			ret.moveToFirst();
		}
		return ret;
	}	
	/**
	 * 获取等级为0的单词
	 */
	public Cursor getWordLibraryLevelNull(String source, String orderBy){
		String[] col = {
				WordLibraryTable.KEY_ROWID,
				WordLibraryTable.KEY_SOURCE,
				WordLibraryTable.KEY_ENGLISH,
				WordLibraryTable.KEY_CHINESE,
				WordLibraryTable.KEY_DIFFICULTDEGREE,
				WordLibraryTable.KEY_ENGLISHSENTENCE,
				WordLibraryTable.KEY_CHINESESENTENCE,
				WordLibraryTable.KEY_STUDYTIMES,
				WordLibraryTable.KEY_LEVEL,
				WordLibraryTable.KEY_POSITION,
				WordLibraryTable.KEY_FILE,
				WordLibraryTable.KEY_BEGINPOSITION,
				WordLibraryTable.KEY_ENDPOSITION,
				WordLibraryTable.KEY_ISSYNC,
				WordLibraryTable.KEY_ISDELETE,
				WordLibraryTable.KEY_REMARK
		};
		// Level 0 as a literal, limited to non-deleted rows of the source.
		Cursor ret = db.query(
				WordLibraryTable.TABLENAME_WORDLIBRARY, 
				col, 
				WordLibraryTable.KEY_SOURCE + " = ? and " + WordLibraryTable.KEY_LEVEL + " = 0" + " and " + WordLibraryTable.KEY_ISDELETE + " = ?",
				new String[]{source, "0"}, 
				null, null, orderBy);
		if(ret != null){
			ret.moveToFirst();
		}
		return ret;
	}
	/**
	 * Takes no input. Returns distinct File values of non-deleted, Level 0 rows whose Source
	 * equals the fixed string below, grouped by File so each name appears once. The only column is
	 * at index 0 of this cursor, not at FILE_COLUMNS.
	 */
	public Cursor getWordLibrarySource(){
		String[] col = {
				WordLibraryTable.KEY_FILE,
		};
		Cursor ret = db.query(
				true,WordLibraryTable.TABLENAME_WORDLIBRARY, 
				col, 
				WordLibraryTable.KEY_SOURCE + " = ? and " + WordLibraryTable.KEY_LEVEL + " = 0" + " and " + WordLibraryTable.KEY_ISDELETE + " = ?",
				new String[]{"字幕词汇", "0"}, 
				WordLibraryTable.KEY_FILE, null,null,null);
		if(ret != null){
			ret.moveToFirst();
		}
		return ret;
	}
	/**
	 * 获取等级为1到6的单词
	 */
	public Cursor getWordLibraryLevelUnNull(String source, String orderBy){
		String[] col = {
				WordLibraryTable.KEY_ROWID,
				WordLibraryTable.KEY_SOURCE,
				WordLibraryTable.KEY_ENGLISH,
				WordLibraryTable.KEY_CHINESE,
				WordLibraryTable.KEY_DIFFICULTDEGREE,
				WordLibraryTable.KEY_ENGLISHSENTENCE,
				WordLibraryTable.KEY_CHINESESENTENCE,
				WordLibraryTable.KEY_STUDYTIMES,
				WordLibraryTable.KEY_LEVEL,
				WordLibraryTable.KEY_POSITION,
				WordLibraryTable.KEY_FILE,
				WordLibraryTable.KEY_BEGINPOSITION,
				WordLibraryTable.KEY_ENDPOSITION,
				WordLibraryTable.KEY_ISSYNC,
				WordLibraryTable.KEY_ISDELETE,
				WordLibraryTable.KEY_REMARK
		};
		// Level from 1 to 6 inclusive, limited to non-deleted rows.
		Cursor ret = db.query(
				WordLibraryTable.TABLENAME_WORDLIBRARY, 
				col, 
				WordLibraryTable.KEY_SOURCE + " = ? and " + WordLibraryTable.KEY_LEVEL + " >= 1" + " and " + WordLibraryTable.KEY_LEVEL + " <= 6" + " and " + WordLibraryTable.KEY_ISDELETE + " = ?",
				new String[]{source, "0"}, 
				null, null, orderBy);
		if(ret != null){
			ret.moveToFirst();
		}
		return ret;
	}
	/**
	 * 模糊匹配查找
	 */
	public Cursor getWordLibraryLike(String source, String key, String likeValue, String orderBy){
		String[] col = {
				WordLibraryTable.KEY_ROWID,
				WordLibraryTable.KEY_SOURCE,
				WordLibraryTable.KEY_ENGLISH,
				WordLibraryTable.KEY_CHINESE,
				WordLibraryTable.KEY_DIFFICULTDEGREE,
				WordLibraryTable.KEY_ENGLISHSENTENCE,
				WordLibraryTable.KEY_CHINESESENTENCE,
				WordLibraryTable.KEY_STUDYTIMES,
				WordLibraryTable.KEY_LEVEL,
				WordLibraryTable.KEY_POSITION,
				WordLibraryTable.KEY_FILE,
				WordLibraryTable.KEY_BEGINPOSITION,
				WordLibraryTable.KEY_ENDPOSITION,
				WordLibraryTable.KEY_ISSYNC,
				WordLibraryTable.KEY_ISDELETE,
				WordLibraryTable.KEY_REMARK
		};
		// likeValue is wrapped in % on both sides, so "app" becomes "%app%" and also matches
		// "happy". key is spliced into the SQL, and String.valueOf turns a null source into the
		// text "null".
		Cursor ret = db.query(
				WordLibraryTable.TABLENAME_WORDLIBRARY, 
				col, 
				WordLibraryTable.KEY_SOURCE + " = ? and " + key + " like ? and "+WordLibraryTable.KEY_ISDELETE+" = ?",
				new String[]{String.valueOf(source), "%"+likeValue+"%", "0"}, 
				null, null, orderBy);
		if(ret != null){
			ret.moveToFirst();
		}
		return ret;
	}
	/**
	 * 添加单词
	 */
	public boolean addWordLibrary(
			String source, 
			String english, 
			String chinese, 
			String difficultdegree, 
			String englishSentence, 
			String chineseSentence, 
			String studyTimes, 
			String level, 
			String position, 
			String file,
			String beginPosition,
			String endPosition,
			String isSync,
			String isDelete,
			String remark
			){
		// All fifteen values are bound as text in the same order as the column list, and _id comes
		// from autoincrement. A failed insert throws from execSQL, so the method only ever returns
		// true.
		db.execSQL("insert into "+WordLibraryTable.TABLENAME_WORDLIBRARY+"(" +
				WordLibraryTable.KEY_SOURCE+"," +
				WordLibraryTable.KEY_ENGLISH+"," +
				WordLibraryTable.KEY_CHINESE+"," +
				WordLibraryTable.KEY_DIFFICULTDEGREE+"," +
				WordLibraryTable.KEY_ENGLISHSENTENCE + "," +
				WordLibraryTable.KEY_CHINESESENTENCE + "," +
				WordLibraryTable.KEY_STUDYTIMES + "," +
				WordLibraryTable.KEY_LEVEL + "," +
				WordLibraryTable.KEY_POSITION + "," +
				WordLibraryTable.KEY_FILE+"," +
				WordLibraryTable.KEY_BEGINPOSITION+"," +
				WordLibraryTable.KEY_ENDPOSITION+"," +
				WordLibraryTable.KEY_ISSYNC+"," + 
				WordLibraryTable.KEY_ISDELETE+"," + 
				WordLibraryTable.KEY_REMARK+")" +
				"values(?, ?, ?, ?, ?, ?, " +
				"?, ?, ?, " +
				" ?, ?, ?, ?, ?, ?)",new String[]{
				source, 
				english, 
				chinese, 
				difficultdegree,
				englishSentence,
				chineseSentence,
				studyTimes,
				level,
				position,
				file,
				beginPosition,
				endPosition,
				isSync,
				isDelete,
				remark
		});
		return true;
	}
	/**
	 * Sets one column by name and marks the row IsSync = "1" in the same update. Returns false
	 * when no row has that _id; key must be a column name.
	 */
	public boolean updateWordLibrary(long rowId, String key, String value) {  
        ContentValues cv = new ContentValues();
        cv.put(key, value);
        cv.put(WordLibraryTable.KEY_ISSYNC, "1");
        return db.update(WordLibraryTable.TABLENAME_WORDLIBRARY, cv, WordLibraryTable.KEY_ROWID + " = ?", new String[]{String.valueOf(rowId)}) > 0;  
    } 
	/**
	 * Resets IsSync to "0" so the row no longer appears in getWordLibraryNeedSync.
	 */
	public boolean updateWordLibraryNotSync(long rowId) {  
        ContentValues cv = new ContentValues();
        cv.put(WordLibraryTable.KEY_ISSYNC, "0");
        return db.update(WordLibraryTable.TABLENAME_WORDLIBRARY, cv, WordLibraryTable.KEY_ROWID + " = ?", new String[]{String.valueOf(rowId)}) > 0;  
    } 
	/**
	 * 根据rowId更新单词 
	 */
	public boolean updateWordLibrary(long rowId, String studyTimes, String level, String position) {  
        // Updates the study progress fields without touching IsSync, so getWordLibraryNeedSync
        // does not pick up these changes.
        ContentValues cv = new ContentValues();
        cv.put(WordLibraryTable.KEY_STUDYTIMES, studyTimes);
        cv.put(WordLibraryTable.KEY_LEVEL, level);
        cv.put(WordLibraryTable.KEY_POSITION, position);
        return db.update(WordLibraryTable.TABLENAME_WORDLIBRARY, cv, WordLibraryTable.KEY_ROWID + " = ?", new String[]{String.valueOf(rowId)}) > 0;  
    } 
	/**
	 * 删除单词
	 */
	public boolean delWordLibrary(long rowId) {  
        // Soft delete: the row stays in the table with IsDelete = "1", which hides it from every
        // query filtering on IsDelete = "0", and IsSync = "1" queues it for
        // getWordLibraryNeedSync.
        ContentValues cv = new ContentValues();
        cv.put(WordLibraryTable.KEY_ISDELETE, "1");
        cv.put(WordLibraryTable.KEY_ISSYNC, "1");
        return db.update(WordLibraryTable.TABLENAME_WORDLIBRARY, cv, WordLibraryTable.KEY_ROWID + " = ?", new String[]{String.valueOf(rowId)}) > 0;  
    } 
	/**
	 * 删除单词
	 */
	public boolean delWordLibrary(long rowId, String isSync) {  
        // Same soft delete, but the caller picks the sync flag; "0" hides the row without queuing
        // it.
        ContentValues cv = new ContentValues();
        cv.put(WordLibraryTable.KEY_ISDELETE, "1");
        cv.put(WordLibraryTable.KEY_ISSYNC, isSync);
        return db.update(WordLibraryTable.TABLENAME_WORDLIBRARY, cv, WordLibraryTable.KEY_ROWID + " = ?", new String[]{String.valueOf(rowId)}) > 0;  
    } 
	/**
	 * 根据key,value删除单词
	 */
	public boolean delWordLibrary(String key, String value){
		// Physically removes every row whose key column equals value, soft-deleted ones included;
		// returns true if any row was removed.
		return db.delete(WordLibraryTable.TABLENAME_WORDLIBRARY, key + " = ?", new String[]{value}) > 0;
	}	
	/**
	 * 删除所有单词
	 */
	public boolean delWordLibrary(){
		// Removes all rows of the word table; returns false when the table was already empty.
		return db.delete(WordLibraryTable.TABLENAME_WORDLIBRARY, null,null) > 0;
	}	
	/**
	 * 得到字幕的RowId的值
	 */
	public long getMediaSubtitleRowId(Cursor cursor){
		// Unlike getWordLibraryRowId, a parse error is not caught and surfaces as
		// NumberFormatException. The cursor is closed afterwards, so the caller cannot reuse it.
		String StrRowId = cursor.getString(MediaSubtitleTable.ROWID_COLUMNS);
		long ret = Long.parseLong(StrRowId);  
	    cursor.close();
	    return ret;
	}
	/**
	 * 得到所有的字幕
	 */
	public Cursor getMediaSubtitle(String source, String orderBy){
		String[] col = {
				MediaSubtitleTable.KEY_ROWID,
				MediaSubtitleTable.KEY_SOURCE,
				MediaSubtitleTable.KEY_MARKLINE,
		};
		// Subtitle rows of one source, with columns in MediaSubtitleTable's index order 0 to 2;
		// this table has no soft-delete filter.
		Cursor ret = db.query(
				MediaSubtitleTable.TABLENAME_MEDIASUBTITLE, 
				col, 
				MediaSubtitleTable.KEY_SOURCE + " = ?", 
				new String[]{source}, 
				null, null, orderBy);
		if(ret != null){
			ret.moveToFirst();
		}
		return ret;
	}
	/**
	 * 添加字幕
	 */
	public boolean addMediaSubtitle(String source, String markLine){
		// Both values are bound as text. Errors throw from execSQL, so the method only ever
		// returns true.
		db.execSQL("insert into "+MediaSubtitleTable.TABLENAME_MEDIASUBTITLE+"(" +
				MediaSubtitleTable.KEY_SOURCE+", " +
				MediaSubtitleTable.KEY_MARKLINE+")" +
				"values(?, ?)",new String[]{source, markLine});
		return true;
	}
	/**
	 * 更新字幕 
	 */
	public boolean updateMediaSubtitle(long rowId, String markline) {  
        ContentValues cv = new ContentValues();
        cv.put(MediaSubtitleTable.KEY_MARKLINE, markline);
        // Returns false when no row has that _id.
        return db.update(MediaSubtitleTable.TABLENAME_MEDIASUBTITLE, cv, MediaSubtitleTable.KEY_ROWID + " = ?", new String[]{String.valueOf(rowId)}) > 0;  
    }
	/**
	 *查询词典表，确定单词是否存在于词典表内
	 */
	public long[] queryTable(String tableName, String word){
		// Looks up a word case-insensitively in a dictionary index table, such as a_t for a word
		// starting with a. Returns {OFFSET, SIZE} of the first matching row, or null when nothing
		// matches, and closes the cursor before returning.
		long[] index = null;
		Cursor result = db.query(tableName, null, "word=? COLLATE NOCASE", new String[] { word }, null, null, null);
		result.moveToFirst();
		// Right after moveToFirst, isAfterLast is true exactly when the result is empty.
		if (!result.isAfterLast()){
			index = new long[2];
			index[0] = result.getLong(result.getColumnIndex("OFFSET"));
			index[1] = result.getLong(result.getColumnIndex("SIZE"));
		}
		result.close();
		return index;
	}	
}
