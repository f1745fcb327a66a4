/*
 * A horizontally scrolling strip that fills one inner row with square image tiles, either masker
 * tiles or color tiles, rebuilding the row from scratch on each update call. Both update methods
 * create one shared Limner from the bitmap of the first update call and ask it for each tile's
 * drawable, so bitmaps passed in later do not reach it. Tapping a tile stores its id in curMasker
 * or curColor and forwards it to the listener set by initMagicBox, if one is set. getMagicDrawable
 * renders a masker over a bitmap into a 400 by 400 bitmap kept for getCurMagicDrawableBmp.
 */
package com.cydalia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalia.android.enigmacode.qrcode.CosmeticStyleListener;

public class CosmeticBox extends HorizontalScrollView {
	String TAG = "CosmeticBox";
	Limner mlimner;
	Context mcontext;
	/**
	 * Sole child of the scroll view; every tile is added to and cleared from this row.
	 */
	LinearLayout boxlayout;
	int[] colors;
	TranslateAnimation mItemSlideAnimation;
	int curColor;
	/**
	 * -1 means no masker has been tapped or set yet; curColor has no such marker and starts at 0.
	 */
	int curMasker = -1;
	Bitmap magicBitmap;
	static WccImageView clickedView; 
	CosmeticStyleListener listener;
	/**
	 * Builds the inner row once, filling the parent in both directions, and hides the scroll bar;
	 * tiles come later from the update methods.
	 */
	public CosmeticBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext=context;
		boxlayout=new LinearLayout(mcontext);
		LayoutParams lyparam = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		boxlayout.setLayoutParams(lyparam);
		addView(boxlayout);
		setHorizontalScrollBarEnabled(false);
	}
	
	/**
	 * With no listener set, taps still update the stored ids but nothing is notified.
	 */
	public void initMagicBox(CosmeticStyleListener stylelistener){
		this.listener=stylelistener;
	}
	
	/**
	 * Clearing the row first keeps repeated calls from stacking duplicate tiles; the fifteen
	 * masker tiles below are then added in their scroll order.
	 */
	public void updateMagicBox(Bitmap bmp){
		if(mlimner==null)
			mlimner=new Limner(mcontext,bmp);
		boxlayout.removeAllViews();
		// masker style ids handled by Limner
		boxlayout.addView(getMagicView(Limner.Masker.m1));
		boxlayout.addView(getMagicView(Limner.Masker.m2));
		boxlayout.addView(getMagicView(Limner.Masker.m3));
		boxlayout.addView(getMagicView(Limner.Masker.m4));
		boxlayout.addView(getMagicView(Limner.Masker.m5));
		boxlayout.addView(getMagicView(Limner.Masker.m6));
		boxlayout.addView(getMagicView(Limner.Masker.m8));
		boxlayout.addView(getMagicView(Limner.Masker.m9));
		boxlayout.addView(getMagicView(Limner.Masker.m10));
		boxlayout.addView(getMagicView(Limner.Masker.m11));
		boxlayout.addView(getMagicView(Limner.Masker.m12));
		boxlayout.addView(getMagicView(Limner.Masker.m13));
		boxlayout.addView(getMagicView(Limner.Masker.m14));
		boxlayout.addView(getMagicView(Limner.Masker.m15));
		boxlayout.addView(getMagicView(Limner.Masker.m16));

	}
	
	public void updateColorBox(Bitmap bmp){
		if(mlimner==null)
			mlimner=new Limner(mcontext,bmp);
		// Same rebuild as updateMagicBox but with eleven smaller color tiles, so the row shows
		// only one kind at a time.
		boxlayout.removeAllViews();
		// color style ids handled by Limner
		boxlayout.addView(getColortempView(Limner.Masker.m31));
		boxlayout.addView(getColortempView(Limner.Masker.m32));
		boxlayout.addView(getColortempView(Limner.Masker.m33));
		boxlayout.addView(getColortempView(Limner.Masker.m34));
		boxlayout.addView(getColortempView(Limner.Masker.m35));
		boxlayout.addView(getColortempView(Limner.Masker.m36));
		boxlayout.addView(getColortempView(Limner.Masker.m37));
		boxlayout.addView(getColortempView(Limner.Masker.m38));
		boxlayout.addView(getColortempView(Limner.Masker.m39));
		boxlayout.addView(getColortempView(Limner.Masker.m40));
		boxlayout.addView(getColortempView(Limner.Masker.m41));

	}

	public void initShapeBox(){
	}
	private View getColortempView(final int color){
		WccImageView tempview=new WccImageView(mcontext);
		tempview.setOnClickListener(new ColorBoxItemClickListener(color));
		tempview.setImageDrawable(mlimner.getDrawable(color));
		int screenWidth=HardWare.getScreenWidth(mcontext);
		// Color tiles are 11% of the screen width, truncated: a 480-pixel screen gives 52-pixel
		// squares (52.8 cut down).
		int size=(int) (screenWidth * 0.11);
		int margin = 10;
		// Screens 320 pixels wide or narrower get half the margin.
		if (screenWidth <= 320) {
			margin = 5;
		}	
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				size, size);
		layoutParams.setMargins(margin, margin, margin, margin);
		tempview.setLayoutParams(layoutParams);	
		// FIT_XY stretches the drawable to fill the square, ignoring its aspect ratio.
		tempview. setScaleType(ImageView.ScaleType.FIT_XY);
		return tempview;		
	}
	
	private View getMagicView(final int masker){
		WccImageView tempview=new WccImageView(mcontext);
		tempview.setOnClickListener(new MagicBoxItemClickListener(masker));
		tempview.setImageDrawable(mlimner.getDrawable(masker));
		int screenWidth=HardWare.getScreenWidth(mcontext);
		// Masker tiles are 15% of the screen width: 480 pixels gives 72-pixel squares with
		// 10-pixel margins, 320 gives 48 with 5.
		int size=(int) (screenWidth * 0.15);
		int margin = 10;
		if (screenWidth <= 320) {
			margin = 5;
		}	
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				size, size);
		layoutParams.setMargins(margin, margin, margin, margin);
		tempview.setLayoutParams(layoutParams);	
		tempview. setScaleType(ImageView.ScaleType.FIT_XY);
		return tempview;		
	}
	
	/**
	 * Uses mlimner, so an update method must have run first. The layered drawable is drawn once
	 * into a new 400 by 400 bitmap that replaces magicBitmap, then returned with its bounds left
	 * at that size.
	 */
	public Drawable getMagicDrawable(Bitmap bmp,int masker){
		BitmapDrawable bmpdrawable=new BitmapDrawable(mcontext.getResources(),bmp);
		LayerDrawable lyres=mlimner.getLayerDrawable(bmpdrawable,masker);
		magicBitmap=Bitmap.createBitmap(400,400, Bitmap.Config.ARGB_8888);
		lyres.setBounds(0, 0, 400,400);
		Canvas canvas=new Canvas(magicBitmap);
		lyres.draw(canvas);
		return lyres;		
	}


	class ItemSlideAnimationListener implements Animation.AnimationListener{

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
	
	}
	class MagicBoxItemClickListener implements OnClickListener{
		int mMasker;
		MagicBoxItemClickListener(int masker){
			this.mMasker=masker;
		}
		@Override
		public void onClick(View v) {
			// The id is stored before notifying, so a listener reading getCurMasker in the
			// callback sees the new value; every tap passes false.
			curMasker=mMasker;
			if(listener!=null)
				listener.MaskerUpdate(curMasker,false);
		}
		
	}

	class ColorBoxItemClickListener implements OnClickListener{
		int mcolor;
		ColorBoxItemClickListener(int color){
			this.mcolor=color;
		}
		@Override
		public void onClick(View v) {         
			// Same order as the masker listener: store, then report through ColorUpdate with
			// false.
			curColor=mcolor;
			if(listener!=null)
				listener.ColorUpdate(curColor,false);
		}		
	}

	public int getCurColor(){
		return curColor;
	}
	
	public int getCurMasker(){
		return curMasker;
	}
	
	/**
	 * Null until getMagicDrawable has run; each later call replaces this bitmap.
	 */
	public Bitmap getCurMagicDrawableBmp(){
		return magicBitmap;
	}
	
	/**
	 * These setters restore a selection without a tap; they neither notify the listener nor change
	 * the tiles.
	 */
	public void setCurColor(int color){
		this.curColor=color;
	}
	
	public void setCurMasker(int masker){
		this.curMasker=masker;
	}

}
