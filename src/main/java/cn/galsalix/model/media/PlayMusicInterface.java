/*
 * Plays audio from a path or URL through one MediaPlayer shared by all instances and by the static
 * PlayMusic. PlayMusic resets the player, sets the source, prepares synchronously and starts
 * playback, then returns a trace of the steps it reached.
 */
package cn.galsalix.model.media;

import android.content.Context;
import android.media.MediaPlayer;

public class PlayMusicInterface {
	private Context context = null; 
	/**
	 * Static, so all instances share one player, which the first one creates.
	 */
	private static MediaPlayer mediaPlayer = null; 
	
	public PlayMusicInterface(Context context) {
		this.context = context; 
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		
	}
	
	public void StopMusic() {
		if (this.mediaPlayer.isPlaying()) { 
			this.mediaPlayer.stop(); 
		}
	}
	
	// 返回值记录执行到的步骤
	public static String PlayMusic(String url) {
		// Each step reached appends a digit. A success with a new player gives "014567", with an
		// existing idle player "04567", and a failed prepare gives "045|" followed by the
		// exception message.
		String result = "";
		
		result += "0";
		if(mediaPlayer == null){      
			mediaPlayer = new MediaPlayer();    
			result += "1";
		}
		//判断是否有音乐正在播放     
		if(mediaPlayer.isPlaying()){      
			mediaPlayer.reset();    
			result += "2";
		}
		try{       
			if(mediaPlayer == null){         
				result += "3";
			}
			mediaPlayer.reset();    
			result += "4";
			mediaPlayer.setDataSource(url);
			result += "5";
			mediaPlayer.prepare();    // 准备
			result += "6";
			mediaPlayer.start();      // 播放
			result += "7";
		}catch(Exception e){         
			result += "|" + e.getMessage();
		}  
		return result;
	} 
}
