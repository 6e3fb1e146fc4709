/*
 * Smack IQ of type GET whose child element is a caller-supplied XML string; getChildElementXML
 * returns it verbatim, or an empty string if none was set.
 */
package com.prilaria.zkungfu.util;

import org.dom4j.DocumentFactory;
import org.jivesoftware.smack.packet.IQ;

/**
 * <p>Title: 自定义数据包</p>
 * 当向ejabberd发送自定义xml数据的时候，该类继承IQ对象<br>
 * 作为向ejabberd发送自定义数据表示xml文档
 */
public class IQPacket extends IQ {
	public IQPacket() {
		setType(Type.GET);
	}
	protected static DocumentFactory docFactory = DocumentFactory.getInstance();  

	String xml = "";

    public void setChildElementXML(String xml) {  
        this.xml = xml;  
    } 
    
    @Override  
	public String getChildElementXML() {  
    	return xml;
    }  
}
