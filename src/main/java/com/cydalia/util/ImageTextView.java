/*
 * A compound view that pairs an image with a caption, plus a small extra label placed at the top
 * right of the image. It can be built in code, with vertical or horizontal stacking, or inflated
 * from a layout that takes text, text color, image and background from XML attributes. The public
 * setters forward to the inner image or text views, so setBackgroundResource changes the image's
 * background rather than this container's.
 */
package com.cydalia.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalia.android.enigmacode.R;

public class ImageTextView extends LinearLayout 
{	
	
    /**
     * The image part; the extra label is positioned relative to it inside a RelativeLayout.
     */
    private WccImageView  mImageView;
    
    private TextView      mTextView;
    
    /**
     * An optional label at the top right of the image, hidden by setExtraText for empty or "0"
     * values.
     */
    private TextView mExtraTextView;
    
    /**
     * Builds the hierarchy in code: a RelativeLayout that holds the centered image and the extra
     * label, followed by the caption. Unlike the XML constructor, this one sets no touch listener,
     * so the pressed state is not mirrored.
     */
    public ImageTextView(Context context, boolean vertical) 
    {
    	super(context);
    	
		if (vertical)
		{
			setOrientation(LinearLayout.VERTICAL);
		}
		else
		{
			setOrientation(LinearLayout.HORIZONTAL);
		}
		
		setGravity(Gravity.CENTER);
		
		RelativeLayout relative = new RelativeLayout(context);
		
		addView(relative);
		
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		mImageView = new WccImageView(context);
		
		mImageView.setLayoutParams(rp);
		
		// The image needs an id so the extra label's RIGHT_OF rule can refer to it; the value 1
		// only has to be unique within this RelativeLayout.
		mImageView.setId(1);
		
		relative.addView(mImageView);
		
		RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		rp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		rp2.addRule(RelativeLayout.RIGHT_OF, 1);
		
		mExtraTextView= new TextView(context);
		
		mExtraTextView.setGravity(Gravity.CENTER);
		
		mExtraTextView.setLayoutParams(rp2);
		
		relative.addView(mExtraTextView);
		
		mTextView = new TextView(context);
		
		mTextView.setGravity(Gravity.CENTER);
		
		addView(mTextView);
    }
    
    public ImageTextView(Context context, AttributeSet imageAttributeSet) 
    {
    	super(context, imageAttributeSet);
    	
    	// The layout is inflated into this view itself, so the ids below are found among this
    	// view's own children.
    	View view = LayoutInflater.from(context).inflate(R.layout.imagetextview, this, true);
		
		mImageView = (WccImageView)view.findViewById(R.id.imagetextview_image);
		
		mTextView = (TextView)view.findViewById(R.id.imagetextview_text);
		
		mExtraTextView= (TextView)view.findViewById(R.id.imagetextview_extra);
		
		if (imageAttributeSet != null) 
		{				
			TypedArray typedArray = context.obtainStyledAttributes(imageAttributeSet, R.styleable.ImageTextView);
			
			CharSequence text = typedArray.getText(R.styleable.ImageTextView_android_text);

			if (text != null)
				mTextView.setText(text);

			ColorStateList colorState = typedArray.getColorStateList(R.styleable.ImageTextView_android_textColor);
			
			if (colorState != null)
				mTextView.setTextColor(colorState);
			
			// The caption size is forced to 14 sp whenever attributes are present, overriding any
			// size set in the layout.
			mTextView.setTextSize(14);

			Drawable image = typedArray.getDrawable(R.styleable.ImageTextView_android_src);
			
			if (image != null)
				mImageView.setImageDrawable(image);
			
			image = typedArray.getDrawable(R.styleable.ImageTextView_android_background);
			
			// The background attribute is applied to the image, not to this container.
			if (image != null)
				mImageView.setBackgroundDrawable(image);
			
			typedArray.recycle();
		}
        
        // Mirrors touch state onto the image and caption so their state-dependent drawables and
        // colors show as pressed. Returning false leaves the event to normal touch and click
        // handling.
        setOnTouchListener(new OnTouchListener()
        {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mImageView.setPressed(true);
					mTextView.setPressed(true);
				}
				else if (event.getAction() == (MotionEvent.ACTION_CANCEL)
					|| event.getAction() == (MotionEvent.ACTION_UP))
				{
					mImageView.setPressed(false);
					mTextView.setPressed(false);
				}
				return false;
			}
        });
    }
    
    public void setImageDrawable(Drawable drawable) 
    {
    	mImageView.setImageDrawable(drawable);
    }
    
    public void setImageResource(int resource) 
    {
    	mImageView.setImageResource(resource);
    }
    
    public void setBackgroundResource(int resource) 
    {
    	mImageView.setBackgroundResource(resource);
    }
    
    public void setImageBitmap(Bitmap bitmap) 
    {
    	mImageView.setImageBitmap(bitmap);
    }
    
    public void hideImage()
    {
    	// GONE removes the image from layout so the caption takes its space. No method in this
    	// class makes it visible again.
    	mImageView.setVisibility(View.GONE);
    }
    
    public void setExtraText(String text) 
    {
    	// Null, empty or "0" hides the label with GONE, so it takes no space; any other text shows
    	// it.
    	if (text == null || "".equals(text) || "0".equals(text))
    	{
    		mExtraTextView.setVisibility(View.GONE);
    	}
    	else
    	{
    		mExtraTextView.setVisibility(View.VISIBLE);
    		
    		mExtraTextView.setText(text);
    	}
    }
    
    public void setExtraTextColor(int color)
    {
    	mExtraTextView.setTextColor(color);
    }
    
    public void setText(String text) 
    {
    	mTextView.setText(text);
    }
    
    public void setTextColor(int color)
    {
    	mTextView.setTextColor(color);
    }
    
	public void setTextColorByStateList(ColorStateList colors)
    {
		mTextView.setTextColor(colors);
    }
	
	public CharSequence getText()
	{
		return mTextView.getText();
	}
}
