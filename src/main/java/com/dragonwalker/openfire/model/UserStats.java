/*
 * Holds one usage statistics record and renders it as a <userStats> element through
 * XmlBean.append.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;

/**
 * One usage statistics record. toString gives the <userStats> element the packets embed; a null
 * property is left out.
 */
public class UserStats implements Serializable {

	private static final long serialVersionUID = -8941522276725922151L;

	private Integer uid;
	private Integer type;
	private Integer oid;
	/**
	 * count is a String, so it is written exactly as stored apart from XML escaping; no numeric
	 * formatting or check applies.
	 */
	private String count;

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getOid() {
		return oid;
	}

	public void setOid(Integer oid) {
		this.oid = oid;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	@Override
	public String toString() {
		// With only uid 5 and count 12 set, the result is
		// <userStats><uid>5</uid><count>12</count></userStats>.
		StringBuilder buf = new StringBuilder("<userStats>");
		XmlBean.append(buf, "uid", uid);
		XmlBean.append(buf, "type", type);
		XmlBean.append(buf, "oid", oid);
		XmlBean.append(buf, "count", count);
		buf.append("</userStats>");
		return buf.toString();
	}
}
