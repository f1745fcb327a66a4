package com.base.adapter;

import android.telephony.CellLocation;

/**
 * Stand-in for the com.base.adapter library: the phone's telephony, as
 * android.telephony.TelephonyManager gives it.
 */
public interface ITelephoneManager {
	String getNetworkOperator();

	int getPhoneType();

	CellLocation getCellLocation();
}
