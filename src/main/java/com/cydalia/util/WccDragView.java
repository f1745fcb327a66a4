/*
 * An image view that the user drags by changing its FrameLayout margins, inside bounds taken from
 * the screen size. When the finger lifts, it sends the final raw screen point and itself to the
 * hosting activity's handler. The parent must be a FrameLayout and the context a
 * MakeCodeTypeActivity, because the code casts to both.
 */
package com.cydalia.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.cydalia.android.enigmacode.MakeCodeTypeActivity;

public class WccDragView extends WccImageView { //可拖动的自定义控件

	/**
	 * Value of what on the message sent when a drag ends.
	 */
	public static final int getColorPoint = 10;
	/**
	 * The screenHeight field holds a quarter of the screen height and limits how far down the view
	 * can be dragged.
	 */
	private int last_X//上一次手指按住后的x坐标，为了处理拖动事件
		,last_Y   //上一次手指按住后的y坐标，为了处理拖动事件
		,screenHeight//屏幕高度的四分之一
		,screenWidth;//屏幕宽度
	String TAG = "WccDragView";
	public static class 
	DragData {
		public Point point;
		public WccDragView view;
	}
	
	public WccDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenHeight = HardWare.getScreenHeight(context)/4;
		screenWidth = HardWare.getScreenWidth(context);
		mContext = context;
	}
	private Context mContext;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventAction = event.getAction();
		switch (eventAction) {
		case MotionEvent.ACTION_DOWN: // 按下事件 
			last_X = (int) event.getRawX(); // 取得按下时的X坐标
			last_Y = (int) event.getRawY(); // 取得按下时的Y坐标
			break;
		case MotionEvent.ACTION_MOVE: // 事件拖动事件
			int currentX = (int) event.getRawX(); // 移动时X坐标
			int currentY = (int) event.getRawY(); // 移动时的Y坐标
			int dx = currentX - last_X; 
			int dy = currentY - last_Y; // 取得移动 了距离
			int left = getLeft() + dx; 
			int top = getTop() + dy;    // 取得离左边及顶的距离

			int right = getRight() + dx;
			int bottom = getBottom() + dy; // 取得右边及底的距离

			// The view may pass each edge by half its size. With width 100 and screen width 720,
			// left stays at -50 or more and right at 771 or less. The bottom is limited to the
			// quarter height plus half the view height plus 1.
			if (left < 0 - getWidth()/2) {  //防拖出屏幕左边
				left = 0 - getWidth()/2;
				right = left + getWidth();
			}
			if (right > screenWidth + getWidth()/2+1) { //防拖出屏幕右边
				right = screenWidth + getWidth()/2+1;
				left = right - getWidth();
			}
			if (top < 0 - getHeight()/2) { //防拖出屏幕上方
				top = 0 - getHeight()/2;
				bottom = top + getHeight();
			}
			if (bottom > screenHeight + getHeight()/2+1) { //防拖出屏幕下方
				bottom = screenHeight + getHeight()/2+1;
				top = bottom - getHeight();
			}
			setPosition(left, top);

			// Saving the current point means the next move applies only the new finger movement.
			last_X = (int) event.getRawX();
			last_Y = (int) event.getRawY();

			break;
		case MotionEvent.ACTION_UP:
			Point point = new Point((int) event.getRawX(), (int) event.getRawY()); //取得最终停留在点

			sendMessage(point);
			// Returns false on lift without calling super, so the base class never sees the up
			// event.
			return false;
		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 初始化、移动时设定指定控件
	 * @param left
	 * @param top
	 */
	public void setPosition(int left, int top) {
		// Needs a FrameLayout parent; the left and top margins place the view's corner.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.setMargins(left, top, 0, 0);
		
		//如果宽高没有设置为占满父窗体，调用系统方式设置位置时，界面会被关闭并异常，不执行。
		params.width = getWidth();
		params.height = getHeight();
		setLayoutParams(params);
		requestLayout();
	}
	
	/**
	 * 发送消息
	 * @param point
	 */
	private void sendMessage(Point point){
		// Packs the drop point and this view into the message object for the activity's handler.
		DragData data = new DragData();
		data.point = point;
		data.view = this;
		Message message = new Message();
		message.what = getColorPoint;
		message.obj = data;
		((MakeCodeTypeActivity) mContext).getHandler().sendMessage(message);
	}
}
