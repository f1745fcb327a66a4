/*
 * Masks the preview outside the framing rect and strokes its border. drawInRange recolours the
 * border and asks for a redraw, while drawViewfinder redraws with the colour unchanged.
 */
package com.cydalia.scan;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cydalia.android.enigmacode.R;

/**
 * 取景框 Drawn over the preview: the framing rect of CameraManager, with the area around it
 * masked. The frame is in the in-range colour while a code lies in it, in the out-of-range colour
 * while none does, and in the plain frame colour until the decoder first tells.
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint();
	private final int maskColor;
	private final int inRangeColor;
	private final int outRangeColor;
	private int frameColor;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		inRangeColor = resources.getColor(R.color.viewfinder_inrange);
		outRangeColor = resources.getColor(R.color.viewfinder_outrange);
		frameColor = resources.getColor(R.color.viewfinder_frame);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Fetched on each draw; it is null until a CameraManager exists, and then nothing is
		// drawn.
		Rect frame = CameraManager.getFramingRect();
		if (frame == null)
			return;
		int[] location = new int[2];
		getLocationOnScreen(location);
		// The rect is in screen coordinates, and moving it by the view's screen position gives
		// view coordinates. A view placed 50 pixels down draws a top of 370 at 320.
		frame.offset(-location[0], -location[1]);
		int width = getWidth();
		int height = getHeight();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
		// Four bands cover everything outside the frame without overlap: top and bottom run full
		// width, left and right lie only beside the frame.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(frameColor);
		canvas.drawRect(frame, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}

	public void drawInRange(boolean isIn) {
		// After the first call, the plain frame colour never comes back.
		frameColor = isIn ? inRangeColor : outRangeColor;
		invalidate();
	}
}
