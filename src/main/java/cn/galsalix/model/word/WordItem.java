/*
 * Adds to WordBase a ListView that callers can attach and read back; both constructors pass the
 * context, and the second also passes a type code, on to WordBase.
 */
package cn.galsalix.model.word;

import android.content.Context;
import android.widget.ListView;

public class WordItem extends WordBase {
	private Context mContext = null;
	private ListView lvData = null;
	
	public WordItem(Context context) {
		super(context);
		mContext = context;
	}

	public WordItem(Context context, int type) {
		super(context, type);
		mContext = context;
	}

	public void setLvData(ListView lvData) {
		this.lvData = lvData;
	}

	public ListView getLvData() {
		return lvData;
	}

}
