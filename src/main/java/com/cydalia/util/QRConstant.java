/*
 * Two static strings shared app-wide; both start null.
 */
package com.cydalia.util;

public class QRConstant {
    public static String QRDEFAULT;
    public static String QRIPADDRESS;
}
