package com.base.adapter;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

import com.mediatek.telephony.TelephonyManagerEx;

/**
 * Stand-in for the com.base.adapter library: makes the ITelephoneManager of this phone, over
 * MediaTek's TelephonyManagerEx for SIM 0 where the framework has MediaTek's dual-SIM telephony,
 * else over android.telephony.TelephonyManager.
 */
public class TelephoneManagerFactor {
	private final Context context;

	private TelephoneManagerFactor(Context context) {
		this.context = context;
	}

	public static TelephoneManagerFactor getInstance(Context context) {
		return new TelephoneManagerFactor(context);
	}

	public ITelephoneManager create() {
		if (hasDualSimTelephony()) {
			final TelephonyManagerEx tm = new TelephonyManagerEx(context);
			return new ITelephoneManager() {
				public String getNetworkOperator() {
					return tm.getNetworkOperator(0);
				}

				public int getPhoneType() {
					return tm.getPhoneType(0);
				}

				public CellLocation getCellLocation() {
					return tm.getCellLocation(0);
				}
			};
		}
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return new ITelephoneManager() {
			public String getNetworkOperator() {
				return tm.getNetworkOperator();
			}

			public int getPhoneType() {
				return tm.getPhoneType();
			}

			public CellLocation getCellLocation() {
				return tm.getCellLocation();
			}
		};
	}

	/**
	 * MediaTek's framework gives its phone service the per-SIM ("Gemini") calls that
	 * TelephonyManagerEx makes; other frameworks lack them.
	 */
	private static boolean hasDualSimTelephony() {
		try {
			Class.forName("com.android.internal.telephony.ITelephony").getMethod("getCellLocationGemini", int.class);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
