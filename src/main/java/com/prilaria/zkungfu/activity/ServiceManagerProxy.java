/*
 * Each method packs its arguments into a pooled Parcel, sends it with mRemote.transact under its
 * own transaction code, and reads the answer from a second Parcel.
 */
package com.prilaria.zkungfu.activity;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The caller's end of IServiceManager: each call is written into a Parcel, after the interface
 * token, and sent to the remote binder, where ServiceManagerNative.onTransact reads it.
 */
public class ServiceManagerProxy implements IServiceManager
{
	private IBinder mRemote;

	public ServiceManagerProxy(IBinder remote)
	{
		mRemote = remote;
	}

	public IBinder asBinder()
	{
		return mRemote;
	}

	public IBinder getService(String name) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The interface token goes first in every call, so the receiving side can check it
			// before reading the name.
			data.writeInterfaceToken("android.os.IServiceManager");
			data.writeString(name);
			mRemote.transact(1, data, reply, 0);
			// The binder is read before the finally block recycles reply, so the returned value
			// outlives the parcel.
			return reply.readStrongBinder();
		} finally {
			// Both parcels go back to the pool even when transact throws RemoteException.
			reply.recycle();
			data.recycle();
		}
	}

	public IBinder checkService(String name) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.os.IServiceManager");
			data.writeString(name);
			mRemote.transact(2, data, reply, 0);
			return reply.readStrongBinder();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void addService(String name, IBinder service) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.os.IServiceManager");
			data.writeString(name);
			data.writeStrongBinder(service);
			mRemote.transact(3, data, reply, 0);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String[] listServices() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.os.IServiceManager");
			// Only the token is sent; the string array in the reply becomes a new String[].
			mRemote.transact(4, data, reply, 0);
			return reply.createStringArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
