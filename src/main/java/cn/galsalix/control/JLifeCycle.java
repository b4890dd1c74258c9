/*
 * Callbacks a host container forwards to its controls so each can react to the host's start,
 * resume, pause, stop and destroy.
 */
package cn.galsalix.control;

/**
 * 控件的生命周期，由宿主容器转发
 */
public interface JLifeCycle {
	public void onStart();
	public void onRestart();
	public void onResume();
	public void onPause();
	public void onStop();
	public void onDestroy();
}
