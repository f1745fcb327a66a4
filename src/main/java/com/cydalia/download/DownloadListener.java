/*
 * Three callbacks that name the download by its URL: progress, failure and completion.
 */
package com.cydalia.download;

/**
 * Progress of a DownloadJobInfo, told from its download and timer threads.
 */
public interface DownloadListener
{
	public void DownLoadUpdate(String url);
	
	public void DownLoadException(String url);
	
	public void DownLoadFinish(String url);
}
