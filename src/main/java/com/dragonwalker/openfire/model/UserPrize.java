/*
 * Carries one won prize as nullable properties and renders it as a <userPrize> element. toXML does
 * the rendering through XmlBean.append, and toString returns the same string, so logging an
 * instance or embedding it in a packet gives identical text. No property is validated or derived
 * from another.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A prize the user has won. toString gives the <userPrize> element the packets embed; a null
 * property is left out.
 */
public class UserPrize implements Serializable {

	/**
	 * Serial version checked by Java serialization when instances are read back; keep it in step
	 * with incompatible field changes.
	 */
	private static final long serialVersionUID = 158092847045414605L;

	private Integer upid;
	private Integer uid;
	private Integer pid;
	private String name;
	private String prizedesc;
	private Integer barcodetype;
	private String code;
	/**
	 * wintime and effectivetime are Dates and leave as yyyy-MM-dd HH:mm:ss in the default time
	 * zone, while effectiveday is a plain integer; nothing here ties the three together, so
	 * callers must keep them consistent.
	 */
	private Date wintime;
	private Integer effectiveday;
	private Date effectivetime;
	private String imagesrc;
	private Integer status;
	/**
	 * Coordinates are Doubles written with Double.toString, so 121.5 stays 121.5 and a whole value
	 * such as 30 is sent as 30.0.
	 */
	private Double longitude;
	private Double latitude;
	private String location;
	private String mname;

	public Integer getUpid() {
		return upid;
	}

	public void setUpid(Integer upid) {
		this.upid = upid;
	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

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

	public String getPrizedesc() {
		return prizedesc;
	}

	public void setPrizedesc(String prizedesc) {
		this.prizedesc = prizedesc;
	}

	public Integer getBarcodetype() {
		return barcodetype;
	}

	public void setBarcodetype(Integer barcodetype) {
		this.barcodetype = barcodetype;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Date getWintime() {
		return wintime;
	}

	public void setWintime(Date wintime) {
		this.wintime = wintime;
	}

	public Integer getEffectiveday() {
		return effectiveday;
	}

	public void setEffectiveday(Integer effectiveday) {
		this.effectiveday = effectiveday;
	}

	public Date getEffectivetime() {
		return effectivetime;
	}

	public void setEffectivetime(Date effectivetime) {
		this.effectivetime = effectivetime;
	}

	public String getImagesrc() {
		return imagesrc;
	}

	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	/**
	 * The <userPrize> element that DrawPrizeListPacket sends.
	 */
	public String toXML() {
		// Each append writes nothing when its field is null, so a prize with only upid 3 and
		// status 1 set yields <userPrize><upid>3</upid><status>1</status></userPrize>.
		StringBuilder buf = new StringBuilder("<userPrize>");
		XmlBean.append(buf, "upid", upid);
		XmlBean.append(buf, "uid", uid);
		XmlBean.append(buf, "pid", pid);
		XmlBean.append(buf, "name", name);
		XmlBean.append(buf, "prizedesc", prizedesc);
		XmlBean.append(buf, "barcodetype", barcodetype);
		XmlBean.append(buf, "code", code);
		XmlBean.append(buf, "wintime", wintime);
		XmlBean.append(buf, "effectiveday", effectiveday);
		XmlBean.append(buf, "effectivetime", effectivetime);
		XmlBean.append(buf, "imagesrc", imagesrc);
		XmlBean.append(buf, "status", status);
		XmlBean.append(buf, "longitude", longitude);
		XmlBean.append(buf, "latitude", latitude);
		XmlBean.append(buf, "location", location);
		XmlBean.append(buf, "mname", mname);
		buf.append("</userPrize>");
		return buf.toString();
	}

	@Override
	public String toString() {
		// Delegates so the element is built in one place; any edit to toXML changes the toString
		// output too.
		return toXML();
	}
}
