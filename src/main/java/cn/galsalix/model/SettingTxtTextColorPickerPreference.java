/*
 * A dialog preference that stores one int colour. When the dialog opens, a ColorPickerView seeded
 * with the current value is added to the dialog's layout, and each pick updates value through the
 * listener. If the dialog closes with a positive result and the change listener accepts it, the
 * colour is saved. Any other close reloads the saved int and drops the picks.
 */
package cn.galsalix.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.galsalix.R;

public class SettingTxtTextColorPickerPreference extends DialogPreference{
	
	private Context mContext = null;
	private ColorPickerView mColorPickerView = null;
	/**
	 * The working colour. While the dialog is open it can differ from the saved one.
	 */
	private int value = 0;
	
	public SettingTxtTextColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setDialogLayoutResource(R.layout.colorpickpreference_setting_txttextcolor);
	}
	
	/**
	 * 设置颜色值
	 * @param value
	 */
	public void setValue(int value) {
		Log.i("#### SettingTxtTextColorPickerPreference - setValue ####", "value - " + value);
		this.value = value;

		// 判断是否允许
		boolean wasBlocking = shouldDisableDependents();
		
		// 保存更改后的值
		persistInt(value);
		
		// 允许则执行检测状态
		boolean isBlocking = shouldDisableDependents();
		// Dependent preferences are told only when saving the value flips whether they should be
		// disabled.
		if(isBlocking != wasBlocking){
			notifyDependencyChange(isBlocking);
		}
	}
	
	
	/**
	 * 返回颜色值
	 * @return
	 */
	public int getValue() {
		Log.i("#### SettingTxtTextColorPickerPreference - getValue ####", "value = " + value);
		return value;
	}
	/*
	 * 给DialogView设置事件监听器
	 */
	private OnColorChangedListener colorPickerViewColorChangedListener = new OnColorChangedListener() {
		
		@Override
		public void colorChanged(int color) {
			value = color;
		}
	};
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		// A new picker is made on every bind. The dialog layout's root must be a LinearLayout,
		// because the view is cast to one before the picker is added.
		mColorPickerView = new ColorPickerView(mContext, colorPickerViewColorChangedListener, value);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		((LinearLayout)view).addView(mColorPickerView, lp);
	}	
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		
		// 触发事件要事先返回true
		if (positiveResult && callChangeListener(value)) {
			// 设置新的颜色值
			setValue(value);
		} else {
			// getPersistedInt falls back to the current value when nothing has been saved yet.
			value = getPersistedInt(value);
		}
	}
	
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The default is read as a string and parsed with Integer.parseInt, so the XML default
		// must be a decimal integer such as "-1"; a value like "#FFFFFF" throws
		// NumberFormatException.
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		int temp = 0;
		// When restoring, the saved int is used, with value (0 before any set) as the fallback.
		// Otherwise the parsed default is used, or 0 if there is none.
		temp = ((defaultValue != null)?Integer.parseInt(defaultValue.toString()):0);
		
		// 是被还原
		setValue(restoreValue ? getPersistedInt(value) : temp);
	}

	
	
	/**
	 * 颜色变化接口
	 */
	public interface OnColorChangedListener {
		public void colorChanged(int color);
	}
}
