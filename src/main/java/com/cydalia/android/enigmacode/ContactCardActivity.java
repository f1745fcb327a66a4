/*
 * Edits a contact or business card held as a ContactInfo, then hands it to MakeCodeTypeActivity to
 * make a code, or returns it to the caller when editing. onCreate reads intent extras to choose
 * the start: parse given content (fromEdit), pick a device contact and copy its rows in getInfo,
 * or begin blank or prefilled. Each field group's add button and its field bars share one
 * GroupFieldListener, which calls addField and removeField so the layouts and mcontactinfo change
 * together. The head photo goes through the camera or gallery, then PictureTrimActivity, and
 * FilePath keeps the result to pass along with the content. With isMyImg, create first submits the
 * card through the application handler and goes on only when the reply's first entry is "0".
 */
package com.cydalia.android.enigmacode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalia.WccActivity;
import com.cydalia.WccApplication;
import com.cydalia.datacenter.CommonFieldInfo;
import com.cydalia.datacenter.ContactInfo;
import com.cydalia.datacenter.ContentBaseInfo;
import com.cydalia.datacenter.ImagesManager;
import com.cydalia.datacenter.OnFieldChangeListener;
import com.cydalia.datacenter.WccReportManager;
import com.cydalia.util.CommonFieldEditBar;
import com.cydalia.util.Constant.DataType;
import com.cydalia.util.Constant.PhotoIntent;
import com.cydalia.util.Constant.ScaleType;
import com.cydalia.util.DataConverter;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;
import com.cydalia.util.WccMapCache;

import java.io.File;
import java.util.List;

public class ContactCardActivity extends WccActivity {
	private String TAG = "ContactCardActivity";
	
	/**
	 * Request code for starting MakeCodeTypeActivity on the isMyImg path; its result is handled in
	 * onActivityResult.
	 */
	public static final int Photo_Edit = 290;
	/**
	 * Message code sent to handler after any trim result; the handler then opens
	 * FixPhotoBugActivity.
	 */
	public static final int Photo_Back = 106;
	/**
	 * Result code given to the caller when the maker comes back with MyQrimg_Back.
	 */
	public static final int Qrimg_Back = 107;
	
	private Context context = this;
	/**
	 * Assigned only in showItemsSelection, and only when external storage is mounted.
	 */
	private File PHOTO_DIR;
	/**
	 * Item order matters: index 0 starts the camera and index 1 the gallery in showItemsSelection.
	 */
	private CharSequence[] chooseitems = new CharSequence[]{"拍照","相册"};
	private Bitmap tmpBmp;
	/**
	 * Path of the chosen head image; outgoing intents get it as nameFile only when
	 * Validator.isEffective accepts it.
	 */
	private String FilePath = "";
	
	com.cydalia.util.WccImageView head;
	CommonFieldEditBar nameEdit;
	LinearLayout addPhone, addEmail, addAddress, addTitle, addFax, addCompany, addTip;
	LinearLayout layoutPhone, layoutEmail, layoutAddress, layoutCompany, layoutTitle, layoutFax, layoutTip;
	Button  createcode, back;
	TextView title;
	
	ContactInfo mcontactinfo;
	/**
	 * One listener per field group, created in setListeners; updateView hands them to addField, so
	 * setListeners must run before updateView.
	 */
	GroupFieldListener Lphones, Lemails, Laddrs, Ltitles, Lnotes, Lcompanys, Lfaxs;
	/**
	 * Running counters used as keys for new fields; each only grows, so a removed key is not
	 * reused, e.g. phones keyed 1, 2, 3, remove "2", and the next phone gets key 4.
	 */
	int tag_tel = 0, tag_company = 0, tag_duty = 0, tag_addr = 0, tag_fax = 0, tag_email = 0, 
	tag_web = 0, tag_im = 0, tag_note = 0;
	
	private Handler handler;
	/**
	 * Sent as MapKey with each submission; set from this instance's hash code in onCreate.
	 */
	private String cardkey;

    private final int REQUEST_CONTACT = 1;
    
    /**
     * Set from the intent; picks the title and the report label and is forwarded to the maker.
     */
    boolean isContact;
    boolean canTip;
    /**
     * When true, create returns the content to the caller instead of opening the maker.
     */
    private boolean fromEdit = false;
    /**
     * Marks the user's own card: create submits it first, and the maker is started for a result.
     */
    private boolean isMyImg = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cardkey = hashCode()+"";
		setContentView(R.layout.contactcard);
		
		// Views must be bound before listeners are attached, and listeners must exist before
		// updateView below uses them.
		findViews();
		
		setListeners();
		
		// Created on the main thread in onCreate, so it runs there; it receives both the trim
		// completion message and the submit reply.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case Photo_Back:
						try{
							Intent intent=new Intent(context,FixPhotoBugActivity.class);
							startActivity(intent);
						}catch(Exception e){}
						break;
					// result of the card info submission
					case 16711683:
						// The reply's obj is a String array; only an effective first entry equal
						// to "0" goes on to startmakecode, any other value is just logged.
						String[] result = (String[]) msg.obj;
						if (Validator.isEffective(result[0])){
							Log.e(TAG, "errno"+result[0]);
							if (result[0].equals("0")){
								startmakecode(mcontactinfo);
							}
						}
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		canTip = true;
		Intent intent = getIntent();
		isContact = intent.getBooleanExtra("isContact", false);
		isMyImg = intent.getBooleanExtra("isMyImg", false);
		fromEdit = intent.getBooleanExtra("fromEdit", false);
		FilePath = intent.getStringExtra("nameFile");
		// nameFile may be absent; the load is guarded, and a failed decode keeps the default photo
		// set in findViews.
		if (Validator.isEffective(FilePath)){
			tmpBmp = ImagesManager.DirectLoadBitmap(FilePath, ScaleType.ThumNail);
			if(tmpBmp != null){
				head.setImageBitmap(tmpBmp);
			}	
		}
		// Editing: the content string is parsed back into a ContactInfo, the button label changes,
		// and updateView builds one bar per stored entry.
		if (fromEdit){
			if (isContact){
				title.setText("联系人信息");
			}else {
				title.setText("名片");
			}
			mcontactinfo = (ContactInfo) ContentBaseInfo.Parser(intent.getStringExtra("content"));
			createcode.setText("更新");
			updateView();
		}else{
			// New cards start empty; for a contact the system picker opens and the fields are
			// filled later in onActivityResult.
			mcontactinfo = new ContactInfo();
			if(isContact){
		        Intent intent2 = new Intent();   
		        intent2.setAction("android.intent.action.PICK");   
		        intent2.setData(Contacts.CONTENT_URI);   
		        startActivityForResult(intent2, REQUEST_CONTACT);
			}else{
				title.setText("名片");
				// The user's own card can be prefilled from a vCardInfo extra.
				if (isMyImg){
					if (!intent.getStringExtra("vCardInfo").equals("")){
						mcontactinfo = (ContactInfo) ContentBaseInfo.Parser(intent.getStringExtra("vCardInfo"));
						updateView();
					}
				}
			}			
		}
	}
	void setListeners(){
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each listener is bound to one field type: 2 phone, 13 company, 14 title, 9 address, 3
		// email, 4 fax, 16 note, the same codes addField and removeField branch on.
		Lphones = new GroupFieldListener(2);
		addPhone.setOnClickListener(Lphones);
		Lcompanys = new GroupFieldListener(13);
		addCompany.setOnClickListener(Lcompanys);
		Ltitles = new GroupFieldListener(14);
		addTitle.setOnClickListener(Ltitles);
		Laddrs = new GroupFieldListener(9);
		addAddress.setOnClickListener(Laddrs);
		Lemails = new GroupFieldListener(3);
		addEmail.setOnClickListener(Lemails);
		Lfaxs = new GroupFieldListener(4);
		addFax.setOnClickListener(Lfaxs);
		Lnotes = new GroupFieldListener(16);
		addTip.setOnClickListener(Lnotes); 
		
		createcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches log the same report event and differ only in the label; the value
				// is current longitude and latitude joined by a comma.
				if (isContact) {
					WccReportManager.getInstance(ContactCardActivity.this)
							.addReport("QR_Make.Code", "contact",
									HardWare.getInstance(context).getCurLongitude() + "," + HardWare.getInstance(context).getCurLatitude());
				} else {
					WccReportManager.getInstance(ContactCardActivity.this)
							.addReport("QR_Make.Code", "card",
									HardWare.getInstance(context).getCurLongitude() + "," + HardWare.getInstance(context).getCurLatitude());
				}
				// The name bar is read only here; the other groups are held as the CommonFieldInfo
				// objects that addField gave to their bars.
				mcontactinfo.setName(nameEdit.getText());
				// Own card: submit first; startmakecode runs later from the handler reply.
				if (isMyImg){
					submitMyCardInfo(mcontactinfo);
				}else {
					startmakecode(mcontactinfo);
				}
			}

		});
		
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showItemsSelection();
			}
		});
	}
	
	/**
	 * Validate returns an empty value when the card passes, otherwise a label for the bad field,
	 * which is shown in the toast.
	 */
	protected void startmakecode(ContactInfo contactInfo) {
		String alertType = mcontactinfo.Validate();
		if (!Validator.isEffective(alertType)){
			// On success there are three outcomes: edit returns result code 1 with the content and
			// closes; own card starts the maker for a result and stays open; otherwise the maker
			// is started and this activity closes.
			if (fromEdit){
				Intent data = new Intent();
				data.putExtra("content", mcontactinfo.toString());
				if (Validator.isEffective(FilePath)){
					data.putExtra("nameFile", FilePath);
				}
				setResult(1, data);
				finish();
			}else if (isMyImg){
				Intent intent = new Intent(this, MakeCodeTypeActivity.class);
				intent.putExtra("content", mcontactinfo.toString());
				// The format travels as its enum ordinal.
				intent.putExtra("contentType",mcontactinfo.getFormat().ordinal());
				intent.putExtra("addpoints", "addpoints");
				intent.putExtra("isMyImg", true);
				intent.putExtra("isMakecode", true);
				intent.putExtra("isCard", true);
				intent.putExtra("isContact", isContact);
				if (Validator.isEffective(FilePath)){
					intent.putExtra("nameFile", FilePath);
				}
				startActivityForResult(intent, Photo_Edit);
			}else{
				Intent intent = new Intent(this, MakeCodeTypeActivity.class);
				intent.putExtra("content", mcontactinfo.toString());
				intent.putExtra("contentType",mcontactinfo.getFormat().ordinal());
				intent.putExtra("addpoints", "addpoints");
				intent.putExtra("isMyImg", false);
				intent.putExtra("isMakecode", true);
				intent.putExtra("isCard", true);
				intent.putExtra("isContact", isContact);
				if (Validator.isEffective(FilePath)){
					intent.putExtra("nameFile", FilePath);
				}
				startActivity(intent);
				finish();
			}
		}else {
			Toast.makeText(getApplicationContext(), alertType + "输入不正确", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts the card to the application-wide handler, with this activity's key and its handler as
	 * Callback; the handler here expects a reply whose obj is a String array.
	 */
	protected void submitMyCardInfo(ContactInfo contactinfo) {
		WccMapCache mapArgs = new WccMapCache();
    	mapArgs.put("MapKey", cardkey);
    	mapArgs.put("Callback", handler);
    	mapArgs.put("ContactInfo", contactinfo);
    	mapArgs.put("DataType", DataType.ContactInfoChange);
    	HardWare.sendMessage(WccApplication.getHandler(), 16711720, mapArgs);
	}


	/**
	 * Builds a bar for Type whose key and view tag are both Index; removeField finds the bar again
	 * by this tag.
	 */
	private CommonFieldEditBar getFieldView(int Type, int Index, OnFieldChangeListener listener){
		CommonFieldEditBar field = new CommonFieldEditBar(this, false);
		field.setCallbackListener(listener);
		field.setTypeAndIndex(Type, "" + Index);
		field.setTag(""+Index);
		return field;
	}
	
	/**
	 * Adds one field bar to the layout of Type's group, with up to three bars per group and one
	 * note; phones of type 1 and 2 share one layout. The add button is made unclickable when this
	 * call fills the last slot, e.g. with two phone bars present tag is 2, so the third bar is
	 * added and the button disabled. A null info means a new empty entry, which is created and
	 * added to mcontactinfo; a given info is already in the card and only gets a fresh key.
	 */
	private CommonFieldEditBar addField(int Type, OnFieldChangeListener listener, CommonFieldInfo info){
		CommonFieldEditBar field = null;
		int tag;
		// Lets a field be added before the card object exists.
		if (mcontactinfo == null){
			mcontactinfo = new ContactInfo();
		}
		
		if (Type == 2 || Type == 1){
			tag_tel ++;
			// The slot is the current child count, not the counter, because removals lower the
			// count but not the counter.
			tag = layoutPhone.getChildCount();
			if (tag > 2){
				return field;
			}
			if (tag == 2){
				addPhone.setClickable(false);				
			}
			field = getFieldView(Type, tag_tel, listener);
			if (info == null){
				info = new CommonFieldInfo();
				info.setKey("" + tag_tel);
				info.setType(Type);
				mcontactinfo.addPhone(info);
			}else{
				info.setKey("" + tag_tel);
			}
			field.setCommonFieldInfo(info);
			layoutPhone.addView(field);
		}else if (Type == 3){
			tag_email ++;
			tag = layoutEmail.getChildCount();
			if (tag > 2){
				return field;
			}
			if (tag == 2){
				addEmail.setClickable(false);
			}
			field = getFieldView(Type, tag_email, listener);
			if (info == null){
				info = new CommonFieldInfo();
				info.setKey("" + tag_email);
				info.setType(Type);
				mcontactinfo.addEmail(info);
			}else{
				info.setKey("" + tag_email);
			}
			field.setCommonFieldInfo(info);
			layoutEmail.addView(field);
		}else if (Type == 9){
			tag_addr ++;
			tag = layoutAddress.getChildCount();
			if (tag > 2){
				return field;
			}
			if (tag == 2){
				addAddress.setClickable(false);
			}
			field = getFieldView(Type, tag_addr, listener);
			if (info == null){
				info = new CommonFieldInfo();
				info.setKey("" + tag_addr);
				info.setType(Type);
				mcontactinfo.addAddress(info);
			}else{
				info.setKey("" + tag_addr);
			}
			field.setCommonFieldInfo(info);
			layoutAddress.addView(field);
		}else if (Type == 14){
			tag_duty ++;
			tag = layoutTitle.getChildCount();
			if (tag > 2){
				return field;
			}
			if (tag == 2){
				addTitle.setClickable(false);
			}
			field = getFieldView(Type, tag_duty, listener);
			if(info == null){
				info = new CommonFieldInfo();
				info.setKey("" + tag_duty);
				info.setType(Type);
				mcontactinfo.addProfession(info);
			}else{
				info.setKey("" + tag_duty);
			}
			field.setCommonFieldInfo(info);
			layoutTitle.addView(field);
		}else if (Type == 4){
			tag_fax ++;
			tag = layoutFax.getChildCount();
			if (tag > 2){
				return field;
			}
			if (tag == 2){
				addFax.setClickable(false);
			}
			field = getFieldView(Type, tag_fax, listener);
			if(info == null){
				info = new CommonFieldInfo();
				info.setKey("" + tag_fax);
				info.setType(Type);
				mcontactinfo.addFaxs(info);
			}else{
				info.setKey("" + tag_fax);
			}
			field.setCommonFieldInfo(info);
			layoutFax.addView(field);
		} else if (Type == 13){
			tag_company ++;
			tag = layoutCompany.getChildCount();
			if (tag > 2){
				return field;
			}
			if (tag == 2){
				addCompany.setClickable(false);
			}
			field = getFieldView(Type, tag_company, listener);
			if(info == null){
				info = new CommonFieldInfo();
				info.setKey("" + tag_company);
				info.setType(Type);
				mcontactinfo.addOrg(info);
			}else{
				info.setKey("" + tag_company);
			}
			field.setCommonFieldInfo(info);
			layoutCompany.addView(field);
		} else if (Type == 16){
			tag_note ++;
			tag = layoutTip.getChildCount();
			// The note group holds a single bar, so the button is disabled as soon as the first
			// one is added.
			if (tag > 0){
				return field;
			}
			if (tag == 0){
				addTip.setClickable(false);
			}
			field = getFieldView(Type, tag_note, listener);
			if(info == null){
				info = new CommonFieldInfo();
				info.setKey("" + tag_note);
				info.setType(Type);
				mcontactinfo.setNote(info);
			}else{
				info.setKey("" + tag_note);
			}
			field.setCommonFieldInfo(info);
			// Only the note bar allows several lines.
			field.setSingleLine(false);
			layoutTip.addView(field);
		}
		field.requestFocus();
		return field;
	}
	
	private void showItemsSelection() {
    	// Both photo sources need mounted external storage. The .cydalia folder is created there
    	// first if it is missing.
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//如果SD卡可用
    	    PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/.cydalia");
    	    if(!PHOTO_DIR.exists()) {
    	    	PHOTO_DIR.mkdir();
    	    }
    	    AlertDialog.Builder photoChoose = new AlertDialog.Builder(context);
    	    photoChoose.setTitle("请选择头像");
    	    photoChoose.setItems(chooseitems, new DialogInterface.OnClickListener(){
	    		public void onClick(final DialogInterface dialog, final int item) {
	    			switch (item) {
	    			case 0:
						try{
							Intent _intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
							// The camera writes to the fixed temp path that the TAKE_PICTURE result reads
							// back.
							_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileManager.getExTempImgPath())));
							startActivityForResult(_intent, PhotoIntent.TAKE_PICTURE);
						}catch(Exception e){
							e.printStackTrace();
						}
						break;
					case 1:
						try{
							Intent intent_local = new Intent(Intent.ACTION_GET_CONTENT); 
							intent_local.addCategory(Intent.CATEGORY_OPENABLE);
							intent_local.setType("image/*");
							// The picked image's Uri comes back under LOAD_PHOTO in
							// onActivityResult.
							startActivityForResult(intent_local, PhotoIntent.LOAD_PHOTO); 
						}catch(Exception e){}
						break;
						}
	    		}
	    	});
    	    photoChoose .show();
    	} else {
    		// Without mounted storage only a notice is shown; its button just closes the dialog.
    		AlertDialog.Builder dialog_fail = new AlertDialog.Builder(context);
    		dialog_fail.setTitle("请插入SD卡！");
    		dialog_fail.setPositiveButton("确定",new DialogInterface.OnClickListener(){
    					public void onClick(DialogInterface diaLog, int which) {
    			}
    		});
    		dialog_fail.show();
        }
    }
	
	/**
	 * Looks views up in R.layout.contactcard, so onCreate must call setContentView first.
	 */
	void findViews(){
		title = (TextView) findViewById(R.id.buscard_title);
		back = (Button) findViewById(R.id.btn_buscard_cancle);
		createcode = (Button) findViewById(R.id.btn_buscard_create);
		head = (com.cydalia.util.WccImageView) findViewById(R.id.account_head_img);
		nameEdit = (CommonFieldEditBar) findViewById(R.id.et_buscard_name);
		addPhone = (LinearLayout) findViewById(R.id.rL_add_phone);
		addEmail = (LinearLayout) findViewById(R.id.rL_add_email);
		addAddress = (LinearLayout) findViewById(R.id.rL_add_address);
		addTitle = (LinearLayout) findViewById(R.id.rL_add_pro);
		addFax = (LinearLayout) findViewById(R.id.rL_add_fax);
		addCompany = (LinearLayout) findViewById(R.id.rL_add_org);
		addTip = (LinearLayout) findViewById(R.id.rL_add_tip);
		layoutPhone = (LinearLayout) findViewById(R.id.more_phone);
		layoutEmail = (LinearLayout) findViewById(R.id.more_email);
		layoutAddress = (LinearLayout) findViewById(R.id.more_address);
		layoutCompany = (LinearLayout) findViewById(R.id.more_org);		
		layoutTitle = (LinearLayout) findViewById(R.id.more_pro);
		layoutFax = (LinearLayout) findViewById(R.id.more_fax);
		layoutTip = (LinearLayout) findViewById(R.id.more_tip);
		
		nameEdit.setHint("姓名(必填)");
		head.setImageResource(R.drawable.contact_photo);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		// A picked contact Uri ends in the contact's row id, which getInfo uses in every query; a
		// cancel or missing data closes the activity because there is nothing to edit.
		case REQUEST_CONTACT:
			if (resultCode == Activity.RESULT_OK){
				if (data == null){
					finish();
					return;
				}
                Uri result = data.getData();  
                String contactId = result.getLastPathSegment();
                try {
                   // A failed read is printed, and whatever fields were gathered are still shown.
                   getInfo(contactId);
                } catch (Exception e) {  	
                	e.printStackTrace();
                } 
                updateView();
            }else{
               finish();
            }
			break;
		case Photo_Edit:
			// MyQrimg_Back from the maker is passed up as Qrimg_Back before closing.
			if (resultCode == MakeCodeTypeActivity.MyQrimg_Back){
				setResult(Qrimg_Back);
				finish();
			}
			break;
		// Success is judged by the temp file rather than the result code: only an existing,
		// non-empty picture goes on to trimming.
		case PhotoIntent.TAKE_PICTURE:
			try {
				FilePath = FileManager.getExTempImgPath();
				File saveFile = new File(FilePath);
				if (saveFile.exists() && saveFile.length() != 0) {
					Intent intent = new Intent(context,PictureTrimActivity.class);
					Uri originalUri = Uri.fromFile(new File(FilePath));
					intent.putExtra("image", originalUri);
					intent.putExtra("isaddphoto", true);
					startActivityForResult(intent, PhotoIntent.TRIM_PICTURE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
			break;
		case PhotoIntent.LOAD_PHOTO:	
			try {
				// If data is null the resulting exception is caught and printed, and nothing is
				// trimmed.
				Uri originalUri = data.getData();
				if (originalUri != null) {
					Intent intent = new Intent();
					intent.setClass(this, PictureTrimActivity.class);
					intent.putExtra("image", originalUri);
					intent.putExtra("isaddphoto", true);
					startActivityForResult(intent,PhotoIntent.TRIM_PICTURE);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case PhotoIntent.TRIM_PICTURE:
			// Only CUT carries a path; the trimmed image becomes FilePath and the thumbnail.
			// Photo_Back is sent whatever the result.
			if(resultCode == PictureTrimActivity.CUT){
				String nameFile = data.getStringExtra("path");
				FilePath = data.getStringExtra("path");
				tmpBmp = ImagesManager.DirectLoadBitmap(nameFile, ScaleType.ThumNail);
				if(tmpBmp != null){
					head.setImageBitmap(tmpBmp);
				}
			}
			HardWare.sendMessage(handler, Photo_Back);
			break;
		default:break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	
	/**
	 * Serves both the add button of one group, whose onClick adds an empty field of the stored
	 * type, and the bars of that group through the add and remove callbacks.
	 */
	class GroupFieldListener implements OnFieldChangeListener, View.OnClickListener{
		int type;
	
		GroupFieldListener(int Type){
			this.type = Type;
		}
		@Override
		public void addEmptyField(int Type) {
			addField(Type, this, null);	
		}

		@Override
		public void removeField(int Type, String tag) {
			if (Type == 2 || Type == 1){
				layoutPhone.removeView(layoutPhone.findViewWithTag(tag));
				addPhone.setClickable(true);
			}else if (Type == 3){
				layoutEmail.removeView(layoutEmail.findViewWithTag(tag));
				addEmail.setClickable(true);
			}else if (Type == 9){
				layoutAddress.removeView(layoutAddress.findViewWithTag(tag));
				addAddress.setClickable(true);
			}else if (Type == 13){
				layoutCompany.removeView(layoutCompany.findViewWithTag(tag));
				addCompany.setClickable(true);
			}else if (Type == 14){
				layoutTitle.removeView(layoutTitle.findViewWithTag(tag));
				addTitle.setClickable(true);
			}else if (Type == 4){
				layoutFax.removeView(layoutFax.findViewWithTag(tag));
				addFax.setClickable(true);
			}else if (Type == 16){
				layoutTip.removeView(layoutTip.findViewWithTag(tag));
				addTip.setClickable(true);
			}
			if (mcontactinfo != null){
				mcontactinfo.removeItem(Type, tag);
			}
			
		}

		@Override
		public void onClick(View v) {
			addEmptyField(type);
		}
		@Override
		public void TextChange(String text) {
		}
		
	}
	/**
	 * Creates a bar for each entry in the card, group by group; addField gives every entry a new
	 * key from the running counters.
	 */
	private void updateView(){
		if (mcontactinfo != null) {
			nameEdit.setCommonFieldInfo(mcontactinfo.getName());
			List<CommonFieldInfo> phones = mcontactinfo.getPhones();
			int size;
			if (phones != null){
				size = phones.size();
				for (int i = 0; i < size; i ++){
					addField(2, Lphones, phones.get(i));
				}
				
			}
			List<CommonFieldInfo> emails = mcontactinfo.getEmails();
			if (emails != null){
				size = emails.size();
				for (int i = 0; i < size; i ++){
					addField(3, Lemails, emails.get(i));
				}
			}
			List<CommonFieldInfo> addrs = mcontactinfo.getAddresses();
			if (addrs != null){
				size = addrs.size();
				for (int i = 0; i < size; i ++){
					addField(9, Laddrs, addrs.get(i));
				}
			}
			List<CommonFieldInfo> orgs = mcontactinfo.getOrgs();
			if (orgs != null){
				size = orgs.size();
				for (int i = 0; i < size; i ++){
					addField(13, Lcompanys, orgs.get(i));
				}
			}
			List<CommonFieldInfo> pros = mcontactinfo.getProfessions();
			if (pros != null){
				size = pros.size();
				for (int i = 0; i < size; i ++){
					addField(14, Ltitles, pros.get(i));
				}
			}
			List<CommonFieldInfo> faxs = mcontactinfo.getFaxs();
			if (faxs != null){
				size = faxs.size();
				for (int i = 0; i < size; i ++){
					addField(4, Lfaxs, faxs.get(i));
				}
			}
			CommonFieldInfo note = mcontactinfo.getNote();
			if (note != null){
				addField(16, Lnotes, note);
			}
		}
	}
	
	/**
	 * Copies one device contact into mcontactinfo through separate queries keyed by contactId:
	 * name, phones, emails, postal addresses, organization rows and notes. Each cursor is closed
	 * after its loop, and keys restart at 1 for each group.
	 */
	public void getInfo(String contactId){
        if (mcontactinfo != null){
    		Cursor cur = this.getContentResolver().query(Contacts.CONTENT_URI,
                    null, Contacts._ID+" = ?", 
                    new String[] { contactId }, null); 
    		if (cur.moveToFirst()) {
                do {
                	// If several rows come back, the last name replaces the earlier ones.
                	String name = cur.getString(cur.getColumnIndex(Contacts.DISPLAY_NAME));
                	CommonFieldInfo Name = new CommonFieldInfo();
    				Name.setType(0);
    				Name.setData(name);
    				mcontactinfo.setName(Name);
                } while (cur.moveToNext());
            }
    		cur.close();
                
            
			//读取联系人电话信息
            Cursor phones = this.getContentResolver().query
            		(CommonDataKinds.Phone.CONTENT_URI, 
    				null, CommonDataKinds.Phone.CONTACT_ID +" = ?", 
    				new String[] { contactId }, null);
    		if (phones.moveToFirst()) {
    			int i = 1;
    			do{
    				String phoneNumber = phones.getString(phones
    						.getColumnIndex(CommonDataKinds.Phone.NUMBER));
    				CommonFieldInfo phone = new CommonFieldInfo();
    				phone.setKey(""+ i);
    				// Spaces are removed before the handset check; a handset number gets type 1
    				// and any other type 2, and both show in the phone group.
    				phone.setData(DataConverter.ReplaceSpace(phoneNumber));
        			if (Validator.IsHandset(phone.getData()))
        				phone.setType(1);
        			else 
        				phone.setType(2);
        			mcontactinfo.addPhone(phone);
        			i++;
    			
    			} while (phones.moveToNext());
    			
    		}
    		phones.close();
    		
			//读取联系人邮箱
			Cursor emails = getContentResolver().query(CommonDataKinds.Email.CONTENT_URI, 
					null, CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { contactId }, null);
			if (emails.moveToFirst()){
				int i = 1;
				do{
					String emailValue = emails.getString(emails
							.getColumnIndex(CommonDataKinds.Email.DATA));
					CommonFieldInfo email = new CommonFieldInfo();
					email.setKey("" + i);
					email.setData(emailValue);
					email.setType(3);
					mcontactinfo.addEmail(email);
					i++;
				}while(emails.moveToNext());
			}
			emails.close();
			//读取地址
			Cursor address = getContentResolver().query
					(CommonDataKinds.StructuredPostal.CONTENT_URI,	null, 
					CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
			if (address.moveToFirst()){
				int i = 1;
				do{
					String formatAddress = address.getString(address
							.getColumnIndex(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
					CommonFieldInfo addr = new CommonFieldInfo();
					addr.setKey("" + i);
					addr.setData(formatAddress);
					addr.setType(9);
					mcontactinfo.addAddress(addr);
					i++;
				}while(address.moveToNext());
			}
			address.close();
			//读取公司与职位
			Cursor organizations = getContentResolver().query
					(Data.CONTENT_URI, 
					new String[]{ Data._ID, CommonDataKinds.Organization.COMPANY,CommonDataKinds.Organization.TITLE }, 
					Data.CONTACT_ID + "=?" + " AND " + Data.MIMETYPE + "='" + CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'", 
					new String[] { contactId }, null); 
			if(organizations.moveToFirst()) { 
				int oindex = 1, pindex = 1;
				do {
					String company = organizations.getString(organizations
							.getColumnIndex(CommonDataKinds.Organization.COMPANY)); 
	                String title = organizations.getString(organizations
	                		.getColumnIndex(CommonDataKinds.Organization.TITLE));
	                if (Validator.isEffective(company)){
	                	CommonFieldInfo org = new CommonFieldInfo();
	                	org.setKey("" + oindex);
	                	org.setData(company);
	                	org.setType(13);
	                	mcontactinfo.addOrg(org);
	                	oindex++;
	                }
	                if (Validator.isEffective(title)){
	                	CommonFieldInfo pro = new CommonFieldInfo();
	                	pro.setKey("" + pindex);
	                	pro.setData(title);
	                	pro.setType(14);
	                	mcontactinfo.addProfession(pro);
	                	pindex++;
	                }
	            } while(organizations.moveToNext());
	        }
	        organizations.close(); 
			
	        //读取备注信息
			Cursor notes = getContentResolver().query(Data.CONTENT_URI, 
					new String[] { Data._ID, CommonDataKinds.Note.NOTE }, 
					Data.CONTACT_ID + "=?" + " AND " + Data.MIMETYPE + "='" + CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'", 
					new String[] { contactId }, null); 
			if(notes.moveToFirst()) { 
				do{
					String noteinfo = notes.getString(notes
						.getColumnIndex(CommonDataKinds.Note.NOTE));
					// Notes are trimmed and blank ones skipped; with several notes, each kept one
					// replaces the previous one through setNote.
					String data = noteinfo == null ? null : noteinfo.trim();
					if (Validator.isEffective(data)){
						CommonFieldInfo Note = new CommonFieldInfo();
						Note.setData(data);
						Note.setType(16);
						mcontactinfo.setNote(Note);
					}
				} while (notes.moveToNext());
			}
			notes.close();
        }		
	}
}
