/*
 * A single grid cell inflated from a layout. addTab sizes its frame to a third of the screen width
 * and a third of the height left after a text area and a bar, then sets its image.
 */
package com.cydalia.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalia.android.enigmacode.R;

public class WccGridBar extends LinearLayout {
	private final String TAG = "WccGridBar";
	LinearLayout framelayout;
	ImageView image;
	Context mcontext;
	public WccGridBar(Context context) {
		super(context);
		mcontext = context;
		Log.e(TAG, "wee");
		findViews(context);
	}

	private void findViews(Context context) {
		// 加载 xml 布局
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.wccgridbar, this, true);

		framelayout = (LinearLayout) v.findViewById(R.id.item_frame);
		image = (ImageView) v.findViewById(R.id.item_pic);
		Log.e(TAG, "weeee");
	}
	public void addTab(int resID,int bheight){
		
		int lwidth = HardWare.getScreenWidth(mcontext)/3;
		
		// For bheight 69, txtheight is 69/69*57+35 = 92. On a 1280-pixel screen, lheight is then
		// (1280-92-69)/3 = 373.
		double txtheight = bheight/69.0*57+35;
		int lheight = (HardWare.getScreenHeight(mcontext)-(int)txtheight-bheight)/3;
		Log.e(TAG, "weewidth" + lwidth);
		Log.e(TAG, "weeheight" + lheight);
		Log.e(TAG, "wccheight" + bheight);
		Log.e(TAG, "wheight" + txtheight);
		framelayout.setLayoutParams(new LinearLayout.LayoutParams(lwidth, lheight));
		Log.e(TAG, "wccimag");
		image.setImageResource(resID);
	}

}
