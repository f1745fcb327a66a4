/*
 * Runs one data request on the calling thread and reports the outcome to a UI handler.
 * requireOperate first adds the argument map's "MapKey" entry to the results list and sends
 * SHOW_DIALOG. It then picks one DataProvider or RemoteServer call by datatype, appends that
 * call's return value and clears the argument map. Unless the task was cancelled, it sends
 * SearchFinished with the results list and then CLOSE_DIALOG, and drops the handler. An exception
 * follows the same reporting path, so the list holds whatever was added before the failure.
 */
package com.cydalia.datacenter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.cydalia.util.Constant;
import com.cydalia.util.HardWare;
import com.cydalia.util.MessageConstant;
import com.cydalia.util.WccMapCache;

import java.util.ArrayList;
import java.util.List;

public class DataRequireOperate implements DataRequire {

	Object[] args;
	/**
	 * When an argument map is given, element 0 is the MapKey value and element 1 is the request's
	 * result.
	 */
	List<Object> results = new ArrayList<Object>();
	Context mcontext;
	Handler mhandler;
	int datatype;
	boolean hasResult = false;
	/**
	 * Sent as the second message argument; no shown code changes it from 0.
	 */
	int msgArg2 = 0;
	WccMapCache mapArgs;
	public DataRequireOperate(Context context, Handler handler, int DataType,WccMapCache Args) {
		mcontext = context;
		mhandler = handler;
		datatype = DataType;
		mapArgs = Args;
	}

	/**
	 * requireTask is only consulted for cancellation before reporting.
	 */
	public void requireOperate(AsyncTask<Object, Object, Object> requireTask) {
		
		try {
			if (mapArgs != null) {
				String key = (String)mapArgs.get("MapKey");
				results.add(key);
			}
			HardWare.sendMessage(mhandler, MessageConstant.SHOW_DIALOG, datatype, 0);
			DataProvider dataprovider = DataProvider.getInstance(mcontext);
			// Every case needs a non-null argument map, even those whose call reads nothing from
			// it, such as UserInfo or SoftWare. With a null map, or a datatype no case matches, no
			// call is made and the results list is reported without a result.
			switch (datatype) {
			
			case Constant.DataType.BarCodeScan:
				if (mapArgs != null) {
					BarcodeInfo result = dataprovider.getBarCodeInfo((String)mapArgs.get("Barcode"), (String)mapArgs.get("Format"), (String)mapArgs.get("Type"),(String)mapArgs.get("Qrid"));
					results.add(result);
					// Clearing empties the caller's map, so its entries are gone once the request
					// has run.
					mapArgs.clear();
				}
				break;
			case Constant.DataType.Tencent:
				if (mapArgs != null) {
					TencentInfo result = dataprovider.getTencentInfo((String)mapArgs.get("Url"));
					results.add(result);
					mapArgs.clear();
				}
				break;
			case Constant.DataType.Knet:
				if (mapArgs != null) {
					KnetInfo result = dataprovider.getKnetInfo((String)mapArgs.get("Url"));
					results.add(result);
					mapArgs.clear();
				}
				break;
			case Constant.DataType.RecommendSoftWare:
				if (mapArgs != null) {
					SoftWareInfo result = dataprovider.getRecommendSoftWare();
					results.add(result);
					mapArgs.clear();
				}
				break;
			case Constant.DataType.SoftWare:
				if (mapArgs != null) {
					SoftWareSheet result = dataprovider.getSoftWare();
					results.add(result);
					mapArgs.clear();
				}
				break;
			case Constant.DataType.AddPoints:
				if (mapArgs != null) {
					String[] result = RemoteServer.AddPoints(mcontext);
					results.add(result);
					mapArgs.clear();
				}
				break;
			case Constant.DataType.UserInfo:
				if (mapArgs != null) {
					UserInfo result = dataprovider.getUserInfo();
					results.add(result);
					mapArgs.clear();
				}
				break;
			case Constant.DataType.UserLogin:
				if (mapArgs != null) {
					String[] result = RemoteServer.commitUserLogin(mcontext, (String)mapArgs.get("UserName"),(String)mapArgs.get("PassWord"));
					results.add(result);
					mapArgs.clear();
				}
				break;
			case Constant.DataType.UserRegister:
				if (mapArgs != null) {
					// Type and Step are cast to Integer, so those entries must be Integer objects;
					// otherwise the ClassCastException goes to the catch path.
					String[] result = RemoteServer.commitUserRegister(mcontext, (Integer)mapArgs.get("Type"), (Integer)mapArgs.get("Step"), (String)mapArgs.get("UserName"),(String)mapArgs.get("PassWord"),(String)mapArgs.get("AuthCode"));
					results.add(result);
					mapArgs.clear();
				}
				break;
			case Constant.DataType.UserInfoChange:
				if (mapArgs != null) {
					String result = RemoteServer.commitUserInfoChange(mcontext, (UserBaseInfo)mapArgs.get("UserBaseInfo"));
					results.add(result);
					mapArgs.clear();
				}
				break;
			case Constant.DataType.ContactInfoChange:
				if (mapArgs != null) {
					String[] result = RemoteServer.commitContactInfo(mcontext, (ContactInfo)mapArgs.get("ContactInfo"));
					results.add(result);
					mapArgs.clear();
				}
				break;
			}
			// A cancelled task sends neither message, so the dialog shown at the start is not
			// closed here.
			if(!requireTask.isCancelled()) {
			HardWare.sendMessage(mhandler, MessageConstant.SearchFinished, datatype, msgArg2, results);
			HardWare.sendMessage(mhandler, MessageConstant.CLOSE_DIALOG, datatype, msgArg2);
			}
			// With the handler gone, a later call on this instance has nothing to report to; each
			// instance serves one request.
			mhandler = null;
		} catch (Exception e) {
			e.printStackTrace();
			// Failures are reported like successes, so receivers cannot tell them apart from the
			// message alone.
			if(!requireTask.isCancelled()) {
			HardWare.sendMessage(mhandler, MessageConstant.SearchFinished, datatype, msgArg2, results);
			HardWare.sendMessage(mhandler, MessageConstant.CLOSE_DIALOG, datatype, msgArg2);
			}
			mhandler = null;
		}
	}

}
