/*
 * Wraps a raw XML string as a Smack packet: setXml stores it and toXML returns it unchanged, so
 * toXML returns null until setXml is called.
 */
package com.prilaria.zkungfu.util;

import org.jivesoftware.smack.packet.Packet;

/**
 * <p>Title: 自定义数据包</p>
 * 当向ejabberd发送自定义xml数据的时候，该类继承Packet对象<br>
 * 作为向ejabberd发送自定义数据表示xml文档
 */
public class DWPacket extends Packet {
	private String xml;

	public DWPacket(){
		super();
	}

	@Override
	public String toXML() {
		return xml;
	}

	public void setXml(String xml){
		this.xml = xml;
	}
}
