/*
 * Defines a download-job service interface and the Binder plumbing that lets it be called from
 * another process. Stub is the service side: its onTransact reads each request's arguments from a
 * Parcel and calls the matching abstract method. Proxy is the client side: each method writes the
 * same arguments in the same order, sends them under a shared transaction code, and reads back any
 * exception and result. asInterface picks between the local object and a Proxy. Both sides depend
 * on the descriptor and the transaction codes in Stub.
 */
package com.cydalia.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDownload extends IInterface
{
	public abstract class Stub extends Binder implements IDownload {
		
		/**
		 * The interface token that each Proxy call writes first and each onTransact case checks.
		 * Both processes must use the same string or calls are rejected.
		 */
		private static final String DESCRIPTOR = "com.cydalia.download.IDownload";
		/**
		 * These codes tie each Proxy method to its case in onTransact. Both ends must agree on
		 * every number, so renumbering breaks callers built against the old values.
		 */
		static final int TRANSACTION_operateJob = 1;
		static final int TRANSACTION_stopAllJobs = 2;
		static final int TRANSACTION_InitJobs = 3;
		static final int TRANSACTION_getJobs = 4;
		static final int TRANSACTION_addJob = 5;
		static final int TRANSACTION_cancelJob = 6;
		static final int TRANSACTION_registerCallBack = 7;
		static final int TRANSACTION_unregisterCallBack = 8;
		
		public Stub() {
			// Registering this object under the descriptor lets queryLocalInterface in asInterface
			// find it when caller and service share a process.
			attachInterface(this, DESCRIPTOR);
		}
		
		public static IDownload asInterface(IBinder binder)
		{
			if (binder == null)
			{
				return null;
			}
			// When the binder is local, the object is returned directly and calls skip parceling.
			// Otherwise the binder is remote and is wrapped in a Proxy. A null binder yields null
			// rather than a Proxy.
			IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
			if (localInterface != null && (localInterface instanceof IDownload))
			{
				return (IDownload) localInterface;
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
			// Answers the framework's descriptor query without touching any job method.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_operateJob:
				// Fails the call when the token written by writeInterfaceToken does not match
				// DESCRIPTOR, before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				String tag = data.readString();
				// The Proxy encodes the boolean as 1 or 0, so any nonzero value counts as true
				// here.
				boolean start = (data.readInt() != 0);
				operateJob(tag, start);
				reply.writeNoException();
				return true;
			case TRANSACTION_stopAllJobs:
				data.enforceInterface(DESCRIPTOR);
				stopAllJobs();
				reply.writeNoException();
				return true;
			case TRANSACTION_InitJobs:
				data.enforceInterface(DESCRIPTOR);
				InitJobs();
				reply.writeNoException();
				return true;
			case TRANSACTION_getJobs:
				data.enforceInterface(DESCRIPTOR);
				List<DownloadJobInfo> list = getJobs();
				reply.writeNoException();
				// The status is written before the list. Proxy reads them in that order:
				// readException first, then createTypedArrayList.
				reply.writeTypedList(list);
				return true;
			case TRANSACTION_addJob:
				data.enforceInterface(DESCRIPTOR);
				// Reads must follow the Proxy's write order: name, url, dir, filename, md5.
				// Swapping two reads silently swaps those values.
				String jobName = data.readString();
				String surl = data.readString();
				String dir = data.readString();
				String filename = data.readString();
				String md5 = data.readString();
				List<DownloadJobInfo> listResult = addJob(jobName, surl, dir, filename, md5);
				reply.writeNoException();
				reply.writeTypedList(listResult);
				return true;
			case TRANSACTION_cancelJob:
				data.enforceInterface(DESCRIPTOR);
				String cancelTag = data.readString();
				List<DownloadJobInfo> cancelResult = cancelJob(cancelTag);
				reply.writeNoException();
				reply.writeTypedList(cancelResult);
				return true;
			case TRANSACTION_registerCallBack:
				data.enforceInterface(DESCRIPTOR);
				// The callback crosses the process boundary as a binder and is turned back into a
				// DownloadCallBack here.
				DownloadCallBack taskCallback = DownloadCallBack.Stub.asInterface(data.readStrongBinder());
				registerCallBack(taskCallback);
				reply.writeNoException();
				return true;
			case TRANSACTION_unregisterCallBack:
				data.enforceInterface(DESCRIPTOR);
				DownloadCallBack removedCallback = DownloadCallBack.Stub.asInterface(data.readStrongBinder());
				unregisterCallBack(removedCallback);
				reply.writeNoException();
				return true;
			}
		}
		
		private static class Proxy implements IDownload
		{
			
			/**
			 * The service's binder. Every call is sent through it with transact.
			 */
			private IBinder mRemote;
			
			Proxy(IBinder remote) {
				mRemote = remote;
			}
			
			public IBinder asBinder()
			{
				return mRemote;
			}
			
			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			
			public void operateJob(String jobTag, boolean cmd) throws RemoteException
			{
				// Each call takes its own pair of pooled Parcels. The finally block returns them
				// even when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(jobTag);
					_data.writeInt((cmd ? 1 : 0));
					mRemote.transact(TRANSACTION_operateJob, _data, _reply, 0);
					// Rethrows here any exception the service side recorded in the reply, so the
					// caller sees the service's failure.
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
			
			public void stopAllJobs() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_stopAllJobs, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
			
			public void InitJobs() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_InitJobs, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
			
			public List<DownloadJobInfo> getJobs() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getJobs, _data, _reply, 0);
					_reply.readException();
					// If the service wrote a null list, this returns null rather than an empty
					// list.
					return _reply.createTypedArrayList(DownloadJobInfo.CREATOR);
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
			
			public List<DownloadJobInfo> addJob(String jobName, String surl, String dir, String filename, String md5) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(jobName);
					_data.writeString(surl);
					_data.writeString(dir);
					_data.writeString(filename);
					_data.writeString(md5);
					mRemote.transact(TRANSACTION_addJob, _data, _reply, 0);
					_reply.readException();
					// The list returned to the caller is a fresh copy built from the reply, not
					// the service's own list.
					return _reply.createTypedArrayList(DownloadJobInfo.CREATOR);
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
			
			public List<DownloadJobInfo> cancelJob(String jobTag) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(jobTag);
					mRemote.transact(TRANSACTION_cancelJob, _data, _reply, 0);
					_reply.readException();
					return _reply.createTypedArrayList(DownloadJobInfo.CREATOR);
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
			
			public void registerCallBack(DownloadCallBack cb) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder rather than causing an exception on
					// the caller's side.
					_data.writeStrongBinder((cb != null ? cb.asBinder() : null));
					mRemote.transact(TRANSACTION_registerCallBack, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
			
			public void unregisterCallBack(DownloadCallBack cb) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// Unregistering sends the callback's binder, the same one registration sent,
					// so the service can match it to the earlier registration.
					_data.writeStrongBinder((cb != null ? cb.asBinder() : null));
					mRemote.transact(TRANSACTION_unregisterCallBack, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
	
	/**
	 * The methods that Stub dispatches to and Proxy forwards. When called through a Proxy,
	 * transport failures surface as RemoteException.
	 */
	public void operateJob(String jobTag, boolean cmd) throws RemoteException;
	
	public void stopAllJobs() throws RemoteException;
	
	public void InitJobs() throws RemoteException;
	
	public List<DownloadJobInfo> getJobs() throws RemoteException;
	
	public List<DownloadJobInfo> addJob(String jobName, String surl, String dir, String filename, String md5) throws RemoteException;
	
	public List<DownloadJobInfo> cancelJob(String jobTag) throws RemoteException;
	
	public void registerCallBack(DownloadCallBack cb) throws RemoteException;
	
	public void unregisterCallBack(DownloadCallBack cb) throws RemoteException;
}
