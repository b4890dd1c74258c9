/*
 * ViewFlipper subclass that adds no behaviour; the AttributeSet constructor lets layout XML
 * inflate it.
 */
package cn.galsalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * 布局文件中使用的容器切换控件
 */
public class JViewFlipper extends ViewFlipper {

	public JViewFlipper(Context context) {
		super(context);
	}

	public JViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
