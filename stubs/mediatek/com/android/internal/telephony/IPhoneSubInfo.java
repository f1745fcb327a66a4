package com.android.internal.telephony;

import android.os.IBinder;
import android.os.RemoteException;

/*
 * Compile-only declaration of the MediaTek framework members that
 * com.mediatek.telephony.TelephonyManagerEx calls and Android's framework lacks. It is never
 * compiled to a class (pom execution "mediatek", -implicit:none): the phone's framework has the
 * real one.
 */
public interface IPhoneSubInfo {
	abstract class Stub {
		public static IPhoneSubInfo asInterface(IBinder obj) {
			throw new RuntimeException("Stub!");
		}
	}

	String getDeviceId() throws RemoteException;

	String getIccSerialNumber() throws RemoteException;

	String getSubscriberId() throws RemoteException;

	String getLine1Number() throws RemoteException;

	String getVoiceMailNumber() throws RemoteException;

	String getVoiceMailAlphaTag() throws RemoteException;
}
