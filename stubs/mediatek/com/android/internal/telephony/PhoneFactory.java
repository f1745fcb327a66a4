package com.android.internal.telephony;

/*
 * Compile-only declaration of the MediaTek framework members that
 * com.mediatek.telephony.TelephonyManagerEx calls and Android's framework lacks. It is never
 * compiled to a class (pom execution "mediatek", -implicit:none): the phone's framework has the
 * real one.
 */
public class PhoneFactory {
	public static int getPhoneType(int networkMode) {
		throw new RuntimeException("Stub!");
	}
}
