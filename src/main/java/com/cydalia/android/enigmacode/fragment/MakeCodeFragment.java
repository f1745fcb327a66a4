/*
 * Shows a grid of nine QR code types and opens the matching editor when one is tapped. Creating
 * the view logs a report with the current coordinates and asks the main activity to show its
 * surface view; the title bar's right button asks it to open the drawer. The order of the grid
 * images must match the switch on position in the click handler, and each tile is sized from the
 * screen and bottom bar dimensions.
 */
package com.cydalia.android.enigmacode.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalia.android.enigmacode.ContactCardActivity;
import com.cydalia.android.enigmacode.EnigmaMainActivity;
import com.cydalia.android.enigmacode.GeoMapActivity;
import com.cydalia.android.enigmacode.R;
import com.cydalia.android.enigmacode.TypeEditActivity;
import com.cydalia.datacenter.CommonFieldInfo;
import com.cydalia.datacenter.CommonFieldInfo.FieldType;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccTitleBar;

public class MakeCodeFragment extends BaseFragment{

	private final String TAG = "MakeCodeFragment";
	/**
	 * Set in onAttach. GridAdapter's constructor and the click handler use it, so they need the
	 * fragment to be attached first.
	 */
	private Context context;
	
	private WccTitleBar titleBar; //标题栏
	private GridView code_grid;  //生成条码
	
	public MakeCodeFragment(){
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Logs the visit with the position as "longitude,latitude"; this runs even when container
		// is null and no view is built.
		WccReportManager.getInstance(context).addReport("QR_Switch.Make", "Index", ""+HardWare.getInstance(context).getCurLongitude()+","+HardWare.getInstance(context).getCurLatitude());
		View view = null;
		// With no parent container, no view is inflated and null is returned.
		if(container == null){
		   return view;
		}
		
		view = inflater.inflate(R.layout.makecodefragment, container, false);
		findViews(view);
		setListeners();
		
		HardWare.sendMessage(EnigmaMainActivity.getHandler(), MessageConstant.ShowSurfaceView);
		return view;
	}
	
	
	private void findViews(View view){
		titleBar = (WccTitleBar) view.findViewById(R.id.makecodefragment_wcctitlebar);
		titleBar.setNoSubTitle("选取二维码类型");
		titleBar.setLeftLamp(R.drawable.light_orange);
		titleBar.setRightLamp(R.drawable.light_orange);
		titleBar.setRightOperation(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				HardWare.sendMessage(EnigmaMainActivity.getHandler(), MessageConstant.ClickMainDrawer);
			}
			
		});
		
		
		GridAdapter adapter = new GridAdapter();
		// Index order here must match the cases in setListeners: 0 is text, 1 web link, and so on
		// up to 8 for position.
		int[] pic = {
				R.drawable.text_grid,
				R.drawable.web_grid,
				R.drawable.contact_grid,
				R.drawable.card_grid,
				R.drawable.wifi_grid,
				R.drawable.phone_grid,
				R.drawable.msg_grid,
				R.drawable.email_grid,
				R.drawable.pos_grid };
		adapter.setData(pic);
		code_grid = (GridView) view.findViewById(R.id.code_grid);
		code_grid.setAdapter(adapter);
		code_grid.setSelector(R.color.transparent);   //去掉黄色选择框

	}
	
	private void setListeners(){
		code_grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, TypeEditActivity.class );
				CommonFieldInfo info = new CommonFieldInfo();
				// Positions 2, 3 and 8 replace the intent with another activity and pass no Field.
				// Contact (2) and card (3) share ContactCardActivity and differ only by isContact;
				// SMS also sets isMsg.
				switch(position){
				case 0:
					info.setType(FieldType.TXT);
					intent.putExtra("Field", info);
					break;
				case 1:
					info.setType(FieldType.URL);
					intent.putExtra("Field", info);
					break;
				case 2: //联系人
					intent = new Intent(context, ContactCardActivity.class);
					intent.putExtra("isContact", true);
					break;
				case 3: //名片
					intent = new Intent(context, ContactCardActivity.class);
					break;
				case 4:
					info.setType(FieldType.WIFI);
					intent.putExtra("Field", info);
					break;
				case 5:
					info.setType(FieldType.TEL);
					intent.putExtra("Field", info);
					break;
				case 6:
					info.setType(FieldType.SMS);
					intent.putExtra("isMsg", true);
					intent.putExtra("Field", info);
					break;
				case 7:
					info.setType(FieldType.EMAIL);
					intent.putExtra("Field", info);
					break;
				case 8:
					intent = new Intent(context, GeoMapActivity.class);
					break;
				default:
					break;
				}
				// The report uses a one-based position, e.g. the third tile logs "3".
				WccReportManager.getInstance(context).addReport("QR_Make.IndexClick", ""+(position+1), ""+HardWare.getInstance(context).getCurLongitude()+","+HardWare.getInstance(context).getCurLatitude());
				startActivity(intent);
			}
			
		});
		
	}
	
	/**
	 * Stored on each cell with setTag, so lookup and sizing run only when a cell is first
	 * inflated.
	 */
	public final class ViewHolder {
		public LinearLayout layout;
		public ImageView img;
	}

	public class GridAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		int[] data;

		public GridAdapter() {
			mInflater = LayoutInflater.from(context);
		}

		public void setData(int[] Data) {
			this.data = Data;
		}

		public int getCount() {
			// Before setData is called, the grid shows no cells.
			return (null == data ? 0 : data.length);
		}

		/**
		 * The click handler works from position alone, so these return placeholders.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.wccgridbar, null);
				viewHolder = new ViewHolder();
				viewHolder.layout = (LinearLayout) convertView
						.findViewById(R.id.item_frame);

				viewHolder.img = (ImageView) convertView
						.findViewById(R.id.item_pic);

				// Sizes three rows to fill the space above the bottom bar. With a bar of 69 and a
				// screen of 800×480: width 160, titleHeight 57+35=92, height (800−69−92)/3=213.
				int width = HardWare.getScreenWidth(context) / 3;
				double titleHeight = EnigmaMainActivity.getBottombarHeight()
						/ 69.0 * 57.0 + 35.0;
				int height = (HardWare.getScreenHeight(context)
						- EnigmaMainActivity.getBottombarHeight() - (int) titleHeight) / 3;
				viewHolder.layout.setLayoutParams(new AbsListView.LayoutParams(
						width, height));

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The image is set on every bind because a recycled cell may have shown another tile.
			viewHolder.img.setBackgroundResource(data[position]);
			return convertView;
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
}
