/*
 * Shows the result of a site verification lookup in one of two layouts chosen by ShowType: a URL
 * layout with site name, domain and extra labels, or a reduced Other layout. initViews binds only
 * the views in the chosen layout, so each use of a URL-only field is guarded by a Type check.
 * setKnetInfo fills the views from a KnetInfo, where status "0" marks a verified entry. The links
 * it makes clickable open WccWebView through openWebView.
 */
package com.cydalia.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalia.android.enigmacode.R;
import com.cydalia.android.enigmacode.WccWebView;
import com.cydalia.datacenter.KnetInfo;

public class KnetFieldViewBar extends LinearLayout
{
	/**
	 * Values for ShowType. Any other value inflates nothing and leaves every view field null.
	 */
	public interface KnetType {
		int URL = 	1;
		int Other = 2;
	}
	
	private int Type;
	private Context mContext;
	
	private TextView tv_knet_wn;//网站名称
	private TextView tv_knet_dn;//域名
	private TextView tv_right;
	private TextView tv_knet;//中网
	private TextView tv_knet_last;//收录，请谨慎访问
	private TextView tv_knet_dnhead;//域名head
	private TextView tv_knet_lv;
	private TextView text_verlv;
	private TextView tv_knet_source;
	private WccImageView imgKnet;
	private WccImageView knetimage;
	
	public KnetFieldViewBar(Context context, AttributeSet attrs, int ShowType) {
		super(context, attrs);
		// Type must be stored before initViews runs, because the choice of layout depends on it.
		Type = ShowType;
		initViews(context);
	}
	
	public void initViews(Context context) {
		mContext = context;
		View view;
		if(Type == KnetType.URL){
			view = LayoutInflater.from(context)
					.inflate(R.layout.knetfieldviewbar, this, true);
			
			tv_knet_wn = (TextView) view.findViewById(R.id.tv_knet_wn);
			tv_knet = (TextView) view.findViewById(R.id.tv_knet);
			tv_knet_last = (TextView) view.findViewById(R.id.tv_knet_last);
			tv_knet_dn = (TextView) view.findViewById(R.id.tv_knet_dn);
			tv_knet_dnhead = (TextView) view.findViewById(R.id.tv_knet_dnhead);
			tv_knet_lv = (TextView) view.findViewById(R.id.tv_knet_lv);
			tv_knet_source = (TextView) view.findViewById(R.id.tv_knet_source);
			knetimage = (WccImageView) view.findViewById(R.id.knetimage);
			imgKnet = (WccImageView) view.findViewById(R.id.img_knet);
			tv_right = (TextView) view.findViewById(R.id.tv_right);
			text_verlv = (TextView) view.findViewById(R.id.text_verlv);
		}
		else if(Type == KnetType.Other){
			view = LayoutInflater.from(context)
					.inflate(R.layout.knetotherviewbar, this, true);
			
			imgKnet = (WccImageView) view.findViewById(R.id.img_knet);
			tv_knet_lv = (TextView) view.findViewById(R.id.tv_knet_lv);
			tv_knet_source = (TextView) view.findViewById(R.id.tv_knet_source);
			knetimage = (WccImageView) view.findViewById(R.id.knetimage);
		}
	}
	
	/**
	 * Only the URL layout has the name field, so for the Other type this does nothing.
	 */
	public void setInfo(){
		if(Type == KnetType.URL){
			tv_knet_wn.setText("正在对上面网址进行安全性验证...");
		}
	}
	
	/**
	 * A null kInfo shows a fallback message in the URL layout and changes nothing in the Other
	 * layout. Any status other than "0" takes the unverified branch.
	 */
	public void setKnetInfo(KnetInfo kInfo){
		if(kInfo != null){	
			if("0".equals(kInfo.getStatus())){
				if(Type == KnetType.URL){
					tv_knet_wn.setText("网站名称:"+kInfo.getWn());
					tv_knet_dn.setVisibility(View.VISIBLE);
					tv_knet_dnhead.setVisibility(View.VISIBLE);
					tv_knet_dn.setTextColor(getResources().getColor(R.color.wccqr_textcolor_15));
					tv_knet_dn.setText(kInfo.getDn());
					tv_knet_dn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				}
				tv_knet_lv.setVisibility(View.VISIBLE);
				tv_knet_lv.setPadding(0, 0, 0, 5);
				
				// Levels 0 to 5 pick star images 1 to 6; any other value leaves the current image
				// as it is.
				int level = DataConverter.parseInt(kInfo.getLv());
				switch (level) {
				case 0:
					imgKnet.setImageResource(R.drawable.verstar1);
					break;
				case 1:
					imgKnet.setImageResource(R.drawable.verstar2);
					break;
				case 2:
					imgKnet.setImageResource(R.drawable.verstar3);
					break;
				case 3:
					imgKnet.setImageResource(R.drawable.verstar4);
					break;
				case 4:
					imgKnet.setImageResource(R.drawable.verstar5);
					break;
				case 5:
					imgKnet.setImageResource(R.drawable.verstar6);
					break;
				default:
					break;
				}
				if(Type == KnetType.URL)
					text_verlv.setText("验证深度");
				knetimage.setVisibility(View.VISIBLE);
				tv_knet_source.setVisibility(View.VISIBLE);
				tv_knet_source.setTextColor(getResources().getColor(R.color.wccqr_textcolor_15));
				tv_knet_source.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
				// The URL is trimmed once and captured by both click listeners below.
				final String clickUrl = kInfo.getUrl().trim();
				if(Type == KnetType.URL){
					tv_right.setVisibility(View.VISIBLE);
					tv_knet_dn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String url = clickUrl;
							// For an https address, the domain text is opened with an http prefix
							// instead of the full URL.
							if(url.startsWith("https:", 0)){
								url = "http://" + tv_knet_dn.getText();
							}
							openWebView(url);
						}
					});
				}
				tv_knet_source.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String url = clickUrl;
						if(url.startsWith("https:", 0)){
							url = "http" + clickUrl.substring(5);
						}
						openWebView(url);
					}
				});
			}
			else{
				// For an unverified result, three text views form the notice. The middle one is
				// underlined and clickable, and the depth label is hidden.
				if(Type == KnetType.URL){
					tv_knet_wn.setText("该网址未被");
					tv_knet.setText("中网");
					tv_knet.setVisibility(View.VISIBLE);
					tv_knet.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					tv_knet.setTextColor(getResources().getColor(R.color.wccqr_textcolor_15));
					tv_knet_last.setText("收录，请谨慎访问");
					tv_knet_last.setVisibility(View.VISIBLE);
					text_verlv.setVisibility(View.GONE);
					tv_knet.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							openWebView("knet.wap.cn");
						}
					});
				}
			}
		}else{
			if(Type == KnetType.URL){
				tv_knet_wn.setText("未能获取到验证信息，请谨慎访问");
			}
		}
	}
	
	/**
	 * Starts WccWebView with the address in the "webview_url" extra. A null url is ignored, and
	 * any exception while starting the activity is caught and dropped.
	 */
	public void openWebView(String url) {
		if(url != null){
			try {
				Intent intent = new Intent(mContext, WccWebView.class);
				intent.putExtra("webview_url", url);
				mContext.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}
}
