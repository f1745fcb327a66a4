/*
 * A hand-written binder interface in the AIDL form. Stub turns incoming transactions into calls on
 * the implementing object, and Proxy turns calls into transactions on a remote binder. Both
 * methods carry one URL string, and both sides must agree on DESCRIPTOR and the transaction codes.
 */
package com.cydalia.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback the download service calls on the download manager screen, the twin of IDownload.
 */
public interface DownloadCallBack extends IInterface
{
	public abstract class Stub extends Binder implements DownloadCallBack {
		
		private static final String DESCRIPTOR = "com.cydalia.download.DownloadCallBack";
		/**
		 * These codes tie Proxy's calls to onTransact's cases; changing a value breaks callers
		 * built against the other side.
		 */
		static final int TRANSACTION_DownLoadUpdate = 1;
		static final int TRANSACTION_DownLoadFinish = 2;
		
		public Stub() {
			// Registers this object under DESCRIPTOR, which lets queryLocalInterface find it in
			// the same process.
			attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Returns null for a null binder. In the same process the local object is returned;
		 * otherwise calls go through Proxy.
		 */
		public static DownloadCallBack asInterface(IBinder binder)
		{
			if (binder == null)
			{
				return null;
			}
			IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
			if (localInterface != null && (localInterface instanceof DownloadCallBack))
			{
				return (DownloadCallBack) localInterface;
			}
			return new Proxy(binder);
		}
		
		public IBinder asBinder()
		{
			return this;
		}
		
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
			default:
				return super.onTransact(code, data, reply, flags);
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_DownLoadUpdate:
				// enforceInterface throws SecurityException when the caller's interface token is
				// not DESCRIPTOR, before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				DownLoadUpdate(data.readString());
				// The empty exception header is what Proxy's readException expects on success.
				reply.writeNoException();
				return true;
			case TRANSACTION_DownLoadFinish:
				data.enforceInterface(DESCRIPTOR);
				DownLoadFinish(data.readString());
				reply.writeNoException();
				return true;
			}
		}
		
		/**
		 * Client side of the binder, used when the callback lives in another process.
		 */
		private static class Proxy implements DownloadCallBack
		{
			
			private IBinder mRemote;
			
			Proxy(IBinder remote) {
				mRemote = remote;
			}
			
			public IBinder asBinder()
			{
				return mRemote;
			}
			
			public void DownLoadUpdate(String url) throws RemoteException
			{
				transact(TRANSACTION_DownLoadUpdate, url);
			}
			
			public void DownLoadFinish(String url) throws RemoteException
			{
				transact(TRANSACTION_DownLoadFinish, url);
			}
			
			private void transact(int code, String url) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(url);
					// Flags 0 make the call synchronous: it waits for the callback's reply.
					mRemote.transact(code, _data, _reply, 0);
					// Rethrows here any exception the other side wrote into the reply.
					_reply.readException();
				}
				finally
				{
					// Both parcels go back to the pool even when the call throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
	
	public void DownLoadUpdate(String url) throws RemoteException;
	
	public void DownLoadFinish(String url) throws RemoteException;
}
