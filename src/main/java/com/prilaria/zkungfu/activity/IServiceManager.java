package com.prilaria.zkungfu.activity;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The four calls of the service manager, served by ServiceManagerNative.onTransact and sent by
 * ServiceManagerProxy as transactions 1 to 4, in this order.
 */
public interface IServiceManager extends IInterface
{
	/**
	 * The service registered under name.
	 */
	public IBinder getService(String name) throws RemoteException;

	/**
	 * The service registered under name, or null when there is none.
	 */
	public IBinder checkService(String name) throws RemoteException;

	/**
	 * Registers service under name.
	 */
	public void addService(String name, IBinder service) throws RemoteException;

	/**
	 * The names of the registered services.
	 */
	public String[] listServices() throws RemoteException;
}
