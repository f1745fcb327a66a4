/*
 * Keeps one process-wide instance whose application context is stored in a static field, so the
 * no-context getters (getScale, getThumbnailScale, getNetType) work only after getInstance has
 * received a non-null context. Static helpers read screen metrics, a persisted device id, the
 * active network and external storage state, and post Messages to a given Handler. The instance
 * keeps a key-to-Handler map, and sendMessage(what) posts to every handler in it;
 * startLocationRunnable's worker thread reports through that path. A lookup counts as successful
 * only if mLocationDetailAddr is set, through setLocationDetailAddr, while the LocationServer call
 * runs. Destory empties the map and drops the instance but leaves mContext in place.
 */
package com.cydalia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 机型参数信息: the process-wide holder of the application context, screen, network, SD card
 * and location state, and of the handlers that receive broadcast messages.
 */
public class HardWare 
{
	/**
	 * Also used as the name of the location worker thread.
	 */
	private static final String TAG = "HardWare";
	
	/**
	 * Read and written only under the class lock, in getInstance and Destory.
	 */
	private static HardWare mInstance;
	/**
	 * The application context given to the first getInstance call. The static getters that take
	 * no context read it.
	 */
	static Context mContext;
	
	/**
	 * Registered handlers, keyed by the caller's hashCode().
	 */
	private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
	
	/**
	 * Within this class, only the location thread writes this field, and only when a last known
	 * position exists; it is never cleared, so an earlier position survives a later lookup that
	 * finds none.
	 */
	public Location mLocation;
	public String mLocationCity;
	/**
	 * Reset to null at the start of every lookup; a non-null value afterwards is what marks that
	 * lookup as found.
	 */
	private String mLocationDetailAddr;
	/**
	 * Serializes lookups, so two concurrent threads cannot interleave one lookup's reset of the
	 * address with another lookup's check of it.
	 */
	private final Object locationLock = new Object();
	
	/**
	 * The application context is kept instead of the caller's own, so the static field does not
	 * keep an Activity alive.
	 */
	private HardWare(Context context)
	{
		// With a null context, mContext stays as it was, and a later getInstance call can still
		// fill it.
		if(context != null)
			mContext = context.getApplicationContext();
	}
	
	/**
	 * The first call creates the instance and later calls return it unchanged, apart from filling
	 * a still-missing context. For example, getInstance(null) followed by getInstance(activity)
	 * stores the activity's application context.
	 */
	public static synchronized HardWare getInstance(Context context)
	{
		if(mInstance == null)
			mInstance = new HardWare(context);
		else if(mContext == null && context != null)
			mContext = context.getApplicationContext();
		return mInstance;
	}
	
	public static synchronized void Destory()
	{
		if(mInstance != null)
		{
			// Locks on the same map that RegisterHandler, UnRegisterHandler and sendMessage lock
			// on.
			synchronized(mInstance.handlers)
			{
				mInstance.handlers.clear();
			}
			// The next getInstance builds a new instance with an empty map, so handlers registered
			// on the old one receive no more broadcasts.
			mInstance = null;
		}
	}
	
	/*屏幕*/
	public static int getScreenWidth(Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	public static int getScreenHeight(Context context)
	{
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * Width comes first and height second, in pixels for the current orientation.
	 */
	public static int[] getScreenScale(Context context)
	{
		return new int[]{getScreenWidth(context), getScreenHeight(context)};
	}
	
	/**
	 * The screen size times f, e.g. 0.5 gives half the width and half the height.
	 */
	public static int[] getScale(double f)
	{
		// Throws a NullPointerException until getInstance has stored a context. The cast
		// truncates, so 1080 × 0.33 = 356.4 gives 356.
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return new int[]{(int)(dm.widthPixels * f), (int)(dm.heightPixels * f)};
	}
	
	/**
	 * A square of a quarter of the screen width.
	 */
	public static int[] getThumbnailScale()
	{
		// Integer division drops the remainder: a width of 1078 gives 269 × 269.
		int side = mContext.getResources().getDisplayMetrics().widthPixels / 4;
		return new int[]{side, side};
	}
	
	/**
	 * No target size: ImagesManager keeps a photo's own size and fits only large files to the
	 * screen.
	 */
	public static int[] getPhotoScale()
	{
		return new int[]{0, 0};
	}
	
	/*设备*/
	/**
	 * Stored under Constant.KeyDeviceID on first use, so it stays the same across runs.
	 */
	public static String getDeviceId(Context context)
	{
		SharedPreferences sharepre = PreferenceManager.getDefaultSharedPreferences(context);
		String id = sharepre.getString(Constant.KeyDeviceID, "");
		// An empty stored value means no id has been made yet.
		if("".equals(id))
		{
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// ANDROID_ID may be null; when it is null or not purely alphanumeric, a random UUID
			// with its dashes removed (32 hex characters) is used instead.
			if(id == null || !id.matches("[0-9a-zA-Z]+"))
				id = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the same id is returned next time even if the
			// process ends right after this call.
			sharepre.edit().putString(Constant.KeyDeviceID, id).commit();
		}
		return id;
	}
	
	/*网络*/
	/**
	 * ConnectivityManager's type of the active network (1 is TYPE_WIFI), or -1 when there is
	 * none.
	 */
	public static int getNetType()
	{
		// Needs mContext from getInstance.
		NetworkInfo info = getActiveNetwork(mContext);
		return info == null ? -1 : info.getType();
	}
	
	public static boolean isNetworkAvailable(Context context)
	{
		NetworkInfo info = getActiveNetwork(context);
		// A network can be active without being connected, for example while it is still
		// connecting, and that case gives false.
		return info != null && info.isConnected();
	}
	
	private static NetworkInfo getActiveNetwork(Context context)
	{
		try
		{
			// Any exception here, such as a missing service, gives null, the same result as having
			// no network.
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm.getActiveNetworkInfo();
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	/**
	 * An opened but not yet connected connection; null when the url cannot be opened.
	 */
	public static HttpURLConnection getNetworkConnection(String url, boolean checkSdCard)
	{
		try
		{
			// Only opens the connection; no traffic is sent until the caller connects.
			return (HttpURLConnection)new URL(url).openConnection();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/*SD卡*/
	public static boolean isSDCardAvailable()
	{
		// Only MEDIA_MOUNTED counts, so a card mounted read-only is not available.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Less than 1MB left on a mounted card.
	 */
	public static boolean isSDCardFull()
	{
		// An unmounted card is reported as not full.
		return isSDCardAvailable() && !isSDCardEnoughSpace(1024 * 1024);
	}
	
	public static boolean isSDCardEnoughSpace(long bytes)
	{
		File root = Environment.getExternalStorageDirectory();
		// The comparison is strict: with exactly 1048576 bytes left, isSDCardFull reports full.
		return isSDCardAvailable() && root != null && root.getUsableSpace() > bytes;
	}
	
	/*消息 : a null handler is ignored*/
	public static void sendMessage(Handler handler, int what)
	{
		sendMessage(handler, what, 0, 0, null);
	}
	
	public static void sendMessage(Handler handler, int what, Object obj)
	{
		sendMessage(handler, what, 0, 0, obj);
	}
	
	public static void sendMessage(Handler handler, int what, int arg1, int arg2)
	{
		sendMessage(handler, what, arg1, arg2, null);
	}
	
	/**
	 * Message.obtain takes a Message from the system pool, and sendToTarget queues it on the
	 * handler's looper. The shorter overloads pass 0 for arg1 and arg2 and null for obj.
	 */
	public static void sendMessage(Handler handler, int what, int arg1, int arg2, Object obj)
	{
		if(handler != null)
			Message.obtain(handler, what, arg1, arg2, obj).sendToTarget();
	}
	
	public static void sendMessageDelayed(Handler handler, int what, Object obj, long delayMillis)
	{
		// The delay is counted from now.
		if(handler != null)
			handler.sendMessageDelayed(Message.obtain(handler, what, obj), delayMillis);
	}
	
	public void RegisterHandler(Handler handler, int key)
	{
		synchronized(handlers)
		{
			// Registering a second handler under the same key replaces the first, so two callers
			// with equal hash codes displace each other.
			handlers.put(key, handler);
		}
	}
	
	public void UnRegisterHandler(int key)
	{
		synchronized(handlers)
		{
			// An unknown key does nothing.
			handlers.remove(key);
		}
	}
	
	/**
	 * Sends what to every registered handler, each on its own thread.
	 */
	public void sendMessage(int what)
	{
		sendMessage(what, null);
	}
	
	public void sendMessage(int what, Object obj)
	{
		List<Handler> list;
		synchronized(handlers)
		{
			// The handlers are copied under the lock and sent to outside it. This lets a handler
			// register or unregister while the broadcast runs, without a
			// ConcurrentModificationException. Each message runs on its own handler's looper
			// thread.
			list = new ArrayList<Handler>(handlers.values());
		}
		for(Handler handler : list)
			sendMessage(handler, what, obj);
	}
	
	/*对话框*/
	/**
	 * Shows the dialog and returns its builder. title and message may be null.
	 */
	public static AlertDialog.Builder showDialog(Context context, String title, String message, String positiveText, String negativeText, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(title != null)
			builder.setTitle(title);
		if(message != null)
			builder.setMessage(message);
		// When swapped, the caller's positive text and listener go into the negative slot and the
		// negative ones into the positive slot. Each listener stays paired with its own text; only
		// the sides change.
		if(WccConstant.dialogSwapPosition())
		{
			builder.setPositiveButton(negativeText, negative);
			builder.setNegativeButton(positiveText, positive);
		}
		else
		{
			builder.setPositiveButton(positiveText, positive);
			builder.setNegativeButton(negativeText, negative);
		}
		// show() creates and shows the dialog; the builder, not the dialog, is returned.
		builder.show();
		return builder;
	}
	
	/*定位*/
	public Location getCurLocation()
	{
		return mLocation;
	}
	
	public double getCurLatitude()
	{
		// The field is copied to a local first, because the location thread may replace it between
		// the null check and the read. Having no position gives 0, which the caller cannot tell
		// apart from a real 0.
		Location location = mLocation;
		return location == null ? 0 : location.getLatitude();
	}
	
	public double getCurLongitude()
	{
		Location location = mLocation;
		return location == null ? 0 : location.getLongitude();
	}
	
	public void setLocationDetailAddr(String addr)
	{
		mLocationDetailAddr = addr;
	}
	
	/**
	 * null while no address is known.
	 */
	public String getLocationAddr()
	{
		return mLocationDetailAddr;
	}
	
	/**
	 * Off the main thread: takes the newest last known position of the enabled providers, or
	 * else the serving cell's position, then looks the address up. Registered handlers get
	 * AddrParseSuccessed when an address was found, AddrParseFailure otherwise.
	 */
	public void startLocationRunnable(final Context context)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean found = false;
				// The lock is held across the whole network lookup, so a second call waits until
				// the first has finished.
				synchronized(locationLock)
				{
					try
					{
						// Without this reset, an address from an earlier lookup would make this
						// one count as found.
						mLocationDetailAddr = null;
						Location location = getLastKnownLocation(context);
						if(location != null)
						{
							mLocation = location;
							// The coordinates are turned into decimal strings by concatenation,
							// for example 31.2 becomes "31.2".
							LocationServer.getGoogleMapLocationInfoByJSON(context, location.getLatitude()+"", location.getLongitude()+"");
						}
						else
						{
							// getCellInfo may return null, and that null is passed on unchanged.
							LocationServer.getGoogleCellLocationInfo(context, getCellInfo(context));
						}
						// On the cell path, mLocation is an earlier fix or null, so a found
						// address without any earlier position still counts as failure.
						found = mLocation != null && mLocationDetailAddr != null;
					}
					catch(Exception e)
					{
						// An exception leaves found false, so the failure message is sent.
						e.printStackTrace();
					}
				}
				// Sent after the lock is released, through this instance's map; if Destory has
				// emptied that map in the meantime, nobody receives it.
				sendMessage(found ? MessageConstant.LocationMsg.AddrParseSuccessed : MessageConstant.LocationMsg.AddrParseFailure);
			}
		}, TAG).start();
	}
	
	private static Location getLastKnownLocation(Context context)
	{
		Location best = null;
		try
		{
			LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			// The true argument limits this to enabled providers.
			for(String provider : lm.getProviders(true))
			{
				Location location = lm.getLastKnownLocation(provider);
				// The newest fix by getTime wins; on a tie, the one seen first stays.
				if(location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			}
		}
		catch(Exception e)
		{
			// On an exception, whatever best was found so far is returned, possibly null.
			e.printStackTrace();
		}
		return best;
	}
	
	/**
	 * The cell request for LocationServer.getGoogleCellLocationInfo, or null when the serving
	 * cell is unknown.
	 */
	private static String getCellInfo(Context context)
	{
		try
		{
			// The static RadioType, mcc and mnc are read only after cellTowers() has run.
			JSONArray towers = new CellLocationManager(context).cellTowers();
			if(towers == null)
				return null;
			JSONObject request = new JSONObject();
			request.put("version", "1.1.0");
			request.put("host", "maps.google.com");
			request.put("request_address", true);
			request.put("address_language", "zh_CN");
			request.put("radio_type", CellLocationManager.RadioType);
			request.put("home_mobile_country_code", CellLocationManager.mcc);
			request.put("home_mobile_network_code", CellLocationManager.mnc);
			request.put("cell_towers", towers);
			// The request is serialized as one compact JSON object string.
			return request.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
