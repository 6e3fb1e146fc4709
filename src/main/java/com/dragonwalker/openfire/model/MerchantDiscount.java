/*
 * A mutable record of one discount's ids, texts, prices and dates that toString turns into a
 * <merchantDiscount> element. Setters may be called in any order and any number of times. toString
 * always passes all sixteen fields to XmlBean.append in declaration order, so the calls follow the
 * field list, not the order in which fields were set.
 */
package com.dragonwalker.openfire.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A merchant discount (coupon) kept by the user. toString gives the <merchantDiscount> element the
 * packets embed; a null property is left out.
 */
public class MerchantDiscount implements Serializable {

	private static final long serialVersionUID = 1872082665712176084L;

	private Integer mcdid;
	private Integer type;
	private String name;
	private String productName;
	private String description;
	private String code;
	/**
	 * Prices are boxed Doubles, with no check that discountPrice is below originalPrice or that
	 * either is non-negative.
	 */
	private Double originalPrice;
	private Double discountPrice;
	private String ruleRequired;
	private String imageSrc;
	private String image;
	private String location;
	/**
	 * The two Date fields have setters only, so their values leave the object through toString
	 * alone.
	 */
	private Date useStartTime;
	private Date useEndTime;
	/**
	 * A string form kept beside useEndTime. Nothing here derives one from the other, so a caller
	 * that sets both decides whether they agree.
	 */
	private String useEndTimeStr;
	/**
	 * Like the use dates, this can be set but is read only by toString, which emits it last.
	 */
	private Date expirationDate;

	public Integer getMcdid() {
		return mcdid;
	}

	public void setMcdid(Integer mcdid) {
		this.mcdid = mcdid;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Double getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(Double originalPrice) {
		this.originalPrice = originalPrice;
	}

	public Double getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(Double discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getRuleRequired() {
		return ruleRequired;
	}

	public void setRuleRequired(String ruleRequired) {
		this.ruleRequired = ruleRequired;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public void setImageSrc(String imageSrc) {
		this.imageSrc = imageSrc;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setUseStartTime(Date useStartTime) {
		this.useStartTime = useStartTime;
	}

	public void setUseEndTime(Date useEndTime) {
		this.useEndTime = useEndTime;
	}

	public String getUseEndTimeStr() {
		return useEndTimeStr;
	}

	public void setUseEndTimeStr(String useEndTimeStr) {
		this.useEndTimeStr = useEndTimeStr;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	@Override
	public String toString() {
		// Each call starts a fresh builder, so toString can be called repeatedly without output
		// accumulating.
		StringBuilder buf = new StringBuilder("<merchantDiscount>");
		XmlBean.append(buf, "mcdid", mcdid);
		XmlBean.append(buf, "type", type);
		XmlBean.append(buf, "name", name);
		XmlBean.append(buf, "productName", productName);
		XmlBean.append(buf, "description", description);
		XmlBean.append(buf, "code", code);
		XmlBean.append(buf, "originalPrice", originalPrice);
		XmlBean.append(buf, "discountPrice", discountPrice);
		XmlBean.append(buf, "ruleRequired", ruleRequired);
		XmlBean.append(buf, "imageSrc", imageSrc);
		XmlBean.append(buf, "image", image);
		XmlBean.append(buf, "location", location);
		// Date values go to XmlBean.append as Date objects, so the text they take in the element
		// is decided there, not here.
		XmlBean.append(buf, "useStartTime", useStartTime);
		XmlBean.append(buf, "useEndTime", useEndTime);
		XmlBean.append(buf, "useEndTimeStr", useEndTimeStr);
		XmlBean.append(buf, "expirationDate", expirationDate);
		buf.append("</merchantDiscount>");
		return buf.toString();
	}
}
