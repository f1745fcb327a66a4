/*
 * A search input made of a keyword field, a search button, a progress spinner and a clear icon,
 * inflated from the wccsearchbar layout. Callers attach a SearchClickListener subclass to the
 * button. On a click it hides the keyboard, rejects blank input with a toast, stores the keyword,
 * swaps the button for the spinner and starts the search. setSearchFinished swaps them back, so
 * the caller must call it when a search ends.
 */
package com.cydalia.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cydalia.android.enigmacode.R;

public class WccSearchBar extends LinearLayout {
	
	/**
	 * Passed unchanged to startSearch and left at its default of 0 unless set from within the
	 * package.
	 */
	int keywordType;
	String tmpKeyword = "";
	InputMethodManager inputManager;
	
	private AutoCompleteTextView mkeywordInput;
	private Button msearchButton;
	private ProgressBar search_progress;
	WccImageView clear;
	/**
	 * An inner class, so instances must be created through a WccSearchBar object; the final
	 * onClick fixes the order of checking, storing and starting.
	 */
	public abstract class SearchClickListener implements OnClickListener
	{
		protected SearchClickListener()
		{
		}
		
		final public void onClick(View v)
		{
			WccSearchBar.this.closeSoftkb();
			
			CharSequence value = WccSearchBar.this.getText();
			String keyword = value.toString().trim();
			
			// The keyword is trimmed first, so input made only of spaces counts as empty; nothing
			// is stored and the button stays visible.
			if (keyword.length() == 0)
			{
				Context context = v.getContext();
				Toast toast = Toast.makeText(context, "请输入搜索关键字", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			
			storeKeywords(keyword);
			
			msearchButton.setVisibility(View.GONE);
			search_progress.setVisibility(View.VISIBLE);
			
			startSearch(keyword, keywordType);
		}
		
		public abstract void storeKeywords(String keywords);
		
		public abstract void startSearch(String keywords, int keywordType);
	}
	/**
	 * This constructor neither inflates the layout nor looks up the child views; the other methods
	 * rely on those views and work only on bars built with the two-argument constructor.
	 */
	public WccSearchBar(Context context) 
	{
		super(context);	
	}
	public WccSearchBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Kept so that closeSoftkb can hide the keyboard.
		inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
		 		 
		 LayoutInflater inflater = LayoutInflater.from(context);
		 View innerView = inflater.inflate(R.layout.wccsearchbar,
				                           this, // we are the parent
				                           true); // attach to parent
		 
		 mkeywordInput = (AutoCompleteTextView)innerView.findViewById(R.id.input_keyword);
		 msearchButton = (Button)innerView.findViewById(R.id.btn_search);
		 search_progress = (ProgressBar)innerView.findViewById(R.id.search_progress);
		 clear = (WccImageView)innerView.findViewById(R.id.field_minus);
		 
		 // Returning false lets the field go on handling the key itself after the keyboard is
		 // hidden.
		 mkeywordInput.setOnKeyListener( new OnKeyListener(){

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter key hides the soft keyboard
				if(keyCode == KeyEvent.KEYCODE_ENTER)
				{
					closeSoftkb();
				}
				
				return false;
			}			 
		 });
		 
		 mkeywordInput.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
			 
		 });
		 
		 mkeywordInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}			 
		 });
		 // The icon empties the field and hides itself; nothing in this class makes it visible
		 // again.
		 clear.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{									
					mkeywordInput.setText("");
					clear.setVisibility(GONE);
				}
		});
		 
	}
	
	/**
	 * Also removes focus from the field, unlike setText("").
	 */
	public void clear()
	{
		mkeywordInput.clearFocus();
		mkeywordInput.setText("");
		clear.setVisibility(View.GONE);
	}
	
	public CharSequence getText()
	{
		return mkeywordInput.getText();
	}
	
	public void setText(String txt)
	{
		mkeywordInput.setText(txt);
	}
	
	public void setHint(CharSequence hint)
	{
		mkeywordInput.setHint(hint);
	}
	
	/**
	 * Accepts any listener, but only a SearchClickListener adds the blank check and the
	 * button/spinner swap.
	 */
	public void setSearchClickListener(OnClickListener listener)
	{
		msearchButton.setOnClickListener(listener);
	}
	
	/**
	 * After this call, closeSoftkb fails on the null manager and the error is swallowed, so the
	 * keyboard is no longer hidden.
	 */
	public void Release()
	{
		inputManager = null;
	}
	
	/**
	 * Runs the attached listener exactly as a tap on the button would.
	 */
	public void performSearch()
	{
		msearchButton.performClick();
	}
	
	public void setSearchFinished()
	{
		msearchButton.setVisibility(View.VISIBLE);
		search_progress.setVisibility(View.GONE);
	}
	
	private void closeSoftkb()
	{
		try{
	       // Any exception is ignored, including the one raised once Release has cleared
	       // inputManager.
	       inputManager.hideSoftInputFromWindow(mkeywordInput.getWindowToken(), 0);
		}catch(Exception e){
			
		}
	}
}
