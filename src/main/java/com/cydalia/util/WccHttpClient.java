/*
 * Fetches text responses and downloads files over HTTP, and reports failures as short status
 * strings instead of exceptions. doRequest and doOuterRequest both go through doRequestInternal.
 * It gets a connection from HardWare.getNetworkConnection and hands it to the lower-level
 * doRequest, which sets headers, posts any body and reads the reply; when the reply is "1023" it
 * does this once more. A "403" reply also sends MessageConstant.IPReject through HardWare.
 * LoadFile streams a URL into a local file and keeps the file only if it holds at least 100 bytes.
 */
package com.cydalia.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;

public class WccHttpClient
{
	public static String TAG = "WccHttpClient";

	/**
	 * Both timeouts are in milliseconds, so connecting and reading may each wait up to 40 seconds.
	 */
	public static final int  timeoutConnection = 40000;
	public final static int timeoutRead = 40000;

	public static String sessionId = "";

	private WccHttpClient()
	{
	}

	/**
	 * Passes genHeader as true, so gzip is requested and the reply is always read through
	 * GZIPInputStream.
	 */
	public static String doRequest(Context context, String url, String encoding, String submitData , boolean checkSdCard)
	{	
		return doRequestInternal(context, url, encoding, submitData, true , checkSdCard);
	}
	
	/**
	 * Passes genHeader as false: no Accept-Encoding header is sent and the body is read as it
	 * arrives, without decompression.
	 */
	public static  String doOuterRequest(Context context, String url, String encoding,String submitData, boolean checkSdCard)
	{
		return doRequestInternal(context, url, encoding, submitData, false , checkSdCard);
	}
	
	private static String doRequestInternal(Context context, String url, String encoding,String submitData, boolean genHeader , boolean checkSdCard)
	{	
		String strEncoding = "UTF-8";
		
		if(encoding != null)
		{
			strEncoding = encoding;			
		}
		
		String rs = null;

		HttpURLConnection uc = null;
		
		int m =0;

		// "1023" asks for one more attempt
	    for(m=0 ;m<2 ; m++)
	    {
	    	// Each attempt gets a new connection, because the lower doRequest disconnects the one
	    	// it was given before it returns.
	    	uc = HardWare.getNetworkConnection(url , checkSdCard);
			rs = doRequest(uc, strEncoding, submitData, genHeader  , checkSdCard , false);
			// rs is never null here, because the lower doRequest returns either a status code or
			// the text it read.
			if(!rs.equals("1023"))
				break;
	    }

		if ("403".equals(rs))
		{
			// If sending the message fails, the exception is only printed and "403" is still
			// returned.
			try {
				HardWare.getInstance(context).sendMessage(MessageConstant.IPReject);
			} catch (Exception e) {
	        	 e.printStackTrace();
			}
		}
		 
		return rs;
		
	}
	/**
	 * Returns "254" when uc is null or any step throws, and "1024" when the gzip stream cannot be
	 * opened; otherwise it returns the whole body decoded with strEncoding. The connection is
	 * disconnected in every case, by a catch block or by finally.
	 */
	public static String doRequest(HttpURLConnection uc, String strEncoding, String submitData, boolean genHeader, boolean checkSdCard , boolean keeplive)
	{
		BufferedReader reader = null;
		InputStream is = null;
		String rs = null;
		StringBuffer sb = null;
		
		if(uc == null)
			return "254";
		
		try
		{
			uc.setConnectTimeout(timeoutConnection);
			
			uc.setDoInput(true);
			uc.setDoOutput(true);
			uc.setDefaultUseCaches(false);
			
			uc.setRequestProperty("Accept", "*/*");
			if(genHeader)
			{
				uc.setRequestProperty("Accept-Encoding", "gzip,deflate");
			}
			
			uc.setRequestProperty("Charset", strEncoding);
			if(keeplive)
			{
				uc.setRequestProperty("Connection", "Keep-Alive");
				// This is a JVM-wide system property, so it also affects connections that other
				// code opens later.
				System.setProperty("http.keepAlive", "true");
			}
			else
			{
				System.setProperty("http.keepAlive", "false");
			}
			
			// POST is chosen only when there is a body. getBytes() with no argument encodes the
			// body with the platform default charset, not with strEncoding.
			if (submitData != null)
			{
				uc.setRequestMethod("POST");
				uc.getOutputStream().write(submitData.getBytes());
				uc.getOutputStream().flush();
				uc.getOutputStream().close();
			}
			
			uc.connect();	
			uc.setReadTimeout(timeoutRead);
			
			if(genHeader)
			{
				// The header only asks for gzip. If the server replies uncompressed, the
				// GZIPInputStream constructor rejects the stream and the result is "1024".
				try{
					is = new GZIPInputStream(uc.getInputStream());
				}catch(Exception e)
				{
					e.printStackTrace();
					if(uc != null)
					{
						uc.disconnect();
						uc = null;
					}
					return "1024";
				}
			}
			else
			{
				is = uc.getInputStream();
			}

			reader = new BufferedReader(new InputStreamReader(is, strEncoding));

			sb = new StringBuffer(256);
			final char[] buffer = new char[1024];
			int len = buffer.length;
			// A read error partway through gives "254", as any other failure does; the part read
			// so far is not returned as the body.
			try {
				for(int n = 0; (n = reader.read(buffer, 0, len)) != -1; )
					sb.append(buffer, 0, n);
				reader.close();
			}catch(Exception e){
				return "254";
			}

			rs = sb.toString();
		}
		catch (RuntimeException e)
		{
			if(uc != null)
			{
				uc.disconnect();
				uc = null;
			}
			
			return "254";
		}
		catch (SocketTimeoutException e)
		{
			if(uc != null)
			{
				uc.disconnect();
				uc = null;
			}
			return "254";
		}
		catch (IOException e)
		{
			if(uc != null)
			{
				uc.disconnect();
				uc = null;
			}
			return "254";
		}
		catch (Exception e)
		{
			if(uc != null)
			{
				uc.disconnect();
				uc = null;
			}
			return "254";
		}
		finally{
			if(uc != null)
			{
				uc.disconnect();
				uc = null;
			}
		}
		return rs;				
	}
	
	/**
	 * A plain GET: a null encoding becomes UTF-8, a null body keeps the default method, and the
	 * gzip header is sent.
	 */
	public static  String doRequest(Context context, String url, boolean checkSdCard) 
	{
		return doRequest(context, url, null, null,checkSdCard);
	}
	
	
	/** 加载网络图片 **/
	public static boolean LoadFile(String strUrl, String filepath)
	{
		boolean result = false;
		 if (null == strUrl || "".equals(strUrl))
			 return result;
		 
		 if (null == filepath  || "".equals(filepath))
			 return result;
		 
		HttpURLConnection uc = null;		
		try {			  
			// 打开连接 
			uc = HardWare.getNetworkConnection(strUrl , false);	
			
			if(uc == null)
			{
				return result;
				
			}
			
			// Unlike the lower doRequest, this download sends no extra request headers, and the
			// keep-alive setting is again applied process-wide.
			uc.setConnectTimeout(timeoutConnection);
			System.setProperty("http.keepAlive", "false");
			 // 获取图片的内容                    
			InputStream is = uc.getInputStream();   
			FileOutputStream fos = null;
			byte[] buff = new byte[1024];              
			 
			// getInputStream above has already opened the connection; this connect call comes
			// after it.
			uc.connect();
			
			uc.setReadTimeout(timeoutRead);
			// 读入图片并保存到本地
			 if(uc.getResponseCode() < 400)
			 {      
				 File file = new File(filepath);
				 file.delete();
				 file = new File(filepath);
				 fos = new FileOutputStream(file);
				 
				 // The loop stops when read returns 0 or -1, and the null check guards the read.
				 for (int numRead; is != null && (numRead = is.read(buff)) > 0;)
				 {
					 fos.write(buff, 0, numRead);            
				 }
			 }
			
			 if (null != fos)
				 fos.close(); 
			 
			 try {
				 is.close();
			} catch (Exception e) {
				// If closing the stream fails, the download is discarded even when all of its
				// bytes were written.
				File file = new File(filepath);
				file.delete();
			}

		} catch (Exception e) {		 

			// Any failure deletes the partial file, so the size check below then sees length 0.
			File file = new File(filepath);
			file.delete();
		}
		finally
		{
			if(uc != null)
			{
				uc.disconnect();
				uc = null;
			}
		}
		
		// files under 100 bytes are treated as failed downloads
		File file = new File(filepath);
		// File.length() gives 0 for a missing file, so every failure path returns false. For
		// example, a 99-byte download is deleted and returns false, while a 100-byte download is
		// kept and returns true.
		if(file.length() < 100)		{
			file.delete();
		}
		else	{
			result = true;
		}
		return result;
	}
}
