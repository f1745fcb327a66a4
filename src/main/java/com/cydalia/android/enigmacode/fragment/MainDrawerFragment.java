/*
 * Drives the app's side drawer. It switches between a logged-out panel, a login panel, a shared
 * register/reset-password panel and a logged-in panel by flipping their visibility. Every server
 * call is sent as a WccMapCache to the application handler with a DataType and this fragment's
 * handler as Callback. Replies come back as SearchFinished messages whose arg1 repeats the
 * DataType (7 login, 6 user info, 8 verify/register/reset, 9 profile change, 3 recommendations).
 * The fields type, step, updateVCard and infoChange_Type are set before a request and read when
 * its reply arrives. onAttach must run before onCreate, and findViews before setListeners.
 */
package com.cydalia.android.enigmacode.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.cydalia.WccApplication;
import com.cydalia.android.enigmacode.CommonSoftwareActivity;
import com.cydalia.android.enigmacode.ContactCardActivity;
import com.cydalia.android.enigmacode.DownLoadManageActivity;
import com.cydalia.android.enigmacode.FeedbackActivity;
import com.cydalia.android.enigmacode.PictureTrimActivity;
import com.cydalia.android.enigmacode.R;
import com.cydalia.android.enigmacode.UpdateVersionActivity;
import com.cydalia.android.enigmacode.WccWebView;
import com.cydalia.android.enigmacode.qrcode.QRCodeEncoder;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.ImagesManager;
import com.cydalia.datacenter.SoftWareInfo;
import com.cydalia.datacenter.SoftWareItemInfo;
import com.cydalia.datacenter.UserBaseInfo;
import com.cydalia.datacenter.UserInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.CommonOperate;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.Validator;
import com.cydalia.util.WccConstant;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccMapCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class MainDrawerFragment extends BaseFragment {
	private final String TAG = "MainDrawerFragment";
	/**
	 * The what code posted to the fragment's own handler after the picture-trim screen returns,
	 * whatever its result.
	 */
	private static final int Photo_Back = 106;
	/**
	 * Request code for the camera capture; its result starts the trim screen.
	 */
	private static final int Photo_Add_Cropped = 1101;
	/**
	 * Request code for the gallery pick; its result also starts the trim screen.
	 */
	private static final int Photo_Select_Cropped = 1102;
	/**
	 * Request code for the trim screen. A CUT result loads the trimmed file and uploads it as the
	 * new head image.
	 */
	private static final int Photo_Add_End = 1103;
	private Context context;
	private LinearLayout lLNotLogged;// 未登陆时布局
	private LinearLayout lLRegister;// 未注册时布局
	private LinearLayout lLLogin;// 登陆布局
	private LinearLayout lLgoRegister;// 去注册
	private LinearLayout lLgoLogin;// 去登陆
	private LinearLayout lLHasLogged;// 已登陆布局
	private LinearLayout lLupdatePwdTips;// 提示信息
	private LinearLayout lLupdatePwdBtn;// 修改按钮
	private LinearLayout lLregisterId;// 注册id

	private LinearLayout lLsendYzm;// 发送验证码
	private LinearLayout lLreSendYzm;// 重新发送验证码

	private LinearLayout lLForgetPwdBack;// 忘记密码返回

	private EditText etRegisterUsername;// 用户名
	private EditText etRegisterPassword;// 密码
	private EditText etCaptcha;// 验证码

	private EditText etLoginUsername;// 登陆用户名
	private EditText etLoginPassword;// 登陆密码

	private TextView tvForgetPwd;// 忘记密码
	private TextView tvSendYzm;// 发送验证码
	private TextView tvReSendYzm;// 重新发送验证码

	private TextView tvNickName;// 昵称
	private TextView tvPoints;// 积分
	private static int Dark = Color.BLACK;

	private LinearLayout lLLoginBtn;// 登陆按钮
	private LinearLayout lLLoginBack;// 登陆返回按钮
	private LinearLayout lLRegisterBack;// 注册返回按钮

	private WccImageView imgSound;// 声音按钮
	private WccImageView imgVibrate;// 震动按钮

	private LinearLayout moreApp;// 获取更多app
	private WccImageView imgMoreApp;// 获取更多app
	private WccImageView imgWccApp;// wcc软件按钮
	private WccImageView imgGwcApp;// gwc软件按钮
	/**
	 * Static and replaced on every onCreate. It is passed as Callback in every request map, and
	 * getHandler hands it to outside callers.
	 */
	private static Handler handler;

	/**
	 * Side length in pixels of the square QR or card image shown in myQrImg.
	 */
	private static final int BMP_SIZE = 200;

	/**
	 * What codes this fragment posts to itself: countdown ticks and "head bitmap ready".
	 */
	private final static int YZMTIMER = 0;
	private final static int SHOWNEWIMAGE = 1;

	/**
	 * The instance hash, prefixed to every MapKey, so a login request is tagged like
	 * "12345678@UserLogin".
	 */
	private String key;
	private WccImageView headImg;
	private WccImageView myQrImg;

	private RelativeLayout rLUser;
	/**
	 * Only a holder: the timer thread writes the remaining seconds into its what field, and the
	 * handler reads them on each YZMTIMER tick.
	 */
	private Message countdown;
	private Timer timer = null;
	private LinearLayout lLupdateVersion;// 版本信息
	private LinearLayout lLfeedBack;// 问题反馈

	private LinearLayout lLdownload;// 下载管理
	private int screenHeight;

	/**
	 * Together with step, this picks one of four branches in the arg1 == 8 reply handler. The
	 * login panel opener sets it to 1, and the forgot-password panel keeps that value.
	 */
	private int type = 0;// type==0 注册 type==1 忘记密码
	private int step = 1;// step==1 发送验证码 step==2请求注册信息
	private String userPhone = "";
	private String userNickName = "";
	/**
	 * Head-image dialog choices; the index order (camera, gallery, log out) must match the switch
	 * in showDialog.
	 */
	private final CharSequence[] selectitems = { "拍照", "相册", "注销账户" };
	private Bitmap TmpBmp;
	private String FilePath = "";
	private int infoChange_Type = 0;// 0:修改昵称 1：修改头像

	private UserInfo userInfo;
	private SoftWareInfo softWareInfo;
	/**
	 * Request code for the contact-card screen; its result code 107 triggers a redraw of the card
	 * image.
	 */
	private final int myQrinfo = 1;
	/**
	 * Written by the image-loading thread and read by the handler on SHOWNEWIMAGE; null makes
	 * showImg fall back to the default head.
	 */
	private Bitmap bmap = null;
	private URL myUrl = null;
	private String vCardInfo = "";
	/**
	 * ARGB grey used for the nickname editor hint.
	 */
	private int hintcolor = 0xffa0a0a0;
	private File PHOTO_DIR;
	/**
	 * Set to 1 by a QR image click so that the next user-info reply opens the card screen instead
	 * of refreshing the drawer; both reply paths reset it to 0.
	 */
	private int updateVCard = 0;
	/**
	 * The credentials of the last login attempt; they are written to WccConfigure only when the
	 * reply code is "0".
	 */
	private String loginName = "";
	private String loginPwd = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is kept as context because onCreate and every listener use it, and onCreate
		// runs after onAttach.
		context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached for findViews, which sizes the user header from it; the width call's result is
		// not kept.
		screenHeight = HardWare.getScreenHeight(context);
		HardWare.getScreenWidth(context);
		key = String.valueOf(this.hashCode());
		// Created in onCreate, so it is bound to the main thread's looper, and replies and timer
		// ticks can touch views directly. Any exception inside is printed and swallowed, so a
		// malformed reply never crashes the drawer.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				try {
					super.handleMessage(msg);
					switch (msg.what) {
					case YZMTIMER:
						// Shows the remaining seconds on each tick. When it reaches 0, the send
						// panel comes back and is clickable again for a new code.
						tvReSendYzm.setText("重新发送" + countdown.what + "'");
						if (countdown.what == 0) {
							lLsendYzm.setVisibility(View.VISIBLE);
							tvSendYzm.setText(" 重新发送");
							tvSendYzm.setClickable(true);
							lLreSendYzm.setVisibility(View.GONE);
						}
						break;
					case SHOWNEWIMAGE:
						showImg(bmap);
						break;
					case MessageConstant.SearchFinished:

						// Login reply. Element 0 is the result code: "0" saves the credentials and
						// calls loginSuccessed, which fetches user info; "1" means unknown user
						// and "2" means wrong password; any other code shows nothing.
						if (msg.arg1 == 7) {
							String[] loginInfo = (String[]) msg.obj;
							if ("0".equals(loginInfo[0])) {
								WccConfigure.setLoginName(context, loginName);
								WccConfigure.setLoginPwd(context, loginPwd);
								loginSuccessed();
							} else if ("1".equals(loginInfo[0])) {
								Toast.makeText(context, "用户名不存在",
										Toast.LENGTH_SHORT).show();
							} else if ("2".equals(loginInfo[0])) {
								Toast.makeText(context, "密码错误",
										Toast.LENGTH_SHORT).show();
							}
						} else if (msg.arg1 == 6) {
							// User-info reply. An error type of "0" means the account data is
							// valid; anything else is treated as logged out or a session conflict.
							userInfo = (UserInfo) msg.obj;
							if ("0".equals(userInfo.getErrorType())) {
								String nickName = "";
								String telephone = "";
								String fullImageUrl = "";
								String points = "";
								String vCardStr = "";
								if (userInfo != null) {
									nickName = userInfo.getBaseInfo()
											.getNickName();
									telephone = userInfo.getBaseInfo()
											.getPhone();
									fullImageUrl = userInfo.getBaseInfo()
											.getFullImageUrl();
									points = userInfo.getPoints();
									userPhone = telephone;

								}
								// Picks the QR text. Stored card content longer than 7 characters
								// is used as is. Non-empty content of 7 characters or fewer, for
								// example "abc", leaves vCardStr and vCardInfo empty. Missing or
								// empty content falls back to "nickname\nphone".
								if (userInfo.getCardInfo() != null) {
									if (!"".equals(userInfo.getCardInfo()
											.getOriContent())) {
										if (userInfo.getCardInfo()
												.getOriContent().length() > 7) {
											vCardStr = userInfo.getCardInfo()
													.getOriContent();
										}
										vCardInfo = vCardStr;
									} else {
										vCardStr = nickName + "\n" + telephone;
									}
								} else {
									vCardStr = nickName + "\n" + telephone;
								}
								// A QR image click asked for this reply, so it opens the card
								// screen in place of a drawer refresh.
								if (updateVCard == 1) {
									Intent intent = new Intent(context,
											ContactCardActivity.class);
									intent.putExtra("isMyImg", true);
									intent.putExtra("vCardInfo", vCardInfo);

									// The embedded-image file is looked up by the login name with
									// the digit 1 appended, which keeps it apart from the key used
									// by getBmp; it is passed on only when it is a valid value.
									String file = WccConfigure
											.getMyCardEmbedBmpFile(
													getActivity(),
													WccConfigure
															.getLoginName(getActivity())
															+ 1);
									if (Validator.isEffective(file)) {
										intent.putExtra("nameFile", file);
									}
									startActivityForResult(intent, myQrinfo);
									updateVCard = 0;

								} else {
									// Normal refresh: starts the head-image download, then draws
									// the QR from vCardStr and fills the nickname and points
									// labels.
									getRemoteImage(fullImageUrl);
									if (nickName != null || telephone != null
											|| fullImageUrl != null) {
										showContent(vCardStr);
										tvNickName.setText(nickName);
										tvPoints.setText(points + "积分");
									} else {
										lLNotLogged.setVisibility(View.VISIBLE);
										lLHasLogged.setVisibility(View.GONE);
										lLRegister.setVisibility(View.GONE);
										lLLogin.setVisibility(View.GONE);
									}
								}

							} else {
								// On a failed user-info reply, a plain refresh falls back to the
								// logged-out panel, while a card request only shows a toast asking
								// the user to log out and log in again.
								if (updateVCard == 0) {
									lLNotLogged.setVisibility(View.VISIBLE);
									lLHasLogged.setVisibility(View.GONE);
									lLRegister.setVisibility(View.GONE);
									lLLogin.setVisibility(View.GONE);
								}
								if (updateVCard == 1) {

									Toast.makeText(context,
											"账号可能在另一台设备登录，请注销后重新登录",
											Toast.LENGTH_SHORT).show();
									updateVCard = 0;
								}

							}
						} else if (msg.arg1 == 8) {

							String[] REGInfo = (String[]) msg.obj;
							// A valid reply is exactly a code plus a message text; anything else
							// is dropped.
							if (REGInfo == null || REGInfo.length != 2) {
								return;
							}
							// Step 1 asks for a code. On "0" the 61-second resend countdown
							// starts; on "1", "2" or "255" the send button, disabled by the click,
							// is enabled again so the user can retry.
							if (type == 0 && step == 1) {
								if ("0".equals(REGInfo[0])) {
									Toast.makeText(context, REGInfo[1],
											Toast.LENGTH_SHORT).show();
									startTimer();
								} else if ("1".equals(REGInfo[0])) {
									Toast.makeText(context, REGInfo[1],
											Toast.LENGTH_SHORT).show();
									tvSendYzm.setClickable(true);
								} else if ("2".equals(REGInfo[0])) {
									Toast.makeText(context, REGInfo[1],
											Toast.LENGTH_SHORT).show();
									tvSendYzm.setClickable(true);
								} else if ("255".equals(REGInfo[0])) {
									Toast.makeText(context, REGInfo[1],
											Toast.LENGTH_SHORT).show();
									tvSendYzm.setClickable(true);
								}
							} else if (type == 0 && step == 2) {
								// Step 2 submits a new account. On success it logs straight in
								// with the phone and password still in the form, so the user does
								// not retype them.
								if ("0".equals(REGInfo[0])) {
									Toast.makeText(context, REGInfo[1],
											Toast.LENGTH_SHORT).show();
									String userName = etRegisterUsername
											.getText().toString().trim();
									String passWord = etRegisterPassword
											.getText().toString().trim();
									startLoginRequest(userName, passWord);
								} else if ("1".equals(REGInfo[0])) {
									Toast.makeText(context, REGInfo[1],
											Toast.LENGTH_SHORT).show();
								} else if ("2".equals(REGInfo[0])) {
									Toast.makeText(context, REGInfo[1],
											Toast.LENGTH_SHORT).show();
								} else if ("255".equals(REGInfo[0])) {
									Toast.makeText(context, REGInfo[1],
											Toast.LENGTH_SHORT).show();
								}
							}

							else if (type == 1 && step == 1) {
								// Reset flow, step 1: same handling as for registration, a
								// countdown on success and a re-enabled send button on failure.
								if ("0".equals(REGInfo[0])) {
									Toast.makeText(context, REGInfo[1],
											Toast.LENGTH_SHORT).show();
									startTimer();
								} else if ("1".equals(REGInfo[0])) {
									Toast.makeText(context, REGInfo[1],
											Toast.LENGTH_SHORT).show();
									tvSendYzm.setClickable(true);
								} else if ("2".equals(REGInfo[0])) {
									Toast.makeText(context, REGInfo[1],
											Toast.LENGTH_SHORT).show();
									tvSendYzm.setClickable(true);
								} else if ("255".equals(REGInfo[0])) {
									Toast.makeText(context, REGInfo[1],
											Toast.LENGTH_SHORT).show();
									tvSendYzm.setClickable(true);
								}
							} else if (type == 1 && step == 2) {
								// Reset flow, step 2: after a successful password change it logs
								// in with the new password taken from the form.
								if ("0".equals(REGInfo[0])) {
									Toast.makeText(context, REGInfo[1],
											Toast.LENGTH_SHORT).show();
									String userName = etRegisterUsername
											.getText().toString().trim();
									String passWord = etRegisterPassword
											.getText().toString().trim();
									startLoginRequest(userName, passWord);
								} else if ("1".equals(REGInfo[0])) {
									Toast.makeText(context, REGInfo[1],
											Toast.LENGTH_SHORT).show();
								} else if ("2".equals(REGInfo[0])) {
									Toast.makeText(context, REGInfo[1],
											Toast.LENGTH_SHORT).show();
								} else if ("255".equals(REGInfo[0])) {
									Toast.makeText(context, REGInfo[1],
											Toast.LENGTH_SHORT).show();
								}
							}

						} else if (msg.arg1 == 9) {

							String result = (String) msg.obj;
							if (result == null) {
								return;
							}
							// infoChange_Type tells which profile field the reply belongs to; only
							// codes "0" and "255" produce a toast.
							if (infoChange_Type == 0) {
								if ("0".equals(result)) {
									Toast.makeText(context, "昵称修改成功",
											Toast.LENGTH_SHORT).show();
								} else if ("255".equals(result)) {
									Toast.makeText(context, "昵称修改失败",
											Toast.LENGTH_SHORT).show();
								}
							} else if (infoChange_Type == 1) {
								if ("0".equals(result)) {
									Toast.makeText(context, "头像修改成功",
											Toast.LENGTH_SHORT).show();
								} else if ("255".equals(result)) {
									Toast.makeText(context, "头像修改失败",
											Toast.LENGTH_SHORT).show();
								}
							}

						} else if (msg.arg1 == 3) {
							// Replaces the cached recommendation list; the app-icon listeners read
							// this field at click time, so a late reply still takes effect.
							softWareInfo = (SoftWareInfo) msg.obj;
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Requested before the view exists; the reply only stores data, so it can arrive at any
		// point.
		startGetRecommend();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		// Without a container there are no views, so none of the view fields are set.
		if (container == null) {
			// 没有容器时不创建视图
			return null;
		}
		view = inflater.inflate(R.layout.maindrawerfragment, container, false);
		// Views must be bound before listeners are attached and before showRecommendSoftWare uses
		// imgWccApp and imgGwcApp.
		findViews(view);
		setListeners();
		showRecommendSoftWare();
		return view;
	}

	/**
	 * Loads the cached recommendation list and wires the two app icons. A valid list has exactly
	 * two items: index 0 for the first icon and index 1 for the second. An installed app gets an
	 * "open" dialog. A missing app gets a download dialog, or a fixed web page when the list is
	 * not valid.
	 */
	public void showRecommendSoftWare() {
		DataProvider dataProvider = DataProvider.getInstance(context);
		softWareInfo = dataProvider.showRecommendSoftWare();
		imgWccApp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String wccPN = "com.cydalia";
				String ACTIVITY_NAME = "com.cydalia.StartupActivity";
				if (CommonOperate.isInstalledApp(wccPN, context)) {
					ComponentName mycom = new ComponentName(wccPN, ACTIVITY_NAME);
					// When the app is installed but the list is not valid, the dialog is still
					// shown with an empty name, site and description, so it only offers to open
					// the app.
					if (softWareInfo == null || softWareInfo.getSizeOfItems() != 2) {
						showDownloadDialog("", "", "", true, mycom);
					} else {
						SoftWareItemInfo wccInfo = softWareInfo
								.getItems().get(0);
						showDownloadDialog(wccInfo.getName(), wccInfo.getWebSite(),
								wccInfo.getDescription(), true, mycom);
					}
					return;
				}
				// Not installed and no valid list: a web page is opened in WccWebView in place of
				// the download offer.
				if (softWareInfo == null || softWareInfo.getSizeOfItems() != 2) {
					Intent webViewIntent = new Intent(context, WccWebView.class);
					webViewIntent.putExtra("webview_url", "http://www.vendor.example");
					startActivity(webViewIntent);
				} else {
					SoftWareItemInfo wccInfo = softWareInfo
							.getItems().get(0);
					// Any empty field in the item makes the click do nothing at all.
					if ("".equals(wccInfo.getName()) || "".equals(wccInfo.getWebSite())
							|| "".equals(wccInfo.getDescription())) {
						return;
					}
					showDownloadDialog(wccInfo.getName(), wccInfo.getWebSite(),
							wccInfo.getDescription(), false, null);
				}
			}
		});

		imgGwcApp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String gwcPN = "com.cydalia.android.PosMachine";
				String ACTIVITY_NAME = "com.cydalia.android.PosMachine.StartUpActivity";
				if (CommonOperate.isInstalledApp(gwcPN, context)) {
					ComponentName mycom = new ComponentName(gwcPN, ACTIVITY_NAME);
					if (softWareInfo == null || softWareInfo.getSizeOfItems() != 2) {
						showDownloadDialog("", "", "", true, mycom);
					} else {
						SoftWareItemInfo gwcInfo = softWareInfo
								.getItems().get(1);
						// Same flow as the first icon, reading list item 1.
						showDownloadDialog(gwcInfo.getName(), gwcInfo.getWebSite(),
								gwcInfo.getDescription(), true, mycom);
					}
					return;
				}
				if (softWareInfo == null || softWareInfo.getSizeOfItems() != 2) {
					Intent webViewIntent = new Intent(context, WccWebView.class);
					webViewIntent.putExtra("webview_url", "http://www.vendor.example");
					startActivity(webViewIntent);
				} else {
					SoftWareItemInfo gwcInfo = softWareInfo
							.getItems().get(1);
					if ("".equals(gwcInfo.getName()) || "".equals(gwcInfo.getWebSite())
							|| "".equals(gwcInfo.getDescription())) {
						return;
					}
					showDownloadDialog(gwcInfo.getName(), gwcInfo.getWebSite(),
							gwcInfo.getDescription(), false, null);
				}
			}
		});
	}

	/**
	 * One dialog serves both cases. isInstalled switches the title, the button label and the
	 * positive action, either launching mycom or queueing a download of jobUrl. A description body
	 * is added only when Validator accepts the description; otherwise setView gets null and the
	 * dialog has no body.
	 */
	public void showDownloadDialog(final String jobName, final String jobUrl,
			String description, final boolean isInstalled,
			final ComponentName mycom) {
		String btnTitle = "下载";
		String title = "软件介绍";
		View descriptionView = null;
		if (isInstalled)
			btnTitle = "打开";
		if (isInstalled)
			title = "打开软件";

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (Validator.isEffective(description)) {
			descriptionView = inflater
					.inflate(R.layout.download_dialog, null);
			TextView tv_description = (TextView) descriptionView
					.findViewById(R.id.tv_description);
			tv_description.setText(description);
			// Makes a long description scroll inside the dialog instead of growing it.
			tv_description.setMovementMethod(ScrollingMovementMethod
					.getInstance());
		}

		new AlertDialog.Builder(context)
				.setTitle(title)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(descriptionView)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(btnTitle,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (isInstalled) {
									Intent SoftWareIntent = new Intent();
									SoftWareIntent.setComponent(mycom);
									startActivity(SoftWareIntent);
								} else {
									Intent downloadIntent = new Intent(context,
											DownLoadManageActivity.class);
									// The job name is sent only when valid; the URL, the external
									// download directory and immediate = true are always sent.
									if (Validator.isEffective(jobName))
										downloadIntent.putExtra("jobname",
												jobName);
									downloadIntent.putExtra("joburl", jobUrl);
									downloadIntent.putExtra("rootdir",
											FileManager.getExDownLoadPath());
									downloadIntent.putExtra("immediate", true);
									downloadIntent
											.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
									startActivity(downloadIntent);
								}
								dialog.dismiss();
							}

						}).show();
	}

	private void findViews(View view) {
		rLUser = (RelativeLayout) view.findViewById(R.id.rL_drawer_user);
		LinearLayout.LayoutParams lineareParams = (LinearLayout.LayoutParams) rLUser
				.getLayoutParams();
		// The user header takes 7/18 of the screen height; for example, a 1800 px screen gives 700
		// px.
		lineareParams.height = screenHeight * 7 / 18;
		rLUser.setLayoutParams(lineareParams);

		lLNotLogged = (LinearLayout) view
				.findViewById(R.id.lL_drawer_notlogged);
		lLRegister = (LinearLayout) view.findViewById(R.id.lL_drawer_register);
		lLLogin = (LinearLayout) view.findViewById(R.id.lL_drawer_login);
		lLHasLogged = (LinearLayout) view.findViewById(R.id.lL_drawer_haslogged);
		lLgoLogin = (LinearLayout) view.findViewById(R.id.lL_drawer_gologin);
		lLgoRegister = (LinearLayout) view.findViewById(R.id.lL_drawer_goregister);
		lLregisterId = (LinearLayout) view.findViewById(R.id.btn_drawer_register);
		lLupdatePwdTips = (LinearLayout) view.findViewById(R.id.pwd_update_tips);
		lLupdatePwdBtn = (LinearLayout) view.findViewById(R.id.pwd_update_btn);
		lLsendYzm = (LinearLayout) view.findViewById(R.id.yzm_send);
		lLreSendYzm = (LinearLayout) view.findViewById(R.id.yzm_resend);

		lLLoginBack = (LinearLayout) view.findViewById(R.id.btn_login_back);
		lLRegisterBack = (LinearLayout) view.findViewById(R.id.btn_register_back);

		lLForgetPwdBack = (LinearLayout) view.findViewById(R.id.btn_forgetpwd_back);

		etRegisterUsername = (EditText) view.findViewById(R.id.et_register_username);
		etRegisterPassword = (EditText) view.findViewById(R.id.et_register_password);
		etCaptcha = (EditText) view.findViewById(R.id.et_captcha);

		etLoginUsername = (EditText) view.findViewById(R.id.et_login_username);
		etLoginPassword = (EditText) view.findViewById(R.id.et_login_password);

		tvForgetPwd = (TextView) view.findViewById(R.id.tv_fogotpwd);
		tvSendYzm = (TextView) view.findViewById(R.id.tv_sendyzm);
		tvReSendYzm = (TextView) view.findViewById(R.id.tv_resendyzm);

		tvNickName = (TextView) view.findViewById(R.id.tv_nickname);
		tvPoints = (TextView) view.findViewById(R.id.tv_points);
		lLLoginBtn = (LinearLayout) view.findViewById(R.id.btn_drawer_login);

		imgSound = (WccImageView) view.findViewById(R.id.img_drawer_sound);
		imgVibrate = (WccImageView) view.findViewById(R.id.img_drawer_vibrate);
		// The switch icons start from the stored preferences; the click listeners keep the stored
		// value and the icon in step.
		if (WccConfigure.getIsPlayBeep(context))
			imgSound.setImageResource(R.drawable.btn_on);
		else
			imgSound.setImageResource(R.drawable.btn_off);
		if (WccConfigure.getIsVibrate(context))
			imgVibrate.setImageResource(R.drawable.btn_on);
		else
			imgVibrate.setImageResource(R.drawable.btn_off);

		moreApp = (LinearLayout) view.findViewById(R.id.more_app);
		imgMoreApp = (WccImageView) view.findViewById(R.id.img_more_app);
		imgWccApp = (WccImageView) view.findViewById(R.id.img_wcc_app);
		imgGwcApp = (WccImageView) view.findViewById(R.id.img_gwc_app);
		headImg = (WccImageView) view.findViewById(R.id.account_head_img);
		myQrImg = (WccImageView) view.findViewById(R.id.user_qr);
		lLupdateVersion = (LinearLayout) view
				.findViewById(R.id.btn_version_update);
		lLfeedBack = (LinearLayout) view.findViewById(R.id.btn_drawer_feedback);
		lLdownload = (LinearLayout) view.findViewById(R.id.btn_download_manager);

		// A stored login goes straight to the logged-in panel and a user-info request; otherwise
		// only the logged-out panel is shown.
		if (WccConfigure.getIsUserLogin(context)) {
			loginSuccessed();
		} else {
			lLHasLogged.setVisibility(View.GONE);
			lLNotLogged.setVisibility(View.VISIBLE);
			lLRegister.setVisibility(View.GONE);
			lLLogin.setVisibility(View.GONE);
		}
		if (WccConstant.DistNoSoftware())
			moreApp.setVisibility(View.GONE);

	}

	private void setListeners() {

		// 返回按钮
		lLLoginBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lLHasLogged.setVisibility(View.GONE);
				lLNotLogged.setVisibility(View.VISIBLE);
				lLLogin.setVisibility(View.GONE);
				lLRegister.setVisibility(View.GONE);
				type = 0;// type==0 注册 type==1 忘记密码
			}
		});

		// 注册返回按钮
		lLRegisterBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops the countdown ticks so they no longer update the hidden resend label.
				cancelTimer();
				lLHasLogged.setVisibility(View.GONE);
				lLNotLogged.setVisibility(View.VISIBLE);
				lLLogin.setVisibility(View.GONE);
				lLRegister.setVisibility(View.GONE);
				type = 0;// type==0 注册 type==1 忘记密码
			}
		});

		// 忘记密码返回按钮
		lLForgetPwdBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves the reset panel for the login panel and sets type back to 1, the
				// login/reset mode.
				cancelTimer();
				lLHasLogged.setVisibility(View.GONE);
				lLNotLogged.setVisibility(View.GONE);
				lLRegister.setVisibility(View.GONE);
				lLLogin.setVisibility(View.VISIBLE);
				type = 1;
			}
		});

		// 去登陆
		lLgoLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The saved credentials are filled in only when both are non-empty, so a
				// half-saved pair leaves the fields as they were.
				String name = WccConfigure.getLoginName(context);
				String password = WccConfigure.getLoginPwd(context);
				if (!"".equals(name) && !"".equals(password)) {
					etLoginUsername.setText(name);
					etLoginPassword.setText(password);
				}
				lLHasLogged.setVisibility(View.GONE);
				lLNotLogged.setVisibility(View.GONE);
				lLRegister.setVisibility(View.GONE);
				lLLogin.setVisibility(View.VISIBLE);
				// The forgot-password listener never sets type, so the reset flow depends on this
				// assignment made when the login panel opens.
				type = 1;// type==0 注册 type==1 忘记密码
			}
		});

		// 登陆
		lLLoginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏软盘
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etLoginPassword.getWindowToken(), 0);

				// Trimmed input; both must be non-empty, and no other format check is made before
				// sending.
				loginName = etLoginUsername.getText().toString().trim();
				loginPwd = etLoginPassword.getText().toString().trim();

				if (!("".equals(loginName)) && !("".equals(loginPwd))) {
					startLoginRequest(loginName, loginPwd);
				} else {
					Toast.makeText(context, "用户名和密码不能为空",
							Toast.LENGTH_SHORT).show();

				}

			}
		});

		// 去注册
		lLgoRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records the click with the current longitude and latitude joined by a comma.
				WccReportManager.getInstance(context).addReport(
						"QR_click",
						"register",
						HardWare.getInstance(context).getCurLongitude() + ","
								+ HardWare.getInstance(context).getCurLatitude());

				// Sets up the shared panel in register mode: the register button and register-back
				// are shown, while the reset tips, the modify button and reset-back are hidden.
				clearRegisterInfo();
				lLHasLogged.setVisibility(View.GONE);
				lLNotLogged.setVisibility(View.GONE);
				lLLogin.setVisibility(View.GONE);
				lLupdatePwdTips.setVisibility(View.GONE);
				lLupdatePwdBtn.setVisibility(View.GONE);
				lLRegister.setVisibility(View.VISIBLE);
				lLregisterId.setVisibility(View.VISIBLE);
				lLsendYzm.setVisibility(View.VISIBLE);
				lLreSendYzm.setVisibility(View.GONE);
				tvSendYzm.setText("发送验证码");
				etRegisterPassword.setHint("请设置6-12位密码");
				lLForgetPwdBack.setVisibility(View.GONE);
				lLRegisterBack.setVisibility(View.VISIBLE);
				type = 0;// type==0 注册 type==1 忘记密码
			}
		});

		// 注册
		lLregisterId.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Registration submits step 2 with the code. All three fields must be non-empty,
				// but the 6-12 length shown in the hint is not checked here.
				type = 0;// type==0 注册 type==1 忘记密码
				step = 2;
				// 隐藏软盘
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etCaptcha.getWindowToken(), 0);
				String userName = etRegisterUsername.getText().toString()
						.trim();
				String passWord = etRegisterPassword.getText().toString()
						.trim();
				String authCode = etCaptcha.getText().toString().trim();

				if (!"".equals(userName) && !"".equals(passWord)
						&& !"".equals(authCode)) {
					startRegisterReqest(type, step, userName, passWord,
							authCode);
				} else {
					Toast.makeText(context, "请输入手机号、密码和验证码",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		// 忘记密码
		tvForgetPwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WccReportManager.getInstance(context).addReport(
						"QR_click",
						"code",
						HardWare.getInstance(context).getCurLongitude() + ","
								+ HardWare.getInstance(context).getCurLatitude());

				// Sets up the same panel in reset mode: the tips and modify button are shown and
				// the register button is hidden; type keeps the value 1 set by the login panel.
				clearRegisterInfo();
				lLHasLogged.setVisibility(View.GONE);
				lLNotLogged.setVisibility(View.GONE);
				lLLogin.setVisibility(View.GONE);
				lLupdatePwdTips.setVisibility(View.VISIBLE);
				lLupdatePwdBtn.setVisibility(View.VISIBLE);
				lLRegister.setVisibility(View.VISIBLE);
				lLregisterId.setVisibility(View.GONE);
				lLsendYzm.setVisibility(View.VISIBLE);
				lLreSendYzm.setVisibility(View.GONE);
				tvSendYzm.setText("发送验证码");
				etRegisterPassword.setHint("请设置6-12位新密码");
				lLForgetPwdBack.setVisibility(View.VISIBLE);
				lLRegisterBack.setVisibility(View.GONE);

			}
		});
		// 验证码
		tvSendYzm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = etRegisterUsername.getText().toString()
						.trim();

				// The phone must be exactly 11 characters; for example, "1234567890" with 10 is
				// rejected. The button is then disabled until the reply or the countdown enables
				// it again.
				if (!"".equals(userName) && userName.length() == 11) {
					step = 1;
					startVerifyCodeRequest(type, step, userName);
					tvSendYzm.setClickable(false);
				} else {
					Toast.makeText(context, "请先输入手机号码",
							Toast.LENGTH_SHORT).show();

				}

			}
		});

		// 修改
		lLupdatePwdBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submits the reset as type 1, step 2 under the "Modify" key. The reply still
				// arrives as arg1 == 8 and takes the type == 1, step == 2 branch.
				type = 1;// type==0 注册 type==1 忘记密码
				step = 2;
				// 隐藏软盘
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etCaptcha.getWindowToken(), 0);
				String userName = etRegisterUsername.getText().toString()
						.trim();
				String passWord = etRegisterPassword.getText().toString()
						.trim();
				String authCode = etCaptcha.getText().toString().trim();

				if (!"".equals(userName) && !"".equals(passWord)
						&& !"".equals(authCode)) {
					startModifyReqest(type, step, userName, passWord, authCode);
				} else {
					Toast.makeText(context, "请输入手机号、密码和验证码",
							Toast.LENGTH_SHORT).show();

				}

			}
		});

		imgSound.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the stored beep setting and shows the matching icon.
				if (WccConfigure.getIsPlayBeep(context)) {
					WccConfigure.setIsPlayBeep(context, false);
					imgSound.setImageResource(R.drawable.btn_off);
				} else {
					WccConfigure.setIsPlayBeep(context, true);
					imgSound.setImageResource(R.drawable.btn_on);
				}
			}
		});

		imgVibrate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (WccConfigure.getIsVibrate(context)) {
					WccConfigure.setIsVibrate(context, false);
					imgVibrate.setImageResource(R.drawable.btn_off);
				} else {
					WccConfigure.setIsVibrate(context, true);
					imgVibrate.setImageResource(R.drawable.btn_on);
				}
			}
		});

		lLdownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						DownLoadManageActivity.class);
				startActivity(intent);
			}
		});

		lLfeedBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FeedbackActivity.class);
				startActivity(intent);
			}
		});

		lLupdateVersion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UpdateVersionActivity.class);
				startActivity(intent);
			}
		});

		imgMoreApp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WccReportManager.getInstance(context).addReport(
						"QR_Click.Software",
						"QRMore",
						HardWare.getInstance(context).getCurLongitude() + ","
								+ HardWare.getInstance(context).getCurLatitude());
				Intent intent = new Intent(context,
						CommonSoftwareActivity.class);
				startActivity(intent);
			}
		});

		headImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		myQrImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the request as a card request before sending it, so the user-info reply
				// opens the card screen.
				updateVCard = 1;
				startUserInfoRequest();

			}
		});

		tvNickName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The editor accepts at most 8 characters and shows the current nickname as its
				// hint.
				final EditText nickNameEdit = new EditText(context);
				nickNameEdit
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								8) });
				nickNameEdit.setHint(tvNickName.getText());
				nickNameEdit.setHintTextColor(hintcolor);
				new AlertDialog.Builder(context)
						.setTitle("修改昵称")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(nickNameEdit)
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Toast.makeText(context, "您未修改昵称",
												Toast.LENGTH_SHORT).show();
										dialog.dismiss();
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										String newNickName = nickNameEdit
												.getText().toString().trim();
										// An empty or blank entry is not sent and only shows the
										// "not changed" toast.
										if (!"".equals(newNickName)) {
											updateNickName(newNickName);
											dialog.dismiss();
										} else {
											Toast.makeText(context, "您未修改昵称",
													Toast.LENGTH_SHORT).show();
										}
									}
								}).show();
			}
		});
	}

	/**
	 * Sends only when the new name differs from the shown one. The label is updated right away,
	 * before the reply, and infoChange_Type 0 makes the reply show the nickname toast.
	 */
	public void updateNickName(String newName) {
		if (!newName.equals(tvNickName.getText().toString().trim())) {
			tvNickName.setText(newName);
			userNickName = newName;
			infoChange_Type = 0;
			UserBaseInfo userBaseInfo = new UserBaseInfo();
			userBaseInfo.setNickName(newName);
			startModifyRequest(userBaseInfo);
		}
	}

	/**
	 * infoChange_Type 1 routes the reply to the avatar toast. An exception while attaching the
	 * bitmap is only printed, and the request is still sent with imageChanged set.
	 */
	public void uploadHeadImg(Bitmap headBitmap) {
		infoChange_Type = 1;
		UserBaseInfo userBaseInfo = new UserBaseInfo();
		try {
			userBaseInfo.setBitmap(headBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		userBaseInfo.setImageChanged(true);
		startModifyRequest(userBaseInfo);
	}

	/**
	 * Swaps the send panel for the resend panel and starts a Timer that fires at once and then
	 * every second. time starts at 61, so the ticks post 60, 59, ... 0 (61 ticks), and the timer
	 * cancels itself after posting 0.
	 */
	public void startTimer() {
		lLsendYzm.setVisibility(View.GONE);
		lLreSendYzm.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			int time = 61;

			@Override
			public void run() {
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (time > 0) {
							countdown = new Message();
							countdown.what = --time;
							// Only the what code is posted; the handler reads the seconds from the
							// shared countdown field.
							HardWare.sendMessage(handler, YZMTIMER);
						}
						if (time == 0)
							timer.cancel();
					}
				}, 0, 1 * 1000);

			}
		}).start();
	}

	/**
	 * Stops further ticks but does not restore the send panel; the next panel opener does that.
	 */
	public void cancelTimer() {
		if (timer != null)
			timer.cancel();
	}

	/**
	 * Stores the credentials so the handler can persist them on success. DataType 7 comes back as
	 * arg1 7 in the reply.
	 */
	private void startLoginRequest(String username, String password) {
		loginName = username;
		loginPwd = password;
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key + "@UserLogin");
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", 7);
		mapArgs.put("UserName", username);
		mapArgs.put("PassWord", password);
		HardWare.sendMessage(WccApplication.getHandler(),
				MessageConstant.RequireData, mapArgs);
	}

	/**
	 * DataType 3; the reply updates softWareInfo.
	 */
	private void startGetRecommend() {
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key + "@" + "Recommend");
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", 3);
		HardWare.sendMessage(WccApplication.getHandler(),
				MessageConstant.RequireData, mapArgs);
	}

	/**
	 * DataType 6; the reply either refreshes the drawer or opens the card screen, depending on
	 * updateVCard.
	 */
	private void startUserInfoRequest() {
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key + "@" + "UserInfo");
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", 6);
		HardWare.sendMessage(WccApplication.getHandler(),
				MessageConstant.RequireData, mapArgs);
	}

	/**
	 * Step 1 of either flow, sending only the phone number; the reply is handled by the arg1 == 8
	 * branch.
	 */
	public void startVerifyCodeRequest(int type, int step, String phoneNum) {

		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key + "@" + "VerifyCode");
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", 8);
		mapArgs.put("Type", type);
		mapArgs.put("Step", step);
		mapArgs.put("UserName", phoneNum);
		HardWare.sendMessage(WccApplication.getHandler(),
				MessageConstant.RequireData, mapArgs);
	}

	/**
	 * Carries the phone, password and code under the "Register" key with DataType 8.
	 */
	public void startRegisterReqest(int type, int step, String phoneNum,
			String password, String validation) {

		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key + "@" + "Register");
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", 8);
		mapArgs.put("Type", type);
		mapArgs.put("Step", step);
		mapArgs.put("UserName", phoneNum);
		mapArgs.put("PassWord", password);
		mapArgs.put("AuthCode", validation);
		HardWare.sendMessage(WccApplication.getHandler(),
				MessageConstant.RequireData, mapArgs);
	}

	/**
	 * DataType 9; the caller sets infoChange_Type first so the reply picks the right toast.
	 */
	public void startModifyRequest(UserBaseInfo userBaseInfo) {
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key + "@" + "UserInfoChange");
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", 9);
		mapArgs.put("UserBaseInfo", userBaseInfo);
		HardWare.sendMessage(WccApplication.getHandler(),
				MessageConstant.RequireData, mapArgs);
	}

	/**
	 * Same payload as startRegisterReqest, sent under the "Modify" key.
	 */
	public void startModifyReqest(int type, int step, String phoneNum,
			String password, String validation) {

		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key + "@" + "Modify");
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", 8);
		mapArgs.put("Type", type);
		mapArgs.put("Step", step);
		mapArgs.put("UserName", phoneNum);
		mapArgs.put("PassWord", password);
		mapArgs.put("AuthCode", validation);
		HardWare.sendMessage(WccApplication.getHandler(),
				MessageConstant.RequireData, mapArgs);
	}

	/**
	 * Shows the logged-in panel before any data arrives; the user-info reply then fills in the
	 * name, points, QR and head image.
	 */
	public void loginSuccessed() {
		lLNotLogged.setVisibility(View.GONE);
		lLRegister.setVisibility(View.GONE);
		lLLogin.setVisibility(View.GONE);
		lLHasLogged.setVisibility(View.VISIBLE);
		startUserInfoRequest();

	}

	/**
	 * A null bitmap, from a failed or empty download, shows the default head image.
	 */
	public void showImg(Bitmap imageBmp) {
		if (imageBmp != null) {
			headImg.setImageBitmap(imageBmp);
		} else {
			headImg.setImageResource(R.drawable.default_head_img);
		}
	}

	/**
	 * Null until some instance has run onCreate; after that it returns the most recently created
	 * handler.
	 */
	public static Handler getHandler() {
		return handler;
	}

	/**
	 * Prefers the stored card bitmap and otherwise encodes content as a dark QR. Either result is
	 * scaled to 200x200 and the source bitmap is recycled. An encoding failure leaves the current
	 * image unchanged.
	 */
	private void showContent(String content) {
		Bitmap bmp;
		try {
			bmp = getBmp();
			if (bmp == null) {
				QRCodeEncoder.setCenterTransparent(false);
				QRCodeEncoder.setColor(Dark, Dark);
				bmp = QRCodeEncoder.encodeAsBitmap(content);
			}
			Bitmap headQrBitmap = Bitmap.createScaledBitmap(bmp, BMP_SIZE,
					BMP_SIZE, true);
			myQrImg.setImageBitmap(headQrBitmap);
			bmp.recycle();
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	public void getRemoteImage(String imgPath) {

		// 用线程来运行耗时操作
		if ("".equals(imgPath) || imgPath == null) {
			// An empty or null URL still posts SHOWNEWIMAGE, so the default head replaces any old
			// image.
			bmap = null;
			HardWare.sendMessage(handler, SHOWNEWIMAGE);
			return;
		}
		try {
			myUrl = new URL(imgPath);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			bmap = null;
			HardWare.sendMessage(handler, SHOWNEWIMAGE);
			return;
		}
		// The download runs on a worker thread. Only the decoded bitmap goes back through the
		// handler, so views are touched on the main thread only; on an IOException nothing is
		// posted and the old image stays.
		new Thread(new Runnable() {
			private BufferedInputStream bis;

			public void run() {
				try {
					URLConnection conn = myUrl.openConnection();
					conn.connect();
					bis = new BufferedInputStream(conn.getInputStream());
					bmap = BitmapFactory.decodeStream(bis);
					HardWare.sendMessage(handler, SHOWNEWIMAGE);
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	public void clearLoginInfo() {
		etLoginUsername.setText("");
		etLoginPassword.setText("");
	}

	public void clearRegisterInfo() {
		etRegisterUsername.setText("");
		etRegisterPassword.setText("");
		etCaptcha.setText("");
	}

	/**
	 * Camera and gallery both need mounted external storage and create a hidden folder there if it
	 * is missing; otherwise a dialog asks for an SD card. Log out clears the stored user id and
	 * shows the logged-out panel.
	 */
	private void showDialog() {
		AlertDialog.Builder headImgDialog = new AlertDialog.Builder(context);
		headImgDialog.setTitle("请选择");
		headImgDialog.setItems(selectitems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							try {
								if (Environment
										.getExternalStorageState()
										.equals(android.os.Environment.MEDIA_MOUNTED)) {
									PHOTO_DIR = new File(
											Environment
													.getExternalStorageDirectory()
													+ "/.cydalia");
									if (!PHOTO_DIR.exists()) {
										PHOTO_DIR.mkdir();
									}
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The camera writes to the shared temp path, which is read
									// back under Photo_Add_Cropped and again after trimming.
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(FileManager
													.getExTempImgPath())));
									startActivityForResult(intent,
											Photo_Add_Cropped);
								} else {
									AlertDialog.Builder dialog_fail = new AlertDialog.Builder(
											context);
									dialog_fail.setTitle("请插入SD卡！");
									dialog_fail.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											});
									dialog_fail.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 1:
							try {
								if (Environment
										.getExternalStorageState()
										.equals(android.os.Environment.MEDIA_MOUNTED)) {
									PHOTO_DIR = new File(
											Environment
													.getExternalStorageDirectory()
													+ "/.cydalia");
									if (!PHOTO_DIR.exists()) {
										PHOTO_DIR.mkdir();
									}
									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT);
									intent.addCategory(Intent.CATEGORY_OPENABLE);
									intent.setType("image/*");
									startActivityForResult(intent,
											Photo_Select_Cropped);
								} else {
									AlertDialog.Builder dialog_fail = new AlertDialog.Builder(
											context);
									dialog_fail.setTitle("请插入SD卡！");
									dialog_fail.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											});
									dialog_fail.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 2:
							// Only the user id is cleared; the saved login name and password stay,
							// so the login panel can still fill them in.
							WccConfigure.setUserId(context, "");
							lLHasLogged.setVisibility(View.GONE);
							lLNotLogged.setVisibility(View.VISIBLE);
							lLLogin.setVisibility(View.GONE);
							lLRegister.setVisibility(View.GONE);
							break;
						default:
							break;
						}

					}
				});
		headImgDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Drives the head-image chain: camera or gallery leads to the trim screen, and a CUT
		// result leads to display and upload. It also redraws the card image when the card screen
		// returns 107.
		switch (requestCode) {
		case myQrinfo:
			// 107: 名片页返回的结果码
			if (resultCode == 107) {
				Bitmap bmp = getBmp();
				if (bmp != null) {
					Bitmap headQrBitmap = Bitmap.createScaledBitmap(bmp, BMP_SIZE,
							BMP_SIZE, true);
					myQrImg.setImageBitmap(headQrBitmap);
					bmp.recycle();
				}
			}
			break;
		case Photo_Add_Cropped:
			try {
				FilePath = FileManager.getExTempImgPath();
				File saveFile = new File(FilePath);
				// The capture counts only when the result is OK and the temp file exists and is
				// non-empty.
				if (resultCode == Activity.RESULT_OK && saveFile.exists() && saveFile.length() != 0) {
					Intent intent = new Intent(context, PictureTrimActivity.class);
					Uri originalUri = Uri.fromFile(new File(FilePath));
					intent.putExtra("image", originalUri);
					startActivityForResult(intent, Photo_Add_End);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Photo_Select_Cropped:
			try {
				// The gallery result's URI goes to the trim screen; any exception here is printed
				// and the chain stops.
				Uri originalUri = data.getData();
				if (originalUri != null) {
					Intent intent = new Intent();
					intent.setClass(context, PictureTrimActivity.class);
					intent.putExtra("image", originalUri);
					startActivityForResult(intent, Photo_Add_End);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Photo_Add_End:
			if (resultCode == PictureTrimActivity.CUT) {
				// Reloads the trimmed image from the temp path, shows it at once and uploads it. A
				// null load skips both.
				TmpBmp = ImagesManager.DirectLoadBitmap(
						FileManager.getExTempImgPath(), 2);
				if (TmpBmp != null) {
					headImg.setImageBitmap(TmpBmp);
					uploadHeadImg(TmpBmp);
				}
			}
			HardWare.sendMessage(handler, Photo_Back);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	private Bitmap getBmp() {
		// The card image path is keyed by the login name, parsed as a URI and loaded through
		// MediaStore. It returns null when the path is not valid or the load fails, and
		// showContent then falls back to QR encoding.
		String file = WccConfigure.getMyCardBmpFile(getActivity(),
				WccConfigure.getLoginName(getActivity()));
		Bitmap bmp = null;
		Log.e(TAG, "----------file:" + file);
		if (Validator.isEffective(file)) {
			ContentResolver resolver = getActivity().getContentResolver();
			Uri originalUri = Uri.parse(file);
			try {
				bmp = MediaStore.Images.Media.getBitmap(resolver, originalUri);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return bmp;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
