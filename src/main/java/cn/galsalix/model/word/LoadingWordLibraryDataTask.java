/*
 * The work is split across the AsyncTask callbacks, which share source, tempFile, flags and times.
 * onPreExecute reads the list of loaded sources, doInBackground writes the temp file and publishes
 * pairs, and onProgressUpdate stores them on the UI thread. onPostExecute and onCancelled both
 * delete the temp file, close a transaction left open by a partial batch, and report through the
 * listener. Only a positive count records the source in shared preferences.
 */
package cn.galsalix.model.word;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import cn.galsalix.model.Constants;
import cn.galsalix.sqlite.AppDatabaseApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Decodes one word library file into temp XML, parses English/Chinese pairs, and inserts them on
 * the UI thread in batches. The result is the number of pairs read.
 */
public class LoadingWordLibraryDataTask extends AsyncTask<File, String, Integer> {
	public static final String ENCODING = "UTF-8";
	
	public static final String NODENAME_ENGLISH = "English";
	public static final String NODENAME_CHINESE = "Chinese";
	
	private Context mContext = null;
	
	/**
	 * The input's name up to its first dot, so "words.dat" gives "words"; every inserted row
	 * carries it, and onCancelled deletes rows by it.
	 */
	private String source = null;
	
	private SharedPreferences mSharedPreferences = null;
	/**
	 * A comma-terminated list of loaded sources, such as "a,b,", read in onPreExecute; it is empty
	 * when nothing has been saved yet.
	 */
	private String flags = null;
	private String tempFile = null;

	private OnLoadingWordLibraryDataListener onLoadingWordLibraryDataListener = null;
	
	private int ret = 0;
	
	public LoadingWordLibraryDataTask (Context context, OnLoadingWordLibraryDataListener onLoadingWordLibraryDataListener){
		mContext = context;
		this.onLoadingWordLibraryDataListener = onLoadingWordLibraryDataListener;
	}
	
	@Override
	protected void onPreExecute() {
		//已经加载的数据源
		flags = getWordLibraryFlag();
	}

	@Override
	protected Integer doInBackground(File... params) {		
			File file = params[0];
			source = file.getName().split("\\.")[0];
			
			tempFile = file.getParent() + File.separator + "temp.dat";
			
			BufferedReader br = null;
			FileReader fr = null;
					
			FileWriter fwTestLog = null;
			boolean TestLog = false;
			FileWriter newWriter = null;
			StringBuffer sb = null;
			ArrayList<byte[]> array = null;
			byte[] b = null;
			try {
				fr = new FileReader(file.getAbsoluteFile());
				br = new BufferedReader(fr);
			
				sb = new StringBuffer();
					
				array = new ArrayList<byte[]>();
				
				String temp = new String();
				// Reading stops at end of file or when the thread is interrupted; each line is
				// re-encoded with the "Unicode" charset, and below SDK 27 every adjacent byte pair
				// is swapped before the line is stored.
				while(!Thread.currentThread().isInterrupted()){
					temp = br.readLine();
					if(temp != null){
						sb.append(temp);
						
						if(Build.VERSION.SDK_INT >= 27){
							b = sb.toString().getBytes("Unicode");
						}else{
							b = turn0123to1032(sb.toString().getBytes("Unicode"));
						}
						
						array.add(b);
						
						//清空
						sb.setLength(0);
						b = null;
					}else{
						break;
					}
				}
	
				newWriter = new FileWriter(tempFile);
				// Lines are decoded one by one and written back with no separators, because
				// readLine dropped the line breaks.
				for(int i = 0; i < array.size(); i++){
					// 逐字节异或还原数据
					byte[] myByte = new byte[array.get(i).length];
					for(int q = 0; q < array.get(i).length; q++){
						myByte[q] = (byte) (array.get(i)[q] ^ Constants.XOR_KEY);
					}
					
					String content = new String(myByte, "Unicode");
					// If the first decoded line does not start with '<', its first character is
					// dropped so that the file begins with markup.
					if(i == 0){
						// 去掉首行开头的多余字符
						char p = content.charAt(0);
						if(p != '<'){
							content = content.substring(1);
						}
					}
					newWriter.write(content);
				}
													
				}catch (UnsupportedEncodingException e ) {
					e.printStackTrace();
				}catch (RuntimeException e) {
					Log.i("#### RuntimeException ####", e.getMessage());
					e.printStackTrace();
				}catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally{
					// The writer must be closed here, which flushes the temp file, before the
					// parser below opens it; parsing runs even if decoding failed.
					try {
						if(br != null){
							br.close();
						}
						if(fr != null){
							fr.close();
						}
						if(newWriter != null){
							newWriter.close();
						}
						if(TestLog){
							fwTestLog.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}			
				//解析数据
				String english = null;
				String chinese = null;
				boolean senseTag;
				
				XmlPullParserFactory factory = null;
				XmlPullParser parser = null;
				
				try {
					factory = XmlPullParserFactory.newInstance();
					parser = factory.newPullParser();
					try {
						parser.setInput(new FileInputStream(tempFile), ENCODING);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					int type = parser.getEventType();
					String nodeName = null;
					senseTag = false;
					// senseTag pairs the tags: an English tag is read only when no pair is open,
					// and a Chinese tag only while one is open. Each Chinese tag adds one to ret
					// and publishes the current two values.
					while (type != XmlPullParser.END_DOCUMENT) {
						nodeName = parser.getName();
						switch (type) {
						case XmlPullParser.START_TAG:
							if(nodeName.equals(NODENAME_ENGLISH)){
								if(!senseTag){
									english = parser.nextText();
								}
								senseTag = true;
							}else if(nodeName.equals(NODENAME_CHINESE)){
								if(senseTag){
									chinese = parser.nextText();
								}
								senseTag = false;
								ret++;
								publishProgress(english, chinese);
							}
							break;
						case XmlPullParser.TEXT:
							break;
						case XmlPullParser.END_TAG:
							break;
						default:
							break;
						}
						type = parser.next();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				
				return ret;
	}
	
	// 交换每对相邻字节的顺序
	private byte[] turn0123to1032(byte[] b){
		// Bytes come out swapped in pairs, so [a,b,c,d] gives [b,a,d,c]; with an odd length the
		// last byte stays put, so [a,b,c] gives [b,a,c].
		int len = b.length;
		byte[] temp = new byte[len];
		for(int i = 0; i < len; i+=2){
			if(i + 1 < len){
				temp[i] = b[i+1];
			}else{
				temp[i] = b[i];
			}
		}
		for(int i = 1; i < len; i+=2){
			if(i - 1 >= 0){
				temp[i] = b[i-1];
			}else{
				temp[i] = b[i];
			}
		}
		return temp;
	}
	
	private String getWordLibraryFlag(){
		// The preferences object is fetched once and shared with saveWordLibraryFlag; a missing
		// key reads as an empty list.
		if(mSharedPreferences == null){
			mSharedPreferences = mContext.getSharedPreferences("GalsaLix", Context.MODE_PRIVATE);
		}
		return mSharedPreferences.getString("WordLibraryFlag", "");
	}
	
	private void saveWordLibraryFlag(String flag){
		if(mSharedPreferences == null){
			mSharedPreferences = mContext.getSharedPreferences("GalsaLix", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("WordLibraryFlag", flag);
		editor.commit(); 
	}
	
	public int times = 0;
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// Inserts are grouped: the first pair after a reset begins a transaction and the 500th
		// finishes it, so 1200 pairs give batches of 500, 500 and 200, the last closed in
		// onPostExecute.
		if(times == 0){AppDatabaseApi.getInstance(mContext).beginTransaction();Log.i("#### onProgressUpdate ####", "beginTransaction");}
		times++;
		// Null values become empty strings; all other columns get fixed "0" or empty values.
		AppDatabaseApi.getInstance(mContext).addWordLibrary(source, 
															values[0] == null ? "" : values[0], 
															values[1] == null ? "" : values[1],
															"0",
															"",
															"",
															"0",
															"0",
															"0",
															"",
															"",
															"",
															"0",
															"0",
															"");
		if(times >= 500){
			times = 0;
			Log.i("#### onProgressUpdate ####", "finishTransaction");
			AppDatabaseApi.getInstance(mContext).finishTransaction();
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		Log.i(getClass().toString(), "onPostExecute");
		super.onPostExecute(result);
		
		if(tempFile != null){
			File f = new File(tempFile);
			if(f.exists()){
				f.delete();
			}
		}
		
		if(times > 0){Log.i("#### doInBackground ####", "onPostExecute - finishTransaction2");AppDatabaseApi.getInstance(mContext).finishTransaction();}
		
		// A count of zero or less is reported as -1 and leaves the saved list unchanged.
		if(result == null || result <= 0){
			onLoadingWordLibraryDataListener.onComplete(-1);
		}else{
			// A source is appended only if its name is not already in the list, matched whole.
			if(("," + flags).indexOf("," + source + ",") == -1){
				// With flags "a,b," the search runs on ",a,b,": "b" is found and skipped, while
				// "c" is appended, saving "a,b,c,".
				flags += source + ",";
				saveWordLibraryFlag(flags);
			}
			onLoadingWordLibraryDataListener.onComplete(result);
		}
	}
	
	@Override
	protected void onCancelled() {
		Log.i(getClass().toString(), "onCancelled");
		super.onCancelled();
		if(tempFile != null){
			File f = new File(tempFile);
			if(f.exists()){
				f.delete();
			}
		}
		// Rows already inserted for this source are deleted by the "Source" column before any open
		// transaction is finished and -1 is reported.
		AppDatabaseApi.getInstance(mContext).delWordLibrary("Source", source);
		if(times > 0){Log.i("#### doInBackground ####", "onCancelled - finishTransaction");AppDatabaseApi.getInstance(mContext).finishTransaction();}
		onLoadingWordLibraryDataListener.onComplete(-1);
	}
	
	/**
	 * Receives the pair count on success, or -1 when nothing was read or the task was cancelled.
	 */
	public interface OnLoadingWordLibraryDataListener {
		public void onComplete(int result);
	}
}
