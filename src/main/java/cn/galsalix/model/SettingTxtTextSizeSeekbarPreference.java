/*
 * Follows the same int-preference flow as the colour picker, but its dialog holds a SeekBar and a
 * TextView, both found by id in its layout. Moving the bar updates value and the label right away.
 * The value is saved only when the dialog closes with an accepted positive result; any other close
 * reloads the saved int.
 */
package cn.galsalix.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.galsalix.R;

public class SettingTxtTextSizeSeekbarPreference extends DialogPreference{

	private SeekBar seekBar = null;
	private TextView tvValue = null;
	/**
	 * The working size, bounded by the SeekBar's range while it is being dragged.
	 */
	private int value = 0;
	
	
	public SettingTxtTextSizeSeekbarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.seekbarpreference_setting_txttextsize);
	}

	
	/**
	 * 设置值
	 * @param value
	 */
	public void setValue(int value) {
		Log.i("#### SettingTxtTextSizeSeekbarPreference - setValue ####", "value = " + value);
		this.value = value;
		
		// 判断是否允许
		boolean wasBlocking = shouldDisableDependents();
		
		// 保存更改后的值
		persistInt(value);
		
		// 允许则执行检测状态
		boolean isBlocking = shouldDisableDependents();
		if(isBlocking != wasBlocking){
			notifyDependencyChange(isBlocking);
		}
	}

	/**
	 * 取得值
	 * @return
	 */
	public int getValue() {
		Log.i("#### SettingTxtTextSizeSeekbarPreference - getValue ####", "value = " + value);
		return value;
	}

	/**
	 * 更新显示的数值
	 * @param num
	 */
	private void updateValue(int num) {
		// tvValue exists only after onBindDialogView runs. It is called only from the bar
		// listener, which is also set there.
		tvValue.setText(String.valueOf(num));
	}
	
	/**
	 * 设置dialog的view的事件监听器
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekbar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekbar) {
			
		}
		
		// 监听seekbar值
		@Override
		public void onProgressChanged(SeekBar seekbar, int progress,
				boolean fromUser) {
			// Only the field and the label change here. Nothing is saved until onDialogClosed.
			value = progress;
			updateValue(value);
		}
	};
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		// 取得DialogView中的控件
		tvValue = (TextView) view.findViewById(R.id.tv_setting_txttextsize);
		seekBar = (SeekBar) view.findViewById(R.id.sb_setting_txttextsize);
		// The listener is set before setProgress, so moving the bar to the stored value also goes
		// through onProgressChanged and updates the label.
		seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		seekBar.setProgress(value);
	}


	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		
		// 触发更改
		if (positiveResult && callChangeListener(value)) {
			// 设置新值
			setValue(value);
		} else {
			// Cancelling, or a change the listener rejects, discards the dragged value and goes
			// back to the saved one.
			value = getPersistedInt(value);
		}
	}
	
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default comes back as a string and is parsed in onSetInitialValue, so it must be
		// a plain decimal integer.
		return a.getString(index);
	}


	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		int temp = 0;
		// A missing default becomes 0. When restoring, the saved int wins, with value as the
		// fallback.
		temp = ((defaultValue != null)?Integer.parseInt(defaultValue.toString()):0);
		
		// 是被还原
		setValue(restoreValue ? getPersistedInt(value) : temp);
	}
}
