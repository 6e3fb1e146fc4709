/*
 * Pairs an Integer cid with a name and renders them, cid first, as a <merchantCategory> element
 * through XmlBean.append.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;

/**
 * A card category. toString gives the <merchantCategory> element the packets embed; a null
 * property is left out.
 */
public class MerchantCategory implements Serializable {

	private static final long serialVersionUID = 2765670983550582840L;

	private Integer cid;
	private String name;

	public Integer getCid() {
		return cid;
	}

	public void setCid(Integer cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// A new builder per call means nothing from an earlier toString call carries over.
		StringBuilder buf = new StringBuilder("<merchantCategory>");
		XmlBean.append(buf, "cid", cid);
		XmlBean.append(buf, "name", name);
		buf.append("</merchantCategory>");
		return buf.toString();
	}
}
