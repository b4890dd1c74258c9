/*
 * Loads a subtitle file on a background thread into the inherited subtitleData list as
 * "start-end;text;text" strings. The parser is chosen by matching the path's suffix against the
 * srt, lrc and eiy string-array resources. initialization picks the format, and a loadX method
 * starts or stops the matching Thread subclass; those threads share the busy and running flags and
 * the one-time language flags with the outer instance. At end of input or on a read error each
 * parser posts COMPLETED to a Handler, which records the file name in the database and then calls
 * the listener, so the listener must be set before a load can finish.
 */
package cn.galsalix.model.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import cn.galsalix.R;
import cn.galsalix.model.Constants;
import cn.galsalix.sqlite.AppDatabaseApi;
import cn.galsalix.tool.EncodingDetect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Subtitle extends SubtitleBase {

	private Context mContext = null;

	/**
	 * Suffix lists read lazily by their getters, so they need mContext and are fetched from
	 * resources at most once per instance.
	 */
	private String[] arraySubtitleSrt = null;
	private String[] arraySubtitleLrc = null;
	private String[] arraySubtitleEiy = null;
	private String fileSubtitlePath = null;

	// 是否正在处理字幕的标记
	private boolean isSubtitleBusying = false;
	// 线程开启开关
	private volatile boolean isThreadRunning = false;
	/**
	 * A Java Thread can be started only once, so the loadX methods replace one of these with a new
	 * instance when it is null or TERMINATED.
	 */
	private SrtThread srtThread = null;
	private LrcThread lrcThread = null;
	private EiyThread eiyThread = null;

	/**
	 * Language1 gates detection on the first text line and Language2 on the second; once cleared
	 * they stay false for this instance, so a later load keeps the earlier result.
	 */
	private boolean isFirstInLanguage1 = true;
	private boolean isFirstInLanguage2 = true;

	// 字幕类型
	private int type = 0;
	public static final int SUBTITLE_SRT = 1;
	public static final int SUBTITLE_LRC = 2;
	public static final int SUBTITLE_EIY = 3;

	public interface OnCompletedListener {
		void onCompleted();
	}

	// 语言加载完成后触发监听器,通知播放控制器关闭进度对话窗口
	private OnCompletedListener mOnCompletedListener = null;

	// 字幕加载完成的消息
	public static final int COMPLETED = 1;
	// 处理字幕消息队列
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler is bound to the Looper of the thread that constructed this
			// object, so the database work and the listener call run there rather than on the
			// loader thread.
			switch (msg.what) {
			case COMPLETED:

				// 当媒体名称存入数据库
				String[] temp = fileSubtitlePath.split(File.separator);
				// 将字幕的名称组装成sql语句的子项
				String source = temp[temp.length - 1];
				// The last path segment is the key, so "/sdcard/sub/movie.srt" gives "movie.srt";
				// a row with an empty second value is added only when the lookup returns no rows.
				Cursor sourceCursor = AppDatabaseApi.getInstance(mContext)
						.getMediaSubtitle(source, null);
				int rowCount = sourceCursor.getCount();
				if (rowCount <= 0) {
					AppDatabaseApi.getInstance(mContext).addMediaSubtitle(
							source, "");
				}
				if (sourceCursor != null && (!sourceCursor.isClosed())) {
					sourceCursor.close();
				}
				// 关闭进度对话窗口
				mOnCompletedListener.onCompleted();
				break;
			}
		}
	};

	/**
	 * Reuses the inherited subtitleData list when it already exists, clearing it so entries from
	 * an earlier load are dropped; nothing is read until initialization is called.
	 */
	public Subtitle(Context context, String fileSubtitlePath) {
		super();
		this.mContext = context;
		this.fileSubtitlePath = fileSubtitlePath;
		
		if (subtitleData == null)
			subtitleData = new ArrayList<String>();
		else
			subtitleData.clear();
	}

	/**
	 * Suffixes are tested in srt, lrc, eiy order and the first match wins; a path matching none
	 * leaves type at 0, starts no thread and never sends COMPLETED, so the listener is not called.
	 */
	public void initialization() {
		if (checkEndingWith(fileSubtitlePath, getArraySubtitleSrt())) {
			type = SUBTITLE_SRT;
			loadSrt();// 加载srt字幕
		} else if (checkEndingWith(fileSubtitlePath, getArraySubtitleLrc())) {
			// 加载lrc字幕

			type = SUBTITLE_LRC;
			loadLrc();
		} else if (checkEndingWith(fileSubtitlePath, getArraySubtitleEiy())) {
			type = SUBTITLE_EIY;
			loadEiy();
		}
	}

	// 加载srt字幕
	private void loadSrt() {
		// All three loaders follow the same protocol: while a load is busy, the call only clears
		// isThreadRunning to ask the running thread to stop and starts nothing, so a fresh load
		// needs another initialization call after the busy flag drops.
		if (srtThread == null || srtThread.getState() == Thread.State.TERMINATED)
			srtThread = new SrtThread();
		if (isSubtitleBusying) {
			if (isThreadRunning == true)
				isThreadRunning = false;
		} else
			srtThread.start();
	}

	// 加载lrc字幕
	private void loadLrc() {
		if (lrcThread == null || lrcThread.getState() == Thread.State.TERMINATED)
			lrcThread = new LrcThread();
		if (isSubtitleBusying) {
			if (isThreadRunning == true)
				isThreadRunning = false;
		} else
			lrcThread.start();
	}

	// 加载eiy字幕
	private void loadEiy() {
		if (eiyThread == null || eiyThread.getState() == Thread.State.TERMINATED)
			eiyThread = new EiyThread();
		if (isSubtitleBusying) {
			if (isThreadRunning == true)
				isThreadRunning = false;
		} else
			eiyThread.start();
	}

	// 确定字幕类型
	private boolean checkEndingWith(String str, String[] tps) {
		// Case-sensitive suffix test that returns true on the first element of tps that str ends
		// with, and false for an empty array.
		boolean flag = false;
		for (String tp : tps) {
			if (str.endsWith(tp)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	public String[] getArraySubtitleSrt() {
		if (arraySubtitleSrt == null) {
			arraySubtitleSrt = mContext.getResources().getStringArray(
					R.array.subtitle_srt);
		}
		return arraySubtitleSrt;
	}

	public String[] getArraySubtitleLrc() {
		if (arraySubtitleLrc == null) {
			arraySubtitleLrc = mContext.getResources().getStringArray(
					R.array.subtitle_lrc);
		}
		return arraySubtitleLrc;
	}

	public String[] getArraySubtitleEiy() {
		if (arraySubtitleEiy == null) {
			arraySubtitleEiy = mContext.getResources().getStringArray(
					R.array.subtitle_eiy);
		}
		return arraySubtitleEiy;
	}

	// 获取字幕是否在加载,本属于播放器控制类,但因此类是线程,故写于此处
	public boolean isSubtitleBusying() {
		return isSubtitleBusying;
	}

	public void setSubtitleBusying(boolean isSubtitleBusying) {
		this.isSubtitleBusying = isSubtitleBusying;
	}

	public boolean isThreadRunning() {
		return isThreadRunning;
	}

	public void setThreadRunning(boolean isThreadRunning) {
		this.isThreadRunning = isThreadRunning;
	}

	// 设置监听器
	public void setOnCompletedListener(OnCompletedListener onCompletedListener) {
		this.mOnCompletedListener = onCompletedListener;
	}

	// 判断中文字符(利用unicode编码判断)
	private boolean isChinese(char c) {
		// The loaders pass single characters taken from a text line, so this decides the language
		// from one character at a time.
		boolean result = false;
		int code = (int) c;
		if (code >= 19968 && code <= 171941) {// 19968 即汉字起始编码 0x4e00
			result = true;
		}
		return result;
	}

	// 判断语言
	// 1 源为中文 目标为英文
	// 2 源为英文 目标为中文
	private int checkWordForLanguage(String temp) {
		// Returns 1 as soon as any character is Chinese, 2 for a non-empty string with none, and 0
		// for an empty string; for "ab中" the loop sees 'a' and 'b' (2), then '中' and returns 1.
		int flag = 0;
		for (int i = 0; i < temp.length(); i++) {
			char ch = temp.charAt(i);
			if (isChinese(ch)) {
				flag = 1;
				break;
			} else
				flag = 2;
		}
		return flag;
	}

	/**
	 * Reads the file as UTF-8, encodes the text with the "Unicode" charset, XORs every byte with
	 * Constants.XOR_KEY and decodes with the same charset; a missing file is treated as empty
	 * text, and null comes back only if the charset is unsupported.
	 */
	public String decryptFile(String inFilePath) {
		StringBuffer inSB = new StringBuffer();
		String inLine = null;

		String temp = null;
		// 首先进行读取文件
		// 进行加解密运算
		BufferedReader inReader = null;
		try {
			inReader = new BufferedReader(new InputStreamReader(
					new FileInputStream(inFilePath), "utf-8"));

			while ((inLine = inReader.readLine()) != null) {
				// readLine strips the terminators and nothing is appended between lines, so any
				// line breaks in the result come out of the byte transform itself.
				inSB.append(inLine);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inReader != null) {
				try {
					inReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			byte[] bytes;
			// Below API 27 each adjacent byte pair is swapped before the XOR; the XOR and the
			// decode that follow are the same on all levels.
			if (Build.VERSION.SDK_INT >= 27) {
				bytes = inSB.toString().getBytes("Unicode");
			} else {
				byte[] b = inSB.toString().getBytes("Unicode");
				bytes = turn0123to1032(b);
			}
			for (int i = 0, len = bytes.length; i < len; i++) {
				bytes[i] = (byte) (bytes[i] ^ Constants.XOR_KEY);// 108对应字节是l
			}

			// 将bytes通过Unicode字符串编码保存
			temp = new String((bytes), "Unicode");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * 调整字节的数组,交换每两个相邻字节的位置
	 */
	private byte[] turn0123to1032(byte[] bytes) {
		// Swaps each adjacent byte pair into a new array and keeps a trailing odd byte in place:
		// {a,b,c,d,e} becomes {b,a,d,c,e}, the first loop filling even slots from their right
		// neighbour and the second filling odd slots from their left.
		byte[] result = null;
		int num = bytes.length;
		result = new byte[num];
		for (int i = 0; i < result.length; i += 2) {
			if (i + 1 < result.length) {
				result[i] = bytes[i + 1];
			} else {
				result[i] = bytes[i];
			}
		}
		for (int i = 1; i < result.length; i += 2) {
			if (i - 1 >= 0) {
				result[i] = bytes[i - 1];
			} else {
				result[i] = bytes[i];
			}
		}
		return result;
	}

	/**
	 * The whole eiy file is run through the same byte transform as decryptFile, then the decoded
	 * text is split on newlines and walked with the srt state machine.
	 */
	class EiyThread extends Thread {
		int index = 3;

		final String REGEX = "\\d\\d:\\d+:\\d\\d,\\d\\d\\d --> \\d\\d:\\d+:\\d\\d,\\d\\d\\d";
		@Override
		public void run() {
			isSubtitleBusying = true;
			isThreadRunning = true;
			// index is the state: 0 just after a timestamp line, 1 awaiting the first text line, 2
			// awaiting the second, 3 ignoring lines such as sequence numbers; starting at 3 skips
			// anything before the first timestamp.
			index = 3;
			String line = null;
			FileReader inFile = null;
			BufferedReader inBuffer = null;

			String inLine = new String();
			StringBuffer inSB = new StringBuffer();
			String temp = new String();
			StringBuffer subtitleSB = new StringBuffer();
			// 进行加解密运算
			try {
				// FileReader uses the platform default charset, not the explicit UTF-8 that
				// decryptFile uses.
				inFile = new FileReader(fileSubtitlePath);
				inBuffer = new BufferedReader(inFile);

				// A stop request or interrupt here leaves isThreadRunning false, so the parse loop
				// below is skipped and no COMPLETED is sent.
				while (!Thread.currentThread().isInterrupted()
						&& isThreadRunning == true
						&& (inLine = inBuffer.readLine()) != null) {
					inSB.append(inLine);
				}

				try {
					byte[] bytes;
					if (Build.VERSION.SDK_INT >= 27) {
						bytes = inSB.toString().getBytes("Unicode");
					} else {
						byte[] b = inSB.toString().getBytes("Unicode");
						bytes = turn0123to1032(b);
					}
					for (int i = 0, len = bytes.length; i < len; i++) {
						bytes[i] = (byte) (bytes[i] ^ Constants.XOR_KEY);// 108对应字节是l
					}
					// 将bytes通过Unicode字符串编码保存
					temp = new String((bytes), "Unicode");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				String[] subtitles = temp.split("\n");

				int len = subtitles.length;
				int j = 0;
				// j walks the decoded lines; once it passes the last one, the running flag is
				// cleared and COMPLETED sent, which ends the loop.
				while (!Thread.currentThread().isInterrupted()
						&& isThreadRunning == true) {

					if (j < len) {
						line = subtitles[j].trim();
						// 对读取的行进行匹配
						Pattern p = Pattern.compile(REGEX);
						Matcher m = p.matcher(line);
						if (m.find()) {

							// 匹配成功,进行下一步操作

							String[] tmpSTE = line.split("-->");
							// "00:01:02,500 --> 00:01:05,000" becomes "00:01:02,500-00:01:05,000",
							// and the same timestamp line then falls into case 0 below in this
							// iteration.
							subtitleSB = new StringBuffer((tmpSTE[0].trim())
									+ "-" + tmpSTE[1].trim());
							index = 0;

						}
						switch (index) {
						case 0:// 存入开始时间和结束时间
							// 判断是否得到正确开始时间(因为是分段存取,有可能存入字幕开始的时间不全,下个循环再继续存) ,
							// 判断依据是第一个字是否是数字0-9
							if (subtitleData.size() == 0) {
								// Only for the first entry, a leading non-digit such as a
								// byte-order mark is removed so the entry starts with the hour
								// digits.
								char c = subtitleSB.charAt(0);
								if (!(c >= 48 && c <= 57))// 判断字符是否是数字
								{
									subtitleSB.deleteCharAt(0);
								}
							}
							index = 1;
							break;
						case 1:// 存入第一行字幕,并且判断源字幕是英文还是中文

							// 判断是否是首次进行获取主要字幕的语言(只需判断第一个字)
							if (isFirstInLanguage1) {
								if (line != null && !line.equals("")) {
									// Checks the first character, and if that is not Chinese and
									// the line exceeds four characters, the one at index 3;
									// Chinese sets Cn to 1 and En to 2, anything else the reverse,
									// and an empty line skips detection but still clears the flag.
									int lang = checkWordForLanguage(line
											.substring(0, 1));
									if (lang != 1 && line.length() > 4) {
										lang = checkWordForLanguage(line
												.substring(3, 4));
									}
									switch (lang) {
									case 1:
										mLanguageCnIndex = 1;
										mLanguageEnIndex = 2;
										break;
									case 2:
										mLanguageEnIndex = 1;
										mLanguageCnIndex = 2;
										break;
									default:
										break;
									}
								}
								isFirstInLanguage1 = false;
							}
							subtitleSB.append(";");
							subtitleSB.append(line);
							index = 2;
							break;
						case 2:// 存入目标字幕
							subtitleSB.append(";");
							subtitleSB.append(line);
							// An entry is stored only after its second text line; a cue with one
							// text line takes whatever line follows, so a blank separator gives
							// "start-end;text;".
							subtitleData.add(subtitleSB.toString());

							index = 3;
							break;
						case 3:
							break;
						}
					} else {
						// Reaching the end of input reports COMPLETED, and so does a read error
						// below. A stop request or an interrupt ends the thread without sending it.
						isThreadRunning = false;
						handler.sendEmptyMessage(COMPLETED);
					}
					j++;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(COMPLETED);// 读取失败也关闭进度对话窗口
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(COMPLETED);// 读取失败也关闭进度对话窗口
			} finally {
				try {
					if (inBuffer != null) {
						inBuffer.close();
					}
					if (inFile != null) {
						inFile.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			isSubtitleBusying = false;
		}
	}

	/**
	 * Each "[mm:ss.xx]text" line becomes one entry at once, and its time is also written as the
	 * end time of the previous entry.
	 */
	class LrcThread extends Thread {
		int index = 3;
		final String REGEX = "\\[\\d+:\\d+\\.\\d+\\]";

		@Override
		public void run() {
			isSubtitleBusying = true;
			isThreadRunning = true;
			index = 3;

			String encode = null;
			InputStreamReader inFile = null;
			BufferedReader inBuffer = null;

			String inLine = new String();
			StringBuffer subtitleSB = new StringBuffer();

			try {
				// The charset is chosen per file by EncodingDetect, unlike the eiy path.
				encode = EncodingDetect.getJavaEncode(fileSubtitlePath);
				inFile = new InputStreamReader(new FileInputStream(
						fileSubtitlePath), encode);
				inBuffer = new BufferedReader(inFile);

				while (!Thread.currentThread().isInterrupted()
						&& isThreadRunning == true) {
					inLine = inBuffer.readLine();
					if (inLine != null) {
						// A timestamp-only line such as "[01:02.50]" splits into one piece because
						// split drops trailing empty strings, so it neither starts an entry nor
						// closes the previous one.
						if (inLine.split("\\]").length > 1) {
							// 对读取的行进行匹配
							Pattern p = Pattern.compile(REGEX);
							Matcher m = p.matcher(inLine);
							if (m.find()) {
								// 匹配成功,进行下一步操作
								String subtitleTimeTemp = m.group().trim();
								inLine = inLine.split("\\]")[1];
								subtitleTimeTemp = subtitleTimeTemp.replaceAll(
										"\\.", ","); // 时间中的小数点换为逗号
								// "[01:02.50]" becomes "01:02,50" after the comma swap and bracket
								// trim, then "00:01:02,500" with the hour prefix and appended
								// zero, which matches the srt time layout when the fraction has
								// two digits.
								subtitleTimeTemp = "00:"
										+ subtitleTimeTemp.substring(1,
												subtitleTimeTemp.length() - 1)
										+ "0"; // 去掉前后括号,
								subtitleSB = new StringBuffer(subtitleTimeTemp
										+ "-");
								// 以本行开始时间作为上一条字幕的结束时间
								if (subtitleData.size() > 0) {
									// The previous entry's part before ";" ends with "-", so
									// "00:00:58,000-;hi" becomes "00:00:58,000-00:01:02,500;hi";
									// the last entry keeps an empty end time.
									String temp = subtitleData
											.get(subtitleData.size() - 1);
									int index0 = temp.indexOf(";");
									String str = temp.substring(0, index0);
									subtitleData.set(
											subtitleData.size() - 1,
											temp.replaceFirst(str, str
													+ subtitleTimeTemp));
								}
								index = 0;
							}

							// With no breaks, a matched line runs from case 0 to case 3 in one
							// pass, adding its entry and leaving index at 3, so unmatched lines
							// are ignored.
							switch (index) {
							case 0:
								index = 1;
							case 1:// 存入字幕,并且判断源字幕是英文还是中文
								// 判断是否是第一次进行获取主要字幕的语言(只需判断第一个字)
								if (isFirstInLanguage1) {
									if (inLine != null && !inLine.equals("")) {

										int lang = checkWordForLanguage(inLine
												.substring(0, 1));
										// Only one index is set: Chinese sets Cn to 1, anything
										// else En to 1, and the other keeps the value SubtitleBase
										// holds.
										switch (lang) {
										case 1:
											mLanguageCnIndex = 1;
											break;
										case 2:
											mLanguageEnIndex = 1;
											break;
										default:
											break;
										}
									}
									isFirstInLanguage1 = false;
								}
								subtitleSB.append(";");
								subtitleSB.append(inLine);
								index = 2;
							case 2:
								// The second flag is cleared without any detection for this
								// format.
								if (isFirstInLanguage2) {
									isFirstInLanguage2 = false;
								}
								subtitleData.add(subtitleSB.toString());
								index = 3;
							case 3:
								break;
							}
						}
					} else {
						// As with eiy, end of input or a read error sends COMPLETED.
						isThreadRunning = false;
						handler.sendEmptyMessage(COMPLETED);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(COMPLETED);// 读取失败也关闭进度对话窗口
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(COMPLETED);// 读取失败也关闭进度对话窗口
			} finally {
				try {
					if (inBuffer != null) {
						inBuffer.close();
					}
					if (inFile != null) {
						inFile.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			isSubtitleBusying = false;
		}
	}

	/**
	 * Streams lines in the detected charset through the same state machine as eiy, and also checks
	 * the second text line's language.
	 */
	class SrtThread extends Thread {
		int index = 3;
		final String REGEX = "\\d\\d:\\d+:\\d\\d,\\d\\d\\d --> \\d\\d:\\d+:\\d\\d,\\d\\d\\d";

		@Override
		public void run() {
			isSubtitleBusying = true;
			isThreadRunning = true;
			index = 3;

			String encode = null;
			InputStreamReader inFile = null;
			BufferedReader inBuffer = null;

			String inLine = new String();
			StringBuffer subtitleSB = new StringBuffer();

			try {
				encode = EncodingDetect.getJavaEncode(fileSubtitlePath);
				inFile = new InputStreamReader(new FileInputStream(
						fileSubtitlePath), encode);
				inBuffer = new BufferedReader(inFile);

				while (!Thread.currentThread().isInterrupted()
						&& isThreadRunning == true) {
					inLine = inBuffer.readLine();
					if (inLine != null) {

						// 对读取的行进行匹配
						Pattern p = Pattern.compile(REGEX);
						Matcher m = p.matcher(inLine);
						if (m.find()) {
							// 匹配成功,进行下一步操作
							String[] tmpSTE = inLine.split("-->");
							subtitleSB = new StringBuffer((tmpSTE[0].trim())
									+ "-" + tmpSTE[1].trim());
							index = 0;
						}
						switch (index) {
						case 0:// 存入开始时间和结束时间
								// 判断是否得到正确开始时间(因为是分段存取,有可能存入字幕开始的时间不全,下个循环再继续存) ,
								// 判断依据是第一个字是否是数字0-9
							if (subtitleData.size() == 0) {
								char c = subtitleSB.charAt(0);
								if (!(c >= 48 && c <= 57))// 判断字符是否是数字
								{
									subtitleSB.deleteCharAt(0);
								}
							}
							index = 1;
							break;
						case 1:// 存入第一行字幕,并且判断源字幕是英文还是中文
							// 判断是否是首次进行获取主要字幕的语言(只需判断第一个字)
							if (isFirstInLanguage1) {
								if (inLine != null && !inLine.equals("")) {

									int lang = checkWordForLanguage(inLine
											.substring(0, 1));
									// The fallback check uses the character at index 4 when the
									// line exceeds five characters.
									if (lang != 1 && inLine.length() > 5) {
										lang = checkWordForLanguage(inLine
												.substring(4, 5));
									}
									switch (lang) {
									case 1:
										mLanguageCnIndex = 1;
										mLanguageEnIndex = 2;
										break;
									case 2:
										mLanguageEnIndex = 1;
										mLanguageCnIndex = 2;
										break;
									default:
										break;
									}
								}
								isFirstInLanguage1 = false;

							}
							subtitleSB.append(";");
							subtitleSB.append(inLine);
							index = 2;
							break;
						case 2:// 存入目标字幕
							// 判断是否是第一次进行获取目标字幕的语言(只需判断第一个字)
							if (isFirstInLanguage2) {
								if (inLine != null && !inLine.equals("")) {

									int lang = checkWordForLanguage(inLine
											.substring(0, 1));
									switch (lang) {
									case 1:
										mLanguageCnIndex = 2;
										mLanguageEnIndex = 1;
										break;
									case 2:
										mLanguageEnIndex = 2;
										mLanguageCnIndex = 1;
										break;
									default:
										break;
									}
								}
								isFirstInLanguage2 = false;
							}
							subtitleSB.append(";");
							subtitleSB.append(inLine);
							subtitleData.add(subtitleSB.toString());
							index = 3;
							break;
						case 3:
							break;
						}
					} else {
						// End of input sends COMPLETED, as does a failed read; a stopped read ends
						// silently.
						isThreadRunning = false;
						handler.sendEmptyMessage(COMPLETED);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// COMPLETED is sent on a read failure too, so the listener still runs and the
				// database row is still checked.
				handler.sendEmptyMessage(COMPLETED);// 读取失败也关闭进度对话窗口
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(COMPLETED);// 读取失败也关闭进度对话窗口
			} finally {
				try {
					if (inBuffer != null) {
						inBuffer.close();
					}
					if (inFile != null) {
						inFile.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Cleared only after the streams are closed; until then every loadX call just stops
			// this thread instead of starting a new one.
			isSubtitleBusying = false;
		}

	}

	public String getFileSubtitlePath() {
		return fileSubtitlePath;
	}

	/**
	 * Changing the path does not reset type or subtitleData; it applies at the next
	 * initialization, and the COMPLETED handler reads whatever path is current when it runs.
	 */
	public void setFileSubtitlePath(String fileSubtitlePath) {
		this.fileSubtitlePath = fileSubtitlePath;
	}
}
