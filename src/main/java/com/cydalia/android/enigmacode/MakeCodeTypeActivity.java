/*
 * Lets the user view and style a QR code for some content, then save it to the gallery, share it,
 * or record it in history. The error level, colours and transparent centre live in static
 * QRCodeEncoder state; size, masker and embedded photo path are fields here. onCreate loads these
 * from the intent and a stored history record, and every change ends in updateCodeImageView, which
 * re-encodes contents and refreshes the preview. Four tabs swap the visible panel; on the colour
 * tab, drag markers over a painted palette post picked points back through the handler. Save,
 * share and back compose the final bitmap the same way, and addDataBase records the settings under
 * the content.
 */
package com.cydalia.android.enigmacode;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.cydalia.WccActivity;
import com.cydalia.WccApplication;
import com.cydalia.android.enigmacode.qrcode.CosmeticStyleListener;
import com.cydalia.android.enigmacode.qrcode.QRCodeEncoder;
import com.cydalia.datacenter.ContactInfo;
import com.cydalia.datacenter.ContentBaseInfo;
import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.datacenter.EmailMessageInfo;
import com.cydalia.datacenter.GeoInfo;
import com.cydalia.datacenter.HistoryInfo;
import com.cydalia.datacenter.ImagesManager;
import com.cydalia.datacenter.MakecodeInfo;
import com.cydalia.datacenter.ShortMessageInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.datacenter.WifiInfo;
import com.cydalia.util.CommonFieldViewBar;
import com.cydalia.util.Constant.DataType;
import com.cydalia.util.Constant.PhotoIntent;
import com.cydalia.util.Constant.ScaleType;
import com.cydalia.util.CosmeticBox;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.Limner;
import com.cydalia.util.Validator;
import com.cydalia.util.VeDate;
import com.cydalia.util.WccDragView;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccTabBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class MakeCodeTypeActivity extends WccActivity {
	private final String TAG = "MakeCodeType";
	private Context context = this;
	/**
	 * Result code an editor activity returns when the user accepted the edit; onActivityResult
	 * only reloads content for this code under the EDIT request.
	 */
	protected final static int BACK_OK = 1;
	protected final static int BACK_CANCEL = 2;
	/**
	 * Request code for the content editor launched from the edit button; its result reloads
	 * contents and removes the history entry of the previous contents.
	 */
	protected final static int EDIT = 3;
	public static int dragfwidth = 0;
	public static int dragfheight = 0;

	private LinearLayout btn_share;
	private LinearLayout btn_save;
	private ImageView btn_cancle;
	private LinearLayout lcontent;
	private LinearLayout lrate;
	private LinearLayout lsize;
	private LinearLayout size_img;
	private Button size1;
	private Button size2;
	private Button size3;
	private Button size4;
	private LinearLayout rate_img;
	private Button rate1;
	private Button rate2;
	private Button rate3;
	private Button rate4;
	private WccTabBar histTab;
	private RelativeLayout content_layout;
	private StyleListener stylelistener;
	private LinearLayout color_tip;
	private LinearLayout type_tip;
	private CosmeticBox colorbox;
	private CosmeticBox magicbox;
	private ImageView img_code;
	private com.cydalia.util.WccImageView embed_img;
	/**
	 * True while a photo is shown in the embed slot; sent as "1" or "0" in the save report.
	 */
	private boolean isembed_img = false;
	private Button clear_photo;
	private Button add_photo;
	private TextView title_box2;
	private LinearLayout ledit;
	private LinearLayout ccontent;
	private ArrayList<String> keyList;
	private ArrayList<String> valueList;
	private CommonFieldViewBar field;
	/**
	 * Contents as they were when the editor was opened, kept so the history entry stored under
	 * them can be deleted once the edit comes back.
	 */
	private String lastContents;
	private TextView tv_loc;
	private ImageView im_loc;
	private ImageView pad;
	private WccDragView drag;
	private WccDragView dragf;
	private String[] TabNames;
	/**
	 * Index of the tab last shown; starting at -1 means the first tab selection always passes the
	 * repeat check in CodeTabClickListener.
	 */
	private int which_tab_ispressed = -1;
	private final int tab_n = 0;
	private final int tab_p = 1;
	private final int tab_c = 2;
	private final int tab_s = 3;
	private final int sizeStep1 = R.drawable.size_step1;
	private final int sizeStep2 = R.drawable.size_step2;
	private final int sizeStep3 = R.drawable.size_step3;
	private final int sizeStep4 = R.drawable.size_step4;
	private final int rateStep1 = R.drawable.rate_step1;
	private final int rateStep2 = R.drawable.rate_step2;
	private final int rateStep3 = R.drawable.rate_step3;
	private final int rateStep4 = R.drawable.rate_step4;
	private Handler handler;
	/**
	 * Encoded in place of empty contents, so the preview always has something to draw.
	 */
	private String defaultContents = "www.qrcode.example";
	private String contents;
	/**
	 * Built from this instance's hash code in onCreate and sent as the map key of the points
	 * request.
	 */
	private String key;
	private String addPoints;
	private DataBaseHelper dbhelper;
	private MakecodeInfo makecodeInfo;
	private ContentBaseInfo contentInfo;
	private  ShortMessageInfo shortmessage; 
	private WifiInfo wifimessage;
	private EmailMessageInfo emailmessage;
	private ContactInfo mcontactinfo;
	private GeoInfo mgeoinfo;
	/**
	 * File path of the photo embedded in the code; an empty value means no photo, and it is what
	 * addDataBase stores as the image path.
	 */
	private String path = "";
	/**
	 * Palette bitmap painted by showPaint; getColorByPoint and drawPointFromColor read pixels from
	 * it, so both need showPaint to have run first.
	 */
	private Bitmap bitmap;
	private Boolean isCard = false;
	private Boolean isGeo = false;
	private Boolean isMakecode = false;
	/**
	 * True while the inner-point picker is off; in that state the inner colour follows the front
	 * colour, so both parts of the code share one colour.
	 */
	private Boolean isoff = true;
	private Boolean isMyImg = false;
	/**
	 * Inner-point and front colours handed to QRCodeEncoder.setColor; both 0 means nothing was
	 * chosen, and refreshMakeCode then uses black.
	 */
	private int pdpColor = 0;
	private int frontColor = 0;
	/**
	 * Style chosen in the magic box; Limner.Masker.m1 means the plain code bitmap is shown, any
	 * other value a styled drawable.
	 */
	private int curMasker = Limner.Masker.m1;
	private Bitmap tmpBmp;
	private int contentType;
	/**
	 * Preview edge in pixels, replaced in findViews by 60% of the screen width; embedded
	 * thumbnails are drawn at a quarter of it.
	 */
	private int size = 400;
	private boolean isNotype = false;
	private boolean isContact;
	private boolean isclickTab = false;
	/**
	 * Bitmap shown before the latest encode, recycled once the new one is on screen.
	 */
	private Bitmap oldbitmap;
	private boolean isScan = false;
	private Bitmap codebitmap;
	/**
	 * Output of updatesize, read right after by saveQrCode and the share button.
	 */
	private Bitmap changesizebitmap;
	/**
	 * Edge in pixels of the saved or shared image: 50, 300, 600 or 800, picked with the size
	 * buttons or restored from history.
	 */
	private int selectedSize = 300;
	/**
	 * Lets showPaint move the drag markers to the stored colours only the first time the colour
	 * tab opens.
	 */
	private boolean needReposition = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// QRCodeEncoder is used only through static calls, so its settings outlive any one screen;
		// reset runs before findViews and refreshMakeCode apply this code's stored settings.
		QRCodeEncoder.reset();
		key = this.hashCode() + "";
		// 载入视图
		setContentView(R.layout.makecodetype);
		dbhelper = DataBaseHelper.getInstance(context);
		// 获取画面的组件
		findViews();
		// 添加监听器
		setListeners();
		// findViews has already loaded contents and settings, so this first render uses them and
		// passes true twice to also refresh the magic-box and colour-box previews.
		updateCodeImageView(true, true);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 加积分结果
				case 16711683:
					// Only the add-points result is handled: obj is a String array whose index 1
					// holds the message text and index 2 the points. The toast shows only when the
					// points parse above 0 and the text is present.
					switch (msg.arg1) {
					case DataType.AddPoints:
						String[] getinfo = (String[]) msg.obj;
						String action = getinfo[1];
						String point = getinfo[2];
						if ((Validator.isEffective(point))
								&& (DataConverter.parseInt(point) > 0)) {
							if (Validator.isEffective(action)) {
								Toast.makeText(context, action,
										Toast.LENGTH_SHORT).show();
							}
						}
						break;
					}
					break;
				// 拖动取色点
				case WccDragView.getColorPoint:
					WccDragView.DragData dragData = (WccDragView.DragData) msg.obj;
					Point point = dragData.point;
					// The drag view reports a screen point; getColorByPoint clamps it to the
					// palette and reads the pixel under it.
					int color = getColorByPoint(point);
					WccDragView view = dragData.view;
					if (view.getId() == R.id.drag_point) {
						pdpColor = color;
					} else if (view.getId() == R.id.drag_front) {
						frontColor = color;
					}
					// With the inner picker off, the inner colour copies the front one, so
					// dragging either marker recolours the whole code.
					if (isoff) {
						pdpColor = frontColor;
					}
					QRCodeEncoder.setColor(pdpColor, frontColor);
					updateCodeImageView(false, false);
					break;
				}
			}
		};
		// addPoints is read from the intent inside findViews, and the handler passed as the
		// callback is created above. Both must exist before this check.
		if (WccConfigure.getIsUserLogin(context)) {
			if ("addpoints".equals(addPoints)) {
				startGetData();
			}
		}
	}

	public Handler getHandler() {
		return handler;
	}

	private void findViews() {
		btn_share = (LinearLayout) findViewById(R.id.share);
		btn_save = (LinearLayout) findViewById(R.id.save);
		btn_cancle = (ImageView) findViewById(R.id.btn_cancel);
		lcontent = (LinearLayout) findViewById(R.id.edit_content);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lcontent
				.getLayoutParams();
		// The edit area takes two fifths of the screen height, e.g. 512 px on a 1280 px screen.
		lp.height = HardWare.getScreenHeight(context) * 2 / 5;
		lcontent.setLayoutParams(lp);
		lrate = (LinearLayout) findViewById(R.id.para_rate);
		lsize = (LinearLayout) findViewById(R.id.para_size);
		size_img = (LinearLayout) findViewById(R.id.size_img);
		size1 = (Button) findViewById(R.id.size1);
		size2 = (Button) findViewById(R.id.size2);
		size3 = (Button) findViewById(R.id.size3);
		size4 = (Button) findViewById(R.id.size4);
		rate_img = (LinearLayout) findViewById(R.id.rate_img);
		rate1 = (Button) findViewById(R.id.rate1);
		rate2 = (Button) findViewById(R.id.rate2);
		rate3 = (Button) findViewById(R.id.rate3);
		rate4 = (Button) findViewById(R.id.rate4);
		stylelistener = new StyleListener();
		color_tip = (LinearLayout) findViewById(R.id.color_tip);
		colorbox = (CosmeticBox) findViewById(R.id.qrcode_mode);
		tv_loc = (TextView) findViewById(R.id.tv_loc);
		im_loc = (ImageView) findViewById(R.id.im_loc);
		pad = (ImageView) findViewById(R.id.pad);
		drag = (WccDragView) findViewById(R.id.drag_point);
		drag.setVisibility(View.GONE);
		dragf = (WccDragView) findViewById(R.id.drag_front);
		img_code = (ImageView) findViewById(R.id.qrcodemakeup_imgcode);
		embed_img = (com.cydalia.util.WccImageView) findViewById(R.id.embed_img);
		// For example, a 720 px wide screen gives a 432 px preview and 108 px embedded thumbnails.
		size = (int) (HardWare.getScreenWidth(this
				.getApplicationContext()) * 0.6);
		img_code.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		clear_photo = (Button) findViewById(R.id.clear_photo);
		add_photo = (Button) findViewById(R.id.add_photo);
		title_box2 = (TextView) findViewById(R.id.title_box2);
		// Both boxes report picks to the same StyleListener: the colour box through ColorUpdate,
		// the magic box through MaskerUpdate.
		colorbox.initMagicBox(stylelistener);
		type_tip = (LinearLayout) findViewById(R.id.type_tip);
		magicbox = (CosmeticBox) findViewById(R.id.qrcode_cosmeticbox2);
		magicbox.initMagicBox(stylelistener);
		content_layout = (RelativeLayout) findViewById(R.id.content_layout);
		ledit = (LinearLayout) findViewById(R.id.text_edit);
		ccontent = (LinearLayout) findViewById(R.id.contactinfo);
		content_layout.setVisibility(View.GONE);
		keyList = new ArrayList<String>();
		valueList = new ArrayList<String>();

		// histTab
		histTab = (WccTabBar) findViewById(R.id.hist_tabbar);
		TabNames = new String[] { "内容", "参数", "颜色", "样式" };
		// Each tab's tag is its index as a string; CodeTabClickListener parses it back and
		// compares it with tab_n to tab_s.
		String tabTag = "0";
		histTab.addTab(TabNames[0], -1, tabTag, new CodeTabClickListener(
				histTab, tabTag));
		tabTag = "1";
		histTab.addTab(TabNames[1], -1, tabTag, new CodeTabClickListener(
				histTab, tabTag));
		tabTag = "2";
		histTab.addTab(TabNames[2], -1, tabTag, new CodeTabClickListener(
				histTab, tabTag));
		tabTag = "3";
		histTab.addTab(TabNames[3], -1, tabTag, new CodeTabClickListener(
				histTab, tabTag));
		histTab.setFillTabDone();
		// 加载intent传过来的参数
		Intent intent = getIntent();
		isCard = intent.getBooleanExtra("isCard", false);
		isGeo = intent.getBooleanExtra("isGeo", false);
		isMakecode = intent.getBooleanExtra("isMakecode", false);
		contentType = intent.getIntExtra("contentType", 0);
		contents = intent.getStringExtra("content");
		addPoints = intent.getStringExtra("addpoints");
		isMyImg = intent.getBooleanExtra("isMyImg", false);
		path = intent.getStringExtra("nameFile");
		// A photo path passed in the intent takes priority over the one stored in history, because
		// refreshMakeCode only loads the stored image when path is empty.
		if (Validator.isEffective(path)) {
			tmpBmp = ImagesManager.DirectLoadBitmap(path, ScaleType.ThumNail);
		}
		isNotype = intent.getBooleanExtra("isNotype", false);
		isContact = intent.getBooleanExtra("isContact", false);
		isScan = intent.getBooleanExtra("isScan", false);
		// New codes that are not the user's own card start from defaults; every other case looks
		// up the history record keyed by the content plus "scan" or "makecode", the same suffix
		// form used when deleting a history entry after an edit.
		if (isMakecode && !isMyImg) { // 新生成且不是我的二维码时不从数据库读取
		} else {
			// 从数据库查找是(扫码还是生成二维码)
			if (isScan) {// 扫码
				makecodeInfo = dbhelper.getHist(
						contents + "scan")
						.getMakecodeInfo();
			} else {
				// 从数据库查找加载detail
				makecodeInfo = dbhelper.getHist(
						contents + "makecode")
						.getMakecodeInfo();
			}
		}
		if (makecodeInfo == null) {
			makecodeInfo = new MakecodeInfo();
		}
		// Must follow the view lookups and intent reads above, since it writes to magicbox and
		// embed_img and reads path and tmpBmp.
		refreshMakeCode();
		// 生成二维码时显示编辑按钮
		if (isMakecode) {
			ledit.setVisibility(View.VISIBLE);
		}
		refreshContent();
		// 纠错率
		ErrorCorrectionLevel ecLevel = QRCodeEncoder.getECLevel();
		if (ecLevel == ErrorCorrectionLevel.L) {
			rate_img.setBackgroundResource(R.drawable.rate_step1);
		} else if (ecLevel == ErrorCorrectionLevel.M) {
			rate_img.setBackgroundResource(R.drawable.rate_step2);
		} else if (ecLevel == ErrorCorrectionLevel.Q) {
			rate_img.setBackgroundResource(R.drawable.rate_step3);
		} else if (ecLevel == ErrorCorrectionLevel.H) {
			rate_img.setBackgroundResource(R.drawable.rate_step4);
		}
		// 大小
		if (selectedSize == 50) {
			size_img.setBackgroundResource(R.drawable.size_step1);
		} else if (selectedSize == 300) {
			size_img.setBackgroundResource(R.drawable.size_step2);
		} else if (selectedSize == 600) {
			size_img.setBackgroundResource(R.drawable.size_step3);
		} else if (selectedSize == 800) {
			size_img.setBackgroundResource(R.drawable.size_step4);
		}

	}

	private void refreshMakeCode() {
		// Stored rates are the strings written by parametreserrorforstatics ("7", "15", "25",
		// "30"), so this maps them back to L, M, Q and H; any other value leaves the encoder level
		// unchanged.
		String ecLevel = makecodeInfo.getRate();
		if (ecLevel != null) {
			if (ecLevel.equals("7")) {
				QRCodeEncoder.setECLevel(ErrorCorrectionLevel.L);
			} else if (ecLevel.equals("15")) {
				QRCodeEncoder.setECLevel(ErrorCorrectionLevel.M);
			} else if (ecLevel.equals("25")) {
				QRCodeEncoder.setECLevel(ErrorCorrectionLevel.Q);
			} else if (ecLevel.equals("30")) {
				QRCodeEncoder.setECLevel(ErrorCorrectionLevel.H);
			}
		}
		String storeSize = makecodeInfo.getSize();
		if (storeSize != null) {
			if (storeSize.equals("50")) {
				selectedSize = 50;
			} else if (storeSize.equals("300")) {
				selectedSize = 300;
			} else if (storeSize.equals("600")) {
				selectedSize = 600;
			} else if (storeSize.equals("800")) {
				selectedSize = 800;
			}
		}
		int storeBox = makecodeInfo.getCurmagicBox();
		// Only a stored value from 201 to 215 is accepted as a masker; anything else keeps
		// curMasker at its starting value.
		for (int i = 201; i < 216; i++) {
			if (storeBox == i) {
				curMasker = storeBox;
				magicbox.setCurMasker(curMasker);
				break;
			}
		}
		String pathImg = makecodeInfo.getImgPath();
		if (Validator.isEffective(pathImg)) {
			ContentResolver resolver = getContentResolver();
			Uri originalUri = Uri.fromFile(new File(pathImg));
			try {
				// When the intent already supplied a photo, tmpBmp is already loaded and only the
				// thumbnail and encoder flags below are applied.
				if (!Validator.isEffective(path)) {
					tmpBmp = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					path = pathImg;
				}
				embed_img.setImageBitmap(Bitmap.createScaledBitmap(tmpBmp, size
						/ 4, size / 4, true));
				isembed_img = true;
				// A centre photo covers part of the symbol, so the highest error level and a
				// transparent centre are forced whenever one is embedded.
				QRCodeEncoder.setECLevel(ErrorCorrectionLevel.H);
				QRCodeEncoder.setCenterTransparent(true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		pdpColor = makecodeInfo.getPdpColor();
		frontColor = makecodeInfo.getFrontColor();
		// An unset record has both colours 0, which would be transparent, so the code falls back
		// to black for both parts.
		if (pdpColor == 0 && frontColor == 0) {
			// 设置默认颜色
			QRCodeEncoder.setColor(Color.BLACK, Color.BLACK);
		} else {
			QRCodeEncoder.setColor(pdpColor, frontColor);
		}

	}

	/**
	 * Finds the palette column whose hue is nearest hsv[0]. Hue falls from 360 at the left edge to
	 * 0 at the right edge, so a binary search moves right when the target is below the middle hue
	 * and stops at the first column within 3 degrees. If the search ends with no match, the
	 * estimate stays 0.
	 */
	private int getX(int screenW, float[] xHue, float[] hsv) {
		int szXmin = 0;
		int szXmax = screenW - 1;
		int szXesti = 0;
		int szX = 0;
		while (szXmin < szXmax) {
			int szXmid = (szXmin + szXmax) / 2;
			if (xHue[szXmid] > hsv[0] - 3 && xHue[szXmid] < hsv[0] + 3) {
				szXesti = szXmid;
				break;
			}
			if (hsv[0] + 3 < xHue[szXmid]) {
				szXmin = szXmid + 1;
			}
			if (hsv[0] - 3 > xHue[szXmid]) {
				szXmax = szXmid - 1;
			}
		}
		float minx = Float.MAX_VALUE;
		// The estimate is clamped to [5, screenW-6] so the window below, which reads up to index
		// estimate+5, stays inside the array; on a 720 px screen an estimate of 718 becomes 714
		// and the window covers columns 709 to 719.
		if (szXesti < 5) {
			szXesti = 5;
		}
		if (szXesti >= screenW - 6) {
			szXesti = screenW - 6;
		}
		// Each step compares column i with column i+1, so together the steps cover the 11 columns
		// from estimate-5 to estimate+5.
		for (int i = szXesti - 5; i < szXesti + 5; i++) {
			if (Math.abs(hsv[0] - xHue[i + 1]) < Math.abs(hsv[0] - xHue[i])) {
				minx = Math.min(minx, Math.abs(hsv[0] - xHue[i + 1]));
			} else {
				minx = Math.min(minx, Math.abs(hsv[0] - xHue[i]));
			}
		}
		// minx is the smallest distance in the window, whose last column is szXesti+5. This
		// returns the first column in the window whose distance equals it.
		for (int i = szXesti - 5; i <= szXesti + 5; i++) {
			if (Math.abs(hsv[0] - xHue[i]) == minx) {
				szX = i;
				break;
			}
		}
		return szX;
	}

	/**
	 * Same search as getX but over the palette's left column, matching brightness hsv[2] within
	 * 0.03; brightness falls from white at the top row toward dark grey at the bottom, so the
	 * search moves down when the target is darker.
	 */
	private int getY(int screenH, float[] yV, float[] hsv) {
		int szYmin = 0;
		int szYmax = screenH - 1;
		int szYesti = 0;
		int szY = 0;
		while (szYmin < szYmax) {
			int szYmid = (szYmin + szYmax) / 2;
			if (yV[szYmid] > hsv[2] - 0.03 && yV[szYmid] < hsv[2] + 0.03) {
				szYesti = szYmid;
				break;
			}
			if (hsv[2] + 0.03 < yV[szYmid]) {
				szYmin = szYmid + 1;
			}
			if (hsv[2] - 0.03 > yV[szYmid]) {
				szYmax = szYmid - 1;
			}
		}
		float ymin = Float.MAX_VALUE;
		// Same clamp to [5, screenH-6] as in getX, keeping yV[i+1] in range; on a 320 px palette
		// an estimate of 318 becomes 314.
		if (szYesti < 5) {
			szYesti = 5;
		}
		if (szYesti >= screenH - 6) {
			szYesti = screenH - 6;
		}
		for (int i = szYesti - 5; i < szYesti + 5; i++) {
			if (Math.abs(hsv[2] - yV[i + 1]) < Math.abs(hsv[2] - yV[i])) {
				ymin = Math.min(ymin, Math.abs(hsv[2] - yV[i + 1]));
			} else {
				ymin = Math.min(ymin, Math.abs(hsv[2] - yV[i]));
			}
		}
		for (int i = szYesti - 5; i <= szYesti + 5; i++) {
			if (Math.abs(hsv[2] - yV[i]) == ymin) {
				szY = i;
				break;
			}
		}
		return szY;
	}

	/**
	 * Moves the drag markers onto the palette points whose colours match pdpColor and frontColor.
	 * It samples hue from the bitmap's top row and brightness from its left column, so it needs
	 * showPaint's bitmap. Nothing happens while both colours are 0.
	 */
	private void drawPointFromColor() {
		if (pdpColor != 0 || frontColor != 0) {
			float[] hsvp = new float[3];
			float[] hsvf = new float[3];
			Color.colorToHSV(pdpColor, hsvp);
			Color.colorToHSV(frontColor, hsvf);
			// 获取颜色画布高度
			int screenW = HardWare.getScreenWidth(context);
			int screenH = HardWare.getScreenHeight(context) / 4;

			final float[] xHue = new float[screenW];
			final float[] yV = new float[screenH];

			float[] hsv = new float[3];
			for (int i = 0; i < screenW; i++) {
				Color.colorToHSV(bitmap.getPixel(i, 0), hsv);
				xHue[i] = hsv[0];
			}
			for (int i = 0; i < screenH; i++) {
				Color.colorToHSV(bitmap.getPixel(0, i), hsv);
				yV[i] = hsv[2];
			}

			// performClick flips isoff, so isoff is first set to the opposite of the wanted state:
			// equal colours end with the inner picker off and its marker hidden, different colours
			// end with it on and visible.
			if (pdpColor == frontColor) {
				isoff = false;
				im_loc.performClick();
			} else {
				isoff = true;
				im_loc.performClick();
				Point point_p = new Point();
				point_p.x = getX(screenW, xHue, hsvp);
				// Black has hue 0 and brightness 0, but the palette's darkest row is dark grey, so
				// black is put on the bottom row instead of being searched for.
				if (pdpColor == Color.BLACK) {
					point_p.y = screenH - 1;
				} else {
					point_p.y = getY(screenH, yV, hsvp);
				}
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) drag
						.getLayoutParams();
				// The inner marker is 56 px square, so a 28 px offset centres it on the point; the
				// front marker below uses 75 px and an offset of 37.
				layoutParams.setMargins(point_p.x - 28, point_p.y - 28, 0, 0);
				layoutParams.width = 56;
				layoutParams.height = 56;
				drag.setLayoutParams(layoutParams);
				drag.invalidate();
			}

			Point point_f = new Point();
			point_f.x = getX(screenW, xHue, hsvf);
			if (frontColor == Color.BLACK) {
				point_f.y = screenH - 1;
			} else {
				point_f.y = getY(screenH, yV, hsvf);
			}
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dragf
					.getLayoutParams();
			layoutParams.setMargins(point_f.x - 37, point_f.y - 37, 0, 0);
			layoutParams.width = 75;
			layoutParams.height = 75;
			dragf.setLayoutParams(layoutParams);
			dragf.invalidate();

		}
	}

	/**
	 * Asks the application handler to add points. The message carries this screen's key and
	 * handler as the callback, and the handler's result branch checks for the same AddPoints data
	 * type.
	 */
	private void startGetData() {
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key);
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType", DataType.AddPoints);
		HardWare.sendMessage(WccApplication.getHandler(),
				16711720, mapArgs);
	}

	/**
	 * Copies the current rate, size, colours, photo path and masker into makecodeInfo, then stores
	 * a history entry marked "scan" or "makecode". The masker is only replaced when the magic box
	 * has one selected (not -1), so the stored style otherwise survives.
	 */
	private void addDataBase() {
		// 数据库缓存
		makecodeInfo.setRate(parametreserrorforstatics());
		makecodeInfo.setSize(parametressizeforstatics());
		makecodeInfo.setPdpColor(pdpColor);
		makecodeInfo.setFrontColor(frontColor);
		makecodeInfo.setImgPath(path);
		if (magicbox.getCurMasker() != -1) {
			makecodeInfo.setCurmagicBox(magicbox.getCurMasker());
		}
		contentInfo = ContentBaseInfo.Parser(contents);
		HistoryInfo info = new HistoryInfo();
		if (isScan) {
			info.setScanorMake("scan");
		} else {
			info.setScanorMake("makecode");
		}
		// The format is stored as its enum ordinal in string form, e.g. the first format becomes
		// "0".
		info.setCodeFormat(contentInfo.getFormat().ordinal() + "");
		info.setTime(VeDate.getCurTimeyyyyMMddHHmmss());
		info.setContent(contents);
		info.setDiscription(contentInfo.getDiscription());
		info.setMakecodeInfo(makecodeInfo);
		dbhelper.putHist(info);
	}

	protected static final int MyQrimg_Back = 111;

	/**
	 * Runs on the cancel button and the back key. History is always written first. For the user's
	 * own card the styled code is also saved to the gallery at 400 px, and that result and the
	 * photo path are stored under the login name (the photo path under the name plus "1") before
	 * the MyQrimg_Back result is set.
	 */
	private void close() {
		addDataBase();
		// 美化二维码添加跳转
		if (isMyImg) {
			String file = saveQrCode(400);
			WccConfigure.setMyCardBmpFile(context,
					WccConfigure.getLoginName(context), file);
			Log.e(TAG, "----------------saved path:"+path);
			WccConfigure.setMyCardEmbedBmpFile(context,
					WccConfigure.getLoginName(context)+"1", path);
			setResult(MyQrimg_Back);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the default back handling does not finish the
			// activity a second time after close.
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setListeners() {
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The report value joins rate, size, colour mode, embed flag and masker id with
				// commas, e.g. "30,300,2,1,205", followed by the current longitude and latitude.
				String pasize = parametressizeforstatics();
				String colorstatics = colorforstatics();
				String ecRate = parametreserrorforstatics();
				String isembed;
				int maskerId = -1;
				if (magicbox != null) {
					maskerId = magicbox.getCurMasker();
				}

				if (isembed_img) {
					isembed = "1";
				} else {
					isembed = "0";
				}
				WccReportManager.getInstance(MakeCodeTypeActivity.this)
						.addReport(
								"QR_Change",
								ecRate + "," + pasize + "," + colorstatics
										+ "," + isembed + "," + maskerId,
								HardWare.getInstance(MakeCodeTypeActivity.this.context)
										.getCurLongitude()
										+ ","
										+ HardWare.getInstance(MakeCodeTypeActivity.this.context)
												.getCurLatitude());
				if (contents.length() == 0) {
					Toast.makeText(getApplicationContext(), "您还没有编辑要保存的内容", Toast.LENGTH_SHORT)
							.show();
				} else {
					saveQrCode(selectedSize);
				}

			}
		});
		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (contents.length() == 0) {
					Toast.makeText(getApplicationContext(), "您还没有编辑要分享的内容",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						Intent intent2 = new Intent(Intent.ACTION_SEND);
						intent2.putExtra(Intent.EXTRA_SUBJECT,
								getString(R.string.MESSAGE_SUBJECT));
						intent2.putExtra(Intent.EXTRA_TEXT, contents);
						Bitmap scalebmp = null;
						if (tmpBmp != null) {
							scalebmp = Bitmap.createScaledBitmap(tmpBmp, 100,
									100, true);
						}
						Bitmap temp = null;
						Log.e(TAG, "magicbox:" + magicbox.getCurMasker());
						if (magicbox.getCurMasker() != Limner.Masker.m1) {
							temp = magicbox.getCurMagicDrawableBmp();
							if (scalebmp != null) {
								temp = mergeBitmap(
										magicbox.getCurMagicDrawableBmp(),
										scalebmp);

							}
							updatesize(temp, selectedSize);
						} else {
							temp = codebitmap;
							if (scalebmp != null) {
								temp = mergeBitmap(codebitmap, scalebmp);
							}
							updatesize(temp, selectedSize);
						}
						boolean isfalse = ImagesManager.SaveBitmap(
								changesizebitmap, FileManager.getExTempImgPath());
						Log.e(TAG, "isfalse:" + isfalse);
						if (ImagesManager.SaveBitmap(changesizebitmap,
								FileManager.getExTempImgPath())) {
							intent2.putExtra(Intent.EXTRA_STREAM, Uri
									.fromFile(new File(FileManager
											.getExTempImgPath())));
							intent2.setType("image/jpg");
						} else {
							intent2.setType("text/plain");
						}

						addDataBase();

						MakeCodeTypeActivity.this.startActivity(Intent
								.createChooser(intent2, "分享"));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
		// 点击编辑按钮转到编辑界面
		ledit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The editor matches the content kind: card content goes to the contact editor
				// along with its photo path, geo content to the map editor, and anything else to
				// the generic type editor. Each returns through EDIT.
				Intent intent;
				if (isCard) {
					intent = new Intent(MakeCodeTypeActivity.this,
							ContactCardActivity.class);
					intent.putExtra("content", contents);
					intent.putExtra("isContact", isContact);
					intent.putExtra("fromEdit", true);
					if (Validator.isEffective(path)) {
						intent.putExtra("nameFile", path);
					}
					startActivityForResult(intent, EDIT);
				} else if (isGeo) {
					intent = new Intent(MakeCodeTypeActivity.this,
							GeoMapActivity.class);
					intent.putExtra("content", contents);
					intent.putExtra("contentType", contentType);
					intent.putExtra("fromEdit", true);
					startActivityForResult(intent, EDIT);
				} else {
					intent = new Intent(MakeCodeTypeActivity.this,
							TypeEditActivity.class);
					intent.putExtra("content", contents);
					intent.putExtra("contentType", contentType);
					intent.putExtra("fromEdit", true);
					startActivityForResult(intent, EDIT);
				}
				lastContents = contents;
			}
		});
		// 给二维码添加图片
		add_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断SD卡状态
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
					pick.addCategory(Intent.CATEGORY_OPENABLE);
					pick.setType("image/*");
					startActivityForResult(pick, PhotoIntent.LOAD_PHOTO);
				} else {
					Toast.makeText(context, "请先插入SD卡才能执行该操作",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 清除添加的图片
		clear_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This keeps the current level and turns off the transparent centre. The photo and
				// its thumbnail go too, and clearing path means the next history save stores no
				// image.
				QRCodeEncoder.setECLevel(QRCodeEncoder.getECLevel());
				QRCodeEncoder.setCenterTransparent(false);
				updateCodeImageView(false, false);
				path = "";
				tmpBmp = null;
				isembed_img = false;
				embed_img.setImageDrawable(null);
			}
		});
		// 调整二维码的纠错率
		rate1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each rate button updates the indicator and the encoder level, then re-encodes
				// the preview, since the level changes the symbol itself.
				rate_img.setBackgroundResource(rateStep1);
				QRCodeEncoder.setECLevel(ErrorCorrectionLevel.L);
				updateCodeImageView(false, false);
			}
		});
		rate2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rate_img.setBackgroundResource(rateStep2);
				QRCodeEncoder.setECLevel(ErrorCorrectionLevel.M);
				updateCodeImageView(false, false);
			}
		});
		rate3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rate_img.setBackgroundResource(rateStep3);
				QRCodeEncoder.setECLevel(ErrorCorrectionLevel.Q);
				updateCodeImageView(false, false);
			}
		});
		rate4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rate_img.setBackgroundResource(rateStep4);
				QRCodeEncoder.setECLevel(ErrorCorrectionLevel.H);
				updateCodeImageView(false, false);
			}
		});
		// 调整二维码大小
		size1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The size buttons only set the output edge for save and share; the preview keeps
				// its on-screen size, so it is not redrawn.
				size_img.setBackgroundResource(sizeStep1);
				selectedSize = 50;
			}
		});
		size2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				size_img.setBackgroundResource(sizeStep2);
				selectedSize = 300;
			}
		});
		size3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				size_img.setBackgroundResource(sizeStep3);
				selectedSize = 600;
			}
		});
		size4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				size_img.setBackgroundResource(sizeStep4);
				selectedSize = 800;
			}
		});

		im_loc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The switch shows or hides the inner-point marker; with it off, the handler makes
				// the inner colour follow the front one.
				if (isoff) {
					im_loc.setBackgroundResource(R.drawable.on);
					isoff = false;
					drag.setVisibility(View.VISIBLE);
					drag.setClickable(true);
				} else {
					im_loc.setBackgroundResource(R.drawable.off);
					isoff = true;
					drag.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Chooses the magic-box bitmap when a masker other than m1 is set, otherwise the plain code,
	 * puts a 100x100 copy of any photo behind it, scales the result to size x size and inserts it
	 * into the gallery. It returns the gallery URI as a string, or null on failure, and shows a
	 * toast either way.
	 */
	private String saveQrCode(int size) {
		Bitmap scalebmp = null;
		if (tmpBmp != null) {
			scalebmp = Bitmap.createScaledBitmap(tmpBmp, 100, 100, true);
		}
		Bitmap temp = null;
		if (magicbox.getCurMasker() != Limner.Masker.m1) {
			temp = magicbox.getCurMagicDrawableBmp();
			if (scalebmp != null) {
				temp = mergeBitmap(magicbox.getCurMagicDrawableBmp(), scalebmp);
			}
			updatesize(temp, size);
		} else {
			temp = codebitmap;
			if (scalebmp != null) {
				temp = mergeBitmap(codebitmap, scalebmp);
			}
			updatesize(temp, size);
		}
		String bmpPath = null;
		try {
			ContentResolver cr = getContentResolver();
			bmpPath = insertQRImage(cr, changesizebitmap, "我的二维码", "");
			Log.e(TAG, "-----------------bmpPath:" + bmpPath);
			// 刷新系统相册
			try {
				// Broadcasting a mounted event for external storage asks the media scanner to
				// rescan, so the new image appears in the gallery; a failure here does not undo
				// the insert.
				this.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
								+ Environment.getExternalStorageDirectory())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Validator.isEffective(bmpPath)) {
			Toast.makeText(this, "已保存到相册", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "保存失败,请检查SD卡容量", Toast.LENGTH_SHORT).show();
		}
		return bmpPath;
	}

	/**
	 * Creates a gallery row with the given title and description, then writes the bitmap into it
	 * as JPEG at quality 50. A null bitmap or any exception deletes the row again, so the method
	 * returns either the new row's URI string or null.
	 */
	public String insertQRImage(ContentResolver cr, Bitmap source,
			String title, String description) {

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DESCRIPTION, description);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATE_TAKEN, String.valueOf(Calendar
				.getInstance().getTimeInMillis()));
		Uri url = null;
		String stringUrl = null;
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		try {
			url = cr.insert(uri, values);
			Log.e(TAG, "url:" + url);
			if (source != null) {
				OutputStream imageOut = cr.openOutputStream(url);
				try {
					source.compress(Bitmap.CompressFormat.JPEG, 50, imageOut);
				} finally {
					imageOut.close();
				}
			} else {
				Log.e(TAG, "Failed to create thumbnail, removing original");
				cr.delete(url, null, null);
				url = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to insert image", e);
			if (url != null) {
				cr.delete(url, null, null);

				url = null;
			}
		}

		if (url != null) {
			stringUrl = url.toString();
		}
		return stringUrl;
	}

	private String parametressizeforstatics() {
		// 统计所需的（二维码大小）
		return selectedSize + "";
	}

	private String parametreserrorforstatics() {
		// 统计所需的（纠错率）
		ErrorCorrectionLevel ecLevel = QRCodeEncoder.getECLevel();

		if (ecLevel == ErrorCorrectionLevel.L) {
			// 7%
			return "7";
		} else if (ecLevel == ErrorCorrectionLevel.M) {
			// 15%
			return "15";
		} else if (ecLevel == ErrorCorrectionLevel.Q) {
			// 25%
			return "25";
		} else if (ecLevel == ErrorCorrectionLevel.H) {
			// 30%
			return "30";
		}

		// Reached only when the level matches none of the four, e.g. when it is null, and then
		// reports the lowest rate.
		return "7";
	}

	/**
	 * Gives "2" when inner and front colours differ, "1" when they match and are set, "0" when
	 * both are 0. Two Color.BLACK values are nonzero (opaque alpha), so the default black code
	 * reports "1".
	 */
	private String colorforstatics() {
		String colorstatics;
		if (pdpColor != frontColor) {
			colorstatics = "2";
		} else if (pdpColor != 0) {
			colorstatics = "1";
		} else {
			colorstatics = "0";
		}
		return colorstatics;

	}

	/**
	 * 更改二维码大小
	 * 
	 * @param bitmap
	 * @param size
	 */
	protected void updatesize(Bitmap bitmap, int size) {
		// The result is always square at the requested edge, e.g. 800 x 800 whatever the source
		// size, and it replaces changesizebitmap.
		changesizebitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super.onActivityResult is still called for every request after the cases below.
		switch (requestCode) {
		case EDIT:
			if (resultCode == BACK_OK) {
				contents = data.getStringExtra("content");
				isNotype = data.getBooleanExtra("isNotype", false);
				// An editor that returns no photo gives a null path, so tmpBmp is reloaded from it
				// and the thumbnail and H level are applied only when a bitmap loads.
				path = data.getStringExtra("nameFile");
				tmpBmp = ImagesManager.DirectLoadBitmap(path, ScaleType.ThumNail);
				if (tmpBmp != null) {
					embed_img.setImageBitmap(Bitmap.createScaledBitmap(tmpBmp,
							size / 4, size / 4, true));
					isembed_img = true;
					QRCodeEncoder.setECLevel(ErrorCorrectionLevel.H);
					QRCodeEncoder.setCenterTransparent(true);
				}
				refreshContent();
				updateCodeImageView(false, false);
				// The edited code is saved under its new contents, so the entry stored under the
				// old contents is dropped.
				if (Validator.isEffective(lastContents)) {
					dbhelper.deleteHist(lastContents
							+ "makecode");
				}

			}
			break;
		case PhotoIntent.LOAD_PHOTO:
			try {
				// The picked image's file path is read from the media DATA column before trimming
				// starts; the trim result then replaces path with the trimmed file.
				Uri originalUri = data.getData();
				if (originalUri != null) {
					String[] proj = { MediaStore.Images.Media.DATA };
					// 查询多媒体数据库
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					// 获得图片路径所在列的索引值
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					cursor.moveToFirst();
					// 最后根据索引值获取图片路径
					path = cursor.getString(column_index);

					Intent intent = new Intent();
					intent.setClass(context, PictureTrimActivity.class);
					intent.putExtra("image", originalUri);
					intent.putExtra("isaddphoto", true);
					startActivityForResult(intent, PhotoIntent.TRIM_PICTURE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case PhotoIntent.TRIM_PICTURE:
			// 美化二维码（从相册添加）裁剪
			if (resultCode == PictureTrimActivity.CUT) {
				path = data.getStringExtra("path");
				tmpBmp = ImagesManager.DirectLoadBitmap(path, ScaleType.ThumNail);
				if (tmpBmp != null) {
					embed_img.setImageBitmap(Bitmap.createScaledBitmap(tmpBmp,
							size / 4, size / 4, true));
					isembed_img = true;
					QRCodeEncoder.setECLevel(ErrorCorrectionLevel.H);
					QRCodeEncoder.setCenterTransparent(true);
					updateCodeImageView(false, false);
				}
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Re-encodes contents with the current encoder settings and shows either the plain bitmap or
	 * the magic-box drawable for curMasker. The flags also pass the new code to the magic and
	 * colour boxes so their previews follow it.
	 */
	void updateCodeImageView(boolean isMagicNeedUpdate, boolean isColorNeedUpdate) {
		try {
			if (!Validator.isEffective(contents)) {
				contents = defaultContents;
			}
			oldbitmap = codebitmap;
			codebitmap = QRCodeEncoder.encodeAsBitmap(contents);
			if (isMagicNeedUpdate) {
				magicbox.updateMagicBox(codebitmap);
			}
			if (isColorNeedUpdate) {
				colorbox.updateColorBox(codebitmap);
			}
			if (curMasker == Limner.Masker.m1) {
				img_code.setImageBitmap(codebitmap);
			} else {
				img_code.setImageDrawable(magicbox.getMagicDrawable(codebitmap,
						curMasker));
			}
			// The old bitmap is recycled only after the ImageView has been given the new one, so
			// the view never draws a recycled bitmap.
			if (oldbitmap != null) {
				oldbitmap.recycle();
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new bitmap the size of the first, with the second drawn centred underneath and the
	 * first drawn on top, so the photo shows only where the code is transparent. The -50 offsets
	 * centre a 100x100 second bitmap; on a 400x400 code it starts at (150, 150).
	 */
	private Bitmap mergeBitmap(Bitmap firstbitmap, Bitmap secondbitmap) {

		Bitmap bmap = Bitmap.createBitmap(firstbitmap.getWidth(), firstbitmap
				.getHeight(), firstbitmap.getConfig());
		Canvas canvas = new Canvas(bmap);
		canvas.drawBitmap(secondbitmap, firstbitmap.getWidth() / 2 - 50,
				firstbitmap.getHeight() / 2 - 50, null);
		canvas.drawBitmap(firstbitmap, new Matrix(), null);
		return bmap;
	}

	/**
	 * Rebuilds the detail rows from contents; the lists and rows are cleared first so repeated
	 * calls after edits do not duplicate them. Card and geo content are parsed into fields, other
	 * content is shown by contentType, with one label entry and one value entry added per row.
	 */
	private void refreshContent() {
		keyList.clear();
		valueList.clear();
		ccontent.removeAllViews();
		int i = 0;
		if (isCard) {
			// 名片加载头像照片
			if (tmpBmp != null) {
				embed_img.setImageBitmap(Bitmap.createScaledBitmap(tmpBmp,
						size / 4, size / 4, true));
				isembed_img = true;
				QRCodeEncoder.setECLevel(ErrorCorrectionLevel.H);
				QRCodeEncoder.setCenterTransparent(true);
			}
			content_layout.setVisibility(View.VISIBLE);
			mcontactinfo = (ContactInfo) ContentBaseInfo.Parser(contents);
			if (mcontactinfo.getName() != null) {
				keyList.add("姓名：");
				valueList.add(mcontactinfo.getName().getData());
			}
			if (mcontactinfo.getPhones() != null) {
				for (i = 0; i < mcontactinfo.getPhones().size(); i++) {
					keyList.add("电话：");
					valueList.add(mcontactinfo.getPhones().get(i).getData());
				}
			}
			if (mcontactinfo.getEmails() != null) {
				for (i = 0; i < mcontactinfo.getEmails().size(); i++) {
					keyList.add("邮箱：");
					valueList.add(mcontactinfo.getEmails().get(i).getData());
				}
			}
			if (mcontactinfo.getAddresses() != null) {
				for (i = 0; i < mcontactinfo.getAddresses().size(); i++) {
					keyList.add("地址：");
					valueList.add(mcontactinfo.getAddresses().get(i).getData());
				}
			}
			if (mcontactinfo.getOrgs() != null) {
				for (i = 0; i < mcontactinfo.getOrgs().size(); i++) {
					keyList.add("单位：");
					valueList.add(mcontactinfo.getOrgs().get(i).getData());
				}
			}
			if (mcontactinfo.getProfessions() != null) {
				for (i = 0; i < mcontactinfo.getProfessions().size(); i++) {
					keyList.add("职务：");
					valueList.add(mcontactinfo.getProfessions().get(i).getData());
				}
			}
			if (mcontactinfo.getFaxs() != null) {
				for (i = 0; i < mcontactinfo.getFaxs().size(); i++) {
					keyList.add("传真：");
					valueList.add(mcontactinfo.getFaxs().get(i).getData());
				}
			}
			if (mcontactinfo.getNote() != null) {
				keyList.add("备注：");
				valueList.add(mcontactinfo.getNote().getData());
			}
			showDetailView();
		}
		if (isGeo) {
			content_layout.setVisibility(View.VISIBLE);
			mgeoinfo = (GeoInfo) ContentBaseInfo.Parser(contents);
			if (mgeoinfo.getGeo().getData() != null) {
				keyList.add("经纬度：");
				valueList.add(mgeoinfo.getGeo().getData());
			}
			if (mgeoinfo.getAddr().getData() != null) {
				keyList.add("地址：");
				valueList.add(mgeoinfo.getAddr().getData());
			}
			if (mgeoinfo.getAddrLabel().getData() != null) {
				keyList.add("地标：");
				valueList.add(mgeoinfo.getAddrLabel().getData());
			}
			showDetailView();
		}
		if (!isCard && contents != null) {
			switch (contentType) {
			// 文本
			case 19:
				keyList.add("文本：");
				valueList.add(contents);
				showDetailView();
				break;
			// 网址
			case 5:
				keyList.add("网址：");
				valueList.add(contents);
				showDetailView();
				break;
			// 电话
			case 2:
				keyList.add("电话：");
				// A "TEL:" prefix is stripped for display, so "TEL:12345" shows as "12345".
				if (contents.startsWith("TEL:")) {
					valueList.add(contents
							.substring(4));
				} else {
					valueList.add(contents);
				}
				showDetailView();
				break;
			// 邮件
			case 3:
				emailmessage = (EmailMessageInfo) ContentBaseInfo
						.Parser(contents);
				if (emailmessage.getSendto() != null) {
					keyList.add("收件人：");
					valueList.add(emailmessage.getSendto());
				}
				if (!emailmessage.getSubject().equals("")) {
					keyList.add("主题：");
					valueList.add(emailmessage.getSubject());
				}
				if (!emailmessage.getContent().equals("")) {
					keyList.add("内容：");
					valueList.add(emailmessage.getContent());
				}
				showDetailView();
				break;
			// WIFI
			case 33:
				wifimessage = (WifiInfo) ContentBaseInfo.Parser(contents);
				if (wifimessage.getSsid() != null) {
					keyList.add("名称：");
					valueList.add(wifimessage.getSsid());
				}
				// isNotype hides the Wi-Fi password row.
				if (!isNotype) {
					if (!wifimessage.getPassword().equals("")) {
						keyList.add("密码：");
						valueList.add(wifimessage.getPassword());
					}
				}
				if (!wifimessage.getType().equals("")) {
					keyList.add("加密方式：");
					valueList.add(wifimessage.getType());
				}
				showDetailView();
				break;
			// 短信
			case 37:
				shortmessage = (ShortMessageInfo) ContentBaseInfo
						.Parser(contents);
				if (shortmessage.getSendto() != null) {
					keyList.add("收件人：");
					valueList.add(shortmessage.getSendto());
				}
				if (!shortmessage.getContent().equals("")) {
					keyList.add("内容：");
					valueList.add(shortmessage.getContent());
				}
				showDetailView();
				break;
			}
		}
	}

	/**
	 * Adds one CommonFieldViewBar per entry, each given both lists and its index; the two lists
	 * are filled in step, so index i pairs a label with its value.
	 */
	void showDetailView() {
		int size = keyList.size();
		for (int i = 0; i < size; i++) {
			field = new CommonFieldViewBar(this, null);
			field.setDataInfo(keyList, valueList, i);
			ccontent.addView(field);

		}
	}

	/**
	 * Shows one tab's panels and hides the others. The content tab is not reported the first time
	 * it runs, because isclickTab is still false; each other tab always sends a report whose value
	 * is its index plus 1.
	 */
	public void showTab(int index, Object obj) {
		switch (index) {
		case tab_n:
			if (isclickTab) {
				WccReportManager.getInstance(context).addReport(
						"QR_Make.TabClick",
						"1",
						HardWare.getInstance(context).getCurLongitude() + ","
								+ HardWare.getInstance(context).getCurLatitude());
			}
			isclickTab = true;
			content_layout.setVisibility(View.VISIBLE);
			// The edit button only makes sense for codes being created, so the content tab shows
			// it only when isMakecode is set.
			if (!isMakecode) {
				ledit.setVisibility(View.GONE);
			} else {
				ledit.setVisibility(View.VISIBLE);
			}

			clear_photo.setVisibility(View.GONE);
			add_photo.setVisibility(View.GONE);
			title_box2.setVisibility(View.GONE);
			magicbox.setVisibility(View.GONE);
			lrate.setVisibility(View.GONE);
			lsize.setVisibility(View.GONE);
			colorbox.setVisibility(View.GONE);
			tv_loc.setVisibility(View.GONE);
			im_loc.setVisibility(View.GONE);
			color_tip.setVisibility(View.GONE);
			type_tip.setVisibility(View.GONE);
			pad.setVisibility(View.GONE);
			drag.setVisibility(View.GONE);
			dragf.setVisibility(View.GONE);
			break;
		case tab_p:
			isclickTab = true;
			WccReportManager.getInstance(context).addReport(
					"QR_Make.TabClick",
					"2",
					HardWare.getInstance(context).getCurLongitude() + ","
							+ HardWare.getInstance(context).getCurLatitude());
			content_layout.setVisibility(View.GONE);
			ledit.setVisibility(View.GONE);
			clear_photo.setVisibility(View.GONE);
			add_photo.setVisibility(View.GONE);
			title_box2.setVisibility(View.GONE);
			magicbox.setVisibility(View.GONE);
			lrate.setVisibility(View.VISIBLE);
			lsize.setVisibility(View.VISIBLE);
			colorbox.setVisibility(View.GONE);
			tv_loc.setVisibility(View.GONE);
			im_loc.setVisibility(View.GONE);
			color_tip.setVisibility(View.GONE);
			type_tip.setVisibility(View.GONE);
			pad.setVisibility(View.GONE);
			drag.setVisibility(View.GONE);
			dragf.setVisibility(View.GONE);
			break;
		case tab_c:
			isclickTab = true;
			WccReportManager.getInstance(context).addReport(
					"QR_Make.TabClick",
					"3",
					HardWare.getInstance(context).getCurLongitude() + ","
							+ HardWare.getInstance(context).getCurLatitude());
			content_layout.setVisibility(View.GONE);
			ledit.setVisibility(View.GONE);
			clear_photo.setVisibility(View.GONE);
			add_photo.setVisibility(View.GONE);
			title_box2.setVisibility(View.GONE);
			magicbox.setVisibility(View.GONE);
			lrate.setVisibility(View.GONE);
			lsize.setVisibility(View.GONE);
			colorbox.setVisibility(View.VISIBLE);
			tv_loc.setVisibility(View.VISIBLE);
			im_loc.setVisibility(View.VISIBLE);
			color_tip.setVisibility(View.VISIBLE);
			type_tip.setVisibility(View.GONE);
			pad.setVisibility(View.VISIBLE);
			// The drag markers are not touched here because showPaint sets their visibility from
			// isoff.
			showPaint();
			break;
		case tab_s:
			isclickTab = true;
			WccReportManager.getInstance(context).addReport(
					"QR_Make.TabClick",
					"4",
					HardWare.getInstance(context).getCurLongitude() + ","
							+ HardWare.getInstance(context).getCurLatitude());
			content_layout.setVisibility(View.GONE);
			ledit.setVisibility(View.GONE);
			clear_photo.setVisibility(View.VISIBLE);
			add_photo.setVisibility(View.VISIBLE);
			title_box2.setVisibility(View.VISIBLE);
			lrate.setVisibility(View.GONE);
			lsize.setVisibility(View.GONE);
			colorbox.setVisibility(View.GONE);
			tv_loc.setVisibility(View.GONE);
			im_loc.setVisibility(View.GONE);
			color_tip.setVisibility(View.GONE);
			type_tip.setVisibility(View.VISIBLE);
			magicbox.setVisibility(View.VISIBLE);
			pad.setVisibility(View.GONE);
			drag.setVisibility(View.GONE);
			dragf.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Paints the colour palette: hue runs across the screen width and brightness down a quarter of
	 * the screen height, combined by multiplying. It then sets marker visibility from isoff and,
	 * for stored codes, moves the markers to the saved colours once.
	 */
	private void showPaint() {
		Paint mPaint = new Paint();
		int[] hue = new int[361];
		int count = 0;
		// The hue array is filled from 360 down to 0, so the left edge is hue 360 and the right
		// edge hue 0, the order getX's search depends on.
		for (int i = hue.length - 1; i >= 0; i--, count++) {
			hue[count] = Color.HSVToColor(new float[] { i, 1, 1 });
		}
		// For example, a 1280 px tall screen gives a 320 px palette.
		int mHeight = HardWare.getScreenHeight(context) / 4;
		Shader mHueShader = new LinearGradient(0, 0, HardWare
				.getScreenWidth(context), 0, hue, null, Shader.TileMode.CLAMP);
		Shader mValShader = new LinearGradient(0, 0, 0, mHeight, 0xFFFFFFFF,
				0xFF222222, Shader.TileMode.CLAMP);
		ComposeShader mShader = new ComposeShader(mValShader, mHueShader,
				PorterDuff.Mode.MULTIPLY);
		mPaint.setShader(mShader);
		bitmap = Bitmap.createBitmap(HardWare.getScreenWidth(context), mHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawRect(pad.getScrollX(), pad.getScrollY(), HardWare
				.getScreenWidth(context), mHeight, mPaint);
		pad.setImageBitmap(bitmap);
		if (isoff) {
			drag.setVisibility(View.GONE);
		} else {
			drag.setVisibility(View.VISIBLE);
			drag.setClickable(true);
		}
		dragf.setVisibility(View.VISIBLE);
		dragf.setClickable(true);
		if (!isMakecode) {
			if (needReposition) {
				needReposition = false;
				drawPointFromColor();
			}
		}
	}

	/**
	 * Converts a screen point into palette bitmap coordinates and returns that pixel. The point is
	 * clamped to the pad's on-screen bounds first, and the passed Point is changed in place. With
	 * the pad at (0, 400), the point (100, 300) is moved to y = 400 and reads pixel (100, 0).
	 */
	public int getColorByPoint(Point getColorPoint) {
		int[] posXY = new int[2];

		pad.getLocationOnScreen(posXY);

		if (getColorPoint.x < posXY[0])
			getColorPoint.x = posXY[0];

		if (getColorPoint.x >= posXY[0] + bitmap.getWidth())
			getColorPoint.x = posXY[0] + bitmap.getWidth() - 1;

		if (getColorPoint.y < posXY[1])
			getColorPoint.y = posXY[1];

		if (getColorPoint.y >= posXY[1] + bitmap.getHeight())
			getColorPoint.y = posXY[1] + bitmap.getHeight() - 1;

		return bitmap.getPixel((getColorPoint.x - posXY[0]),
				(getColorPoint.y - posXY[1]));
	}

	class CodeTabClickListener extends WccTabBar.TabClickListener {

		protected CodeTabClickListener(WccTabBar TabBar, String Tag) {
			TabBar.super(Tag);

		}

		@Override
		public void showContent(String Tag) {

			int index = DataConverter.parseInt(Tag);

			// Pressing the tab already shown does nothing; an unknown index returns before
			// which_tab_ispressed is updated.
			if (which_tab_ispressed != index) {

				switch (index) {
				case tab_n:
					showTab(tab_n, null);
					break;
				case tab_p:
					showTab(tab_p, null);
					break;
				case tab_c:
					showTab(tab_c, null);
					break;
				case tab_s:
					showTab(tab_s, null);
					break;
				default:
					return;
				}

				which_tab_ispressed = index;
			}

		}
	}

	class StyleListener implements CosmeticStyleListener {
		/**
		 * Last colour id handled; starting at -1 ensures the first pick always applies.
		 */
		public int curColor = -1;

		@Override
		public void ColorUpdate(int color, boolean isColorNeedUpdate) {
			if (curColor != color) {
				curColor = color;
				int[][] colorTemplateP = {
						{ 0, 0, 0 }, // 黑色
						{ 255, 0, 26 }, {4, 161, 255},
						{ 255, 155, 0 }, // 桔色
						{ 134, 192, 0 },
						{ 92, 174, 255 },
						{ 155, 0, 32 },
						{ 0, 173, 76 },
						{ 4, 161, 255 },
						{ 237, 0, 199 }, { 255, 0, 26 } };
				int[][] colorTemplateF = {
						{ 0, 0, 0 }, // 黑色
						{ 255, 0, 26 }, {4, 161, 255},
						{ 136, 76, 0 },
						{ 83, 119, 0 },
						{ 0, 65, 173 },
						{ 246, 99, 103 }, { 0, 0, 0 }, { 0, 0, 0 },
						{ 0, 0, 0 }, { 0, 0, 0 } };
				// The colour id minus 224 selects a row in both tables, which have 11 rows each,
				// so ids must lie in that range. Row 3, for example, gives an inner colour of
				// rgb(255, 155, 0) and a front colour of rgb(136, 76, 0).
				int index = curColor - 224;
				pdpColor = Color
						.rgb(colorTemplateP[index][0], colorTemplateP[index][1],
								colorTemplateP[index][2]);
				frontColor = Color.rgb(colorTemplateF[index][0],
						colorTemplateF[index][1], colorTemplateF[index][2]);
				QRCodeEncoder.setColor(pdpColor, frontColor);
				updateCodeImageView(false, false);
				// Moves the palette markers to the template colours, so the colour tab agrees with
				// the preset.
				drawPointFromColor();
			}
		}

		@Override
		public void MaskerUpdate(int masker, boolean isMagicNeedUpdate) {
			// curMasker is read by updateCodeImageView to choose the styled drawable, so it is set
			// before redrawing.
			if (curMasker != masker) {
				curMasker = masker;
				updateCodeImageView(false, false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		contents = null;
		lastContents = null;
		super.onDestroy();
	}

}
