/*
 * Shows a web page passed in by Intent inside an embedded WebView, or hands https links to an
 * external viewer and closes. onCreate reads the "webview_url", "webview_title", "mode", "jobname"
 * and "description" extras, sets up the WebView clients and posts the page load. WccWebViewClient
 * sends tel, mailto and sms links to other apps. The download listener opens a confirmation dialog
 * that passes the file to DownLoadManageActivity. A Handler registered with HardWare under this
 * activity's hashCode lets other code close the screen, and onDestroy removes it with the same
 * key.
 */
package com.cydalia.android.enigmacode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydalia.WccActivity;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;

import java.net.URLDecoder;

public class WccWebView extends WccActivity {
	private String TAG = "WccWebView";
	private WebView web;
	private String url;
	private int screenHeight, screenWidth;
	public ProgressBar mPb;
	WccImageView quitImg;
	/**
	 * JobName starts as the "jobname" extra; showDownloadDialog may replace it with the file name
	 * of an APK link and then passes it on as the download name.
	 */
	String strTitle, JobName, description;
	TextView head, wccQrTitle;
	private Handler mHandler;
	Button btnScan;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		screenHeight = HardWare.getScreenHeight(this);
		screenWidth = HardWare.getScreenWidth(this);
		btnScan = (Button) findViewById(R.id.webview_scan);
		quitImg = (WccImageView) findViewById(R.id.img_close);
		head = (TextView) findViewById(R.id.webviewTitle);
		wccQrTitle = (TextView) findViewById(R.id.wccqr_title);
		web = (WebView) findViewById(R.id.webview);
		quitImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// Other components reach this screen through HardWare's handler registry. Only what
		// 16721581 with obj "wccwebview_finish" is acted on, and it closes the activity. Any
		// exception raised here, such as a non-String obj failing the cast, is swallowed so the
		// message is simply ignored.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					switch (msg.what) {
					case 16721581: {
						String msg_ctrlid = (String) msg.obj;
						if ("wccwebview_finish".equals(msg_ctrlid)) {
							finish();
						}
					}
						break;
					default:
						break;
					}

				} catch (Exception e) {
				}
			}
		};
		// The key is hashCode(), so onDestroy must pass the same value to remove exactly this
		// registration.
		HardWare.getInstance(getApplicationContext()).RegisterHandler(
				mHandler, hashCode());

		web.getSettings().setDefaultTextEncodingName("utf-8");
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setUseWideViewPort(true);
		// The custom client keeps ordinary navigation inside this WebView and sends phone, mail
		// and SMS schemes to other apps.
		web.setWebViewClient(new WccWebViewClient());// 使用自己的WebViewClient
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		// 设置webview下载监听
		web.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// Every download the page starts goes through the confirmation dialog instead of
				// starting at once.
				showDownloadDialog(url, userAgent,contentDisposition, mimetype, contentLength);
			}
		});

		// 弹框对话框
		web.setWebChromeClient(new WebChromeClient() {
			// Returning true tells the WebView the alert is handled here. result.confirm() on OK
			// lets the page script continue, and setCancelable(false) stops the back key from
			// closing the dialog without answering the JsResult.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WccWebView.this);
				builder.setTitle("提示对话框");
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}

			// At 100 the bar is hidden; any other value shows it with that progress, so a new load
			// shows it again. mPb is assigned later in onCreate, but before the posted load can
			// run.
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					// 网页加载完成
					mPb.setVisibility(View.GONE);
				} else {
					// 加载中
					mPb.setVisibility(View.VISIBLE);
					mPb.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});

		mPb = (ProgressBar) findViewById(R.id.ProgressBar);
		mPb.setProgress(0);

		Intent intent = getIntent();
		url = intent.getStringExtra("webview_url");
		// Only mode 1 shows the scan button; any other value, or a missing extra (default 0),
		// leaves the layout's default visibility.
		int mode = intent.getIntExtra("mode", 0);
		if (mode == 1) {
			btnScan.setVisibility(View.VISIBLE);
		}
		strTitle = intent.getStringExtra("webview_title");
		JobName = intent.getStringExtra("jobname");
		description = intent.getStringExtra("description");
		if (url != null) {

			// URLs beginning with "https" are not shown here. They open in whichever activity
			// handles ACTION_VIEW, and this screen closes.
			if (url.startsWith("https")) {// 传进来的url带https

				startBrowser(url);
				finish();

			} else {// 处理不带https链接
				web.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (url.contains("://")) {
								web.loadUrl(url);
							} else {
								web.loadUrl("http://" + url);
							}
						} catch (Exception e) {
						}
					}
				});
			}

		}

		// With a title extra, the heading shows it and the separate QR title view is hidden;
		// without one, both keep their layout defaults.
		if (strTitle != null) {
			head.setText(strTitle);
			wccQrTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * A null url does nothing. If starting the viewer throws, the exception is only printed.
	 */
	private void startBrowser(String url) {
		if (url != null) {
			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class WccWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean override = true;

			int end = url.indexOf(":");
			String scheme = "";
			if (end != -1) {
				scheme = url.substring(0, end);
			}

			if (scheme.equals("tel")) {
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(url));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (scheme.equals("mailto")) {
				try {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
							.parse(url));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (scheme.equals("sms") || scheme.equals("smsto")) {
				try {
					String[] strSMS;
					Intent intent;
					// When the URL contains "body", the text between the first and second '=' is
					// URL-decoded and used as the message text, e.g. "sms:123?body=Hi%20there"
					// gives "Hi there".
					if (url.contains("body")) {
						strSMS = url.split("\\=");
						String putsms = URLDecoder.decode(strSMS[1]);
						intent = new Intent(Intent.ACTION_SENDTO, Uri
								.parse(url));
						intent.putExtra("sms_body", putsms);
					} else {
						intent = new Intent(Intent.ACTION_SENDTO, Uri
								.parse(url));
						intent.putExtra("sms_body", "");
					}

					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();

					// If no app accepts SENDTO, the generic messaging app is opened by type,
					// without the number or body.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setType("vnd.android-dir/mms-sms");
						startActivity(intent);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			} else {
				if (scheme.equals("")) {
					url = "http://" + url;
					override = super.shouldOverrideUrlLoading(view, url);
				} else {
					override = super.shouldOverrideUrlLoading(view, url);
				}
			}

			return override;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Platform notifications are switched only on Wi-Fi and not on one excluded device model.
		// onStop applies the same test, so enabling here and disabling there each depend on the
		// network type at that moment.
		if (HardWare.getNetType() == ConnectivityManager.TYPE_WIFI
				&& !("GT-I9008L".equals(Build.MODEL))) {
			WebView.enablePlatformNotifications();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (HardWare.getNetType() == ConnectivityManager.TYPE_WIFI
				&& !("GT-I9008L".equals(Build.MODEL))) {
			WebView.disablePlatformNotifications();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the handler under the same hashCode key used in onCreate, stops any load and
		// drops the WebView reference. Failures are ignored, so super.onDestroy() still runs.
		try {
			// 移除handle和Web数据
			HardWare.getInstance(getApplicationContext()).UnRegisterHandler(
					hashCode());
			web.stopLoading();
			web = null;
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// Back moves through WebView history first and closes the activity only on the first page;
		// the key is consumed either way. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (web.canGoBack()) {
				web.goBack();
			} else {
				finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Asks before downloading url. The custom view with the description appears only when
	 * description is non-empty; otherwise the dialog has no custom view. Both buttons finish this
	 * activity. The download button also starts DownLoadManageActivity with the job name, url,
	 * external download directory, file name and immediate=true.
	 */
	public void showDownloadDialog(final String url, final String userAgent,
			final String contentDisposition, String mimetype,
			long contentLength) {
	    
		String btnTitle = "下载";
		String title = "软件下载";

		// The file name is looked up in the Content-Disposition header under "filename="; quotes
		// are removed later, before it is passed on.
		final String FileName = DataConverter
				.getValueofKey(contentDisposition, "filename=", "[; ]");

		LayoutInflater factory = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// For links Validator treats as APK links, the job name is replaced by the file name taken
		// from the URL.
		if (Validator.isApkLink(url)) {
			JobName = DataConverter.ExtractFileName(url);
		}

		View textEntryView;
		if (Validator.isEffective(description)) {// 根据是否包含描述动态产生
			textEntryView = factory
					.inflate(R.layout.download_dialog, null);
			final TextView tv = (TextView) textEntryView
					.findViewById(R.id.tv_description);
			tv.setText(description);
			// Lets a long description scroll inside the dialog.
			tv.setMovementMethod(ScrollingMovementMethod.getInstance());// 设置其内容可滚动
		} else {
			textEntryView = null;
		}

		new AlertDialog.Builder(WccWebView.this).setTitle(title)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(textEntryView)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						WccWebView.this.finish();
					}
				})
				.setPositiveButton(btnTitle,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent(WccWebView.this,
										DownLoadManageActivity.class);
								if (Validator.isEffective(JobName)) {
									intent.putExtra("jobname", JobName);
								}
								intent.putExtra("joburl", url);
								intent.putExtra("rootdir", FileManager
										.getExDownLoadPath());
								if (Validator.isEffective(FileName))
									intent.putExtra("filename", FileName
											.replace("\"", ""));
								intent.putExtra("immediate", true);
								intent
										.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
								WccWebView.this.startActivity(intent);
								WccWebView.this.finish();
							}
						}).show();
	}
	



}
