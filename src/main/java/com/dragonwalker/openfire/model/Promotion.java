/*
 * One merchant promotion: mpid and mcid ids, names, a description, an image reference, start and
 * end dates, scope, location and relationmobile. Fields are set independently through setters and
 * read back unchanged. toString sends all eleven, in declaration order, through XmlBean.append
 * between <promotion> tags.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A merchant promotion shown in the banner. toString gives the <promotion> element the packets
 * embed; a null property is left out.
 */
public class Promotion implements Serializable {

	private static final long serialVersionUID = 6120373630236679771L;

	private Integer mpid;
	/**
	 * Held as a bare Integer: the class keeps no link to any Merchant object, only this number.
	 */
	private Integer mcid;
	private String mname;
	private String productName;
	private String description;
	private String imagesrc;
	/**
	 * Nothing checks that starttime comes before endtime, or that either is set.
	 */
	private Date starttime;
	private Date endtime;
	/**
	 * A free string: the class parses or restricts nothing in it.
	 */
	private String scope;
	private String location;
	private String relationmobile;

	public Integer getMpid() {
		return mpid;
	}

	public void setMpid(Integer mpid) {
		this.mpid = mpid;
	}

	public Integer getMcid() {
		return mcid;
	}

	public void setMcid(Integer mcid) {
		this.mcid = mcid;
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImagesrc() {
		return imagesrc;
	}

	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
	}

	public Date getStarttime() {
		return starttime;
	}

	public void setStarttime(Date starttime) {
		this.starttime = starttime;
	}

	public Date getEndtime() {
		return endtime;
	}

	public void setEndtime(Date endtime) {
		this.endtime = endtime;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getRelationmobile() {
		return relationmobile;
	}

	public void setRelationmobile(String relationmobile) {
		this.relationmobile = relationmobile;
	}

	@Override
	public String toString() {
		// Starting a new builder on every call keeps the result independent of previous calls.
		StringBuilder buf = new StringBuilder("<promotion>");
		XmlBean.append(buf, "mpid", mpid);
		XmlBean.append(buf, "mcid", mcid);
		XmlBean.append(buf, "mname", mname);
		XmlBean.append(buf, "productName", productName);
		XmlBean.append(buf, "description", description);
		XmlBean.append(buf, "imagesrc", imagesrc);
		XmlBean.append(buf, "starttime", starttime);
		XmlBean.append(buf, "endtime", endtime);
		XmlBean.append(buf, "scope", scope);
		XmlBean.append(buf, "location", location);
		XmlBean.append(buf, "relationmobile", relationmobile);
		buf.append("</promotion>");
		return buf.toString();
	}
}
