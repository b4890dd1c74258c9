/*
 * Keeps a list of Container pages and shows one at a time inside a ViewFlipper, acting itself as a
 * Container that forwards lifecycle calls to every listed page and view, menu and name queries to
 * the page now shown. Pages are registered with addContainer and brought up with toContainer,
 * which swaps views, passes the message on and tells the listener. The busy flag, set from
 * outside, blocks switching while true, and clearContainer empties the list, the flipper and the
 * current page.
 */
package cn.galsalix.control;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ViewFlipper;

import java.util.ArrayList;

public class ViewFlipperManager implements Container {
	/**
	 * 此常量表示播放的内容
	 */
	public final static String KEY_CHARACTER = "Character";
	public final static int CHARACTER_MEDIAPLAYER = 1;
	public final static int CHARACTER_MEDIASUBTITLE = 2;
	
	private Context mContext = null;
	private ArrayList<Container> containers = null;
	private Container container = null;
	private ViewFlipper vfContainer = null;
	/**
	 * While true, toContainer refuses every switch and returns false.
	 */
	private boolean isBusying = false;
	private OnContainerListener onContainerListener = null;
	private int character = 0;
	
	public ViewFlipperManager(Context context, ViewFlipper container) {
		this.mContext = context;
		this.vfContainer = container;
	}
	
	public int getCharacter() {
		return character;
	}
	
	public void setCharacter(int character) {
		this.character = character;
	}
	
	/**
	 * The index must lie between 0 and the list size, or ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public void addContainer(int index, Container container) {
		if(containers == null) {
			containers = new ArrayList<Container>();
		}
		containers.add(index, container);
	}
	
	public Container getContainer() {
		return container;
	}
	
	public Container getContainer(int index) {
		return containers.get(index);
	}
	
    /**
     * 清空container
     */
    public void clearContainer() {
    	if(containers == null) {
    		containers = new ArrayList<Container>();
    	}
		if(containers.size() > 0) {
			containers.clear();
		}
		if(vfContainer.getChildCount() > 0) {
			vfContainer.removeAllViews();
		}
    	// Until the next successful toContainer, getView, getMenu and getName have no page to
    	// delegate to.
    	container = null;
    }
	
	@Override
	public boolean toContainer(Container container, Object o) {
		boolean ret = false;
		// Asking for the page already shown returns false and leaves the flipper untouched.
		if(this.container != container && !isBusying) {
			// Keeps at most the previous and new page: with views [A, B], switching to C removes
			// A, adds C and flips forward, leaving [B, C] with C shown.
			if(this.vfContainer.getChildCount() >= 2) {
				this.vfContainer.removeViewAt(0);
				this.vfContainer.showPrevious();
			}
			this.vfContainer.addView(container.getView());
			this.vfContainer.showNext();
			// The page gets its message only after its view is in the flipper.
			container.receiveMessage(o);
			this.container = container;
			ret = true;
			// A listener must be set before the first successful switch.
			onContainerListener.onContainerChange(container);
		}
		return ret;
	}
	
	public boolean isBusying() {
		return isBusying;
	}

	public void setBusying(boolean isBusying) {
		this.isBusying = isBusying;
	}
	
	@Override
	public void onDestroy() {
		// The list must already exist, made by addContainer or clearContainer; null entries are
		// skipped.
		int count = containers.size();
		for(int i = 0; i < count; i++) {
			Container temp = containers.get(i);
			if(temp != null) {
				temp.onDestroy();
			}
		}
	}

	@Override
	public void onPause() {
		int count = containers.size();
		for(int i = 0; i < count; i++) {
			Container temp = containers.get(i);
			if(temp != null) {
				temp.onPause();
			}
		}
	}

	@Override
	public void onRestart() {
		int count = containers.size();
		for(int i = 0; i < count; i++) {
			Container temp = containers.get(i);
			if(temp != null) {
				temp.onRestart();
			}
		}
	}

	@Override
	public void onResume() {
		int count = containers.size();
		for(int i = 0; i < count; i++) {
			Container temp = containers.get(i);
			if(temp != null) {
				temp.onResume();
			}
		}
	}

	@Override
	public void onStart() {
		int count = containers.size();
		for(int i = 0; i < count; i++) {
			Container temp = containers.get(i);
			if(temp != null) {
				temp.onStart();
			}
		}
	}

	@Override
	public void onStop() {
		int count = containers.size();
		for(int i = 0; i < count; i++) {
			Container temp = containers.get(i);
			if(temp != null) {
				temp.onStop();
			}
		}
	}
	
	@Override
	public View getView() {
		return container.getView();
	}

	@Override
	public void receiveMessage(Object o) {
		
	}

	@Override
	public void sendMessage(Container container, Object o) {
		container.receiveMessage(o);
	}
	
	@Override
	public View getMenu() {
		return container.getMenu();
	}
	
	@Override
	public String getName() {
		return container.getName();
	}
	
	public static interface OnContainerListener {
		/**
		 * 在界面改变时的监听 
		 * @param container 
		 */
		public void onContainerChange(Container container);
	}
	
	public OnContainerListener getOnContainerListener() {
		return onContainerListener;
	}
	
	public void setOnContainerListener(
			OnContainerListener onContainerListener) {
		this.onContainerListener = onContainerListener;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu) {
		if(menu != null) {
			menu.clear();
		}
	}

	@Override
	public void onOptionsItemSelected(MenuItem item) {
		
	}
}
