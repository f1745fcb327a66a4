/*
 * Single-method callback interface with no arguments or result, which implementers react to when
 * notified.
 */
package com.cydalia.datacenter;

public interface OnImageUpdateListener {
	
	/**
	 * 图片更新回调
	 */
	void OnImageUpdate();

}
