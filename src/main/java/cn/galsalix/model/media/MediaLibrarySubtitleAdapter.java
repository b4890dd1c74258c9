/*
 * Shows one subtitle file as rows. Each row is a ';'-separated line whose Chinese and English
 * columns are picked by the Subtitle's language indexes. refresh loads the file's marked-line list
 * from the database by file name, refreshMarkLineInfo saves a new one, and refreshData filters the
 * rows to all, marked or unmarked ones. Play and down clicks pass the row position to listeners,
 * which must be set before rows are bound; a play click also highlights its row in red.
 */
package cn.galsalix.model.media;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galsalix.R;
import cn.galsalix.sqlite.AppDatabaseApi;
import cn.galsalix.sqlite.MediaSubtitleTable;

import java.io.File;

public class MediaLibrarySubtitleAdapter extends BaseAdapter {
	public final static int ALL = 0;
	public final static int MARK = 1;
	public final static int UNMARK = 2;
	
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	public Subtitle datas = null;
	/**
	 * -1 means no row is highlighted. It is set by play clicks and reset to -1 on every refresh.
	 */
	private int clickPosition = -1;
	/**
	 * Row positions, each followed by a comma, e.g. "3,5,". getView reads it for every row, so it
	 * must be non-null by then.
	 */
	public String markLineInfo = null;
	private String[] data = null;
	/**
	 * One of ALL, MARK or UNMARK; getView hides the rows that do not match.
	 */
	private int showData = MediaLibrarySubtitleAdapter.ALL;
	
	private boolean isCnVisible = true;
	private boolean isEnVisible = true;
	
	private OnButtonClickListener onButtonClickListener = null;
	private OnDownButtonClickListener onDownButtonClickListener = null;
    
	/**
	 * Static, so it applies to the rows of every adapter instance; ViewHolder.show reads it.
	 */
	public static boolean isDownButtonVisible = true;

	public MediaLibrarySubtitleAdapter(Context mContext) {
		this.mContext = mContext;
		if (mInflater == null) {
			mInflater = LayoutInflater.from(this.mContext);
		}
	}

	public void refresh(Subtitle eiySubtitle) {
		this.datas = eiySubtitle;
		this.clickPosition = -1;
		if (this.datas != null) {
			// The last path segment, the subtitle file name, is the database key: "/x/clip.eiy"
			// gives "clip.eiy".
			String[] temp = this.datas.getFileSubtitlePath().split(File.separator);
			String source = temp[temp.length - 1];
			// 获取eiyfile
			Cursor cursor = AppDatabaseApi.getInstance(mContext)
					.getMediaSubtitle(source, null);
			// Any exception while reading the row is ignored and leaves markLineInfo at its
			// earlier value.
			try {
				if (cursor.getCount() > 0) {
					this.markLineInfo = cursor.getString(MediaSubtitleTable.MARKLINE_COLUMNS);
				}
			} catch(Exception e) {
				
			}
			cursor.close();
		}
		
		this.notifyDataSetChanged();
	}

	public void refreshData(int type) {
		this.showData = type;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Only the first element is used. It replaces the marks in memory and in the database row
	 * keyed by the subtitle file name, so datas must already be set.
	 */
	public void refreshMarkLineInfo(String[] markLineInfos) {
		this.markLineInfo = markLineInfos[0];
		String[] temp = this.datas.getFileSubtitlePath().split(File.separator);
		String source = temp[temp.length - 1];
		// 保存标记行
		AppDatabaseApi.getInstance(mContext).updateMediaSubtitleMarkLine(source, this.markLineInfo);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int ret = 0;
		if (datas != null) {
			ret = datas.subtitleData.size();
		}
		return ret;
	}

	@Override
	public Object getItem(int position) {
		return datas.subtitleData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Split again on every bind. A language index at or past the column count leaves the old
		// text in place in a reused row.
		data = datas.subtitleData.get(position).split(";");
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.medialibrarysubtitle_item, null);
			holder = new ViewHolder();
			// 绑定xml元素
			holder.btnPlaySentence = (Button) convertView
					.findViewById(R.id.btn_playsentence);
			holder.ivMarkLine = (ImageView) convertView
					.findViewById(R.id.iv_markline);
			holder.tvEnglishSentence = (TextView) convertView
					.findViewById(R.id.tv_subtitle_cn);
			holder.tvChineseSentence = (TextView) convertView
					.findViewById(R.id.tv_subtitle_en);
			holder.btnDownSentence = (Button) convertView.findViewById(R.id.btn_downsentence);
			
			// Applied once when the row is created; the checks further down run again for reused
			// rows.
			if (datas.mLanguageCnIndex == -1) {
				holder.tvChineseSentence.setVisibility(View.GONE);
			}
			if (datas.mLanguageEnIndex == -1) {
				holder.tvEnglishSentence.setVisibility(View.GONE);
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are replaced on every bind because a reused row must report its new position.
		holder.btnPlaySentence.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setClickPosition(position);
				onButtonClickListener.onPlaySentence(position);
			}
		});
		holder.btnDownSentence.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDownButtonClickListener.onClickDown(v, position);
			}
		});
		// 句子颜色
		if (clickPosition != -1) {
			// Only the clicked row turns red. Every other row, and every row when none is clicked,
			// is reset to black, because reused views keep their old color.
			if (position == clickPosition) {
				holder.tvEnglishSentence.setTextColor(Color.RED);
				holder.tvChineseSentence.setTextColor(Color.RED);
			} else {
				holder.tvEnglishSentence.setTextColor(Color.BLACK);
				holder.tvChineseSentence.setTextColor(Color.BLACK);
			}
		} else {
			holder.tvEnglishSentence.setTextColor(Color.BLACK);
			holder.tvChineseSentence.setTextColor(Color.BLACK);
		}
		// 显示数据
		if (markLineInfo.contains(","+String.valueOf(position)+",") 
				|| markLineInfo.startsWith(String.valueOf(position)+",")){
			// A row counts as marked when the list contains ",N," or starts with "N,". With
			// "3,5,", rows 3 and 5 match but row 35 does not. Hidden rows still count and only
			// collapse to GONE.
			holder.ivMarkLine.setImageResource(R.drawable.ic_markline);
			if (showData == UNMARK) {
				holder.hide();
			} else {
				holder.show();
			}
		} else {
			holder.ivMarkLine.setImageDrawable(null);
			if (showData == MARK) {
				holder.hide();
			} else {
				holder.show();
			}
		}
		// isHide keeps collapsed rows collapsed. Otherwise INVISIBLE hides a language but keeps
		// its space, so row height stays the same when it is toggled.
		if (datas.mLanguageCnIndex == -1) {
			holder.tvChineseSentence.setVisibility(View.GONE);
		} else {
			if (!holder.isHide) {
				if (isCnVisible) {
					holder.tvChineseSentence.setVisibility(View.VISIBLE);
				} else {
					holder.tvChineseSentence.setVisibility(View.INVISIBLE);
				}
			}
			if (datas.mLanguageCnIndex >= 0 && datas.mLanguageCnIndex < data.length) {
				holder.tvChineseSentence.setText(data[datas.mLanguageCnIndex]);
			}
		}
		if (datas.mLanguageEnIndex == -1) {
			holder.tvEnglishSentence.setVisibility(View.GONE);
		} else {
			if (!holder.isHide) {
				if (isEnVisible) {
					holder.tvEnglishSentence.setVisibility(View.VISIBLE);
				} else {
					holder.tvEnglishSentence.setVisibility(View.INVISIBLE);
				}
			}
			if (datas.mLanguageEnIndex >= 0 && datas.mLanguageEnIndex < data.length) {
				holder.tvEnglishSentence.setText(data[datas.mLanguageEnIndex]);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		Button btnPlaySentence = null;
		ImageView ivMarkLine = null;
		TextView tvEnglishSentence = null;
		TextView tvChineseSentence = null;
		Button btnDownSentence = null;
		
		boolean isHide = false;
		
		/**
		 * Collapses every part of the row except the down button, whose visibility is left as it
		 * is.
		 */
		public void hide() {
			isHide = true;
			if (btnPlaySentence != null) {
				btnPlaySentence.setVisibility(View.GONE);
			}
			if (ivMarkLine != null) {
				ivMarkLine.setVisibility(View.GONE);
			}
			if (tvEnglishSentence != null) {
				tvEnglishSentence.setVisibility(View.GONE);
			}
			if (tvChineseSentence != null) {
				tvChineseSentence.setVisibility(View.GONE);
			}
		}
		
		public void show() {
			isHide = false;
			if (btnPlaySentence != null) {
				btnPlaySentence.setVisibility(View.VISIBLE);
			}
			if (ivMarkLine != null) {
				ivMarkLine.setVisibility(View.VISIBLE);
			}
			if (tvEnglishSentence != null) {
				tvEnglishSentence.setVisibility(View.VISIBLE);
			}
			if (tvChineseSentence != null) {
				tvChineseSentence.setVisibility(View.VISIBLE);
			}
			if (btnDownSentence != null) {
				btnDownSentence.setVisibility(View.VISIBLE);
			}
			// Overrides the VISIBLE set just above; INVISIBLE keeps the button's space in the row.
			if (!isDownButtonVisible) {
				btnDownSentence.setVisibility(View.INVISIBLE);
			}
		}
	}

	public boolean isCnVisible() {
		return isCnVisible;
	}

	/**
	 * Takes effect only at the next bind; the caller must trigger a redraw.
	 */
	public void setCnVisible(boolean isCnVisible) {
		this.isCnVisible = isCnVisible;
	}

	public boolean isEnVisible() {
		return isEnVisible;
	}

	public void setEnVisible(boolean isEnVisible) {
		this.isEnVisible = isEnVisible;
	}
	
	public interface OnButtonClickListener {
		void onPlaySentence(int position);
	}
	
	public OnButtonClickListener getOnButtonClickListener() {
		return onButtonClickListener;
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}
	
	public interface OnDownButtonClickListener {
		void onClickDown(View view, int position);
	}

	public  void setOnDownButtonClickListener(OnDownButtonClickListener ondownButtonClickListener) {
		this.onDownButtonClickListener = ondownButtonClickListener;
	}

	public int getClickPosition() {
		return clickPosition;
	}

	public void setClickPosition(int clickPosition) {
		// Redraws only when the position changes, so a second click on the highlighted row does
		// not rebind.
		if (this.clickPosition != clickPosition) {
			this.clickPosition = clickPosition;
			this.notifyDataSetChanged();
		}
	}
	
}
