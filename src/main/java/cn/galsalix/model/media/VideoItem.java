/*
 * A media item that hands its context and media type to MediaBase and keeps the context.
 */
package cn.galsalix.model.media;

import android.content.Context;

public class VideoItem extends MediaBase {
	private Context mContext = null;

	public VideoItem(Context context, int mediaType) {
		super(context, mediaType);
		mContext = context;
	}

}
