/*
 * Holds the MediaSubtitle table's name, column names, column indices and create statement; the
 * indices match the projection order in AppDatabaseHelper.getMediaSubtitle.
 */
package cn.galsalix.sqlite;

public class MediaSubtitleTable {
	//表名
	public static final String TABLENAME_MEDIASUBTITLE = "MediaSubtitle";
	
	public static final String KEY_ROWID = "_id";		//自增顺序的id号(数据库的固定字段)		0
	public static final String KEY_SOURCE = "Source";		//标记行来自于什么地方			1
	public static final String KEY_MARKLINE = "MarkLine";							//2
	
	public static final int ROWID_COLUMNS = 0;
	public static final int SOURCE_COLUMNS = 1;
	public static final int MARKLINE_COLUMNS = 2;
	
	
	/**创建表的具体SQL语句*/
	public static final String CREATETABLE_MEDIASUBTITLE =
		"create table "+TABLENAME_MEDIASUBTITLE+"(" +
			KEY_ROWID + " integer primary key autoincrement," +
			KEY_SOURCE + " text not null," +
			KEY_MARKLINE + " text);";
			
	}
