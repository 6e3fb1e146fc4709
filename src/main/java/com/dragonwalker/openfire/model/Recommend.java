/*
 * A mutable record of one recommendation: its rid, a type code, an oid, a name and an image
 * reference, a status, two user ids (uid, ouid), a phone, a username and a recTime. toString hands
 * all eleven fields to XmlBean.append in declaration order between <recommend> tags.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A recommendation from or to a friend. toString gives the <recommend> element the packets embed;
 * a null property is left out.
 */
public class Recommend implements Serializable {

	private static final long serialVersionUID = -4263862597268821456L;

	private Integer rid;
	/**
	 * type and status are raw Integers: the class gives no meaning to their values and accepts
	 * any, including null.
	 */
	private Integer type;
	private Integer oid;
	private String name;
	private String imagesrc;
	private Integer status;
	private Integer uid;
	private String phone;
	/**
	 * uid and ouid are separate fields, and nothing here requires them to differ or to be set
	 * together.
	 */
	private Integer ouid;
	private String username;
	/**
	 * The Date is stored and returned as the same object, so changes a caller makes to it after
	 * setRecTime show in the next toString.
	 */
	private Date recTime;

	public Integer getRid() {
		return rid;
	}

	public void setRid(Integer rid) {
		this.rid = rid;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getOid() {
		return oid;
	}

	public void setOid(Integer oid) {
		this.oid = oid;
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

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Integer getOuid() {
		return ouid;
	}

	public void setOuid(Integer ouid) {
		this.ouid = ouid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Date getRecTime() {
		return recTime;
	}

	public void setRecTime(Date recTime) {
		this.recTime = recTime;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder("<recommend>");
		XmlBean.append(buf, "rid", rid);
		XmlBean.append(buf, "type", type);
		XmlBean.append(buf, "oid", oid);
		XmlBean.append(buf, "name", name);
		XmlBean.append(buf, "imagesrc", imagesrc);
		XmlBean.append(buf, "status", status);
		XmlBean.append(buf, "uid", uid);
		XmlBean.append(buf, "phone", phone);
		XmlBean.append(buf, "ouid", ouid);
		XmlBean.append(buf, "username", username);
		XmlBean.append(buf, "recTime", recTime);
		buf.append("</recommend>");
		return buf.toString();
	}
}
