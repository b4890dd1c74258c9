/*
 * Shows the rows of a word-library Cursor in a list. Each row gives English, Chinese, source file
 * name, difficulty and study count, plus play and down buttons that report the row position to
 * listeners the caller sets. The adapter owns the cursor passed to refresh and closes the previous
 * one when a new one arrives. Flags can hide English or Chinese, and clickPosition highlights one
 * row in red. setClickPosition redraws the list itself, while the visibility setters only take
 * effect on the next redraw.
 */
package cn.galsalix.model.word;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.galsalix.R;
import cn.galsalix.sqlite.WordLibraryTable;

public class WordLibraryDataAdapter extends BaseAdapter{

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * -1 means no row is highlighted.
	 */
	private int clickPosition = -1;
	private int cycleReadBeginPosition = -1;
	private int cycleReadEndPosition = -1;

	private Cursor datas = null;
	private boolean isCnVisible = true;
	private boolean isEnVisible = true;
	private OnButtonClickListener onButtonClickListener = null;
	private OnDownButtonClickListener onDownButtonClickListener = null;
	
	
	public WordLibraryDataAdapter(Context context) {
		super();
		mContext = context;
		if(mInflater == null)
			mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Passing null empties the list, since getCount then returns 0.
	 */
	public void refresh(Cursor cursor) {
		if (datas != null && !datas.isClosed())
			datas.close();
		
		datas = cursor;
		notifyDataSetChanged();
	}
	
	public Cursor getCursor() {
		return datas;
	}
	
	@Override
	public int getCount() {
		int ret = 0;
		
		if (datas != null)
			ret = datas.getCount();
		
		return ret;
	}

	@Override
	public Object getItem(int position) {
		// Moves the shared cursor and returns it, so the result is only valid until the next move;
		// read its columns at once.
		datas.moveToPosition(position);
		return datas;
	}

	@Override
	public long getItemId(int position) {
		datas.moveToPosition(position);
		// The row id is read as an int from the ROWID column and widened to long.
		long id = datas.getInt(WordLibraryTable.ROWID_COLUMNS);
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.wordlibrarydata_item, null);
			
			holder = new ViewHolder();
			holder.btnPlayWord = (Button) convertView.findViewById(R.id.btn_playword);
			holder.tvEnglish = (TextView) convertView.findViewById(R.id.tv_english);
			holder.tvChinese = (TextView) convertView.findViewById(R.id.tv_chinese);
			holder.tvFile = (TextView) convertView.findViewById(R.id.tv_file);
			holder.tvDifficultDegree = (TextView) convertView.findViewById(R.id.tv_difficultdegree);
			holder.tvStudyTimes = (TextView) convertView.findViewById(R.id.tv_studytimes);
			holder.btnDownWord = (Button) convertView.findViewById(R.id.btn_downword);

			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getView and getItem share one cursor, so it must be positioned again before each read.
		datas.moveToPosition(position);
		String english = datas.getString(WordLibraryTable.ENGLISH_COLUMNS);
		String chinese = datas.getString(WordLibraryTable.CHINESE_COLUMNS);
		String difficultDegree = datas.getString(WordLibraryTable.DIFFICULTDEGREE_COLUMNS);
		String studyTimes = datas.getString(WordLibraryTable.STUDYTIMES_COLUMNS);
		String file = datas.getString(WordLibraryTable.FILE_COLUMNS);

		
		holder.tvEnglish.setText(english);
		
		// INVISIBLE keeps the space the text would take, so rows keep their layout when a language
		// is hidden.
		if (isEnVisible)
			holder.tvEnglish.setVisibility(View.VISIBLE);
		else
			holder.tvEnglish.setVisibility(View.INVISIBLE);
		
		holder.tvChinese.setText(chinese);
		
		if (isCnVisible)
			holder.tvChinese.setVisibility(View.VISIBLE);
		else
			holder.tvChinese.setVisibility(View.INVISIBLE);
		
		// The FILE column must hold a non-null string. An empty string hides the file label
		// entirely with GONE.
		if (file.equals(""))
			holder.tvFile.setVisibility(View.GONE);
		else {
			// A path is cut down to its base name, for example "books/cet4/Unit1.eiy" becomes
			// "Unit1.eiy" and then "Unit1"; a value without a slash is shown unchanged, extension
			// included.
			if (file.indexOf("/") > -1) {
				String[] temp = file.split("/");
				file = temp[temp.length - 1].split("\\.")[0];
			}
			
			holder.tvFile.setText(file);
			holder.tvFile.setVisibility(View.VISIBLE);
		}
		holder.tvDifficultDegree.setText(difficultDegree);
		holder.tvStudyTimes.setText(studyTimes);
		// Listeners are set again on every bind so the captured position matches the row now
		// shown, even when the view is recycled. The caller's listener must be set before a button
		// is clicked.
		holder.btnPlayWord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClickListener.onPlayWord(position);
			}
		});
		
		holder.btnDownWord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDownButtonClickListener.onClickDown(v, position);
			}
		});
		
		// Both colours are set on every path because a recycled view still carries the previous
		// row's colour.
		if (clickPosition != -1) {
			if (position == clickPosition) {
				holder.tvEnglish.setTextColor(Color.RED);	
				holder.tvChinese.setTextColor(Color.RED);
			} else {
				holder.tvEnglish.setTextColor(Color.BLACK);	
				holder.tvChinese.setTextColor(Color.BLACK);		
			}
		} else {
			holder.tvEnglish.setTextColor(Color.BLACK);	
			holder.tvChinese.setTextColor(Color.BLACK);	
		}

		return convertView;
	}
	
	static class ViewHolder {
		Button btnPlayWord = null;
		TextView tvEnglish = null;
		TextView tvChinese = null;
		TextView tvFile = null;
		TextView tvDifficultDegree = null;
		TextView tvStudyTimes = null;
		Button btnDownWord = null;
	}

	public boolean isCnVisible() {
		return isCnVisible;
	}

	public void setCnVisible(boolean isCnVisible) {
		this.isCnVisible = isCnVisible;
	}

	public boolean isEnVisible() {
		return isEnVisible;
	}

	public void setEnVisible(boolean isEnVisible) {
		this.isEnVisible = isEnVisible;
	}

	public OnButtonClickListener getOnButtonClickListener() {
		return onButtonClickListener;
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}
	
	public void setOnDownButtonClickListener(OnDownButtonClickListener ondownButtonClickListener) {
		onDownButtonClickListener = ondownButtonClickListener;
	}

	public int getClickPosition() {
		return clickPosition;
	}

	/**
	 * Redraws only when the value actually changes; pass -1 to clear the highlight.
	 */
	public void setClickPosition(int clickPosition) {
		if (this.clickPosition != clickPosition) {
			this.clickPosition = clickPosition;
			notifyDataSetChanged();
		}
	}

	public interface OnButtonClickListener {
		void onPlayWord(int position);
	}
	
	public interface OnDownButtonClickListener {
		void onClickDown(View v, int position);
	}
	
}
