/*
 * Slides the root layout rLShow sideways to reveal or hide a drawer, by changing its left margin
 * between -MAX_WIDTH and 0. onTouch handles finger-up itself and passes every event on to a
 * GestureDetector, whose callbacks move the margin during a drag and start an animation on a tap.
 * AsynMove animates in fixed steps produced on a background thread and applied on the UI thread.
 * Subclasses must assign rLShow and fLDrawer, and optionally lLTransparent and marginLeft, and
 * then call measureMaxWidth before any movement can happen.
 */
package com.cydalia.android.enigmacode;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydalia.WccApplication;
import com.cydalia.util.HardWare;

/**
 * 基类，实现侧面自动隐藏
 */
public class BaseFragmentActivity extends FragmentActivity implements View.OnTouchListener,
		GestureDetector.OnGestureListener {

	// *****TAG**********
	private String TAG = "BaseFragmentActivity";

	private Context context = this;

	/**
	 * Running sum of distanceX since the last onDown.
	 */
	private float mScrollX;

	// 根布局
	protected RelativeLayout rLShow;

	protected LinearLayout lLTransparent;

	// 抽屉布局
	protected FrameLayout fLDrawer;

	private GestureDetector mGestureDetector;

	protected int screenWidth;

	// 只执行一次onPreDraw只使rLShow测量一次,按真实屏幕大小限定宽度
	private boolean hasMeasured = false;

	// 抽屉的最大宽度
	private int MAX_WIDTH = 0;

	// 抽屉在侧面时rLShow的最左侧距屏幕左侧的距离
	protected int marginLeft;

	// 动画速度
	protected int SPEED = 15;

	// 手指是否在屏幕上滑动
	private boolean isScrolling = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((WccApplication)getApplication()).globalInit();	// 全局初始化

		// Wider screens get bigger animation steps, e.g. a width of 720 falls in the 640 to 800
		// band and gives SPEED 25.
		screenWidth = HardWare.getScreenWidth(context);
		/**
		 * 根据不同屏幕宽度设置抽屉移动的速度
		 */
		if(screenWidth <= 480) {
			SPEED = 15;
		}else if(screenWidth <= 640) {
			SPEED = 20;
		}else if(screenWidth <= 800) {
			SPEED = 25;
		}else {
			SPEED = 30;
		}
		// The activity is its own gesture listener; long press is turned off so holding a finger
		// still does not end the gesture as a long press.
		mGestureDetector = new GestureDetector(this);
		mGestureDetector.setIsLongpressEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取抽屉最大宽度
	 */
	public void measureMaxWidth() {
		if (rLShow != null && fLDrawer != null) {
			ViewTreeObserver vto = rLShow.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					if (!hasMeasured) {
						int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rLShow
								.getLayoutParams();
						// Pins rLShow to the full display width so it keeps its size when a
						// negative margin pushes it partly off screen.
						params.width = screenWidth;
						rLShow.setLayoutParams(params);
						MAX_WIDTH = fLDrawer.getWidth();
						hasMeasured = true;
					}
					return true;
				}
			});
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true lets the detector go on to deliver scroll and tap callbacks for this
		// gesture.
		mScrollX = 0;
		isScrolling = false;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		boolean isConsume = false;
		if (rLShow != null) {
			try {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rLShow
						.getLayoutParams();
				// A tap while the layout is displaced animates it back toward margin 0.
				if (params.leftMargin != 0) {
					if (params.leftMargin > 0)
						new AsynMove().execute(-SPEED);
					else
						new AsynMove().execute(SPEED);
					isConsume = true;
				}
			} catch (Exception e1) {
			}
		}
		return isConsume;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean isConsume = false;
		if (rLShow == null) {
			isScrolling = false;
		} else {
			isScrolling = true;
			mScrollX += distanceX;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rLShow
					.getLayoutParams();
			// A drag that starts with the margin at 0 is consumed but moves nothing.
			if (params.leftMargin == 0) {
				isScrolling = false;
				isConsume = true;
			} else {
				// A finger moving left gives a positive distanceX, so the margin drops, e.g. -100
				// with distanceX 20 becomes -120, then it is clamped to the range -MAX_WIDTH to 0.
				params.leftMargin = (int) (params.leftMargin - distanceX);
				if (params.leftMargin >= 0) {
					isScrolling = false;
					params.leftMargin = 0;
				} else if (params.leftMargin <= -MAX_WIDTH) {
					isScrolling = false;
					params.leftMargin = -MAX_WIDTH;
				}

				if (lLTransparent != null) {
					// 当明码抽屉半隐藏的时候显示透明View
					if ((marginLeft - screenWidth) == params.leftMargin) {
						lLTransparent.setVisibility(View.VISIBLE);
						HardWare.sendMessage(EnigmaMainActivity.getHandler(), 16711712);
					} else {
						lLTransparent.setVisibility(View.GONE);
					}
				}
				rLShow.setLayoutParams(params);
			}
		}
		return isConsume;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_UP:
				if(isScrolling) {	// 手指在做滑动时抬起才判断侧面是否需要隐藏
					if (rLShow != null) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rLShow
								.getLayoutParams();
						// With screenWidth 480 the threshold is -240, so a release at -300
						// animates toward -MAX_WIDTH and a release at -100 animates back to 0.
						if (params.leftMargin < -screenWidth / 2)
							new AsynMove().execute(-SPEED);
						else
							new AsynMove().execute(SPEED);
					}
				}
				break;
		}
		// The event always reaches the detector after the release check, so drags and taps still
		// work.
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * The sign of the single Integer argument sets the direction and its size sets the pixels per
	 * step.
	 */
	public class AsynMove extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			int times;
			// Makes enough steps to cross MAX_WIDTH, rounding up, e.g. MAX_WIDTH 400 with step 15
			// leaves a remainder of 10, giving 26 steps with a 7 ms sleep after each.
			if (MAX_WIDTH % Math.abs(params[0]) == 0)
				times = MAX_WIDTH / Math.abs(params[0]);
			else
				times = MAX_WIDTH / Math.abs(params[0]) + 1;
			for (int i = 0; i < times; i++) {
				publishProgress(params[0]);
				try {
					Thread.sleep(Math.abs(params[0] / 2));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (rLShow != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rLShow
						.getLayoutParams();
				// Clamping stops the margin exactly at 0 or -MAX_WIDTH, so any extra steps from
				// rounding up change nothing.
				if (values[0] > 0) {
					params.leftMargin = Math.min(params.leftMargin + values[0], 0);
				} else {
					params.leftMargin = Math.max(params.leftMargin + values[0], -MAX_WIDTH);
				}
				if (lLTransparent != null) {
					// 当明码抽屉半隐藏的时候显示透明View
					if ((marginLeft - screenWidth) == params.leftMargin) {
						lLTransparent.setVisibility(View.VISIBLE);
						HardWare.sendMessage(EnigmaMainActivity.getHandler(), 16711712);
					} else {
						lLTransparent.setVisibility(View.GONE);
					}
				}
				rLShow.setLayoutParams(params);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
