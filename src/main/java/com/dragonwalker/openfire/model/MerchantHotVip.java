/*
 * Holds one featured card: a vid, two names, a title, an image reference, a position and
 * colloctionid. toString passes all eight fields, in declaration order, to XmlBean.append between
 * <merchantHotVip> tags.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;

/**
 * A merchant's featured card. toString gives the <merchantHotVip> element the packets embed; a
 * null property is left out.
 */
public class MerchantHotVip implements Serializable {

	private static final long serialVersionUID = -7976412956960638048L;

	private Integer vid;
	private String vname;
	private String mname;
	private String advtitle;
	private String imageSrc;
	/**
	 * Longitude is declared before latitude and emitted in that order, the reverse of the order
	 * Merchant uses. Code that reads both by position must not assume one layout.
	 */
	private Double longitude;
	private Double latitude;
	/**
	 * The field name and its XML tag are both spelled colloctionid, so a reader of the element
	 * must match that spelling.
	 */
	private Integer colloctionid;

	public Integer getVid() {
		return vid;
	}

	public void setVid(Integer vid) {
		this.vid = vid;
	}

	public String getVname() {
		return vname;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public String getAdvtitle() {
		return advtitle;
	}

	public void setAdvtitle(String advtitle) {
		this.advtitle = advtitle;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public void setImageSrc(String imageSrc) {
		this.imageSrc = imageSrc;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Integer getColloctionid() {
		return colloctionid;
	}

	public void setColloctionid(Integer colloctionid) {
		this.colloctionid = colloctionid;
	}

	@Override
	public String toString() {
		// A builder per call keeps each result independent of earlier calls.
		StringBuilder buf = new StringBuilder("<merchantHotVip>");
		XmlBean.append(buf, "vid", vid);
		XmlBean.append(buf, "vname", vname);
		XmlBean.append(buf, "mname", mname);
		XmlBean.append(buf, "advtitle", advtitle);
		XmlBean.append(buf, "imageSrc", imageSrc);
		XmlBean.append(buf, "longitude", longitude);
		XmlBean.append(buf, "latitude", latitude);
		XmlBean.append(buf, "colloctionid", colloctionid);
		buf.append("</merchantHotVip>");
		return buf.toString();
	}
}
