/*
 * A vertical LinearLayout that inflates a header row (arrow, title, count) above a ListView.
 * Tapping the header folds or unfolds the list and swaps the arrow image. The constructor picks
 * one row adapter by list type. Callers pass an array with setData and then call
 * notifyDataSetChanged, which refreshes the rows and writes the row count into the header. Each
 * adapter casts the array elements to its own item type, so the array must hold objects matching
 * the list type.
 */
package com.cydalia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalia.android.enigmacode.R;
import com.cydalia.datacenter.AppFileInfo;
import com.cydalia.datacenter.CommonFieldInfo;
import com.cydalia.download.DownloadJobInfo;

public class ListFoldableBar extends LinearLayout
{
	RelativeLayout folder;
	WccImageView indicator;
	TextView titleText;
	TextView count;
	ListView list;
	/**
	 * True while the list is folded away; initView starts it as false (expanded).
	 */
	boolean isHidden;
	Context mcontext;
	CommonAdapter adapter;	
	/**
	 * Row count recorded by the last notifyDataSetChanged.
	 */
	int dataLen;
	/**
	 * MediaFile and DocFile share one adapter, so they render identically.
	 */
	public interface ListType
	{
		public static final int DownloadJob=1;
		public static final int GroupingFile=2;
		public static final int AppFile=3;
		public static final int MediaFile=4;
		public static final int DocFile=5;
	}
	/**
	 * initView must run before the adapter is made, because it sets mcontext and list. A Type
	 * outside 1 to 5 leaves adapter null, and setData or notifyDataSetChanged then throws a
	 * NullPointerException.
	 */
	public ListFoldableBar(Context context,int Type)
	{
		super(context, null);
		initView(context);

		if(Type==ListType.DownloadJob)
		{
			adapter=new DownloadJobAdapter(mcontext);
			list.setAdapter(adapter);
		}
		else if(Type==ListType.GroupingFile)
		{
			adapter=new GroupingFileAdapter(mcontext);
			list.setAdapter(adapter);			
		}
		else if(Type==ListType.AppFile)
		{
			adapter=new AppFileAdapter(mcontext);
			list.setAdapter(adapter);			
		}
		else if(Type==ListType.MediaFile||Type==ListType.DocFile)
		{
			adapter=new DownloadFileAdapter(mcontext);
			list.setAdapter(adapter);			
		}
	}
	/**
	 * The XML-inflation constructor always uses the download-job adapter.
	 */
	public ListFoldableBar(Context context,AttributeSet attrs)
    {  
        super(context, attrs); 
        initView(context);
        adapter=new DownloadJobAdapter(mcontext);
        list.setAdapter(adapter);
    }  
	
	private void initView(Context context)
	{
        mcontext=context;
        isHidden=false;
		LayoutInflater inflater=LayoutInflater.from(context);
		// Because the layout is attached to this view, the lookups below search the newly added
		// children.
		View view=inflater.inflate(R.layout.listfoldablebar,this,true);
		folder=(RelativeLayout)view.findViewById(R.id.listfoldable_titleLayout);
		indicator=(WccImageView)view.findViewById(R.id.img_arrow);
		titleText=(TextView)view.findViewById(R.id.listfoldable_title);
		count=(TextView)view.findViewById(R.id.listfoldabel_count);
		list=(ListView)view.findViewById(R.id.foldablelist);
		folder.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Toggles the flag first, then sets visibility and the arrow from its new value:
				// fold_pack when hidden, fold_expand when shown.
				isHidden=!isHidden;
				if(isHidden)
				{
					list.setVisibility(View.GONE);
					indicator.setImageResource(R.drawable.fold_pack);
				}
				else
				{
					list.setVisibility(View.VISIBLE);	
					indicator.setImageResource(R.drawable.fold_expand);						
				}
			}			
		});
	}
	public void setTitle(String title)
	{
		titleText.setText(title);
	}
	/**
	 * Hides the header row, which removes the tap target that toggles the list, and sets isHidden
	 * to false.
	 */
	public void setNoTitle()
	{
		folder.setVisibility(View.GONE);
		isHidden=false;
	}
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		list.setOnItemClickListener(listener);
	}
	/**
	 * Only stores the array reference, which is not copied; rows are redrawn after
	 * notifyDataSetChanged.
	 */
	public void setData(Object[] Data)
	{
		adapter.setData(Data);
	}
	/**
	 * The count label comes from getCount, so with no data set it shows "0".
	 */
	public void notifyDataSetChanged()
	{
		adapter.notifyDataSetChanged();
		dataLen=adapter.getCount();
		count.setText(""+dataLen);
	}
	/**
	 * Replaces the count text until the next notifyDataSetChanged writes the row count again.
	 */
	public void setNums(String text)
	{
		count.setText(text);
	}
	/**
	 * getItem always returns null and getItemId always returns 0. An item-click listener must
	 * therefore look the item up by position in the array it passed to setData.
	 */
	private abstract class CommonAdapter extends BaseAdapter
	{
        public LayoutInflater mInflater;
	    Object[] data=null;
	    public CommonAdapter(Context context)
	    {  
	        mInflater=LayoutInflater.from(context);  
	    }
	    public void setData(Object[] Data)
	    {
	    	data=Data;  	
	    }
	    @Override
	    public int getCount() 
	    {
	        return data==null ? 0 :data.length;
	    }

	    @Override
	    public Object getItem(int position)
	    {
	        return null;
	    }

	    @Override
	    public long getItemId(int position) 
	    {
	        return 0;
	    }
	}	
	private class GroupingFileAdapter extends CommonAdapter
	{
		/**
		 * A single holder field is reassigned on every getView and read only within that same
		 * call.
		 */
		GroupingFileViewHolder viewHolder;
		public GroupingFileAdapter(Context context)
	    {  
	        super(context);
	    }
		@Override  
		public View getView(int position,View convertView,ViewGroup parent) 
		{
			View view=null;
			// A position outside the array, or a null element, makes getView return null.
			if(data!=null&&position>=0&&position<data.length)
			{
				CommonFieldInfo item=(CommonFieldInfo)data[position];
				if(item!=null)
				{
					// New rows are inflated once and keep their holder in the view tag, and
					// recycled rows get the holder back from the tag. This is why every field is
					// set again below on each call.
					if(convertView==null)
					{
						convertView=mInflater.inflate(R.layout.commonfieldviewbar,null);
						convertView.setBackgroundResource(R.drawable.listitem_bg);						
						viewHolder=new GroupingFileViewHolder();
						viewHolder.img=(WccImageView)convertView.findViewById(R.id.img_field_type);
						viewHolder.title=(TextView)convertView.findViewById(R.id.field_value);
						convertView.setTag(viewHolder);
					}
					else
					{
						viewHolder=(GroupingFileViewHolder)convertView.getTag();
					}
					convertView.setPadding(0, 5, 0, 5);
					viewHolder.img.setImageResource(item.getImgRes());
					viewHolder.img.setVisibility(VISIBLE);
					viewHolder.title.setText(item.getData());
					viewHolder.title.setTextSize(16.0f);
					view=convertView;
				}
			}
			return view;
		}
	}
    class GroupingFileViewHolder
    {  
         public WccImageView img;
         public TextView title;
         public WccImageView arrow;
    }  
	private class DownloadJobAdapter extends CommonAdapter
	{
		ViewHolder viewHolder;
		public DownloadJobAdapter(Context context)
	    {  
	        super(context);
	    }
		@Override  
		public View getView(int position,View convertView,ViewGroup parent) 
		{
			View view=null;
			if(data!=null&&position>=0&&position<data.length)
			{
				DownloadJobInfo item=(DownloadJobInfo)data[position];
				if(item!=null)
				{
					if(convertView==null)
					{
						convertView=mInflater.inflate(R.layout.downloadjob_item,null);
						viewHolder=new ViewHolder();
						viewHolder.JobName=(TextView)convertView.findViewById(R.id.downloadjob_name);
						viewHolder.Status=(TextView)convertView.findViewById(R.id.downloadjob_status);
						viewHolder.Speed=(TextView)convertView.findViewById(R.id.downloadjob_speed);
						viewHolder.Percent=(TextView)convertView.findViewById(R.id.downloadjob_percent);
						viewHolder.Size=(TextView)convertView.findViewById(R.id.downloadjob_size);
						viewHolder.bar=(ProgressBar)convertView.findViewById(R.id.downloadjob_probar);
						convertView.setTag(viewHolder);
					}
					else
					{
						viewHolder=(ViewHolder)convertView.getTag();
					}
					viewHolder.JobName.setText(item.getJobName());
					// The bar uses raw sizes rather than a percentage. For example, a total of
					// 2,000,000 and a current size of 500,000 fill a quarter of the bar.
					viewHolder.bar.setMax((int)item.getTotalSize());
					viewHolder.bar.setProgress((int)item.getCurSize());
					viewHolder.Status.setText(item.getStatusCN());
					viewHolder.Percent.setText(item.getDownloadPercent());
					viewHolder.Size.setText(item.getDownloadProcess());
					viewHolder.Speed.setText(item.getSpeed());
					// The speed line is visible only while the job is not stopped.
					if(!item.isDownloadStopped())
					{
						viewHolder.Speed.setVisibility(View.VISIBLE);
					}
					else
					{
						viewHolder.Speed.setVisibility(View.GONE);
					}
					view=convertView;
				}
			}
			return view;
		}
		class ViewHolder
		{  
	         public TextView JobName;
	         public TextView Status;
	         public TextView Speed;
	         public TextView Percent;
	         public TextView Size;
	         public ProgressBar bar;
		}  		
	}
	private class DownloadFileAdapter extends CommonAdapter
	{
		ViewHolder viewHolder;
		public DownloadFileAdapter(Context context)
	    {  
	        super(context);
	    }
		@Override  
		public View getView(int position,View convertView,ViewGroup parent) 
		{
			View view=null;
			if(data!=null&&position>=0&&position<data.length)
			{
				DownloadJobInfo item=(DownloadJobInfo)data[position];
				if(item!=null)
				{
					if(convertView==null)
					{
						convertView=mInflater.inflate(R.layout.downloadfile_item,null);
						viewHolder=new ViewHolder();
						viewHolder.img=(WccImageView)convertView.findViewById(R.id.downloadfile_image);
						viewHolder.name=(TextView)convertView.findViewById(R.id.downloadfile_title);
						viewHolder.discrip=(TextView)convertView.findViewById(R.id.downloadfile_sub_title1);
						viewHolder.time=(TextView)convertView.findViewById(R.id.downloadfile_time);
						convertView.setTag(viewHolder);
					}
					else
					{
						viewHolder=(ViewHolder)convertView.getTag();
					}
					// Audio is checked before video; any other item gets the document icon.
					if(item.isAudio())
					{
						viewHolder.img.setImageResource(R.drawable.i_audio);						
					}
					else if(item.isVideo())
					{
						viewHolder.img.setImageResource(R.drawable.i_video);						
					}
					else
					{
						viewHolder.img.setImageResource(R.drawable.i_document);						
					}
					viewHolder.name.setText(item.getJobName());
					// The subtitle is the job's total size after DataConverter.RenameByteSize
					// formats it.
					viewHolder.discrip.setText(DataConverter.RenameByteSize(item.getTotalSize()));
					viewHolder.time.setText(item.getJobTime());
					view=convertView;
				}
			}
			return view;
		}
		class ViewHolder
		{  
	         public WccImageView img;
	         public TextView name;
	         public TextView discrip;
	         public TextView time;
		}  		
	}	
	private class AppFileAdapter extends CommonAdapter
	{
		ViewHolder viewHolder;
		public AppFileAdapter(Context context)
	    {  
	        super(context);
	    }
		@Override  
		public View getView(int position,View convertView,ViewGroup parent) 
		{
			View view=null;
			if(data!=null&&position>=0&&position<data.length)
			{
				AppFileInfo item=(AppFileInfo)data[position];
				if(item!=null)
				{
					if(convertView==null)
					{
						// Reuses the download-file row layout, so app rows share its views and
						// holder shape.
						convertView=mInflater.inflate(R.layout.downloadfile_item,null);
						viewHolder=new ViewHolder();
						viewHolder.img=(WccImageView)convertView.findViewById(R.id.downloadfile_image);
						viewHolder.name=(TextView)convertView.findViewById(R.id.downloadfile_title);
						viewHolder.discrip=(TextView)convertView.findViewById(R.id.downloadfile_sub_title1);
						viewHolder.time=(TextView)convertView.findViewById(R.id.downloadfile_time);
						convertView.setTag(viewHolder);
					}
					else
					{
						viewHolder=(ViewHolder)convertView.getTag();
					}
					// Uses the app's own icon when it has one, otherwise the generic app icon.
					if(item.iconDrawable!=null)
					{
						viewHolder.img.setImageDrawable(item.iconDrawable);						
					}
					else
					{
						viewHolder.img.setImageResource(R.drawable.i_app);
					}
					// Uses the app name if present, else the file name of the attached download
					// job.
					if(item.name!=null)
					{
						viewHolder.name.setText(item.name);						
					}
					else if(item.jobinfo!=null)
					{
						viewHolder.name.setText(item.jobinfo.getFileName());						
					}
					// Produces "version | size" when Validator.isEffective accepts VersionName,
					// otherwise just the size; for example "1.2 | " followed by the Size text.
					String discrip="";
					if(Validator.isEffective(item.VersionName))
					{
						discrip+=item.VersionName+" | ";
					}
					discrip+=item.Size;
					viewHolder.discrip.setText(discrip);
					viewHolder.time.setText(item.FileTime);	
					view=convertView;
				}
			}
			return view;
		}
		class ViewHolder
		{  
	         public WccImageView img;
	         public TextView name;
	         public TextView discrip;
	         public TextView time;
		}  		
	}		
}
