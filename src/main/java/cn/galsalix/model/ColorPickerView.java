/*
 * Row of eight colour squares whose selected colour is reported to a listener on each finger lift.
 * The square size comes from screen density, and measuring, drawing and touch all use it.
 */
package cn.galsalix.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import cn.galsalix.model.SettingTxtTextColorPickerPreference.OnColorChangedListener;

/**
 * 颜色选择控件：一排色块，点击一块即选中该颜色
 */
public class ColorPickerView extends View {
	/**
	 * Only these colours can be picked; an initial colour outside the list is kept but no square
	 * shows the border.
	 */
	private static final int[] COLORS = { Color.WHITE, Color.YELLOW, Color.RED, Color.GREEN,
			Color.CYAN, Color.BLUE, Color.MAGENTA, Color.BLACK };

	private OnColorChangedListener onColorChangedListener = null;
	private int color = 0;
	private int size = 0; // 色块边长
	private Paint paint = new Paint();

	public ColorPickerView(Context context, OnColorChangedListener onColorChangedListener, int color) {
		super(context);
		this.onColorChangedListener = onColorChangedListener;
		this.color = color;
		// 36 density-independent pixels; at density 2 each square is 72 px.
		size = (int) (36 * context.getResources().getDisplayMetrics().density);
	}

	public int getColor() {
		return color;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, so the view is always eight squares wide and one square
		// high.
		setMeasuredDimension(size * COLORS.length, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < COLORS.length; i++) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(COLORS[i]);
			canvas.drawRect(i * size, 0, (i + 1) * size, size, paint);
			// 选中的色块加灰色边框
			if (COLORS[i] == color) {
				// The border width is an eighth of the square, drawn over the filled square in the
				// same rectangle.
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(size / 8);
				paint.setColor(Color.GRAY);
				canvas.drawRect(i * size, 0, (i + 1) * size, size, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The x position divided by the square size gives the index, clamped to the range
			// 0..7. At 72 px squares, x = 150 gives index 2, the third colour.
			int i = Math.max(0, Math.min(COLORS.length - 1, (int) (event.getX() / size)));
			color = COLORS[i];
			onColorChangedListener.colorChanged(color);
			invalidate();
		}
		// Consuming every event, including DOWN, is what makes the view receive the later UP.
		return true;
	}
}
