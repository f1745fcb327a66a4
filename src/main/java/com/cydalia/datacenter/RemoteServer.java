/*
 * Builds query strings for the app's server endpoints and sends them through WccHttpClient,
 * returning the raw reply text or small result arrays parsed from its JSON. Most calls follow one
 * pattern: getBaseArgs supplies device id, version, stored user id, token and location, doRequest
 * is tried first, and on "1024" the same URL goes to doOuterRequest. The login, register and
 * profile-edit methods write the user id, phone and token back into WccConfigure. Later base args
 * read them again, so a successful login changes the urid that every following request carries.
 * getUserInfo and commitUserInfoChange return early unless a user id is already stored.
 */
package com.cydalia.datacenter;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;
import com.cydalia.util.DataConverter;
import com.cydalia.util.HardWare;
import com.cydalia.util.Validator;
import com.cydalia.util.WccConstant;
import com.cydalia.util.WccHttpClient;

import java.net.HttpURLConnection;
import java.util.List;

public class RemoteServer {

	private static final String And = "&";

	/**
	 * Feedback whose content equals this string is sent as an update report: commitFeedbacks adds
	 * update=1 and, when given, the packet source.
	 */
	public static final String Md5ErrorMsg = "update-Packet-md5diff-report";

	private static final String TAG = "RemoteServer";

	/**
	 * Builds its own udid, v and dist parameters instead of getBaseArgs. The log goes into the
	 * POST body without encoding, and urid is appended only when a user id is stored. The outer
	 * channel is used directly, with no doRequest attempt first.
	 */
	public static String commitCrashLog(Context app, String log){
		String arg1 = "udid=" + HardWare.getDeviceId(app) + And + "v=" + DataConverter.urlEncode("2.1.0") + And + "dist=taobao";
		String post = "report=" + log;
		String urlcons = WccConstant.WCC_URL + "/Crashreport/index?" + arg1;
		String userid = WccConfigure.getUserId(app);
		if(!"".equals(userid))
			urlcons += "&urid=" + userid;
		return WccHttpClient.doOuterRequest(app, urlcons, null, post, false);
	}
	/**
	 * Adds OS name, SDK level, brand, model, dist and screen width and height to the base args.
	 * Brand and model are URL-encoded because they are free-form device strings.
	 */
	public static String getConfigInfo(Context app){
		String arg1 = getBaseArgs(app);
		String arg2 = "dos=Android";
		String arg3 = "dosv=" + Build.VERSION.SDK_INT;
		String arg4 = "app=" + DataConverter.urlEncode("wccqr");
		String arg5 = "brand=" + DataConverter.urlEncode(android.os.Build.BRAND);
		String arg6 = "model=" + DataConverter.urlEncode(android.os.Build.MODEL);
		String arg7 = "dist=" + DataConverter.urlEncode("taobao");
		String arg8 = "hres=" + HardWare.getScreenWidth(app);
		String arg9 = "vres=" + HardWare.getScreenHeight(app);
		String urlcons = WccConstant.WCC_URL + "/api/QRconfig?" + arg1 + And + arg2 + And + arg3 + And + arg4 + And + arg5 + And + arg6 + And + arg7 + And + arg8 + And + arg9;
		String jsStr = WccHttpClient.doRequest(app, urlcons, false);
		// "1024": the direct request could not connect, retry through the outer channel
		if("1024".equals(jsStr))
			jsStr = WccHttpClient.doOuterRequest(app, urlcons, null, null, false);
		return jsStr;
	}
	
	public static String getExtFuncConfigure(Context app){
		String arg1 = getBaseArgs(app);
		String urlcons = WccConstant.WCC_URL + "/QRFunction?" + arg1;
		String jsStr = WccHttpClient.doRequest(app, urlcons, false);
		if("1024".equals(jsStr))
			jsStr = WccHttpClient.doOuterRequest(app, urlcons, null, null, false);
		return jsStr;
	}
	
	
	public static String getAdvertisements(Context app){
		String arg1 = getBaseArgs(app);
		// The And placed right after "?" makes the query start with an empty parameter before the
		// base args. Both attempts pass true as the last flag, as the profile and token calls do.
		String urlcons = WccConstant.WCC_URL + "/NewBanner/qr?" + And + arg1;
		String jsStr = WccHttpClient.doRequest(app, urlcons, true);
		if("1024".equals(jsStr))
			jsStr = WccHttpClient.doOuterRequest(app, urlcons, null, null, true);
		return jsStr;
	}
	
	/**
	 * Returns "255" with no request when the email is null or empty or the contents are null.
	 * Otherwise it always returns "0", because the reply of the single outer request is ignored.
	 * The host is fixed here rather than taken from WCC_URL.
	 */
	public static String commitFeedbacks(Context app, String Email, String Contents, String packSrc){
		String errno = "0";
		if(Email == null || "".equals(Email) || Contents == null){
			errno = "255";
			return errno;
		}
		String arg1 = getBaseArgs(app);
		String arg2 = "release=wccqr_"+DataConverter.urlEncode("2.1.0")+",dist="+DataConverter.urlEncode("taobao");
		String arg3 = "model="+DataConverter.urlEncode(android.os.Build.MODEL);
		String arg4 = "sdk=Android_"+DataConverter.urlEncode(android.os.Build.VERSION.RELEASE);
		String arg5 = "eMail=" + DataConverter.urlEncode(Email);
		String arg6 = "editStr=" + DataConverter.urlEncode(Contents);
		if(Contents.equals(Md5ErrorMsg)){
			arg6 += And + "update=1";
			if(packSrc != null)
				arg6 += And + "packetSource='" + DataConverter.urlEncode(packSrc) + "'";
		}
		String urlcons = "http://www.scanner-site.example/api.do?" + arg1 + And + arg2 + And + arg3 + And + arg4 + And + arg5 + And + arg6;
		WccHttpClient.doOuterRequest(app, urlcons, null, null, false);
		return errno;
	}
	/**
	 * A null or empty list returns null with no request. The urid, dist, rep_v and city_id fields
	 * come from the first report only, while items holds the JSON that WccReport.makeRequest
	 * builds from the whole list. Everything goes in the POST body.
	 */
	public static String sendReport(Context app, List<WccReport> list){
		if(list == null || list.size() == 0)
			return null;
		String urlcons = WccConstant.WCC_URL + "/api/clientreport?";
		String json = WccReport.makeRequest(list);
		WccReport report = list.get(0);
		String data = 	"udid=" + HardWare.getDeviceId(app) + 
						And + "urid=" + report.urid +
						And + "dist=" + report.dist + 
						And + "dos=Android" +
						And + "rep_v=" + report.repv +
						And + "city_id=" + report.city +
						And + "items=" + json;
		
		return WccHttpClient.doOuterRequest(app, urlcons, null, data, false);
	}
	public static String getTencentInfo(Context app, String url){
		String arg1 = getBaseArgs(app);
		String arg2 = "url=" + url;
		String urlcons = WccConstant.WCC_URL + "/tencent/detect?" + arg1 + And + arg2;
		String jsStr = WccHttpClient.doRequest(app, urlcons, false);
		if("1024".equals(jsStr))
			jsStr = WccHttpClient.doOuterRequest(app, urlcons, null, null, false);
		return jsStr;
	}
	public static String getKnetInfo(Context app, String url){
		// Sends only the domain name that DataConverter.getDomainName extracts from url, with no
		// base args.
		String urlcons = WccConstant.WCC_URL + "/api/zhongnet?dn=" + DataConverter.getDomainName(url);
		String jsStr = WccHttpClient.doRequest(app, urlcons, false);
		if("1024".equals(jsStr))
			jsStr = WccHttpClient.doOuterRequest(app, urlcons, null, null, false);
		return jsStr;
	}
	/**
	 * Returns true only when the reply parses as JSON with errno "0", and then it stores the
	 * reply's token. A parse failure or any other errno returns false and leaves the stored token
	 * unchanged.
	 */
	public static boolean updateToken(Context app){
		String arg1 = getBaseArgs(app);
		String urlcons = WccConstant.WCC_URL + "/QRSearch/reto?" + arg1;
		String jsStr = WccHttpClient.doRequest(app, urlcons, true);
		if("1024".equals(jsStr))
			jsStr = WccHttpClient.doOuterRequest(app, urlcons, null, null, true);
		try {
			JSONObject info = new JSONObject(jsStr);
			String err = info.optString("errno");
			if("0".equals(err)){
				WccConfigure.setToken(app, info.optString("token"));
				return true;
			}
		} catch (JSONException e) {
		}
		return false;
	}
	public static String getBarcodeInfo(Context app, String barcode, String type, String qrid){
		String arg1 = getBaseArgs(app);
		String arg2 = "barcode=" + barcode;
		String arg3 = "type=" + type;
		String arg4 = "qrid=" + qrid;
		String urlcons = WccConstant.WCC_URL + "/QRSearch/priceclient?" + arg1 + And + arg2 + And + arg3 + And + arg4;
		String jsStr = WccHttpClient.doRequest(app, urlcons, false);
		if("1024".equals(jsStr))
			jsStr = WccHttpClient.doOuterRequest(app, urlcons, null, null, false);
		
		return jsStr;
	}
	
	public static String getRecommendSoftWare(Context app){
		String arg1 = getBaseArgs(app);
		String urlcons = WccConstant.WCC_URL + "/QRSoft/recommend?" + arg1;
		String jsStr = WccHttpClient.doRequest(app, urlcons,false);
		if("1024".equals(jsStr))
			jsStr = WccHttpClient.doOuterRequest(app, urlcons, null, null, false);
		return jsStr;
	}
	
	public static String getSoftWare(Context app){
		String arg1 = getBaseArgs(app);
		String arg2 = "dist=taobao";
		String urlcons = WccConstant.WCC_URL + "/QRSoft/software?" + arg1 + And + arg2;
		String jsStr = WccHttpClient.doRequest(app, urlcons,false);
		if("1024".equals(jsStr))
			jsStr = WccHttpClient.doOuterRequest(app, urlcons, null, null, false);
		return jsStr;
	}
	
	/**
	 * Returns {errno, message, add_point}. optString yields "" for a missing key. If anything
	 * throws, slot 0 becomes "255" and the other two stay null.
	 */
	public static String[] AddPoints(Context app){
		String arg1 = getBaseArgs(app);
		String urlcons = WccConstant.WCC_URL + "/QRCenter/codemaker?" + arg1;
		String jsStr = WccHttpClient.doRequest(app, urlcons, false);
		if("1024".equals(jsStr))
			jsStr = WccHttpClient.doOuterRequest(app, urlcons, null, null, false);
		String[] result = new String[3];
		try{
			JSONObject obj = new JSONObject(jsStr);
			result[0] = obj.optString("errno");
			result[1] = obj.optString("message");
			result[2] = obj.optString("add_point");
		}catch(Exception e){
			result[0] = "255";
		}
		return result;
	}
	/**
	 * With no stored user id it makes no request and returns a JSON-shaped string with errno 100,
	 * so callers can parse both outcomes the same way.
	 */
	public static String getUserInfo(Context app){
		String userid = WccConfigure.getUserId(app);
		if("".equals(userid))
			return "{errno:\"100\"}";
		String arg1 = getBaseArgs(app);
		String urlcons = WccConstant.WCC_URL + "/Qrcenter/profile?" + arg1;
		String jsStr = WccHttpClient.doRequest(app, urlcons, true);
		if("1024".equals(jsStr))
			jsStr = WccHttpClient.doOuterRequest(app, urlcons, null, null, true);
		return jsStr;
	}
	/**
	 * A null account or password gives {"255", null} without a request. The password is sent as
	 * DataConverter.getMD5 of its bytes, and all parameters go in the POST body. result[1] is set
	 * only when the reply has a msg key.
	 */
	public static String[] commitUserLogin(Context app, String AccountId, String Pwd){
		String[] result = new String[2];
		if(AccountId == null || Pwd == null){
			result[0] = "255";
			return result;
		}
		String urlcons = WccConstant.WCC_URL + "/Newcenter/login?";
		String arg1 = getBaseArgs(app);
		String arg2 = "user=" + DataConverter.urlEncode(AccountId);
		String arg3 = "pwd=" + DataConverter.getMD5(Pwd.getBytes());
		String arg4 = "type=1";
		String arg5 = "terminal=2";
		String post = arg1 + And + arg2 + And + arg3 + And + arg4 + And + arg5;
		String jsStr = WccHttpClient.doOuterRequest(app, urlcons, null, post, true);
		try {
			JSONObject infos = new JSONObject(jsStr);
			String urid = infos.optString("urid");
			String errno = infos.optString("errno");
			result[0] = errno;
			if(infos.has("msg"))
				result[1] = infos.optString("msg");
			// The urid is stored only when it is non-empty and not "0", and the account id is then
			// saved as the phone number. From then on getBaseArgs sends this urid.
			if(urid != null && !"".equals(urid) && !"0".equals(urid)){
				WccConfigure.setUserId(app, urid);
				WccConfigure.setUserPhoneNumber(app, AccountId);
			}
		} catch (JSONException e) {
			// When the reply is not JSON, "254" is returned if Validator.IsNumber accepts it, and
			// "255" otherwise.
			if(Validator.IsNumber(jsStr))
				result[0] = "254";
			else
				result[0] = "255";
		}
		return result;
	}
	/**
	 * varcode and password are appended only when Validator.isEffective accepts them. Any
	 * exception, including a failed request, sets result[0] to "254". A returned urid is stored by
	 * the same rule as login, but the phone is not.
	 */
	public static String[] commitUserRegister(Context app, int Type, int Step, String accountID, String Pwd, String AuthCode){
		String[] result = new String[2];
		String urlcons = WccConstant.WCC_URL + "/Newcenter/newregister?";
		String arg1 = getBaseArgs(app);
		String arg2 = "type="+Type+"&terminal=2";
		String arg3 = "phone=" + accountID + "&step=" + Step;
		String Post = arg1 + And + arg2 + And + arg3;
		if(Validator.isEffective(AuthCode))
			Post += "&varcode=" + AuthCode;
		if(Validator.isEffective(Pwd))
			Post += "&password=" + DataConverter.getMD5(Pwd.getBytes());
		try{
			String jsStr = WccHttpClient.doOuterRequest(app, urlcons, null, Post, true);
			JSONObject info = new JSONObject(jsStr);
			result[0] = info.optString("errno");
			result[1] = info.optString("msg");
			String urid = info.optString("urid");
			if(urid != null && !"".equals(urid) && !"0".equals(urid))
				WccConfigure.setUserId(app, urid);
		}catch(Exception e){
			result[0] = "254";
		}
		return result;
	}
	/**
	 * Results: null info gives "0", no stored user gives "100", and a "254" reply is passed
	 * through. A reply whose login is "0" clears the stored user id and returns "100". Otherwise
	 * the method returns the reply's errno.
	 */
	public static String commitUserInfoChange(Context app, UserBaseInfo info){
		if(info == null)
			return "0";
		String userid = WccConfigure.getUserId(app);
		if("".equals(userid))
			return "100";

		String urlcons = WccConstant.WCC_URL + "/NewProfile/edit?";
		String post = getBaseArgs(app);
		String arg = "&urid="+ userid + "&terminal=2";
		post += arg;
		if(Validator.isEffective(info.getNickName())){
			arg =  "&name=" + DataConverter.urlEncode(info.getNickName());
			post += arg;
		}
		if(info.isImageChanged()){
			arg = "&imgtype=jpg";
			post += arg;
		}
		String jsStr = WccHttpClient.doOuterRequest(app, urlcons, null, post, true);
		if("254".equals(jsStr))
			return "254";
		JSONObject result;
		try {
			result = new JSONObject(jsStr);
			try{
				String loginStatus = result.optString("login");
				if("0".equals(loginStatus)){
					WccConfigure.setUserId(app, "");
					return "100";
				}
			}catch(Exception e){
				return "0";
			}
			try{
				// The image upload targets the reply's url field on the image host. It is
				// attempted whenever the reply parses, and upload failures are swallowed so that
				// errno is still returned.
				HttpURLConnection uc = HardWare.getNetworkConnection("http://img.scanner-site.example" + result.optString("url"), false);
				ImagesManager.UploadImage(uc, info.getBitmap());
			}catch(Exception e){
			}
			return result.optString("errno");
		} catch (Exception e) {
		}
		return "0";
	}
	public static String[] commitContactInfo(Context app, ContactInfo contactInfo){
		String[] result = new String[2];
		String arg1 = getBaseArgs(app);
		// The contact is sent as its toString text, URL-encoded, under vcard. A reply that is not
		// JSON gives "254" in slot 0.
		String arg2 = "vcard=" + DataConverter.urlEncode(contactInfo.toString());
		String urlcons = WccConstant.WCC_URL + "/Qrcenter/vcard?" + arg1 + And + arg2;
		String jsStr = WccHttpClient.doRequest(app, urlcons, true);
		if("1024".equals(jsStr))
			jsStr = WccHttpClient.doOuterRequest(app, urlcons, null, null, true);
		try{
			JSONObject info = new JSONObject(jsStr);
			result[0] = info.optString("errno");
			result[1] = info.optString("msg");
		}catch(Exception e){
			result[0] = "254";
		}
		return result;
	}
	
	/**
	 * Reads the stored user id and token on every call, so values saved by login or updateToken
	 * show up in the next request. With no user stored, urid is sent empty.
	 */
	private static String getBaseArgs(Context context){
		return "udid=" + HardWare.getDeviceId(context) + 
						And + "v=" + DataConverter.urlEncode("2.1.0") +
						And + "urid=" + WccConfigure.getUserId(context)  +
						And + "token=" + WccConfigure.getToken(context) +
						And + "lat=" + HardWare.getInstance(context).getCurLatitude() +
						And + "lng=" + HardWare.getInstance(context).getCurLongitude();
	}
	
}
