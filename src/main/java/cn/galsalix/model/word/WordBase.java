/*
 * Plain holder for one word-library row, with every value kept as a String. Subclasses and callers
 * fill it through setters; for example, MediaLibraryPlayer stores subtitle begin and end times as
 * decimal milliseconds and parses them back with Long.valueOf and Integer.valueOf. Only the
 * two-argument constructor sets the type, and type 2 is the only one that gets a file ending.
 */
package cn.galsalix.model.word;

import android.content.Context;

/**
 * 单词基类：WordLibraryTable一行的字段，以及单词库类型（1字幕词汇，2词库文件，3生词本，4文件夹）
 */
public abstract class WordBase {
	/**
	 * 0 when built with the one-argument constructor, which sets no type.
	 */
	private int type = 0;
	private String fileEnding = null;
	private String source = null;
	private String directoryPath = null;
	private String english = null;
	private String chinese = null;
	private String difficultdegree = null;
	private String englishSentence = null;
	private String chineseSentence = null;
	private String studyTimes = null;
	private String level = null;
	private String position = null;
	private String file = null;
	/**
	 * Decimal text of a time; readers parse it back, so anything other than digits throws
	 * NumberFormatException in MediaLibraryPlayer.
	 */
	private String beginPosition = null;
	private String endPosition = null;
	private String isSync = null;
	private String isDelete = null;
	private String remark = null;

	/**
	 * The context is accepted but not kept.
	 */
	public WordBase(Context context) {
	}

	public WordBase(Context context, int type) {
		this.type = type;
		// Every other type leaves fileEnding null.
		if (type == 2) { // .eiy 单词库文件
			this.fileEnding = "eiy";
		}
	}

	public int getType() {
		return type;
	}

	public String getFileEnding() {
		return fileEnding;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDirectoryPath() {
		return directoryPath;
	}

	public void setDirectoryPath(String directoryPath) {
		this.directoryPath = directoryPath;
	}

	public String getEnglish() {
		return english;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public String getChinese() {
		return chinese;
	}

	public void setChinese(String chinese) {
		this.chinese = chinese;
	}

	public String getDifficultdegree() {
		return difficultdegree;
	}

	public void setDifficultdegree(String difficultdegree) {
		this.difficultdegree = difficultdegree;
	}

	public String getEnglishSentence() {
		return englishSentence;
	}

	public void setEnglishSentence(String englishSentence) {
		this.englishSentence = englishSentence;
	}

	public String getChineseSentence() {
		return chineseSentence;
	}

	public void setChineseSentence(String chineseSentence) {
		this.chineseSentence = chineseSentence;
	}

	public String getStudyTimes() {
		return studyTimes;
	}

	public void setStudyTimes(String studyTimes) {
		this.studyTimes = studyTimes;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getBeginPosition() {
		return beginPosition;
	}

	public void setBeginPosition(String beginPosition) {
		this.beginPosition = beginPosition;
	}

	public String getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(String endPosition) {
		this.endPosition = endPosition;
	}

	public void setIsSync(String isSync) {
		this.isSync = isSync;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
