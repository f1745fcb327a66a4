package com.android.internal.telephony;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.NeighboringCellInfo;

import java.util.List;

/*
 * Compile-only declaration of the MediaTek framework members that
 * com.mediatek.telephony.TelephonyManagerEx calls and Android's framework lacks. It is never
 * compiled to a class (pom execution "mediatek", -implicit:none): the phone's framework has the
 * real one.
 */
public interface ITelephony {
	abstract class Stub {
		public static ITelephony asInterface(IBinder obj) {
			throw new RuntimeException("Stub!");
		}
	}

	Bundle getCellLocationGemini(int simId) throws RemoteException;

	List<NeighboringCellInfo> getNeighboringCellInfoGemini(int simId) throws RemoteException;

	int getActivePhoneTypeGemini(int simId) throws RemoteException;

	int getNetworkTypeGemini(int simId) throws RemoteException;

	boolean hasIccCardGemini(int simId) throws RemoteException;

	int getCallStateGemini(int simId) throws RemoteException;

	int getDataActivityGemini(int simId) throws RemoteException;

	int getDataStateGemini(int simId) throws RemoteException;

	String getSN() throws RemoteException;

	String getScAddressGemini(int simId) throws RemoteException;

	void setScAddressGemini(String address, int simId) throws RemoteException;

	int getSimIndicatorState() throws RemoteException;

	int getSimIndicatorStateGemini(int simId) throws RemoteException;

	Bundle getServiceState() throws RemoteException;

	Bundle getServiceStateGemini(int simId) throws RemoteException;
}
