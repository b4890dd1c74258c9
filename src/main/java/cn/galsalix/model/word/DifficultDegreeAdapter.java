/*
 * Lists each string of the given array as one row, inflating a single-text-view row layout and
 * reusing recycled rows via a holder saved as the view tag.
 */
package cn.galsalix.model.word;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galsalix.R;

public class DifficultDegreeAdapter extends BaseAdapter{
    
	private Context mContext = null;
    private LayoutInflater mInflater = null;
    private String[] difficultDegreeArray = null;

	/**
	 * The array is stored by reference and must not be null, since getCount reads its length.
	 */
	public DifficultDegreeAdapter(Context context, String[] difficultDegreeArray) {
		mContext = context;
		this.difficultDegreeArray = difficultDegreeArray;
		
		if(mInflater == null){
			mInflater = LayoutInflater.from(mContext);
		}
	}
	
	@Override
	public int getCount() {
		return difficultDegreeArray.length;
	}

	@Override
	public Object getItem(int position) {
		return this.difficultDegreeArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Inflation and the findViewById lookup happen only for new rows; a recycled row gets its
        // holder back from the tag and only has its text reset.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.difficultdegree_item, null);
            holder = new ViewHolder();
            holder.tvDifficultDegree = (TextView) convertView.findViewById(R.id.tv_difficultdegreearray);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvDifficultDegree.setText(this.difficultDegreeArray[position]);
		return convertView;
	}
	
	static class ViewHolder {
		TextView tvDifficultDegree = null;
    }
}
