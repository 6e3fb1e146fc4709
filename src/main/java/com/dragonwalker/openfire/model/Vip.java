/*
 * Describes one card a merchant offers and renders it as a <vip> element for card lists and card
 * info replies. Values arrive through setters unchanged and leave through toString, where
 * XmlBean.append drops nulls, escapes strings and formats the single Date field. Many names match
 * UserVip, so the same element name carries the same kind of value in both, but the field sets
 * differ. Vip adds addressName, isUpload, priority and time, and lacks balances, bar code text and
 * the longer message fields.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A card a merchant offers, as the merchant card lists and the card info reply send it. toString
 * gives the <vip> element the packets embed; a null property is left out.
 */
public class Vip implements Serializable {

	/**
	 * Serial version compared by Java serialization when reading; keep it in step with
	 * incompatible field changes.
	 */
	private static final long serialVersionUID = -6983885102923041804L;

	/**
	 * uvid may be set alongside vid; each is written independently when non-null.
	 */
	private Integer vid;
	private Integer uvid;
	private Integer mcid;
	private Integer aid;
	private Integer cid;
	private String vname;
	private String vnumber;
	private String vtype;
	private String vcardtype;
	/**
	 * vway and barCodeType are Integers written as decimal text, while vtype and vcardtype are
	 * strings written as stored.
	 */
	private Integer vway;
	private String mname;
	private String imageSrc;
	private Integer barCodeType;
	private String description;
	private String mcdescription;
	private String relationmobile;
	/**
	 * addressName is written under its own element name, unlike UserVip's address.
	 */
	private String addressName;
	private String location;
	/**
	 * Coordinates are Doubles: 31.2 is written as 31.2 and a whole 120 as 120.0.
	 */
	private Double latitude;
	private Double longitude;
	private String advtitle;
	private String advdesc;
	private String showmsg;
	private String bindmsg;
	private String recName;
	private Integer isAudit;
	/**
	 * isAudit, isUpload and share are Integers written as decimal text; the class gives their
	 * values no meaning.
	 */
	private Integer isUpload;
	private Integer share;
	/**
	 * priority is only stored and written; nothing here sorts or compares cards by it.
	 */
	private Integer priority;
	/**
	 * time is the only Date, written as yyyy-MM-dd HH:mm:ss in the JVM default zone with
	 * milliseconds dropped.
	 */
	private Date time;
	private String xmlPath;

	public Integer getVid() {
		return vid;
	}

	public void setVid(Integer vid) {
		this.vid = vid;
	}

	public Integer getUvid() {
		return uvid;
	}

	public void setUvid(Integer uvid) {
		this.uvid = uvid;
	}

	public Integer getMcid() {
		return mcid;
	}

	public void setMcid(Integer mcid) {
		this.mcid = mcid;
	}

	public Integer getAid() {
		return aid;
	}

	public void setAid(Integer aid) {
		this.aid = aid;
	}

	public Integer getCid() {
		return cid;
	}

	public void setCid(Integer cid) {
		this.cid = cid;
	}

	public String getVname() {
		return vname;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}

	public String getVnumber() {
		return vnumber;
	}

	public void setVnumber(String vnumber) {
		this.vnumber = vnumber;
	}

	public String getVtype() {
		return vtype;
	}

	public void setVtype(String vtype) {
		this.vtype = vtype;
	}

	public String getVcardtype() {
		return vcardtype;
	}

	public void setVcardtype(String vcardtype) {
		this.vcardtype = vcardtype;
	}

	public Integer getVway() {
		return vway;
	}

	public void setVway(Integer vway) {
		this.vway = vway;
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public void setImageSrc(String imageSrc) {
		this.imageSrc = imageSrc;
	}

	public Integer getBarCodeType() {
		return barCodeType;
	}

	public void setBarCodeType(Integer barCodeType) {
		this.barCodeType = barCodeType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMcdescription() {
		return mcdescription;
	}

	public void setMcdescription(String mcdescription) {
		this.mcdescription = mcdescription;
	}

	public String getRelationmobile() {
		return relationmobile;
	}

	public void setRelationmobile(String relationmobile) {
		this.relationmobile = relationmobile;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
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

	public String getAdvtitle() {
		return advtitle;
	}

	public void setAdvtitle(String advtitle) {
		this.advtitle = advtitle;
	}

	public String getAdvdesc() {
		return advdesc;
	}

	public void setAdvdesc(String advdesc) {
		this.advdesc = advdesc;
	}

	public String getShowmsg() {
		return showmsg;
	}

	public void setShowmsg(String showmsg) {
		this.showmsg = showmsg;
	}

	public String getBindmsg() {
		return bindmsg;
	}

	public void setBindmsg(String bindmsg) {
		this.bindmsg = bindmsg;
	}

	/**
	 * recName has only a setter here; its value leaves the object only through toString.
	 */
	public void setRecName(String recName) {
		this.recName = recName;
	}

	public Integer getIsAudit() {
		return isAudit;
	}

	public void setIsAudit(Integer isAudit) {
		this.isAudit = isAudit;
	}

	public Integer getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(Integer isUpload) {
		this.isUpload = isUpload;
	}

	public Integer getShare() {
		return share;
	}

	public void setShare(Integer share) {
		this.share = share;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getXmlPath() {
		return xmlPath;
	}

	public void setXmlPath(String xmlPath) {
		this.xmlPath = xmlPath;
	}

	@Override
	public String toString() {
		// Element order is fixed by these calls. Example: with vid 12, vname Silver and share 1
		// set, the result is <vip><vid>12</vid><vname>Silver</vname><share>1</share></vip>.
		StringBuilder buf = new StringBuilder("<vip>");
		XmlBean.append(buf, "vid", vid);
		XmlBean.append(buf, "uvid", uvid);
		XmlBean.append(buf, "mcid", mcid);
		XmlBean.append(buf, "aid", aid);
		XmlBean.append(buf, "cid", cid);
		XmlBean.append(buf, "vname", vname);
		XmlBean.append(buf, "vnumber", vnumber);
		XmlBean.append(buf, "vtype", vtype);
		XmlBean.append(buf, "vcardtype", vcardtype);
		XmlBean.append(buf, "vway", vway);
		XmlBean.append(buf, "mname", mname);
		XmlBean.append(buf, "imageSrc", imageSrc);
		XmlBean.append(buf, "barCodeType", barCodeType);
		XmlBean.append(buf, "description", description);
		XmlBean.append(buf, "mcdescription", mcdescription);
		XmlBean.append(buf, "relationmobile", relationmobile);
		XmlBean.append(buf, "addressName", addressName);
		XmlBean.append(buf, "location", location);
		XmlBean.append(buf, "latitude", latitude);
		XmlBean.append(buf, "longitude", longitude);
		XmlBean.append(buf, "advtitle", advtitle);
		XmlBean.append(buf, "advdesc", advdesc);
		XmlBean.append(buf, "showmsg", showmsg);
		XmlBean.append(buf, "bindmsg", bindmsg);
		XmlBean.append(buf, "recName", recName);
		XmlBean.append(buf, "isAudit", isAudit);
		XmlBean.append(buf, "isUpload", isUpload);
		XmlBean.append(buf, "share", share);
		XmlBean.append(buf, "priority", priority);
		XmlBean.append(buf, "time", time);
		XmlBean.append(buf, "xmlPath", xmlPath);
		// The closing tag is added unconditionally, so an all-null Vip still yields the
		// well-formed <vip></vip>.
		buf.append("</vip>");
		return buf.toString();
	}
}
