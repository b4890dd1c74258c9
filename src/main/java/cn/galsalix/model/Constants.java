/*
 * Holds fixed values shared across the app: download, dictionary and database file names, the
 * preferences file name, the keys saved in it, the server request addresses and a flag.
 * SDK_VERSION is worked out once, when the class loads, by parsing the Build.VERSION.SDK string.
 */
package cn.galsalix.model;

import android.os.Build;

/**
 * 
 * @category 存储了由整个应用程序固定下来的参数
 *
 */
public class Constants {
	/**
	 * The trailing hex note is the same number written in base 16.
	 */
	public static final int XOR_KEY =108; // 0x6C
	
	/* 下载的文件名*/
	public static final String FILE_NAME = "GalsaLix";
	/* 字典名*/
	public static final String DICT_FILE_NAME ="GalsaLix.dict";
	/* 数据库名 */
	public static final String DATABASE_NAME = "GalsaLix.db";
	/* 数据库目录  /data/data/cn.galsalix/databases/ */
	public static final String DATABASE_FOLDER_PATH = "data/data/cn.galsalix/databases/";
	
	/* SharedPreferences名称 */
	public static final String SHAREDPREFERENCES_NAME = "GalsaLix";
	/* 当前系统的SDK版本号*/
	public static final int SDK_VERSION = Integer.parseInt(Build.VERSION.SDK); 
	
	/*sharedpreferences存储键*/
	public static final String SHAREDPREFERENCES_KEY_ISFIRSTINTOAPP = "IsFirstIntoApp";
	/**
	 * These keys are compile-time String constants, so Java copies their text into each class that
	 * uses them. After changing one, recompile every user, or old builds will still read the old
	 * key.
	 */
	public static final String SHAREDPREFERENCES_KEY_ISAGREETOUSE = "IsAgreeToUse";
	public static final String SHAREDPREFERENCES_KEY_SOUNDFILE = "SoundFile";
	public static final String SHAREDPREFERENCES_KEY_CURRENTPOSITION = "CurrentPosition";
	public static final String SHAREDPREFERENCES_KEY_TOTALTIMELENGTH = "TotalTimeLength";
	public static final String SHAREDPREFERENCES_KEY_INTOAPPTIMES = "IntoAppTimes";
	/**
	 * The stored key text does not match the constant's name, so code that reads this entry must
	 * go through the constant and not a typed-out string.
	 */
	public static final String SHAREDPREFERENCES_KEY_ISREGEDIT = "MediaLibraryFlag";
	public static final String SHAREDPREFERENCES_KEY_REGEDITCODE = "RegeditCode";
	public static final String SHAREDPREFERENCES_KEY_WORDLIBRARYFLAG = "WordLibraryFlag";
	public static final String SHAREDPREFERENCES_KEY_SUBTITLETEXTCOLOR="SubtitleTextColor";
	public static final String SHAREDPREFERENCES_KEY_SUBTITLETEXTSIZE="SubtitleTextSize";
	
	/* 上传注册的网址 */
	public static final String HTTPREQUEST_REGEDIT = "http://www.sample-site.example/post.aspx?regeditInfo=";
	/* 上传取消/退订注册的网址 */
	public static final String HTTPREQUEST_CANCELREGEDIT = "http://www.sample-site.example/post.aspx?cancelRegeditInfo=";
	/* 上传文本信息的网址 */
	public static final String HTTPREQUEST_MSG = "http://www.sample-site.example/post.aspx?msg=";
	/* 上传意见与建议的网址 */
	public static final String HTTPREQUEST_ADVISE = "http://www.sample-site.example/post.aspx?reportMessage=";
	/* 上传生词同步信息的网址 */
	public static final String HTTPREQUEST_SYNCNEWWORD = "http://www.sample-site.example/post.aspx";
		
	/* 必应网页词典URL链接 */
	public static final String URL_SENTENCEONLINE = "http://cn.bing.com/dict/search?q=";
	
	/* 在线帮助地址 */
	public static final String HELP_ONLINE_URL = "http://www.sample-site.example/android/help.aspx";	
	
	/* 标志 */
	public static final int FLAG = 1;
}
