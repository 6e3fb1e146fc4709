/*
 * Checked exception taking an optional message or cause; only this package can construct it.
 */
package com.prilaria.zkungfu.activity;

class ZygoteStartFailedEx extends Exception
{
	ZygoteStartFailedEx()
	{
		super();
	}
	
	ZygoteStartFailedEx(String s)
	{
		super(s);
	}
	
	ZygoteStartFailedEx(Throwable cause)
	{
		super(cause);
	}
}
