/*
 * A Gallery that only passes its layout attributes on; all of its scrolling and layout is
 * Gallery's own.
 */
package com.cydalia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The full-screen help pages shown on first start.
 */
public class HelpGallery extends Gallery 
{
	public HelpGallery(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
}
