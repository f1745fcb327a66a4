/*
 * Builds an edit form for one kind of QR-code content, picked by an integer content type, then
 * checks what the user typed and either returns it to the caller or passes it on to
 * MakeCodeTypeActivity. onCreate inflates the layout, findViews reads the launching Intent and
 * adds the matching CommonFieldEditBar rows, and setListeners wires the buttons. createQR switches
 * on the same type field that findViews set. It builds its text from the message objects findViews
 * created; each of those shares its CommonFieldInfo instances with the bars on screen.
 */
package com.cydalia.android.enigmacode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalia.WccActivity;
import com.cydalia.datacenter.CommonFieldInfo;
import com.cydalia.datacenter.ContentBaseInfo;
import com.cydalia.datacenter.EmailMessageInfo;
import com.cydalia.datacenter.ShortMessageInfo;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.datacenter.WifiInfo;
import com.cydalia.util.CommonFieldEditBar;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;

public class TypeEditActivity extends WccActivity{
	private final String TAG = "TypeEditActivity";
	private Button create, back;
	private WifiInfo wifimessage;
	/**
	 * Kept as a field so the anonymous listeners and HardWare.getInstance calls can use the
	 * activity as a Context.
	 */
	private Context context = this;
	private EmailMessageInfo emailmessage;
	private ShortMessageInfo shortmessage;
	private LinearLayout lcontent, lwifi;
	private CommonFieldInfo msg, to, subject, body, witype, sendAdr;
	private CommonFieldEditBar toBar, subjectBar, sendBar;
	private RadioButton wep_type, wap_type,no_type;
	/**
	 * Holds the content text: it is loaded from the "content" extra when editing, then overwritten
	 * by createQR before it is sent back or forwarded.
	 */
	private String contents;
	private boolean fromEdit = false;
	/**
	 * Stays 0 unless "fromEdit" or a "Field" extra sets it; with 0 no switch case matches, so no
	 * bars are added and Create does nothing.
	 */
	private int type;
	private TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contentedit);
		findViews();
		setListeners();
	}
	/**
	 * The three radio buttons are not tied together by the layout code here, so each listener
	 * unchecks the other two by hand. Choosing no_type hides subjectBar, which holds the WiFi
	 * password in the WiFi form.
	 */
	private void setListeners() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		wep_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wap_type.setChecked(false);
				no_type.setChecked(false);
				subjectBar.setVisibility(View.VISIBLE);
			}
		});
		wap_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wep_type.setChecked(false);
				no_type.setChecked(false);
				subjectBar.setVisibility(View.VISIBLE);
			}
		});
		no_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wap_type.setChecked(false);
				wep_type.setChecked(false);
				subjectBar.setVisibility(View.GONE);
			}
		});
		create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createQR();
			}
		});
	}
	/**
	 * Each case logs a report tagged with its kind and the current "longitude,latitude", then
	 * builds contents and validates it. On failure it shows a toast and breaks, leaving the screen
	 * open for correction.
	 */
	private void createQR() {
		Intent intent = new Intent();
		switch (type) {
		case 19:
			WccReportManager.getInstance(this).addReport("QR_Make.Code", "text", HardWare.getInstance(context).getCurLongitude()+","+HardWare.getInstance(context).getCurLatitude());
			contents = toBar.getText();
			if (!Validator.isEffective(contents)) {
				Toast.makeText(getApplicationContext(), "您还没有编辑要生成的内容", Toast.LENGTH_SHORT).show();
				break;
			}
			if (fromEdit) {
				returnEditResult();
			}else{
				startMakeActivity(19);
			}
			break;
		case 5:
			WccReportManager.getInstance(this).addReport("QR_Make.Code", "url", HardWare.getInstance(context).getCurLongitude()+","+HardWare.getInstance(context).getCurLatitude());
			contents = toBar.getText().trim();
			if (!contents.startsWith("http")) {
				contents = "http://" + contents;
			}
			// The URL is rejected only when both validators refuse it.
			if ((!Validator.IsAnySchemeUrl(contents))&&(!Validator.IsUrl(contents))) {
				Toast.makeText(getApplicationContext(), "您的网址编辑不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			if (fromEdit) {
				returnEditResult();
			}else{
				startMakeActivity(5);
			}
			break;
		case 3:
			WccReportManager.getInstance(this).addReport("QR_Make.Code", "Email", HardWare.getInstance(context).getCurLongitude()+","+HardWare.getInstance(context).getCurLatitude());
			// contents is built before the recipient check, but it is only used once that check
			// passes.
			contents = emailmessage.toString();
			if (!Validator.isEmail(emailmessage.getSendto())) {
				Toast.makeText(getApplicationContext(), "您的收件人编辑不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			if (fromEdit) {
				returnEditResult();
			}else{
				startMakeActivity(3);
			}
			break;
		case 37:
			WccReportManager.getInstance(this).addReport("QR_Make.Code", "Message", HardWare.getInstance(context).getCurLongitude()+","+HardWare.getInstance(context).getCurLatitude());
			contents = shortmessage.toString();
			if (!Validator.IsHandset(shortmessage.getSendto())) {
				Toast.makeText(getApplicationContext(), "您的收信人编辑不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			if (fromEdit) {
				returnEditResult();
			}else{
				startMakeActivity(37);
			}
			break;
		case 33:
			WccReportManager.getInstance(this).addReport("QR_Make.Code", "wifi", HardWare.getInstance(context).getCurLongitude()+","+HardWare.getInstance(context).getCurLatitude());
			// A fresh CommonFieldInfo is made on every press, so the encryption type always
			// reflects the radio buttons at that moment.
			witype = new CommonFieldInfo();
			// It stays "" when no radio button is checked, which is the initial state of a new WiFi
			// entry.
			String encryption = "";
			if(wep_type.isChecked()){
				encryption="WEP";
			}else if(wap_type.isChecked()){
				encryption="WPA";
			}else if(no_type.isChecked()){
				encryption="不加密";
			}
			witype.setData(encryption);
			witype.setType(36);
			wifimessage.setType(witype);
			contents = wifimessage.toString();
			// The only WiFi check is that the SSID bar is not empty; the password is not
			// validated. This branch builds its own intents because it must add the "isNotype"
			// flag that the shared helpers don't send.
			if (!sendBar.getText().equals("")) {
				if (fromEdit) {
					intent.putExtra("content", contents);
					intent.putExtra("isNotype", no_type.isChecked());
					// Result code 1 with a "content" extra matches what returnEditResult sends for
					// the other kinds.
					setResult(1, intent);
					finish();
				}else{
					Intent intent2 = new Intent(this, MakeCodeTypeActivity.class);
					intent2.putExtra("content", contents);
					intent2.putExtra("contentType", 33);
					intent2.putExtra("isMakecode", true);
					intent2.putExtra("isNotype", no_type.isChecked());
					intent2.putExtra("addpoints", "addpoints");
					startActivity(intent2);
					finish();
				}
			}else{
				Toast.makeText(getApplicationContext(), "您的WIFI信息编辑不正确", Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			WccReportManager.getInstance(this).addReport("QR_Make.Code", "Tel", HardWare.getInstance(context).getCurLongitude()+","+HardWare.getInstance(context).getCurLatitude());
			contents = sendBar.getText();
			// A number passes if it matches either the handset or the landline pattern.
			if (!Validator.IsHandset(contents) && !Validator.IsTelephone(contents)) {
				Toast.makeText(getApplicationContext(), "您的电话编辑不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			if (fromEdit) {
				returnEditResult();
			}else{
				startMakeActivity(2);
			}
			break;
		}
	}
	
	/**
	 * Used only in edit mode: returns the validated contents to the launching activity with result
	 * code 1 and closes this screen.
	 */
	private void returnEditResult() {
		Intent intent = new Intent();
		intent.putExtra("content", contents);
		setResult(1, intent);
		finish();
	}
	
	/**
	 * Forwards contents with its type code and the "addpoints"/"isMakecode" extras, then finishes
	 * so this editor is not left underneath the next screen.
	 */
	private void startMakeActivity(int type) {
		Intent intent2 = new Intent(this, MakeCodeTypeActivity.class);
		intent2.putExtra("content", contents);
		intent2.putExtra("contentType", type);
		intent2.putExtra("addpoints", "addpoints");
		intent2.putExtra("isMakecode", true);
		startActivity(intent2);
		finish();
	}
	
	/**
	 * Must run before setListeners, since the listeners use the views and bars created here. It
	 * also settles type and fromEdit, which createQR reads later.
	 */
	private void findViews() {
		tv_title=(TextView)findViewById(R.id.content_title);
		create = (Button)findViewById(R.id.btn_content_create);
		back = (Button)findViewById(R.id.btn_content_back);
		lcontent = (LinearLayout)findViewById(R.id.edit_content);
		lwifi = (LinearLayout)findViewById(R.id.wifi);
		wep_type = (RadioButton)findViewById(R.id.wep_type);
		wap_type = (RadioButton)findViewById(R.id.wap_type);
		no_type = (RadioButton)findViewById(R.id.no_type);
		
		toBar = new CommonFieldEditBar(getApplicationContext(), true);
		toBar.setAutoHideClear();
		sendBar = new CommonFieldEditBar(getApplicationContext());
		sendBar.setAutoHideClear();
		subjectBar = new CommonFieldEditBar(getApplicationContext());
		subjectBar.setAutoHideClear();
		
		Intent intent = getIntent();
		to = intent.getParcelableExtra("Field");
		fromEdit = intent.getBooleanExtra("fromEdit", false);
		if (fromEdit) {
			contents = intent.getStringExtra("content");
			// Phone content is stored with a "TEL:" prefix, so "TEL:12345" is cut to "12345"
			// before it fills the phone bar.
			if (contents.startsWith("TEL:")) {
				contents = contents.substring(4);
			}
			// In edit mode a missing "contentType" falls back to 19, the plain-text form.
			type = intent.getIntExtra("contentType", 19);
			create.setText("更新");
		}
		// Runs after the edit-mode block, so a "Field" extra's type overrides any "contentType"
		// read above.
		if (to != null) {
			toBar.setCommonFieldInfo(to);
			type = to.getFieldType();
		}
		
		switch (type) {
		case 19:
			tv_title.setText("文本");
			msg = new CommonFieldInfo();
			msg.setType(19);
			toBar.setCommonFieldInfo(msg);
			toBar.setFieldBackgroundRes(R.drawable.login_id);
			if (fromEdit) {
				toBar.setText(contents);
			}else{
				toBar.setHint("请输入文本内容");
			}
			lcontent.addView(toBar);
			break;
		case 5:
			tv_title.setText("网址");
			toBar.setFieldBackgroundRes(R.drawable.login_id);
			if (fromEdit) {
				toBar.setText(contents);
			}else{
				toBar.setHint("请输入网址");
			}
			lcontent.addView(toBar);
			break;
		case 3:
			if (fromEdit) {
				// The stored text is parsed back into a message object and cast to the email
				// subtype, so it must hold email content.
				emailmessage = (EmailMessageInfo)ContentBaseInfo.Parser(contents);
			}else{
				emailmessage = new EmailMessageInfo();
			}
			tv_title.setText("邮箱");
			sendAdr = new CommonFieldInfo();
			sendAdr.setType(19);
			sendBar.setCommonFieldInfo(sendAdr);
			if (fromEdit && Validator.isEffective(emailmessage.getSendto())) {
				sendBar.setText(emailmessage.getSendto());
			}else{
				sendBar.setHint("请输入收件人地址");
			}
			lcontent.addView(sendBar);
			
			subject = new CommonFieldInfo();
			subject.setType(20);
			subjectBar.setFieldBackgroundRes(R.drawable.login_pwd);
			subjectBar.setCommonFieldInfo(subject);
			if (fromEdit && Validator.isEffective(emailmessage.getSubject())) {
				subjectBar.setText(emailmessage.getSubject());
			}else{
				subjectBar.setHint("请输入主题");
			}
			lcontent.addView(subjectBar);
			
			toBar.setFieldBackgroundRes(R.drawable.login_pwd);
			body = new CommonFieldInfo();
			body.setType(18);
			toBar.setCommonFieldInfo(body);
			if (fromEdit && Validator.isEffective(emailmessage.getContent())) {
				toBar.setText(emailmessage.getContent());
			}else{
				toBar.setHint("请输入内容");
			}
			lcontent.addView(toBar);
			
            // These CommonFieldInfo objects are the same ones given to the bars above, which lets
            // createQR build the email from emailmessage.toString().
            emailmessage.setSendTo(sendAdr);
            emailmessage.setContent(body);
            emailmessage.setSubject(subject);
			break;
		case 33:
			if (fromEdit) {
				wifimessage = (WifiInfo)ContentBaseInfo.Parser(contents);
				// Any stored type other than "WEP" or "WPA" checks no_type, including the "不加密"
				// value that createQR writes.
				if(wifimessage.getType().equals("WEP")){
					wep_type.setChecked(true);
					wap_type.setChecked(false);
					no_type.setChecked(false);
				}else if(wifimessage.getType().equals("WPA")){
					wep_type.setChecked(false);
					wap_type.setChecked(true);
					no_type.setChecked(false);
				}else{
					wep_type.setChecked(false);
					wap_type.setChecked(false);
					no_type.setChecked(true);
				}
			}else{
				wifimessage = new WifiInfo();
			}
			tv_title.setText("WiFi");
			sendAdr = new CommonFieldInfo();
			sendAdr.setType(34);
			sendBar.setCommonFieldInfo(sendAdr);
			if (fromEdit && Validator.isEffective(wifimessage.getSsid())) {
				sendBar.setText(wifimessage.getSsid());
			}else{
				sendBar.setHint("请输入WIFI名称");
			}
			lcontent.addView(sendBar);
			
			subjectBar.setFieldBackgroundRes(R.drawable.login_pwd);
			body = new CommonFieldInfo();
			body.setType(35);
			subjectBar.setCommonFieldInfo(body);
			if (fromEdit && Validator.isEffective(wifimessage.getPassword())) {
				subjectBar.setText(wifimessage.getPassword());
			}else{
				subjectBar.setHint("请输入WIFI密码");
			}
			lcontent.addView(subjectBar);
			// When a saved network has no encryption, the password bar starts hidden, matching
			// what the no_type listener does.
			if(no_type.isChecked()){
				subjectBar.setVisibility(View.GONE);
			}
			// The encryption radio group is shown only for WiFi; other forms leave lwifi as the
			// layout set it.
			lwifi.setVisibility(View.VISIBLE);
			
            // The SSID and password field objects are attached to wifimessage; createQR later adds
            // the encryption type before calling toString.
            wifimessage.setSsid(sendAdr);
            wifimessage.setPassword(body);
			break;
		case 37:
			if (fromEdit) {
				shortmessage = (ShortMessageInfo)ContentBaseInfo.Parser(contents);
			}else{
				shortmessage = new ShortMessageInfo();
			}
			tv_title.setText("短信");
			sendAdr = new CommonFieldInfo();
			sendAdr.setType(19);
			sendBar.setCommonFieldInfo(sendAdr);
			if (fromEdit && Validator.isEffective(shortmessage.getSendto())) {
				sendBar.setText(shortmessage.getSendto());
			}else{
				sendBar.setHint("请输入收件人号码");
			}
			
			sendBar.setInput(1);
			lcontent.addView(sendBar);
			
			toBar.setFieldBackgroundRes(R.drawable.login_pwd);
			body = new CommonFieldInfo();
			body.setType(19);
			toBar.setCommonFieldInfo(body);
			if (fromEdit && Validator.isEffective(shortmessage.getContent())) {
				toBar.setText(shortmessage.getContent());
			}else{
				toBar.setHint("请输入短信内容");
			}
			lcontent.addView(toBar);
			
            // As with email, the message reuses the bars' field objects so shortmessage.toString()
            // builds the SMS text.
            shortmessage.setSendTo(sendAdr);
            shortmessage.setContent(body);
			break;
		case 2:
			tv_title.setText("电话");
			// The phone form reuses the "Field" extra's CommonFieldInfo instead of creating a new
			// one.
			sendBar.setCommonFieldInfo(to);
			if (fromEdit) {
				sendBar.setText(contents);
			}else{
				sendBar.setHint("请输入电话号码");
			}
			sendBar.setInput(2);
			lcontent.addView(sendBar);
			break;
		}
	}
}
