/*
 * A read-only row that shows a CommonFieldInfo's type label, value and type icon. The constructor
 * flag picks the clickable layout or the type-choose layout. In the clickable layout the value is
 * underlined, tapping it runs an action by field type, and a verify area is available. The
 * type-choose layout has neither click handling nor a verify area. setCommonFieldInfo fills the
 * row or hides it when there is no data. addVerifyViews appends result views, and setDataInfo
 * fills the row from parallel key and value lists.
 */
package com.cydalia.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalia.android.enigmacode.R;
import com.cydalia.datacenter.CommonFieldInfo;

import java.util.ArrayList;

public class CommonFieldViewBar extends LinearLayout {
	boolean hasCommonFieldClick=true;
	private TextView fieldType;
	private TextView fieldValue;
	private WccImageView Typeimg;
	private LinearLayout lLVerify;
	private View line;
	private Context mcontext;
	private CommonFieldInfo fieldInfo;

	public CommonFieldViewBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		hasCommonFieldClick=true;
		InitViews(context);
	}
	public CommonFieldViewBar(Context context,boolean commonFieldClick) {
		super(context);
		hasCommonFieldClick=commonFieldClick;
		InitViews(context);
	}
	
	void InitViews(Context context){
		mcontext=context;
		View view=null;
		// lLVerify and line are looked up only in clickable mode and stay null otherwise, which is
		// why addVerifyViews checks the same flag before using them.
		if(hasCommonFieldClick){
		view = LayoutInflater.from(context).inflate(R.layout.commonfieldviewbar, this, true);	
		}
		else
		view = LayoutInflater.from(context).inflate(R.layout.commonfieldviewbar_fortypechoose, this, true);	
		fieldType = (TextView) view.findViewById(R.id.field_type);
		fieldValue = (TextView) view.findViewById(R.id.field_value);
		Typeimg=(WccImageView) view.findViewById(R.id.img_field_type);
if(hasCommonFieldClick){
		fieldValue.setOnClickListener(new CommonFieldClick());
		lLVerify=(LinearLayout) view.findViewById(R.id.lL_verify);
		line = view.findViewById(R.id.verify_line);
}
	}
	
	public void setCommonFieldInfo(CommonFieldInfo field){
		this.fieldInfo = field;
		if(field!=null && Validator.isEffective(field.getData()))
		{
			if(hasCommonFieldClick){
			// setFlags replaces every paint flag with underline only, so anti-aliasing has to be
			// turned back on afterwards.
			Paint p =fieldValue.getPaint();
			p.setFlags(Paint.UNDERLINE_TEXT_FLAG);
			p.setAntiAlias(true);
			fieldType.setText(field.getTypeCN());
			// URL fields show only their value, with no type label.
			if("URL".equals(field.getType())){
				fieldType. setVisibility(GONE);
			}
			else fieldType. setVisibility(VISIBLE);
			fieldValue.setText(field.getData());
			fieldValue.setTextColor(getResources().getColor(R.color.wccqr_textcolor_15));}
			else{
				// In the type-choose layout, TXT fields join the getTypeCN label and the data with
				// no separator, so "Note:" and "hi" show as "Note:hi".
				if("TXT".equals(field.getType())){
					fieldType. setVisibility(GONE);
					fieldValue.setText(field.getTypeCN()+field.getData());
				}
else{
				fieldType.setText(field.getTypeCN());
				fieldType. setVisibility(VISIBLE);
				fieldValue.setText(field.getData());
				}
			}
			// A zero image resource leaves the icon in the layout's default state.
			if(field.getImgRes()!=0){
				Typeimg.setImageResource(field.getImgRes());
				Typeimg.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// Without data the whole row is hidden, and none of its views are filled.
			setVisibility( GONE );
		}
	}
	
	//验证结果视图 （验证图标，验证成功文字  等）
	public void addVerifyViews( View view ,boolean isFromHistory )
	{
		if(hasCommonFieldClick){
			lLVerify.setVisibility(VISIBLE);
			line.setVisibility(VISIBLE);
			// The separator colour differs between results loaded from history and fresh ones.
			if( isFromHistory )
				line.setBackgroundColor( getResources().getColor(R.color.wccqr_bgcolor_2) );
			else
				line.setBackgroundColor( getResources().getColor(R.color.wccqr_textcolor_11) );
			lLVerify.addView( view );
		}
	}
	
	class CommonFieldClick implements  OnClickListener{

		@Override
		public void onClick(View view) {
			// Acts only when CommonOperate.isClickAble accepts the field and a field has been
			// bound through setCommonFieldInfo.
			if(CommonOperate.isClickAble(fieldInfo)&& fieldInfo!=null ){
				
				
				// The action is chosen by field type; unlisted types do nothing, and FILE and APK
				// both download.
				int type = fieldInfo.getFieldType();
				switch(type){
				case CommonFieldInfo.FieldType.PHONE:
				case CommonFieldInfo.FieldType.TEL:
				case CommonFieldInfo.FieldType.FAX:
					CommonOperate.dial(fieldInfo.getData(),mcontext);
					break;
				case CommonFieldInfo.FieldType.EMAIL:
					CommonOperate.email(fieldInfo.getData(),mcontext);
					break;
				case CommonFieldInfo.FieldType.GEO:
					CommonOperate.geo( fieldInfo.getData() ,mcontext);
					break;
				case CommonFieldInfo.FieldType.ADDR:
					CommonOperate.addr	(fieldInfo.getData() , mcontext);
					break;
				case CommonFieldInfo.FieldType.URL:
					CommonOperate.url(fieldInfo.getData(), mcontext);
					break;
				case CommonFieldInfo.FieldType.FILE:
					CommonOperate.download(fieldInfo.getData(), mcontext);
					break;
				case CommonFieldInfo.FieldType.APPMARKET:
					CommonOperate.market(fieldInfo.getData(), mcontext);
					break;
				case CommonFieldInfo.FieldType.APK:
					CommonOperate.download(fieldInfo.getData(),mcontext);
					break;
				case CommonFieldInfo.FieldType.TO:
					// TO emails when the data validates as an email address and dials
					// otherwise.
					if(Validator.isEmail(fieldInfo.getData()))
					CommonOperate.email(fieldInfo.getData(),mcontext);
					else
						CommonOperate.dial(fieldInfo.getData(),mcontext);
				}
			}
		}
		
	}
	
	
	//仅添加验证结果项
	public void setDataInfo( ArrayList<String> keyList , ArrayList<String> valueList , int index )
	{
		// index must be valid in both lists, or get throws IndexOutOfBoundsException. The icon is
		// made visible without an image being set here.
		fieldType.setText( keyList.get( index ) );
		fieldType. setVisibility(VISIBLE);
		fieldValue.setText( valueList.get( index ) );
		Typeimg.setVisibility(View.VISIBLE);
	}
	
}
