/*
 * Shows the user's saved scan and code-making history as a filterable list in which one row at a
 * time can expand into an action panel. getContents reads rows from DataBaseHelper for the chosen
 * filter, sorts them and hands an array snapshot to HistoryAdapter. A tap stores that row's
 * position in the adapter's curPos, and getView then has HistoryHolder.setInfo build the panel for
 * that position only. A long press opens a pin/delete dialog whose ChoiceListener writes to the
 * database and reloads. Link fields in an expanded panel post check requests to the application
 * handler with this fragment's handler as callback, and replies are matched back to their field
 * bars through the shared fields map.
 */
package com.cydalia.android.enigmacode.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalia.WccApplication;
import com.cydalia.android.enigmacode.DownLoadManageActivity;
import com.cydalia.android.enigmacode.EnigmaMainActivity;
import com.cydalia.android.enigmacode.MakeCodeTypeActivity;
import com.cydalia.android.enigmacode.OpenMap;
import com.cydalia.android.enigmacode.R;
import com.cydalia.android.enigmacode.WccWebView;
import com.cydalia.datacenter.AppMarketFromatInfo;
import com.cydalia.datacenter.BarcodeInfo;
import com.cydalia.datacenter.BookMarkInfo;
import com.cydalia.datacenter.CommonFieldInfo;
import com.cydalia.datacenter.CommonFieldInfo.FieldType;
import com.cydalia.datacenter.ContactInfo;
import com.cydalia.datacenter.ContentBaseInfo;
import com.cydalia.datacenter.DataBaseHelper;
import com.cydalia.datacenter.DataProvider;
import com.cydalia.datacenter.EmailMessageInfo;
import com.cydalia.datacenter.GeoInfo;
import com.cydalia.datacenter.HistoryInfo;
import com.cydalia.datacenter.KnetInfo;
import com.cydalia.datacenter.ShortMessageInfo;
import com.cydalia.datacenter.SoftWareInfo;
import com.cydalia.datacenter.SoftWareItemInfo;
import com.cydalia.datacenter.TencentInfo;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.datacenter.WifiInfo;
import com.cydalia.util.CommonFieldViewBar;
import com.cydalia.util.CommonOperate;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.KnetFieldViewBar;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.TencentFieldViewBar;
import com.cydalia.util.Validator;
import com.cydalia.util.VeDate;
import com.cydalia.util.WccConstant;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccMapCache;
import com.cydalia.util.WccTitleBar;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle order matters: onAttach stores the context that onCreate, onCreateView and every
 * listener below depend on.
 */
public class HistoryFragment extends BaseFragment {
	private final String TAG = "HistoryFragment";
	/**
	 * Set in onAttach; every helper, dialog, toast and intent in this class reads it, so nothing
	 * here may run before attachment.
	 */
	private Context context;
	private WccTitleBar titleBar;
	private ListView listview;
	private DataBaseHelper dbhelper;
	private LinearLayout lL_norecord;
	/**
	 * The list behind the current screen, replaced on each getContents call. Its sorted order is
	 * the order of the adapter's array, which is why a long-click position can index it directly.
	 */
	private List<HistoryInfo> dataAll; /* 所有数据 */
	private HistoryAdapter adapter;

	/**
	 * Read once in onCreate and used only to size the three action buttons of each row's panel.
	 */
	private int screenWidth;
	/**
	 * The instance's hash code as text, used as a prefix of every request MapKey so requests from
	 * this fragment get keys of their own.
	 */
	private String key;
	private Handler handler;
	/**
	 * Maps a field's URL text to the field bar waiting for its check result. It is cleared
	 * whenever a QR-type row is expanded, so replies for earlier expansions find no entry and are
	 * dropped by the show methods.
	 */
	private Map<String, CommonFieldViewBar> fields = new HashMap<String, CommonFieldViewBar>();
	/**
	 * 
	 * 二维码结果
	 */
	private View lineView;

	protected LinearLayout lLPopup;
	protected LinearLayout Llayout_test;

	/**
	 * Index of the active filter into TypeNames, and the Type passed to getContents on reload; the
	 * clear-all choice resets it to 0 after it runs.
	 */
	private int CurTypePos = 0;

	/**
	 * Order must match the Type codes in getContents: 0 loads both kinds, 1 scans only, 2 made
	 * codes only, 3 deletes everything.
	 */
	private String[] TypeNames = new String[] { "扫描和制码历史", "只显示扫描历史",
			"只显示制码历史", "清空所有历史" };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Must run before onCreate, which reads the context for the screen width and the database
		// instance.
		context = activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		key = hashCode() + "";
		screenWidth = HardWare.getScreenWidth(context);
		dbhelper = DataBaseHelper.getInstance(context);

		// Handles only SearchFinished. arg1 selects the reply type and uses the same numbers, 1
		// and 2, that the two request methods put under DataType.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				// 二维码详情
				case MessageConstant.SearchFinished:
					// A 1 reply carries a TencentInfo and is shown only when its error type is
					// exactly "0"; a null object is ignored.
					if (1 == msg.arg1) {
						TencentInfo tencentInfo = (TencentInfo) msg.obj;
						if (tencentInfo != null
								&& "0".equals(tencentInfo.getErrorType())) {
							showTencentViews(tencentInfo);
						}
					} else if (2 == msg.arg1) {
						KnetInfo kInfo = (KnetInfo) msg.obj;
						// A 2 reply carries a KnetInfo and is shown only when its status passes
						// Validator.isEffective.
						if (kInfo != null && Validator.isEffective(kInfo.getStatus())) {
							showKnetViews(kInfo);
						}
					}
					break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The report is added before the container check, so it is sent even when no view is
		// created.
		WccReportManager.getInstance(context).addReport("QR_Switch.History", "Index",
				HardWare.getInstance(context).getCurLongitude() + "," + HardWare.getInstance(context).getCurLatitude());

		View root = null;
		// With no container, no view is inflated and no listeners or adapter are set up.
		if (container == null) {
			return null;
		}

		root = inflater.inflate(R.layout.historyfragment, container, false);
		findViews(root);
		setListeners();
		// The adapter must exist before getContents, which calls setData and notifyDataSetChanged
		// on it.
		adapter = new HistoryAdapter(LayoutInflater.from(context));
		listview.setAdapter(adapter);
		// Reloads with the stored filter, so a recreated view keeps the last chosen filter.
		getContents(CurTypePos);

		// Sent on every view creation, after the list has been filled.
		HardWare.sendMessage(EnigmaMainActivity.getHandler(), MessageConstant.ShowSurfaceView);
		return root;

	}

	private void findViews(View root) {
		titleBar = (WccTitleBar) root
				.findViewById(R.id.historyfragment_wcctitlebar);
		listview = (ListView) root.findViewById(R.id.hist_list);
		lL_norecord = (LinearLayout) root.findViewById(R.id.lL_norecord);
	}

	private void setListeners() {

		// Same title and lamps as filter 0, the state shown before any filter is chosen.
		titleBar.setNoSubTitle("扫码和制码历史");
		titleBar.setLeftLamp(R.drawable.light_blue);
		titleBar.setRightLamp(R.drawable.light_orange);
		titleBar.setLeftOperation(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Single-choice dialog preselected at the current filter. Picking an item applies
				// it at once without a confirm button.
				new AlertDialog.Builder(context).setTitle("筛选显示内容")
						.setSingleChoiceItems(TypeNames, CurTypePos,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// CurTypePos is updated before getContents, because the
										// empty-list message there is chosen from CurTypePos, not
										// from the argument. The report value is 1-based, so
										// choosing the third entry sends "3".
										CurTypePos = which;
										WccReportManager.getInstance(context).addReport("QR_Screen",
												(CurTypePos + 1) + "",
												HardWare.getInstance(context).getCurLongitude()
														+ ","
														+ HardWare.getInstance(context).getCurLatitude());
										getContents(which);
										dialog.dismiss();

									}
								}).create().show();

			}
		});

		titleBar.setRightOperation(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The right lamp only asks the main activity's handler to toggle its drawer.
				HardWare.sendMessage(EnigmaMainActivity.getHandler(),
						MessageConstant.ClickMainDrawer);
			}
		});

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				try {
					// The panel container is looked up inside the tapped row view. Any exception,
					// such as a null container, is swallowed and the tap does nothing.
					LinearLayout lL_differentViewoneItem = (LinearLayout) arg1
							.findViewById(R.id.different_view);
					// A visible panel is collapsed by hiding it only. curPos keeps this position,
					// so the panel stays built but hidden; on KITKAT and later the list is also
					// refreshed.
					if (lL_differentViewoneItem.isShown()) {
						lL_differentViewoneItem.setVisibility(View.GONE);
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
							adapter.notifyDataSetChanged();
						}
					} else {

					 // Setting curPos and then notifying makes getView rebuild this row's panel
					 // and clear and hide it in every other row, because their positions differ
					 // from curPos.
					 adapter.changeImageVisable(pos);
					 adapter.notifyDataSetChanged();
					 
					 // Shown only after the refresh, so the row's freshly built panel becomes
					 // visible, and then the list jumps to the row.
					 lL_differentViewoneItem.setVisibility(View.VISIBLE);
					 listview.setSelection(pos);
					}

				} catch (Exception e) {
				}
			}
		});

		listview.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				try {
					// pos indexes dataAll directly; this holds because the adapter's array was
					// made from the same sorted list.
					final HistoryInfo info = dataAll.get(pos);
					AlertDialog.Builder alertdlg = new AlertDialog.Builder(
							context);
					final CharSequence choices[] = { "置顶", "删除", "取消" };
					// The first entry is a toggle whose label follows the row's current pin state;
					// ChoiceListener reads the same state to decide which way to switch.
					if (info.isToped()) {
						choices[0] = "取消置顶";
					} else {
						choices[0] = "置顶";
					}
					alertdlg.setTitle("请选择操作");
					alertdlg.setItems(choices, new ChoiceListener(info));
					alertdlg.show();

				} catch (Exception e) {
				}
				// Returning true consumes the long press, so the item click listener does not also
				// fire and expand the row.
				return true;
			}
		});

	}

	private void getContents(int Type) {
		String message = "";
	

      // Type codes: 0 all rows (null filter), 1 "scan" rows, 2 "makecode" rows, 3 delete every
      // row. Each branch also sets the title and lamp colours for that filter.
      if (Type == 0) {
			// The old list object is emptied before the new one replaces it. In case 3 that
			// emptied list stays as dataAll, so the screen shows no rows after deletion.
			if (dataAll != null) {
				dataAll.clear();
			}
			dataAll = dbhelper.getHists(null);
			titleBar.setNoSubTitle("扫码和制码历史");
			titleBar.setLeftLamp(R.drawable.light_blue);
			titleBar.setRightLamp(R.drawable.light_orange);

		} else if (Type == 1) {
			if (dataAll != null) {
				dataAll.clear();
			}
			dataAll = dbhelper
					.getHists("scan");
			titleBar.setNoSubTitle("扫描历史记录");
			titleBar.setLeftLamp(R.drawable.light_blue);
			titleBar.setRightLamp(R.drawable.light_black);

		} else if (Type == 2) {
			if (dataAll != null) {
				dataAll.clear();
			}
			dataAll = dbhelper
					.getHists("makecode");
			titleBar.setNoSubTitle("制码历史记录");
			titleBar.setLeftLamp(R.drawable.light_black);
			titleBar.setRightLamp(R.drawable.light_orange);

		} else if (Type == 3) {
			if (dataAll != null) {
				dataAll.clear();
			}
			// Deletes all rows in storage and does not reload. The empty-list branch below then
			// reports completion and resets the filter to 0.
			dbhelper.deleteAllHists(null);
			titleBar.setNoSubTitle("扫码和制码历史");
			titleBar.setLeftLamp(R.drawable.light_blue);
			titleBar.setRightLamp(R.drawable.light_orange);
		
		}
	

		// Two passes. The first orders rows by HistoryInfo's natural ordering. The second, which
		// Collections.sort keeps stable, orders by the integer value of getToped, so rows with
		// equal values keep the first pass's order. Example: values "2","0","1" end as 0,1,2.
		Collections.sort(dataAll);
		Collections.sort(dataAll, new Comparator<HistoryInfo>() {
			@Override
			public int compare(HistoryInfo lhs, HistoryInfo rhs) {

				// Explicit -1/0/1 comparison of the two parsed values instead of subtracting them.
				return DataConverter.parseInt(lhs.getToped()) < DataConverter
						.parseInt(rhs.getToped()) ? -1
						: (DataConverter.parseInt(lhs.getToped()) > DataConverter
								.parseInt(rhs.getToped()) ? 1 : 0);
			}
		});

		// The adapter keeps an array copy of the list's elements; later changes to dataAll are not
		// seen until the next setData.
		adapter.setData(dataAll.toArray());
		adapter.notifyDataSetChanged();

		// Empty result: the list is hidden, the no-record layout is shown, and a toast explains
		// why.
		if (dataAll == null || dataAll.size() == 0) {
			listview.setVisibility(View.GONE);
			lL_norecord.setVisibility(View.VISIBLE);

			// The message follows CurTypePos, which the filter dialog set before calling here. The
			// clear-all case resets CurTypePos to 0 so the next reload and the dialog's checked
			// item return to "all".
			if (CurTypePos == 0) {

				message = "暂无扫码和制码历史记录！";
			} else if (CurTypePos == 1) {

				message = "暂无扫码历史记录！";
			} else if (CurTypePos == 2) {

				message = "暂无制码历史记录！";
			} else if (CurTypePos == 3) {
				message = "历史记录清空完成！";
				CurTypePos = 0;
			} else {

				message = "暂无历史记录！";
			}

			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		} else {
			listview.setVisibility(View.VISIBLE);
			lL_norecord.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/* 获取腾讯安全详情 */
	private void startGetTencentInfo(String url) {
		// Builds a request map (key, callback handler, type 1, URL) and posts it as RequireData to
		// the application handler. The answer comes back as SearchFinished with arg1 1 through
		// this fragment's handler.
		WccMapCache mapArgs = new WccMapCache();
		mapArgs.put("MapKey", key + "@tencent" + url);
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType",
				1);
		mapArgs.put("Url", url);
		HardWare.sendMessage(WccApplication.getHandler(),
				MessageConstant.RequireData, mapArgs);
	}

	/* 获取Knet网址安全详情 */
	private void startGetKnetInfo(String url) {
		WccMapCache mapArgs = new WccMapCache();
		// Same request shape as the Tencent request but with a "@knet" key part and type 2, so the
		// reply arrives with arg1 2.
		mapArgs.put("MapKey", key + "@knet" + url);
		mapArgs.put("Callback", handler);
		mapArgs.put("DataType",
				2);
		mapArgs.put("Url", url);
		HardWare.sendMessage(WccApplication.getHandler(),
				MessageConstant.RequireData, mapArgs);
	}

	private void showTencentViews(TencentInfo tencentInfo) {
		// Builds a fresh Tencent result bar for every reply.
		TencentFieldViewBar tencent = new TencentFieldViewBar(context, null, 1);
		tencent.setTencentInfo(tencentInfo);
		// The reply's URL must equal the data string that setInfo used as the fields key. If it
		// does not, or fields has since been cleared, the new bar is discarded.
		CommonFieldViewBar field = fields.get(tencentInfo.getUrl());
		if (field != null) {
			field.addVerifyViews(tencent, true);
		}
		// 隐藏二维码结果线
		if (lineView != null) {
			// Hides only the separator of the latest expanded panel; an earlier panel's line stays
			// as it was.
			lineView.setVisibility(View.GONE);
		}
	}

	private void showKnetViews(KnetInfo kInfo) {
		KnetFieldViewBar knetView = new KnetFieldViewBar(context, null, 1);
		knetView.setKnetInfo(kInfo);
		// Matched through getKnetUrl, which must equal the URL passed to startGetKnetInfo for the
		// bar to be attached.
		CommonFieldViewBar field = fields.get(kInfo.getKnetUrl());
		if (field != null) {
			field.addVerifyViews(knetView, true);
		}
		// 隐藏二维码结果线
		if (lineView != null) {
			lineView.setVisibility(View.GONE);
		}
	}

	class ChoiceListener implements DialogInterface.OnClickListener {
		/**
		 * The row captured when the long press happened. The dialog acts on this object even if
		 * the list is reloaded before a choice is made.
		 */
		private HistoryInfo historyInfo;

		ChoiceListener(HistoryInfo info) {
			historyInfo = info;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which follows the choices array order: 0 toggles the pin, 1 deletes, and 2
			// cancels.
			switch (which) {
			case 0:
				// Unpinning reports "0" and pinning reports "1" under the same event name; the pin
				// time is set only when pinning.
				if (historyInfo.isToped()) {
					WccReportManager.getInstance(context).addReport("QR_History.Top", "0",
							HardWare.getInstance(context).getCurLongitude()
							+ "," + HardWare.getInstance(context).getCurLatitude());
					historyInfo.setToped(false);

				} else
				{
					WccReportManager.getInstance(context).addReport("QR_History.Top", "1",
							HardWare.getInstance(context).getCurLongitude()
									+ "," + HardWare.getInstance(context).getCurLatitude());
					historyInfo.setToped(true);
					historyInfo.setTopedTime(VeDate.getCurTimeyyyyMMddHHmmss());
				}
				// The change flag is raised on both paths, before the row is written back.
				historyInfo.setChangeToped(true);

				// Writes the row and then reloads with the current filter, so the new pin state
				// re-sorts the list at once.
				dbhelper.putHist(historyInfo);
				getContents(CurTypePos);

				break;

			case 1:
				// Deletion reports "2" under the same event name used for pinning.
				WccReportManager.getInstance(context).addReport("QR_History.Top", "2",
						HardWare.getInstance(context).getCurLongitude() + "," + HardWare.getInstance(context).getCurLatitude());
				// The delete key is the content followed by the scan/make tag: content "abc" from
				// a scan gives "abcscan".
				dbhelper.deleteHist(historyInfo.getContent()
						+ historyInfo.getScanorMake());
				getContents(CurTypePos);
				break;
			case 2:

				break;
			}
		}
	}

	public class HistoryAdapter extends BaseAdapter {

		/**
		 * Snapshot set by getContents. Each element is a HistoryInfo, and getView casts it as one.
		 */
		Object[] data;
		/**
		 * Position of the single expanded row; -1 means none. Only one row at a time can have its
		 * panel built.
		 */
		int curPos = -1;

		public void setData(Object[] Data) {
			data = Data;
		}

		public Object[] getData() {
			return data;
		}

		LayoutInflater inflater;

		public HistoryAdapter(LayoutInflater Inflater) {
			inflater = Inflater;
		}

		@Override
		public int getCount() {
			// A null array, as before the first setData, counts as an empty list.
			return data == null ? 0 : data.length;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions and a null array give null instead of throwing.
			return data == null || position < 0 || position >= data.length ? null
					: data[position];
		}

		@Override
		public long getItemId(int arg0) {
			// Every item reports id 0, so list ids carry no meaning here.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup p) {
			// An out-of-range position returns null and no view is bound.
			if (data == null || position < 0 || position >= data.length) {
				return null;
			}
			HistoryHolder holder = null;
			// Recycling: a new row view gets its holder attached as a tag, and a recycled one
			// reuses the holder stored there.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.historyallkinds, null);
				holder = new HistoryHolder(convertView);
				if (convertView != null) {
					convertView.setTag(holder);
				}

			} else {
				holder = (HistoryHolder) convertView.getTag();
			}
			// 默认不显示
			if (holder != null) {
				// A recycled view may still hold another row's panel, so every row other than
				// curPos is emptied and hidden before binding.
				if (curPos != position) {
					holder.lL_differentView.removeAllViews();
					holder.lL_differentView.setVisibility(View.GONE);
				} else {
                 // On KITKAT and later, binding the expanded row nudges the list by one pixel,
                 // down for even positions and up for odd ones. Example: position 4 scrolls by +1
                 // and position 5 by -1.
                 if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT){
                	 if (position%2==0) {
    					listview.scrollBy(0, 1);
    				}else {
    					listview.scrollBy(0, -1);
    				}
                	
                 }
					
					
				}

			}

			if (holder != null) {

				// Always binds the header; setInfo builds the panel as well when position equals
				// curPos.
				holder.setInfo((HistoryInfo) data[position], position);
			}

			return convertView;
		}

		/* 改变Image显示隐藏 */
		public void changeImageVisable(int position) {
			// Only records the position. The caller must call notifyDataSetChanged for any row to
			// change.
			curPos = position;
		}

		/* holder */
		class HistoryHolder {
			/**
			 * Holds the row's own views plus an action panel inflated separately from
			 * texttype_view. That panel is added into the row's container only while the row is
			 * expanded and is rebuilt by setInfo each time.
			 */
			private LinearLayout rL_common_listview;
			private WccImageView imageview;
			private TextView nameview;
			private TextView time_title;
			private View colorview;
			private LinearLayout lL_differentView;
			private LinearLayout lL_differentTypeView;
			private RelativeLayout makecodeAction;
			private RelativeLayout shareAction;
			private RelativeLayout copyAction;
			private RelativeLayout differentAction;
			private WccImageView differentActionImage;
			private TextView differentText;
			private View roottexttype_view;
			private LinearLayout lL_twowei_resultfield;
			private TextView oriText;
			private WccImageView clicktoseeorhide;
			private LinearLayout layout_ori_contents;
			// 二维码结果
			private View linerimg;
			private View linerimg2;

			// 条码价格
			private LinearLayout lLPrice;
			// 快递信息
			private TextView express_remind;
			private RelativeLayout rLExpressRemind;

			HistoryHolder(View convertView) {
				if (convertView != null) {
					rL_common_listview = (LinearLayout) convertView
							.findViewById(R.id.common_listview);
					// Fixed background and minimum height for every row.
					rL_common_listview.setBackgroundResource(R.color.wccqr_bgcolor_2);
					rL_common_listview.setMinimumHeight(80);
					imageview = (WccImageView) convertView
							.findViewById(R.id.cell_image);
					nameview = (TextView) convertView
							.findViewById(R.id.cell_title);
					time_title = (TextView) convertView
							.findViewById(R.id.time_title);
					colorview = convertView.findViewById(R.id.colorview);
					lL_differentView = (LinearLayout) convertView
							.findViewById(R.id.different_view);
					linerimg = convertView.findViewById(R.id.lineimage);
					// The row layout's own separator is always hidden; the panel's separator,
					// linerimg2, is the one setInfo manages.
					linerimg.setVisibility(View.GONE);

					/* 二维码制码 */
					roottexttype_view = inflater.inflate(
							R.layout.texttype_view, null);

					// Inflated once per holder with no parent, so one panel instance is reused as
					// the holder moves between positions.
					lL_differentTypeView = (LinearLayout) roottexttype_view
							.findViewById(R.id.lL_texttype);
					makecodeAction = (RelativeLayout) roottexttype_view
							.findViewById(R.id.button1_code);
					shareAction = (RelativeLayout) roottexttype_view
							.findViewById(R.id.button2_share);
					copyAction = (RelativeLayout) roottexttype_view
							.findViewById(R.id.button3_copy);
					differentAction = (RelativeLayout) roottexttype_view
							.findViewById(R.id.btn_content_operate);

					linerimg2 = roottexttype_view
							.findViewById(R.id.lineimage);
					differentActionImage = (WccImageView) roottexttype_view
							.findViewById(R.id.rightforeground);
					differentText = (TextView) roottexttype_view
							.findViewById(R.id.different_text);
					lL_twowei_resultfield = (LinearLayout) roottexttype_view
							.findViewById(R.id.layout_result_contents);
					oriText = (TextView) roottexttype_view
							.findViewById(R.id.ori_content);
					clicktoseeorhide = (WccImageView) roottexttype_view
							.findViewById(R.id.clicktoseeorhide);
					layout_ori_contents = (LinearLayout) roottexttype_view
							.findViewById(R.id.layout_ori_contents);
					lLPrice = (LinearLayout) roottexttype_view
							.findViewById(R.id.lL_price);
					// 快递
					express_remind = (TextView) roottexttype_view
							.findViewById(R.id.express_remind);
					rLExpressRemind = (RelativeLayout) roottexttype_view
							.findViewById(R.id.rL_express_remind);

					// Integer widths from the screen width, multiplied before dividing. Example:
					// 720 px gives make-code 720*1/6 = 120 and share/copy 720*5/32 = 112, with the
					// remainder dropped.
					RelativeLayout.LayoutParams makecodeActionParams = (RelativeLayout.LayoutParams) makecodeAction
							.getLayoutParams();
					makecodeActionParams.width = screenWidth * 1 / 6;
					makecodeAction.setLayoutParams(makecodeActionParams);

					RelativeLayout.LayoutParams shareActionParams = (RelativeLayout.LayoutParams) shareAction
							.getLayoutParams();
					shareActionParams.width = screenWidth * 5 / 32;
					shareAction.setLayoutParams(shareActionParams);

					RelativeLayout.LayoutParams copyActionParams = (RelativeLayout.LayoutParams) copyAction
							.getLayoutParams();
					copyActionParams.width = screenWidth * 5 / 32;
					copyAction.setLayoutParams(copyActionParams);

				}
			}

			public void setInfo(final HistoryInfo info, int position) {
				if (info != null) {
					// Calls toString on the stored content; the same text is later parsed to
					// choose the icon and the panel type.
					final String oricontent = info.getContent().toString();

					// The header is bound on every call, expanded or not.
					nameview.setText(info.getDiscription());
					time_title.setText(info.getMinuteTime());
					time_title.setVisibility(View.VISIBLE);
					final String CodeFormat = info.getCodeFormat();
					// Stays false for any tag other than "scan", and is passed to the code-making
					// screen as "isScan".
					boolean isScan = false;

					// The "makecode" and "scan" tags pick different toggle icons, accent colours
					// and panel backgrounds. Any other tag leaves the colours from the view's
					// previous use.
					if ("makecode"
							.equals(info.getScanorMake())) {
						clicktoseeorhide
								.setImageResource(R.drawable.clicktoseeorhideofmade);
						colorview
								.setBackgroundResource(R.color.wccqr_textcolor_18);
						time_title
								.setTextColor(getResources()
										.getColor(R.color.wccqr_textcolor_18));
						lL_differentTypeView
								.setBackgroundResource(R.color.wccqr_bgcolor_9);
						isScan = false;

					} else if ("scan"
							.equals(info.getScanorMake())) {
						clicktoseeorhide
								.setImageResource(R.drawable.clicktoseeorhideofscan);
						colorview
								.setBackgroundResource(R.color.wccqr_textcolor_15);
						time_title
								.setTextColor(getResources()
										.getColor(R.color.wccqr_textcolor_15));
						lL_differentTypeView
								.setBackgroundResource(R.color.wccqr_bgcolor_8);
						isScan = true;
					}

					// The side colour bar shows only for pinned rows. Unpinned rows get it hidden
					// and reset to the row background.
					if (info.isToped()) {
						colorview.setVisibility(View.VISIBLE);
					} else {
						colorview.setVisibility(View.INVISIBLE);
						colorview.setBackgroundResource(R.color.wccqr_bgcolor_2);
					}

					// The icon is chosen by code format: EAN-8/EAN-13 and Code39/Code128 use fixed
					// icons, and every other format parses the content and uses the icon of its
					// content type.
					if ("EAN-8".equals(CodeFormat)
							|| "EAN-13".equals(CodeFormat)) {
						// 使用条码内容专用图标
						imageview.setImageResource(R.drawable.wcc_ean);

					} else if ("Code39".equals(CodeFormat)
							|| "Code128".equals(CodeFormat)) {
						// 使用条码内容专用图标
						imageview.setImageResource(R.drawable.wcc_express);

					} else {
						// 使用二维码内容图标，转化内容类型，获取对应图标
						ContentBaseInfo resultInfo = ContentBaseInfo
								.Parser(oricontent);
						imageview.setImageResource(resultInfo.getFormatRes());

					}

					/* 显示二维码结果和制码制码 */

					if (curPos == position) {
						// 获取二维码结果对应的可操作字段、二维码类型

						if ("EAN-8".equals(CodeFormat)
								|| "EAN-13".equals(CodeFormat)) {
							// EAN branch: only the copy button stays. The QR field area and
							// original text are hidden, and the price list and reminder line are
							// shown.
							lL_differentView.removeAllViews();
							lL_twowei_resultfield.removeAllViews();
							lLPrice.removeAllViews();
							makecodeAction.setVisibility(View.GONE);
							copyAction.setVisibility(View.VISIBLE);
							shareAction.setVisibility(View.GONE);
							lL_twowei_resultfield.setVisibility(View.GONE);
							linerimg2.setVisibility(View.GONE);
							layout_ori_contents.setVisibility(View.GONE);
							oriText.setVisibility(View.GONE);
							lLPrice.setVisibility(View.VISIBLE);
							express_remind.setText("商品详情,请跳转至我查查条码比价");
							rLExpressRemind.setVisibility(View.VISIBLE);
							// Copy becomes the left-edge button, vertically centred, with 5 px
							// right padding.
							copyAction.setBackgroundResource(R.drawable.bg_left);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) copyAction
									.getLayoutParams();
							params.addRule(RelativeLayout.CENTER_VERTICAL);
							copyAction.setLayoutParams(params);
							copyAction.setPadding(0, 0, 5, 0);
							differentActionImage
									.setImageResource(R.drawable.gotowochacha);
							differentText.setText("我查查比价");
							// If the package checked by isInstalledApp is present, the content and
							// format are handed to it. Otherwise a recommendation list with
							// exactly two items offers the first item for download, and any other
							// list opens the web view.
							differentAction
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											if (CommonOperate
													.isInstalledApp(
															"com.cydalia",
															context)) {
												CommonOperate.openCydaLia(
														context,
														info.getContent(),
														info.getCodeFormat());
											} else {
												final SoftWareInfo softWareInfo = DataProvider
														.getInstance(context)
														.showRecommendSoftWare();
												if (softWareInfo != null
														&& softWareInfo
																.getSizeOfItems() == 2) {
													final SoftWareItemInfo wccInfo = softWareInfo
															.getItems().get(0);
													// 下载我查查
													if (!"".equals(wccInfo
															.getName())
															&& !"".equals(wccInfo
																	.getWebSite())
															&& !"".equals(wccInfo
																	.getDescription())) {
														showDownloadDialog(
																wccInfo.getName(),
																wccInfo.getWebSite(),
																wccInfo.getDescription(),
																false, null);
													}
												} else {
													Intent intent = new Intent(
															context,
															WccWebView.class);
													intent.putExtra(
															"webview_url",
															"http://www.barcode-compare.example");
													startActivity(intent);
												}

											}

										}
									});
							// Prices come from the JSON stored with the row. Each entry adds one
							// inflated line with its name and price; a null price list adds none.
							BarcodeInfo barcodeInfo = new BarcodeInfo();
							BarcodeInfo.parser(info.getBarcodeJson(),
									barcodeInfo);
							// 添加比价
							if (barcodeInfo.getPriceList() != null) {

								int size = barcodeInfo.getPriceList().size();
								for (int i = 0; i < size; i++) {
									View priceView = inflater.inflate(
											R.layout.oneweiresult, null);
									TextView priceName = (TextView) priceView
											.findViewById(R.id.item_city);
									TextView price = (TextView) priceView
											.findViewById(R.id.item_price);
									priceName.setText(barcodeInfo
											.getPriceList().get(i).getName());
									price.setText(barcodeInfo.getPriceList()
											.get(i).getCurrencyPrice());
									lLPrice.addView(priceView);
								}
							}

						} else if ("Code39".equals(CodeFormat)
								|| "Code128".equals(CodeFormat)) {
							// 设置ExpressView显示

							lL_differentView.removeAllViews();
							// Code39/Code128 branch: same layout as the EAN branch but without
							// prices. The reminder line ends visible with its own text, and the
							// action button has the same install check.
							lL_twowei_resultfield.removeAllViews();
							copyAction.setVisibility(View.VISIBLE);
							makecodeAction.setVisibility(View.GONE);
							shareAction.setVisibility(View.GONE);
							lL_twowei_resultfield.setVisibility(View.GONE);
							linerimg2.setVisibility(View.GONE);
							layout_ori_contents.setVisibility(View.GONE);
							oriText.setVisibility(View.GONE);
							lLPrice.setVisibility(View.GONE);
							rLExpressRemind.setVisibility(View.GONE);
							express_remind
									.setText("快递详情,请跳转至我查查查询");
							rLExpressRemind.setVisibility(View.VISIBLE);
							copyAction.setBackgroundResource(R.drawable.bg_left);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) copyAction
									.getLayoutParams();
							params.addRule(RelativeLayout.CENTER_VERTICAL);
							copyAction.setLayoutParams(params);
							copyAction.setPadding(0, 0, 5, 0);
							differentActionImage
									.setImageResource(R.drawable.gotowochacha);
							differentText
									.setText("跳转我查查");
							differentAction
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											if (CommonOperate
													.isInstalledApp(
															"com.cydalia",
															context)) {
												CommonOperate.openCydaLia(
														context,
														info.getContent(),
														info.getCodeFormat());
											} else {
												final SoftWareInfo softWareInfo = DataProvider
														.getInstance(context)
														.showRecommendSoftWare();
												if (softWareInfo != null
														&& softWareInfo
																.getSizeOfItems() == 2) {
													final SoftWareItemInfo wccInfo = softWareInfo
															.getItems().get(0);
													// 下载我查查
													if (!"".equals(wccInfo
															.getName())
															&& !"".equals(wccInfo
																	.getWebSite())
															&& !"".equals(wccInfo
																	.getDescription())) {
														showDownloadDialog(
																wccInfo.getName(),
																wccInfo.getWebSite(),
																wccInfo.getDescription(),
																false, null);
													}
												} else {
													Intent intent = new Intent(
															context,
															WccWebView.class);
													intent.putExtra(
															"webview_url",
															"http://www.barcode-compare.example");
													startActivity(intent);
												}

											}

										}
									});

						} else {
							// QR branch: make-code and share buttons, the field list and the
							// original-content toggle are all shown, and the copy button takes the
							// middle background.
							rLExpressRemind.setVisibility(View.GONE);
							// 设置二维码结果区域可见
							lL_differentView.removeAllViews();
							lL_twowei_resultfield.removeAllViews();
							makecodeAction.setVisibility(View.VISIBLE);
							shareAction.setVisibility(View.VISIBLE);
							lL_twowei_resultfield.setVisibility(View.VISIBLE);
							linerimg2.setVisibility(View.VISIBLE);
							layout_ori_contents.setVisibility(View.VISIBLE);
							oriText.setVisibility(View.GONE);
							lLPrice.setVisibility(View.GONE);
							copyAction
									.setBackgroundResource(R.drawable.bg_middle);

							// Parsed once per bind; the listeners created below capture this
							// instance.
							final ContentBaseInfo resultInfo = ContentBaseInfo
									.Parser(oricontent);
							oriText.setText(resultInfo.getOriContent());
							// The toggle's selected state tracks whether the original text is
							// shown, and each tap flips both.
							layout_ori_contents
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {

											if (clicktoseeorhide.isSelected()) {
												clicktoseeorhide
														.setSelected(false);
												oriText.setVisibility(View.GONE);
											} else {
												clicktoseeorhide
														.setSelected(true);
												oriText.setText(resultInfo
														.getOriContent());
												oriText.setVisibility(View.VISIBLE);
											}

										}
									});
							// On KITKAT and later the toggle is disabled, its icon hidden and the
							// original text always shown.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								layout_ori_contents.setClickable(false);
								clicktoseeorhide.setVisibility(View.GONE);
								oriText.setVisibility(View.VISIBLE);
							}

							// A final copy of isScan so the anonymous listeners below can capture
							// it.
							final boolean scanned = isScan;
							// Each content format sets the icon, label and handler of the
							// type-specific action button and the make-code intent, including
							// which FieldType or format ordinal is sent. Formats not listed keep
							// whatever handlers the recycled panel already had.
							switch (resultInfo.getFormat()) {
							case PlainTxt:
								differentActionImage
										.setImageResource(R.drawable.copycontent);
								differentText.setText("复制文本 ");
								// Plain text hides the separate copy button because the
								// type-specific action already copies the text.
								copyAction.setVisibility(View.GONE);
								makecodeAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														context,
														MakeCodeTypeActivity.class);
												intent.putExtra(
														"content",
														resultInfo.getOriContent());
												intent.putExtra(
														"contentType",
														FieldType.TXT);
												// 是否是扫码页面的制码
												intent.putExtra(
														"isScan",
														scanned);
												startActivity(intent);

											}
										});

								differentAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												CommonOperate
														.copytoClipboard(
																resultInfo
																		.getOriContent(),
																context);

											}
										});
								break;

							case Contact:
								copyAction.setVisibility(View.VISIBLE);
								differentActionImage
										.setImageResource(R.drawable.savecontent);
								differentText.setText("保存   ");
								makecodeAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

												Intent intent = new Intent(
														context,
														MakeCodeTypeActivity.class);
												// Contacts pass the parsed object's toString and its
												// format ordinal rather than a FieldType, plus a
												// description and an "isCard" flag.
												intent.putExtra(
														"content",
														resultInfo.toString());
												intent.putExtra(
														"contentType",
														resultInfo.getFormat()
																.ordinal());
												intent.putExtra(
														"discri",
														resultInfo
																.getDiscription());
												intent.putExtra(
														"isCard",
														true);
												// 是否是扫码页面的制码
												intent.putExtra(
														"isScan",
														scanned);
												startActivity(intent);

											}
										});
								differentAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

												CommonOperate
														.addContact(
																((ContactInfo) resultInfo),
																context);

											}
										});
								break;

							case Tel:
								copyAction.setVisibility(View.VISIBLE);
								differentActionImage
										.setImageResource(R.drawable.telcontent);
								differentText.setText("呼叫   ");
								makecodeAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

												Intent intent = new Intent(
														context,
														MakeCodeTypeActivity.class);
												intent.putExtra(
														"content",
														resultInfo.getOriContent());
												intent.putExtra(
														"contentType",
														FieldType.TEL);
												intent.putExtra(
														"isScan",
														scanned);
												startActivity(intent);

											}
										});
								differentAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												// Dials the first parsed number. Any exception, such
												// as an empty number list or no dialler, shows a
												// toast instead.
												try {
													CommonOperate
															.dial(resultInfo
																	.getPhones()
																	.get(0)
																	.getData(),
																	context);
												} catch (Exception e) {
													Toast.makeText(context,"找不到可使用的电话系统，赶紧去设置一下吧",Toast.LENGTH_SHORT).show();
												}

											}
										});
								break;

							case ShortMessage:
								copyAction.setVisibility(View.VISIBLE);
								differentActionImage
										.setImageResource(R.drawable.smscontent);
								differentText.setText("发短信  ");
								makecodeAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

												final ShortMessageInfo shortmessage = (ShortMessageInfo) resultInfo;

												Intent intent = new Intent(
														context,
														MakeCodeTypeActivity.class);
												intent.putExtra(
														"content",
														shortmessage.toString());
												intent.putExtra(
														"contentType",
														FieldType.SMS);
												intent.putExtra(
														"isScan",
														scanned);
												startActivity(intent);
											}

										});
								differentAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												try {
													ShortMessageInfo info = (ShortMessageInfo) resultInfo;
													// Builds an smsto URI from the recipient. Extras and
													// a MIME type are added only when both body and
													// recipient pass isEffective.
													Intent intent = new Intent(
															Intent.ACTION_VIEW,
															Uri.parse("smsto:"
																	+ info.getSendto()));
													if (Validator
															.isEffective(info
																	.getContent())
															&& Validator
																	.isEffective(info
																			.getSendto())) {
														intent.putExtra(
																"address",
																info.getSendto());
														intent.putExtra(
																"sms_body",
																info.getContent());
														intent.setType("vnd.android-dir/mms-sms");
													}
													startActivity(intent);
												} catch (Exception e) {
													Toast.makeText(context,"找不到可使用的短信系统，赶紧去设置一下吧",Toast.LENGTH_SHORT).show();
												}

											}
										});
								break;

							case EmailMessage:
								copyAction.setVisibility(View.VISIBLE);
								differentActionImage
										.setImageResource(R.drawable.emailcontent);
								differentText.setText("发邮件  ");
								makecodeAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														context,
														MakeCodeTypeActivity.class);
												intent.putExtra(
														"content",
														resultInfo.getOriContent());
												intent.putExtra(
														"contentType",
														FieldType.EMAIL);
												intent.putExtra(
														"isScan",
														scanned);
												startActivity(intent);
											}
										});
								differentAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

												try {
													final EmailMessageInfo info = (EmailMessageInfo) resultInfo;
													// A mailto intent to the parsed recipient; subject
													// and body extras are added only when they pass
													// isEffective. Any exception shows a toast.
													Intent intent = new Intent(
															android.content.Intent.ACTION_SENDTO,
															Uri.parse("mailto:"
																	+ info.getSendto()));
													if (Validator
															.isEffective(info
																	.getSubject())) {
														intent.putExtra(
																Intent.EXTRA_SUBJECT,
																info.getSubject());
													}
													if (Validator
															.isEffective(info
																	.getContent())) {
														intent.putExtra(
																Intent.EXTRA_TEXT,
																info.getContent());
													}
													startActivity(intent);
												} catch (Exception e) {
													Toast.makeText(context,"找不到可使用的邮件系统，赶紧去设置一个吧",Toast.LENGTH_SHORT).show();
												}

											}
										});
								break;

							case BookMark:
								copyAction.setVisibility(View.VISIBLE);
								differentActionImage
										.setImageResource(R.drawable.openlinkcontent);
								differentText.setText("打开链接 ");
								// The cast happens while binding, so its URL is taken from this
								// row's parsed content when tapped.
								final BookMarkInfo infoBookMark = (BookMarkInfo) resultInfo;
								makecodeAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

												Intent intent = new Intent(
														context,
														MakeCodeTypeActivity.class);
												intent.putExtra(
														"content",
														resultInfo.getOriContent());
												intent.putExtra(
														"contentType",
														FieldType.URL);
												intent.putExtra(
														"isScan",
														scanned);
												startActivity(intent);
											}
										});
								differentAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												CommonOperate.url(
														infoBookMark.getURL(),
														context);

											}
										});
								break;

							case GEO:
								copyAction.setVisibility(View.VISIBLE);
								// GEO is the only format here that also forces the type-specific
								// button visible.
								differentAction.setVisibility(View.VISIBLE);
								differentActionImage
										.setImageResource(R.drawable.geocontent);
								differentText.setText("打开地图 ");
								// Make-code gets the GeoInfo's toString, its format ordinal,
								// description and an "isGeo" flag.
								final GeoInfo geo = (GeoInfo) resultInfo;
								makecodeAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

												Intent intent = new Intent(
														context,
														MakeCodeTypeActivity.class);
												intent.putExtra(
														"content",
														geo.toString());
												intent.putExtra(
														"contentType",
														geo.getFormat()
																.ordinal());
												intent.putExtra(
														"discri",
														geo.getDiscription());
												intent.putExtra(
														"isGeo",
														true);
												// 是否是扫码页面的制码
												intent.putExtra(
														"isScan",
														scanned);

												startActivity(intent);

											}
										});
								differentAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												try {
													// Uses the coordinate field from getGeo. The
													// "geolatlng" extra is set only when its data passes
													// isEffective, and any exception shows a toast.
													final CommonFieldInfo geo = resultInfo
															.getGeo();
													Intent intent = new Intent(
															context,
															OpenMap.class);
													if (Validator
															.isEffective(geo
																	.getData())) {
														intent.putExtra(
																"geolatlng",
																geo.getData());
													}
													startActivity(intent);
												} catch (Exception e) {
													Toast.makeText(context,"找不到可使用的地图系统，赶紧去设置一下吧",Toast.LENGTH_SHORT).show();
												}

											}
										});

								break;

							case AppMarket:
								copyAction.setVisibility(View.VISIBLE);
								// The market link comes from the cast AppMarketFromatInfo, while
								// make-code sends the original content as plain text.
								final AppMarketFromatInfo appMarketInfo = (AppMarketFromatInfo) resultInfo;
								differentActionImage
										.setImageResource(R.drawable.downcontent);
								differentText.setText("打开应用中心");
								makecodeAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

												Intent intent = new Intent(
														context,
														MakeCodeTypeActivity.class);
												intent.putExtra(
														"content",
														resultInfo.getOriContent());
												intent.putExtra(
														"contentType",
														FieldType.TXT);
												intent.putExtra(
														"isScan",
														scanned);
												startActivity(intent);
											}
										});
								differentAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

												CommonOperate.market(
														appMarketInfo
																.getMarketLink(),
														context);

											}
										});
								break;

							case Apk:
								copyAction.setVisibility(View.VISIBLE);
								differentActionImage
										.setImageResource(R.drawable.downcontent);
								differentText.setText("下载   ");
								makecodeAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														context,
														MakeCodeTypeActivity.class);
												intent.putExtra(
														"content",
														resultInfo.getOriContent());
												intent.putExtra(
														"contentType",
														FieldType.URL);
												intent.putExtra(
														"isScan",
														scanned);
												startActivity(intent);

											}
										});
								differentAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												// Opens the first parsed APK link; make-code sends
												// the original content as a URL.
												CommonOperate.url(
														resultInfo
																.getApkLinks()
																.get(0)
																.getData(),
														context);
											}
										});
								break;

							case Url:
								copyAction.setVisibility(View.VISIBLE);
								differentActionImage
										.setImageResource(R.drawable.openlinkcontent);
								differentText.setText("打开链接 ");
								makecodeAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

												Intent intent = new Intent(
														context,
														MakeCodeTypeActivity.class);
												intent.putExtra(
														"content",
														resultInfo.getOriContent());
												intent.putExtra(
														"contentType",
														FieldType.URL);
												intent.putExtra(
														"isScan",
														scanned);
												startActivity(intent);

											}
										});
								differentAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												// Opens the first parsed website.
												CommonOperate
														.url(resultInfo
																.getWebsites()
																.get(0)
																.getData(),
																context);
											}
										});
								break;

							case FileLink:
								copyAction.setVisibility(View.VISIBLE);
								differentActionImage
										.setImageResource(R.drawable.downcontent);
								differentText.setText("下载   ");
								makecodeAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														context,
														MakeCodeTypeActivity.class);
												intent.putExtra(
														"content",
														resultInfo.getOriContent());
												intent.putExtra(
														"contentType",
														FieldType.URL);
												intent.putExtra(
														"isScan",
														scanned);
												startActivity(intent);

											}
										});
								differentAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												// Opens the first parsed file link, the same way as
												// the APK action.
												CommonOperate
														.url(resultInfo
																.getFileLinks()
																.get(0)
																.getData(),
																context);
											}
										});
								break;

							case TrainTicket:
								copyAction.setVisibility(View.VISIBLE);
								differentActionImage
										.setImageResource(R.drawable.traincontent);
								differentText.setText("火车票防伪");
								makecodeAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														context,
														MakeCodeTypeActivity.class);
												intent.putExtra(
														"content",
														resultInfo.getOriContent());
												intent.putExtra(
														"contentType",
														FieldType.TXT);
												intent.putExtra(
														"isScan",
														scanned);
												startActivity(intent);
											}
										});
								differentAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												// Opens the web view at the fixed ticket-check
												// address, with "shouldClose" set.
												Intent intent = new Intent(
														context,
														WccWebView.class);
												intent.putExtra(
														"webview_url",
														WccConstant.CHECK_TRAIN_TICKETS);
												intent.putExtra(
														"shouldClose",
														true);
												startActivity(intent);
											}
										});
								break;

							case WiFi:
								// Wi-Fi hides the copy button because the type-specific action
								// copies the password.
								final WifiInfo wifiInfo = (WifiInfo) resultInfo;
								differentActionImage
										.setImageResource(R.drawable.copycontent);
								differentText.setText("复制密码 ");
								copyAction.setVisibility(View.GONE);
								makecodeAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

												// Scans all fields for name, password and type; if a
												// type appears more than once, the last one wins,
												// and a missing one stays as an empty string.
												List<CommonFieldInfo> items = resultInfo
														.getFields();
												String name = "";
												String pasword = "";
												String wifitype = "";
												// 34：名称，35：密码，36：加密类型
												for (int i = 0; i < items
														.size(); i++) {

													if (FieldType.WNAME == items
															.get(i)
															.getFieldType()) {
														name = items.get(i)
																.getData();
													} else if (FieldType.WPWD == items
															.get(i)
															.getFieldType()) {
														pasword = items.get(i)
																.getData();
													} else if (FieldType.WTYPE == items
															.get(i)
															.getFieldType()) {
														wifitype = items.get(i)
																.getData();
													}
												}
												Intent intent = new Intent(
														context,
														MakeCodeTypeActivity.class);
												intent.putExtra(
														"contenttext",
														name);
												intent.putExtra(
														"contentpsd",
														pasword);
												intent.putExtra(
														"wifitype",
														wifitype);
												intent.putExtra(
														"contentType",
														FieldType.WIFI);
												intent.putExtra(
														"content",
														wifiInfo.toString());
												intent.putExtra(
														"isScan",
														scanned);
												startActivity(intent);
											}
										});
								differentAction
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												CommonOperate
														.copytoClipboard(
																wifiInfo.getPassword(),
																context);

											}
										});
								break;

							default:
								break;
							}

							// 添加可显示项
							List<CommonFieldInfo> items = resultInfo
									.getFields();
							// Rebuilds the field list: every field gets a bar, clickable or not.
							// Clickable APK, FILE and URL fields with effective data also start
							// checks and register their bar in fields under that data.
							if (items != null) {
								int size = items.size();
								CommonFieldViewBar field = null;
								// Cleared here, so only the currently expanded row's links are
								// tracked.
								fields.clear();
								for (int i = 0; i < size; i++) {

									// Only clickable field types can start checks; other types get
									// a plain bar.
									boolean clickable = CommonOperate.isClickAble(items
											.get(i).getFieldType());
									if (clickable) {

										field = new CommonFieldViewBar(context,
												true);
										// 获取腾讯安全详情
										if (items.get(i).getFieldType() == FieldType.APK) {
											// APK and FILE links request only the Tencent check,
											// and only when the URL-security setting is on. When
											// it is off, their bars are not registered.
											if (Validator.isEffective(items
													.get(i).getData())
													&& WccConfigure
															.getUrlSecurity(context)) {
												startGetTencentInfo(items.get(i)
														.getData());
												fields.put(items.get(i)
														.getData(), field);
											}
										} else if (items.get(i).getFieldType() == FieldType.FILE) {
											if (Validator.isEffective(items
													.get(i).getData())
													&& WccConfigure
															.getUrlSecurity(context)) {
												startGetTencentInfo(items.get(i)
														.getData());
												fields.put(items.get(i)
														.getData(), field);
											}
										} else if (items.get(i).getFieldType() == FieldType.URL) {
											// URL fields always request the Knet check when their
											// data is effective. The Tencent check is added only
											// with the setting on, and the bar is registered in
											// both cases.
											if (Validator.isEffective(items
													.get(i).getData())) {
												if (WccConfigure
														.getUrlSecurity(context)) {
													startGetTencentInfo(items
															.get(i).getData());
												}
												startGetKnetInfo(items.get(i)
														.getData());
												fields.put(items.get(i)
														.getData(), field);
											}
										}
									} else {
										// 加载不可点击View
										field = new CommonFieldViewBar(context,
												false);

									}
									// A later field with the same data replaces the earlier bar in
									// fields, so only the last one receives results.
									field.setCommonFieldInfo(items.get(i));
									lL_twowei_resultfield.addView(field);
								}

								// The blank-content toast appears only when there are no fields
								// and the raw content is not effective.
								if ((items == null || items.size() == 0)
										&& !Validator.isEffective(oricontent)) {
									Toast.makeText(context,
											"该二维码内容空白",
											Toast.LENGTH_SHORT).show();

								}
							}

						}

						// Only this panel's separator will be hidden by later check replies.
						lineView = linerimg2;
						lL_differentTypeView.invalidate();
						// Adds the rebuilt panel; the row's container was emptied earlier in this
						// bind.
						lL_differentView.addView(lL_differentTypeView);
						// Share and copy use the stored raw content in every branch, not the
						// parsed fields.
						shareAction.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								CommonOperate.share(info.getContent(), context);
							}
						});
						copyAction.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								CommonOperate.copytoClipboard(info.getContent(), context);
							}
						});

					}

				}
			}

		}

	}

	/**
	 * 下载提示框
	 * 
	 * 
	 */
	public void showDownloadDialog(final String jobName, final String jobUrl,
			final String description, final boolean isInstalled,
			final ComponentName mycom) {

		// isInstalled switches the button to "open" and launches the given component. Both callers
		// in this class pass false and a null component, so they always take the download path.
		String btnTitle = "下载";
		if (isInstalled) {
			btnTitle = "打开";
		}

		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The dialog body is the fixed wcc_dialoge layout. jobName, jobUrl and description go only
		// into the download intent, not onto the view.
		View view = factory.inflate(R.layout.wcc_dialoge, null);

		new AlertDialog.Builder(context).setTitle("下载我查查")
				.setIcon(android.R.drawable.ic_dialog_info).setView(view)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The open path starts an intent built only from mycom.
						if (isInstalled) {
							Intent intent = new Intent();
							intent.setComponent(mycom);
							startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									DownLoadManageActivity.class);
							// The name extra is added only when it passes isEffective, while the
							// URL, download directory and "immediate" flag are always sent.
							if (Validator.isEffective(jobName)) {
								intent.putExtra(
										"jobname",
										jobName);
							}
							intent.putExtra(
									"joburl", jobUrl);
							intent.putExtra(
									"rootdir",
									FileManager.getExDownLoadPath());
							intent.putExtra(
									"immediate",
									true);

							// FLAG_ACTIVITY_MULTIPLE_TASK is set, replacing any other flags on the
							// intent.
							intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
							startActivity(intent);
						}
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public void onDestroy() {
		// Drops the list, adapter and data references on destroy.
		listview = null;
		adapter = null;
		dataAll = null;

		super.onDestroy();
	}

}
