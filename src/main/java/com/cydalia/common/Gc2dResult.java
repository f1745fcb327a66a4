package com.cydalia.common;

/**
 * Text of a decoded 2-D code (decoder id 11469204).
 */
public class Gc2dResult
{
	public String result;

	public String getResult()
	{
		return result;
	}
}
