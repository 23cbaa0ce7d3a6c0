package com.quasarel.netPic;

import android.app.Activity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.GridView;

import com.quasarel.R;

/**
 * Turns vertical flings at the ends of the grid into paging requests.
 */
public class PicListTouchListener implements GestureDetector.OnGestureListener {
	private Activity activity;
	private GridView gv;
	private FlingCallback flingCallback;

	public PicListTouchListener(Activity activity, FlingCallback flingCallback) {
		super();
		this.activity = activity;
		this.flingCallback = flingCallback;

		gv = (GridView) activity.findViewById(R.id.gvNetPic);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		Log.d("TAG", "[+++++++++++][onDown]");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling of more than 50 pixels upward with the last item visible asks for the next page;
		// downward with the first item visible asks for the previous one. Both also need more than
		// 40 vertical velocity.
		if (e1.getY() - e2.getY() > 50 && Math.abs(velocityY) > 40
				&& gv.getLastVisiblePosition() == gv.getCount() - 1) {// 向上fling到底部
			Log.d("TAG", "[+++++++++++][onFling][Fling down]");
			flingCallback.fling(false);
		} else if (e2.getY() - e1.getY() > 50 && Math.abs(velocityY) > 40
				&& gv.getFirstVisiblePosition() == 0) {// 向下fling到顶部
			Log.d("TAG", "[+++++++++++][onDown][Fling up]");
			flingCallback.fling(true);
		}
		// Returning false leaves the touch to the grid, so scrolling and item clicks still work.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		activity.openOptionsMenu();
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		Log.d("TAG", "[+++++++++++][onSingleTapUp]");
		return false;
	}

	public interface FlingCallback {
		public void fling(boolean up);
	}
}
