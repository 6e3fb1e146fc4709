/*
 * A plain mutable record of ids, names, contact and position data that serializes to one
 * <merchant> element. Callers set what they have, then call toString, which hands all sixteen
 * fields to XmlBean.append in declaration order between the open and close tags. Nothing checks
 * the values or any relation between fields, such as mcid against pmcid, or latitude against
 * longitude.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;

/**
 * A merchant, outlet or union member as the merchant lists send it. toString gives the <merchant>
 * element the packets embed; a null property is left out.
 */
public class Merchant implements Serializable {

	/**
	 * Fixed stream id: Java serialization rejects a stored instance whose class carries a
	 * different value, so changing it breaks reading earlier serialized merchants.
	 */
	private static final long serialVersionUID = -7553507098585928485L;

	/**
	 * Boxed Integer ids start as null, not 0, so an id that was never set stays distinguishable
	 * from a real zero.
	 */
	private Integer mcid;
	private Integer pmcid;
	private Integer cid;
	private Integer aid;
	private Integer uid;
	private String name;
	private String imagesrc;
	/**
	 * Written by setTelphone and read back only by toString, which emits it under the tag
	 * telphone, spelled as the field is.
	 */
	private String telphone;
	private String relationmobile;
	/**
	 * Coordinates are boxed for the same reason, and the class does no range checks, so any
	 * double, NaN included, is stored as given.
	 */
	private Double latitude;
	private Double longitude;
	private String location;
	private String addressName;
	private String servicedetail;
	private String msgdesc;
	private String username;

	public Integer getMcid() {
		return mcid;
	}

	public void setMcid(Integer mcid) {
		this.mcid = mcid;
	}

	public Integer getPmcid() {
		return pmcid;
	}

	public void setPmcid(Integer pmcid) {
		this.pmcid = pmcid;
	}

	public Integer getCid() {
		return cid;
	}

	public void setCid(Integer cid) {
		this.cid = cid;
	}

	public Integer getAid() {
		return aid;
	}

	public void setAid(Integer aid) {
		this.aid = aid;
	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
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

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getRelationmobile() {
		return relationmobile;
	}

	public void setRelationmobile(String relationmobile) {
		this.relationmobile = relationmobile;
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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	public String getServicedetail() {
		return servicedetail;
	}

	public void setServicedetail(String servicedetail) {
		this.servicedetail = servicedetail;
	}

	public String getMsgdesc() {
		return msgdesc;
	}

	public void setMsgdesc(String msgdesc) {
		this.msgdesc = msgdesc;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String toString() {
		// Each call builds a fresh string, so the output always reflects the fields at the moment
		// of the call.
		StringBuilder buf = new StringBuilder("<merchant>");
		// The tag names are literal strings, so renaming a field leaves its XML tag unchanged
		// unless this argument changes too.
		XmlBean.append(buf, "mcid", mcid);
		XmlBean.append(buf, "pmcid", pmcid);
		XmlBean.append(buf, "cid", cid);
		XmlBean.append(buf, "aid", aid);
		XmlBean.append(buf, "uid", uid);
		XmlBean.append(buf, "name", name);
		XmlBean.append(buf, "imagesrc", imagesrc);
		XmlBean.append(buf, "telphone", telphone);
		XmlBean.append(buf, "relationmobile", relationmobile);
		XmlBean.append(buf, "latitude", latitude);
		XmlBean.append(buf, "longitude", longitude);
		XmlBean.append(buf, "location", location);
		XmlBean.append(buf, "addressName", addressName);
		XmlBean.append(buf, "servicedetail", servicedetail);
		XmlBean.append(buf, "msgdesc", msgdesc);
		XmlBean.append(buf, "username", username);
		buf.append("</merchant>");
		return buf.toString();
	}
}
