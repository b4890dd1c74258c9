/*
 * Holds the separators for splitting a data line and its time field, the field positions within a
 * line, two read-mode codes, language indexes that start at -1, and a list of lines.
 */
package cn.galsalix.model.media;

import java.util.ArrayList;

public abstract class SubtitleBase {

	public final static String DATA_SEPARATOR = ";";
	public final static String TIME_SEPARATOR = "-";
	public final static String TIME_SEPARATOR_MSEC = ",";
	public final static int TIME_INDEX = 0;
	public final static int LANGUAGE_1_INDEX = 1;
	public final static int LANGUAGE_2_INDEX = 2;
	public final static int NOTE_END = 3;
	
	public final static int NOTSENTENCECYCLEREAD = 10;
	public final static int SENTENCECYCLEREAD = 11;
	
	public int mLanguageCnIndex = -1;
	public int mLanguageEnIndex = -1;
	
	public ArrayList<String> subtitleData = null;
}
