/*
 * Lists the strings in the first column of a Cursor, showing each one as a file name without
 * folder or extension. It reuses the directory list's row layout but fills only its name text. The
 * adapter owns the cursor: refresh closes the previous one, takes the new one and redraws.
 */
package cn.galsalix.model.word;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galsalix.R;

public class WordLibrarySourceAdapter extends BaseAdapter{

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private Cursor datas = null;
	
	private SharedPreferences mSharedPreferences = null;
	private String flags = null;
	
	public WordLibrarySourceAdapter(Context context) {
		super();
		mContext = context;
		if(mInflater == null)
			mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Only triggers a redraw; this adapter reads no flags when binding rows.
	 */
	public void refreshFlags() {
		notifyDataSetChanged();
	}
	
	private void saveWordLibraryFlag(String flag) {
		if (mSharedPreferences == null)
			mSharedPreferences = mContext.getSharedPreferences("GalsaLix", Context.MODE_PRIVATE);
	}
	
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
		// Moves the shared cursor and returns it, so read it before any other move.
		datas.moveToPosition(position);
		return datas;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not a database row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.wordlibrarydirector_item, null);
			
			holder = new ViewHolder();
			holder.tvWordLibrarySourceName = (TextView) convertView.findViewById(R.id.tv_wordlibrarysource);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		datas.moveToPosition(position);
		// Column 0 must hold a non-null string at every position.
		String source = datas.getString(0);
		// A value such as "lib/cet4/Unit1.eiy" is shown as "Unit1"; a value without a slash is
		// shown as is.
		if (source.indexOf("/") > -1) {
			String[] temp = source.split("/");
			source = temp[temp.length - 1].split("\\.")[0];
		}
		holder.tvWordLibrarySourceName.setText(source);

		return convertView;
	}
	
	static class ViewHolder {
		TextView tvWordLibrarySourceName = null;
	}
}
