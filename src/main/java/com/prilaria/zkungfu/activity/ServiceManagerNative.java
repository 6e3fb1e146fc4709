/*
 * Bridges an IServiceManager implementation to Binder IPC under the descriptor
 * "android.os.IServiceManager". asInterface returns the in-process object when the binder has one
 * attached, which the constructor does, and otherwise wraps the binder in a ServiceManagerProxy.
 * On the receiving side, onTransact unpacks incoming calls and dispatches them to the abstract
 * methods.
 */
package com.prilaria.zkungfu.activity;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public abstract class ServiceManagerNative extends Binder implements IServiceManager
{
	static public IServiceManager asInterface(IBinder obj)
	{
		if (obj == null)
		{
			return null;
		}
		IServiceManager in =
			(IServiceManager)obj.queryLocalInterface("android.os.IServiceManager");
		if (in != null)
		{
			return in;
		}
		
		return new ServiceManagerProxy(obj);
	}
	
	public ServiceManagerNative()
	{
		attachInterface(this, "android.os.IServiceManager");
	}
	
	public IBinder asBinder()
	{
		return this;
	}
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	{
		try {
			// Codes 1 to 4 map to getService, checkService, addService and listServices. Any other
			// code, or an exception such as a failed descriptor check, returns false.
			switch (code) {
			case 1: {
				data.enforceInterface("android.os.IServiceManager");
				String name = data.readString();
				IBinder service = getService(name);
				reply.writeStrongBinder(service);
				return true;
			}
	
			case 2: {
				data.enforceInterface("android.os.IServiceManager");
				String name = data.readString();
				IBinder service = checkService(name);
				reply.writeStrongBinder(service);
				return true;
			}
	
			case 3: {
				data.enforceInterface("android.os.IServiceManager");
				String name = data.readString();
				IBinder service = data.readStrongBinder();
				addService(name, service);
				return true;
			}
	
			case 4: {
	            data.enforceInterface("android.os.IServiceManager");
	            String[] list = listServices();
	            reply.writeStringArray(list);
	            return true;
	        }
	        }
		} catch (Exception e) {
			// a failed transaction is reported as unhandled
		}
		return false;
	}
}
