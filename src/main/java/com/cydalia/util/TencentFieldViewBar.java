/*
 * Shows the outcome of a safety check on an address or download link, plus an underlined note that
 * offers to download a security app. The constructor picks one of two layouts by TencentType. Only
 * the URL layout has a detail line, so every use of tv_tencent_detail is guarded by Type. Callers
 * are expected to call setInfo to show a checking placeholder, then setTencentInfo once a
 * TencentInfo result is ready. Tapping the note opens a confirm dialog whose positive button
 * starts DownLoadManageActivity.
 */
package com.cydalia.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalia.android.enigmacode.DownLoadManageActivity;
import com.cydalia.android.enigmacode.R;
import com.cydalia.datacenter.TencentInfo;

public class TencentFieldViewBar extends LinearLayout{
	/**
	 * Values for the type argument; they choose the inflated layout and which text fields get
	 * filled.
	 */
	public static interface TencentType{
		int URL = 1;
		int Other = 2;
	}
	
	private TextView tv_tencent_detail;//tencent检测details
	private TextView tv_tencent_result; // 检测结果
	private TextView tv_tencent_note; // 下载tencent手机管家
	
	private WccImageView iv_tencent;//tencent检测结果图标
	
	private Context mcontext;
	private TencentInfo tencentInfo;
	/**
	 * Fixed at construction; setInfo and setTencentInfo read it to know whether the detail line
	 * exists.
	 */
	private int Type;//TencentType
	
	public TencentFieldViewBar(Context context , AttributeSet attrs,int type) {
		super(context, attrs);
		Type = type;
		InitViews(context, type);
	}
	
	
	/**
	 * type must be URL or Other, because the lines after the if-chain dereference iv_tencent and
	 * tv_tencent_note, which only these two branches assign.
	 */
	void InitViews(Context context,int type){
		mcontext = context;
		if (type == TencentType.URL) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View iconViewGroup = inflater.inflate(R.layout.tencentfieldviewbar, this, true);
			tv_tencent_detail = (TextView)iconViewGroup.findViewById(R.id.tv_tencent_detail);
			tv_tencent_result = (TextView)iconViewGroup.findViewById(R.id.tv_tencent_result);
			tv_tencent_note = (TextView)iconViewGroup.findViewById(R.id.tv_tencent_note);
			iv_tencent = (WccImageView)iconViewGroup.findViewById(R.id.iv_tencent);
		}else if (type == TencentType.Other) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View iconViewGroup = inflater.inflate(R.layout.tencentotherviewbar, this, true);
			tv_tencent_result = (TextView)iconViewGroup.findViewById(R.id.tv_tencent_result);
			tv_tencent_note = (TextView)iconViewGroup.findViewById(R.id.tv_tencent_note);
			iv_tencent = (WccImageView)iconViewGroup.findViewById(R.id.iv_tencent);
			
		}
		// The icon is a tenth of the screen wide, e.g. a 1080 px screen gives 108 px; the layout
		// params exist because inflate attached the views to this parent.
		iv_tencent.getLayoutParams().width = HardWare.getScreenWidth(context)/10;
		tv_tencent_note.setTextColor(getResources().getColor(R.color.wccqr_textcolor_15));
		// setFlags replaces the paint's whole flag set with the underline flag alone, so the note
		// reads like a link.
		tv_tencent_note.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );

		tv_tencent_note.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				DialogInterface.OnClickListener positivelistener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The download request carries the file address, the external download
							// folder from FileManager and the immediate flag as extras.
							Intent intent = new Intent(mcontext,DownLoadManageActivity.class);
							String downloadurl = "http://softfile.3g.qq.com/msoft/sec/secure/channel/1/2/tencentmobilemanager3.8.9_android_build619_225163.apk";
							
							intent.putExtra("joburl", downloadurl);
							intent.putExtra("rootdir", FileManager.getExDownLoadPath());
							intent.putExtra("immediate",true);
							intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
							mcontext.startActivity(intent);
						} catch (Exception e) {
							
						}

					}
				};
				DialogInterface.OnClickListener negativelistener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};

		
				// The positive listener starts the download activity, and the negative one only
				// dismisses the dialog.
				HardWare.showDialog(mcontext,
						"下载腾讯手机管家", "确认是否下载”腾讯手机管家“",
						"下载", "取消", positivelistener, negativelistener);
				
			}
		});

	}
	
	/**
	 * Placeholder state before a result arrives: the icon and result are hidden, and the URL
	 * layout's detail line shows a checking message.
	 */
	public void setInfo(){
		iv_tencent.setVisibility(View.GONE);
		tv_tencent_result.setVisibility(View.GONE);
		if (Type == TencentType.URL) {
			tv_tencent_detail.setVisibility(View.VISIBLE);
			tv_tencent_detail.setText("正在对上面URL进行安全性检测...");
		}
	}
	
	
	/**
	 * Acts only on errorType "0", which shows a result, or "255", which shows a failure note; any
	 * other error code leaves the views as they were.
	 */
	public void setTencentInfo(TencentInfo tencentInfo){
		this.tencentInfo = tencentInfo;
		final String urlType = tencentInfo.getUrlType();
		final String errorType = tencentInfo.getErrorType();
		// The result text starts as getDetectMsg; in the Other layout a recognized code overwrites
		// it below with a fixed verdict.
		if ("0".equals(errorType)) {
			iv_tencent.setVisibility(View.VISIBLE);
			tv_tencent_result.setVisibility(View.VISIBLE);
			tv_tencent_result.setText(tencentInfo.getDetectMsg());
			if (Type == TencentType.URL) {
				tv_tencent_detail.setVisibility(View.VISIBLE);
				tv_tencent_detail.setText(tencentInfo.getDetectDetail());
			}
			
			
			// urlType "1" uses word codes and urlType "0" uses numeric codes, but both map to the
			// same icons: androidverhis1 for safe, 2 for not listed, 3 for risky. For example,
			// urlType "1" with "safe" in the Other layout shows androidverhis1 and the
			// safe-download text.
			if ("1".equals(urlType)) {
				if ("safe".equals(tencentInfo.getSafeType())) {
					iv_tencent.setImageResource(R.drawable.androidverhis1);
					if (Type == TencentType.Other) {
						tv_tencent_result.setText("[安全] 可正常下载");
					}
				}else if ("unknown".equals(tencentInfo.getSafeType())) {
					iv_tencent.setImageResource(R.drawable.androidverhis2);
					if (Type == TencentType.Other) {
						tv_tencent_result.setText("[风险] 网站未被收录");
					}
				}else if("virus".equals(tencentInfo.getSafeType())||"lowrisk".equals(tencentInfo.getSafeType())||"midrisk".equals(tencentInfo.getSafeType())) {
					iv_tencent.setImageResource(R.drawable.androidverhis3);
					if (Type == TencentType.Other) {
						tv_tencent_result.setText("[危险] 不建议下载");
					}
				}else {
					// A code outside this urlType's known set leaves no icon to show.
					iv_tencent.setVisibility(View.GONE);
				}
			}else if ("0".equals(urlType)) {
				if ("0".equals(tencentInfo.getSafeType())) {
					iv_tencent.setImageResource(R.drawable.androidverhis1);
					if (Type == TencentType.Other) {
						tv_tencent_result.setText("[安全] 可正常访问");
					}
				}else if ("4".equals(tencentInfo.getSafeType())) {
					iv_tencent.setImageResource(R.drawable.androidverhis2);
					if (Type == TencentType.Other) {
						tv_tencent_result.setText("[危险] 网站未被收录");
					}
				}else if ("1".equals(tencentInfo.getSafeType())||"2".equals(tencentInfo.getSafeType())||"3".equals(tencentInfo.getSafeType())) {
					iv_tencent.setImageResource(R.drawable.androidverhis3);
					if (Type == TencentType.Other) {
						tv_tencent_result.setText("[危险] 不建议访问");
					}
				}else {
					iv_tencent.setVisibility(View.GONE);
				}	
			}
			
			
			// 网址检测或没有详情时隐藏详情
			if ("0".equals(urlType)||tencentInfo.getDetectDetail()==null||"".equals(tencentInfo.getDetectDetail())) {
				// Runs before the unknown-code check below, which can show the detail line again
				// after it is hidden here.
				if (Type == TencentType.URL) {
					tv_tencent_detail.setVisibility(View.GONE);
				}
			}	
			
			// 未知的安全类型：隐藏结果，只显示详情
			if (!"0".equals(tencentInfo.getSafeType())&&!"1".equals(tencentInfo.getSafeType())&&!"2".equals(tencentInfo.getSafeType())&&!"3".equals(tencentInfo.getSafeType())&& !"4".equals(tencentInfo.getSafeType())&& !"safe".equals(tencentInfo.getSafeType())
					&& !"lowrisk".equals(tencentInfo.getSafeType())
					&& !"midrisk".equals(tencentInfo.getSafeType())
					&& !"virus".equals(tencentInfo.getSafeType())
					&& !"unknown".equals(tencentInfo.getSafeType())) {
				// A safeType in neither list, e.g. "9", hides the result. Because this check comes
				// last, it re-shows the detail even for urlType "0".
				tv_tencent_result.setVisibility(View.GONE);
				if (Type == TencentType.URL) {
					tv_tencent_detail.setVisibility(View.VISIBLE);
					tv_tencent_detail.setText(tencentInfo.getDetectDetail());
				}
				
			}
		}

		// The icon and result keep whatever state they had, e.g. hidden by an earlier setInfo
		// call.
		if ("255".equals(errorType)) {
			if (Type == TencentType.URL) {
				tv_tencent_detail.setVisibility(View.VISIBLE);
				tv_tencent_detail.setText("url安全性检验失败");
			}
		}
	}
}
