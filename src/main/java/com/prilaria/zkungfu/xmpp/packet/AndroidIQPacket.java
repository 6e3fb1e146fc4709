/*
 * Base class for the reply packets in this package: a Smack IQ that also carries a success flag, a
 * message and a numeric score, and is Serializable.
 */
package com.prilaria.zkungfu.xmpp.packet;

import java.io.Serializable;

import org.jivesoftware.smack.packet.IQ;

public class AndroidIQPacket extends IQ implements Serializable
{

	private static final long serialVersionUID = -4318530972613062207L;

	// false only when the reply could not be parsed or did not come in time
	private boolean succeed = true;

	/**
	 * Text carried with the reply; it stays null until setMessage is called.
	 */
	private String message;

	// points awarded for a share or a recommendation
	private double sorce;

	public boolean isSucceed()
	{
		return succeed;
	}

	public void setSucceed(boolean succeed)
	{
		this.succeed = succeed;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public double getSorce()
	{
		return sorce;
	}

	public void setSorce(double sorce)
	{
		this.sorce = sorce;
	}

	// a bare packet is only ever a received reply, so it has no child element of its own
	public String getChildElementXML()
	{
		return null;
	}
}
