/*
 * Collects free-text feedback and a reply e-mail address, then posts both to a remote server on a
 * background thread. onCreate wires every listener: one watcher shows how many of 140 characters
 * remain, and another strips spaces from the address and offers domain completions. The send
 * button checks, in order, for non-empty feedback, a valid address and an available network. Only
 * when all three pass does it disable itself, start SendRunnable and close the screen, so the
 * upload runs on after the activity has finished.
 */
package com.cydalia.android.enigmacode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalia.WccActivity;
import com.cydalia.datacenter.RemoteServer;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;

public class FeedbackActivity extends WccActivity 
{	
	private EditText feedbackEdit;
	private Button btnBack;
	private AutoCompleteTextView eMail;
	private Button send_fb;
	private WccImageView imgClear;
	private TextView tv_textLen;
	/**
	 * Domain suffixes appended to whatever the user has typed before an '@' to build the drop-down
	 * suggestions.
	 */
	private String[] MailHosts= {"@163.com","@126.com",
			"@sina.com","@gmail.com","@qq.com",
			"@sohu.com","@hotmail.com",
			"@foxmail.com","@msn.com","@139.com",
			"@yahoo.com.cn","@yahoo.cn",
			"@tom.com"};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		
		feedbackEdit = (EditText) findViewById(R.id.Edit);
		eMail = (AutoCompleteTextView) findViewById(R.id.eMail);
		send_fb = (Button) findViewById(R.id.send_fb);
		btnBack = (Button) findViewById(R.id.feedback_back);
		imgClear = (WccImageView) findViewById(R.id.field_minus);
		tv_textLen = (TextView) findViewById(R.id.tv_maxlength);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int screenHeight = dm.heightPixels;

		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) feedbackEdit.getLayoutParams(); 
		// Sizes the feedback box to 4/11 of the screen height; multiplying before the integer
		// division keeps precision, e.g. 1280 px gives 5120/11 = 465 px.
		linearParams.height = 4*screenHeight/11;                                 
		feedbackEdit.setLayoutParams(linearParams);

		
		//edit length count
		feedbackEdit.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	// Shows the characters left out of 140, e.g. 25 typed leaves 115; the text is read
		    	// back from the field, which holds the same content as s here.
		    	String inputstr = feedbackEdit.getText().toString(); 
		        int inputLen = inputstr.length();
		        tv_textLen.setText(String.valueOf(140-inputLen));
		    }
		});
		
		
		eMail.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {				
				
				String tmp = eMail.getText().toString();
				String pref = DataConverter.ReplaceSpace(tmp);
				
				// setText fires this watcher again, so the rewrite runs only when stripping
				// changed the text; the cursor is then moved to the end, since replacing the text
				// would otherwise leave it at the start.
				if (!pref.equals(tmp))
				{
					eMail.setText(pref);  // 不能走死循环
					eMail.setSelection(pref.length());
				}
				
				if (!pref.contains("@"))
				{
					int len = MailHosts.length;
					String [] Emails = new String[len];
					for (int i=0;i < len; i++)
					{
						Emails[i] = pref + MailHosts[i];
					}
					
					ArrayAdapter<String> CandidateNameAdapter= 
						new  ArrayAdapter<String>(FeedbackActivity.this, 
								android.R.layout.simple_dropdown_item_1line,
								Emails);
					eMail.setAdapter(CandidateNameAdapter);
					eMail.setThreshold(1);	// 有效长度
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
		
		imgClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				feedbackEdit.setText("");
				
			}
		});
		
		send_fb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				String editStr = feedbackEdit.getText().toString();
				String eMailStr = eMail.getText().toString();
				editStr=DataConverter.ReplaceSpace(editStr);
				// Validity is computed up front but only consulted once the feedback is known to
				// be non-empty.
				boolean isValidMail=Validator.isEmail(eMailStr);
				// Whitespace is stripped before this check, so spaces-only feedback counts as
				// empty. The text actually sent is re-read raw from feedbackEdit.
				if("".equals(editStr))
				{
				   // This address combined with empty feedback shows a short toast instead of the
				   // empty-content dialog; nothing is sent on this path.
				   if("dist@feedback.example".equals(eMailStr))   //dist反馈
				   {
					   Toast.makeText(getApplicationContext(), "dist=taobao", Toast.LENGTH_SHORT).show();
				   }
				   else
				   {
						AlertDialog.Builder b=new AlertDialog.Builder(FeedbackActivity.this);
						b.setTitle("发送反馈");
						b.setMessage("反馈内容不能为空");
						// The positive button has no action; pressing it only dismisses the dialog
						// and leaves both fields as they were.
						b.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface arg0, int arg1) 
							{
								
							}
						});
						b.show();						
				   }
				   
				}		
				//Email格式不正确或空,显示提示信息；
				else if(!isValidMail)
				{
					AlertDialog.Builder b=new AlertDialog.Builder(FeedbackActivity.this);
					b.setTitle("发送反馈");
					b.setMessage("邮件地址不正确或不能为空");
					b.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1) 
						{
							
						}
					});
					b.show();	
				}else
				{
					//判断网络状态
					if(HardWare.isNetworkAvailable(getApplicationContext()))
					{
						// Disabling the button before the thread starts keeps a second tap from
						// starting another upload before finish takes effect; the thanks toast is
						// shown without waiting for the result.
						send_fb.setEnabled(false);			
						new Thread(SendRunnable).start(); 
						Toast.makeText(FeedbackActivity.this,  "感谢您提出的宝贵意见和建议^_^，我们将及时处理", Toast.LENGTH_SHORT).show();
						FeedbackActivity.this.finish();
					}
					else
					{
						// Nothing is sent and the screen stays open, so the user can retry once
						// connected.
						Toast.makeText(FeedbackActivity.this,  "网络不通，请检查网络后重试", Toast.LENGTH_SHORT).show();
					}
				}			
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

	}	
	
	@Override
	protected void onPause()
	{
		super.onPause();

	}
	
    /**
     * Runs off the main thread because commitFeedbacks talks to the server; it reads both fields
     * when it runs, and any exception is only printed, so a failed upload is never reported to the
     * user.
     */
    private final Runnable SendRunnable = new Runnable()
    {
        public void run()
        {
        	try 
        	{
        		RemoteServer.commitFeedbacks(getApplicationContext(),
        				eMail.getText().toString(),
        				feedbackEdit.getText().toString(), null); 
        	}
        	catch (Exception e) 
        	{
        		e.printStackTrace();
        	}
        }
    };
}
