/*
 * Draws a row of page dots that marks the selected page and shows at most MaxSize dots. setSize
 * must be called first: it builds one child image per page, or, when there are more pages than
 * fit, MaxSize children with a placeholder marker in the middle. updateViews then maps a page
 * index to a dot index. HighLightIndicator resets the dots and highlights the chosen one, stepping
 * off the placeholder in the direction of the last move.
 */
package com.cydalia.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cydalia.android.enigmacode.R;

/**
 * 类似Android的开始界面，指示当前是第几个View，被选择的View高亮显示
 * 
 *
 */
public class IndicatorBar extends LinearLayout
{
	private boolean orientationToRight = true;//从左向右滑动为true，从右向左滑动为false
	private int MaxSize = 11;//整个Bar可以显示最多的图标个数
	private int IndicatorSize;//实际需要显示的图标数，小于等于MaxSize
	
	/**
	 * With MaxSize 11 this is 5, so the placeholder sits at index 5 with five dots on each side.
	 */
	private int EachSideSize = MaxSize/2;//中间位置两侧各有的图标数
	private int ActualSize;//实际的Anno数
	private int MidPos = EachSideSize;//当ActualSize> MaxSize时Null标志的位置
	private int MaxLeftPos = 4;//当0 <= selectPos <= 4，高亮位置照样显示selectPos
	private int LastSelectPos = 0;//移动前的选择位置
	
	private Context mContext;
    private Drawable selected;
    private Drawable unselected;
    private Drawable IndicatorNull;
    
	public IndicatorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		selected = getResources().getDrawable(R.drawable.selected);
        unselected = getResources().getDrawable(R.drawable.unselected);
        IndicatorNull = getResources().getDrawable(R.drawable.indicatornull);
	}
	
	/**
	 * Rebuilds the children from scratch. For 20 pages this gives dots 0 to 4, the placeholder at
	 * 5 and dots 6 to 10, 11 children in all; for 7 pages it gives 7 plain dots.
	 */
	public void setSize(int size){
		this.removeAllViews();
		ActualSize = size;
		IndicatorSize = (size > MaxSize) ? MaxSize : size;
		
		if(MaxSize < ActualSize){
	        for (int i = 0; i < MidPos; i++) {
	            WccImageView imageView = new WccImageView(mContext);
	            imageView.setImageDrawable(unselected);
	            this.addView(imageView);
			}
	        
            WccImageView imageView = new WccImageView(mContext);
            imageView.setImageDrawable(IndicatorNull);
            this.addView(imageView);
	        
	        for (int i = MidPos+1; i < MaxSize; i++) {
	            WccImageView rightImageView = new WccImageView(mContext);
	            rightImageView.setImageDrawable(unselected);
	            this.addView(rightImageView);
			}
		}else{
	        for (int i = 0; i < IndicatorSize; i++) {
	            WccImageView imageView = new WccImageView(mContext);
	            imageView.setImageDrawable(unselected);
	            this.addView(imageView);
			}
		}
	}
	
	/**
	 * selectPos is a page index from 0 to ActualSize-1. With 20 pages, page 17 leaves 3 remaining,
	 * which is 5 or less, so dot 11-3=8 is chosen. Page 2 stays dot 2, and page 10 maps to the
	 * middle and is then shifted. Nothing happens until setSize has set a positive size.
	 */
	public void updateViews(int selectPos){
		if(ActualSize > 0){
			// An unchanged index counts as a move to the right.
			if(LastSelectPos > selectPos)//向左滑动
				orientationToRight = false;
			else
				orientationToRight = true;
			LastSelectPos = selectPos;
			
			int pos;
			int RemainNum = (ActualSize - selectPos);
			
			if(RemainNum <= EachSideSize){			//按实滑动
				pos = IndicatorSize - RemainNum;
			}
			else if(selectPos <= MaxLeftPos){		//按实滑动
				pos = selectPos;
			}
			else{									//固定高亮指示
				pos = MidPos;
			}
			
			HighLightIndicator(pos, selectPos);
		}
	}
	
	private void HighLightIndicator(int indicatorPos, int selectPos) {
		int pos = indicatorPos;
		
        for (int i = 0; (i < MidPos) && (i < IndicatorSize); i++) {
            ((WccImageView) this.getChildAt(i)).setImageDrawable(unselected);
		}
        for (int i = MidPos+1; i < IndicatorSize; i++) {
        	((WccImageView) this.getChildAt(i)).setImageDrawable(unselected);
		}
		
		// The middle child is reset only when it is a normal dot; when it is the placeholder, its
		// drawable must be kept.
		if((MaxSize >= ActualSize) && (MidPos < IndicatorSize))
			((WccImageView) this.getChildAt(MidPos)).setImageDrawable(unselected);
		
		// With 20 pages, moving from page 9 to 10 highlights dot 4, and moving back from 11 to 10
		// highlights dot 6.
		if((MaxSize < ActualSize) && pos == MidPos){//中间为Null标志，按滑动方向挪一位
			if(orientationToRight)//向右
				pos = MidPos -1;
			else
				pos = MidPos +1;
		}
			
		((WccImageView) this.getChildAt(pos)).setImageDrawable(selected);
	}

}
