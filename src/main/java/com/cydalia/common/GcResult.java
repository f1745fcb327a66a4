package com.cydalia.common;

/**
 * Result filled by the native decoder: status flag, symbology type and raw bytes.
 */
public class GcResult
{
	public int flag = 0;
	public int type = 0;	//bar code type, see BarcodeType
	public byte[] result;
	public interface BarcodeType
	{
		int	HZBAR_NONE				= 0x0000,               /*!< no symbol decoded */
		HZBAR_PARTIAL			= 0x0001,               /*!< intermediate status */
		HZBAR_PDF417			= 0x0039,               /*!< GROUP PD417 code */
		HZBAR_QRCODE			= 0x0040,               /*!< GROUP QR-Code code */
		HZBAR_I25				= 0x0019,               /*!< GROUP INTERLEAVED 2 OF 5 types */
		HZBAR_DATABAR			= 0x0022,               /*!< GROUP DATABAR types */
		HZBAR_DATABAR_EXP		= 0x0023,               /*!< GROUP DATABAR expanded types */
		HZBAR_CODE39			= 0x0027,               /*!< GROUP CODE 39 types */
		HZBAR_CODE128			= 0x0080,               /*!< GROUP CODE 128 types */
		HZBAR_CODE_WEPC			= 0x0081,               /*!< GROUP CODE WEPC-128 types */
		HZBAR_CODE25			= 0x007d,               /*!< GROUP CODE 25 types */
		HZBAR_EAN8				= 0x0008,               /*!< EAN-8 */
		HZBAR_UPCE				= 0x0009,               /*!< UPC-E */
		HZBAR_ISBN10			= 0x000a,               /*!< ISBN-10 (from EAN-13). */
		HZBAR_UPCA				= 0x000c,               /*!< UPC-A */
		HZBAR_EAN13				= 0x000d,               /*!< EAN-13 */
		HZBAR_ISBN13			= 0x000e,               /*!< ISBN-13 (from EAN-13). */
		HZBAR_ADDON2			= 0x0200,               /*!< EAN/UPC 2-digit add-on */
		HZBAR_ADDON5			= 0x0500,               /*!< EAN/UPC 5-digit add-on */
		HZBAR_ADDON				= 0x0700,               /*!< EAN/UPC 2 or 5-digit add-on */
		HZBAR_SYMBOL			= 0x00ff;               /*!< MASK: valid symbologies/add-ons */
	}
	
	/**
	 * Returns UTF-8 if the range passes the check below, otherwise GB2312.
	 */
	public static String getDataEncoding(byte[] res, int begof, int len)
	{
		return isUtf8Data(res, begof,len)?"UTF-8":"GB2312"; 
	}
	
	/**
	 * Scans up to length characters from pos, bounded by the array end. A multi-byte sequence
	 * counts as one character. Bytes below 0x80 always pass. An empty range returns true.
	 */
	private static boolean isUtf8Data(byte[] b, int pos, int length) {
		boolean flag = true;
		int lLen = b.length;
		int lCharCount = 0;
		for (int i = pos; i < lLen && lCharCount < length; lCharCount++) {
			byte lByte = b[i++];
			if (lByte < 0) {
				// The lead byte picks the continuation count n. For example, 0xE4 needs two
				// following bytes.
				if (lByte >= (byte) 0xC0
						&& lByte <= (byte) 0xFD) {
					int n = 1;
					if (lByte > (byte) 0xFC) {
						n = 5;
					} else if (lByte > (byte) 0xF8) {
						n = 4;
					} else if (lByte >= (byte) 0xF0) {
						n = 3;
					} else if (lByte >= (byte) 0xE0) {
						n = 2;
					}

					// A sequence cut off by the array end fails the check.
					if (i + n <= lLen) {
						for (int m = 0; m < n; m++) {
							lByte = b[i];
							// In signed bytes, only 0x80..0xBF compare below (byte)0xC0, so only
							// real continuation bytes pass.
							if (lByte < (byte) 0xC0) {
								i++;
								continue;
							} else {
								return false;
							}
						}
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		}
		return flag;
	}
}
