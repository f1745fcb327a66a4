/*
 * Gives every main-screen fragment a Back hook.
 */
package com.cydalia.android.enigmacode.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the main screen's fragments.
 */
public class BaseFragment extends Fragment 
{
	/**
	 * Called on Back while this fragment's tab is shown. false keeps the activity from handling
	 * Back.
	 */
	public boolean onBackPressed()
	{
		// A fragment that does not override this always answers true.
		return true;
	}
}
