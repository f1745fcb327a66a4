/*
 * Shows two tabs of downloadable software items fetched asynchronously. onCreate sets up the views
 * and the handler, then posts a request to the application handler that carries this instance's
 * key and its callback handler. Replies arrive on that handler: the software sheet fills both
 * tabs, other messages show or hide the progress dialog, and image updates refresh the rows.
 * Tapping an item opens a description dialog, and confirming it logs a report and starts
 * DownLoadManageActivity. beforeExit empties both adapters and clears the image notifier, both
 * when loading fails and in onDestroy.
 */
package com.cydalia.android.enigmacode;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalia.WccActivity;
import com.cydalia.WccApplication;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.datacenter.OnImageUpdateListener;
import com.cydalia.datacenter.SoftWareInfo;
import com.cydalia.datacenter.SoftWareItemInfo;
import com.cydalia.datacenter.SoftWareSheet;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.Constant;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;
import com.cydalia.util.WccMapCache;

import java.util.List;

public class CommonSoftwareActivity extends WccActivity{
	private static final String TAG = "CommonSoftwareActivity"; 
	
	/**
	 * Tab selectors that showContentView accepts; any other value leaves both layouts unchanged.
	 */
	private static final int SOFT_FIRST = 1;
	private static final int SOFT_SECOND =2;
	private Context context = this;
	
	//TextView
	private  TextView tv_first;
	private  TextView tv_second;
	
	private  ListView listview_first;
	private  ListView listview_second;
	
	private List<SoftWareItemInfo> list_first;
	private List<SoftWareItemInfo> list_second;
	
	private  LinearLayout lL_first;
	private  LinearLayout lL_second;
	private  LinearLayout lL_first_btn;
	private  LinearLayout lL_second_btn;
	
	private WccImageView imgClose;
	private Handler handler;
	//获得title
	private String str_title1="";
	private String str_title2="";
	/**
	 * Id of the last tapped item, read when the download button is confirmed.
	 */
	private String SoftId;
	
	// 软件信息
	private SoftWareSheet softWareSheet;
	private SoftWareInfo softWareInfo1;
	private SoftWareInfo softWareInfo2;
	
	private ImagesNotifyer imagesnotifyer;
	private listAdapter_soft adapter_first,adapter_second;
	
	private ProgressDialog pDialog;
	/**
	 * Identifies this instance's data request; it is built from hashCode in onCreate.
	 */
	private String key;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonsoftware);
		
		key = ""+hashCode();
		
		findViews();
		FileManager.mkDirs();
		setListeners();
		initialize();
		
		// softWareSheet starts out null on every new instance, so each create sends the request.
		if(softWareSheet == null){
			startGetSoftWareInfo();
		}
	}
	
	private void initialize() {
		imagesnotifyer = new ImagesNotifyer();
		
		// Cancelling the dialog closes the whole screen, not only the dialog.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("\u6b63\u5728\u83b7\u53d6\u5e38\u7528\u8f6f\u4ef6\u4fe1\u606f...");
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);

		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		
        // Created during onCreate on the main thread, so replies are handled there; any exception
        // inside handleMessage is swallowed.
        handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				try
				{
				super.handleMessage(msg);
				
				switch(msg.what){
				// setContentInfo reads both entries, so it needs a sheet of exactly two lists.
				// With no list or any other size, softWareInfo1 and softWareInfo2 are not set
				// here and the screen closes below.
				case 16711683:
		        	softWareSheet = (SoftWareSheet)msg.obj;		// 得到软件信息
		        	if(softWareSheet.getList()!=null && softWareSheet.getList().size()==2)
		        	{
		        		softWareInfo1 = softWareSheet.getList().get(0);
		        		softWareInfo2 = softWareSheet.getList().get(1);
		        	}
		        	
		        	if(softWareInfo1 != null && softWareInfo2 != null){
		        		setContentInfo();
		        		showContentView(SOFT_FIRST);
		        	}
		        	
		        	// An empty first list also closes the screen, even when the second list has
		        	// items.
		        	if(list_first == null || list_first.size()<=0){
		        		Toast.makeText(CommonSoftwareActivity.this, "\u7f51\u7edc\u5f02\u5e38,\u65e0\u6cd5\u83b7\u53d6\u5e38\u7528\u8f6f\u4ef6\u4fe1\u606f!", Toast.LENGTH_SHORT).show();
		        		beforeExit();
						finish();
		        	}
		        	break;
				case 16711686:
					if (pDialog != null)
						pDialog.show();
					break;
				case 16711687:
					if (pDialog != null)
						pDialog.dismiss();
					break;
				// The image notifier is told which key finished, then both lists redraw so rows
				// can pick up the new bitmap.
				case 16711689:
					imagesnotifyer.UpdateView((String) msg.obj);
					if (adapter_first != null)
						adapter_first.notifyDataSetChanged();
					if(adapter_second !=null)
						adapter_second.notifyDataSetChanged();
					break;
				}
				}
				catch(Exception e)
				{
				}
			}
        	
        };
	}
	
	/**
	 * The starting backgrounds mark the first tab as selected, matching the first tab that the
	 * sheet reply shows.
	 */
	private void findViews() {
		tv_first = (TextView) findViewById(R.id.tv_commonsoftware_hot);
		tv_second = (TextView) findViewById(R.id.tv_commonsoftware_download);
		
		listview_first = (ListView) findViewById(R.id.list_commonsoftware_hot);
		listview_second = (ListView) findViewById(R.id.list_commonsoftware_download);
		
		lL_first = (LinearLayout) findViewById(R.id.lL_commonsoftware_hot);
		lL_second = (LinearLayout) findViewById(R.id.lL_commonsoftware_download);
		
		lL_first_btn = (LinearLayout) findViewById(R.id.lL_btn_rmtj);
		lL_second_btn = (LinearLayout) findViewById(R.id.lL_btn_zjbb);

		lL_first_btn.setBackgroundResource(R.drawable.bg_left_sel);
		lL_second_btn.setBackgroundResource(R.drawable.bg_right_nor);
		imgClose = (WccImageView) findViewById(R.id.img_close);
	}
	
	/**
	 * Each tab button swaps the selected and unselected backgrounds and shows its own layout; the
	 * close image just finishes the activity.
	 */
	private void setListeners() {
		lL_first_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lL_first_btn.setBackgroundResource(R.drawable.bg_left_sel);
				lL_second_btn.setBackgroundResource(R.drawable.bg_right_nor);

				showContentView(SOFT_FIRST);
			}
		});	
		
		lL_second_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lL_first_btn.setBackgroundResource(R.drawable.bg_left_nor);
				lL_second_btn.setBackgroundResource(R.drawable.bg_right_sel);
				
				showContentView(SOFT_SECOND);
			}
		});	
		
		imgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}
	
	private void showContentView(int which) {
		switch (which) {
			case SOFT_FIRST:
				lL_second.setVisibility(View.GONE);
				lL_first.setVisibility(View.VISIBLE);
				break;
			case SOFT_SECOND:
				lL_first.setVisibility(View.GONE);
				lL_second.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Clears the image notifier before new rows are registered with it. Titles are applied only
	 * when Validator.isEffective accepts them, otherwise the layout text is kept. Each adapter
	 * gets the list as an array from toArray, while clicks index the list by position.
	 */
	private void setContentInfo(){
		if(imagesnotifyer!=null)
			imagesnotifyer.Clear();
		str_title1 = softWareInfo1.getTitle();
		str_title2 = softWareInfo2.getTitle();
		list_first = softWareInfo1.getItems();
		list_second = softWareInfo2.getItems();
		
		if(Validator.isEffective(str_title1)){
			tv_first.setText(str_title1);
		}
		if(Validator.isEffective(str_title2)){
			tv_second.setText(str_title2);
		}
		
		if(list_first != null){
			adapter_first= new listAdapter_soft();
			listview_first.setAdapter(adapter_first);
			// The data is assigned after setAdapter, so notifyDataSetChanged is needed for the
			// rows to appear.
			adapter_first.data = list_first.toArray();
			adapter_first.notifyDataSetChanged();
			listview_first.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					SoftWareItemInfo info = list_first.get(position);
					// Clicks in either list update SoftId for the download report.
					SoftId = info.getId();
					if(info != null){
						showDownloadDialog(info.getName(),info.getWebSite() , info.getDescription() );
					}
				}
			});
		}
		if(list_second != null){
			adapter_second = new listAdapter_soft();
			listview_second.setAdapter(adapter_second);
			adapter_second.data = list_second.toArray();
			adapter_second.notifyDataSetChanged();
			listview_second.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					SoftWareItemInfo info = list_second.get(position);
					SoftId = info.getId();
					if(info != null){
						showDownloadDialog(info.getName(),info.getWebSite() , info.getDescription() );
					}
				}
			});
		}
		
	}
	
	/**
	 * Builds a dialog around an inflated, scrollable description view. Cancel only dismisses it,
	 * and confirm reports the click before opening the download screen.
	 */
	public void showDownloadDialog(final String jobName,final String jobUrl,String description)
	{
		String btnTitle = "\u4e0b\u8f7d";
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View softDescription = factory.inflate(R.layout.download_dialog, null);
		final TextView lbl = (TextView) softDescription.findViewById(R.id.tv_description);
        lbl.setText(description);
        lbl.setMovementMethod(ScrollingMovementMethod.getInstance());
        
        new AlertDialog.Builder(this).setTitle("\u8f6f\u4ef6\u4ecb\u7ecd")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(softDescription)
                .setNegativeButton("\u53d6\u6d88",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which)
                                    {
                                          dialog.dismiss();
                                    }
                                })
                .setPositiveButton(btnTitle,
                                new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog,int which)
                                      {
                                    	  // The report carries SoftId and the current position as
                                    	  // "longitude,latitude".
                                    	  WccReportManager.getInstance(context).addReport("QR_Click.Download", SoftId,
  											""+HardWare.getInstance(context).getCurLongitude() + "," + 
  											HardWare.getInstance(context).getCurLatitude());
                                    	  Intent downloadManager = new Intent(CommonSoftwareActivity.this,DownLoadManageActivity.class);
                                    	  if(Validator.isEffective(jobName))
                                    	  {
                                    		  downloadManager.putExtra("jobname", jobName);
                                    		  // The file name is the job name plus ".apk", e.g.
                                    		  // "Foo" gives "Foo.apk"; both extras are skipped
                                    		  // when the name is not effective.
                                    		  downloadManager.putExtra("filename", jobName + ".apk");
                                    	  }
                                    	  
                                    	  downloadManager.putExtra("joburl", jobUrl);
                                    	  downloadManager.putExtra("rootdir",FileManager.getExDownLoadPath());
                                    	  downloadManager.putExtra("immediate",true);
                                    	  // Starts the download screen as a separate task.
                                    	  downloadManager.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    	  startActivity(downloadManager);
                                          dialog.dismiss();
                                      }
                                }).show();
	}
	
	/**
	 * Uses handler as the reply target, so it must run after initialize has created it.
	 */
	private void startGetSoftWareInfo() {
    	WccMapCache mapArgs = new WccMapCache();
    	mapArgs.put("MapKey",key);
    	mapArgs.put("Callback", handler);
    	mapArgs.put("DataType",Constant.DataType.SoftWare);
    	HardWare.sendMessage(WccApplication.getHandler(), 16711720, mapArgs);
    }
	
	/**
	 * Setting data to null makes getCount return 0, so both lists show no rows.
	 */
	private void beforeExit() {
		if(adapter_first!=null){
			adapter_first.data=null;
			adapter_first.notifyDataSetChanged();
		}
		
		if(adapter_second!=null){
			adapter_second.data=null;
			adapter_second.notifyDataSetChanged();
		}
		
		if(imagesnotifyer!=null)
			imagesnotifyer.Clear();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		beforeExit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/*************************************************************************************/
	
	/**
	 * 封装了每一项要显示信息的类
	 * 
	 */
	public final class viewHolder_soft {
		
		private TextView tv_price;
		private WccImageView imageView;
		private TextView tv_description;
		private TextView tv_name;
		
	}

	/**
	 * Once an image has loaded, posts the item's toString key to the handler, which refreshes both
	 * lists.
	 */
	class ImageListener implements OnImageUpdateListener{

		ImageAble info;
		
        ImageListener(ImageAble Image){
        	info=Image;
        }
		
		@Override
		public void OnImageUpdate() {
			if(info!=null)
				HardWare.sendMessage(handler, 16711689, info.toString());
		}
		
	}
	
	/**
	 * 封装了将所有的数据
	 *
	 */
	public class listAdapter_soft extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private  Object[] data;
		/**
		 * Shared across rows and reassigned on each getView call.
		 */
		viewHolder_soft viewHolder;
		// 构造函数
		public listAdapter_soft() {
			mInflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			// A null array counts as zero rows, which is how beforeExit empties a list.
			return data == null ? 0 : data.length;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View contentview, ViewGroup viewgroup) {
			View view = null;
			if (data != null){
				SoftWareItemInfo info =(SoftWareItemInfo)data[position];
				if (contentview == null) {
					contentview = mInflater.inflate(R.layout.commonsoftware_item, null);
					viewHolder = new viewHolder_soft();
					viewHolder.imageView=(WccImageView) contentview.findViewById(R.id.img_commonsoftware_item);
					viewHolder.tv_description = (TextView)contentview.findViewById(R.id.tv_commonsoftware_item_description);
					viewHolder.tv_price = (TextView)contentview.findViewById(R.id.tv_commonsoftware_item_price);
					viewHolder.tv_name = (TextView) contentview.findViewById(R.id.tv_commonsoftware_item_name);
					contentview.setTag(viewHolder);
				} else {
					viewHolder = (viewHolder_soft)contentview.getTag();
				}
				
				// When no bitmap is cached, the row's image view is registered under the item's
				// key and a load starts with a listener. If the load still returns null, the
				// default icon is shown.
				Bitmap bmp =info.getBitmap();
				if(bmp == null){
					imagesnotifyer.putTag(info.toString(), info, viewHolder.imageView);
					bmp = info.LoadBitmap(new ImageListener(info));
				}
				if(bmp == null){
					viewHolder.imageView.setImageResource(R.drawable.i_defaultapp);
				}else{
					viewHolder.imageView.setImageBitmap(bmp);
				}
				// A recycled row is cleared of the texts its last item had.
				if(Validator.isEffective(info.getTitle())){
					viewHolder.tv_description.setText(info.getTitle());
				}else{
					viewHolder.tv_description.setText("");
				}
				// A price of exactly "0.00" is shown as blank, like a missing price.
				if(Validator.isEffective(info.getDecimalPrice())&&!"0.00".equals(info.getDecimalPrice())){
					viewHolder.tv_price.setText(info.getDecimalPrice());
				}else{
					viewHolder.tv_price.setText("");
				}
				if(Validator.isEffective(info.getName())){
					viewHolder.tv_name.setText(info.getName());
				}else{
					viewHolder.tv_name.setText("");
				}
				view = contentview;
			}
			
			
			return view;
		}
	}
}
