/*
 * Represents one card a user holds, with the card's own data, the merchant's details, display
 * texts and audit flags, and renders it as a <userVip> element. Setters store values unchanged.
 * toString writes every non-null field through XmlBean.append, which escapes text and formats
 * dates. The element order in toString matters to readers that map several element names onto one
 * property, so reordering the calls can change what a client ends up with. Nothing validates or
 * derives fields.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A membership card the user holds (own, applied for or bound). toString gives the <userVip>
 * element the packets embed; a null property is left out.
 */
public class UserVip implements Serializable {

	/**
	 * Serial version compared by Java serialization on read; change it together with incompatible
	 * field changes.
	 */
	private static final long serialVersionUID = 7459671235719589202L;

	/**
	 * uvid and vid are separate identifiers and both may be set; toString writes each only when
	 * non-null, so a record can carry either, both or neither.
	 */
	private Integer uvid;
	private Integer vid;
	private Integer mcid;
	private Integer aid;
	/**
	 * cid is an Integer here but a String in UserUploadVip, so code copying between the two must
	 * convert it.
	 */
	private Integer cid;
	private String vname;
	private String vnumber;
	private String mname;
	private String idcard;
	/**
	 * integral and balance are Doubles written by Double.toString: 88 becomes 88.0, and ten
	 * million or more takes exponent form such as 1.0E7.
	 */
	private Double integral;
	private Double balance;
	/**
	 * userCount is an Integer, while useNum is a String written verbatim; the class keeps no
	 * relation between them.
	 */
	private Integer userCount;
	private String useNum;
	/**
	 * starttime and endtime are the only Dates and are written as yyyy-MM-dd HH:mm:ss in the
	 * default time zone.
	 */
	private Date starttime;
	private Date endtime;
	private String imageSrc;
	private String merImageSrc;
	private String vtype;
	private String vcardtype;
	private Integer vway;
	private String barCode;
	private Integer barCodeType;
	private String description;
	private String phone;
	private String relationmobile;
	/**
	 * Written under the element name address, whereas Vip writes addressName, so the two classes
	 * do not share that element.
	 */
	private String address;
	private String location;
	/**
	 * latitude precedes longitude both in the fields and in toString, unlike UserPrize, which
	 * writes longitude first; readers must match by element name.
	 */
	private Double latitude;
	private Double longitude;
	private String zipcode;
	private String advtitle;
	private String advdesc;
	private String msgdesc;
	private String mcdescription;
	/**
	 * showmsg and showmessage are separate fields with separate setters; setting one never touches
	 * the other.
	 */
	private String showmsg;
	private String showmessage;
	private String bindmsg;
	private String customDetail;
	private String customDetail2;
	private String recName;
	private String recStatus;
	private Integer isAudit;
	private Integer share;
	/**
	 * vipxml is a String, so any markup inside it is escaped by XmlBean.append and reaches the
	 * reader as character data, not as nested elements; a reader must unescape and parse it
	 * separately.
	 */
	private String vipxml;
	private String xmlPath;
	private String ext;

	public Integer getUvid() {
		return uvid;
	}

	public void setUvid(Integer uvid) {
		this.uvid = uvid;
	}

	public Integer getVid() {
		return vid;
	}

	public void setVid(Integer vid) {
		this.vid = vid;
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

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public Double getIntegral() {
		return integral;
	}

	public void setIntegral(Double integral) {
		this.integral = integral;
	}

	public Double getBalance() {
		return balance;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

	public Integer getUserCount() {
		return userCount;
	}

	public void setUserCount(Integer userCount) {
		this.userCount = userCount;
	}

	public String getUseNum() {
		return useNum;
	}

	public void setUseNum(String useNum) {
		this.useNum = useNum;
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

	public String getImageSrc() {
		return imageSrc;
	}

	public void setImageSrc(String imageSrc) {
		this.imageSrc = imageSrc;
	}

	public String getMerImageSrc() {
		return merImageSrc;
	}

	public void setMerImageSrc(String merImageSrc) {
		this.merImageSrc = merImageSrc;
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

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRelationmobile() {
		return relationmobile;
	}

	public void setRelationmobile(String relationmobile) {
		this.relationmobile = relationmobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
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

	public String getMsgdesc() {
		return msgdesc;
	}

	public void setMsgdesc(String msgdesc) {
		this.msgdesc = msgdesc;
	}

	public String getMcdescription() {
		return mcdescription;
	}

	public void setMcdescription(String mcdescription) {
		this.mcdescription = mcdescription;
	}

	public String getShowmsg() {
		return showmsg;
	}

	public void setShowmsg(String showmsg) {
		this.showmsg = showmsg;
	}

	public String getShowmessage() {
		return showmessage;
	}

	public void setShowmessage(String showmessage) {
		this.showmessage = showmessage;
	}

	public String getBindmsg() {
		return bindmsg;
	}

	public void setBindmsg(String bindmsg) {
		this.bindmsg = bindmsg;
	}

	public String getCustomDetail() {
		return customDetail;
	}

	public void setCustomDetail(String customDetail) {
		this.customDetail = customDetail;
	}

	public String getCustomDetail2() {
		return customDetail2;
	}

	public void setCustomDetail2(String customDetail2) {
		this.customDetail2 = customDetail2;
	}

	public String getRecName() {
		return recName;
	}

	public void setRecName(String recName) {
		this.recName = recName;
	}

	public String getRecStatus() {
		return recStatus;
	}

	public void setRecStatus(String recStatus) {
		this.recStatus = recStatus;
	}

	public Integer getIsAudit() {
		return isAudit;
	}

	public void setIsAudit(Integer isAudit) {
		this.isAudit = isAudit;
	}

	public Integer getShare() {
		return share;
	}

	public void setShare(Integer share) {
		this.share = share;
	}

	public String getVipxml() {
		return vipxml;
	}

	public void setVipxml(String vipxml) {
		this.vipxml = vipxml;
	}

	public String getXmlPath() {
		return xmlPath;
	}

	public void setXmlPath(String xmlPath) {
		this.xmlPath = xmlPath;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	@Override
	public String toString() {
		// With only uvid 4 and vipxml <a/> set, the output is
		// <userVip><uvid>4</uvid><vipxml>&lt;a/&gt;</vipxml></userVip>; every null field adds
		// nothing.
		StringBuilder buf = new StringBuilder("<userVip>");
		XmlBean.append(buf, "uvid", uvid);
		XmlBean.append(buf, "vid", vid);
		XmlBean.append(buf, "mcid", mcid);
		XmlBean.append(buf, "aid", aid);
		XmlBean.append(buf, "cid", cid);
		XmlBean.append(buf, "vname", vname);
		XmlBean.append(buf, "vnumber", vnumber);
		XmlBean.append(buf, "mname", mname);
		XmlBean.append(buf, "idcard", idcard);
		XmlBean.append(buf, "integral", integral);
		XmlBean.append(buf, "balance", balance);
		XmlBean.append(buf, "userCount", userCount);
		XmlBean.append(buf, "useNum", useNum);
		XmlBean.append(buf, "starttime", starttime);
		XmlBean.append(buf, "endtime", endtime);
		XmlBean.append(buf, "imageSrc", imageSrc);
		XmlBean.append(buf, "merImageSrc", merImageSrc);
		XmlBean.append(buf, "vtype", vtype);
		XmlBean.append(buf, "vcardtype", vcardtype);
		// vway is an Integer written as decimal text, unlike vtype and vcardtype, which are
		// written as the stored strings.
		XmlBean.append(buf, "vway", vway);
		// barCode is escaped text and barCodeType an Integer; each is omitted on its own when
		// null, so a reader may get a code without its type.
		XmlBean.append(buf, "barCode", barCode);
		XmlBean.append(buf, "barCodeType", barCodeType);
		XmlBean.append(buf, "description", description);
		XmlBean.append(buf, "phone", phone);
		XmlBean.append(buf, "relationmobile", relationmobile);
		XmlBean.append(buf, "address", address);
		XmlBean.append(buf, "location", location);
		XmlBean.append(buf, "latitude", latitude);
		XmlBean.append(buf, "longitude", longitude);
		XmlBean.append(buf, "zipcode", zipcode);
		XmlBean.append(buf, "advtitle", advtitle);
		XmlBean.append(buf, "advdesc", advdesc);
		XmlBean.append(buf, "msgdesc", msgdesc);
		// The display and advert texts from here to customDetail2 may hold any characters, and
		// escaping keeps markup in them from breaking the surrounding element.
		XmlBean.append(buf, "mcdescription", mcdescription);
		// the answers (showmessage) before the labels (showmsg): a provider that reads either
		// into showmsg keeps the last, the labels
		XmlBean.append(buf, "showmessage", showmessage);
		XmlBean.append(buf, "showmsg", showmsg);
		XmlBean.append(buf, "bindmsg", bindmsg);
		XmlBean.append(buf, "customDetail", customDetail);
		XmlBean.append(buf, "customDetail2", customDetail2);
		XmlBean.append(buf, "recName", recName);
		XmlBean.append(buf, "recStatus", recStatus);
		// isAudit and share are Integers written as decimal text, for example 1 as 1; the class
		// attaches no meaning to their values.
		XmlBean.append(buf, "isAudit", isAudit);
		XmlBean.append(buf, "share", share);
		XmlBean.append(buf, "vipxml", vipxml);
		XmlBean.append(buf, "xmlPath", xmlPath);
		XmlBean.append(buf, "ext", ext);
		// The closing tag is always added, so the result is well-formed even when every field is
		// null: <userVip></userVip>.
		buf.append("</userVip>");
		return buf.toString();
	}
}
