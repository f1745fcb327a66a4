/*
 * Finishes as soon as it is created, so launching it shows no screen and returns straight away.
 */
package com.cydalia.android.enigmacode;

import android.os.Bundle;

import com.cydalia.WccActivity;

public class FixPhotoBugActivity extends WccActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		finish();
	}

}
