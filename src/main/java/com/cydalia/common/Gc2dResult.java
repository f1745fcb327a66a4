/*
 * Holds the decoded text in a public field, which getResult returns as it is.
 */
package com.cydalia.common;

/**
 * Text of a decoded 2-D code (decoder Constant.ScanResult.DecodeFromGcQR).
 */
public class Gc2dResult
{
	public String result;

	public String getResult()
	{
		return result;
	}
}
