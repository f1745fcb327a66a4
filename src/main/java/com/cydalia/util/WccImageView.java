/*
 * Passes both constructor forms straight to ImageView and changes nothing in how the view draws or
 * measures itself.
 */
package com.cydalia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The app's image view, made in code or from layouts.
 */
public class WccImageView extends ImageView 
{
	public WccImageView(Context context) 
	{
		super(context);
	}
	
	public WccImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
}
