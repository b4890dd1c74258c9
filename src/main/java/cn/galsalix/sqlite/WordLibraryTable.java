/*
 * Defines the word table: its name, its sixteen column names, their positions in the full
 * projection used by AppDatabaseHelper, and the create statement that AppDatabaseOpenHelper runs.
 */
package cn.galsalix.sqlite;

public class WordLibraryTable {
	//表名
	public static final String TABLENAME_WORDLIBRARY = "WordLibraryTable";

	public static final String KEY_ROWID = "_id";		//自增顺序的id号(数据库的固定字段)		0
	public static final String KEY_SOURCE = "Source";		//单词来自于什么地方					1
	public static final String KEY_ENGLISH = "English";		//英语						2
	public static final String KEY_CHINESE = "Chinese";		//中文解释					3
	public static final String KEY_DIFFICULTDEGREE = "DifficultDegree";		//难度等级	4
	public static final String KEY_ENGLISHSENTENCE = "EnglishSentence";		//测试用英语例句			5
	public static final String KEY_CHINESESENTENCE = "ChineseSentence";		//测试用中文解释			6
	public static final String KEY_STUDYTIMES = "StudyTimes";			//学习次数				7
	public static final String KEY_LEVEL = "Level";						//认知等级				8
	public static final String KEY_POSITION = "Position";						//单词位置		9
	public static final String KEY_FILE = "File";						//文件名				10
	public static final String KEY_BEGINPOSITION = "BeginPosition";						//  11
	public static final String KEY_ENDPOSITION = "EndPosition";						// 12
	public static final String KEY_ISSYNC = "IsSync";						//  13
	public static final String KEY_ISDELETE = "IsDelete";						// 14
	public static final String KEY_REMARK = "Remark";					//15
	
	//当前单词的最高等级
	public static final int MAX_LEVEL =7;
	/**
	 * These are positions in a query's projection, not in the stored table. They hold for the
	 * sixteen-column projection, and only 0 to 4 hold for the five-column queries.
	 */
	public static final int ROWID_COLUMNS = 0;
	public static final int SOURCE_COLUMNS = 1;
	public static final int ENGLISH_COLUMNS = 2;
	public static final int CHINESE_COLUMNS = 3;
	public static final int DIFFICULTDEGREE_COLUMNS = 4;
	public static final int ENGLISHSENTENCE_COLUMNS = 5;
	public static final int CHINESESENTENCE_COLUMNS = 6;
	public static final int STUDYTIMES_COLUMNS = 7;
	public static final int LEVEL_COLUMNS = 8;
	public static final int POSITION_COLUMNS = 9;
	public static final int FILE_COLUMNS = 10;
	public static final int BEGINPOSITION_COLUMNS = 11;
	public static final int ENDPOSITION_COLUMNS = 12;
	public static final int ISSYNC_COLUMNS = 13;
	public static final int ISDELETE_COLUMNS = 14;
	public static final int REMARK_COLUMNS = 15;
	
	/**创建表的具体SQL语句*/
	public static final String CREATETABLE_WORDLIBRARY =
		"create table "+TABLENAME_WORDLIBRARY+"(" +
			KEY_ROWID + " integer primary key autoincrement," +
			KEY_SOURCE + " text not null," +
			KEY_ENGLISH + " text," +
			KEY_CHINESE + " text," +
			KEY_DIFFICULTDEGREE + " text," +
			KEY_ENGLISHSENTENCE+ " text," +
			KEY_CHINESESENTENCE+ " text," +
			KEY_STUDYTIMES+ " text," +
			KEY_LEVEL + " text," +
			KEY_POSITION + " text," +
			KEY_FILE + " text," +
			KEY_BEGINPOSITION+ " text," +
			KEY_ENDPOSITION+ " text," +
			KEY_ISSYNC+ " text," +
			KEY_ISDELETE+ " text," +
			KEY_REMARK+" text);";
	
}
