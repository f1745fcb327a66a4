/*
 * A bar that shows an icon, a text label and a progress spinner, and drives a location update from
 * its label setter. Calling setText with isupdate true starts the update through HardWare, swaps
 * the icon for the spinner and arms a 70-second timer. Any other setText call cancels that timer
 * and shows the icon again. The isLocationUpdating flag is shared with the timer thread, so a
 * second update request is ignored while one is still pending.
 */
package com.cydalia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydalia.android.enigmacode.R;

import java.util.Timer;
import java.util.TimerTask;

public class LocationUpdateBar extends LinearLayout {
	
	Context mcontext;
	WccImageView mImage;
	ProgressBar mUpdatingshow;
	TextView mText;
	Timer locationTimer;
	/**
	 * Volatile because the Timer thread clears it, while the UI thread reads it and sets it.
	 */
	volatile boolean isLocationUpdating = false;
	
	public LocationUpdateBar(Context context) {
		this(context, null);
	}

	/**
	 * This constructor inflates the layout; the one-argument constructor goes through it, so the
	 * child views exist however the bar is built.
	 */
	public LocationUpdateBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mcontext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view =  inflater.inflate(R.layout.location_updatebar, this, true);
		mImage = (WccImageView) view.findViewById(R.id.location_updating);
		mText = (TextView) view.findViewById(R.id.location_text);
		mUpdatingshow = (ProgressBar) view.findViewById(R.id.location_updatingshow);
	}
	
	public void setImageDrawable(Drawable drawable)
	{
		mImage.setImageDrawable(drawable);
	}
	
	public void setImageResource(int id)
	{
		mImage.setImageResource(id);
	}
	
	public void setBackgroundResource(int redid)
	{
		mImage.setBackgroundResource(redid);
	}
	
	public void setImageBitmap(Bitmap bitmap)
	{
		mImage.setImageBitmap(bitmap);
	}
	
	//handle with update
	public void setText(String text, boolean isupdate)
	{
		mText.setText(text);
		
		// A repeated update request while one is pending falls to the else branch, which ends the
		// pending update instead of starting another.
		if(isupdate && !isLocationUpdating)
		{
			isLocationUpdating = true;
			//location update start
			HardWare.getInstance(mcontext).startLocationRunnable(mcontext);
			mImage.setVisibility(View.INVISIBLE);
			mUpdatingshow.setVisibility(View.VISIBLE);
			if (locationTimer == null) {
				locationTimer = new Timer();
			}

			// If no later setText call cancels it within 70000 ms, this task posts
			// AddrParseFailure and clears the flag on the Timer thread; it leaves the views alone.
			locationTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					HardWare.getInstance(mcontext).sendMessage(MessageConstant.LocationMsg.AddrParseFailure);
					isLocationUpdating = false;
				}
			}, 70000L);
		}
		else
		{
			if(locationTimer != null){
				// A cancelled Timer cannot schedule again, so the field is nulled and the next
				// update builds a new one; cancelling also stops a pending failure message from
				// firing after the update has ended.
				locationTimer.cancel();
				locationTimer = null;
			}	
			isLocationUpdating = false;
			mImage.setVisibility(View.VISIBLE);
			mUpdatingshow.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setTextColor(int color)
	{
		mText.setTextColor(color);
	}
	
	public CharSequence getText()
	{
		return mText.getText();
	}
}
