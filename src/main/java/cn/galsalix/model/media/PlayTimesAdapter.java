/*
 * Shows each string of the given array as one list row, inflating a single-text-view row layout
 * and reusing recycled rows through a holder kept in the view tag.
 */
package cn.galsalix.model.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galsalix.R;

public class PlayTimesAdapter extends BaseAdapter{
    
	private Context mContext = null;
    private LayoutInflater mInflater = null;
    private String[] playTimesArray = null;

	/**
	 * The array is kept by reference, so getCount and getView read it directly and it must not be
	 * null.
	 */
	public PlayTimesAdapter(Context context, String[] playTimesArray) {
		mContext = context;
		this.playTimesArray = playTimesArray;
		
		if(mInflater == null){
			mInflater = LayoutInflater.from(mContext);
		}
	}
	
	@Override
	public int getCount() {
		return playTimesArray.length;
	}

	@Override
	public Object getItem(int position) {
		return this.playTimesArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A row is inflated only when no recycled view is offered; the holder stored as its tag
        // lets later calls skip the findViewById lookup.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.playtimes_item, null);
            holder = new ViewHolder();
            holder.tvPlayTimes = (TextView) convertView.findViewById(R.id.tv_playtimesarray);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvPlayTimes.setText(this.playTimesArray[position]);
		return convertView;
	}
	
	static class ViewHolder {
		TextView tvPlayTimes = null;
    }
}
