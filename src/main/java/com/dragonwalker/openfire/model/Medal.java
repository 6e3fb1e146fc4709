/*
 * Four optional strings that a caller fills through setters and that toString turns into one
 * <medal> element. Each string is passed to XmlBean.append under its own field name, in a fixed
 * order.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;

/**
 * A medal the user can earn. toString gives the <medal> element the packets embed; a null property
 * is left out.
 */
public class Medal implements Serializable {

	private static final long serialVersionUID = 278890086618821674L;

	private String name;
	private String detail;
	private String imagesrc;
	private String imageString;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getImagesrc() {
		return imagesrc;
	}

	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
	}

	public String getImageString() {
		return imageString;
	}

	public void setImageString(String imageString) {
		this.imageString = imageString;
	}

	@Override
	public String toString() {
		// A new builder on each call, seeded with the open tag, keeps repeated toString calls from
		// piling output onto each other.
		StringBuilder buf = new StringBuilder("<medal>");
		XmlBean.append(buf, "name", name);
		XmlBean.append(buf, "detail", detail);
		XmlBean.append(buf, "imagesrc", imagesrc);
		XmlBean.append(buf, "imageString", imageString);
		// Closing only after the last append keeps every child inside the element.
		buf.append("</medal>");
		return buf.toString();
	}
}
