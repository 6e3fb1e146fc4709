/*
 * A mutable record of one message: who sent it (uid, username), a type code, content, source, a
 * position and a created date. Setters fill it, and toString hands the eight fields to
 * XmlBean.append in declaration order inside <notice> tags.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A notice, check-in or visitor message near the user. toString gives the <notice> element the
 * packets embed; a null property is left out.
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = 776448854689784673L;

	private Integer uid;
	private String username;
	/**
	 * Kept as a raw Integer: the class attaches no meaning to its values and accepts any,
	 * including null.
	 */
	private Integer type;
	private String content;
	private String source;
	private Double latitude;
	private Double longitude;
	/**
	 * Stored as the caller's own Date object, not a copy, so later changes to that Date show up
	 * here and in the output.
	 */
	private Date created;

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	@Override
	public String toString() {
		// A fresh builder on each call keeps one output independent of the next.
		StringBuilder buf = new StringBuilder("<notice>");
		XmlBean.append(buf, "uid", uid);
		XmlBean.append(buf, "username", username);
		XmlBean.append(buf, "type", type);
		XmlBean.append(buf, "content", content);
		XmlBean.append(buf, "source", source);
		XmlBean.append(buf, "latitude", latitude);
		XmlBean.append(buf, "longitude", longitude);
		XmlBean.append(buf, "created", created);
		buf.append("</notice>");
		return buf.toString();
	}
}
