/*
 * A crop selector: it scales a bitmap to fit the shorter screen side and draws it centred. Over it
 * sits a movable, resizable box that keeps the aspect ratio baseW:baseH. Outside the box the view
 * is masked. Touch-down classifies the press as a corner, the inside or outside the box. Each move
 * then either translates the box or drags a corner, working in screen coordinates and clamped to
 * the bitmap's on-screen area (MaxDistrictTop to MaxDistrictBottom). getSelectedRect maps the box
 * back to source-bitmap pixels through scale. setRectScaleType must come before setBitmap, since
 * the default box and its bounds are computed from baseW and baseH.
 */
package com.cydalia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.cydalia.android.enigmacode.R;

public class PictureTrimView extends View implements View.OnTouchListener   {

	String TAG = "PictureTrimView";
	private Bitmap SrcBitmap;
	/**
	 * 选择框上下角坐标
	 */
	private int[] selectedTop = new int[2];
	private  int[] selectedBottom  = new int[2];

	private Bitmap showBmp;
	SurfaceHolder mHolder;
	private int srcWidth;
	private int srcHeight;
	private int newBmpWidth;
	private int newBmpHeight;
	int screenWidth,screenHeight;

	int baseW = 10;
	int baseH = 10;

	/**
	 * Screen pixels per source pixel, set in getDefaultDistrict and divided out in
	 * getSelectedRect.
	 */
	float scale;		

	public interface ActionMode{
		int None = 0;
		int Move = 1;
		int Select= 2;
	}

	int MaxDistrictW=0;
	int MaxDistrictH=0;
	/**
	 * Computed once at field init as 100x100 from the initial 10:10 base; setRectScaleType does
	 * not update it.
	 */
	int  MinDistrictW=baseW*10;
	int  MinDistrictH=baseH*10;
	int[] MaxDistrictTop= new int[2];
	int[] MaxDistrictBottom= new int[2];

	/**
	 * Touch tolerance in pixels around the box and its corners, used by getPointType.
	 */
	int MaxOffset = 30;

	int StartPointType = 0;


	public interface PointType{
		int Outter = -1;
		int Inner = 0;
		int LeftTop = 1;
		int RightTop = 2;
		int LeftBottom = 3;
		int RightBottom = 4;
	}

	int[] StartPoint = new int[2];
	int[] EndPoint = new int[2];
	int[] LastPoint = new int[2];

	private int action_mode = ActionMode.None;

	boolean isHorizonalBmp = true;

	Paint mPaint = new Paint();
	
	private final int maskColor;
	
	
	private Rect box;
	
	
	public PictureTrimView(Context context, AttributeSet attr) {
		super(context, attr);
		mPaint.setAntiAlias(true);
		maskColor = getResources().getColor(R.color.viewfinder_mask);				
		box = new Rect();
		Rect rt = new Rect();
		getWindowVisibleDisplayFrame(rt);

		// screenWidth is forced to be the smaller dimension, so layout maths always assumes
		// portrait.
		selectedBottom = HardWare.getScreenScale(context);
		screenWidth = selectedBottom[0];
		screenHeight = selectedBottom[1];
		
		if(selectedBottom[0] > selectedBottom[1])
		{
			screenWidth = selectedBottom[1];
			screenHeight = selectedBottom[0];
		}
		
	}

	/**
	 * Value 1 gives a square box and 4 gives 11:14; any other value keeps the current ratio.
	 */
	public void setRectScaleType(int scaleType)
	{	
		if(scaleType == 1)
		{
			baseW = 10;
			baseH = 10;
		}else if(scaleType == 4)
		{
			baseW = 11;
			baseH = 14;
		}

	}


	public void setBitmap(Bitmap bmp){
		if(bmp != null)
		{		
			try
			{
				SrcBitmap = bmp;            
				getDefaultDistrict(SrcBitmap,selectedTop,selectedBottom);   
				showBmp = Bitmap.createScaledBitmap(SrcBitmap, newBmpWidth, newBmpHeight, true);        
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void setAction(int mode)
	{
		this.action_mode = mode;
	}

	/**
	 * Subtracting MaxDistrictTop moves the box origin onto the bitmap's top-left, and dividing by
	 * scale gives source pixels. Right and bottom hold width and height, not edges. With scale
	 * 0.72, box (180,460)-(540,820) and bitmap top (0,460), the result is left 250, top 0, right
	 * 500, bottom 500.
	 */
	public Rect getSelectedRect()
	{
		Rect rt = new Rect();
		float startx = (selectedTop[0]-this.MaxDistrictTop[0])/scale;
		float starty = (selectedTop[1]-this.MaxDistrictTop[1])/scale;
		float width =(selectedBottom[0] - selectedTop[0])/scale; 
		float height = (selectedBottom[1] - selectedTop[1])/scale;  
		rt.left = (int) startx;
		rt.top = (int) starty;
		rt.right = (int) width;
		rt.bottom = (int) height;
		return rt;
	}
	/**
	 * Fits the bitmap to whichever screen side keeps it whole, then centres a default box.
	 * Example: screen 720x1280, bitmap 1000x500, ratio 0.5 < 1.78, so the bitmap is fitted to
	 * width: 720x360, scale 0.72. The bounds are (0,460)-(720,820), and the 360x360 default box
	 * lands at (180,460)-(540,820).
	 */
	private void getDefaultDistrict(Bitmap bmp,int[] Top,int[] Bottom)
	{
		if(bmp != null)
		{		    
			int DistrictH = screenWidth/2;
			int DistrictW = DistrictH;
			
			SrcBitmap = bmp;
			
			srcWidth = SrcBitmap.getWidth();
			srcHeight = SrcBitmap.getHeight();

			if(((float)srcHeight)/srcWidth < ((float)screenHeight)/screenWidth)
			{
				isHorizonalBmp = true;
				newBmpHeight = screenWidth*srcHeight/srcWidth;
				newBmpWidth = screenWidth;
				scale = ((float)screenWidth)/srcWidth;
					MaxDistrictH = newBmpHeight;
					MaxDistrictW = newBmpHeight * baseW / baseH;
					MaxDistrictTop[0] = 0;
					MaxDistrictTop[1] = (screenHeight - MaxDistrictH)/2;
					MaxDistrictBottom[0] = screenWidth;
					MaxDistrictBottom[1] = (screenHeight + MaxDistrictH)/2;
			}
			else
			{
				isHorizonalBmp = false;
				newBmpHeight = screenHeight;
				newBmpWidth = screenHeight*srcWidth/srcHeight;
				scale = ((float)screenHeight)/srcHeight;
					MaxDistrictW = newBmpWidth;
					MaxDistrictH = newBmpWidth * baseH / baseW;
					MaxDistrictTop[0] = (screenWidth - MaxDistrictW)/2;
					MaxDistrictTop[1] = 0;
					MaxDistrictBottom[0] = (screenWidth + MaxDistrictW)/2;
					MaxDistrictBottom[1] = screenHeight;
			}

			// When the scaled bitmap is smaller than half the screen width on either side, the
			// default box takes the largest size allowed instead.
			if((newBmpHeight < DistrictH))
			{
				DistrictH = MaxDistrictH;
				DistrictW = MaxDistrictW;
			}
			else if((newBmpWidth < DistrictW))
			{
				DistrictH = MaxDistrictH;
				DistrictW = MaxDistrictW;
			}
			
			Top[1] = (screenHeight -DistrictH)/2 ;
			Bottom[1] = Top[1] + DistrictH;

			Top[0] = (screenWidth - DistrictW)/2;
			Bottom[0] = Top[0] + DistrictW;
		}

	}

	/**
	 * Shifts the box back inside the bounds while keeping its size. The right and bottom checks
	 * run last, so a box larger than the bounds ends up flush with the right and bottom edges.
	 */
	private void RegulateDistrict(int[] Top,int[] Bottom)
	{
		int curW = Bottom[0] - Top[0];
		int curH = Bottom[1] - Top[1];
		if(Top[0] <  MaxDistrictTop[0])
		{
			Top[0] = MaxDistrictTop[0];
			Bottom[0] = Top[0] + curW;
		}

		if(Top[1] <  MaxDistrictTop[1])
		{
			Top[1] = MaxDistrictTop[1];
			Bottom[1] = Top[1] + curH;
		}

		if(Bottom[0]> MaxDistrictBottom[0])
		{
			Bottom[0] = MaxDistrictBottom[0];
			Top[0] = Bottom[0] - curW;
		}

		if(Bottom[1] > MaxDistrictBottom[1])
		{
			Bottom[1] = MaxDistrictBottom[1];
			Top[1] = Bottom[1] - curH;
		}
	}

	/**
	 * Edges count as inside; only points strictly beyond the bounds are out.
	 */
	private boolean isOutOfBound(int[] Point)
	{
		if(Point[0] < MaxDistrictTop[0] || Point[1] < MaxDistrictTop[1]
				|| Point[0] > MaxDistrictBottom[0] || Point[1] > MaxDistrictBottom[1])
			return true;
		else
			return false;
	}


	/**
	 * A press counts only if it falls within MaxOffset of the box and inside the bounds. Corner
	 * hit areas are 61 pixels square and are tested in the order LeftTop, RightTop, RightBottom,
	 * LeftBottom; any other hit is Inner.
	 */
	private int getPointType(int[] Point)
	{
		int pointType = PointType.Inner;	
		if(Point[0] >= selectedTop[0]-MaxOffset && Point[0] <= selectedBottom[0]+MaxOffset 
				&& Point[1] >= (selectedTop[1]-MaxOffset)  && Point[1] <= (selectedBottom[1]+MaxOffset) 
						&& !isOutOfBound(Point) )
		{
			if(Point[0] >= selectedTop[0]- MaxOffset && Point[0] <= selectedTop[0] + MaxOffset
					&& Point[1] >= selectedTop[1]-MaxOffset && Point[1] <= selectedTop[1]+MaxOffset)
			{
				pointType = PointType.LeftTop;			
			}
			else if(Point[0] >= selectedBottom[0]-MaxOffset && Point[0] <= selectedBottom[0]+MaxOffset
					&& Point[1] >= selectedTop[1]-MaxOffset && Point[1] <= selectedTop[1]+MaxOffset)
			{
				pointType = PointType.RightTop;		
			}
			else if(Point[0] >= selectedBottom[0]-MaxOffset && Point[0] <= selectedBottom[0]+MaxOffset
					&& Point[1] >= selectedBottom[1]- MaxOffset && Point[1] <= selectedBottom[1]+MaxOffset)
			{
				pointType = PointType.RightBottom;	
			}
			else if(Point[0] >= selectedTop[0]-MaxOffset && Point[0] <= selectedTop[0]+MaxOffset
					&& Point[1] >= selectedBottom[1]-MaxOffset && Point[1] <= selectedBottom[1]+MaxOffset)
			{
				pointType = PointType.LeftBottom;	
			}
			else
			{
				pointType = PointType.Inner;
			}		
		}
		else
		{
			pointType = PointType.Outter;
		}
		return pointType;
	}

	/**
	 * Works on copies of the corners and returns early on rejected input, so a bad drag leaves the
	 * selection untouched. The press type chosen on touch-down overrides any mode given to
	 * setAction.
	 */
	private void getDynamicDistrict(int[] StartPoint,int[] LastPoint,int[] EndPoint,int[] Top,int[] Bottom)
	{
		switch(StartPointType)
		{
		case PointType.Outter:
			return;
		case PointType.Inner:
			action_mode = ActionMode.Move;
			break;
		default:
			action_mode = ActionMode.Select;
			break;
		}

		int[] mTop = {Top[0],Top[1]};
		int[] mBottom = {Bottom[0],Bottom[1]};

		if(action_mode == ActionMode.Select)
		{
			// A corner drag whose finger leaves the bounds is ignored for that event.
			if(isOutOfBound(EndPoint))
				return;
			switch(StartPointType)
			{
			case PointType.LeftTop:
				mTop[0] = EndPoint[0];
				mTop[1] = EndPoint[1];
				break;
			case PointType.RightTop:
				mTop[1] = EndPoint[1];
				mBottom[0] = EndPoint[0];
				break;
			case PointType.LeftBottom:
				mBottom[1] = EndPoint[1];
				mTop[0] = EndPoint[0];
				break;
			case PointType.RightBottom:
				mBottom[0] = EndPoint[0];
				mBottom[1] = EndPoint[1];
				break;
			}	
			int curW = mBottom[0]-mTop[0];
			int curH = mBottom[1]-mTop[1];
			
			// Sizes outside the minimum or maximum are rejected outright, not clamped.
			if(curW < MinDistrictW || curH < MinDistrictH
					|| curW > MaxDistrictW || curH > MaxDistrictH)
				return;
			// The longer side is cut back to the ratio. Example with 10:10 and a drag to 200x150:
			// 2000 > 1500, so curW becomes 150.
			if(baseH * curW > baseW * curH)
				curW = (baseW * curH / baseH);
			else
				curH = (baseH * curW / baseW);
			
			// The corner that was dragged is recomputed from the fixed opposite corner, so the
			// opposite corner stays put.
			switch(StartPointType)
			{
			case PointType.LeftTop:
				mTop[0] = mBottom[0]-curW;
				mTop[1] = mBottom[1]-curH;
				break;
			case PointType.RightTop:
				mTop[1] = mBottom[1]-curH;
				mBottom[0] = mTop[0]+curW;
				break;
			case PointType.LeftBottom:
				mBottom[1] = mTop[1]+curH;
				mTop[0] = mBottom[0]-curW;
				break;
			case PointType.RightBottom:
				mBottom[0] = mTop[0]+curW;
				mBottom[1] = mTop[1]+curH;
				break;
			}
		}
		else if(action_mode == ActionMode.Move)
		{
			// The delta is taken from the previous move event, not from the press point, so each
			// event moves the box step by step.
			int detx = EndPoint[0] - LastPoint[0];
			int dety = EndPoint[1] - LastPoint[1];
			mTop[0] += detx;
			mBottom[0] += detx;
			mTop[1] += dety;
			mBottom[1] += dety;
			RegulateDistrict(mTop,mBottom);
		}
		Top[0] = mTop[0];
		Top[1] = mTop[1];
		Bottom[0] = mBottom[0];
		Bottom[1] = mBottom[1];
	}


	protected void onDraw(Canvas canvas)
	{
		try
		{
			int x,y;
			// This offset places the bitmap exactly where MaxDistrictTop assumes it starts.
			if(isHorizonalBmp)
			{
				x = 0;
				y = (screenHeight - newBmpHeight)/2;
			}else
			{
				x = (screenWidth - newBmpWidth)/2;
				y = 0;
			}

			mPaint.reset();
			canvas.drawBitmap(showBmp, x,y, mPaint); 
			
			mPaint.setColor(maskColor);

			
			// Four mask bands surround the box: one full-width band above, one at the left, one
			// full-width band below and one at the right. Each branch handles one order of the
			// corners; a box with zero width or height draws no mask.
			if(selectedBottom[0] > selectedTop[0] && selectedBottom[1] > selectedTop[1] )
			{

				box.set(0, 0, screenWidth, selectedTop[1]);
				canvas.drawRect(box, mPaint);
				box.set(0, selectedTop[1], selectedTop[0], selectedBottom[1]);
				canvas.drawRect(box, mPaint);
				box.set(0, selectedBottom[1], screenWidth, screenHeight);
				canvas.drawRect(box, mPaint);
				box.set(selectedBottom[0], selectedTop[1], screenWidth, selectedBottom[1]);
				canvas.drawRect(box, mPaint);
			}else if(selectedBottom[0] > selectedTop[0] && selectedBottom[1] < selectedTop[1] )
			{

				box.set(0, 0, screenWidth, selectedBottom[1]);
				canvas.drawRect(box, mPaint);
				box.set(0, selectedBottom[1], selectedTop[0], selectedTop[1]);
				canvas.drawRect(box, mPaint);
				box.set(0, selectedTop[1], screenWidth, screenHeight);
				canvas.drawRect(box, mPaint);
				box.set(selectedBottom[0], selectedBottom[1], screenWidth, selectedTop[1]);
				canvas.drawRect(box, mPaint);

			}else if(selectedBottom[0] < selectedTop[0] && selectedBottom[1] > selectedTop[1] )
			{

				box.set(0, 0, screenWidth, selectedTop[1]);
				canvas.drawRect(box, mPaint);
				box.set(0, selectedTop[1], selectedBottom[0], selectedBottom[1]);
				canvas.drawRect(box, mPaint);
				box.set(0, selectedBottom[1], screenWidth, screenHeight);
				canvas.drawRect(box, mPaint);
				box.set(selectedTop[0], selectedTop[1], screenWidth, selectedBottom[1]);
				canvas.drawRect(box, mPaint);
			}else if(selectedBottom[0] < selectedTop[0] && selectedBottom[1] < selectedTop[1] )
			{

				box.set(0, 0, screenWidth, selectedBottom[1]);
				canvas.drawRect(box, mPaint);
				box.set(0, selectedBottom[1], selectedBottom[0], selectedTop[1]);
				canvas.drawRect(box, mPaint);
				box.set(0, selectedTop[1], screenWidth, screenHeight);
				canvas.drawRect(box, mPaint);
				box.set(selectedTop[0], selectedBottom[1], screenWidth, selectedTop[1]);
				canvas.drawRect(box, mPaint);
			}

			canvas.clipRect(0, 0, screenWidth, screenHeight);
			
			mPaint.setColor(Color.GREEN);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2);

			
			canvas.drawRect(selectedTop[0], selectedTop[1], selectedBottom[0], selectedBottom[1], mPaint);	

			super.onDraw(canvas);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAction is compared whole, without masking.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			int x = (int)event.getX();
			int y = (int)event.getY();
			int[] pressP ={x,y};
			
			StartPointType= getPointType(pressP);
			// The press resets all three points, so the first move measures its delta from the
			// press.
			StartPoint[0] = EndPoint[0] = LastPoint[0] = x;
			StartPoint[1] = EndPoint[1] = LastPoint[1] = y;

		}else if(event.getAction() == MotionEvent.ACTION_POINTER_DOWN)
		{
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// Moves before any press are skipped, because the arrays start at (0,0); a press made
			// exactly at (0,0) is skipped in the same way.
			if(StartPoint[0] == 0 && StartPoint[1] ==0)
				return true;
			int x = (int)event.getX();
			int y = (int)event.getY();
			LastPoint[0] = EndPoint[0];
			LastPoint[1] = EndPoint[1];
			EndPoint[0] = x;
			EndPoint[1] = y;
			getDynamicDistrict(StartPoint,LastPoint,EndPoint,selectedTop,selectedBottom);
			invalidate();
			return true;
		}else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			return true;
		}

		// Down, along with any action not handled above, goes to super, whose return value decides
		// whether the rest of the gesture is delivered here.
		return super.onTouchEvent(event);
	}

	/**
	 * Never consumes events passed to it as a listener.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
