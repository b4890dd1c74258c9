package cn.galsalix.control;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * A screen that ViewFlipperManager shows; its lifecycle calls reach every added container, not
 * only the one on screen.
 */
public interface Container {
	
	/**
	 * 接收并处理信息。
	 * @param o 
	 */
	public void receiveMessage(Object o);

	/**
	 * 给窗体发送处理信，与接收相反。
	 * @param to 接收的窗体。
	 * @param o 发送内容，包括参数信息。
	 */
	public void sendMessage(Container to, Object o);
	
	/**
	 * 切换到指定窗体。
	 * @param to 窗体
	 * @param o 信息对象
	 * @return 窗体切换成功
	 */
	public boolean toContainer(Container to, Object o);
	
	/**
	 * 激活窗体时的方法。
	 */
	public void onStart();
	
	public void onResume();
	
	public void onPause();
	
	public void onStop();
	
	public void onDestroy();
	
	public void onRestart();
	
	/**
	 * 取得当前窗口控制类的窗体。
	 * @return
	 */
	public View getView();
	
	/**
	 * 取得控制类的菜单。
	 * @return
	 */
	public View getMenu();
	
	public void onCreateOptionsMenu(Menu menu);
	
	public void onOptionsItemSelected(MenuItem item);
	
	/**
	 * 标签名。
	 * @return
	 */
	public String getName();
}
