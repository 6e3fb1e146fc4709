/*
 * Stores one hand-added card record, including image references, balances and dates, and renders
 * it as a <userUploadVip> element for packets. All data goes in through setters and out through
 * toString. XmlBean.append skips nulls, escapes strings and formats dates. Nothing in the class
 * checks or links its fields, so, for example, endtime may precede starttime without complaint.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A card the user added by hand (uploaded card images and details). toString gives the
 * <userUploadVip> element the packets embed; a null property is left out.
 */
public class UserUploadVip implements Serializable {

	/**
	 * Serial version read by Java serialization; an incompatible field change needs a new value.
	 */
	private static final long serialVersionUID = 7973436077787560320L;

	private Integer upvid;
	private Integer uid;
	/**
	 * cid is a String here, whereas UserVip and Vip hold it as an Integer; it is written as the
	 * stored text, so a value such as 012 keeps its leading zero.
	 */
	private String cid;
	private String vname;
	private String vnumber;
	private String mname;
	private String realName;
	private String phone;
	/**
	 * Image fields are plain strings written as-is apart from escaping, so an & inside a query
	 * string is sent as &amp;.
	 */
	private String frontImageSrc;
	private String oppositeImageSrc;
	private String userImage;
	/**
	 * integral and balance are Doubles, so 100 leaves as 100.0 and very large amounts switch to
	 * exponent form.
	 */
	private Double integral;
	private Double balance;
	private Integer userCount;
	/**
	 * starttime, endtime and recTime leave as yyyy-MM-dd HH:mm:ss in the JVM default zone, and
	 * sub-second precision is dropped.
	 */
	private Date starttime;
	private Date endtime;
	private String vtype;
	private String description;
	private String recName;
	private Date recTime;
	private String recStatus;

	public Integer getUpvid() {
		return upvid;
	}

	public void setUpvid(Integer upvid) {
		this.upvid = upvid;
	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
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

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFrontImageSrc() {
		return frontImageSrc;
	}

	public void setFrontImageSrc(String frontImageSrc) {
		this.frontImageSrc = frontImageSrc;
	}

	public String getOppositeImageSrc() {
		return oppositeImageSrc;
	}

	public void setOppositeImageSrc(String oppositeImageSrc) {
		this.oppositeImageSrc = oppositeImageSrc;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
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

	public String getVtype() {
		return vtype;
	}

	public void setVtype(String vtype) {
		this.vtype = vtype;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRecName() {
		return recName;
	}

	public void setRecName(String recName) {
		this.recName = recName;
	}

	public Date getRecTime() {
		return recTime;
	}

	public void setRecTime(Date recTime) {
		this.recTime = recTime;
	}

	public String getRecStatus() {
		return recStatus;
	}

	public void setRecStatus(String recStatus) {
		this.recStatus = recStatus;
	}

	@Override
	public String toString() {
		// Element order is the order of these calls. Example: with only uid 9 and vname Gold set,
		// the result is <userUploadVip><uid>9</uid><vname>Gold</vname></userUploadVip>.
		StringBuilder buf = new StringBuilder("<userUploadVip>");
		XmlBean.append(buf, "upvid", upvid);
		XmlBean.append(buf, "uid", uid);
		XmlBean.append(buf, "cid", cid);
		XmlBean.append(buf, "vname", vname);
		XmlBean.append(buf, "vnumber", vnumber);
		XmlBean.append(buf, "mname", mname);
		XmlBean.append(buf, "realName", realName);
		XmlBean.append(buf, "phone", phone);
		XmlBean.append(buf, "frontImageSrc", frontImageSrc);
		XmlBean.append(buf, "oppositeImageSrc", oppositeImageSrc);
		XmlBean.append(buf, "userImage", userImage);
		XmlBean.append(buf, "integral", integral);
		XmlBean.append(buf, "balance", balance);
		XmlBean.append(buf, "userCount", userCount);
		XmlBean.append(buf, "starttime", starttime);
		XmlBean.append(buf, "endtime", endtime);
		XmlBean.append(buf, "vtype", vtype);
		XmlBean.append(buf, "description", description);
		XmlBean.append(buf, "recName", recName);
		XmlBean.append(buf, "recTime", recTime);
		XmlBean.append(buf, "recStatus", recStatus);
		buf.append("</userUploadVip>");
		return buf.toString();
	}
}
