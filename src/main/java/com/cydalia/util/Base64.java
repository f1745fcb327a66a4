/*
 * Hands input and flags to the platform decoder unchanged.
 */
package com.cydalia.util;

/**
 * Base64 decoding, handed on to the platform's android.util.Base64.
 */
public class Base64 
{
	public static byte[] decode(byte[] input, int flags)
	{
		return android.util.Base64.decode(input, flags);
	}
}
