/*
 * Holds one bought discount as plain nullable properties and turns it into XML for outgoing
 * packets. The setters only store values and nothing is checked or derived, so toString writes
 * whatever was last set. Each property goes through XmlBean.append, which decides per field
 * whether and how it is written, so this class has no formatting rules of its own.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A paid discount the user bought. toString gives the <userPayDiscount> element the packets embed;
 * a null property is left out.
 */
public class UserPayDiscount implements Serializable {

	/**
	 * Fixed serial version: Java serialization compares it when an instance is read back, so it
	 * must change together with incompatible field changes.
	 */
	private static final long serialVersionUID = 3694891758723939577L;

	private Integer pid;
	private Integer mid;
	private Integer mcid;
	private String mname;
	private String productName;
	private String description;
	private String imgsrc;
	/**
	 * Written with Double.toString, so 12.5 stays 12.5, a whole 10 becomes 10.0, and values of ten
	 * million or more switch to exponent form such as 1.2345678E7.
	 */
	private Double price;
	private Integer quantity;
	private Integer paynum;
	private String relationmobile;
	private String location;
	private String mcUrl;
	/**
	 * Both dates leave as yyyy-MM-dd HH:mm:ss in the JVM's default time zone, so milliseconds are
	 * lost on the way out.
	 */
	private Date effectiveDate;
	private Date expirationDate;
	private String keyAcount;
	private String keyPassword;

	public Integer getPid() {
		return pid;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}

	public Integer getMid() {
		return mid;
	}

	public void setMid(Integer mid) {
		this.mid = mid;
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

	public String getImgsrc() {
		return imgsrc;
	}

	public void setImgsrc(String imgsrc) {
		this.imgsrc = imgsrc;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public Integer getPaynum() {
		return paynum;
	}

	public void setPaynum(Integer paynum) {
		this.paynum = paynum;
	}

	public String getRelationmobile() {
		return relationmobile;
	}

	public void setRelationmobile(String relationmobile) {
		this.relationmobile = relationmobile;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMcUrl() {
		return mcUrl;
	}

	public void setMcUrl(String mcUrl) {
		this.mcUrl = mcUrl;
	}

	public Date getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getKeyAcount() {
		return keyAcount;
	}

	public void setKeyAcount(String keyAcount) {
		this.keyAcount = keyAcount;
	}

	public String getKeyPassword() {
		return keyPassword;
	}

	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}

	@Override
	public String toString() {
		// Element order is fixed by the order of the calls below. Example: with only pid 7 and
		// mname A&B set, the result is
		// <userPayDiscount><pid>7</pid><mname>A&amp;B</mname></userPayDiscount>; with nothing set
		// it is the bare open and close tags.
		StringBuilder buf = new StringBuilder("<userPayDiscount>");
		XmlBean.append(buf, "pid", pid);
		XmlBean.append(buf, "mid", mid);
		XmlBean.append(buf, "mcid", mcid);
		XmlBean.append(buf, "mname", mname);
		XmlBean.append(buf, "productName", productName);
		XmlBean.append(buf, "description", description);
		XmlBean.append(buf, "imgsrc", imgsrc);
		XmlBean.append(buf, "price", price);
		XmlBean.append(buf, "quantity", quantity);
		XmlBean.append(buf, "paynum", paynum);
		XmlBean.append(buf, "relationmobile", relationmobile);
		XmlBean.append(buf, "location", location);
		XmlBean.append(buf, "mcUrl", mcUrl);
		XmlBean.append(buf, "effectiveDate", effectiveDate);
		XmlBean.append(buf, "expirationDate", expirationDate);
		XmlBean.append(buf, "keyAcount", keyAcount);
		XmlBean.append(buf, "keyPassword", keyPassword);
		buf.append("</userPayDiscount>");
		return buf.toString();
	}
}
