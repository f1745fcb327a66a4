/*
 * A tab strip built in code. addTab appends a TextView for each tab with equal layout weight, a
 * tag and a click listener. Clicking a tab through TabClickListener marks as selected only the tab
 * whose tag matches the listener's tag, then calls showContent with that tag. setFillTabDone
 * clicks the first tab so that one tab starts out selected.
 */
package com.cydalia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalia.android.enigmacode.R;

import java.util.HashMap;
import java.util.Map;

public class WccTabBar extends LinearLayout {
	
	/**
	 * The tag given here should equal the Tag passed to addTab for the same tab; null becomes "",
	 * so equals never meets a null tag.
	 */
	public abstract class TabClickListener implements OnClickListener
	{
		String tag;
		
		protected TabClickListener(String TAG)
		{					
			tag = TAG;
			
			if(tag == null)
				tag = "";			
		}
		
		final public void onClick(View v)
		{
		     TextView tab;
		     String tmpTag;		     
		     
		    // Assumes the first tabs children are the TextViews that addTab added, so adding other
		    // child views first would break the casts.
		    for(int i=0 ; i<tabs ; i++)
		     {				    	
		    	 tab = (TextView)WccTabBar.this.getChildAt(i);	
		    	 tmpTag = (String)tab.getTag();
		    	 
		    	 if(tag.equals(tmpTag))
		    	 {
		    		 tab.setSelected(true);
		    	 }
		    	 else
		    	 {
		    		 tab.setSelected(false);
		    	 }
		     }		    
		    
		    showContent(tag);			
		}
		
		public abstract void showContent(String Tag);
	}
	Context mcontext;
	/**
	 * Number of tabs added so far; it also serves as the index where the next tab is inserted.
	 */
	int tabs;
	/**
	 * Maps each tab tag to its index; a repeated tag replaces the earlier index.
	 */
	Map<String, Integer> mapTabs;
	private int tab_on;
	public WccTabBar(Context context, AttributeSet attrs){
		super(context, attrs);		
		mcontext = context;
		tabs = 0;
		mapTabs = new HashMap<String,Integer>();
		 
		tab_on = R.drawable.bg_tab;	
	}
	
	public void addTab(String display,int displayColor, String Tag, TabClickListener listener)
	{
		int currentIndex= tabs; 
		
		TextView tab = new TextView(mcontext);
		
		// -1 selects the default tab color list
		if(displayColor == -1)
			tab.setTextColor(getResources().getColorStateList(R.color.title_tab));
		else
			tab.setTextColor(displayColor);
		
		tab.setText(display);
		tab.setTextSize(16.0f);
		tab.setOnClickListener(listener);
		
		tab.setTag(Tag);
		tab.setGravity(Gravity.CENTER);
		
		LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 on every tab splits the spare width evenly among the tabs.
		layout.weight = 1;
		tab.setLayoutParams(layout);		
		
		tab.setBackgroundResource(tab_on );
		this.addView(tab, currentIndex );
		
		mapTabs.put(Tag, currentIndex);
		
		tabs++;
	}
	
	/**
	 * Needs at least one tab: with no children, getChildAt(0) returns null.
	 */
	public void setFillTabDone()
	{
		View v = this.getChildAt(0);
		v.performClick();
	}
	
	
}
