/*
 * Hands an AsyncTask to whoever implements requireOperate.
 */
package com.cydalia.datacenter;

import android.os.AsyncTask;

public interface DataRequire {
	public void requireOperate(AsyncTask<Object,Object,Object> asyncTask);
}
