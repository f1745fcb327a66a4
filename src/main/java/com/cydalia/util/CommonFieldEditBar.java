/*
 * A LinearLayout that wraps an AutoCompleteTextView, a character counter and a clear/action image,
 * inflated in one of three variants chosen by the constructor flags. A TextWatcher keeps the
 * counter and image in step with the text. On every change it pushes the trimmed text into the
 * bound CommonFieldInfo and the OnFieldChangeListener. Tapping the image empties the field and
 * asks the listener to remove the field named by setTypeAndIndex, so that call and
 * setCallbackListener should come before the bar is shown.
 */
package com.cydalia.util;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalia.android.enigmacode.R;
import com.cydalia.datacenter.CommonFieldInfo;
import com.cydalia.datacenter.OnFieldChangeListener;

public class CommonFieldEditBar  extends LinearLayout{

	Context mcontext ;
	private AutoCompleteTextView fieldValue;
	private WccImageView clear;
	TextView tv_textLen;
	int curTypePos=0;	
	CommonFieldInfo fieldInfo;
	int GroupType;
	String Index;
	View laybg;
	boolean isContactBar = false;
	boolean isBig=true;
	boolean issmall=false;
	OnFieldChangeListener Listener;
	
	public CommonFieldEditBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		InitViews(context,false,false);
	}
	public CommonFieldEditBar(Context context,boolean isbig) {
		super(context,null);
		InitViews(context,isbig,false);
	}
	public CommonFieldEditBar(Context context) {
		super(context,null);
		InitViews(context,false,true);
	}
	
	/**
	 * issmall without isbig inflates the forcontact layout, and isbig inflates the big layout.
	 * Anything else inflates the plain layout and sets isContactBar. So the XML constructor
	 * (false, false) gets the plain layout with isContactBar true, and the context-only
	 * constructor gets the forcontact layout. Big bars take a third of the screen height and wrap
	 * lines; the others stay single-line.
	 */
	public void InitViews(Context context,boolean isbig,boolean issmall){
		mcontext = context ;
		View view = null;
		if(issmall&&(!isbig))
		{
			view = LayoutInflater.from(context).inflate(R.layout.commonfieldeditbar_forcontact, this, true);
		}else if(isbig){
			view = LayoutInflater.from(context).inflate(R.layout.commonfield_bigeditbar, this, true);
		}else{
			view = LayoutInflater.from(context).inflate(R.layout.commonfieldeditbar, this, true);	
			isContactBar =true;
		}
		isBig=isbig;
		this.issmall=issmall;
	    fieldValue = (AutoCompleteTextView) view.findViewById(R.id.edit_field_value);
	    tv_textLen=(TextView) view.findViewById(R.id.word_num);
	    clear =(WccImageView) view.findViewById(R.id.field_minus);
	    laybg = view.findViewById(R.id.field_layout);
	    if(!isbig){
	    	fieldValue.setSingleLine(true);
	    }else{
	    	fieldValue.getLayoutParams().height = HardWare.getScreenHeight(mcontext)/3;
	    	fieldValue.setSingleLine(false);
	    }
	    fieldValue.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter shows 200 minus the trimmed length, so typing "hello " shows 195
				// because the trailing space is not counted.
				if(isBig){
					int inputLen=getText().length();
					tv_textLen.setText(String.valueOf(200-inputLen));
				}
				if(CommonFieldEditBar.this.issmall)
					clear.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if(isBig){
					clear.setVisibility(View.VISIBLE);
				}
				if(CommonFieldEditBar.this.issmall)
					clear.setVisibility(View.GONE);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The image is updated only for non-empty text: a plus icon for contact bars, a
				// minus icon for big bars, and hidden for small bars. The 200-character toast
				// fires only at exactly 200 trimmed characters. Field info and listener are
				// updated even when the text is empty.
				if(getText().length()>0){
					if(getText().length()==200)
					Toast.makeText(mcontext, "输入内容已达到200个字符!", Toast.LENGTH_SHORT).show();
					if(isContactBar){
					clear.setVisibility(View.VISIBLE);
					clear.setImageResource(R.drawable.contact_plus);
					}else if(isBig){
						clear.setVisibility(View.VISIBLE);
						clear.setImageResource(R.drawable.minus);
					}else if(CommonFieldEditBar.this.issmall){
						clear.setVisibility(View.GONE);
					}
				}

				if(fieldInfo!=null)
					fieldInfo.setData(getText());
				if(Listener!=null){
					Listener.TextChange(getText());
				}
			}
		});
		clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view){
				// setText("") fires the watcher first, so fieldInfo and the listener see empty
				// text before removeField runs. If setTypeAndIndex was never called, the index
				// string is "null".
				clear.setVisibility(View.GONE);
				fieldValue.setText("");
				if(Listener!=null&&fieldValue.getText().toString().length()==0){
					Listener.removeField(GroupType, ""+Index);
				}
			}
		});
	}
	
	/**
	 * Only small bars switch to the phone keypad, and only for types 1 and 2. Every other case
	 * keeps the current input type.
	 */
	public void setInput(int type){
		if(issmall){
			if(type==2||type==1){
				fieldValue.setInputType(InputType.TYPE_CLASS_PHONE);
			}
		}
	}
	public void setCallbackListener(OnFieldChangeListener listener){
		this.Listener = listener;
	}
	public void setTypeAndIndex(int type,String index){
		GroupType=type;
		Index=index;
	}
	public void setSingleLine(boolean singleLine){
		fieldValue.setSingleLine(singleLine);
		
	}
	
	public void clear(){
		fieldValue.clearFocus();
		fieldValue.setText("");
	}
	public void setFieldBackgroundRes(int Res){
		laybg.setBackgroundResource(Res);
	}
	
	public void setCommonFieldInfo(CommonFieldInfo field){
		this.fieldInfo = field;
		// Empty data is not copied in. Because fieldInfo is assigned first, the watcher writes the
		// trimmed text back into the same field info.
		if(field!=null && Validator.isEffective(field.getData())){
			fieldValue.setText(field.getData());
		}
	}
	
	/**
	 * Returns the raw text, whereas getText trims it.
	 */
	public String getFieldValue()
	{
		return fieldValue.getText().toString();
	}
	public String getText()
	{
		return fieldValue.getText().toString().trim();
	}
	public int getGroupType(){
		return GroupType;
	}
	
	public void setText(CharSequence text){
		fieldValue.setText(text);
		// Moves the cursor to the end of the new text.
		Selection.setSelection(fieldValue.getText(),fieldValue.getText().length());
		// Uses the same icon rules as afterTextChanged, but here empty text also hides the image.
		if(Validator.isEffective(text.toString())){
			clear.setVisibility(View.VISIBLE);
			if(isContactBar){
				clear.setImageResource(R.drawable.contact_plus);
			}else if(isBig){
				clear.setImageResource(R.drawable.minus);
			}else if(issmall){
				clear.setVisibility(View.GONE);
			}
		}else{
			clear.setVisibility(View.GONE);
		}
		
	}
	
	public void setHint(CharSequence text){
		fieldValue.setHint(text);
	}
	
	/**
	 * Shows the image for big bars and hides it for all others, whatever the text.
	 */
	public void setAutoHideClear(){
		if(isBig){
			clear.setVisibility(View.VISIBLE);
		}else{
			clear.setVisibility(View.GONE);
		}
	}
	
	public void setClearImgRes(int Res){
		clear.setImageResource(Res);
	}
}
