/*
 * One magazine issue with an mmid, a name, two source strings and a recTime date. toString renders
 * it as a <MerchantMagazine> element whose five children come from XmlBean.append in field order.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A merchant's magazine issue. toString gives the <MerchantMagazine> element the packets embed; a
 * null property is left out.
 */
public class MerchantMagazine implements Serializable {

	private static final long serialVersionUID = 6907145164057095462L;

	private Integer mmid;
	private String name;
	private String imagesrc;
	private String contentsrc;
	/**
	 * Date is mutable, and the setter and getter share the same object, so a caller who changes
	 * the returned Date changes this record.
	 */
	private Date recTime;

	public Integer getMmid() {
		return mmid;
	}

	public void setMmid(Integer mmid) {
		this.mmid = mmid;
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

	public String getContentsrc() {
		return contentsrc;
	}

	public void setContentsrc(String contentsrc) {
		this.contentsrc = contentsrc;
	}

	public Date getRecTime() {
		return recTime;
	}

	public void setRecTime(Date recTime) {
		this.recTime = recTime;
	}

	@Override
	public String toString() {
		// Unlike the other beans, this tag starts with a capital letter. XML names are
		// case-sensitive, so parsers must expect MerchantMagazine exactly.
		StringBuilder buf = new StringBuilder("<MerchantMagazine>");
		XmlBean.append(buf, "mmid", mmid);
		XmlBean.append(buf, "name", name);
		XmlBean.append(buf, "imagesrc", imagesrc);
		XmlBean.append(buf, "contentsrc", contentsrc);
		XmlBean.append(buf, "recTime", recTime);
		buf.append("</MerchantMagazine>");
		return buf.toString();
	}
}
