package com.cydalia.android.enigmacode;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalia.WccActivity;
import com.cydalia.datacenter.CommonFieldInfo;
import com.cydalia.datacenter.OnFieldChangeListener;
import com.cydalia.util.CommonFieldEditBar;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;
import com.cydalia.util.WccImageView;

import java.io.File;
import java.io.FileFilter;

public class FileBrowser extends WccActivity{

	TextView tvCurPath;
	WccImageView btnDirUp;
	ListView Filelistview;
	CommonFieldEditBar etFileName;
	CommonFieldInfo cffileName;
	WccImageView btnFileOperate;
	FileListAdapter fileadapter;
		
	/**
	 * True in save mode, where the typed name need not exist yet; false in open mode, where the
	 * selected file must exist.
	 */
	boolean saveFile;
	String fileName;
	String CurSelectFilePath;
	/**
	 * Static, so it outlives this activity and seeds the next instance's start directory.
	 */
	static String CurPath;
	File[] CurFiles;
	/**
	 * Stays null unless an image type was requested; listFiles with a null filter returns every
	 * entry.
	 */
	FileFilter imgfilter;
	int RequestCode;
	Context context = this;

	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
		setContentView(R.layout.filebrowser);		
		findViewsById();
		setListeners();
		
		Intent intent=getIntent();
		String mimeType=intent.getType();
		fileName=intent.getStringExtra("FileName");
        String dirpath = intent.getStringExtra("DirPath");
		saveFile=intent.getBooleanExtra("opSave", false);
		
		if (mimeType != null && "image/*".equals(mimeType))
		{
			imgfilter=new FileManager.ImageFileFilter();
		}
		
		// Start directory precedence: the "DirPath" extra, then the CurPath left by an earlier
		// instance, then the external storage root.
		if ((dirpath == null) && (CurPath == null))
		{
			CurPath=Environment.getExternalStorageDirectory()+"";
		}else
			if (dirpath != null)
			{
				CurPath = dirpath;
			}

		
		File root = new File(CurPath);
		// listFiles returns null when CurPath is not a readable directory; the adapter's getCount
		// then reports 0.
		CurFiles = root.listFiles(imgfilter);
		// Storing getPath keeps File's normalized form, e.g. with a trailing separator dropped,
		// which keeps the string comparison in the up handler consistent.
		CurPath=root.getPath();
		tvCurPath.setText("路径:"+CurPath);
		fileadapter=new FileListAdapter(FileBrowser.this);
		fileadapter.data=CurFiles;
		Filelistview.setAdapter(fileadapter);
		
		if(fileName==null)
		{
			etFileName.setText("");
		}else
		{
			etFileName.setText(fileName);
		}
		
		etFileName.clearFocus();
		
		if(saveFile)
		{
			btnFileOperate.setImageResource(R.drawable.f_save);
		}else
		{
			btnFileOperate.setImageResource(R.drawable.f_open);
		}
 
		setListeners();
	}
	
	/**
	 * Renders the current File array with a folder, image or plain icon; data is assigned from
	 * outside and must be followed by notifyDataSetChanged.
	 */
	public class FileListAdapter extends BaseAdapter
	{
        private LayoutInflater mInflater;
        public Object[] data = null;
        public FileListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() 
        {
            // A null listing counts as an empty list rather than failing.
            return data == null? 0 : data.length;
        }

        /**
         * Items are not exposed through getItem or getItemId; click handling indexes CurFiles by
         * position instead.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	if(data == null || position < 0 || position >= data.length)
        		return null;
        	
        	File file = (File)data[position];
        	
        	if(file == null)
        		return null;
        	
            ViewHolder holder = null;
            // Inflates a row only when no recycled view is offered and caches its child views in a
            // ViewHolder tag, so scrolling reuses rows without repeated lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fileitem, null);
                holder = new ViewHolder();
                holder.FileName = (TextView) convertView.findViewById(R.id.FileName);
                holder.FileType = (WccImageView) convertView.findViewById(R.id.FileType);              
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.FileName.setText(file.getName());
            
            if(file.isDirectory())
            	holder.FileType.setImageResource(R.drawable.i_filefolder);
            else if (FileManager.isImage(file.getPath()))
            {
                holder.FileType.setImageResource(R.drawable.i_fileimg);
            }
            else
            {
                holder.FileType.setImageResource(R.drawable.i_file);
            }
            
            return convertView;
        }

        class ViewHolder {
        	TextView FileName;
        	WccImageView FileType;
        }
    }

	
    void findViewsById()
    {
    	tvCurPath=(TextView) findViewById(R.id.browser_path);
		btnDirUp=(WccImageView) findViewById(R.id.browser_up);
		Filelistview=(ListView) findViewById(R.id.browser_filelist);
		etFileName=(CommonFieldEditBar) findViewById(R.id.browser_FileName);
    	cffileName=new CommonFieldInfo();
		
		cffileName.setCustomType("文件名：");
		etFileName.setCommonFieldInfo(cffileName);
		etFileName.setAutoHideClear();
		
		btnFileOperate=(WccImageView) findViewById(R.id.browser_operate);
    }
    
	void setListeners()
	{		
		Filelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) 
			{
				// Tapping a file selects it and copies its name into the edit bar; tapping a
				// directory descends into it and clears the selection.
				if(CurFiles[position].isFile())    //选中文件
				{
					String path=CurFiles[position].getAbsolutePath();
					etFileName.setText(CurFiles[position].getName());
 					CurSelectFilePath=path;
				}
				else   //选中目录
				{
					File root = new File(CurFiles[position].getAbsolutePath());
					CurFiles =  root.listFiles(imgfilter);
					CurPath=root.getPath();
					tvCurPath.setText("路径:"+CurPath);
					fileadapter.data=CurFiles;
					fileadapter.notifyDataSetChanged();
					
					// In save mode the typed name survives navigation, so the user can pick a
					// target folder after typing the name.
					if(!saveFile)
					{
						etFileName.setText("");
					}
					
 					CurSelectFilePath="";
				}			
			}
		});
		
		btnFileOperate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				String filename=etFileName.getText().toString();
				// Checks run in order: a usable name, then in open mode an existing selected file,
				// then in save mode a name clash.
				if(Validator.isEffective(filename))
				{
					if(saveFile||FileManager.isFileExist(CurSelectFilePath))
					{
						// In save mode a clash is either the exact name or the name plus ".jpg",
						// e.g. typing "photo" while "photo.jpg" exists asks for confirmation; open
						// mode always passes this test.
						if(!saveFile||!(FileManager.isFileExist(CurPath+"/"+filename)
								||FileManager.isFileExist(CurPath+"/"+filename+".jpg")))
						{
							try 
							{
								Intent intent=new Intent();
								if(saveFile)
								{
									// Save returns the typed name under CurPath, while open
									// returns the selected path.
									intent.setData(Uri.fromFile(new File(CurPath+"/"+filename)));
								}else
								{
									intent.setData(Uri.fromFile(new File(CurSelectFilePath)));
								}
							
								FileBrowser.this.setResult(1, intent);
								FileBrowser.this.finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else
						{
							confirmOverwrite(filename);
						}
					}else
					{
						Toast.makeText(FileBrowser.this, "文件不存在", Toast.LENGTH_SHORT).show();
					}
				}else
				{
					if(!saveFile)
					{
						Toast.makeText(FileBrowser.this, "未选择文件", Toast.LENGTH_SHORT).show();
					}else
					{
						Toast.makeText(FileBrowser.this, "文件名错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		btnDirUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Going up stops at the external storage root by comparing path strings, and
				// parent is null only at the file-system root.
				File Exroot = new File(Environment.getExternalStorageDirectory()+"");
				String ExrootPath=Exroot.getPath();
				
				if(!CurPath.equals(ExrootPath))
				{
					File root = new File(CurPath);
					File parent = root.getParentFile();
					if(parent != null)
					{
						CurFiles =  parent.listFiles(imgfilter);
						CurPath=parent.getPath();
						tvCurPath.setText("路径:"+CurPath);
						fileadapter.data=CurFiles;
						fileadapter.notifyDataSetChanged();
					}
					
					if(!saveFile)
					{
						etFileName.setText("");
					}
					
					CurSelectFilePath="";
				}
			}
		});
		
		etFileName.setCallbackListener(new OnFieldChangeListener() {
			
			@Override
			public void addEmptyField(int Type) {
				
			}
			
			@Override
			public void removeField(int Type, String tag) {
				
			}
			
			@Override
			public void TextChange(String text) {
				
				// In save mode the filter stays null, so every entry is listed rather than only
				// images; in open mode the prefix filter's second argument is 1 when images were
				// requested and 0 otherwise.
				FileManager.FileNamePrefixFilter prefixFilter=null;
			
				if(!saveFile)
				{
					if(imgfilter==null)
					prefixFilter=new FileManager.FileNamePrefixFilter(text, 0);
					else
				    prefixFilter=new FileManager.FileNamePrefixFilter(text, 1);
				}
					
				File root = new File(CurPath);
				CurFiles =  root.listFiles(prefixFilter);
				fileadapter.data=CurFiles;
				fileadapter.notifyDataSetChanged();
				// Typing sets the selection to CurPath plus the text, so in open mode an existing
				// name typed exactly can be opened without tapping it.
				CurSelectFilePath=CurPath+"/"+text;
			}
		});
		
	}
	
   /**
    * Asks before replacing an existing file; confirming returns the typed name under CurPath,
    * without any ".jpg" suffix, just as the direct save path does, while the cancel listener does
    * nothing, so the browser stays open.
    */
   private void confirmOverwrite(final String filename)
   {	   
		DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				try 
				{
					Intent intent=new Intent();
					intent.setData(Uri.fromFile(new File(CurPath+"/"+filename)));
					
					FileBrowser.this.setResult(1, intent);
					FileBrowser.this.finish();
				}catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		};
		
		DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				
			}
		};
		HardWare.showDialog(context, null, "文件已存在，确定替换该文件?", "确定", "取消", positive, negative);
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
}
