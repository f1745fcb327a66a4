package com.android.internal.telephony;

import android.os.IBinder;
import android.os.RemoteException;

/*
 * Compile-only declaration of the MediaTek framework members that
 * com.mediatek.telephony.TelephonyManagerEx calls and Android's framework lacks. It is never
 * compiled to a class (pom execution "mediatek", -implicit:none): the phone's framework has the
 * real one.
 */
public interface ITelephonyRegistry {
	abstract class Stub {
		public static ITelephonyRegistry asInterface(IBinder obj) {
			throw new RuntimeException("Stub!");
		}
	}

	void listen(String pkg, IPhoneStateListener callback, int events, boolean notifyNow)
			throws RemoteException;
}
