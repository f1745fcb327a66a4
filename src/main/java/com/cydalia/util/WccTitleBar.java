/*
 * A title bar inflated from the wcctitlebar layout. It shows either a single title or a title with
 * a subtitle by toggling two layouts, along with a left button, two lamp images and a right
 * action. By default the left button finishes the Activity given to setCurActivity. The right
 * action can take text or a listener, or be replaced by a custom view. setNoSubTitle and setTitle
 * are the only methods that switch between the two title layouts.
 */
package com.cydalia.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalia.android.enigmacode.R;

public class WccTitleBar extends LinearLayout {
	
	/**
	 * Set by setCurActivity; while it is null, the default left click does nothing.
	 */
	Activity curActivity;
		   
	RelativeLayout rLnoSub;
	RelativeLayout rLhasSub;
	TextView noSubTitle;
	Button leftOperation;	
	WccImageView imgLeftLamp;
	WccImageView imgRightLamp;	
	TextView title;
	TextView subtitle;
	WccImageView imgLeftArrow;
	WccImageView imgRightArrow;
	ViewGroup rightOperationLayout;
	View rightDefaultOperation;
	/**
	 * The only constructor takes attributes, so the bar is expected to be created from XML.
	 */
	public WccTitleBar(Context context, AttributeSet attrs)
	{
		super(context,attrs);	
		findViews(context);
	}
	
	private void findViews(Context context)
	{
		 LayoutInflater inflater = LayoutInflater.from(context);
		 View innerView  = inflater.inflate(R.layout.wcctitlebar,this,true);
		 
		 leftOperation = (Button)innerView.findViewById(R.id.title_leftOperation);
		 
		 noSubTitle = (TextView)innerView.findViewById(R.id.tv_nosub_title);
		 title = (TextView)innerView.findViewById(R.id.tv_title_title);
		 subtitle = (TextView)innerView.findViewById(R.id.tv_title_subtitle);
		 imgLeftLamp = (WccImageView)innerView.findViewById(R.id.img_title_leftlamp);
		 imgRightLamp = (WccImageView)innerView.findViewById(R.id.img_title_rightlamp);		 
		 imgLeftArrow = (WccImageView)innerView.findViewById(R.id.img_leftarrow);
		 imgRightArrow = (WccImageView)innerView.findViewById(R.id.img_rightarrow);		 
		 rightOperationLayout = (ViewGroup)innerView.findViewById(R.id.title_rightOperation_layout);
		 rightDefaultOperation = innerView.findViewById(R.id.title_rightOperation);
		 
		 rLnoSub = (RelativeLayout)innerView.findViewById(R.id.rL_nosub);
		 rLhasSub = (RelativeLayout)innerView.findViewById(R.id.rL_hassub);
		 
		 // This default listener stays in place only until setLeftOperation replaces it; after
		 // that, curActivity no longer affects the left click.
		 leftOperation.setOnClickListener(new OnClickListener()
		 {
			@Override
			public void onClick(View v) 
			{
				if(curActivity != null)
				{					
					curActivity.finish();
				}
			}
		 });
	 
	}
	
	/**
	 * Afterwards only the single-title layout is visible.
	 */
	public void setNoSubTitle(String nosubTitle)
	{
		noSubTitle.setText(nosubTitle);
		
		rLhasSub.setVisibility(View.GONE);
		rLnoSub.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Afterwards only the title-and-subtitle layout is visible.
	 */
	public void setTitle(String title, String subTitle)
	{
		this.title.setText(title);
		this.subtitle.setText(subTitle);
		
		rLhasSub.setVisibility(View.VISIBLE);
		rLnoSub.setVisibility(View.GONE);
	}
	
	public void setLeftLamp(int imgResId)
	{
		imgLeftLamp.setImageResource(imgResId);
	}
	
	public void setRightLamp(int imgResId)
	{
		imgRightLamp.setImageResource(imgResId);
	}	
	
	/**
	 * Writes to the same view as setTitle but does not switch layouts, so the text shows only when
	 * the title-and-subtitle layout is already visible.
	 */
	public void setTitleTrim(String title, int maxLen)
	{
		this.title.setText(DataConverter.TrimLongerString(title,maxLen));
	}
	
	/**
	 * Reads the title-and-subtitle title, never the text set by setNoSubTitle.
	 */
	public String getTitle()
	{
		return title.getText().toString();
	}
	
	public String getSubTitle()
	{
		return subtitle.getText().toString();
	}
	
	public void setCurActivity(Activity activity)
	{
		curActivity = activity;
	}
	
	/**
	 * A null listener removes click handling but does not hide the button.
	 */
	public void setLeftOperation(OnClickListener onListener)
	{
		leftOperation.setOnClickListener(onListener);
		if(onListener != null)
			leftOperation.setVisibility(View.VISIBLE);
	}	
	
	/**
	 * INVISIBLE hides the button but keeps its space in the layout.
	 */
	public void setLeftOperationVisible(boolean visible)
	{
		if(visible)
			leftOperation.setVisibility(View.VISIBLE);
		else
			leftOperation.setVisibility(View.INVISIBLE);
	}
	
	public void setLeftOperationBackgroundResource(int resId)
	{
		leftOperation.setBackgroundResource(resId);
	}
	
	public void setLeftOperation(OnClickListener onListener, int backgroundResources)
	{
		setLeftOperation(onListener);
		setLeftOperationBackgroundResource(backgroundResources);
	}
	
	/**
	 * The text is set in every case, but the action is made visible only when
	 * Validator.isEffective accepts the text; nothing here hides it.
	 */
	public void setRightOperation(String rightTxt)
	{
		if(Validator.isEffective(rightTxt))
		{
			rightDefaultOperation.setVisibility(View.VISIBLE);			
		}
		
		if(rightDefaultOperation instanceof Button)
		{
			((Button)rightDefaultOperation).setText(rightTxt);
		}
		else if(rightDefaultOperation instanceof TextView)
		{
			((TextView)rightDefaultOperation).setText(rightTxt);
		}

	}
	
	public void setRightOperationClickListener(OnClickListener onListener)
	{
		 rightDefaultOperation.setOnClickListener(onListener);
		 
		 if(onListener != null)
			 rightDefaultOperation.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same effect as setRightOperationClickListener.
	 */
	public void setRightOperation(OnClickListener onListener)
	{
		 rightDefaultOperation.setOnClickListener(onListener);
		 
		 if(onListener != null)
			 rightDefaultOperation.setVisibility(View.VISIBLE);
	}
	
	public void rightOperationPerformClick()
	{
		// isShown needs the view and every ancestor to be visible, so hiding the right layout also
		// blocks this click.
		if(rightDefaultOperation != null && rightDefaultOperation.isShown())
		{
			rightDefaultOperation.performClick();
		}
		
	}
	
	/**
	 * Replaces any earlier right views; later text and listener calls act on the new view, and
	 * text is applied only if it is a TextView. A null view is ignored.
	 */
	public void setRightOperation(View view)
	{
		if(view != null)
		{
			rightOperationLayout.removeAllViews();
			rightDefaultOperation = view;
			rightOperationLayout.addView(view);
		}
			
	}
	
	/**
	 * Hides the whole right area, including a custom view; while it is hidden,
	 * rightOperationPerformClick does nothing.
	 */
	public void setRightOperationVisible(boolean visible)
	{
		if(visible)
			rightOperationLayout.setVisibility(View.VISIBLE);
		else
			rightOperationLayout.setVisibility(View.INVISIBLE);
	}
}
