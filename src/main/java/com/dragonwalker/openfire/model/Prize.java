/*
 * Holds a pid, a name and an image reference, which toString renders in that order between <prize>
 * tags through XmlBean.append.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;

/**
 * A prize on a merchant's lottery wheel. toString gives the <prize> element the packets embed; a
 * null property is left out.
 */
public class Prize implements Serializable {

	private static final long serialVersionUID = -3953534150356888952L;

	private Integer pid;
	private String name;
	private String imagesrc;

	public Integer getPid() {
		return pid;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImagesrc() {
		return imagesrc;
	}

	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
	}

	@Override
	public String toString() {
		// For a prize with only pid and name set, all three append calls still run, and the output
		// carries just the pid and name children inside the tags.
		StringBuilder buf = new StringBuilder("<prize>");
		XmlBean.append(buf, "pid", pid);
		XmlBean.append(buf, "name", name);
		XmlBean.append(buf, "imagesrc", imagesrc);
		buf.append("</prize>");
		return buf.toString();
	}
}
