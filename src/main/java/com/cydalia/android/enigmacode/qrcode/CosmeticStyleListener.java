/*
 * Callback for a chosen color or mask resource, each with a flag.
 */
package com.cydalia.android.enigmacode.qrcode;

public interface CosmeticStyleListener {
	public void ColorUpdate(int color, boolean ismain);
	public void MaskerUpdate(int resource,boolean ispdp);
}
