/*
 * Shows the subtitle settings screen built from its XML resource. It also watches the default
 * SharedPreferences and logs the key of each changed entry.
 */
package cn.galsalix.model;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.galsalix.R;

public class SubtitleSetting extends PreferenceActivity{

	private SharedPreferences mSharedPreferences = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.subtitlesetting);
		initialization();
	}
	
	/**
	 * 初始化类
	 */
	private void initialization(){
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// SharedPreferences holds change listeners only weakly, so the listener is kept in a field
		// to stop it from being garbage-collected.
		mSharedPreferences.registerOnSharedPreferenceChangeListener(sharedPreferencesChangeListener);
	}
	
	
	/* SharedPreferences变化事件监听器 */
	private SharedPreferences.OnSharedPreferenceChangeListener sharedPreferencesChangeListener =  new SharedPreferences.OnSharedPreferenceChangeListener() {
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			// Only logs the key; the new value is not read here.
			Log.i("#### SubtitleSetting - onSharedPreferenceChanged ####", "key = " + key);
			
		}
	};
}
