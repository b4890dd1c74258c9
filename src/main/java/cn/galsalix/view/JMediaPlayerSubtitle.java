/*
 * A layout of two subtitle lines, cn and en, each a TextView whose text, size, color and
 * visibility the methods set. Show, hide and toggle check a per-line busy flag, and hide uses GONE
 * so a hidden line frees its space. Visibility can be saved into two fields and later applied
 * again, and the constructor stores the initial visibility the same way.
 */
package cn.galsalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galsalix.R;

public class JMediaPlayerSubtitle extends LinearLayout {

	private Context mContext = null;
	private LayoutInflater mInflater = null;

	private TextView tvCn = null;
	private TextView tvEn = null;

	/**
	 * Snapshot of each line's visibility: filled at construction, updated by saveVisibility,
	 * applied back by loadVisibility.
	 */
	private int tvCnVisibility = 0;
	private int tvEnVisibility = 0;

	private boolean isCnBusying = false;
	private boolean isEnBusying = false;

	/* JMediaPlayerSubtitle布局ID */
	private final int LAYOUTID_CONTENTVIEW = R.layout.jmediaplayer_subtitle;

	public JMediaPlayerSubtitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setContentView(R.layout.jmediaplayer_subtitle);
		setupViews();
		initialization();
	}

	private void setContentView(int layoutId) {
		if (mInflater == null)
			mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(layoutId, null);
		addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	private void setupViews() {
		tvCn = (TextView) findViewById(R.id.tv_jmediaplayersubtitle_cn);
		tvEn = (TextView) findViewById(R.id.tv_jmediaplayersubtitle_en);
	}

	private void initialization() {
		tvEnVisibility = getEnVisibility();
		tvCnVisibility = getCnVisibility();
	}

	public void setCn(String cn) {
		tvCn.setText(cn);
	}

	public void setEn(String en) {
		tvEn.setText(en);
	}

	/**
	 * A null argument leaves that line's text unchanged, while clear blanks both lines.
	 */
	public void set(String cn, String en) {
		if (cn != null)
			tvCn.setText(cn);
		if (en != null)
			tvEn.setText(en);
	}

	public void clear() {
		tvCn.setText(null);
		tvEn.setText(null);
	}

	public int getCnVisibility() {
		return tvCn.getVisibility();
	}

	public int getEnVisibility() {
		return tvEn.getVisibility();
	}

	public TextView getCn() {
		return tvCn;
	}

	public TextView getEn() {
		return tvEn;
	}

	public void saveVisibility() {
		tvCnVisibility = tvCn.getVisibility();
		tvEnVisibility = tvEn.getVisibility();
	}

	public void loadVisibility() {
		tvCn.setVisibility(tvCnVisibility);
		tvEn.setVisibility(tvEnVisibility);
	}

	/**
	 * Returns true only when the line was not visible and not busy, that is, when this call made
	 * it visible.
	 */
	public boolean showCn() {
		boolean ret = false;
		if (tvCn.getVisibility() != View.VISIBLE && !isCnBusying()) {
			if (tvCn.getVisibility() != View.VISIBLE) {
				tvCn.setVisibility(View.VISIBLE);
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns true only when this call hid the line; a line already GONE, or busy, returns false.
	 */
	public boolean hideCn() {
		boolean ret = false;
		if (tvCn.getVisibility() != View.GONE && !isCnBusying()) {
			if (tvCn.getVisibility() != View.GONE) {
				tvCn.setVisibility(View.GONE);
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Any state other than VISIBLE (INVISIBLE or GONE) becomes VISIBLE, and VISIBLE becomes GONE;
	 * nothing changes while busy.
	 */
	public void changeCnVisibility() {
		if (!isCnBusying()) {
			if (tvCn.getVisibility() != View.VISIBLE) {
				if (tvCn.getVisibility() != View.VISIBLE) {
					tvCn.setVisibility(View.VISIBLE);
				}
			} else {
				if (tvCn.getVisibility() != View.GONE) {
					tvCn.setVisibility(View.GONE);
				}
			}
		}
	}

	public boolean showEn() {
		boolean ret = false;
		if (tvEn.getVisibility() != View.VISIBLE && !isEnBusying()) {
			if (tvEn.getVisibility() != View.VISIBLE) {
				tvEn.setVisibility(View.VISIBLE);
			}
			ret = true;
		}
		return ret;
	}

	public boolean hideEn() {
		boolean ret = false;
		if (tvEn.getVisibility() != View.GONE && !isEnBusying()) {
			if (tvEn.getVisibility() != View.GONE) {
				tvEn.setVisibility(View.GONE);
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Same toggle as changeCnVisibility, applied to the en line and its busy flag.
	 */
	public void changeEnVisibility() {
		if (!isEnBusying()) {
			if (tvEn.getVisibility() != View.VISIBLE) {
				if (tvEn.getVisibility() != View.VISIBLE) {
					tvEn.setVisibility(View.VISIBLE);
				}
			} else {
				if (tvEn.getVisibility() != View.GONE) {
					tvEn.setVisibility(View.GONE);
				}
			}
		}
	}

	public boolean isCnBusying() {
		return isCnBusying;
	}

	public boolean isEnBusying() {
		return isEnBusying;
	}

	public void setColor(int color) {
		tvCn.setTextColor(color);
		tvEn.setTextColor(color);
	}

	/**
	 * TextView.setTextSize with a plain number treats it as scaled pixels (sp); both lines get the
	 * same size and color.
	 */
	public void resetText(int textSize, int textColor) {
		tvEn.setTextSize(textSize);
		tvCn.setTextSize(textSize);
		tvEn.setTextColor(textColor);
		tvCn.setTextColor(textColor);
	}
}
