/*
 * Runs the camera scanner screen and shows what a scanned or picked-image code contains. Frames
 * loop through mainhandler: a frame request returns PreviewFrame, the decode thread decodes it,
 * DecodeSuccess goes on to DataService, and the decoded text and format come back to the same
 * handler. There EAN, Code39/Code128 and QR_CODE results are split into commodity, express and
 * two-dimensional views and written to history. The State field lets only one frame be in flight.
 * Lookups return as SearchFinished, and after each layout change the result area is measured to
 * place the action buttons.
 */
package com.cydalia.android.enigmacode.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalia.WccApplication;
import com.cydalia.android.enigmacode.DataService;
import com.cydalia.android.enigmacode.DownLoadManageActivity;
import com.cydalia.android.enigmacode.EnigmaMainActivity;
import com.cydalia.android.enigmacode.MakeCodeTypeActivity;
import com.cydalia.android.enigmacode.OpenMap;
import com.cydalia.android.enigmacode.PictureTrimActivity;
import com.cydalia.android.enigmacode.R;
import com.cydalia.android.enigmacode.WccWebView;
import com.cydalia.datacenter.AppMarketFromatInfo;
import com.cydalia.datacenter.BarcodeInfo;
import com.cydalia.datacenter.BookMarkInfo;
import com.cydalia.datacenter.CityPriceInfo;
import com.cydalia.datacenter.CommonFieldInfo;
import com.cydalia.datacenter.CommonFieldInfo.FieldType;
import com.cydalia.datacenter.ContactInfo;
import com.cydalia.datacenter.ContentBaseInfo;
import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.EmailMessageInfo;
import com.cydalia.datacenter.GeoInfo;
import com.cydalia.datacenter.HistoryInfo;
import com.cydalia.datacenter.ImagesManager;
import com.cydalia.datacenter.KnetInfo;
import com.cydalia.datacenter.ShortMessageInfo;
import com.cydalia.datacenter.SoftWareInfo;
import com.cydalia.datacenter.SoftWareItemInfo;
import com.cydalia.datacenter.TencentInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.datacenter.WifiInfo;
import com.cydalia.scan.CameraManager;
import com.cydalia.scan.DecodeThread;
import com.cydalia.scan.PlanarYUVLuminanceSource;
import com.cydalia.scan.ViewfinderView;
import com.cydalia.util.CommonFieldViewBar;
import com.cydalia.util.CommonOperate;
import com.cydalia.util.Constant;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.KnetFieldViewBar;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.MessageConstant.BarcodeDecodeMsg;
import com.cydalia.util.TencentFieldViewBar;
import com.cydalia.util.Validator;
import com.cydalia.util.VeDate;
import com.cydalia.util.WccConstant;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccTitleBar;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//扫描主界面fragment
public class ScanFragment extends BaseFragment implements SurfaceHolder.Callback {

	/**
	 * Set from the attaching activity in onAttach. Every view, toast, dialog and singleton call
	 * below reads it, so nothing in this fragment can run before onAttach.
	 */
	private Context	context;
	private final String TAG = "ScanFragment";
	/**
	 * Built in onCreate from hashCode and sent as MapKey with barcode lookups. The verification
	 * lookups append a suffix and the URL, so each request made by this fragment carries its own
	 * key.
	 */
	private String key;
	/**
	 * Receives every camera, decode, lookup and layout message for this fragment. It is registered
	 * with HardWare under hashCode and passed as Callback in every data request, so replies come
	 * back here on the main thread.
	 */
	private Handler mainhandler;
	private Activity activity;
	
	private WccTitleBar titleBar;
	private LinearLayout twowei_result,onewei_result,express_result;
	private WccImageView btn_barcode_recognize;
	/**
	 * Gates the frame loop. PreviewFrame and AUTOFOCUS act only in PREVIEW, and
	 * requestFrameSetAutoFocus starts a loop only from BEGIN or SUCCESS.
	 */
	private State state;
	/**
	 * hasSurface records whether the preview surface already exists, which decides whether
	 * onResume opens the camera at once or waits for surfaceCreated. boolclicktosee mirrors
	 * whether the original QR text is expanded.
	 */
	private boolean hasSurface,boolclicktosee;
	
	private DecodeThread decodeThread;
	private ViewfinderView viewfinderView;
	private SurfaceView surfaceView;
	
	private int screenWidth;
	private int screenHeight;
	
	private LinearLayout lL_twowei_resultfield,lL_scrollview;//二维码结果的内容父布局
	private LinearLayout layout_ori_contents;//二维码原文文本布局

	private LinearLayout	lL_differentView;//二维码结果父布局中的一个LinearLayout（包含二维码信息和三个按钮）
	private LinearLayout rL_titleView;
	private RelativeLayout	lL_differentTypeView,lL_three_buttons_inscroll;//二维码内容布局（一个相对布局）
	private ScrollView scroll_texttype;
	private RelativeLayout rLExpressRemind;
	/**
	 * The action buttons exist twice. These four sit in the fixed bottom row and the _inscroll set
	 * sits inside the scrolling content. DecideWhichtoShow makes only one of the two rows visible,
	 * so listeners are wired on both.
	 */
	RelativeLayout makecodeAction,shareAction,copyAction,differentAction;//不同类型的二维码页面底部的三个按钮及跳转按钮(已跳出滚动的)
	RelativeLayout makecodeAction_inscroll,shareAction_inscroll,copyAction_inscroll,differentAction_inscroll,rL_three_buttons;//不同类型的二维码页面底部的三个按钮(伴随滚动的)
	private TextView differentText_inscroll,differentText;//分享一词（已跳出滚动的）
	private WccImageView differentActionImage_inscroll,differentActionImage;//分享图片
	private TextView express_remind,oriText;//快递警告，原文内容文本
	private WccImageView clicktoseeorhide;//查看或者隐藏原文的按键
	private View lineimage;
	private TextView nameview;//二维码描述
	private WccImageView imageview;//二维码对应图片
	
	private BarcodeInfo barcodeInfo;
	/**
	 * Decoder format name of the current result, copied into the code format of every history row
	 * written for it, including rows written later by lookup replies.
	 */
	private String ScanType;
	private PricesAdapter adapter;//一维码价格详情的适配器
	private ListView listview;//一维码价格详情显示列表
	private TextView commidity_name,sub_commidity_name,expresscode;
	private LinearLayout lL_commiditybuttons,lL_expressbuttons;//商品的三个按钮点击栏,快递的三个按钮点击栏
	/**
	 * Parsed QR content. The result views, every QR button listener and the history rows written
	 * on verification replies all read it, so it must be set before ShowTwoWeiResult runs.
	 */
	private ContentBaseInfo resultInfo;
	/**
	 * Shown by SHOW_DIALOG only for EAN lookups and closed by CLOSE_DIALOG. It can be cancelled
	 * with back but not by a touch outside.
	 */
	private	ProgressDialog pd;
	
	/**
	 * These three heights are refreshed by one-shot global layout listeners after each layout
	 * change, and the button-placement cases combine them. oriTextHeight is forced to 0 when the
	 * original text is folded away.
	 */
	private int scrollviewHeight;//滚动视窗的高度，也是包含二维码内容的那个LinearLayout的高度
	private int oriTextHeight;//二维码原文的高度
	private int rL_titleViewHeight;
	
	/**
	 * Possible values of codeType, set when a decode succeeds. SHOW_DIALOG and the SearchFinished
	 * commodity branch both test codeType against EAN.
	 */
	private static final String EAN = "EAN";
	private static final String QR = "QR";
	private static final String EXPRESS = "EXPRESS";
	private String codeType;
	
	/**
	 * Vibration length in milliseconds, passed to Vibrator.vibrate on each successful decode when
	 * vibration is enabled in settings.
	 */
	private static final long VIBRATE_DURATION = 200L;//震动时长
	/**
	 * Left and right channel volume for the beep player, on MediaPlayer's scale from 0.0 to 1.0.
	 */
	private static final float BEEP_VOLUME = 0.10f;//声音
	private boolean playBeep = true;//是否播放声音
	private boolean vibrate;//震动
	private MediaPlayer mediaPlayer;
	/**
	 * Bitmap loaded from the trimmed picture. Its width and height go with the YUV bytes to the
	 * decode thread.
	 */
	private Bitmap BarcodeBitmap;//相册中选择的图片解码成位图
	boolean HasNewIntent = true;
	/**
	 * Field bars keyed by the URL sent for verification, so a reply can find the bar to decorate.
	 * If the same URL appears twice, the later bar replaces the earlier one and only that bar
	 * receives verification views.
	 */
	private Map<String,CommonFieldViewBar> fields = new HashMap<String, CommonFieldViewBar>();
	
	/**
	 * Set by DecideWhichtoShow when the buttons had to move into the scrolling area. It is reset
	 * on every PreviewFrame.
	 */
	private boolean isfirstscroll = false;
	
	/**
	 * BEGIN after camera setup, PREVIEW while frames are requested, HANDLING while a decoded frame
	 * is with DataService, SUCCESS after a result arrives, and END once preview is stopped.
	 */
	private enum State {
		BEGIN, PREVIEW, HANDLING, SUCCESS, END
	}
	
	/**
	 * Keeps the activity both as context and as activity. Window flags, content resolver queries
	 * and system services below come from it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		this.activity = activity;
	}

	/**
	 * Prepares screen size, the camera singleton, the keep-screen-on flag, the progress dialog and
	 * mainhandler. It then registers the handler and asks the main activity to show the surface
	 * view, which depends on context and activity from onAttach.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a hash code of 12345 the key is "12345". A DataType 1 request for URL u is then
		// keyed "12345@tencent" followed by u.
		key = "" + hashCode();
		screenHeight = HardWare.getScreenHeight(context);
		screenWidth = HardWare.getScreenWidth(context);
		CameraManager.getInstance(context);
		// Keeps the display on while this fragment's activity window is showing, so the camera
		// preview is not interrupted by screen timeout.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		pd = new ProgressDialog(context);
		pd.setMessage("正在查询，请稍候......");
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}

		});
		// Every case runs inside a single try block. An exception in any branch is printed and
		// that message is dropped, and the handler keeps processing later messages.
		mainhandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					switch (msg.what) {
					case BarcodeDecodeMsg.CameraFailure://无法启动摄像头
						Toast.makeText(context, "无法启动摄像头", Toast.LENGTH_SHORT).show();
						break;
					case BarcodeDecodeMsg.InitPreview://开始预览并自动对焦
						requestFrameSetAutoFocus();
						break;
					case MessageConstant.SHOW_DIALOG://开始查询
						// The progress dialog is shown only for EAN lookups. CLOSE_DIALOG closes it
						// whenever it is showing.
						if(pd != null){
							if(EAN.equals(codeType)){
								pd.show();
							}
						}
						break;
					case MessageConstant.CLOSE_DIALOG://查询结束
						if(pd != null && pd.isShowing()){
							pd.dismiss();
						}
						break;
					// The message carries a String array with the decoded text at index 0 and the
					// decoder format name at index 1. Marking SUCCESS first means any PreviewFrame
					// still queued is ignored while the result is handled.
					case 16711898://解码成功
					{
						playBeepSoundAndVibrate();
						titleBar.setLeftLamp(R.drawable.light_green);
						titleBar.setRightLamp(R.drawable.light_green);						
						String[] resultStrings = (String[])msg.obj;
						state = State.SUCCESS;
						String type = resultStrings[1];
						ScanType = type;
						// EAN codes are looked up by barcode with type "1". Their history row is
						// written only when the lookup reply (SearchFinished, arg1 0) arrives.
						if("EAN-8".equals(type) || "EAN-13".equals(type))
						{
							codeType = EAN;
							startGetBarcodeInfo(resultStrings[0], type, "1", null);
						}
						else if("Code39".equals(type) || "Code128".equals(type))
						{
							codeType = EXPRESS;
							startGetBarcodeInfo(null, type, "2", resultStrings[0]);
							
							// Express results replace the camera area. The surface, viewfinder and
							// picture button are hidden before the result view is filled.
							surfaceView.setVisibility(View.GONE);
							viewfinderView.setVisibility(View.GONE);
							btn_barcode_recognize.setVisibility(View.GONE);
							if(Validator.isEffective(resultStrings[0])){
								ShowExpressResult(resultStrings[0],type);
							}

							// Express codes are written to history at once, with the raw text as
							// both content and description. EAN codes instead wait for their
							// lookup reply.
							DataBaseHelper dbhelper = DataBaseHelper.getInstance(context);
							HistoryInfo info = new HistoryInfo();
							info.setScanorMake("scan");
							info.setCodeFormat(ScanType);
							info.setTime(VeDate.getCurTimeyyyyMMddHHmmss());
							info.setContent(resultStrings[0]);
							info.setDiscription(resultStrings[0]);
							dbhelper.putHist(info);
						}
						else
						{	
							// Formats other than EAN-8/13, Code39, Code128 and QR_CODE go straight
							// back to preview. The break leaves the whole switch, so ShowResult is
							// not sent for them and no history is written.
							if(!"QR_CODE".equals(type)){
								HardWare.sendMessage(mainhandler, BarcodeDecodeMsg.DecodeFail);
								break;
							}
							codeType = QR;
							// The lookup id for a QR result is the MD5 of the text's bytes in the
							// platform default charset, so the same text always yields the same
							// qrid.
							startGetBarcodeInfo(null, null, "2", DataConverter.getMD5(resultStrings[0].getBytes()));
							
							surfaceView.setVisibility(View.GONE);
							viewfinderView.setVisibility(View.GONE);
							btn_barcode_recognize.setVisibility(View.GONE);
							
							// ShowTwoWeiResult runs only for a parsed result. The history row
							// below reads the format ordinal, original content and description
							// from the same resultInfo.
							resultInfo = ContentBaseInfo.Parser(resultStrings[0]);
							if(resultInfo != null)
								ShowTwoWeiResult();

							DataBaseHelper dbhelper = DataBaseHelper.getInstance(context);
							HistoryInfo info = new HistoryInfo();
							info.setScanorMake("scan");
							info.setCodeFormat(ScanType);
							// The content type is stored as the ordinal of the parsed format, so
							// reordering that enum changes how existing history rows read back.
							info.setContentType(""+resultInfo.getFormat().ordinal());
							info.setTime(VeDate.getCurTimeyyyyMMddHHmmss());
							info.setContent(resultInfo.getOriContent());
							info.setDiscription(resultInfo.getDiscription());
							dbhelper.putHist(info);
						}
						// EAN, express and QR results all end here, telling the main activity to
						// switch to the result display.
						HardWare.sendMessage(EnigmaMainActivity.getHandler(), MessageConstant.ShowResult);
					}
						break;
					case BarcodeDecodeMsg.DecodeSuccess://交给数据服务解码
						// Moving to HANDLING stops further frames from going to the decode thread.
						// arg1 and the frame object are forwarded to DataService unchanged as
						// HandleResult.
						state = State.HANDLING;
						HardWare.sendMessage(DataService.getHandler(), BarcodeDecodeMsg.HandleResult, msg.arg1, 0, msg.obj);
						break;
					case BarcodeDecodeMsg.PreviewFrame://预览帧到达，交给解码线程
						isfirstscroll = false;
						// Frames are handed to the decode thread only in PREVIEW. Once DecodeSuccess
						// has set HANDLING, or a success has set SUCCESS, later frames are
						// dropped, so only one frame is decoded at a time.
						if (state == State.PREVIEW) {
							HardWare.sendMessage(decodeThread.getHandler(), BarcodeDecodeMsg.DECODE, msg.arg1, msg.arg2, msg.obj);
						}
						break;
					case BarcodeDecodeMsg.Darkness://解码失败，重新预览
					{
						// A dark frame is treated like a failed decode. It reposts DecodeFail,
						// which sets PREVIEW again and requests the next frame.
						HardWare.sendMessage(mainhandler, BarcodeDecodeMsg.DecodeFail);
					}
						break;
					case BarcodeDecodeMsg.DecodeFail://请求下一帧预览
					{
						// Each DecodeFail asks for exactly one more frame, with PreviewFrame as the
						// reply. A failed or unsupported decode therefore restarts the loop one
						// frame at a time.
						state = State.PREVIEW;
						CameraManager.getInstance(activity.getApplicationContext()).requestPreviewFrame(mainhandler, BarcodeDecodeMsg.PreviewFrame);
					}
						break;
					case BarcodeDecodeMsg.ImageDecodeFail://无法识别条码
					{
						Toast.makeText(context, "对不起，无法识别该条码!", Toast.LENGTH_SHORT).show();	
					}
						break;
					case BarcodeDecodeMsg.AUTOFOCUS://自动对焦
					{
						// Focus is requested only while previewing. This handler and the AUTOFOCUS
						// code are handed to the camera manager with the configured focus mode, so
						// an AUTOFOCUS arriving in any other state is dropped.
						if (state == State.PREVIEW) {
							String focusmode = WccConfigure.getCamAutoFocusMode(activity.getApplicationContext());
							try
							{
								CameraManager.getInstance(activity.getApplicationContext()).requestAutoFocus(this, BarcodeDecodeMsg.AUTOFOCUS, focusmode);
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}
						}
					}
						break;
					case BarcodeDecodeMsg.Visible://取景框初始化完成
					{
						// Sent once the viewfinder is ready. The viewfinder and picture button are
						// made visible if not yet shown, then the frame is drawn.
						if (!viewfinderView.isShown())
							showSurface();
						drawViewfinder();
					}
						break;
					case BarcodeDecodeMsg.PreviewFailure://摄像头无法预览
					{
						Toast.makeText(context, "摄像头无法预览", Toast.LENGTH_SHORT).show();
					}
						break;
					case BarcodeDecodeMsg.INRANGE://条码在取景框内
					{
						drawInRange(true);	
					}
						break;
					case BarcodeDecodeMsg.OUTRANGE://条码不在取景框内
					{
						drawInRange(false);
					}
						break;
					case MessageConstant.SearchFinished://条码信息获取成功
					{
						// Every lookup reply hides the camera views, whichever of the three reply
						// kinds it carries.
						surfaceView.setVisibility(View.GONE);
						viewfinderView.setVisibility(View.GONE);
						btn_barcode_recognize.setVisibility(View.GONE);
						// Fresh buffers for each message, so at most one of the two json columns
						// is filled by a given reply.
						StringBuffer tencentJson = new StringBuffer();
						StringBuffer knetJson = new StringBuffer();
						// arg1 selects the reply kind: 0 carries a BarcodeInfo, 1 a TencentInfo
						// and 2 a KnetInfo, matching the casts below.
						if (msg.arg1 == 0) {
							barcodeInfo = (BarcodeInfo)msg.obj;
							if(EAN.equals(codeType))
							{
								// The commodity history row uses the commodity name as description
								// and falls back to the barcode. For example, an empty name with
								// barcode 6901234567890 stores 6901234567890 as description, and
								// the lookup json is kept with it.
								if (barcodeInfo != null) {
									ShowOneWeiResult(barcodeInfo);	
									DataBaseHelper dbhelper = DataBaseHelper.getInstance(context);
									HistoryInfo info = new HistoryInfo();
									info.setScanorMake("scan");
									info.setCodeFormat(ScanType);
									info.setTime(VeDate.getCurTimeyyyyMMddHHmmss());
									info.setContent(barcodeInfo.getBarcode());
									if(Validator.isEffective(barcodeInfo.getCommodityName()))
										info.setDiscription(barcodeInfo.getCommodityName());
									else
										info.setDiscription(barcodeInfo.getBarcode());
									info.setBarcodeJson(barcodeInfo.getJson());
									dbhelper.putHist(info);
								}
							}

							// The points toast appears only when points parse to a number above
							// zero and a point message is present.
							if(Validator.isEffective(barcodeInfo.getPoints()))
							{
								if(DataConverter.parseInt(barcodeInfo.getPoints()) > 0)
								{
									if(Validator.isEffective(barcodeInfo.getMessagePoint()))
									{
										Toast.makeText(context, barcodeInfo.getMessagePoint(), Toast.LENGTH_SHORT).show();	
									}
								}
							}
							
							
						} 
						else if (1 == msg.arg1) {
							TencentInfo tencentInfo = (TencentInfo)msg.obj;
							if (tencentInfo != null) {
								// The json saved is a fixed prefix, the URL, "@" and the reply
								// json. Views are added only when the error type is "0", but the
								// history row is written either way.
								tencentJson.append("#@$&"+tencentInfo.getUrl()+"@"+tencentInfo.getJson());
								if("0".equals(tencentInfo.getErrorType()))
									showTencentViews(tencentInfo);
							}
						}
						else if (2 == msg.arg1) {
							KnetInfo kInfo = (KnetInfo)msg.obj;
							if (kInfo != null) {
								knetJson.append("#@$&"+kInfo.getKnetUrl()+"@"+kInfo.getJson());
								// Verification views are added only when the reply has a non-empty
								// status. The json is recorded regardless.
								if (Validator.isEffective(kInfo.getStatus())) {
									showKnetViews(kInfo);
								}
							}

						}
						// Each verification reply that carried an object writes one more history
						// row for the current QR result, with that reply's json in its own column
						// and the other column empty.
						if (Validator.isEffective(tencentJson.toString()) || Validator.isEffective(knetJson.toString())) {
							DataBaseHelper dbhelper = DataBaseHelper.getInstance(context);
							HistoryInfo info = new HistoryInfo();
							info.setScanorMake("scan");
							info.setCodeFormat(ScanType);
							info.setContentType(""+resultInfo.getFormat().ordinal());
							info.setTime(VeDate.getCurTimeyyyyMMddHHmmss());
							info.setContent(resultInfo.getOriContent());
							info.setDiscription(resultInfo.getDiscription());
							info.setTencentJson(tencentJson.toString());
							info.setKnetJson(knetJson.toString());
							dbhelper.putHist(info);
						}
					}		
						break;
				case BarcodeDecodeMsg.DecideWhichtoShow://在需要滚动的情况中，需要将按钮移动至滚动区域
				{
					lL_differentView.invalidate();
					// Space left for the scrolling content. For example, a 1280 px screen, 96 px
					// title bar, 100 px bottom bar, 200 px original text and 120 px title view
					// give 1280-96-100-200-120-100 = 664. Content of 600 px then fits, so the
					// fixed row is shown.
					int fixHeight = (screenHeight-titleBar.getHeight()-EnigmaMainActivity.getBottombarHeight()-oriTextHeight-rL_titleViewHeight-100);
					if(scrollviewHeight <= fixHeight){
						lL_three_buttons_inscroll.setVisibility(View.GONE);
						rL_three_buttons.setVisibility(View.VISIBLE);
						// isfirstscroll records which row the full layout chose. DecideWhichtoShowofClick reuses
						// it when the original text is folded away.
						isfirstscroll = false;
					}
					else{
						rL_three_buttons.setVisibility(View.GONE);
						lL_three_buttons_inscroll.setVisibility(View.VISIBLE);
						isfirstscroll = true;
					}
				}	
					break;
				case BarcodeDecodeMsg.DecideWhichtoShowofClick://在需要滚动的情况中，需要将按钮移动至滚动区域（为了适应点击之后文本栏的折叠状态切换）
				{
					lL_differentView.invalidate();
					int fixHeight = (screenHeight-titleBar.getHeight()-EnigmaMainActivity.getBottombarHeight()-oriTextHeight-rL_titleViewHeight-100);
					// With the original text showing, its height is part of fixHeight, so the
					// choice is recomputed. With it hidden, the choice made by DecideWhichtoShow is
					// restored instead.
					if(boolclicktosee){
						if(scrollviewHeight <= fixHeight){
							lL_three_buttons_inscroll.setVisibility(View.GONE);
							rL_three_buttons.setVisibility(View.VISIBLE);
						}
						else{
							rL_three_buttons.setVisibility(View.GONE);
							lL_three_buttons_inscroll.setVisibility(View.VISIBLE);
						}
					}
					else{
						if(!isfirstscroll){
							lL_three_buttons_inscroll.setVisibility(View.GONE);
							rL_three_buttons.setVisibility(View.VISIBLE);
						}
						else{
							rL_three_buttons.setVisibility(View.GONE);
							lL_three_buttons_inscroll.setVisibility(View.VISIBLE);
						}

					}
				}	
					break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
		
		// Registered under hashCode, the same id onDestroy passes to UnRegisterHandler.
		HardWare.getInstance(activity.getApplicationContext()).RegisterHandler(mainhandler, hashCode());
		HardWare.sendMessage(EnigmaMainActivity.getHandler(), MessageConstant.ShowSurfaceView);
		// BEGIN lets the later InitPreview start the frame loop through requestFrameSetAutoFocus.
		state = State.BEGIN;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The location report is sent on every call, even when there is no container and null is
		// returned.
		WccReportManager.getInstance(context)
				.addReport(
						"QR_Switch.Search",
						"Index",
						new StringBuilder()
								.append(String.valueOf(HardWare.getInstance(context).getCurLongitude())).append(",")
								.append(HardWare.getInstance(context).getCurLatitude()).toString());
		View root = null;
		if (container == null) {
			return null;
		}
		// All three layouts are inflated without attaching. Only root is returned. The other two
		// trees are reached through their child views, which the result methods later move into
		// root's containers.
		root = inflater.inflate(R.layout.scanfragment, container, false);
		View rootallkinds = inflater.inflate(R.layout.historyallkinds, container, false);
		View roottexttype_view = inflater.inflate(R.layout.texttype_viewscan, container, false);
		findViews(root);
		// findtexttype_view sizes buttons from screenWidth, which onCreate has already set.
		findViewsallkinds(rootallkinds);
		findtexttype_view(roottexttype_view);
		setListeners();
		return root;
	}
	
	//初始化来自历史记录界面的布局
	private void findViewsallkinds(View view)
	{
		// These views come from a separate tree. lL_differentView is later appended to the QR
		// result container, carrying the icon, title and action area with it.
		lL_differentView = (LinearLayout)view.findViewById(R.id.common_listviewinclude);
		rL_titleView =(LinearLayout)view.findViewById(R.id.common_listview);
		imageview = (WccImageView)view.findViewById(R.id.cell_image);
		nameview = (TextView)view.findViewById(R.id.cell_title);
	}
	
	// 初始化二维码文字内容界面的控件
	private void findtexttype_view(View view) {
		// Looks up the result content and both button rows in the text-type layout, then sets
		// button widths as fractions of the screen width.
		lL_differentTypeView = (RelativeLayout) view
				.findViewById(R.id.lL_texttype);
		scroll_texttype = (ScrollView) view.findViewById(R.id.scroll_texttype);
		layout_ori_contents = (LinearLayout) view.findViewById(R.id.layout_ori_contents);
		express_remind = (TextView) view.findViewById(R.id.express_remind);//转跳至我查查---按钮上方的字眼
		rLExpressRemind = (RelativeLayout) view.findViewById(R.id.rL_express_remind);//转跳至我查查---的按钮
		makecodeAction = (RelativeLayout) view.findViewById(R.id.button1_code);//制作二维码
		shareAction = (RelativeLayout) view.findViewById(R.id.button2_share);//分享
		copyAction = (RelativeLayout) view.findViewById(R.id.button3_copy);//复制
		differentAction = (RelativeLayout) view.findViewById(R.id.btn_content_operate);//不同类型二维码的操作按钮
		rL_three_buttons = (RelativeLayout) view.findViewById(R.id.rL_three_buttons);//固定下面的三个按钮的布局
		lL_three_buttons_inscroll = (RelativeLayout) view.findViewById(R.id.lL_three_buttons_inscroll);//伴随滚动的三个按钮的布局
		makecodeAction_inscroll = (RelativeLayout) view.findViewById(R.id.button1_code_inscroll);//伴随滚动的三个按钮----制作二维码
		shareAction_inscroll = (RelativeLayout) view.findViewById(R.id.button2_share_inscroll);//伴随滚动的三个按钮----分享
		copyAction_inscroll = (RelativeLayout) view.findViewById(R.id.button3_copy_inscroll);//伴随滚动的三个按钮----复制
		differentAction_inscroll = (RelativeLayout) view.findViewById(R.id.btn_content_operate_inscroll);//伴随滚动的三个按钮----不同类型二维码的操作按钮
		differentText_inscroll = (TextView) view.findViewById(R.id.differentText_inscroll);//伴随滚动的三个按钮----不用类型的操作二维码的字词（复制文本，保存名片之类的）
		differentActionImage_inscroll = (WccImageView) view.findViewById(R.id.rightforeground_inscroll);//伴随滚动的三个按钮---不同的操作按钮的背景
		lineimage = view.findViewById(R.id.lineimage);
		differentActionImage = (WccImageView) view.findViewById(R.id.rightforeground);//不同类型二维码的操作按钮的背景
		differentText = (TextView) view.findViewById(R.id.different_text);//不用类型的操作二维码的字词（复制文本，保存名片之类的）
		lL_scrollview =(LinearLayout)view.findViewById(R.id.lL_scrollview);//包含了scrollview
		// This id is the same as twowei_result's, but it is looked up in a different inflated
		// tree, so the two fields are separate views.
		lL_twowei_resultfield = (LinearLayout)view.findViewById(R.id.layout_result_contents);//包含二维码内容部分的一个linearlayout
		oriText = (TextView)view.findViewById(R.id.ori_content);//原文内容文字
		clicktoseeorhide = (WccImageView)view.findViewById(R.id.clicktoseeorhide);//查看原文或者隐藏的按键
		//以下均是根据当前手机的屏幕宽度来设计的三个按钮的比例
		LayoutParams makecodeActionParams = (LayoutParams) makecodeAction.getLayoutParams();
		// For a 720 px wide screen the make-code button gets 720*1/6 = 120 px, and share and copy
		// each get 720*5/32 = 112 px after integer division.
		makecodeActionParams.width = screenWidth * 1 / 6;
		makecodeAction.setLayoutParams(makecodeActionParams);
		LayoutParams shareActionParams = (LayoutParams) shareAction
				.getLayoutParams();
		shareActionParams.width = (screenWidth * 5 / 32);
		shareAction.setLayoutParams(shareActionParams);
		LayoutParams copyActionParams = (LayoutParams) copyAction
				.getLayoutParams();
		copyActionParams.width = (screenWidth * 5 / 32);
		copyAction.setLayoutParams(copyActionParams);
		
		// The scrolling row gets the same widths, so switching rows keeps the button sizes.
		LayoutParams makecodeActionParams_inscroll = (LayoutParams) makecodeAction_inscroll.getLayoutParams();
		makecodeActionParams_inscroll.width = screenWidth * 1 / 6;
		makecodeAction_inscroll.setLayoutParams(makecodeActionParams_inscroll);
		LayoutParams shareActionParams_inscroll = (LayoutParams) shareAction_inscroll.getLayoutParams();
		shareActionParams_inscroll.width = ((screenWidth) * 5 / 32);
		shareAction_inscroll.setLayoutParams(shareActionParams_inscroll);
		LayoutParams copyActionParams_inscroll = (LayoutParams) copyAction_inscroll.getLayoutParams();
		copyActionParams_inscroll.width = ((screenWidth) * 5 / 32);
		copyAction_inscroll.setLayoutParams(copyActionParams_inscroll);
	}

	/**
	 * Binds the scanner layout. The picture button and viewfinder start hidden, and hasSurface is
	 * reset, so a new view always waits for its own surfaceCreated.
	 */
	private void findViews(View view) {
		titleBar = (WccTitleBar)view.findViewById(R.id.scanfragment_wcctitlebar);
		twowei_result = (LinearLayout) view.findViewById(R.id.layout_result_contents);
		onewei_result = (LinearLayout) view.findViewById(R.id.layout_onewei_result);
		btn_barcode_recognize = (WccImageView) view.findViewById(R.id.btn_barcoderecognize);
		surfaceView = (SurfaceView) view.findViewById(R.id.preview_view);
		viewfinderView = (ViewfinderView) view.findViewById(R.id.viewfinder_view);
		btn_barcode_recognize.setVisibility(View.GONE);
		viewfinderView.setVisibility(View.GONE);
		listview = (ListView) view.findViewById(R.id.scan_list);
		commidity_name = (TextView) view.findViewById(R.id.commidity_name);
		sub_commidity_name = (TextView) view.findViewById(R.id.sub_commidity_name);
		lL_commiditybuttons = (LinearLayout) view.findViewById(R.id.lL_commiditybuttons);
		express_result = (LinearLayout) view.findViewById(R.id.layout_express_result);
		expresscode = (TextView) view.findViewById(R.id.expresscode);
		lL_expressbuttons = (LinearLayout)view.findViewById(R.id.lL_expressbuttons);
		hasSurface = false;
	}

	private void setListeners() {
		// Both title lamps start black. The success case turns them green.
		titleBar.setNoSubTitle("我查查引擎扫码中...");
		titleBar.setLeftLamp(R.drawable.light_black);
		titleBar.setRightLamp(R.drawable.light_black);
		titleBar.setRightOperation(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The right title button asks the main activity to toggle its drawer.
				HardWare.sendMessage(EnigmaMainActivity.getHandler(), MessageConstant.ClickMainDrawer);	
			}

		});
		
		// Picks an image from any content provider. Opening the picker is wrapped in a catch, so a
		// missing picker only prints a trace.
		btn_barcode_recognize.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WccReportManager.getInstance(context)
				.addReport("QR_Search.Picture", ",",
				new StringBuilder()
						.append(String.valueOf(HardWare.getInstance(context).getCurLongitude())).append(",")
						.append(HardWare.getInstance(context).getCurLatitude()).toString());
				try{
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
		            intent.addCategory(Intent.CATEGORY_OPENABLE);  
		            intent.setType("image/*");     
		            // The result comes back to onActivityResult under LOAD_PHOTO.
		            startActivityForResult(intent, Constant.PhotoIntent.LOAD_PHOTO); 
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Reveals the picture button and viewfinder once the viewfinder reports it is ready.
	 */
	void showSurface(){
		btn_barcode_recognize.setVisibility(View.VISIBLE);
		viewfinderView.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the first creation after the flag was cleared opens the camera. A failed open posts
	 * CameraFailure for the toast.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if (!hasSurface) {
			hasSurface = true;
			if (!initCamera(surfaceHolder)) {
				HardWare.sendMessage(mainhandler, BarcodeDecodeMsg.CameraFailure);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Losing the surface clears the flag and closes the camera, so the next surfaceCreated or
	 * onResume reopens it.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		closeCamera();
	}

	/**
	 * When the surface already exists the camera is reopened directly. Otherwise this fragment
	 * becomes the surface callback and surfaceCreated opens it later. The beep player is prepared
	 * in both cases.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (surfaceView != null) {
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			if (hasSurface) {
				if (!initCamera(surfaceHolder)) {
					HardWare.sendMessage(mainhandler, BarcodeDecodeMsg.CameraFailure);
				}
			} else {
				surfaceHolder.addCallback(this);
				// Sets the legacy push-buffers surface type that camera preview needed on older
				// platform versions.
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
			initBeepSound();
		}
	}
	// 获取腾讯安全认证的信息
	private void startGetTencentInfo(String url) {
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key+ "@tencent"+url);
		mapArgs.put("Callback", mainhandler);
		mapArgs.put("DataType", 1);
		mapArgs.put("Url", url);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
	}

	/**
	 * Requests a DataType 2 check of one URL. It is keyed separately from the DataType 1 request,
	 * so both can be pending for the same URL at once.
	 */
	private void startGetKnetInfo(String url) {
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key + "@knet"+url);
		mapArgs.put("Callback", mainhandler);
		mapArgs.put("DataType", 2);
		mapArgs.put("Url", url);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
	}
	
	/**
	 * EAN passes barcode and format with type "1". Express and QR pass only qrid with type "2".
	 * DataType 0 makes the reply arrive as SearchFinished with arg1 0.
	 */
	private void startGetBarcodeInfo(String barcode,String format,String type,String qrid) {
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key);
		mapArgs.put("Callback", mainhandler);
		mapArgs.put("DataType", 0);
		mapArgs.put("Barcode", barcode);
		mapArgs.put("Format", format);
		mapArgs.put("Type", type);
		mapArgs.put("Qrid", qrid);
		HardWare.sendMessage(WccApplication.getHandler(), MessageConstant.RequireData, mapArgs);
	}
	
	/**
	 * Fills the express result area. Only the copy button and the jump button are left visible,
	 * and the jump button opens the installed app or offers a download.
	 */
	public void ShowExpressResult(final String expresstext,final String format)
	{
		WccReportManager.getInstance(context)
		.addReport("QR_Search.Qrcode", "express",
		new StringBuilder()
				.append(String.valueOf(HardWare.getInstance(context).getCurLongitude())).append(",")
				.append(HardWare.getInstance(context).getCurLatitude()).toString());
		// The make-code and share buttons are hidden. Copy takes the left background and is
		// centred vertically to fill the row.
		makecodeAction.setVisibility(View.GONE);
		shareAction.setVisibility(View.GONE);
		copyAction.setBackgroundResource(R.drawable.bg_left);
		LayoutParams layoutParams = (LayoutParams) copyAction.getLayoutParams();  
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);  
		copyAction.setLayoutParams(layoutParams); 
		copyAction.setPadding(0, 0, 5, 0);
		shareAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonOperate.share(expresstext, context);
			}
		});
		
		copyAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperate.copytoClipboard(expresstext, context);	
			}
		});
		
		differentAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WccReportManager.getInstance(context)
				.addReport("QR_Click.WCC", "QRCode",
				new StringBuilder()
						.append(String.valueOf(HardWare.getInstance(context).getCurLongitude())).append(",")
						.append(HardWare.getInstance(context).getCurLatitude()).toString());
				// If the package is installed, the express text and its format are passed to it.
				// Otherwise the recommended-software list decides between a download dialog and a
				// web page.
				if(CommonOperate.isInstalledApp("com.cydalia", context))
				{
					CommonOperate.openCydaLia(context,expresstext,format);
				}
				else
				{
					SoftWareInfo softWareInfo = DataProvider.getInstance(context).showRecommendSoftWare();
					// The dialog is used only when the list has exactly two items. Only the first
					// item is offered, and only when its name, site and description are all
					// non-empty.
					if (softWareInfo != null && softWareInfo.getSizeOfItems() == 2) {
						SoftWareItemInfo wccInfo = softWareInfo.getItems().get(0);
						if(!"".equals(wccInfo.getName()) && !"".equals(wccInfo.getWebSite()) && !"".equals(wccInfo.getDescription())){
							showDownloadDialog(wccInfo.getName(),wccInfo.getWebSite(),wccInfo.getDescription(),false,null);
						}
					} else {
							Intent intent = new Intent(context,
									WccWebView.class);
							intent.putExtra("webview_url",
									"http://www.vendor-site.example");
							startActivity(intent);
					}
				}
			}
		});
		
		expresscode.setText(expresstext);
		titleBar.setNoSubTitle("快递扫描结果");
		express_result.setVisibility(View.VISIBLE);
		// Removing the action area from this container first lets the call repeat, since addView
		// rejects a child that still has a parent.
		lL_expressbuttons.removeView(lL_differentTypeView);
		lL_expressbuttons.addView(lL_differentTypeView);
		lL_three_buttons_inscroll.setVisibility(View.GONE);
		lineimage.setVisibility(View.GONE);
		layout_ori_contents.setVisibility(View.GONE);
		express_remind.setText("快递详情,请跳转至我查查查询");
		rLExpressRemind.setVisibility(View.VISIBLE);
		differentActionImage.setImageResource(R.drawable.gotowochacha);
		differentText.setText("跳转我查查");
	}
	
	/**
	 * Fills the commodity result area with name, subname and a price list, and wires copy and jump
	 * buttons around the barcode, like the express layout.
	 */
	public void ShowOneWeiResult(final BarcodeInfo barcodeinfo)
	{
		WccReportManager.getInstance(context)
		.addReport("QR_Search.Qrcode", barcodeinfo.getBarcode(),
		new StringBuilder()
				.append(String.valueOf(HardWare.getInstance(context).getCurLongitude())).append(",")
				.append(HardWare.getInstance(context).getCurLatitude()).toString());
		makecodeAction.setVisibility(View.GONE);
		shareAction.setVisibility(View.GONE);
		copyAction.setBackgroundResource(R.drawable.bg_left);
		LayoutParams layoutParams = (LayoutParams) copyAction.getLayoutParams();  
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);  
		copyAction.setLayoutParams(layoutParams); 
		copyAction.setPadding(0, 0, 5, 0);
		shareAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonOperate.share(barcodeinfo.getBarcode(), context);
			}
		});
		
		copyAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperate.copytoClipboard(barcodeinfo.getBarcode(), context);	
			}
		});
		
		differentAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WccReportManager.getInstance(context)
				.addReport("QR_Click.WCC", "QRCode",
				new StringBuilder()
						.append(String.valueOf(HardWare.getInstance(context).getCurLongitude())).append(",")
						.append(HardWare.getInstance(context).getCurLatitude()).toString());
				if(CommonOperate.isInstalledApp("com.cydalia", context))
				{
					CommonOperate.openCydaLia(context,barcodeinfo.getBarcode(),barcodeinfo.getFormat());
				}
				else
				{
					SoftWareInfo softWareInfo = DataProvider.getInstance(
							context).showRecommendSoftWare();
					if (softWareInfo != null && softWareInfo.getSizeOfItems() == 2) {
						SoftWareItemInfo wccInfo = softWareInfo.getItems().get(0);
						if(!"".equals(wccInfo.getName()) && !"".equals(wccInfo.getWebSite()) && !"".equals(wccInfo.getDescription())){
							showDownloadDialog(wccInfo.getName(),wccInfo.getWebSite(),wccInfo.getDescription(),false,null);
						}
					} 
					else {
							Intent intent = new Intent(context,	WccWebView.class);
							intent.putExtra("webview_url","http://www.vendor-site.example");
							startActivity(intent);
					}
				}
			}
		});
			
		// A fresh adapter is created each time. When the price list is null no data is set and the
		// list stays empty because getCount returns 0.
		adapter = new PricesAdapter(LayoutInflater.from(context));
		if(barcodeinfo.getPriceList()!=null)
		{
			adapter.setData(barcodeinfo.getPriceList().toArray());
			adapter.notifyDataSetChanged();
		}
		listview.setAdapter(adapter);
		titleBar.setNoSubTitle("商品扫描结果");
		
		// The barcode stands in for a missing commodity name.
		if(Validator.isEffective(barcodeinfo.getCommodityName()))
		{
			commidity_name.setText(barcodeinfo.getCommodityName());
		}
		else
		{
			commidity_name.setText(barcodeinfo.getBarcode());
		}
		sub_commidity_name.setText(barcodeinfo.getCommoditySubName());
		onewei_result.setVisibility(View.VISIBLE);
		listview.setVisibility(View.VISIBLE);	
		lL_commiditybuttons.removeView(lL_differentTypeView);
		lL_commiditybuttons.addView(lL_differentTypeView);
		lL_three_buttons_inscroll.setVisibility(View.GONE);
		lineimage.setVisibility(View.GONE);
		layout_ori_contents.setVisibility(View.GONE);
		express_remind.setText("商品详情,请点击我查查比价按钮");
		rLExpressRemind.setVisibility(View.VISIBLE);
		differentActionImage.setImageResource(R.drawable.gotowochacha);
		differentText.setText("我查查比价");
	}
	
	/**
	 * Builds the QR result: title, icon, description, one field bar per parsed field, and action
	 * buttons that depend on the content format. Copy and share are wired on both rows so either
	 * row works once placed.
	 */
	public void ShowTwoWeiResult()
	{
		shareAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperate.share(resultInfo.getOriContent(),context);
			}
		});
		shareAction_inscroll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperate.share(resultInfo.getOriContent(),context);
			}
		});
		copyAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperate.copytoClipboard(resultInfo.getOriContent(),context);
			}
		});
		copyAction_inscroll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperate.copytoClipboard(resultInfo.getOriContent(),context);
			}
		});
		// Captured once so the make-code listeners send the content as it was when the result was
		// shown.
		final String oricontent = resultInfo.getOriContent();
		// The title is the format's display name followed by a fixed suffix.
		titleBar.setNoSubTitle(context.getResources().getString(resultInfo.getFormatNameRes())+"扫描结果");
		nameview.setText(resultInfo.getDiscription());
		imageview.setImageResource(resultInfo.getFormatRes());
		layout_ori_contents.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The selected state of clicktoseeorhide tracks whether the original text is
				// shown. boolclicktosee mirrors it for DecideWhichtoShowofClick.
				if(clicktoseeorhide.isSelected())
				{
					clicktoseeorhide.setSelected(false);
					boolclicktosee = false;
					oriText.setVisibility(View.GONE);
					lL_differentView.invalidate();
					// Heights are only valid after layout. The listener removes itself on its
					// first call, so it measures once per toggle and then posts DecideWhichtoShowofClick.
					ViewTreeObserver vto = scroll_texttype.getViewTreeObserver();     
		            vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {     
		                    @Override     
		                    public void onGlobalLayout() {     
		                    	scroll_texttype.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		                    	scrollviewHeight = lL_scrollview.getMeasuredHeight();
		                    	oriTextHeight = 0;
		                    	rL_titleViewHeight = rL_titleView.getMeasuredHeight();
		            			HardWare.sendMessage(mainhandler, BarcodeDecodeMsg.DecideWhichtoShowofClick);
		                    }
		            });
				}
				else{
					clicktoseeorhide.setSelected(true);
					boolclicktosee = true;
					oriText.setText(resultInfo.getOriContent());
					oriText.setVisibility(View.VISIBLE);
					lL_differentView.invalidate();
					ViewTreeObserver vto = scroll_texttype.getViewTreeObserver();     
		            vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {     
		                    @Override     
		                    public void onGlobalLayout() {     
		                    	scroll_texttype.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		                    	scrollviewHeight = lL_scrollview.getMeasuredHeight();
		                    	oriTextHeight = oriText.getMeasuredHeight();
		                    	rL_titleViewHeight = rL_titleView.getMeasuredHeight();
		            			HardWare.sendMessage(mainhandler, BarcodeDecodeMsg.DecideWhichtoShowofClick);
		                    }
		            });
				}
			}
		});
		// From API 19 the original text is always shown and the toggle is disabled. On those
		// devices only DecideWhichtoShow places the buttons, and oriTextHeight always includes the text.
		if(android.os.Build.VERSION.SDK_INT >= 19)
		{
			layout_ori_contents.setClickable(false);
			clicktoseeorhide.setVisibility(View.GONE);
			oriText.setVisibility(View.VISIBLE);
			oriText.setText(resultInfo.getOriContent());
		}
		// Each branch sends its own report, sets the action icon and label, and wires make-code
		// and action on both rows. The default branch leaves those buttons without new listeners.
		switch (resultInfo.getFormat()) {
		case PlainTxt:
			WccReportManager.getInstance(context)
			.addReport("QR_Search.Qrcode", "text",
			new StringBuilder()
					.append(String.valueOf(HardWare.getInstance(context).getCurLongitude())).append(",")
					.append(HardWare.getInstance(context).getCurLatitude()).toString());
			// Plain text hides the copy buttons because the action button itself copies the text.
			copyAction.setVisibility(View.GONE);
			copyAction_inscroll.setVisibility(View.GONE);
			differentActionImage.setImageResource(R.drawable.copycontent);
			differentText.setText("复制文本 ");
			makecodeAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MakeCodeTypeActivity.class);
					intent.putExtra("content", oricontent);
					intent.putExtra("contentType", FieldType.TXT);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
			differentAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonOperate.copytoClipboard(resultInfo.getOriContent(),context);
				}
			});
			differentActionImage_inscroll.setImageResource(R.drawable.copycontent);
			differentText_inscroll.setText("复制文本 ");
			makecodeAction_inscroll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MakeCodeTypeActivity.class);
					intent.putExtra("content", oricontent);
					intent.putExtra("contentType", FieldType.TXT);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
			differentAction_inscroll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonOperate.copytoClipboard(resultInfo.getOriContent(),context);
				}
			});
			break;

		case Contact:
			WccReportManager.getInstance(context)
			.addReport("QR_Search.Qrcode", "Contact",
			new StringBuilder()
					.append(String.valueOf(HardWare.getInstance(context).getCurLongitude())).append(",")
					.append(HardWare.getInstance(context).getCurLatitude()).toString());
			differentActionImage.setImageResource(R.drawable.savecontent);
			differentText.setText("保存   ");
			
			
			makecodeAction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent  = new Intent(context,MakeCodeTypeActivity.class);
					// Contacts send the object's string form, the format ordinal and the
					// description, plus a card flag, instead of the original text.
					intent.putExtra("content", resultInfo.toString());
					intent.putExtra("contentType", resultInfo.getFormat().ordinal());
					intent.putExtra("discri", resultInfo.getDiscription());
					intent.putExtra("isCard", true);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
	
			differentAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonOperate.addContact((ContactInfo)resultInfo, context);
				}
			});
			
			differentActionImage_inscroll.setImageResource(R.drawable.savecontent);
			differentText_inscroll.setText("保存   ");
			
			
			makecodeAction_inscroll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent  = new Intent(context,MakeCodeTypeActivity.class);
					intent.putExtra("content", resultInfo.toString());
					intent.putExtra("contentType", resultInfo.getFormat().ordinal());
					intent.putExtra("discri", resultInfo.getDiscription());
					intent.putExtra("isCard", true);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
	
			differentAction_inscroll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonOperate.addContact((ContactInfo)resultInfo, context);
				}
			});
			break;

		case Tel:
			WccReportManager.getInstance(context)
			.addReport("QR_Search.Qrcode", "Tel",
			new StringBuilder()
					.append(String.valueOf(HardWare.getInstance(context).getCurLongitude())).append(",")
					.append(HardWare.getInstance(context).getCurLatitude()).toString());
			differentActionImage.setImageResource(R.drawable.telcontent);
			differentText.setText("呼叫   ");
			
		
			makecodeAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MakeCodeTypeActivity.class);
					intent.putExtra("content", oricontent);
					intent.putExtra("contentType", FieldType.TEL);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
			
			
			differentAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						// Dials the first phone field. An empty phone list or a missing dialer is
						// caught and reported with the same toast.
						CommonOperate.dial(resultInfo.getPhones().get(0).getData(),context);
					}
					catch (Exception e) {
						Toast.makeText(context, "找不到可使用的电话系统，赶紧去设置一下吧", Toast.LENGTH_SHORT).show();
					}
				}
			});
			differentActionImage_inscroll.setImageResource(R.drawable.telcontent);
			differentText_inscroll.setText("呼叫   ");
			
		
			makecodeAction_inscroll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MakeCodeTypeActivity.class);
					intent.putExtra("content", oricontent);
					intent.putExtra("contentType", FieldType.TEL);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
			
			
			differentAction_inscroll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						CommonOperate.dial(resultInfo.getPhones().get(0).getData(),context);
					}
					catch (Exception e) {
						Toast.makeText(context, "找不到可使用的电话系统，赶紧去设置一下吧", Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;

		case ShortMessage:
			WccReportManager.getInstance(context)
			.addReport("QR_Search.Qrcode", "ShortMessage",
			new StringBuilder()
					.append(String.valueOf(HardWare.getInstance(context).getCurLongitude())).append(",")
					.append(HardWare.getInstance(context).getCurLatitude()).toString());
			differentActionImage.setImageResource(R.drawable.smscontent);
			differentText.setText("发短信  ");
			
	
			makecodeAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ShortMessageInfo shortmessage = (ShortMessageInfo)resultInfo;
					Intent intent  = new Intent(context,MakeCodeTypeActivity.class);
					intent.putExtra("content", shortmessage.toString());
					intent.putExtra("contentType", FieldType.SMS);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
			differentAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						ShortMessageInfo info = (ShortMessageInfo)resultInfo;
						if(Validator.isEffective(info.getSendto()))
						{
							// The smsto URI holds the recipient. When both body and recipient
							// exist, setType clears that data URI, so the intent then relies on
							// the type and the address and body extras.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:"+info.getSendto()));  
							if(Validator.isEffective(info.getContent()) && Validator.isEffective(info.getSendto()))
							{
								intent.putExtra("address", info.getSendto());  
								intent.putExtra("sms_body", info.getContent());  
								intent.setType("vnd.android-dir/mms-sms"); 
							}
	
							startActivity(intent);
						}
					}
					catch (Exception e) {
						Toast.makeText(context, "找不到可使用的短信系统，赶紧去设置一下吧", Toast.LENGTH_SHORT).show();
					}
				}
			});
			differentActionImage_inscroll.setImageResource(R.drawable.smscontent);
			differentText_inscroll.setText("发短信  ");
			
	
			makecodeAction_inscroll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ShortMessageInfo shortmessage = (ShortMessageInfo)resultInfo;
					Intent intent  = new Intent(context,MakeCodeTypeActivity.class);
					intent.putExtra("content", shortmessage.toString());
					intent.putExtra("contentType", FieldType.SMS);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
			differentAction_inscroll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						ShortMessageInfo info = (ShortMessageInfo)resultInfo;
						if(Validator.isEffective(info.getSendto()))
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:"+info.getSendto()));  
							if(Validator.isEffective(info.getContent()) && Validator.isEffective(info.getSendto()))
							{
								intent.putExtra("address", info.getSendto());  
								intent.putExtra("sms_body", info.getContent());  
								intent.setType("vnd.android-dir/mms-sms"); 
							}
	
							startActivity(intent);
						}
					}
					catch (Exception e) {
						Toast.makeText(context, "找不到可使用的短信系统，赶紧去设置一下吧", Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;

		case EmailMessage:
			WccReportManager.getInstance(context)
			.addReport("QR_Search.Qrcode", "EmailMessage",
			new StringBuilder()
					.append(String.valueOf(HardWare.getInstance(context).getCurLongitude())).append(",")
					.append(HardWare.getInstance(context).getCurLatitude()).toString());
			differentActionImage.setImageResource(R.drawable.emailcontent);
			differentText.setText("发邮件  ");
			
		
			makecodeAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MakeCodeTypeActivity.class);
					intent.putExtra("content", oricontent);
					intent.putExtra("contentType", FieldType.EMAIL);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
	
			differentAction.setOnClickListener(new OnClickListener() {
		
				@Override
				public void onClick(View v) {
					try{
						EmailMessageInfo info = (EmailMessageInfo)resultInfo;
						// The recipient goes into the mailto URI. The subject is added only when
						// non-empty. The body is added when non-empty.
						Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:" + info.getSendto()));
						if(Validator.isEffective(info.getSubject()))
						{
							intent.putExtra(Intent.EXTRA_SUBJECT, info.getSubject());
						}
						if(Validator.isEffective(info.getContent()))
						{
							intent.putExtra(Intent.EXTRA_TEXT, info.getContent());
						}
						startActivity(intent);
					}
					catch (Exception e) {
						Toast.makeText(context, "找不到可使用的邮件系统，赶紧去设置一个吧", Toast.LENGTH_SHORT).show();
					}
				}
			});
			differentActionImage_inscroll.setImageResource(R.drawable.emailcontent);
			differentText_inscroll.setText("发邮件  ");
			
		
			makecodeAction_inscroll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MakeCodeTypeActivity.class);
					intent.putExtra("content", oricontent);
					intent.putExtra("contentType", FieldType.EMAIL);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
	
			differentAction_inscroll.setOnClickListener(new OnClickListener() {
		
				@Override
				public void onClick(View v) {
					try{
						EmailMessageInfo info = (EmailMessageInfo)resultInfo;
						Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:" + info.getSendto()));
						if(Validator.isEffective(info.getSubject()))
						{
							intent.putExtra(Intent.EXTRA_SUBJECT, info.getSubject());
						}
						if(Validator.isEffective(info.getContent()))
						{
							intent.putExtra(Intent.EXTRA_TEXT, info.getContent());
						}
						startActivity(intent);
					}
					catch (Exception e) {
						Toast.makeText(context, "找不到可使用的邮件系统，赶紧去设置一个吧", Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;

		case BookMark:
		{
			WccReportManager.getInstance(context)
			.addReport("QR_Search.Qrcode", "BookMark",
			new StringBuilder()
					.append(String.valueOf(HardWare.getInstance(context).getCurLongitude())).append(",")
					.append(HardWare.getInstance(context).getCurLatitude()).toString());
			// The bookmark cast is done once and the final variable is shared by both action
			// listeners.
			final BookMarkInfo info = (BookMarkInfo)resultInfo;
			differentActionImage.setImageResource(R.drawable.openlinkcontent);
			differentText.setText("打开链接 ");
			
		
			makecodeAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MakeCodeTypeActivity.class);
					intent.putExtra("content", oricontent);
					intent.putExtra("contentType", FieldType.URL);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
			
			
			differentAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonOperate.url(info.getURL(), context);	
				}
			});
			differentActionImage_inscroll.setImageResource(R.drawable.openlinkcontent);
			differentText_inscroll.setText("打开链接 ");
			
		
			makecodeAction_inscroll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MakeCodeTypeActivity.class);
					intent.putExtra("content", oricontent);
					intent.putExtra("contentType", FieldType.URL);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
			
			
			differentAction_inscroll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonOperate.url(info.getURL(), context);	
				}
			});
		}
			break;

		case GEO:
			WccReportManager.getInstance(context)
			.addReport("QR_Search.Qrcode", "GEO",
			new StringBuilder()
					.append(String.valueOf(HardWare.getInstance(context).getCurLongitude())).append(",")
					.append(HardWare.getInstance(context).getCurLatitude()).toString());
			differentActionImage.setImageResource(R.drawable.geocontent);
			differentText.setText("打开地图 ");
			
	
			makecodeAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					GeoInfo geo = (GeoInfo)resultInfo;
					Intent intent  = new Intent(context,MakeCodeTypeActivity.class);
					intent.putExtra("content", geo.toString());
					intent.putExtra("contentType", geo.getFormat().ordinal());
					intent.putExtra("discri", geo.getDiscription());
					intent.putExtra("isGeo", true);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
	
			differentAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						// The map screen always opens. The coordinates extra is added only when
						// the geo field has data, and any exception shows the toast.
						CommonFieldInfo geo = resultInfo.getGeo();
						Intent intent  = new Intent(context,OpenMap.class);
						if(Validator.isEffective(geo.getData()))
						{
							intent.putExtra("geolatlng", geo.getData());
						}
					
						startActivity(intent);
					}
					catch (Exception e) {
						Toast.makeText(context, "找不到可使用的地图系统，赶紧去设置一下吧", Toast.LENGTH_SHORT).show();
					}
				}
			});
			differentActionImage_inscroll.setImageResource(R.drawable.geocontent);
			differentText_inscroll.setText("打开地图 ");
			
	
			makecodeAction_inscroll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					GeoInfo geo = (GeoInfo)resultInfo;
					Intent intent  = new Intent(context,MakeCodeTypeActivity.class);
					intent.putExtra("content", geo.toString());
					intent.putExtra("contentType", geo.getFormat().ordinal());
					intent.putExtra("discri", geo.getDiscription());
					intent.putExtra("isGeo", true);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
	
			differentAction_inscroll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						CommonFieldInfo geo = resultInfo.getGeo();
						Intent intent  = new Intent(context,OpenMap.class);
						if(Validator.isEffective(geo.getData()))
						{
							intent.putExtra("geolatlng", geo.getData());
						}
					
						startActivity(intent);
					}
					catch (Exception e) {
						Toast.makeText(context, "找不到可使用的地图系统，赶紧去设置一下吧", Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;

		case AppMarket:
		{
			WccReportManager.getInstance(context)
			.addReport("QR_Search.Qrcode", "AppMarket",
			new StringBuilder()
					.append(String.valueOf(HardWare.getInstance(context).getCurLongitude())).append(",")
					.append(HardWare.getInstance(context).getCurLatitude()).toString());
			// App market content is re-encoded as plain text, while the action button opens the
			// market link.
			final AppMarketFromatInfo appMarketInfo = (AppMarketFromatInfo)resultInfo;
			differentActionImage.setImageResource(R.drawable.downcontent);
			differentText.setText("打开应用中心");
			
		
			makecodeAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MakeCodeTypeActivity.class);
					intent.putExtra("content", resultInfo.getOriContent());
					intent.putExtra("contentType", FieldType.TXT);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
	
			differentAction.setOnClickListener(new OnClickListener() {
		
				@Override
				public void onClick(View v) {
					CommonOperate.market(appMarketInfo.getMarketLink(), context);
				}
			});
			differentActionImage_inscroll.setImageResource(R.drawable.downcontent);
			differentText_inscroll.setText("打开应用中心");
			
		
			differentAction_inscroll.setOnClickListener(new OnClickListener() {
		
				@Override
				public void onClick(View v) {
					CommonOperate.market(appMarketInfo.getMarketLink(), context);
				}
			});
			makecodeAction_inscroll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MakeCodeTypeActivity.class);
					intent.putExtra("content", resultInfo.getOriContent());
					intent.putExtra("contentType", FieldType.TXT);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
		}
			break;

		case Apk:
			WccReportManager.getInstance(context)
			.addReport("QR_Search.Qrcode", "Apk",
			new StringBuilder()
					.append(String.valueOf(HardWare.getInstance(context).getCurLongitude())).append(",")
					.append(HardWare.getInstance(context).getCurLatitude()).toString());
			differentActionImage.setImageResource(R.drawable.downcontent);
			differentText.setText("下载   ");
			
		
			differentAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the first APK link. An empty link list throws inside the click handler
					// and nothing catches it.
					CommonOperate.url(resultInfo.getApkLinks().get(0).getData(), context);
				}
			});
			
			makecodeAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent  = new Intent(context,MakeCodeTypeActivity.class);
					CommonFieldInfo info = new CommonFieldInfo();
					info.setType(FieldType.URL);
					intent.putExtra("content", oricontent);
					intent.putExtra("contentType", FieldType.URL);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
			differentActionImage_inscroll.setImageResource(R.drawable.downcontent);
			differentText_inscroll.setText("下载   ");
			
		
			differentAction_inscroll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonOperate.url(resultInfo.getApkLinks().get(0).getData(), context);
				}
			});
			
			makecodeAction_inscroll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent  = new Intent(context,MakeCodeTypeActivity.class);
					CommonFieldInfo info = new CommonFieldInfo();
					info.setType(FieldType.URL);
					intent.putExtra("content", oricontent);
					intent.putExtra("contentType", FieldType.URL);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
			break;

		case Url:
			WccReportManager.getInstance(context)
			.addReport("QR_Search.Qrcode", "Url",
			new StringBuilder()
					.append(String.valueOf(HardWare.getInstance(context).getCurLongitude())).append(",")
					.append(HardWare.getInstance(context).getCurLatitude()).toString());
			differentActionImage.setImageResource(R.drawable.openlinkcontent);
			differentText.setText("打开链接 ");
			
		
			makecodeAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MakeCodeTypeActivity.class);
					intent.putExtra("content", oricontent);
					intent.putExtra("contentType", FieldType.URL);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
			
			
			differentAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the first website field of the parsed URL content.
					CommonOperate.url(resultInfo.getWebsites().get(0).getData(), context);	
				}
			});
			differentActionImage_inscroll.setImageResource(R.drawable.openlinkcontent);
			differentText_inscroll.setText("打开链接 ");
			
		
			makecodeAction_inscroll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MakeCodeTypeActivity.class);
					intent.putExtra("content", oricontent);
					intent.putExtra("contentType", FieldType.URL);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
			
			
			differentAction_inscroll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonOperate.url(resultInfo.getWebsites().get(0).getData(), context);	
				}
			});
			break;

		case FileLink:
			WccReportManager.getInstance(context)
			.addReport("QR_Search.Qrcode", "FileLink",
			new StringBuilder()
					.append(String.valueOf(HardWare.getInstance(context).getCurLongitude())).append(",")
					.append(HardWare.getInstance(context).getCurLatitude()).toString());
			differentActionImage.setImageResource(R.drawable.downcontent);
			differentText.setText("下载   ");
			
		
			makecodeAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MakeCodeTypeActivity.class);
					intent.putExtra("content", resultInfo.getOriContent());
					intent.putExtra("contentType", FieldType.URL);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
	
			differentAction.setOnClickListener(new OnClickListener() {
		
				@Override
				public void onClick(View v) {
					// File links open their first link, and make-code re-encodes the original text
					// as a URL.
					CommonOperate.url(resultInfo.getFileLinks().get(0).getData(), context);
				}
			});
			differentActionImage_inscroll.setImageResource(R.drawable.downcontent);
			differentText_inscroll.setText("下载   ");
			
		
			differentAction_inscroll.setOnClickListener(new OnClickListener() {
		
				@Override
				public void onClick(View v) {
					CommonOperate.url(resultInfo.getFileLinks().get(0).getData(), context);
				}
			});
			makecodeAction_inscroll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MakeCodeTypeActivity.class);
					intent.putExtra("content", resultInfo.getOriContent());
					intent.putExtra("contentType", FieldType.URL);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
			break;

		case TrainTicket:
			WccReportManager.getInstance(context)
			.addReport("QR_Search.Qrcode", "TrainTicket",
			new StringBuilder()
					.append(String.valueOf(HardWare.getInstance(context).getCurLongitude())).append(",")
					.append(HardWare.getInstance(context).getCurLatitude()).toString());
			differentActionImage.setImageResource(R.drawable.traincontent);
			differentText.setText("火车票防伪");
			
		
			makecodeAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MakeCodeTypeActivity.class);
					intent.putExtra("content", oricontent);
					intent.putExtra("contentType", FieldType.TXT);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
	
			differentAction.setOnClickListener(new OnClickListener() {
		
				@Override
				public void onClick(View v) {
					// The train-ticket action opens a fixed check page in the web view and asks it
					// to close itself when done.
					Intent intent = new Intent(context,WccWebView.class);
					intent.putExtra("webview_url",WccConstant.CHECK_TRAIN_TICKETS);
					intent.putExtra("shouldClose", true);
					startActivity(intent);
				}
			});
			differentActionImage_inscroll.setImageResource(R.drawable.traincontent);
			differentText_inscroll.setText("火车票防伪");
			
		
			makecodeAction_inscroll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MakeCodeTypeActivity.class);
					intent.putExtra("content", oricontent);
					intent.putExtra("contentType", FieldType.TXT);
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
	
			differentAction_inscroll.setOnClickListener(new OnClickListener() {
		
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,WccWebView.class);
					intent.putExtra("webview_url",WccConstant.CHECK_TRAIN_TICKETS);
					intent.putExtra("shouldClose", true);
					startActivity(intent);
				}
			});
			break;

		case WiFi:
		{
            WccReportManager.getInstance(context)
            .addReport("QR_Search.Qrcode", "WiFi", new StringBuilder().append(
	                    String.valueOf(HardWare.getInstance(context).getCurLongitude()))
	                    .append(",").append(HardWare.getInstance(context).getCurLatitude())
	                    .toString());
			final WifiInfo wInfo = (WifiInfo)resultInfo;
			// WiFi hides the copy buttons because the action button copies the password instead.
			copyAction.setVisibility(View.GONE);
			copyAction_inscroll.setVisibility(View.GONE);
			differentActionImage.setImageResource(R.drawable.copycontent);
			differentText.setText("复制密码 ");
			
		
			makecodeAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					List<CommonFieldInfo> fieldItems = resultInfo.getFields();
					String name = "";
					String pasword = "";
					String wifitype = "";
					//34:SSID，35:密码，36:加密类型
					for(int i=0;i < fieldItems.size();i++){
						if(FieldType.WNAME == fieldItems.get(i).getFieldType()){
							name = fieldItems.get(i).getData();
						}
						else if(FieldType.WPWD == fieldItems.get(i).getFieldType()){
							pasword = fieldItems.get(i).getData();
						}
						else if(FieldType.WTYPE == fieldItems.get(i).getFieldType()){
							wifitype = fieldItems.get(i).getData();
						}
					}
					Intent intent = new Intent(context,
							MakeCodeTypeActivity.class);
					intent.putExtra("contenttext", name);
					intent.putExtra("contentpsd", pasword);
					intent.putExtra("wifitype", wifitype);
					intent.putExtra("contentType", FieldType.WIFI);
					intent.putExtra("content", wInfo.toString());
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
	
			differentAction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Copies only the password, not the whole WiFi content.
					CommonOperate.copytoClipboard(wInfo.getPassword(), context);
				}
			});
			differentActionImage_inscroll.setImageResource(R.drawable.copycontent);
			differentText_inscroll.setText("复制密码 ");
			
		
			makecodeAction_inscroll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					List<CommonFieldInfo> fieldItems = resultInfo.getFields();
					String name = "";
					String pasword = "";
					String wifitype = "";
					for(int i=0;i < fieldItems.size();i++){
						if(FieldType.WNAME == fieldItems.get(i).getFieldType()){
							name = fieldItems.get(i).getData();
						}
						else if(FieldType.WPWD == fieldItems.get(i).getFieldType()){
							pasword = fieldItems.get(i).getData();
						}
						else if(FieldType.WTYPE == fieldItems.get(i).getFieldType()){
							wifitype = fieldItems.get(i).getData();
						}
					}
					Intent intent = new Intent(context,
							MakeCodeTypeActivity.class);
					intent.putExtra("contenttext", name);
					intent.putExtra("contentpsd", pasword);
					intent.putExtra("wifitype", wifitype);
					intent.putExtra("contentType", FieldType.WIFI);
					intent.putExtra("content", wInfo.toString());
					intent.putExtra("isScan", true);
					startActivity(intent);
				}
			});
	
			differentAction_inscroll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonOperate.copytoClipboard(wInfo.getPassword(), context);
				}
			});
		}
			break;

		default:
			break;
		}
		// Each parsed field gets a view bar added to the result content. Clickable link fields may
		// also start verification requests and are then kept in fields by URL.
		List<CommonFieldInfo> items = resultInfo.getFields();
		if(items != null)
		{
			int size = items.size();
			for(int i=0;i<size;i++)
			{
				boolean clickable = CommonOperate.isClickAble(items.get(i).getFieldType());
				CommonFieldViewBar field;
				if(clickable)
				{	
					field = new CommonFieldViewBar(context,true);	
					if(items.get(i).getFieldType() == FieldType.APK)
					{
						// APK and file links are checked only when URL security is enabled in
						// settings, and only then stored in fields.
						if(Validator.isEffective(items.get(i).getData()) && WccConfigure.getUrlSecurity(context))
						{
							startGetTencentInfo(items.get(i).getData());
							fields.put(items.get(i).getData(), field);
						}
					}
					else if(items.get(i).getFieldType() == FieldType.FILE)
					{
						if(Validator.isEffective(items.get(i).getData()) && WccConfigure.getUrlSecurity(context))
						{
							startGetTencentInfo(items.get(i).getData());
							fields.put(items.get(i).getData(), field);
						}
					}
					else if(items.get(i).getFieldType() == FieldType.URL)
					{
						if(Validator.isEffective(items.get(i).getData()))
						{
							// URLs always get the DataType 2 check and are stored for it. The
							// DataType 1 check is added only when URL security is enabled.
							if (WccConfigure.getUrlSecurity(context)) {
								startGetTencentInfo(items.get(i).getData());
							}
							startGetKnetInfo(items.get(i).getData());
							fields.put(items.get(i).getData(), field);
						}
					}
				}
				else{
					field = new CommonFieldViewBar(context,false);
				}
				field.setCommonFieldInfo(items.get(i));
				lL_twowei_resultfield.addView(field);							
			}
		}

			// Warns only when there are no fields and no usable original text.
			if((items == null || items.size() == 0) && !Validator.isEffective(oricontent)){
				Toast.makeText(context, "该二维码内容空白", Toast.LENGTH_SHORT).show();
			}
			// The format-specific action area moves into lL_differentView, which is then appended
			// to the visible QR container.
			lL_differentView.removeView(lL_differentTypeView);
			lL_differentView.addView(lL_differentTypeView);
			twowei_result.setVisibility(View.VISIBLE);
			twowei_result.addView(lL_differentView);
			lL_differentView.invalidate();
			// Measured after the result views are attached, then DecideWhichtoShow chooses fixed or
			// scrolling buttons.
			ViewTreeObserver vto = scroll_texttype.getViewTreeObserver();     
            vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {     
                    @Override     
                    public void onGlobalLayout() {     
                    	scroll_texttype.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    	scrollviewHeight = lL_scrollview.getMeasuredHeight();
                    	oriTextHeight = oriText.getMeasuredHeight();
                    	rL_titleViewHeight = rL_titleView.getMeasuredHeight();
                    	HardWare.sendMessage(mainhandler, BarcodeDecodeMsg.DecideWhichtoShow);
                    }
            });
	}
	
	/**
	 * Adds a DataType 1 verification view to the bar for the reply URL when one is stored, hides
	 * the divider, and remeasures so the buttons are re-placed for the taller content.
	 */
	private void showTencentViews(TencentInfo tencentInfo){
		TencentFieldViewBar tencent = new TencentFieldViewBar(context, null, 1);
		tencent.setTencentInfo(tencentInfo);
		CommonFieldViewBar field = fields.get(tencentInfo.getUrl());
		if (field != null) {
			field.addVerifyViews(tencent, false);
		}
		lineimage.setVisibility(View.GONE);
		lL_differentView.invalidate();
		ViewTreeObserver vto = scroll_texttype.getViewTreeObserver();     
        vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {     
                @Override     
                public void onGlobalLayout() {     
                	scroll_texttype.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                	scrollviewHeight = lL_scrollview.getMeasuredHeight();
                	oriTextHeight = oriText.getMeasuredHeight();
                	rL_titleViewHeight = rL_titleView.getMeasuredHeight();
        			HardWare.sendMessage(mainhandler, BarcodeDecodeMsg.DecideWhichtoShow);
                }
        });
	}

	/**
	 * The DataType 2 counterpart of showTencentViews, matched on the reply's URL and followed by
	 * the same remeasure and button placement.
	 */
	private void showKnetViews(KnetInfo kInfo) {
		KnetFieldViewBar knetView = new KnetFieldViewBar(context, null, 1);
		knetView.setKnetInfo(kInfo);
		CommonFieldViewBar field = fields.get(kInfo.getKnetUrl());
		if (field != null) {
			field.addVerifyViews(knetView, false);
		}
		lineimage.setVisibility(View.GONE);
		lL_differentView.invalidate();
		ViewTreeObserver vto = scroll_texttype.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						scroll_texttype.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						scrollviewHeight = lL_scrollview.getMeasuredHeight();
						oriTextHeight = oriText.getMeasuredHeight();
						rL_titleViewHeight = rL_titleView.getMeasuredHeight();
						HardWare.sendMessage(mainhandler, BarcodeDecodeMsg.DecideWhichtoShow);
					}
				});		
	}

	/**
	 * The positive button is labelled for download or open. Open starts the given component.
	 * Download starts the download manager with the URL, the external download folder and an
	 * immediate flag, and the name only when non-empty.
	 */
	public void showDownloadDialog(final String jobName,final String jobUrl,String description,final boolean isInstalled,final ComponentName mycom)
	{
		String btnTitle = "下载";
		if(isInstalled){
			btnTitle = "打开";
		}
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.wcc_dialoge,null);
		
		new AlertDialog.Builder(context)
		.setTitle("下载我查查")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(view)
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	    	dialog.dismiss();
	    }
		}) 
		.setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	    	if(isInstalled){
	    		Intent intent = new Intent();
	    		intent.setComponent(mycom);
	    		startActivity(intent);
	    	}
	    	else{
		    	Intent intent = new Intent(context, DownLoadManageActivity.class);
		    	if(Validator.isEffective(jobName))
		    		intent.putExtra("jobname", jobName);
		    	intent.putExtra("joburl", jobUrl);
		    	intent.putExtra("rootdir", FileManager.getExDownLoadPath());
			    intent.putExtra("immediate", true);
				// setFlags replaces any flags already on the intent with
				// FLAG_ACTIVITY_MULTIPLE_TASK alone.
				intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
	    	}
	    	dialog.dismiss();
	    }
		}) 
		.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops preview and releases the camera. onResume reopens it.
		closeCamera();
	}
	
	/**
	 * Preview is stopped before the driver is closed, and stopPreview also sets END so queued
	 * frame and focus messages are ignored.
	 */
	private void closeCamera(){
		stopPreview();
		CameraManager.getInstance(activity.getApplicationContext()).closeDriver();
	}
	
	/**
	 * Counts zero bytes. For 1000 bytes with 980 zeros the ratio 0.98 is above 0.97, so the frame
	 * counts as dark. Null counts as dark, and an empty array gives 0/0, which is NaN, so it
	 * returns false.
	 */
	boolean isPreviewDark(byte[] datas)
	{
		if(datas != null)
		{
			int len = datas.length;
			int dark_num = 0;
			for(int i=0;i<len;i++)
			{
				if(datas[i] == 0)
				{
					dark_num ++;
				}
			}
			
			return (((double)dark_num/len) > 0.97);
		}
		return true;
	}
	
	/**
	 * Opens the camera, retrying once after a close and a 100 ms pause. On the second failure it
	 * shows a dialog and returns false, and the caller then posts CameraFailure.
	 */
	private boolean initCamera(SurfaceHolder surfaceHolder) {
		// Camera choice and autofocus come from settings on each open, so changed settings take
		// effect the next time the camera opens.
		String camChoose = WccConfigure.getCameraSelect(activity.getApplicationContext());
		boolean autofocus = WccConfigure.getIsAutoFocus(activity.getApplicationContext());
		
		try {
			CameraManager.getInstance(activity.getApplicationContext()).openDriver(surfaceHolder,camChoose,autofocus);
		} 
		catch (Exception e1) {
			try {
				closeCamera();
				// The retry closes the camera and waits 100 ms before the second open attempt.
				Thread.sleep(100);
				CameraManager.getInstance(activity.getApplicationContext()).openDriver(surfaceHolder,camChoose,autofocus);
			} catch (Exception ee) {
				ee.printStackTrace();
				AlertDialog.Builder alertdlg = new AlertDialog.Builder(context);
				alertdlg.setTitle("无法打开设备");
				alertdlg.setMessage("请检查您的相机是否正常, \n您可以重启手机后再次尝试。");
				alertdlg.setPositiveButton("关闭",new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) { 
			        	dialog.dismiss();
			        } 
				}); 
				alertdlg.show();
				return false;
			}
		}
		
		// The decode region is derived from the on-screen scan rectangle after the camera is open.
		Rect cameraRect = CameraManager.getCameraRectFromScreenRect();
		// A decode thread is started on each successful open, bound to mainhandler and the camera
		// rectangle derived from the screen. The one from the previous open is stopped first.
		if(decodeThread != null && decodeThread.isAlive()){
			decodeThread.stopLooper();
		}
		decodeThread = new DecodeThread(context, mainhandler, cameraRect);
		decodeThread.start();
		
		// One device model gets a one-second pause before preview starts.
		if("MB200".equals(android.os.Build.MODEL)) {
			try{
			Thread.sleep(1000);
			}catch(InterruptedException e1){e1.printStackTrace();}
		}
		
		// A failed preview start only posts PreviewFailure. Setup still continues and returns true.
		if(!CameraManager.getInstance(activity.getApplicationContext()).startPreview())
				HardWare.sendMessage(mainhandler, BarcodeDecodeMsg.PreviewFailure);
		state = State.BEGIN;
		// State returns to BEGIN so the InitPreview that follows can start a new frame loop even
		// after a previous SUCCESS or END.
		HardWare.sendMessage(mainhandler, BarcodeDecodeMsg.InitPreview);
		return true;
	}
	
	/**
	 * Prepares the beep once per player. If the resource cannot be loaded, the player is dropped
	 * to null and later decodes are silent.
	 */
	private void initBeepSound() {
		if (mediaPlayer == null) {
			// Routes the hardware volume keys to the music stream, the stream the beep plays on.
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(null);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),file.getStartOffset(), file.getLength());
				// The descriptor can be closed once setDataSource returns, because the data source
				// is already set.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}
	
	private void playBeepSoundAndVibrate() {
		// Both settings are reread on each success, so changes apply from the next decode without
		// recreating the fragment.
		playBeep = WccConfigure.getIsPlayBeep(activity.getApplicationContext());
		if (playBeep && mediaPlayer != null) 
			mediaPlayer.start();
		
		vibrate = WccConfigure.getIsVibrate(activity.getApplicationContext());
		if (vibrate) 
			((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_DURATION);
	}
	
	/**
	 * Starts the frame loop only from SUCCESS or BEGIN. In PREVIEW or HANDLING a loop is already
	 * running, and a second request would put two frames in flight. It also schedules the first
	 * AUTOFOCUS with a 1500L delay, so focusing starts after preview is running.
	 */
	void requestFrameSetAutoFocus() {
		if (state == State.SUCCESS || state == State.BEGIN) {
			state = State.PREVIEW;
			CameraManager.getInstance(activity.getApplicationContext()).requestPreviewFrame(mainhandler, BarcodeDecodeMsg.PreviewFrame);
			HardWare.sendMessageDelayed(mainhandler, BarcodeDecodeMsg.AUTOFOCUS, true, 1500L);
		}
	}
	
	/**
	 * Setting END here makes PreviewFrame and AUTOFOCUS do nothing until requestFrameSetAutoFocus runs
	 * again from BEGIN or SUCCESS.
	 */
	void stopPreview() {
		String flashmode = WccConfigure.getCamFlashMode(activity.getApplicationContext());
		// Passes the configured flash mode to the camera manager when stopping preview.
		CameraManager.getInstance(activity.getApplicationContext()).stopPreview(flashmode,false);
		state = State.END;
	}
	
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}
	
	public void drawInRange(boolean isIn) {
		viewfinderView.drawInRange(isIn);
	}
	
	/**
	 * Picture flow: LOAD_PHOTO returns the picked image, which is passed to PictureTrimActivity. TRIM_PICTURE
	 * returns from trimming, and the image is then decoded from the temp path.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // LOAD_PHOTO forwards the picked image URI to the trim screen under TRIM_PICTURE.
	    // TRIM_PICTURE decodes the trimmed file on CUT and shows a load-failure toast on Failure.
	    switch (requestCode) {
	        case Constant.PhotoIntent.LOAD_PHOTO://从相册选择图片
	        {
	            if(data != null)
	            {
	            	try {
	            		Uri uri = data.getData();
	            		if(uri != null)
		            	{
		            		if(uri.toString().contains("file"))
		            		{
		            			uri.toString().substring(6);
		            		}
		            		else if(uri.toString().contains("content"))
		            		{
		            			Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
		            			cursor.moveToFirst();
		            			cursor.getString(1);
		            			cursor.close();
		            		}
		            		
		                    Intent intent = new Intent();
		                    intent.setClass(context, PictureTrimActivity.class);
		                    intent.putExtra("image", uri);
		                    // The trimmed picture is read back from the external temp image path,
		                    // not from an intent extra.
		                    startActivityForResult(intent, Constant.PhotoIntent.TRIM_PICTURE);
		                	
		            	}
	            	}
	            	catch (Exception e) {
	            		e.printStackTrace();
					}
	            }
	        }
	            break;
	        case Constant.PhotoIntent.TRIM_PICTURE://裁剪图片后解码
	        {
	        	if (resultCode == PictureTrimActivity.CUT) {
	        		String FilePath = FileManager.getExTempImgPath();
	        		// Loads the trimmed picture from the temp path. A null bitmap shows the
	        		// SD-card-full or general failure toast.
	        		BarcodeBitmap = ImagesManager.DirectLoadBitmap(FilePath, 0);
	        		if(BarcodeBitmap != null)
	            	{
	        			try{
		            		// The bitmap is converted to planar YUV for the decode thread. Width
		            		// and height go in arg1 and arg2 with IMAGE_DECODE.
		            		byte[] datas = PlanarYUVLuminanceSource.getPlanarYUVData(BarcodeBitmap);
			                if(decodeThread == null)
			                {
			                	
			                }
			                // If the decode thread's handler is not ready yet, this waits one 100
			                // ms pause before sending.
			                if(decodeThread.getHandler() == null)
			                {
			                	Thread.sleep(100);
			                }
			                // The image width and height travel in arg1 and arg2 with the YUV
			                // bytes, matching how camera frames are sent with DECODE.
			                HardWare.sendMessage(decodeThread.getHandler(), BarcodeDecodeMsg.IMAGE_DECODE, BarcodeBitmap.getWidth(),BarcodeBitmap.getHeight(), datas);
			                datas = null;
	        			}
		            	catch (Exception e) {
		            		e.printStackTrace();
						}
	            	}
	            	else
	            	{
	            		if(HardWare.isSDCardFull())
	            		{
	            			Toast.makeText(context, "SD卡空间不足！图片加载失败！", Toast.LENGTH_SHORT).show();
	            		}
	            		else
	            		{
	            			Toast.makeText(context, "图片加载失败！", Toast.LENGTH_SHORT).show();
	            		}
	            	}
	        	}
	            else if (resultCode == PictureTrimActivity.Failure){
	            	if(HardWare.isSDCardFull())
            		{
            			Toast.makeText(context, "SD卡空间不足！图片加载失败！", Toast.LENGTH_SHORT).show();
            		}
            		else
            		{
            			Toast.makeText(context, "图片加载失败！", Toast.LENGTH_SHORT).show();
            		}
	            }
	        }
	        	break;
	    }
	    // The superclass is called for every request code, including ones not handled above.
	    super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onDestroy(){
		// Unregisters with the same hashCode used in onCreate, releases the beep player, stops the
		// decode thread's looper and closes the camera.
		HardWare.getInstance(activity.getApplicationContext()).UnRegisterHandler(hashCode());
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(decodeThread != null && decodeThread.isAlive()){
			decodeThread.stopLooper();
		}
		closeCamera();
		listview = null;
		adapter = null;
		super.onDestroy();
	}
	/**
	 * Backs the price list with a plain array of price objects set by setData. The caller must
	 * call notifyDataSetChanged after replacing it.
	 */
	class PricesAdapter extends BaseAdapter
	{
		Object[] data;
		LayoutInflater inflater;
		public PricesAdapter(LayoutInflater Inflater)
		{
			inflater = Inflater;
		}
		public void setData(Object []Data)
		{
			data = Data;
		}
		
		public Object[] getData()
		{
			return data;
		}

		@Override
		public int getCount() {
			// A null array gives an empty list.
			return data==null?0:data.length;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing.
			return (data != null && position >= 0 && position < data.length)?data[position]:null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the list cannot tell rows apart by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View convertview;
			// An out-of-range position returns no view.
			if(data == null || position < 0 || position >= data.length)
			{
				return null;
			}
			PriceHolder holder;
			// A new row view is inflated only when none is offered for reuse. Reused rows take
			// their holder from the tag set here.
			if(convertView== null)
			{
				convertview = inflater.inflate(R.layout.oneweiresult, null);
				holder = new PriceHolder(convertview);
				if(convertview!= null){
					convertview.setTag(holder);
				}
			}
			else
			{
				holder = (PriceHolder)convertView.getTag();
				convertview = convertView;
			}
			if(holder != null){
				// Array entries are cast to CityPriceInfo, so setData must receive only price
				// objects.
				holder.setInfo((CityPriceInfo)data[position]);
			}
			return convertview;
		}
	}
	
	/**
	 * Caches the city and price text views of one row so reuse skips the lookups.
	 */
	class PriceHolder {
		TextView cityview;
		TextView priceview;
		
		PriceHolder(View convertView) {
			// A null row view leaves both text views null.
			if (convertView != null) {
				cityview = (TextView) convertView.findViewById(R.id.item_city);
				priceview = (TextView) convertView.findViewById(R.id.item_price);
			}
		}
		public void setInfo(CityPriceInfo info) {
			// A null price entry leaves whatever text the reused row already showed.
			if (info != null) {
				cityview.setText(info.getName());
				priceview.setText(info.getCurrencyPrice());
			}
		}
	}
}
