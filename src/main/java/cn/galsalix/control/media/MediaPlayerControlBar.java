/*
 * A playback control bar that inflates the mediaplayer_controlbar layout into itself and looks up
 * a seek bar, seven buttons and two text views. It attaches no listeners, since initialization is
 * empty; owning code reaches each widget through a getter and wires its behaviour there. Each
 * setter swaps only the stored reference and leaves the layout as it was.
 */
package cn.galsalix.control.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.galsalix.R;

public class MediaPlayerControlBar extends LinearLayout
{
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Passed by both constructors to setContentView.
	 */
	private final int LAYOUTID_CONTENTVIEW = R.layout.mediaplayer_controlbar;
	private SeekBar sbPlayPosition = null;
	private Button btnReplayBeginPosition = null;
	private Button btnReplayEndPosition = null;
	private Button btnReplayStart = null;
	private Button btnChangePlayState = null;
	private Button btnSubtitleCn = null;
	private Button btnSubtitleEn = null;
	private Button btnSubtitleList = null;
	private TextView tvCurrentPlayPoition = null;
	private TextView tvEndPlayPoition = null;
	
	/**
	 * For creation in code; it runs the same three steps in the same order as the XML constructor.
	 */
	public MediaPlayerControlBar( Context context )
	{
		super( context );
		mContext = context;
		setContentView( LAYOUTID_CONTENTVIEW );
		setupViews( );
		initialization( );
	}
	
	/**
	 * The inflater calls this form when the bar is declared in an XML layout; the attributes go
	 * only to the superclass.
	 */
	public MediaPlayerControlBar( Context context, AttributeSet attributeSet )
	{
		super( context, attributeSet );
		mContext = context;
		setContentView( LAYOUTID_CONTENTVIEW );
		setupViews( );
		initialization( );
	}
	
	/**
	 * 加载布局XML文件并将主要界面设定为此界面;
	 * 参 数:indentify 需要加载的布局构件;
	 * 期 望: 在屏幕上显示indentify表示的布局界面;
	 */
	private void setContentView( int indentify )
	{
		if( mInflater == null )
			mInflater = LayoutInflater.from( mContext );
		
		// Inflated without a parent and added with fill-parent params as this bar's child.
		View tmpView = mInflater.inflate( indentify, null );
		this.addView( tmpView, new ViewGroup.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );			
	}
	
	/**
	 * 初始化控件;
	 */
	private void setupViews()
	{
		// Each lookup searches the children added by setContentView, so this must run after it; an
		// id missing from the layout gives null.
		sbPlayPosition = ( SeekBar )findViewById( R.id.sb_mediaplayercontrolbar_playposition );
		btnReplayBeginPosition = ( Button )findViewById( R.id.btn_mediaplayercontrolbar_replaybeginposition );
		btnReplayEndPosition = ( Button )findViewById( R.id.btn_mediaplayercontrolbar_replayendposition );
		btnReplayStart = ( Button )findViewById( R.id.btn_mediaplayercontrolbar_replaystart );
		btnChangePlayState = ( Button )findViewById( R.id.btn_mediaplayercontrolbar_changeplaystate );
		btnSubtitleCn = ( Button )findViewById( R.id.btn_mediaplayercontrolbar_subtitlecn );
		btnSubtitleEn = ( Button )findViewById( R.id.btn_mediaplayercontrolbar_subtitleen );
		btnSubtitleList = ( Button )findViewById( R.id.btn_mediaplayercontrolbar_subtitlelist );
		tvCurrentPlayPoition = ( TextView )findViewById( R.id.tv_mediaplayercontrolbar_currentplaypoition );
		tvEndPlayPoition = ( TextView )findViewById( R.id.tv_mediaplayercontrolbar_endplaypoition );
	}
	
	/**
	 * Runs last, once every widget field is set, but it is empty.
	 */
	private void initialization( )
	{
		
	}
	
	/**
	 * Returns the seek bar found in setupViews, unless a setter has replaced it.
	 */
	public SeekBar getSbPlayPosition( )
	{
		return sbPlayPosition;
	}
	/**
	 * Replacing the field does not remove or swap the seek bar shown in the layout; later getter
	 * calls just return the new object.
	 */
	public void setSbPlayPosition( SeekBar sbPlayPosition )
	{
		this.sbPlayPosition = sbPlayPosition;
	}
	public Button getBtnReplayBeginPosition( )
	{
		return btnReplayBeginPosition;
	}
	public void setBtnReplayBeginPosition( Button btnReplayBeginPosition )
	{
		this.btnReplayBeginPosition = btnReplayBeginPosition;
	}
	public Button getBtnReplayEndPosition( )
	{
		return btnReplayEndPosition;
	}
	
	public void setBtnReplayEndPosition( Button btnReplayEndPosition )
	{
		this.btnReplayEndPosition = btnReplayEndPosition;
	}
	
	public Button getBtnReplayStart( )
	{
		return btnReplayStart;
	}
	
	public void setBtnReplayStart( Button btnReplayStart )
	{
		this.btnReplayStart = btnReplayStart;
	}
	
	public Button getBtnChangePlayState( )
	{
		return btnChangePlayState;
	}
	
	public void setBtnChangePlayState( Button btnChangePlayState )
	{
		this.btnChangePlayState = btnChangePlayState;
	}

	public Button getBtnSubtitleCn( )
	{
		return btnSubtitleCn;
	}

	public void setBtnSubtitleCn( Button btnSubtitleCn )
	{
		this.btnSubtitleCn = btnSubtitleCn;
	}

	public Button getBtnSubtitleEn( )
	{
		return btnSubtitleEn;
	}

	public void setBtnSubtitleEn( Button btnSubtitleEn )
	{
		this.btnSubtitleEn = btnSubtitleEn;
	}

	public Button getBtnSubtitleList( )
	{
		return btnSubtitleList;
	}

	public void setBtnSubtitleList( Button btnSubtitleList )
	{
		this.btnSubtitleList = btnSubtitleList;
	}

	/**
	 * Together with tvEndPlayPoition, this is one of the bar's two text views, looked up from the
	 * layout like the buttons.
	 */
	public TextView getTvCurrentPlayPoition( )
	{
		return tvCurrentPlayPoition;
	}

	public void setTvCurrentPlayPoition( TextView tvCurrentPlayPoition )
	{
		this.tvCurrentPlayPoition = tvCurrentPlayPoition;
	}

	public TextView getTvEndPlayPoition( )
	{
		return tvEndPlayPoition;
	}

	/**
	 * Like every setter here, this stores only the reference and leaves the text view in the
	 * layout as it was.
	 */
	public void setTvEndPlayPoition( TextView tvEndPlayPoition )
	{
		this.tvEndPlayPoition = tvEndPlayPoition;
	}
}
