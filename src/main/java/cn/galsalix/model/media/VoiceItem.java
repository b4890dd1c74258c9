/*
 * A media item that hands its context and media type to MediaBase and keeps the context.
 */
package cn.galsalix.model.media;

import android.content.Context;

public class VoiceItem extends MediaBase{
	private Context mContext = null;
	
	public VoiceItem(Context context, int mediaType) {
		super(context, mediaType);
		mContext = context;
	}
}
