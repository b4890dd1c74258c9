/*
 * A single-method callback that passes an int position to its implementer.
 */
package cn.galsalix.control.media;

public interface OnTouchPositionListener
{
	public void Excute( int position );
}
