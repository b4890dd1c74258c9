/*
 * Shows a fixed array of strings in a list widget, one row per element, by inflating the
 * playposition_item layout and writing the element into its text view. The adapter keeps a
 * reference to the caller's array, so getCount and getView read whatever the array holds when they
 * run. Row views are reused through a ViewHolder stored as each view's tag.
 */
package cn.galsalix.model.word;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galsalix.R;

public class PlayPositionAdapter extends BaseAdapter{

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	
	private String[] playPositionArray = null;
	
	public PlayPositionAdapter(Context context, String[] playPositionArray) {
		super();
		mContext = context;
		this.playPositionArray = playPositionArray;
		if(mInflater == null)
			mInflater = LayoutInflater.from(mContext);
	}

	
	@Override
	public int getCount() {
		// The array passed to the constructor must not be null, or this throws when the list first
		// asks for its size.
		return playPositionArray.length;
	}

	@Override
	public Object getItem(int position) {
		return playPositionArray[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids follow the array order and are not tied to the
		// strings themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Only a fresh row inflates the layout and looks up the text view; a recycled row gets its
		// cached holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.playposition_item, null);
			
			holder = new ViewHolder();
			holder.tvplayposition = (TextView) convertView.findViewById(R.id.tv_playposition);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvplayposition.setText(playPositionArray[position]);

		return convertView;
	}
	
	static class ViewHolder {
		TextView tvplayposition = null;
	}
}
